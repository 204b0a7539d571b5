/*
 * Shows the newest non-deleted terms-of-sale text for the current language in a WebView. onCreate
 * inflates the layout, installs the toolbar with a blank title and finds the WebView, then calls
 * selectTermsOfSaleData. That method queries the LegalInformation table, closes the cursor and the
 * database, and then renders the result as HTML. finish sets Constants.IS_NEW_TASK before closing
 * the activity.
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

public class TermsOfSales extends BaseActivity {

	private WebView termsOfSalesWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_of_sales);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayShowHomeEnabled(false);
		// Must be assigned before selectTermsOfSaleData runs, because that method loads its HTML
		// into this view.
		termsOfSalesWebView = (WebView) findViewById(R.id.wvTermsofSales);
		selectTermsOfSaleData();
	}

	/**
	 * This Method is used to select data from the 'LegalInformation' table for
	 * Termsofsales data.
	 */
	private void selectTermsOfSaleData() {

		String columns[] = new String[] { "Info" };
		// Culture is lowercased in SQL and the language constant is lowercased in Java, so a
		// stored "EN" matches "en"; IsDeleted is compared with the string "0".
		String selection = "Lower(Culture)=? AND Type=? AND IsDeleted=?";
		String selectionArgs[] = new String[] {
				Constants.LANGUAGE.toLowerCase(),
				"TermsOfSale", "0" };
		// Together with the newest-first order, this keeps only the most recently created matching
		// row, so the loop below appends at most one Info value.
		String limit = "1";
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.query("LegalInformation", columns,
				selection, selectionArgs, null, null, "CreatedDate DESC", limit);

		// Stays empty when no row matches or the cursor is null, and the WebView then shows a
		// blank page.
		String toTermsOfSalesWebView = "";
		if (null != cursor && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int temp = cursor.getColumnIndex("Info");
				toTermsOfSalesWebView = toTermsOfSalesWebView
						+ cursor.getString(temp);
				cursor.moveToNext();
			}
		}
		if (null != cursor) {
			cursor.close();
		}
		// Called only after the cursor is closed, since the cursor reads from this database.
		DatabaseManager.getInstance().closeDatabase();
		termsOfSalesWebView.loadDataWithBaseURL(null, toTermsOfSalesWebView,
				"text/html", "utf-8", null);
		termsOfSalesWebView.setBackgroundColor(Color.TRANSPARENT);
		// setLayerType exists from API level 11, so older devices skip this call.
		if (Build.VERSION.SDK_INT >= 11) {
			termsOfSalesWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,
					null);
		}
	}

	@Override
	public void finish() {
		// Set on every finish, whether the user goes back or code calls finish directly.
		Constants.IS_NEW_TASK = true;
		super.finish();
	}
}
