/*
 * Holder that SearchThread.doInBackground fills field by field from one JSON answer; every value
 * is kept as a string.
 */
package com.belromex.muve;

/**
 * One title found by SearchThread. type is "MOVIE" or "TV"; the _ru fields are the Russian name
 * and genre.
 */
class PosterInfo
{
	public String content_id;
	public String duration;
	public String rating;
	public String year;
	public String type;
	public String name;
	public String name_ru;
	public String genre;
	public String genre_ru;
}
