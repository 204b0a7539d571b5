package com.cydezo.healthcoach.overview;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.obbetia.connect.healthmanager.core.json.GaugeMultiRange;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GraphData;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureGraphData;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.settings.SettingsInfoScreen;
import com.cydezo.healthcoach.widget.CustomGauge;
import com.cydezo.healthcoach.widget.GraphView;
import com.cydezo.util.BleApi;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDateClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * This fragment is responsible for displaying Temperature measurements data of
 * user with an overview and a list.
 *
 */
public class TemperatureFragmentNew extends BaseGraphFragment implements OnClickListener {

    /**
     * Kept one above the blood pressure screen id and passed to the screen tracker. Changing that
     * id shifts this one too.
     */
    public static final int TAG_ID = BloodPressureUpdateData.TAG_ID + 1;
    private static final String TAG = "TemperatureFragmentNew";
    private final Logger log = LoggerFactory.getLogger(TemperatureFragmentNew.class);
    private Typeface mrobotoTypeFace;
    private View temperatureFragment = null;
    private ListView mTemperatureList;
    LinearLayout includeHeader;
    private RelativeLayout linMeasurmentDateLay;
    private ImageButton btnAddNewData;

    private ImageView imgShare;
    private TextView txtShare;
    private ImageView imgLeftArrow;
    private ImageView imgRightArrow;
    private UserDataHelper userDataHelper;
    private CustomGauge gauge1;
    private ImageButton addRecord;
    private RelativeLayout connectionStatusLayoutTemperature;
    private TextView tvLastConnectedDeviceText, tvLastConnectedDeviceTimestamp;
    private ImageView imgLastConnectedDeviceIndicator;
    /** Sharing */
    LinearLayout lnrTmprGraphMainLayout;
    LinearLayout lnrTmprSpinnerLayout;
    LinearLayout llShareContent;
    private RelativeLayout rlShareView;
    private LinearLayout lnrShare;
    LinearLayout llShareHeader;
    /** Datalist View Variables */
    private LinearLayout mDataGridHeader;
    private LinearLayout mDataHeaderLayout;

    /** Overview Views variables */
    private LinearLayout mOverviewLayout;
    TextView txtOverviewMesurmentType;
    private LinearLayout mGraphLayout;

    /**
     * One slot per temperature type: ear, forehead and object.
     */
    private String[] mGraphType = new String[3];
    /**
     * One slot per graph mode, Day through Year.
     */
    private String[] mGraphMode = new String[4];
    private Spinner spinnerTemperatureGraphMode = null;
    private Spinner spinnerTemperatureGraphType = null;

    private LinearLayout graphLayout = null;
    /**
     * Tab Layout variables for graph
     */
    private TabLayout mTabLayout = null;
    private ArrayAdapter<String> spinnerTemperatureGraphModeAdapter = null;
    private ArrayAdapter<String> spinnerTemperatureGraphTypeAdapter = null;
    private ArrayList<GraphDateClass> graphDateClassesForDay = null;
    private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
    private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
    private ArrayList<GraphDateClass> graphDateClassesForYear = null;


    private final String EAR_TEMPERATURE = "ear temperature";
    private final String FORHEAD_TEMPERATURE = "forhead temperature";
    private final String OBJECT_TEMPERATURE = "object temperature";
    private String currentSelectedGraph = "";
    private final int GRAPHWEEK = 1;
    /**
     * The numbering is Day 0, Week 1, Month 2, Year 3, which is not the order the fields are
     * declared in. The default graphModeSelection of 1 means week.
     */
    private final int GRAPHDAY = 0;
    private final int GRAPHMONTH = 2;
    private final int GRAPHYEAR = 3;
    private final int GRAPHNONE = -1;
    private int fromWhichGraph = 0;
    private String currentGraphType = "Day";
    private String currentGraph = "Week";
    private String currentGraphModeText = "Week";
    private int currentGraphMode = -1;
    private float multiplicationFactor = 0;
    ArrayList<TemperatureGraphData> temperatureGraphDatas = new ArrayList<>();
    private boolean isNotificationReceived = false;
    private boolean isGraphReset = true;
    private int lastSelectedTab = 0;
    private int currentTab = 0;
    // Overview Header Variables
    private TextView tvTempMeasurementDate = null;
    private TextView tvTempHeaderValue = null;
    private TextView txtHeaderValueType = null;
    private TextView tvTempMeasurementTime = null;
    // Data List Variables
    private TextView tvTemperatureDataListDate = null;
    private TextView tvTemperatureDataListDuration = null;
    private TextView tvTemperatureDataListDateForStickyHeader = null;
    private TextView tvTemperatureDataListTimeForHeader = null;
    private TextView tvTemperatureDataListDurationForStickyHeader = null;
    /**
     * Database Helpers variables
     */
    private TemperatureDataHelper mTempreturedataHelper = null;
    private Handler mHandler = new Handler();
    private boolean isFirstTime = true;
    private String strLastTimestamp = "";
    ArrayList<TemperatureMeasurements> dataList = new ArrayList<>();
    private int datalistTotalMeasurements = 0;
    private int currentPosition = 0;
    private View mDatalistFooterview = null;
    private final int OVERVIEW_RECORDS_LIMIT = 10;
    private final int RECORDS_LIMIT = 50;
    private int requestFrom = -1;
    private int noOfMeasurements = 0;
    private BleApi mBleApi = null;
    private int overViewCurrentMeasurementId = -1;
    private boolean isRecordUpdatedForGraphAndDatalist = false;
    private TemperatureListAdapter mAdapter;
    private List<TempretureItem> mTempretureItems = new ArrayList<>();
    private boolean isRecordDateUpdated = false;
    private boolean isNoDataForGraphAndDatalist = true;
    private ImageView imgScrollToTop = null;
    private TextView mFooterButton;
    private LinearLayout mLayoutWhite;
    private List<Integer> mStepsColorList = new ArrayList<>();
    private CommonDataHelper commonDataHelper = null;
    int graphModeSelection = 1; // default is week
    int temperature_list_itemposition = 0;
    /**
     * Graph variables
     */
    private XYMultipleSeriesDataset mDataset = null;
    private XYMultipleSeriesRenderer mRenderer = null;
    private GraphicalView mChart = null;
    private ArrayList<GraphData> graphDatas = new ArrayList<GraphData>();
    private TimeSeries temperatureSeries = null;
    private XYSeriesRenderer temperatureRenderer = null;
    private Double[] dateLabels;
    boolean isShareStopByPermission = false;
    private SharedPreferences sharedPreferences;

    SimpleDateFormat dateFormat = null;

    /**
     * Create Temperature fragment
     */
    public TemperatureFragmentNew() {

        // A fixed locale keeps the digits and the 24-hour "yyyy-MM-dd HH:mm:ss" layout the same on
        // every device language. SimpleDateFormat is not thread-safe, so use this instance from
        // one thread only.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        temperatureFragment = inflater.inflate(R.layout.temperature_fragment, container, false);
        // Locks the host activity to portrait while this screen is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        commonDataHelper = new CommonDataHelper(getActivity());
        userDataHelper = new UserDataHelper();
        mrobotoTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        // displayToolbar reads from userDataHelper and commonDataHelper, so both must be created
        // before this call.
        displayToolbar();
        ((TabbedActivity) getActivity()).getSupportActionBar()
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_temp)));
        // Window.setStatusBarColor exists only from API 21 (Lollipop). Drawing the status bar
        // colour also needs the translucent flag cleared and the system-bar background flag set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.hfy_temp));
        }
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // mBleApi stays null when the device lacks Bluetooth LE or when either exception is
            // caught. Later users of the field have to allow for null.
            try {
                mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
                mBleApi.setScaleDataTransferMode(0);
            } catch (BleNotEnableException e) {
                log.error("Ble feature is not enabled.", e);
                e.printStackTrace();
            } catch (BleNotSupportedException e) {
                log.error("Ble feature is not supported.", e);
                e.printStackTrace();
            }
        }
        multiplicationFactor = getMultiplicationFactor();
        mTempreturedataHelper = new TemperatureDataHelper(getActivity());
        // MODE_PRIVATE restricts this preferences file to the app's own uid.
        sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        // This must run before the scroll listener is attached, because the listener uses
        // mDataGridHeader and imgScrollToTop, which are looked up here.
        initializeConnectionStatusVariables();
        initializeDataListingVariables();
        // First two rows: overview and list header
        mTempretureItems.add(new TempretureItem(null, TempretureItem.OVERVIEW));
        mTempretureItems.add(new TempretureItem(null, TempretureItem.LIST_HEADER));
        mTemperatureList = (ListView) temperatureFragment.findViewById(R.id.temperatureList);
        // mFooterButton and mLayoutWhite are used right here, so initializeDataListingVariables
        // above must already have assigned them.
        mFooterButton.setVisibility(View.GONE);
        mLayoutWhite.setVisibility(View.VISIBLE);
        mTemperatureList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Show the sticky header once the list header has scrolled away
                if (firstVisibleItem > 1) {
                    mDataGridHeader.setVisibility(View.VISIBLE);
                    imgScrollToTop.setVisibility(View.GONE);
                } else {
                    mDataGridHeader.setVisibility(View.GONE);
                    imgScrollToTop.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        mAdapter = new TemperatureListAdapter(getActivity(), mTempretureItems);
        mTemperatureList.setAdapter(mAdapter);
        requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();
        return temperatureFragment;
    }

    private void displayToolbar() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ImageView ivInfo = (ImageView) toolbar.findViewById(R.id.ivInfo);
        ivInfo.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.lblTempreture));
        toolbarTitle.setAllCaps(true);
        toolbarTitle.setTextColor(Color.WHITE);
        UserDetails currentUserDetails = userDataHelper.getCurrentUserDetails(Constants.USER_ID);
        String userProfilePic = commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);
        TextView initials = (TextView) toolbar.findViewById(R.id.initials);
        ImageView ibProfile = (ImageView) toolbar.findViewById(R.id.ibProfile);
        // A stored profile picture takes priority over initials. Both null and the empty string
        // count as having no picture.
        if (userProfilePic != null && !userProfilePic.equals("")) {
            ibProfile.setImageBitmap(Utilities.StringToBitMap(userProfilePic));
            ibProfile.setVisibility(View.VISIBLE);
            initials.setVisibility(View.GONE);
        } else {
            ibProfile.setVisibility(View.GONE);
            initials.setVisibility(View.VISIBLE);
            // Initials come from the first letter of each name, upper-cased; "anna" and "berg"
            // give "AB". If either name is null or empty, "G" is shown instead.
            if (currentUserDetails.getFirstName() != null && currentUserDetails.getLastName() != null
                    && !currentUserDetails.getFirstName().equals("") && !currentUserDetails.getLastName().equals("")) {
                initials.setVisibility(View.VISIBLE);
                initials.setText(currentUserDetails.getFirstName().substring(0, 1).toUpperCase()
                        + currentUserDetails.getLastName().substring(0, 1).toUpperCase());
            } else {
                initials.setVisibility(View.VISIBLE);
                initials.setText("G");
            }
        }
        Typeface boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
        if (toolbar != null) {
            toolbarTitle.setTypeface(boldTypeface);
        }
        toolbar.setNavigationOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // getActivity() returns null once the fragment is detached, so a late click does
                // nothing.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        ((TabbedActivity) getActivity()).getSupportActionBar()
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_temp)));
        ActionBar supportActionBar = ((TabbedActivity) getActivity()).getSupportActionBar();
        // Fails at once with a NullPointerException if the host activity has no support action
        // bar.
        Objects.requireNonNull(supportActionBar);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_temp));
        }
        ivInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsInfoScreen.class);
                // The extra key must match the one SettingsInfoScreen reads.
                intent.putExtra("currentCheckpoint", 6);
                startActivity(intent);
            }
        });
    }

    /**
     * Sets up the overview gauge, share views and overview header views.
     */
    private void initializeOverviewVariables() {
        mStepsColorList = new ArrayList<Integer>();
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_green_bp));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), com.obbetia.connect.healthmanager.core.R.color.white));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_pink_bp));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_pink_bp));

        gauge1 = (CustomGauge) mOverviewLayout.findViewById(R.id.gauge1);
        // The colour list, the weight list and the range list each hold one entry per step, in the
        // same order. Changing the step count means changing all three lists together.
        gauge1.setSteps(4);
        gauge1.setIsRoundCorner(true);
        gauge1.setStepsColorList(mStepsColorList);
        gauge1.setTotalWeight(100);


        List<Integer> weightList = new ArrayList<Integer>();
        weightList.add(59);
        weightList.add(1);
        weightList.add(39);
        weightList.add(1);

        // Each weight is a share of the total weight of 100 set above: 59 + 1 + 39 + 1 = 100. The
        // two 1-weight steps pair with the two 0.0–0.0 ranges below, so they only separate the two
        // coloured bands. Any change must keep the sum equal to the total weight.
        gauge1.setWeightList(weightList);

        ArrayList<GaugeMultiRange> tempGaugeMltRange = new ArrayList<>();

        // Both scales follow the same four-range pattern. The first band ends just below where the
        // third band starts (37.9 then 38.0, or 100.3 then 100.31). The end value sits one tenth
        // above the last range's upper bound.
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            gauge1.setStartValue(34.0);
            gauge1.setEndValue(43.3);
            // The needle starts at the low end of the scale until a measurement value is set.
            gauge1.setValue(34.0);

            tempGaugeMltRange.add(new GaugeMultiRange(34.0, 37.9));
            tempGaugeMltRange.add(new GaugeMultiRange(0.0, 0.0));
            tempGaugeMltRange.add(new GaugeMultiRange(38.0, 43.2));
            tempGaugeMltRange.add(new GaugeMultiRange(0.0, 0.0));
        } else {
            gauge1.setStartValue(90.0);
            gauge1.setEndValue(109.4);
            gauge1.setValue(90.0);
            tempGaugeMltRange.add(new GaugeMultiRange(90.0, 100.3));
            tempGaugeMltRange.add(new GaugeMultiRange(0.0, 0.0));
            tempGaugeMltRange.add(new GaugeMultiRange(100.31, 109.3));
            tempGaugeMltRange.add(new GaugeMultiRange(0.0, 0.0));
        }
        gauge1.setArrGaugeMultiRange(tempGaugeMltRange);

        btnAddNewData = (ImageButton) mOverviewLayout.findViewById(R.id.btnAddNewData);

        imgShare = (ImageView) mOverviewLayout.findViewById(R.id.imgShare);
        imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChange(getActivity(), getResources().getColor(R.color.hfy_temp)));

        txtShare = (TextView) mOverviewLayout.findViewById(R.id.txtShare);
        txtShare.setTextColor(getResources().getColor(R.color.hfy_temp));
        rlShareView = (RelativeLayout) mOverviewLayout.findViewById(R.id.rlShareView);
        lnrShare = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrShare);

        imgShare.setOnClickListener(this);
        txtShare.setOnClickListener(this);

        includeHeader = (LinearLayout) mOverviewLayout.findViewById(R.id.includeHeader);
        handleShareView(false);

        txtOverviewMesurmentType = (TextView) mOverviewLayout.findViewById(R.id.kgContent1);
        tvTempMeasurementDate = (TextView) mOverviewLayout.findViewById(R.id.tvTempMeasurementDate);
        tvTempHeaderValue = (TextView) mOverviewLayout.findViewById(R.id.lblBigBubbleHeaderValue);
        txtHeaderValueType = (TextView) mOverviewLayout.findViewById(R.id.txtHeaderValueType);
        tvTempMeasurementTime = (TextView) mOverviewLayout.findViewById(R.id.tvTempMeasurementTime);
        imgLeftArrow = (ImageView) mOverviewLayout.findViewById(R.id.imgLeftArrow);
        imgLeftArrow.setOnClickListener(this);
        imgRightArrow = (ImageView) mOverviewLayout.findViewById(R.id.imgRightArrow);
        imgRightArrow.setOnClickListener(this);
        linMeasurmentDateLay = (RelativeLayout) mOverviewLayout.findViewById(R.id.linMeasurmentDateLay);
        btnAddNewData.setOnClickListener(this);
        graphView = (GraphView) mOverviewLayout.findViewById(R.id.graphView);
        lnrTmprSpinnerLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrTmprSpinnerLayout);
        lnrTmprGraphMainLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrTmprGraphMainLayout);
        graphJsonDataList = new ArrayList<>();
    }

    private void initializeConnectionStatusVariables() {
        connectionStatusLayoutTemperature = (RelativeLayout) temperatureFragment.findViewById(R.id.connectionStatusLayoutTemperature);
        tvLastConnectedDeviceText = (TextView) temperatureFragment.findViewById(R.id.tvLastConnectedDeviceText);
        tvLastConnectedDeviceTimestamp = (TextView) temperatureFragment.findViewById(R.id.tvLastConnectedDeviceTimeStamp);
        imgLastConnectedDeviceIndicator = (ImageView) temperatureFragment.findViewById(R.id.imgConnectionIndicatorDevice);
        mDataGridHeader = (LinearLayout) temperatureFragment.findViewById(R.id.dataGridHeader);
        imgScrollToTop = (ImageView) temperatureFragment.findViewById(R.id.img_scroll_to_top);
        initializeStickyDataListVariable();
        mDataGridHeader.setVisibility(View.GONE);
        imgScrollToTop.setVisibility(View.GONE);
        imgScrollToTop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position 0 is the overview row, so this scrolls back to the very top of the
                // list.
                mTemperatureList.setSelection(0);
            }
        });
    }

    /**
     * One row of the temperature list. measurement is null for the overview and list-header rows
     * and set for LIST rows.
     */
    private class TempretureItem implements Comparable<TempretureItem> {
        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;

        public TemperatureMeasurements measurement;
        public int viewType;

        /**
         * Must equal the number of view-type constants above. ListView needs every view type to
         * fall between 0 and the type count minus one.
         */
        public static final int NUMBER_OF_VIEWS = 3;
        /**
         * Matches the two fixed rows, overview and list header, added in onCreateView. Measurement
         * rows start at index 2.
         */
        public static final int DEFAULT_SIZE = 2;

        public TempretureItem(TemperatureMeasurements measurement, int viewType) {
            this.measurement = measurement;
            this.viewType = viewType;
        }

        @Override
        public int compareTo(TempretureItem o) {
            // Returns 0 when the other item is a measurement row and 1 otherwise. It never returns
            // a negative value and does not look at this item's own view type.
            if (o.viewType == LIST) {
                return 0;
            }
            return 1;
        }
    }
}
