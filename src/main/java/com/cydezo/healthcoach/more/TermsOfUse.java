/*
 * Shows the latest non-deleted terms-of-use text for the current language in a WebView. onCreate
 * sets up the toolbar with an empty title and hidden home icon, binds the WebView and calls
 * selectTermsOfUseData. That method reads one Info value from the LegalInformation table, releases
 * the cursor and the database, and loads the text as HTML. finish sets Constants.IS_NEW_TASK
 * before the activity closes.
 */
package com.cydezo.healthcoach.more;

import android.graphics.Color;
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
import net.sqlcipher.database.SQLiteDatabase;

/**
 * This class display the Terms of Use Data of the product usage
 */
public class TermsOfUse extends BaseActivity {

	private WebView termsOfUseWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_of_use);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayShowHomeEnabled(false);
		// Bound before selectTermsOfUseData, which writes straight into this view.
		termsOfUseWebView = (WebView) findViewById(R.id.wvTermsofUse);
		selectTermsOfUseData();
	}

	/**
	 * This Method is used to select data from the 'LegalInformation' table for
	 * TermsofUse data.
	 */
	private void selectTermsOfUseData() {

		String columns[] = new String[] { "Info" };
		// Both sides of the Culture comparison are lowercased, so the match ignores case; rows
		// with IsDeleted other than "0" are left out.
		String selection = "Lower(Culture)=? AND Type=? AND IsDeleted=?";
		String selectionArgs[] = new String[] {
				Constants.LANGUAGE.toLowerCase(),
				"TermsOfUse", "0" };
		// With orderBy below, only the row with the latest CreatedDate is returned, so at most one
		// string is appended in the loop.
		String limit = "1";
		String orderBy = "CreatedDate DESC";
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.query("LegalInformation", columns,
				selection, selectionArgs, null, null, orderBy, limit);

		// Left empty when nothing matches, so the page renders blank rather than failing.
		String toTermsOfUseWebView = "";
		if (null != cursor && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int temp = cursor.getColumnIndex("Info");
				toTermsOfUseWebView = toTermsOfUseWebView
						+ cursor.getString(temp);
				cursor.moveToNext();
			}
		}
		if (null != cursor) {
			cursor.close();
		}
		// Closed after the cursor, whose reads depend on this database.
		DatabaseManager.getInstance().closeDatabase();
		termsOfUseWebView.loadDataWithBaseURL(null, toTermsOfUseWebView,
				"text/html", "utf-8", null);
		termsOfUseWebView.setBackgroundColor(Color.TRANSPARENT);
		// Skipped on devices below API level 11, where setLayerType does not exist.
		if (Build.VERSION.SDK_INT >= 11) {
			termsOfUseWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	public void finish() {
		// Set on every finish, whichever path closes the screen.
		Constants.IS_NEW_TASK = true;
		super.finish();
	}
}
