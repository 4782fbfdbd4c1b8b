/*
 * Keeps the favorites as lines of a UTF-8 text file in the app's files directory. addLine appends
 * one line, readList splits every line back into a ListItem that also keeps the raw line, and
 * removeLine rewrites the file without the first line equal to the one given. No part may hold a
 * tab or a line break, or the line won't split back into the same four parts.
 */
package com.belromex.muve;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The favorites, one line each in the app's private storage: name, id, info and type, separated
 * by tabs. A ListItem keeps its whole line as original_string, which removeLine is handed.
 */
public class SimplePrefs
{
	private static final String FILE_NAME = "favorites.txt";
	private final File file;

	public SimplePrefs(Context context)
	{
		file = new File(context.getFilesDir(), FILE_NAME);
	}

	private List<String> readLines() throws IOException
	{
		List<String> lines = new ArrayList<String>();
		// A missing file reads as an empty list, not as an error.
		if (file.exists())
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				for (String line; (line = reader.readLine()) != null; )
				{
					lines.add(line);
				}
			} finally {
				reader.close();
			}
		}
		return lines;
	}

	private void writeLines(List<String> lines, boolean append) throws IOException
	{
		// With append true the lines go after the existing ones; with false the file is emptied
		// and rewritten.
		Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
		try {
			for (String line : lines)
			{
				writer.write(line + "\n");
			}
		} finally {
			writer.close();
		}
	}

	public void addLine(String name, String id, String info, String type) throws IOException
	{
		// Nothing is checked first, so saving the same title twice leaves two equal lines.
		writeLines(Collections.singletonList(name + "\t" + id + "\t" + info + "\t" + type), true);
	}

	public List<ListItem> readList() throws IOException
	{
		List<ListItem> list = new ArrayList<ListItem>();
		for (String line : readLines())
		{
			String[] parts = line.split("\t");
			// split drops trailing empty strings, so a line with an empty type, or with fewer than
			// four parts, throws here.
			list.add(new ListItem(parts[0], parts[1], parts[2], parts[3], line));
		}
		return list;
	}

	public boolean removeLine(String line) throws IOException
	{
		List<String> lines = readLines();
		// remove drops only the first equal line, so one of two duplicates stays; an unknown line
		// leaves the file untouched and returns false.
		if (!lines.remove(line))
		{
			return false;
		}
		writeLines(lines, false);
		return true;
	}

	public void clearList(Context context)
	{
		// Once the file is gone, readLines returns an empty list.
		file.delete();
	}
}
