/*
 * Shows a user's activity-sensor data in one scrolling ListView. The first row is an overview card
 * for one daily measurement: a step gauge, calories, distance, duration and remaining steps. The
 * second row is the data-list header, and the remaining rows are the measurements inside the date
 * range of the selected graph tab. Inflating the overview row starts everything: it loads the
 * newest ten measurements into mASMeasurementsList, where currentPosition 0 is the newest, and it
 * builds the graph through FetchGraphMeasurementTask (tabs), then fillData, FetchGraphDataTask,
 * setXAxisLabels, setYAxisLabels and setGraphViewProperty. The fragment listens on the BLE
 * notification bus only between onResume and onPause, starts watch services to sync data, and
 * takes edits back from the ActivityUpdateData dialog through onActivityResult with request codes
 * 1019 (add) and 1020 (update or delete).
 */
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
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import androidx.appcompat.widget.Toolbar;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.settings.SettingsInfoScreen;
import java.math.RoundingMode;
import java.util.Calendar;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import com.cydezo.util.GraphDataClass;
import java.text.ParseException;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import org.json.JSONArray;
import org.json.JSONException;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import org.achartengine.util.MathHelper;
import com.dalnenor.bleapi.BleConstants;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import com.dalnenor.bleapi.events.ActivitySensorConnectionStatus;
import com.cydezo.util.HFYAppCompatActivity;
import androidx.fragment.app.DialogFragment;
import com.squareup.otto.Subscribe;
import com.dalnenor.bleapi.events.ActivitySensorDataTransfered;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.cydezo.healthcoach.widget.GraphTitle;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.events.AS80DeviceConnectedSuccessfully;
import com.dalnenor.bleapi.events.AS80DeviceDisconnected;
import java.util.Collections;
import com.dalnenor.bleapi.ASMeasurementDetail;

/**
 * Fragment behind the activity screen; it implements View.OnClickListener so one onClick handles
 * the overview card's buttons. Most state lives in the fields below. The nested AsyncTasks read
 * that state in doInBackground and write it back in onPostExecute, so a field may change between
 * two calls made from the UI thread.
 */
@SuppressWarnings("deprecation")
public class ActivityFragmentNew extends Fragment implements View.OnClickListener {

    /**
     * Log tag, also used as the prefix of the detailed log lines written by addLog.
     */
    private static final String TAG = "ActivityFragmentNew";
    /**
     * Screen id one above the sleep screen's id; onCreateView passes it to
     * ApplicationMgmt.setTrackerScreenName.
     */
    public static final int TAG_ID = SleepUpdateData.TAG_ID + 1;
    private final Logger log = LoggerFactory.getLogger(ActivityFragmentNew.class);
    /**
     * Static, so every instance shares the same overlay reference. onResume and the
     * connection-status runnables show it while any watch reports a background data transfer, and
     * hide it otherwise.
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
    /**
     * Measurement currently rendered in the overview card. setInitialData takes it from
     * mASMeasurementsList at currentPosition, and calculateAchieved reads it.
     */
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
    /**
     * Created in onCreateView on the main thread, so every runnable posted through it runs on the
     * UI thread.
     */
    private Handler mHandler;
    private Typeface mrobotoTypeFace;
    private MyDevicesFragment myDevicesFragment;
    private MyGoalsFragment myGoalsFragment;
    /**
     * The posted runnables are kept in fields so that onPause can remove any pending ones with
     * removeCallbacks.
     */
    private Runnable onNextRunnable;
    private Runnable onPreviosRunnable;
    private RelativeLayout rlShareView;
    private Typeface robotoCondensedRegular;
    private Runnable runnableEvent;
    private Runnable setGoalRunnable;
    private Runnable shareImageRunHeader;
    private SharedPreferences sharedPreferences;
    /**
     * Decoded in initializeOverviewVariables; their widths and half heights are copied into the
     * static slider fields.
     */
    private Bitmap slider_bg;
    private Bitmap slider_indicator;
    private Bitmap slider_status;
    /**
     * Graph mode spinner: positions 0 to 3 are Day, Week, Month and Year, in the order of
     * mGraphMode.
     */
    private Spinner spinnerActivityGraphMode;
    private ArrayAdapter<String> spinnerActivityGraphModeAdapter;
    /**
     * Graph type spinner: positions 0 to 3 are Steps, Calorie, Distance and Duration, in the order
     * of mGraphType.
     */
    private Spinner spinnerActivityGraphType;
    private ArrayAdapter<String> spinnerActivityGraphTypeAdapter;
    /**
     * Backgrounds of the type spinner. Choosing Day sets the first to null and applies it, which
     * removes the background; the other modes restore the second.
     */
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

    /**
     * Rows of mActivityList. Index 0 is the OVERVIEW row and index 1 the LIST_HEADER row, both
     * added once in onCreateView; every later index is a LIST row, and clearActivityItems trims
     * the list back to these two.
     */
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
    /**
     * Sticky copy of the data-list header. The list's scroll listener shows it once the real
     * header row has scrolled off the top.
     */
    private LinearLayout mDataGridHeader;
    private TextView tvActivityDataListStepsForStickyHeader;
    private TextView tvActivityDataListDistanceForStickyHeader;
    private TextView tvActivityDataListDateForStickyHeader;
    private final String dataListTargetPercentage = " (%)";
    /**
     * Index into mASMeasurementsList of the measurement shown in the overview. 0 is the newest;
     * the Previous arrow increments it towards older records and the Next arrow decrements it.
     */
    private int currentPosition = 0;
    /**
     * Who asked for the next FetchActivityMeasurementTask result: -1 for nobody, or OVERVIEW or
     * BOTH. Only those two make its onPostExecute render the overview; the tasks reset it to -1
     * when they finish.
     */
    private int requestFrom = -1;
    /**
     * Total number of measurements, read from the database or adjusted as records are added or
     * removed here. enableDisableArrows disables Previous when currentPosition + 1 equals it.
     */
    private int noOfMeasurements = 0;
    private String recordDate = "";
    /**
     * Measurements loaded for the overview arrows, newest first, grown in pages of ten as the user
     * pages back.
     */
    private ArrayList<ASMeasurement> mASMeasurementsList = new ArrayList<ASMeasurement>();
    /**
     * Number of measurements in the selected tab's date range, set by
     * FetchCountOfActivityMeasurementTaskForDatalistByDate; zero clears the data-list rows instead
     * of loading them.
     */
    private int datalistTotalMeasurements = 0;
    private final int OVERVIEW_RECORDS_LIMIT = 10;
    private final int RECORDS_LIMIT = 50;
    /**
     * Percentage of the goal reached by the shown measurement, as computed by calculateAchieved.
     */
    private int achieved = 0;
    /**
     * Screen width divided by 320, computed once in onCreateView.
     */
    private float multiplicationFactor = 0.0f;
    /**
     * Averages returned by the last FetchGraphDataTask. They are kept so that a date-format change
     * can recompute the axis labels without fetching again.
     */
    private ArrayList<ActivitySensorAverage> graphDatas = new ArrayList<ActivitySensorAverage>();
    private final String STEPS = "Steps";
    private final String DURATION = "Duration";
    private final String DISTANCE = "Distance";
    private final String CALORIE = "Calorie";
    /**
     * Which metric the bars show; it must equal one of the four strings above, since every branch
     * compares against them with equals.
     */
    private String currentSelectedGraph = STEPS;
    private SettingsDataHelper settingsDataHelper = null;
    /**
     * Selects which graphDateClassesFor list holds the tabs and which range fillData sends. The
     * value is "MONTH" in capitals, not "Month", and every comparison in this class uses that
     * spelling.
     */
    private String currentGraphModeText="Week";
    /**
     * Chooses the x-axis builder in setXAxisLabels and the lists used by the arrow handlers. The
     * spinner listener changes it through a runnable posted to mHandler rather than directly.
     */
    private String currentGraph="Week";
    /**
     * Granularity passed to FetchGraphMeasurementTask when building the tabs: "Day" for the Day,
     * Week and Month modes, and "MONTH" for Year.
     */
    private String currentGraphType = "Day";
    private final int GRAPHWEEK = 1;
    private final int GRAPHDAY = 0;
    private final int GRAPHMONTH = 2;
    private final int GRAPHYEAR = 3;
    private final int GRAPHNONE = -1;
    /* user selected_graph mode and graph type stored to redraw graph while date changed continuously.*/
    private int currentGraphMode = GRAPHNONE;
    private int fromWhichGraph = GRAPHDAY;
    /**
     * setXAxisLabels builds the label skeleton and formatter only while this is true, and sets it
     * back to false. Every caller that expects a fresh axis sets it to true first.
     */
    private boolean isGraphReset=true;
    /**
     * Tab to select once FetchGraphMeasurementTask has rebuilt the tabs. It is clamped to the tab
     * count before use.
     */
    private int lastSelectedTab = 0;
    /**
     * Position of the selected tab. It indexes both the TabLayout and the graphDateClassesFor list
     * of the current mode, which are built in the same order.
     */
    private int currentTab = 0;
    /**
     * Spinner labels, filled in place by initializeGraphArray so that the adapters, which wrap
     * these arrays, pick up new text after notifyDataSetChanged.
     */
    private String[] mGraphType = new String[4];
    private String[] mGraphMode = new String[4];
    /**
     * While true, the mode spinner's listener does nothing. The type spinner's next callback
     * restores the saved mode selection and sets it to false; onResume sets it back to true before
     * restoring the selection.
     */
    private boolean isFirstTime = true;
    /**
     * Daily goal in the unit given by goalUnit (steps or calories), taken from the current
     * settings by setGoalUnitAndValue.
     */
    private int goal = 0;
    private int goalUnit = 0;
    private String strLastTimestamp = "";
    private int startAngle = 0;
    private BleApi mBleApi = null;
    /**
     * Id of the measurement shown before a refresh. FetchActivityMeasurementTask looks for it in
     * the reloaded list so that the overview keeps showing the same record; -1 means there is
     * none.
     */
    private int overViewCurrentMeasurementId = -1;
    /**
     * Set when new data arrives from a sync or an update. FetchGraphMeasurementTask then selects
     * the last tab, and reselecting a tab reloads it once and clears this flag.
     */
    private boolean isRecordUpdatedForGraphAndDatalist = false;
    /**
     * Set when an edited record's date changed or a record was deleted. FetchGraphMeasurementTask
     * then keeps the previously selected tab when it still fits.
     */
    private boolean isRecordDateUpdated = false;
    /**
     * True until a tab build has found data; while true, a rebuild selects the last tab.
     */
    private boolean isNoDataForGraphAndDatalist = true;
    /**
     * Formats come in new and old pairs: initDecimalFormat(false) moves the current formats to old
     * before building new ones from the current default locale. changeDecimalFormatForLabels
     * parses the on-screen text with the old format and rewrites it with the new one.
     */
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

    /**
     * Static, so the slider sizes are shared by all instances and keep the values of the last
     * initializeOverviewVariables call.
     */
    static private int slider_bg_width;
    static private int slider_indicator_width;
    static private int slider_status_width;

    static private int slider_bg_half_height;
    static private int slider_status_half_height;

    private ImageView imgScrollToTop = null;
    /**
     * Two gauge colours: the first fills the achieved part and the second the rest of the goal.
     */
    private List<Integer> mStepsColorList = new ArrayList<Integer>();
    Point windowSize = new Point();
    /* Items selected on spinner such as Day, Week, Month, Year etc is- 0 1 2 3 .... */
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
    /**
     * When true, FetchActivityMeasurementTask replaces mASMeasurementsList with its result.
     * onPreviousClick sets it to false so that the next older page is appended instead.
     */
    boolean isASMeasurementListClear=true;
    /**
     * Set to "0" by hideTextViewForNoData.
     */
    String statusData = "1";
    /**
     * Compared with "0" in initializeOverviewVariables to pick the grey or the coloured share
     * icon.
     */
    String countSteps = "0";
    /**
     * Records that a share was stopped to ask for the storage permission, so that
     * onRequestPermissionsResult can start the share once it is granted.
     */
    boolean isShareStopByPermission = false;
    /**
     * JSON arrays of {X, Yvalue} points. The first holds the walked (normal) part, the second the
     * walked plus run total.
     */
    String strActivityGraphData1, strActivityGraphData2;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    JSONObject chart;
    /**
     * Bar series handed to GraphView: the total series is added first and the walked series
     * second, matching the grey and activity colours set in setGraphViewProperty.
     */
    ArrayList<GraphData> graphDataList;
    /**
     * Y-axis bounds as strings: integers for counts, or hh:mm for Duration.
     */
    String graphMaxRange, graphMinRange;
    int graphTargetValue, graphYGap;
    ArrayList<ActivityGraphData> arrActivityGraphData;
    List<Integer> steps;
    LinearLayout lnrActGraphMainLayout;
    /**
     * isDayMode marks the hourly Day axis; isTargetLineDisplay is true only for the Steps graph.
     */
    boolean isDayMode,isTargetLineDisplay;
    /* graphDateClassesForDay, graphDateClassesForWeek, graphDateClassesForMonth, graphDateClassesForYear
     * lists hold the date ranges of the tabs for each graph mode.*/
    private ArrayList<GraphDateClass> graphDateClassesForWeek, graphDateClassesForMonth, graphDateClassesForDay, graphDateClassesForYear;
    private Double[] dateLabels;

    @Override
    public View onCreateView(
            LayoutInflater layoutInf, ViewGroup viewGrp, Bundle instBundle) {
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        activityFragment = layoutInf.inflate(R.layout.activity_fragment, viewGrp, false);
        // The screen is locked to portrait while this fragment is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The helpers must exist before displayToolbar, which reads the user's details and profile
        // picture through them.
        commonDataHelper = new CommonDataHelper(getActivity());
        userDataHelper = new UserDataHelper();
        settingsDataHelper = new SettingsDataHelper(getActivity());
        mSleepDataHelper = new SleepDataHelper(getActivity());

        robotoCondensedRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        progressBarLayout = activityFragment.findViewById(R.id.progressBarLayout);
        tv_progress_circle = (TextView) activityFragment.findViewById(android.R.id.message);

        displayToolbar();

        // Runs before the settings are loaded below, so that a user with no settings row gets the
        // guest defaults inserted first.
        checkForASSettingsEntry();

        mHandler = new Handler();

        // Kept in a static field of Constants; the goal, stride and calorie values read across
        // this class come from this object.
        Constants.currentUserActivitySensorSettings = settingsDataHelper.getActivitySensorSettingsForUser(Constants.USER_ID);

        // This order is required: initDecimalFormat creates newSymbols, and initDecimalFormatNew
        // then replaces newDecimalFormat with the ungrouped "###0" pattern that uses them, so the
        // overview shows 12345 rather than 12,345.
        initDecimalFormat(true);
        initDecimalFormatNew(true);

        // The BLE API is only requested on devices that report BLE; an exception leaves mBleApi
        // null, and the later calls check for that.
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
        // The four header-range queries run for each granularity and their results are discarded;
        // "MONTH" is spelled as in currentGraphModeText.
        mActivitySensorDataHelper.getActivityGraphHeaderRanges(Constants.USER_ID, "Day");
        mActivitySensorDataHelper.getActivityGraphHeaderRanges(Constants.USER_ID, "Week");
        mActivitySensorDataHelper.getActivityGraphHeaderRanges(Constants.USER_ID, "MONTH");
        mActivitySensorDataHelper.getActivityGraphHeaderRanges(Constants.USER_ID, "Year");

        sharedPreferences = getActivity().getSharedPreferences(
                "ConnectionPreferences", Context.MODE_PRIVATE);

        mrobotoTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        // Needs activityFragment to be inflated already, since it looks up the status bar and
        // sticky header views in it.
        initializeConnectionStatusVariables();

        mActivityItems = new ArrayList<ActivityItem>();
        // Placeholder rows without a measurement; the adapter inflates the overview layout for the
        // first and the list header for the second.
        mActivityItems.add(new ActivityItem(null, ActivityItem.OVERVIEW));
        mActivityItems.add(new ActivityItem(null, ActivityItem.LIST_HEADER));

        mActivityList = (ListView) activityFragment.findViewById(R.id.activityList);
        mActivityList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Positions 0 and 1 are the overview and the real header, so the sticky header
                // appears only once both have scrolled off. The scroll-to-top button stays hidden
                // in both branches.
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


        // BOTH makes the first FetchActivityMeasurementTask, started when the overview row is
        // inflated, render the overview card.
        requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();

        return activityFragment;
    }

    /**
     * Inserts the guest default settings only when the settings table has no row at all (max count
     * 0).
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
            // Walking stride is 40 % of body height. For 175 cm: round(70.0) = 70 cm; 70 ×
            // 0.3937008 = 27.56 rounds to 28 inches; 28 / 12 = 2.33 gives 2 ft, and round(0.33 ×
            // 12) = 4 in.
            Constants.currentUserActivitySensorSettings.setStrideWalkCM(Math.round(0.40f * Constants.HeightCM));
            float inchestFeet = (float) Math.round(Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 0.3937008);
            float feet = inchestFeet / 12;
            Constants.currentUserActivitySensorSettings.setStrideWalkFt((int) feet);
            Constants.currentUserActivitySensorSettings.setStrideWalkInch(Math.round((feet - Constants.currentUserActivitySensorSettings.getStrideWalkFt()) * 12));
            // Running stride is fixed at 75 cm, stored as 2 ft 6 in.
            Constants.currentUserActivitySensorSettings.setStrideRunCM(75);
            Constants.currentUserActivitySensorSettings.setStrideRunFt(2);
            Constants.currentUserActivitySensorSettings.setStrideRunInch(6);
            Constants.currentUserActivitySensorSettings.setGoalUnit(com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps.getValue());
            Constants.currentUserActivitySensorSettings.setGoal(0);
            // Sleep goal in minutes; 480 is 8 hours.
            Constants.currentUserActivitySensorSettings.setGoalSleep(480);
            Constants.currentUserActivitySensorSettings.setGoalWater(1.0);
            Constants.currentUserActivitySensorSettings.setAlarmStatus(false);
            Constants.currentUserActivitySensorSettings.setAlarmHour(8);
            Constants.currentUserActivitySensorSettings.setAlarmMinute(0);
            Constants.currentUserActivitySensorSettings.setMacAddress("");
            Constants.currentUserActivitySensorSettings.setOver100PctGoal(true);
            Constants.currentUserActivitySensorSettings.setWeightKg(70);
            Constants.currentUserActivitySensorSettings.setWeightPound((float) Utilities.convertKgToPound(Constants.currentUserActivitySensorSettings.getWeightKg(), true));

            // Per-step value as weight × 693 − 4500; for the 70 kg default that is 48510 − 4500 =
            // 44010.
            Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(Constants.currentUserActivitySensorSettings.getWeightKg() * 693.0f - 4500.0f);
            int bmr = 0;
            // A failing BMR calculation is logged and leaves bmr at 0, so the settings are still
            // saved.
            try {
                bmr = Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Constants.currentUserActivitySensorSettings.setCreatedDate(sdf.format(new Date()));
            Constants.currentUserActivitySensorSettings.setBMR(bmr);
            // Calorie goal is (per-step value × goal steps) modulo 100, times 100, truncated to
            // int. With the defaults, 44010 × 10000 = 440100000, whose remainder modulo 100 is 0,
            // so the stored goal is 0.
            Constants.currentUserActivitySensorSettings.setCalorieGoal((int) ((Constants.currentUserActivitySensorSettings.getCalorieBurnedPerStep() * Constants.currentUserActivitySensorSettings.getGoalSteps()) % 100 * 100));

            // The history row is keyed by the id returned from the settings insert, so the two
            // inserts must run in this order.
            rowId = settingsDataHelper.insertASSettingsForHC(Constants.currentUserActivitySensorSettings);
            settingsDataHelper.insertASSettingsHistory(rowId);

        } catch (Exception e) {
            Log.d(TAG, "insertActivitySensorSettings : " + e);
            e.printStackTrace();
        }
        return rowId;
    }


    /**
     * One row of the ListView. viewType picks the layout, and measurement is null for the two
     * fixed rows.
     */
    private class ActivityItem implements Comparable<ActivityItem> {

        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;
        /**
         * Returned by getViewTypeCount so the ListView keeps a separate recycle pool for each of
         * the three layouts.
         */
        public static final int NUMBER_OF_VIEWS = 3;

        /**
         * Number of fixed rows at the top; LIST rows start at this index.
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
                // the int cast for spans up to about 68 years.
                long anotherTime = another.measurement.getMeasurementTimeStamp() / 1000;
                long current = measurement.getMeasurementTimeStamp() / 1000;
                result = (int) (anotherTime - current);
            } else {

                result = 1;

            }

            return result;
        }
    }

    /**
     * Sets up the host activity's toolbar for this screen: title, profile picture or initials,
     * back and info buttons, action-bar colour and, on API 21 and above, the status-bar colour.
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
        // The stored picture is a string that Utilities.StringToBitMap turns into a bitmap; with
        // no picture the initials are shown instead.
        if (profilePic != null && !profilePic.equals("")) {
            profileImage.setImageBitmap(Utilities.StringToBitMap(profilePic));
            profileImage.setVisibility(View.VISIBLE);
            Initials.setVisibility(View.GONE);
        } else {
            profileImage.setVisibility(View.GONE);
            Initials.setVisibility(View.VISIBLE);
            // Initials are the upper-cased first letters of the first and last name, so names
            // starting with "a" and "b" show "AB". If either name is null or empty, "G" is shown.
            if (userDetails.getFirstName() != null && userDetails.getLastName() != null && !userDetails.getLastName().equals("") && !userDetails.getFirstName().equals("")) {
                Initials.setVisibility(View.VISIBLE);

                Initials.setText(userDetails.getFirstName().substring(0, 1).toUpperCase() + userDetails.getLastName().substring(0, 1).toUpperCase());

            } else {
                Initials.setVisibility(View.VISIBLE);
                Initials.setText("G");
            }
        }

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
        if (null != toolbar) {
            toolbarTitle.setTypeface(font);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
        ((TabbedActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_activity)));
        ((TabbedActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white);
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_activity));
        }
        // Opens the settings info screen at checkpoint 2.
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
     * Returns the newest measurement's timestamp moved to 23:59:59 of the same day, so that a
     * query bounded by it takes in the whole day; 08:15:00 becomes 23:59:59. It returns "" when
     * there is no timestamp or parsing fails.
     */
    private String getLastActivityMeasurementTimestamp() {
        String formattedTimestamp = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            if (null != mActivitySensorDataHelper) {
                String timestamp = mActivitySensorDataHelper.getLastActivityMeasurementTimestamp();
                if (timestamp != null && timestamp != "") {
                    Calendar date = Calendar.getInstance();
                    date.setTime(format.parse(timestamp));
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
     * Makes newDecimalFormat the ungrouped "###0" pattern. With false it first moves the current
     * new format to old. Called right after initDecimalFormat(false), this leaves oldDecimalFormat
     * holding the grouped format just built for the current locale.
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
     * Builds integer ("#,##0") and distance ("#,##0.00") formats from the default locale. The
     * distance formats show one or two decimals and round towards floor, so 3.4567 prints as 3.45
     * and 2.0 as 2.0. With false, the current new formats become the old ones before new ones are
     * built.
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

            newDecimalFormatForKm = new DecimalFormat("#,##0.00");
            newDecimalFormatForKm.setDecimalFormatSymbols(newSymbols);
            newDecimalFormatForKm.setMaximumFractionDigits(2);
            newDecimalFormatForKm.setMinimumFractionDigits(1);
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
     * Binds the overview card's views inside mOverviewLayout, resets the gauge to 0 of the step
     * goal, disables sharing until data is shown, and decides which watch-status row is visible.
     * It must run before setInitialData or setGraphViewProperty use these views.
     */
    private void initializeOverviewVariables() {

        activityGauge = mOverviewLayout.findViewById(R.id.gauge1);
        mStepsColorList = new ArrayList<Integer>();
        mStepsColorList.add(Color.parseColor("#80CBC4"));
        mStepsColorList.add(Color.parseColor("#bdbdbd"));
        // Two segments whose weights are [0, goal]: nothing achieved and the whole goal remaining.
        activityGauge.setStepsColorList(mStepsColorList);
        activityGauge.setSteps(2);
        activityGauge.setIsRoundCorner(true);
        steps = new ArrayList<>();
        activityGauge.setStartValue(0);
        activityGauge.setEndValue(Constants.currentUserActivitySensorSettings.getGoalSteps());
        activityGauge.setTotalWeight(Constants.currentUserActivitySensorSettings.getGoalSteps());
        steps.add(0);
        steps.add(Constants.currentUserActivitySensorSettings.getGoalSteps());
        activityGauge.setWeightList(steps);
        activityGauge.setValue(0);
        tvMeasurementTimestamp = mOverviewLayout.findViewById(R.id.tvActivityCurrentTimestamp);
        addRecord = (ImageButton) mOverviewLayout.findViewById(R.id.btnAddNewData);
        imgShare = (ImageView) mOverviewLayout.findViewById(R.id.imgShare);
        txtShare = (TextView) mOverviewLayout.findViewById(R.id.txtShare);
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
        // Sharing stays disabled until setInitialData has shown a measurement.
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

        // The two rows are exclusive: "fix connection" shows when some watch is configured but
        // none of the four scanner services reports a connection, "connected" shows when one is
        // configured and any is connected, and both stay hidden when none is configured.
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
        slider_bg = BitmapFactory.decodeResource(getResources(), R.drawable.sleep_slider_light_green);
        slider_status = BitmapFactory.decodeResource(getResources(), R.drawable.sleep_slider_green);
        slider_indicator = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_normal);
        // Sizes are copied into static fields before the bitmaps could be replaced by a later
        // call.
        slider_bg_width = slider_bg.getWidth();
        slider_indicator_width = slider_indicator.getWidth();
        overview_indicator_height = slider_indicator.getHeight();
        overview_indicator_half_height = overview_indicator_height / 2;
        slider_status_half_height = slider_status.getHeight() / 2;
        slider_bg_half_height = slider_bg.getHeight() / 2;


    }

    /**
     * True when any of the four watch settings objects exists and has a non-empty MAC address. &&
     * binds tighter than ||, so each pair is tested on its own.
     */
    private boolean isSAS8XWatchAdded() {
        return (Constants.currentUserAsDeviceSettingsForSAS80 != null
                && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress())
                || (Constants.currentUserAsDeviceSettingsForSAS82 != null
                && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress()))
                || (Constants.currentUserAsDeviceSettingsForSAS87 != null
                && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress()))
                || (Constants.currentUserAsDeviceSettingsForSAS88 != null
                && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress())));
    }

    /**
     * Binds the header row's labels and sets their text; called when the adapter inflates the
     * LIST_HEADER row.
     */
    private void initializeDatalistVariables() {
        tvActivityDataListDate = (TextView) mDataHeaderLayout.findViewById(R.id.tvActivityDataListDate);
        tvActivityDataListSteps = (TextView) mDataHeaderLayout.findViewById(R.id.tvActivityDataListSteps);
        tvActivityDataListDistance = (TextView) mDataHeaderLayout.findViewById(R.id.tvActivityDataListDistance);
        tvActivityDataListAchieved = (TextView) mDataHeaderLayout.findViewById(R.id.tvActivityDataListAchieved);
        updateViewForDataList();
    }

    /**
     * Prepares the graph: spinner labels, the four empty tab-range lists, tab and spinner
     * listeners, and the first chart load. initializeChart runs before the spinner listeners are
     * attached, so the first fetch does not go through them.
     */
    private void initializeGraphVariables() {
        initializeGraphArray();

        graphDateClassesForDay = new ArrayList<GraphDateClass>();
        graphDateClassesForWeek = new ArrayList<GraphDateClass>();
        graphDateClassesForMonth = new ArrayList<GraphDateClass>();
        graphDateClassesForYear = new ArrayList<GraphDateClass>();

        graphLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.graphLayout);
        mTabLayout = (TabLayout) mOverviewLayout.findViewById(R.id.slidingTabsActivity);
        // Keeps the tab strip from scrolling further right than its content width minus
        // windowSize.x.
        mTabLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrollX = mTabLayout.getScrollX();
                int leftView = mTabLayout.getChildAt(0).getMeasuredWidth() - windowSize.x;

                if (scrollX > leftView)
                    mTabLayout.setScrollX(leftView);

            }
        });
        // Selecting a tab loads the data list for its date range and redraws the graph for it.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = Integer.valueOf(tab.getPosition());
                selectTab(currentTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab only reloads after a sync or an edit has flagged the
            // data as changed; both flags are cleared afterwards.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (isRecordDateUpdated || isRecordUpdatedForGraphAndDatalist) {
                    selectTab(currentTab);
                    isRecordDateUpdated = false;
                    isRecordUpdatedForGraphAndDatalist = false;
                }
            }
        });
        spinnerActivityGraphMode = (Spinner) mOverviewLayout.findViewById(R.id.spinnerActivityGraphMode);
        spinnerActivityGraphType = (Spinner) mOverviewLayout.findViewById(R.id.spinnerActivityGraphType);

        // Day Week Month Year items in spinner
        spinnerActivityGraphModeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_graph_mode_activity, mGraphMode);

        // Steps calorie distace items in spinner
        spinnerActivityGraphTypeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_graph_type_activity, mGraphType);

        // The adapters wrap mGraphMode and mGraphType, so updateViewForGraph can refill the arrays
        // and call notifyDataSetChanged to relabel the spinners.
        spinnerActivityGraphMode.setAdapter(spinnerActivityGraphModeAdapter);
        spinnerActivityGraphType.setAdapter(spinnerActivityGraphTypeAdapter);


        initializeChart();

        // Both fields start as the same drawable; only the first is ever set to null.
        spinnerGraphTypeBackground = spinnerActivityGraphType.getBackground();
        spinnerGraphTypeBackgroundNew = spinnerActivityGraphType
                .getBackground();

        spinnerActivityGraphMode
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pointer, long id) {

                        // Ignored while isFirstTime is true; otherwise each mode sets the tab
                        // granularity and mode text, then rebuilds the tabs with
                        // FetchGraphMeasurementTask.
                        if (!isFirstTime) {
                            if (pointer == 0) { // Setting Day

                                // Day view only offers the Steps graph: the type spinner is forced
                                // to position 0, disabled, and loses its background.
                                spinnerActivityGraphType.setSelection(0);
                                spinnerActivityGraphType.setEnabled(false);
                                spinnerGraphTypeBackground = null;
                                spinnerActivityGraphType
                                        .setBackground(spinnerGraphTypeBackground);

                                currentGraphType = "Day";
                                currentGraphModeText = "Day";
                                currentGraphMode = 0;

                                // These fields are posted to the UI thread, so they are set before
                                // the fetch below delivers its result. currentGraphMode ends as -1 here,
                                // not the 0 set just above; the Week and Month branches do the
                                // same, and Year ends at 2.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        isGraphReset = true;
                                        currentGraph = "Day";
                                        currentGraphMode = -1;
                                    }
                                });

                            } else if (pointer == 1) { // Setting Week
                                spinnerActivityGraphType
                                        .setBackground(spinnerGraphTypeBackgroundNew);
                                currentGraphType = "Day";
                                currentGraphModeText = "Week";
                                currentGraphMode = 1;
                                spinnerActivityGraphType.setEnabled(true);

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        isGraphReset = true;
                                        currentGraph = "Week";
                                        currentGraphMode = -1;
                                    }
                                });

                            } else if (pointer == 2) { // Setting Month
                                spinnerActivityGraphType
                                        .setBackground(spinnerGraphTypeBackgroundNew);
                                currentGraphType = "Day";
                                currentGraphModeText = "MONTH";
                                currentGraphMode = 2;
                                spinnerActivityGraphType.setEnabled(true);

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        isGraphReset = true;
                                        currentGraph = "MONTH";
                                        currentGraphMode = -1;
                                    }
                                });

                            } else if (pointer == 3) { // Setting Year
                                spinnerActivityGraphType
                                        .setBackground(spinnerGraphTypeBackgroundNew);
                                // Year view builds its tabs from month ranges, so the header-range
                                // query uses "MONTH".
                                currentGraphType = "MONTH";
                                currentGraphModeText = "Year";
                                currentGraphMode = 3;
                                spinnerActivityGraphType.setEnabled(true);

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        isGraphReset = true;
                                        currentGraph = "Year";
                                        currentGraphMode = 2;
                                    }
                                });
                            }

                            // The tabs are rebuilt for the new mode; their onPostExecute selects a
                            // tab and calls fillData, which draws the graph.
                            new FetchGraphMeasurementTask().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[]{currentGraphType});
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });

        spinnerActivityGraphType
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pointer, long id) {
                        // The first callback after a (re)start only restores the saved mode
                        // selection and ends the first-time phase. Later picks change the metric
                        // and redraw the current tab without rebuilding the tabs.
                        if (!isFirstTime) {
                            if (pointer == 0) { // Setting Steps
                                currentSelectedGraph = "Steps";
                            } else if (pointer == 1) { // Setting Calories
                                currentSelectedGraph = "Calorie";
                            } else if (pointer == 2) { // Setting Distance
                                currentSelectedGraph = "Distance";
                            } else if (pointer == 3) { // Setting Duration
                                currentSelectedGraph = "Duration";
                            }
                            isGraphReset = true;
                            // isGraphReset is set just before so that setXAxisLabels rebuilds the
                            // x-axis labels for the new metric.
                            fillData(currentSelectedGraph);
                        } else {
                            spinnerActivityGraphMode.setSelection(graphModeSelection);
                            isFirstTime = false;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
    }

    /**
     * This method is used to get Database format date (yyyy-MM-dd) to Display
     * format date MM-dd or the first five characters of the display format
     */
    private String getFormattedDate(String inputFormat, String outputFormat,
                                    String pickerDate) {
        // Returns the date re-printed with a month-and-day pattern taken from
        // Constants.DATE_FORMAT: for "yyyy-MM-dd" the part after the year ("MM-dd"), otherwise the
        // first five characters, so "dd.MM.yyyy" gives "dd.MM". Null or empty input, or a parse
        // failure, returns "".
        String formattedDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat(inputFormat, Locale.getDefault());
        Date date;
        try {
            if (pickerDate != null && !pickerDate.equals("")
                    && pickerDate.length() > 0) {
                date = sdf.parse(pickerDate);
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd"))
                    formattedDate = Constants.DATE_FORMAT.substring(5,
                            Constants.DATE_FORMAT.length());
                else
                    formattedDate = Constants.DATE_FORMAT.substring(0, 5);

                sdf = new SimpleDateFormat(formattedDate, Locale.getDefault());
                formattedDate = sdf.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Refills the spinner label arrays in place from resources for the current language. The
     * distance label gets a km or mile suffix; when METRIC_FORMAT is neither, entry 2 keeps its
     * previous value.
     */
    private void initializeGraphArray() {
        mGraphMode[0] = getResources().getString(
                com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Day);
        mGraphMode[1] = getResources().getString(
                com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Week);
        mGraphMode[2] = getResources().getString(
                com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Month);
        mGraphMode[3] = getResources().getString(
                com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Year);

        mGraphType[0] = getResources().getString(
                com.obbetia.connect.healthmanager.core.R.string.ActivityGraph_YAxis_Title);
        mGraphType[1] = getResources().getString(
                com.obbetia.connect.healthmanager.core.R.string.CalorieGraph_YAxis_Title);
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            mGraphType[2] = getResources().getString(
                    com.obbetia.connect.healthmanager.core.R.string.DistanceGraph_YAxis_Title)
                    + " ("
                    + getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_km)
                    + ")";
        } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            mGraphType[2] = getResources().getString(
                    com.obbetia.connect.healthmanager.core.R.string.DistanceGraph_YAxis_Title)
                    + " ("
                    + getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_mile)
                    + ")";
        }
        mGraphType[3] = getResources().getString(
                com.obbetia.connect.healthmanager.core.R.string.DurationGraph_YAxis_Title);
    }

    /**
     * Refreshes the number formats and the goal before loadChart, since the goal feeds the target
     * line and the y-axis range.
     */
    private void initializeChart() {
        initDecimalFormat(true);
        initDecimalFormatNew(true);
        setGoalUnitAndValue();
        loadChart();
    }

    /**
     * Resets the graph to the Week view, whose mode ends as -1 just as the spinner's posted
     * runnable leaves it, and rebuilds the tabs with the current granularity.
     */
    public void loadChart() {
        currentGraphModeText = "Week";
        currentGraphMode = 1;

        isGraphReset = true;
        currentGraph = "Week";
        currentGraphMode = -1;

        new FetchGraphMeasurementTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new String[]{currentGraphType});
    }

    /**
     * Copies the goal unit from the current settings and takes the goal from getGoalSteps for
     * Steps or getCalorieGoal for Calories. Any other unit leaves goal unchanged. graphTargetValue
     * follows goal.
     */
    private void setGoalUnitAndValue() {
        if (mActivitySensorDataHelper.selectLatestASMeasurementsByUserId(Constants.USER_ID) != null) {
            goalUnit = Constants.currentUserActivitySensorSettings.getGoalUnit();
            if (goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps.getValue()) {
                goal = Constants.currentUserActivitySensorSettings.getGoalSteps();
            } else if (goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Calories.getValue()) {
                goal = Constants.currentUserActivitySensorSettings.getCalorieGoal();
            }
        } else {
            goalUnit = Constants.currentUserActivitySensorSettings.getGoalUnit();
            if (goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps.getValue()) {
                goal = Constants.currentUserActivitySensorSettings.getGoalSteps();
            } else if (goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Calories.getValue()) {
                goal = Constants.currentUserActivitySensorSettings.getCalorieGoal();
            }
        }

        graphTargetValue = goal;
    }

    /**
     * Scale of the screen against a 320-pixel-wide base: a screen 1080 pixels wide gives 3.375.
     */
    private float getMultiplicationFactor() {
        // get the screen width
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Base image width the layout is designed for
        float baseImageWidth = 320;

        return dm.widthPixels / baseImageWidth;
    }

    /**
     * Loads the data list and the graph for the selected tab. The range comes from currentTab
     * rather than tabId. When the mode's list has no entry at that index, the range stays empty,
     * the count task returns 0, and the list rows are cleared.
     */
    private void selectTab(int tabId) {
        GraphDateClass graphDate = new GraphDateClass();

        if (currentGraphModeText.equals("Day")) {
            if (graphDateClassesForDay != null
                    && graphDateClassesForDay.size() > currentTab) {
                graphDate.setStartDate(graphDateClassesForDay
                        .get(currentTab).getStartDate());
                graphDate.setEndDate(graphDateClassesForDay
                        .get(currentTab).getEndDate());
            }
        } else if (currentGraphModeText.equals("Week")) {
            if (graphDateClassesForWeek != null
                    && graphDateClassesForWeek.size() > currentTab) {
                graphDate.setStartDate(graphDateClassesForWeek
                        .get(currentTab).getStartDate());
                graphDate.setEndDate(graphDateClassesForWeek
                        .get(currentTab).getEndDate());
            }
        } else if (currentGraphModeText.equals("MONTH")) {
            if (graphDateClassesForMonth != null
                    && graphDateClassesForMonth.size() > currentTab) {
                graphDate.setStartDate(graphDateClassesForMonth
                        .get(currentTab).getStartDate());
                graphDate.setEndDate(graphDateClassesForMonth
                        .get(currentTab).getEndDate());
            }
        } else if (currentGraphModeText.equals("Year")) {
            if (graphDateClassesForYear != null
                    && graphDateClassesForYear.size() > currentTab) {
                graphDate.setStartDate(graphDateClassesForYear
                        .get(currentTab).getStartDate());
                graphDate.setEndDate(graphDateClassesForYear
                        .get(currentTab).getEndDate());
            }
        }

        // Counts the range's measurements first; its onPostExecute loads up to 50 rows, or clears
        // the rows when the count is 0.
        new FetchCountOfActivityMeasurementTaskForDatalistByDate().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, graphDate);

        isGraphReset = true;
        fillData(currentSelectedGraph);
        lastSelectedTab = tabId;
    }

    /**
     * Works out the date range of the current tab in yyyy-MM-dd and starts FetchGraphDataTask for
     * it. Parsing and formatting again drops any time part. The type argument is not read; the
     * current mode text and currentSelectedGraph decide the request.
     */
    public void fillData(String type) {
        String newStartDate = "", newEndDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        Calendar c = Calendar.getInstance();

        if (currentGraphModeText.equals("Day")) {
            if (graphDateClassesForDay != null
                    && graphDateClassesForDay.size() > 0) {
                try {
                    newStartDate = sdf
                            .format(sdf.parse(graphDateClassesForDay
                                    .get(currentTab).getStartDate()));
                    newEndDate = sdf.format(sdf
                            .parse(graphDateClassesForDay
                                    .get(currentTab).getEndDate()));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // With no Day tabs, the range is today only.
                newEndDate = sdf.format(c.getTime());
                newStartDate = sdf.format(c.getTime());
            }
        } else if (currentGraphModeText.equals("Week")) {
            if (graphDateClassesForWeek != null
                    && graphDateClassesForWeek.size() > 0) {
                try {
                    newStartDate = sdf.format(sdf
                            .parse(graphDateClassesForWeek
                                    .get(currentTab).getStartDate()));
                    newEndDate = sdf.format(sdf
                            .parse(graphDateClassesForWeek
                                    .get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                newEndDate = sdf.format(c.getTime());
                // With no Week tabs, the range is the last seven days up to today. The lenient
                // Calendar carries negative days into the previous month, so day 3 minus 7 lands
                // on the fourth-last day of the month before.
                c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 7);
                newStartDate = sdf.format(c.getTime());
            }
        } else if (currentGraphModeText.equals("MONTH")) {
            if (graphDateClassesForMonth != null
                    && graphDateClassesForMonth.size() > 0) {
                try {
                    newStartDate = sdf.format(sdf
                            .parse(graphDateClassesForMonth
                                    .get(currentTab).getStartDate()));
                    newEndDate = sdf.format(sdf
                            .parse(graphDateClassesForMonth
                                    .get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // With no Month tabs, the range is the first to the last day of the current month.
                c.set(Calendar.DAY_OF_MONTH, c
                        .getActualMaximum(Calendar.DAY_OF_MONTH));
                newEndDate = sdf.format(c.getTime());
                c.set(Calendar.DAY_OF_MONTH, c
                        .getActualMinimum(Calendar.DAY_OF_MONTH));
                newStartDate = sdf.format(c.getTime());
            }
        } else if (currentGraphModeText.equals("Year")) {
            if (graphDateClassesForYear != null
                    && graphDateClassesForYear.size() > 0) {
                try {
                    newStartDate = sdf.format(sdf
                            .parse(graphDateClassesForYear
                                    .get(currentTab).getStartDate()));
                    newEndDate = sdf.format(sdf
                            .parse(graphDateClassesForYear
                                    .get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // With no Year tabs, the range is 1 January to 31 December of the current year:
                // the month is set to its maximum first, then the day.
                c.set(Calendar.MONTH, c.getActualMaximum(Calendar.MONTH));
                c.set(Calendar.DAY_OF_MONTH, c
                        .getActualMaximum(Calendar.DAY_OF_MONTH));
                newEndDate = sdf.format(c.getTime());
                c.set(Calendar.MONTH, c.getActualMinimum(Calendar.MONTH));
                c.set(Calendar.DAY_OF_MONTH, c
                        .getActualMinimum(Calendar.DAY_OF_MONTH));
                newStartDate = sdf.format(c.getTime());
            }
        }

        // A parse failure above leaves a date empty, and then nothing is fetched, so the previous
        // graph stays on screen.
        if (!newStartDate.equals("") && !newEndDate.equals("")) {
            GraphDataClass dataClass = new GraphDataClass();
            dataClass.setCurrentGraphMode(currentGraphMode);
            dataClass.setType(currentGraphModeText);
            dataClass.setGraphType(currentSelectedGraph);
            dataClass.setStartDate(newStartDate);
            dataClass.setEndDate(newEndDate);
            new FetchGraphDataTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, dataClass);
        }
    }

	/**
	 * Turns the fetched averages into the two JSON bar series in graphDataList. Each point's first
	 * value is the walked (normal) part and its second the walked plus run total; Calorie has no
	 * second part. The averages are read from the last index to the first, and each is placed on a
	 * zero-filled label skeleton so that empty slots still draw as bars.
	 */
	public void setXAxisLabels(ArrayList<ActivitySensorAverage> arrAverageActivity, String dateFormat) {
		try{

			int j = 1;
			arrActivityGraphData = new ArrayList<ActivityGraphData>();
			ArrayList<ActivityGraphData> arrActivityGraphDataNew = new ArrayList<ActivityGraphData>();
			ArrayList<ActivityGraphData> finalArrayList = new ArrayList<ActivityGraphData>();
			stepSkipFromY = 0;

			for(int i=arrAverageActivity.size()-1; i>=0; i--, j++){

				ActivitySensorAverage aASensorAverage = arrAverageActivity.get(i);

				try{

					// Year view only collects points while currentGraphMode is 2 or -1; any other
					// mode adds nothing, and the skeleton stays at zero.
					if (dateFormat.equals("Year")) {

						// only month mode or no mode set adds values here
						if (currentGraphMode == 2 || currentGraphMode == -1) {

							SimpleDateFormat spdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
							Date date = spdf.parse(aASensorAverage.getDate());

							Date fromDate = date;
							Date todate = date;
							// A single-day range, so the first generated label is the timestamp
							// that represents that day on the axis.
							List<Long> finalTimeRes = GraphUtilities.generateDateLables(fromDate, todate, 86400000L, 86400000L);
							if (currentSelectedGraph.equals("Steps")) {
								arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), aASensorAverage.getStepsWalked(), (aASensorAverage.getStepsWalked() + aASensorAverage.getStepsRun())));
								yAxisType = "";
								isTargetLineDisplay = true;
							} else if (currentSelectedGraph.equals("Distance")) {
								if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
									arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), aASensorAverage.getNormalDistanceKm(), (aASensorAverage.getNormalDistanceKm() + aASensorAverage.getIntensiveDistanceKm())));
								} else {
									arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), aASensorAverage.getNormalDistanceMiles(), (aASensorAverage.getNormalDistanceMiles() + aASensorAverage.getIntensiveDistanceMiles())));
								}
								yAxisType = "";
								isTargetLineDisplay = false;
							} else if (currentSelectedGraph.equals("Duration")) {
								// Duration values are divided by 60 into the minutes that
								// convertMinutesIntoTime expects later; stepSkipFromY is set to 1
								// for this metric only.
								arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), aASensorAverage.getNormalDuration() / 60.0, (aASensorAverage.getNormalDuration() + aASensorAverage.getIntensiveDuration()) / 60.0));
								yAxisType = "time";
								isTargetLineDisplay = false;
								stepSkipFromY = 1;
							} else if (currentSelectedGraph.equals("Calorie")) {
								arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), (aASensorAverage.getCalConsumption()), 0.0));
								yAxisType = "";
								isTargetLineDisplay = false;
							}

							isDayMode = false;
						}

					} else if (dateFormat.equals("Day")) {

						try {
							// The average's minute-of-day is turned into "H:mm" and split back
							// into hour and minute, so 135 becomes 2:15 and the point is placed at
							// 02:15 of that day.
							String currentMinuteTime = com.cydezo.util.Utilities.convertMinutesIntoTime(aASensorAverage.getTotalMinutes(), false);

							String[] timeParts = currentMinuteTime.split(":");
							int hoursSum = Integer.parseInt(timeParts[0]);
							int minuteSum = Integer.parseInt(timeParts[1]);

							Date actualDate = null;

							SimpleDateFormat spdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

							SimpleDateFormat spdfTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
							Date date = spdf.parse(aASensorAverage.getDate());

							Calendar cal = Calendar.getInstance();
							cal.setTime(date);
							cal.set(Calendar.HOUR_OF_DAY, hoursSum);
							cal.set(Calendar.MINUTE, minuteSum);
							cal.set(Calendar.SECOND, 0);
							System.out.println(spdf.format(cal.getTime()));

							actualDate = cal.getTime();


							// add value to date
							if (currentSelectedGraph.equals("Steps")) {
								arrActivityGraphDataNew.add(new ActivityGraphData((actualDate.getTime()), aASensorAverage.getStepsWalked(), (aASensorAverage.getStepsWalked() + aASensorAverage.getStepsRun())));
								yAxisType = "";
								isTargetLineDisplay = true;
							} else if (currentSelectedGraph.equals("Distance")) {
								if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {

									arrActivityGraphDataNew.add(new ActivityGraphData((actualDate.getTime()), aASensorAverage.getNormalDistanceKm(), (aASensorAverage.getNormalDistanceKm() + aASensorAverage.getIntensiveDistanceKm())));
								} else {
									arrActivityGraphDataNew.add(new ActivityGraphData((actualDate.getTime()), aASensorAverage.getNormalDistanceMiles(), (aASensorAverage.getNormalDistanceMiles() + aASensorAverage.getIntensiveDistanceMiles())));
								}
								yAxisType = "";
								isTargetLineDisplay = false;
							} else if (currentSelectedGraph.equals("Duration")) {
								arrActivityGraphDataNew.add(new ActivityGraphData((actualDate.getTime()), aASensorAverage.getNormalDuration() / 60.0, (aASensorAverage.getNormalDuration() + aASensorAverage.getIntensiveDuration()) / 60.0));
								yAxisType = "time";
								isTargetLineDisplay = false;
								stepSkipFromY = 1;
							} else if (currentSelectedGraph.equals("Calorie")) {
								arrActivityGraphDataNew.add(new ActivityGraphData((actualDate.getTime()), (aASensorAverage.getCalConsumption()), 0.0));
								yAxisType = "";
								isTargetLineDisplay = false;
							}


							// time labels of the whole day

							List<Long> finalTimeRes = GraphUtilities.generateTimeLables(date, date, 86400000L, 86400000L, true);

							List<Long> finalRes = new ArrayList<Long>();
							finalRes.addAll(finalTimeRes);


							arrActivityGraphData = new ArrayList<ActivityGraphData>();

							for (Long currentTime : finalRes) {

								arrActivityGraphData.add(new ActivityGraphData(currentTime, 0.0, 0.0));
							}

							isDayMode = true;

						} catch (Exception e) {
							Log.e(TAG, "setXAxisLabels()", e);
							log.error("setXAxisLabels() - ", e);
						}

					} else {

						Date date = null;
						SimpleDateFormat spdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						date = spdf.parse(aASensorAverage.getDate());
						Date toTime = date;
						List<Long> finalTimeRes = GraphUtilities.generateDateLables(date, toTime, 86400000L, 86400000L);
						if (currentSelectedGraph.equals("Steps")) {
							arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), aASensorAverage.getStepsWalked(), (aASensorAverage.getStepsWalked() + aASensorAverage.getStepsRun())));
							yAxisType = "";
							isTargetLineDisplay = true;
						} else if (currentSelectedGraph.equals("Distance")) {
							if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
								arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), aASensorAverage.getNormalDistanceKm(), (aASensorAverage.getNormalDistanceKm() + aASensorAverage.getIntensiveDistanceKm())));
							} else {
								arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), aASensorAverage.getNormalDistanceMiles(), (aASensorAverage.getNormalDistanceMiles() + aASensorAverage.getIntensiveDistanceMiles())));
							}
							yAxisType = "";
							isTargetLineDisplay = false;
						} else if (currentSelectedGraph.equals("Duration")) {
							arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), aASensorAverage.getNormalDuration() / 60.0, (aASensorAverage.getNormalDuration() + aASensorAverage.getIntensiveDuration()) / 60.0));
							yAxisType = "time";
							isTargetLineDisplay = false;
							stepSkipFromY = 1;
						} else if (currentSelectedGraph.equals("Calorie")) {
							arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), aASensorAverage.getCalConsumption(), 0.0));
							yAxisType = "";
							isTargetLineDisplay = false;
						}

						isDayMode = false;

					}

				}catch(Exception e){
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);

				}

			}

			// build the x-axis labels for the current graph
			SimpleDateFormat simpleDateFormat = null;
			ArrayList<ActivityGraphData> arrArrayList = new ArrayList<ActivityGraphData>();
			List<Long> finalTimeRes = new ArrayList<Long>();

			// Step between labels per mode: 604800000 ms is 7 days (mode 1), 2678400000 ms is 31
			// days (mode 2), 32140800000 ms is 372 days, that is 12 × 31 days (mode 3), and one
			// day otherwise.
			long INTERVAL = 86400000L;

			if (currentGraphMode == 2) {
				INTERVAL = 2678400000L;
			} else if (currentGraphMode == 1) {
				INTERVAL = 604800000L;
			} else if (currentGraphMode == 3) {
				INTERVAL = 32140800000L;
			}

			if (dateFormat.equals("Day")) {

				// Copies each hourly point onto the skeleton label with the same timestamp; points
				// whose time matches no label are not drawn.
				for (int i = 0; i < arrActivityGraphData.size(); i++) {

					//Add object to standard available value
					for (int k = 0; k < arrActivityGraphDataNew.size(); k++) {

						if (arrActivityGraphDataNew.get(k).date == arrActivityGraphData.get(i).date) {
							arrActivityGraphData.set(i, new ActivityGraphData((arrActivityGraphData.get(i).date), (arrActivityGraphDataNew.get(k).activityGraphValue1), (arrActivityGraphDataNew.get(k).activityGraphValue2)));
						}
					}
				}

			}


			if (currentGraph.equals("Day")) {

				Locale l = Locale.getDefault();
				SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", l);

				if (isGraphReset) {
					isGraphReset = false;

					// Day view: labels are hours ("HH:mm") and stepSkipFromX 11 makes the graph
					// skip labels between the ones it prints.
					String finalDateFormat = ("HH:mm").replace("yyyy", "yy");
					l = Locale.getDefault();
					simpleDateFormat = new SimpleDateFormat(finalDateFormat, l);

					stepSkipFromX = 11;
					xGapCalculate = 0;
				}

			} else if (currentGraph.equals("Week")) {

				Locale l = Locale.getDefault();
				SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", l);

				if (isGraphReset) {
					isGraphReset = false;

					try {
						// Week view: one label per day of the tab's range, generated with a 7-day
						// span.
						List<Long> tempFinalTimeRes = GraphUtilities.generateDateLables(simpleDateFormat1.parse(graphDateClassesForWeek.get(currentTab).getStartDate()), simpleDateFormat1.parse(graphDateClassesForWeek.get(currentTab).getEndDate()), 604800000L, INTERVAL);
						finalTimeRes.addAll(tempFinalTimeRes);
					} catch (ParseException e) {
						Log.e(TAG, "setXAxisLabels()", e);
						log.error("setXAxisLabels() - ", e);
					}


					// For "yyyy-MM-dd" the labels show "MM-dd"; for any other date format they
					// show the weekday name.
					if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
						String finalDateFormat = (Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length())).replace("yyyy", "yy");
						l = Locale.getDefault();
						simpleDateFormat = new SimpleDateFormat(finalDateFormat, l);
					} else {
						l = Locale.getDefault();
						simpleDateFormat = new SimpleDateFormat("EEE", l);

					}


					stepSkipFromX = 0;
					// The extra x gap is 2 only when Constants.multiplicationFactor is exactly 1,
					// and 0 otherwise.
					xGapCalculate = (Constants.multiplicationFactor == 1 ? 2 : 0);

					for (Long currentTime : finalTimeRes) {
						arrArrayList.add(new ActivityGraphData(currentTime, 0.0, 0.0));
					}

				}

			} else if (currentGraph.equals("MONTH")) {

				Locale l = Locale.getDefault();
				SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", l);
				if (isGraphReset) {
					isGraphReset = false;

					Calendar calendar = Calendar.getInstance();

					try {


						Date tempStartDate = simpleDateFormat1.parse(graphDateClassesForMonth.get(currentTab).getStartDate());
						Date tempEndDate = simpleDateFormat1.parse(graphDateClassesForMonth.get(currentTab).getEndDate());
						calendar.setTime(tempStartDate);
						// The label range is one month long and ends on the tab's end date: start
						// = end day − days in the start month + 1. With a 30-day month and end day
						// 30 that is day 1; with end day 15 and 31 days the negative day rolls
						// back into the previous month.
						int getDaysFromFirstDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
						calendar.setTime(tempEndDate);
						calendar.set(Calendar.DAY_OF_MONTH, (calendar.get(Calendar.DAY_OF_MONTH) - getDaysFromFirstDate) + 1);

						Date finalStartDate = calendar.getTime();

						List<Long> tempFinalTimeRes = GraphUtilities.generateDateLables(finalStartDate, tempEndDate, 2678400000L, INTERVAL);
						finalTimeRes.addAll(tempFinalTimeRes);
					} catch (ParseException e) {
						Log.e(TAG, "setXAxisLabels()", e);
						log.error("setXAxisLabels() - ", e);
					}

					String finalDateFormat = "";

					if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd"))
						finalDateFormat = (Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()));
					else
						finalDateFormat = (Constants.DATE_FORMAT.substring(0, 5));

					//Added for date format
					finalDateFormat = (finalDateFormat).replace("yyyy", "yy");
					l = Locale.getDefault();
					simpleDateFormat = new SimpleDateFormat(finalDateFormat, l);


					for (Long currentTime : finalTimeRes) {
						arrArrayList.add(new ActivityGraphData(currentTime, 0.0, 0.0));
					}

					stepSkipFromX = 6;
					xGapCalculate = 0;
				}
			} else if (currentGraph.equals("Year")) {

				Locale l = Locale.getDefault();
				SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", l);
				if (isGraphReset) {
					isGraphReset = false;

					Calendar calendar = Calendar.getInstance();

					try {
						Date tempStartDate = simpleDateFormat1.parse(graphDateClassesForYear.get(currentTab).getStartDate());
						String lastDate = graphDateClassesForYear.get(currentTab).getEndDate();
						Date tempEndDate = simpleDateFormat1.parse(lastDate);
						calendar.setTime(tempEndDate);


						// move the end date to the first day of its month
						int dayCount = calendar.getActualMinimum(Calendar.DATE);
						// The end date moves to the first day of its month so that the monthly
						// labels stop at that month.
						calendar.set(Calendar.DAY_OF_MONTH, dayCount);

						tempEndDate = calendar.getTime();


						List<Long> tempFinalTimeRes = GraphUtilities.generateDateLables(tempStartDate, tempEndDate, 2678400000L, INTERVAL);
						finalTimeRes.addAll(tempFinalTimeRes);
					} catch (ParseException e) {
						Log.e(TAG, "setXAxisLabels()", e);
						log.error("setXAxisLabels() - ", e);
					}


					String finalDateFormat = "";

					finalDateFormat = GraphDatalistHelper.getYearFormat(0, 2, 0);


					l = Locale.getDefault();
					simpleDateFormat = new SimpleDateFormat(finalDateFormat, l);


					for (Long currentTime : finalTimeRes) {
						arrArrayList.add(new ActivityGraphData(currentTime, 0.0, 0.0));
					}

					stepSkipFromX = 0;
					xGapCalculate = 0;
				}

			}

			// Day view already has its full skeleton in arrActivityGraphData. The other views copy
			// any fetched value whose timestamp equals a skeleton label onto that label.
			if (dateFormat.equals("Day")) {
				arrArrayList.clear();
				arrArrayList.addAll(arrActivityGraphData);

			} else {
				for (int i = 0; i < arrArrayList.size(); i++) {

					//Add object to standard available value
					for (int k = 0; k < arrActivityGraphData.size(); k++) {

						if (arrArrayList.get(i).date == arrActivityGraphData.get(k).date) {
							arrArrayList.set(i, new ActivityGraphData((arrActivityGraphData.get(k).date), (arrActivityGraphData.get(k).activityGraphValue1), (arrActivityGraphData.get(k).activityGraphValue2)));
						}
					}
				}
			}

			JSONObject jObj, jObj2;
			// create json string
			strActivityGraphData1 = strActivityGraphData2 = "";
			JSONArray jArr = new JSONArray();
			JSONArray jArr2 = new JSONArray();
			for (int i = 0; i < arrArrayList.size(); i++) {
				jObj = new JSONObject();
				jObj2 = new JSONObject();

				try {
					// The last point of a Day graph is always labelled "24:00" instead of being
					// formatted from its timestamp.
					if (dateFormat.equals("Day") && i == arrArrayList.size() - 1) {
						jObj.put("X", "24:00");
					} else {
						jObj.put("X", simpleDateFormat.format(new Date(arrArrayList.get(i).date)));
					}

					//Update duration value from minutes to hh:mm
					if (currentSelectedGraph.equals("Duration"))
						jObj.put("Yvalue", arrArrayList.get(i).activityGraphValue1 == 0 ? "00:00" : com.cydezo.util.Utilities.convertMinutesIntoTime((int) arrArrayList.get(i).activityGraphValue1, true));
					else
						jObj.put("Yvalue", arrArrayList.get(i).activityGraphValue1);

					jArr.put(jObj);


					if (dateFormat.equals("Day") && i == arrArrayList.size() - 1) {
						jObj2.put("X", "24:00");
					} else {
						jObj2.put("X", simpleDateFormat.format(new Date(arrArrayList.get(i).date)));
					}

					if (currentSelectedGraph.equals("Duration"))
					{
						jObj2.put("Yvalue", arrArrayList.get(i).activityGraphValue2 == 0 ? "00:00" : com.cydezo.util.Utilities.convertMinutesIntoTime((int) arrArrayList.get(i).activityGraphValue2, true));
					}
					else
						jObj2.put("Yvalue", arrArrayList.get(i).activityGraphValue2);
					jArr2.put(jObj2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// org.json writes "/" as "\/", so backslashes are stripped to keep date labels such as
			// "dd/MM" readable.
			strActivityGraphData1 = jArr.toString().replace("\\", "");
			strActivityGraphData2 = jArr2.toString().replace("\\", "");

			// create object list graphData
			graphDataList = new ArrayList<GraphData>();
			try {
				// The order matters: the total series goes first and the walked series second,
				// matching the colours set in setGraphViewProperty.
				graphDataList.add(new GraphData(new JSONArray(strActivityGraphData2)));

				graphDataList.add(new GraphData(new JSONArray(strActivityGraphData1)));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, "SetXAxisLabels", e);
		}

	}


    /**
     * Works out the y-axis range and step from the fetched averages and ends by pushing all graph
     * fields to the GraphView, even when the list is empty. A 0 is added beside every total so the
     * range starts at zero; the goal is added when the metric matches the goal unit, so the target
     * line falls inside the range.
     */
    public void setYAxisLabels(ArrayList<com.obbetia.connect.healthmanager.core.json.ActivitySensorAverage> measurementsList, String graphType) {
        if (measurementsList.size() > 0) {
            List<Double> yAxis = new ArrayList<Double>();
            for (com.obbetia.connect.healthmanager.core.json.ActivitySensorAverage weightMeasurement : measurementsList) {

                if (currentSelectedGraph.equals("Steps")) {
                    yAxis.add((double) (weightMeasurement.getStepsWalked() + weightMeasurement.getStepsRun()));
                    yAxis.add(0.0);
                } else if (currentSelectedGraph.equals("Distance")) {
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        yAxis.add(weightMeasurement.getNormalDistanceKm() + weightMeasurement.getIntensiveDistanceKm());
                    } else {
                        yAxis.add(weightMeasurement.getNormalDistanceMiles() + weightMeasurement.getIntensiveDistanceMiles());
                    }
                    yAxis.add(0.0);
                } else if (currentSelectedGraph.equals("Duration")) {
                    yAxis.add((weightMeasurement.getNormalDuration() + weightMeasurement.getIntensiveDuration()) / 60.0);
                    yAxis.add(0.0);
                } else if (currentSelectedGraph.equals("Calorie")) {
                    yAxis.add(weightMeasurement.getCalConsumption());
                    yAxis.add(0.0);
                }
            }

            if (measurementsList.size() > 0 && ((currentSelectedGraph.equals("Steps") && (goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps.getValue()))
                    || (currentSelectedGraph.equals("Calorie") && (goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Calories.getValue())))) {
                // include the goal so the axis range covers it
                yAxis.add((double) goal);
            }

            if (currentSelectedGraph.equals("Duration")) {
                // Duration: the top of the range is the maximum in minutes, in whole hours plus 4
                // when even or plus 5 when odd, so the top is always an even hour. 130 minutes
                // ("2:10") gives 6:00, and 3:40 gives 8:00; the grid step is one hour.
                double[] minMaxValue = MathHelper.minmax(yAxis);
                int[] values = GraphUtilities.getYAxisMaxAndMinValues(0, (int) minMaxValue[1], 0);
                if (values != null) {
                    int yAxisMin = values[0];
                    int yAxisMax = values[1];
                    int yAxisInterval = values[2];

                    // convert from minutes to time
                    this.graphMinRange = com.cydezo.util.Utilities.convertMinutesIntoTime(yAxisMin, true);
                    graphMaxRange = com.cydezo.util.Utilities.convertMinutesIntoTime((int) minMaxValue[1], true);

                    // round the upper bound to a full hour, 4 or 5 hours above the maximum
                    int graphMaxRangeHours = Integer.parseInt(graphMaxRange.split(":")[0]);
                    graphMaxRangeHours = graphMaxRangeHours + (graphMaxRangeHours % 2 == 0 ? 4 : 5);
                    graphMaxRange = graphMaxRangeHours + ":" + "00";

                    graphYGap = 1;
                }
            } else {
                double[] minMaxValue = MathHelper.minmax(yAxis);
                // Other metrics: the helper returns minimum, maximum and step. When that gives 11
                // or more labels, every other label is dropped and the step doubles; otherwise the
                // helper's values are used.
                double[] values = GraphUtilities.getYAxisMaxAndMinValues(minMaxValue[0], minMaxValue[1]);
                if (values != null) {
                    try {

                        double yAxisMin = values[0];
                        double yAxisMax = values[1];
                        double yAxisInterval = values[2];

                        List<Double> labels = MathHelper.getLabels(yAxisMin, yAxisMax, (int) Math.round(yAxisMax / yAxisInterval));
                        if (labels.size() >= 11) {
                            labels = GraphUtilities.removeOddLabels(labels);

                            graphMinRange = "" + labels.get(0).intValue();
                            graphMaxRange = "" + labels.get(labels.size() - 1).intValue();
                            graphYGap = (int) (labels.get(1) - labels.get(0));
                        } else {
                            graphMinRange = "" + (int) yAxisMin;
                            graphMaxRange = "" + (int) yAxisMax;
                            graphYGap = (int) yAxisInterval;
                        }
                        List<String> formattedLabels = new ArrayList<>();

                        for (Double val : labels) {
                            formattedLabels.add(newDecimalFormat.format(val.doubleValue()));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        setGraphViewProperty();
    }

    /**
     * Binds the connection status bar and the sticky header from the fragment root. The sticky
     * header starts hidden, and the scroll-to-top button jumps the list back to the overview row.
     */
    private void initializeConnectionStatusVariables() {

        connectionStatusLayoutActivity = (RelativeLayout) activityFragment.findViewById(R.id.connectionStatusLayoutActivity);
        tvLastConnectedDeviceText = (TextView) activityFragment.findViewById(R.id.tvLastConnectedDeviceText);
        tvLastConnectedDeviceTimestamp = (TextView) activityFragment.findViewById(R.id.tvLastConnectedDeviceTimeStamp);
        imgLastConnectedDeviceIndicator = (ImageView) activityFragment.findViewById(R.id.imgConnectionIndicatorDevice);
        mDataGridHeader = (LinearLayout) activityFragment.findViewById(R.id.dataGridHeader);
        imgScrollToTop = (ImageView) activityFragment.findViewById(R.id.img_scroll_to_top);

        //Initialize sticky data list header variables
        initializeStickyDataListVariable();

        mDataGridHeader.setVisibility(View.GONE);
        imgScrollToTop.setVisibility(View.GONE);
        imgScrollToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivityList.setSelection(0);
            }
        });
    }

    /**
     * Looks up the sticky header's labels in mDataGridHeader, so it must run after that field is
     * set.
     */
    private void initializeStickyDataListVariable() {
        tvActivityDataListDateForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvActivityDataListDate);
        tvActivityDataListStepsForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvActivityDataListSteps);
        tvActivityDataListDistanceForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvActivityDataListDistance);
        tvActivityDataListAchievedForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvActivityDataListAchieved);

        updateViewForStickyHeader();

    }

    /**
     * Renders the measurement at position into the overview card: date, target, calories, achieved
     * percentage, duration, distance, remaining steps and gauge. An empty list, an index out of
     * range or a null entry shows the no-data placeholders instead. Any exception is logged and
     * stops the rendering part-way.
     */
    public void setInitialData(int position) {
        try {

            if (mASMeasurementsList != null && mASMeasurementsList.size() > 0) {

                if ((position >= 0) && (position < mASMeasurementsList.size())) {
                    asMeasurement = mASMeasurementsList.get(position);
                    if (asMeasurement != null) {
                        int totalSteps = asMeasurement.getTotalSteps();
                        recordDate = asMeasurement.getMeasurementDate();
                        String todaysDate = "";
                        if (!recordDate.equals("")) {
                            SimpleDateFormat sdfSource = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            Date date;
                            try {
                                date = sdfSource.parse(recordDate);
                                SimpleDateFormat sdf = new SimpleDateFormat(
                                        Constants.DATE_FORMAT, Locale.getDefault());
                                recordDate = sdf.format(date);
                                Date currentTodaysDate = new Date();
                                SimpleDateFormat todaysDateFormat = new SimpleDateFormat(
                                        Constants.DATE_FORMAT, Locale.getDefault());
                                todaysDate = todaysDateFormat
                                        .format(currentTodaysDate);
                            } catch (ParseException e) {
                                Log.e(TAG, "setInitialData()", e);
                                log.error("setInitialData() - ", e);

                            }
                        }
                        // The goal button is only enabled when the record's date, in the display
                        // format, equals today's date.
                        if (todaysDate.equals(recordDate)) {
                            imgRedirectToTarget.setEnabled(true);
                            imgRedirectToTarget
                                    .setImageResource(R.drawable.ico_flag_plus_greywhite);

                        } else {
                            imgRedirectToTarget.setEnabled(false);
                            imgRedirectToTarget
                                    .setImageResource(R.drawable.ico_flag_plus_grey);

                        }
                        tvMeasurementTimestamp.setText(recordDate);
                        tvCurrentAchievedActivityText
                                .setText(getResources().getString(
                                        com.obbetia.connect.healthmanager.core.R.string.lbl_Target));
                        // The target shows the measurement's own goal in its unit; when that goal
                        // is 0 it falls back to the value in the current settings.
                        if (asMeasurement.getGoalUnit() == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps.getValue()) {
                            if (asMeasurement.getGoal() > 0) {
                                tvCurrentAchievedTargetValue
                                        .setText(newDecimalFormat
                                                .format(asMeasurement.getGoal()));
                            } else {
                                tvCurrentAchievedTargetValue
                                        .setText(newDecimalFormat
                                                .format(Constants.currentUserActivitySensorSettings
                                                        .getGoalSteps()));
                            }
                        } else if (asMeasurement.getGoalUnit() == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Calories
                                .getValue()) {
                            if (asMeasurement.getCalorieGoal() > 0) {
                                tvCurrentAchievedTargetValue
                                        .setText(newDecimalFormat
                                                .format(asMeasurement
                                                        .getCalorieGoal()));
                            } else {
                                tvCurrentAchievedTargetValue
                                        .setText(newDecimalFormat
                                                .format(Constants.currentUserActivitySensorSettings
                                                        .getCalorieGoal()));
                            }
                        }
                        setTextColor();
                        if (totalSteps > 0) {
                            newDecimalFormat.format(totalSteps);
                        }

                        // holds the calories first, then the distance if a metric format matches
                        float value = (float) asMeasurement.getDailyCalConsumption();
                        String calories = value > 0 ? newDecimalFormat
                                .format(value) : "-";
                        txtcalorieValue.setText(calories);

                        achieved = calculateAchieved();
                        startAngle = 0;
                        ivCurrentActivityPercent.setVisibility(View.GONE);
                        // A zero result shows "-" when the goal unit is calories or the goal is 0,
                        // and "0" otherwise.
                        if (achieved == 0) {
                            if (asMeasurement.getGoalUnit() == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Calories
                                    .getValue() || asMeasurement.getGoal() == 0) {
                                txtTargetValue.setText("-");
                                txtTargetValue.setTextColor(getActivity()
                                        .getResources().getColor(
                                                R.color.overview_status_unit));
                            } else {
                                txtTargetValue.setText(newDecimalFormat.format(achieved));
                            }
                        } else {
                            txtTargetValue.setText(newDecimalFormat.format(achieved));
                        }

                        if (asMeasurement.getTotalDuration() > 0) {
                            // Durations are in seconds, divided by 60 into minutes: 5400 seconds
                            // gives 90 minutes, shown as 1:30.
                            txtDurationValue.setText(Utilities.convertMinutesIntoTime(asMeasurement.getTotalDuration() / 60, false));
                        } else {
                            txtDurationValue.setText("0:00");
                        }
                        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                            value = (float) asMeasurement.getTotalDistanceKm();
                            txtDistanceTag.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_km);
                        } else if (Constants.METRIC_FORMAT
                                .equals(Constants.IMPERIAL)) {
                            value = (float) asMeasurement.getTotalDistanceMiles();
                            txtDistanceTag.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_mile);
                        }

                        // Zero distance shows "-"; otherwise the value is floored to at most two
                        // decimals, so 3.456 km shows as 3.45.
                        String distanceString = value > 0 ? newDecimalFormatForKm
                                .format(value) : "-";
                        txtDistanceValue.setText(distanceString);
                        txtcalorieLabel.setText(getResources()
                                .getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Calories));
                        txtcalorieTag.setText(getResources().getString(
                                com.obbetia.connect.healthmanager.core.R.string.lbl_Calories_Unit));
                        txtDistanceLabel.setText(getResources().getString(
                                com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Distance));
                        txtDurationLabel.setText(getResources().getString(
                                com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Duration));
                        txtDurationTag.setText(getResources().getString(
                                com.obbetia.connect.healthmanager.core.R.string.lbl_Time));
                        txtTargetLabel.setText(getResources().getString(
                                com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Target));
                        // Remaining steps always come from the step goal, even for a calorie goal.
                        // At or above the goal the card shows the achieved text and hides the
                        // target description; checkTargetDay can show it again.
                        if (asMeasurement.getGoal() - asMeasurement.getTotalSteps() <= 0) {
                            txtActivitytTargetValue.setText(getResources().getString(R.string.activity_target_achieved));
                            txtWeightTargetDesc.setVisibility(View.INVISIBLE);
                        } else {
                            txtActivitytTargetValue.setText((asMeasurement.getGoal() - asMeasurement.getTotalSteps()) + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Steps));
                        }

                        activityTopContent1.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Target));

                        lblBigBubbleHeaderValue.setText(asMeasurement.getTotalSteps() + "");


                        txtBigBubSteps.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Steps));

                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyy-MM-dd", Locale.getDefault());
                        SimpleDateFormat fmtOut = new SimpleDateFormat(
                                Constants.DATE_FORMAT, Locale.getDefault());
                        String dateString = asMeasurement.getMeasurementDate();
                        Date date = null;
                        try {
                            date = formatter.parse(dateString);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String format = fmtOut.format(date);
                        txtActivityDate.setText(format);

                        mStepsColorList = new ArrayList<>();
                        mStepsColorList.add(Color.parseColor("#80CBC4"));
                        mStepsColorList.add(Color.parseColor("#bdbdbd"));

                        activityGauge.setStepsColorList(mStepsColorList);
                        activityGauge.setSteps(2);

                        steps = new ArrayList<>();
                        // Below the goal the weights are [steps, goal − steps], so goal 10000 and
                        // 6500 steps gives [6500, 3500]. At or over the goal they become [goal −
                        // 1, 1] and the needle is pinned at the goal, so 12000 steps still show a
                        // full gauge.
                        if (asMeasurement.getTotalSteps() < asMeasurement
                                .getGoal()) {
                            activityGauge.setStartValue(0);
                            activityGauge.setEndValue(asMeasurement.getGoal());
                            activityGauge.setTotalWeight(asMeasurement
                                    .getGoal());
                            steps.add(asMeasurement.getTotalSteps());
                            steps.add(asMeasurement.getGoal()
                                    - asMeasurement.getTotalSteps());
                            activityGauge.setWeightList(steps);

                            activityGauge.setValue(asMeasurement
                                    .getTotalSteps());
                        } else {
                            activityGauge.setStartValue(0);
                            activityGauge.setEndValue(asMeasurement.getGoal());
                            activityGauge.setTotalWeight(asMeasurement
                                    .getGoal());
                            steps.add((asMeasurement.getGoal() - 1));
                            steps.add(1);
                            activityGauge.setWeightList(steps);


                            activityGauge.setValue(asMeasurement.getGoal());
                        }

                        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                            activityTopContent2.setText(GewichtCalculations.getCulturedNoActivity(getActivity(), asMeasurement.getGoal()));
                            Double.parseDouble(GewichtCalculations.getCulturedNoActivity(getActivity(), getTargetActivity).replace(",", "."));
                        } else {
                            activityTopContent2.setText(GewichtCalculations.getCulturedNoActivity(getActivity(), asMeasurement.getGoal()));
                            Double.parseDouble(GewichtCalculations.getCulturedNoActivity(getActivity(), getTargetActivity).replace(".", ","));
                        }
                        handleShareView(true);
                    } else {
                        hideTextViewForNoData();
                    }

                } else {
                    hideTextViewForNoData();
                }

            } else {
                hideTextViewForNoData();
            }

        } catch (Exception e) {
            log.error(TAG + " setInitialData - error:"
                    + Log.getStackTraceString(e));
        }

    }

    /**
     * Sets the fixed colours of the top-box values.
     */
    private void setTextColor() {
        tvCurrentAchievedPercentage.setTextColor(getResources().getColor(R.color.sleep_target_value_color));
        tvCurrentActivityTime.setTextColor(getResources().getColor(R.color.overview_status_unit));
        tvCurrentDistance.setTextColor(getResources().getColor(R.color.overview_status_unit));
        tvCurrentCalories.setTextColor(getResources().getColor(R.color.overview_status_unit));
    }

    /**
     * Shows "-" in every value, today's date and a gauge of 0 out of the settings' step goal,
     * disables sharing and the Previous arrow, and resets achieved and startAngle.
     */
    private void hideTextViewForNoData() {
        handleShareView(false);
        SimpleDateFormat formatter = new SimpleDateFormat(
                Constants.DATE_FORMAT);
        Date date = new Date();
        String formattedDisplayDate = formatter.format(date);

        String calories = "- " ;

        String distance =  "- ";

        String duration =  "- ";
        txtcalorieValue.setText(calories);
        txtDistanceValue.setText(distance);
        txtDurationValue.setText(duration);
        txtTargetValue.setText("- ");
        lblBigBubbleHeaderValue.setText("-");
        System.out.println("setStatusData"
                + lblBigBubbleHeaderValue.getText().toString());

        // The label was set to "-" just above, so statusData always becomes "0" here.
        if (lblBigBubbleHeaderValue.getText().toString().equalsIgnoreCase("-")) {
            statusData = "0";

        }
        txtBigBubSteps.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Steps));

        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            txtDistanceTag.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_km);
        } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            txtDistanceTag.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_mile);
        }

        txtActivitytTargetValue.setText(Constants.currentUserActivitySensorSettings.getGoalSteps() + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Steps));

        achieved = 0;
        startAngle = 0;
        disablePreviousButton();
        activityTopContent2.setText("" + Constants.currentUserActivitySensorSettings.getGoalSteps());
        mStepsColorList = new ArrayList<>();
        mStepsColorList.add(Color.parseColor("#80CBC4"));
        mStepsColorList.add(Color.parseColor("#bdbdbd"));

        activityGauge.setStepsColorList(mStepsColorList);
        activityGauge.setSteps(2);

        steps = new ArrayList<>();

        activityGauge.setStartValue(0);
        activityGauge.setEndValue(Constants.currentUserActivitySensorSettings.getGoalSteps());
        activityGauge.setTotalWeight(Constants.currentUserActivitySensorSettings.getGoalSteps());
        steps.add(0);
        steps.add(Constants.currentUserActivitySensorSettings.getGoalSteps());
        activityGauge.setWeightList(steps);

        activityGauge.setValue(0);
        txtActivityDate.setText(formattedDisplayDate);
    }

    /**
     * Asks the SAS82 scanner service for today's activity data by starting it with a boolean
     * extra. Below API 18 only a log line is written. The three sibling tasks differ only in the
     * service class and the extra's name.
     */
    private class SAS82_getCurrentDayActivityData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent WatchService = new Intent(getActivity(), ScannerServiceSAS82.class);
                WatchService.putExtra("SAS82_getCurrentDayActivityData", true);
                getActivity().startService(WatchService);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    private class SAS87_getCurrentDayActivityData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent WatchService = new Intent(getActivity(), ScannerServiceSAS87.class);
                WatchService.putExtra("SAS87_getCurrentDayActivityData", true);
                getActivity().startService(WatchService);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Same request for SAS88; here the intent is kept in a field that onPreExecute clears.
     */
    private class SAS88_getCurrentDayActivityData extends AsyncTask<Void, Void, Void> {
        Intent WatchService = null;

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                WatchService = new Intent(getActivity(), ScannerServiceSAS88.class);
                WatchService.putExtra("SAS88_getCurrentDayActivityData", true);
                getActivity().startService(WatchService);
            } else {
                log.debug(TAG + " Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    private class SAS80_getCurrentDayActivityData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent WatchService = new Intent(getActivity(), ScannerService.class);
                WatchService.putExtra("SAS80_getCurrentDayActivityData", true);
                getActivity().startService(WatchService);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Sets the sticky header's label text from resources; called again after a language change.
     * Views not yet bound are skipped.
     */
    private void updateViewForStickyHeader(){
        if(getActivity() != null){
            if (tvActivityDataListDateForStickyHeader != null)
                tvActivityDataListDateForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);

            if (tvActivityDataListStepsForStickyHeader != null)
                tvActivityDataListStepsForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Steps);

            if (tvActivityDataListDistanceForStickyHeader != null)
                tvActivityDataListDistanceForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Distance);

            if (tvActivityDataListAchievedForStickyHeader != null)
                tvActivityDataListAchievedForStickyHeader.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Target) + " (%)");
        }

    }
    /**
     * Same labels for the header row inside the list, except the target column, which has no
     * percent suffix.
     */
    private void updateViewForDataList(){
        if(getActivity() != null){
            if (tvActivityDataListDate != null)
                tvActivityDataListDate.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);

            if (tvActivityDataListSteps != null)
                tvActivityDataListSteps.setText(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Steps);

            if (tvActivityDataListDistance != null)
                tvActivityDataListDistance.setText(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Distance);

            if (tvActivityDataListAchieved != null)
                tvActivityDataListAchieved.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Target));
        }
    }
    /**
     * Refills the spinner arrays for the current language and notifies both adapters.
     */
    private void updateViewForGraph(){
        if(getActivity() != null){
            initializeGraphArray();

            if (spinnerActivityGraphModeAdapter != null)
                spinnerActivityGraphModeAdapter.notifyDataSetChanged();

            if (spinnerActivityGraphTypeAdapter != null)
                spinnerActivityGraphTypeAdapter.notifyDataSetChanged();
        }


    }
    /**
     * Re-applies the top-box captions after a language change.
     */
    private void updateViewForOverview(){
        if(getActivity() != null){
            // Top box text views
            if (tvCurrentCaloriesText != null)
                this.tvCurrentCaloriesText.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Calories);

            if (tvCurrentAchievedActivityText != null)
                this.tvCurrentAchievedActivityText.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Target);

            if (tvCurrentActivityTimeText != null)
                tvCurrentActivityTimeText.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Time);
        }
    }

    /**************************************************************
     * Re-formats the label values with the new decimal formats.
     * Labels showing "-" are left unchanged.
     **************************************************************/
    private void changeDecimalFormatForLabels() {
        try {
            String value = txtcalorieValue.getText().toString();
            if (!value.trim().equals("-")) {
                txtcalorieValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(value)));
            }
            String target = txtTargetValue.getText().toString();
            if (!target.trim().equals("-")) {
                txtTargetValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(target)));
            }
            String distance = txtDistanceValue.getText().toString();
            if (!distance.trim().equals("-")) {
                txtDistanceValue.setText(newDecimalFormatForKm.format(oldDecimalFormatForKm.parse(distance)));
            }

        } catch (ParseException e) {
            Log.e(TAG, "changeDecimalFormatForLabels() - " + e);
            log.error(TAG, "changeDecimalFormatForLabels() - " + e);
        }
    }

    /**
     * Percentage of the shown measurement's goal, truncated to an int and not capped: 6500 of
     * 10000 steps gives 65, 12000 gives 120, and 350.5 of a 500-calorie goal gives 70. No
     * measurement, a zero goal or another unit gives 0.
     */
    private int calculateAchieved() {
        achieved = 0;
        if(asMeasurement != null) {
            if (asMeasurement.getGoalUnit() == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps.getValue()) {
                if(asMeasurement.getGoal() > 0) {
                    achieved = asMeasurement.getTotalSteps() * 100 / asMeasurement.getGoal();
                }
            } else if (asMeasurement.getGoalUnit() == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Calories.getValue()) {
                if(asMeasurement.getCalorieGoal() > 0) {
                    achieved = (int) ((asMeasurement.getDailyCalConsumption() * 100.0) / asMeasurement.getCalorieGoal());
                }
            }
        }
        return  achieved;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            initDecimalFormat(false);
            initDecimalFormatNew(false);

            // A watch is only asked for today's data when it is connected, its MAC is stored, it
            // is not already syncing or transferring, and no manual sync or display-settings flow
            // is active. Setting its sync flag first blocks a second request until onPause clears
            // it.
            if (ScannerService.AnalogWatchConnected
                    && sharedPreferences.getString("sas80_MACAdress", null) != null
                    && !BleConstants.isSAS80DataSync
                    && !Constants.isBackgroundDataTrasnferSAS80
                    && !Constants.isFromManualSync
                    && !Constants.isFromSAS80DisplaySettings
                    && !Constants.isFromSAS82DisplaySettings
                    && !Constants.isFromSAS87DisplaySettings
                    && !Constants.isFromSAS88DisplaySettings) {
                BleConstants.isSAS80DataSync = true;
                BleConstants.isGetCurrentDayData = true;
                new SAS80_getCurrentDayActivityData().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }

            if (ScannerServiceSAS87.AnalogWatchConnected
                    && sharedPreferences.getString("sas87_MACAdress", null) != null
                    && !BleConstants.isSAS87DataSync
                    && !Constants.isBackgroundDataTrasnferSAS87
                    && !Constants.isFromManualSync
                    && !Constants.isFromSAS82DisplaySettings
                    && !Constants.isFromSAS80DisplaySettings
                    && !Constants.isFromSAS87DisplaySettings
                    && !Constants.isFromSAS88DisplaySettings) {
                BleConstants.isSAS87DataSync = true;
                BleConstants.isGetCurrentDayDataSAS87 = true;
                new SAS87_getCurrentDayActivityData().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }

            // Writes every input of the SAS88 decision below to the detailed log.
            addLog("OnResume - SAS88 AnalogWatchConnected:" + ScannerServiceSAS88.AnalogWatchConnected
                    + ", sas88_MACAdress:" + sharedPreferences.getString("sas88_MACAdress", null)
                    + ", isSAS88DataSync:" + BleConstants.isSAS88DataSync
                    + ", isBackgroundDataTrasnferSAS88:" + Constants.isBackgroundDataTrasnferSAS88
                    + ", isFromManualSync:" + Constants.isFromManualSync
                    + ", isFromSAS82DisplaySettings:" + Constants.isFromSAS82DisplaySettings
                    + ", isFromSAS80DisplaySettings:" + Constants.isFromSAS80DisplaySettings
                    + ", isFromSAS87DisplaySettings:" + Constants.isFromSAS87DisplaySettings
                    + ", isFromSAS88DisplaySettings:" + Constants.isFromSAS88DisplaySettings);
            if (ScannerServiceSAS88.AnalogWatchConnected
                    && sharedPreferences.getString("sas88_MACAdress", null) != null
                    && !BleConstants.isSAS88DataSync
                    && !Constants.isBackgroundDataTrasnferSAS88
                    && !Constants.isFromManualSync
                    && !Constants.isFromSAS82DisplaySettings
                    && !Constants.isFromSAS80DisplaySettings
                    && !Constants.isFromSAS87DisplaySettings
                    && !Constants.isFromSAS88DisplaySettings) {
                BleConstants.isSAS88DataSync = true;
                BleConstants.isGetCurrentDayDataSAS88 = true;
                new SAS88_getCurrentDayActivityData().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }

            if (ScannerServiceSAS82.AnalogWatchConnected
                    && sharedPreferences.getString("sas82_MACAdress", null) != null
                    && !BleConstants.isSAS82DataSync
                    && !Constants.isBackgroundDataTrasnferSAS82
                    && !Constants.isFromManualSync
                    && !Constants.isFromSAS82DisplaySettings
                    && !Constants.isFromSAS80DisplaySettings
                    && !Constants.isFromSAS87DisplaySettings
                    && !Constants.isFromSAS88DisplaySettings) {
                BleConstants.isSAS82DataSync = true;
                BleConstants.isGetCurrentDayDataSAS82 = true;
                new SAS82_getCurrentDayActivityData().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
            if (Constants.isActivitySensorTargetUpdate) {
                Constants.isActivitySensorTargetUpdate = false;
                resetTextAfterTargetChange();
            }

            if (mActivitySensorDataHelper == null) {
                mActivitySensorDataHelper = new ActivitySensorDataHelper(getActivity());
            }

            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                try {
                    if (mBleApi == null) {
                        mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
                    }
                    if (mBleApi != null) {
                        mBleApi.setAS80TransferMode(2);
                    }
                } catch (BleNotEnableException e) {
                    log.error("Ble feature is not enabled." + e.getMessage());
                    e.printStackTrace();
                } catch (BleNotSupportedException e) {
                    log.error("Ble feature is not supported." + e.getMessage());
                    e.printStackTrace();
                }
            }

            if (spinnerActivityGraphMode != null) {
                // isFirstTime is set before the selection is restored, so the mode listener
                // ignores the resulting callback and the tabs are not rebuilt a second time.
                isFirstTime = true;
                spinnerActivityGraphMode.setSelection(graphModeSelection);
            }

            if (Constants.isBackgroundDataTrasnferSAS80
                    || Constants.isBackgroundDataTrasnferSAS82
                    || Constants.isBackgroundDataTrasnferSAS87
                    || Constants.isBackgroundDataTrasnferSAS88) {
                progressBarLayout.setVisibility(View.VISIBLE);
                if (Constants.isBackgroundDataTrasnferSAS80) {
                    tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                } else if (Constants.isBackgroundDataTrasnferSAS82) {
                    tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                } else if (Constants.isBackgroundDataTrasnferSAS87) {
                    tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                } else if (Constants.isBackgroundDataTrasnferSAS88) {
                    tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                }
            } else {
                progressBarLayout.setVisibility(View.GONE);
            }

            setConnectionStatus();
        }
        // Registered even when the activity is gone; onPause always unregisters.
        BleApi.getNotificationInstance().register(this);
    }
    private void resetTextAfterTargetChange() {

        // Refreshes the second top-box text with the step goal from the current activity sensor
        // settings, only when the list and the view both exist.
        if (mASMeasurementsList != null) {
            if (activityTopContent2 != null) {
                activityTopContent2.setText(GewichtCalculations.getCulturedNoActivity(getActivity(),
                                Constants.currentUserActivitySensorSettings.getGoalSteps()));
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (spinnerActivityGraphMode != null) {
            graphModeSelection = spinnerActivityGraphMode.getSelectedItemPosition();
        }
        if (mBleApi != null) {
            mBleApi.setAS80TransferMode(0);
        }
        BleConstants.isGetCurrentDayData = false;
        BleConstants.isGetCurrentDayDataSAS82 = false;
        BleConstants.isGetCurrentDayDataSAS87 = false;
        BleConstants.isGetCurrentDayDataSAS88 = false;
        BleConstants.isSAS80DataSync = false;
        BleConstants.isSAS82DataSync = false;
        BleConstants.isSAS87DataSync = false;
        BleConstants.isSAS88DataSync = false;

        BleApi.getNotificationInstance().unregister(this);
        if (mHandler != null && shareImageRunHeader != null)
            mHandler.removeCallbacks(shareImageRunHeader);

        if (mHandler != null && setGoalRunnable != null)
            mHandler.removeCallbacks(setGoalRunnable);

        if (mHandler != null && updateRunnable2 != null)
            mHandler.removeCallbacks(updateRunnable2);

        if (mHandler != null && updateRunnable != null)
            mHandler.removeCallbacks(updateRunnable);

        if (mHandler != null && runnableEvent != null)
            mHandler.removeCallbacks(runnableEvent);

        if (mHandler != null && fetchRunnable != null)
            mHandler.removeCallbacks(fetchRunnable);

        if (mHandler != null && onNextRunnable != null)
            mHandler.removeCallbacks(onNextRunnable);

        if (mHandler != null && onPreviosRunnable != null)
            mHandler.removeCallbacks(onPreviosRunnable);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnAddNewData:
                openDataEditScreen();
                break;

            case R.id.imgRedirectToTarget:


                // Before opening the goals screen, scale transfer mode is set to 0 and any BLE
                // connection is forcibly dropped.
                if(myGoalsFragment==null){
                    myGoalsFragment = new MyGoalsFragment();
                }
                if(!myGoalsFragment.isAdded()) {
                    if(mBleApi!=null)
                    {
                        mBleApi.setScaleDataTransferMode(0);
                        mBleApi.forceDisconnect();
                    }
                   ((HFYAppCompatActivity) getActivity()).pushFrg(myGoalsFragment);
                }
                break;


            case R.id.txtShare:
            case R.id.imgShare:
                try
                {
                    // When the storage permission is missing, the share is deferred until
                    // onRequestPermissionsResult grants it.
                    if (isPermissionStorageAllow())
                    {
                        shareView();
                    }
                }
                catch (Exception ex)
                {
                    log.error("Unable to share",ex);
                }
                break;
            // Next moves to a newer record and Previous to an older one; checkTargetDay may then
            // show the target description for today.
            case R.id.layoutActivityNext:
                onNextClick(true);
                checkTargetDay();
                break;

            case R.id.layoutActivityPrevious:
                onPreviousClick(true);
                checkTargetDay();
                break;

            case R.id.ivSASConnected:
                Log.d(TAG + "Sync: ", "Synchronization");

                log.debug(TAG +"Attempt for Manual Synchronization => " + Constants.DeviceSAS);
                syncDialog();
                break;

            case R.id.ivSASFixConnection:
                if(activitySensorRemoveDeviceFragment==null){
                    activitySensorRemoveDeviceFragment = new ActivitySensorRemoveDeviceFragment();
                }

                ((HFYAppCompatActivity) getActivity()).pushFrg(activitySensorRemoveDeviceFragment);
                break;

        }
    }

    /**
     * Moves the overview to an older measurement. Past the end of the loaded list it fetches the
     * next ten older ones, anchored at the last loaded id and date, and appends them. Otherwise it
     * renders the record and, when its date lies in another tab, selects that tab after 200 ms.
     */
    private void onPreviousClick(boolean isUpdate)
    {
        if (mASMeasurementsList != null && mASMeasurementsList.size() > 0)
        {
            if (isUpdate)
            {
                currentPosition++;
            }
           // At this point currentPosition already points one past the loaded list; the fetch's
           // onPostExecute renders it, or steps it back when nothing older exists.
           if (currentPosition> mASMeasurementsList.size()-1)
           {
               // beyond the loaded measurements: fetch the next older ones
               isASMeasurementListClear =false;
               MeasurementParam measurementParam = new MeasurementParam();
               measurementParam.setId(mASMeasurementsList.get( mASMeasurementsList.size()-1).getASMeasurementId());
               measurementParam.setMeasurementDate(mASMeasurementsList.get( mASMeasurementsList.size()-1).getMeasurementDate());
               measurementParam.setLimit(10);
               requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();
               new FetchActivityMeasurementTask()
                       .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);



           }
           else
           {
               isASMeasurementListClear = true;
               setInitialData(currentPosition);

               enableDisableArrows();

               if(isUpdate)
               {


                   if (mASMeasurementsList != null && mASMeasurementsList.size() > 0 && currentPosition >= 0 && currentPosition < mASMeasurementsList.size()) {
                      ASMeasurement asMeasurement = mASMeasurementsList.get(currentPosition);

                       int currentItem = 0;
                       if (currentGraph == "Day") {
                           // Finds the tab index whose range contains the measurement's date, in
                           // the list of the current graph view.
                           currentItem = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, asMeasurement.getMeasurementDate());
                       } else if (currentGraph == "Week") {
                           currentItem = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, asMeasurement.getMeasurementDate());
                       } else if (currentGraph == "MONTH") {
                           currentItem = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, asMeasurement.getMeasurementDate());
                       } else if (currentGraph == "Year") {
                           currentItem = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, asMeasurement.getMeasurementDate());
                       }

                       if (currentItem != currentTab) {
                           currentTab = currentItem;
                           onPreviosRunnable = new Runnable() {
                               @Override
                               public void run() {
                                   mTabLayout.getTabAt(currentTab).select();
                                   selectTab(currentTab);
                               }
                           };
                           // The tab switch is delayed by 200 ms and also redraws the data list
                           // and graph through selectTab.
                           mHandler.postDelayed(onPreviosRunnable, 200);
                       }
                   }
               }
           }
        }
        else
        {
            disableNextButton();
            disablePreviousButton();


        }
    }

    /**
     * Moves the overview to a newer measurement. Stepping below 0 puts the position back at 0, and
     * the arrows are re-evaluated in every case.
     */
    private void onNextClick(boolean isUpdate)
    {
        if (isUpdate)
        {
            currentPosition--;
        }
        if (currentPosition> -1)
        {
            isASMeasurementListClear = true;
            setInitialData(currentPosition);
            if(isUpdate) {
                if (mASMeasurementsList != null && mASMeasurementsList.size() > 0 && currentPosition >= 0 && currentPosition < mASMeasurementsList.size()) {
                     ASMeasurement asMeasurement = mASMeasurementsList.get(currentPosition);

                    int currentItem = 0;
                    if (currentGraph == "Day") {
                        currentItem = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, asMeasurement.getMeasurementDate());
                    } else if (currentGraph == "Week") {
                        currentItem = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, asMeasurement.getMeasurementDate());
                    } else if (currentGraph == "MONTH") {
                        currentItem = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, asMeasurement.getMeasurementDate());
                    } else if (currentGraph == "Year") {
                        currentItem = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, asMeasurement.getMeasurementDate());
                    }

                    if (currentItem != currentTab) {
                        currentTab = currentItem;
                        onNextRunnable = new Runnable() {
                            @Override
                            public void run() {
                                mTabLayout.getTabAt(currentTab).select();
                                selectTab(currentTab);
                            }
                        };
                        mHandler.postDelayed(onNextRunnable, 200);
                    }
                }
            }
        }
        else
        {
            currentPosition = 0;
        }
        enableDisableArrows();

    }

    /**
     * Disabled arrows are made invisible rather than gone, so the card keeps its layout.
     */
    private void disablePreviousButton() {
        layoutActivityPrevious.setEnabled(false);
        imgActivityPrevious.setVisibility(View.INVISIBLE);
    }

    private void enablePreviousButton() {
        layoutActivityPrevious.setEnabled(true);
        imgActivityPrevious.setVisibility(View.VISIBLE);
        imgActivityPrevious.setImageResource(R.drawable.ico_arrow_left_activity);
    }

    private void disableNextButton() {
        layoutActivityNext.setEnabled(false);
        imgActivityNext.setVisibility(View.INVISIBLE);
    }

    private void enableNextButton() {
        layoutActivityNext.setEnabled(true);
        imgActivityNext.setVisibility(View.VISIBLE);
        imgActivityNext.setImageResource(R.drawable.ico_arrow_right_activity);
    }

    /**
     * Starts an SAS88 time-set only when no SAS88 transfer or sync is running. The sync flag is
     * set in every case, so repeated calls never start a second one.
     */
    private void checkAndStartSAS88DataSync(String from){
        addLog(from+" checkAndStartSAS88DataSync - SAS88 is connected but data sync not started - isBackgroundDataTrasnferSAS88:"+Constants.isBackgroundDataTrasnferSAS88+", isSAS88DataSync:"+BleConstants.isSAS88DataSync);
        if(!Constants.isBackgroundDataTrasnferSAS88 && !BleConstants.isSAS88DataSync)
        {
            new SAS88_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        BleConstants.isSAS88DataSync = true;
    }

    /**
     * Asks the user to confirm a manual sync. All three older watches are only synced together
     * when all four report a connection; otherwise just the first connected one, in the order
     * SAS80, SAS82, SAS87, SAS88, is synced. Starting a sync clears the graph, tabs and list rows
     * and posts a connected event, which starts the repeating status refresh.
     */
    private void syncDialog()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(com.dalnenor.bleapi.R.string.app_name);
        alertDialog.setMessage(R.string.sync_lbl_msg);
        alertDialog.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok,
                (arg0, arg1) -> {

                    boolean isAnyNavigation = false;
                    if (ScannerService.AnalogWatchConnected && ScannerServiceSAS82.AnalogWatchConnected && ScannerServiceSAS87.AnalogWatchConnected && ScannerServiceSAS88.AnalogWatchConnected )
                    {
                        BleConstants.isSAS80DataSync = true;
                        BleConstants.isSAS82DataSync = true;
                        BleConstants.isSAS87DataSync = true;

                        Constants.isBackgroundDataTrasnferSAS80 = true;
                        Constants.isBackgroundDataTrasnferSAS82 = true;
                        Constants.isBackgroundDataTrasnferSAS87 = true;


                        new SAS80_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        new SAS82_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        new SAS87_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        checkAndStartSAS88DataSync("syncDialog - ok (all SASxx connected)");
                        isAnyNavigation = true;
                    }

                    else if (ScannerService.AnalogWatchConnected)
                    {

                        BleConstants.isSAS80DataSync = true;
                        Constants.isBackgroundDataTrasnferSAS80 = true;
                        new SAS80_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        isAnyNavigation = true;

                    } else if (ScannerServiceSAS82.AnalogWatchConnected)
                    {
                        BleConstants.isSAS82DataSync = true;
                        Constants.isBackgroundDataTrasnferSAS82 = true;

                        new SAS82_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        isAnyNavigation = true;

                    } else if (ScannerServiceSAS87.AnalogWatchConnected)
                    {
                        BleConstants.isSAS87DataSync = true;

                        Constants.isBackgroundDataTrasnferSAS87 = true;
                        new SAS87_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        isAnyNavigation = true;

                    }
                    else if (ScannerServiceSAS88.AnalogWatchConnected)
                    {

                        checkAndStartSAS88DataSync("syncDialog - ok (only SAS88 connected)");
                        isAnyNavigation = true;
                    }
                    if (isAnyNavigation)
                    {
                        graphDataList.clear();
                        graphDatas.clear();
                        mTabLayout.removeAllTabs();
                        clearActivityItems();
                        mAdapter.notifyDataSetChanged();
                        BleApi.getNotificationInstance().post(new ActivitySensorConnectionStatus(true));
                    }

                });

        alertDialog.setNegativeButton(com.obbetia.connect.healthmanager.data.R.string.Btn_Cancel,
                (arg0, arg1) -> arg0.cancel());

        alertDialog.show();
    }

    /**
     * Shows the target description when the displayed date text equals today's date in Constants.DATE_FORMAT,
     * using the default locale and time zone. The comparison ignores case. Nothing here hides it
     * again.
     */
    private void checkTargetDay()
    {

        try
        {
            Date d=  new Date();
            String strDateFormat = Constants.DATE_FORMAT;
            SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, Locale.getDefault());
            String strCurDate = sdf.format(d);
            String strSelectedDate = txtActivityDate.getText().toString();
            if(strSelectedDate.equalsIgnoreCase(strCurDate))
            {
                txtWeightTargetDesc.setVisibility(View.VISIBLE);
           }

        }catch (Exception ex) {
            log.error("current date not valid on Activity"+ex.getMessage());
            ex.getMessage();

        }

    }



    /**
     * Asks the SAS88 service to set the watch time. Unlike the other setTime tasks it sends no
     * unit or time-format extras.
     */
    private class SAS88_setTime extends AsyncTask<Void, Void, Void>
    {
        Intent WatchService;
        @Override
        protected void onPreExecute() {
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            if (Build.VERSION.SDK_INT >= 18)
            {
                WatchService = new Intent(getActivity(), ScannerServiceSAS88.class);
                WatchService.putExtra("SAS88_setTime", true);
                if (WatchService != null)
                    getActivity().startService(WatchService);
            }
            else
            {
                log.debug(TAG+" Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Shows the status bar only when activity-sensor devices are present. If the saved connection
     * flag is false and no watch is connected, it shows "last connected" with the stored time and
     * the red dot. Otherwise it shows which watch is syncing, or "connected", with the normal dot.
     */
    private void setConnectionStatus()
    {
        if (connectionStatusLayoutActivity != null && com.cydezo.util.Utilities.isASDevices())
        {
            connectionStatusLayoutActivity.setVisibility(View.VISIBLE);
            if ((!sharedPreferences.getBoolean("ConnectionStatusActivitySensor", false))
                    && (ScannerService.AnalogWatchConnected==false)
                    && (ScannerServiceSAS82.AnalogWatchConnected==false)
                    && (ScannerServiceSAS87.AnalogWatchConnected==false)
                    && (ScannerServiceSAS88.AnalogWatchConnected==false))
            {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                        tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);
                        tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected)+":");
                        progressBarLayout.setVisibility(View.GONE);
                        // A missing stored time defaults to 0, which formats as the epoch.
                        long connectedTime = sharedPreferences.getLong("LastConnectionTimeStampActivitySensor", 0);
                        Date connectedDate = new Date(connectedTime);
                        String connectedText = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(connectedDate);
                        tvLastConnectedDeviceTimestamp.setText(" "+connectedText);
                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
                    }
                });
            } else
            {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (BleConstants.isSAS80DataSync)
                        {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS80_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);

                        }  else if (BleConstants.isSAS82DataSync)
                        {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS82_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS87DataSync)
                        {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS87_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS88DataSync)
                        {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS88_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        }
                         else {
                            tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.GONE);
                            tvLastConnectedDeviceTimestamp.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
                        }

                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.normal_value_indicator_dot);
                    }
                });
            }
        } else if (connectionStatusLayoutActivity != null)
        {
            connectionStatusLayoutActivity.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Arguments of a page fetch: the anchor measurement id (-1 for none), the upper bound date,
     * and the page size.
     */
    private class MeasurementParam
    {
        private int id;
        private String measurementDate;

        private int limit;

        public int getId()
        {
            return id;
        }

        public void setId(int id)
        {
            this.id = id;
        }

        public String getMeasurementDate()
        {
            return measurementDate;
        }

        public void setMeasurementDate(String measurementDate)
        {
            this.measurementDate = measurementDate;
        }

        public int getLimit()
        {
            return limit;
        }

        public void setLimit(int limit)
        {
            this.limit = limit;
        }
    }

    @Subscribe
    public void onActivitySensorConnectionStatus(ActivitySensorConnectionStatus event) {

        if (isAdded()) {
            if (getActivity() != null) {

                runnableEvent = new Runnable() {
                    @Override
                    public void run() {

                        // The "connected" row is forced visible here, and the fix-connection row
                        // only comes back below when no scanner service reports a connection.
                        if (connectionStatusLayoutActivity != null && com.cydezo.util.Utilities.isASDevices()) {
                            connectionStatusLayoutActivity.setVisibility(View.VISIBLE);
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);

                        } else {
                            connectionStatusLayoutActivity.setVisibility(View.GONE);
                        }

                        if (BleConstants.isSAS80DataSync) {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS80_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                            // The overlay appears only while that watch also reports a background
                            // transfer; the text just names the syncing watch.
                            progressBarLayout.setVisibility(Constants.isBackgroundDataTrasnferSAS80 ? View.VISIBLE : View.GONE);
                            tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                        } else if (BleConstants.isSAS82DataSync) {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS82_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                            progressBarLayout.setVisibility(Constants.isBackgroundDataTrasnferSAS82 ? View.VISIBLE : View.GONE);
                            tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                        } else if (BleConstants.isSAS87DataSync) {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS87_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                            progressBarLayout.setVisibility(Constants.isBackgroundDataTrasnferSAS87 ? View.VISIBLE : View.GONE);
                            tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                        } else if (BleConstants.isSAS88DataSync) {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS88_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                            progressBarLayout.setVisibility(Constants.isBackgroundDataTrasnferSAS88 ? View.VISIBLE : View.GONE);
                            tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                        } else if (!ScannerService.AnalogWatchConnected && !ScannerServiceSAS82.AnalogWatchConnected && !ScannerServiceSAS87.AnalogWatchConnected && !ScannerServiceSAS88.AnalogWatchConnected) {
                            llSASFixConnection.setVisibility(View.VISIBLE);
                            llSASConnected.setVisibility(View.GONE);
                            tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected));
                            progressBarLayout.setVisibility(View.GONE);

                        } else {
                            tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);
                            if (Constants.isBackgroundDataTrasnferSAS80 || Constants.isBackgroundDataTrasnferSAS82 || Constants.isBackgroundDataTrasnferSAS87 || Constants.isBackgroundDataTrasnferSAS88) {
                                progressBarLayout.setVisibility(View.VISIBLE);
                                if (Constants.isBackgroundDataTrasnferSAS80) {
                                    tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                                } else if (Constants.isBackgroundDataTrasnferSAS82) {
                                    tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                                } else if (Constants.isBackgroundDataTrasnferSAS87) {
                                    tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                                } else if (Constants.isBackgroundDataTrasnferSAS88) {
                                    tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                                }
                            } else {
                                progressBarLayout.setVisibility(View.GONE);
                            }
                            tvLastConnectedDeviceText.setVisibility(View.GONE);
                            tvLastConnectedDeviceTimestamp.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
                        }

                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.normal_value_indicator_dot);
                        // Reposts itself every 50 ms, so the status follows the sync flags until
                        // onPause removes it from mHandler.
                        mHandler.postDelayed(runnableEvent, 50);
                    }
                };

                //update runnable disconnected
                updateRunnable2 = new Runnable() {
                    @Override
                    public void run() {

                        if (connectionStatusLayoutActivity != null && com.cydezo.util.Utilities.isASDevices()) {
                            connectionStatusLayoutActivity.setVisibility(View.VISIBLE);
                        } else {
                            connectionStatusLayoutActivity.setVisibility(View.GONE);
                        }

                        if (Constants.isBackgroundDataTrasnferSAS80 || Constants.isBackgroundDataTrasnferSAS82 || Constants.isBackgroundDataTrasnferSAS87 || Constants.isBackgroundDataTrasnferSAS88) {
                            progressBarLayout.setVisibility(View.VISIBLE);
                            if (Constants.isBackgroundDataTrasnferSAS80) {
                                tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                            } else if (Constants.isBackgroundDataTrasnferSAS82) {
                                tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                            } else if (Constants.isBackgroundDataTrasnferSAS87) {
                                tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                            } else if (Constants.isBackgroundDataTrasnferSAS88) {
                                tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
                            }
                        } else {
                            progressBarLayout.setVisibility(View.GONE);
                        }

                        if (BleConstants.isSAS80DataSync) {
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS80_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS82DataSync) {
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS82_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS87DataSync) {
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS87_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS88DataSync) {
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS88_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else {
                            tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);

                            if (ScannerService.AnalogWatchConnected || ScannerServiceSAS82.AnalogWatchConnected || ScannerServiceSAS87.AnalogWatchConnected || ScannerServiceSAS88.AnalogWatchConnected) {
                                llSASFixConnection.setVisibility(View.GONE);
                                llSASConnected.setVisibility(View.VISIBLE);
                                tvLastConnectedDeviceText.setVisibility(View.GONE);
                                tvLastConnectedDeviceTimestamp.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));

                            } else {
                                llSASFixConnection.setVisibility(View.VISIBLE);
                                llSASConnected.setVisibility(View.GONE);
                                tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                                tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected) + ":");

                                progressBarLayout.setVisibility(View.GONE);

                                long connectedTimeStamp = sharedPreferences.getLong("LastConnectionTimeStampActivitySensor", 0);
                                Date date = new Date(connectedTimeStamp);
                                String sDate = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(date);

                                tvLastConnectedDeviceTimestamp.setText(" " + sDate);
                                imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
                            }
                        }


                    }

                };

                // Both runnables touch views, so they are run on the UI thread whatever thread
                // delivered the event.
                getActivity().runOnUiThread(event.getActivitySensorConnectionStatus() ? runnableEvent : updateRunnable2);

            }

        }

    }

    /**
     * Opens the ActivityUpdateData dialog for a new record, replacing any fragment tagged
     * "dialog". Target request code 1019 routes the saved record back to onActivityResult.
     */
    private void openDataEditScreen() {
        // bundle will contain dialog arguments.
        Constants.IS_NEW_TASK = true;
        Constants.activityContext = getActivity();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdatedRecord", false);
        bundle.putInt("orientation", 0);


        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment newFragment = ActivityUpdateData.newInstance("activity");
        // adding arguments to DialogFragment ie newFragment and calling its show() method
        newFragment.setArguments(bundle);
        newFragment.show(ft, "dialog");

        newFragment.setTargetFragment(this, 1019);

    }

    /**
     * Applies the result of the edit dialog. 1029 clears the cache. 1019 inserts an added record
     * into the loaded list. 1020 applies an update or a delete to the list, the rows and the
     * graph. Afterwards, for a logged-in user who is online, a pending record change starts an
     * upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String myTag = TAG+"ActivityFragmentNew :: onActivityResult ";
        Log.d(TAG , "ActivityFragmentNew :: onActivityResult :RequestCode : "+requestCode+"  ::  ResultCode : "+resultCode);

        log.debug(myTag);
        if (requestCode == 1029){

            com.cydezo.util.Utilities.deleteCache(getActivity());
        }

        //Record has been added
        if (data != null){
            if (requestCode == 1019){


                Bundle extras = data.getExtras();

                String operation = extras.getString("operation");

                if (operation != null && !operation.equals("")){
                    ASMeasurement asMeasurement = (ASMeasurement) extras.getParcelable("CurrentASMeasurement");


                    SimpleDateFormat dateFormatWithTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    SimpleDateFormat dateFormatWithoutTime = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);


                    Calendar currentDate = Calendar.getInstance();
                    try {
                        currentDate.setTime(dateFormatWithoutTime.parse(asMeasurement.getMeasurementDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Calendar cal = Calendar.getInstance();
                    // Cutoff four years before now; added records older than this do not trigger a
                    // rebuild of the graph tabs.
                    cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 4);


                    if (mASMeasurementsList == null) {
                        mASMeasurementsList = new ArrayList<>();
                    }

                    if (mASMeasurementsList.size() > 0) {

                        Date firstMeasurementDate = null;
                        Date recordDate = null;
                        Date lastMeasurementDate = null;
                        try {
                            firstMeasurementDate = dateFormatWithoutTime.parse(mASMeasurementsList.get(0).getMeasurementDate());
                            recordDate = dateFormatWithoutTime.parse(asMeasurement.getMeasurementDate());
                            lastMeasurementDate = dateFormatWithoutTime.parse(mASMeasurementsList.get(mASMeasurementsList.size() - 1).getMeasurementDate());

                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }

                        // A record newer than the oldest loaded one and at or after the newest
                        // goes to the front. The previously shown newest entry moves to index 1,
                        // which becomes the shown position, and Next is enabled. A record between
                        // the two is appended and the list re-sorted.
                        if (recordDate.getTime() > lastMeasurementDate.getTime()) {
                            if (recordDate.getTime() >= firstMeasurementDate.getTime()) {
                                mASMeasurementsList.add(0, asMeasurement);
                                currentPosition = 1;
                                enableNextButton();
                            } else {
                                mASMeasurementsList.add(asMeasurement);
                                sortListByTime(mASMeasurementsList);
                            }

                            noOfMeasurements++;

                        } else {

                            // A record older than every loaded one is only appended when the whole
                            // history is loaded; otherwise paging back will reach it.
                            if (mASMeasurementsList.size() == noOfMeasurements) {
                                mASMeasurementsList.add(asMeasurement);
                                noOfMeasurements++;
                                enablePreviousButton();
                            }
                        }

                    } else {

                        // First record in an empty list: it becomes the only and the shown entry.
                        mASMeasurementsList.add(asMeasurement);
                        noOfMeasurements = 1;
                        currentPosition = 0;
                        disablePreviousButton();

                    }

                    setInitialData(currentPosition);


                    if(currentDate.getTimeInMillis() >= cal.getTimeInMillis()) {
                        new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new String[]{currentGraphType});
                    }

                }

            }else if (requestCode == 1020){


                Bundle extras = data.getExtras();

                int clickedPosition = extras.getInt("dataListPositionActivity");
                String operation = extras.getString("operation");

                // Update: the edited record is taken out by id and put back by its new date:
                // before the newest goes first; older than the oldest is inserted and sorted when
                // the list size is not a multiple of ten or everything is loaded; otherwise it is
                // appended only when the size is not a multiple of ten, since a full page may end
                // before older unloaded records.
                if (operation != null && operation.equals("Update")) {

                    ASMeasurement asMeasurement = (ASMeasurement) extras.getParcelable("CurrentASMeasurement");

                    if (mASMeasurementsList != null && mASMeasurementsList.size() > 0 && asMeasurement != null) {

                        SimpleDateFormat dateFormatWithTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                        try {

                            Date recordDate = dateFormatWithTime.parse(asMeasurement.getMeasurementDate());
                            Date lastDate = dateFormatWithTime.parse(mASMeasurementsList.get(mASMeasurementsList.size() - 1).getMeasurementDate());
                            Date firstMeasurementDate = dateFormatWithTime.parse(mASMeasurementsList.get(0).getMeasurementDate());

                            int foundAtIndex=-1;
                            for (ASMeasurement item : mASMeasurementsList) {
                                if (item.getASMeasurementId() == asMeasurement.getASMeasurementId()) {
                                    foundAtIndex =  mASMeasurementsList.indexOf(item);
                                    break;
                                }
                            }


                            if (foundAtIndex > -1) {
                                mASMeasurementsList.remove(foundAtIndex);
                                noOfMeasurements--;



                                if (mASMeasurementsList.size() > 0) {
                                    if (recordDate.getTime() > firstMeasurementDate.getTime()) {
                                        mASMeasurementsList.add(0, asMeasurement);
                                        noOfMeasurements++;
                                    } else if ((recordDate.getTime() < lastDate.getTime()) &&
                                            ((mASMeasurementsList.size() % 10 != 0) ||
                                                    (mASMeasurementsList.size() == noOfMeasurements))) {
                                        mASMeasurementsList.add(mASMeasurementsList.size() - 1, asMeasurement);
                                        noOfMeasurements++;
                                        sortListByTime(mASMeasurementsList);
                                    }else if(mASMeasurementsList.size() % 10 != 0){
                                        mASMeasurementsList.add(asMeasurement);
                                        noOfMeasurements++;
                                        sortListByTime(mASMeasurementsList);
                                    }
                                } else {
                                    mASMeasurementsList.add(asMeasurement);
                                    noOfMeasurements++;
                                }

                            }

                            setInitialData(currentPosition);
                            enableDisableArrows();

                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }


                    }


                    SimpleDateFormat dateFormatWithoutTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    try {

                        // Same day and same id: only the goal and graph are refreshed and the row
                        // is updated in place. Otherwise the date changed, and the tabs are
                        // rebuilt while keeping the selected tab.
                        if (asMeasurement != null && dateFormatWithoutTime.parse(asMeasurement.getMeasurementDate()).getTime()
                                == dateFormatWithoutTime.parse(mActivityItems.get(clickedPosition).measurement.getMeasurementDate()).getTime() &&
                                        (asMeasurement.getASMeasurementId() == mActivityItems.get(clickedPosition).measurement.getASMeasurementId())) {

                            setGoalRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    setGoalUnitAndValue();
                                    fillData(currentSelectedGraph);
                                }
                            };

                            mHandler.post(setGoalRunnable);

                            mActivityItems.get(clickedPosition).measurement = asMeasurement;
                            mAdapter.notifyDataSetChanged();
                        } else {
                            isRecordDateUpdated = true;
                            new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[]{currentGraphType});
                        }

                    } catch (ParseException pe) {
                        pe.printStackTrace();
                    }
                } else if (operation != null && operation.equals("Delete")) {

                    // Delete: the record leaves the loaded list. When it was the shown one, the
                    // view steps to a newer record (or stays at 0) and is redrawn; when none
                    // remain, the placeholders are shown.
                    if (mASMeasurementsList != null && mASMeasurementsList.size() > 0) {

                        int SELECTED_ID = extras.getInt("id");

                        try {

                            if (mASMeasurementsList != null) {

                                int itemDeletedPosition = -1;
                                for (ASMeasurement item : mASMeasurementsList) {
                                    if (item.getASMeasurementId() == SELECTED_ID) {
                                        itemDeletedPosition = mASMeasurementsList.indexOf(item);
                                        break;
                                    }
                                }

                                if (itemDeletedPosition > -1) {
                                    mASMeasurementsList.remove(itemDeletedPosition);
                                    noOfMeasurements--;

                                }

                                if (noOfMeasurements > 0 ) {
                                    if(itemDeletedPosition == currentPosition){
                                        if(itemDeletedPosition > 0) {
                                            currentPosition--;
                                        }
                                        setInitialData(currentPosition);
                                    }
                                } else {
                                    hideTextViewForNoData();
                                }

                                enableDisableArrows();
                            }

                            isRecordDateUpdated = true;
                            // clickedPosition is the adapter row index sent to the dialog, so the
                            // row is removed by that index.
                            mActivityItems.remove(clickedPosition);
                            mAdapter.notifyDataSetChanged();
                            new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[]{currentGraphType});


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (getActivity() != null && !Constants.IS_GUEST) {
                if (((TabbedActivity) getActivity()).haveInternet()) {
                    if (Constants.isActivityRecordAddedOrUpdated) {
                        Constants.isActivityRecordAddedOrUpdated = false;
                        ((TabbedActivity) getActivity()).callSyncUploadRequest(getActivity());
                    }
                }
            }
        }
    }

    /**
     * Next is disabled on the newest record (position 0) and Previous on the last of
     * noOfMeasurements. With 3 records, position 2 disables Previous and enables Next.
     */
    private void enableDisableArrows(){
        if(mASMeasurementsList != null && mASMeasurementsList.size() > 0) {
            if (currentPosition == 0) {
                disableNextButton();
            } else {
                enableNextButton();
            }


            if ((currentPosition + 1) == noOfMeasurements) {
                disablePreviousButton();
            }else{
                enablePreviousButton();
            }
        }else {
            disableNextButton();
            disablePreviousButton();
        }
    }

    @Subscribe
    public void onAS80DataTransferFinish(ActivitySensorDataTransfered transfered) {
        if (getActivity() != null && isAdded()) {



            requestFrom = Enumeration.DataRequestedFrom.OVERVIEW.getValue();
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            strLastTimestamp = mActivitySensorDataHelper.getLastActivityMeasurementTimestamp();
            noOfMeasurements = mActivitySensorDataHelper.getMeasurementsCount();

            if(strLastTimestamp != null && !strLastTimestamp.equals("") &&
                    noOfMeasurements != 0){

                //This is not just refresh, it collect the required data accordingly to the list
                if (mASMeasurementsList != null && mASMeasurementsList.size() > 0) {

                    // The last list entry is the oldest loaded record, so it starts the reload
                    // range.
                    String firstMeasurementDate = mASMeasurementsList.get(mASMeasurementsList.size() - 1).getMeasurementDate();
                    overViewCurrentMeasurementId = mASMeasurementsList.get(currentPosition).getASMeasurementId();

                    GraphDateClass tempDateClasses = new GraphDateClass();
                    try {
                        calendar.setTime(sdf.parse(firstMeasurementDate));
                        tempDateClasses.setStartDate(sdf.format(calendar.getTime()));

                        calendar.setTime(sdf.parse(strLastTimestamp));  //Parse at end date
                        Date tempDate = calendar.getTime();
                        // The end of the range is 23:59:59 of the day of the newest record.
                        calendar.setTime(GraphDatalistHelper.getMaximumOfDay(tempDate));

                        tempDateClasses.setEndDate(sdf.format(calendar.getTime()));

                        new FetchActivityMeasurementTaskBetweenDates().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                tempDateClasses);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }else {

                    MeasurementParam measurementParam = new MeasurementParam();
                    measurementParam.setId(-1);
                    measurementParam.setLimit(10); //Only top 10 measurements first time

                    try {

                        calendar.setTime(sdf.parse(strLastTimestamp));  //Parse at end date
                        Date tempDate = calendar.getTime();
                        calendar.setTime(GraphDatalistHelper.getMaximumOfDay(tempDate));

                        measurementParam.setMeasurementDate(sdf.format(calendar.getTime()));

                        new FetchActivityMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                //Update graph
                isRecordUpdatedForGraphAndDatalist = true;

                new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{currentGraphType});
            }else{
                // The data lists are cleared on the calling thread; only the view updates are
                // moved to the UI thread.
                mASMeasurementsList.clear();
                clearActivityItems();
                graphDateClassesForDay.clear();
                graphDateClassesForMonth.clear();
                graphDateClassesForWeek.clear();
                graphDateClassesForYear.clear();

                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(() ->{
                        hideTextViewForNoData();
                        mAdapter.notifyDataSetChanged();
                        mTabLayout.removeAllTabs();
                    });
                }
            }
        }
    }

    /**
     * Called when overview data or settings get changed
     * Reloads the data and applies the latest settings
     */
    @Subscribe
    public void onOverviewDataUpdate(OverviewDataUpdateEvent event) {
        if (getActivity() == null || !isAdded())
            return;
        ((TabbedActivity) getActivity()).updateOverViewForDataUpdate(event);
        if (event.isActivityDataUpdated()) {
            requestFrom = Enumeration.DataRequestedFrom.OVERVIEW.getValue();
            Calendar mCal = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            strLastTimestamp = mActivitySensorDataHelper.getLastActivityMeasurementTimestamp();
            noOfMeasurements = mActivitySensorDataHelper.getMeasurementsCount();
            if ((strLastTimestamp != null && !strLastTimestamp.equals("")) && (noOfMeasurements != 0)) {
                if (mASMeasurementsList != null && mASMeasurementsList.size() > 0) {

                    String maxDate = mASMeasurementsList.get(mASMeasurementsList.size() - 1).getMeasurementDate();
                    currentPosition = 0;
                    overViewCurrentMeasurementId = mASMeasurementsList.get(currentPosition).getASMeasurementId();
                    GraphDateClass mGraphDateClass = new GraphDateClass();

                    try {
                        mCal.setTime(format.parse(maxDate));
                        mGraphDateClass.setStartDate(format.format(mCal.getTime()));
                        mCal.setTime(format.parse(strLastTimestamp));
                        mCal.setTime(GraphDatalistHelper.getMaximumOfDay(mCal.getTime()));
                        mGraphDateClass.setEndDate(format.format(mCal.getTime()));
                        new FetchActivityMeasurementTaskBetweenDates().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mGraphDateClass);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MeasurementParam mParam = new MeasurementParam();
                    mParam.setId(-1);
                    mParam.setLimit(10);
                    try {
                        mCal.setTime(format.parse(strLastTimestamp));
                        mCal.setTime(GraphDatalistHelper.getMaximumOfDay(mCal.getTime()));
                        mParam.setMeasurementDate(format.format(mCal.getTime()));
                        new FetchActivityMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mParam);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                isRecordUpdatedForGraphAndDatalist = true;
                // The tab rebuild waits one second after the reload started above.
                if (getActivity() != null && isAdded())
                    getActivity().runOnUiThread(() -> new Handler().postDelayed(() -> new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType), 1000));
            } else { // clearing the data from the lists
                mASMeasurementsList.clear();
                clearActivityItems();
                graphDateClassesForDay.clear();
                graphDateClassesForMonth.clear();
                graphDateClassesForWeek.clear();
                graphDateClassesForYear.clear();
                if (getActivity() != null && isAdded())
                    getActivity().runOnUiThread(() -> {
                        hideTextViewForNoData();
                        mAdapter.notifyDataSetChanged();
                        mTabLayout.removeAllTabs();
                    });
            }
        }

        boolean shouldRefreshDatalist = false;
        if (event.isSettingsUpdated()) { // language, date format, time format and unit changes are applied here
            boolean shouldSetDate = false;

            if (Constants.isLanguageChanged) {
                if (getActivity() != null && isAdded())
                    getActivity().runOnUiThread(() -> {
                        updateViewForOverview();
                        updateViewForGraph();
                        updateViewForDataList();
                        updateViewForStickyHeader();
                        initDecimalFormat(false);
                        initDecimalFormatNew(false);
                        changeDecimalFormatForLabels();
                    });

                Constants.isLanguageChanged = false;
                shouldRefreshDatalist = true;
            }

            if (Constants.isDateFormatChanged) {

                if (getActivity() != null && isAdded())
                    getActivity().runOnUiThread(() -> {
                        if (mTabLayout != null && mTabLayout.getTabCount() > 0) {
                            // Tab texts are regenerated over the existing tab ranges and applied
                            // in reverse, mirroring the reverse order in which
                            // FetchGraphMeasurementTask added them.
                            ArrayList<String> mSensorDates = mActivitySensorDataHelper.getActivitySensorDates(Constants.USER_ID);
                            ArrayList<GraphDateClass> mGraphsDate = new ArrayList<>();
                            if (currentGraphModeText.equals("Day")) {
                                mGraphsDate = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForDay.get(0).getStartDate(), graphDateClassesForDay.get(graphDateClassesForDay.size() - 1).getEndDate(), mSensorDates);
                            }
                            if (currentGraphModeText.equals("Week")) {
                                mGraphsDate = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForWeek.get(0).getStartDate(), graphDateClassesForWeek.get(graphDateClassesForWeek.size() - 1).getEndDate(), mSensorDates);
                            }
                            if (currentGraphModeText.equals("MONTH")) {
                                mGraphsDate = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForMonth.get(0).getStartDate(), graphDateClassesForMonth.get(graphDateClassesForMonth.size() - 1).getEndDate(), mSensorDates);
                            }
                            if (currentGraphModeText.equals("Year")) {
                                mGraphsDate = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForYear.get(0).getStartDate(), graphDateClassesForYear.get(graphDateClassesForYear.size() - 1).getEndDate(), mSensorDates);
                            }
                            for (int i = 0; i < mGraphsDate.size(); i++) {
                                mTabLayout.getTabAt(i).setText(mGraphsDate.get(mGraphsDate.size() - 1 - i).getShowDate());
                            }

                            setXLabelsAfterChange(graphDatas, currentGraphModeText);
                            setYAxisLabelsAfterChange(graphDatas, currentGraphModeText);
                        }
                    });

                Constants.isDateFormatChanged = false;
                shouldRefreshDatalist = true;
                shouldSetDate = true;
            }

            if (Constants.isTimeFormatChanged) {
                Constants.isTimeFormatChanged = false;
                shouldRefreshDatalist = true;
                shouldSetDate = true;
            }

            if (Constants.isUnitFormatChanged) {

                if (getActivity() != null && isAdded())
                    getActivity().runOnUiThread(() -> {
                        updateViewForGraph();
                        // Only the Distance graph depends on the unit, so only it is redrawn.
                        if (currentSelectedGraph == "Distance") {
                            isGraphReset = true;
                            fillData(currentSelectedGraph);
                        }

                        if (tvCurrentDistanceText != null) {
                            if(Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                                tvCurrentDistanceText.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_km);
                            } else {
                                tvCurrentDistanceText.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_mile);
                            }
                        }
                    });

                Constants.isUnitFormatChanged = false;
                shouldRefreshDatalist = true;
            }

            if (shouldSetDate) {
                if (getActivity() != null && isAdded())
                    getActivity().runOnUiThread(() -> {
                        // Only refreshed when currentPosition indexes an existing entry of mASMeasurementsList.
                        if (currentPosition >= 0 && currentPosition < mASMeasurementsList.size())
                            setDate(mASMeasurementsList.get(currentPosition)); //refresh date on current position
                    });
            }

            if (shouldRefreshDatalist) {
                // The list date format is refreshed only when data rows exist beyond the two fixed
                // rows.
                if (mActivityItems != null && mActivityItems.size() > ActivityItem.DEFAULT_SIZE) {
                    if (getActivity() != null && isAdded())
                        getActivity().runOnUiThread(() -> {
                            mAdapter.setDateFormat();
                            mAdapter.notifyDataSetChanged();
                        });
                }
            }
        }
    }

    /**
     * Sets date on top of Overview
     */
    private void setDate(ASMeasurement activityMeasurement) {
        if (tvMeasurementTimestamp != null) {

            String measurementTimestamp = activityMeasurement.getMeasurementDate();
            if (!measurementTimestamp.equals("")) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                try {
                    Date testDate = format.parse(measurementTimestamp);
                    SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    String newFormat = formatter.format(testDate);
                    if (tvMeasurementTimestamp != null)
                        tvMeasurementTimestamp.setText(newFormat);
                } catch (Exception e) {
                    Log.e(TAG, "setDate()", e);
                    // When the date cannot be parsed, today's date is shown instead.
                    String newFormat = new SimpleDateFormat(Constants.DATE_FORMAT).format(new Date());
                    tvMeasurementTimestamp.setText(newFormat);
                }
            }
        }
    }

    /**
     * Recomputes the x axis labels for the current graph mode
     */
    private void setXLabelsAfterChange(ArrayList<ActivitySensorAverage> mActivitySensorAverages, String mode) {
        // Finds the first and last chart dates of the averages: the last element read comes first
        // and the loop ends on element 0. With a single average both dates are the same. The
        // per-view branches then regenerate the label timestamps and pick the label pattern.
        try {
            Date graphTimeDate = null;
            Date lastGraphTimeDate = null;
            int count = 1;
            int cnt = mActivitySensorAverages.size() - 1;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            for (int i = mActivitySensorAverages.size() - 1; i >= 0; i--) {
                ActivitySensorAverage currentGraphData = mActivitySensorAverages.get(i);
                try {
                    Date date = null;
                    if (mode.equals("Day") || mode.equals("Week") || mode.equals("MONTH")) {

                        // Averages are read as "MM-yyyy" in mode 2, as the start of their year in
                        // mode 3, and as "yyyy-MM-dd" otherwise.
                        if (currentGraphMode == 2) {
                            date = new SimpleDateFormat("MM-yyyy", Locale.getDefault()).parse(currentGraphData.getDate());
                        } else if (currentGraphMode == 3) {
                            date = GraphUtilities.getYearsStartEndDate(currentGraphData.getYear()).get(0);
                        } else
                            date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(currentGraphData.getDate());

                    } else if (mode.equals("Year")) {
                        if (currentGraphMode == 2 || currentGraphMode == -1) {
                            date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(currentGraphData.getDate());
                        } else if (currentGraphMode == 3) {
                            date = GraphUtilities.getYearsStartEndDate(currentGraphData.getYear()).get(0);
                        } else
                            date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(currentGraphData.getDate());
                    }
                    if (count == 1) {
                        graphTimeDate = date;
                    } else {
                        lastGraphTimeDate = date;
                    }
                } catch (Exception e) {

                    Log.e(TAG, "setXLabelsAfterChange()", e);
                    log.error("setXLabelsAfterChange() - ", e);
                }
                count++;
            }

            if (cnt == 0) {
                lastGraphTimeDate = graphTimeDate;
            }

            // step value for labels per mode
            long mCount;
            // Same label steps as setXAxisLabels: 31, 7 or 372 days, or one day.
            if (currentGraphMode == 2) {
                mCount = 2678400000L;
            } else if (currentGraphMode == 1) {
                mCount = 604800000L;
            } else if (currentGraphMode == 3) {
                mCount = 32140800000L;
            } else {
                mCount = 86400000L;
            }
            List dateList;
            if (currentGraph.equals("Day")) {
                Date startDate = graphTimeDate;

                Date endDate = null;
                try {
                    endDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(format.format(lastGraphTimeDate));
                } catch (ParseException e) {
                    Log.e(TAG, "setXLabelsAfterChange()", e);
                    log.error("setXLabelsAfterChange() - ", e);
                }
                dateList = GraphUtilities
                        .generateDateLables(startDate, endDate, 86400000L, mCount);

                String format_x_axis_label_pattern;
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    format_x_axis_label_pattern = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                } else {
                    format_x_axis_label_pattern = Constants.DATE_FORMAT.substring(0, 5);
                }
                SimpleDateFormat mLableFormat = new SimpleDateFormat(format_x_axis_label_pattern.replace("yyyy", "yy"), Locale.getDefault());
            }
            else if (currentGraph.equals("Week")) {

                Date startDate = null;
                Date endDate = null;
                dateList = new ArrayList<>();
                try {
                    startDate = format.parse(graphDateClassesForWeek.get(currentTab).getStartDate());
                    endDate = format.parse(graphDateClassesForWeek.get(currentTab).getEndDate());
                    dateList.addAll(GraphUtilities.generateDateLables(startDate, endDate, 604800000L, mCount));
                } catch (ParseException e) {
                    Log.e(TAG, "setXLabelsAfterChange()", e);
                    log.error("setXLabelsAfterChange() - ", e);
                }

                String format_x_axis_label_pattern;
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    format_x_axis_label_pattern = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                } else {
                    format_x_axis_label_pattern = Constants.DATE_FORMAT.substring(0, 5);
                }


            } else if (currentGraph.equals("MONTH")) {

                Date startDate = null;
                Date endDate = null;
                Calendar calendar = Calendar.getInstance();
                dateList = new ArrayList<>();
                try {
                    startDate = format.parse(graphDateClassesForMonth.get(currentTab).getStartDate());
                    endDate = format.parse(graphDateClassesForMonth.get(currentTab).getEndDate());
                    calendar.setTime(startDate);
                    long maxday = calendar.getActualMaximum(Calendar.DATE);
                    calendar.setTime(endDate);
                    // As in setXAxisLabels, the range is one month long and ends on the tab's end
                    // date.
                    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - (int) maxday + 1);
                    startDate = calendar.getTime();

                    dateList.addAll(GraphUtilities.generateDateLables(startDate, endDate, 2678400000L, mCount));
                } catch (ParseException e) {
                    Log.e(TAG, "setXLabelsAfterChange()", e);
                    log.error("setXLabelsAfterChange() - ", e);
                }

                String format_x_axis_label_pattern;
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    format_x_axis_label_pattern = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                } else {
                    format_x_axis_label_pattern = Constants.DATE_FORMAT.substring(0, 5);
                }
            } else if (currentGraph.equals("Year")) {
                Date startDate = null;
                Date endDate = null;
                dateList = new ArrayList<>();
                Calendar calendar = Calendar.getInstance();
                try {
                    startDate = format.parse(graphDateClassesForYear.get(currentTab).getStartDate());
                    endDate = format.parse(graphDateClassesForYear.get(currentTab).getEndDate());
                    calendar.setTime(endDate);
                    calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE));
                    endDate = calendar.getTime();
                    dateList.addAll(GraphUtilities.generateDateLables(startDate, endDate, 2678400000L, mCount));
                } catch (ParseException e) {
                    Log.e(TAG, "setXLabelsAfterChange()", e);
                    log.error("setXLabelsAfterChange() - ", e.getMessage());
                }
            }
        } catch(Exception e){
            e.printStackTrace();
            Log.e(TAG, "setXLabelsAfterChange()", e);
            log.error("setXLabelsAfterChange() - ", e.getMessage());
        }
    }

    /**
     * Recomputes the y-axis labels after a settings change with the same rules as setYAxisLabels:
     * zeros beside every value, the goal added when it matches the metric, and every other label
     * dropped once there are 11 or more.
     */
    public void setYAxisLabelsAfterChange(ArrayList<ActivitySensorAverage> arrActivitySensorData, String strGraphTypeSelection) {
        if (arrActivitySensorData.size() > 0) {
            double maxYValue;
            double minYValue;
            List<Double> listMaxValuesData = new ArrayList<>();

            for (ActivitySensorAverage activitySensorAverage : arrActivitySensorData) {

                if (currentSelectedGraph.equals("Steps")) {
                    listMaxValuesData.add((double) (activitySensorAverage.getStepsWalked() + activitySensorAverage.getStepsRun()));
                    listMaxValuesData.add((double) 0);
                } else if (currentSelectedGraph.equals("Distance")) {
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        listMaxValuesData.add(activitySensorAverage.getNormalDistanceKm() + activitySensorAverage.getIntensiveDistanceKm());
                    } else {
                        listMaxValuesData.add(activitySensorAverage.getNormalDistanceMiles() + activitySensorAverage.getIntensiveDistanceMiles());
                    }
                    listMaxValuesData.add((double) 0);
                } else if (currentSelectedGraph.equals("Duration")) {
                    listMaxValuesData.add((activitySensorAverage.getNormalDuration() + activitySensorAverage.getIntensiveDuration()) / 60);
                    listMaxValuesData.add((double) 0);
                } else if (currentSelectedGraph.equals("Calorie")) {
                    listMaxValuesData.add(activitySensorAverage.getCalConsumption());
                    listMaxValuesData.add((double) 0);
                }
            }

            if (arrActivitySensorData.size() > 0) {
                if (currentSelectedGraph.equals("Steps")
                        && goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps.getValue()) {
                    listMaxValuesData.add((double) goal);
                } else if (currentSelectedGraph.equals("Calorie")
                        && goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Calories.getValue()) {
                    listMaxValuesData.add((double) goal);
                }
            }

            List<Double> listNewData = null;

            if (currentSelectedGraph.equals("Duration")) {
                double[] maxMinDouble = MathHelper.minmax(listMaxValuesData);
                minYValue = 0;
                maxYValue = ((int) maxMinDouble[1]);

                final int[] arrYValues = GraphUtilities.getYAxisMaxAndMinValues((int) minYValue, (int) maxYValue, 0);

                if (arrYValues != null) {
                    List<Double> maxYLabelList = GraphUtilities.getLabels(arrYValues[0], arrYValues[1], arrYValues[2]);
                    if (maxYLabelList.size() >= 11) {
                        GraphUtilities.removeOddLabels(maxYLabelList);
                    }
                }


            } else {
                double[] maxMinDouble = MathHelper.minmax(listMaxValuesData);
                minYValue = maxMinDouble[0];
                maxYValue = maxMinDouble[1];

                final double[] arrMaxMinValues = GraphUtilities.getYAxisMaxAndMinValues(minYValue, maxYValue);
                if (arrMaxMinValues != null) {
                    double minLabel = arrMaxMinValues[0];
                    double maxLabel = arrMaxMinValues[1];
                    double step = arrMaxMinValues[2];
                    // Number of steps from zero to the top label, for example a top of 12000 with
                    // step 2000 gives 6.
                    int noOfSteps = (int) Math.round(maxLabel / step);
                    // Getting decimal label points.
                    List<Double> maxYLabelList = MathHelper.getLabels(minLabel, maxLabel, noOfSteps);
                    if (maxYLabelList.size() >= 11) {
                        listNewData = GraphUtilities.removeOddLabels(maxYLabelList);
                    } else {
                        listNewData = maxYLabelList;
                    }
                }
            }

            List<String> xValue = new ArrayList<>();
            if (listNewData != null) {
                for (double aListNewData : listNewData) {
                    xValue.add(newDecimalFormat.format(aListNewData));
                }
            }
        }
    }

    /**
     * First load of the overview card, once the adapter has inflated its layout: the newest ten
     * measurements up to the end of the newest day, or the placeholders when there are none.
     */
    private void initOverviewLayout() {
        if (mOverviewLayout != null) {
            initializeOverviewVariables();
            updateViewForOverview();
            noOfMeasurements = mActivitySensorDataHelper.getMeasurementsCount();
            strLastTimestamp = getLastActivityMeasurementTimestamp();

            if (strLastTimestamp != null && !strLastTimestamp.isEmpty()) {
                MeasurementParam param = new MeasurementParam();
                param.setId(-1);
                param.setMeasurementDate(strLastTimestamp);
                param.setLimit(10);
                FetchActivityMeasurementTask task = new FetchActivityMeasurementTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);

            } else {
                hideTextViewForNoData();
            }
        }
    }


    /**
     * Removes index 2 until only the two fixed rows remain; with 7 rows the loop removes 5 times.
     */
    private void clearActivityItems() {
        if (mActivityItems != null && mActivityItems.size() > ActivityItem.DEFAULT_SIZE) {
            for (int index = mActivityItems.size(); index > ActivityItem.DEFAULT_SIZE; index--) {
                mActivityItems.remove(ActivityItem.DEFAULT_SIZE);
            }
        }
    }

    /**
     * Appends one LIST row per measurement, after any rows already present.
     */
    private void addActivityItems(final List<ASMeasurement> measurements) {
        for (ASMeasurement measurement : measurements) {
            mActivityItems.add(new ActivityItem(measurement, ActivityItem.LIST));
        }
    }

    /**
     * The share row always stays visible. Only its clickability, icon tint and text colour follow
     * the flag.
     */
    private void handleShareView(boolean isShareEnable) {

        rlShareView.setVisibility(View.VISIBLE);
        txtShare.setClickable(isShareEnable);
        imgShare.setClickable(isShareEnable);
        imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChangeDrawable(getActivity(), getResources().getColor(R.color.hfy_activity), isShareEnable, getResources().getDrawable(R.drawable.share_activity)));
        txtShare.setTextColor(!isShareEnable ? getResources().getColor(R.color.hfy_grey) : getResources().getColor(R.color.hfy_activity));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults != null && permissions != null && grantResults.length != 0 && permissions.length != 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            switch (requestCode) {
                // write external storage request
                case 2:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (isShareStopByPermission) {
                            shareView();
                        }
                    }else {
                        Toast.makeText(getActivity(), R.string.permission_denied_message_write_external_storage, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    /**
     * Asks the host activity to check or request the storage permission. When it is missing,
     * sharing waits for onRequestPermissionsResult.
     */
    private boolean isPermissionStorageAllow() {
        boolean isPermission = true;

        if (!(((TabbedActivity) getActivity()).checkAndAskPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, this))) {
            isPermission = false;
            isShareStopByPermission = true;
        }
        return isPermission;
    }

    /**
     * Sharing needs a shown date and a step value other than "-", so the placeholder card cannot
     * be shared.
     */
    private boolean isShareContentAllow() {
        return !(txtActivityDate.getText().length() == 0 || (lblBigBubbleHeaderValue.getText().length() > 0 && lblBigBubbleHeaderValue.getText().toString().trim().equalsIgnoreCase("-")));
    }

    /**
     * Returns the flag from setUIAndCaptureScreen, which stays false; the actual share runs later
     * in a posted runnable.
     */
    public boolean shareView() {
        boolean isShare = false;
        isShareStopByPermission = false;
        if (isShareContentAllow()) {
            isShare = setUIAndCaptureScreen(com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor.Activity,
                    getResources().getString(R.string.lblActivity_toolbar));
        }
        return isShare;
    }

    /**
     * Builds the share image from two screenshots. The first is the big circle with the arrows and
     * share row hidden; the second is the measurement block on a white background with the
     * share-style boxes. Each view is restored right after its capture. The header and file
     * writing run in a runnable on mHandler.
     */
    private boolean setUIAndCaptureScreen(com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor shareFor,
                                          String strHeaderTitle) {
        boolean isShareSuccess = false;

        try {

            // The two visibilities are saved so the arrows come back exactly as they were, enabled
            // or not.
            int imgNextVisibility = imgActivityPrevious.getVisibility();
            int imgPrevVisibility = imgActivityNext.getVisibility();


            imgActivityPrevious.setVisibility(View.GONE);
            imgActivityNext.setVisibility(View.GONE);
            rlShareView.setVisibility(View.GONE);

            if (viewShareContent == null) {
                viewShareContent = (LinearLayout) getActivity().getWindow().getDecorView().findViewById(R.id.bubble_big_circle_layout1);
            }
            Bitmap first = com.cydezo.util.Utilities.getScreenShot(viewShareContent);
            imgActivityPrevious.setVisibility(imgNextVisibility);
            imgActivityNext.setVisibility(imgPrevVisibility);
            rlShareView.setVisibility(View.VISIBLE);

            LinearLayout lnr = (LinearLayout) mOverviewLayout.findViewById(R.id.lnr_activity_lastMeasurement);
            viewShareContentSecond = lnr;

            Drawable bgDrawable = viewShareContentSecond.getBackground();
            viewShareContentSecond.setBackground(getActivity().getDrawable(com.obbetia.connect.healthmanager.core.R.color.white));
            setMeasurementsLayoutBackground(R.drawable.rounded_rectangle_share_activity, llLastMeasurementContentFirst, llLastMeasurementContentSecond, llLastMeasurementContentThird, llLastMeasurementContentFourth);

            Bitmap second = com.cydezo.util.Utilities.getScreenShot(viewShareContentSecond);
            viewShareContentSecond.setBackground(bgDrawable);
            setMeasurementsLayoutBackground(R.drawable.rounded_rectangle, llLastMeasurementContentFirst, llLastMeasurementContentSecond, llLastMeasurementContentThird, llLastMeasurementContentFourth);


            ArrayList<Bitmap> lstBmp = new ArrayList<>();
            lstBmp.add(first);
            lstBmp.add(second);

            bitmapActualContent = com.cydezo.util.Utilities.combineBitmap(false, lstBmp);

            includeHeader.setVisibility(View.VISIBLE);

            // The share header layout is built once and reused by later shares.
            if (llShareHeader == null) {
                llShareHeader = com.cydezo.util.Utilities.getShareHeaderLayout(getActivity(), mOverviewLayout, viewShareContent, strHeaderTitle, R.drawable.rounded_button_activity, R.drawable.icon_activity_overview);
            }

            shareImageRunHeader = new Runnable() {
                @Override
                public void run() {

                    try {
                        String fileLocation = com.cydezo.util.Utilities.getShareBitmapFileLocation(getActivity(), llShareHeader, bitmapActualContent, strHeaderTitle);
                        includeHeader.setVisibility(View.GONE);

                        com.cydezo.util.Utilities.shareImage(getActivity(), fileLocation, "");
                    } catch (Exception e) {
                        log.error("Unable to share ", e);
                    }

                }
            };
            mHandler.post(shareImageRunHeader);


        } catch (Exception e) {
            log.error("Unable to share", e);
        }
        return isShareSuccess;
    }

    /**
     * Each view gets its own drawable from getDrawable, so their states do not affect each other.
     */
    private void setMeasurementsLayoutBackground(int drawable, View... views) {
        for (View view : views) {
            view.setBackground(getActivity().getDrawable(drawable));
        }
    }

    /**
     * Pushes every computed graph field into the GraphView, so it must run after the label and
     * range methods. Heights of layouts not yet laid out are 0.
     */
    private void setGraphViewProperty() {
        activityGraphView.setCurrentXAxisLoadFor(currentGraphModeText);
        activityGraphView.setArrGraphData(graphDataList);
        activityGraphView.setColorsData(new int[]{R.color.activity_sensor_barchart_gray, R.color.hfy_activity});
        activityGraphView.setBarYAxisType(yAxisType);
        activityGraphView.setBarMinRange(graphMinRange);
        activityGraphView.setBarMaxRange(graphMaxRange, graphYGap);
        activityGraphView.setBarStepSkipfromY(stepSkipFromY);
        activityGraphView.setHour12(true);
        activityGraphView.setGraphTitle(GraphTitle.ACTIVITY.toString());
        activityGraphView.setyAxisNumberFormat("integer");
        if (getActivity() != null && isAdded()) {
            activityGraphView.setLabelSize(getResources().getDimension(R.dimen.graph_axis_text));
            activityGraphView.setLabelColor(ContextCompat.getColor(getActivity(), R.color.graph_axis_text));
        }
        activityGraphView.setLabelTypeface(robotoCondensedRegular);
        activityGraphView.setBarStepSkipfromX(stepSkipFromX);
        activityGraphView.setxGapCalculate(xGapCalculate);
        activityGraphView.setTargetValue(graphTargetValue);
        activityGraphView.setTargetLineDisplay(isTargetLineDisplay);
        activityGraphView.setDayMode(isDayMode);
        activityGraphView.setOnlyHourDisplay(!currentSelectedGraph.equals("Duration"));
        activityGraphView.setyPadding(lnrActivityGraphType.getHeight());
        activityGraphView.setGraphTotalHeight(lnrActGraphMainLayout.getHeight());
    }

    /**
     * This method helps to load the empty graph based on the user selection day/week/month/year
     * *
     */
    private void emptyGraphViewData() {


        Calendar now = Calendar.getInstance();   // Gets the current date and time

        String endDate = new SimpleDateFormat("yyyy-MM-dd")
                .format(now.getTime());
        // label range per graph mode: 1 = week, 2 = month, 3 = year, otherwise day
        long diff = 24 * 60 * 60 * 1000;
        if (currentGraphMode == 2) {
            diff = 24L * 60 * 60 * 31 * 1000;
        } else if (currentGraphMode == 1) {
            diff = 24 * 60 * 60 * 7 * 1000;
        } else if (currentGraphMode == 3) {
            diff = 24L * 60 * 60 * 31 * 12 * 1000;
        }

        SimpleDateFormat mFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date todayDate = Calendar.getInstance().getTime();
        String toDate = mFormat.format(todayDate);

        ArrayList<String> navList = new ArrayList<>();
        navList.add(endDate);
        final ArrayList<GraphDateClass> mList = new ArrayList<>();
        mList.addAll(GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, endDate, toDate, navList));

        // calculate week first day
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK,
                calendar.getFirstDayOfWeek());
        List<Long> timeVector = new ArrayList<>();
        isDayMode = false;
        stepSkipFromY = 0;
        isTargetLineDisplay = false;
        SimpleDateFormat desiredFormat = null, Dateformat;
        try {
            if (currentGraph.equals("Day")) {
                Dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                timeVector.addAll(GraphUtilities.generateTimeLables(Dateformat.parse(mList.get(0).getStartDate()), Dateformat.parse(mList.get(0).getStartDate()), 24 * 60 * 60 * 1000, diff, true));
                desiredFormat = new SimpleDateFormat("HH:mm".replace("yyyy", "yy"), Locale.getDefault());
                stepSkipFromX = 5;
                xGapCalculate = 0;
                isDayMode = true;
            } else if (currentGraph.equals("Week")) {

                Dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                timeVector.addAll(GraphUtilities.generateDateLables(Dateformat.parse(mList.get(0).getStartDate()), Dateformat.parse(mList.get(0).getEndDate()), 7 * 24 * 60 * 60 * 1000, diff));

                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    desiredFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()).replace("yyyy", "yy"), Locale.getDefault());

                } else {
                    desiredFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                }
                stepSkipFromX = 0;
                xGapCalculate = Constants.multiplicationFactor == 1.0 ? 2 : 0;
            } else if (currentGraph.equals("MONTH")) {

                Dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Calendar startCalendar = Calendar.getInstance();
                try {
                    Date startDate = Dateformat.parse(mList.get(0).getStartDate());
                    Date endFirst = Dateformat.parse(mList.get(0).getEndDate());
                    startCalendar.setTime(startDate);
                    int daysInMonth = startCalendar
                            .getActualMaximum(Calendar.DAY_OF_MONTH);

                    startCalendar.setTime(endFirst);
                    startCalendar.set(Calendar.DATE, startCalendar
                            .get(Calendar.DATE)
                            - daysInMonth + 1);

                    timeVector.addAll(GraphUtilities.generateDateLables(startCalendar.getTime(), endFirst, 24L * 60 * 60 * 31 * 1000, diff));
                } catch (ParseException exception) {
                    Log.e(TAG, "emptyGraphViewData()", exception);
                    log.error("emptyGraphViewData() - ", exception);
                }
                String desiredFormatString;
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    desiredFormatString = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                } else {
                    desiredFormatString = Constants.DATE_FORMAT.substring(0, 5);
                }

                desiredFormat = new SimpleDateFormat(desiredFormatString.replace("yyyy", "yy"), Locale.getDefault());

                stepSkipFromX = 6;
                xGapCalculate = 0;

            } else if (currentGraph.equals("Year")) {

                SimpleDateFormat mFormatStart = new SimpleDateFormat(
                        "yyyy-MM-dd", Locale.getDefault());

                Calendar startCalendar = Calendar.getInstance();
                try {
                    Date startDate = mFormatStart.parse(mList.get(0)
                            .getStartDate());
                    Date endFirst = mFormatStart.parse(mList.get(0)
                            .getEndDate());
                    startCalendar.setTime(endFirst);
                    startCalendar.set(Calendar.DATE, startCalendar
                            .getActualMinimum(Calendar.DATE));
                    timeVector.addAll(GraphUtilities.generateDateLables(startDate, startCalendar.getTime(), 24L * 60 * 60 * 31 * 1000, diff));
                } catch (ParseException exception) {
                    Log.e(TAG, "emptyGraphViewData()", exception);
                    log.error("emptyGraphViewData() - ", exception);
                }
                desiredFormat = new SimpleDateFormat(GraphDatalistHelper.getYearFormat(0, 2, 0), Locale.getDefault());
                stepSkipFromX = 0;
                xGapCalculate = 0;

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        List<ActivityGraphData> activityGraphDataList = new ArrayList<>();
        for (long time : timeVector) {
            activityGraphDataList.add(new ActivityGraphData(time, 0.0, 0.0));
        }

        String startDateLabel;
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < activityGraphDataList.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {

                startDateLabel = desiredFormat.format(new Date(activityGraphDataList.get(i).date));

                if (currentGraph.equals("Day") && i == activityGraphDataList.size() - 1) {
                    startDateLabel = "24:00";
                }

                jsonObject.put("X", startDateLabel);
                if (currentSelectedGraph.equals("Duration"))
                {
                    jsonObject.put("Yvalue", activityGraphDataList.get(i).activityGraphValue1 == 0 ? "00:00" : com.cydezo.util.Utilities.convertMinutesIntoTime((int)activityGraphDataList.get(i).activityGraphValue1, true));
                    yAxisType = "time";
                }
                else {
                    jsonObject.put("Yvalue", activityGraphDataList.get(i).activityGraphValue1);
                    yAxisType = "";
                }
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        strActivityGraphData1 = jsonArray.toString().replace("\\", "");
        graphDataList = new ArrayList<>();
        try {
            graphDataList.add(new GraphData(new JSONArray(strActivityGraphData1)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<Double> achievedYAxisValues = new ArrayList<>();
        achievedYAxisValues.add(0.0); //assign default value

        if (currentSelectedGraph.equals("Steps")) {
            achievedYAxisValues.add((double)goal);
            graphTargetValue = goal;
            isTargetLineDisplay = true;
        }
        else {
            // Without a goal line, 1000 gives the empty axis a non-zero top.
            achievedYAxisValues.add(1000.0);
            graphTargetValue = 1000;
        }


        if (currentSelectedGraph.equals("Duration")) {
            graphMinRange = com.cydezo.util.Utilities.convertMinutesIntoTime(0, true);

            graphMaxRange = com.cydezo.util.Utilities.convertMinutesIntoTime(480, true);

            // 480 minutes is 8:00; 8 is even, so 4 hours are added and the empty Duration axis
            // ends at 12:00.
            int maxHour = Integer.parseInt(graphMaxRange.split(":")[0])+(Integer.parseInt(graphMaxRange.split(":")[0])%2 == 0 ? 4 : 5);
            graphMaxRange = maxHour+":00"; // add extra hours to maximum value
            graphYGap = 1;
        } else {
            double[] minAndMaxValueArray = MathHelper.minmax(achievedYAxisValues);
            double minValue = minAndMaxValueArray[0];
            double maxValue = minAndMaxValueArray[1];
            // Same range rules as setYAxisLabels, with values from 0 to the goal or 1000.
            double[] settingYAxisArray = GraphUtilities.getYAxisMaxAndMinValues((int) minValue, (int) maxValue);
            double bottomY, topY, gridHorizontalGap;
            if (settingYAxisArray != null && settingYAxisArray.length > 0) {
                bottomY = settingYAxisArray[0];
                topY = settingYAxisArray[1];
                gridHorizontalGap = settingYAxisArray[2];
                List<Double> yAxisValues = MathHelper.getLabels(bottomY, topY, (int) Math.round((topY / gridHorizontalGap)));
                if (yAxisValues.size() >= 11) {
                    List<Double> adjustYAxisList = GraphUtilities.removeOddLabels(yAxisValues);
                    graphMinRange = String.valueOf(adjustYAxisList.get(0).intValue());
                    graphMaxRange = String.valueOf(adjustYAxisList.get(adjustYAxisList.size() - 1).intValue());
                    graphYGap = (int) (adjustYAxisList.get(1) - adjustYAxisList.get(0));
                } else {
                    graphMinRange = String.valueOf((int) bottomY);
                    graphMaxRange = String.valueOf((int) topY);
                    graphYGap = (int) gridHorizontalGap;
                }
            }
        }

        // Reset Graph Properties for setup with new values
        setGraphViewProperty();
    }

    /**
     * This method help to sort the list by time
     *
     * @param dataList
     */
    private void sortListByTime(ArrayList<ASMeasurement> dataList) {
        Collections.sort(dataList);
    }



    /**
     * Writes a line to the BLE detailed log file with the tag as prefix; nothing is written when
     * the fragment is detached.
     */
    private void addLog(String fileLogText) {
        if (getActivity() != null) {
            BleUtilities.writeDetailLogs(getActivity().getApplicationContext(), "Detailed Logs : "
                    + TAG + " : ", fileLogText, 1, true);
        }
    }

    /**
     * Subscriber function for AS80DeviceConnectedSuccessfully event
     *
     * @param event
     */
    @Subscribe
    public void onAS80DeviceConnected(AS80DeviceConnectedSuccessfully event) {

    }

    /**
     * Subscriber function for AS80DeviceDisconnected event
     *
     * @param event
     */
    @Subscribe
    public void onAS80DeviceDisconnected(AS80DeviceDisconnected event) {

    }

    /**
     * ItemViewHolder:- This class is used to hold the view of activity list
     */
    static class ActivityItemHolder {
        TextView steps;
        View viewDataListSteps;
        TextView distance;
        View viewDataListDistance;
        TextView date;
        View viewDataListDate;
        LinearLayout layout;
        TextView target;
        LinearLayout layoutArrow;
    }

	/**
	 * Counts the measurements in a date range in the background, then loads up to 50 of them for
	 * the data list, or clears the rows when there are none. The range is copied to a field in
	 * doInBackground so that onPostExecute can pass it on.
	 */
	private class FetchCountOfActivityMeasurementTaskForDatalistByDate extends
			AsyncTask<GraphDateClass, Void, Integer> {

		GraphDateClass	graphDateClass	= null;

		@Override
		protected Integer doInBackground(GraphDateClass... params) {
			if (mActivitySensorDataHelper != null) {
				graphDateClass = new GraphDateClass();
				graphDateClass.setStartDate(params[0].getStartDate());
				graphDateClass.setEndDate(params[0].getEndDate());

				String strStartDate = params[0].getStartDate();
				String strEndDate = params[0].getEndDate();
				// An empty range, as built by selectTab for a missing tab, counts as 0
				// measurements.
				if (strStartDate != null && strEndDate != null
						&& !strStartDate.equals("")
						&& !strEndDate.equals("")) {
					return mActivitySensorDataHelper.countASMeasurmentsFromStartDateToEndDate(strStartDate, strEndDate);
				} else {
					return 0;
				}
			} else {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			datalistTotalMeasurements = result;

			if (datalistTotalMeasurements > 0) {
				FetchActivityMeasurementInitialTaskForDatalist fetchDataTask = new FetchActivityMeasurementInitialTaskForDatalist();
				fetchDataTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, graphDateClass);
			} else {
				clearActivityItems();
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Loads up to 50 measurements of a range and replaces the data-list rows. The list is notified
	 * through mHandler after the rows are swapped.
	 */
	private class FetchActivityMeasurementInitialTaskForDatalist extends
			AsyncTask<GraphDateClass, Void, ArrayList<ASMeasurement>> {

		@Override
		protected ArrayList<ASMeasurement> doInBackground(GraphDateClass... params) {
			if (mActivitySensorDataHelper != null) {
				if (params[0].getStartDate() != null
						&& params[0].getEndDate() != null
						&& !params[0].getStartDate().equals("")
						&& !params[0].getEndDate().equals("")) {
					return mActivitySensorDataHelper.getActivityMeasurmentListFromStartDateToEndDate(
							params[0].getStartDate(), params[0].getEndDate(), 50);
				}
				else {
					return null;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<ASMeasurement> asMeasurments) {
			clearActivityItems();
			if (asMeasurments != null && asMeasurments.size() > 0) {
				addActivityItems(asMeasurments);
			}

			fetchRunnable = new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			};
			mHandler.post(fetchRunnable);
		}
	}

	/**
	 * Reloads every measurement between two dates, passing -1 as the limit, and replaces the
	 * loaded list. The shown position steps back one when it was not 0 and is clamped to the list,
	 * so position 3 with 2 results ends at 1. With nothing found the count becomes 0 and the
	 * placeholders are shown.
	 */
	private class FetchActivityMeasurementTaskBetweenDates extends AsyncTask<GraphDateClass, Void, ArrayList<ASMeasurement>> 
	{
		@Override
		protected void onPreExecute() {}

		@Override
		protected ArrayList<ASMeasurement> doInBackground(GraphDateClass... params) 
		{				
			if(mActivitySensorDataHelper!=null)
			{
				return mActivitySensorDataHelper.getActivityMeasurmentListFromStartDateToEndDate(
						params[0].getStartDate(), params[0].getEndDate(), -1);
			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<ASMeasurement> asMeasurements) {
			if(asMeasurements!=null && asMeasurements.size()>0)
			{
				noOfMeasurements=asMeasurements.size();

				if(mASMeasurementsList==null)
				{
					mASMeasurementsList = new ArrayList<ASMeasurement>();
				}

				mASMeasurementsList.clear();
				mASMeasurementsList.addAll(asMeasurements);

				if(noOfMeasurements==1)
				{	
					currentPosition=0;
				}
				else if(noOfMeasurements>1)
				{
					if(currentPosition!=0)
					{
						currentPosition = currentPosition-1;
						if(currentPosition>=noOfMeasurements)
						{
							currentPosition = noOfMeasurements-1;
						}
					}
				}

				setInitialData(currentPosition);
			}
			else
			{
				noOfMeasurements=0;
			}

			enableDisableArrows();

			if(mASMeasurementsList.size()<=0)
			{
				hideTextViewForNoData();
			}

			requestFrom=-1;
		}
	}

	/**
	 * Adapter for the ListView's three row types. Inflating the overview row also initializes the
	 * overview card and the graph; LIST rows show date, steps, distance and goal percentage in
	 * alternating colours, and a tap opens the edit dialog.
	 */
	private class ActivityListAdapter extends ArrayAdapter<ActivityItem> implements View.OnClickListener 
	{		
		private Context					mContext;
		private LayoutInflater			mInflater;
		private List<ActivityItem>		mItems;
		private int 					color;

		private final SimpleDateFormat	dateFormat1	= new SimpleDateFormat(
															"yyyy-MM-dd",
															Locale.getDefault());
		private	SimpleDateFormat		dateFormat2 = new SimpleDateFormat(com.obbetia.connect.healthmanager.core.util.Constants.DATE_FORMAT,
															Locale.getDefault());

		private String strSteps = "", strDistance = "", temp = "";
		private Date activityDate = null; 

		private int oddRowBackground = 0, evenRowBackground = 0;

		public ActivityListAdapter(Context context,	List<ActivityItem> items) 
		{
			super(context,R.layout.activity_sensor_data_portrait_list_item_new, items);
			mContext = context;
			mItems = items;

			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			oddRowBackground = getActivity().getResources().getColor(R.color.overview_datalist_list_even_row_background);
			evenRowBackground = getActivity().getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white);
		}

		@Override
		public int getItemViewType(int position) {
			// Positions beyond the item list report the overview type.
			return position < mItems.size() ? mItems.get(position).viewType
					: ActivityItem.OVERVIEW;
		}

		@Override
		public int getViewTypeCount() {
			return ActivityItem.NUMBER_OF_VIEWS;
		}
		
		/**
		 * Rebuilds the display date format after the user changed it; rows redrawn afterwards use
		 * it.
		 */
		public void setDateFormat()
		{
			dateFormat2 = new SimpleDateFormat(com.obbetia.connect.healthmanager.core.util.Constants.DATE_FORMAT, Locale.getDefault());
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ActivityItem activityItem = mItems.get(position);
			ActivityItemHolder activityItemHolder = null;
			
			// Overview and header layouts are initialized only when freshly inflated; a recycled
			// view of those types is returned as it is.
			if (convertView == null) 
			{
	            activityItemHolder = new ActivityItemHolder();
		
				if (activityItem.viewType == ActivityItem.OVERVIEW) 
				{
					convertView = mInflater.inflate(R.layout.activity_overview_layout, parent, false);
					mOverviewLayout = (LinearLayout) convertView.findViewById(R.id.layoutOverview);
					// Overview views are bound first, because the graph setup calls
					// setGraphViewProperty on views bound here.
					initOverviewLayout();
					initFilterGraphDataListLayout();
				} 
				else if (activityItem.viewType == ActivityItem.LIST_HEADER) 
				{
					convertView = mInflater.inflate(R.layout.activity_list_header_layout, parent, false);
					mDataHeaderLayout = (LinearLayout) convertView.findViewById(R.id.layoutDatalistHeaderActivity);
					initializeDatalistVariables();
				}
				else if(activityItem.viewType == ActivityItem.LIST)
				{
					convertView = mInflater.inflate(R.layout.activity_sensor_data_portrait_list_item_new, parent, false); 
					activityItemHolder.date = (TextView) convertView.findViewById(R.id.label_date);
					activityItemHolder.steps = (TextView) convertView.findViewById(R.id.label_steps);
					activityItemHolder.distance = (TextView) convertView.findViewById(R.id.label_distance);
					activityItemHolder.target = (TextView) convertView.findViewById(R.id.label_target);
					activityItemHolder.layoutArrow = (LinearLayout)convertView.findViewById(R.id.layoutGridArrow);
					activityItemHolder.layout = (LinearLayout) convertView.findViewById(R.id.activityListRootLayout);
					activityItemHolder.viewDataListDate = convertView.findViewById(R.id.viewDataListDate);
					activityItemHolder.viewDataListSteps = convertView.findViewById(R.id.viewDataListSteps);
					activityItemHolder.viewDataListDistance = convertView.findViewById(R.id.viewDataListDistance);
				}
				convertView.setTag(activityItemHolder);
			} else 
			{  
				if(activityItem.viewType == ActivityItem.LIST)
				{
					activityItemHolder = (ActivityItemHolder) convertView.getTag();
				}
			}
			
			if(activityItem.viewType == ActivityItem.LIST)
			{    
				String strDate="";
				try 
				{
					 strDate = activityItem.measurement.getMeasurementDate();
					
					activityDate = dateFormat1.parse(strDate);
					strDate = dateFormat2.format(activityDate);
					
					// Steps and distance are turned into text here and parsed back to numbers for
					// formatting below.
					temp = activityItem.measurement.getTotalSteps()+"";
					if(temp != null && temp.length() > 0)
					{
						strSteps = temp;
					}
					else
					{
						strSteps = "-";
					}
					
					if(com.obbetia.connect.healthmanager.core.util.Constants.METRIC_FORMAT.equals(com.obbetia.connect.healthmanager.core.util.Constants.METRIC))
					{
						temp = activityItem.measurement.getTotalDistanceKm()+"";
						if(temp != null && temp.length() > 0)
						{
							strDistance = temp;
						}
						else
						{
							strDistance = "-";
						}
					}
					else
					{
						temp = activityItem.measurement.getTotalDistanceMiles()+"";
						if(temp != null && temp.length() > 0)
						{
							strDistance = temp;
						}
						else
						{
							strDistance = "-";
						}
					}
				} 
				catch (ParseException e) 
				{
					Log.e(TAG, "getView()", e);
					log.error("getView() - ", e);
				}

				// Odd positions get one row colour with separators in the other, and even
				// positions the reverse.
				if ((position % 2) != 0) 
				{
					color = oddRowBackground;
					activityItemHolder.viewDataListDate.setBackgroundColor(evenRowBackground);
					activityItemHolder.viewDataListSteps.setBackgroundColor(evenRowBackground);
					activityItemHolder.viewDataListDistance.setBackgroundColor(evenRowBackground);
				} 
				else 
				{
					color = evenRowBackground;
					activityItemHolder.viewDataListDate.setBackgroundColor(oddRowBackground);
					activityItemHolder.viewDataListSteps.setBackgroundColor(oddRowBackground);
					activityItemHolder.viewDataListDistance.setBackgroundColor(oddRowBackground);
				}

				// set the date parameter text
				activityItemHolder.date.setBackgroundColor(color);
				activityItemHolder.date.setText(strDate);

				// set the steps parameter
				if(com.obbetia.connect.healthmanager.core.util.Constants.METRIC_FORMAT.equals(com.obbetia.connect.healthmanager.core.util.Constants.METRIC))
				{
					// Steps are printed with grouping and no decimals in the app language's
					// locale, so 12345 becomes "12,345" in an English locale; both branches are
					// the same.
					activityItemHolder.steps.setText(String.format(com.cydezo.util.Utilities.getLocale(Constants.LANGUAGE), "%,.0f", Double.valueOf(strSteps)));
				}
				else
				{
					activityItemHolder.steps.setText(String.format(com.cydezo.util.Utilities.getLocale(Constants.LANGUAGE), "%,.0f", Double.valueOf(strSteps)));
				}
				activityItemHolder.steps.setBackgroundColor(color);

				// set the distance parameter
				if(com.obbetia.connect.healthmanager.core.util.Constants.METRIC_FORMAT.equals(com.obbetia.connect.healthmanager.core.util.Constants.METRIC))
				{
					// Metric distances are rounded to two decimals and formatted for the culture,
					// so 3.456 km becomes 3.46; imperial distances are rounded the same way and
					// printed plainly.
					activityItemHolder.distance.setText(GewichtCalculations.getCulturedActivityDistance(getActivity(), Math.round(Double.parseDouble(strDistance) * 100.0) / 100.0));
				}
				else
				{
					activityItemHolder.distance.setText(""+Math.round(Float.parseFloat(strDistance) * 100.0) / 100.0);
				}
				activityItemHolder.distance.setBackgroundColor(color);

				int targetPercent = 0;
				int goalUnit = activityItem.measurement.getGoalUnit();
				
				
				if (goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps.getValue())
				{
					if(activityItem.measurement.getGoal() > 0)
					{
						targetPercent = (activityItem.measurement.getTotalSteps() * 100 / activityItem.measurement.getGoal());
					}
				} 
				else 
				{
					if(activityItem.measurement.getCalorieGoal() > 0)
					{
						targetPercent = (int) ((activityItem.measurement.getDailyCalConsumption() * 100.0) / activityItem.measurement.getCalorieGoal());
					}
				}
				
				// A calorie goal of 0 shows "-"; every other case shows the integer percentage
				// with a percent sign.
				if(goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Calories.getValue() && activityItem.measurement.getCalorieGoal()==0)
				{
					activityItemHolder.target.setText("-");
				}
				else
				{
					activityItemHolder.target.setText(String.format(com.cydezo.util.Utilities.getLocale(Constants.LANGUAGE), "%,.0f", Double.valueOf(targetPercent)) + " %");
				}
				activityItemHolder.target.setBackgroundColor(color);
				activityItemHolder.layoutArrow.setBackgroundColor(color);

				activityItemHolder.layout.setOnClickListener(this);
			}
			
			return convertView;
		}

		private void initFilterGraphDataListLayout() 
		{
			initializeGraphVariables();
			updateViewForGraph();
		}

		@Override
		public void onClick(View v) 
		{	
			int itemClickPosition = -1;
			if(v.getId()==R.id.activityListRootLayout)
			{
				itemClickPosition = mActivityList.getPositionForView(v);	

			}		

			if(itemClickPosition!=-1)
			{
				ASMeasurement item = mItems.get(itemClickPosition).measurement;
				Constants.activityContext = getActivity();

				// Takes the first two characters of the source, so a source shorter than two
				// characters throws here.
				String sourcePrefix = item.getSource().substring(0, 2);

				Log.e("sourcePrefix : ",""+sourcePrefix);

				int deviceId = item.getDeviceId();

				Log.e("deviceId : ",""+deviceId);

				if (deviceId == 0)
				{				
					// "PC" and "WE" sourced records are edited by their master id
					if(sourcePrefix.equals("PC")
							|| sourcePrefix.equals("WE"))
					{
						Bundle bundle = new Bundle();	

						bundle.putInt("id", item.getASMeasurementId());
						bundle.putInt("measurementId", item.getASMeasurementId());
						bundle.putBoolean("isUpdatedRecord", true);
						bundle.putInt("orientation", 0);
						bundle.putString("measurementSource", item.getSource());
						bundle.putInt("dataListPositionActivity", itemClickPosition);


						// Initialize a fragment transaction
						FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

						Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
						if (prev != null) 
						{
							transaction.remove(prev);
						}

						transaction.addToBackStack(null);

						// Create and show the update dialog
						DialogFragment myDialogFragment = null;
						myDialogFragment = ActivityUpdateData.newInstance("activity");

						myDialogFragment.setArguments(bundle);
						myDialogFragment.show(transaction, "dialog");

						//Set target fragment to the dialog fragment 
						myDialogFragment.setTargetFragment(ActivityFragmentNew.this, 1020);
					}
					else
					{
						ArrayList<ASMeasurementDetail> asMeasurmentDetailList = mActivitySensorDataHelper.getAllMeasurementDetailsByASMeasurementMasterId(item.getASMeasurementId());
						if(asMeasurmentDetailList != null && asMeasurmentDetailList.size() > 0)
						{
							int measuremtRecordId = asMeasurmentDetailList.get(0).getASMeasurementDetailId();
							
							Bundle bundle = new Bundle();	
							bundle.putBoolean("isUpdatedRecord", true);
							bundle .putInt("id", measuremtRecordId);
							bundle.putInt("measurementId", item.getASMeasurementId());
							bundle.putInt("orientation", 0);
							bundle.putString("measurementSource", item.getSource());
							bundle.putInt("dataListPositionActivity", itemClickPosition);
							
							// Initialize a fragment transaction
							FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

							// Find any existing fragment with the same tag, and if the fragment is one then remove from stack
							Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
							if (prev != null) 
							{
								transaction.remove(prev);
							}

							transaction.addToBackStack(null);

							// Create and show the dialog.
							DialogFragment myDialogFragment = null;
							myDialogFragment = ActivityUpdateData.newInstance("activity");

							myDialogFragment.setArguments(bundle);
							myDialogFragment.show(transaction, "dialog");

							//Set target fragment to the dialog fragment 
							myDialogFragment.setTargetFragment(ActivityFragmentNew.this, 1020);
						}
					}
				}
				else if(deviceId == com.obbetia.connect.healthmanager.core.util.Enumeration.HealthForYouDeviceId.SAS80.getValue() 
						|| deviceId == com.obbetia.connect.healthmanager.core.util.Enumeration.HealthForYouDeviceId.SAS82.getValue()
						|| deviceId == com.obbetia.connect.healthmanager.core.util.Enumeration.HealthForYouDeviceId.SAS87.getValue()
						|| deviceId == com.obbetia.connect.healthmanager.core.util.Enumeration.HealthForYouDeviceId.SAS88.getValue())
				{
					Bundle bundle = new Bundle();	

					bundle.putInt("id", item.getASMeasurementId());
					bundle.putBoolean("isUpdatedRecord", true);
					bundle.putInt("orientation", 0);
					bundle.putString("measurementSource", item.getSource());
					bundle.putInt("dataListPositionActivity", itemClickPosition);

					// Initialize a fragment transaction
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

					// Find any existing fragment with the same tag, and if the fragment is one then remove from stack
					Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
					if (prev != null) 
					{
						transaction.remove(prev);
					}

					transaction.addToBackStack(null);

					// Create and show the dialog
					DialogFragment myDialogFragment = null;
					myDialogFragment = ActivityUpdateData.newInstance("activity");

					myDialogFragment.setArguments(bundle);
					myDialogFragment.show(transaction, "dialog");

					//Set target fragment to the dialog fragment 
					myDialogFragment.setTargetFragment(ActivityFragmentNew.this, 1020);
				}
			}

		}
	}	

    /**
     * Loads one page of measurements up to an anchor id and date. The result replaces the loaded
     * list or is appended to it, according to isASMeasurementListClear. The overview is rendered
     * again when requestFrom asks for it, on the record with overViewCurrentMeasurementId when
     * that is set.
     */
    private class FetchActivityMeasurementTask extends AsyncTask<MeasurementParam, Void, ArrayList<ASMeasurement>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<ASMeasurement> doInBackground(MeasurementParam... params) {
            if (mActivitySensorDataHelper != null)
                return mActivitySensorDataHelper.getActivityMeasurmentListByMeasurementDate(
                        params[0].getId(),
                        params[0].getMeasurementDate(),
                        params[0].getLimit());
            else
                return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ASMeasurement> asMeasurementsArrayList) {
            if (asMeasurementsArrayList != null && asMeasurementsArrayList.size() > 0 && mASMeasurementsList != null) {

                // A page shorter than ten means no older records exist, so Previous is disabled.
                if (asMeasurementsArrayList.size() < 10)
                    disablePreviousButton();

                if (isASMeasurementListClear) {
                    if (mASMeasurementsList == null)
                        mASMeasurementsList = new ArrayList<>();
                    mASMeasurementsList = new ArrayList<>();
                }

                mASMeasurementsList.addAll(asMeasurementsArrayList);

                if (mASMeasurementsList.size() >= noOfMeasurements)
                    disablePreviousButton();

                if (requestFrom == Enumeration.DataRequestedFrom.OVERVIEW.getValue() || requestFrom == Enumeration.DataRequestedFrom.BOTH.getValue()) {
                    if (overViewCurrentMeasurementId != -1) {
                        for (ASMeasurement asMeasurement : mASMeasurementsList)
                            if (asMeasurement.getASMeasurementId() == overViewCurrentMeasurementId) {
                                currentPosition = mASMeasurementsList.indexOf(asMeasurement);
                                break;
                            }
                        setInitialData(currentPosition);
                    } else
                        setInitialData(currentPosition);
                }
            } else {
                // Nothing older was found: the position increment made by onPreviousClick is
                // undone.
                disablePreviousButton();
                currentPosition--;
            }
            enableDisableArrows();

            if (mASMeasurementsList.size() <= 0) {
                hideTextViewForNoData();
            }

            requestFrom = -1;
        }
    }

    /**
     * Fetches the chart averages for the current tab in the background: for a single day in Day
     * mode, for the date range otherwise. It then draws the bars, or the empty graph when nothing
     * was found.
     */
    private class FetchGraphDataTask extends AsyncTask<GraphDataClass, Void, ArrayList<ActivitySensorAverage>> {
        private GraphDataClass graphData = null;

        @Override
        protected ArrayList<ActivitySensorAverage> doInBackground(GraphDataClass... graphData) {
            if (mActivitySensorDataHelper != null) {
                // The request is kept so that onPostExecute knows which view the averages belong
                // to.
                this.graphData = graphData[0];
                if (graphData[0].getType().equals("Day")) {
                    return mActivitySensorDataHelper.getChartGraphDataForDayMode(
                            graphData[0].getGraphType(),
                            graphData[0].getStartDate());
                } else {
                    return mActivitySensorDataHelper.getChartGraphData(
                            graphData[0].getType(),
                            graphData[0].getGraphType(),
                            graphData[0].getStartDate(),
                            graphData[0].getEndDate());
                }
            } else
                return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ActivitySensorAverage> graphDatas) {
            ActivityFragmentNew.this.graphDatas.clear();

            if (graphDatas != null && graphDatas.size() > 0) {

                ActivityFragmentNew.this.graphDatas.addAll(graphDatas);
                isGraphReset = true;
                setXAxisLabels(ActivityFragmentNew.this.graphDatas, graphData.getType());
                setYAxisLabels(ActivityFragmentNew.this.graphDatas, graphData.getType());

            } else {
                emptyGraphViewData();
            }
        }
    }

    /**
     * Asks the SAS87 service to set the watch time and display settings. The time format is 0 when
     * TIME_FORMAT starts with "24-hours" and 1 otherwise; the unit is 0 for metric and 1 for
     * anything else.
     */
    private class SAS87_setTime extends AsyncTask<Void,Void,Void>
    {
        int unitValue;
        int timeformat;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent intent = new Intent(getActivity(), ScannerServiceSAS87.class);
                if (Constants.TIME_FORMAT.startsWith("24-hours")) {
                    timeformat = 0;
                } else if (Constants.TIME_FORMAT.startsWith("12-hours")) {
                    timeformat = 1;
                } else {
                    timeformat = 1;
                }
                unitValue = !Constants.METRIC_FORMAT.equals(Constants.METRIC) ? 1 : 0;

                intent.putExtra("SAS87_UnitValue", unitValue);
                intent.putExtra("SAS87_TimeFormat", timeformat);
                intent.putExtra("SAS87_setTime", true);
                getActivity().startService(intent);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }
    }

    /**
     * Same request for the SAS82 watch, with the extras named for it.
     */
    private class SAS82_setTime extends AsyncTask<Void,Void,Void>
    {
        int unitValue;
        int timeformat;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent intent = new Intent(getActivity(), ScannerServiceSAS82.class);
                if (Constants.TIME_FORMAT.startsWith("24-hours")) {
                    timeformat = 0;
                } else if (Constants.TIME_FORMAT.startsWith("12-hours")) {
                    timeformat = 1;
                } else {
                    timeformat = 1;
                }
                unitValue = !Constants.METRIC_FORMAT.equals(Constants.METRIC) ? 1 : 0;

                intent.putExtra("SAS82_UnitValue", unitValue);
                intent.putExtra("SAS82_TimeFormat", timeformat);
                intent.putExtra("SAS82_setTime", true);
                getActivity().startService(intent);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }
    }

    /**
     * Same request for the SAS80 watch, with the extras named for it.
     */
    private class SAS80_setTime extends AsyncTask<Void,Void,Void>
    {
        int unitValue;
        int timeformat;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent intent = new Intent(getActivity(), ScannerService.class);
                if (Constants.TIME_FORMAT.startsWith("24-hours")) {
                    timeformat = 0;
                } else if (Constants.TIME_FORMAT.startsWith("12-hours")) {
                    timeformat = 1;
                } else {
                    timeformat = 1;
                }
                unitValue = !Constants.METRIC_FORMAT.equals(Constants.METRIC) ? 1 : 0;

                intent.putExtra("SAS80_UnitValue", unitValue);
                intent.putExtra("SAS80_TimeFormat", timeformat);
                intent.putExtra("SAS80_setTime", true);
                getActivity().startService(intent);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }
    }

    /**
     * Fetches the periods that hold data for the given granularity and rebuilds the tabs and the
     * current mode's tab ranges from them. It then selects a tab, which loads the data list and
     * draws the graph; with no periods it draws the empty graph.
     */
    private class FetchGraphMeasurementTask extends AsyncTask<String, Void, ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData>> {

        @Override
        protected ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> doInBackground(String... strings) {

            if (mActivitySensorDataHelper != null) {
                // Header ranges are only read while the paired watch is not transferring data in the background
                if (sharedPreferences.getString("sas80_MACAdress", null) != null) {
                    if ((ScannerService.AnalogWatchConnected && !Constants.isBackgroundDataTrasnferSAS80) || (!ScannerService.AnalogWatchConnected))
                        return mActivitySensorDataHelper.getActivityGraphHeaderRanges(Constants.USER_ID, strings[0]);
                } else if (sharedPreferences.getString("sas82_MACAdress", null) != null) {
                    if ((ScannerServiceSAS82.AnalogWatchConnected && !Constants.isBackgroundDataTrasnferSAS82) || (!ScannerServiceSAS82.AnalogWatchConnected))
                        return mActivitySensorDataHelper.getActivityGraphHeaderRanges(Constants.USER_ID, strings[0]);
                } else if (sharedPreferences.getString("sas87_MACAdress", null) != null) {
                    if ((ScannerServiceSAS87.AnalogWatchConnected && !Constants.isBackgroundDataTrasnferSAS87) || (!ScannerServiceSAS87.AnalogWatchConnected))
                        return mActivitySensorDataHelper.getActivityGraphHeaderRanges(Constants.USER_ID, strings[0]);
                } else if (sharedPreferences.getString("sas88_MACAdress", null) != null) {
                    if ((ScannerServiceSAS88.AnalogWatchConnected && !Constants.isBackgroundDataTrasnferSAS88) || (!ScannerServiceSAS88.AnalogWatchConnected))
                        return mActivitySensorDataHelper.getActivityGraphHeaderRanges(Constants.USER_ID, strings[0]);
                } else
                    return mActivitySensorDataHelper.getActivityGraphHeaderRanges(Constants.USER_ID, strings[0]);
                return null;
            } else
                return null;

        }

        @Override
        protected void onPostExecute(ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> graphDates) {

            // All four tab-range lists are cleared, not only the current mode's, so a mode switch
            // never reads ranges built for another mode.
            if (graphDateClassesForDay == null)
                graphDateClassesForDay = new ArrayList<>();
            else
                graphDateClassesForDay.clear();

            if (graphDateClassesForWeek == null)
                graphDateClassesForWeek = new ArrayList<>();
            else
                graphDateClassesForWeek.clear();

            if (graphDateClassesForMonth == null)
                graphDateClassesForMonth = new ArrayList<>();
            else
                graphDateClassesForMonth.clear();

            if (graphDateClassesForYear == null)
                graphDateClassesForYear = new ArrayList<>();
            else
                graphDateClassesForYear.clear();

            if (mTabLayout == null)
                mTabLayout = new TabLayout(getActivity());
            else
                mTabLayout.removeAllTabs();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            if (graphDates != null && graphDates.size() > 0) {

                ArrayList<String> recordDates = mActivitySensorDataHelper.getActivitySensorDates(Constants.USER_ID);
                ArrayList<GraphDateClass> labelDates = new ArrayList<>();

                // Tab ranges run from the first period with data up to today.
                labelDates.addAll(GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDates.get(0).getDate(), simpleDateFormat.format(Calendar.getInstance().getTime()), recordDates));

                // Tabs are added from the last label to the first, and each mode's list is filled
                // in the same loop, so tab k and list entry k describe the same range.
                for (int i = labelDates.size() - 1; i > -1; i--) {

                    if (currentGraphModeText.equals("Day"))
                        graphDateClassesForDay.add(labelDates.get(i));
                    else if (currentGraphModeText.equals("Week"))
                        graphDateClassesForWeek.add(labelDates.get(i));
                    else if (currentGraphModeText.equals("MONTH"))
                        graphDateClassesForMonth.add(labelDates.get(i));
                    else if (currentGraphModeText.equals("Year"))
                        graphDateClassesForYear.add(labelDates.get(i));

                    TabLayout.Tab tab = mTabLayout.newTab();
                    tab.setTag(i);
                    tab.setText(labelDates.get(i).getShowDate());
                    mTabLayout.addTab(tab, false);
                }

                // After new data or when there was none before, the last tab is selected. After an
                // edit changed a date, the previous tab is kept unless it exceeds the label count;
                // otherwise the last tab is selected.
                if (isNoDataForGraphAndDatalist || isRecordUpdatedForGraphAndDatalist) {
                    lastSelectedTab = labelDates.size() - 1;
                } else {
                    if (isRecordDateUpdated) {
                        if (lastSelectedTab > labelDates.size())
                            lastSelectedTab = labelDates.size() - 1;
                    } else
                        lastSelectedTab = labelDates.size() - 1;
                }

                // The 50 ms delay lets the new tabs attach before one is selected. Selecting it
                // runs onTabSelected, which loads the data list and draws the graph; the graph is
                // drawn once more here after the goal is refreshed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (lastSelectedTab >= mTabLayout.getTabCount()) {
                            lastSelectedTab = mTabLayout.getTabCount() - 1;
                        }
                        if (mTabLayout.getTabCount() != 0) {
                            mTabLayout.getTabAt(lastSelectedTab != -1 ? lastSelectedTab : 0).select();
                        }

                        isGraphReset = true;
                        setGoalUnitAndValue();
                        fillData(currentSelectedGraph);
                    }
                }, 50);

                isNoDataForGraphAndDatalist = false;


            } else {
                // No periods: the graph is drawn empty and the next build with data will select
                // the last tab.
                isNoDataForGraphAndDatalist = true;
                lastSelectedTab = 0;
                graphDatas.clear();
                emptyGraphViewData();
            }

        }
    }
}
