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

/**
 * Fragment that shows the privacy policy text in a webview.
 */
public class PrivacyPolicyFragment extends BaseFragment {
    /**
     * One above TermsOfUseFragment.TAG_ID. Reported through setTrackerScreenName.
     */
    public static final int TAG_ID = TermsOfUseFragment.TAG_ID + 1;
    private String TAG = SettingsListViewFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(SettingsListViewFragment.class);
    private View privacyPolicyFragment = null;
    private WebView privacyPolicyWebView = null;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PrivacyPolicyFragment() {
    }

    /**
     * Inflates user interface of PrivacyPolicyFragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        privacyPolicyFragment = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        // displayToolbar only touches the activity's toolbar and the webview lookup only the
        // inflated layout, so these two steps can run in either order.
        displayToolbar();
        privacyPolicyWebView = (WebView) privacyPolicyFragment.findViewById(R.id.wvPrivacyPolicy);
        selectPrivacyPolicyData();
        return privacyPolicyFragment;
    }

    /**
     * Set up the {@link androidx.appcompat.widget.Toolbar}.
     */
    private void displayToolbar() {
        /* Initilasing Toolbar and it's Views */
        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // setSupportActionBar is not called in this method. getSupportActionBar below relies on
        // the activity having installed the toolbar earlier.
        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));

        final ImageView mIconInfo = (ImageView) toolbar
                .findViewById(R.id.ivInfo);
        mIconInfo.setVisibility(View.GONE);

        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getResources().getString(R.string.nav_item_privacy));
        mTitle.setTextColor(getResources().getColor(R.color.toolbar_title_color));
        /* User's initials */
        final TextView mUserInitials = (TextView) toolbar.findViewById(R.id.initials);
        mUserInitials.setVisibility(View.GONE);
        ImageView mImageView = (ImageView) toolbar.findViewById(R.id.ibProfile);
        mImageView.setVisibility(View.GONE);
        /* Back button */
        ((TabbedActivity) getActivity()).getSupportActionBar()
                .setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        /*
         * When Toolbar's navigation (back) button is pressed, the OnBackPressed method from parent
         * activity (TabbedActivity) is called.
         */
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() is null after detach, so a late tap is ignored.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        setStatusBarWhite(8192);
    }

    /**
     * this method selects the data from LegalInformation table for the current language
     * and fills that data into the webview
     */
    private void selectPrivacyPolicyData() {

        String columns[] = {"Info"};

        // Reads the newest LegalInformation row of Type PrivacyPolicy with IsDeleted "0". Culture is
        // compared with the current language ignoring case.
        Cursor cursor =
                DatabaseManager.getInstance().openDatabase().query("LegalInformation", columns, "Lower(Culture)=? AND Type=? AND IsDeleted=?", new String[] {
                        Constants.LANGUAGE.toLowerCase(), "PrivacyPolicy", "0"
                }, null, null,
                        "CreatedDate DESC", "1");
        String value = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The limit of "1" means at most one pass. With no match the page loads empty.
                while (!cursor.isAfterLast()) {
                    String value1 = cursor.getString(cursor.getColumnIndex("Info"));
                    value = value + value1;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        // No base URL is given, so relative references in the HTML resolve against about:blank.
        privacyPolicyWebView.loadDataWithBaseURL(null, value, "text/html", "utf-8", null);
        // 0 is a fully transparent colour, so the page has no background of its own.
        privacyPolicyWebView.setBackgroundColor(0);
        // Guarded because setLayerType is only available from API 11.
        if (Build.VERSION.SDK_INT >= 11) {
            privacyPolicyWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
