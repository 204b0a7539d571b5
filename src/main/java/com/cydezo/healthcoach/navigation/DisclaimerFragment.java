/*
 * Shows disclaimer HTML in a WebView, under the shared toolbar titled for the disclaimer. When the
 * view is created, the toolbar is set up first. The newest non-deleted "Disclaimer" row for the
 * current language is then read from the LegalInformation table and loaded as HTML.
 */
package com.cydezo.healthcoach.navigation;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.settings.SettingsListViewFragment;
import com.cydezo.util.BaseFragment;

import net.sqlcipher.Cursor;

public class DisclaimerFragment extends BaseFragment {
    /**
     * Screen id one above PrivacyPolicyFragment's, passed to setTrackerScreenName.
     */
    public static final int TAG_ID = PrivacyPolicyFragment.TAG_ID + 1;
    private View disclaimerFragment = null;
    private WebView disclaimerWebView = null;
    private final Logger log = LoggerFactory.getLogger(SettingsListViewFragment.class);;
    private String TAG = SettingsListViewFragment.class.getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        disclaimerFragment = inflater.inflate(R.layout.fragment_disclaimer, container, false);
        // The activity's toolbar must already exist, since it is looked up by id on the activity.
        displayToolbar();
        disclaimerWebView = (WebView) disclaimerFragment.findViewById(R.id.wvDisclaimer);
        selectDisclaimerData();
        return disclaimerFragment;
    }
    /**
     * Function to display toolbar dynamically.
     */
    private void displayToolbar() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
        ImageView icon = toolbar.findViewById(R.id.ivInfo);
        icon.setVisibility(View.GONE);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.nav_item_disclaimer));
        title.setTextColor(getResources().getColor(R.color.toolbar_title_color));
        TextView initials = toolbar.findViewById(R.id.initials);
        initials.setVisibility(View.GONE);
        ImageView profilePicIcon = toolbar.findViewById(R.id.ibProfile);
        profilePicIcon.setVisibility(View.GONE);
        ((TabbedActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        setStatusBarWhite(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Function to select the content from the database
     *
     */
    private void selectDisclaimerData(){
        String columns[] = {"Info"};
        // Culture is lower-cased on both sides, so "EN" in the table matches "en" from
        // Constants.LANGUAGE; IsDeleted must be "0".
        String whereClause = "Lower(Culture)=? AND Type=? AND IsDeleted=?";
        String type = "Disclaimer";
        String whereArgs[] = new String[]{Constants.LANGUAGE.toLowerCase(),type,"0"};
        // Ordering by CreatedDate descending with limit "1" returns at most the newest matching
        // row, so the loop below appends at most one value.
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("LegalInformation", columns, whereClause,
                whereArgs, null, null, "CreatedDate DESC", "1");
        String htmlString = "";
        // With no matching row htmlString stays empty and the WebView shows a blank page.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String htmlEncodedString = cursor.getString(cursor.getColumnIndex("Info"));

                htmlString = htmlString + htmlEncodedString;
                cursor.moveToNext();
            }

        }
        if (cursor != null) {
            cursor.close();
        }
        // The cursor is closed before the shared database handle is released.
        DatabaseManager.getInstance().closeDatabase();

        // The HTML is loaded with no base URL as UTF-8 text.
        disclaimerWebView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
        disclaimerWebView.setBackgroundColor(Color.TRANSPARENT);
        // Software layer rendering is applied on API 11 and above.
        if (Build.VERSION.SDK_INT >= 11)
            disclaimerWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
    }
}
