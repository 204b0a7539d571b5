/*
 * Shows the imprint text in a WebView inside TabbedActivity. onCreateView reports the screen to
 * ApplicationMgmt, inflates the layout and finds the WebView. It then fills the WebView from the
 * newest undeleted LegalInformation row of Type Imprint for Constants.LANGUAGE. Last, it styles
 * the activity's shared toolbar with a white background, the imprint title and a back arrow.
 */
package com.cydezo.healthcoach.navigation;

import android.content.Context;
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
 * Fragment regarding 'Imprint'
 */
public class ImprintFragment extends BaseFragment {
    /**
     * Screen id passed to ApplicationMgmt.setTrackerScreenName; it is one above
     * ContactFragmentDetail.TAG_ID, so the two ids are consecutive.
     */
    public static final int TAG_ID = ContactFragmentDetail.TAG_ID + 1;
    private String TAG = SettingsListViewFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(SettingsListViewFragment.class);
    private View imprintFragment = null;
    private WebView ImprintWebView = null;
    Context context;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ImprintFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        imprintFragment = inflater.inflate(R.layout.fragment_imprint, container, false);
        // Must come before selectImprintData, which calls loadDataWithBaseURL on this field; while
        // it is still null that call would throw a NullPointerException.
        ImprintWebView = (WebView) imprintFragment.findViewById(R.id.wvImprint);
        selectImprintData();
        displayToolbar();
        return imprintFragment;
    }

    /*
      * Set up the {@link androidx.appcompat.widget.Toolbar}.
      */
    private void displayToolbar() {
        /* Initilasing Toolbar and it's Views */
        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // The toolbar belongs to the activity, not to this layout, so each fragment that reuses it
        // sets its own color, title and icons again.
        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
        ((TabbedActivity) getActivity()).setSupportActionBar(toolbar);
        final ImageView mIconInfo = (ImageView) toolbar
                .findViewById(R.id.ivInfo);
        mIconInfo.setVisibility(View.GONE);

        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getResources().getString(R.string.nav_item_imprint));
        mTitle.setTextColor(getResources().getColor(R.color.toolbar_title_color));
        /* User's initials */
        final TextView mUserInitials = (TextView) toolbar.findViewById(R.id.initials);
        ImageView mImageView = (ImageView) toolbar.findViewById(R.id.ibProfile);
        mImageView.setVisibility(View.GONE);
        mUserInitials.setVisibility(View.GONE);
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
                // The click can arrive after the fragment is detached, when getActivity() returns
                // null; the check skips onBackPressed in that case.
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
    private void selectImprintData() {

        String columns[] = {"Info"};

        // Reads the newest (CreatedDate DESC, limit "1") LegalInformation row of Type
        // Imprint with IsDeleted "0". Culture is matched against the current language
        // ignoring case.
        Cursor cursor =
                DatabaseManager.getInstance().openDatabase().query("LegalInformation", columns, "Lower(Culture)=? AND Type=? AND IsDeleted=?", new String[] {
                        Constants.LANGUAGE.toLowerCase(), "Imprint", "0"
                }, null, null,
                        "CreatedDate DESC", "1");
        // Starts empty, so when no row matches or the cursor is null the WebView loads an empty
        // page. With the limit of "1" the loop runs at most once, so value ends as that row's Info
        // text.
        String value = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String value1 = cursor.getString(cursor.getColumnIndex("Info"));
                    value = value + value1;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        // The HTML is passed in as a string with a null base URL and utf-8 encoding; nothing is
        // fetched from the network.
        ImprintWebView.loadDataWithBaseURL(null, value, "text/html", "utf-8", null);
        // Color int 0 has alpha 0, so the WebView itself is transparent and the layout behind it
        // shows through.
        ImprintWebView.setBackgroundColor(0);

        // setLayerType exists from API level 11; on those versions the WebView is drawn with a
        // software layer instead of a hardware one.
        if (Build.VERSION.SDK_INT >= 11) {
            ImprintWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
