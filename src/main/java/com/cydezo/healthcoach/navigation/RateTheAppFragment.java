package com.cydezo.healthcoach.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.TabbedActivity;

/**
 * Fragment for rating the app.
 */
public class RateTheAppFragment extends Fragment {
    private String TAG = RateTheAppFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(RateTheAppFragment.class);
    private View rateTheApp = null;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RateTheAppFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // This screen only inflates fragment_rate_the_app and adjusts the shared toolbar. It adds
        // no other behaviour.
        rateTheApp = inflater.inflate(R.layout.fragment_rate_the_app, container, false);
        displayToolbar();
        return rateTheApp;
    }

    /**
     * Set up the {@link androidx.appcompat.widget.Toolbar}.
     */
    private void displayToolbar() {
        /* Initilasing Toolbar and it's Views */
        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        // The toolbar background, title colour and status bar are left as the previous screen set
        // them. setSupportActionBar is not called, so the activity must already have an action
        // bar.
        final ImageView mIconInfo = (ImageView) toolbar
                .findViewById(R.id.ivInfo);
        mIconInfo.setVisibility(View.GONE);

        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getResources().getString(R.string.nav_item_rate));
        /* User's initials */
        final TextView mUserInitials = (TextView) toolbar.findViewById(R.id.initials);
        mUserInitials.setVisibility(View.GONE);
        /* Back button */
        ((TabbedActivity) getActivity()).getSupportActionBar()
                .setHomeAsUpIndicator(R.drawable.back);
        /*
         * When Toolbar's navigation (back) button is pressed, the OnBackPressed method from parent
         * activity (TabbedActivity) is called.
         */
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipped when the fragment is already detached and getActivity() returns null.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }
}
