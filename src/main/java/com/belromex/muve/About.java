/*
 * Shows a fixed about screen. The title joins the app name with the version from Utils.getAppVer.
 * The body is a multi-line credits and license text, built once and set on the single text view.
 */
package com.belromex.muve;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class About extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	    setTitle(this.getString(R.string.app_name).concat(" v").concat(Utils.getAppVer(this)));
	    
	    StringBuilder about = new StringBuilder();
	    about.append("Developed by Example Developer & Example Partner").append("\n");
	    about.append("www.app.example").append("\n");
	    about.append("Thanks: Example Contributor").append("\n");
	    about.append(getString(R.string.app_license)).append(":").append("\n");
	    about.append("www.app.example/eula").append("\n").append("\n");
	    about.append("Example Studio 2015 \u00A9");
        TextView text = (TextView) findViewById(R.id.textV);
        text.setText(about.toString());
	}
	
	
}
