/*
 * Shows the saved favorites list and lets the user clear it, remove one entry, share one, or
 * search the web for one. The list is read from SimplePrefs on a worker thread and handed to the
 * UI thread, where it becomes the backing list of the inner ListAdapter. From then on the adapter
 * and the stored list are changed together, so a removal or a clear updates both. Each row's
 * buttons close over that row's ListItem, and removal uses the item's original_string as the key
 * into storage.
 */
package com.belromex.muve;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

public class FavActivity extends ActionBarActivity {

	/**
	 * Null until the background read succeeds, and it stays null if readList throws, so in that
	 * case no adapter is set.
	 */
	private List<ListItem> list;
	private ListView listView;
	/**
	 * Created only once the list has loaded. The clear handler checks it for null, and the remove
	 * handler runs only from rows this adapter has itself produced.
	 */
	private ListAdapter adapter;
	private SimplePrefs simplePrefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.app_favorites));
	    
		setContentView(R.layout.fav_list);

		simplePrefs = new SimplePrefs(this);
        listView = (ListView) findViewById(R.id.listViewFav);
		
        // Storage is read off the UI thread, and the adapter is built back on the UI thread
        // because views may only be touched there.
        new Thread(new Runnable() 
		{
  			public void run()
  			{
				try {
					list = simplePrefs.readList();
				} catch (IOException e) {
					e.printStackTrace();
				}
  				
  				runOnUiThread(new Runnable() 
				{
					public void run() 
					{
				        // A failed read leaves list null, so the screen simply stays empty.
				        if(list != null)
				        {
				        	adapter = new ListAdapter(FavActivity.this, R.id.list_item, list);
					        listView.setAdapter(adapter);
				        }
					}
				});
  			}
		}).start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_fav, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Back closes the screen, the same as the home arrow.
	 */
	public void onBackPressed() 
	{
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId())
		{
		
		case android.R.id.home:
			finish();
        	break;
        	
		case R.id.action_fav_clear:
	  		
		      AlertDialog.Builder builder;
	    	  // The themed Builder constructor exists only above API 10, so older devices fall
	    	  // back to the default dialog theme.
	    	  if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
	    	  {
	    		  builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
	    	  }
	    	  else 
	    	  {
	    		  builder = new AlertDialog.Builder(this);
	    	  }
	    	  
		      builder.setTitle(getString(R.string.app_clear));
		      builder.setMessage(getString(R.string.app_query_clear));
		      builder.setIcon(R.drawable.ic_launcher);
		      builder.setNegativeButton(getString(android.R.string.no), null);
		      builder.setPositiveButton(android.R.string.yes, 
		    		  				new DialogInterface.OnClickListener() 
		  							{
		    		  						public void onClick(DialogInterface dialoginterface, int which) 
		    		  						{
		    		  							// The on-screen list, once loaded, is emptied first,
		    		  							// then the stored list, so both end up empty.
		    		  							if(adapter != null)
		    		  							{
		    		  								adapter.clear();
		    		  								adapter.notifyDataSetChanged();
		    		  							}
		    		  							simplePrefs.clearList(FavActivity.this);
		    		  						}
		  							});
		      AlertDialog dialog = builder.create();    
		      dialog.show();
	        break;
	        
		}
		
		// Returns false for every item, including the two it acts on.
		return false;
	}
	
	/**
	 * Binds each ListItem to a list_item row: name and info text, plus remove, share and search
	 * buttons.
	 */
	public class ListAdapter extends ArrayAdapter<ListItem>
	{
		public ListAdapter(Context context, int textViewResourceId, List<ListItem> objects) {
			super(context, textViewResourceId, objects);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row is reused as it is and only a missing one is inflated. The text and
			// listeners below are rebound on every call, so a reused row shows the current item.
			View view = convertView;
			if(view == null)
			{
				LayoutInflater viewInflater = LayoutInflater.from(getContext());
				// Inflated with no parent, so the root layout params from the XML are not applied;
				// the lint warning for this is suppressed above.
				view = viewInflater.inflate(R.layout.list_item, null);
			}
			
			final ListItem listItem = getItem(position);
			if(listItem != null)
			{
				TextView title = (TextView)view.findViewById(R.id.textv_name);
				title.setText(listItem.name);
				
				TextView info = (TextView)view.findViewById(R.id.textv_info);
				info.setText(listItem.info);
				
				ImageButton btn_remove = (ImageButton)view.findViewById(R.id.btn_remove);
				btn_remove.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

					      AlertDialog.Builder builder;
				    	  if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
				    	  {
				    		  builder = new AlertDialog.Builder(FavActivity.this, AlertDialog.THEME_HOLO_DARK);
				    	  }
				    	  else 
				    	  {
				    		  builder = new AlertDialog.Builder(FavActivity.this);
				    	  }
				    	  
					      builder.setTitle(FavActivity.this.getString(R.string.app_clear));
					      builder.setMessage(FavActivity.this.getString(R.string.app_query_remove));
					      builder.setIcon(R.drawable.ic_launcher);
					      builder.setNegativeButton(FavActivity.this.getString(android.R.string.no), null);
					      builder.setPositiveButton(android.R.string.yes, 
					    		  				new DialogInterface.OnClickListener() 
					  							{
					    		  						public void onClick(DialogInterface dialoginterface, int which) 
					    		  						{
					    		  							try {
																// The adapter row is dropped only when the stored
																// line was removed. A false result or an IOException
																// leaves both lists unchanged and shows an error.
																if(simplePrefs.removeLine(listItem.original_string))
																{
																	adapter.remove(listItem);
																	adapter.notifyDataSetChanged();
																}
																else
																{
																	String msg = FavActivity.this.getString(R.string.app_error);
																	Utils.showInfo(FavActivity.this, msg);
																}
															} catch (IOException e) {
																String msg = FavActivity.this.getString(R.string.app_error);
																Utils.showInfo(FavActivity.this, msg);
																e.printStackTrace();
															}
					    		  						}
					  							});
					      AlertDialog dialog = builder.create();    
					      dialog.show();
					}
				});
				
				ImageButton btn_share = (ImageButton)view.findViewById(R.id.btn_share);
				btn_share.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						
						// Any type other than MOVIE, compared ignoring case, is labelled as a
						// series, so TV entries land here.
						String m_or_tv;												
						if (listItem.type.equalsIgnoreCase("MOVIE"))
						{
							m_or_tv = FavActivity.this.getString(R.string.app_movie);
		                } 
		                else 
		                {
		                	m_or_tv  = FavActivity.this.getString(R.string.app_series);
		                }
						
						String movcast_link = "market://details?id=com.belromex.muve";
						String tmp_name = m_or_tv + " \"" + listItem.name + "\"";
						// The label and the quoted name fill the app_share_this format, and then
						// the store link is appended after a space.
						String share_text = String.format(FavActivity.this.getString(R.string.app_share_this), tmp_name);
						share_text += " " + movcast_link;
						
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					    intent.setType("text/plain");
					    intent.putExtra(android.content.Intent.EXTRA_TEXT, share_text);
					    FavActivity.this.startActivity(intent);
					}
				});
				
				ImageButton btn_go = (ImageButton)view.findViewById(R.id.btn_go);
				btn_go.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						String m_or_tv;												
						if (listItem.type.equalsIgnoreCase("MOVIE"))
						{
							m_or_tv = FavActivity.this.getString(R.string.app_movie);
		                } 
		                else 
		                {
		                	m_or_tv  = FavActivity.this.getString(R.string.app_series);
		                }
						
						// Only spaces in the label become %20, while the name goes through
						// Uri.encode. For a label "A B" and name "Up", "A B " becomes "A%20B%20",
						// and the query is A%20B%20Up.
						String search_string = m_or_tv.concat(" ").replaceAll(" ", "%20");
						search_string += Uri.encode(listItem.name);
						// Opened with ACTION_VIEW, so whichever app handles web URLs shows the
						// search results.
						String url = String.format("https://www.google.com/search?q=%s", search_string);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					    FavActivity.this.startActivity(intent);
					}
				});
			}
			return view;
		}
	}
}
