/*
 * Immutable favorite record filled from five positional strings; fewer than five throws
 * ArrayIndexOutOfBoundsException.
 */
package com.belromex.muve;

class ListItem
{
	public final String name;
	public final String id;
	public final String info;
	public final String type;
	public final String original_string;
	
	public ListItem(String... strings)
	{
		this.name = strings[0];
		this.id = strings[1];
		this.info = strings[2];
		this.type = strings[3];
		this.original_string = strings[4];
	}
}
