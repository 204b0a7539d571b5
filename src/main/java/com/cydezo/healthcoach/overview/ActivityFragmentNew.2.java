package com.cydezo.healthcoach.overview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.settings.SettingsInfoScreen;
import com.cydezo.healthcoach.widget.CustomGauge;
import com.cydezo.healthcoach.widget.GraphView;
import com.cydezo.healthcoach.widget.models.GraphData;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ActivityFragmentNew extends Fragment implements View.OnClickListener {

    private UserDataHelper userDataHelper;

    private final Logger log = LoggerFactory.getLogger(ActivityFragmentNew.class);

    private static final String TAG;
    List<Integer> steps;

    /**
     * Static, so these sizes are shared by every instance of this fragment. Each call to
     * initializeOverviewVariables overwrites them.
     */
    private static int slider_bg_half_height, slider_bg_width, slider_indicator_width, slider_status_half_height;
    private TextView txtcalorieLabel;
    private TextView txtcalorieValue;
    private TextView txtcalorieTag;
    private TextView txtDistanceLabel;
    private TextView txtDistanceValue;
    private TextView txtDistanceTag;
    private TextView txtDurationLabel;
    private TextView txtDurationValue;
    private TextView txtDurationTag;
    private TextView txtTargetLabel;
    private TextView txtTargetValue;
    private TextView txtTargetTag;
    private TextView txtShare;
    private ImageView imgActivityPrevious, imgActivityNext, imgShare;
    private LinearLayout layoutActivityPrevious, layoutActivityNext, llSASFixConnection, llSASConnected;
    private ImageView ivSASConnected, ivSASFixConnection;
    private ImageButton addRecord;
    String countSteps;
    private DecimalFormat newDecimalFormat, oldDecimalFormat, newDecimalFormatForKm, oldDecimalFormatForKm;
    private DecimalFormatSymbols newSymbols, oldSymbols, newSymbolsForKm, oldSymbolsForKm;
    private TextView txtActivityDate, txtBigBubSteps, activityTopContent1, activityTopContent2;
    private CustomGauge activityGauge;
    private TextView tvMeasurementTimestamp;
    GraphView activityGraphView;
    ArrayList<GraphData> graphDataList;
    private CommonDataHelper commonDataHelper;
    private List<Integer> mStepsColorList;
    private TextView tvCurrentAchievedPercentage, lblBigBubbleHeaderValue, tvCurrentAchievedActivityText, tvCurrentCaloriesText,
            tvCurrentActivityTimeText, tvCurrentDistanceText, tvCurrentAchievedTargetValue, tvCurrentCalories, tvCurrentActivityTime, tvCurrentDistance, txtActivitytTargetValue, txtWeightTargetDesc;
    private ImageView ivCurrentTargetActivityBackground, ivCurrentActivityPercent, imgRedirectToTarget;
    private Typeface mrobotoTypeFace;
    private LinearLayout mOverviewLayout, lnrShare, llLastMeasurementContentFirst, llLastMeasurementContentSecond, llLastMeasurementContentThird, llLastMeasurementContentFourth;
    LinearLayout includeHeader, lnrActivityGraphType, lnrActGraphMainLayout;
    private RelativeLayout rlShareView;
    private Bitmap slider_bg, slider_indicator, slider_status;
    private int overview_indicator_height, overview_indicator_half_height;

    private ActivitySensorDataHelper mActivitySensorDataHelper;

    /**
     * Sets up the shared toolbar for the activity screen: title, profile picture or initials, back
     * navigation, colours and the info button. The host activity must be a TabbedActivity and its
     * layout must contain R.id.toolbar.
     */
    private void displayToolbar() {
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ImageView info = toolbar.findViewById(R.id.ivInfo);
        info.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.lblActivity_toolbar));
        toolbarTitle.setAllCaps(true);
        toolbarTitle.setTextColor(Color.WHITE);
        UserDetails userDetails = userDataHelper.getCurrentUserDetails(Constants.USER_ID);
        ImageView profileImage;
        TextView Initials;
        String profilePic = commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);
        Initials = toolbar.findViewById(R.id.initials);
        profileImage = toolbar.findViewById(R.id.ibProfile);
        // A stored profile picture takes precedence. Initials are shown only when there is no
        // picture or it is an empty string.
        if (profilePic != null && !profilePic.equals("")) {
            profileImage.setImageBitmap(Utilities.StringToBitMap(profilePic));
            profileImage.setVisibility(View.VISIBLE);
            Initials.setVisibility(View.GONE);
        } else {
            profileImage.setVisibility(View.GONE);
            Initials.setVisibility(View.VISIBLE);
            if (userDetails.getFirstName() != null && !userDetails.getLastName().equals("") && !userDetails.getFirstName().equals("") && userDetails.getLastName() != null) {
                Initials.setVisibility(View.VISIBLE);

                // Upper-cased first letter of first and last name; a first name starting with 'j'
                // and a last name starting with 'd' give "JD".
                Initials.setText(userDetails.getFirstName().substring(0, 1).toUpperCase() + userDetails.getLastName().substring(0, 1).toUpperCase());

            } else {
                Initials.setVisibility(View.VISIBLE);
                // Fallback when either name is missing or empty.
                Initials.setText("G");
            }
        }

        // The font is loaded from assets on every call to this method.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
        if (null != toolbar) {
            toolbarTitle.setTypeface(font);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment is detached, when getActivity() returns
                // null.
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
        ((TabbedActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_activity)));
        ((TabbedActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white);
        // Window.setStatusBarColor exists only from API 21. The colour is drawn only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and a translucent status bar cleared.
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_activity));
        }
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsInfoScreen.class);
                intent.putExtra("currentCheckpoint",2);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns the day of the last activity measurement, moved to 23:59:59 of that day and written
     * back in the same pattern. A stored time of 08:15:30 comes back as 23:59:59 on the same date.
     * Returns "" when there is no data helper, no stored timestamp, or the value cannot be parsed.
     */
    private String getLastActivityMeasurementTimestamp() {
        String formattedTimestamp = "";
        // Parsing and formatting use this one pattern, so the result has the same layout as the
        // stored value.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            if (null != mActivitySensorDataHelper) {
                String timestamp = mActivitySensorDataHelper.getLastActivityMeasurementTimestamp();
                if (timestamp != null && timestamp != "") {
                    Calendar date = Calendar.getInstance();
                    date.setTime(format.parse(timestamp));
                    // Only hour, minute and second are set. The pattern has no milliseconds, so
                    // any leftover milliseconds never show in the result.
                    date.set(Calendar.HOUR_OF_DAY, 23);
                    date.set(Calendar.MINUTE, 59);
                    date.set(Calendar.SECOND, 59);
                    formattedTimestamp = format.format(date.getTime());
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            log.error(TAG, e.getMessage());
        }

        return formattedTimestamp;
    }

    /**
     * Builds a count format with no grouping separator, so 12345 gives "12345" and not "12,345".
     * It reuses newSymbols, so initDecimalFormat must have created them first. With false, the
     * previous new format is kept as the old one.
     */
    private void initDecimalFormatNew(boolean initialize) {
        if (initialize) {
            newDecimalFormat = new DecimalFormat("###0");
            newDecimalFormat.setDecimalFormatSymbols(newSymbols);
        } else {
            oldDecimalFormat = newDecimalFormat;
            newDecimalFormat = new DecimalFormat("###0");
            newDecimalFormat.setDecimalFormatSymbols(newSymbols);
        }
    }

    /**
     * With true, the new and old formats and symbols are all built from the current default
     * locale. With false, the current new formats become the old ones and fresh new ones are
     * built. The old set then keeps the separators of the locale that was active before, and the
     * new set follows the locale now in effect.
     */
    private void initDecimalFormat(boolean initialize) {
        if (initialize) {
            newSymbols = new DecimalFormatSymbols(Locale.getDefault());
            newSymbolsForKm = new DecimalFormatSymbols(Locale.getDefault());
            newDecimalFormat = new DecimalFormat("#,##0");
            newDecimalFormat.setDecimalFormatSymbols(newSymbols);
            oldSymbols = new DecimalFormatSymbols(Locale.getDefault());
            oldDecimalFormat = new DecimalFormat("#,##0");
            oldDecimalFormat.setDecimalFormatSymbols(oldSymbols);

            // Kilometre format: one to two fraction digits, cut off rather than rounded. With '.'
            // as the decimal separator, 3.456 gives "3.45", 0.999 gives "0.99", 2 gives "2.0", and
            // 1234.5 gives "1,234.5".
            newDecimalFormatForKm = new DecimalFormat("#,##0.00");
            newDecimalFormatForKm.setDecimalFormatSymbols(newSymbols);
            newDecimalFormatForKm.setMaximumFractionDigits(2);
            newDecimalFormatForKm.setMinimumFractionDigits(1);
            // FLOOR means a shown distance is never larger than the measured one.
            newDecimalFormatForKm.setRoundingMode(RoundingMode.FLOOR);

            oldSymbolsForKm = new DecimalFormatSymbols(Locale.getDefault());
            oldDecimalFormatForKm = new DecimalFormat("#,##0.00");
            oldDecimalFormatForKm.setDecimalFormatSymbols(oldSymbolsForKm);
            oldDecimalFormatForKm.setMaximumFractionDigits(2);
            oldDecimalFormatForKm.setMinimumFractionDigits(1);
            oldDecimalFormatForKm.setRoundingMode(RoundingMode.FLOOR);
        } else {
            oldSymbols = newSymbols;
            oldDecimalFormat = newDecimalFormat;

            oldSymbolsForKm = newSymbolsForKm;
            oldDecimalFormatForKm = newDecimalFormatForKm;

            newSymbols = new DecimalFormatSymbols(Locale.getDefault());
            newSymbolsForKm = new DecimalFormatSymbols(Locale.getDefault());
            newDecimalFormat = new DecimalFormat("#,##0");
            newDecimalFormat.setDecimalFormatSymbols(newSymbols);

            newDecimalFormatForKm = new DecimalFormat("#,##0.00");
            newDecimalFormatForKm.setDecimalFormatSymbols(newSymbolsForKm);
            newDecimalFormatForKm.setMaximumFractionDigits(2);
            newDecimalFormatForKm.setMinimumFractionDigits(1);
            newDecimalFormatForKm.setRoundingMode(RoundingMode.FLOOR);
        }

    }

    /**
     * Looks up every overview view and sets up the step gauge, the share controls, the watch
     * connection rows and the slider bitmaps. mOverviewLayout must already be inflated, and
     * countSteps and Constants.currentUserActivitySensorSettings must already be set, because all
     * of them are read here without null checks.
     */
    private void initializeOverviewVariables() {

        activityGauge = mOverviewLayout.findViewById(R.id.gauge1);
        mStepsColorList = new ArrayList<Integer>();
        // One colour per gauge step. The list has two entries to match setSteps(2) and the
        // two-entry weight list below.
        mStepsColorList.add(Color.parseColor("#80CBC4"));
        mStepsColorList.add(Color.parseColor("#bdbdbd"));
        activityGauge.setStepsColorList(mStepsColorList);
        activityGauge.setSteps(2);
        activityGauge.setIsRoundCorner(true);
        steps = new ArrayList<>();
        activityGauge.setStartValue(0);
        // Start 0, end and total weight equal to the goal, so the gauge runs from 0 to the user's
        // step goal. It starts at value 0.
        activityGauge.setEndValue(Constants.currentUserActivitySensorSettings.getGoalSteps());
        activityGauge.setTotalWeight(Constants.currentUserActivitySensorSettings.getGoalSteps());
        // Weight list is [0, goal], one entry per gauge step.
        steps.add(0);
        steps.add(Constants.currentUserActivitySensorSettings.getGoalSteps());
        activityGauge.setWeightList(steps);
        activityGauge.setValue(0);
        tvMeasurementTimestamp = mOverviewLayout.findViewById(R.id.tvActivityCurrentTimestamp);
        addRecord = (ImageButton) mOverviewLayout.findViewById(R.id.btnAddNewData);
        imgShare = (ImageView) mOverviewLayout.findViewById(R.id.imgShare);
        txtShare = (TextView) mOverviewLayout.findViewById(R.id.txtShare);
         // This is a text comparison, so only the exact string "0" gives the grey share icon and
         // label. A value such as "00" or "0.0" takes the coloured branch.
         if (countSteps.equalsIgnoreCase("0")) {
            imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChange(getActivity(), getResources().getColor(R.color.hfy_grey)));
            txtShare.setTextColor(getResources().getColor(R.color.hfy_grey));
        } else
        {
            imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChange(getActivity(), getResources().getColor(R.color.hfy_activity)));
            txtShare.setTextColor(getResources().getColor(R.color.hfy_activity));
        }
        rlShareView = mOverviewLayout.findViewById(R.id.rlShareView);
        lnrShare = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrShare);

        imgShare.setOnClickListener(this);
        txtShare.setOnClickListener(this);

        includeHeader = (LinearLayout) mOverviewLayout.findViewById(R.id.includeHeader);
        llLastMeasurementContentFirst = (LinearLayout) mOverviewLayout.findViewById(R.id.llLastMeasurementContentFirst);
        llLastMeasurementContentSecond = (LinearLayout) mOverviewLayout.findViewById(R.id.llLastMeasurementContentSecond);
        llLastMeasurementContentThird = (LinearLayout) mOverviewLayout.findViewById(R.id.llLastMeasurementContentThird);
        llLastMeasurementContentFourth = (LinearLayout) mOverviewLayout.findViewById(R.id.llLastMeasurementContentFourth);
        setMeasurementsLayoutBackground(R.drawable.rounded_rectangle, llLastMeasurementContentFirst, llLastMeasurementContentSecond, llLastMeasurementContentThird, llLastMeasurementContentFourth);
        handleShareView(false);

        imgRedirectToTarget = (ImageView) mOverviewLayout.findViewById(R.id.imgRedirectToTarget);
        tvCurrentAchievedPercentage = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentAchievedPercentage);
        tvCurrentAchievedActivityText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentAchievedActivityText);
        tvCurrentAchievedTargetValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentAchievedTargetValue);
        tvCurrentCalories = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentCalories);
        tvCurrentCaloriesText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentCaloriesText);
        tvCurrentActivityTime = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentActivityTime);
        tvCurrentActivityTimeText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentActivityTimeText);
        tvCurrentDistance = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentDistance);
        tvCurrentDistanceText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentDistanceText);
        imgActivityPrevious = (ImageView) mOverviewLayout.findViewById(R.id.imgActivityPrevious);
        imgActivityNext = (ImageView) mOverviewLayout.findViewById(R.id.imgActivityNext);
        layoutActivityPrevious = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutActivityPrevious);
        layoutActivityNext = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutActivityNext);
        ivCurrentTargetActivityBackground = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentTargetActivityBackground);

        ivCurrentActivityPercent = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentActivityPercent);

        txtcalorieLabel = (TextView) mOverviewLayout.findViewById(R.id.txtcalorieLabel);
        txtcalorieValue = (TextView) mOverviewLayout.findViewById(R.id.txtcalorieValue);
        txtWeightTargetDesc = (TextView) mOverviewLayout.findViewById(R.id.txtWeightTargetDesc);
        txtcalorieTag = (TextView) mOverviewLayout.findViewById(R.id.txtcalorieTag);

        txtDistanceLabel = (TextView) mOverviewLayout.findViewById(R.id.txtDistanceLabel);
        txtDistanceValue = (TextView) mOverviewLayout.findViewById(R.id.txtDistanceValue);
        txtDistanceTag = (TextView) mOverviewLayout.findViewById(R.id.txtDistanceTag);

        txtDurationLabel = (TextView) mOverviewLayout.findViewById(R.id.txtDurationLabel);
        txtDurationValue = (TextView) mOverviewLayout.findViewById(R.id.txtDurationValue);
        txtDurationTag = (TextView) mOverviewLayout.findViewById(R.id.txtDurationTag);

        txtTargetLabel = (TextView) mOverviewLayout.findViewById(R.id.txtTargetLabel);
        txtTargetValue = (TextView) mOverviewLayout.findViewById(R.id.txtTargetValue);
        txtTargetTag = (TextView) mOverviewLayout.findViewById(R.id.txtTargetTag);
        txtActivitytTargetValue = (TextView) mOverviewLayout.findViewById(R.id.txtActivitytTargetValue);

        activityTopContent1 = (TextView) mOverviewLayout.findViewById(R.id.activityTopContent1);
        activityTopContent2 = (TextView) mOverviewLayout.findViewById(R.id.activityTopContent2);
        lblBigBubbleHeaderValue = (TextView) mOverviewLayout.findViewById(R.id.lblBigBubbleHeaderValue);
        txtActivityDate = (TextView) mOverviewLayout.findViewById(R.id.txtActivityDate);
        txtBigBubSteps = (TextView) mOverviewLayout.findViewById(R.id.txtBigBubSteps);
        activityGraphView = (GraphView) mOverviewLayout.findViewById(R.id.activityGraphView);
        lnrActivityGraphType = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrActivityGraphType);
        lnrActGraphMainLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrActGraphMainLayout);
        llSASConnected = (LinearLayout) mOverviewLayout.findViewById(R.id.llSASConnected);
        ivSASConnected = (ImageView) mOverviewLayout.findViewById(R.id.ivSASConnected);
        llSASFixConnection = (LinearLayout) mOverviewLayout.findViewById(R.id.llSASFixConnection);
        ivSASFixConnection = (ImageView) mOverviewLayout.findViewById(R.id.ivSASFixConnection);

        // The two watch rows are exclusive. "Fix connection" shows when a SAS8X watch is added and
        // none of the four scanner services reports a connection. "Connected" shows when a watch
        // is added and at least one service is connected. With no watch added, both rows stay
        // hidden. The state is read only once here.
        llSASFixConnection.setVisibility(isSAS8XWatchAdded() && !ScannerService.AnalogWatchConnected && !ScannerServiceSAS82.AnalogWatchConnected && !ScannerServiceSAS87.AnalogWatchConnected && !ScannerServiceSAS88.AnalogWatchConnected ? View.VISIBLE : View.GONE);
        llSASConnected.setVisibility(isSAS8XWatchAdded() && (ScannerService.AnalogWatchConnected || ScannerServiceSAS82.AnalogWatchConnected || ScannerServiceSAS87.AnalogWatchConnected || ScannerServiceSAS88.AnalogWatchConnected) ? View.VISIBLE : View.GONE);
        ivSASConnected.setOnClickListener(this);
        ivSASFixConnection.setOnClickListener(this);

        graphDataList = new ArrayList<>();
        tvCurrentAchievedPercentage.setTypeface(mrobotoTypeFace);
        tvCurrentCalories.setTypeface(mrobotoTypeFace);
        tvCurrentActivityTime.setTypeface(mrobotoTypeFace);
        tvCurrentDistance.setTypeface(mrobotoTypeFace);
        addRecord.setOnClickListener(this);
        imgRedirectToTarget.setOnClickListener(this);
        layoutActivityPrevious.setOnClickListener(this);
        layoutActivityNext.setOnClickListener(this);
        // These bitmaps are decoded again on every call. Their sizes are read right after
        // decoding.
        slider_bg = BitmapFactory.decodeResource(getResources(), R.drawable.sleep_slider_light_green);
        slider_status = BitmapFactory.decodeResource(getResources(), R.drawable.sleep_slider_green);
        slider_indicator = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_normal);
        slider_bg_width = slider_bg.getWidth();
        slider_indicator_width = slider_indicator.getWidth();
        overview_indicator_height = (int) slider_indicator.getHeight();
        // Integer division drops the remainder: a height of 45 gives 22.
        overview_indicator_half_height = overview_indicator_height / 2;
        slider_status_half_height = slider_status.getHeight() / 2;
        slider_bg_half_height = slider_bg.getHeight() / 2;


    }

}
