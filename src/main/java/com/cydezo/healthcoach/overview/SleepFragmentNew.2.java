package com.cydezo.healthcoach.overview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.settings.SettingsInfoScreen;
import com.cydezo.healthcoach.widget.CustomGauge;
import com.cydezo.healthcoach.widget.GraphView;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Sleep overview screen. One listener handles clicks for the navigation arrows, the target icon,
 * the add button, the share views and both watch-status icons.
 */
public class SleepFragmentNew extends Fragment implements View.OnClickListener {

    //Overview Variables
    private CustomGauge sleepGauge;
    private TextView tvMeasurementTimestamp;
    private TextView tvCurrentSleepValue;
    private TextView tvCurrentTargetPercentage;
    private TextView tvCurrentTargetSleepText;
    private TextView tvCurrentTargetSleepValue;
    private TextView tvCurrentDeepSleepTime;
    private TextView tvCurrentDeepSleepText;
    private TextView tvCurrentLightSleepTime;
    private TextView tvCurrentLightSleepText;
    private TextView tvCurrentAwakeTime;
    private TextView tvCurrentAwakeText;
    private ImageView ivCurrentTargetSleepBackground;
    private ImageView ivCurrentSleepPercent;
    private ImageView imgSleepPrevious;
    private ImageView imgSleepNext;
    private LinearLayout layoutSleepPrevious;
    private LinearLayout layoutSleepNext;
    private LinearLayout lnrMainGraphLayout;

    //Data List Variables
    private TextView tvSleepDataListDate;
    private TextView tvSleepDataListTimeLine;
    private TextView tvSleepDataListTarget;
    private TextView tvSleepDataListTime;
    //Common Variables
    private Typeface mDigitalTypeFace;

    //Gauge
    private List<Integer> mStepsColorList;

    //User Data
    private CommonDataHelper commonDataHelper;
    private UserDataHelper userDataHelper;

    private ImageButton btnAddNewData;

    /**
     * These slider sizes are static, so every instance shares them. Each call to
     * initializeOverviewVariables overwrites them with the sizes of the bitmaps it just decoded.
     */
    private static int slider_indicator_width;
    private static int slider_bg_width;
    private Bitmap slider_indicator;
    private Bitmap slider_bg;
    private Bitmap slider_status;
    private static int slider_bg_half_height;
    private static int slider_status_half_height;
    private int overview_indicator_height;
    private int overview_indicator_half_height;
    private ImageView imgShare;
    private TextView txtShare;
    private RelativeLayout rlShareView;
    private LinearLayout lnrShare;
    private LinearLayout mDataHeaderLayout;

    /* xml layouts*/
    private LinearLayout mOverviewLayout;
    private LinearLayout layoutSleepMeasurementTimeLineGraph;
    private LinearLayout llLastMeasurementContentFirst;
    private LinearLayout llLastMeasurementContentSecond;
    private LinearLayout llLastMeasurementContentThird;
    private LinearLayout llLastMeasurementContentFourth;

    //Widget
    private TextView sleepTopContent1;
    private TextView txtSleepHeaderValue;
    private TextView txtSleepTimeTag;
    private TextView txtSleepTargetValue;
    private TextView txtSleepTargetDesc;
    private TextView txtDeepLabel;
    private TextView txtDeepValue;
    private TextView txtDeepTag;
    private TextView txtLightLabel;
    private TextView txtLightValue;
    private TextView txtLightTag;
    private TextView txtVeryLightLabel;
    private TextView txtVeryLightValue;
    private TextView txtVeryLightTag;
    private TextView txtAwakeLabel;
    private TextView txtAwakeValue;
    private TextView txtAwakeTag;
    private TextView txtGraphHourLabel;
    private TextView sleepTopContent2;
    GraphView sleepGraphView;

    private ImageView imgRedirectToTarget;
    private ImageView ivSASConnected;
    LinearLayout llSASConnected;
    private ImageView ivSASFixConnection;
    LinearLayout llSASFixConnection;
    LinearLayout includeHeader;

    /**
     * Sets up the shared toolbar for this screen. The host activity must be a TabbedActivity, and
     * userDataHelper and commonDataHelper must be set before this runs.
     */
    private void displayToolbar() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ImageView infoIcon = (ImageView) toolbar.findViewById(R.id.ivInfo);
        infoIcon.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(getResources().getString(R.string.lblSleep_toolbar));
        titleView.setAllCaps(true);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.LEFT);
        TextView initialsView = (TextView) toolbar.findViewById(R.id.initials);
        initialsView.setVisibility(View.VISIBLE);
        UserDetails currentUserDetails = userDataHelper.getCurrentUserDetails(Constants.USER_ID);
        String userProfilePicbyUserId = commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);
        ImageView profileImage = (ImageView) toolbar.findViewById(R.id.ibProfile);
        // A stored profile picture takes precedence. Initials are shown only when the picture
        // string is null or empty.
        if (userProfilePicbyUserId != null && !userProfilePicbyUserId.equals("")) {
            profileImage.setImageBitmap(Utilities.StringToBitMap(userProfilePicbyUserId));
            profileImage.setVisibility(View.VISIBLE);
            initialsView.setVisibility(View.GONE);
        } else {
            profileImage.setVisibility(View.GONE);
            initialsView.setVisibility(View.VISIBLE);
            // Show the user's initials, or "G" when no full name is known
            if (currentUserDetails.getFirstName() != null && currentUserDetails.getLastName() != null
                    && !currentUserDetails.getFirstName().equals("") && !currentUserDetails.getLastName().equals("")) {
                initialsView.setVisibility(View.VISIBLE);
                // The initials are the first letter of each name, upper-cased, so "anna" and
                // "meyer" give "AM".
                initialsView.setText(currentUserDetails.getFirstName().substring(0, 1).toUpperCase()
                        + currentUserDetails.getLastName().substring(0, 1).toUpperCase());
            } else {
                initialsView.setVisibility(View.VISIBLE);
                initialsView.setText("G");
            }
        }
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
        if (toolbar != null) {
            titleView.setTypeface(typeface);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment can be detached by the time the click arrives, so the back press is
                // only forwarded while an activity is attached.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        ((TabbedActivity) getActivity()).getSupportActionBar()
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_sleep)));
        ActionBar supportActionBar = ((TabbedActivity) getActivity()).getSupportActionBar();
        Objects.requireNonNull(supportActionBar);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white);
        // The status bar colour can only be set from API 21. The translucent flag is cleared and
        // the draw flag added so that the colour actually shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_sleep));
        }
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsInfoScreen.class);
                intent.putExtra("currentCheckpoint", 3);
                startActivity(intent);
            }
        });
    }

    /**
     * Binds all overview views and sets their listeners. mOverviewLayout must already be inflated
     * and the fragment attached, because getActivity() and getResources() are used throughout.
     */
    private void initializeOverviewVariables() {
        // set the colour for Sleep Gauge
        mStepsColorList = new ArrayList<>();
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.hfy_sleep));
        mStepsColorList.add(Color.parseColor("#bdbdbd"));

        //Gauge
        sleepGauge = (CustomGauge) mOverviewLayout.findViewById(R.id.sleepGauge);
        // This runs right after the gauge is bound and before every other view, so the empty-data
        // setup can only rely on sleepGauge and the fields bound above it.
        overviewIndicatorEmptyData();
        //TextView
        tvMeasurementTimestamp = (TextView) mOverviewLayout.findViewById(R.id.tvSleepCurrentTimestamp);
        tvCurrentSleepValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentSleepValue);
        tvCurrentTargetPercentage = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentTargetPercentage);
        tvCurrentTargetSleepText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentTargetSleepText);
        tvCurrentTargetSleepValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentTargetSleepValue);
        tvCurrentDeepSleepTime = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentDeepSleepTime);
        tvCurrentDeepSleepText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentDeepSleepText);
        tvCurrentLightSleepTime = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentLightSleepTime);
        tvCurrentLightSleepText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentLightSleepText);
        tvCurrentAwakeTime = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentAwakeTime);
        tvCurrentAwakeText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentAwakeText);
        //Image View
        imgSleepPrevious = (ImageView) mOverviewLayout.findViewById(R.id.imgSleepPrevious);
        imgSleepNext = (ImageView) mOverviewLayout.findViewById(R.id.imgSleepNext);
        //Layout
        layoutSleepPrevious = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutSleepPrevious);
        layoutSleepNext = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutSleepNext);
        lnrMainGraphLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrMainGraphLayout);
        layoutSleepMeasurementTimeLineGraph = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutSleepMeasurementTimeLineGraph);
        //ImageView
        ivCurrentTargetSleepBackground = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentTargetSleepBackground);
        ivCurrentSleepPercent = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentSleepPercent);
        imgRedirectToTarget = (ImageView) mOverviewLayout.findViewById(R.id.imgRedirectToTarget);

        llSASConnected = (LinearLayout) mOverviewLayout.findViewById(R.id.llSASConnected);
        ivSASConnected = (ImageView) mOverviewLayout.findViewById(R.id.ivSASConnected);

        llSASFixConnection = (LinearLayout) mOverviewLayout.findViewById(R.id.llSASFixConnection);
        ivSASFixConnection = (ImageView) mOverviewLayout.findViewById(R.id.ivSASFixConnection);

        // && binds tighter than ||, so each line reads as "settings exist and have a non-empty MAC
        // address". The branch is taken when any of the four watch types is paired.
        if (Constants.currentUserAsDeviceSettingsForSAS80 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress())
                || Constants.currentUserAsDeviceSettingsForSAS82 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress())
                || Constants.currentUserAsDeviceSettingsForSAS87 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress())
                || Constants.currentUserAsDeviceSettingsForSAS88 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress())) {

            // This condition is the exact negation of the one below. When a watch is paired,
            // exactly one of the two rows is visible: the fix-connection row when no watch service
            // reports a connection, the connected row otherwise.
            llSASFixConnection.setVisibility(!ScannerService.AnalogWatchConnected && !ScannerServiceSAS82.AnalogWatchConnected
                    && !ScannerServiceSAS87.AnalogWatchConnected && !ScannerServiceSAS88.AnalogWatchConnected

                    ? View.VISIBLE : View.GONE);

            llSASConnected.setVisibility(ScannerService.AnalogWatchConnected || ScannerServiceSAS82.AnalogWatchConnected
                    || ScannerServiceSAS87.AnalogWatchConnected || ScannerServiceSAS88.AnalogWatchConnected

                    ? View.VISIBLE : View.GONE);
        }else {
            // With no paired watch, neither status row is shown.
            llSASFixConnection.setVisibility(View.GONE);
            llSASConnected.setVisibility(View.GONE);
        }


        // The listeners are set whatever the visibility above, so a later visibility change needs
        // no new listener.
        ivSASConnected.setOnClickListener(this);
        ivSASFixConnection.setOnClickListener(this);
        //Set font for the digits
        tvCurrentSleepValue.setTypeface(mDigitalTypeFace);
        tvCurrentTargetPercentage.setTypeface(mDigitalTypeFace);
        tvCurrentDeepSleepTime.setTypeface(mDigitalTypeFace);
        tvCurrentLightSleepTime.setTypeface(mDigitalTypeFace);
        tvCurrentAwakeTime.setTypeface(mDigitalTypeFace);
        //Click Listeners
        layoutSleepPrevious.setOnClickListener(this);
        layoutSleepNext.setOnClickListener(this);
        imgRedirectToTarget.setOnClickListener(this);
        // These bitmaps are decoded once here and then reused. Only their sizes are cached in the
        // fields below.
        slider_bg = BitmapFactory.decodeResource(getResources(), R.drawable.sleep_slider_light_green);
        slider_status = BitmapFactory.decodeResource(getResources(), R.drawable.sleep_slider_green);
        slider_indicator = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_normal);

        // The half heights use integer division and round down. For example, a bitmap 25 px high
        // gives 12.
        slider_bg_width = slider_bg.getWidth();
        slider_indicator_width = slider_indicator.getWidth();
        overview_indicator_height = slider_indicator.getHeight();
        overview_indicator_half_height = overview_indicator_height / 2;
        slider_status_half_height = slider_status.getHeight() / 2;
        slider_bg_half_height = slider_bg.getHeight() / 2;

        btnAddNewData = (ImageButton) mOverviewLayout.findViewById(R.id.btnAddNewData);
        btnAddNewData.setOnClickListener(this);
        imgShare = (ImageView) mOverviewLayout.findViewById(R.id.imgShare);
        // The fully qualified name is needed because the imported Utilities is a different class.
        imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChange(getActivity(),getResources().getColor(R.color.hfy_sleep)));
        txtShare = (TextView) mOverviewLayout.findViewById(R.id.txtShare);
        txtShare.setTextColor(getResources().getColor(R.color.hfy_sleep));
        rlShareView = (RelativeLayout) mOverviewLayout.findViewById(R.id.rlShareView);
        lnrShare = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrShare);
        imgShare.setOnClickListener(this);
        txtShare.setOnClickListener(this);
        includeHeader = (LinearLayout) mOverviewLayout.findViewById(R.id.includeHeader);

        llLastMeasurementContentFirst= (LinearLayout) mOverviewLayout.findViewById(R.id.llLastMeasurementContentFirst);
        llLastMeasurementContentSecond= (LinearLayout) mOverviewLayout.findViewById(R.id.llLastMeasurementContentSecond);
        llLastMeasurementContentThird= (LinearLayout) mOverviewLayout.findViewById(R.id.llLastMeasurementContentThird);
        llLastMeasurementContentFourth=(LinearLayout) mOverviewLayout.findViewById(R.id.llLastMeasurementContentFourth);
        // All four last-measurement panels get the same rounded background.
        setMeasurementsLayoutBackground(R.drawable.rounded_rectangle,llLastMeasurementContentFirst,llLastMeasurementContentSecond,llLastMeasurementContentThird,llLastMeasurementContentFourth);
        // This is called only after all the share views above are bound.
        handleShareView(false);

        //Graph Widget
        sleepTopContent1 = (TextView) mOverviewLayout.findViewById(R.id.sleepTopContent1);
        txtSleepHeaderValue = (TextView) mOverviewLayout.findViewById(R.id.txtSleepHeaderValue);
        txtSleepTimeTag = (TextView) mOverviewLayout.findViewById(R.id.txtSleepTimeTag);
        txtSleepTargetValue = (TextView) mOverviewLayout.findViewById(R.id.txtSleepTargetValue);
        txtSleepTargetDesc = (TextView) mOverviewLayout.findViewById(R.id.txtSleepTargetDesc);
        txtDeepLabel = (TextView) mOverviewLayout.findViewById(R.id.txtDeepLabel);
        txtDeepValue = (TextView) mOverviewLayout.findViewById(R.id.txtDeepValue);
        txtDeepTag = (TextView) mOverviewLayout.findViewById(R.id.txtDeepTag);
        txtLightLabel = (TextView) mOverviewLayout.findViewById(R.id.txtLightLabel);
        txtLightValue = (TextView) mOverviewLayout.findViewById(R.id.txtLightValue);
        txtLightTag = (TextView) mOverviewLayout.findViewById(R.id.txtLightTag);
        txtVeryLightLabel = (TextView) mOverviewLayout.findViewById(R.id.txtVeryLightLabel);
        txtVeryLightValue = (TextView) mOverviewLayout.findViewById(R.id.txtVeryLightValue);
        txtVeryLightTag = (TextView) mOverviewLayout.findViewById(R.id.txtVeryLightTag);
        txtAwakeLabel = (TextView) mOverviewLayout.findViewById(R.id.txtAwakeLabel);
        txtAwakeValue = (TextView) mOverviewLayout.findViewById(R.id.txtAwakeValue);
        txtAwakeTag = (TextView) mOverviewLayout.findViewById(R.id.txtAwakeTag);
        txtGraphHourLabel = (TextView) mOverviewLayout.findViewById(R.id.txtGraphHourLabel);
        sleepTopContent2 = (TextView) mOverviewLayout.findViewById(R.id.sleepTopContent2);
        sleepGraphView = (GraphView) mOverviewLayout.findViewById(R.id.sleepGraphView);
    }

    /**
     * Binds the data-list header views. mDataHeaderLayout must already be inflated. The list
     * update runs only after all four header views are assigned.
     */
    private void initializeDatalistVariables() {
        //TextView for Data list
        tvSleepDataListDate = (TextView) mDataHeaderLayout.findViewById(R.id.tvSleepDataListDate);
        tvSleepDataListTime = (TextView) mDataHeaderLayout.findViewById(R.id.tvSleepDataListTime);
        tvSleepDataListTimeLine = (TextView) mDataHeaderLayout.findViewById(R.id.tvSleepDataListTimeline);
        tvSleepDataListTarget = (TextView) mDataHeaderLayout.findViewById(R.id.tvSleepDataListTarget);
        updateViewForDataList();
    }
}
