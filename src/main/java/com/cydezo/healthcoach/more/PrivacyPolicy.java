/*
 * Shows the newest privacy policy for the current language as HTML in a transparent WebView.
 * selectPrivacyPolicyData reads LegalInformation rows of type PrivacyPolicy that match the
 * lower-cased culture and are not deleted. It orders them newest first, limits the result to one
 * row, and loads that row's Info text. Finishing sets IS_NEW_TASK before closing.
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

public class PrivacyPolicy extends BaseActivity {

	private WebView privacyPolicyWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayShowHomeEnabled(false);


		privacyPolicyWebView = (WebView)findViewById(R.id.wvPrivacyPolicy);
		
		selectPrivacyPolicyData();
	}
	
	/**
	 * Purpose:
	 * Select data regarding Privacy Policy
	 */
	private void selectPrivacyPolicyData(){
		
		String privacyPolicyInfo = "";
		
		String[] mColumns = {"Info"};
		// Culture is compared in lower case on both sides, so a stored culture matches whatever
		// case Constants.LANGUAGE uses.
		String mSelection = "Lower(Culture)=? AND Type=? AND IsDeleted=?";
		String mSelectionArgs[] = {Constants.LANGUAGE.toLowerCase(), "PrivacyPolicy", "0"};
		String mOrderBy = "CreatedDate DESC";
		// Descending CreatedDate with a limit of 1 means only the latest matching policy is read,
		// and the loop runs at most once.
		String mLimit = "1";
		
		Cursor cursorDisclaimer = DatabaseManager.getInstance().openDatabase().query("LegalInformation", 
				mColumns, mSelection, mSelectionArgs, null, null, mOrderBy, mLimit);
		
		// When no row matches, privacyPolicyInfo stays empty and the view loads blank HTML.
		if(cursorDisclaimer != null){			
			if(cursorDisclaimer.getCount() > 0){				
				for(cursorDisclaimer.moveToFirst(); !cursorDisclaimer.isAfterLast(); cursorDisclaimer.moveToNext()){					
					privacyPolicyInfo += cursorDisclaimer.getString(cursorDisclaimer.getColumnIndex("Info"));
				}
			}
			cursorDisclaimer.close();
		}
		
		// Closes the database that was opened for this query, after the cursor has been closed.
		DatabaseManager.getInstance().closeDatabase();		
		privacyPolicyWebView.loadDataWithBaseURL(null, privacyPolicyInfo, "text/html", "utf-8", null);
		privacyPolicyWebView.setBackgroundColor(0x00000000);
		// The SDK check guards setLayerType, which exists only from API 11.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			privacyPolicyWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	public void finish() {
		
		Constants.IS_NEW_TASK = true;
		super.finish();	
	}
}
