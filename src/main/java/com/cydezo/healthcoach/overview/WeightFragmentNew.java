package com.cydezo.healthcoach.overview;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.json.WeightGraphData;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.navigation.MyGoalsFragment;
import com.cydezo.healthcoach.widget.CustomGauge;
import com.cydezo.healthcoach.widget.GraphView;
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.BleApi;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDateClass;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import androidx.appcompat.widget.Toolbar;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.healthcoach.settings.SettingsInfoScreen;
import com.cydezo.util.HFYAppCompatActivity;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Objects;
import androidx.core.content.ContextCompat;
import com.obbetia.connect.healthmanager.core.json.GaugeMultiRange;
import android.util.Log;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import android.text.TextUtils;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.dalnenor.bleapi.BleUtilities;
import java.util.Date;
import com.cydezo.util.GraphDataClass;
import android.util.DisplayMetrics;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import org.achartengine.util.MathHelper;
import org.json.JSONArray;
import org.json.JSONException;
import com.dalnenor.bleapi.events.AnotherScaleFound;
import com.dalnenor.bleapi.events.GetLiveWeight;
import com.dalnenor.bleapi.events.MeasurementCompleted;
import com.dalnenor.bleapi.events.MeasurementInsert;
import com.dalnenor.bleapi.events.MeasurementReceived;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.squareup.otto.Subscribe;
import java.util.Collections;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.cydezo.healthcoach.widget.GraphTitle;
import android.Manifest;
import android.graphics.Bitmap;
import android.widget.Toast;
import com.cydezo.util.Utilities;

/**
 * The fragment is its own click listener for the previous and next arrows, share, add and target
 * controls that initializeOverviewVariables wires to it.
 */
@SuppressWarnings("deprecation")
public class WeightFragmentNew extends Fragment implements View.OnClickListener {


    //Declaration of all viewtypes used
    private class WeightItem implements Comparable<WeightItem> {
        /**
         * Row kinds for mWeightItems: the adapter picks a layout per viewType, getViewTypeCount
         * returns NUMBER_OF_VIEWS, and DEFAULT_SIZE is the count of fixed rows (overview and
         * header) that sit in front of every measurement row and that clearWeightItems keeps.
         */
        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;
        public static final int NUMBER_OF_VIEWS = 3;
        public static final int DEFAULT_SIZE = 2;

        /**
         * Null for the two fixed rows; only LIST rows carry a measurement.
         */
        public ScaleMeasurement measurement;
        public int viewType;

        public WeightItem(ScaleMeasurement measurement, int view) {
            this.measurement = measurement;
            this.viewType = view;
        }

        /**
         * Orders measurement rows newest first by whole seconds: raw timestamps of 2,000,000 and
         * 5,000,000 become 2,000 and 5,000, so comparing the earlier one against the later one
         * gives 3,000 and the earlier one sorts after. Against a non-LIST item the answer is
         * always 1, which places this item after it.
         */
        @Override
        public int compareTo(WeightItem another) {

            if (another.viewType == WeightItem.LIST) {
                return (int) (another.measurement.getMeasurementTimeStamp() / 1000 - this.measurement.getMeasurementTimeStamp() / 1000);
            } else {
                return 1;
            }

        }
    }

    private static final String TAG = "WeightFragmentNew";

    /**
     * Tracker screen id passed to ApplicationMgmt.setTrackerScreenName in onCreateView, one above
     * the overview screen's id.
     */
    public static final int TAG_ID = OverviewScreenNew.TAG_ID + 1;
    private final Logger log = LoggerFactory.getLogger(WeightFragmentNew.class);
    /**
     * Keys for the four chart types; the code elsewhere writes the same values as literals, so
     * currentSelectedGraph only ever holds "Weight", "Bodyfat", "Water" or "Muscle".
     */
    private final String BODY_FAT = "Bodyfat";
    private final String BMI = "BMI";
    private final String WEIGHT = "Weight";
    private final String WATER = "Water";
    private final String MUSCLE = "Muscle";
    private final int RECORDS_LIMIT = 50;
    private final int OVERVIEW_RECORDS_LIMIT = 10;
    /**
     * Graph period codes; currentGraphMode takes the same numbers (0 day, 1 week, 2 month, 3 year,
     * -1 none) as plain literals in the spinner listener and loadChart.
     */
    private final int GRAPHWEEK = 1;
    private final int GRAPHDAY = 0;
    private final int GRAPHMONTH = 2;
    private final int GRAPHYEAR = 3;
    private final int GRAPHNONE = -1;
    /**
     * Graph points built by setXAxisLabels, one WeightGraphData per reading or time slot, later
     * merged into the period's slot list that becomes graphDataList.
     */
    ArrayList<WeightGraphData> arrWeightGraphData;
    private ImageButton btnAddNewData;
    JSONObject chart;
    Context context;
    private FragmentTransaction fragmentTransaction;
    /**
     * Series handed to weightGraphView; rebuilt from JSON by setXAxisLabels and
     * emptyGraphViewData.
     */
    ArrayList<GraphData> graphDataList;
    /**
     * Y-axis bounds and step, set by setYAxisLabels or emptyGraphViewData and applied by
     * setGraphViewProperty.
     */
    int graphMaxRange;
    int graphMinRange;
    int graphYGap;
    LinearLayout includeHeader;
    /**
     * Set by the label builders; true only for the hourly day chart and passed to
     * weightGraphView.setDayMode.
     */
    boolean isDayMode;
    LinearLayout llShareHeader;
    private LinearLayout lnrGraphMainLayout;
    private LinearLayout lnrShare;
    private RelativeLayout rlShareView;
    String strWeightGraphData;
    /**
     * Value of the graph's target line; setGoalValue copies goal into it and emptyGraphViewData
     * sets it to 0 for charts other than weight.
     */
    int targetValue;
    private TextView txtBMIMeasurement;
    private TextView txtBMIValue;
    private TextView txtBigBubDesc;
    private TextView txtBodyFatLabel;
    private TextView txtBodyFatValue;
    private TextView txtDiffToLastMsrValue;
    private TextView txtMuscleLabel;
    private TextView txtMuscleValue;
    private TextView txtWaterLabel;
    private TextView txtWaterValue;
    private TextView txtWeightDate;
    private TextView txtWeightHeaderValue;
    private TextView txtWeightMeasurement;
    private TextView txtWeightTargetDesc;
    private TextView txtWeightTargetValue;
    private TextView txtWeightTime;
    private CustomGauge weightGauge;
    GraphView weightGraphView;
    private TextView weightWHOValue;
    private View weightFragment = null;
    private ListView mScaleList;
    private WeightListAdapter mAdapter;
    private ImageView imgRedirectToTarget;
    private LinearLayout mGraphLayout;

    private Typeface robotoBoldCondensed;
    private Typeface robotoCondensedRegular;
    private View viewDateTimeDivider;
    private LinearLayout lnrWeightGraphType;
    private UserDataHelper userDataHelper;
    private GewichtDataHelper mWeightDataHelper = null;
    private LinearLayout mDataGridHeader;
    private LinearLayout mDataHeaderLayout;
    private TextView mFooterButton;
    private LinearLayout mOverviewLayout;
    private LinearLayout mLayoutWhite;
    private View mDatalistFooterview = null;
    private TextView tvMeasurementTimestamp = null;
    private TextView tvCurrentWeightValue = null;
    private TextView tvCurrentWeightUnit = null;
    private TextView tvCurrentBMIValue = null;
    private TextView tvCurrentBMIText = null;
    private TextView tvCurrentBodyfatValue = null;
    private TextView tvCurrentBodyfatText = null;
    private TextView tvCurrentWaterValue = null;
    private TextView tvCurrentWaterText = null;
    private TextView tvCurrentMuscleValue = null;
    private TextView tvCurrentMuscleText = null;
    private TextView tvWeightDataListDate = null;
    private TextView tvWeightDataListWeightUnit = null;
    private TextView tvWeightDataListBMI = null;
    private TextView tvWeightDataListTime = null;
    private TextView txtDiffToLastMsrLabel = null;
    private TextView tvWeightDataListWeightUnitForStickyHeader = null;
    private TextView tvWeightDataListDateForStickyHeader = null;
    private TextView tvWeightDataListBMIForStickyHeader = null;
    private ImageView imgWeightPrevious = null;
    private ImageView imgWeightNext = null;
    private LinearLayout layoutWeightPrevious = null;
    private LinearLayout layoutWeightNext = null;
    private RelativeLayout connectionStatusLayoutWeight = null;
    private TextView tvLastConnectedDeviceText = null;
    private TextView tvLastConnectedDeviceTimestamp = null;
    private ImageView imgConnectionIndicatorDevice = null;
    /**
     * newDecimalFormat formats for the current default locale and oldDecimalFormat for the locale
     * before the last initDecimalFormat(false), so setNumbers can parse text shown under the old
     * locale and show it again under the new one.
     */
    private Typeface mDigitalTypeFace = null;
    private DecimalFormatSymbols newSymbols = null;
    private DecimalFormatSymbols oldSymbols = null;
    private DecimalFormat newDecimalFormat = null;
    private DecimalFormat oldDecimalFormat = null;

    /**
     * Created with the constructing thread's Looper; posting through it defers work until the
     * current callback, such as a spinner pick or a task result, has returned.
     */
    private Handler mHandler = new Handler();
    /**
     * Values of the measurement at currentPosition, filled by setInitialData; userWeight is in kg
     * or lb per Constants.METRIC_FORMAT.
     */
    private double userBmiData = 0, userWaterData = 0, userMuscleData = 0, userBodyFatData = 0;
    private double userWeight = 0;
    /**
     * Raw time of the newest stored measurement, the starting point for reloads after data or
     * scale updates.
     */
    private String strLastTimestamp = "";
    private MyGoalsFragment myGoalsFragment;
    private LinearLayout graphLayout = null;
    /**
     * Screen width in pixels divided by 320, e.g. 1080 px gives 3.375.
     */
    private float multiplicationFactor = 0;
    private ArrayAdapter<String> spinnerGraphModeAdapter = null;
    private ArrayAdapter<String> spinnerGraphTypeAdapter = null;
    private TabLayout mTabLayout = null;
    private Spinner spinnerWeightGraphMode = null;
    private Spinner spinnerWeightGraphType = null;
    /**
     * The spinner adapters are built on these same array instances, so initializeGraphArray
     * rewriting the elements plus notifyDataSetChanged relabels the spinners without new adapters.
     * The order is fixed: mode 0 day to 3 year, type 0 weight, 1 body fat, 2 water, 3 muscle,
     * matching the spinner listeners.
     */
    private String mGraphType[] = new String[4];
    private String mGraphMode[] = new String[4];
    /**
     * Last chart rows delivered by FetchGraphDataTask; cleared and refilled in place on each fetch
     * and reused after a date format change.
     */
    private ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> graphDatas = new ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData>();
    /**
     * One period list per graph mode, each entry the start and end of one tab;
     * FetchGraphMeasurementTask fills only the active mode's list so that tab i matches entry i.
     */
    private ArrayList<GraphDateClass> graphDateClassesForDay = null;
    private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
    private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
    private ArrayList<GraphDateClass> graphDateClassesForYear = null;
    /**
     * currentSelectedGraph picks the measure shown; currentGraphModeText is the mode label set at
     * once on a spinner pick and picks the period list; currentGraph is the same label set
     * afterwards on the handler and drives the x-axis layout; currentGraphType is the first
     * argument of the tab range query; currentGraphMode is the code passed to the chart query.
     */
    private String currentSelectedGraph = WEIGHT;
    private String currentGraphModeText = "Week";
    private String currentGraph = "Week";
    private String currentGraphType = "Day";
    private int currentGraphMode = GRAPHNONE;
    /**
     * lastSelectedTab is the tab FetchGraphMeasurementTask reselects after rebuilding the tabs;
     * currentTab is the tab whose period every list and chart fetch uses.
     */
    private int lastSelectedTab = 0;
    private int currentTab = 0;
    /**
     * When true, setXAxisLabels builds a fresh set of zero-valued slots for the period and then
     * clears the flag.
     */
    private boolean isGraphReset = true;

    private boolean isNotificationReceived = false;
    /**
     * Measurements for the overview arrows, newest at index 0; filled a page of ten at a time, so
     * it can hold fewer entries than noOfMeasurements.
     */
    private ArrayList<ScaleMeasurement> mWeightMeasurementList = new ArrayList<ScaleMeasurement>();
    /**
     * Count of stored measurements in the selected tab's period; setFooterView shows the load-more
     * footer while fewer rows than this are listed.
     */
    private int datalistTotalMeasurements = 0;

    /**
     * Index into mWeightMeasurementList of the measurement shown in the overview; 0 is the newest,
     * the previous arrow raises it and the next arrow lowers it.
     */
    private int currentPosition = 0;
    private TextView txtShare;
    private SharedPreferences sharedPreferences = null;

    LinearLayout llShareContent;
    /**
     * Which screen part a pending FetchWeightMeasurementTask serves; its result redraws the
     * overview only for OVERVIEW or BOTH, and the task resets this to -1.
     */
    private int requestFrom = -1;
    /**
     * Total number of stored measurements, counted by the data helper or adjusted on inserts and
     * deletes; the previous arrow hides when currentPosition + 1 equals it.
     */
    private int noOfMeasurements = 0;
    /**
     * Color and drawable resource ids indexed by status band: four bands for BMI and body fat,
     * three for water and muscle, filled by initializeStatusColors.
     */
    private int[] bmiBodyfatColors = new int[4];
    private int[] waterMuscleColors = new int[3];
    private int[] bmiBodyfatImages = new int[4];
    private int[] waterMuscleImages = new int[3];
    private ImageView ivCurrentBMIBackground = null;
    private ImageView ivCurrentBodyfatBackground = null;
    private ImageView ivCurrentWaterBackground = null;
    private ImageView ivCurrentMuscleBackground = null;

    private ImageView ivBMIPercentage = null;
    private ImageView ivBodyfatPercentage = null;
    private ImageView ivWaterPercentage = null;
    private ImageView ivMusclePercentage = null;
    /**
     * While true the mode spinner ignores selection callbacks; the type spinner's first callback
     * restores the saved mode and clears it.
     */
    private boolean isFirstTime = true;
    private BleApi mBleApi = null;
    /**
     * Raised again on measurement events and in onResume; onGetLiveWeight only clears it.
     */
    private boolean isFirstTimeLiveWeight = true;
    boolean isTargetLineDisplay;
    /**
     * Best scale candidate found by connectToNearestScale; kept across events, so later scans are
     * compared against it.
     */
    private DeviceClientRelationship scaleToConnect = new DeviceClientRelationship();
    /**
     * Id of the measurement shown before a reload, so reload tasks can show the same one again at
     * its new index.
     */
    private int overViewCurrentMeasurementId = -1;
    /**
     * Set when data changed under the graph; lets FetchGraphMeasurementTask keep lastSelectedTab
     * and lets a tab reselection run selectTab again.
     */
    private boolean isRecordUpdatedForGraphAndDatalist = false;
    private List<WeightItem> mWeightItems = new ArrayList<>();
    private boolean isRecordDateUpdated = false;
    /**
     * True until a tab range query returns periods; while true FetchGraphMeasurementTask selects
     * the last tab.
     */
    private boolean isNoDataForGraphAndDatalist = true;
    private ImageView imgShare, imgScrollToTop = null;
    private List<Integer> mStepsColorList = new ArrayList<>();
    private int goalUnit = 0;
    private String separator = null;
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * Target weight rounded to whole units of the shown unit; drawn as the target line and
     * included in the y range.
     */
    private int goal;
    /**
     * Saved mode spinner position, default 1 (week), written in onPause and restored in onResume.
     */
    int graphModeSelection = 1;
    private CommonDataHelper commonDataHelper = null;
    /**
     * Passed to weightGraphView as the x label skip and gap; each graph period sets its own pair.
     */
    int stepSkipFromX = 0, xGapCalculate = 0;
    /**
     * Set when a share waits on the storage permission, so onRequestPermissionsResult can resume
     * it.
     */
    boolean isShareStopByPermission = false;

    @Override
    public void onCreate(Bundle arg0) {
        // Keeps the hosting activity as the context for later use.
        super.onCreate(arg0);
        context = getActivity();
    }

    /**
     * Builds the fragment's root view. The order matters: the data helpers exist before
     * displayToolbar reads user details through them, the sticky header and footer views are
     * looked up before the scroll listener and addFooterView use them, and the two fixed rows go
     * into mWeightItems before the adapter receives the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        weightFragment = inflater.inflate(R.layout.scale_fragment, container, false);
        // Locks the host activity to portrait while this screen is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        commonDataHelper = new CommonDataHelper(getActivity());
        userDataHelper = new UserDataHelper();

        displayToolbar();

        // Both formats start from the same locale, so setNumbers has an old format even before any
        // language change.
        initDecimalFormat(true);
        PackageManager mPackageManager = getActivity().getPackageManager();
        // Only devices with Bluetooth LE get a BleApi; when getInstance throws, the error is
        // logged and mBleApi stays null, which onPause and onResume check before use.
        if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
                // Sets data transfer mode 2 on the scale link; onPause and the target redirect set
                // mode 0 before disconnecting.
                mBleApi.setScaleDataTransferMode(2);
            } catch (BleNotEnableException e) {
                log.error("Ble feature is not enabled." + e.getMessage());
                e.printStackTrace();
            } catch (BleNotSupportedException e) {
                log.error("Ble feature is not supported. " + e.getMessage());
                e.printStackTrace();
            }
        }

        // The locale's decimal separator from resources; a "," makes the target texts switch their
        // dots to commas.
        separator = getResources().getString(R.string.separator);
        multiplicationFactor = getMultiplicationFactor();
        mWeightDataHelper = new GewichtDataHelper(getActivity());

        // Private preferences holding the last connected scale's name, MAC, connection flag and
        // time, read by setConnectionStatus and showSelectedScaleDevices.
        sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

        mDigitalTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/digital-7.ttf");

        initializeStatusColors();
        initializeConnectionStatusVariables();
        initializeDataListingVariables();


        // The two fixed rows always occupy positions 0 and 1; measurement rows are only ever added
        // after them.
        mWeightItems = new ArrayList<>();
        mWeightItems.add(new WeightItem(null, WeightItem.OVERVIEW));
        mWeightItems.add(new WeightItem(null, WeightItem.LIST_HEADER));

        mScaleList = (ListView) weightFragment.findViewById(R.id.scaleList);
        // The footer is added before setAdapter, which older ListView versions require for header
        // and footer views.
        mScaleList.addFooterView(mDatalistFooterview);

        mFooterButton.setVisibility(View.GONE);
        mLayoutWhite.setVisibility(View.VISIBLE);

        // The sticky column header shows once the first visible row is past position 0, i.e. the
        // overview row has scrolled off.
        mScaleList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (i > 0) {
                    mDataGridHeader.setVisibility(View.VISIBLE);
                    imgScrollToTop.setVisibility(View.GONE);
                } else {
                    imgScrollToTop.setVisibility(View.GONE);
                    mDataGridHeader.setVisibility(View.GONE);
                }
            }
        });

        // The adapter holds the same mWeightItems list, so changes to it followed by
        // notifyDataSetChanged redraw the rows.
        mAdapter = new WeightListAdapter(getActivity(), mWeightItems);

        mScaleList.setAdapter(mAdapter);
        mScaleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // displays the weight update dialog
                if (position > WeightItem.DEFAULT_SIZE) {
                    ScaleMeasurement measurement = mWeightItems.get(position).measurement;
                    Constants.IS_NEW_TASK = true;
                    Constants.activityContext = getActivity();

                    Bundle bundleValues = new Bundle();
                    bundleValues.putBoolean("isUpdatedRecord", false);
                    bundleValues.putInt("id", measurement.getScaleMeasurementID());
                    bundleValues.putInt("orientation", 0);
                    // The dialog receives the position less the two fixed rows and the overview
                    // index, and returns them with its result.
                    bundleValues.putInt("dataListPosition", position - WeightItem.DEFAULT_SIZE);
                    bundleValues.putInt("currentPosition", currentPosition);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // Any dialog already tagged "dialog" is removed in the same transaction so
                    // only one edit dialog exists; show commits the transaction with its back
                    // stack entry.
                    Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    // Create and show the dialog.
                    DialogFragment weightDialog = WeightUpdateData.newInstance("weight");
                    weightDialog.setArguments(bundleValues);
                    weightDialog.show(ft, "dialog");
                    // Request code 1002 routes the dialog's update or delete result to
                    // onActivityResult here.
                    weightDialog.setTargetFragment(WeightFragmentNew.this, 1002);
                }
            }
        });
        // Lets the first FetchWeightMeasurementTask result, started from initOverviewLayout, draw
        // the overview.
        requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();
        return weightFragment;
    }

    /**
     * Sets the activity toolbar for this screen: title, info button, and either the stored profile
     * picture or the user's initials, falling back to "G" when either name is missing or empty;
     * names starting with "a" and "b" give "AB". It also loads the two Roboto typefaces that the
     * spinner adapters and graph labels use later, so it must run before the overview row is laid
     * out, and tints the action bar and status bar with the weight color.
     */
    private void displayToolbar() {
        Toolbar mToolBar = getActivity().findViewById(R.id.toolbar);
        ImageView ivInfo = mToolBar.findViewById(R.id.ivInfo);
        ivInfo.setVisibility(View.VISIBLE);
        mToolBar.setVisibility(View.VISIBLE);
        TextView tvToolbarTitle = mToolBar.findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.lblWeight_toolbar));
        tvToolbarTitle.setAllCaps(true);
        tvToolbarTitle.setTextColor(Color.WHITE);

        tvToolbarTitle.setGravity(Gravity.LEFT);

        TextView userNames = mToolBar.findViewById(R.id.initials);
        userNames.setVisibility(View.VISIBLE);
        UserDetails userdetails = userDataHelper.getCurrentUserDetails(Constants.USER_ID);
        String encodedImage = commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);
        ImageView imgProfile = mToolBar.findViewById(R.id.ibProfile);
        // A non-empty encoded picture string is decoded into a bitmap and replaces the initials
        // view.
        if (encodedImage != null && !encodedImage.equals("")) {
            imgProfile.setImageBitmap(com.obbetia.connect.healthmanager.core.util.Utilities.StringToBitMap(encodedImage));
            imgProfile.setVisibility(View.VISIBLE);
            userNames.setVisibility(View.GONE);
        } else {
            imgProfile.setVisibility(View.GONE);
            userNames.setVisibility(View.VISIBLE);

            if (userdetails.getFirstName() != null && userdetails.getLastName() != null && !userdetails.getLastName().equals("") && !userdetails.getFirstName().equals("")) {
                userNames.setVisibility(View.VISIBLE);

                String firstNameInitial = userdetails.getFirstName().substring(0, 1).toUpperCase();
                String lastNameInitial = userdetails.getLastName().substring(0, 1).toUpperCase();
                userNames.setText(firstNameInitial + lastNameInitial);
            } else {
                userNames.setVisibility(View.VISIBLE);
                userNames.setText("G");
            }
        }
        Typeface roboto_bold_condensed = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Bold.ttf");
        if (mToolBar != null) {
            tvToolbarTitle.setTypeface(roboto_bold_condensed);
        }
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        robotoCondensedRegular = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Regular.ttf");

        robotoBoldCondensed = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Bold.ttf");
        // The host must be a TabbedActivity with a support action bar; requireNonNull throws
        // otherwise.
        Objects.requireNonNull(((TabbedActivity) getActivity()).getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_weight)));

        Objects.requireNonNull(((TabbedActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white);

        // Status bar coloring needs API 21, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_weight));
        }

        // The info button opens SettingsInfoScreen at checkpoint 0.
        ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingsInfoScreen.class);
                intent.putExtra("currentCheckpoint", 0);
                startActivity(intent);
            }
        });
    }

    /**
     * on click of the view.
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Routes clicks from the overview panel: the arrows step through measurements, share first
        // checks the storage permission, add opens the new-record dialog, and the target icon
        // opens the goals screen after stopping the scale link.
        switch (v.getId()) {
            case R.id.layoutWeightPrevious:
                onPreviousClick(true);
                break;

            case R.id.layoutWeightNext:
                onNextClick(true);
                break;

            case R.id.imgShare:
            case R.id.txtShare:
                try {
                    // Without the permission, isPermissionStorageAllow sets
                    // isShareStopByPermission and onRequestPermissionsResult later calls
                    // shareView.
                    if (isPermissionStorageAllow()) {
                        shareView();
                    }
                } catch (Exception e) {
                    log.error("Unable to share", e);
                }
                break;

            case R.id.btnAddNewData:
                openDataEditScreen();
                break;

            case R.id.imgRedirectToTarget:
                // One MyGoalsFragment is created lazily and reused; isAdded keeps it from being
                // pushed twice.
                if (myGoalsFragment == null) {
                    myGoalsFragment = new MyGoalsFragment();
                }
                if (!myGoalsFragment.isAdded()) {
                    if (mBleApi != null) {
                        mBleApi.setScaleDataTransferMode(0);
                        mBleApi.forceDisconnect();
                    }
                    ((HFYAppCompatActivity) getActivity()).pushFrg(myGoalsFragment);
                }
                break;
        }
    }


    /**
     * private method to handle fetch of previous data.
     *
     * @param isShowProgressDialog boolean
     */
    private void onPreviousClick(boolean isShowProgressDialog) {
        // Steps to the next older measurement. The flag is true for a user click, which raises
        // currentPosition first; false only redraws. When the index passes the loaded list, the
        // next ten older entries are requested and the task's result shows them; otherwise the
        // entry is shown at once and the graph tab follows it. With ten loaded, position 9 becomes
        // 10, which is past index 9 and starts the fetch.
        if (mWeightMeasurementList != null && mWeightMeasurementList.size() > 0) {
            if (isShowProgressDialog)
                currentPosition = currentPosition + 1;
            if (currentPosition > mWeightMeasurementList.size() - 1) {
                MeasurementParam param = new MeasurementParam();
                // The cursor is the id and time of the oldest loaded entry, so the new page
                // continues right after it.
                param.setId(mWeightMeasurementList.get(mWeightMeasurementList.size() - 1).getScaleMeasurementID());
                param.setMeasurementTime(mWeightMeasurementList.get(mWeightMeasurementList.size() - 1).getMeasurementTime());
                param.setLimit(10);
                requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();
                new WeightFragmentNew.FetchWeightMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
            } else {
                setInitialData(currentPosition);
                enableDisableArrows();
                if (isShowProgressDialog) {
                    if (mWeightMeasurementList != null && mWeightMeasurementList.size() > 0) {
                        if (currentPosition >= 0) {
                            if (currentPosition < mWeightMeasurementList.size()) {
                                ScaleMeasurement weight = mWeightMeasurementList.get(currentPosition);
                                // index stays 0 when currentGraph holds none of the four mode
                                // labels.
                                int index = 0;
                                if (currentGraph == "Day") {
                                    index = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, weight.getMeasurementTime());
                                } else if (currentGraph == "Week") {
                                    index = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, weight.getMeasurementTime());
                                } else if (currentGraph == "MONTH") {
                                    index = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, weight.getMeasurementTime());
                                } else if (currentGraph == "Year") {
                                    index = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, weight.getMeasurementTime());
                                }
                                // The tab containing the measurement's time is selected 200 ms
                                // later on mHandler; select also fires onTabSelected, which calls
                                // selectTab as well.
                                if (index != currentTab) {
                                    currentTab = index;
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mTabLayout.getTabAt(currentTab).select();
                                            selectTab(currentTab);
                                        }
                                    }, 200);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            disableNextButton();
            disablePreviousButton();
            disableDividerView();
        }
    }

    /**
     * private method to handle fetch of next data.
     *
     * @param isShowProgressDialog boolean
     */
    private void onNextClick(boolean isShowProgressDialog) {
        // Steps to the next newer measurement; a user click lowers currentPosition first. Stepping
        // past the newest (0 to -1) resets the index to 0 without redrawing, and
        // enableDisableArrows then hides the next arrow.
        if (isShowProgressDialog)
            currentPosition = currentPosition - 1;
        if (currentPosition > -1) {
            setInitialData(currentPosition);
            if (isShowProgressDialog) {
                if (mWeightMeasurementList != null && mWeightMeasurementList.size() > 0) {
                    if (currentPosition >= 0) {
                        if (currentPosition < mWeightMeasurementList.size()) {
                            ScaleMeasurement weight = mWeightMeasurementList.get(currentPosition);
                            int index = 0;
                            if (currentGraph == "Day") {
                                index = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, weight.getMeasurementTime());
                            } else if (currentGraph == "Week") {
                                index = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, weight.getMeasurementTime());
                            } else if (currentGraph == "MONTH") {
                                index = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, weight.getMeasurementTime());
                            } else if (currentGraph == "Year") {
                                index = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, weight.getMeasurementTime());
                            }
                            if (index != currentTab) {
                                currentTab = index;
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTabLayout.getTabAt(currentTab).select();
                                        selectTab(currentTab);
                                    }
                                }, 200);
                            }
                        }
                    }
                }
            }
        } else {
            currentPosition = 0;
        }
        enableDisableArrows();
    }

    /**
     * To fetch previous data.
     */
    private class MeasurementParam {
        /**
         * Paging cursor for FetchWeightMeasurementTask: the id and time to start from and how many
         * entries to load. An id of -1 with an end-of-day time loads the newest page.
         */
        private int id;
        private String measurementTime;
        private int limit;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMeasurementTime() {
            return measurementTime;
        }

        public void setMeasurementTime(String measurementTime) {
            this.measurementTime = measurementTime;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }
    }

    /**
     * Saves the mode spinner position, stops scale data transfer, disconnects and restarts
     * scanning, then leaves the notification bus so scale events no longer reach this fragment
     * while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // spinnerWeightGraphMode exists only once the overview row has been inflated.
        graphModeSelection = spinnerWeightGraphMode.getSelectedItemPosition();
        if (mBleApi != null) {
            mBleApi.setScaleDataTransferMode(0);
            mBleApi.forceDisconnect();
            mBleApi.startScanning();
        }
        BleApi.getNotificationInstance().unregister(this);
    }

    /**
     * Re-reads the separator and rotates the decimal formats for a possibly changed locale, adds
     * measurements saved on the live weight screen, sets BLE transfer mode 2, restores the saved
     * graph mode and the connection status, and registers on the bus last.
     */
    @Override
    public void onResume() {
        super.onResume();
        separator = getResources().getString(R.string.separator);
        if (getActivity() != null) {
            initDecimalFormat(false);
            isFirstTimeLiveWeight = true;
            // The live weight screen leaves its inserted ids in Constants; the flag is cleared
            // before use so they are added only once.
            if (Constants.isFromLiveWeightScreen) {
                Constants.isFromLiveWeightScreen = false;
                // Adds the measurements inserted on the live weight screen
                addMeasurementIntoListAfterLiveWeight(Constants.mInsertedMeasurmentList);
            }
            if (mWeightDataHelper == null) {
                mWeightDataHelper = new GewichtDataHelper(getActivity());
            }
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                try {
                    if (mBleApi == null) {
                        mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
                    }
                    if (mBleApi != null) {
                        mBleApi.setScaleDataTransferMode(2);
                    }
                } catch (BleNotEnableException e) {
                    log.error("Ble feature is not enabled." + e.getMessage());
                    e.printStackTrace();
                } catch (BleNotSupportedException e) {
                    log.error("Ble feature is not supported." + e.getMessage());
                    e.printStackTrace();
                }
            }
            if (spinnerWeightGraphMode != null) {
                // isFirstTime makes the mode spinner's listener ignore the callback that this
                // restored selection may produce.
                isFirstTime = true;
                spinnerWeightGraphMode.setSelection(graphModeSelection);
            }
            setConnectionStatus();
        }
        BleApi.getNotificationInstance().register(this);
    }

    /**
     * Updates the labels of the sticky header.
     */
    private void updateViewForStickyHeader() {
        // Relabels the sticky header after a language or unit change; each view may still be null
        // before the header is looked up.
        if (getActivity() != null) {
            if (tvWeightDataListDateForStickyHeader != null) {
                tvWeightDataListDateForStickyHeader.setText(R.string.Datalist_lblDateTime);
            }
            if (tvWeightDataListBMIForStickyHeader != null)
                tvWeightDataListBMIForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_BMI);
            if (tvWeightDataListWeightUnitForStickyHeader != null) {
                // The weight column shows lb when the unit setting is imperial and kg otherwise.
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    tvWeightDataListWeightUnitForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
                } else {
                    tvWeightDataListWeightUnitForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
                }
            }
        }
    }

    /**
     * this method is used to update view of data list
     */
    private void updateViewForDataList() {
        // Relabels the in-list column header; its views exist only after row 1 has been inflated.
        if (getActivity() != null) {
            if (tvWeightDataListDate != null)
                tvWeightDataListDate.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);
            if (tvWeightDataListBMI != null)
                tvWeightDataListBMI.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_BMI);
            if (tvWeightDataListWeightUnit != null) {
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    tvWeightDataListWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
                } else {
                    tvWeightDataListWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
                }
            }
        }
    }

    /**
     * This method is used to update the views present on graph tab
     */
    private void updateViewForGraph() {
        // Reloads the spinner texts into the shared arrays and lets both adapters redraw them.
        if (getActivity() != null) {
            initializeGraphArray();
            if (spinnerGraphModeAdapter != null) {
                spinnerGraphModeAdapter.notifyDataSetChanged();
            }
            if (spinnerGraphTypeAdapter != null) {
                spinnerGraphTypeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Relabels the overview's unit and measure captions; each view is checked because the overview
     * row may not be inflated yet.
     */
    private void updateViewForOverview() {
        if (getActivity() != null) {
            if (tvCurrentWeightUnit != null) {
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    tvCurrentWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
                } else {
                    tvCurrentWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
                }
            }
            if (txtWeightMeasurement != null) {
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    txtWeightMeasurement.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
                } else {
                    txtWeightMeasurement.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
                }
            }
            if (tvCurrentBMIText != null)
                tvCurrentBMIText.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_BMI);
            if (tvCurrentWaterText != null)
                tvCurrentWaterText.setText(com.obbetia.connect.healthmanager.core.R.string.ScaleGraph_Type_Water);
            if (tvCurrentBodyfatText != null) {
                tvCurrentBodyfatText.setText(com.obbetia.connect.healthmanager.core.R.string.ScaleGraph_Type_Bodyfat);
            }
            if (tvCurrentMuscleText != null) {
                tvCurrentMuscleText.setText(com.obbetia.connect.healthmanager.core.R.string.ScaleGraph_Type_Muscle);
            }
        }
    }

    /**
     * Initializes the decimal formats for the default locale; otherwise keeps the current one as the old format.
     */
    private void initDecimalFormat(boolean isNeedToFormatBoth) {
        // With true, both formats are created for the current locale. With false, the current
        // format becomes the old one and a fresh one is made, so a value shown as "1.234,5" under
        // a German locale can be parsed by the old format and shown as "1,234.5" under English.
        // The pattern "#,##0.0" with HALF_UP keeps one decimal, e.g. 72.46 becomes "72.5".
        if ((isNeedToFormatBoth)) {
            newSymbols = new DecimalFormatSymbols(Locale.getDefault());
            newDecimalFormat = new DecimalFormat("#,##0.0");
            newDecimalFormat.setDecimalFormatSymbols(newSymbols);
            newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);

            oldSymbols = new DecimalFormatSymbols(Locale.getDefault());
            oldDecimalFormat = new DecimalFormat("#,##0.0");
            oldDecimalFormat.setDecimalFormatSymbols(oldSymbols);
            oldDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        } else {
            oldSymbols = newSymbols;
            oldDecimalFormat = newDecimalFormat;

            newSymbols = new DecimalFormatSymbols(Locale.getDefault());
            newDecimalFormat = new DecimalFormat("#,##0.0");
            newDecimalFormat.setDecimalFormatSymbols(newSymbols);
            newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        }
    }


    /**
     * Looks up the overview panel's views inside mOverviewLayout and sets up the BMI gauge. The
     * gauge has eight steps, each colored band followed by a white separator, with widths 12, 1,
     * 37, 1, 36, 1, 11, 1 that add up to the total weight of 100; the color list, the width list
     * and the range list keep that same order. It needs mOverviewLayout, so it only runs from
     * initOverviewLayout.
     */
    private void initializeOverviewVariables() {

        mStepsColorList = new ArrayList<>();
		mStepsColorList.add(ContextCompat.getColor((getActivity()), R.color.indicator_blue));
		mStepsColorList.add(ContextCompat.getColor((getActivity()), com.obbetia.connect.healthmanager.core.R.color.white));
		mStepsColorList.add(ContextCompat.getColor((getActivity()), R.color.indicator_green));
		mStepsColorList.add(ContextCompat.getColor((getActivity()), com.obbetia.connect.healthmanager.core.R.color.white));
		mStepsColorList.add(ContextCompat.getColor((getActivity()), R.color.indicator_yellow));
		mStepsColorList.add(ContextCompat.getColor((getActivity()), com.obbetia.connect.healthmanager.core.R.color.white));
		mStepsColorList.add(ContextCompat.getColor((getActivity()), R.color.indicator_red));
        mStepsColorList.add(ContextCompat.getColor((getActivity()), R.color.indicator_red));

        weightGauge = mOverviewLayout.findViewById(R.id.weightGauge);

        weightGauge.setStartValue(1);
        weightGauge.setEndValue(76);
        weightGauge.setSteps(8);
        weightGauge.setIsRoundCorner(true);
        weightGauge.setStepsColorList(mStepsColorList);
        weightGauge.setTotalWeight(100);

        List<Integer> mWeightList = new ArrayList<>();
		mWeightList.add(12);
		mWeightList.add(1);
		mWeightList.add(37);
		mWeightList.add(1);
		mWeightList.add(36);
		mWeightList.add(1);
		mWeightList.add(11);
		mWeightList.add(1);

        weightGauge.setWeightList(mWeightList);
        // The gauge rests at its start value of 1 until setInitialData sets a BMI.
        weightGauge.setValue(1);

        // BMI range per gauge segment; the empty ranges belong to the white separator segments
        ArrayList<GaugeMultiRange> multiRanges = new ArrayList<>();
        multiRanges.add(new GaugeMultiRange(1.7, 18.5));
        multiRanges.add(new GaugeMultiRange(0.0,0.0));
        multiRanges.add(new GaugeMultiRange(18.51, 24.9));
        multiRanges.add(new GaugeMultiRange(0.0,0.0));
        multiRanges.add(new GaugeMultiRange(24.91, 29.9));
        multiRanges.add(new GaugeMultiRange(0.0,0.0));

        // Only the top band's upper bound depends on the unit setting: 75.6 for metric and 75.8
        // for imperial.
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
        {
            multiRanges.add(new GaugeMultiRange(29.91, 75.6));
        } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
        {
            multiRanges.add(new GaugeMultiRange(29.91, 75.8));
        }

        multiRanges.add(new GaugeMultiRange(0.0,0.0));

        weightGauge.setArrGaugeMultiRange(multiRanges);

        tvMeasurementTimestamp = (TextView) mOverviewLayout.findViewById(R.id.tvWeightCurrentTimestamp);
        tvCurrentWeightValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentWeightValue);
        tvCurrentWeightUnit = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentWeightUnit);
        tvCurrentBMIValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentBMIValue);
        tvCurrentBMIText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentBMIText);
        tvCurrentBodyfatValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentBodyfatValue);
        tvCurrentBodyfatText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentBodyfatText);
        tvCurrentWaterValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentWaterValue);
        tvCurrentWaterText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentWaterText);
        tvCurrentMuscleValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentMuscleValue);
        tvCurrentMuscleText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentMuscleText);
        txtDiffToLastMsrLabel = (TextView) mOverviewLayout.findViewById(R.id.txtDiffToLastMsrLabel);
        imgRedirectToTarget = (ImageView) mOverviewLayout.findViewById(R.id.imgRedirectToTarget);
        imgWeightPrevious = (ImageView) mOverviewLayout.findViewById(R.id.imgWeightPrevious);
        imgWeightNext = (ImageView) mOverviewLayout.findViewById(R.id.imgWeightNext);
        layoutWeightPrevious = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutWeightPrevious);
        layoutWeightNext = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutWeightNext);
        ivBMIPercentage = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentBMIPercent);
        ivBodyfatPercentage = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentBodyfatPercent);
        ivWaterPercentage = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentWaterPercent);
        ivMusclePercentage = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentMusclePercent);
        ivCurrentBMIBackground = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentBMIBackground);
        ivCurrentBodyfatBackground = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentBodyfatBackground);
        ivCurrentWaterBackground = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentWaterBackground);
        ivCurrentMuscleBackground = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentMuscleBackground);
        viewDateTimeDivider = mOverviewLayout.findViewById(R.id.viewDateTimeDivider);

        // The five current values use the digital typeface loaded in onCreateView.
        tvCurrentWeightValue.setTypeface(mDigitalTypeFace);
        tvCurrentBMIValue.setTypeface(mDigitalTypeFace);
        tvCurrentBodyfatValue.setTypeface(mDigitalTypeFace);
        tvCurrentWaterValue.setTypeface(mDigitalTypeFace);
        tvCurrentMuscleValue.setTypeface(mDigitalTypeFace);

        layoutWeightPrevious.setOnClickListener(this);
        layoutWeightNext.setOnClickListener(this);
        imgRedirectToTarget.setOnClickListener(this);

        weightWHOValue = (TextView) mOverviewLayout.findViewById(R.id.weightWHOValue);
        txtWeightDate = (TextView) mOverviewLayout.findViewById(R.id.txtWeightDate);
        txtWeightTime = (TextView) mOverviewLayout.findViewById(R.id.txtWeightTime);
        txtWeightHeaderValue = (TextView) mOverviewLayout.findViewById(R.id.txtWeightHeaderValue);
        txtWeightMeasurement = (TextView) mOverviewLayout.findViewById(R.id.txtWeightMeasurement);
        txtBigBubDesc = (TextView) mOverviewLayout.findViewById(R.id.txtBigBubDesc);
        txtDiffToLastMsrValue = (TextView) mOverviewLayout.findViewById(R.id.txtDiffToLastMsrValue);
        txtWeightTargetValue = (TextView) mOverviewLayout.findViewById(R.id.txtWeightTargetValue);
        txtWeightTargetDesc = (TextView) mOverviewLayout.findViewById(R.id.txtWeightTargetDesc);
        txtBodyFatLabel = (TextView) mOverviewLayout.findViewById(R.id.txtBodyFatLabel);
        txtBodyFatValue = (TextView) mOverviewLayout.findViewById(R.id.txtBodyFatValue);
        txtMuscleLabel = (TextView) mOverviewLayout.findViewById(R.id.txtMuscleLabel);
        txtMuscleValue = (TextView) mOverviewLayout.findViewById(R.id.txtMuscleValue);
        txtWaterLabel = (TextView) mOverviewLayout.findViewById(R.id.txtWaterLabel);
        txtWaterValue = (TextView) mOverviewLayout.findViewById(R.id.txtWaterValue);
        txtBMIMeasurement = (TextView) mOverviewLayout.findViewById(R.id.txtBMIMeasurement);
        txtBMIValue = (TextView) mOverviewLayout.findViewById(R.id.txtBMIValue);
        btnAddNewData = (ImageButton) mOverviewLayout.findViewById(R.id.btnAddNewData);
        btnAddNewData.setOnClickListener(this);
        imgShare = (ImageView) mOverviewLayout.findViewById(R.id.imgShare);
        // Share icon and text are tinted with the weight color; handleShareView later switches
        // them between active and grey.
        imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChange(getActivity(), (getResources().getColor(R.color.hfy_weight))));
        txtShare = (TextView) mOverviewLayout.findViewById(R.id.txtShare);
        txtShare.setTextColor(getResources().getColor(R.color.hfy_weight));
        rlShareView = (RelativeLayout) mOverviewLayout.findViewById(R.id.rlShareView);
        lnrShare = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrShare);
        imgShare.setOnClickListener(this);
        txtShare.setOnClickListener(this);

        includeHeader = (LinearLayout) mOverviewLayout.findViewById(R.id.includeHeader);
        // Sharing starts disabled; setInitialData enables it once a measurement is shown.
        handleShareView(false);
        weightWHOValue.setText(getResources().getString(R.string.no_values_available));
        weightGraphView = (GraphView) mOverviewLayout.findViewById(R.id.weightGraphView);
        lnrWeightGraphType=(LinearLayout)mOverviewLayout.findViewById(R.id.lnrWeightGraphType);
        lnrGraphMainLayout=(LinearLayout)mOverviewLayout.findViewById(R.id.lnrGraphMainLayout);

        // Starts empty so setGraphViewProperty has a list before any chart data arrives.
        graphDataList=new ArrayList<GraphData>();
    }

    private void initializeDatalistVariables() {

        // Binds the in-list header row's captions; runs when the adapter inflates row 1.
        tvWeightDataListDate = (TextView) mDataHeaderLayout.findViewById(R.id.tvWeightDataListDate);
        tvWeightDataListTime = (TextView) mDataHeaderLayout.findViewById(R.id.tvWeightDataListTime);
        tvWeightDataListWeightUnit = (TextView) mDataHeaderLayout.findViewById(R.id.tvWeightDataListWeightUnit);
        tvWeightDataListBMI = (TextView) mDataHeaderLayout.findViewById(R.id.tvWeightDataListBMI);
        updateViewForDataList();
    }

    private void initializeGraphVariables() {
        // Sets up the graph controls inside the overview row: empty period lists, the tab
        // listener, both spinners with the regular Roboto typeface, then initializeChart, which
        // starts the first tab range fetch in week view.
        initializeGraphArray();

        graphDateClassesForDay=new ArrayList<GraphDateClass>();
        graphDateClassesForWeek=new ArrayList<GraphDateClass>();
        graphDateClassesForMonth=new ArrayList<GraphDateClass>();
        graphDateClassesForYear=new ArrayList<GraphDateClass>();

        graphLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.graphLayout);

        mTabLayout = (TabLayout) mOverviewLayout.findViewById(R.id.slidingTabsWeight);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab change fetches the data list and the chart for that tab's period.
                currentTab = tab.getPosition();
                selectTab(currentTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting only refreshes when a record was added, edited or deleted, and
                // clears both flags afterwards.
                if (isRecordDateUpdated || isRecordUpdatedForGraphAndDatalist) {
                    selectTab(currentTab);
                    isRecordDateUpdated = false;
                    isRecordUpdatedForGraphAndDatalist = false;
                }
            }
        });

        spinnerWeightGraphMode = (Spinner) mOverviewLayout.findViewById(R.id.spinnerWeightGraphMode);
        spinnerWeightGraphType = (Spinner) mOverviewLayout.findViewById(R.id.spinnerWeightGraphType);

        // Both adapters cast the spinner item view to TextView, so the item layouts need a
        // TextView as their root.
        spinnerGraphModeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_graph_mode_weight, mGraphMode) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(robotoCondensedRegular);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(robotoCondensedRegular);
                return v;
            }
        };
        spinnerGraphTypeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_graph_type_weight, mGraphType) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(robotoCondensedRegular);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(robotoCondensedRegular);
                return v;
            }
        };


        spinnerWeightGraphMode.setAdapter(spinnerGraphModeAdapter);
        spinnerWeightGraphType.setAdapter(spinnerGraphTypeAdapter);

        // The first chart fetch starts before the spinner listeners are set.
        initializeChart();

        spinnerWeightGraphMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Each branch sets the mode label and query type at once and starts the tab range
                // fetch; the posted runnable then sets currentGraph and resets currentGraphMode
                // once this callback returns, ahead of the task's onPostExecute on the same
                // thread. Day, week and month end with mode -1 and year with mode 2 for the later
                // chart query, so picking year queries tabs with ("MONTH", "Year").
                if (!isFirstTime) {
                    if (i == 0) {
                        currentGraphType = "Day";
                        currentGraphModeText = "Day";
                        currentGraphMode = 0;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "Day";
                                currentGraphMode = -1;
                            }
                        });
                    } else if (i == 1) {
                        currentGraphType = "Day";
                        currentGraphModeText = "Week";
                        currentGraphMode = 1;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "Week";
                                currentGraphMode = -1;
                            }
                        });
                    } else if (i == 2) {
                        currentGraphType = "Day";
                        currentGraphModeText = "MONTH";
                        currentGraphMode = 2;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "MONTH";
                                currentGraphMode = -1;
                            }
                        });
                    } else if (i == 3) {
                        currentGraphType = "MONTH";
                        currentGraphModeText = "Year";
                        currentGraphMode = 3;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "Year";
                                currentGraphMode = 2;
                            }
                        });
                    }
                    // doInBackground reads params[0] as the {type, mode label} pair; loadChart
                    // passes a plain String[] that varargs wraps into the same shape.
                    String currentGraphString[] = {currentGraphType, currentGraphModeText};
                    new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{currentGraphString});
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerWeightGraphType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // After the first callback, a pick sets the measure and redraws the chart for the
                // current tab without refetching the tabs.
                if (!isFirstTime) {
                    if (i == 0) {
                        currentSelectedGraph = "Weight";
                    } else if (i == 1) {
                        currentSelectedGraph = "Bodyfat";
                    } else if (i == 2) {
                        currentSelectedGraph = "Water";
                    } else if (i == 3) {
                        currentSelectedGraph = "Muscle";
                    }
                    isGraphReset = true;
                    fillData(currentSelectedGraph);
                } else {
                    // first callback comes from the initial layout: restore the saved graph mode instead
                    spinnerWeightGraphMode.setSelection(graphModeSelection);
                    isFirstTime = false;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Fills the spinner label arrays in place from resources. The weight label names kg or lb; if
     * the unit setting is neither, element 0 keeps its earlier text.
     */
    private void initializeGraphArray() {
        mGraphMode[0] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Day);
        mGraphMode[1] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Week);
        mGraphMode[2] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Month);
        mGraphMode[3] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Year);
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
            mGraphType[0] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.graph_weight_kg);
        else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
            mGraphType[0] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.graph_weight_lb);
        mGraphType[1] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BodyfatGraph_YAxis_Title);
        mGraphType[2] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.WaterGraph_YAxis_Title);
        mGraphType[3] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.MuscleGraph_YAxis_Title);
    }


    private void initializeChart() {
        // The goal is set first so the first chart's target line and y range include it.
        setGoalValue();
        loadChart();
    }


    private void initializeDataListingVariables() {
        // Inflates the list footer and makes a click on it load the next page of rows for the
        // current tab: the rows end one second before the oldest listed measurement, so a row at
        // 10:15:00 gives an end of 10:14:59, and start at the tab's own start. Up to 50 more rows
        // are appended by FetchWeightMeasurementTaskForDatalistByDate.
        mDatalistFooterview = ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.footer_layout, mScaleList, false);
        mFooterButton = (TextView) mDatalistFooterview
                .findViewById(R.id.tvFooterView);
        mLayoutWhite = (LinearLayout) mDatalistFooterview
                .findViewById(R.id.layoutWhite);

        mDatalistFooterview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // More than the two fixed rows means there is at least one measurement row to page
                // from.
                if (mWeightItems.size() > 2) {
                    SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    GraphDateClass tempGraphDateClassObj = new GraphDateClass();

                    Calendar c = Calendar.getInstance();
                    try {
                        c.setTime(sd.parse(mWeightItems.get(mWeightItems.size() - 1).measurement.getMeasurementTime()));
                        c.set(Calendar.SECOND, (c.get(Calendar.SECOND) - 1));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    tempGraphDateClassObj.setEndDate(sd.format(c.getTime()));
                    if (currentGraphModeText.equals("Day")) {
                        tempGraphDateClassObj.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("Week")) {
                        tempGraphDateClassObj.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("MONTH")) {
                        tempGraphDateClassObj.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("Year")) {
                        tempGraphDateClassObj.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());
                    }

                    // Nothing is fetched when the mode label matches no period list and the start
                    // stays unset.
                    if (tempGraphDateClassObj.getStartDate() != null && tempGraphDateClassObj.getEndDate() != null
                            && !tempGraphDateClassObj.getStartDate().equals("") && !tempGraphDateClassObj.getEndDate().equals(""))
                        new FetchWeightMeasurementTaskForDatalistByDate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tempGraphDateClassObj);

                }
            }
        });

    }

    private void initializeConnectionStatusVariables() {
        // Looks up views that live in the fragment root rather than in list rows: the connection
        // status bar, the sticky column header and the scroll-to-top button, which moves the list
        // back to position 0.
        connectionStatusLayoutWeight = (RelativeLayout) weightFragment.findViewById(R.id.connectionStatusLayoutWeight);
        tvLastConnectedDeviceText = (TextView) weightFragment
                .findViewById(R.id.tvLastConnectedDeviceText);
        tvLastConnectedDeviceTimestamp = (TextView) weightFragment
                .findViewById(R.id.tvLastConnectedDeviceTimeStamp);
        imgConnectionIndicatorDevice = (ImageView) weightFragment
                .findViewById(R.id.imgConnectionIndicatorDevice);

        mDataGridHeader = (LinearLayout) weightFragment.findViewById(R.id.dataGridHeader);
        imgScrollToTop = (ImageView) weightFragment.findViewById(R.id.img_scroll_to_top);

        initializeStickyDataListVariable();
        mDataGridHeader.setVisibility(View.GONE);
        imgScrollToTop.setVisibility(View.GONE);
        imgScrollToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScaleList.setSelection(0);
            }
        });

    }

    private void initializeStickyDataListVariable() {
        tvWeightDataListDateForStickyHeader = (TextView) mDataGridHeader
                .findViewById(R.id.tvWeightDataListDate);
        tvWeightDataListWeightUnitForStickyHeader = (TextView) mDataGridHeader
                .findViewById(R.id.tvWeightDataListWeightUnit);
        tvWeightDataListBMIForStickyHeader = (TextView) mDataGridHeader
                .findViewById(R.id.tvWeightDataListBMI);
        updateViewForStickyHeader();
    }

    private String getLastScaleMeasurementTimestamp() {
        // format date time
        String lastMeasurementTimeStamp = "";
        // Returns the newest stored measurement time moved to 23:59:59 of its day, so a time of
        // 08:30:00 becomes 23:59:59 on the same date, or "" when there is none or parsing fails.
        // Used as the first page cursor so every measurement of that day is included.
        String dateTimeStampFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateTimeStampFormat,Locale.getDefault());

        try{
            if(mWeightDataHelper != null){
                String lastTimestamp = mWeightDataHelper.getLastScaleMeasurementTimestamp();
                if(lastTimestamp != null && !lastTimestamp.isEmpty()){
                    // move the last measurement's time to the end of its day
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.setTime(dateFormat.parse(lastTimestamp));
                    mCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    mCalendar.set(Calendar.MINUTE, 59);
                    mCalendar.set(Calendar.SECOND, 59);
                    lastMeasurementTimeStamp = dateFormat.format(mCalendar.getTime());
                }
            }
        }
        catch (Exception e) {
            Log.d(TAG, e.getMessage());
            log.error(TAG, e.getMessage());
        }

        return lastMeasurementTimeStamp;
    }

	private void setInitialData(int initialIndex) {
		// Draws measurement initialIndex of mWeightMeasurementList into the overview: weight,
		// target difference, BMI with gauge and WHO text, body fat, water and muscle with colored
		// markers, difference to the previous measurement and its date. An empty list or an index
		// outside it shows the no-data state instead. Any exception is logged to the logger and to
		// the detailed log, leaving the panel partly updated.
		try {
			if (mWeightMeasurementList != null && mWeightMeasurementList.size() > 0) {
				if (initialIndex < 0 || initialIndex >= mWeightMeasurementList.size()) {
					hideTextViewForNoData();
					return;
				}

				ScaleMeasurement wght = mWeightMeasurementList.get(initialIndex);

				if (wght != null) {
					userBmiData = wght.getBMI();
					userBodyFatData = wght.getBodyFatPct();
					userMuscleData = wght.getMusclePct();
					userWaterData = wght.getWaterPct();
					// The weight is taken in kg or lb to match the unit setting.
					userWeight = Constants.METRIC_FORMAT.equals(Constants.METRIC) ? wght.getWeightKg() : wght.getWeightPound();

					String mWeightCappedValueForUI1 = "" + userWeight;


					if (tvCurrentWeightValue != null) {
						if (!TextUtils.isEmpty(mWeightCappedValueForUI1)) {
							tvCurrentWeightValue.setText(GewichtCalculations.getCulturedNo(getActivity(),
									Double.valueOf(mWeightCappedValueForUI1)));

						}
					}

					// Setting current weight value and target weight value
					{
						if (txtWeightHeaderValue != null) {
							if (!TextUtils.isEmpty(mWeightCappedValueForUI1)) {
								txtWeightHeaderValue.setText(GewichtCalculations.getCulturedNo(getActivity(),
										Double.valueOf(mWeightCappedValueForUI1)));
							}

							// These two values only feed the "no target" check further down.
							double weightInKG,weightInLB;
							if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
								weightInKG = Constants.currentUserWeightSettings.getTargetWeightKG() / 2.2046;
								weightInLB = Constants.currentUserWeightSettings.getTargetWeightLB();
							} else {
								weightInKG = Constants.currentUserWeightSettings.getTargetWeightKG();
								weightInLB = Constants.currentUserWeightSettings.getTargetWeightLB();
							}

							String unit = "";

							// Target and weight are both rounded with "#.#" and commas turned into
							// dots before comparing, so a target of 70 and a weight of 70.04 both
							// read 70 and count as achieved.
							if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
								DecimalFormat df1 = new DecimalFormat("#.#");
								double targetKG = Double.valueOf(df1.format(Constants.currentUserWeightSettings.getTargetWeightKG()).replace(",", ".")).doubleValue();
								double targetLB = Double.valueOf(df1.format(Constants.currentUserWeightSettings.getTargetWeightLB()).replace(",", ".")).doubleValue();
								double measuredKG = Double.valueOf(df1.format(userWeight).replace(",", ".")).doubleValue();

								if (targetKG == measuredKG) {
									unit = getResources().getString(R.string.activity_target_achieved);
									txtWeightTargetDesc.setVisibility(View.GONE);
								}

								else if (targetLB == 0) {
									// In the metric branch the lb target decides whether a target
									// is set.
									unit = String.valueOf("" + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target));
									txtWeightTargetDesc.setVisibility(View.INVISIBLE);
								} else {
									// The sign shows the direction to the target: target 70.0 and
									// weight 72.4 give -2.4, printed as "-2.4" plus the kg unit
									// from the absolute difference to one decimal.
									double difference = targetKG - userWeight;
									unit = (difference > 0 ? "+" : "-") + String.valueOf(String.format("%.1f", Math.abs(difference))) + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);

									txtWeightTargetDesc.setVisibility(View.VISIBLE);
								}
							} else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {

								DecimalFormat df1 = new DecimalFormat("#.#");
								double targetLB = Double.valueOf(df1.format(Constants.currentUserWeightSettings.getTargetWeightLB()).replace(",", ".")).doubleValue();
								double measuredLB = Double.valueOf(df1.format(userWeight).replace(",", ".")).doubleValue();
								if (targetLB == measuredLB) {
									unit = getResources().getString(R.string.activity_target_achieved);
									txtWeightTargetDesc.setVisibility(View.INVISIBLE);
								} else if (targetLB == 0) {
									unit = String.valueOf("" + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target));
									txtWeightTargetDesc.setVisibility(View.INVISIBLE);
								} else {
									double difference = targetLB - userWeight;
									unit = (difference > 0 ? "+" : "-") + String.valueOf(String.format("%.1f", Math.abs(difference))) + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
									txtWeightTargetDesc.setVisibility(View.VISIBLE);
								}
							} else    //Empty string

							{
								unit = "";
							}


							// A zero target in either unit replaces any text built above with "no
							// target".
							if (weightInKG == 0 || weightInLB == 0) {
								unit = " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target);
								txtWeightTargetValue.setText(unit);
								txtWeightTargetDesc.setVisibility(View.INVISIBLE);
							} else {
								// With a comma separator every dot in the text becomes a comma,
								// e.g. "-2.4 kg" becomes "-2,4 kg".
								if (separator.equals(",")) {
									unit = unit.replace(".", ",");
								}
								txtWeightTargetValue.setText(unit);
								txtWeightTargetDesc.setVisibility(View.VISIBLE);
							}
						}
					}

					String  mWgth;

					weightWHOValue.setText(getResources().getString(R.string.no_values_available));

					String strBmi = "";
					// A BMI of zero or less counts as missing: "-" in black and no marker.
					if (userBmiData <= 0) {
						ivBMIPercentage.setVisibility(View.INVISIBLE);
						strBmi = "-";
						tvCurrentBMIValue.setTextColor(Color.BLACK);
					} else {
						strBmi = newDecimalFormat.format(userBmiData);
						tvCurrentBMIValue.setTextColor(getResources().getColor(getColorForStatus(userBmiData, "BMI")));
						int bmiColor = getPercentageForStatus(userBmiData, "BMI");
						// The marker moves along the bar by percent / 99 of its width; a 198 px
						// bar and percent 31 give x = 62, capped at the bar width.
						float position = (ivCurrentBMIBackground.getWidth() / 99.0F) * bmiColor;
						final float finalPosition = (position > ivCurrentBMIBackground.getWidth()) ? ivCurrentBMIBackground.getWidth() : position;
						ivBMIPercentage.setVisibility(View.VISIBLE);
						ivBMIPercentage.setImageResource(getImageForStatus(userBmiData, "BMI"));
						ivBMIPercentage.setX(finalPosition);
					}
					if (tvCurrentBMIValue != null) {
						tvCurrentBMIValue.setText(strBmi);
					}
					if (txtBMIValue != null) {
						txtBMIValue.setText(strBmi);
						// The gauge and WHO text change only for a real BMI; the formatted text is
						// parsed again with its comma turned into a dot.
						if (!strBmi.equalsIgnoreCase("-")) {
							double bmiValue = Double.parseDouble(strBmi.replace(",", "."));
							weightGauge.setValue(bmiValue);
							setWhoRange(bmiValue);
						}
					}

					String strWat = "";
					if (userWaterData <= 0) {
						strWat = "-";
						tvCurrentWaterValue.setTextColor(Color.BLACK);
					} else {
						strWat = newDecimalFormat.format(userWaterData) + "%";
						tvCurrentWaterValue.setTextColor(getResources().getColor(getColorForStatus(userWaterData, "Water")));
						LinearLayout linear        = mOverviewLayout.findViewById(R.id.lnrWaterIndicator);
						LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) linear.getLayoutParams();
						int                   margin  = params2.getMarginEnd();
						int                   padding = getPercentageForStatus(userWaterData, "Water");
						// Water markers span 0 to 98: (bar width - half the marker width) / 98 per
						// point, so a 300 px bar, a 20 px marker and percent 45 give 290 / 98 *
						// 45, about 133.2; at 98 the marker is pinned to the bar end less half the
						// row's end margin.
						float                 position1 = (ivCurrentWaterBackground.getWidth() - ivWaterPercentage.getWidth() / 2) / (float) 98 * (float) padding;
						if (padding == 98) {
							position1 = ivCurrentWaterBackground.getWidth() - ivWaterPercentage.getWidth() / 2 - margin / 2;
						}

						final float finalPosition1 = (position1 > ivCurrentWaterBackground.getWidth()) ? ivCurrentWaterBackground.getWidth() : position1;

						ivWaterPercentage.setVisibility(View.VISIBLE);
						ivWaterPercentage.setX(finalPosition1);
					}

					if (tvCurrentWaterValue != null) {
						tvCurrentWaterValue.setText(strWat);
					}
					if (txtWaterValue != null) {
						txtWaterValue.setText(strWat);
					}

					String strBf = "";
					if (userBodyFatData <= 0) {
						strBf = "-";
						tvCurrentBodyfatValue.setTextColor(Color.BLACK);
					} else {
						strBf = newDecimalFormat.format(userBodyFatData) + "%";
						tvCurrentBodyfatValue.setTextColor(getResources().getColor(getColorForStatus(userBodyFatData, "Bodyfat")));
						LinearLayout          linear       = mOverviewLayout.findViewById(R.id.lnrBodyfatIndicator);
						LinearLayout.LayoutParams params2       = (LinearLayout.LayoutParams) linear.getLayoutParams();
						int                   margin       = params2.getMarginEnd();
						int                   padding      = getPercentageForStatus(userBodyFatData, "Bodyfat");
						// Body fat uses the same 98 divisor, but the end pin applies at 99, the
						// top of the BMI and body fat scale.
						float                 position1B   = (ivCurrentBodyfatBackground.getWidth() - ivBodyfatPercentage.getWidth() / 2) / (float) 98 * (float) padding;
						if (padding == 99) {
							position1B = ivCurrentBodyfatBackground.getWidth() - ivBodyfatPercentage.getWidth() / 2 - margin / 2;
						}

						final float finalPosition1B = (position1B > ivCurrentBodyfatBackground.getWidth()) ? ivCurrentBodyfatBackground.getWidth() : position1B;

						ivBodyfatPercentage.setVisibility(View.VISIBLE);
						ivBodyfatPercentage.setX(finalPosition1B);
					}

					if (tvCurrentBodyfatValue != null) {
						tvCurrentBodyfatValue.setText(strBf);
					}
					if (txtBodyFatValue != null) {
						txtBodyFatValue.setText(strBf);
					}

					String strMu = "";
					if (userMuscleData <= 0) {
						strMu = "-";
						tvCurrentMuscleValue.setTextColor(Color.BLACK);
					} else {
						strMu = newDecimalFormat.format(userMuscleData) + "%";
						tvCurrentMuscleValue.setTextColor(getResources().getColor(getColorForStatus(userMuscleData, "Muscle")));
						LinearLayout          linear        = mOverviewLayout.findViewById(R.id.lnrMuscleIndicator);
						LinearLayout.LayoutParams params2        = (LinearLayout.LayoutParams) linear.getLayoutParams();
						int                   margin        = params2.getMarginEnd();
						int                   padding       = getPercentageForStatus(userMuscleData, "Muscle");
						// Muscle follows the water layout: 98 divisor and the end pin at 98.
						float                 position1Mu   = (ivCurrentMuscleBackground.getWidth() - ivMusclePercentage.getWidth() / 2) / (float) 98 * (float) padding;
						if (padding == 98) {
							position1Mu = ivCurrentMuscleBackground.getWidth() - ivMusclePercentage.getWidth() / 2 - margin / 2;
						}

						final float finalPosition1Mu = (position1Mu > ivCurrentMuscleBackground.getWidth()) ? ivCurrentMuscleBackground.getWidth() : position1Mu;
						ivMusclePercentage.setVisibility(View.VISIBLE);
						ivMusclePercentage.setX(finalPosition1Mu);
					}

					if (tvCurrentMuscleValue != null) {
						tvCurrentMuscleValue.setText(strMu);
					}
					if (txtMuscleValue != null) {
						txtMuscleValue.setText(strMu);
					}

					double diff;

					// The shown weight string, with a comma turned into a dot, is the base for the
					// difference to the previous measurement.
					mWgth = GewichtCalculations.getCulturedNo(getActivity(),
							userWeight).replace(",", ".");

					diff = Double.parseDouble(mWgth);

					// The previous measurement is the next older entry at initialIndex + 1: 72.4
					// now and 73.0 before give "-0.6". The oldest loaded entry shows "-" even when
					// older ones exist in storage.
					if (this.mWeightMeasurementList.size() > 1) {
						if (initialIndex == this.mWeightMeasurementList.size() - 1) {
							txtDiffToLastMsrValue.setText("-");
						} else {
							ScaleMeasurement wghtLast    = mWeightMeasurementList.get(initialIndex + 1);
							float wghtLastInKg = wghtLast.getWeightKg();
							float wghtLastInLb = wghtLast.getWeightPound();
							Log.i("-weightKg-", wghtLastInKg + " " + wghtLastInLb);
							if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
								txtDiffToLastMsrValue.setText("" +
										String.format("%.1f", diff - wghtLastInKg));
							} else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
								txtDiffToLastMsrValue.setText("" +
										String.format("%.1f",  diff - wghtLastInLb));
							}
						}
					} else {
						txtDiffToLastMsrValue.setText("-");
					}

					if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
						txtDiffToLastMsrLabel.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg));
					else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
						txtDiffToLastMsrLabel.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb));

					// Sharing is enabled now that a measurement is on screen.
					handleShareView(true);
					setMeasurementDateTime(wght);

				} else {
					hideTextViewForNoData();
				}
			} else {
				hideTextViewForNoData();
			}
		} catch (Exception e) {
			log.error(TAG + " setInitialData - error:" + e.getMessage());
			if (getActivity() != null) {
                 BleUtilities.writeDetailLogs(getActivity(), "Detailed Logs  :", TAG +
                         " setInitialData => error:" + Log.getStackTraceString(e), 1,true);
             }
		}
	}


	private void hideTextViewForNoData() {
		// Shows the no-data state: today's date and time, "-" for every value, the gauge at its
		// start value, both arrows hidden, and the target as "- " plus the unit, or "no target"
		// when the target in the shown unit is zero.
		handleShareView(false);

		tvMeasurementTimestamp.setText("");

		// Uses the app's date format and the 24- or 12-hour clock from Constants.TIME_FORMAT, in
		// the default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT);
		String           strCurDate = dateFormat.format(new Date());
		if (Constants.TIME_FORMAT.equals("24-hours")) {
			dateFormat = new SimpleDateFormat("HH:mm");
		} else {
			dateFormat = new SimpleDateFormat("hh:mm a");
		}
		String strCurTime = dateFormat.format(new Date());
		txtWeightDate.setText(strCurDate);
		txtWeightTime.setText(strCurTime);

		tvCurrentWeightValue.setText("-");
		txtWeightHeaderValue.setText("-");

		weightGauge.setValue(1.0);
		tvCurrentBMIValue.setText("-");
		txtBMIValue.setText("-");
		txtBMIValue.setTextColor(ContextCompat.getColor(getActivity(), com.gardedex.connect.HealthForYou.R.color.black));
		txtBMIMeasurement.setTextColor(ContextCompat.getColor(getActivity(), com.gardedex.connect.HealthForYou.R.color.black));
		tvCurrentBMIValue.setTextColor(Color.BLACK);

		tvCurrentBodyfatValue.setText("-");
		txtBodyFatValue.setText("-");
		tvCurrentBodyfatValue.setTextColor(Color.BLACK);

		tvCurrentWaterValue.setText("-");
		txtWaterValue.setText("-");
		tvCurrentWaterValue.setTextColor(Color.BLACK);

		tvCurrentMuscleValue.setText("-");
		txtMuscleValue.setText("-");
		tvCurrentMuscleValue.setTextColor(Color.BLACK);

		ivBMIPercentage.setVisibility(View.INVISIBLE);

		disablePreviousButton();

		disableNextButton();

		txtDiffToLastMsrValue.setText("-");
		txtDiffToLastMsrLabel.setText(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg) : getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb));


		if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {

			double weightInLB = Constants.currentUserWeightSettings.getTargetWeightLB();
			String unit       = "- ";
			if (weightInLB == 0) {
				unit = " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target);
			} else {

				unit = unit + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
			}
			txtWeightTargetValue.setText(unit);
		} else {

			double weightInKG = Constants.currentUserWeightSettings.getTargetWeightKG();
			String unit       = "- ";
			if (weightInKG == 0) {
				unit = " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target);
			} else {

				unit = unit + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
			}
			txtWeightTargetValue.setText(unit);
		}

		txtWeightTargetDesc.setVisibility(View.INVISIBLE);

		weightWHOValue.setText(getResources().getString(R.string.no_values_available));


	}

	private void disablePreviousButton() {

		// INVISIBLE keeps the arrow's space so the date row does not shift.
		layoutWeightPrevious.setVisibility(View.INVISIBLE);
		imgWeightPrevious.setImageResource(R.drawable.ico_arrow_left_scale);
	}

	private void enablePreviousButton() {

		// Showing either arrow also shows the divider between date and time.
		layoutWeightPrevious.setVisibility(View.VISIBLE);
		imgWeightPrevious.setImageResource(R.drawable.ico_arrow_left_scale);
		enableDividerView();
	}

	private void disableNextButton() {
		layoutWeightNext.setVisibility(View.INVISIBLE);
		imgWeightNext.setImageResource(R.drawable.ico_arrow_right_scale);
	}

	private void enableNextButton() {
		layoutWeightNext.setVisibility(View.VISIBLE);
		imgWeightNext.setImageResource(R.drawable.ico_arrow_right_scale);
		enableDividerView();
	}

	private void disableDividerView() {
		viewDateTimeDivider.setVisibility(View.INVISIBLE);
	}

	private void enableDividerView() {
		viewDateTimeDivider.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the date and time of the given measurement.
	 */
	private void setMeasurementDateTime(ScaleMeasurement scaleMeasurement) {
		// Formats the measurement's date into Constants.DATE_FORMAT and its time into "HH:mm" or
		// "hh:mm a" per the time setting; if the setting starts with neither, the time keeps the
		// full "yyyy-MM-dd HH:mm:ss" pattern. It skips work only when both strings are empty, and
		// a parse failure clears the date and time views and hides the divider.
		String msrDate = scaleMeasurement.getMeasurementDate();
		String msrTime = scaleMeasurement.getMeasurementTime();
		if (!(msrDate.equals("") && msrTime.equals(""))) {
			SimpleDateFormat dateFormat  = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			SimpleDateFormat timeFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			try {
				Date   date = dateFormat.parse(msrDate);
				String strDateFormat = Constants.DATE_FORMAT;
				SimpleDateFormat dateFormat1 = new SimpleDateFormat(strDateFormat, Locale.getDefault());
				msrDate = dateFormat1.format(date);
				Date   times = timeFormat.parse(msrTime);
				if (Constants.TIME_FORMAT.startsWith("24")) {
					timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				} else if (Constants.TIME_FORMAT.startsWith("12")) {
					timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
				}
				msrTime = timeFormat.format(times);
				if (tvMeasurementTimestamp != null) {
					tvMeasurementTimestamp.setText(msrDate + " " + msrTime);
					txtWeightDate.setText(msrDate);
					txtWeightTime.setText(msrTime);
					enableDividerView();
				}
			} catch (Exception exc) {
				Log.e(TAG, "setDateAndTime()", exc);
				if (tvMeasurementTimestamp != null) {
					tvMeasurementTimestamp.setText("");
					txtWeightDate.setText("");
					txtWeightTime.setText("");
					disableDividerView();
				}
			}

		}
	}


  private void initializeStatusColors()
  {
    // Resource ids per status band, in the band order used by getColorForStatus and
    // getImageForStatus: BMI and body fat low, normal, high, very high; water and muscle low,
    // normal, high.
    bmiBodyfatColors[0]     = R.color.overview_status_low_value_1;
    bmiBodyfatColors[1]     = R.color.overview_status_medium_value_1;
    bmiBodyfatColors[2]     = R.color.overview_status_high_value_1;
    bmiBodyfatColors[3]     = R.color.overview_status_veryhigh_value_1;

    bmiBodyfatImages[0]     = R.drawable.lowvalueindicator;
    bmiBodyfatImages[1]     = R.drawable.indicator_normal;
    bmiBodyfatImages[2]     = R.drawable.highvalueindicator;
    bmiBodyfatImages[3]     = R.drawable.indicator_high;

    waterMuscleColors[0]    = R.color.overview_status_low_value_2;
    waterMuscleColors[1]    = R.color.overview_status_medium_value_2;
    waterMuscleColors[2]    = R.color.overview_status_high_value_2;

    waterMuscleImages[0]    = R.drawable.lowvalueindicator;
    waterMuscleImages[1]    = R.drawable.normalvalueindicator;
    waterMuscleImages[2]    = R.drawable.indicator_normal;
  }
  public int getColorForStatus(double yValue, String graphType)
  {
    // Returns the color resource for a value's band. BMI and body fat use the thresholds in
    // columns 3, 12 and 21 of row 0 of their range tables, water columns 9 and 23, muscle 6 and
    // 20; these are the same band edges at which getPercentageForStatus changes segment. A value
    // of exactly 0 gets the first color, and an unknown type returns 0.
    int color = 0;
    GewichtCalculations gewichtCalculations = GewichtCalculations.getInstance();

    if(yValue!=0)
    {
      if ("Bodyfat".equals(graphType)) {
        double[][] bodyFatRange = gewichtCalculations.getBodyfatRange();
        if (yValue >= 0.0 && yValue <= bodyFatRange[0][3]) {
          color = bmiBodyfatColors[0];
        } else if (yValue > bodyFatRange[0][3] && yValue <= bodyFatRange[0][12]) {
          color = bmiBodyfatColors[1];
        } else if (yValue > bodyFatRange[0][12] && yValue <= bodyFatRange[0][21]) {
          color = bmiBodyfatColors[2];
        } else if (yValue > bodyFatRange[0][21]) {
          color = bmiBodyfatColors[3];
        }
      } else if ("BMI".equals(graphType)) {
        double[][] bmiRange = gewichtCalculations.getBmiRange();
        if (yValue >= 0.0 && yValue <= bmiRange[0][3]) {
          color = bmiBodyfatColors[0];
        } else if (yValue > bmiRange[0][3] && yValue <= bmiRange[0][12]) {
          color = bmiBodyfatColors[1];
        } else if (yValue > bmiRange[0][12] && yValue <= bmiRange[0][21]) {
          color = bmiBodyfatColors[2];
        } else if (yValue > bmiRange[0][21]) {
          color = bmiBodyfatColors[3];
        }
      } else if ("Water".equals(graphType)) {
        double[][] waterRange = gewichtCalculations.getWaterRange();
        if (yValue >= 0.0 && yValue <= waterRange[0][9]) {
          color = waterMuscleColors[0];
        } else if (yValue > waterRange[0][9] && yValue <= waterRange[0][23]) {
          color = waterMuscleColors[1];
        } else if (yValue > waterRange[0][23]) {
          color = waterMuscleColors[2];
        }
      } else if ("Muscle".equals(graphType)) {
        double[][] muscleRange = gewichtCalculations.getMuscleRange();
        if (yValue >= 0.0 && yValue <= muscleRange[0][6]) {
          color = waterMuscleColors[0];
        } else if (yValue > muscleRange[0][6] && yValue <= muscleRange[0][20]) {
          color = waterMuscleColors[1];
        } else if (yValue > muscleRange[0][20]) {
          color = waterMuscleColors[2];
        }
      }}
    else{
      color = bmiBodyfatColors[0];
    }

    return color;
  }
  public int getImageForStatus(double yValue, String graphType)
  {
    // Same bands as getColorForStatus but returns the marker drawable; the local named color holds
    // a drawable id.
    int color = 0;
    GewichtCalculations gewichtCalculations = GewichtCalculations.getInstance();

    if(yValue!=0)
    {
      if ("Bodyfat".equals(graphType)) {
        double[][] bodyFatRange = gewichtCalculations.getBodyfatRange();
        if (yValue >= 0.0 && yValue <= bodyFatRange[0][3]) {
          color = bmiBodyfatImages[0];
        } else if (yValue > bodyFatRange[0][3] && yValue <= bodyFatRange[0][12]) {
          color = bmiBodyfatImages[1];
        } else if (yValue > bodyFatRange[0][12] && yValue <= bodyFatRange[0][21]) {
          color = bmiBodyfatImages[2];
        } else if (yValue > bodyFatRange[0][21]) {
          color = bmiBodyfatImages[3];
        }
      } else if ("BMI".equals(graphType)) {
        double[][] bmiRange = gewichtCalculations.getBmiRange();
        if (yValue >= 0.0 && yValue <= bmiRange[0][3]) {
          color = bmiBodyfatImages[0];
        } else if (yValue > bmiRange[0][3] && yValue <= bmiRange[0][12]) {
          color = bmiBodyfatImages[1];
        } else if (yValue > bmiRange[0][12] && yValue <= bmiRange[0][21]) {
          color = bmiBodyfatImages[2];
        } else if (yValue > bmiRange[0][21]) {
          color = bmiBodyfatImages[3];
        }
      } else if ("Water".equals(graphType)) {
        double[][] waterRange = gewichtCalculations.getWaterRange();
        if (yValue >= 0.0 && yValue <= waterRange[0][9]) {
          color = waterMuscleImages[0];
        } else if (yValue > waterRange[0][9] && yValue <= waterRange[0][23]) {
          color = waterMuscleImages[1];
        } else if (yValue > waterRange[0][23]) {
          color = waterMuscleImages[2];
        }
      } else if ("Muscle".equals(graphType)) {
        double[][] muscleRange = gewichtCalculations.getMuscleRange();
        if (yValue >= 0.0 && yValue <= muscleRange[0][6]) {
          color = waterMuscleImages[0];
        } else if (yValue > muscleRange[0][6] && yValue <= muscleRange[0][20]) {
          color = waterMuscleImages[1];
        } else if (yValue > muscleRange[0][20]) {
          color = waterMuscleImages[2];
        }
      }}
    else{
      color = bmiBodyfatImages[0];
    }

    return color;
  }
  public int getPercentageForStatus(double yValue, String graphType)
  {
    // Turns a band index into a marker percent. BMI and body fat have four segments of 25 points
    // (0–24, 25–49, 50–74, 75–99), water and muscle three of 33 (0–32, 33–65, 66–98), and indexes
    // inside a segment step linearly. BMI index 5 gives (5 - 3) * 3 + 25 = 31; water index 15
    // gives (15 - 9) * 2 + 33 = 45; muscle index 25 gives (25 - 20) * 4 + 66 = 86. Index 30, above
    // the table, maps to 99 or 98.
    int range = getRangeForStatusSeekbar(yValue,graphType);
    // values outside the known bands fall back to the raw range index
    int percent = range;

    if ("Bodyfat".equals(graphType) || ("BMI".equals(graphType)))
    {

      if(range<=3)
      {
        if(range == 0)
          percent = 0;
        else if(range == 3)
          percent =24;
        else
          percent = range*8;
      }
      else if(range > 3 && range <= 12 )
      {
        if(range == 4)
          percent = 25;
        else if(range == 12)
          percent =49;
        else
          percent = (range-3)*3+25;

      }
      else if(range > 12 && range <= 21 )
      {
        if(range == 13)
          percent = 50;
        else if(range == 21)
          percent =74;
        else
          percent = (range-12)*3+50;
      }
      else if(range >21 && range <= 30 )
      {
        if(range == 22)
          percent = 75;
        else if(range == 30)
          percent =99;
        else
          percent = (range-21)*3+75;
      }
    }
    else if ("Water".equals(graphType))
    {
      if(range<=9)
      {
        if(range == 0)
          percent = 0;
        else if(range == 9)
          percent =32;
        else
          percent = range*3;

      }
      else if(range > 9 && range <= 23 )
      {
        if(range == 10)
          percent = 33;
        else if(range == 23)
          percent =65;
        else
          percent = (range-9)*2+33;
      }
      else if(range > 23 && range <= 30 )
      {
        if(range == 24)
          percent = 66;
        else if(range == 30)
          percent =98;
        else
          percent = (range-23)*4+66;
      }
    }
    else if ("Muscle".equals(graphType))
    {

      if(range<=6)
      {
        if(range == 0)
          percent = 0;
        else if(range == 6)
          percent =32;
        else
          percent = range*3;

      }
      else if(range > 6 && range <= 20 )
      {
        if(range == 7)
          percent = 33;
        else if(range == 20)
          percent =65;
        else
          percent = (range-6)*2+33;
      }
      else if(range > 20 && range <= 30 )
      {
        if(range == 21)
          percent = 66;
        else if(range == 30)
          percent =98;
        else
          percent = (range-20)*4+66;
      }
    }

    return percent ;
  }

  public int getRangeForStatusSeekbar(double yValue, String graphType)
  {
    // Finds a value's band index in row 0 of the matching range table: 0 for values above 0 and
    // below the first bound, otherwise the first i with bound[i-1] <= value < bound[i], and 30 for
    // values above the last bound. A value that meets none of these conditions leaves the index at
    // 0, and an unknown type returns -1.
    int i;
    GewichtCalculations gewichtCalculations = GewichtCalculations.getInstance();

    double [][] range = null;
    int range_index = -1;
    boolean rangeAllocated = false;
    if("Bodyfat".equals(graphType))
    {
      range = gewichtCalculations.getBodyfatRange();
      range_index = 0;
      rangeAllocated = true;
    }
    else if("BMI".equals(graphType))
    {
      range = gewichtCalculations.getBmiRange();
      range_index = 0;
      rangeAllocated = true;
    }
    else if("Water".equals(graphType))
    {
      range = gewichtCalculations.getWaterRange();
      range_index = 0;
      rangeAllocated = true;
    }
    else if("Muscle".equals(graphType))
    {
      range = gewichtCalculations.getMuscleRange();
      range_index = 0;
      rangeAllocated = true;
    }
    if(rangeAllocated)
    {
      for(i = 0; i < range[range_index].length; i++)
      {
        if( 0 == i )
        {
          if(yValue > 0 && (yValue < range[range_index][i]))
          {
            range_index = i;
            break;
          }
        }
        else
        {
          if((yValue >= range[range_index][i-1]) && (yValue < range[range_index][i]))
          {
            range_index = i;
            break;
          }
          else if( i == (range[range_index].length - 1))
          {
            if((yValue > range[range_index][range[range_index].length - 1]))
            {
              range_index = 30;
              break;
            }
          }
        }
      }
    }
    return range_index;
  }


      private void setGoalValue() {
        // Sets goal and targetValue to the target rounded to whole units of the shown unit, so
        // 70.6 kg gives 71; the lb target is used when imperial. If the unit setting is neither,
        // both keep their values.
        double userGoal = 0.0;
        double userGoalInLBS = 0.0;
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
          userGoal = Constants.currentUserWeightSettings.getTargetWeightKG() / 2.2046;
          userGoalInLBS = Constants.currentUserWeightSettings.getTargetWeightLB();
        } else {
          userGoal = Constants.currentUserWeightSettings.getTargetWeightKG();
          userGoalInLBS = Constants.currentUserWeightSettings.getTargetWeightLB();
        }
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
          //apply some rounding here
          goal = (int) Math.round(userGoal);
          targetValue = goal;
        }

        else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
          goal = (int) Math.round(userGoalInLBS);
          targetValue = goal;
        }
      }

  private void loadChart()
  {
    // Starts the first chart load in week view: sets the week labels, resets the graph and fetches
    // the tab ranges with the current query type and "Week".
    isTargetLineDisplay=true;
    currentGraphModeText = "Week";
    currentGraphMode = 1;
    isGraphReset = true;
    currentGraph = "Week";
    currentGraphMode=-1;

    String[] params = {currentGraphType,"Week"};
    new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

  }
    public void fillData(String graphType) {
      // Works out the date range of currentTab in the active mode and fetches its chart data on
      // the thread pool. Stored ranges are reduced to "yyyy-MM-dd", since parse ignores any
      // trailing time. Without periods it falls back to today, the last seven days, the current
      // month or the current year. A range left empty by a parse failure skips the fetch.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
      String startDate = "", endDate = "";
      if (currentGraphModeText.equals("Day")) {
        if (graphDateClassesForDay != null && graphDateClassesForDay.size() > 0) {
          try {
            startDate = sdf.format(sdf.parse(graphDateClassesForDay.get(currentTab).getStartDate()));
            endDate = sdf.format(sdf.parse(graphDateClassesForDay.get(currentTab).getEndDate()));
          } catch (ParseException e) {
            e.printStackTrace();
          }
        } else {
          // Day fallback: start and end are both today.
          Calendar cal = Calendar.getInstance();
          endDate = sdf.format(cal.getTime());
          startDate = sdf.format(cal.getTime());
        }
      } else if (currentGraphModeText.equals("Week")) {

        if (graphDateClassesForWeek != null && graphDateClassesForWeek.size() > 0) {
          try {
            startDate = sdf.format(sdf.parse(graphDateClassesForWeek.get(currentTab).getStartDate()));
            endDate = sdf.format(sdf.parse(graphDateClassesForWeek.get(currentTab).getEndDate()));
          } catch (ParseException e) {
            e.printStackTrace();
          }
        } else {
          Calendar cal = Calendar.getInstance();
          endDate = sdf.format(cal.getTime());
          // Calendar is lenient, so on the 3rd the day 3 - 7 = -4 rolls back into the previous
          // month, seven days earlier.
          cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 7);
          startDate = sdf.format(cal.getTime());
        }
      } else if (currentGraphModeText.equals("MONTH")) {
        if (graphDateClassesForMonth != null && graphDateClassesForMonth.size() > 0) {
          try {
            startDate = sdf.format(sdf.parse(graphDateClassesForMonth.get(currentTab).getStartDate()));
            endDate = sdf.format(sdf.parse(graphDateClassesForMonth.get(currentTab).getEndDate()));
          } catch (ParseException e) {
            e.printStackTrace();
          }
        } else {
          Calendar cal = Calendar.getInstance();
          // Month fallback: the current month's last and first days via its actual maximum and
          // minimum.
          cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
          endDate = sdf.format(cal.getTime());
          cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
          startDate = sdf.format(cal.getTime());
        }
      } else if (currentGraphModeText.equals("Year")) {
        if (graphDateClassesForYear != null && graphDateClassesForYear.size() > 0) {
          try {
            startDate = sdf.format(sdf.parse(graphDateClassesForYear.get(currentTab).getStartDate()));
            endDate = sdf.format(sdf.parse(graphDateClassesForYear.get(currentTab).getEndDate()));
          } catch (ParseException e) {
            e.printStackTrace();
          }
        } else {
          Calendar cal = Calendar.getInstance();
          // Year fallback: the end is December's last day and the start January 1 of the current
          // year.
          cal.set(Calendar.MONTH, cal.getActualMaximum(Calendar.MONTH));
          cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
          endDate = sdf.format(cal.getTime());
          cal.set(Calendar.MONTH, cal.getActualMinimum(Calendar.MONTH));
          cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
          startDate = sdf.format(cal.getTime());
        }
      }

      if (!startDate.equals("") && !endDate.equals("")) {
        // Fetch the graph data for the selected period.
        GraphDataClass graphData = new GraphDataClass();
        graphData.setType(currentGraphModeText);
        graphData.setCurrentGraphMode(currentGraphMode);
        graphData.setStartDate(startDate);
        graphData.setEndDate(endDate);
        // Only the four known measure names set a graph type; any other value leaves it unset on
        // the request.
        if (graphType.equals("Weight"))
          graphData.setGraphType("Weight");
        else if (graphType.equals("Bodyfat"))
          graphData.setGraphType("Bodyfat");
        else if (graphType.equals("Water"))
          graphData.setGraphType("Water");
        else if (graphType.equals("Muscle"))
          graphData.setGraphType("Muscle");
        new FetchGraphDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphData);
      }
    }

    /**
     * Builds the x-axis labels and the graph data points for the given filter.
     */
    public void setXAxisLabels(ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> scaleList, String strType) {
        // Turns the fetched rows into graph points and labels. Rows are walked from last to first:
        // the first one handled sets date and each later one overwrites dateTemp, which ends at
        // scaleList's first row. Year rows become month points, day rows go into hourly slots,
        // other rows become daily points. With isGraphReset set, a full zero-valued slot list is
        // built for the period and each slot whose time equals a point's time takes that point's
        // value; FetchGraphDataTask sets the flag right before calling. The result is written as
        // JSON with an "X" label and a "Yvalue" and wrapped into graphDataList.
        com.obbetia.connect.healthmanager.data.datahelper.GraphData graphData;

        arrWeightGraphData = new ArrayList<>();
        ArrayList<WeightGraphData> timeWiseValues = new ArrayList<>();
        int index = scaleList.size() - 1;
        String xAxisLabel, strDate;
        Date date = null;
        Date dateTemp = null;
        Date date2 = null;
        int count = 1;
        while (index >= 0) {
            graphData = scaleList.get(index);
            Date labelDate = null;
            try {
                if (strType.equals("Year")) {
                    // Year points are added only for mode 2 or -1; other modes add nothing here.
                    if (currentGraphMode == 2 || currentGraphMode == -1) {
                        SimpleDateFormat df = new SimpleDateFormat("MM-yyyy", Locale.getDefault());
                        labelDate = df.parse(graphData.getMonth() + "-" + graphData.getYear());
                        List<Long> labelValues = new ArrayList<Long>();
                        // The first generated label of a one-day span is the point's x value, so a
                        // row for month 03 lands on the start of that month.
                        labelValues = GraphUtilities.generateDateLables(labelDate, labelDate, 86400000, 86400000);

                        arrWeightGraphData.add(new WeightGraphData(labelValues.get(0), graphData.getValue()));
                        isDayMode = false;
                    }
                } else if (strType.equals("Day")) {
                    strDate = graphData.getDate();
                    int hour = graphData.getHour();

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    date2 = sdf.parse(strDate);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date2);
                    c.set(Calendar.HOUR_OF_DAY, hour);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    labelDate = c.getTime();

                    // Each reading is kept at the start of its hour, so hour 14 of a day becomes
                    // 14:00:00 that day.
                    timeWiseValues.add(new WeightGraphData((labelDate.getTime()), graphData.getValue()));

                    List<Long> labelValues = new ArrayList<Long>();
                    labelValues = GraphUtilities.generateTimeLables(date2, date2, 86400000, 86400000);

                    // arrWeightGraphData is rebuilt on every row as the empty time slots of that
                    // row's day, so after the loop it holds the slots of the last row handled.
                    arrWeightGraphData = new ArrayList<>();
                    for (long time : labelValues) {
                        arrWeightGraphData.add(new WeightGraphData(time, 0.0));
                    }

                    isDayMode = true;
                } else {
                    strDate = graphData.getDate();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                    labelDate = sdf.parse(strDate);
                    List<Long> labelValues = new ArrayList<Long>();
                    labelValues = GraphUtilities.generateDateLables(labelDate, labelDate, 86400000, 86400000);

                    arrWeightGraphData.add(new WeightGraphData(labelValues.get(0), graphData.getValue()));
                    isDayMode = false;
                }

                if (count == 1) {
                    date = labelDate;
                } else {
                    dateTemp = labelDate;
                }
            } catch (Exception e) {
                Log.e(TAG, "setXAxisLabels()", e);
                log.error("setXAxisLabels() - ", e);
            }
            index--;
            count++;
        }

        // With one row the start and end dates are the same.
        if (scaleList.size() == 1) {
            dateTemp = date;
        }

        /* Setting default range(Day) for graph */
        long range = 86400000;
        if (currentGraphMode == 2) {
            range = 2678400000l;
        } else if (currentGraphMode == 1) {
            range = 604800000l;
        } else if (currentGraphMode == 3) {
            range = 32140800000l;
        }

        SimpleDateFormat sdf = null;
        // Day mode: each slot whose time equals a reading's hour takes that reading's value.
        if (strType.equals("Day")) {
            //setting graph range for 24 hours
            List<Long> labelValues = new ArrayList<Long>();
            labelValues = GraphUtilities.generateTimeLables(date2, date2, 86400000, 86400000);
            for (int iOuter = 0; iOuter < arrWeightGraphData.size(); iOuter++) {
                for (int iInner = 0; iInner < timeWiseValues.size(); iInner++) {
                    if (timeWiseValues.get(iInner).date == arrWeightGraphData.get(iOuter).date) {
                        arrWeightGraphData.set(iOuter, new WeightGraphData(labelValues.get(iOuter), timeWiseValues.get(iInner).weightGraphValue));
                    }
                }
            }
        }

        // weightGraphData becomes the period's slot list and labelValues the slot times.
        List<WeightGraphData> weightGraphData = new ArrayList<>();
        List<Long> labelValues = new ArrayList<Long>();
        if (currentGraph.equals("Day")) {
            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // The end date is cut to midnight before hourly labels are generated for the day;
            // labels print as "HH:mm" and stepSkipFromX is 5.
            if (isGraphReset) {
                isGraphReset = false;
                try {
                    dateTemp = sdf.parse(sdf.format(dateTemp));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                    dateTemp = null;
                }
                labelValues = GraphUtilities.generateTimeLables(date, dateTemp, 86400000, range);

                String datePatternDay = "HH:mm";
                datePatternDay = datePatternDay.replace("yyyy", "yy");
                sdf = new SimpleDateFormat(datePatternDay, Locale.getDefault());
                for (long time : labelValues) {
                    weightGraphData.add(new WeightGraphData(time, 0.0));
                }

                stepSkipFromX = 5;
                xGapCalculate = 0;
            } else {
                // Without a reset no slots are built and sdf is null.
                sdf = null;
            }

        } else if (currentGraph.equals("Week")) {

            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            if (isGraphReset) {
                isGraphReset = false;
                try {
                    // Week slots span the stored start and end of the current tab.
                    date2 = sdf.parse(graphDateClassesForWeek.get(currentTab).getStartDate());
                    dateTemp = sdf.parse(graphDateClassesForWeek.get(currentTab).getEndDate());
                    labelValues.addAll(GraphUtilities.generateDateLables(date2, dateTemp, 604800000, range));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                String datePattern = "yyyy-MM-dd";
                // "yyyy-MM-dd" dates are cut to "MM-dd"; any other date format shows the short
                // weekday name ("EEE").
                if (Constants.DATE_FORMAT.equalsIgnoreCase(datePattern)) {
                    datePattern = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                } else {
                    datePattern = "EEE";
                }
                datePattern = datePattern.replace("yyyy", "yy");
                sdf = new SimpleDateFormat(datePattern, Locale.getDefault());

                stepSkipFromX = 0;
                // The extra x gap of 2 applies only when Constants.multiplicationFactor is exactly
                // 1.0.
                if (Constants.multiplicationFactor == 1.0) {
                    xGapCalculate = 2;
                } else {
                    xGapCalculate = 0;
                }
                for (long time : labelValues) {
                    weightGraphData.add(new WeightGraphData(time, 0.0));
                }
            } else {
                sdf = null;
            }
        } else if (currentGraph.equals("MONTH")) {
            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            if (isGraphReset) {
                isGraphReset = false;
                // Month slots start at the end day minus the start month's length plus one: a tab
                // ending on the 31st of a 31-day month starts on the 1st.
                Calendar calendar = Calendar.getInstance();
                int monthfirstday = 0;
                try {
                    date2 = sdf.parse(graphDateClassesForMonth.get(currentTab).getStartDate());
                    dateTemp = sdf.parse(graphDateClassesForMonth.get(currentTab).getEndDate());
                    calendar.setTime(date2);
                    monthfirstday = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                    calendar.setTime(dateTemp);
                    calendar.set(Calendar.DAY_OF_MONTH, (calendar.get(Calendar.DAY_OF_MONTH) - monthfirstday) + 1);
                    labelValues.addAll(GraphUtilities.generateDateLables(calendar.getTime(), dateTemp, 2678400000l, range));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                String datePattern = "dd-MM-yyyy";
                // Labels use "MM-dd" for "yyyy-MM-dd" and the first five characters of other
                // formats, so "dd-MM-yyyy" gives "dd-MM"; the replace leaves such short patterns
                // unchanged.
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    datePattern = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                } else {
                    datePattern = Constants.DATE_FORMAT.substring(0, 5);
                }
                datePattern = datePattern.replace("yyyy", "yy");
                sdf = new SimpleDateFormat(datePattern, Locale.getDefault());

                for (long time : labelValues) {
                    weightGraphData.add(new WeightGraphData(time, 0.0));
                }

                stepSkipFromX = 6;
                xGapCalculate = 0;
            } else {
                sdf = null;
            }
        } else if (currentGraph.equals("Year")) {

            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            if (isGraphReset) {

                isGraphReset = false;
                Calendar calendar = Calendar.getInstance();

                try {

                    date2 = sdf.parse(graphDateClassesForYear.get(currentTab).getStartDate());
                    dateTemp = sdf.parse(graphDateClassesForYear.get(currentTab).getEndDate());
                    // The end is moved to the first of its month so monthly slots end on a month
                    // start.
                    calendar.setTime(dateTemp);
                    int monthFirstDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
                    calendar.set(Calendar.DAY_OF_MONTH, monthFirstDay);
                    dateTemp = calendar.getTime();
                    labelValues.addAll(GraphUtilities.generateDateLables(date2, dateTemp, 2678400000l, range));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                String monthFormat = GraphDatalistHelper.getYearFormat(0, 2, 0);
                sdf = new SimpleDateFormat(monthFormat, Locale.getDefault());

                for (long time : labelValues) {
                    weightGraphData.add(new WeightGraphData(time, 0.0));
                }

                stepSkipFromX = 0;
                xGapCalculate = 0;
            } else {
                sdf = null;
            }
        }

        // Day data is taken as is when no reset slots were built. Otherwise a zero slot is
        // overwritten only when its timestamp equals a reading's label exactly; readings matching
        // no slot are dropped.
        if (strType.equals("Day") && weightGraphData.isEmpty()) {
            weightGraphData.addAll(arrWeightGraphData);
        } else {
            for (int iOuter = 0; iOuter < weightGraphData.size(); iOuter++) {
                for (int iInner = 0; iInner < arrWeightGraphData.size(); iInner++) {
                    if (weightGraphData.get(iOuter).date == arrWeightGraphData.get(iInner).date) {
                        weightGraphData.set(iOuter, new WeightGraphData(arrWeightGraphData.get(iInner).date, arrWeightGraphData.get(iInner).weightGraphValue));
                    }
                }
            }
        }

        strWeightGraphData = "";
        JSONArray jsonarray = new JSONArray();
        for (int i = 0; i < weightGraphData.size(); i++) {
            JSONObject jsonobject = new JSONObject();
            try {
                // The last day slot prints as "24:00" so the axis ends at the following midnight.
                if (strType.equals("Day") && i == weightGraphData.size() - 1) {
                    xAxisLabel = "24:00";
                } else {
                    xAxisLabel = sdf.format(new Date(weightGraphData.get(i).date));
                }
                jsonobject.put("X", xAxisLabel);
                jsonobject.put("Yvalue", weightGraphData.get(i).weightGraphValue);
                jsonarray.put(jsonobject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        strWeightGraphData = jsonarray.toString();
        // org.json writes "/" as "\/", so backslashes are stripped to keep labels such as "dd/MM"
        // readable; the text is then parsed again into the series.
        strWeightGraphData = strWeightGraphData.replace("\\", "");
        graphDataList = new ArrayList<>();
        try {
            JSONArray mJsonArray = new JSONArray(strWeightGraphData);
            graphDataList.add(new GraphData(mJsonArray));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Computes the y-axis range from the values and, when the target line is shown, the goal.
     */
    public void setYAxisLabels(ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> scaleList, String strType) {

        com.obbetia.connect.healthmanager.data.datahelper.GraphData graphData;
        ArrayList<Double> arrGraphData = new ArrayList<>();

        // Sets the y range from every value plus 0 and, for the weight chart, the goal, so the
        // range always includes 0 and the target line. Values 68.2 and 70.5 with goal 65 give min
        // 0 and max 70 after the int casts, which GraphUtilities.getYAxisMaxAndMinValues turns
        // into min, max and step. An empty list keeps the previous range but still reapplies the
        // graph properties.
        if(scaleList.size()>0) {
            for (int index = 0; index < scaleList.size(); index++) {
                graphData = scaleList.get(index);

                arrGraphData.add(graphData.getValue());
            }
            arrGraphData.add(0.0);
            // Spinner position 0 is the weight chart, the only one with a target line.
            if (spinnerWeightGraphType.getSelectedItemPosition() == 0) {
                arrGraphData.add((double) goal);
                isTargetLineDisplay = true;
            } else {
                isTargetLineDisplay = false;
            }
            double minMax[] = MathHelper.minmax(arrGraphData);
            double[] maxRanges = GraphUtilities.getYAxisMaxAndMinValues((int) minMax[0], (int) minMax[1]);
            double minRange = maxRanges[0];
            double maxRange = maxRanges[1];
            double yGap = maxRanges[2];
            graphMinRange = (int) minRange;
            graphMaxRange = (int) maxRange;
            graphYGap = (int) yGap;

        }
        setGraphViewProperty();
    }


    /**
     * Screen width relative to 320 px; 720 px gives 2.25.
     */
    private float getMultiplicationFactor() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels / 320f;
    }

    private void selectTab(int dayOrder) {
        // Loads everything for the tab at currentTab: counts its measurements, which then loads or
        // clears the data list, records dayOrder as lastSelectedTab, and redraws the chart. A tab
        // index beyond the active period list leaves the period empty, so the count is 0 and the
        // rows are cleared.
        GraphDateClass selectedGraphDateClass=new GraphDateClass();
        if (currentGraphModeText.equals("Day")) {
            if (graphDateClassesForDay != null) {
                if (graphDateClassesForDay.size() > currentTab) {
                    selectedGraphDateClass.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
                    selectedGraphDateClass.setEndDate(graphDateClassesForDay.get(currentTab).getEndDate());
                }
            }
        } else if (currentGraphModeText.equals("Week")) {
            if (graphDateClassesForWeek != null) {
                if (graphDateClassesForWeek.size() > currentTab) {
                    selectedGraphDateClass.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
                    selectedGraphDateClass.setEndDate(graphDateClassesForWeek.get(currentTab).getEndDate());
                }
            }
        } else if (currentGraphModeText.equals("MONTH")) {
            if (graphDateClassesForMonth != null) {
                if (graphDateClassesForMonth.size() > currentTab) {
                    selectedGraphDateClass.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
                    selectedGraphDateClass.setEndDate(graphDateClassesForMonth.get(currentTab).getEndDate());
                }
            }
        } else if (currentGraphModeText.equals("Year")) {
            if (graphDateClassesForYear != null) {
                if (graphDateClassesForYear.size() > currentTab) {
                    selectedGraphDateClass.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());
                    selectedGraphDateClass.setEndDate(graphDateClassesForYear.get(currentTab).getEndDate());
                }
            }
        }

        FetchCountOfWeightMeasurementTaskForDatalistByDate fetchCountOfWeightMeasurementTaskForDatalistByDate = new FetchCountOfWeightMeasurementTaskForDatalistByDate();
        fetchCountOfWeightMeasurementTaskForDatalistByDate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedGraphDateClass);
        lastSelectedTab = dayOrder;
        isGraphReset = true;
        fillData(currentSelectedGraph);

    }


    private void setConnectionStatus() {

        // The status bar shows only when a scale name and MAC are stored; then the stored
        // connection flag picks the connected or last-connected text.
        if (connectionStatusLayoutWeight != null && showSelectedScaleDevices()) {
            connectionStatusLayoutWeight.setVisibility(View.VISIBLE);
            setFooterConnectionText(sharedPreferences.getBoolean("ConnectionStatus", false));
        } else {
            connectionStatusLayoutWeight.setVisibility(View.INVISIBLE);
            setLastConnectedDeviceTextViewWidth();
        }
    }

    private void setFooterConnectionText(final boolean isScaleConnected) {
        // It is also called from bus events, so the views are changed inside runOnUiThread.
        // Connected shows the connected text and a normal dot; otherwise "last connected:" with
        // the stored LastConnectionTimeStamp, 0 when none, and a very-high dot.
        getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run(){
        if (isScaleConnected) {
            tvLastConnectedDeviceText.setVisibility(View.GONE);
            tvLastConnectedDeviceTimestamp.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
            imgConnectionIndicatorDevice.setImageResource(R.drawable.normal_value_indicator_dot);
            setLastConnectedDeviceTextViewWidth();
        } else {
            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
            tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected) + ":");
            String lastConnectedDate = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStamp", 0)));
            tvLastConnectedDeviceTimestamp.setText(" " + lastConnectedDate);
            imgConnectionIndicatorDevice.setImageResource(R.drawable.veryhigh_value_indicator_dot);
            setLastConnectedDeviceTextViewWidth();
        }
            }
        });
    }

    private boolean showSelectedScaleDevices() {
        // True only when both the last scale name and MAC are in preferences; an exception leaves
        // it false.
        boolean isDeviceAdded = false;
        try {
            if (sharedPreferences != null && sharedPreferences.getString("LastConnectedScaleName", null) != null && sharedPreferences.getString("LastConnectedScaleMac", null) != null) {
                isDeviceAdded = true;
            } else {
                isDeviceAdded = false;
            }

        } catch (Exception e) {
            Log.e(TAG, "showSelectedDevices : " + e);
        }
        return isDeviceAdded;
    }

    private void openDataEditScreen() {
        // Opens the edit dialog for a new record; request code 1001 makes onActivityResult insert
        // the returned measurement.
        Constants.IS_NEW_TASK = true;
        Constants.activityContext = getActivity();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdatedRecord", false);
        bundle.putInt("orientation", 0);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment dialogFragment = WeightUpdateData.newInstance("weight");
        dialogFragment.setArguments(bundle);
        dialogFragment.show(ft, "dialog");
        dialogFragment.setTargetFragment(this, 1001);

    }

	/**
	 * Handles dialog results. 1029 clears the cache. 1001 inserts a new measurement into the
	 * loaded list by its time, redraws the overview and refreshes the tabs if the date is within
	 * four years. 1002 updates or deletes a listed measurement and refreshes the rows and graph.
	 * Afterwards a pending record change is uploaded for a non-guest user with internet.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "WeightFragmentNew :: onActivityResult :RequestCode : " + requestCode + "  ::  ResultCode : " + resultCode);
        log.debug(TAG + "WeightFragmentNew :: onActivityResult ");
		if(requestCode == 1029){
			com.cydezo.util.Utilities.deleteCache(getActivity());
		}

		if (data != null) {
			if (requestCode == 1001) {

				// The dialog returns the saved measurement as a parcelable extra.
				ScaleMeasurement currentScaleMeasurement = data.getExtras().getParcelable("CurrentMeasurement");

				SimpleDateFormat sdfSourceGraph = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
				SimpleDateFormat sdfDestinationGraph = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

				Calendar calIntent = Calendar.getInstance();
				try {
					calIntent.setTime(sdfDestinationGraph.parse(currentScaleMeasurement.getMeasurementDate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				Calendar calCompare = Calendar.getInstance();
				// Cutoff four years before now; older measurements do not trigger a tab refresh.
				calCompare.set(Calendar.YEAR, calCompare.get(Calendar.YEAR) - 4);

				if(mWeightMeasurementList == null){
					mWeightMeasurementList = new ArrayList<>();
				}
                if (mWeightMeasurementList.size() > 0) {
                    Date formattedInputDate = null;
                    Date formattedFirstDate = null;
                    Date formattedLastDate = null;
                    try {
                        formattedFirstDate = sdfSourceGraph.parse(mWeightMeasurementList.get(0).getMeasurementTime());
                        formattedInputDate= sdfSourceGraph.parse(currentScaleMeasurement.getMeasurementTime());
                        formattedLastDate = sdfSourceGraph.parse(mWeightMeasurementList.get(mWeightMeasurementList.size() - 1).getMeasurementTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Placement by time: newer than the oldest loaded entry goes to the front or
                    // is sorted in; older than every loaded entry is appended only when all stored
                    // measurements are loaded, e.g. 10 loaded of 10 stored; otherwise the list is
                    // left unchanged.
                    if (formattedInputDate.getTime() > formattedLastDate.getTime()) {
						if (formattedInputDate.getTime() >= formattedFirstDate.getTime()) {
							// insert on start
							mWeightMeasurementList.add(0, currentScaleMeasurement);
							// A new newest entry pushes the shown one down by one, and there is now
							// something newer to step to.
							currentPosition = currentPosition + 1;
							enableNextButton();
						} else {
							// insert in between
							mWeightMeasurementList.add(currentScaleMeasurement);
							Collections.sort(mWeightMeasurementList);
							enableDisableArrows();
						}
						noOfMeasurements++;
					} else if (mWeightMeasurementList.size() == noOfMeasurements) {
						// insert on end
						mWeightMeasurementList.add(currentScaleMeasurement);
						Collections.sort(mWeightMeasurementList);
						noOfMeasurements++;
						enablePreviousButton();
					}
				} else {
					// In an empty list the new measurement becomes the only and current one.
					mWeightMeasurementList.add(currentScaleMeasurement);
					noOfMeasurements = 1;
					currentPosition = 0;
					disablePreviousButton();
				}
				setInitialData(currentPosition);


				// Tab ranges are fetched again only for a date within the last four years.
				if(calIntent.getTimeInMillis() >= calCompare.getTimeInMillis()) {
					String[] graphMeasurementParam = new String[2];
					graphMeasurementParam[0] = currentGraphType;
					graphMeasurementParam[1] = currentGraphModeText;
                    new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphMeasurementParam);
				}
			}else if(requestCode == 1002){
				Bundle bundle = data.getExtras();
				int dataListIndex = bundle.getInt("dataListPosition");
				// The dialog reports "Update" for an edit; any other operation is handled as a
				// delete of the id in the bundle.
				if (bundle.getString("operation").equals("Update")) {

					ScaleMeasurement currentScaleMeasurement = bundle.getParcelable("CurrentMeasurement");

                    int index = -1;
					if (mWeightMeasurementList != null && mWeightMeasurementList.size() > 0) {
                        SimpleDateFormat sdfSourceGraph = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date formattedInputDate = null;
                        Date formattedLastDate = null;
                        Date formattedFirstDate = null;
                        try {
                            formattedInputDate = sdfSourceGraph.parse(currentScaleMeasurement.getMeasurementTime());
                            formattedLastDate = sdfSourceGraph.parse(mWeightMeasurementList.get(mWeightMeasurementList.size() - 1).getMeasurementTime());
                            formattedFirstDate = sdfSourceGraph.parse(mWeightMeasurementList.get(0).getMeasurementTime());

                            for (ScaleMeasurement sm : mWeightMeasurementList) {
                                if(sm.getScaleMeasurementID() == currentScaleMeasurement.getScaleMeasurementID()){
                                    index = mWeightMeasurementList.indexOf(sm);
                                    break;
								}
							}

                            // The edited entry is removed by id and put back by its new time,
                            // using the first and last times read before the removal. Newer than
                            // the first goes to the front; older than the last goes in before the
                            // last and is sorted when the size is not a multiple of ten or
                            // everything is loaded; otherwise it is appended and sorted when the
                            // size is not a multiple of ten. With 9 entries left and an older
                            // time, 9 % 10 != 0 lets it back in.
                            if(index > -1){
                                mWeightMeasurementList.remove(index);
                                noOfMeasurements--;
                                if(mWeightMeasurementList.size() > 0) {
                                    if(formattedInputDate.getTime() > formattedFirstDate.getTime()){
                                        mWeightMeasurementList.add(0, currentScaleMeasurement);
                                        noOfMeasurements++;
                                    }else if (formattedInputDate.getTime() < formattedLastDate.getTime() && (mWeightMeasurementList.size() % 10 != 0 || mWeightMeasurementList.size() == noOfMeasurements)) {
                                        mWeightMeasurementList.add(mWeightMeasurementList.size()-1, currentScaleMeasurement);
                                        noOfMeasurements++;
                                        Collections.sort(mWeightMeasurementList);
                                    } else if (mWeightMeasurementList.size() % 10 != 0) {
                                        mWeightMeasurementList.add(currentScaleMeasurement);
                                        noOfMeasurements++;
                                        Collections.sort(mWeightMeasurementList);
                                    }
                                }else{
                                    mWeightMeasurementList.add(currentScaleMeasurement);
                                    noOfMeasurements++;
                                }
                            }
                            setInitialData(currentPosition);
                            enableDisableArrows();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
					}
                    // The edited row is compared to the minute: an unchanged time and id update
                    // the row in place and redraw the chart after this callback; otherwise the
                    // tabs are rebuilt, as the record may now belong to another period.
                    SimpleDateFormat sdfDestinationGraph = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                    try {
                        if(sdfDestinationGraph.parse(currentScaleMeasurement.getMeasurementTime()).getTime()
                                == sdfDestinationGraph.parse(mWeightItems.get(dataListIndex).measurement.getMeasurementTime()).getTime()
                                && currentScaleMeasurement.getScaleMeasurementID() == mWeightItems.get(dataListIndex).measurement.getScaleMeasurementID()) {

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fillData(currentSelectedGraph);
                                }
                            });
                            mWeightItems.get(dataListIndex).measurement = currentScaleMeasurement;
                            mAdapter.notifyDataSetChanged();
                        }else {
                            isRecordDateUpdated = true;
                            String[] graphMeasurementParam = new String[2];
                            graphMeasurementParam[0] = currentGraphType;
                            graphMeasurementParam[1] = currentGraphModeText;
                            new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphMeasurementParam);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
				}else{
                    // Delete: remove by id, adjust the shown index, then drop the row at
                    // dataListIndex and rebuild the tabs.
                    if (mWeightMeasurementList != null && mWeightMeasurementList.size() > 0) {
                        int id = bundle.getInt("id");
                        try {
                            if (mWeightMeasurementList != null) {
                                int index = -1;
                                for (ScaleMeasurement sm : mWeightMeasurementList) {
                                    if (sm.getScaleMeasurementID() == id) {
                                        index = mWeightMeasurementList.indexOf(sm);
                                        break;
                                    }
                                }
                                if (index > -1) {
                                    mWeightMeasurementList.remove(index);
                                    noOfMeasurements--;
                                }
                                if (noOfMeasurements > 0) {
                                    // If the deleted entry was the one on screen and not the
                                    // newest, step back to the one before it; if it was newer
                                    // than the one on screen, that one moved up by one.
                                    if ((index == currentPosition && index > 0) || (index > -1 && index < currentPosition)) {
                                        currentPosition = currentPosition - 1;
                                    }
                                    setInitialData(currentPosition);
                                } else {
                                    hideTextViewForNoData();
                                }
                                enableDisableArrows();

                            }
                            // Flags the change so the tab rebuild keeps the selected tab.
                            isRecordDateUpdated = true;
                            mWeightItems.remove(dataListIndex);
                            mAdapter.notifyDataSetChanged();
                            String[] graphMeasurementParam = new String[2];
                            graphMeasurementParam[0] = currentGraphType;
                            graphMeasurementParam[1] = currentGraphModeText;
                            new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphMeasurementParam);
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
				}
			}

            // Upload runs only for a non-guest user with internet, and the flag is cleared first
            // so one change starts one upload.
            if (getActivity() != null && !Constants.IS_GUEST && ((TabbedActivity) getActivity()).haveInternet()) {
                if(Constants.isGewichtRecordAddedOrUpdated){
                    // we will sync to server
                    Constants.isGewichtRecordAddedOrUpdated = false;
                    ((TabbedActivity) getActivity()).callSyncUploadRequest(getActivity());
                }
            }
        }
	}

	private void enableDisableArrows(){
		// Shows or hides the arrows from currentPosition: at 0 the newest is shown so next hides,
		// and when currentPosition + 1 equals noOfMeasurements the oldest is shown so previous
		// hides. With 25 stored and position 3 both show. It uses the stored total, not the loaded
		// list size.
		if(mWeightMeasurementList != null && mWeightMeasurementList.size() > 0) {
			if (currentPosition == 0) {
				disableNextButton();
			} else {
				enableNextButton();
			}
			if (currentPosition + 1 == noOfMeasurements) {
				disablePreviousButton();
			} else {
				enablePreviousButton();
			}
		}else{
			disableNextButton();
			disablePreviousButton();
		}
	}

	private void setFooterView(){
		// The load-more text shows while listed rows (all rows minus the two fixed ones) are fewer
		// than the period's count: 50 rows of 73 shows it, 73 of 73 hides it.
		if(mWeightItems.size() - 2 < datalistTotalMeasurements){
			mFooterButton.setVisibility(View.VISIBLE);
			mLayoutWhite.setVisibility(View.GONE);
		} else{
			mFooterButton.setVisibility(View.GONE);
			mLayoutWhite.setVisibility(View.VISIBLE);
		}
	}

	@Subscribe
	public void onGetLiveWeight(GetLiveWeight liveWeight){

        // Only clears isFirstTimeLiveWeight, on the UI thread, when a live reading arrives while
        // attached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFirstTimeLiveWeight) {
                        isFirstTimeLiveWeight = false;
                    }
                }
            });
        }

	}

	@Subscribe
	public void onMeasurementReceived(MeasurementReceived measurement){

		// Marks the next live reading as first again.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// do UI work here

				isFirstTimeLiveWeight = true;

			}});
	}

	@Subscribe
	public void onMeasurementFinished(MeasurementCompleted measurementCompleted){

        // After a measurement completes, reloads the overview list and the tab ranges. With a
        // loaded list, setWeightOverviewAfterUpdate reloads the same span and keeps the shown
        // entry. With none, the first ten are requested up to the end of strLastTimestamp's day;
        // an empty or unparsable timestamp skips that fetch. The update flag makes the tab rebuild
        // keep the selected tab.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // do UI work here

                isFirstTimeLiveWeight = true;

                if(mWeightMeasurementList != null && mWeightMeasurementList.size()>0) {
                    setWeightOverviewAfterUpdate();
                }else {
                    SimpleDateFormat sdfDestinationGraph = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

                    Calendar calendar = Calendar.getInstance();

                    MeasurementParam measurementParam = new MeasurementParam();
                    measurementParam.setId(-1);
                    measurementParam.setLimit(10);
                    try {

                        calendar.setTime(sdfDestinationGraph.parse(strLastTimestamp));
                        calendar.setTime(GraphDatalistHelper.getMaximumOfDay(calendar.getTime()));
                        measurementParam.setMeasurementTime(sdfDestinationGraph.format(calendar.getTime()));

                        new FetchWeightMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
				}
				isRecordUpdatedForGraphAndDatalist = true;
				String[] graphMeasurementParam = new String[2];
				graphMeasurementParam[0] = currentGraphType;
				graphMeasurementParam[1] = currentGraphModeText;
				new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphMeasurementParam);
            }
        });
	}

	@Subscribe
	public void onMeasurementInserted(final MeasurementInsert measurementInsert){

        // Adds measurements the live weight screen inserted, only while that screen's flag is set,
        // clearing it first so they are added once.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // do UI work here
                if(Constants.isFromLiveWeightScreen) {
                    Constants.isFromLiveWeightScreen = false;
                    addMeasurementIntoListAfterLiveWeight(measurementInsert.getMeasurementId());
                }

            }
        });
	}

	private void addMeasurementIntoListAfterLiveWeight(ArrayList<Integer> ids){
		// Loads each inserted id from storage and places it in mWeightMeasurementList by time, as
		// the 1001 result does: newer ones go to the front, raising currentPosition to keep the
		// shown entry, or are sorted in; older ones are appended only when all stored ones are
		// loaded. An empty list starts over with this entry and refreshes the tabs.
		if(mWeightMeasurementList == null){
			mWeightMeasurementList = new ArrayList<>();
		}

		for(Integer id: ids){
			ScaleMeasurement data = mWeightDataHelper.getScaleMeasurementByMeasurementId(id);
			if (mWeightMeasurementList.size() > 0 && data != null) {
				SimpleDateFormat sdfSourceGraph = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date formattedFirstDate = null;
				Date formattedLastDate = null;
				Date formattedCurrentDate = null;

				try {
					formattedFirstDate = sdfSourceGraph.parse(mWeightMeasurementList.get(0).getMeasurementTime());
					formattedCurrentDate = sdfSourceGraph.parse(data.getMeasurementTime());
					formattedLastDate = sdfSourceGraph.parse(mWeightMeasurementList.get(mWeightMeasurementList.size() - 1).getMeasurementTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}

                // Only when the last tab is the selected one is the chart redrawn and a row
                // inserted at the top of the measurement rows.
                if(lastSelectedTab == mTabLayout.getTabCount()-1) {
                    isGraphReset = true;
                    fillData(currentSelectedGraph);
                    mWeightItems.add(WeightItem.DEFAULT_SIZE,  new WeightItem(data, WeightItem.LIST));
                    mAdapter.notifyDataSetChanged();
                }

				if (formattedCurrentDate.getTime() > formattedLastDate.getTime()) {
					if (formattedCurrentDate.getTime() >= formattedFirstDate.getTime()) {
						// insert in start
						mWeightMeasurementList.add(0, data);
						currentPosition = currentPosition + 1;
					} else {
						// insert in between
						mWeightMeasurementList.add(data);
						Collections.sort(mWeightMeasurementList);
					}
					noOfMeasurements++;
				} else if (mWeightMeasurementList.size() == noOfMeasurements) {
					// insert in end
					mWeightMeasurementList.add(data);
					noOfMeasurements++;
				}
				enableDisableArrows();
			} else {
				mWeightMeasurementList.add(data);
				noOfMeasurements = 1;
				currentPosition = 0;
				setInitialData(currentPosition);
				disablePreviousButton();

				String[] graphMeasurementParam = new String[2];
				graphMeasurementParam[0] = currentGraphType;
				graphMeasurementParam[1] = currentGraphModeText;
				new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphMeasurementParam);
			}
		}
	}

    @Subscribe
    public void onScaleConnectionStatus(ScaleConnectionStatus scaleConnectionStatus) {
        // Updates the connection footer with the new connected state.
        setFooterConnectionText(scaleConnectionStatus.getScaleConnectionStatus());
    }

    @Subscribe
    public void connectToNearestScale(AnotherScaleFound scaleFound) {

        // Among scanned scales that are in range, trusted and without the pairing bit, picks the
        // one with the highest RSSI and reconnects to it after forcing a disconnect. The work runs
        // on the UI thread; no reconnect happens when no entry beats the current choice.
        log.debug ("connectToNearestScale-->AnotherScaleFound:: Device Name : " + scaleFound.getDevice().getName() + " : Device Address : "+scaleFound.getDevice().getAddress());
        log.debug ("connectToNearestScale-->AnotherScaleFound:: BleApi.allScaleList Size : " + BleApi.allScaleList.size());

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                    boolean found = false;
                    for (DeviceClientRelationship deviceClientRelationship : BleApi.allScaleList) {


                        if (deviceClientRelationship != null && deviceClientRelationship.getUdid() != null ) {

                            log.debug("connectToNearestScale-->Scanned List : isInRange->" + deviceClientRelationship.isInRange() + " :: "
                                            + "isTrusted : " + deviceClientRelationship.isTrusted() + " :: "
                                            + "isPairingBit : " + deviceClientRelationship.isPairingBit());

                            log.debug("connectToNearestScale-->Scanned List : UDID : " + deviceClientRelationship.getUdid() + " :: "
                                    + "RSSI : " + deviceClientRelationship.getRssi());

                            log.debug("connectToNearestScale-->scaleToConnect : UDID : " + scaleToConnect.getUdid() + " :: "
                                    + "RSSI : " + scaleToConnect.getRssi());

                            if (deviceClientRelationship.isInRange() &&
                                    deviceClientRelationship.isTrusted() &&
                                    !deviceClientRelationship.isPairingBit()) {

                                Log.d(TAG, "Scanned List: UDID->" + deviceClientRelationship.getUdid() + " == " + "RSSI->" + deviceClientRelationship.getRssi());
                                Log.d(TAG, "UDID->" + scaleToConnect.getUdid() + " == " + "RSSI->" + scaleToConnect.getRssi());

                                    // Only a different scale with a higher RSSI value, or any
                                    // when none is chosen yet, replaces scaleToConnect. Because
                                    // scaleToConnect is reassigned inside the loop, later entries
                                    // are compared against the newest pick, and the loop ends on
                                    // the highest value among eligible scales.
                                    if (!deviceClientRelationship.getUdid().equals(scaleToConnect.getUdid())
                                            && (scaleToConnect.getUdid() == null || deviceClientRelationship.getRssi() > scaleToConnect.getRssi())) {
                                        scaleToConnect = deviceClientRelationship;
                                        // The device taken is the one at the entry's own address,
                                        // not the one carried by the event, which may be another
                                        // scale.
                                        scaleToConnect.setBluetoothDevice(((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(scaleToConnect.getUdid()));
                                        found = true;
                                    }
                            }

                        }

                    }

                log.debug("connectToNearestScale-->scaleFound : " + found);

                // A newly chosen scale replaces the current link: forceDisconnect first, then
                // forceConnect to the chosen device.
                if (found) {
                    mBleApi.forceDisconnect();
                    mBleApi.forceConnect(scaleToConnect.getBluetoothDevice());
                }
            }
        });
    }

	@Subscribe
	public void onOverviewDataUpdate(OverviewDataUpdateEvent event){
		// Forwards the event to the activity, then reloads scale data and applies setting changes.
		// With no stored measurement everything is cleared and the no-data state shown; otherwise
		// the overview list and the tab ranges are reloaded. Setting changes relabel views, rotate
		// the decimal formats, rebuild tab labels, recompute unit values and redraw the rows as
		// needed, each flag cleared once handled.
		Log.d(TAG,"Scale data -> "+event.isScaleDataUpdated());
		((TabbedActivity)getActivity()).updateOverViewForDataUpdate(event);
		if(event.isScaleDataUpdated()){
			requestFrom = Enumeration.DataRequestedFrom.OVERVIEW.getValue();
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			strLastTimestamp = mWeightDataHelper.getLastScaleMeasurementTimestamp();
			noOfMeasurements = mWeightDataHelper.getMeasurementsCount();
			// No timestamp or a zero count means storage is empty: list, rows and period lists are
			// cleared and the tabs removed.
			if(strLastTimestamp == null || strLastTimestamp.equals("") || noOfMeasurements ==0){
				mWeightMeasurementList.clear();
				clearWeightItems();
				graphDateClassesForDay.clear();
				graphDateClassesForMonth.clear();
				graphDateClassesForWeek.clear();
				graphDateClassesForYear.clear();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideTextViewForNoData();
						mAdapter.notifyDataSetChanged();
						mTabLayout.removeAllTabs();
					}
				});
			} else {
				if (mWeightMeasurementList != null && mWeightMeasurementList.size() > 0) {
					setWeightOverviewAfterUpdate();
				} else {
					MeasurementParam measurementParam = new MeasurementParam();
					measurementParam.setId(-1);
					// The first page holds ten entries, ending at the end of the newest
					// measurement's day.
					int limit = 10;
					measurementParam.setLimit(limit);
					try {
						calendar.setTime(simpleDateFormat.parse(strLastTimestamp));
						calendar.setTime(GraphDatalistHelper.getMaximumOfDay(calendar.getTime()));
						measurementParam.setMeasurementTime(simpleDateFormat.format(calendar.getTime()));
						new FetchWeightMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				isRecordUpdatedForGraphAndDatalist = true;
				new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{{currentGraphType, currentGraphModeText}});
			}
		}
		Log.d(TAG,"event.isSettingsUpdated() -> "+event.isSettingsUpdated());
		if(event.isSettingsUpdated()){
			// refreshList: the data list has to be redrawn, refreshDateTime: the shown measurement date has to be reformatted
			boolean refreshList = false;
			boolean refreshDateTime = false;
			// Language change: relabel every view, make the new locale's format current and
			// reformat the shown numbers with it.
			if(Constants.isLanguageChanged){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateViewForOverview();
						updateViewForGraph();
						updateViewForDataList();
						updateViewForStickyHeader();
						initDecimalFormat(false);
						setNumbers();
					}
				});
				Constants.isLanguageChanged = false;
				refreshList = true;
			}
			if(Constants.isDateFormatChanged){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(mTabLayout != null && mTabLayout.getTabCount()>0){
							// The tab labels are generated again for the whole span of the active
							// mode, from the first period's start to the last period's end, and
							// written onto the existing tabs.
							ArrayList<String> dateList = mWeightDataHelper.getWeightDates(Constants.USER_ID);
							List<GraphDateClass> tabLabels = new ArrayList<>();
							if(currentGraphModeText.equals("Day")) {
								tabLabels = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText,
										graphDateClassesForDay.get(0).getStartDate(),
										graphDateClassesForDay.get(graphDateClassesForDay.size() - 1).getEndDate(),
										dateList);
							}
							if(currentGraphModeText.equals("Week")) {
								tabLabels = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText,
										graphDateClassesForWeek.get(0).getStartDate(),
										graphDateClassesForWeek.get(graphDateClassesForWeek.size() - 1).getEndDate(),
										dateList);
							}
							if(currentGraphModeText.equals("MONTH")) {
								tabLabels = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText,
										graphDateClassesForMonth.get(0).getStartDate(),
										graphDateClassesForMonth.get(graphDateClassesForMonth.size() - 1).getEndDate(),
										dateList);
							}
							if(currentGraphModeText.equals("Year")) {
								tabLabels = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText,
										graphDateClassesForYear.get(0).getStartDate(),
										graphDateClassesForYear.get(graphDateClassesForYear.size() - 1).getEndDate(),
										dateList);
							}
							// Tabs were added from the last label to the first, so tab i takes label size-1-i; the number of labels must not exceed the tab
							// count, or getTabAt returns null.
							for(int i=0;i<tabLabels.size();i++) {
								mTabLayout.getTabAt(i).setText(tabLabels.get(tabLabels.size() - 1 - i).getShowDate());
							}
							setXLabelsAfterChange(graphDatas, currentGraphModeText);
						}
					}
				});
				Constants.isDateFormatChanged = false;
				refreshList = true;
				refreshDateTime = true;
			}
			if(Constants.isTimeFormatChanged){
				Constants.isTimeFormatChanged = false;
				refreshList = true;
				refreshDateTime = true;
			}
			if(Constants.isUnitFormatChanged){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateViewForGraph();
						updateViewForStickyHeader();
						// A unit change redraws the weight chart, then shows the current weight in
						// the new unit and recomputes the target text the way setInitialData does.
						if(currentSelectedGraph == "Weight"){
							isGraphReset = true;
							fillData(currentSelectedGraph);
						}
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)){
							if (tvCurrentWeightValue!=null && currentPosition < mWeightMeasurementList.size()){
								tvCurrentWeightValue.setText(newDecimalFormat.format(mWeightMeasurementList.get(currentPosition).getWeightKg()));
							}
							if (txtWeightHeaderValue != null && currentPosition < mWeightMeasurementList.size()) {
								txtWeightHeaderValue.setText(newDecimalFormat.format(mWeightMeasurementList.get(currentPosition).getWeightKg()));
								// userWeight switches to the new unit so the target difference
								// below uses it.
								userWeight = mWeightMeasurementList.get(currentPosition).getWeightKg();
							}
							if (tvWeightDataListWeightUnit!=null){
								tvWeightDataListWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
							}
							if(tvCurrentWeightUnit != null){
								tvCurrentWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
							}
							if(txtWeightMeasurement != null){
								txtWeightMeasurement.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
							}
						} else {
							if (tvCurrentWeightValue!=null && currentPosition < mWeightMeasurementList.size()){
								tvCurrentWeightValue.setText(newDecimalFormat.format(mWeightMeasurementList.get(currentPosition).getWeightPound()));
							}
							if (txtWeightHeaderValue != null && currentPosition < mWeightMeasurementList.size()) {
								txtWeightHeaderValue.setText(newDecimalFormat.format(mWeightMeasurementList.get(currentPosition).getWeightPound()));
								userWeight = mWeightMeasurementList.get(currentPosition).getWeightPound();
							}
							if (tvWeightDataListWeightUnit!=null){
								tvWeightDataListWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
							}
							if(tvCurrentWeightUnit != null){
								tvCurrentWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
							}
							if(txtWeightMeasurement != null){
								txtWeightMeasurement.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
							}
						}
						double targetWeightKG;
						double targetWeightLB;
						float targetWeightLBtemp;
						if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
							targetWeightKG = Constants.currentUserWeightSettings.getTargetWeightKG() / 2.2046;
							targetWeightLBtemp = Constants.currentUserWeightSettings.getTargetWeightLB();
							targetWeightLB = targetWeightLBtemp;
						} else {
							targetWeightKG = Constants.currentUserWeightSettings.getTargetWeightKG();
							targetWeightLBtemp = Constants.currentUserWeightSettings.getTargetWeightLB();
							targetWeightLB = targetWeightLBtemp;
						}
						// Rounded one-decimal comparison as in setInitialData: a match shows
						// "achieved", a zero lb target shows "no target", otherwise a signed
						// absolute difference.
						DecimalFormat decimalFormat = new DecimalFormat("#.#");
						double weightValue = 0;
						String targetWeightDesc = "";
						char obtainedChar= '+';
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)){
							double roundedTargetKG = Double.valueOf(decimalFormat.format(targetWeightKG).replace(",","."));
							double roundedTargetLB = Double.valueOf(decimalFormat.format(targetWeightLB).replace(",","."));
							double weight_change = Double.valueOf(decimalFormat.format(userWeight).replace(",","."));
							if (roundedTargetKG == weight_change){
								targetWeightDesc = getResources().getString(R.string.activity_target_achieved);
								txtWeightTargetDesc.setVisibility(View.GONE);
							} else {
								if(roundedTargetLB == 0){
									targetWeightDesc = targetWeightDesc+getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target);
								} else {
									weightValue = roundedTargetKG - userWeight;

									if (weightValue > 0){
										obtainedChar = '+';
									} else {
										obtainedChar = '-';
									}
									targetWeightDesc = obtainedChar+""+String.valueOf((String.format("%.1f",Math.abs(weightValue))))+" "+getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
								}
								txtWeightTargetDesc.setVisibility(View.VISIBLE);
							}
						} else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
							double roundedTargetLB = Double.valueOf(decimalFormat.format(targetWeightLB).replace(",","."));
							double weight_change = Double.valueOf(decimalFormat.format(userWeight).replace(",","."));
							if (roundedTargetLB == weight_change){
								targetWeightDesc = getResources().getString(R.string.activity_target_achieved);
								txtWeightTargetDesc.setVisibility(View.GONE);
							} else {
								if(roundedTargetLB == 0){
									targetWeightDesc = targetWeightDesc+getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target);
								} else {
									weightValue = roundedTargetLB - userWeight;
									if (weightValue > 0){
										obtainedChar = '+';
									} else {
										obtainedChar = '-';
									}
									targetWeightDesc = obtainedChar+""+String.valueOf((String.format("%.1f",Math.abs(weightValue))))+" "+getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
								}
								txtWeightTargetDesc.setVisibility(View.VISIBLE);
							}
						}
						// A zero target in either unit overrides the text with "no target";
						// otherwise a comma separator replaces the dots.
						if (targetWeightKG == 0 || targetWeightLB == 0){
							txtWeightTargetValue.setText(" "+getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target));
						} else {
							if (separator.equals(",")){
								targetWeightDesc = targetWeightDesc.replace(".",",");
							}
							txtWeightTargetValue.setText(targetWeightDesc);
						}
					}
				});
				Constants.isUnitFormatChanged = false;
				refreshList = true;
			}
			// Reformats the date of the measurement at currentPosition when mWeightMeasurementList
			// holds that index.
			if(refreshDateTime){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (currentPosition < mWeightMeasurementList.size()) {
							setMeasurementDateTime(mWeightMeasurementList.get(currentPosition));
						}
					}
				});
			}
			// Rows are redrawn only when there are measurement rows, after the adapter takes the
			// new date format.
			if(refreshList && mWeightItems!=null && mWeightItems.size()>2){
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						mAdapter.setDateFormat();
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	private void setWeightOverviewAfterUpdate() {
		// Reloads every measurement from the oldest loaded time to the end of the newest
		// measurement's day with no row limit, and remembers the id at currentPosition so
		// FetchWeightMeasurementTaskBetweenDates can show it again. It needs a non-empty list, a
		// valid currentPosition and a parsable strLastTimestamp; a parse failure skips the reload.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String strFirstTimeStamp = mWeightMeasurementList.get(mWeightMeasurementList.size()-1).getMeasurementTime();
		overViewCurrentMeasurementId = mWeightMeasurementList.get(currentPosition).getScaleMeasurementID();
		GraphDateClass graphDateClass = new GraphDateClass();
		try {
			calendar.setTime(simpleDateFormat.parse(strFirstTimeStamp));
			graphDateClass.setStartDate(simpleDateFormat.format(calendar.getTime()));
			calendar.setTime(simpleDateFormat.parse(strLastTimestamp));
			calendar.setTime(GraphDatalistHelper.getMaximumOfDay(calendar.getTime()));
			graphDateClass.setEndDate(simpleDateFormat.format(calendar.getTime()));
			new FetchWeightMeasurementTaskBetweenDates().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDateClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Update the graph as per the changes performed by the user
     * @param updatedGraphData contains the updated information for the weight graph screen.
     * @param graphMode representing the view of the weight graph screen (one of day/week/month/year)
     */
    private void setXLabelsAfterChange(ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> updatedGraphData, String graphMode) {
        // Rebuilds the x label timestamps for the active period from updatedGraphData. Rows are
        // walked from last to first, so the first one handled becomes xMinDate and each later one
        // overwrites xMaxDate, ending at the first row.
        Date xMaxDate = null;
        Date xMinDate = null;
        Date xDate = null;
        int maxLimit = updatedGraphData.size() - 1;
        int count = 1;
        for (int i = maxLimit; i >= 0; i--, count++) {
            com.obbetia.connect.healthmanager.data.datahelper.GraphData graphData = updatedGraphData.get(i);
            SimpleDateFormat from;
            try {
                if (graphMode.equals("Day") || graphMode.equals("Week") || graphMode.equals("MONTH")) {
                    // Mode 3 uses the start of the row's year, mode 2 the start of its month,
                    // other modes the row's date.
                    if (currentGraphMode == 3) {
                        Date startDate = (Date) GraphUtilities.getYearsStartEndDate(graphData.getYear()).get(0);
                        xDate = startDate;
                    } else if (currentGraphMode == 2) {
                        from = new SimpleDateFormat("MM-yyyy", Locale.getDefault());
                        xDate = from.parse("" + graphData.getMonth() + "-" + graphData.getYear());
                    } else {
                        from = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        xDate = from.parse("" + graphData.getDate());
                    }
                } else if (graphMode.equals("Year")) {
                    if (currentGraphMode == 2 || currentGraphMode == -1) {
                        from = new SimpleDateFormat("MM-yyyy", Locale.getDefault());
                        xDate = from.parse("" + graphData.getMonth() + "-" + graphData.getYear());
                    } else if (currentGraphMode == 3) {
                        Date startDate = GraphUtilities.getYearsStartEndDate(graphData.getYear()).get(0);
                        xDate = startDate;
                    } else {
                        from = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        xDate = from.parse("" + graphData.getDate());
                    }
                } else {
                    xDate = null;
                }
                if (count == 1) {
                    xMinDate = xDate;
                } else {
                    xMaxDate = xDate;
                }
            } catch (Exception e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
        }

        // A single row gives equal min and max dates.
        if (maxLimit == 0) {
            xMaxDate = xMinDate;
        }
        List<String> labelList = null;
        // Label interval: one day by default, otherwise week (mode 1), month (mode 2) or year (mode 3)
        long interval = 86400000L;
        if (currentGraphMode == 2) {
            interval = 2678400000L;
        } else if (currentGraphMode == 1) {
            interval = 604800000L;
        } else if (currentGraphMode == 3) {
            interval = 32140800000L;
        }
        if (currentGraph.equals("Day")) {
            SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date newXMaxDate = null;
            try {
                newXMaxDate = from.parse(from.format(xMaxDate));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }

            labelList = GraphUtilities.generateDateLables(xMinDate, newXMaxDate, 86400000L, interval);

            String screenDateFormat;
            if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                screenDateFormat = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
            } else {
                screenDateFormat = Constants.DATE_FORMAT.substring(0, 5);
            }
            SimpleDateFormat newFormatMode = new SimpleDateFormat(screenDateFormat.replace("yyyy", "yy"), Locale.getDefault());
        } else if (currentGraph.equals("Week")) {

            SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            labelList = new ArrayList<>();
            try {
                labelList.addAll(GraphUtilities.generateDateLables(from.parse(graphDateClassesForWeek.get(currentTab).getStartDate()), from.parse(graphDateClassesForWeek.get(currentTab).getEndDate()), 604800000L, interval));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
            String screenDateFormat;
            if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                screenDateFormat = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
            } else {
                screenDateFormat = Constants.DATE_FORMAT.substring(0, 5);
            }
            SimpleDateFormat newFormatMode = new SimpleDateFormat(screenDateFormat.replace("yyyy", "yy"), Locale.getDefault());
        } else if (currentGraph.equals("MONTH")) {
            SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Calendar c = Calendar.getInstance();
            labelList = new ArrayList<>();
            try {

                Date tempFromDate = from.parse(graphDateClassesForMonth.get(currentTab).getStartDate());
                Date tempEndDate = from.parse(graphDateClassesForMonth.get(currentTab).getEndDate());
                c.setTime(tempFromDate);
                int daysToSubtract = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                c.setTime(tempEndDate);
                // The period start is the end day minus the start month's length plus one, so the
                // 30th of a 30-day month gives the 1st.
                c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - daysToSubtract + 1);
                tempFromDate = c.getTime();
                labelList.addAll(GraphUtilities.generateDateLables(tempFromDate, tempEndDate, 2678400000L, interval));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
            String screenDateFormat;
            if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                screenDateFormat = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
            } else {
                screenDateFormat = Constants.DATE_FORMAT.substring(0, 5);
            }
            SimpleDateFormat newFormatMode = new SimpleDateFormat(screenDateFormat.replace("yyyy", "yy"), Locale.getDefault());
        } else if (currentGraph.equals("Year")) {
            SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            labelList = new ArrayList<>();
            Calendar c = Calendar.getInstance();
            try {
                Date tempFromDate = from.parse(graphDateClassesForYear.get(currentTab).getStartDate());
                Date tempEndDate = from.parse(graphDateClassesForYear.get(currentTab).getEndDate());
                c.setTime(tempEndDate);
                // The year span ends on the first day of the end month.
                c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
                tempEndDate = c.getTime();
                labelList.addAll(GraphUtilities.generateDateLables(tempFromDate, tempEndDate, 2678400000L, interval));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
        }
    }

    /**
     * Used to show number in local separator format
     */
    private void setNumbers() {
        // Reformats each shown number from the old locale's format to the new one, so "72,4" read
        // by a German format becomes 72.4 and shows as "72.4" under English; values showing "-"
        // are skipped. The target text is recomputed from userWeight, and the BMI gauge and WHO
        // text are applied again. A parse failure is printed and stops the remaining updates.
        try {
            double targetLbValue, targetKgValue;
            double diffToLastWeightMeasurementInKgCeil;
            String targetWeight;
            if (tvCurrentWeightValue != null && !tvCurrentWeightValue.getText().toString().equals("-")) {

                tvCurrentWeightValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(tvCurrentWeightValue.getText().toString())));
            }
            if (txtWeightHeaderValue != null && !txtWeightHeaderValue.getText().toString().equals("-")) {

                txtWeightHeaderValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(txtWeightHeaderValue.getText().toString())));
                diffToLastWeightMeasurementInKgCeil = Double.parseDouble(newDecimalFormat.format(oldDecimalFormat.parse(txtWeightHeaderValue.getText().toString())).replace(",", "."));

                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    targetKgValue = Constants.currentUserWeightSettings.getTargetWeightKG() / 2.2046;
                    targetLbValue = Constants.currentUserWeightSettings.getTargetWeightLB();
                } else {
                    targetKgValue = Constants.currentUserWeightSettings.getTargetWeightKG();
                    targetLbValue = Constants.currentUserWeightSettings.getTargetWeightLB();
                }
                double diffValue;
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    DecimalFormat df1 = new DecimalFormat("#.#");
                    if (Double.valueOf(df1.format(targetKgValue).replace(",", ".")).doubleValue() == Double.valueOf(df1.format(userWeight).replace(",", ".")).doubleValue()) {
                        targetWeight = getResources().getString(R.string.activity_target_achieved);
                        txtWeightTargetDesc.setVisibility(View.GONE);
                    } else {
                        diffValue = targetKgValue - userWeight;
                        // A plus sign is added when the target is above the current weight.
                        // Otherwise the negative difference is shown.
                        if (diffValue > 0) {
                            targetWeight = "+" + String.format("%.1f", diffValue) + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
                        } else {
                            targetWeight = String.format("%.1f", diffValue) + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
                        }
                        txtWeightTargetDesc.setVisibility(View.VISIBLE);
                    }
                } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    DecimalFormat df1 = new DecimalFormat("#.#");
                    if (Double.valueOf(df1.format(targetLbValue).replace(",", ".")).doubleValue() == Double.valueOf(df1.format(userWeight).replace(",", ".")).doubleValue()) {
                        targetWeight = getResources().getString(R.string.activity_target_achieved);
                        txtWeightTargetDesc.setVisibility(View.GONE);
                    } else {
                        diffValue = targetLbValue - userWeight;
                        if (diffValue > 0) {
                            targetWeight = "+" + String.format("%.1f", diffValue) + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
                        } else {
                            targetWeight = String.format("%.1f", diffValue) + " " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
                        }
                        txtWeightTargetDesc.setVisibility(View.VISIBLE);

                    }
                } else {
                    targetWeight = "";
                }
                String targetGlobal = targetWeight;
                // Both targets must be non-zero; then with a comma separator the first dot's
                // character is replaced throughout, so "+2.4 kg" becomes "+2,4 kg".
                if ((targetKgValue != 0) && (targetLbValue != 0)) {
                    Character separatorTemp;
                    if (separator.equals(",") && targetGlobal.indexOf(".") >= 0) {
                        separatorTemp = targetGlobal.charAt(targetGlobal.indexOf("."));
                        targetGlobal = targetGlobal.replace(separatorTemp, separator.charAt(0));
                    }
                    txtWeightTargetValue.setText(targetGlobal);
                } else {
                    txtWeightTargetValue.setText(" " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target));
                }
            }
            if (tvCurrentBMIValue != null && !tvCurrentBMIValue.getText().toString().equals("-")) {
                tvCurrentBMIValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(tvCurrentBMIValue.getText().toString())));
            }
            if (txtBMIValue != null && !txtBMIValue.getText().toString().equals("-")) {
                String BMINewValue = newDecimalFormat.format(oldDecimalFormat.parse(txtBMIValue.getText().toString()));
                txtBMIValue.setText(BMINewValue);
                diffToLastWeightMeasurementInKgCeil = Double.parseDouble(BMINewValue.replace(",", "."));
                weightGauge.setValue(diffToLastWeightMeasurementInKgCeil);
                setWhoRange(diffToLastWeightMeasurementInKgCeil);

            }
            if (tvCurrentBodyfatValue != null && !tvCurrentBodyfatValue.getText().toString().equals("-")) {
                tvCurrentBodyfatValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(tvCurrentBodyfatValue.getText().toString())));
            }
            if (txtBodyFatValue != null && !txtBodyFatValue.getText().toString().equals("-")) {
                txtBodyFatValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(txtBodyFatValue.getText().toString())));
            }
            if (tvCurrentWaterValue != null && !tvCurrentWaterValue.getText().toString().equals("-")) {
                tvCurrentWaterValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(tvCurrentWaterValue.getText().toString())));
            }
            if (txtWaterValue != null && !txtWaterValue.getText().toString().equals("-")) {
                txtWaterValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(txtWaterValue.getText().toString())));
            }
            if (tvCurrentMuscleValue != null && !tvCurrentMuscleValue.getText().toString().equals("-")) {
                tvCurrentMuscleValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(tvCurrentMuscleValue.getText().toString())));
            }
            if (txtMuscleValue != null && !txtMuscleValue.getText().toString().equals("-")) {
                txtMuscleValue.setText(newDecimalFormat.format(oldDecimalFormat.parse(txtMuscleValue.getText().toString())));
            }
            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                txtDiffToLastMsrLabel.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg));
            } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                txtDiffToLastMsrLabel.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb));
            }
            if (!txtDiffToLastMsrValue.getText().toString().equals("-")) {
                // The difference text is parsed with the old format and printed again with one
                // decimal by String.format in the default locale.
                txtDiffToLastMsrValue.setText("" + String.format("%.1f", oldDecimalFormat.parse(txtDiffToLastMsrValue.getText().toString()).doubleValue()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     *
     * Initiate the overview list
     *
     */
    private void initOverviewLayout() {
        // Runs when the adapter inflates the overview row: binds and labels the panel views, reads
        // the stored count and the end of the newest measurement's day, and requests the first ten
        // measurements up to that time, or shows the no-data state when nothing is stored.
        if (mOverviewLayout != null) {
            initializeOverviewVariables();
            updateViewForOverview();
            noOfMeasurements = mWeightDataHelper.getMeasurementsCount();
            strLastTimestamp = getLastScaleMeasurementTimestamp();
            if (strLastTimestamp != null && !strLastTimestamp.isEmpty()) {
                MeasurementParam param = new MeasurementParam();
                param.setId(-1);
                param.setMeasurementTime(strLastTimestamp);
                param.setLimit(10);
                new FetchWeightMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
            } else {
                /*
                 * No measurement timestamp available
                 */
                hideTextViewForNoData();
            }
        }
    }

    private void initFilterGraphDataListLayout() {
        // Sets up the graph controls and their labels; runs right after initOverviewLayout from
        // the adapter.
        initializeGraphVariables();
        updateViewForGraph();
    }


    /**
     * Remove all weight items after the default ones
     */
    private void clearWeightItems() {
        // Keeps the two fixed rows and removes the rest by deleting index 2 repeatedly: with 7
        // items the loop runs from 7 down to 3, removing 5 rows.
        if (mWeightItems != null && mWeightItems.size() > WeightItem.DEFAULT_SIZE) {
            for (int i = mWeightItems.size(); i > WeightItem.DEFAULT_SIZE; i--) {
                mWeightItems.remove(WeightItem.DEFAULT_SIZE);
            }
        }
    }

    /**
     * add weight item
     * @param measurements list of measurements
     */
    private void addWeightItems(List<ScaleMeasurement> measurements) {
        // Appends each measurement as a LIST row in the given order.
        for (ScaleMeasurement measurement : measurements) {
            mWeightItems.add(new WeightItem(measurement, WeightItem.LIST));
        }
    }

    /**
     * WHO ranges category
     * @param weightBMIValue Body mass index of th user.
     */
    private void setWhoRange(double weightBMIValue) {

        // Picks the WHO text by BMI: up to 18.49 under, 18.5–25.0 normal, 25.01–29.99 over,
        // 30.0–69.0 obese. Values between these bands or above 69 leave the previous text in
        // place.
        if (weightBMIValue >= 0.0 && weightBMIValue <= 18.49) {
            weightWHOValue.setText(getResources().getString(R.string.who_under_weight_msg));

        } else if (weightBMIValue >= 18.5 && weightBMIValue <= 25.0) {
            weightWHOValue.setText(getResources().getString(R.string.who_normal_weight_msg));

        } else if (weightBMIValue >= 25.01 && weightBMIValue <= 29.99) {
            weightWHOValue.setText(getResources().getString(R.string.who_over_weight_msg));

        } else if (weightBMIValue >= 30.0 && weightBMIValue <= 69.0) {
            weightWHOValue.setText(getResources().getString(R.string.who_obese_weight_msg));

        }

    }

    /**
     * Used to draw the graph by passing different parameter
     */
    private void setGraphViewProperty() {
        // Pushes the current series, y range, target line, day mode and x-label settings into
        // weightGraphView. Resource lookups run only while attached. The padding and total height
        // come from the layouts as they are now, which read 0 before their first layout pass.
        weightGraphView.setArrGraphData(graphDataList);
        weightGraphView.setVerticalLineBetPoints(false);
        weightGraphView.setColorsData(new int[]{R.color.hfy_weight});
        weightGraphView.setBarMinRange(String.valueOf(graphMinRange));
        weightGraphView.setBarMaxRange(String.valueOf(graphMaxRange), graphYGap);
        weightGraphView.setyAxisNumberFormat("integer");
        weightGraphView.setHour12(true);
        weightGraphView.setPointType("circle");
        weightGraphView.setPointSize(5);
        weightGraphView.setBarStepSkipfromY(0);
        weightGraphView.setPoint(true);
        weightGraphView.setGraphTitle(GraphTitle.WEIGHT.toString());
        weightGraphView.setBarGap(graphYGap);
        if (getActivity() != null && isAdded()) {
            weightGraphView.setLabelSize(getResources().getDimension(R.dimen.graph_axis_text));
            weightGraphView.setLabelColor(ContextCompat.getColor(getActivity(), R.color.graph_axis_text));
            weightGraphView.setHorizontalLineColor(ContextCompat.getColor(getActivity(), R.color.hfy_weight));
        }
        weightGraphView.setLabelTypeface(robotoCondensedRegular);

        weightGraphView.setBarStepSkipfromX(stepSkipFromX);
        weightGraphView.setxGapCalculate(xGapCalculate);
        weightGraphView.setTargetValue(targetValue);
        weightGraphView.setTargetLineDisplay(isTargetLineDisplay);
        weightGraphView.setDayMode(isDayMode);
        weightGraphView.setyPadding(lnrWeightGraphType.getHeight());
        weightGraphView.setGraphTotalHeight(lnrGraphMainLayout.getHeight());
    }

    /**
     * Fills the graph with zero values for the current period and sets up its axes.
     */
    private void emptyGraphViewData() {

        // Shows an empty chart for the period containing today: zero-valued points at the period's
        // labels, formatted per mode, a y range from 0 up to the larger of 150 and the goal for
        // weight, 0 to 4 for body fat and 0 to 26 otherwise, and a target line only for weight.
        long difference = 1000L * 60L * 60L * 24L * 1L;
        if (currentGraphMode == 2) {
            // Label span: 31 days for mode 2, 7 for mode 1, 372 for mode 3 and one day otherwise.
            difference = 1000L * 60L * 60L * 24L * 31L;
        } else if (currentGraphMode == 1) {
            difference = 1000L * 60L * 60L * 24L * 7L;
        } else if (currentGraphMode == 3) {
            difference = 1000L * 60L * 60L * 24L * 372L;
        }


        Calendar calendar0 = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Holds today's date in "yyyy-MM-dd"; the period list below is generated from it alone, so
        // entry 0 is the period that holds today.
        String yesterdayDate = simpleDateFormat.format(calendar0.getTime());
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String currentDate = simpleDateFormat1.format(Calendar.getInstance().getTime());
        ArrayList<String> temp = new ArrayList<String>();

        temp.add(yesterdayDate);

        ArrayList<GraphDateClass> graphDateClassArrayList = new ArrayList<>();
        graphDateClassArrayList.addAll(GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, yesterdayDate, currentDate, temp));


        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

        SimpleDateFormat inmonthFormat = null;
        SimpleDateFormat simpleDateFormat2 = null;
        List<Long> labletDate = new ArrayList<>();
        isDayMode = false;
        try {
            if (currentGraph.equals("Day")) {
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                labletDate.addAll(GraphUtilities.generateTimeLables(simpleDateFormat.parse(graphDateClassArrayList.get(0).getStartDate()), simpleDateFormat.parse(graphDateClassArrayList.get(0).getStartDate()), 3600l * 1000 * 24, difference));
                inmonthFormat = new SimpleDateFormat("HH:mm".replace("yyyy", "yy"), Locale.getDefault());
                stepSkipFromX = 5;
                xGapCalculate = 0;
                isDayMode = true;
            } else if (currentGraph.equals("Week")) {
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                labletDate.addAll(GraphUtilities.generateDateLables(simpleDateFormat.parse(graphDateClassArrayList.get(0).getStartDate()), simpleDateFormat.parse(graphDateClassArrayList.get(0).getEndDate()), 3600l * 1000 * 24 * 7, difference));
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    inmonthFormat = new SimpleDateFormat((Constants.DATE_FORMAT).substring(5, (Constants.DATE_FORMAT).length()).replace("yyyy", "yy"), Locale.getDefault());
                } else {
                    inmonthFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                }
                stepSkipFromX = 0;
                // The extra x gap of 2 applies only at a factor of exactly 1, as in
                // setXAxisLabels.
                xGapCalculate = Constants.multiplicationFactor == 1 ? 2 : 0;

            } else if (currentGraph.equals("MONTH")) {
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Calendar calendar1 = Calendar.getInstance();
                try {
                    Date startDate = simpleDateFormat.parse(graphDateClassArrayList.get(0).getStartDate());
                    Date endDate = simpleDateFormat.parse(graphDateClassArrayList.get(0).getEndDate());

                    calendar1.setTime(startDate);
                    int actualMaximum = calendar1.getActualMaximum(Calendar.DAY_OF_MONTH);
                    calendar1.setTime(endDate);
                    // Month start: the end day minus the start month's length plus one.
                    int dateDiffinDay = calendar1.get(Calendar.DAY_OF_MONTH) - actualMaximum + 1;
                    calendar1.set(Calendar.DAY_OF_MONTH, dateDiffinDay);
                    labletDate.addAll(GraphUtilities.generateDateLables(calendar1.getTime(), endDate, 3600l * 1000 * 24 * 31, difference));
                } catch (ParseException e) {
                    Log.e(TAG, "emptyGraphViewData()", e);
                    log.error("emptyGraphViewData() - ", e);
                }
                simpleDateFormat2 = new SimpleDateFormat((Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd") ? (Constants.DATE_FORMAT).substring(5, (Constants.DATE_FORMAT).length()) : (Constants.DATE_FORMAT).substring(0, 5)).replace("yyyy", "yy"), Locale.getDefault());
                inmonthFormat = simpleDateFormat2;
                stepSkipFromX = 6;
                xGapCalculate = 0;

            } else if (currentGraph.equals("Year")) {
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Calendar calendar1 = Calendar.getInstance();
                try {
                    Date startDate = simpleDateFormat.parse(graphDateClassArrayList.get(0).getStartDate());
                    Date endDate = simpleDateFormat.parse(graphDateClassArrayList.get(0).getEndDate());
                    calendar1.setTime(endDate);
                    calendar1.set(Calendar.DATE, calendar1.getActualMinimum(Calendar.DATE));

                    labletDate.addAll(GraphUtilities.generateDateLables(startDate, calendar1.getTime(), 3600l * 1000 * 24 * 31, difference));
                } catch (ParseException e) {
                    Log.e(TAG, "emptyGraphViewData()", e);
                    log.error("emptyGraphViewData() - ", e);
                }
                inmonthFormat = new SimpleDateFormat(GraphDatalistHelper.getYearFormat(0, 2, 0), Locale.getDefault());
                stepSkipFromX = 0;
                xGapCalculate = 0;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        List<WeightGraphData> listItems = new ArrayList<WeightGraphData>();

        for (long date1 : labletDate) {
            listItems.add(new WeightGraphData(date1, 0.0));
        }


        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < listItems.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                String xDateValue = inmonthFormat.format(new Date(listItems.get(i).date));
                // The last day label reads "24:00".
                if (currentGraph.equals("Day") && i == (listItems.size() - 1)) {
                    xDateValue = "24:00";
                }
                jsonObject.put("X", xDateValue);
                jsonObject.put("Yvalue", listItems.get(i).weightGraphValue);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        strWeightGraphData = jsonArray.toString().replace("\\", "");


        graphDataList = new ArrayList<>();
        try {
            graphDataList.add(new GraphData(new JSONArray(strWeightGraphData)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<Double> numbers = new ArrayList<>();
        numbers.add(0.0);
        // The y range takes 0 plus a fixed ceiling per measure, and the goal for weight.
        if (currentSelectedGraph.equals("Weight")) {
            numbers.add(150.0);
            numbers.add((double) goal);
        } else if (currentSelectedGraph.equals("Bodyfat")) {
            numbers.add(4.0);
        } else {
            numbers.add(26.0);
        }

        double[] minMax = MathHelper.minmax(numbers);

        double[] yAsix = GraphUtilities.getYAxisMaxAndMinValues((int) minMax[0], (int) minMax[1]);
        int min = (int) yAsix[0], max = (int) yAsix[1], gap = (int) yAsix[2];

        graphMinRange = min;
        graphMaxRange = max;
        graphYGap = gap;
        targetValue = 0;
        isTargetLineDisplay = false;
        if (currentSelectedGraph.equals("Weight")) {
            isTargetLineDisplay = true;
            targetValue = goal;
        }

        setGraphViewProperty();

    }

    private void handleShareView(boolean isVisible) {
        // The share row stays visible; isVisible sets whether its icon and text react to clicks
        // and whether they use the weight color or grey.
        rlShareView.setVisibility(View.VISIBLE);
        txtShare.setClickable(isVisible);
        imgShare.setClickable(isVisible);
        imgShare.setImageDrawable(Utilities.getShareIconChangeDrawable(getActivity(), getResources().getColor(R.color.hfy_weight), isVisible, getResources().getDrawable(R.drawable.share_scale)));
        txtShare.setTextColor(getResources().getColor(!isVisible ? R.color.hfy_grey : R.color.hfy_weight));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 2 is handled: on a grant a share that waited on the permission
        // resumes, otherwise a toast reports the denial. Empty results are ignored, including the
        // super call.
        if (grantResults != null && permissions != null && grantResults.length !=0 && permissions.length != 0){
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            switch (requestCode) {
                case 2: {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (isShareStopByPermission){
                            shareView();
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.permission_denied_message_write_external_storage, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

    }

    private boolean isPermissionStorageAllow() {
        // Asks the activity to check or request write storage access; a false result marks the
        // share as pending.
        boolean isPermission = ((TabbedActivity) getActivity()).checkAndAskPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
        if (!isPermission) {
            isShareStopByPermission = true;
        }
        return isPermission;
    }

    private boolean isShareContentAllow() {
        // Sharing is refused only while the header weight reads "-", the no-data state.
        return !(txtWeightHeaderValue.getText().length() > 0 && txtWeightHeaderValue.getText().toString().trim().equalsIgnoreCase("-"));
    }


    public boolean shareView() {
        // Clears the pending flag and captures the weight panel when a measurement is shown.
        boolean isShare = false;
        isShareStopByPermission = false;
        if (isShareContentAllow()) {
            isShare = setUIAndCaptureScreen(com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor.Weight, getResources().getString(R.string.lblWeight_toolbar));
        }
        return isShare;
    }

    private boolean setUIAndCaptureScreen(final com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor shareFor, final String rightSideHeaderTitle) {
        // Hides the arrows and the share row, captures the panel into a bitmap, then restores
        // their previous visibility. The share header is built once and kept in llShareHeader. The
        // file is written and the share opened later on mHandler, where includeHeader is hidden
        // again, so this method returns before the share happens.
        try {
            int viewWeightPrevious = layoutWeightPrevious.getVisibility();
            int viewWeightNext = layoutWeightNext.getVisibility();

            // hide navigation and share controls while capturing
            layoutWeightPrevious.setVisibility(View.GONE);

            layoutWeightNext.setVisibility(View.GONE);

            rlShareView.setVisibility(View.GONE);
            if (llShareContent == null) {
                llShareContent = (LinearLayout) getActivity().getWindow().getDecorView().findViewById(R.id.bubble_big_circle_layout1);
            }

            final Bitmap bitmapContent = Utilities.getScreenShot(llShareContent, true);

            layoutWeightPrevious.setVisibility(viewWeightPrevious);
            layoutWeightNext.setVisibility(viewWeightNext);
            rlShareView.setVisibility(View.VISIBLE);

            includeHeader.setVisibility(View.VISIBLE);


            if (llShareHeader == null) {
                llShareHeader = Utilities.getShareHeaderLayout(getActivity(), mOverviewLayout, llShareContent, rightSideHeaderTitle, R.drawable.rounded_button_weight, R.drawable.icon_weight_overview);
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        String filePath = Utilities.getShareBitmapFileLocation(getActivity(), llShareHeader, bitmapContent, rightSideHeaderTitle);
                        includeHeader.setVisibility(View.GONE);
                        if (Utilities.shareImage(getActivity(), filePath, "")) {
                            return;
                        }

                    } catch (Exception e) {
                        log.error("Unable to share ", e);
                    }

                }
            });

        } catch (Exception e) {
            log.error("Unable to share", e);
        }

        return false;
    }


    /**
     * View holder for measurement rows only; the fixed rows keep an empty holder as their tag.
     */
    static class WeightItemHolder {

        TextView date, time, bmi, weight;
        LinearLayout layout;
        LinearLayout layoutArrow;
        View viewListItemDate, viewListItemTime, viewListItemWeight;
    }

    private void setLastConnectedDeviceTextViewWidth() {


    }
	
	/**
	 * Counts stored measurements in a period on the thread pool, then loads the first rows for it
	 * or clears the rows when there are none. A period with an empty start or end counts as 0.
	 */
	private class FetchCountOfWeightMeasurementTaskForDatalistByDate extends AsyncTask<GraphDateClass, Void, Integer> {

		GraphDateClass graphDateClass = null;

		@Override
		protected Integer doInBackground(GraphDateClass... params) {

			Integer noOfmeasurements = 0;
			if (mWeightDataHelper != null) {
				// A copy of the period is kept for onPostExecute, which hands it to the row
				// loader.
				graphDateClass = new GraphDateClass();
				graphDateClass.setStartDate(params[0].getStartDate());
				graphDateClass.setEndDate(params[0].getEndDate());

				String startDate = params[0].getStartDate();
				String endDate = params[0].getEndDate();

				if (startDate != null && endDate != null && !startDate.equals("") && !endDate.equals("")) {
					noOfmeasurements = mWeightDataHelper.countScaleMeasurmentsFromStartDateToEndDate(startDate, endDate);
				}
			}
			return noOfmeasurements;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// if measurements present, fetch scale measurements list
			datalistTotalMeasurements = result;
			if (datalistTotalMeasurements > 0) {
				new FetchWeightMeasurementInitialTaskForDatalist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						graphDateClass);
			}
			else {
				clearWeightItems();

				mAdapter.notifyDataSetChanged();

				setFooterView();
			}
		}
	}

	/**
	 * Appends up to 50 more rows for a period after the footer is clicked; the redraw is posted to
	 * mHandler.
	 */
	private class FetchWeightMeasurementTaskForDatalistByDate extends
			AsyncTask<GraphDateClass, Void, ArrayList<ScaleMeasurement>> {
		@Override
		protected ArrayList<ScaleMeasurement> doInBackground(GraphDateClass... params) {
			ArrayList<ScaleMeasurement> scaleMeasurementList = null;

			if (mWeightDataHelper != null) {
				String startDate = params[0].getStartDate();
				String endDate = params[0].getEndDate();
				if (startDate != null && endDate != null && !startDate.equals("") && !endDate.equals("")) {
						scaleMeasurementList = mWeightDataHelper.getScaleMeasurmentListFromStartDateToEndDate(startDate,
							endDate, 50);
				}
			}
			return scaleMeasurementList;
		}

		@Override
		protected void onPostExecute(ArrayList<ScaleMeasurement> result) {
			if (result != null && result.size() > 0) {

				for (ScaleMeasurement scaleMeasurement : result) {
					mWeightItems.add(new WeightItem(scaleMeasurement, WeightItem.LIST));
				}

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();
					}
				});

				int countDataOnScreen = mWeightItems.size();
				int totalCountFromDB = 0;
				if (datalistTotalMeasurements > 0) {
					totalCountFromDB = datalistTotalMeasurements;
				}
			}
		}
	}

	/**
	 * Replaces the measurement rows with the first 50 of the period, then updates the footer.
	 */
	private class FetchWeightMeasurementInitialTaskForDatalist extends AsyncTask<GraphDateClass, Void, ArrayList<ScaleMeasurement>> {

		@Override
		protected ArrayList<ScaleMeasurement> doInBackground(GraphDateClass... params) {

			ArrayList<ScaleMeasurement> scaleMeasurementList = null;

			if (mWeightDataHelper != null) {
				if (params[0].getStartDate() != null && params[0].getEndDate() != null && !params[0].getStartDate().equals("")
						&& !params[0].getEndDate().equals("")) {
					scaleMeasurementList = mWeightDataHelper.getScaleMeasurmentListFromStartDateToEndDate(
							params[0].getStartDate(), params[0].getEndDate(),
							50);
				}
			}

			return scaleMeasurementList;
		}

		@Override
		protected void onPostExecute(ArrayList<ScaleMeasurement> result) {

			clearWeightItems();

			if (result != null && result.size() > 0) {
				addWeightItems(result);
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});

			setFooterView();
		}
	}

	/**
	 * Asynchronous task that loads the chart data for the graph from the Db
	 */
	private class FetchGraphDataTask extends AsyncTask<GraphDataClass, Void, ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData>> {

		/**
		 * Captured in doInBackground so onPostExecute knows the mode label the data was fetched
		 * for.
		 */
		private GraphDataClass graphData = null;

		/**
		 * Reads the chart rows for the mode label, graph mode code, measure and date range;
		 * returns null without a data helper, which leads to the empty chart.
		 */
		protected ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> doInBackground(GraphDataClass... params) {
			ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> list = null;
			if (mWeightDataHelper != null) {
				graphData = params[0];
				list = mWeightDataHelper.getChartGraphData(params[0].getType(), params[0].getCurrentGraphMode(),params[0].getGraphType(), params[0].getStartDate(), params[0].getEndDate());
			}
			return list;
		}

		protected void onPostExecute(ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> graphDatas1) {

			// Copies the rows into graphDatas and builds the x and y axes; with no rows, it resets
			// tab and target state and shows the empty chart for today.
			if (graphDatas == null) {
				graphDatas = new ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData>();
			}
			graphDatas.clear();
			if (graphDatas1 != null && graphDatas1.size() > 0) {

				graphDatas.addAll(graphDatas1);

				// setXAxisLabels builds the period's slots only with this flag set.
				isGraphReset = true;

				setXAxisLabels(graphDatas, graphData.getType());
				setYAxisLabels(graphDatas, graphData.getType());
			}
			else {
				isNoDataForGraphAndDatalist = true;

				lastSelectedTab = 0;

				graphDatas.clear();

				isTargetLineDisplay = false;

				mFooterButton.setVisibility(View.GONE);
				mLayoutWhite.setVisibility(View.VISIBLE);
				emptyGraphViewData();
			}
		}
	}

	/**
	 * Adapter over mWeightItems with three row layouts. Inflating the overview row runs
	 * initOverviewLayout and initFilterGraphDataListLayout, and inflating the header row binds its
	 * captions, so those views exist only once the ListView first creates these rows. Measurement
	 * rows show date, time, weight and BMI in alternating colors and open the edit dialog on a
	 * tap.
	 */
	private class WeightListAdapter extends ArrayAdapter<WeightItem> implements View.OnClickListener {

		private final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		private SimpleDateFormat dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

		private final SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		private SimpleDateFormat dateFormat4;
		
		private Date gewichtDateTime = null;
		private Context mContext;
		private List<WeightItem> mItems;
		private LayoutInflater mInflater;
		private int oddRowBackground = 0;
		private int evenRowBackground = 0;
		private String strLb;
		private String strBmi;
		private String temp;
		private int color;
		
		public WeightListAdapter(Context context, List<WeightItem> items) {
			super(context, R.layout.weight_portrait_list_item_new, items);
			mContext = context;
			mItems = items;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// oddRowBackground fills the cells of odd positions and the dividers of even ones;
			// evenRowBackground does the reverse.
			oddRowBackground = getActivity().getResources().getColor(R.color.overview_datalist_list_even_row_background );
			evenRowBackground = getActivity().getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white );			
			
		}

		/**
		 * Must stay below getViewTypeCount, which is 3.
		 */
		public int getItemViewType(int position) {
			return mItems.get(position).viewType;
		}

		public void setDateFormat() {
			// Picks up a changed Constants.DATE_FORMAT; called before redrawing after a settings
			// change.
			dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		}

		@Override
		public int getViewTypeCount() {
			return WeightItem.NUMBER_OF_VIEWS;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			WeightItemHolder holder = null;
			WeightItem item = mItems.get(position);

			// A new row is inflated by its type; a recycled row of the same type is reused, so the
			// overview setup does not run again.
			if (row == null) {
				holder = new WeightItemHolder();
				if (item.viewType == WeightItem.OVERVIEW) {
					row = mInflater.inflate(R.layout.scale_overview_layout, parent, false);

					mOverviewLayout = (LinearLayout) row.findViewById(R.id.layoutOverview);
					mGraphLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.graphRootLayout);

					initOverviewLayout();
					initFilterGraphDataListLayout();

				} else if (item.viewType == WeightItem.LIST_HEADER) {
					row = mInflater.inflate(R.layout.scale_list_header_layout, parent, false);

					mDataHeaderLayout = (LinearLayout) row.findViewById(R.id.layoutDatalistHeaderWeight);

					initializeDatalistVariables();

				} else if (item.viewType == WeightItem.LIST) {
					row = mInflater.inflate(R.layout.weight_portrait_list_item_new, parent, false);
					holder.date = (TextView) row.findViewById(R.id.label_date_range);
					holder.time = (TextView) row.findViewById(R.id.label_time);
					holder.weight = (TextView) row.findViewById(R.id.label_weight);
					holder.bmi = (TextView) row.findViewById(R.id.label_bmi);
					holder.layoutArrow = (LinearLayout) row.findViewById(R.id.layoutGridArrow);
					holder.layout = (LinearLayout) row.findViewById(R.id.weightListRootLayout);

					 holder.viewListItemDate = row.findViewById(R.id.viewListItemDate);
					 holder.viewListItemTime = row.findViewById(R.id.viewListItemTime);
					 holder.viewListItemWeight = row.findViewById(R.id.viewListItemWeight);
				}

				// Attach the view holder to the row
				row.setTag(holder);
			} else {
				// Fetch the view holder from the row
				if (item.viewType == WeightItem.LIST) {
					holder = (WeightItemHolder) row.getTag();
				}
			}

			if (item.viewType == WeightItem.LIST) {
				String strDate = "";
				String strTime = "";
				try {
					strDate = item.measurement.getMeasurementDate();
					gewichtDateTime = dateFormat1.parse(strDate);
					strDate = dateFormat2.format(gewichtDateTime);

					strTime = item.measurement.getMeasurementTime();
					gewichtDateTime = dateFormat3.parse(strTime);
					// The time shows as "HH:mm" or "hh:mm a" per the time setting.
					if( Constants.TIME_FORMAT.startsWith("24") ){
						dateFormat4 = new SimpleDateFormat( "HH:mm", Locale.getDefault());
					}	
					else if( Constants.TIME_FORMAT.startsWith("12") ){
						dateFormat4 = new SimpleDateFormat( "hh:mm a", Locale.getDefault());
					}	
					
					strTime = dateFormat4.format( gewichtDateTime );
				} catch (ParseException e) {
					Log.e(TAG, "getView()", e);
					log.error("getView() - ", e);
				}
					
				// Weight in the shown unit; zero or below prints "-".
				if (Constants.METRIC_FORMAT.equals(Constants.METRIC)){
					temp = item.measurement.getWeightKg() + "";
				}else{
					temp = item.measurement.getWeightPound() + "";
				}
		
				if (temp != null && temp.length() > 0 && Double.valueOf(temp) > 0) {
					strLb = temp;
				}else{
					strLb = "-";
				}
		
				temp = item.measurement.getBMI() + "";
		
				if (temp != null && temp.length() > 0 && Double.valueOf(temp) > 0) {
					strBmi = temp;
				}else{
					strBmi = "-";
				}
					
				// Odd positions get oddRowBackground cells with evenRowBackground dividers, even
				// positions the reverse.
				if( position%2 != 0 ){
					color = oddRowBackground;
						
					holder.viewListItemDate.setBackgroundColor( evenRowBackground ); 
					holder.viewListItemTime.setBackgroundColor( evenRowBackground );
					holder.viewListItemWeight.setBackgroundColor( evenRowBackground );
						
						
				}	
				else {
						
					color = evenRowBackground;
						
					holder.viewListItemDate.setBackgroundColor( oddRowBackground ); 
					holder.viewListItemTime.setBackgroundColor( oddRowBackground );
					holder.viewListItemWeight.setBackgroundColor( oddRowBackground );
						
						
				}
					
				holder.date.setBackgroundColor(color);
				holder.date.setText( strDate );
					
				holder.time.setBackgroundColor(color);
				holder.time.setText( strTime );
					
				holder.weight.setBackgroundColor(color);
				if( strLb.equals("-") ){
					holder.weight.setText( strLb );
				}	
				else{
					// Weight goes through GewichtCalculations.getCulturedNo for the locale; BMI
					// prints with grouping and one decimal in the app language's locale, so 23.46
					// shows as "23.5".
					holder.weight.setText( GewichtCalculations.getCulturedNo( getActivity() , Double.valueOf( strLb ) ) ) ;
				}	
					
				holder.bmi.setBackgroundColor(color);
				if( strBmi.equals("-") ){
					holder.bmi.setText( strBmi );
				}	
				else{
					holder.bmi.setText( String.format(com.cydezo.util.Utilities.getLocale( Constants.LANGUAGE ), "%,.1f",  Double.valueOf(strBmi) )   );
				}	
					
				holder.layoutArrow.setBackgroundColor(color);

				// Taps on the row are handled by the adapter's onClick.
				holder.layout.setOnClickListener(this);
			}
			return row;
		}

		@Override
		public void onClick(View v) {
			// The row's ListView position is passed as dataListPosition as it stands, and the 1002
			// branch of onActivityResult reads mWeightItems at that index.
			int position = -1;
			if (v.getId() == R.id.weightListRootLayout) {
				position = mScaleList.getPositionForView(v);
			}
			if (position != -1) {
				// Get the weight reading for the particular position
				WeightItem item = mItems.get(position);

				ScaleMeasurement measurement = item.measurement;

				Constants.IS_NEW_TASK = true;
				Constants.activityContext = getActivity() ;

				Bundle bundle = new Bundle();
				bundle.putBoolean("isUpdatedRecord", true);
				bundle.putInt("id", measurement.getScaleMeasurementID());
				bundle.putInt("orientation", 0);
				bundle.putInt("dataListPosition", position);
				bundle.putInt("currentPosition", currentPosition);
				final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				final Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				DialogFragment newFragment = WeightUpdateData.newInstance("weight");
				newFragment.setArguments(bundle);
				newFragment.show(ft, "dialog");
				newFragment.setTargetFragment(WeightFragmentNew.this, 1002);
			}
		}

	}

    /**
     * Fetches the period ranges that have data for the active mode, rebuilds the tabs and that
     * mode's period list, and 50 ms later reselects a tab and redraws the chart. With no ranges,
     * the empty chart for today is shown instead.
     */
    private class FetchGraphMeasurementTask extends AsyncTask<String[], Void, ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData>>
    {

        @Override
        protected ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> doInBackground(String[]... params) {

            // Returns null without a data helper, which leads to the empty chart.
            if (mWeightDataHelper != null)
                return mWeightDataHelper.getScaleGraphHeaderRanges(Constants.USER_ID, params[0][0], params[0][1]);
            else
                return null;
        }

        @Override
        protected void onPostExecute(ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> weightMeasurements) {

            // All four period lists are emptied; only the active mode's list is filled again
            // below.
            if (graphDateClassesForDay == null)
            {
                graphDateClassesForDay = new ArrayList<>();
            }
            else
            {
                graphDateClassesForDay.clear();
            }

            if (graphDateClassesForWeek == null)
            {
                graphDateClassesForWeek = new ArrayList<>();
            }
            else
            {
                graphDateClassesForWeek.clear();
            }

            if (graphDateClassesForMonth == null)
            {
                graphDateClassesForMonth = new ArrayList<>();
            }
            else
            {
                graphDateClassesForMonth.clear();
            }

            if (graphDateClassesForYear == null)
            {
                graphDateClassesForYear = new ArrayList<>();
            }
            else
            {
                graphDateClassesForYear.clear();
            }

            if (mTabLayout == null)
            {
                // Without the overview row a detached TabLayout is created so the calls below have
                // a target.
                mTabLayout = new TabLayout(getActivity());
            }
            else
            {
                mTabLayout.removeAllTabs();
            }

            SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            if (weightMeasurements != null && weightMeasurements.size() > 0)
            {
                ArrayList<String> prevWeightRecordDate = mWeightDataHelper
                        .getWeightDates(Constants.USER_ID);

                ArrayList<GraphDateClass> newTmpList = new ArrayList<>();
                newTmpList.addAll(GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, weightMeasurements.get(0).getDate(), displayFormat.format(Calendar.getInstance().getTime()), prevWeightRecordDate));

                // Tabs are added from the last generated period to the first, so tab i and entry i
                // of the mode's period list both match newTmpList[size - 1 - i]; the tag keeps the
                // original index.
                for (int index = (newTmpList.size() - 1); index > -1; index--)
                {
                    if (currentGraphModeText.equals("Day"))
                    {
                        graphDateClassesForDay.add(newTmpList.get(index));
                    }
                    else if (currentGraphModeText.equals("Week"))
                    {
                        graphDateClassesForWeek.add(newTmpList.get(index));
                    }
                    else if (currentGraphModeText.equals("MONTH"))
                    {
                        graphDateClassesForMonth.add(newTmpList.get(index));
                    }
                    else if (currentGraphModeText.equals("Year"))
                    {
                        graphDateClassesForYear.add(newTmpList.get(index));
                    }

                    TabLayout.Tab tab = mTabLayout.newTab();
                    tab.setTag(index);
                    tab.setText(newTmpList.get(index).getShowDate());
                    mTabLayout.addTab(tab, false);
                }

                //Selected Tab
                if (isNoDataForGraphAndDatalist)
                {
                    lastSelectedTab = (newTmpList.size() - 1);
                }
                else
                {
                    if (isRecordUpdatedForGraphAndDatalist || isRecordDateUpdated)
                    {
                        if (lastSelectedTab > newTmpList.size())
                        {
                            lastSelectedTab = (newTmpList.size() - 1);
                        }
                    }
                    else
                    {
                        lastSelectedTab = (newTmpList.size() - 1);
                    }
                }

                if (lastSelectedTab < 0)
                {
                    lastSelectedTab = 0;
                }
                final Handler handler = new Handler();
                // The runnable clamps lastSelectedTab to the current tab count, selects that tab,
                // refreshes the goal and redraws the chart.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lastSelectedTab >= mTabLayout.getTabCount())
                        {
                            lastSelectedTab = (mTabLayout.getTabCount() - 1);
                        }

                        if (lastSelectedTab < 0)
                        {
                            lastSelectedTab = 0;
                        }

                        mTabLayout.getTabAt(lastSelectedTab).select();
                        isGraphReset = true;

                        setGoalValue();
                        fillData(currentSelectedGraph);
                    }
                }, 50);

                // Later rebuilds may now keep the selected tab.
                isNoDataForGraphAndDatalist = false;
            }
            else
            {
                isNoDataForGraphAndDatalist = true;
                lastSelectedTab = 0;

                graphDatas.clear();
                isTargetLineDisplay = false;

                mFooterButton.setVisibility(View.GONE);
                mLayoutWhite.setVisibility(View.VISIBLE);

                emptyGraphViewData();
            }

        }
    }

    /**
     * Loads one page of measurements from the cursor in a MeasurementParam and appends it to
     * mWeightMeasurementList.
     */
    private class FetchWeightMeasurementTask extends AsyncTask<MeasurementParam, Void, ArrayList<ScaleMeasurement>>
    {

        @Override
        protected ArrayList<ScaleMeasurement> doInBackground(MeasurementParam... params) {

            if (mWeightDataHelper != null)
                return mWeightDataHelper.getScaleMeasurmentListByMeasurementTime(params[0].getId(), params[0].getMeasurementTime(), params[0].getLimit());
            else
                return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ScaleMeasurement> weightMeasurements) {

            if (weightMeasurements != null && weightMeasurements.size() > 0)
            {
                mWeightMeasurementList.addAll(weightMeasurements);
                // The overview is redrawn only for OVERVIEW or BOTH requests: at the remembered
                // measurement if it is in the list, else at currentPosition. Entries before the
                // match each draw currentPosition, so the last draw is the matched one.
                if (requestFrom == Enumeration.DataRequestedFrom.OVERVIEW.getValue() || requestFrom == Enumeration.DataRequestedFrom.BOTH.getValue())
                {
                    if (overViewCurrentMeasurementId != -1)
                    {
                        for (ScaleMeasurement obj : mWeightMeasurementList)
                        {
                            if (obj.getScaleMeasurementID() == overViewCurrentMeasurementId)
                            {
                                setInitialData(mWeightMeasurementList.indexOf(obj));
                                break;
                            }
                            else
                            {
                                setInitialData(currentPosition);
                            }
                        }
                    }
                    else
                    {
                        setInitialData(currentPosition);
                    }
                }
            }
            else
            {
                // An empty page means no older entries: the previous arrow hides and
                // currentPosition steps back from the index that prompted the fetch.
                disablePreviousButton();
                currentPosition = currentPosition - 1;
            }

            enableDisableArrows();

            if (mWeightMeasurementList.size() <= 0)
            {
                hideTextViewForNoData();
            }

            // Marks the request as served.
            requestFrom = -1;
        }
    }

    /**
     * Reloads every measurement in a range with no limit and restores the shown entry by id; used
     * after scale data changes.
     */
    private class FetchWeightMeasurementTaskBetweenDates extends AsyncTask<GraphDateClass, Void, ArrayList<ScaleMeasurement>>
    {

        @Override
        protected ArrayList<ScaleMeasurement> doInBackground(GraphDateClass... params) {

            if (mWeightDataHelper != null)
                return mWeightDataHelper.getScaleMeasurmentListFromStartDateToEndDate(params[0].getStartDate(), params[0].getEndDate(), -1);
            else
                return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ScaleMeasurement> weightMeasurements) {

            if (weightMeasurements != null && weightMeasurements.size() > 0)
            {
                // noOfMeasurements becomes the reloaded count, and the list is replaced rather
                // than appended to.
                noOfMeasurements = weightMeasurements.size();

                if (mWeightMeasurementList == null) {
                    mWeightMeasurementList = new ArrayList<>();
                }
                mWeightMeasurementList.clear();
                mWeightMeasurementList.addAll(weightMeasurements);

                boolean isIdFound = false;
                for (ScaleMeasurement obj : mWeightMeasurementList)
                {
                    if (obj.getScaleMeasurementID() == overViewCurrentMeasurementId)
                    {
                        isIdFound = true;
                        currentPosition = mWeightMeasurementList.indexOf(obj);
                        setInitialData(mWeightMeasurementList.indexOf(obj));
                        break;
                    }
                }

                // If the remembered id is gone, the index moves one step toward the newest and is
                // capped to the list: with 5 entries an index of 6 becomes 5, then 4.
                if (!isIdFound)
                {
                    if (noOfMeasurements == 1)
                        currentPosition = 0;
                    else if (noOfMeasurements > 1)
                    {
                        if (currentPosition != 0)
                        {
                            currentPosition--;
                            if (currentPosition >= noOfMeasurements) {
                                currentPosition = noOfMeasurements - 1;
                            }
                        }
                    }

                    setInitialData(currentPosition);
                }
            }
            else
            {
                // An empty result sets the count to 0 but keeps the old list; the size check below
                // shows the no-data state only if that list is empty.
                noOfMeasurements = 0;
            }

            enableDisableArrows();

            if (mWeightMeasurementList.size() <= 0)
            {
                hideTextViewForNoData();
            }

            requestFrom = -1;
        }

        @Override
        protected void onPreExecute() {
        }
    }
}
