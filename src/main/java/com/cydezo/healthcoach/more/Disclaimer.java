/*
 * Shows the newest disclaimer for the current language as HTML in a transparent WebView.
 * selectDisclaimerData queries the LegalInformation table by lower-cased culture, type and a
 * not-deleted flag. It sorts newest first, keeps one row, and loads that row's Info text.
 * Finishing sets IS_NEW_TASK first.
 */
package com.cydezo.healthcoach.more;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.util.BaseActivity;

import net.sqlcipher.Cursor;

public class Disclaimer extends BaseActivity {

	private WebView disclaimerWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disclaimer);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayShowHomeEnabled(false);


		disclaimerWebView = (WebView)findViewById(R.id.wvDisclaimer);
		
		selectDisclaimerData();
	}

	/**
	 * Purpose:
	 * Select data regarding Disclaimer
	 */
	private void selectDisclaimerData(){
		
		String disclaimerInfo = "";
		
		String[] mColumns = {"Info"};
		// Lower-casing both the Culture column and Constants.LANGUAGE makes the match ignore case,
		// so "en-US" matches a stored "en-us".
		String mSelection = "Lower(Culture)=? AND Type=? AND IsDeleted=?";
		String mSelectionArgs[] = {Constants.LANGUAGE.toLowerCase(), "Disclaimer", "0"};
		String mOrderBy = "CreatedDate DESC";
		// With CreatedDate descending and a limit of 1, the loop below runs at most once and takes
		// the most recent row.
		String mLimit = "1";
		
		Cursor cursorDisclaimer = DatabaseManager.getInstance().openDatabase().query("LegalInformation", 
				mColumns, mSelection, mSelectionArgs, null, null, mOrderBy, mLimit);
		
		// If no row matches, disclaimerInfo stays empty and the WebView shows a blank page.
		if(cursorDisclaimer != null){			
			if(cursorDisclaimer.getCount() > 0){				
				for(cursorDisclaimer.moveToFirst(); !cursorDisclaimer.isAfterLast(); cursorDisclaimer.moveToNext()){					
					disclaimerInfo += cursorDisclaimer.getString(cursorDisclaimer.getColumnIndex("Info"));
				}
			}
			cursorDisclaimer.close();
		}
		
		// The database opened for the query is closed again once the cursor is done.
		DatabaseManager.getInstance().closeDatabase();		
		disclaimerWebView.loadDataWithBaseURL(null, disclaimerInfo, "text/html", "utf-8", null);
		disclaimerWebView.setBackgroundColor(0x00000000);
		// setLayerType exists only from API 11, so the call is guarded by the SDK check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			disclaimerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	public void finish() {

		Constants.IS_NEW_TASK = true;
		super.finish();		
	}
}
