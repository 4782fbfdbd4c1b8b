/*
 * Fetches one title off the main thread and hands it back through AsyncInterface. onStart runs
 * before the request, doInBackground does the GET and the JSON parse, and onFinish gets either the
 * PosterInfo or null. A non-200 status, an I/O error and a malformed or incomplete answer all end
 * as the same null, so callers can't tell them apart.
 */
package com.belromex.muve;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * execute(link, type) GETs link and reads the API's JSON answer into a PosterInfo of that type, or
 * null on any failure.
 */
public class SearchThread extends AsyncTask<String, Void, Object>
{
	private final AsyncInterface asyncInterface;

	/**
	 * The context argument is not kept.
	 */
	public SearchThread(Context context, AsyncInterface asyncInterface)
	{
		this.asyncInterface = asyncInterface;
	}

	@Override
	protected void onPreExecute()
	{
		asyncInterface.onStart();
	}

	@Override
	protected Object doInBackground(String... params)
	{
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
			try {
				// Any status other than 200, such as a 404, returns null before the body is read.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					return null;
				}
				StringBuilder body = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				// readLine drops the line breaks, so a body spread over several lines is joined
				// without them.
				for (String line; (line = reader.readLine()) != null; )
				{
					body.append(line);
				}
				JSONObject json = new JSONObject(body.toString());
				PosterInfo posterInfo = new PosterInfo();
				// getString throws JSONException for a missing key, so all eight keys must be in
				// the answer or the result is null.
				posterInfo.content_id = json.getString("id");
				posterInfo.duration = json.getString("duration");
				posterInfo.rating = json.getString("rating");
				posterInfo.year = json.getString("year");
				posterInfo.name = json.getString("name");
				posterInfo.name_ru = json.getString("name_ru");
				posterInfo.genre = json.getString("genre");
				posterInfo.genre_ru = json.getString("genre_ru");
				// The type comes from the caller's second argument, not from the answer.
				posterInfo.type = params[1];
				return posterInfo;
			} finally {
				// Runs on the early null return as well as on success.
				connection.disconnect();
			}
		} catch (IOException | JSONException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result)
	{
		asyncInterface.onFinish(result);
	}

	@Override
	protected void onCancelled(Object result)
	{
		// A cancelled search ends as a failed one, so the caller is not left waiting.
		asyncInterface.onFinish(null);
	}
}
