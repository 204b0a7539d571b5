package com.cydezo.healthcoach.navigation;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.settings.SettingsListViewFragment;

import net.sqlcipher.Cursor;

/**
 * Fragment that opens the FAQ page for the current language in an external viewer.
 */
public class FAQFragment extends Fragment {

    private String TAG = SettingsListViewFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(SettingsListViewFragment.class);
    private View faqFragment = null;
    private WebView webView;
    /**
     * Starts empty. selectFAQ appends to it rather than assigning, so every call adds its rows
     * onto whatever text is already here.
     */
    String value = "";

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FAQFragment() {
    }

    /**
     * Inflates user interface of FAQFragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        faqFragment = inflater.inflate(R.layout.activity_faq_view, container, false);

        // selectFAQ has to run first because it fills value, which becomes the Intent data. If no
        // row matches, value stays empty and no page is opened.
        value = "";
        selectFAQ();
        System.out.println("URLValue : " + value);
        // The page opens in whichever app handles ACTION_VIEW for that Uri. The inflated layout is
        // still returned as this fragment's view.
        if (!value.isEmpty()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(value));
            startActivity(i);
        }

        return faqFragment;
    }

    /**
     * this method selects the FAQ value for the current language
     * from the AppConfig table and appends it to value
     */

    private String selectFAQ() {

        String columns[] = {"Value"};

        // Key is lower-cased and compared with the lower-cased language, so the match ignores
        // case. Only Type FAQ rows whose IsDeleted is "0" qualify. The trailing "1" is the orderBy
        // argument, meaning ORDER BY the first selected column, not a row limit.
        Cursor cursor =
                DatabaseManager.getInstance().openDatabase().query("AppConfig", columns, "Lower(Key)=? AND Type=? AND IsDeleted=?", new String[] {
                        Constants.LANGUAGE.toLowerCase(), "FAQ", "0"
                }, null, null, "1");

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Each matching row's Value is appended in cursor order. With a single row the URL
                // is exactly that value.
                while (!cursor.isAfterLast()) {
                    String value1 = cursor.getString(cursor.getColumnIndex("Value"));
                    value = value + value1;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        // Runs on every path, including a null or empty cursor, so each openDatabase above is
        // paired with a close.
        DatabaseManager.getInstance().closeDatabase();
        return "AppConfig";
    }

    /**
     * Set up the {@link androidx.appcompat.widget.Toolbar}.
     */
    private void displayToolbar() {
        /* Initilasing Toolbar and it's Views */
        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.settings_background));
        ((TabbedActivity) getActivity()).setSupportActionBar(toolbar);
        final ImageView mIconInfo = (ImageView) toolbar
                .findViewById(R.id.ivInfo);
        mIconInfo.setVisibility(View.GONE);

        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getResources().getString(R.string.nav_item_faq));
        mTitle.setTextColor(getResources().getColor(R.color.toolbar_title_color));
        /* User's initials */
        ((TextView) toolbar.findViewById(R.id.initials)).setVisibility(View.GONE);
        ImageView mImageView = (ImageView) toolbar.findViewById(R.id.ibProfile);
        mImageView.setVisibility(View.GONE);
        /* Back button */
        ((TabbedActivity) getActivity()).getSupportActionBar()
                .setHomeAsUpIndicator(R.drawable.back_black);
        /*
         * When Toolbar's navigation (back) button is pressed, the OnBackPressed method from parent
         * activity (TabbedActivity) is called.
         */
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() returns null once the fragment is detached, so a click arriving
                // after that is ignored.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        // Checks if the android version is greater or equal to 5.0 (Lolypop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            // Add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The status bar colour only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set
            // and FLAG_TRANSLUCENT_STATUS cleared. That is why those two calls come first.
            window.setStatusBarColor(getActivity().getResources().getColor(R.color.settings_background));
        }
    }
}
