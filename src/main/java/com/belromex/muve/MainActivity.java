/*
 * Runs the main screen, where a genre choice and a TV checkbox drive a lookup that opens
 * PosterActivity with the result. A chain of animations orders the UI. The intro slide ends by
 * playing a shake hint. The start button slides the panel out, and when that ends the search
 * starts and the button pulses, after which the panel slides back. The ShakeDetector callback
 * plays the shake animation and searches when it ends. The inProgress flag, set and cleared by the
 * search callback, keeps a second search from starting while one is running.
 */
package com.belromex.muve;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.util.Locale;

public class MainActivity extends ActionBarActivity implements View.OnClickListener, Animation.AnimationListener 
{

	private SearchThread searchThread;
    private CheckBox check_tv;
    private Spinner spinner_genres;
    private RelativeLayout relativeLayout;
    private ImageView image_shake;
    private Button btn_start;
    /**
     * True between the search callback's onStart and onFinish; find refuses to start another
     * search while it is set.
     */
    private boolean inProgress;
    /**
     * The same show_top resource is loaded twice so the end listener can tell the intro on resume
     * from the return after a pulse. Only this first copy is followed by the shake hint.
     */
    private Animation anim_show_top_start;
    private Animation anim_show_top;
    private Animation anim_show_bottom;
    private Animation anim_pulse;
    private Animation anim_shake;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.red));
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        setContentView(R.layout.main);

        check_tv = (CheckBox) findViewById(R.id.check_tv);
		// The TV checkbox state persists under the tv key: it is read here and written on every
		// change.
		check_tv.setChecked(Utils.readBool(MainActivity.this, "tv"));
		check_tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
		    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck)
		    {
		    	Utils.writeBool(MainActivity.this, "tv", isCheck);
			}
        });
		
		anim_show_top_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_top);
		anim_show_top = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_top);
		anim_show_bottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_bottom);
		anim_pulse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
		anim_shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		
		// anim_shake is not registered here. It gets a one-off listener only when a shake triggers
		// it, so the intro shake hint does not start a search.
		anim_show_top_start.setAnimationListener(this);
		anim_show_top.setAnimationListener(this);
		anim_show_bottom.setAnimationListener(this);
		anim_pulse.setAnimationListener(this);
	    
	    relativeLayout = (RelativeLayout)findViewById(R.id.relative_layout);
	    image_shake = (ImageView)findViewById(R.id.imageView);
	    
    	String[] array_g = getResources().getStringArray(R.array.array_genres);
        ArrayAdapter<String> adapter_g = new ArrayAdapter<String>(this, R.layout.spinner_item, array_g);
        adapter_g.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_genres = (Spinner) findViewById(R.id.spinner_genre);
        spinner_genres.setAdapter(adapter_g);
	        

        btn_start = (Button) findViewById(R.id.button_start);
        btn_start.setOnClickListener(this);
        
        ShakeDetector.create(this, new ShakeDetector.OnShakeListener() 
        {
			@Override
			public void OnShake()
			{
				// This listener is attached just for this run and removed once find has been
				// called. Later plays of the same animation, such as the intro hint, therefore do
				// not search.
				anim_shake.setAnimationListener(new Animation.AnimationListener() 
				{
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						find();
						anim_shake.setAnimationListener(null);
					}
				});
				image_shake.startAnimation(anim_shake);	
			}
		});

        // Without an accelerometer, the shake hint image is replaced.
        if(ShakeDetector.hasAccelerometer(this) == false)
        {
        	image_shake.setImageResource(R.drawable.no_image);
        }  
		
		inProgress = false;
		
		boolean rate_clicked = Utils.readBool(this, "rate");
		
	    // Ask for a rating every few launches until the user has answered
	    final int LAUNCH_MAX_RATE = 3;
	    // Starting from a stored 0, launches one and two store 1 and 2. Launch three reaches 3,
	    // shows the dialog if it has not been answered yet, and resets the count to 0. Once rate
	    // is true, the count just keeps growing.
	    int LaunchRate = Utils.readInt(this, "num_launch_rate", 0);
	    LaunchRate++;
	    if(LaunchRate >= LAUNCH_MAX_RATE && !rate_clicked)
	    {
	    	showRateDialog();
	    	Utils.writeInt(this, "num_launch_rate", 0);
	    }
	    else
	    {
	    	Utils.writeInt(this, "num_launch_rate", LaunchRate);
	    }
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	
    	// Every resume replays the intro slide, and its end starts the shake hint.
    	relativeLayout.startAnimation(anim_show_top_start);
    	
    	ShakeDetector.start(this);
    }
    
    @Override
    public void onStop() 
    {
		ShakeDetector.stop();
    	
    	// Leaving the screen cancels any running search and drops the reference to it.
    	if(searchThread != null)
    	{
    		searchThread.cancel(true);
    		searchThread = null;
    	}
    	
        super.onStop();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	Intent intent = null;
    	
        switch (item.getItemId()) 
        {
            case R.id.action_rate:
            	try {
            		// Any exception from starting the store link, such as no app to handle it,
            		// shows the error message instead.
            		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belromex.muve"));
            		startActivity(intent);
				} catch (Exception e) {
					Utils.showInfo(this, getString(R.string.app_error));
				}
                break;
            case R.id.action_fav:
            	intent = new Intent(this, FavActivity.class);
            	startActivity(intent);
            	break;
            case R.id.action_about:
            	intent = new Intent(this, About.class);
            	startActivity(intent);
            	break;

        }
        // Handled items still fall through to the superclass, which returns its own default.
        return super.onOptionsItemSelected(item);
    }
    
	@Override
	public void onClick(View view) 
	{
		// The start button only starts the slide-out; the search itself begins when that animation
		// ends.
		if(view == btn_start) 
		{

			relativeLayout.startAnimation(anim_show_bottom);
		}
	}
    
    private void showRateDialog()
    {
	      AlertDialog.Builder alertDialog;
    	  // The themed constructor needs API 11, hence the version check.
    	  if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
    	  {
    		  alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
    	  }
    	  else 
    	  {
    		  alertDialog = new AlertDialog.Builder(this);
    	  }
    	  
    	  alertDialog.setIcon(R.drawable.ic_launcher);
    	  // The dialog can't be cancelled, so the user must pick one of the three buttons and a
    	  // choice is always recorded.
    	  alertDialog.setCancelable(false); 
    	  alertDialog.setTitle(this.getString(R.string.app_rate));
    	  
    	  alertDialog.setNeutralButton(this.getString(R.string.app_later), new DialogInterface.OnClickListener() {
    	      public void onClick(DialogInterface dialogInterface, int i) {
    	    	  // Later keeps rate false, so the prompt comes back three launches later, since
    	    	  // the counter was just reset.
    	    	  Utils.writeBool(MainActivity.this, "rate", false);
    	      }
    	  });
    	  
    	  // No is stored the same way as Yes, so the prompt never appears again.
    	  alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
    	      public void onClick(DialogInterface dialogInterface, int i) {
    	    	  Utils.writeBool(MainActivity.this, "rate", true);
    	      }
    	  });
    	  
    	  alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
    	      public void onClick(DialogInterface dialog, int which) {
    	    	  Utils.writeBool(MainActivity.this, "rate", true);
    	    	  
    	    	  // Connectivity is checked first, and the store link is opened only when online.
    	    	  if(Utils.isOnline(MainActivity.this))
    	          {
	    			  try 
	    			  {
	    				  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belromex.muve"));
	    				  MainActivity.this.startActivity(intent);
					} 
	    			  catch (Exception e) 
	    			  {
						Utils.showInfo(MainActivity.this, MainActivity.this.getString(R.string.app_error));
					}
    	          }
    	          else
    	          {
    	            Utils.showInfo(MainActivity.this, MainActivity.this.getString(R.string.app_no_connection));
    	          }
    	      }
    	  });
    	  
    	  AlertDialog dialog = alertDialog.create(); 
	      dialog.show();
    }
    
    private void find()
    {
		// The genre id is the spinner position, not its text. Position 4 yields "4", which ends
		// the endpoint path.
		final String genre_id = Integer.toString(spinner_genres.getSelectedItemPosition());
		
		// While a search is already running, this only shows a notice.
		if(inProgress == false)
		{
	    	if(Utils.isOnline(this))
	    	{
	    		AsyncInterface interface_t = new AsyncInterface() 
	    		{
	    			@Override
	    			public void onStart() {
	    				inProgress = true;
	    				btn_start.setEnabled(false);
	    			}
	    			
	    			@Override
	    			public void onFinish(Object result) 
	    			{
	    				inProgress = false;
	    				btn_start.setEnabled(true);
	    				// Anything other than a PosterInfo, including null, counts as a failure.
	    				if(result != null && result instanceof PosterInfo)
	    				{
	    					PosterInfo posterInfo = (PosterInfo) result;
	    					Intent intent = new Intent(MainActivity.this, PosterActivity.class);
	    					intent.putExtra("id", posterInfo.content_id);
	    					intent.putExtra("genre_id", genre_id);
	    					intent.putExtra("duration", posterInfo.duration);
	    					intent.putExtra("imdb", posterInfo.rating);
	    					intent.putExtra("year", posterInfo.year);
	    					intent.putExtra("type", posterInfo.type);
	    					// Russian locales get the Russian name and genre; every other language
	    					// gets the default fields.
	    					Locale locale = getResources().getConfiguration().locale;
	    					if(locale.getLanguage().equalsIgnoreCase("ru"))
	    					{
								intent.putExtra("name", posterInfo.name_ru);
								intent.putExtra("genre", posterInfo.genre_ru);
							} else {
								intent.putExtra("name", posterInfo.name);
								intent.putExtra("genre", posterInfo.genre);
							}
							MainActivity.this.startActivity(intent);
							relativeLayout.clearAnimation();
							btn_start.clearAnimation();
	    				}
	    				else
	    				{
	    					Utils.showInfo(MainActivity.this, getString(R.string.app_error));
	    				}
	    			}
	    		};
	    		
	    		searchThread = new SearchThread(this, interface_t);
	    		// The movie endpoint is the default. A checked TV box switches both the endpoint
	    		// and the type passed to the task.
	    		String link = "http://api.app.example/v1/mov/genre/".concat(genre_id);
	    		String type = "MOVIE";
	    		if (check_tv.isChecked()) 
	    		{
	    			link = "http://api.app.example/v1/tv/genre/".concat(genre_id);
	    			type = "TV";
				}
	    		// Runs with the URL and the MOVIE or TV type as its two parameters.
	    		searchThread.execute(link, type);
	    	}
	    	else
	    	{
	    		Utils.showInfo(this, getString(R.string.app_no_connection));
	    	}
		}
		else
		{
			Utils.showInfo(this, getString(R.string.app_search));
		}

    }

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationEnd(Animation animation) 
	{
		// One shared listener serves several animations, which are told apart by identity.
		if(animation == anim_show_top_start)
		{
			image_shake.startAnimation(anim_shake);
		}
		
		// Once the panel has slid out, it is hidden, the button pulses and the search starts.
		if(animation == anim_show_bottom)
		{
			relativeLayout.setVisibility(View.INVISIBLE);
			btn_start.startAnimation(anim_pulse);
			find();
		}
		
		// When the pulse ends, the panel comes back with the second show_top copy, which does not
		// replay the shake hint.
		if(animation == anim_pulse)
		{
			relativeLayout.setVisibility(View.VISIBLE);
			relativeLayout.startAnimation(anim_show_top);
		}
	}
    
}
