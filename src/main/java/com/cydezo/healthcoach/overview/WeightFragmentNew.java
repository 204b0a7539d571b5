package com.cydezo.healthcoach.overview;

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

public class WeightFragmentNew extends Fragment implements View.OnClickListener {


    //Declaration of all viewtypes used
    private class WeightItem implements Comparable<WeightItem> {
        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;
        /**
         * Number of distinct viewType values above.
         */
        public static final int NUMBER_OF_VIEWS = 3;
        /**
         * Count of fixed rows, OVERVIEW and LIST_HEADER, that onCreateView puts at the front of
         * mWeightItems before any LIST rows.
         */
        public static final int DEFAULT_SIZE = 2;

        public ScaleMeasurement measurement;
        public int viewType;

        public WeightItem(ScaleMeasurement measurement, int view) {
            this.measurement = measurement;
            this.viewType = view;
        }

        @Override
        public int compareTo(WeightItem another) {

            if (another.viewType == WeightItem.LIST) {
                // Timestamps are in milliseconds and are cut to whole seconds before subtracting,
                // so the int cast holds gaps of up to about 68 years. For example, another at
                // 1,700,000,000,000 and this at 1,699,999,000,000 give 1,700,000,000 -
                // 1,699,999,000 = 1000. A positive result puts this after another, so newer
                // measurements sort first.
                return (int) (another.measurement.getMeasurementTimeStamp() / 1000 - this.measurement.getMeasurementTimeStamp() / 1000);
            } else {
                // Against an OVERVIEW or LIST_HEADER row this always returns 1, so this sorts
                // after that row.
                return 1;
            }

        }
    }

    private static final String TAG = "WeightFragmentNew";

    /**
     * Screen id reported to the tracker, one above the overview screen's id.
     */
    public static final int TAG_ID = OverviewScreenNew.TAG_ID + 1;
    private final Logger log = LoggerFactory.getLogger(WeightFragmentNew.class);
    private final String BODY_FAT = "Bodyfat";
    private final String BMI = "BMI";
    private final String WEIGHT = "Weight";
    private final String WATER = "Water";
    private final String MUSCLE = "Muscle";
    private final int RECORDS_LIMIT = 50;
    private final int OVERVIEW_RECORDS_LIMIT = 10;
    private final int GRAPHWEEK = 1;
    private final int GRAPHDAY = 0;
    private final int GRAPHMONTH = 2;
    private final int GRAPHYEAR = 3;
    private final int GRAPHNONE = -1;
    ArrayList<WeightGraphData> arrWeightGraphData;
    private ImageButton btnAddNewData;
    JSONObject chart;
    Context context;
    private FragmentTransaction fragmentTransaction;
    ArrayList<GraphData> graphDataList;
    int graphMaxRange;
    int graphMinRange;
    int graphYGap;
    LinearLayout includeHeader;
    boolean isDayMode;
    LinearLayout llShareHeader;
    private LinearLayout lnrGraphMainLayout;
    private LinearLayout lnrShare;
    private RelativeLayout rlShareView;
    String strWeightGraphData;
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
    private Typeface mDigitalTypeFace = null;
    private DecimalFormatSymbols newSymbols = null;
    private DecimalFormatSymbols oldSymbols = null;
    private DecimalFormat newDecimalFormat = null;
    private DecimalFormat oldDecimalFormat = null;

    /**
     * Handler() binds to the Looper of the thread that constructs this fragment.
     */
    private Handler mHandler = new Handler();
    private double userBmiData = 0, userWaterData = 0, userMuscleData = 0, userBodyFatData = 0;
    private double userWeight = 0;
    private String strLastTimestamp = "";
    private MyGoalsFragment myGoalsFragment;
    private LinearLayout graphLayout = null;
    private float multiplicationFactor = 0;
    private ArrayAdapter<String> spinnerGraphModeAdapter = null;
    private ArrayAdapter<String> spinnerGraphTypeAdapter = null;
    private TabLayout mTabLayout = null;
    private Spinner spinnerWeightGraphMode = null;
    private Spinner spinnerWeightGraphType = null;
    /**
     * Sized 4, the same count as the GRAPHDAY to GRAPHYEAR values 0 to 3.
     */
    private String mGraphType[] = new String[4];
    private String mGraphMode[] = new String[4];
    private ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> graphDatas = new ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData>();
    private ArrayList<GraphDateClass> graphDateClassesForDay = null;
    private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
    private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
    private ArrayList<GraphDateClass> graphDateClassesForYear = null;
    private String currentSelectedGraph = WEIGHT;
    private String currentGraphModeText = "Week";
    private String currentGraph = "Week";
    private String currentGraphType = "Day";
    /**
     * GRAPHNONE (-1) means no graph mode has been chosen yet.
     */
    private int currentGraphMode = GRAPHNONE;
    private int lastSelectedTab = 0;
    private int currentTab = 0;
    private boolean isGraphReset = true;

    private boolean isNotificationReceived = false;
    private ArrayList<ScaleMeasurement> mWeightMeasurementList = new ArrayList<ScaleMeasurement>();
    private int datalistTotalMeasurements = 0;

    private int currentPosition = 0;
    private TextView txtShare;
    private SharedPreferences sharedPreferences = null;

    LinearLayout llShareContent;
    /**
     * -1 until onCreateView sets it.
     */
    private int requestFrom = -1;
    private int noOfMeasurements = 0;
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
    private boolean isFirstTime = true;
    private BleApi mBleApi = null;
    private boolean isFirstTimeLiveWeight = true;
    boolean isTargetLineDisplay;
    private DeviceClientRelationship scaleToConnect = new DeviceClientRelationship();
    /**
     * -1 while no overview measurement is selected.
     */
    private int overViewCurrentMeasurementId = -1;
    private boolean isRecordUpdatedForGraphAndDatalist = false;
    private List<WeightItem> mWeightItems = new ArrayList<>();
    private boolean isRecordDateUpdated = false;
    private boolean isNoDataForGraphAndDatalist = true;
    private ImageView imgShare, imgScrollToTop = null;
    private List<Integer> mStepsColorList = new ArrayList<>();
    private int goalUnit = 0;
    private String separator = null;
    /**
     * One decimal place, e.g. 72.46 is formatted as "72.5".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    private int goal;
    int graphModeSelection = 1;
    private CommonDataHelper commonDataHelper = null;
    int stepSkipFromX = 0, xGapCalculate = 0;
    boolean isShareStopByPermission = false;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Kept for later use. It is null if the fragment is not attached.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reports this screen to the tracker under TAG_ID.
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        weightFragment = inflater.inflate(R.layout.scale_fragment, container, false);
        // Locks this screen to portrait while the fragment is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        commonDataHelper = new CommonDataHelper(getActivity());
        userDataHelper = new UserDataHelper();

        displayToolbar();

        initDecimalFormat(true);
        PackageManager mPackageManager = getActivity().getPackageManager();
        // The BLE API is only requested on devices that report Bluetooth LE. If getInstance
        // throws, the error is only logged and mBleApi stays null, so later uses must check for
        // null.
        if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
                mBleApi.setScaleDataTransferMode(2);
            } catch (BleNotEnableException e) {
                log.error("Ble feature is not enabled." + e.getMessage());
                e.printStackTrace();
            } catch (BleNotSupportedException e) {
                log.error("Ble feature is not supported. " + e.getMessage());
                e.printStackTrace();
            }
        }

        separator = getResources().getString(R.string.separator);
        multiplicationFactor = getMultiplicationFactor();
        mWeightDataHelper = new GewichtDataHelper(getActivity());

        // Private preferences file shared by name with any other code that opens
        // "ConnectionPreferences".
        sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

        // createFromAsset throws at runtime if the font file is missing from the assets.
        mDigitalTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/digital-7.ttf");

        initializeStatusColors();
        initializeConnectionStatusVariables();
        initializeDataListingVariables();


        // The list is rebuilt on every view creation, so the two fixed rows are not added again
        // when the view is recreated.
        mWeightItems = new ArrayList<>();
        mWeightItems.add(new WeightItem(null, WeightItem.OVERVIEW));
        mWeightItems.add(new WeightItem(null, WeightItem.LIST_HEADER));

        mScaleList = (ListView) weightFragment.findViewById(R.id.scaleList);

        // mFooterButton and mLayoutWhite are not assigned in this method, so the initialize calls
        // above must set them before these lines run.
        mFooterButton.setVisibility(View.GONE);
        mLayoutWhite.setVisibility(View.VISIBLE);

        mScaleList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i is the first visible row. The sticky column header shows only once the
                // overview row has scrolled off the top. The scroll-to-top button is hidden in
                // both cases.
                if (i > 0) {
                    mDataGridHeader.setVisibility(View.VISIBLE);
                    imgScrollToTop.setVisibility(View.GONE);
                } else {
                    imgScrollToTop.setVisibility(View.GONE);
                    mDataGridHeader.setVisibility(View.GONE);
                }
            }
        });

        mAdapter = new WeightListAdapter(getActivity(), mWeightItems);

        mScaleList.setAdapter(mAdapter);
        mScaleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // displays the weight update dialog
                if (position > WeightItem.DEFAULT_SIZE) {
                    // Only rows past DEFAULT_SIZE reach here, and the code expects their
                    // measurement to be non-null.
                    ScaleMeasurement measurement = mWeightItems.get(position).measurement;
                    // These static fields are set before the dialog is shown.
                    Constants.IS_NEW_TASK = true;
                    Constants.activityContext = getActivity();

                    Bundle bundleValues = new Bundle();
                    bundleValues.putBoolean("isUpdatedRecord", false);
                    bundleValues.putInt("id", measurement.getScaleMeasurementID());
                    bundleValues.putInt("orientation", 0);
                    // Offsets the list position by the fixed rows, e.g. position 5 gives 3.
                    bundleValues.putInt("dataListPosition", position - WeightItem.DEFAULT_SIZE);
                    bundleValues.putInt("currentPosition", currentPosition);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // Removing any fragment already tagged "dialog" in the same transaction keeps
                    // a single update dialog on screen.
                    Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    // With the transaction on the back stack, Back pops it and closes the dialog.
                    ft.addToBackStack(null);
                    // Create and show the dialog.
                    DialogFragment weightDialog = WeightUpdateData.newInstance("weight");
                    weightDialog.setArguments(bundleValues);
                    weightDialog.show(ft, "dialog");
                    // Sets this fragment as the dialog's target with request code 1002.
                    weightDialog.setTargetFragment(WeightFragmentNew.this, 1002);
                }
            }
        });
        // Set last, after all views and helpers exist.
        requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();
        return weightFragment;
    }
}
