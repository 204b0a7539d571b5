package com.cydezo.healthcoach.overview;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.core.json.ActivityGraphData;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorAverage;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.SAS80_Sleep_Data;
import com.dalnenor.bleapi.SleepData;
import com.dalnenor.bleapi.SleepMeasurements;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.navigation.MyDevicesFragment;
import com.cydezo.healthcoach.navigation.MyGoalsFragment;
import com.cydezo.healthcoach.sas80.ActivitySensorRemoveDeviceFragment;
import com.cydezo.healthcoach.widget.CustomGauge;
import com.cydezo.healthcoach.widget.GraphView;
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.BleApi;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDateClass;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

public class ActivityFragmentNew extends Fragment implements View.OnClickListener {

    private static final String TAG = "ActivityFragmentNew";
    /**
     * Screen id passed to the tracker in onCreateView; it is one above the sleep screen's id, so
     * the two screens never report the same value.
     */
    public static final int TAG_ID = SleepUpdateData.TAG_ID + 1;
    private final Logger log = LoggerFactory.getLogger(ActivityFragmentNew.class);
    /**
     * Static, so it holds the progress view of whichever instance inflated its layout most
     * recently.
     */
    public static View progressBarLayout;

    private TextView tvMeasurementTimestamp;

    private String SAS80sleepMaster;
    private View activityFragment;
    private CustomGauge activityGauge;
    GraphView activityGraphView;
    private ActivitySensorRemoveDeviceFragment activitySensorRemoveDeviceFragment;
    private TextView activityTopContent1;
    private TextView activityTopContent2;
    private ImageButton addRecord;
    private ASMeasurement asMeasurement;
    Bitmap bitmapActualContent;
    private FragmentTransaction fragmentTransaction;
    private LinearLayout graphLayout;
    private ImageView imgActivityNext;
    private ImageView imgActivityPrevious;
    private ImageView imgRedirectToTarget;
    private ImageView imgShare;
    LinearLayout includeHeader;
    private ImageView ivCurrentActivityPercent;
    private ImageView ivCurrentTargetActivityBackground;
    private ImageView ivSASConnected;
    private ImageView ivSASFixConnection;
    private LinearLayout layoutActivityNext;
    private LinearLayout layoutActivityPrevious;
    private TextView lblBigBubbleHeaderValue;
    private LinearLayout llLastMeasurementContentFirst;
    private LinearLayout llLastMeasurementContentFourth;
    private LinearLayout llLastMeasurementContentSecond;
    private LinearLayout llLastMeasurementContentThird;
    private LinearLayout llSASConnected;
    private LinearLayout llSASFixConnection;
    LinearLayout llShareHeader;
    LinearLayout lnrActivityGraphType;
    private LinearLayout lnrShare;
    private ActivitySensorDataHelper mActivitySensorDataHelper;
    private Handler mHandler;
    private Typeface mrobotoTypeFace;
    private MyDevicesFragment myDevicesFragment;
    private MyGoalsFragment myGoalsFragment;
    private Runnable onNextRunnable;
    private Runnable onPreviosRunnable;
    private RelativeLayout rlShareView;
    private Typeface robotoCondensedRegular;
    private Runnable runnableEvent;
    private Runnable setGoalRunnable;
    private Runnable shareImageRunHeader;
    private SharedPreferences sharedPreferences;
    private Bitmap slider_bg;
    private Bitmap slider_indicator;
    private Bitmap slider_status;
    private Spinner spinnerActivityGraphMode;
    private ArrayAdapter<String> spinnerActivityGraphModeAdapter;
    private Spinner spinnerActivityGraphType;
    private ArrayAdapter<String> spinnerActivityGraphTypeAdapter;
    private Drawable spinnerGraphTypeBackground;
    private Drawable spinnerGraphTypeBackgroundNew;
    private TextView tvCurrentAchievedActivityText;
    private TextView tvCurrentAchievedPercentage;
    private TextView tvCurrentAchievedTargetValue;
    private TextView tvCurrentActivityTime;
    private TextView tvCurrentActivityTimeText;
    private TextView tvCurrentCalories;
    private TextView tvCurrentCaloriesText;
    private TextView tvCurrentDistance;
    private TextView tvCurrentDistanceText;
    private TextView tv_progress_circle;
    private TextView txtActivityDate;
    private TextView txtActivitytTargetValue;
    private TextView txtBigBubSteps;
    private TextView txtDistanceLabel;
    private TextView txtDistanceTag;
    private TextView txtDistanceValue;
    private TextView txtDurationLabel;
    private TextView txtDurationTag;
    private TextView txtDurationValue;
    private TextView txtShare;
    private TextView txtTargetLabel;
    private TextView txtTargetTag;
    private TextView txtTargetValue;
    private TextView txtWeightTargetDesc;
    private TextView txtcalorieLabel;
    private TextView txtcalorieTag;
    private TextView txtcalorieValue;
    private Runnable updateRunnable2;
    private UserDataHelper userDataHelper;
    View viewShareContent;
    View viewShareContentSecond;

    private List<ActivityItem> mActivityItems;
    private ListView mActivityList;
    private TextView tvActivityDataListSteps;
    private TextView tvActivityDataListDistance;
    private TextView tvActivityDataListDate;
    private TextView tvActivityDataListAchieved;
    private TextView tvActivityDataListAchievedForStickyHeader;
    private LinearLayout mOverviewLayout;
    private LinearLayout mDataHeaderLayout;
    private LinearLayout mGraphLayout;
    private RelativeLayout connectionStatusLayoutActivity;
    private ImageView imgLastConnectedDeviceIndicator;
    private TextView tvLastConnectedDeviceText;
    private TextView tvLastConnectedDeviceTimestamp;
    private ActivityListAdapter mAdapter;
    private LinearLayout mDataGridHeader;
    private TextView tvActivityDataListStepsForStickyHeader;
    private TextView tvActivityDataListDistanceForStickyHeader;
    private TextView tvActivityDataListDateForStickyHeader;
    private final String dataListTargetPercentage = " (%)";
    private int currentPosition = 0;
    private int requestFrom = -1;
    private int noOfMeasurements = 0;
    private String recordDate = "";
    private ArrayList<ASMeasurement> mASMeasurementsList = new ArrayList<ASMeasurement>();
    private int datalistTotalMeasurements = 0;
    private final int OVERVIEW_RECORDS_LIMIT = 10;
    private final int RECORDS_LIMIT = 50;
    private int achieved = 0;
    private float multiplicationFactor = 0.0f;
    private ArrayList<ActivitySensorAverage> graphDatas = new ArrayList<ActivitySensorAverage>();
    private final String STEPS = "Steps";
    private final String DURATION = "Duration";
    private final String DISTANCE = "Distance";
    private final String CALORIE = "Calorie";
    private String currentSelectedGraph = STEPS;
    private SettingsDataHelper settingsDataHelper = null;
    private String currentGraphModeText="Week";
    private String currentGraph="Week";
    private String currentGraphType = "Day";
    private final int GRAPHWEEK = 1;
    private final int GRAPHDAY = 0;
    private final int GRAPHMONTH = 2;
    private final int GRAPHYEAR = 3;
    private final int GRAPHNONE = -1;
    private int currentGraphMode = GRAPHNONE;
    private int fromWhichGraph = GRAPHDAY;
    private boolean isGraphReset=true;
    private int lastSelectedTab = 0;
    private int currentTab = 0;
    private String[] mGraphType = new String[4];
    private String[] mGraphMode = new String[4];
    private boolean isFirstTime = true;
    private int goal = 0;
    private int goalUnit = 0;
    private String strLastTimestamp = "";
    private int startAngle = 0;
    private BleApi mBleApi = null;
    private int overViewCurrentMeasurementId = -1;
    private boolean isRecordUpdatedForGraphAndDatalist = false;
    private boolean isRecordDateUpdated = false;
    private boolean isNoDataForGraphAndDatalist = true;
    private DecimalFormat newDecimalFormat;
    private DecimalFormat newDecimalFormatForKm;
    private DecimalFormat oldDecimalFormat;
    private DecimalFormat oldDecimalFormatForKm;
    private Runnable updateRunnable;
    private Runnable fetchRunnable;
    private DecimalFormatSymbols newSymbols;
    private DecimalFormatSymbols newSymbolsForKm;
    private DecimalFormatSymbols oldSymbols;
    private DecimalFormatSymbols oldSymbolsForKm;
    private int overview_indicator_height = 0;
    private int overview_indicator_half_height = 0;
    private TabLayout mTabLayout;

    static private int slider_bg_width;
    static private int slider_indicator_width;
    static private int slider_status_width;

    static private int slider_bg_half_height;
    static private int slider_status_half_height;

    private ImageView imgScrollToTop = null;
    private List<Integer> mStepsColorList = new ArrayList<Integer>();
    Point windowSize = new Point();
    int graphModeSelection = 1;
    private CommonDataHelper commonDataHelper = null;
    private double getTargetActivity = 0.0d;
    List<SleepData> arrayListSleepMinuteData = null;
    ArrayList<SleepMeasurements> sleepMeasurementsList = new ArrayList<>();
    private SleepDataHelper mSleepDataHelper = null;
    List<SAS80_Sleep_Data> arrayListSleepData = null;
    String yAxisType = "";
    int stepSkipFromX = 0;
    int stepSkipFromY = 0;
    int xGapCalculate = 0;
    boolean isASMeasurementListClear=true;
    String statusData = "1";
    String countSteps = "0";
    boolean isShareStopByPermission = false;
    String strActivityGraphData1, strActivityGraphData2;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    JSONObject chart;
    ArrayList<GraphData> graphDataList;
    String graphMaxRange, graphMinRange;
    int graphTargetValue, graphYGap;
    ArrayList<ActivityGraphData> arrActivityGraphData;
    List<Integer> steps;
    LinearLayout lnrActGraphMainLayout;
    boolean isDayMode,isTargetLineDisplay;
    private ArrayList<GraphDateClass> graphDateClassesForWeek, graphDateClassesForMonth, graphDateClassesForDay, graphDateClassesForYear;
    private Double[] dateLabels;

    @Override
    public View onCreateView(
            LayoutInflater layoutInf, ViewGroup viewGrp, Bundle instBundle) {
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        activityFragment = layoutInf.inflate(R.layout.activity_fragment, viewGrp, false);
        // Locks this screen to portrait before the rest of the view is set up.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        commonDataHelper = new CommonDataHelper(getActivity());
        userDataHelper = new UserDataHelper();
        settingsDataHelper = new SettingsDataHelper(getActivity());
        mSleepDataHelper = new SleepDataHelper(getActivity());

        robotoCondensedRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        progressBarLayout = activityFragment.findViewById(R.id.progressBarLayout);
        tv_progress_circle = (TextView) activityFragment.findViewById(android.R.id.message);

        displayToolbar();

        // Must run before the settings are loaded below. On a first launch it inserts a default
        // row, and that row is what getActivitySensorSettingsForUser then returns.
        checkForASSettingsEntry();

        mHandler = new Handler();

        Constants.currentUserActivitySensorSettings = settingsDataHelper.getActivitySensorSettingsForUser(Constants.USER_ID);

        initDecimalFormat(true);
        initDecimalFormatNew(true);

        // BLE is only touched on devices that report the LE feature. Without it, or if getInstance
        // throws, mBleApi stays null, so later uses must allow for null.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
                mBleApi.setScaleDataTransferMode(0);
            } catch (BleNotEnableException e) {
                log.error("Ble feature is not enabled." + e.getMessage());
                e.printStackTrace();
            } catch (BleNotSupportedException e) {
                log.error("Ble feature is not supported. " + e.getMessage());
                e.printStackTrace();
            }
        }

        multiplicationFactor = getMultiplicationFactor();
        mActivitySensorDataHelper = new ActivitySensorDataHelper(getActivity());
        mActivitySensorDataHelper.getActivityGraphHeaderRanges(Constants.USER_ID, "Day");
        mActivitySensorDataHelper.getActivityGraphHeaderRanges(Constants.USER_ID, "Week");
        mActivitySensorDataHelper.getActivityGraphHeaderRanges(Constants.USER_ID, "MONTH");
        mActivitySensorDataHelper.getActivityGraphHeaderRanges(Constants.USER_ID, "Year");

        sharedPreferences = getActivity().getSharedPreferences(
                "ConnectionPreferences", Context.MODE_PRIVATE);

        mrobotoTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        initializeConnectionStatusVariables();

        mActivityItems = new ArrayList<ActivityItem>();
        // The list always begins with these two fixed rows, the overview at position 0 and the
        // data header at position 1. Measurement rows follow them.
        mActivityItems.add(new ActivityItem(null, ActivityItem.OVERVIEW));
        mActivityItems.add(new ActivityItem(null, ActivityItem.LIST_HEADER));

        mActivityList = (ListView) activityFragment.findViewById(R.id.activityList);
        mActivityList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Positions 0 and 1 are the overview and the in-list header. Once both have
                // scrolled off, the detached copy of the header is shown in their place. The
                // scroll-to-top image stays hidden in both cases.
                if (firstVisibleItem > 1) {
                    mDataGridHeader.setVisibility(View.VISIBLE);
                    imgScrollToTop.setVisibility(View.GONE);
                } else {
                    mDataGridHeader.setVisibility(View.GONE);
                    imgScrollToTop.setVisibility(View.GONE);
                }
            }
        });

        mAdapter = new ActivityListAdapter(getActivity(), mActivityItems);
        mActivityList.setAdapter(mAdapter);


        // The first data load is marked as serving both the overview and the graph/data list.
        requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();

        return activityFragment;
    }

    /**
     * Default settings are written only when the table holds no activity sensor settings at all,
     * not per user.
     */
    private void checkForASSettingsEntry() {
        if (settingsDataHelper.getASSettingsMaxCount() == 0) {
            insertActivitySensorSettingsForGuest();
        }

    }


    /**
     * Method to insert default user settings for activity sensor, if no settings entry exists yet
     */
    private int insertActivitySensorSettingsForGuest() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        int rowId = 0;
        try {
            Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
            Constants.currentUserActivitySensorSettings.setGoalSteps(10000);
            // Walking stride is 40% of body height, e.g. 175 cm gives round(70.0) = 70 cm.
            Constants.currentUserActivitySensorSettings.setStrideWalkCM(Math.round(0.40f * Constants.HeightCM));
            // Converts the stride to whole inches and splits it into feet plus inches. Example: 70
            // cm gives round(27.56) = 28 in, 28 / 12 = 2.33, so 2 ft and round(0.33 * 12) = 4 in.
            float inchestFeet = (float) Math.round(Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 0.3937008);
            float feet = inchestFeet / 12;
            Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) feet);
            Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math.round((feet - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12));
            Constants.currentUserActivitySensorSettings.setStrideRunCM(75);
            Constants.currentUserActivitySensorSettings.setStrideRunFt(2);
            Constants.currentUserActivitySensorSettings.setStrideRunInch(6);
            Constants.currentUserActivitySensorSettings.setGoalUnit(com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps.getValue());
            Constants.currentUserActivitySensorSettings.setGoal(0);
            Constants.currentUserActivitySensorSettings.setGoalSleep(480);
            Constants.currentUserActivitySensorSettings.setGoalWater(1.0);
            Constants.currentUserActivitySensorSettings.setAlarmStatus(false);
            Constants.currentUserActivitySensorSettings.setAlarmHour(8);
            Constants.currentUserActivitySensorSettings.setAlarmMinute(0);
            Constants.currentUserActivitySensorSettings.setMacAddress("");
            Constants.currentUserActivitySensorSettings.setOver100PctGoal(true);
            Constants.currentUserActivitySensorSettings.setWeightKg(70);
            // The pound value is derived from the 70 kg default just set, so the two units start
            // out consistent.
            Constants.currentUserActivitySensorSettings.setWeightPound((float) Utilities.convertKgToPound(Constants.currentUserActivitySensorSettings.getWeightKg(), true));

            // Derived from the weight set above, e.g. 70 * 693 - 4500 = 44010.
            Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(Constants.currentUserActivitySensorSettings.getWeightKg() * 693.0f - 4500.0f);
            int bmr = 0;
            // A BMR failure is swallowed on its own, so the settings row is still inserted, with a
            // BMR of 0.
            try {
                bmr = Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Constants.currentUserActivitySensorSettings.setCreatedDate(sdf.format(new Date()));
            Constants.currentUserActivitySensorSettings.setBMR(bmr);
            Constants.currentUserActivitySensorSettings.setCalorieGoal((int) ((Constants.currentUserActivitySensorSettings.getCalorieBurnedPerStep() * Constants.currentUserActivitySensorSettings.getGoalSteps()) % 100 * 100));

            rowId = settingsDataHelper.insertASSettingsForHC(Constants.currentUserActivitySensorSettings);
            // The history entry is keyed by the row id returned from the insert, so it must come
            // after it.
            settingsDataHelper.insertASSettingsHistory(rowId);

        } catch (Exception e) {
            Log.d(TAG, "insertActivitySensorSettings : " + e);
            e.printStackTrace();
        }
        return rowId;
    }


    /**
     * One row of the activity list. viewType selects the row layout, and measurement is set only
     * for LIST rows.
     */
    private class ActivityItem implements Comparable<ActivityItem> {

        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;
        public static final int NUMBER_OF_VIEWS = 3;

        /**
         * Equals the two fixed rows, overview and header, that precede any measurement rows.
         */
        public static final int DEFAULT_SIZE = LIST;
        public ASMeasurement measurement;
        public int viewType;

        public ActivityItem(ASMeasurement device, int view) {
            measurement = device;
            viewType = view;
        }

        @Override
        public int compareTo(ActivityItem another) {

            int result = 0;

            if (another.viewType == LIST) {
                // Timestamps are reduced to seconds before subtracting so that the difference fits
                // the int return value. A gap of 86400000 ms, for example, becomes 86400.
                long anotherTime = another.measurement.getMeasurementTimeStamp() / 1000;
                long current = measurement.getMeasurementTimeStamp() / 1000;
                result = (int) (anotherTime - current);
            } else {

                result = 1;

            }

            return result;
        }
    }
}
