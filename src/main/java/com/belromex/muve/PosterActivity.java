/*
 * Shows one found title, passed in as intent extras (name, id, type, genre, year, duration, imdb),
 * and lets the user save it to the favorites. onCreate builds the info line from the extras, fills
 * the two text views and wires the button to SimplePrefs.addLine with the same name, id, info and
 * type. The action bar's up arrow closes the screen.
 */
package com.belromex.muve;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

/**
 * Shows the title that MainActivity found and saves it to the favorites.
 */
public class PosterActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		setContentView(R.layout.poster);

		Intent intent = getIntent();
		final String name = intent.getStringExtra("name");
		final String id = intent.getStringExtra("id");
		// The intent must carry a type extra, since the check on the next line calls a method on
		// it.
		final String type = intent.getStringExtra("type");
		// As in FavActivity, "MOVIE" in any letter case is a movie and every other type a series.
		String m_or_tv = getString(type.equalsIgnoreCase("MOVIE") ? R.string.app_movie : R.string.app_series);
		// info is built once, then both shown and saved, so a favorite keeps exactly the text this
		// screen showed.
		final String info = getString(R.string.app_info, m_or_tv, intent.getStringExtra("genre"),
				intent.getStringExtra("year"), intent.getStringExtra("duration"), intent.getStringExtra("imdb"));

		((TextView) findViewById(R.id.textv_name)).setText(name);
		((TextView) findViewById(R.id.textv_info)).setText(info);

		findViewById(R.id.btn_fav).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					new SimplePrefs(PosterActivity.this).addLine(name, id, info, type);
					// Saved once: the button is spent.
					view.setEnabled(false);
				} catch (IOException e) {
					// On a failed write the button stays enabled, so the user can try again.
					Utils.showInfo(PosterActivity.this, getString(R.string.app_error));
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This id belongs to the up arrow enabled at the top of onCreate; finishing returns to the
		// screen that started this one.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
