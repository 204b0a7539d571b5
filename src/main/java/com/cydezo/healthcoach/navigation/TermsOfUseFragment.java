/*
 * Shows the terms-of-use HTML that is stored in the local encrypted database. onCreateView records
 * the screen id for tracking, inflates the layout, restyles the host toolbar and binds the
 * WebView. It then calls selectTermsOfUseData, which reads the newest matching text and loads it
 * into that WebView. The WebView must be bound before the query runs, because the query method
 * writes into the field directly.
 */
package com.cydezo.healthcoach.navigation;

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

public class TermsOfUseFragment extends BaseFragment
{
    private View termsOfUseFragment = null;
    private WebView termsOfUseWebView = null;

    /** Screen id used for tracking */
    public static final int TAG_ID = ImprintFragment.TAG_ID + 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The screen is reported to the tracker each time the view is created, including when it
        // is re-created after returning from the back stack.
        ApplicationMgmt.setTrackerScreenName(TAG_ID);

        this.termsOfUseFragment = inflater.inflate(R.layout.fragment_terms_of_use, container, false);

        displayToolbar();

        this.termsOfUseWebView = (WebView) this.termsOfUseFragment.findViewById(R.id.wvTermsofUse);

        selectTermsOfUseData();

        return this.termsOfUseFragment;
    }


    /**
     * These are named after SettingsListViewFragment, so log lines from here carry that class's
     * name.
     */
    private String TAG = SettingsListViewFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(SettingsListViewFragment.class);

    private void displayToolbar() {
        // The host must be a TabbedActivity, and getActivity() must be non-null, as it is during
        // onCreateView.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
        ((TabbedActivity)getActivity()).setSupportActionBar(toolbar);
        ImageView ivInfo = (ImageView) toolbar.findViewById(R.id.ivInfo);
        ivInfo.setVisibility(View.GONE);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.nav_item_terms));
        title.setTextColor(getResources().getColor(R.color.toolbar_title_color));
        TextView initials = (TextView) toolbar.findViewById(R.id.initials);
        ImageView btnProfile = (ImageView) toolbar.findViewById(R.id.ibProfile);
        initials.setVisibility(View.GONE);
        btnProfile.setVisibility(View.GONE);
        ((TabbedActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        // The null check covers a click that arrives after the fragment has detached.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        setStatusBarWhite(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private void selectTermsOfUseData()
    {

        String dataColumn = "Info";

        String[] coloumnNames = {dataColumn};

        // Lower() on the column, together with lower-casing LANGUAGE, makes the culture match
        // case-insensitive. For example, LANGUAGE "de-DE" matches a stored Culture of "DE-de".
        String whereParam = "Lower(Culture)=? AND Type=? AND IsDeleted=?";

        String[] whereParamValue = {Constants.LANGUAGE.toLowerCase(), "TermsOfUse", "0"};

        // Rows are sorted by CreatedDate DESC with a limit of "1", so only the newest non-deleted
        // TermsOfUse entry for this language is read.
        Cursor cursor = DatabaseManager.getInstance().openDatabase().query("LegalInformation", coloumnNames, whereParam, whereParamValue,
                null, null, "CreatedDate DESC", "1");

        // If no row matches, or the cursor is null, the WebView is given an empty document.
        String stringData = "";

        if(cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                // The loop concatenates Info from every row, but the limit of 1 means at most one
                // row is appended.
                while(!cursor.isAfterLast())
                {
                    stringData = stringData + cursor.getString(cursor.getColumnIndex(dataColumn));
                    cursor.moveToNext();
                }
            }
            // The cursor is closed before closeDatabase, which pairs with the openDatabase call
            // above.
            cursor.close();
        }

        DatabaseManager.getInstance().closeDatabase();

        this.termsOfUseWebView.loadDataWithBaseURL(null, stringData, "text/html", "utf-8", null);
        // A colour value of 0 is fully transparent ARGB, so the layout background shows through
        // behind the HTML.
        this.termsOfUseWebView.setBackgroundColor(0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Software layering applies only on API 11 (Honeycomb) and later, where setLayerType
            // exists.
            this.termsOfUseWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
