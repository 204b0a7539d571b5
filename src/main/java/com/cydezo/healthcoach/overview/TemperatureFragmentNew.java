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
import android.graphics.Paint;
import android.os.AsyncTask;
import android.widget.AdapterView;
import java.text.ParseException;
import java.util.Calendar;
import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import com.cydezo.util.GraphDataClass;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import java.text.DateFormat;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.ComponentName;
import android.content.pm.ResolveInfo;
import android.util.DisplayMetrics;
import org.achartengine.util.MathHelper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.squareup.otto.Subscribe;
import android.widget.Toast;
import com.dalnenor.bleapi.events.TemperatureConnectionStatus;
import com.dalnenor.bleapi.events.TemperatureDeviceConnected;
import com.dalnenor.bleapi.events.TemperatureDeviceDisconnected;
import android.Manifest;
import android.graphics.Bitmap;
import com.cydezo.healthcoach.widget.GraphTitle;
import java.util.Collections;
import java.util.Comparator;
import java.util.Arrays;

/**
 * This fragment is responsible for displaying Temperature measurements data of
 * user with an overview and a list.
 *
 */
public class TemperatureFragmentNew extends BaseGraphFragment implements OnClickListener {

    /**
     * Screen id handed to ApplicationMgmt.setTrackerScreenName in onCreateView; it is derived as
     * the blood pressure edit screen's TAG_ID plus one.
     */
    public static final int TAG_ID = BloodPressureUpdateData.TAG_ID + 1;
    private static final String TAG = "TemperatureFragmentNew";
    private final Logger log = LoggerFactory.getLogger(TemperatureFragmentNew.class);
    /**
     * Regular Roboto face loaded in onCreateView; setRenderingStyle gives it to the chart and
     * setNewGraph gives it to the graph view, so it must be loaded before the overview row builds
     * the chart.
     */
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
     * Spinner texts filled in place by initializeGraphArray, so the adapters that hold these
     * arrays show new texts after notifyDataSetChanged. Type positions 0, 1 and 2 map to ear,
     * forehead and object in the type listener. Mode positions 0 to 3 map to day, week, month and
     * year.
     */
    private String[] mGraphType = new String[3];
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
    /**
     * Tab date ranges per period mode. Index i belongs to tab i of mTabLayout, which is why
     * currentTab indexes these lists directly. FetchGraphMeasurementTask clears all four lists on
     * every run and fills only the list for the active mode.
     */
    private ArrayList<GraphDateClass> graphDateClassesForDay = null;
    private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
    private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
    private ArrayList<GraphDateClass> graphDateClassesForYear = null;


    private final String EAR_TEMPERATURE = "ear temperature";
    private final String FORHEAD_TEMPERATURE = "forhead temperature";
    private final String OBJECT_TEMPERATURE = "object temperature";
    /**
     * Measurement type filter passed to every data helper query. It starts empty and becomes one
     * of the three type strings once the type spinner reports a selection.
     */
    private String currentSelectedGraph = "";
    private final int GRAPHWEEK = 1;
    private final int GRAPHDAY = 0;
    private final int GRAPHMONTH = 2;
    private final int GRAPHYEAR = 3;
    private final int GRAPHNONE = -1;
    private int fromWhichGraph = 0;
    /**
     * Query granularity sent as the first task parameter to FetchGraphMeasurementTask. It is "Day"
     * for the day, week and month modes and "MONTH" for the year mode.
     */
    private String currentGraphType = "Day";
    /**
     * Mode string used by setXAxisLabels, setXLabelsAfterChange and the arrow handlers. The mode
     * spinner sets it from a runnable posted to mHandler.
     */
    private String currentGraph = "Week";
    /**
     * Active period mode. The exact strings "Day", "Week", "MONTH" and "Year" are compared with
     * equals in many methods, so the upper-case "MONTH" must stay consistent everywhere.
     */
    private String currentGraphModeText = "Week";
    /**
     * Numeric mode sent with chart requests and tested in setXAxisLabels: 2 plots one point per
     * month, 3 one point per year, and any other value one point per day or hour. The mode spinner
     * sets 0 to 3 and then posts -1, or 2 for year, so the tab and chart loads see daily points
     * for day, week and month and monthly points for year.
     */
    private int currentGraphMode = -1;
    /**
     * Screen width divided by 320 px, computed once in onCreateView. It scales the chart's line
     * width, paddings, margins and title size.
     */
    private float multiplicationFactor = 0;
    /**
     * Points of the last chart load. They are kept so setXLabelsAfterChange can relabel the x axis
     * after a date format change without a new query.
     */
    ArrayList<TemperatureGraphData> temperatureGraphDatas = new ArrayList<>();
    private boolean isNotificationReceived = false;
    /**
     * When true, the next setXAxisLabels call rebuilds the x labels and axis bounds for the
     * current tab and then clears the flag. Tab, mode and type changes and every successful chart
     * load set it.
     */
    private boolean isGraphReset = true;
    /**
     * lastSelectedTab is the tab that FetchGraphMeasurementTask reselects after rebuilding the tab
     * bar. currentTab is the selected tab and also the index into the per-mode date lists;
     * onTabSelected keeps it in sync.
     */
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
    /**
     * Created together with the fragment on the UI thread, so runnables posted to it run on the
     * main looper after the current UI work.
     */
    private Handler mHandler = new Handler();
    /**
     * Shared by both spinners. The first selection event that either listener receives only clears
     * this flag and moves the mode spinner to week, which loadPostChart has already queried.
     */
    private boolean isFirstTime = true;
    private String strLastTimestamp = "";
    /**
     * Measurements for the overview gauge, kept newest first by sortListByTime. Index 0 is the
     * latest and higher indices are older. The list grows in pages of up to 10 through
     * FetchTemperatureMeasurementTask.
     */
    ArrayList<TemperatureMeasurements> dataList = new ArrayList<>();
    /**
     * Number of list rows for the selected tab's period, from the count task. setFooterView
     * compares it with the loaded rows (items minus the two fixed rows) to show the load-more
     * text, and the by-date task removes the footer once it is reached.
     */
    private int datalistTotalMeasurements = 0;
    /**
     * Index in dataList of the measurement shown on the gauge. The left arrow raises it toward
     * older records and the right arrow lowers it toward 0.
     */
    private int currentPosition = 0;
    private View mDatalistFooterview = null;
    private final int OVERVIEW_RECORDS_LIMIT = 10;
    private final int RECORDS_LIMIT = 50;
    /**
     * Which screen part asked for overview data. FetchTemperatureMeasurementTask updates the gauge
     * only for OVERVIEW or BOTH. Both overview fetch tasks reset it to -1 when they finish.
     */
    private int requestFrom = -1;
    /**
     * Total stored measurements as reported by the data helper. enableDisableArrows uses it to
     * detect the oldest record. onActivityResult adjusts it by hand on add, edit and delete, and a
     * data update event reloads it.
     */
    private int noOfMeasurements = 0;
    private BleApi mBleApi = null;
    /**
     * Id of the record at dataList index 0 when a data update event arrives.
     * FetchTemperatureMeasurementTask uses it to show that record again after reloading; -1 means
     * no record is to be followed.
     */
    private int overViewCurrentMeasurementId = -1;
    /**
     * Set after a data update event. It makes the next tab rebuild select the last tab, and it
     * lets a reselect of the current tab reload that tab once.
     */
    private boolean isRecordUpdatedForGraphAndDatalist = false;
    private TemperatureListAdapter mAdapter;
    /**
     * Adapter backing list. Index 0 is the overview row, index 1 the list header, and measurement
     * rows follow. Any code that counts or removes rows assumes these two fixed rows.
     */
    private List<TempretureItem> mTempretureItems = new ArrayList<>();
    /**
     * Set when an edit or delete may have moved a record to another period. A tab rebuild then
     * keeps the previous tab if it still exists, and a reselect of the current tab reloads it.
     */
    private boolean isRecordDateUpdated = false;
    /**
     * True until a tab build finds data, and set again whenever a query comes back empty. While it
     * is true, the next tab build selects the last tab.
     */
    private boolean isNoDataForGraphAndDatalist = true;
    private ImageView imgScrollToTop = null;
    private TextView mFooterButton;
    private LinearLayout mLayoutWhite;
    private List<Integer> mStepsColorList = new ArrayList<>();
    private CommonDataHelper commonDataHelper = null;
    /**
     * Mode spinner position applied when the type spinner reports its first selection before the
     * mode spinner does.
     */
    int graphModeSelection = 1; // default is week
    /**
     * Adapter position of the row last opened for editing, counting the two fixed rows.
     * onActivityResult removes or replaces the row at this position.
     */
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
    /**
     * Sorted x positions of the chart's text labels, refreshed after each successful chart load.
     */
    private Double[] dateLabels;
    /**
     * Set when a share had to wait for the storage permission, so onRequestPermissionsResult can
     * resume it once the permission is granted.
     */
    boolean isShareStopByPermission = false;
    private SharedPreferences sharedPreferences;

    /**
     * Full timestamp parser used by sortListByTime's comparator.
     */
    SimpleDateFormat dateFormat = null;

    /**
     * Create Temperature fragment
     */
    public TemperatureFragmentNew() {

        // Locale.ENGLISH makes the ASCII digits and pattern letters parse the same on every device
        // language.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    /**
     * Inflates the fragment layout, applies the temperature colors to the toolbar and status bar,
     * prepares BLE access, the data helpers and the connection-status views, and attaches the list
     * adapter with its two fixed rows. The gauge and the chart are not built here; they are built
     * when the adapter inflates the overview row.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        temperatureFragment = inflater.inflate(R.layout.temperature_fragment, container, false);
        // Locks the host activity to portrait while this screen is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        commonDataHelper = new CommonDataHelper(getActivity());
        userDataHelper = new UserDataHelper();
        mrobotoTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        displayToolbar();
        ((TabbedActivity) getActivity()).getSupportActionBar()
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_temp)));
        // The system-bar background flag must be set and the translucent status flag cleared for
        // setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.hfy_temp));
        }
        // BLE is set up only on devices that report the LE feature. If Bluetooth is disabled or
        // unsupported, the error is logged and mBleApi stays null.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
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
        // Must be computed before the chart is built, because initChart and setRenderingStyle
        // multiply their sizes by this factor.
        multiplicationFactor = getMultiplicationFactor();
        mTempreturedataHelper = new TemperatureDataHelper(getActivity());
        sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        // Connection views, the sticky header and the footer exist in the fragment layout and can
        // be bound now. The overview and graph views live in the overview row and are bound later,
        // when the adapter inflates that row.
        initializeConnectionStatusVariables();
        initializeDataListingVariables();
        // First two rows: overview and list header
        mTempretureItems.add(new TempretureItem(null, TempretureItem.OVERVIEW));
        mTempretureItems.add(new TempretureItem(null, TempretureItem.LIST_HEADER));
        mTemperatureList = (ListView) temperatureFragment.findViewById(R.id.temperatureList);
        mTemperatureList.addFooterView(mDatalistFooterview);
        // The footer starts as a plain white strip. setFooterView shows the load-more text once
        // the row count for the selected tab is known.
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
        // BOTH lets the first overview fetch also place its record on the gauge.
        requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();
        return temperatureFragment;
    }

    /**
     * Sets up the activity's shared toolbar for this screen: the title, the profile picture or
     * initials, back navigation, the info button and the temperature colors on the action bar and
     * status bar.
     */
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
        // A stored profile picture string is decoded and takes precedence. Otherwise the initials
        // of the first and last name are shown in upper case (a first name starting with "a" and a
        // last name starting with "b" give "AB"), and "G" is shown when either name is missing or
        // empty.
        if (userProfilePic != null && !userProfilePic.equals("")) {
            ibProfile.setImageBitmap(Utilities.StringToBitMap(userProfilePic));
            ibProfile.setVisibility(View.VISIBLE);
            initials.setVisibility(View.GONE);
        } else {
            ibProfile.setVisibility(View.GONE);
            initials.setVisibility(View.VISIBLE);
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
        // Back navigation goes to the activity's back handling. The null check covers taps that
        // arrive after the fragment is detached.
        toolbar.setNavigationOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        ((TabbedActivity) getActivity()).getSupportActionBar()
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_temp)));
        ActionBar supportActionBar = ((TabbedActivity) getActivity()).getSupportActionBar();
        Objects.requireNonNull(supportActionBar);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_temp));
        }
        // The info button opens SettingsInfoScreen with a fixed "currentCheckpoint" extra of 6.
        ivInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsInfoScreen.class);
                intent.putExtra("currentCheckpoint", 6);
                startActivity(intent);
            }
        });
    }

    /**
     * Sets up the overview gauge, share views and overview header views.
     */
    private void initializeOverviewVariables() {
        // The gauge step colors, in step order: green, white, pink, pink.
        mStepsColorList = new ArrayList<Integer>();
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_green_bp));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), com.obbetia.connect.healthmanager.core.R.color.white));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_pink_bp));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_pink_bp));

        gauge1 = (CustomGauge) mOverviewLayout.findViewById(R.id.gauge1);
        gauge1.setSteps(4);
        gauge1.setIsRoundCorner(true);
        gauge1.setStepsColorList(mStepsColorList);
        gauge1.setTotalWeight(100);


        // The step weights sum to 100, matching setTotalWeight(100). The green step takes 59 parts
        // of the arc, the pink step 39, and the two thin steps 1 each.
        List<Integer> weightList = new ArrayList<Integer>();
        weightList.add(59);
        weightList.add(1);
        weightList.add(39);
        weightList.add(1);

        gauge1.setWeightList(weightList);

        ArrayList<GaugeMultiRange> tempGaugeMltRange = new ArrayList<>();

        // Ranges are listed in step order. The green step gets 34.0 to 37.9 °C, the pink step 38.0
        // to 43.2 °C, and the thin steps get zero ranges. The imperial scale uses 90.0 to 100.3 °F
        // and 100.31 to 109.3 °F on a 90.0 to 109.4 dial.
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            gauge1.setStartValue(34.0);
            gauge1.setEndValue(43.3);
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
        // Sharing starts disabled; setInitialData enables it once a measurement is on screen.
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
        // graphView and graphJsonDataList are inherited fields. setXAxisLabels replaces the list
        // on every chart load.
        graphView = (GraphView) mOverviewLayout.findViewById(R.id.graphView);
        lnrTmprSpinnerLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrTmprSpinnerLayout);
        lnrTmprGraphMainLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrTmprGraphMainLayout);
        graphJsonDataList = new ArrayList<>();
    }

    /**
     * Binds the connection-status row, the sticky header and the scroll-to-top button from the
     * fragment layout. These views exist from onCreateView on, unlike the views in the overview
     * row.
     */
    private void initializeConnectionStatusVariables() {
        connectionStatusLayoutTemperature = (RelativeLayout) temperatureFragment.findViewById(R.id.connectionStatusLayoutTemperature);
        tvLastConnectedDeviceText = (TextView) temperatureFragment.findViewById(R.id.tvLastConnectedDeviceText);
        tvLastConnectedDeviceTimestamp = (TextView) temperatureFragment.findViewById(R.id.tvLastConnectedDeviceTimeStamp);
        imgLastConnectedDeviceIndicator = (ImageView) temperatureFragment.findViewById(R.id.imgConnectionIndicatorDevice);
        mDataGridHeader = (LinearLayout) temperatureFragment.findViewById(R.id.dataGridHeader);
        imgScrollToTop = (ImageView) temperatureFragment.findViewById(R.id.img_scroll_to_top);
        // The sticky header's column titles are filled right away. The header stays hidden until
        // the list scrolls past its own header row.
        initializeStickyDataListVariable();
        mDataGridHeader.setVisibility(View.GONE);
        imgScrollToTop.setVisibility(View.GONE);
        // Scroll-to-top selects row 0, which brings the overview back into view.
        imgScrollToTop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mTemperatureList.setSelection(0);
            }
        });
    }

    /**
     * One row of the list adapter. It holds a view type and, for LIST rows only, the measurement
     * to show; OVERVIEW and LIST_HEADER rows carry null.
     */
    private class TempretureItem implements Comparable<TempretureItem> {
        /**
         * These values are also the adapter's view type ids, so they must stay between 0 and
         * NUMBER_OF_VIEWS - 1.
         */
        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;

        public TemperatureMeasurements measurement;
        public int viewType;

        public static final int NUMBER_OF_VIEWS = 3;
        /**
         * Number of fixed rows at the top of the list. clearTemperatureItems keeps exactly this
         * many rows.
         */
        public static final int DEFAULT_SIZE = 2;

        public TempretureItem(TemperatureMeasurements measurement, int viewType) {
            this.measurement = measurement;
            this.viewType = viewType;
        }

        @Override
        public int compareTo(TempretureItem o) {
            if (o.viewType == LIST) {
                return 0;
            }
            return 1;
        }
    }

	/**
	 * Binds the date, time and value titles of the sticky header that appears once the in-list
	 * header has scrolled away, and fills them with their localized texts.
	 */
	private void initializeStickyDataListVariable() {
		tvTemperatureDataListDateForStickyHeader = (TextView) mDataGridHeader
				.findViewById(R.id.tvTemperatureDataListDate);
		tvTemperatureDataListTimeForHeader = (TextView) mDataGridHeader
				.findViewById(R.id.tvTemperatureDataListTime);

		tvTemperatureDataListDurationForStickyHeader = (TextView) mDataGridHeader
				.findViewById(R.id.tvTemperatureDataListTemperatureValue);
		updateViewForStickyHeader();
	}

	/**
	 * Binds the titles of the in-list header row. The adapter calls this when it inflates that
	 * row, so the views are not available earlier.
	 */
	private void initializeDatalistVariables() {
		tvTemperatureDataListDate = (TextView) mDataHeaderLayout
				.findViewById(R.id.tvTemperatureDataListDate);

		tvTemperatureDataListDuration = (TextView) mDataHeaderLayout
				.findViewById(R.id.tvTemperatureDataListTemperatureValue);
		updateViewForDataList();
	}

	/**
	 * Inflates the load-more footer. A tap on it fetches the next page of rows for the selected
	 * tab's period.
	 */
	private void initializeDataListingVariables() {
		LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mDatalistFooterview = vi.inflate(R.layout.footer_layout,
				mTemperatureList, false);
		mFooterButton = (TextView) mDatalistFooterview
				.findViewById(R.id.tvFooterView);
		mLayoutWhite = (LinearLayout) mDatalistFooterview.findViewById(R.id.layoutWhite);
		mDatalistFooterview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The footer acts only when at least one measurement row exists, because the last
				// row anchors the next page.
				if (mTempretureItems.size() > 2) {
					final SimpleDateFormat calI = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
					GraphDateClass mGraphObject = new GraphDateClass();
					Calendar myCalendar = Calendar.getInstance();
					try {
						// The next page ends one second before the last row's time, so that row is
						// not fetched again. For example, a last row at 08:30:00 gives an end of
						// 08:29:59.
						myCalendar.setTime(calI.parse(mTempretureItems.get(
								mTempretureItems.size() - 1).measurement
								.getMeasurementTime()));
						myCalendar.set(Calendar.SECOND,
								myCalendar.get(Calendar.SECOND) - 1);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					mGraphObject.setEndDate(calI.format(myCalendar.getTime()));

					// The page starts at the selected tab's start date, so paging stays within the
					// period shown in the chart. The strings tested here must match those the mode
					// spinner sets.
					if (currentGraphModeText.equals("Day")) {
						mGraphObject
								.setStartDate(graphDateClassesForDay.get(
										currentTab).getStartDate());
					} else if (currentGraphModeText.equals("Week")) {
						mGraphObject
								.setStartDate(graphDateClassesForWeek.get(
										currentTab).getStartDate());
					} else if (currentGraphModeText.equals("MONTH")) {
						mGraphObject.setStartDate(graphDateClassesForMonth
								.get(currentTab).getStartDate());
					} else if (currentGraphModeText.equals("Year")) {
						mGraphObject
								.setStartDate(graphDateClassesForYear.get(
										currentTab).getStartDate());
					}

					// No query is made when a date is missing or empty, for example when
					// currentGraphModeText matches none of the four strings.
					if (mGraphObject.getStartDate() != null
							&& mGraphObject.getEndDate() != null
							&& !mGraphObject.getStartDate().equals("")
							&& !mGraphObject.getEndDate().equals("")) {
						new FetchTemperatureMeasurementTaskForDatalistByDate()
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new GraphDateClass[] { mGraphObject });
					}
				}
			}

		});
	}

	/**
	 * Builds the tab bar, both spinners and the chart inside the overview row. Through
	 * initializeChart it also starts the first week query, so the tabs appear before any spinner
	 * event.
	 */
	private void initializeGraphVariables() {
		initializeGraphArray();
		graphDateClassesForDay = new ArrayList<GraphDateClass>();
		graphDateClassesForWeek = new ArrayList<GraphDateClass>();
		graphDateClassesForMonth = new ArrayList<GraphDateClass>();
		graphDateClassesForYear = new ArrayList<GraphDateClass>();
		graphLayout = (LinearLayout) mOverviewLayout
				.findViewById(R.id.graphLayout);
		mTabLayout = (TabLayout) mOverviewLayout
				.findViewById(R.id.slidingTabsTemperature);
		mTabLayout
				.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
					@Override
					public void onTabSelected(TabLayout.Tab tab) {
						// currentTab must be updated before the call, because selectTab reads
						// currentTab rather than its argument.
						currentTab = Integer.valueOf(tab.getPosition());
						selectTab(currentTab);

					}

					@Override
					public void onTabUnselected(TabLayout.Tab tab) {

					}

					// A reselect reloads the tab only when an edit or a data update has marked the
					// data as stale. Both flags are cleared afterwards, so a later reselect does
					// nothing.
					@Override
					public void onTabReselected(TabLayout.Tab tab) {
						if (isRecordDateUpdated
								|| isRecordUpdatedForGraphAndDatalist) {
							selectTab(currentTab);
							isRecordDateUpdated = false;
							isRecordUpdatedForGraphAndDatalist = false;
						}
					}
				});

		spinnerTemperatureGraphMode = (Spinner) mOverviewLayout
				.findViewById(R.id.spinnerTemperatureGraphMode);
		spinnerTemperatureGraphType = (Spinner) mOverviewLayout
				.findViewById(R.id.spinnerTemperatureGraphType);

		spinnerTemperatureGraphModeAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_graph_mode_temperature,
				mGraphMode);
		spinnerTemperatureGraphTypeAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_graph_type, mGraphType);

		spinnerTemperatureGraphMode
				.setAdapter(spinnerTemperatureGraphModeAdapter);
		spinnerTemperatureGraphType
				.setAdapter(spinnerTemperatureGraphTypeAdapter);

		initializeChart();

		spinnerTemperatureGraphMode
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The first event only switches to week, because loadPostChart has already
						// queried the week tabs. Later events switch the mode, post the new
						// currentGraph and currentGraphMode, and rebuild the tabs with
						// FetchGraphMeasurementTask.
						if (!isFirstTime) {
							if (position == 0) {
								currentGraphType = "Day";
								currentGraphModeText = "Day";
								currentGraphMode = 0;
								// These fields are written on the UI thread, before the result of
								// the fetch task started below is delivered.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										isGraphReset = true;
										currentGraph = "Day";
										currentGraphMode = -1;
									}
								});
							} else if (position == 1) {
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
							} else if (position == 2) {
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
							} else if (position == 3) {
								// Year mode asks the data helper for ranges at month granularity.
								currentGraphType = "MONTH";
								currentGraphModeText = "Year";
								currentGraphMode = 3;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										isGraphReset = true;
										currentGraph = "Year";
										// Year keeps currentGraphMode at 2, so setXAxisLabels
										// plots one point per month. The other modes return to -1,
										// which selects the daily branch.
										currentGraphMode = 2;
									}
								});
							}
							// The task reads only the first element, the granularity. The mode
							// text is used through the field when the result arrives.
							String[] myTaskParams = { currentGraphType,
									currentGraphModeText };
							new FetchGraphMeasurementTask().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									myTaskParams);
						} else {
							// The first selection event is not treated as a user choice; it only
							// clears the shared flag and moves the selection to week.
							isFirstTime = false;
							spinnerTemperatureGraphMode.setSelection(1);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		spinnerTemperatureGraphType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// A type change rebuilds the tabs and reloads the current tab right away,
						// both filtered by the new currentSelectedGraph.
						if (!isFirstTime) {
							if (position == 0) {
								// These strings must match those compared in fillData,
								// getGraphType and setNewGraph.
								currentSelectedGraph = "ear temperature";
							} else if (position == 1) {
								currentSelectedGraph = "forhead temperature";
							} else if (position == 2) {
								currentSelectedGraph = "object temperature";
							}
							isGraphReset = true;
							String[] myTaskParams = { currentGraphType,
									currentGraphModeText };
							new FetchGraphMeasurementTask().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									myTaskParams);
							selectTab(currentTab);
						} else {
							// If this spinner reports first, it clears isFirstTime and moves the
							// mode spinner to graphModeSelection, which is week.
							spinnerTemperatureGraphMode
									.setSelection(graphModeSelection);
							isFirstTime = false;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	/**
	 * Fills the spinner text arrays from resources in place. updateViewForGraph calls it again
	 * after a language change and then notifies both adapters.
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
		mGraphType[0] = getResources().getString(R.string.graph_ear_temperature);
		mGraphType[1] = getResources().getString(R.string.graph_forhead_temperature);
		mGraphType[2] = getResources().getString(R.string.graph_object_temperature);
	}

	/**
	 * Creates and attaches the chart view, then starts the week tab query.
	 */
	private void initializeChart() {
		initializeChartOld();
		loadPostChart();
	}

	/**
	 * Puts the screen into week mode and starts the tab query. It mirrors the spinner's week
	 * branch and ends with currentGraphMode at -1, so the chart plots daily points.
	 */
	private void loadPostChart() {
		currentGraphModeText = "Week";
		currentGraphMode = 1;
		isGraphReset = true;
		currentGraph = "Week";
		currentGraphMode = -1;
		String[] myTaskParams = { currentGraphType, "Week" };
		new FetchGraphMeasurementTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, myTaskParams);
	}

	/**
	 * Creates a line chart on mDataset and mRenderer and adds it to graphLayout with full width
	 * and height. loadChart first creates the series and the renderer, and it runs only while no
	 * chart exists.
	 */
	private void initializeChartOld() {
		if (mChart == null) {
			loadChart();
		}
		mChart = ChartFactory.getLineChartView(getActivity(), mDataset,
				mRenderer);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The chart is drawn through a software layer.
			mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		mChart.setBackgroundResource(com.obbetia.connect.healthmanager.core.R.color.ilink_white);

		mRenderer.setSelectableBuffer(20);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		graphLayout.addView(mChart, lp);

	}

	/**
	 * This method will initialize the CHART with data series and renderer,
	 * apply the rendering style and start loading the graph data.
	 */
	public void loadChart() {
		initChart();
		setRenderingStyle();
		loadPostChart();
	}

	/**
	 * This method will initialize the CHART and associated object.
	 */
	public void initChart() {
		mDataset = new XYMultipleSeriesDataset();
		temperatureSeries = new TimeSeries("Temperature");
		mDataset.addSeries(temperatureSeries);
		mRenderer = new XYMultipleSeriesRenderer();
		temperatureRenderer = new XYSeriesRenderer();
		temperatureRenderer.setPointStyle(PointStyle.CIRCLE);
		temperatureRenderer.setFillPoints(true);
		// The line width scales with the screen width. A 1080 px wide screen gives a factor of
		// 3.375 and a line of 6.75 px.
		temperatureRenderer.setLineWidth(2 * multiplicationFactor);
		temperatureRenderer.setColor(getResources().getColor(
				R.color.hfy_temp));

		mRenderer.addSeriesRenderer(temperatureRenderer);
	}

	/**
	 * This method will set the rendering style to the CHART.
	 */
	public void setRenderingStyle() {
		// Series item display, panning, zooming and the legend are turned off. Colors, label
		// alignment and sizes come from resources, and most sizes are multiplied by
		// multiplicationFactor.
		mRenderer.setShowSeriesItems(false);
		mRenderer.setBackgroundColor(getResources().getColor(
				com.obbetia.connect.healthmanager.core.R.color.ilink_white));
		mRenderer.setMarginsColor(getResources()
				.getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white));
		mRenderer.setGridColor(getResources().getColor(R.color.graph_grid));
		mRenderer.setShowCustomTextGridY(true);
		mRenderer.setAntialiasing(true);
		// With panning and zooming off, the axis bounds set in setXAxisLabels stay as computed.
		mRenderer.setPanEnabled(false, false);
		mRenderer.setZoomEnabled(false, false);
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setXLabelsColor((getResources()
				.getColor(R.color.graph_axis_text)));
		mRenderer.setYLabelsColor(0, (getResources()
				.getColor(R.color.graph_axis_text)));
		mRenderer.setLabelsColor(getResources()
				.getColor(R.color.graph_axis_text));
		mRenderer.setXLabelsAlign(Paint.Align.CENTER);
		mRenderer.setXLabelsPadding(5 * multiplicationFactor);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setPointSize(getResources().getDimension(
				R.dimen.graph_data_point));
		mRenderer.setInScroll(true);
		mRenderer.setShowLegend(false);
		mRenderer.setLabelsTextSize(getResources().getDimension(
				R.dimen.graph_axis_text));
		mRenderer.setAxisTitleTextSize(getResources().getDimension(
				R.dimen.graph_axis_text));
		mRenderer.setChartTitleTextSize(8 * multiplicationFactor);

		// Constants.multiplicationFactor, not this fragment's own factor, selects the top margin:
		// 10 units when it equals 1, otherwise 15. Either value is then multiplied by the local
		// factor.
		if (Constants.multiplicationFactor == 1) {
			mRenderer.setMargins(new int[] { (int) (10 * multiplicationFactor),
					(int) (40 * multiplicationFactor), 0, 0 });
		} else {
			mRenderer.setMargins(new int[] { (int) (15 * multiplicationFactor),
					(int) (40 * multiplicationFactor), 0, 0 });
		}
		mRenderer.setShowTickMarks(false);
		mRenderer.setShowAnnotations(false);
		mRenderer.setYLabelsVerticalPadding(-2 * multiplicationFactor);
		mRenderer.setMultiplicationFactor(multiplicationFactor);
		mRenderer.setShowAlternateLines(true);
		mRenderer.setAlternateLineHeight(20 * multiplicationFactor);
		mRenderer.setAlternateLabelBackgroundColor(getResources().getColor(
				R.color.graph_alternate_line));
		mRenderer.setTextTypeface(mrobotoTypeFace);
	}

    /**
     * Works out the yyyy-MM-dd range of the current tab for the active mode and starts
     * FetchGraphDataTask for that range and the given type. When the mode's tab list is missing or
     * empty it uses a range around today: today alone for day, the last seven days for week, the
     * current calendar month for month and the current calendar year for year.
     */
    public void fillData(String graphType) {
        String determinedGraphStartDate = "", determinedGraphEndDate = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
                Locale.ENGLISH);

        if (currentGraphModeText.equals("Day")) {
            if (graphDateClassesForDay != null
                    && graphDateClassesForDay.size() > 0) {
                try {
                    // Parsing and formatting again with the same pattern drops any time part from
                    // the stored tab dates.
                    determinedGraphStartDate = simpleDateFormat.format(simpleDateFormat
                            .parse(graphDateClassesForDay.get(currentTab)
                                    .getStartDate()));
                    determinedGraphEndDate = simpleDateFormat.format(simpleDateFormat
                            .parse(graphDateClassesForDay.get(currentTab)
                                    .getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                String date = simpleDateFormat.format(Calendar.getInstance()
                        .getTime());
                determinedGraphEndDate =date;
                determinedGraphStartDate =  date;
            }
        }

        else if (currentGraphModeText.equals("Week")) {

            if (graphDateClassesForWeek != null
                    && graphDateClassesForWeek.size() > 0) {
                try {

                    determinedGraphStartDate = simpleDateFormat
                            .format(simpleDateFormat.parse(graphDateClassesForWeek
                                    .get(currentTab).getStartDate()));
                    determinedGraphEndDate = simpleDateFormat
                            .format(simpleDateFormat.parse(graphDateClassesForWeek
                                    .get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                Calendar calendar = Calendar.getInstance();

                determinedGraphEndDate = simpleDateFormat
                        .format(calendar.getTime());
                // Calendar rolls back over month ends. For example, on the 3rd the week fallback
                // starts on the 26th, 27th or 28th of the previous month, depending on that
                // month's length.
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 7);
                determinedGraphStartDate = simpleDateFormat
                        .format(calendar.getTime());
            }

        } else if (currentGraphModeText.equals("MONTH")) {


            if (graphDateClassesForMonth != null
                    && graphDateClassesForMonth.size() > 0) {
                try {

                    determinedGraphStartDate = simpleDateFormat
                            .format(simpleDateFormat.parse(graphDateClassesForMonth
                                    .get(currentTab).getStartDate()));
                    determinedGraphEndDate = simpleDateFormat
                            .format(simpleDateFormat.parse(graphDateClassesForMonth
                                    .get(currentTab).getEndDate()));

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {

                Calendar mycal = Calendar.getInstance();

                // The month fallback runs from the first day to the last day of the current month,
                // whatever its length.
                mycal.set(Calendar.DATE, mycal.getActualMaximum(Calendar.DATE));
                determinedGraphEndDate = simpleDateFormat
                        .format(mycal.getTime());

                mycal.set(Calendar.DATE, mycal.getActualMinimum(Calendar.DATE));
                determinedGraphStartDate = simpleDateFormat.format(mycal
                        .getTime());
            }

        } else if (currentGraphModeText.equals("Year")) {

            if (graphDateClassesForYear != null
                    && graphDateClassesForYear.size() > 0) {
                try {

                    determinedGraphStartDate = simpleDateFormat
                            .format(simpleDateFormat.parse(graphDateClassesForYear
                                    .get(currentTab).getStartDate()));
                    determinedGraphEndDate = simpleDateFormat
                            .format(simpleDateFormat.parse(graphDateClassesForYear
                                    .get(currentTab).getEndDate()));

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {
                Calendar mycal = Calendar.getInstance();

                // getActualMaximum(MONTH) is December, so the year fallback runs from the first
                // day of January to the last day of December of the current year.
                mycal.set(Calendar.MONTH, mycal.getActualMaximum(Calendar.MONTH));
                mycal.set(Calendar.DATE, mycal.getActualMaximum(Calendar.DATE));
                determinedGraphEndDate = simpleDateFormat
                        .format(mycal.getTime());

                mycal.set(Calendar.MONTH, mycal.getActualMinimum(Calendar.MONTH));
                mycal.set(Calendar.DATE, mycal.getActualMinimum(Calendar.DATE));
                determinedGraphStartDate = simpleDateFormat.format(mycal
                        .getTime());

            }
        }

        // A tab date that fails to parse leaves its string empty, and then no chart request is
        // made.
        if (!determinedGraphStartDate.equals("")
                && !determinedGraphEndDate.equals("")) {
            GraphDataClass gtc = new GraphDataClass();

            gtc.setType(currentGraphModeText);
            gtc.setCurrentGraphMode(currentGraphMode);
            gtc.setStartDate(determinedGraphStartDate);
            gtc.setEndDate(determinedGraphEndDate);

            // A type that matches none of the three strings, such as the empty string before the
            // type spinner first reports, leaves the request's graph type as GraphDataClass
            // initialises it.
            if (graphType.equals("forhead temperature")) {
                gtc.setGraphType("forhead temperature");
            } else if (graphType.equals("ear temperature")) {
                gtc.setGraphType("ear temperature");
            } else if (graphType.equals("object temperature")) {
                gtc.setGraphType("object temperature");
            }
            new  FetchGraphDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,gtc);
        }

    }

	/**
	 * Fills temperatureSeries from the chart points and builds the x-axis labels, the axis bounds
	 * and the JSON point list for the graph view. It walks the points from the last entry to the
	 * first, and presetrange and currentGraphMode decide each point's date: its month, the first
	 * day of its year, its hour of the day or its calendar date. Values are rounded to one decimal
	 * in the user's unit, so 37.46 °C gives Math.round(374.6) / 10 = 37.5. Only when isGraphReset
	 * is true are the labels and axis range rebuilt for the current tab.
	 */
	public void setXAxisLabels(ArrayList<TemperatureGraphData> temperatureGraphData, String presetrange) {

		int count = temperatureGraphData.size();
		mRenderer.clearXTextLabels();
		Date d4 = null;
		Date lastDayDate = null;

		Date d5 = null;
		graphDataList = new ArrayList<com.cydezo.healthcoach.widget.models.GraphData>();
		ArrayList<com.cydezo.healthcoach.widget.models.GraphData> dataList = new ArrayList<com.cydezo.healthcoach.widget.models.GraphData>();
		isDayMode = false;
		// k counts processed points. The first point processed, which is the last list entry, goes
		// to d5; every later point overwrites d4, so d4 ends as the date of entry 0.
		int k = 1;
		for (int i = count - 1; i >= 0; i--) {
			TemperatureGraphData temperatureData = temperatureGraphData.get(i);
			Date date = null;

			try {
				if (presetrange.equals("Day") || presetrange.equals("Week") || presetrange.equals("MONTH")) {
					if (currentGraphMode == 2) {
						DateFormat formatter = new SimpleDateFormat("MM-yyyy", Locale.getDefault());
						date = formatter.parse(temperatureData.getMonth() + "-" + temperatureData.getYear());
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							Double temperature = Math.round(temperatureData.getCelsius() * 10.0) / 10.0;
							temperatureSeries.add(date, temperature);
						} else {
							Double temperature = Math.round(temperatureData.getFahrenheit() * 10.0) / 10.0;
							temperatureSeries.add(date, temperature);
						}

					} else if (currentGraphMode == 3) {
						List<Date> dates = GraphUtilities.getYearsStartEndDate(temperatureData.getYear());
						date = dates.get(0);
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							Double temperature = Math.round(temperatureData.getCelsius() * 10.0) / 10.0;
							temperatureSeries.add(date, temperature);
						} else {
							Double temperature = Math.round(temperatureData.getFahrenheit() * 10.0) / 10.0;
							temperatureSeries.add(date, temperature);
						}
					} else {
						DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						Date dayDate = format.parse(temperatureData.getDate());
						// Week and month modes plot one point per day. Each point is also recorded
						// at the first day label generated for its date, so it can be merged into
						// the axis slots later.
						if (!presetrange.equals("Day")) {
							if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
								Double temperature = Math.round(temperatureData.getCelsius() * 10.0) / 10.0;
								temperatureSeries.add(dayDate, temperature);

							} else {
								Double temperature = Math.round(temperatureData.getFahrenheit() * 10.0) / 10.0;
								temperatureSeries.add(dayDate, temperature);
							}
							date = format.parse(temperatureData.getDate());
							List<Long> roundedTimeList = GraphUtilities.generateDateLables(date, date, (24 * 60 * 60 * 1000), (24 * 60 * 60 * 1000));

							graphDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(roundedTimeList.get(0), (Constants.METRIC_FORMAT.equals(Constants.METRIC) ? temperatureData.getCelsius() : temperatureData.getFahrenheit())));
						} else {
							// Day mode places each point at its hour of the day, with minutes and
							// seconds set to zero. For that day it rebuilds a fresh list of slots,
							// all with value 0; the measured values are copied into those slots
							// after the loop.
							DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(dayDate);
							calendar.set(Calendar.HOUR_OF_DAY, temperatureData.getHour());
							calendar.set(Calendar.MINUTE, 0);
							calendar.set(Calendar.SECOND, 0);
							date = calendar.getTime();

							if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
								Double temperature = Math
										.round(temperatureData.getCelsius() * 10.0) / 10.0;
								temperatureSeries.add(date, temperature);

							} else {
								Double temperature = Math.round(temperatureData
										.getFahrenheit() * 10.0) / 10.0;
								temperatureSeries.add(date, temperature);
							}
							// the day is remembered even if building its hourly slots fails
							lastDayDate = dayDate;

							dataList.add(new com.cydezo.healthcoach.widget.models.GraphData(date.getTime(),
									(Constants.METRIC_FORMAT
											.equals(Constants.METRIC) ? temperatureData
											.getCelsius() : temperatureData
											.getFahrenheit())));

							List<Long> roundedTimeList = GraphUtilities.generateTimeLables(dayDate, dayDate,
									24 * 60 * 60 * 1000, (24 * 60 * 60 * 1000));
							graphDataList = new ArrayList<com.cydezo.healthcoach.widget.models.GraphData>();
							for (long timeMilli : roundedTimeList) {
								graphDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(timeMilli, 0.0d));
							}
							isDayMode = true;
						}
					}
				} else if (presetrange.equals("Year")) {


					// In year mode with monthly points (mode 2, or the default -1) each point sits
					// at the start of its month and is recorded at that month's first generated
					// label.
					if (currentGraphMode == 2 || currentGraphMode == -1) {
						DateFormat formatter = new SimpleDateFormat("MM-yyyy", Locale.getDefault());
						date = formatter.parse(temperatureData.getMonth() + "-" + temperatureData.getYear());
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							Double temperature = Math.round(temperatureData.getCelsius() * 10.0) / 10.0;
							temperatureSeries.add(date, temperature);

						} else {
							Double temperature = Math.round(temperatureData.getFahrenheit() * 10.0) / 10.0;
							temperatureSeries.add(date, temperature);
						}

						List<Long> roundedTimeList = GraphUtilities.generateDateLables(date, date,
								24 * 60 * 60 * 1000, (24 * 60 * 60 * 1000));
						graphDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(roundedTimeList.get(0), (Constants.METRIC_FORMAT.equals(Constants.METRIC) ? temperatureData.getCelsius() : temperatureData.getFahrenheit())));


					} else if (currentGraphMode == 3) {
						List<Date> dates = GraphUtilities.getYearsStartEndDate(temperatureData.getYear());
						date = dates.get(0);
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							Double temperature = Math.round(temperatureData.getCelsius() * 10.0) / 10.0;
							temperatureSeries.add(date, temperature);

						} else {
							Double.parseDouble(GewichtCalculations.getCulturedTemp(getActivity(), Math.round(temperatureData.getFahrenheit() * 10.0) / 10.0));
							Double temperature = Math.round(temperatureData.getFahrenheit() * 10.0) / 10.0;
							temperatureSeries.add(date, temperature);
						}

					} else {
						DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						date = format.parse(temperatureData.getDate());
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							Double temperature = Math.round(temperatureData.getCelsius() * 10.0) / 10.0;
							temperatureSeries.add(date, temperature);

						} else {
							Double temperature = Math.round(temperatureData.getFahrenheit() * 10.0) / 10.0;
							temperatureSeries.add(date, temperature);
						}

					}

				}
				if (k == 1) {
					d5 = date;
				} else {
					d4 = date;
				}


			} catch (Exception e) {
				Log.e(TAG, "setXAxisLabels()", e);
				log.error("setXAxisLabels() - ", e);
			}

			k++;
		}
		// With a single point, the start and end dates are the same.
		if (count == 1) {
			d4 = d5;
		}
		// Spans passed to the label generators, in ms: one day by default, 7 days in mode 1, 31
		// days in mode 2 and 372 days (31 × 12) in mode 3.
		long defaultDateRangeTime = 24 * 60 * 60 * 1000l,
				modifiedDateRangeTime = defaultDateRangeTime;
		if (currentGraphMode == 2) {
			modifiedDateRangeTime = defaultDateRangeTime * 31;
		} else if (currentGraphMode == 1) {
			modifiedDateRangeTime = defaultDateRangeTime * 7;
		} else if (currentGraphMode == 3) {
			modifiedDateRangeTime = defaultDateRangeTime * 31 * 12;
		}

		// Day mode copies each measured hour into the hourly slot with the same time. The slot
		// keeps the label time at the same index and takes the measured value.
		if (presetrange.equals("Day")) {


			List<Long> roundedTimeList = GraphUtilities.generateTimeLables(lastDayDate, lastDayDate,
					24 * 60 * 60 * 1000, (24 * 60 * 60 * 1000));
			for (int m = 0; m < graphDataList.size(); m++) {
				for (int n = 0; n < dataList.size(); n++) {
					if (dataList.get(n).date == graphDataList.get(m).date) {
						graphDataList.set(m, new com.cydezo.healthcoach.widget.models.GraphData(roundedTimeList.get(m), dataList.get(n).graphValue));
					}

				}

			}

		}

		ArrayList<com.cydezo.healthcoach.widget.models.GraphData> datesArr = new ArrayList<com.cydezo.healthcoach.widget.models.GraphData>();
		List<Long> roundedTimeList = new ArrayList<Long>();
		SimpleDateFormat format = null;

		if (currentGraph.equals("Day")) {

			format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

			// Without a reset the existing labels stay, and format is set to null.
			if (isGraphReset) {

				isGraphReset = false;
				try {
					d4 = format.parse(format.format(d4));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
					d4 = null;
				}
				roundedTimeList = GraphUtilities.generateTimeLables(d5, d4,
						24 * 60 * 60 * 1000, modifiedDateRangeTime);
				String timeFormat = "HH:mm";

				timeFormat = timeFormat.replace("yyyy", "yy");
				format = new SimpleDateFormat(timeFormat, Locale.getDefault());

				for (int labelCount = 0; labelCount < roundedTimeList.size(); labelCount++) {

					// Only slots whose index is a multiple of 6 get a clock text, and the final
					// slot is labelled "24:00" instead of its own time. All other slots get an
					// empty label so the tick positions still exist.
					if (labelCount % 6 == 0) {
						if (labelCount == roundedTimeList.size() - 1) {
							mRenderer.addXTextLabel(
									roundedTimeList.get(labelCount), "24:00");

						} else {
							mRenderer.addXTextLabel(
									roundedTimeList.get(labelCount),
									format.format(new Date(
											roundedTimeList.get(labelCount))));
						}
					} else {
						mRenderer.addXTextLabel(roundedTimeList.get(labelCount),
								"");
					}
				}
				for (long timeMilli : roundedTimeList) {
					datesArr.add(new com.cydezo.healthcoach.widget.models.GraphData(timeMilli, 0.0d));
				}
				stepSkipFromX = 5;
				xGapCalculate = 0;
				// The x range extends 8,640,000 ms, a tenth of a day, beyond the first and the
				// last slot.
				if (!isNotificationReceived) {
					mRenderer.setXAxisMin(roundedTimeList.get(0)
							- 8640000);
					mRenderer.setXAxisMax(roundedTimeList.get(roundedTimeList
							.size() - 1) + 8640000);
				}
			} else {
				format = null;
			}
		} else if (currentGraph.equals("Week")) {

			format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

			if (isGraphReset && graphDateClassesForWeek.size() > 0) {

				isGraphReset = false;
				Date startWeekDate = null, endWeekDate = null;
				try {

					// currentTab is pulled back into range in case the tab list has shrunk. With 5
					// tabs, a currentTab of 7 becomes 4.
					while (currentTab >= graphDateClassesForWeek.size()) {
						currentTab--;
					}

					startWeekDate = format
							.parse(graphDateClassesForWeek.get(currentTab)
									.getStartDate());
					endWeekDate = format
							.parse(graphDateClassesForWeek.get(currentTab)
									.getEndDate());
					roundedTimeList.addAll(GraphUtilities.generateDateLables(
							startWeekDate, endWeekDate,
							7 * 24 * 60 * 60 * 1000, (modifiedDateRangeTime)));

				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				} catch (Exception e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}
				// For the yyyy-MM-dd setting the label pattern drops the year, because
				// substring(5) leaves "MM-dd". Any other date setting labels the week's days by
				// weekday name.
				if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
					String dateFormat = Constants.DATE_FORMAT
							.substring(5, Constants.DATE_FORMAT.length());
					dateFormat = dateFormat.replace("yyyy", "yy");
					format = new SimpleDateFormat(dateFormat, Locale.getDefault());
				} else {
					format = new SimpleDateFormat("EEE", Locale.getDefault());
				}

				// When Constants.multiplicationFactor is 1.0, only every second day gets a text;
				// otherwise every day does. stepSkipFromX and xGapCalculate below are inherited
				// settings for the graph view.
				if (Constants.multiplicationFactor == 1.0) {
					for (int labelCount = 0; labelCount < roundedTimeList.size(); labelCount++) {

						if (labelCount % 2 == 0) {
							mRenderer.addXTextLabel(
									roundedTimeList.get(labelCount),
									format.format(new Date(roundedTimeList
											.get(labelCount))));
						} else {
							mRenderer.addXTextLabel(
									roundedTimeList.get(labelCount), "");
						}
					}
				} else {
					for (Long t : roundedTimeList) {
						Log.d("Week Labels", t + " " + format.format(new Date(t)));
						mRenderer.addXTextLabel(t, format.format(new Date(t)));
					}
				}

				// The week's bounds extend half a day beyond its first and last days.
				mRenderer.setXAxisMin(startWeekDate.getTime()
						- (12 * 60 * 60 * 1000));
				mRenderer.setXAxisMax(endWeekDate.getTime()
						+ (12 * 60 * 60 * 1000));
				stepSkipFromX = 0;
				xGapCalculate = Constants.multiplicationFactor == 1.0 ? 2 : 0;
				for (long timeMilli : roundedTimeList) {
					datesArr.add(new com.cydezo.healthcoach.widget.models.GraphData(timeMilli, 0.0d));
				}

			} else {
				format = null;
			}

		} else

			if (currentGraph.equals("MONTH")) {

			format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

			if (isGraphReset && graphDateClassesForMonth.size() > 0) {
				isGraphReset = false;
				while (currentTab >= graphDateClassesForMonth.size()) {
					currentTab--;
				}
				Calendar calendar = Calendar.getInstance();
				Date startMonthDate = null, endMonthDate = null;
				try {
					startMonthDate = format
							.parse(graphDateClassesForMonth.get(currentTab)
									.getStartDate());
					endMonthDate = format.parse(graphDateClassesForMonth
							.get(currentTab).getEndDate());
					// The month start is computed back from the end date by the length of the
					// start month. An end day of 30 in a start month of 30 days gives 30 - 30 + 1
					// = day 1.
					calendar.setTime(startMonthDate);
					int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

					calendar.setTime(endMonthDate);

					calendar.set(Calendar.DAY_OF_MONTH, calendar
							.get(Calendar.DAY_OF_MONTH) - days + 1);

					startMonthDate = calendar.getTime();

					roundedTimeList
							.addAll(GraphUtilities.generateDateLables(
									startMonthDate, endMonthDate,
									(24 * 60 * 60 * 1000L) * 31,
									(modifiedDateRangeTime)));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				String dateFormat;
				if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
					dateFormat = Constants.DATE_FORMAT
							.substring(5, Constants.DATE_FORMAT.length());
				} else {
					// Date settings other than yyyy-MM-dd keep their first five pattern
					// characters, for example "dd-MM" from "dd-MM-yyyy". Any "yyyy" left is
					// shortened to "yy".
					dateFormat = Constants.DATE_FORMAT.substring(0, 5);
				}
				dateFormat = dateFormat.replace("yyyy", "yy");
				format = new SimpleDateFormat(dateFormat, Locale.getDefault());
				for (int labelCount = 0; labelCount < roundedTimeList.size(); labelCount++) {

					// Only every seventh day is labelled; the other slots get empty labels.
					if (labelCount % 7 == 0) {
						mRenderer.addXTextLabel(roundedTimeList
										.get(labelCount),
								format.format(new Date(roundedTimeList
										.get(labelCount))));
					} else {
						mRenderer.addXTextLabel(roundedTimeList.get(labelCount),
								"");
					}
				}

				// The month's bounds extend three days on each side.
				mRenderer.setXAxisMin(startMonthDate.getTime()
						- (3 * 24 * 60 * 60 * 1000));
				mRenderer.setXAxisMax(endMonthDate.getTime()
						+ (3 * 24 * 60 * 60 * 1000));
				stepSkipFromX = 6;
				xGapCalculate = 0;
				for (long timeMilli : roundedTimeList) {
					datesArr.add(new com.cydezo.healthcoach.widget.models.GraphData(timeMilli, 0.0d));
				}
			} else {
				format = null;
			}

		} else if (currentGraph.equals("Year")) {

			format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

			if (isGraphReset && graphDateClassesForYear.size() > 0) {
				isGraphReset = false;
				while (currentTab >= graphDateClassesForYear.size()) {
					currentTab--;
				}
				Calendar calendar = Calendar.getInstance();
				Date startYearDate = null, endYearDate = null;
				try {
					startYearDate = format.parse(graphDateClassesForYear
							.get(currentTab).getStartDate());
					endYearDate = format.parse(graphDateClassesForYear.get(
							currentTab).getEndDate());
					// The year's end date is moved to the first day of its month, so the monthly
					// label slots end on a month start.
					calendar.setTime(endYearDate);

					calendar.set(Calendar.DAY_OF_MONTH,
							calendar.getActualMinimum(Calendar.DAY_OF_MONTH));

					endYearDate = calendar.getTime();
					roundedTimeList.addAll(GraphUtilities.generateDateLables(
							startYearDate, endYearDate,
							(24 * 60 * 60 * 1000L) * 31,
							(modifiedDateRangeTime)));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}
				String timeFormat = GraphDatalistHelper.getYearFormat(0, 2, 0);
				format = new SimpleDateFormat(timeFormat, Locale.getDefault());

				for (int labelCount = 0; labelCount < roundedTimeList.size(); labelCount++) {

					mRenderer.addXTextLabel(roundedTimeList.get(labelCount),
							format.format(new Date(roundedTimeList
									.get(labelCount))));
				}

				// The year's bounds extend 31 days on each side.
				mRenderer.setXAxisMin(startYearDate.getTime()
						- (31 * 24 * 60 * 60 * 1000L));
				mRenderer.setXAxisMax(endYearDate.getTime()
						+ (31 * 24 * 60 * 60 * 1000L));
				stepSkipFromX = 0;
				xGapCalculate = 0;
				for (long timeMilli : roundedTimeList) {
					datesArr.add(new com.cydezo.healthcoach.widget.models.GraphData(timeMilli, 0.0d));
				}
			} else {
				format = null;
			}

		}
		// setXLabels(0) turns off the renderer's own numeric x labels, so only the text labels
		// added above are drawn.
		mRenderer.setXLabels(0);

		// In Day mode the hourly slots already carry their values and are taken as they are when
		// no reset slots were built; otherwise they are merged into those slots.
		if (presetrange.equals("Day") && datesArr.isEmpty()) {
			datesArr.addAll(graphDataList);

		} else {
			// Axis slots start at 0.0 and take the value of any data point with the same time, so
			// slots without a measurement stay at 0.
			for (int x = 0; x < datesArr.size(); x++) {
				for (int y = 0; y < graphDataList.size(); y++) {
					if (datesArr.get(x).date == graphDataList.get(y).date) {
						datesArr.set(x, new com.cydezo.healthcoach.widget.models.GraphData(graphDataList.get(y).date, graphDataList.get(y).graphValue));
					}

				}
			}
		}

		strGraphData = "";
		JSONArray array = new JSONArray();

		// Each slot becomes {"X": formatted time, "Yvalue": value}. The last slot in day mode is
		// written as "24:00", matching the axis label.
		for (int x = 0; x < datesArr.size(); x++) {

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject
						.put("X",
								(presetrange.equals("Day") && x == datesArr
										.size() - 1) ? "24:00" : format
										.format(new Date(
												datesArr.get(x).date)));
				jsonObject.put("Yvalue", datesArr.get(x).graphValue);

				array.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Backslashes are removed from the JSON text, and the text is parsed again into the
		// inherited list that the graph view reads.
		strGraphData = array.toString().replace("\\", "");
		graphJsonDataList = new ArrayList<com.cydezo.healthcoach.widget.models.GraphData>();
		try {
			graphJsonDataList
					.add(new com.cydezo.healthcoach.widget.models.GraphData(
							new JSONArray(strGraphData)));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Arguments for FetchTemperatureMeasurementTask: an anchor record id (-1 on first loads), a
	 * measurement time and a row limit. All three go to the data helper unchanged.
	 */
	private class MeasurementParam{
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
	 * Sets the y range and the y labels from the smallest and largest point values in the user's
	 * unit, then refreshes the graph view without clearing it. Values are truncated to int before
	 * GraphUtilities picks a rounded minimum, maximum and gap, so a minimum of 36.8 and a maximum
	 * of 38.4 are passed as 36 and 38. The renderer's range runs from one gap below the truncated
	 * minimum (never below 0) to one gap above the truncated maximum.
	 */
	public void setYAxisLabels(ArrayList<TemperatureGraphData> list,String prevEndDate) {
		
		if(list.size() > 0) {
			List<Double> values = new ArrayList<Double>();
			for(TemperatureGraphData data:list) {
				if(Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
				values.add(Double.valueOf(data.getCelsius()));
				} else {
					values.add(Double.valueOf(data.getFahrenheit()));
				}
			}
			double[]  minMax =  MathHelper.minmax(values);
			double[] yAxisValues = GraphUtilities.getYAxisMaxAndMinValues((int) minMax[0],(int)minMax[1]);
			// The rounded minimum, maximum and gap are also stored in inherited fields that the
			// graph view reads.
			graphMinRange = (int)yAxisValues[0];
			graphMaxRange = (int)yAxisValues[1];
			graphYGap = (int)yAxisValues[2];
			mRenderer.setYAxisMin((int) minMax[0] - yAxisValues[2] < 0 ? 0 : (int) minMax[0] - yAxisValues[2]);
			mRenderer.setYAxisMax((int) minMax[1] + yAxisValues[2]);
			// The number of labels is the span divided by the gap. When 11 or more labels result,
			// GraphUtilities.removeOddLabels thins them out.
			List<Double>	yLabels = MathHelper.getLabels(yAxisValues[0],yAxisValues[1],(int) ((yAxisValues[1] -yAxisValues[0]) /yAxisValues[2]) );
			if (yLabels.size() >= 11)
				yLabels = GraphUtilities.removeOddLabels(yLabels);
			mRenderer.clearYTextLabels();
			for(double val : yLabels) {
				// Label texts are whole numbers followed by four spaces.
				mRenderer.addYTextLabel( val, Math.round(val) +"    " );
			}
		}
		mRenderer.setYLabels(0);
		
		setNewGraph(false);
	}

	/**
	 * Shows the load-more text while fewer rows are loaded than the selected period holds, for
	 * example 50 rows out of 73; otherwise shows the plain white strip. The 2 subtracted are the
	 * overview row and the header row.
	 */
	private void setFooterView() {
		if (mTempretureItems.size()-2 < datalistTotalMeasurements) {
			mFooterButton.setVisibility(View.VISIBLE);
			mLayoutWhite.setVisibility(View.GONE);
		} else {
			mFooterButton.setVisibility(View.GONE);
			mLayoutWhite.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Parses dateToFormat with strFormat and formats it with the month-and-day part of the user's
	 * date setting. An empty input or a parse failure gives an empty string.
	 */
	private String getFormattedDate(String strFormat,String fromFormat,String dateToFormat) {
		SimpleDateFormat dtFormat = new SimpleDateFormat(strFormat,Locale.getDefault());
		String date ="";
		if (dateToFormat != null && !dateToFormat.equals("") && dateToFormat.length() > 0) {
			try {
				Date databaseDate = dtFormat.parse(dateToFormat);
				if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd"))
					dtFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()), Locale.getDefault());
				else
					dtFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(0, 5), Locale.getDefault());
				date = dtFormat.format(databaseDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		return date;
	}

	/**
	 * Width factor relative to a 320 px wide screen: 720 px gives 2.25 and 1080 px gives 3.375.
	 */
	private float getMultiplicationFactor(){
		DisplayMetrics dpm= new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dpm);
		int dpWidth= dpm.widthPixels;
		return dpWidth / 320f;
	}

	/**
	 * Redraws the chart for the current tab and reloads the list rows for the same period. The
	 * period is looked up with currentTab, not with the argument, which is only stored as
	 * lastSelectedTab, so callers must set currentTab first. If the mode's list has no entry at
	 * currentTab, the count task receives empty dates, returns 0 and clears the rows.
	 */
	private void selectTab(int iSelectedTab) {
		GraphDateClass gdcForCurrentTab = new GraphDateClass();
		//Get dates for selected graph and selected duration
		if(currentGraphModeText.equals("Day")) {
			if(graphDateClassesForDay != null && graphDateClassesForDay.size() > currentTab) {
				gdcForCurrentTab.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
				gdcForCurrentTab.setEndDate(graphDateClassesForDay.get(currentTab).getEndDate());
			}
		} else if(currentGraphModeText.equals("Week")) {
			if(graphDateClassesForWeek != null && graphDateClassesForWeek.size() > currentTab) {
				gdcForCurrentTab.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
				gdcForCurrentTab.setEndDate(graphDateClassesForWeek.get(currentTab).getEndDate());
			}
		} else if(currentGraphModeText.equals("MONTH")) {
			if(graphDateClassesForMonth != null && graphDateClassesForMonth.size() > currentTab) {
				gdcForCurrentTab.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
				gdcForCurrentTab.setEndDate(graphDateClassesForMonth.get(currentTab).getEndDate());
			}
		} else if(currentGraphModeText.equals("Year")) {
			if(graphDateClassesForYear != null && graphDateClassesForYear.size() > currentTab) {
				gdcForCurrentTab.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());
				gdcForCurrentTab.setEndDate(graphDateClassesForYear.get(currentTab).getEndDate());
			}
		}

		//Plotting graph for selected graph and selected duration
		isGraphReset = true;
		fillData(currentSelectedGraph);

		//------------------------------------------------------------------------------------------------------
		// FETCHING TOTAL DATALIST FOR TABLESELECTION EVENT
		//------------------------------------------------------------------------------------------------------
		FetchCountOfTemperatureMeasurementTaskForDatalistByDate task2 = new FetchCountOfTemperatureMeasurementTaskForDatalistByDate();
		task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gdcForCurrentTab);
		lastSelectedTab = iSelectedTab;
	}

	/**
	 * Routes taps on the overview: add opens the edit dialog, the left arrow moves to an older
	 * measurement, the right arrow to a newer one, and share continues only when storage
	 * permission is already granted.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnAddNewData:
				openDataEditScreen();
				break;
			case R.id.imgLeftArrow:
				Log.d("TAG", "onPreviousClick");
				onPreviousClick(true);
				break;
			case R.id.imgRightArrow:
				Log.d("TAG", "onNextClick");
				onNextClick(true);
				break;
			case R.id.imgShare:
			case R.id.txtShare:
				try {
					if(isPermissionStorageAllow()){
						shareView();
					}
				} catch (Exception e) {
					log.error("Unable to share",e);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Sends a plain text share straight to the first installed share activity whose class name
	 * contains a fixed substring, launching it in a new task. If none matches, nothing happens.
	 */
	private void shareMeasurment(){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Content to share");
		sendIntent.setType("text/plain");

		PackageManager pm = getContext().getPackageManager();
		List<ResolveInfo> appsList = pm.queryIntentActivities(sendIntent, 0);

		for (ResolveInfo ri : appsList)
		{
			String packageName = ri.activityInfo.name;
			if(packageName.contains("facebook"))
			{
				ComponentName name = new ComponentName(
						ri.activityInfo.applicationInfo.packageName,
						ri.activityInfo.name);

				sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_NEW_TASK);

				sendIntent.setComponent(name);

				getContext().startActivity(sendIntent);
				break;
			}
		}
	}

	/**
	 * Moves the gauge to the next older measurement, since dataList is newest first. When the step
	 * goes past the last loaded record, it asks for up to 10 records older than that record and
	 * returns; FetchTemperatureMeasurementTask then shows the record or steps back if nothing
	 * came. Otherwise it finds the tab index for the shown measurement's time with
	 * GraphDatalistHelper.getLabelIndex and switches to that tab if it differs.
	 */
	private void onPreviousClick(boolean isPreviousClick){
		if (dataList != null && dataList.size() > 0) {

			if(isPreviousClick){
				currentPosition++;
			}

			// The anchor for the next page is the oldest loaded record's id and time, and BOTH
			// lets the result update the gauge.
			if(currentPosition > dataList.size()-1){
				MeasurementParam params=new MeasurementParam();
				params.setId(dataList.get(dataList.size() - 1).getTemperatureMeasurementID());
				params.setMeasurementTime(dataList.get(dataList.size() - 1).getMeasurementTime());
				params.setLimit(10);
				requestFrom=Enumeration.DataRequestedFrom.BOTH.getValue();
				FetchTemperatureMeasurementTask task = new FetchTemperatureMeasurementTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
				return;
			}

			setInitialData(currentPosition);
			enableDisableArrows();
			if (isPreviousClick) {
				if (dataList != null && dataList.size() > 0 && currentPosition >= 0 && currentPosition < dataList.size()) {
					TemperatureMeasurements objTemperatureMeasurement = dataList.get(currentPosition);
					String date = objTemperatureMeasurement.getMeasurementTime();
					int iSelectedTab = 0;
					if (currentGraph == "Day") {
						iSelectedTab = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, date);
					} else if (currentGraph == "Week") {
						iSelectedTab = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, date);
					} else if (currentGraph == "MONTH") {
						iSelectedTab = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, date);
					} else if (currentGraph == "Year") {
						iSelectedTab = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, date);
					}

					if (iSelectedTab != currentTab) {
						currentTab = iSelectedTab;
						// Both the tab selection and the chart reload run 200 ms later on
						// mHandler.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mTabLayout.getTabAt(currentTab).select();
								selectTab(currentTab);
							}
						}, 200L);
					}
				}
			}
		} else {
			disableNextButton();
			disablePreviousButton();
		}
	}

	/**
	 * Moves the gauge to the next newer measurement. A step below index 0 resets currentPosition
	 * to 0. The tab switch mirrors onPreviousClick.
	 */
	private void onNextClick(boolean isNextClick){

		if(isNextClick){
			currentPosition --;
		}
		// Only positions from 0 upward are shown. The later range check also covers a position
		// beyond the loaded list, where setInitialData falls back to the empty state.
		if(currentPosition > -1){
			setInitialData(currentPosition);
			if (isNextClick) {
				if (dataList != null && dataList.size() > 0 && currentPosition >= 0 && currentPosition < dataList.size()) {
					TemperatureMeasurements objTemperatureMeasurement = dataList.get(currentPosition);
					String date = objTemperatureMeasurement.getMeasurementTime();
					int iSelectedTab = 0;
					if (currentGraph == "Day") {
						iSelectedTab = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, date);
					} else if (currentGraph == "Week") {
						iSelectedTab = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, date);
					} else if (currentGraph == "MONTH") {
						iSelectedTab = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, date);
					} else if (currentGraph == "Year") {
						iSelectedTab = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, date);
					}

					if (iSelectedTab != currentTab) {
						currentTab = iSelectedTab;
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mTabLayout.getTabAt(currentTab).select();
								selectTab(currentTab);
							}
						}, 200L);
					}
				}
			}
		}else{
			currentPosition=0;
		}
		enableDisableArrows();

	}

	
	/**
	 * Stops the bus handlers of this fragment while it is paused; onResume registers it again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		BleApi.getNotificationInstance().unregister(this);

	}
	@Override
	public void onResume() {
		// Recreates the data helper if it is missing and refreshes the connection row before
		// registering for bus events again.
		super.onResume();
		if (getActivity() != null) {
			if(mTempreturedataHelper == null)
				mTempreturedataHelper = new TemperatureDataHelper(getActivity());
			setConnectionStatus();
			setLastConnectedDeviceTextViewWidth();
		}
		BleApi.getNotificationInstance().register(this);
	}
	/**
	 * Writes the localized date, time and temperature titles into the sticky header. It is used at
	 * setup and after a language change, and the null checks cover views that are not bound yet.
	 */
	private void updateViewForStickyHeader() {
		if (getActivity() != null) {
			if (tvTemperatureDataListDateForStickyHeader != null)
				tvTemperatureDataListDateForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);
			if (tvTemperatureDataListTimeForHeader != null)
				tvTemperatureDataListTimeForHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Scale_DataEdit_Time);
			if (tvTemperatureDataListDurationForStickyHeader != null)
				tvTemperatureDataListDurationForStickyHeader.setText(R.string.dialog_tempreture_title);
		}
	}

	/**
	 * Writes the localized titles into the in-list header row. The row exists only after the
	 * adapter inflates it, so the views may still be null.
	 */
	private void updateViewForDataList() {
		if (getActivity() != null) {
			if (tvTemperatureDataListDate != null)
				tvTemperatureDataListDate.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate));
			if (tvTemperatureDataListDuration != null)
				tvTemperatureDataListDuration.setText(getResources().getString(R.string.dialog_tempreture_title));
		}
	}

	/**
	 * Reloads the spinner texts in the current language and redraws both spinners.
	 */
	private void updateViewForGraph() {
		if (getActivity() != null) {
			initializeGraphArray();
			if (spinnerTemperatureGraphModeAdapter != null)
				spinnerTemperatureGraphModeAdapter.notifyDataSetChanged();
			if (spinnerTemperatureGraphTypeAdapter != null)
				spinnerTemperatureGraphTypeAdapter.notifyDataSetChanged();
		}
	}

	private void updateViewForOverview() {
		getActivity();
	}

	/**
	 * Returns the latest stored measurement time moved to 23:59:59 of its day, so a fetch up to
	 * this time includes every measurement of that day; for example, a time of 14:05:00 becomes
	 * 23:59:59 on the same date. Returns an empty string when there is no timestamp or when
	 * parsing fails.
	 */
	private String getLastTempretureMeasurementTimestamp() {
		String latestDate = "";
		SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		try {
			if (mTempreturedataHelper != null) {
				String lastTimestamp = mTempreturedataHelper.getLastTempretureMeasurementTimestamp();
				if (lastTimestamp != null  && lastTimestamp != ""
						) {

					Calendar cal = Calendar.getInstance();
					cal.setTime(dtFormat.parse(lastTimestamp));
					cal.set(Calendar.HOUR_OF_DAY, 23);
					cal.set(Calendar.MINUTE, 59);
					cal.set(Calendar.SECOND, 59);
					latestDate = dtFormat.format(cal.getTime());
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			log.error(TAG, e.getMessage());
		}
		return latestDate;
	}

    /**
     * Shows dataList[position] on the gauge and in the header, or the empty state when the list is
     * empty, the position is out of range or the entry is null. Types 1 and 2 get the green and
     * pink body-temperature gauge; type 3 gets a gray gauge over 0 to 100 °C or 32 to 212 °F. The
     * value is rounded to one decimal and capped at the dial's end, and both the gauge and the
     * text show the capped value, so 44.06 °C appears as 43.3.
     */
    private void setInitialData(int position) {
        Log.d(TAG, "setInitialData"  + position);
        if (dataList == null || dataList.size() <= 0) {
            hideTextViewForNoData();
        } else {
            if (position < 0 || position > dataList.size() - 1) {
                hideTextViewForNoData();
            } else {
                final TemperatureMeasurements temperatureMeasurementsModel = dataList.get(position);
                if (temperatureMeasurementsModel != null) {
                    Log.d(TAG,"setInitialData" + dataList.get(position));
                    // 1 = forehead, 2 = ear, 3 = object
                    if (temperatureMeasurementsModel.getMeasurementType() == 1 ||
                            temperatureMeasurementsModel.getMeasurementType() == 2) {
                        System.out.println("Hello Robin" + temperatureMeasurementsModel.getMeasurementType());
                        mStepsColorList = new ArrayList<>();
                        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_green_bp));
                        mStepsColorList.add(ContextCompat.getColor(getActivity(),
                                com.obbetia.connect.healthmanager.core.R.color.white));
                        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_pink_bp));
                        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_pink_bp));
                        gauge1 = ((CustomGauge) mOverviewLayout.findViewById(R.id.gauge1));
                        gauge1.setSteps(4);
                        gauge1.setIsRoundCorner(true);
                        gauge1.setStepsColorList(mStepsColorList);
                        gauge1.setTotalWeight(100);
                        List<Integer> weightList = new ArrayList<>();
                        weightList.add(59);
                        weightList.add(1);
                        weightList.add(39);
                        weightList.add(1);
                        gauge1.setWeightList(weightList);
                        ArrayList<GaugeMultiRange> arrGaugeMultiRange = new ArrayList<>();
                        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                            gauge1.setStartValue(34.0);
                            gauge1.setEndValue(43.3);
                            gauge1.setValue(34.0);
                            arrGaugeMultiRange.add(new GaugeMultiRange(34.0, 37.9));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                            arrGaugeMultiRange.add(new GaugeMultiRange(38.0, 43.2));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                        } else {
                            gauge1.setStartValue(90.0);
                            gauge1.setEndValue(109.4);
                            gauge1.setValue(90.0);
                            arrGaugeMultiRange.add(new GaugeMultiRange(90.0, 100.3));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                            arrGaugeMultiRange.add(new GaugeMultiRange(100.31, 109.3));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                        }
                        gauge1.setArrGaugeMultiRange(arrGaugeMultiRange);
                        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                            double temperature = (double) Math.round(temperatureMeasurementsModel.getCelsius() * 10.0) / 10.0;
                            temperature = temperature > 43.3 ? 43.3 : temperature;
                            gauge1.setValue(temperature);
                            txtHeaderValueType.setText(R.string.Temperature_celsius);
                            tvTempHeaderValue.setText(GewichtCalculations.getCulturedTemp(getActivity(), temperature));
                        } else {
                            double temperature = (double) Math.round(temperatureMeasurementsModel.getFahrenheit() * 10.0) / 10.0;
                            temperature = temperature > 109.4 ? 109.4 : temperature;
                            gauge1.setValue(temperature);
                            txtHeaderValueType.setText(R.string.Temperature_fahrenheit);
                            tvTempHeaderValue.setText(GewichtCalculations.getCulturedTemp(getActivity(), temperature));
                        }
                    } else if (temperatureMeasurementsModel.getMeasurementType() == 3) {
                        System.out.println("Hello Robinson" + temperatureMeasurementsModel.getMeasurementType());
                        mStepsColorList = new ArrayList<>();
                        mStepsColorList.add(ContextCompat.getColor(getActivity(),
                                com.obbetia.connect.healthmanager.core.R.color.ilink_gray));
                        mStepsColorList.add(ContextCompat.getColor(getActivity(),
                                com.obbetia.connect.healthmanager.core.R.color.ilink_gray));
                        mStepsColorList.add(ContextCompat.getColor(getActivity(),
                                com.obbetia.connect.healthmanager.core.R.color.ilink_gray));
                        mStepsColorList.add(ContextCompat.getColor(getActivity(),
                                com.obbetia.connect.healthmanager.core.R.color.ilink_gray));
                        gauge1 = ((CustomGauge) mOverviewLayout.findViewById(R.id.gauge1));
                        gauge1.setSteps(4);
                        gauge1.setIsRoundCorner(true);
                        gauge1.setStepsColorList(mStepsColorList);
                        gauge1.setTotalWeight(100);
                        List<Integer> weightList = new ArrayList<>();
                        weightList.add(59);
                        weightList.add(1);
                        weightList.add(39);
                        weightList.add(1);
                        gauge1.setWeightList(weightList);
                        ArrayList<GaugeMultiRange> arrGaugeMultiRange = new ArrayList<>();
                        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                            gauge1.setStartValue(0.0);
                            gauge1.setEndValue(100.0);
                            gauge1.setValue(0.0);
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                        } else {
                            gauge1.setStartValue(32.0);
                            gauge1.setEndValue(212.0);
                            gauge1.setValue(32.0);
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                        }
                        gauge1.setArrGaugeMultiRange(arrGaugeMultiRange);
                        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                            double temperature = (double) Math.round(temperatureMeasurementsModel.getCelsius() * 10.0) / 10.0;
                            temperature = temperature > 100.0 ? 100.0 : temperature;
                            gauge1.setValue(temperature);
                            txtHeaderValueType.setText(R.string.Temperature_celsius);
                            tvTempHeaderValue.setText(GewichtCalculations.getCulturedTemp(getActivity(), temperature));
                        } else {
                            double temperature = (double) Math.round(temperatureMeasurementsModel.getFahrenheit() * 10.0) / 10.0;
                            temperature = temperature > 212.0 ? 212.0 : temperature;
                            gauge1.setValue(temperature);
                            txtHeaderValueType.setText(R.string.Temperature_fahrenheit);
                            tvTempHeaderValue.setText(GewichtCalculations.getCulturedTemp(getActivity(), temperature));
                        }
                    }
                    // The unit label is set again from METRIC_FORMAT after the type branches, and
                    // the type caption follows the measurement type.
                    tvTempHeaderValue.setTextColor(getResources().getColor(R.color.overview_status_unit));
                    if (temperatureMeasurementsModel.getMeasurementType() == 1) {
                        txtOverviewMesurmentType.setText(getResources().getString(R.string.graph_forhead_temperature));
                    } else if (temperatureMeasurementsModel.getMeasurementType() == 2) {
                        txtOverviewMesurmentType.setText(getResources().getString(R.string.graph_ear_temperature));
                    } else if (temperatureMeasurementsModel.getMeasurementType() == 3) {
                        txtOverviewMesurmentType.setText(getResources().getString(R.string.graph_object_temperature));
                    }
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        txtHeaderValueType.setText(R.string.Temperature_celsius);
                    } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                        txtHeaderValueType.setText(R.string.Temperature_fahrenheit);
                    }

                    // Sharing and the date row become active only once a measurement is on screen.
                    handleShareView(true);
                   setMeasurementDateTime(temperatureMeasurementsModel);

                } else {
                    hideTextViewForNoData();
                }
            }
        }
    }

    /**
     * Puts the overview into its empty state: the default gauge scale, the current date and time,
     * "-" as the value and both arrows hidden. isShareContentAllow checks for this "-" to refuse
     * sharing.
     */
    private void hideTextViewForNoData() {
        handleShareView(false);
        txtOverviewMesurmentType.setText(getResources().getString(R.string.no_values_available));
        linMeasurmentDateLay.setVisibility(View.VISIBLE);

        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            gauge1.setStartValue(34.0);
            gauge1.setEndValue(43.3);
            gauge1.setValue(34.0);
        } else {
            gauge1.setStartValue(90.0);
            gauge1.setEndValue(109.4);
            gauge1.setValue(90.0);
        }
        String stringDate;
        String stringTime;
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat(Constants.DATE_FORMAT);
        stringDate = formatter.format(new Date());
        // A time format of exactly "24-hours" gives a 24-hour clock; any other value gives a
        // 12-hour clock with AM/PM.
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            formatter = new SimpleDateFormat("HH:mm");
            stringTime = formatter.format(new Date());
        } else {
            formatter = new SimpleDateFormat("hh:mm a");
            stringTime = formatter.format(new Date());
        }

        tvTempMeasurementDate.setText(stringDate);
        tvTempMeasurementTime.setText(stringTime);
        tvTempHeaderValue.setText("-");
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            txtHeaderValueType.setText(R.string.Temperature_celsius);
        } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            txtHeaderValueType.setText(R.string.Temperature_fahrenheit);
        }
        disablePreviousButton();
        disableNextButton();
    }

    private void disablePreviousButton() {
        imgLeftArrow.setVisibility(View.INVISIBLE);
    }

    private void enablePreviousButton() {
        imgLeftArrow.setVisibility(View.VISIBLE);
    }

    private void disableNextButton() {
        imgRightArrow.setVisibility(View.INVISIBLE);
    }

    private void enableNextButton() {
        imgRightArrow.setVisibility(View.VISIBLE);
    }

    /**
     * Arrow visibility follows the newest-first order. The right (newer) arrow hides at index 0,
     * and the left (older) arrow hides when the shown record is the last of noOfMeasurements, for
     * example position 11 of 12.
     */
    private void enableDisableArrows() {
        if (dataList == null || dataList.size() <= 0) {
            disableNextButton();
            disablePreviousButton();
        } else {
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
        }
    }

    /**
     * Shows the measurement date and time; falls back to the current date and time if parsing fails.
     */
    private void setMeasurementDateTime(TemperatureMeasurements temperatureMeasurementsModel) {
        // The date text comes from the measurement's date field and the clock time from its full
        // timestamp. A TIME_FORMAT that starts with neither "24" nor "12" keeps the full timestamp
        // pattern for the time. If parsing fails, the current date and time are shown.
        linMeasurmentDateLay.setVisibility(View.VISIBLE);
        String stringDate = temperatureMeasurementsModel.getMeasurementDate();
        String stringTime = temperatureMeasurementsModel.getMeasurementTime();

        if (!stringDate.equals("") || !stringTime.equals("")) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                Date date = formatter.parse(stringDate);
                String stringDate1 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(date);
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                date = timeFormat.parse(stringTime);
                String stringTime1;
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                }
                stringTime1 = timeFormat.format(date);

                if (tvTempMeasurementDate != null) {
                    tvTempMeasurementDate.setText(stringDate1);
                }

                if (tvTempMeasurementTime != null) {
                    tvTempMeasurementTime.setText(stringTime1);
                }
            } catch (Exception e) {
                Log.e(TAG, "setDateAndTime()", e);
                SimpleDateFormat formatter1;
                formatter1 = new SimpleDateFormat(Constants.DATE_FORMAT);
                stringDate = formatter1.format(new Date());
                String stringTime1;
                if (Constants.TIME_FORMAT.equals("24-hours")) {
                    formatter1 = new SimpleDateFormat("HH:mm");
                    stringTime1 = formatter1.format(new Date());
                } else {
                    formatter1 = new SimpleDateFormat("hh:mm a");
                    stringTime1 = formatter1.format(new Date());
                }
                if (tvTempMeasurementDate != null) {
                    tvTempMeasurementDate.setText(stringDate);
                }
                if (tvTempMeasurementTime != null) {
                    tvTempMeasurementTime.setText(stringTime1);
                }
            }
        }
    }

    /**
     * Opens TemperatureUpdateData as a dialog for a new record. Any dialog already tagged "dialog"
     * is removed first, and the transaction goes on the back stack. Target request code 1023
     * routes the result to the new-record branch of onActivityResult.
     */
    private void openDataEditScreen() {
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

        DialogFragment newFragment = com.cydezo.healthcoach.overview.TemperatureUpdateData.newInstance("Te");
        newFragment.setArguments(bundle);
        newFragment.show(ft, "dialog");
        newFragment.setTargetFragment(this, 1023);
    }

    /**
     * Merges results from the edit dialog into dataList, the list rows and the chart. Code 1023
     * inserts a new measurement; code 1024 handles both a delete, flagged by
     * Constants.Temperature_record_delete, and an edit. Code 1029 only clears the cache and is
     * handled before the check for result data.
     */
    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"temperatureFragmentNew :: onActivityResult :RequestCode : "+requestCode+"  ::  ResultCode : "+resultCode);
        log.debug(TAG + "temperatureFragmentNew :: onActivityResult " );
        if (requestCode == 1029) {
            com.cydezo.util.Utilities.deleteCache(getActivity());
        }

        // Without result data there is nothing to merge.
        if (data == null) {
            return;
        }
        if (requestCode == 1023) {
            Bundle args = data.getExtras();
            Log.d(TAG,">>>>>>>>>"+data.getExtras());
            TemperatureMeasurements newMeasurement = args.getParcelable("CurrentMeasurement");
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Calendar newMeasurementTime = Calendar.getInstance();
            try {
                // Only the date part of the timestamp is parsed here; it feeds the four-year check
                // below.
                newMeasurementTime.setTime(dayFormat.parse(newMeasurement.getMeasurementTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar yearPeriodCalendar = Calendar.getInstance();
            // Four years before now, at the same time of day.
            yearPeriodCalendar.set(Calendar.YEAR, yearPeriodCalendar.get(Calendar.YEAR) - 4);

            if(dataList==null){
                dataList=new ArrayList<>();
            }
            if (dataList.size() > 0) {
                Date firstRecordDate =null,newRecordDate =null,lastRecordDate=null;
                try {
                    firstRecordDate = dateTimeFormat.parse(dataList.get(0).getMeasurementTime());
                    newRecordDate= dateTimeFormat.parse(newMeasurement.getMeasurementTime());
                    lastRecordDate = dateTimeFormat.parse(dataList.get(dataList.size()-1).getMeasurementTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // dataList is newest first, so index 0 is the newest loaded record and the last
                // index the oldest loaded one. A record newer than the oldest loaded one falls
                // inside the loaded window.
                if (newRecordDate.getTime() > lastRecordDate.getTime()) {
                    if(newRecordDate.getTime()>=firstRecordDate.getTime()){
                        // The record is placed at index 0. currentPosition becomes 1, the index
                        // the previous first record has moved to, and the right arrow leads to the
                        // new record.
                        dataList.add(0,newMeasurement);
                        currentPosition=1;
                        enableNextButton();
                    }
                    else {
                        //When new record added at the end.
                        dataList.add(newMeasurement);
                        sortListByTime(dataList);
                        enableDisableArrows();

                    }
                    noOfMeasurements++;
                } else {
                    // A record older than everything loaded is added only when all stored
                    // measurements are already in dataList.
                    if(dataList.size()==noOfMeasurements) {
                        dataList.add(newMeasurement);
                        sortListByTime(dataList);
                        noOfMeasurements++;
                        enablePreviousButton();
                    }
                }
            } else {
                // The first measurement starts the list, and the gauge shows it right away.
                dataList.add(newMeasurement);
                noOfMeasurements=1;
                currentPosition=0;
                setInitialData(currentPosition);
                disablePreviousButton();
            }
            setInitialData(currentPosition);
            // the graph only covers the last four years
            if(newMeasurementTime.getTimeInMillis()>=yearPeriodCalendar.getTimeInMillis()){

                String[] valArr = {currentGraphType, currentGraphModeText};
                FetchGraphMeasurementTask dataHistoryTask = new FetchGraphMeasurementTask();
                dataHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, valArr);

            }

        }
        else if (requestCode == 1024) {
            if (Constants.Temperature_record_delete) {
                Constants.Temperature_record_delete = false;

                // The deleted id is searched in dataList. If found, the record is removed and the
                // count lowered. If the shown record was deleted, the gauge moves one step newer,
                // or stays at index 0.
                if (dataList != null && dataList.size() > 0) {
                int id = data.getIntExtra("DeletedRecordId", 0);
                try {
                    if (dataList != null) {
                        int recordPosition = -1;
                        for (TemperatureMeasurements temperatureMeasurements : dataList) {
                            if (temperatureMeasurements.getTemperatureMeasurementID() == id) {
                                recordPosition = dataList.indexOf(temperatureMeasurements);
                                break;
                            }
                        }
                        if (recordPosition > -1) {
                                dataList.remove(recordPosition);
                                noOfMeasurements--;
                        }
                        if (noOfMeasurements > 0) {
                            if(recordPosition==currentPosition){
                                if(recordPosition>0)
                                currentPosition=currentPosition-1;
                                setInitialData(currentPosition);
                            }
                        } else {
                            hideTextViewForNoData();
                        }
                        enableDisableArrows();
                    }
                    // The deleted row is removed at the position saved when it was tapped, and the
                    // tabs are rebuilt. isRecordDateUpdated lets the rebuild keep the previous tab
                    // when it still exists.
                    isRecordDateUpdated=true;
                    mTempretureItems.remove(temperature_list_itemposition);
                    mAdapter.notifyDataSetChanged();

                    String[] valArr = {currentGraphType, currentGraphModeText};
                    FetchGraphMeasurementTask dataHistoryTask = new FetchGraphMeasurementTask();
                    dataHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, valArr);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                }


            } else {
            // The edited record replaces its old copy in dataList at a place chosen by time; the
            // first and last loaded dates are read before the old copy is removed. A record newer
            // than the first goes to index 0. A record older than the last is inserted and sorted
            // when the loaded count is not a multiple of 10 (the overview page size) or when
            // everything is loaded. Otherwise it is appended and sorted only when the count is not
            // a multiple of 10.
            Bundle args = data.getExtras();

            int position = temperature_list_itemposition;
            TemperatureMeasurements editedMeasurement = args.getParcelable("CurrentMeasurement");
            if (editedMeasurement != null) {

                if (dataList != null && dataList.size() > 0) {

                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    try {
                        Date newMeasureDate = dateTimeFormat.parse(editedMeasurement.getMeasurementTime());
                        Date lastMeasureDate = dateTimeFormat.parse(dataList.get(dataList.size() - 1).getMeasurementTime());
                        Date firstMeasureDate = dateTimeFormat.parse(dataList.get(0).getMeasurementTime());
                        int oldRecordPosition = -1;

                        for (TemperatureMeasurements temperatureMeasurements : dataList) {
                            if (temperatureMeasurements.getTemperatureMeasurementID() == editedMeasurement.getTemperatureMeasurementID()) {
                                oldRecordPosition = dataList.indexOf(temperatureMeasurements);
                                break;
                            }
                        }
                        if (oldRecordPosition > -1) {
                            dataList.remove(oldRecordPosition);
                            noOfMeasurements--;
                            if (dataList.size() > 0) {
                                if (newMeasureDate.getTime() > firstMeasureDate.getTime()) {
                                    dataList.add(0, editedMeasurement);
                                    noOfMeasurements++;
                                } else if (newMeasureDate.getTime() < lastMeasureDate.getTime()
                                        && (dataList.size() % 10 != 0 || dataList.size() == noOfMeasurements)) {
                                        dataList.add(dataList.size() - 1, editedMeasurement);
                                        noOfMeasurements++;
                                        sortListByTime(dataList);

                                }else if(dataList.size() % 10!=0){
                                    dataList.add(editedMeasurement);
                                    noOfMeasurements++;
                                    sortListByTime(dataList);
                                }
                            }
                            else {
                                dataList.add(editedMeasurement);
                                noOfMeasurements++;
                            }
                        }
                        setInitialData(currentPosition);
                            enableDisableArrows();

                    } catch (ParseException e) {
                        e.printStackTrace();
                }

                }

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm", Locale.ENGLISH);
                try {
                    // The edited time is compared, to the minute, with the row's old time,
                    // together with the ids. If unchanged, the row is replaced and the current tab
                    // redrawn. If changed, the date is marked as updated and the tabs are rebuilt,
                    // since the record may now belong to another period.
                    if (simpleDateFormat.parse(editedMeasurement.getMeasurementTime()).getTime() == simpleDateFormat
                            .parse(mTempretureItems.get(position).measurement.getMeasurementTime()).getTime() &&
                            editedMeasurement.getTemperatureMeasurementID() == mTempretureItems.get(position).measurement
                                    .getTemperatureMeasurementID()) {// date not changed

                        mHandler.post(new Runnable() {

                            public void run() {

                                fillData(currentSelectedGraph);                            }
                        });


                        mTempretureItems.get(position).measurement = editedMeasurement;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        isRecordDateUpdated = true;
                        // date changed
                        String[] valArr = {currentGraphType, currentGraphModeText};
                        FetchGraphMeasurementTask dataHistoryTask = new FetchGraphMeasurementTask();
                        dataHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, valArr);

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

        }
    }
        if(getActivity()!=null){
            if(!Constants.IS_GUEST && ((TabbedActivity)getActivity()).haveInternet()) {
                if (Constants.isTemepratureRecordAddedOrUpdated) {
                    Constants.isTemepratureRecordAddedOrUpdated = false;
                    ((TabbedActivity) getActivity()).callSyncUploadRequest(getActivity());
                }
            }
        }
    }


    /**
     * Handles bus notifications about stored data or settings and does all work on the UI thread.
     * For temperature data it reloads the count, the overview records and the tabs. For settings
     * it refreshes titles, tab labels, x labels and row texts according to the Constants change
     * flags, and clears each flag it handles.
     */
    @Subscribe
    public void onOverviewDataUpdate(final OverviewDataUpdateEvent event) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.d(TAG, "Temperature data -> " + event.isTemperatureDataUpdated());
                        ((TabbedActivity) getActivity()).updateOverViewForDataUpdate(event);
                        if (event.isTemperatureDataUpdated() ) {
                            requestFrom = Enumeration.DataRequestedFrom.OVERVIEW.getValue();
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            // The latest timestamp and the total count are read again from storage
                            // before anything is reloaded.
                            strLastTimestamp = mTempreturedataHelper.getLastTempretureMeasurementTimestamp();

                            noOfMeasurements=mTempreturedataHelper.getMeasurementsCount();

                            // With no stored data, every list, row and tab is cleared and the
                            // empty state is shown.
                            if(strLastTimestamp==null || strLastTimestamp.equals("") || noOfMeasurements==0) {
                                dataList.clear();
                                clearTemperatureItems();
                                graphDateClassesForDay.clear();
                                graphDateClassesForMonth.clear();
                                graphDateClassesForWeek.clear();
                                graphDateClassesForYear.clear();
                                if(getActivity()!=null)
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideTextViewForNoData();
                                            mAdapter.notifyDataSetChanged();
                                            mTabLayout.removeAllTabs();
                                            mChart.repaint();

                                        }
                                    });
                            } else {
                            // With records loaded, the gauge moves to index 0 and keeps that
                            // record's id. The whole range from the oldest loaded record to the
                            // end of the latest stored day is then fetched again and replaces
                            // dataList.
                            if(dataList!=null && dataList.size()>0) {
                                String strLastTempDate =dataList.get(dataList.size()-1).getMeasurementTime() ;
                                currentPosition=0;
                                overViewCurrentMeasurementId = dataList.get(currentPosition).getTemperatureMeasurementID();

                                GraphDateClass lastRecordOfLocalDatabase = new GraphDateClass();
                                try {
                                    calendar.setTime(simpleDateFormat.parse(strLastTempDate));
                                    lastRecordOfLocalDatabase.setStartDate(simpleDateFormat.format(calendar.getTime()));

                                    calendar.setTime(simpleDateFormat.parse(strLastTimestamp));
                                    calendar.setTime(GraphDatalistHelper.getMaximumOfDay(calendar.getTime()));
                                    lastRecordOfLocalDatabase.setEndDate(simpleDateFormat.format(calendar.getTime()));
                                    new FetchTemperatureMeasurementTaskBetweenDates().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lastRecordOfLocalDatabase);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            else {
                                // With nothing loaded, the first 10 records up to the end of the
                                // latest stored day are fetched.
                                MeasurementParam measurementParam=new MeasurementParam();
                                measurementParam.setId(-1);
                                measurementParam.setLimit(10);
                                try{

                                    calendar.setTime(simpleDateFormat.parse(strLastTimestamp));
                                    calendar.setTime(GraphDatalistHelper.getMaximumOfDay(calendar.getTime()));
                                    measurementParam.setMeasurementTime(simpleDateFormat.format(calendar.getTime()));
                                    new FetchTemperatureMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,measurementParam);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                            // Marks the data as updated, so the tab rebuild selects the last tab
                            // and a reselect reloads it.
                            isRecordUpdatedForGraphAndDatalist=true;
                            String[] valArr = {currentGraphType, currentGraphModeText};
                            FetchGraphMeasurementTask dataHistoryTask = new FetchGraphMeasurementTask();
                            dataHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, valArr);
                            }
                        }

                        if (event.isSettingsUpdated()) {
                            boolean IsNeedToRefreshItems = false;
                            boolean IsNeedToRefreshDateTime = false;
                            if (Constants.isLanguageChanged) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            updateViewForOverview();
                                            updateViewForDataList();
                                            updateViewForStickyHeader();
                                        }
                                    });
                                }
                                Constants.isLanguageChanged = false;
                                IsNeedToRefreshItems = true;
                            }
                            if (Constants.isDateFormatChanged) {
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(new Runnable() {


                                        @Override
                                        public void run() {
                                            if (mTabLayout != null && mTabLayout.getTabCount() > 0) {
                                                // Tab texts are regenerated in the new date format
                                                // over the current mode's whole range. Tabs were
                                                // added in reverse label order, so tab i takes label
                                                // size - 1 - i.
                                                ArrayList<String> dateList = mTempreturedataHelper.getTempretureDates(Constants.USER_ID, getGraphType());
                                                ArrayList<GraphDateClass> tabDateArrayList = new ArrayList<GraphDateClass>();
                                                if (currentGraphModeText.equals("Day")) {

                                                    tabDateArrayList = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForDay.get(0).getStartDate(),
                                                            graphDateClassesForDay.get(graphDateClassesForDay.size() - 1).getEndDate(), dateList);
                                                }
                                                if (currentGraphModeText.equals("Week")) {

                                                    tabDateArrayList = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForWeek.get(0).getStartDate(),
                                                            graphDateClassesForWeek.get(graphDateClassesForWeek.size() - 1).getEndDate(), dateList);
                                                }
                                                if (currentGraphModeText.equals("MONTH")) {

                                                    tabDateArrayList = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForMonth.get(0).getStartDate(),
                                                            graphDateClassesForMonth.get(graphDateClassesForMonth.size() - 1).getEndDate(), dateList);
                                                }
                                                if (currentGraphModeText.equals("Year")) {

                                                    tabDateArrayList = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForYear.get(0).getStartDate(),
                                                            graphDateClassesForYear.get(graphDateClassesForYear.size() - 1).getEndDate(), dateList);
                                                }

                                                for (int i = 0; i < tabDateArrayList.size(); i++) {

                                                    mTabLayout.getTabAt(i).setText(tabDateArrayList.get(tabDateArrayList.size() - 1 - i).getShowDate());

                                                }
                                                // The x labels are rebuilt from the stored chart
                                                // points without a new query.
                                                setXLabelsAfterChange(temperatureGraphDatas, currentGraphModeText);
                                            }
                                        }
                                    });
                                Constants.isDateFormatChanged = false;
                                IsNeedToRefreshItems = true;
                                IsNeedToRefreshDateTime = true;
                            }
                            if (Constants.isTimeFormatChanged) {
                                Constants.isTimeFormatChanged = false;
                                IsNeedToRefreshItems = true;
                                IsNeedToRefreshDateTime = true;

                            }
                            if (Constants.isUnitFormatChanged) {
                                Constants.isUnitFormatChanged = false;


                            }
                            if (IsNeedToRefreshDateTime && getActivity() != null) {

                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The date row is refreshed only when a time is already
                                        // shown, that is, when a measurement is on the gauge.
                                        if(tvTempMeasurementTime!=null && !tvTempMeasurementTime.getText().toString().equals("")) {
                                            setMeasurementDateTime(dataList.get(currentPosition));                                        }

                                    }
                                });

                            }

                            // Row texts are reformatted only when measurement rows exist beyond
                            // the two fixed rows. setDateFormat rebuilds the adapter's date
                            // pattern before the redraw.
                            if (IsNeedToRefreshItems && getActivity() != null && mTempretureItems != null && mTempretureItems.size() > 2) {


                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        mAdapter.setDateFormat();

                                        mAdapter.notifyDataSetChanged();
                                    }
                                });
                            }

                        }
                    }
                });
            }
    }

    /**
     * Rebuilds the x text labels from already loaded chart points in the current date format and
     * repaints, without changing the series or the axis bounds. In day mode it labels calendar
     * days between the dates of the last and the first point. Week, month and year use the current
     * tab's range, as setXAxisLabels does.
     */
    private void setXLabelsAfterChange(ArrayList<TemperatureGraphData> mchartgraphData,
                                       String axisOption) {
        mRenderer.clearXTextLabels();
        int count = 1;
        Date sdate = null, date;
        Date edate = null;

        // Walk the data from the last entry backwards; the first date seen is the start, the last one the end
        int index = mchartgraphData.size() - 1;
        int storedLastIndex = index;
        while (index >= 0) {
            TemperatureGraphData graphData;
            {
                graphData = mchartgraphData.get(index);


                try {
                    if (axisOption.equals("Day") || axisOption.equals("Week") || axisOption.equals("MONTH")) {

                        if (currentGraphMode == 2) {
                            date = new SimpleDateFormat("MM-yyyy", Locale
                                    .getDefault()).parse(graphData.getMonth() + "-"
                                    + graphData.getYear());
                        } else if (currentGraphMode == 3) {
                            date = GraphUtilities.getYearsStartEndDate(
                                    graphData.getYear()).get(0);
                        } else {
                            date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                    .parse(graphData.getDate());
                        }
                    } else if (axisOption.equals("Year")) {
                        if (currentGraphMode == 2 || currentGraphMode == -1) {
                            date = new SimpleDateFormat("MM-yyyy", Locale.getDefault())
                                    .parse(graphData.getMonth() + "-" + graphData.getYear());
                        } else if (currentGraphMode == 3) {
                            date = GraphUtilities.getYearsStartEndDate(graphData.getYear()).get(0);
                        } else {
                            date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                    .parse(graphData.getDate());
                        }
                    } else {

                        date = null;
                    }
                    if (count == 1)
                        sdate = date;
                    else
                        edate = date;
                } catch (Exception e) {
                    Log.e(TAG, "setXLabelsAfterChange()", e);
                    log.error("setXLabelsAfterChange() - ", e);
                }
                count++;

                index--;
            }
        }
        int indx = storedLastIndex;
        // A single point gives the same start and end date.
        if (indx == 0) {
            edate = sdate;
        }
        // Spans in ms: one day by default, 31 days in mode 2, 7 days in mode 1 and 372 days in
        // mode 3, the same values setXAxisLabels computes.
        long day = 86400000L;
        if (currentGraphMode == 2) {
            day = 2678400000L;
        } else if (currentGraphMode == 1) {
            day = 604800000L;
        } else if (currentGraphMode == 3) {
            day = 32140800000L;
        }

        if (currentGraph.equals("Day")) {
            List<Long> labelsTimeList;
            Date dateObj = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                edate = sdf.parse(sdf.format(edate));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
                edate = null;
            }
            labelsTimeList = GraphUtilities.generateDateLables(sdate, edate, 86400000L, day);

            String format;
            // For the yyyy-MM-dd setting, substring(5) leaves "MM-dd"; other settings keep their
            // first five characters, with any "yyyy" shortened to "yy".
            if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                format = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
            } else {
                format = Constants.DATE_FORMAT.substring(0, 5);
            }

            SimpleDateFormat df = new SimpleDateFormat(format.replace("yyyy", "yy"), Locale.getDefault());

            for (long millisecond : labelsTimeList) {
                dateObj = new Date(millisecond);
                String labelDate = df.format(dateObj);
                mRenderer.addXTextLabel(millisecond, labelDate);
            }

        } else if (currentGraph.equals("Week")) {
            List<Long> timeLables = new ArrayList<Long>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date sDate = null, labelDate = null;
            try {
                sDate = sdf.parse(graphDateClassesForWeek.get(currentTab).getStartDate());
                labelDate = sdf.parse(graphDateClassesForWeek.get(currentTab).getEndDate());
                timeLables.addAll(GraphUtilities.generateDateLables(sDate, labelDate, 604800000L, day));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }

            String format;
            if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                format = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
            } else {
                format = Constants.DATE_FORMAT.substring(0, 5);
            }

            SimpleDateFormat df = new SimpleDateFormat(format.replace("yyyy", "yy"), Locale.getDefault());
            for (long labelTime : timeLables) {
                Log.d("Week Labels", labelTime + " " + df.format(new Date(labelTime)));
                mRenderer.addXTextLabel(labelTime, df.format(new Date(labelTime)));

            }
        } else if (currentGraph.equals("MONTH")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date sDate = null, endDate = null;
            List<Long> timeLables = new ArrayList<Long>();
            Calendar calendarstart = Calendar.getInstance();
            try {
                sDate = sdf.parse(graphDateClassesForMonth.get(currentTab).getStartDate());
                endDate = sdf.parse(graphDateClassesForMonth.get(currentTab).getEndDate());

                calendarstart.setTime(sDate);
                int maxD = calendarstart.getActualMaximum(Calendar.DAY_OF_MONTH);
                calendarstart.setTime(endDate);
                // The month start is the end day minus the number of days in the start month plus
                // one. An end day of 31 with a 31-day start month gives day 1.
                int diff = calendarstart.get(Calendar.DAY_OF_MONTH) - maxD;
                calendarstart.set(Calendar.DATE, diff + 1);
                Date first = new Date(calendarstart.getTimeInMillis());
                timeLables.addAll(GraphUtilities.generateDateLables(first, endDate, 2678400000L, day));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
            String format;
            if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                format = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
            } else {
                format = Constants.DATE_FORMAT.substring(0, 5);
            }

            SimpleDateFormat df = new SimpleDateFormat(format.replace("yyyy", "yy"), Locale.getDefault());
            // Only every sixth label gets a text
            for (int i = 0; i < timeLables.size(); i++) {
                if (i % 6 == 0)
                    mRenderer.addXTextLabel(timeLables.get(i), df.format(new Date(timeLables.get(i))));
                else
                    mRenderer.addXTextLabel(timeLables.get(i), "");
            }
        } else if (currentGraph.equals("Year")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date sDate = null, endDate = null;
            List<Long> timeLables = new ArrayList<Long>();
            Calendar calendarstart = Calendar.getInstance();
            try {
                sDate = sdf.parse(graphDateClassesForYear.get(currentTab).getStartDate());
                endDate = sdf.parse(graphDateClassesForYear.get(currentTab).getEndDate());
                calendarstart.setTime(endDate);
                calendarstart.set(Calendar.DATE, (calendarstart.getActualMinimum(Calendar.DAY_OF_MONTH)));
                endDate = new Date(calendarstart.getTimeInMillis());
                timeLables.addAll(GraphUtilities.generateDateLables(sDate, endDate, 2678400000L, day));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
            // Year labels use the pattern from GraphDatalistHelper.getYearFormat, and every month
            // slot gets a text.
            String format = GraphDatalistHelper.getYearFormat(0, 2, 0);
            SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
            for (int i = 0; i < timeLables.size(); i++) {
                mRenderer.addXTextLabel(timeLables.get(i), df.format(new Date(timeLables.get(i))));
            }

        }
        mRenderer.setXLabels(0);
        mChart.repaint();
    }

    /**
     * Runs once the adapter has inflated the overview row. It sets up the gauge and, when any
     * measurement is stored, fetches the newest 10 up to the end of the latest day, with id -1
     * meaning there is no anchor record. Otherwise it shows the empty state.
     */
    private void initOverviewLayout() {
        if (mOverviewLayout != null) {
            initializeOverviewVariables();
            updateViewForOverview();
            noOfMeasurements = mTempreturedataHelper.getMeasurementsCount();
            strLastTimestamp = getLastTempretureMeasurementTimestamp();

            if (strLastTimestamp != null && !strLastTimestamp.isEmpty()) {
                MeasurementParam measurementParam = new MeasurementParam();
                measurementParam.setId(-1);
                measurementParam.setMeasurementTime(strLastTimestamp);
                measurementParam.setLimit(10);
                new FetchTemperatureMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);
            } else {
                hideTextViewForNoData();
            }
        }

    }

    /**
     * Builds the tabs, spinners and chart in the overview row, then fills the spinner texts from
     * resources and redraws them.
     */
    private void initFilterGraphDataListLayout() {

        initializeGraphVariables();
        updateViewForGraph();
    }

    /**
     * Removes the measurement entries from the list, keeping the first two items.
     */
    private void clearTemperatureItems() {
        if (mTempretureItems == null || mTempretureItems.size() < TempretureItem.DEFAULT_SIZE) {
            return;
        }
        // Index 2 is removed on every pass, so a list of 7 rows loses 5 and ends with the 2 fixed
        // rows.
        for (int index = mTempretureItems.size(); index > TempretureItem.DEFAULT_SIZE; index--) {
            mTempretureItems.remove(TempretureItem.DEFAULT_SIZE);
        }
    }

    /**
     * Adds items to the measurement list.
     */
    private void addTempretureItems(List<TemperatureMeasurements> measurements) {
        for (TemperatureMeasurements measurement : measurements) {
            mTempretureItems.add(new TempretureItem(measurement, TempretureItem.LIST));
        }
    }

    /**
     * Shows the connection row only when both a device name and an address are stored. A stored
     * connected flag shows the connected text with the normal dot. Otherwise the row shows the
     * last connection time with the very-high dot, which falls back to time 0, the epoch, when no
     * time is stored.
     */
    private void setConnectionStatus() {
        if (connectionStatusLayoutTemperature == null || !showSelectedTemperatureDevices()) {
            connectionStatusLayoutTemperature.setVisibility(View.INVISIBLE);
            return;
        }
        connectionStatusLayoutTemperature.setVisibility(View.VISIBLE);
        if (sharedPreferences.getBoolean("pref_connection_status_temperature", false)) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        tvLastConnectedDeviceText.setVisibility(View.GONE);
                        tvLastConnectedDeviceTimestamp.setText(getResources()
                                .getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.normal_value_indicator_dot);
                    }
                });
            }

        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                        tvLastConnectedDeviceText.setText(
                                getResources().getString(R.string.last_connected) + ":");
                        String connectedTime = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(new Date(
                                sharedPreferences.getLong("pref_last_connection_timestamp_temperature", 0)));
                        tvLastConnectedDeviceTimestamp.setText(" " + connectedTime);
                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
                    }
                });
            }

        }
    }

    /**
     * True only when both the last device name and its MAC address are stored in the connection
     * preferences. Read errors count as false.
     */
    private boolean showSelectedTemperatureDevices() {
        try {
            boolean isDeviceExist = false;

            try {
                if (sharedPreferences != null) {
                    if (sharedPreferences.getString("pref_last_connected_device_name_temperature", null) == null) {

                    } else if (sharedPreferences.getString("pref_last_connected_device_mac_temperature", null) == null) {

                    } else {
                        isDeviceExist = true;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "showSelectedTemperatureDevices : " + e);
            }
            return isDeviceExist;
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Updates the connection row from a connection status event on the UI thread. The row is shown
     * only if a device is stored. The connected text and the normal dot are applied 50 ms later
     * through mHandler.
     */
    @Subscribe
    public void onTemperatureConnectionStatus(TemperatureConnectionStatus event) {
        boolean isDeviceConnected = event.getTemperatureConnectionStatus();

        if (isDeviceConnected) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!(connectionStatusLayoutTemperature ==null || !showSelectedTemperatureDevices())) {
                            connectionStatusLayoutTemperature.setVisibility(View.VISIBLE);
                        }else{
                            connectionStatusLayoutTemperature.setVisibility(View.GONE);
                        }


                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                tvLastConnectedDeviceText.setVisibility(View.GONE);
                                tvLastConnectedDeviceTimestamp.setText(getResources()
                                        .getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
                                imgLastConnectedDeviceIndicator.setImageResource(R.drawable.normal_value_indicator_dot);
                                setLastConnectedDeviceTextViewWidth();

                            }
                        }, 50);

                    }
                });


            }
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!(connectionStatusLayoutTemperature ==null || !showSelectedTemperatureDevices())) {
                            connectionStatusLayoutTemperature.setVisibility(View.VISIBLE);
                        }else{
                            connectionStatusLayoutTemperature.setVisibility(View.GONE);
                        }

                        tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                        String connectedTime = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(new Date(
                                sharedPreferences.getLong("pref_last_connection_timestamp_temperature", 0)));
                        tvLastConnectedDeviceText.setText(
                                getResources().getString(R.string.last_connected) + ":");
                        tvLastConnectedDeviceTimestamp.setText(" " + connectedTime);
                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
                        setLastConnectedDeviceTextViewWidth();
                    }
                });


            }
        }
    }

    /**
     * On a device connection, the row is shown if a device is stored. After 50 ms the dot turns
     * normal and setConnectionStatus reads the stored preferences again.
     */
    @Subscribe
    public void onSFT76DeviceConnected(TemperatureDeviceConnected event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!(connectionStatusLayoutTemperature ==null || !showSelectedTemperatureDevices())) {
                        connectionStatusLayoutTemperature.setVisibility(View.VISIBLE);
                    }else{
                        connectionStatusLayoutTemperature.setVisibility(View.GONE);
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            imgLastConnectedDeviceIndicator.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.normal_value_indicator_dot));
                            setConnectionStatus();
                            setLastConnectedDeviceTextViewWidth();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {


                                }
                            }, 300);
                        }
                    }, 50);
                }
            });


        }

    }

    /**
     * When the device disconnects, titles and spinner texts are refreshed and the row shows the
     * last connection time. setConnectionStatus then reads the preferences again and switches the
     * row back to connected if the stored flag is still set.
     */
    @Subscribe
    public void onSFT76DataTransferFinish(TemperatureDeviceDisconnected dataFinish) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateViewForOverview();
                    updateViewForGraph();
                    updateViewForDataList();
                    if (!(connectionStatusLayoutTemperature ==null || !showSelectedTemperatureDevices())) {
                        connectionStatusLayoutTemperature.setVisibility(View.VISIBLE);
                    }else{
                        connectionStatusLayoutTemperature.setVisibility(View.GONE);
                    }

                    String connectedTime = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(new Date(
                            sharedPreferences.getLong("pref_last_connection_timestamp_temperature", 0)));
                    tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                    tvLastConnectedDeviceText.setText(
                            getResources().getString(R.string.last_connected) + ":");
                    tvLastConnectedDeviceTimestamp.setText(" " + connectedTime);
                    imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
                    setConnectionStatus();
                    setLastConnectedDeviceTextViewWidth();

                }
            });
        }

    }

    /**
     * Parses a full "yyyy-MM-dd HH:mm:ss" timestamp and returns null when the text does not match.
     */
    public Date getDate(String datestr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            return sdf.parse(datestr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns currentSelectedGraph if it is one of the three known type strings, otherwise an
     * empty string.
     */
    private String getGraphType() {
        String type = "";

        if (currentSelectedGraph.equals("forhead temperature"))
            type = "forhead temperature";
        else if (currentSelectedGraph.equals("ear temperature"))
            type = "ear temperature";
        else if (currentSelectedGraph.equals("object temperature"))
            type = "object temperature";

        return type;
    }



    /**
     * Keeps the share row visible and only switches whether it reacts to taps and whether it is
     * drawn in the temperature color or in grey.
     */
    private void handleShareView(boolean isEnabled) {
        rlShareView.setVisibility(View.VISIBLE);
        txtShare.setClickable(isEnabled);
        imgShare.setClickable(isEnabled);
        imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChangeDrawable(getActivity(), getResources().getColor(R.color.hfy_temp), isEnabled, getResources().getDrawable(R.drawable.share_thermometer)));
        txtShare.setTextColor(getResources().getColor(isEnabled ? R.color.hfy_temp : R.color.hfy_grey));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Empty results are ignored; the platform delivers them when a permission request is
        // interrupted.
        if (grantResults == null || permissions == null || grantResults.length == 0 || permissions.length == 0) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2: {
                // Resume sharing once the storage permission is granted
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A share is resumed only if one was stopped to ask for the permission.
                    if (isShareStopByPermission) {
                        shareView();
                    }
                } else {

                    Toast.makeText(getActivity(), R.string.permission_denied_message_write_external_storage,
                            Toast.LENGTH_LONG).show();
                }
                return;

            }
        }
    }

    /**
     * Asks the host activity to check, and if needed request, the write storage permission. When
     * the permission is not granted yet, the pending share is remembered so the permission result
     * can resume it.
     */
    private boolean isPermissionStorageAllow(){
        if (!((TabbedActivity) getActivity()).checkAndAskPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this)) {
            isShareStopByPermission = true;
            return false;
        }else return true;
    }

    /**
     * Clears the pending flag, then captures and shares only when the overview shows a value.
     */
    public boolean shareView() {
        isShareStopByPermission = false;
        return isShareContentAllow() && setUIAndCaptureScreen(com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor.Temp, getResources().getString(R.string.lblTempreture));
    }

    /**
     * Sharing is allowed unless the value text is the "-" placeholder of the empty state; an empty
     * text also allows it.
     */
    private boolean isShareContentAllow() {
      return  (tvTempHeaderValue.getText().length() <= 0) || !tvTempHeaderValue.getText().toString().trim().equalsIgnoreCase("-");
    }

    /**
     * Captures the overview bubble as a bitmap with the arrows and the share row hidden, then
     * restores their previous visibility. The share header is built once and cached. Writing the
     * image file and starting the share are posted to mHandler, so they run after this method
     * returns. The method returns false on every path.
     */
    private boolean setUIAndCaptureScreen(final com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor shareFor, final String rightSideHeaderTitle){
        try {
            int leftArrowVisibility = imgLeftArrow.getVisibility();
            int rightArrowVisibility = imgRightArrow.getVisibility();
            imgLeftArrow.setVisibility(View.GONE);
            imgRightArrow.setVisibility(View.GONE);
            rlShareView.setVisibility(View.GONE);
            if (llShareContent == null) {
                llShareContent = (LinearLayout) getActivity().getWindow().getDecorView().findViewById(R.id.bubble_big_circle_layout1);
            }
            final Bitmap bitmapContent = com.cydezo.util.Utilities.getScreenShot(llShareContent, true);

            imgLeftArrow.setVisibility(leftArrowVisibility);
            imgRightArrow.setVisibility(rightArrowVisibility);
            rlShareView.setVisibility(View.VISIBLE);
            includeHeader.setVisibility(View.VISIBLE);
            if (llShareHeader == null) {
                llShareHeader = com.cydezo.util.Utilities.getShareHeaderLayout(getActivity(), mOverviewLayout, llShareContent, rightSideHeaderTitle, R.drawable.rounded_button_temperature, R.drawable.ico_temp_whi);
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String imagePath = com.cydezo.util.Utilities.getShareBitmapFileLocation(getActivity(), llShareHeader, bitmapContent, rightSideHeaderTitle);
                        includeHeader.setVisibility(View.GONE);
                        if (com.cydezo.util.Utilities.shareImage(getActivity(), imagePath, "")) return;
                    } catch (Exception e) {
                        log.error("Unable to share ", e);
                    }
                }
            });
        }catch (Exception e){
            log.error("Unable to share", e);
        }
        return false;
    }

    /**
     * Refreshes the inherited graph view for the current mode. With reset it first empties the
     * view, passing a maxValue of 60 for object readings in Celsius, 200 in Fahrenheit and 80 for
     * other types. Without reset it only updates the view's properties.
     */
    private void setNewGraph(boolean reset) {
        int maxValue = 0;
        if(currentSelectedGraph == "object temperature") {
            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                maxValue = 60;
            } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                maxValue = 200;
            }
        }else {
            maxValue = 80;
        }
        graphView.setCurrentXAxisLoadFor(currentGraphModeText);
        if (reset) {
            emptyGraphViewData(false, mrobotoTypeFace, GraphTitle.TEMPERATURE, R.color.hfy_temp, new int[]{R.color.hfy_temp}, false, currentGraphMode, currentGraph, currentGraphModeText, lnrTmprSpinnerLayout.getHeight(), lnrTmprGraphMainLayout.getHeight(), maxValue);
        } else {
            setGraphViewProperty(false, mrobotoTypeFace, GraphTitle.TEMPERATURE, R.color.hfy_temp, new int[]{R.color.hfy_temp}, false, lnrTmprSpinnerLayout.getHeight(), lnrTmprGraphMainLayout.getHeight());
        }
    }

    /**
     * Sorts in place, newest first, by parsing each full timestamp with the shared dateFormat.
     */
    private void sortListByTime(ArrayList<TemperatureMeasurements> arrayList){
        Collections.sort(arrayList, new Comparator<TemperatureMeasurements>() {
            @Override
            public int compare(TemperatureMeasurements obj1, TemperatureMeasurements obj2) {
                try {
                    Date obj1Date = dateFormat.parse(obj1.getMeasurementTime());
                    Date obj2Date = dateFormat.parse(obj2.getMeasurementTime());
                    return (obj1Date.getTime() > obj2Date.getTime()) ? -1 : 1;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return 1;
            }
        });
    }
    /**
     * Counts the rows of the selected period in the background. Back on the UI thread it loads the
     * first page of rows when the count is above 0, or clears the rows when it is 0. A copy of the
     * request dates is kept for that next load.
     */
    private class FetchCountOfTemperatureMeasurementTaskForDatalistByDate extends
            AsyncTask<GraphDateClass, Void, Integer> {
        GraphDateClass graphDateClass = null;

        @Override
        protected Integer doInBackground(GraphDateClass... params) {
            Integer count = 0;
            if (mTempreturedataHelper != null) {
                graphDateClass = new GraphDateClass();
                graphDateClass.setStartDate(params[0].getStartDate());
                graphDateClass.setEndDate(params[0].getEndDate());
                String startDate = params[0].getStartDate();
                String endDate = params[0].getEndDate();
                if (startDate != null && endDate != null && !startDate.equals("") && !endDate.equals("")) {
                    count = mTempreturedataHelper.countTempretureMeasurmentsFromStartDateToEndDate(startDate, endDate, 50);
                }
            }
            return count;
        }

        @Override
        protected void onPostExecute(Integer result) {
            datalistTotalMeasurements = result;
            if (datalistTotalMeasurements > 0) {
                new FetchTemperatureMeasurementInitialTaskForDatalist()
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDateClass);
            } else {
                clearTemperatureItems();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reloads every overview record between two timestamps (limit -1) for the selected type and
     * replaces dataList with them. With more than one record, a currentPosition other than 0 moves
     * one step toward newer and is clamped to the last index. An empty result only sets the count
     * to 0 and shows the empty state.
     */
    private class FetchTemperatureMeasurementTaskBetweenDates extends
            AsyncTask<GraphDateClass, Void, ArrayList<TemperatureMeasurements>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<TemperatureMeasurements> doInBackground(GraphDateClass... params) {
            ArrayList<TemperatureMeasurements> measurementsList = null;
            if (mTempreturedataHelper != null) {
                measurementsList = mTempreturedataHelper
                        .getTempretureMeasurmentListFromStartDateToEndDate(params[0].getStartDate(),
                                params[0].getEndDate(), -1,currentSelectedGraph);
            }
            return measurementsList;
        }

        @Override
        protected void onPostExecute(ArrayList<TemperatureMeasurements> measurementsLists) {
            if (measurementsLists != null && measurementsLists.size() > 0) {
                noOfMeasurements = measurementsLists.size();
                if (dataList == null) {
                    dataList = new ArrayList<TemperatureMeasurements>();
                }
                dataList.clear();
                dataList.addAll(measurementsLists);
                // With a single record the gauge must show index 0.
                if (noOfMeasurements == 1) {
                    currentPosition = 0;
                } else if (noOfMeasurements > 1) {
                    if (currentPosition != 0) {
                        currentPosition--;
                        if (currentPosition >= noOfMeasurements) {
                            currentPosition = noOfMeasurements - 1;
                        }
                    }
                }
                setInitialData(currentPosition);
            } else {
                noOfMeasurements = 0;
            }
            enableDisableArrows();
            if (dataList.size() <= 0) {
                hideTextViewForNoData();
            }
            requestFrom = -1;
        }
    }

    /**
     * Temperature List Adapter
     */
    private class TemperatureListAdapter extends ArrayAdapter<TempretureItem> implements View.OnClickListener {
        private int oddRowBackground = 0;
        private int evenRowBackground = 0;
        private int color;
        private Context mContext;
        private List<TempretureItem> mItems;
        private LayoutInflater mInflater;
        /**
         * Parsers for the stored date and the stored timestamp. dateFormat2 follows the user's
         * date setting and is rebuilt by setDateFormat after that setting changes.
         */
        private final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        private SimpleDateFormat dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        private final SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        private SimpleDateFormat dateFormat4;
        private Date temperatureDateTime = null;

        public TemperatureListAdapter(Context context, List<TempretureItem> objects) {
            super(context, R.layout.temperature_list_item_new, objects);
            mContext = context;
            mItems = objects;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // oddRowBackground holds the overview_datalist_list_even_row_background color and
            // evenRowBackground holds white; getView alternates them by position.
            oddRowBackground = getActivity().getResources().getColor(
                    R.color.overview_datalist_list_even_row_background);
            evenRowBackground = getActivity().getResources().getColor(
                    com.obbetia.connect.healthmanager.core.R.color.ilink_white);
        }

        @Override
        public int getViewTypeCount() {
            return TempretureItem.NUMBER_OF_VIEWS;
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).viewType;
        }

        public void setDateFormat() {
            dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            TempretureItem item = mItems.get(position);

            String dateTV = "";
            String timeTV = "";

            // Each view type inflates its own layout. Inflating the overview row sets
            // mOverviewLayout and runs the overview and graph setup; inflating the header row
            // binds its titles.
            if (convertView == null) {
                holder = new ViewHolder();
                if (item.viewType == TempretureItem.OVERVIEW) {
                    convertView = mInflater.inflate(R.layout.temperature_overview_layout, parent, false);
                    mOverviewLayout = convertView.findViewById(R.id.layoutOverview);
                    initOverviewLayout();
                    initFilterGraphDataListLayout();
                } else if (item.viewType == TempretureItem.LIST_HEADER) {
                    convertView = mInflater.inflate(R.layout.temperature_list_header_layout, parent, false);
                    mDataHeaderLayout = convertView.findViewById(R.id.layoutDatalistHeaderTemperature);
                    initializeDatalistVariables();
                } else if (item.viewType == TempretureItem.LIST) {
                    convertView = mInflater.inflate(R.layout.temperature_list_item_new, parent, false);
                    holder.tvDate = convertView.findViewById(R.id.label_date_range);
                    holder.tvStartTime = convertView.findViewById(R.id.label_time);
                    holder.tvTempteture = convertView.findViewById(R.id.label_temperature);
                    holder.dateview = convertView.findViewById(R.id.dateview);
                    holder.timeview = convertView.findViewById(R.id.timeview);
                    holder.temperatureview = convertView.findViewById(R.id.temperatureview);
                    holder.img_tempreture_modes_image = convertView
                            .findViewById(R.id.img_tempreture_modes_image);
                    holder.layout = convertView.findViewById(R.id.temperatureListRootLayout);
                }
                convertView.setTag(holder);
            } else {
                // Only LIST rows carry a ViewHolder. Other rows get null, and the code below uses
                // the holder only for LIST rows.
                if (item.viewType == TempretureItem.LIST) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = null;
                }
            }

            if (item.viewType == TempretureItem.LIST) {
                try {
                    dateTV = item.measurement.getMeasurementDate();
                    temperatureDateTime = dateFormat1.parse(dateTV);
                    dateTV = dateFormat2.format(temperatureDateTime);
                    timeTV = item.measurement.getMeasurementTime();
                    temperatureDateTime = dateFormat3.parse(timeTV);
                    // A TIME_FORMAT that starts with "24" gives a 24-hour clock and one that
                    // starts with "12" a 12-hour clock with AM/PM.
                    if (Constants.TIME_FORMAT.startsWith("24")) {
                        dateFormat4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    } else if (Constants.TIME_FORMAT.startsWith("12")) {
                        dateFormat4 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    }
                    timeTV = dateFormat4.format(temperatureDateTime);
                } catch (ParseException e) {
                    Log.e(TAG, "getView()", e);
                    log.error("getView() - ", e);
                }
                // Odd positions use the colored row with white cells, even positions the reverse,
                // so neighbouring rows alternate.
                if (position % 2 != 0) {
                    color = oddRowBackground;
                    holder.dateview.setBackgroundColor(evenRowBackground);
                    holder.timeview.setBackgroundColor(evenRowBackground);
                    holder.temperatureview.setBackgroundColor(evenRowBackground);
                } else {
                    color = evenRowBackground;
                    holder.dateview.setBackgroundColor(oddRowBackground);
                    holder.timeview.setBackgroundColor(oddRowBackground);
                    holder.temperatureview.setBackgroundColor(oddRowBackground);
                }
                holder.layout.setBackgroundColor(color);
                holder.tvDate.setText(dateTV);
                holder.tvStartTime.setText(timeTV);
                // The value is rounded to one decimal in the user's unit, so 98.36 °F shows as
                // 98.4.
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    holder.tvTempteture.setText(GewichtCalculations.getCulturedTemp(getActivity(),
                            (double) Math.round(item.measurement.getCelsius() * 10.0) / 10.0));
                } else {
                    holder.tvTempteture.setText(GewichtCalculations.getCulturedTemp(getActivity(),
                            (double) Math.round(item.measurement.getFahrenheit() * 10.0) / 10.0));
                }
                // The icon follows the measurement type: 1 forehead, 2 ear, 3 object.
                if (item.measurement.getMeasurementType() == 1) {
                    holder.img_tempreture_modes_image
                            .setImageDrawable(getResources().getDrawable(R.drawable.temp_forhead_black));
                } else if (item.measurement.getMeasurementType() == 2) {
                    holder.img_tempreture_modes_image
                            .setImageDrawable(getResources().getDrawable(R.drawable.temp_ear_black));
                } else if (item.measurement.getMeasurementType() == 3) {
                    holder.img_tempreture_modes_image
                            .setImageDrawable(getResources().getDrawable(R.drawable.temp_object_black));
                }
                // Row taps go to the adapter's own onClick.
                holder.layout.setOnClickListener(this);
            }
            return convertView;
        }

        /**
         * Opens the edit dialog for the tapped row. The ListView position counts the two fixed
         * rows and so matches the mItems index. It is saved in temperature_list_itemposition for
         * onActivityResult, and request code 1024 routes the result there.
         */
        @Override
        public void onClick(View v) {
            Bundle arguments;
            int measurementTypePosition = -1;
            if (v.getId() == R.id.temperatureListRootLayout) {
                measurementTypePosition = mTemperatureList.getPositionForView(v);
            }
            if (measurementTypePosition != -1) {
                TempretureItem clickedItem = mItems.get(measurementTypePosition);
                TemperatureMeasurements measurement = clickedItem.measurement;
                Constants.IS_NEW_TASK = true;
                Constants.activityContext = getActivity();
                arguments = new Bundle();
                arguments.putBoolean("isUpdatedRecord", true);
                arguments.putInt("id", measurement.getTemperatureMeasurementID());
                arguments.putInt("orientation", 0);
                arguments.putInt("dataListPosition", measurementTypePosition);
                arguments.putInt("currentPosition", currentPosition);
                temperature_list_itemposition = measurementTypePosition;
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                DialogFragment dialogFragment = TemperatureUpdateData.newInstance("tempreture");
                dialogFragment.setArguments(arguments);
                dialogFragment.show(ft, "dialog");
                dialogFragment.setTargetFragment(TemperatureFragmentNew.this, 1024);
            }
        }
    }

    /**
     * Views of one measurement row, stored as the row's tag so recycled rows skip the lookups.
     */
    static class ViewHolder {
        public View dateview, timeview, temperatureview;
        public TextView tvDate, tvStartTime, tvTempteture;
        LinearLayout layout;
        ImageView img_tempreture_modes_image;
    }

    private void setLastConnectedDeviceTextViewWidth() {}

	/**
	 * Loads up to limit overview records through the data helper, using the anchor id and time, in
	 * the background. The results are appended to dataList and sorted again, newest first. A page
	 * of fewer than 10 records, or a list that reaches noOfMeasurements, hides the older arrow.
	 * For OVERVIEW or BOTH requests the gauge shows the record whose id matches
	 * overViewCurrentMeasurementId when one is set, and otherwise the record at currentPosition.
	 */
	private class FetchTemperatureMeasurementTask extends
			AsyncTask<MeasurementParam, Void, ArrayList<TemperatureMeasurements>> {
		

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected ArrayList<TemperatureMeasurements> doInBackground(MeasurementParam... params) {
			if (null != mTempreturedataHelper) {
				return mTempreturedataHelper
						.getTempretureMeasurmentListByMeasurementTime(
								params[0].getId(),
								params[0].getMeasurementTime(),
								params[0].getLimit());
			}
			return null;
		}

		@Override
		protected void onPostExecute(
				ArrayList<TemperatureMeasurements> result) {

			if (result != null && result.size() > 0 && dataList != null) {

				if (result.size() < 10) {
					disablePreviousButton();
				}
				dataList.addAll(result);
				sortListByTime(dataList);
				if(dataList.size()>=noOfMeasurements)
				{
					disablePreviousButton();
				}
				if (requestFrom == Enumeration.DataRequestedFrom.OVERVIEW.getValue() || requestFrom == Enumeration.DataRequestedFrom.BOTH.getValue()) {

					
					if (overViewCurrentMeasurementId != -1) {
						for (TemperatureMeasurements measurements : dataList) {

							if (measurements.getTemperatureMeasurementID() == overViewCurrentMeasurementId) {

								setInitialData(dataList.indexOf(measurements));
								break;

							} else {
								setInitialData(currentPosition);

							}

						}
					} else {
						setInitialData(currentPosition);

					}
					
					
				}
			
			} else {
				// An empty page steps currentPosition back, undoing the step onPreviousClick made
				// past the loaded records.
				disablePreviousButton();
				currentPosition--;
			}
			
			enableDisableArrows();
			if(dataList.size()<=0)
			{
				hideTextViewForNoData();
			}
			requestFrom = -1;
		}
	}

	

	/**
	 * Loads the next page of up to 50 rows for a date range and appends them to the list. Once the
	 * loaded rows reach datalistTotalMeasurements, the footer is removed.
	 */
	private class FetchTemperatureMeasurementTaskForDatalistByDate
	extends
	AsyncTask<GraphDateClass, Void, ArrayList<TemperatureMeasurements>> {


		@Override
		protected ArrayList<TemperatureMeasurements> doInBackground(GraphDateClass... params) {

			if (null != mTempreturedataHelper) {

				String startDate=params[0].getStartDate();
				String endDate=params[0].getEndDate();

				if(startDate!=null&& endDate!=null &&! startDate.equals("") && !endDate.equals("") )
				{
					return mTempreturedataHelper
							.getTempretureMeasurmentListFromStartDateToEndDate(startDate, endDate,50,currentSelectedGraph);
				}
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(
				ArrayList<TemperatureMeasurements> result) {
			if(result!=null && result.size()>0)
			{
				for(TemperatureMeasurements measurement:result)
				{
					mTempretureItems.add(new TempretureItem(measurement, TempretureItem.LIST));
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();

					}
				});
				if ((mTempretureItems.size() - 2) >= datalistTotalMeasurements) {

					mTemperatureList
					.removeFooterView(mDatalistFooterview);
				}
			}
		}
	}

	
	/**
	 * Queries the periods that hold data for the current granularity and type, then rebuilds the
	 * tab bar and the per-mode date lists. Tab labels run from the first result's date to now and
	 * are added in reverse, so the list index and the tab index stay equal. After 50 ms it selects
	 * lastSelectedTab, clamped to the tab count, and calls selectTab, which loads the chart and
	 * the rows. With no result, the chart and the footer are cleared and the graph view is
	 * emptied.
	 */
	private class FetchGraphMeasurementTask extends
			AsyncTask<String, Void, ArrayList<TemperatureGraphData>> {

		@Override
		protected ArrayList<TemperatureGraphData> doInBackground(String... params) {
			if (null != mTempreturedataHelper) {
				return mTempreturedataHelper.getTempretureGraphHeaderRanges(Constants.USER_ID, params[0],currentSelectedGraph);
			}
			return null;
		}

		@Override
		protected void onPostExecute(
				final ArrayList<TemperatureGraphData> result) {
		
			if (graphDateClassesForDay == null) {
				graphDateClassesForDay = new ArrayList<GraphDateClass>();
			}
			else
			{
				graphDateClassesForDay.clear();
			}

			if (graphDateClassesForWeek == null) {
				graphDateClassesForWeek = new ArrayList<GraphDateClass>();
			}
			else
			{
				graphDateClassesForWeek.clear();
			}
			if (graphDateClassesForMonth == null) {
				graphDateClassesForMonth = new ArrayList<GraphDateClass>();
			}
			else
			{
				graphDateClassesForMonth.clear();
			}

			if (graphDateClassesForYear == null) {
				graphDateClassesForYear = new ArrayList<GraphDateClass>();
			}
			else
			{
				graphDateClassesForYear.clear();
			}

			if (mTabLayout == null) {
				mTabLayout = new TabLayout(getActivity());
			}

			else
			{
				mTabLayout.removeAllTabs();
			}
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);


			if (result != null && result.size() > 0) {
		
				// The stored dates for the selected type let the helper build labels only for
				// matching records.
				ArrayList<String> selectedMonthAndYearList = mTempreturedataHelper.getTempretureDates(Constants.USER_ID,getGraphType());
				ArrayList<GraphDateClass> tabLabelList = new ArrayList<GraphDateClass>();

				tabLabelList
				.addAll(GraphDatalistHelper
						.generateTabLabelsForRecords(
								currentGraphModeText,
								result.get(0).getDate(),
								format.format(Calendar.getInstance().getTime()),selectedMonthAndYearList));

				// Tabs are added newest label first
				for (int i = tabLabelList.size() - 1; i > -1; i--) {

					if (currentGraphModeText.equals("Day")) {

						graphDateClassesForDay.add(tabLabelList.get(i));
						
					} else if (currentGraphModeText.equals("Week")) {
						
						graphDateClassesForWeek.add(tabLabelList.get(i));
					} else if (currentGraphModeText.equals("MONTH")) {

						graphDateClassesForMonth.add(tabLabelList.get(i));
					} else if (currentGraphModeText.equals("Year")) {

						graphDateClassesForYear.add(tabLabelList.get(i));
					}
					
					TabLayout.Tab tab = mTabLayout.newTab();
					tab.setTag(i);
					tab.setText(tabLabelList.get(i)
							.getShowDate());

					
					mTabLayout.addTab(tab, false);
				}
				// Fresh data, or no earlier data, selects the last tab. After a date edit the
				// previous tab is kept while it is in range. Any other rebuild also selects the
				// last tab.
				if(isNoDataForGraphAndDatalist || isRecordUpdatedForGraphAndDatalist)
				{
					lastSelectedTab = tabLabelList.size()-1;

				}
				else
					if(isRecordDateUpdated)
					{
						// A value equal to the tab count passes this test; the delayed runnable
						// clamps it to the last index.
						if(lastSelectedTab>tabLabelList.size())
						{

							lastSelectedTab = tabLabelList.size()-1;

						}

					}
					else
					{
						lastSelectedTab = tabLabelList.size()-1;
					}





				// onPostExecute runs on the UI thread, so this new Handler posts to the main
				// looper, and the tab selection happens 50 ms after the tabs are added.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						try{


							if(lastSelectedTab>=mTabLayout.getTabCount())
							{
								lastSelectedTab = mTabLayout.getTabCount()-1;
							}

							mTabLayout.getTabAt(lastSelectedTab).select();
							isGraphReset = true;
							selectTab(currentTab);
						}catch(Exception e)
						{
							Log.d(TAG,e.getMessage());
							log.error(TAG,e.getMessage());
						}
					}
				}, 50);
				isNoDataForGraphAndDatalist=false;
				
			}
			else 
			{
				isNoDataForGraphAndDatalist = true;
				lastSelectedTab = 0;
				temperatureGraphDatas.clear();
				temperatureSeries.clear();
				mRenderer.clearXTextLabels();
				mRenderer.clearYTextLabels();
				mChart.repaint();
				mFooterButton.setVisibility(View.GONE);
				mLayoutWhite.setVisibility(View.VISIBLE);
				setNewGraph(true);

			}
		}
	}

	/**
	 * Replaces the measurement rows with the first page, of up to 50 rows, for the tab's period.
	 * It reattaches the footer if a previous load removed it and updates the footer from the
	 * count.
	 */
	private class FetchTemperatureMeasurementInitialTaskForDatalist
	extends
	AsyncTask<GraphDateClass, Void, ArrayList<TemperatureMeasurements>> {

		@Override
		protected ArrayList<TemperatureMeasurements> doInBackground(GraphDateClass... params) {

			if (null != mTempreturedataHelper && params[0].getStartDate()!=null&& params[0].getEndDate()!=null && !params[0].getStartDate().equals("") && !params[0].getEndDate().equals("") ) {
				return mTempreturedataHelper
						.getTempretureMeasurmentListFromStartDateToEndDate(params[0].getStartDate(), params[0].getEndDate(),50,currentSelectedGraph);
			}
			return null;
		}

		@Override
		protected void onPostExecute(
				ArrayList<TemperatureMeasurements> result) {
			clearTemperatureItems();
			if(result!=null&&result.size()>0)
			{
				addTempretureItems(result);

			}
			if (mTemperatureList.getFooterViewsCount() == 0) {
				mTemperatureList.addFooterView(mDatalistFooterview);
			}
			setFooterView();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();


				}
			});
		}
	}

	/**
	 * Loads chart points for a GraphDataClass request and keeps the request so onPostExecute knows
	 * the mode. On the UI thread it empties the series, then either builds the x and y labels from
	 * the points, or marks the data as missing and empties the graph view. Finally it repaints the
	 * chart.
	 */
	private class FetchGraphDataTask extends
			AsyncTask<GraphDataClass, Void, ArrayList<TemperatureGraphData>> {

		private GraphDataClass graphData = null;

		@Override
		protected ArrayList<TemperatureGraphData> doInBackground(GraphDataClass... params) {
			if (null != mTempreturedataHelper) {
				graphData = params[0];

				return mTempreturedataHelper.getTemperatureChartGraphData(
						params[0].getType(), params[0].getCurrentGraphMode(),
						params[0].getGraphType(), params[0].getStartDate(),
						params[0].getEndDate());
			}
			return null;
		}

		@Override
		protected void onPostExecute(
				final ArrayList<TemperatureGraphData> result) {
			temperatureGraphDatas.clear();
			graphDatas.clear();
			if (temperatureSeries == null) {
				temperatureSeries = new TimeSeries("Temperature");
			}
			temperatureSeries.clear();

			if (null != result && result.size() > 0) {

				temperatureGraphDatas.addAll(result);
				// The reset makes setXAxisLabels rebuild the labels and bounds for the current
				// tab.
				isGraphReset = true;
				setXAxisLabels(temperatureGraphDatas, graphData.getType());
				setYAxisLabels(temperatureGraphDatas, graphData.getType());
				dateLabels = mRenderer.getXTextLabelLocations();
				// The sorted label positions are kept in dateLabels.
				Arrays.sort(dateLabels);

			} else {
				isNoDataForGraphAndDatalist = true;
				lastSelectedTab = 0;
				mFooterButton.setVisibility(View.GONE);
				mLayoutWhite.setVisibility(View.VISIBLE);

				setNewGraph(true);
							
			}
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						mChart.repaint();
					}
				});
			}
		}
	}
}
