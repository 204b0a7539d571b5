/*
 * Shows an about screen with an untitled toolbar and three tappable labels, each of which opens a
 * site held in string resources in an external viewer. onClick finds the tapped label by comparing
 * view ids, and openBrowser turns the text into an http URI. Finishing sets IS_NEW_TASK first.
 */
package com.cydezo.healthcoach.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.util.BaseActivity;

public class AboutUs extends BaseActivity implements View.OnClickListener {

	private TextView lblObbetiaSite = null;
	private TextView lblObbetiaConnect = null;
	private TextView lblCydezoSite = null;
	private String TAG = "AboutFragment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_about);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		// The title is blanked, so the toolbar shows no text.
		actionBar.setTitle("");
		actionBar.setDisplayShowHomeEnabled(false);


		lblObbetiaSite = (TextView) findViewById(R.id.lblObbetiaSite);
		lblObbetiaConnect = (TextView) findViewById(R.id.lblObbetiaConnect);
		lblCydezoSite = (TextView) findViewById(R.id.lblCydezoSite);

		lblObbetiaSite.setOnClickListener(this);		
		lblObbetiaConnect.setOnClickListener(this);
		lblCydezoSite.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		// Matching is by view id, so the three labels need distinct ids; a click with any other id
		// does nothing.
		if(view.getId() == lblObbetiaSite.getId()) {
			Log.i(TAG,"Obbetia Site:: " + getString(com.obbetia.connect.healthmanager.core.R.string.obbetia_site));
			openBrowser(getString(com.obbetia.connect.healthmanager.core.R.string.obbetia_site));
		} else if(view.getId() == lblObbetiaConnect.getId()) {
			Log.i(TAG,"ObbetiaConnect Site:: " + getString(com.obbetia.connect.healthmanager.core.R.string.Dynamic_site));
			openBrowser(getString(com.obbetia.connect.healthmanager.core.R.string.Dynamic_site));
		} else if(view.getId() == lblCydezoSite.getId()) {
			Log.i(TAG,"Cydezo Site:: " + getString(com.obbetia.connect.healthmanager.core.R.string.Dynamic_site));
			openBrowser(getString(com.obbetia.connect.healthmanager.core.R.string.Dynamic_site));
		}
	}

	private void openBrowser(String text) {
		
		String site = "http://" + text;
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(site));
		// If no installed app handles ACTION_VIEW for the URI, startActivity throws
		// ActivityNotFoundException.
		startActivity(intent);
	}
	
	@Override
	public void finish() {
		
		// Set before super.finish so the flag is already in place when the activity closes.
		Constants.IS_NEW_TASK = true;
		super.finish();		
	}
}
