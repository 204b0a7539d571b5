/*
 * Drives the water intake screen as one ListView: the first row is an overview (gauge, arrows,
 * share, graph with period tabs), the second a column header, and the rest the stored measurements
 * of the selected graph tab. Database reads run in AsyncTasks, and their onPostExecute methods
 * write shared fields: dataList (newest first, loaded ten at a time), currentPosition,
 * noOfMeasurements, the per-mode GraphDateClass lists and the chart series. The overview views are
 * only looked up when the adapter first inflates that row, so anything that touches the gauge,
 * arrows or chart depends on that row having been built. Record changes arrive from the edit
 * dialog through AddWaterRecordEffects and UpdateWaterRecordEffects, and from the Otto bus while
 * the fragment is resumed. To refresh the graph they start FetchGraphMeasurementTask, which
 * rebuilds the tabs, after which fillData loads the chart points.
 */
package com.cydezo.healthcoach.overview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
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
import androidx.fragment.app.FragmentTransaction;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GraphData;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterGraphData;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.navigation.MyGoalsFragment;
import com.cydezo.healthcoach.widget.CustomGauge;
import com.cydezo.util.BleApi;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDateClass;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.settings.SettingsInfoScreen;
import com.cydezo.healthcoach.widget.GraphView;
import java.util.Objects;
import android.content.Context;
import android.graphics.Paint;
import android.widget.AdapterView;
import com.cydezo.util.GraphDataClass;
import org.achartengine.ChartFactory;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.chart.PointStyle;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.util.Utilities;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import com.cydezo.util.HFYAppCompatActivity;
import java.util.TimeZone;
import org.achartengine.util.MathHelper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.squareup.otto.Subscribe;
import android.Manifest;
import android.graphics.Bitmap;
import android.widget.Toast;
import com.dalnenor.bleapi.events.WaterConnectionStatus;
import com.dalnenor.bleapi.events.WaterDeviceDisconnected;
import com.cydezo.healthcoach.widget.GraphTitle;
import java.util.Collections;
import java.util.Comparator;
import java.util.Arrays;

/**
 * The suppression covers the deprecated platform calls made throughout the class, such as
 * AsyncTask, Resources.getColor(int), getDrawable(int) and LayoutParams.FILL_PARENT.
 */
@SuppressWarnings("deprecation")
public class WaterFragmentNew extends BaseGraphFragment implements View.OnClickListener {

    /**
     * Tag passed to android.util.Log; the separate Logger field below writes through the app's own
     * logger.
     */
    private static final String TAG = "WaterFragmentNew";
    private final Logger log = LoggerFactory.getLogger(WaterFragmentNew.class);

    /**
     * Screen id handed to ApplicationMgmt.setTrackerScreenName in onCreateView; it is derived from
     * TemperatureUpdateData's id plus one, so changing either id changes this one.
     */
    public static final int TAG_ID = TemperatureUpdateData.TAG_ID + 1;

    private final int GRAPHWEEK = 0;
    private final int GRAPHDAY = 5;
    private final int GRAPHMONTH = 2;
    private final int GRAPHYEAR = 3;
    private final int GRAPHNONE = -1;
    private final int OVERVIEW_RECORDS_LIMIT = 10;
    private final int RECORDS_LIMIT = 50;
    /**
     * Chart rows from the last getWaterChartGraphData call; FetchGraphDataTask clears and refills
     * this list before setXAxisLabels and setYAxisLabels read it.
     */
    ArrayList<WaterGraphData> waterGraphDatas = new ArrayList<WaterGraphData>();
    /**
     * Records that back the overview arrows, with index 0 the newest because pages are read
     * downward from the latest timestamp and sortListByTime orders newest first. It holds only the
     * pages loaded so far, so its size can be smaller than noOfMeasurements, and currentPosition
     * indexes into it.
     */
    ArrayList<WaterMeasurements> dataList = new ArrayList<WaterMeasurements>();
    /**
     * ListView position of the measurement row last tapped. The delete path of
     * UpdateWaterRecordEffects removes this index from mWaterItems, so it must be set by the
     * adapter's click handler before a deletion is reported.
     */
    int water_list_position = 0;
    /**
     * Root view inflated in onCreateView; the connection status views and the ListView are looked
     * up on it, while the overview views live inside the first list row instead.
     */
    private View waterFragment = null;

    LinearLayout lnrWaterGraphMainLayout;
    private TextView txtWaterTargetDesc;
    private TextView txtWaterTargetValue;
    private TextView txtWaterTargetValueUnit;
    private TextView txtRemainingWaterTargetValue;

    // Fragment transaction class instance
    private FragmentTransaction fragmentTransaction;
    private RelativeLayout connectionStatusLayoutWater;

    // Shared preference instance for storing data in preference
    private SharedPreferences sharedPreferences;

    // Overview tab related variable declaration
    private TextView tvLastConnectedDeviceText, tvLastConnectedDeviceTimestamp, tvWaterHeaderValue;
    private ImageView imgLastConnectedDeviceIndicator, imgShare, imgRedirectToTarget;
    private TextView tvCounterWater, tvWaterType;
    private TextView tvTargetWater, tvTargetValue;

    private ImageView imgRightArrow;
    private ImageView imgLeftArrow;
    private ImageButton btnAddNewData;
    private ImageButton addRecord;
    private LinearLayout lnrShare;
    private TextView txtShare;
    private CustomGauge gauge1;
    /**
     * Sorted x positions of the chart's text labels, taken from the renderer after each successful
     * chart load in FetchGraphDataTask.
     */
    private Double[] dateLabels;
    List<Integer> weights;

    LinearLayout includeHeader;
    LinearLayout llShareContent;
    LinearLayout llShareHeader;

    // Overview and data list views
    private WaterListAdapter mAdapter;
    private LinearLayout mDataGridHeader;
    private LinearLayout mDataHeaderLayout;
    private TextView mFooterButton;
    private LinearLayout mLayoutWhite;
    private LinearLayout mOverviewLayout;
    private List<WaterItem> mWaterItems;
    private ListView mWaterList;
    private MyGoalsFragment myGoalsFragment;

    // Number formatting
    private DecimalFormat newDecimalFormat;
    private DecimalFormat newDecimalFormatForKm;
    private DecimalFormatSymbols newSymbols;
    private DecimalFormatSymbols newSymbolsForKm;
    private DecimalFormat oldDecimalFormat;
    private DecimalFormat oldDecimalFormatForKm;
    private DecimalFormatSymbols oldSymbols;
    private DecimalFormatSymbols oldSymbolsForKm;

    ///Graph mode variables
    private String[] mGraphMode = new String[3];
    private Spinner spinnerWaterGraphMode = null, spinnerWaterGraphType = null;
    private TabLayout mTabLayout = null;
    private ArrayAdapter<String> spinnerWaterGraphModeAdapter = null;
    /**
     * Date ranges for the graph tabs, one list per mode. FetchGraphMeasurementTask clears all four
     * and fills only the list that matches currentGraphModeText, in the same order as the tabs, so
     * get(currentTab) is the selected tab's range.
     */
    private ArrayList<GraphDateClass> graphDateClassesForDay = null;
    private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
    private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
    private ArrayList<GraphDateClass> graphDateClassesForYear = null;
    private LinearLayout mGraphLayout;

    //Graph related variable declaration
    private LinearLayout graphLayout = null;
    private XYMultipleSeriesDataset mDataset = null;
    private XYMultipleSeriesRenderer mRenderer = null;
    private GraphicalView mChart = null;
    private TimeSeries waterSeries = null;
    private XYSeriesRenderer waterRenderer = null;
    private TimeSeries mGoalWaterSeries = null;
    private XYSeriesRenderer mGoalWaterSeriesRenderer = null;
    private int fromWhichGraph = 0;

    /**
     * Period type sent to getWaterGraphHeaderRanges. The spinner sets it apart from
     * currentGraphModeText; the second spinner entry, for example, keeps "Week" here while the
     * mode text becomes "MONTH".
     */
    private String currentGraphType = "Week";
    /**
     * Chooses which x-label layout setXAxisLabels and setXLabelsAfterChange build; the spinner
     * updates it through a posted runnable, after its own callback has returned.
     */
    private String currentGraph = "Week";
    /**
     * Chooses the range list, the fallback range in fillData and the type sent with each chart
     * query. Month mode is spelled "MONTH" in upper case while the others are capitalised words,
     * and every comparison in the class depends on that exact spelling.
     */
    private String currentGraphModeText = "Week";
    /**
     * Aggregation code read by setXAxisLabels: 2 gives one point per month, 3 one per year, and
     * other values one per day, except under the "Year" mode text, where -1 also gives monthly
     * points. It also picks the label step: 0 gives seven days, 2 gives 31 days and 3 gives 372
     * days.
     */
    private int currentGraphMode = -1;
    /**
     * Screen width in pixels divided by 320, filled in by onCreateView; line widths, paddings,
     * margins and text sizes of the chart are multiplied by it.
     */
    private float multiplicationFactor = 0;

    ////Graph Data List
    private ArrayList<GraphData> graphDatas = new ArrayList<GraphData>();
    /**
     * isGraphReset gates the rebuild of labels and goal line in setXAxisLabels, which clears it
     * again; while isNotificationReceived is true, the day and week branches leave the x-axis
     * bounds as they are.
     */
    private boolean isNotificationReceived = false, isGraphReset = true;
    /**
     * Tab to select once FetchGraphMeasurementTask has rebuilt the tabs; the delayed runnable
     * there clamps it to the real tab count before selecting.
     */
    private int lastSelectedTab = 0;
    /**
     * Index of the selected graph tab, kept equal to the index into the active GraphDateClass list
     * because tabs and lists are filled in the same loop.
     */
    private int currentTab = 0;
    private TextView tvModuleName = null;
    private TextView tvMeasurementTimestamp = null;
    private RelativeLayout linMeasurmentDateLay;
    private RelativeLayout rlShareView;
    private String separator = null;
    private TextView tvWaterDataListDate = null;
    private TextView tvWaterDataListDateForStickyHeader = null;
    private TextView tvWaterMeasurementDate = null;
    private TextView tvTempHeaderValue = null;
    private TextView txtHeaderValueType = null;
    private TextView tvWaterMeasurementTime = null;
    private TextView tvShareMeasurment = null;
    private LinearLayout layoutWaterPrevious = null;
    private LinearLayout layoutWaterNext = null;

    private Typeface mDigitalTypeFace = null;
    private WaterDataHelper mWaterdataHelper = null;
    private Handler mHandler = new Handler();
    /**
     * Lets the spinner listener swallow its first onItemSelected call, which arrives when the
     * spinner is first laid out, before any user choice.
     */
    private boolean isFirstTime = true;
    /**
     * Glass count of the record shown in the overview, set in setInitialData and used for the
     * gauge and the header text.
     */
    private int GlassesConsumed = 0;
    private String strLastTimestamp = "";
    /**
     * Date of the shown record in Constants.DATE_FORMAT. currentDate formats today with the same
     * pattern, so equal strings mean the shown record is from today.
     */
    private String recordDate = "";
    /**
     * Number of records inside the selected tab's range, as counted by
     * FetchCountOfWaterMeasurementTaskForDatalistByDate; setFooterView compares the loaded rows
     * with it.
     */
    private int datalistTotalMeasurements = 0;
    /**
     * Index into dataList of the record shown in the overview: 0 is the newest, and higher values
     * are older.
     */
    private int currentPosition = 0;
    private View mDatalistFooterview = null;
    /**
     * Says which view a FetchWaterMeasurementTask result should refresh; only OVERVIEW and BOTH
     * redraw the overview, and each fetch resets it to -1 when it finishes.
     */
    private int requestFrom = -1;
    /**
     * Total stored measurements, read from the helper or adjusted on local add and delete. It is
     * compared with dataList's size to tell whether all pages are loaded and with currentPosition
     * to tell whether the oldest record is shown.
     */
    private int noOfMeasurements = 0;
    private BleApi mBleApi = null;
    /**
     * Id of the record the overview showed before a reload, so the fetch tasks can find it again
     * and keep it on screen.
     */
    private int overViewCurrentMeasurementId = -1;
    /**
     * Set when records were added, edited or re-dated, so FetchGraphMeasurementTask keeps the
     * previously selected tab and reselecting a tab reloads its range once.
     */
    private boolean isRecordUpdatedForGraphAndDatalist = false, isRecordDateUpdated = false;
    /**
     * True until tabs exist; while true, FetchGraphMeasurementTask selects the last tab instead of
     * trying to restore the previous selection.
     */
    private boolean isNoDataForGraphAndDatalist = true;

    LinearLayout relWaterLabelsLayout;

    private ImageView imgScrollToTop = null;
    /**
     * Colours for the gauge's two steps, consumed first and the fixed second colour for the
     * remainder; setEmptyGaugeView rebuilds the same list.
     */
    private List<Integer> mStepsColorList = new ArrayList<Integer>();
    private CommonDataHelper commonDataHelper = null;
    private UserDataHelper userDataHelper;
    private int goalUnit = 0;
    private Typeface robotoCondensedRegular, robotoBoldCondensed;

    private double getuserwater =0;
    private double getTargetWater=0;
    private double remTarget = 0;
    /**
     * Decides whether the next FetchWaterMeasurementTask result replaces dataList (true) or is
     * appended to it (false, when paging to older records).
     */
    boolean isWaterMeasurementListClear = true;
    private SettingsDataHelper settingsDataHelper = null;
    /**
     * Set when a share had to wait for the storage permission, so that onRequestPermissionsResult
     * can start the share once access is granted.
     */
    boolean isShareStopByPermission = false;
    /**
     * Minute-precision pattern used only by sortListByTime, so records that differ only in seconds
     * compare as equal and keep their relative order under the stable Collections.sort.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The tracker screen name is set before the layout is inflated, on every creation of the
        // view.
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        waterFragment = inflater.inflate(R.layout.water_fragment, container, false);

        // Locks the host activity to portrait while this screen is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        commonDataHelper = new CommonDataHelper(getActivity());
        userDataHelper = new UserDataHelper();
        settingsDataHelper = new SettingsDataHelper(getActivity());
        // displayToolbar reads the current user through userDataHelper and commonDataHelper, so
        // both must be created first; it also loads robotoCondensedRegular, which the chart
        // styling needs later.
        displayToolbar();

        // BleApi is only touched when the device reports Bluetooth LE; otherwise mBleApi stays
        // null, and the goal-button handler checks for that before using it.
        if (getActivity().getPackageManager().hasSystemFeature (PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                mBleApi = BleApi.getInstance (getActivity ().getApplicationContext ());
                // Sets scale data transfer mode 0 on the shared BleApi instance; the same call is
                // repeated before leaving for the goals screen.
                mBleApi.setScaleDataTransferMode (0);
            }
            catch (BleNotEnableException e) {
                log.error ("Ble feature is not enabled." + e.getMessage ());
                e.printStackTrace ();
            }
            catch (BleNotSupportedException e) {
                log.error ("Ble feature is not supported. " + e.getMessage ());
                e.printStackTrace ();
            }
        }

        // Inserts a default settings row when the helper counts none, so later reads of the target
        // have a stored entry.
        checkForWaterSettingsEntry();

        separator = getResources().getString(R.string.separator);

        // Computed before the chart is set up, because initChart and setRenderingStyle scale sizes
        // by this factor.
        multiplicationFactor = getMultiplicationFactor();

        mWaterdataHelper = new WaterDataHelper(getActivity());
        // Private preference file that holds the remembered device name, address and last
        // connection time read by the connection-status handlers.
        sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

        // The connection views are set up first because the sticky header lookup needs
        // mDataGridHeader; the list setup then inflates the footer that is added to the ListView
        // below.
        initializeConnectionStatusVariables();
        initializeDataListingVariables();

        // Two fixed leading items, the overview and the column header; measurement rows are always
        // appended after them, and WaterItem.DEFAULT_SIZE counts these two.
        mWaterItems = new ArrayList<WaterFragmentNew.WaterItem>();
        mWaterItems.add(new WaterItem(null, WaterFragmentNew.WaterItem.OVERVIEW));
        mWaterItems.add(new WaterItem(null, WaterFragmentNew.WaterItem.LIST_HEADER));

        mWaterList = (ListView) waterFragment.findViewById(R.id.waterList);
        // The footer is attached before setAdapter, which older ListView versions require for
        // footers to show.
        mWaterList.addFooterView(mDatalistFooterview);

        // The load-more button stays hidden until a range count shows that more rows exist than
        // are loaded.
        mFooterButton.setVisibility(View.GONE);
        mLayoutWhite.setVisibility(View.VISIBLE);

        mWaterList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The first visible position is compared with the two fixed rows: from position 2
                // on, the overview and header have scrolled away and the sticky copy of the header
                // is shown.
                int itemPosition = firstVisibleItem;

                // Show the sticky data grid header once the overview and list header are scrolled past
                if (itemPosition > (WaterItem.DEFAULT_SIZE - 1)) {
                    mDataGridHeader.setVisibility(View.VISIBLE);
                    imgScrollToTop.setVisibility(View.GONE);
                } else {
                    mDataGridHeader.setVisibility(View.GONE);
                    imgScrollToTop.setVisibility(View.GONE);
                }
            }
        });

        // Setting the adapter leads to getView for position 0, which inflates the overview row and
        // starts the first overview, graph and list loads.
        mAdapter = new WaterListAdapter(getActivity(), mWaterItems);
        mAdapter.notifyDataSetChanged();

        mWaterList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // The first record fetch is to update both the overview and the list.
        requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();

        return waterFragment;
    }

    /**
     * Method to check is settings entry is there or not
     */
    private void checkForWaterSettingsEntry() {
        // A count of zero means no water settings row is stored yet.
        if (settingsDataHelper.getWaterSettingsMaxCount() == 0) {
            insertWaterSettingsForGuest();
        }
    }

    private int insertWaterSettingsForGuest() {
        // Timestamp pattern with milliseconds, in the device locale, for the settings creation
        // date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        int lastInsertedRewId = 0;

        try {
            Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
            // Default target of 10 glasses written into the shared settings object before it is
            // inserted.
            Constants.currentUserWaterSettings.setTargetWater(10);
            Constants.currentUserWaterSettings.setCreatedDate(simpleDateFormat.format(new Date()));
            Constants.currentUserWaterSettings.setIsDeleted(false);

            // Returns the inserted row id, or 0 when the insert threw, since the variable keeps
            // its initial value.
            lastInsertedRewId = settingsDataHelper.insertWaterSettingsForHFY(Constants.currentUserWaterSettings);
        }
        catch (Exception e) {
            Log.d(TAG, "insertWaterSettings : " + e);
            e.printStackTrace();
        }

        return lastInsertedRewId;
    }

    private void AddWaterRecordEffects(Intent intent) {
        // The intent must carry a "CurrentMeasurement" parcelable; without extras the lookup below
        // fails.
        Bundle parcelExtra = intent.getExtras();
        Log.d(TAG,">>>>>>>>>"+intent.getExtras());
        WaterMeasurements currentMeasurement = parcelExtra.getParcelable("CurrentMeasurement");

        // Seconds-precision pattern in the English locale, matching the stored measurement time
        // strings compared below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat graphDateFormat =  new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        Calendar compareMeasurementDate = Calendar.getInstance();
        String measurementDate = currentMeasurement.getMeasurementTime();

        try {
            compareMeasurementDate.setTime(graphDateFormat.parse(measurementDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar getFourYearsCalendar = Calendar.getInstance();
        int currentYear = getFourYearsCalendar.get(Calendar.YEAR);
        currentYear = currentYear-4;
        getFourYearsCalendar.set(Calendar.YEAR, currentYear);

        // Guards against a null list before reading its size.
        if(dataList == null) {
            dataList = new ArrayList<WaterMeasurements>();
        }

        // dataList is newest first, so index 0 is the newest loaded record and the last index the
        // oldest loaded one; the new record is placed by comparing its time with both.
        if(dataList.size()>0){

            Date newestMeasurementTime = null;
            Date currentTime = null;
            Date newestTime = null;

            try {
                newestMeasurementTime = simpleDateFormat.parse(dataList.get(0).getMeasurementTime());
                currentTime = simpleDateFormat.parse(currentMeasurement.getMeasurementTime());
                newestTime=simpleDateFormat.parse(dataList.get(dataList.size() - 1).getMeasurementTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The new record is newer than the oldest loaded one, so it belongs inside the loaded
            // window and can be inserted without breaking paging.
            if(currentTime.getTime() >  newestTime.getTime()) {
                // Newer than or equal to the current newest: it goes to the front, and
                // currentPosition 1 points at the record that was newest before, with the next
                // arrow enabled to reach the new one.
                if (currentTime.getTime() >= newestMeasurementTime.getTime()) {
                    dataList.add(0, currentMeasurement);
                    currentPosition = 1;
                    enableNextButton();
                } else {
                    // Between the newest and oldest loaded records: it is appended and the list is
                    // re-sorted by time.
                    dataList.add(currentMeasurement);
                    sortListByTime(dataList);
                    enableDisableArrows();
                }
                noOfMeasurements++;
            }else {
                // Older than every loaded record: it is added only when every stored record is
                // already loaded (size equals noOfMeasurements); otherwise it will arrive with a
                // later page fetched by onPreviousClick.
                if(dataList.size() == noOfMeasurements){
                    dataList.add(currentMeasurement);
                    sortListByTime(dataList);
                    noOfMeasurements++;
                    enablePreviousButton();
                }
            }
        }else{
            // First record in an empty list: it is shown at index 0 as the only record, so there
            // is nothing older to step to.
            dataList.add(currentMeasurement);
            noOfMeasurements = 1;
            currentPosition = 0;
            disablePreviousButton();
        }

        // The overview is redrawn first; then the graph tabs are rebuilt, since a new date can add
        // a period tab.
        setInitialData(currentPosition);
        new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);
    }

    /**
     * List entry that tags each row with a view type; measurement is null for the overview and
     * header items.
     */
    private class WaterItem implements Comparable<WaterItem> {
        /**
         * Number of fixed rows, the overview and the header, ahead of the measurement rows;
         * several checks subtract it to count measurement rows.
         */
        public static final int DEFAULT_SIZE = 2;
        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        /**
         * View type of measurement rows; clearWaterItems also uses it as an index, because the
         * first measurement row always sits at index 2.
         */
        public static final int LIST = 2;
        /**
         * Returned by getViewTypeCount; the view type values 0 to 2 must stay below it or ListView
         * recycling fails.
         */
        public static final int NUMBER_OF_VIEWS = 3;

        public WaterMeasurements measurement;
        public int viewType;

        public WaterItem(WaterMeasurements measurement, int viewType) {
            this.measurement = measurement;
            this.viewType = viewType;
        }

        @Override
        public int compareTo(WaterItem another) {

            if (another.viewType == LIST) {
                return 0;
            }

            return 1;
        }
    }

    private void UpdateWaterRecordEffects(Intent broadcastIntent) {
        // A static flag tells a deletion apart from an edit; it is cleared before anything else,
        // so the next callback is not treated as another deletion.
        if (Constants.Water_record_delete) {
            Constants.Water_record_delete = false;
            if (dataList != null && dataList.size() > 0) {
                // The id defaults to 0 when the extra is missing; if no record matches, nothing is
                // removed and the count stays the same.
                int deletedMeasurementId = broadcastIntent.getIntExtra("DeletedRecordId", 0);
                try {
                    if (dataList != null) {
                        int position = -1;
                        for (WaterMeasurements model :
                                dataList) {
                            if (model.getWaterMeasurementID() == deletedMeasurementId) {
                                position = dataList.indexOf(model);
                                break;
                            }
                        }
                        if (position > -1) {
                            dataList.remove(position);
                            noOfMeasurements--;
                        }
                        // If the shown record was deleted, the overview steps one place toward
                        // newer records, e.g. from index 3 to 2; at index 0 it stays at 0, where
                        // the next-older record now sits.
                        if (noOfMeasurements > 0) {
                            if (position == currentPosition) {
                                if (position > 0) {
                                    currentPosition--;
                                }
                                setInitialData(currentPosition);
                            }
                        } else {
                            // The count reached zero, so the overview switches to its empty state.
                            hideTextViewForNoData();
                        }
                        enableDisableArrows();
                    }
                    // Makes the next reselection of the current tab reload its range, since a
                    // record left it.
                    isRecordDateUpdated = true;

                    // Removes the tapped row by the position saved in the adapter's click handler,
                    // then redraws the list.
                    mWaterItems.remove(water_list_position);
                    mAdapter.notifyDataSetChanged();
                    new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Edit path: the dialog returns the changed record and the list position it was opened
            // from.
            Bundle extras = broadcastIntent.getExtras();
            // The list position from the dialog is the fallback when the record cannot be found in
            // mWaterItems by id.
            int position = extras.getInt("dataListPosition", 0);
            WaterMeasurements measurements = extras.getParcelable("CurrentMeasurement");
            if (measurements != null) {
                if (dataList != null && dataList.size() > 0) {
                    // The three times are read before the old copy is removed: addDate is the
                    // edited time, latestDate the oldest loaded record and recentDate the newest.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    try {
                        Date addDate = sdf.parse(measurements.getMeasurementTime());
                        Date latestDate = sdf.parse(dataList.get(dataList.size() - 1).getMeasurementTime());
                        Date recentDate = sdf.parse(dataList.get(0).getMeasurementTime());
                        int updatedItemPosition = -1;
                        for (int i = 0; i < dataList.size(); i++) {
                            if (dataList.get(i).getWaterMeasurementID() == measurements.getWaterMeasurementID()) {
                                updatedItemPosition = i;
                                break;
                            }
                        }
                        // The old copy is removed and the edited record is re-inserted according
                        // to its new time; noOfMeasurements is lowered here and raised again for
                        // every re-insert.
                        if (updatedItemPosition > -1) {
                            dataList.remove(updatedItemPosition);
                            noOfMeasurements--;
                            if (dataList.size() > 0) {
                                // Newer than the previous newest record: it goes to the front.
                                if (addDate.getTime() > recentDate.getTime()) {
                                    dataList.add(0, measurements);
                                    noOfMeasurements++;
                                } else if (addDate.getTime() < latestDate.getTime()) {
                                    if (dataList.size() % 10 == 0 && dataList.size() != noOfMeasurements) {
                                    } else {
                                        // Otherwise it is inserted before the last element and the
                                        // list is re-sorted, newest first.
                                        dataList.add(dataList.size() - 1, measurements);
                                        noOfMeasurements++;
                                        dataList = sortListByTime(dataList);
                                    }
                                } else if (dataList.size() % 10 != 0) {
                                    dataList.add(measurements);
                                    noOfMeasurements++;
                                    dataList = sortListByTime(dataList);
                                }
                            } else {
                                // The edited record was the only loaded one, so it is simply added
                                // back.
                                dataList.add(measurements);
                                noOfMeasurements++;
                            }
                        }
                        // The overview is redrawn at the unchanged currentPosition, which may now
                        // show another record if the edit moved this one.
                        setInitialData(currentPosition);
                        enableDisableArrows();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // update the list item
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                // Finds the list row holding the same record id; if none matches, position keeps
                // the dialog's dataListPosition.
                for (int i = 0; i < mWaterItems.size(); i++) {
                    if (mWaterItems.get(i).measurement != null) {
                        if (mWaterItems.get(i).measurement.getWaterMeasurementID() == measurements.getWaterMeasurementID()) {
                            position = i;
                            break;
                        }
                    }
                }
                try {
                    // The row is given the edited record, and the adapter redraws it.
                    mWaterItems.get(position).measurement = measurements;
                    mAdapter.notifyDataSetChanged();
                    // update graph data if data time is updated
                    if (format.parse(measurements.getMeasurementTime()).getTime() == (format.parse(mWaterItems.get(position).measurement.getMeasurementTime()).getTime()) && measurements.getWaterMeasurementID() == mWaterItems.get(position).measurement.getWaterMeasurementID()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setGoalUnitAndValue();
                                fillData();
                            }
                        });
                        mWaterItems.get(position).measurement = measurements;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        isRecordDateUpdated = true;
                        new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setGoalUnitAndValue() {
        // Copies the current target in glasses into goal; setNewGraph later replaces goal with
        // that target converted to water units.
        goal = Constants.currentUserWaterSettings.getTargetWater();
    }

    private void displayToolbar() {
        // Needs an activity whose layout contains R.id.toolbar, and the later casts need the
        // activity to be a TabbedActivity.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ImageView ivInfo = (ImageView) toolbar.findViewById(R.id.ivInfo);
        ivInfo.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.lblWater));
        toolbarTitle.setAllCaps(true);
        toolbarTitle.setTextColor(Color.WHITE);
        ivInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsInfoScreen.class);
                // The info screen is opened with checkpoint 7 as its "currentCheckpoint" extra.
                intent.putExtra("currentCheckpoint", 7);
                startActivity(intent);
            }
        });

        UserDetails currentUserDetails = userDataHelper.getCurrentUserDetails(Constants.USER_ID);
        String profilePic = commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);
        TextView tvInitials = (TextView) toolbar.findViewById(R.id.initials);
        ImageView ibProfile = (ImageView) toolbar.findViewById(R.id.ibProfile);
        // A stored profile picture string is turned into a bitmap; with none stored, initials are
        // shown instead.
        if (profilePic != null && !profilePic.equals("")) {
            ibProfile.setImageBitmap(com.obbetia.connect.healthmanager.core.util.Utilities.StringToBitMap(profilePic));
            ibProfile.setVisibility(View.VISIBLE);
            tvInitials.setVisibility(View.GONE);
        } else {
            ibProfile.setVisibility(View.GONE);
            tvInitials.setVisibility(View.VISIBLE);
            // Initials need both names non-empty; names starting with "a" and "b" show "AB".
            if (currentUserDetails.getFirstName() != null && currentUserDetails.getLastName() != null
                    && !currentUserDetails.getFirstName().equals("") && !currentUserDetails.getLastName().equals("")) {
                tvInitials.setVisibility(View.VISIBLE);
                tvInitials.setText(currentUserDetails.getFirstName().substring(0, 1).toUpperCase()
                        + currentUserDetails.getLastName().substring(0, 1).toUpperCase());
            } else {
                tvInitials.setVisibility(View.VISIBLE);
                // Fallback initial when either name is missing or empty.
                tvInitials.setText("G");
            }
        }

        Typeface robotoBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
        if (toolbar != null) {
            toolbarTitle.setTypeface(robotoBold);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        ((TabbedActivity) getActivity()).getSupportActionBar()
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_water)));
        ActionBar supportActionBar = ((TabbedActivity) getActivity()).getSupportActionBar();
        // requireNonNull throws if the host activity has no support action bar.
        Objects.requireNonNull(supportActionBar).setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white);

        // setStatusBarColor exists from API 21 on, so the status bar is only coloured on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_water));
        }

        // robotoCondensedRegular is loaded here and used later by setRenderingStyle and
        // setNewGraph, so the toolbar must be set up before the chart.
        robotoCondensedRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
    }

    private void initializeOverviewVariables() {
        // Called from the adapter once the overview row is inflated; every lookup below depends on
        // mOverviewLayout being set.
        gauge1 = (CustomGauge) mOverviewLayout.findViewById(R.id.gauge1);

        // The gauge has two steps: the consumed part in the water colour, then the remainder in
        // the fixed second colour.
        mStepsColorList = new ArrayList<>();
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.hfy_water));
        mStepsColorList.add(Color.parseColor("#bdbdbd"));

        gauge1.setStartValue(0);
        gauge1.setEndValue(Constants.currentUserWaterSettings.getTargetWater());
        gauge1.setSteps(2);

        gauge1.setIsRoundCorner(true);
        gauge1.setStepsColorList(mStepsColorList);

        // Before any record is shown the weights are [0, target], e.g. [0, 8] for a target of 8
        // glasses, so the whole arc shows as remaining.
        gauge1.setTotalWeight(Constants.currentUserWaterSettings.getTargetWater());
        weights = new ArrayList<>();
        weights.add(0);
        weights.add(Constants.currentUserWaterSettings.getTargetWater());

        gauge1.setWeightList(weights);

        gauge1.setValue(0);

        tvMeasurementTimestamp = (TextView) mOverviewLayout.findViewById(R.id.tvWaterCurrentTimestamp);

        btnAddNewData = (ImageButton) mOverviewLayout.findViewById(R.id.btnAddNewData);

        imgShare = (ImageView) mOverviewLayout.findViewById(R.id.imgShare);
        imgShare.setImageDrawable(
                com.cydezo.util.Utilities.getShareIconChange(getActivity(), getResources().getColor(R.color.hfy_water)));
        txtShare = (TextView) mOverviewLayout.findViewById(R.id.txtShare);
        txtShare.setTextColor(getResources().getColor(R.color.hfy_water));
        rlShareView = (RelativeLayout) mOverviewLayout.findViewById(R.id.rlShareView);
        lnrShare = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrShare);

        imgShare.setOnClickListener(this);
        txtShare.setOnClickListener(this);

        includeHeader = (LinearLayout) mOverviewLayout.findViewById(R.id.includeHeader);

        // Share stays disabled until setInitialData shows a record.
        handleShareView(false);

        tvCounterWater = (TextView) mOverviewLayout.findViewById(R.id.tvCounterWater);
        tvTargetWater = (TextView) mOverviewLayout.findViewById(R.id.tvTargetWater);

        linMeasurmentDateLay = (RelativeLayout) mOverviewLayout.findViewById(R.id.linMeasurmentDateLay);

        imgRedirectToTarget = (ImageView) mOverviewLayout.findViewById(R.id.imgRedirectToTarget);

        TextView kgContent = (TextView) mOverviewLayout.findViewById(R.id.kgContent1);

        tvWaterMeasurementDate = (TextView) mOverviewLayout.findViewById(R.id.tvWaterMeasurementDate);
        tvWaterMeasurementDate.setVisibility(View.VISIBLE);

        tvWaterHeaderValue = (TextView) mOverviewLayout.findViewById(R.id.lblBigBubbleHeaderValue);
        txtWaterTargetValueUnit = (TextView) mOverviewLayout.findViewById(R.id.txtWaterTargetValueUnit);
        txtHeaderValueType = (TextView) mOverviewLayout.findViewById(R.id.txtHeaderValueType);

        tvWaterMeasurementTime = (TextView) mOverviewLayout.findViewById(R.id.tvWaterMeasurementTime);
        tvShareMeasurment = (TextView) mOverviewLayout.findViewById(R.id.tvShare);
        imgLeftArrow = (ImageView) mOverviewLayout.findViewById(R.id.imgLeftArrow);
        imgLeftArrow.setOnClickListener(this);

        imgRightArrow = (ImageView) mOverviewLayout.findViewById(R.id.imgRightArrow);
        imgRightArrow.setOnClickListener(this);
        txtWaterTargetValue = (TextView) mOverviewLayout.findViewById(R.id.txtActivitytTargetValue);

        layoutWaterPrevious = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutWaterPrevious);
        layoutWaterNext = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutWaterNext);
        lnrWaterGraphMainLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrWaterGraphMainLayout);
        relWaterLabelsLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.relWaterLabelsLayout);
        relWaterLabelsLayout.setVisibility(View.VISIBLE);

        tvTargetValue = (TextView) mOverviewLayout.findViewById(R.id.tvTargetValue);

        txtRemainingWaterTargetValue = (TextView) mOverviewLayout.findViewById(R.id.txtRemainingWaterTargetValue);

        txtWaterTargetDesc = (TextView) mOverviewLayout.findViewById(R.id.txtWaterTargetDesc);

        tvWaterType = (TextView) mOverviewLayout.findViewById(R.id.tvWaterType);

        // Unit texts and the target amount depend on Constants.METRIC_FORMAT; both branches
        // convert the target glasses into a volume with getUnitWaterFromGlassesConsumed and format
        // it with getCulturedNoWater.
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            txtRemainingWaterTargetValue.setText("" + GewichtCalculations.getCulturedNoWater(getActivity(),
                    com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(
                            Constants.currentUserWaterSettings.getTargetWater())));

            Double weightCulturCurrentNewWeightScreen =
                    Double.parseDouble(GewichtCalculations.getCulturedNoWater(getActivity(), remTarget).replace(",", "."));

            txtWaterTargetValueUnit.setText(getString(R.string.liter_unit));

            txtHeaderValueType.setText(getString(R.string.liter_unit));

            tvTargetValue.setText(GewichtCalculations.getCulturedNoWater(getActivity(),
                    com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(
                            Constants.currentUserWaterSettings.getTargetWater()))
                    + " " + getString(R.string.liter_unit));

            Double weightCulturCurrentNewWeightScreenInitial =
                    Double.parseDouble(GewichtCalculations.getCulturedNoWater(getActivity(), getTargetWater).replace(",", "."));

            tvWaterType.setText(getString(R.string.liter_unit));
        } else {
            txtRemainingWaterTargetValue.setText("" + GewichtCalculations.getCulturedNoWater(getActivity(),
                    com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(
                            Constants.currentUserWaterSettings.getTargetWater())));

            tvTargetValue.setText(GewichtCalculations.getCulturedNoWater(getActivity(),
                    com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(
                            Constants.currentUserWaterSettings.getTargetWater()))
                    + " " + getString(R.string.imp_unit));

            txtHeaderValueType.setText(getString(R.string.imp_unit));

            txtWaterTargetValueUnit.setText(getString(R.string.imp_unit));

            tvWaterType.setText(getString(R.string.imp_unit));
        }

        // The same fragment click handler serves the add, goal, arrow and share views and tells
        // them apart by view id.
        btnAddNewData.setOnClickListener(this);
        imgRedirectToTarget.setOnClickListener(this);

        layoutWaterPrevious.setOnClickListener(this);
        layoutWaterNext.setOnClickListener(this);

        // graphView is looked up here and read later by setNewGraph, so the chart view is only
        // configured after this row exists.
        graphView = (GraphView) mOverviewLayout.findViewById(R.id.graphView);

        // Starts with an empty list of JSON graph series; setXAxisLabels replaces it on each chart
        // load.
        graphJsonDataList = new ArrayList<>();
    }

    private void initializeConnectionStatusVariables() {
        // These views live on the fragment root, outside the list rows, so they exist as soon as
        // onCreateView runs.
        connectionStatusLayoutWater = (RelativeLayout) waterFragment.findViewById(R.id.connectionStatusLayoutWater);
        tvLastConnectedDeviceText = (TextView) waterFragment.findViewById(R.id.tvLastConnectedDeviceText);
        tvLastConnectedDeviceTimestamp = (TextView) waterFragment.findViewById(R.id.tvLastConnectedDeviceTimeStamp);
        imgLastConnectedDeviceIndicator = (ImageView) waterFragment.findViewById(R.id.imgConnectionIndicatorDevice);
        mDataGridHeader = (LinearLayout) waterFragment.findViewById(R.id.dataGridHeader);
        imgScrollToTop = (ImageView) waterFragment.findViewById(R.id.img_scroll_to_top);

        /**
         * To initialize the sticky data list header
         */
        initializeStickyDataListVariable();

        // Hidden at first; the scroll listener shows the sticky header once the fixed rows scroll
        // away.
        mDataGridHeader.setVisibility(View.GONE);
        imgScrollToTop.setVisibility(View.GONE);
        imgScrollToTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Jumps back to position 0, the overview row.
                mWaterList.setSelection(0);
            }
        });
    }

    private void initializeStickyDataListVariable() {
        // The sticky header reuses the list header's layout, so the same view id is found inside
        // mDataGridHeader.
        tvWaterDataListDateForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvWaterDataListDate);
        updateViewForStickyHeader();
    }

    private void initializeDatalistVariables() {

        // Looked up inside the list header row, which exists only after the adapter inflates
        // position 1.
        tvWaterDataListDate = (TextView) mDataHeaderLayout.findViewById(R.id.tvWaterDataListDate);
        updateViewForDataList();
    }

    private void initializeDataListingVariables() {
        /**
         * Custom Footer view
         */
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated without being attached; onCreateView adds it to the ListView.
        this.mDatalistFooterview = li.inflate(R.layout.footer_layout,
                this.mWaterList, false);

        this.mFooterButton = (TextView) this.mDatalistFooterview
                .findViewById(R.id.tvFooterView);
        this.mLayoutWhite = (LinearLayout) this.mDatalistFooterview
                .findViewById(R.id.layoutWhite);

        // Tapping the footer loads the next batch of older rows for the selected tab.
        this.mDatalistFooterview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // More than the two fixed items means at least one measurement row exists to
                // continue from.
                if (mWaterItems.size() > 2) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    GraphDateClass graphDateClass = new GraphDateClass();
                    Calendar calendar = Calendar.getInstance();

                    try {
                        // The last row is the oldest one shown; the end bound is one second before
                        // it so that row is not fetched again (08:15:30 becomes 08:15:29). If
                        // parsing fails, the calendar stays at the current time.
                        calendar.setTime(sdf.parse(mWaterItems.get(mWaterItems.size() - 1).measurement.getMeasurementTime()));
                        calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) - 1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    graphDateClass.setEndDate(sdf.format(calendar.getTime()));

                    // The start bound is the selected tab's start, so paging stays inside that
                    // tab's range.
                    if (currentGraphModeText.equals("Day")) {
                        graphDateClass.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("Week")) {
                        graphDateClass.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("MONTH")) {
                        graphDateClass.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("Year")) {
                        graphDateClass.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());
                    }

                    // Without both bounds, e.g. for an unknown mode text, no fetch is started.
                    if (graphDateClass.getStartDate() != null &&
                            graphDateClass.getEndDate() != null &&
                            !graphDateClass.getStartDate().equals("") &&
                            !graphDateClass.getEndDate().equals("")) {
                        FetchWaterMeasurementTaskForDatalistByDate fetchWaterMeasurementTask = new
                                FetchWaterMeasurementTaskForDatalistByDate();
                        fetchWaterMeasurementTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDateClass);
                    }
                }
            }
        });
    }

    private void initializeGraphVariables() {

        // Fills the three spinner labels before the adapter below wraps the array.
        initializeGraphArray();

        graphDateClassesForDay = new ArrayList<>();
        graphDateClassesForWeek = new ArrayList<>();
        graphDateClassesForMonth = new ArrayList<>();
        graphDateClassesForYear = new ArrayList<>();

        graphLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.graphLayout);

        mTabLayout = (TabLayout) mOverviewLayout.findViewById(R.id.slidingTabsWater);

        // Selecting a tab makes it current and reloads its list rows and chart through selectTab.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // called when a tab is unselected
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = Integer.valueOf(tab.getPosition());
                selectTab(currentTab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // called when a tab is reselected

                if (isRecordDateUpdated || isRecordUpdatedForGraphAndDatalist) {
                    // Reselecting the same tab reloads only after a record changed, and then
                    // clears both flags so later reselections do nothing.
                    selectTab(currentTab);
                    isRecordDateUpdated = false;
                    isRecordUpdatedForGraphAndDatalist = false;
                }
            }
        });

        spinnerWaterGraphMode = (Spinner) mOverviewLayout.findViewById(R.id.spinnerWaterGraphMode);
        spinnerWaterGraphType = (Spinner) mOverviewLayout.findViewById(R.id.spinnerWaterGraphType);

        spinnerWaterGraphModeAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_graph_mode_water, mGraphMode);
        spinnerWaterGraphMode.setAdapter(spinnerWaterGraphModeAdapter);

        initializeChart();

        spinnerWaterGraphMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first call comes from the spinner's initial layout; it is consumed, and
                // selection 0 is set, which does not call the listener again for the same
                // position.
                if (!isFirstTime) {
                    // Entry 0: weekly tabs with weekly labels; the posted runnable ends with
                    // currentGraphMode at -1, so chart points are daily.
                    if (i == 0) {
                        currentGraphType = "Week";
                        currentGraphModeText = "Week";
                        currentGraphMode = 0;

                        // The posted runnables run on the main thread after this callback returns;
                        // they arm the label rebuild and set currentGraph and the final
                        // currentGraphMode.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "Week";
                                currentGraphMode = -1;
                            }
                        });
                    } else if (i == 1) {
                        // Entry 1: the tab query still uses "Week" while labels and ranges use
                        // "MONTH"; currentGraphMode ends at -1.
                        currentGraphType = "Week";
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

                    } else if (i == 2) {
                        // Entry 2: monthly tab query with "Year" ranges; currentGraphMode is 3
                        // here and ends at 2, giving one point per month.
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

                    // Restarts the tab query with the new type; its result rebuilds the tabs and
                    // then the chart.
                    FetchGraphMeasurementTask fetchGraphMeasurementTask = new FetchGraphMeasurementTask();
                    fetchGraphMeasurementTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);
                } else {
                    isFirstTime = false;
                    spinnerWaterGraphMode.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initializeGraphArray() {
        // The order of the three labels must match spinner indexes 0, 1 and 2 in the listener
        // above; the texts come from the core module's glucose graph strings.
        mGraphMode[0] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Week);
        mGraphMode[1] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Month);
        mGraphMode[2] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Year);
    }

    private void initializeChart() {
        // The goal is read first, then the chart is built and the tab query started; the first
        // time through, loadChart also calls loadPostChart, so two tab queries start.
        setGoalUnitAndValue();
        initializeChartOld();
        loadPostChart();
    }

    private void loadPostChart() {
        // Resets to the weekly view; currentGraphMode is set to 0 and then to -1, so daily points
        // are requested.
        currentGraphModeText = "Week";
        currentGraphMode = 0;

        isGraphReset = true;
        currentGraph = "Week";
        currentGraphMode = -1;

        // Queries the tab ranges for currentGraphType, whatever that field holds at this moment.
        FetchGraphMeasurementTask fetchGraphMeasurementTask = new FetchGraphMeasurementTask();
        fetchGraphMeasurementTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);
    }

    private void initializeChartOld() {
        // Dataset, series and renderer are built only while no chart exists; later calls reuse
        // them.
        if (mChart == null) {
            setGoalUnitAndValue();
            loadChart();
        }
        // Chart type definitions pair by series index: series 1 (water) is drawn as bars and
        // series 0 (goal) as a line, matching the order in initChart.
        CombinedXYChart.XYCombinedChartDef[] types = new CombinedXYChart.XYCombinedChartDef[2];
        types[0] = new CombinedXYChart.XYCombinedChartDef("Bar", 1);
        types[1] = new CombinedXYChart.XYCombinedChartDef("Line", 0);

        // A new chart view is created from the dataset and renderer and added to graphLayout on
        // every call.
        mChart = ChartFactory.getCombinedXYChartView(getActivity(),
                mDataset, mRenderer, types);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mChart.setBackgroundResource(com.obbetia.connect.healthmanager.core.R.color.ilink_white);
        // Touch tolerance, in pixels, that achartengine uses when looking up a point under a tap.
        mRenderer.setSelectableBuffer(20);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        graphLayout.addView(mChart, params);
    }

    public void loadChart() {
        // Series and renderers must exist before setRenderingStyle writes to mRenderer.
        initChart();
        setRenderingStyle();
        loadPostChart();
    }

    public void initChart() {
        // The goal series is added first and so is index 0, the water series index 1; achartengine
        // pairs series with renderers by index, so the renderers are added in the same order.
        this.mDataset = new XYMultipleSeriesDataset();
        waterSeries = new TimeSeries("Water");
        mGoalWaterSeries = new TimeSeries("GoalWater");
        this.mRenderer = new XYMultipleSeriesRenderer();

        this.mGoalWaterSeriesRenderer = new XYSeriesRenderer();
        mGoalWaterSeriesRenderer.setColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.graph_target_line));
        // The goal line width uses the shared Constants.multiplicationFactor, while the water line
        // below uses this fragment's own factor.
        mGoalWaterSeriesRenderer.setLineWidth((float) (1.5 * Constants.multiplicationFactor));

        mDataset.addSeries(mGoalWaterSeries);
        mRenderer.addSeriesRenderer(mGoalWaterSeriesRenderer);

        mDataset.addSeries(waterSeries);
        waterRenderer = new XYSeriesRenderer();
        waterRenderer.setPointStyle(PointStyle.CIRCLE);
        waterRenderer.setFillPoints(true);
        waterRenderer.setLineWidth(2 * multiplicationFactor);
        waterRenderer.setColor(getResources().getColor(R.color.hfy_water));
        mRenderer.addSeriesRenderer(waterRenderer);
    }

    public void setRenderingStyle() {
        this.mRenderer.setShowSeriesItems(false);

        this.mRenderer.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white));
        this.mRenderer.setMarginsColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white));
        this.mRenderer.setGridColor(getResources().getColor(R.color.graph_grid));
        this.mRenderer.setShowCustomTextGridY(true);
        this.mRenderer.setAntialiasing(true);
        this.mRenderer.setPanEnabled(false, false); // disables panning on both x and y axis

        this.mRenderer.setZoomEnabled(false, false);
        this.mRenderer.setZoomButtonsVisible(false);

        this.mRenderer.setXLabelsColor(getResources().getColor(R.color.graph_axis_text));
        this.mRenderer.setYLabelsColor(0, getResources().getColor(R.color.graph_axis_text));
        this.mRenderer.setLabelsColor(getResources().getColor(R.color.graph_axis_text));

        this.mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        this.mRenderer.setXLabelsPadding(5 * multiplicationFactor);

        this.mRenderer.setYLabelsAlign(Paint.Align.RIGHT);

        this.mRenderer.setPointSize(getResources().getDimension(R.dimen.graph_data_point));
        this.mRenderer.setInScroll(true);

        this.mRenderer.setBarSpacing(0);

        // Bar width comes from the shared factor: 1.0 gives 5.975, 1.5 gives 9.0, and e.g. 2.0
        // gives 12.1.
        if (Constants.multiplicationFactor == 1.0)
            this.mRenderer.setBarWidth(5.975f * (float) Constants.multiplicationFactor);
        else if (Constants.multiplicationFactor == 1.5)
            this.mRenderer.setBarWidth(6f * (float) Constants.multiplicationFactor);
        else
            this.mRenderer.setBarWidth(6.05f * (float) Constants.multiplicationFactor);
        this.mRenderer.setShowLegend(false);
        this.mRenderer.setLabelsTextSize(getResources().getDimension(R.dimen.graph_axis_text));
        this.mRenderer.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_text));
        this.mRenderer.setChartTitleTextSize(8 * multiplicationFactor);

        // achartengine margins are ordered top, left, bottom, right; only the top margin differs,
        // 10 or 15 scaled units.
        if (Constants.multiplicationFactor == 1.0)
            this.mRenderer.setMargins(new int[]{(int) (10 * multiplicationFactor), (int) (40 * multiplicationFactor), 0, 0});
        else
            this.mRenderer.setMargins(new int[]{(int) (15 * multiplicationFactor), (int) (40 * multiplicationFactor), 0, 0});

        this.mRenderer.setShowTickMarks(false);
        this.mRenderer.setShowAnnotations(false);
        this.mRenderer.setYLabelsVerticalPadding(-2 * multiplicationFactor);
        this.mRenderer.setMultiplicationFactor(multiplicationFactor);
        this.mRenderer.setShowAlternateLines(true);
        this.mRenderer.setAlternateLineHeight(20 * multiplicationFactor);
        this.mRenderer.setAlternateLabelBackgroundColor(getResources().getColor(R.color.graph_alternate_line));
        // Needs robotoCondensedRegular, which displayToolbar loads.
        this.mRenderer.setTextTypeface(robotoCondensedRegular);
    }

    public void fillData() {
        String startDate = "";
        String endDate = "";
        // Parsing and re-formatting with a date-only pattern drops any time part of the stored
        // range bounds.
        SimpleDateFormat stringToFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        // Each mode reads the selected tab's range from its own list, or uses a fallback range
        // around today when no tabs exist.
        if (currentGraphModeText.equals("Day")) {
            if (graphDateClassesForDay != null && graphDateClassesForDay.size() > 0) {
                try {
                    startDate = stringToFormat.format(stringToFormat.parse(graphDateClassesForDay.get(currentTab).getStartDate()));
                    endDate = stringToFormat.format(stringToFormat.parse(graphDateClassesForDay.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // Day fallback: today as both start and end.
                endDate = startDate = stringToFormat.format(Calendar.getInstance().getTime());
            }
        } else if (currentGraphModeText.equals("Week")) {
            if (graphDateClassesForWeek != null && graphDateClassesForWeek.size() > 0) {
                try {
                    startDate = stringToFormat.format(stringToFormat.parse(graphDateClassesForWeek.get(currentTab).getStartDate()));
                    endDate = stringToFormat.format(stringToFormat.parse(graphDateClassesForWeek.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                endDate = stringToFormat.format(calendar.getTime());
                // Week fallback: from seven days back through today. Calendar is lenient, so a
                // negative day rolls into the previous month; day 3 minus 7 lands on the
                // fourth-to-last day of the month before.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 7);
                startDate = stringToFormat.format(calendar.getTime());
            }
        } else if (currentGraphModeText.equals("MONTH")) {
            if (graphDateClassesForMonth != null && graphDateClassesForMonth.size() > 0) {
                try {
                    startDate = stringToFormat.format(stringToFormat.parse(graphDateClassesForMonth.get(currentTab).getStartDate()));
                    endDate = stringToFormat.format(stringToFormat.parse(graphDateClassesForMonth.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                // Month fallback: first through last day of the current month.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = stringToFormat.format(calendar.getTime());
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                startDate = stringToFormat.format(calendar.getTime());
            }
        } else if (currentGraphModeText.equals("Year")) {
            if (graphDateClassesForYear != null && graphDateClassesForYear.size() > 0) {
                try {
                    startDate = stringToFormat.format(stringToFormat.parse(graphDateClassesForYear.get(currentTab).getStartDate()));
                    endDate = stringToFormat.format(stringToFormat.parse(graphDateClassesForYear.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                // Year fallback: the maximum MONTH is December, then its last day; the start goes
                // to January 1.
                calendar.set(Calendar.MONTH, calendar.getActualMaximum(Calendar.MONTH));
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate = stringToFormat.format(calendar.getTime());
                calendar.set(Calendar.MONTH, calendar.getActualMinimum(Calendar.MONTH));
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                startDate = stringToFormat.format(calendar.getTime());
            }
        }

        // Without both bounds, e.g. for an unknown mode text, no chart query runs.
        if (!startDate.equals("") && !endDate.equals("")) {
            GraphDataClass graphDataClass = new GraphDataClass();
            graphDataClass.setType(currentGraphModeText);
            // This may be -1, as set by loadPostChart and the spinner's posted runnables.
            graphDataClass.setCurrentGraphMode(currentGraphMode);
            graphDataClass.setStartDate(startDate);
            graphDataClass.setEndDate(endDate);

            // The query runs off the main thread; FetchGraphDataTask rebuilds the chart in
            // onPostExecute.
            FetchGraphDataTask fetchGraphDataTask = new FetchGraphDataTask();
            fetchGraphDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDataClass);
        }
    }







    /**
     * Rebuilds the water series, x labels, goal line and JSON graph data from one chart query's
     * rows; FetchGraphDataTask clears the series first and sets isGraphReset just before calling
     * it.
     */
    public void setXAxisLabels(ArrayList<WaterGraphData> waterGraphDataList, String currentDet) {
        mRenderer.clearXTextLabels();
        graphDataList = new ArrayList<com.cydezo.healthcoach.widget.models.GraphData>();
        ArrayList<com.cydezo.healthcoach.widget.models.GraphData> oldGraphDataList = new ArrayList<com.cydezo.healthcoach.widget.models.GraphData>();
        ArrayList<com.cydezo.healthcoach.widget.models.GraphData> labelValuesAll = new ArrayList<>();
        stepSkipFromY = 0;
        isDayMode = false;
        // Rows are read from last to first: the first one read sets firstDate and each later one
        // overwrites yearDate, so for rows r0, r1, r2, firstDate is r2's date and yearDate r0's.
        int lastIndex = waterGraphDataList.size() - 1;
        Date firstDate = null, yearDate = null;
        int count = 1;
        for (int j = lastIndex; j >= 0; j--, count++) {
            WaterGraphData wGraphData = waterGraphDataList.get(j);
            try {
                yAxisType = "";
                Date dateVal = null;

                isTargetLineDisplay = true;
                isDayMode = false;
                // The branch for the "Year" mode text treats -1 like 2, one point per month; 3
                // gives one point per year and anything else one per day.
                if (currentDet.equals("Year")) {
                    if (currentGraphMode == 2 || currentGraphMode == -1) {
                        // one point per month
                        dateVal = new SimpleDateFormat("MM-yyyy", Locale.getDefault()).parse(wGraphData.getMonth() + "-" + wGraphData.getYear());
                        // Heights are glass counts converted to water units by
                        // getUnitWaterFromGlassesConsumed.
                        waterSeries.add(dateVal, Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume()));

                        // With the same start and end, the helper's first value is the x key that
                        // later matches this point to its label slot.
                        List<Long> labelValues = GraphUtilities.generateDateLables(dateVal, dateVal,
                                86400000L, 86400000L);
                        graphDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(labelValues.get(0), Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume())));

                    } else if (currentGraphMode == 3) {
                        // one point per year
                        List<Date> startEndDate = GraphUtilities.getYearsStartEndDate(wGraphData.getYear());
                        waterSeries.add(startEndDate.get(0), Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume()));
                        List<Long> labelValues = GraphUtilities.generateDateLables(startEndDate.get(0), startEndDate.get(0),
                                86400000L, 86400000L);
                        graphDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(labelValues.get(0), Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume())));

                        dateVal = startEndDate.get(0);
                    } else {
                        // one point per day
                        dateVal = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(wGraphData.getDate());
                        waterSeries.add(dateVal, Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume()));
                        List<Long> labelValues = GraphUtilities.generateDateLables(dateVal, dateVal,
                                86400000L, 86400000L);
                        graphDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(labelValues.get(0), Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume())));
                    }
                } else if (currentDet.equals("Day") || currentDet.equals("Week") || currentDet.equals("MONTH")) {
                    // Day, Week and MONTH mode texts use the same three aggregation branches, but
                    // here -1 falls to daily points.
                    if (currentGraphMode == 2) {
                        // one point per month
                        dateVal = new SimpleDateFormat("MM-yyyy", Locale.getDefault()).parse(wGraphData.getMonth() + "-" + wGraphData.getYear());
                        waterSeries.add(dateVal, Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume()));

                        List<Long> labelValues = GraphUtilities.generateDateLables(dateVal, dateVal,
                                86400000L, 86400000L);
                        graphDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(labelValues.get(0), Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume())));

                    } else if (currentGraphMode == 3) {
                        // one point per year
                        List<Date> startEndDate = GraphUtilities.getYearsStartEndDate(wGraphData.getYear());
                        waterSeries.add(startEndDate.get(0), Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume()));
                        List<Long> labelValues = GraphUtilities.generateDateLables(startEndDate.get(0), startEndDate.get(0),
                                86400000L, 86400000L);
                        graphDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(labelValues.get(0), Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume())));

                        dateVal = startEndDate.get(0);
                    } else {
                        // one point per day
                        dateVal = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(wGraphData.getDate());
                        waterSeries.add(dateVal, Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume()));
                        List<Long> labelValues = GraphUtilities.generateDateLables(dateVal, dateVal,
                                86400000L, 86400000L);
                        graphDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(labelValues.get(0), Utilities.getUnitWaterFromGlassesConsumed(wGraphData.getGlassConsume())));

                        // Set only when daily points are built under a Day, Week or MONTH mode
                        // text.
                        isDayMode = true;
                    }
                }
                // count starts at 1, so only the first row read becomes firstDate.
                if (count == 1) {
                    firstDate = dateVal;
                } else {
                    yearDate = dateVal;
                }
            } catch (Exception e) {
                Log.e(TAG, "setXAxisLabels()", e);
                log.error("setXAxisLabels() - ", e);
            }
        }
        // With a single row, both ends of the label range are that row's date.
        if (lastIndex == 0) {
            yearDate = firstDate;
        }
        // Step in milliseconds: one day is 86,400,000; mode 2 gives 2,678,400,000 (31 days), mode
        // 0 gives 604,800,000 (7 days), and mode 3 gives 32,140,800,000 (372 days), which fits
        // because step is a long.
        long step = 24 * 60 * 60 * 1000;
        if (currentGraphMode == 2) {
            step *= 31;
        } else if (currentGraphMode == 0) {
            step *= 7;
        } else if (currentGraphMode == 3) {
            step *= 31 * 12;
        }
        if (currentDet.equals("Day")) {
            List<Long> labelValues = GraphUtilities.generateTimeLables(null, null, 86400000L, 86400000L);
            int i = 0;
            for (i = 0; i < graphDataList.size(); i++) {
                for (int j = 0; j < oldGraphDataList.size(); j++) {
                    if (oldGraphDataList.get(j).date == graphDataList.get(i).date) {
                        graphDataList.set(i, new com.cydezo.healthcoach.widget.models.GraphData(labelValues.get(i), oldGraphDataList.get(j).graphValue));
                    }
                }
            }
        }
        List<Long> dateListLables = new ArrayList<>();

        SimpleDateFormat sdf = null;
        // Labels and the goal line are rebuilt only while isGraphReset is set, and each branch
        // clears it, so repeated calls without a reset keep the old labels.
        if (currentGraph.equals("Day")) {
            SimpleDateFormat sdfParse = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            if (isGraphReset) {
                isGraphReset = false;

                Date currentDate = null;
                try {
                    currentDate = sdfParse.parse(
                            sdfParse.format(yearDate));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                if (!isNotificationReceived) {
                    // A single day is framed by 12 hours (43,200,000 ms) either side, so its bar
                    // sits in the middle of the axis.
                    mRenderer.setXAxisMin(currentDate.getTime() - (1000 * 60 * 60 * 12));
                    mRenderer.setXAxisMax(currentDate.getTime() + (1000 * 60 * 60 * 12));
                }


                // Keeps the month-and-day part of the user's format: "yyyy-MM-dd" becomes "MM-dd",
                // and a format such as "dd.MM.yyyy" becomes its first five characters, "dd.MM".
                String dateFormat = Constants.DATE_FORMAT;
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    dateFormat = dateFormat.substring(5, dateFormat.length());
                } else {
                    dateFormat = dateFormat.substring(0, 5);
                }

                sdf = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"), Locale.getDefault());
                // Labels run from firstDate to the parsed yearDate in steps chosen by the mode.
                dateListLables = GraphUtilities.generateTimeLables(firstDate, currentDate, 86400000L, step);
                for (long time : dateListLables) {
                    labelValuesAll.add(new com.cydezo.healthcoach.widget.models.GraphData(time, 0.0));
                }
                stepSkipFromX = 05;
                xGapCalculate = 0;
                for (Long time : dateListLables) {
                    mRenderer.addXTextLabel(time, sdf.format(new Date(time)));
                    mGoalWaterSeries.add(time, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                }
                // With a single label, the goal line gets points half a day either side so it has
                // a visible length.
                if (dateListLables.size() == 1) {
                    mGoalWaterSeries.add(currentDate.getTime() - (1000 * 60 * 60 * 12), Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                    mGoalWaterSeries.add(currentDate.getTime() + (1000 * 60 * 60 * 12), Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                } else {
                    //to plot target water  line to left of graph
                    mGoalWaterSeries.add(dateListLables.get(0) - (dateListLables.get(1) - dateListLables.get(0)), Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                    //to plot target water  line to right of graph
                    mGoalWaterSeries.add(dateListLables.get(dateListLables.size() - 1) + (dateListLables.get(1) - dateListLables.get(0)), Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                }

            }

        } else if (currentGraph.equals("Week")) {
            SimpleDateFormat sdfParse = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            if (isGraphReset) {
                isGraphReset = false;


                Date startWeekdate = null, endWeekdate = null;
                try {
                    startWeekdate = sdfParse.parse(
                            graphDateClassesForWeek.get(currentTab).getStartDate());
                    endWeekdate = sdfParse.parse(
                            graphDateClassesForWeek.get(currentTab).getEndDate());
                    Log.d("TAGGGGG","startWeekdate"+startWeekdate+"..........endweekdate"+endWeekdate);
                    // Weekly labels span the selected tab's range; the helper receives the
                    // seven-day interval and the mode step.
                    dateListLables.addAll(GraphUtilities.generateDateLables(startWeekdate, endWeekdate, 604800000L, step));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                String dateFormat = Constants.DATE_FORMAT;
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    dateFormat = dateFormat.substring(5, dateFormat.length());
                    sdf = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"), Locale.getDefault());
                } else {
                    // Formats other than year-first show weekday names ("EEE") on the weekly axis.
                    sdf = new SimpleDateFormat("EEE", Locale.getDefault());
                }

                stepSkipFromX = 0;
                // The extra gap of 2 applies only at factor 1, where labels are also thinned
                // below.
                xGapCalculate = (Constants.multiplicationFactor == 1) ? 2 : 0;


                for (long time : dateListLables) {
                    labelValuesAll.add(new com.cydezo.healthcoach.widget.models.GraphData(time, 0.0));
                }
                // At factor 1 every second label text is left blank; at other factors every label
                // gets text.
                if (Constants.multiplicationFactor == 1) {
                    for (int i = 0; i < dateListLables.size(); i++) {
                        if (i % 2 == 0) {
                            mRenderer.addXTextLabel(dateListLables.get(i), sdf.format(new Date(dateListLables.get(i))));
                        } else {
                            mRenderer.addXTextLabel(dateListLables.get(i), "");
                        }
                        mGoalWaterSeries.add(i, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                    }
                } else {
                    for (long time : dateListLables) {
                        Log.d("Week Labels", time + " " + sdf.format(new Date(time)));
                        mRenderer.addXTextLabel(time, sdf.format(new Date(time)));
                        mGoalWaterSeries.add(time, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                    }

                }

                // The goal line reaches one label gap past each end so it spans the outer bars;
                // this needs at least two labels.
                mGoalWaterSeries.add(dateListLables.get(0) - (dateListLables.get(1) - dateListLables.get(0)) * 1, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                mGoalWaterSeries.add(dateListLables.get(dateListLables.size() - 1) + (dateListLables.get(1) - dateListLables.get(0)) * 1, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));

                // The weekly axis is widened by 12 hours at each end.
                if (!isNotificationReceived) {
                    mRenderer.setXAxisMin(startWeekdate.getTime() - (1000 * 60 * 60 * 12));
                    mRenderer.setXAxisMax(endWeekdate.getTime() + (1000 * 60 * 60 * 12));
                }
            }
        } else if (currentGraph.equals("MONTH")) {
            SimpleDateFormat sdfParse = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());


            if (isGraphReset) {
                isGraphReset = false;


                // Month view start: the end date minus the number of days in the starting month
                // plus one; with a 30-day starting month and an end on day 30, the start is day 1.
                Calendar c = Calendar.getInstance();
                Date startWeekdate = null, endWeekdate = null;
                try {
                    startWeekdate = sdfParse.parse(
                            graphDateClassesForMonth.get(currentTab).getStartDate());
                    endWeekdate = sdfParse.parse(
                            graphDateClassesForMonth.get(currentTab).getEndDate());
                    c.setTime(startWeekdate);
                    // The day count comes from the start date's month and is then applied to the
                    // end date.
                    int daysInStratingMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                    c.setTime(endWeekdate);
                    c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - daysInStratingMonth + 1);
                    startWeekdate = c.getTime();
                    // 2,678,400,000 ms is 31 days, passed with the mode step to the label helper.
                    dateListLables.addAll(GraphUtilities.generateDateLables(startWeekdate, endWeekdate, 2678400000L, step));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }


                String dateFormat = Constants.DATE_FORMAT;
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    dateFormat = dateFormat.substring(5, dateFormat.length());
                } else {
                    dateFormat = dateFormat.substring(0, 5);
                }

                sdf = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"), Locale.getDefault());


                for (long time : dateListLables) {
                    labelValuesAll.add(new com.cydezo.healthcoach.widget.models.GraphData(time, 0.0));
                }
                stepSkipFromX = 6;
                xGapCalculate = 0;

                for (int i = 0; i < dateListLables.size(); i++) {
                    // Only every seventh label shows text; the others keep their position with an
                    // empty string.
                    if (i % 7 == 0) {
                        mRenderer.addXTextLabel(dateListLables.get(i), sdf.format(new Date(dateListLables.get(i))));
                    } else {
                        mRenderer.addXTextLabel(dateListLables.get(i), "");
                    }
                    mGoalWaterSeries.add(i, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                }


                // The month axis gets 72 hours (259,200,000 ms) of margin at each end.
                mRenderer.setXAxisMin(startWeekdate.getTime() - (1000 * 60 * 60 * 72));
                mRenderer.setXAxisMax(endWeekdate.getTime() + (1000 * 60 * 60 * 72));
                // The goal line extends three label gaps past each end.
                mGoalWaterSeries.add(dateListLables.get(0) - (dateListLables.get(1) - dateListLables.get(0)) * 3, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                mGoalWaterSeries.add(dateListLables.get(dateListLables.size() - 1) + (dateListLables.get(1) - dateListLables.get(0)) * 3, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
            }
        } else if (currentGraph.equals("Year")) {
            SimpleDateFormat sdfParse = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());


            if (isGraphReset) {
                isGraphReset = false;


                Date startWeekdate = null, endWeekdate = null;
                dateListLables = new ArrayList<Long>();
                Calendar c = Calendar.getInstance();
                try {
                    startWeekdate = sdfParse.parse(
                            graphDateClassesForYear.get(currentTab).getStartDate());
                    c.setTime(sdfParse.parse(
                            graphDateClassesForYear.get(currentTab).getEndDate()));
                    // The end date moves to the first day of its month before labels are
                    // generated.
                    c.set(c.DAY_OF_MONTH, c.getActualMinimum(c.DAY_OF_MONTH));
                    endWeekdate = c.getTime();
                    dateListLables.addAll(GraphUtilities.generateDateLables(startWeekdate, endWeekdate, 2678400000L, step));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                // The year-view label pattern comes from GraphDatalistHelper.getYearFormat.
                String dateFormat = GraphDatalistHelper.getYearFormat(0, 2, 0);
                sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());


                for (long time : dateListLables) {
                    labelValuesAll.add(new com.cydezo.healthcoach.widget.models.GraphData(time, 0.0));
                }
                stepSkipFromX = 0;
                xGapCalculate = 0;

                for (int i = 0; i < dateListLables.size(); i++) {
                    mRenderer.addXTextLabel(dateListLables.get(i), sdf.format(new Date(dateListLables.get(i))));
                    mGoalWaterSeries.add(i, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                }


                // 31 days in milliseconds (2,678,400,000) exceeds the int range, so this uses long
                // arithmetic via 1000L.
                mRenderer.setXAxisMin(startWeekdate.getTime() - (1000L * 60 * 60 * 24 * 31));
                mRenderer.setXAxisMax(endWeekdate.getTime() + (1000L * 60 * 60 * 24 * 31));
                // The goal line extends two label gaps past each end.
                mGoalWaterSeries.add(dateListLables.get(0) - (dateListLables.get(1) - dateListLables.get(0)) * 2, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
                mGoalWaterSeries.add(dateListLables.get(dateListLables.size() - 1) + (dateListLables.get(1) - dateListLables.get(0)) * 2, Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
            }
        }
        // Turns off achartengine's automatic x labels so only the text labels added above are
        // drawn.
        mRenderer.setXLabels(0);

        int i = 0;

        // In day view the JSON points are the data rows themselves. Otherwise every label slot
        // starts at 0 and slots whose timestamp matches a row take its value, so a week with data
        // on three days has four zero points.
        if (currentDet.equals("Day")) {
            labelValuesAll.clear();
            labelValuesAll.addAll(graphDataList);
        } else {
            for (i = 0; i < labelValuesAll.size(); i++) {
                for (int j = 0; j < graphDataList.size(); j++) {
                    if (labelValuesAll.get(i).date == graphDataList.get(j).date) {
                        labelValuesAll.set(i, new com.cydezo.healthcoach.widget.models.GraphData(graphDataList.get(j).date, graphDataList.get(j).graphValue));
                    }
                }

            }
        }

        strGraphData = "";
        strGraphDataSecond = "";

        // Two arrays with the same content are built, one for each series held in
        // graphJsonDataList.
        JSONArray jarray = new JSONArray();
        JSONArray jarraySecond = new JSONArray();
        for (i = 0; i < labelValuesAll.size(); i++) {
            JSONObject jo = new JSONObject();
            JSONObject joSecond = new JSONObject();
            String txt = "";
            try {
                // the last point of the day view is labelled as the end of the day
                if (currentDet.equals("Day") && i == labelValuesAll.size() - 1) {
                    txt = "24:00";

                } else {
                    txt = sdf.format(new Date(labelValuesAll.get(i).date));
                }

                jo.put("X", txt);
                jo.put("Yvalue", labelValuesAll.get(i).graphValue);
                jarray.put(jo);


                if (currentDet.equals("Day") && i == labelValuesAll.size() - 1) {
                    txt = "24:00";
                } else {
                    txt = sdf.format(new Date(labelValuesAll.get(i).date));
                }
                joSecond.put("X", txt);
                joSecond.put("Yvalue", labelValuesAll.get(i).graphValue);
                jarraySecond.put(joSecond);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // org.json escapes "/" as "\/" in strings; removing backslashes keeps label texts such as
        // "dd/MM" readable after the string is parsed again below.
        strGraphData = jarray.toString();
        strGraphData = strGraphData.replace("\\", "");

        strGraphDataSecond = jarraySecond.toString();
        strGraphDataSecond = strGraphDataSecond.replace("\\", "");

        // The list is replaced on each call so points from an earlier load never mix in.
        graphJsonDataList = new ArrayList<com.cydezo.healthcoach.widget.models.GraphData>();
        try {
            graphJsonDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(new JSONArray(strGraphData)));
            graphJsonDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(new JSONArray(strGraphDataSecond)));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Arguments for one page query: id of the record to page from (-1 where none is given), the
     * upper time bound, and the page size passed as limit.
     */
    private class MeasurementParam {
        private int id;
        private String measurementTime;
        private int limit;


        /**
         * @return the id
         */
        public int getId() {
            return id;
        }
        /**
         * @param id the id to set
         */
        public void setId(int id) {
            this.id = id;
        }
        /**
         * @return the measurementTime
         */
        public String getMeasurementTime() {
            return measurementTime;
        }
        /**
         * @param measurementTime the measurementTime to set
         */
        public void setMeasurementTime(String measurementTime) {
            this.measurementTime = measurementTime;
        }

        /**
         * @return the limit
         */
        public int getLimit() {
            return limit;
        }
        /**
         * @param limit the limit to set
         */
        public void setLimit(int limit) {
            this.limit = limit;
        }
    }

    /**
     * Builds the y axis from the loaded rows plus 0 and the target, then redraws the graph view
     * through setNewGraph even when the list is empty.
     */
    public void setYAxisLabels(ArrayList<WaterGraphData> dateList, String currentGraphMode) {
        if (dateList.size() > 0) {
            List<Double> graphValues = new ArrayList<>();
            for (WaterGraphData graphData : dateList) {
                // Each value is cut to a whole unit before the range is computed, so 2.75 counts
                // as 2.0.
                graphValues.add((double) ((int) com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(graphData.getGlassConsume())));
            }
            // include zero and the target water value in the value range
            graphValues.add(0D);
            graphValues.add(com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater()));
            // minmax returns the lowest and highest of these values, which are then cut to ints
            // for the limit helper.
            double[] minMaxLimit = MathHelper.minmax(graphValues);
            // The helper returns [min, max, step]; only a non-empty result changes the axis.
            double[] maxAndMinLimits = GraphUtilities.getYAxisMaxAndMinValues((int) minMaxLimit[0], (int) minMaxLimit[1]);
            if (maxAndMinLimits != null && maxAndMinLimits.length > 0) {
                double minLimit = maxAndMinLimits[0];
                double maxLimit = maxAndMinLimits[1];
                double jump = maxAndMinLimits[2];
                // Number of label steps up to the maximum, e.g. a maximum of 10 with a step of 2
                // gives 5.
                int delta = (int) Math.round((maxLimit / jump));
                List<Double> labels = MathHelper.getLabels(minLimit, maxLimit, delta);
                // Eleven or more labels are thinned by removeOddLabels, and the graph range and
                // gap then come from the thinned list.
                if (labels.size() >= 11) {
                    labels = GraphUtilities.removeOddLabels(labels);
                    graphMinRange = labels.get(0).intValue();
                    graphMaxRange = labels.get(labels.size() - 1).intValue();
                    graphYGap = (int) (labels.get(1) - labels.get(0));
                } else {
                    graphMinRange = (int) minLimit;
                    graphMaxRange = (int) maxLimit;
                    graphYGap = (int) jump;
                }
                // widen the axis by one step below and above the values
                double newMinLimit = ((int) minMaxLimit[0] - jump) < 0 ? 0 : (int) minMaxLimit[0] - jump;
                // Example: with data from 0 to 3 and a step of 1, the minimum stays 0 because 0 −
                // 1 is below zero, and the maximum becomes 4.
                mRenderer.setYAxisMin(newMinLimit);
                double newMaxLimit = (int) minMaxLimit[1] + jump;
                mRenderer.setYAxisMax(newMaxLimit);
                // Removing odd values from labels
                labels = MathHelper.getLabels(minLimit, maxLimit, (int) ((maxLimit - minLimit) / jump));
                if (labels.size() >= 11) {
                    labels = GraphUtilities.removeOddLabels(labels);
                }
                mRenderer.clearYTextLabels();
                for (Double label : labels) {
                    // Labels are rounded to whole numbers, and the trailing spaces push the text
                    // away from the axis.
                    mRenderer.addYTextLabel(label, Math.round(label) + "    ");
                }
            }
        }
        // Turns off automatic y labels so only the text labels above are drawn.
        mRenderer.setYLabels(0);
        setNewGraph(false);
    }

    private void setFooterView() {
        // Measurement rows are the items minus the two fixed ones; with 12 items and 25 records in
        // range, 10 < 25, so the load-more button shows.
        if ((mWaterItems.size() - 2) >= datalistTotalMeasurements) {
            mFooterButton.setVisibility(View.GONE);
            mLayoutWhite.setVisibility(View.VISIBLE);
        } else {
            mFooterButton.setVisibility(View.VISIBLE);
            mLayoutWhite.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the date rewritten with the month-and-day part of Constants.DATE_FORMAT, or an empty
     * string for null or empty input or a parse failure.
     */
    private String getFormattedDate(String fromFormat, String toFormat, String dateString) {
        SimpleDateFormat simpleFormat = new SimpleDateFormat(
                fromFormat, Locale.getDefault());
        Date date;
        String formattedDate = "";
        try {
            if (dateString != null && !dateString.equals("") && dateString.length() > 0) {
                date = simpleFormat.parse(dateString);
                String lToFormat;
                // Same trimming as the chart labels: "yyyy-MM-dd" gives "MM-dd"; other formats
                // keep their first five characters.
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    lToFormat = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                } else {
                    lToFormat = Constants.DATE_FORMAT.substring(0, 5);
                }
                SimpleDateFormat newSimpleFormat = new SimpleDateFormat(
                        lToFormat, Locale.getDefault());
                formattedDate = newSimpleFormat.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * This method will return the multiplication factor for drawing the graph
     * on the different size of mobiles: the screen width in pixels
     * compared to 320
     *
     * @return float
     */
    private float getMultiplicationFactor() {
        // Example: a 1080-pixel-wide screen gives 1080 / 320 = 3.375.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return ((float) metrics.widthPixels / 320f);
    }

    private void selectTab(int lastSelectedTab) {
        // Ranges are read with the currentTab field; the parameter only ends up in the
        // lastSelectedTab field at the end.
        GraphDateClass graphDateClass = new GraphDateClass();
        if (currentGraphModeText.equals("Day")) {
            if (graphDateClassesForDay != null && graphDateClassesForDay.size() > currentTab) {
                graphDateClass.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
                graphDateClass.setEndDate(graphDateClassesForDay.get(currentTab).getEndDate());
            }
        } else if (currentGraphModeText.equals("Week")) {
            if (graphDateClassesForWeek != null && graphDateClassesForWeek.size() > currentTab) {
                graphDateClass.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
                graphDateClass.setEndDate(graphDateClassesForWeek.get(currentTab).getEndDate());
            }
        } else if (currentGraphModeText.equals("MONTH")) {
            if (graphDateClassesForMonth != null && graphDateClassesForMonth.size() > currentTab) {
                graphDateClass.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
                graphDateClass.setEndDate(graphDateClassesForMonth.get(currentTab).getEndDate());
            }
        } else if (currentGraphModeText.equals("Year")) {
            if (graphDateClassesForYear != null && graphDateClassesForYear.size() > currentTab) {
                graphDateClass.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());
                graphDateClass.setEndDate(graphDateClassesForYear.get(currentTab).getEndDate());
            }
        }
        // The record count for the range is fetched first; when it is positive, that task loads
        // the list rows.
        new FetchCountOfWaterMeasurementTaskForDatalistByDate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDateClass);
        // Arms the label rebuild before fillData starts the chart query for the same range.
        isGraphReset = true;
        setGoalUnitAndValue();
        fillData();
        this.lastSelectedTab = lastSelectedTab;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Goal button: a single MyGoalsFragment is reused, and isAdded prevents pushing it
            // twice.
            case R.id.imgRedirectToTarget:
                if (myGoalsFragment == null) {
                    myGoalsFragment = new MyGoalsFragment();
                }
                if (!myGoalsFragment.isAdded()) {
                    // Before leaving, the BLE transfer mode is reset and any connection is
                    // dropped.
                    if (mBleApi != null) {
                        mBleApi.setScaleDataTransferMode(0);
                        mBleApi.forceDisconnect();
                    }
                    ((HFYAppCompatActivity) getActivity()).pushFrg(myGoalsFragment);
                }
                break;
            // The layout and the left arrow both step to an older record.
            case R.id.layoutWaterPrevious:
            case R.id.imgLeftArrow:
                onPreviousClick(true);
                break;
            case R.id.imgRightArrow:
                onNextClick(true);
                break;
            case R.id.imgShare:
            case R.id.txtShare:
                // Share starts only once the storage permission is held; otherwise
                // onRequestPermissionsResult starts it after the grant.
                try {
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
            default:
                break;
        }
    }

    private void onPreviousClick(boolean isUserAction) {
        if (dataList != null && dataList.size() > 0) {
            // Older records sit at higher indexes, so stepping back raises currentPosition; a call
            // that is not a user action re-shows the current index.
            if (isUserAction) {
                currentPosition++;
            }
            // Past the loaded records: the next page of 10 older than the oldest loaded one is
            // fetched in append mode, and its result shows the new position or undoes this
            // increment if nothing came back.
            if (currentPosition > dataList.size() - 1) {
                isWaterMeasurementListClear = false;
                MeasurementParam param = new MeasurementParam();
                param.setId(dataList.get(dataList.size() - 1).getWaterMeasurementID());
                param.setMeasurementTime(dataList.get(dataList.size() - 1).getMeasurementTime());
                param.setLimit(10);
                requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();
                new FetchWaterMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
            } else {
                isWaterMeasurementListClear = true;
                setInitialData(currentPosition);
                enableDisableArrows();
                if (isUserAction) {
                    if (dataList != null && dataList.size() > 0 && currentPosition >= 0 && currentPosition < dataList.size()) {
                        WaterMeasurements measurement = dataList.get(currentPosition);
                        // Finds the graph tab whose range contains the shown record; after a 200
                        // ms delay that tab is selected and its list and chart are reloaded.
                        int tabIndex = 0;
                        if (currentGraph == "Day") {
                            tabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, measurement.getMeasurementTime());
                        } else if (currentGraph == "Week") {
                            tabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, measurement.getMeasurementTime());
                        } else if (currentGraph == "MONTH") {
                            tabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, measurement.getMeasurementTime());
                        } else if (currentGraph == "Year") {
                            tabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, measurement.getMeasurementTime());
                        }
                        if (tabIndex != currentTab) {
                            currentTab = tabIndex;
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
        } else {
            // With no records, both arrows are hidden.
            disableNextButton();
            disablePreviousButton();
        }
    }

    private void onNextClick(boolean isUserAction) {
        // Newer records sit at lower indexes and are already loaded because pages start from the
        // newest, so no fetch is needed here.
        if (isUserAction) {
            currentPosition--;
        }
        if (currentPosition > -1) {
            isWaterMeasurementListClear = true;
            setInitialData(currentPosition);
            if (isUserAction) {
                if (dataList != null && dataList.size() > 0 && currentPosition >= 0 && currentPosition < dataList.size()) {
                    WaterMeasurements measurement = dataList.get(currentPosition);
                    int tabIndex = 0;
                    if (currentGraph == "Day") {
                        tabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, measurement.getMeasurementTime());
                    } else if (currentGraph == "Week") {
                        tabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, measurement.getMeasurementTime());
                    } else if (currentGraph == "MONTH") {
                        tabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, measurement.getMeasurementTime());
                    } else if (currentGraph == "Year") {
                        tabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, measurement.getMeasurementTime());
                    }
                    if (tabIndex != currentTab) {
                        currentTab = tabIndex;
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
        } else {
            // Stepping past the newest record brings the index back to 0.
            currentPosition = 0;
        }
        enableDisableArrows();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The bus registration is paired with onResume, so the @Subscribe handlers only run while
        // the fragment is resumed.
        BleApi.getNotificationInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The separator string is read again on resume, so a language change made elsewhere is
        // picked up.
        separator = getResources().getString(R.string.separator);
        if (getActivity() != null) {
            if (mWaterdataHelper == null) {
                mWaterdataHelper = new WaterDataHelper(getActivity());
            }
        }
        // Runs only when the shown record's date is today, matched with currentDate in the same
        // date format.
        if (!TextUtils.isEmpty(recordDate)) {
            if (currentDate().equals(recordDate)) {
                // refresh the latest entry up to now with the current target and update time
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault());
                String currentDateAndTime = parseFormat.format(cal.getTime());
                // Fetches the single latest record up to the current time, with -1 as id.
                ArrayList<WaterMeasurements> tempWaterList = mWaterdataHelper.getWaterListByMeasurementDate(-1, currentDateAndTime, 1);
                if (tempWaterList != null && tempWaterList.size() > 0) {
                    WaterMeasurements waterMeasurement = tempWaterList.get(0);
                    Date datenow = new Date();//Current Time
                    SimpleDateFormat formatterUTC = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                    // Global time is stored as UTC with milliseconds.
                    formatterUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String utctime = formatterUTC.format(datenow);
                    waterMeasurement.setGlobalTime(utctime);
                    // The latest record takes the current target, so a goal changed elsewhere
                    // applies to today's record.
                    waterMeasurement.setTargetGlasses(Constants.currentUserWaterSettings.getTargetWater());
                    waterMeasurement.setUpdatedDate(stringFromDate(new Date(), false));
                    waterMeasurement.setGlassesConsumed(waterMeasurement.getGlassesConsumed());
                    waterMeasurement.setComment(waterMeasurement.getComment());
                    mWaterdataHelper.updateWaterMeasurement(waterMeasurement, waterMeasurement.getWaterMeasurementID());
                    // Add water entry to SYNC_Q
                    mWaterdataHelper.insertIntoSyncQ(waterMeasurement.getWaterMeasurementID(), getActivity());
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // The record date is normalised to "yyyy-MM-dd"; if it cannot be parsed, the
                    // raw string is used for the averages.
                    String utilDate = waterMeasurement.getMeasurementDate().toString();
                    String measurementDate = utilDate;
                    try {
                        measurementDate = format.format(format.parse(utilDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Averages are recalculated for that one day, start and end being the same
                    // date.
                    mWaterdataHelper.reCalculateAverages(Constants.USER_ID, measurementDate, measurementDate);
                    // Static flag telling other screens that the water graph needs a refresh.
                    Constants.isWaterGraphNeedToUpdate = true;
                }
            }
        }
        // Registered last, after the refresh above has finished.
        BleApi.getNotificationInstance().register(this);
    }

    /**
     * Formats a date as "yyyy-MM-dd HH:mm:ss"; with the flag set, hours, minutes and seconds
     * become 00:00:00. Returns an empty string if anything throws.
     */
    public String stringFromDate(Date date, boolean isSetToBeginningOfTheDay) {
        Date convertedDate = null;
        String dateString = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            if (isSetToBeginningOfTheDay) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            }
            convertedDate = calendar.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateString = formatter.format(convertedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Rewrites "MM/dd/yyyy" as "yyyy-MM-dd" with default-locale patterns; if parsing fails, the
     * input comes back unchanged.
     */
    private String convertDateInDiaryFormat(String date) {
        Date now = new Date();
        SimpleDateFormat sdfsource = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sdftarget = new SimpleDateFormat("yyyy-MM-dd");
        Date mDate;
        try {
            mDate = sdfsource.parse(date);
            date = sdftarget.format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private void updateViewForStickyHeader() {

        if (getActivity() != null) {

            // The null check covers the time before the sticky header view has been found.
            if (tvWaterDataListDateForStickyHeader != null)
                tvWaterDataListDateForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);
        }
    }

    private void updateViewForDataList() {

        if (getActivity() != null) {

            // The list header row may not have been inflated yet, which is why the view is checked
            // for null.
            if (tvWaterDataListDate != null)
                tvWaterDataListDate.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate));
        }
    }

    private void updateViewForGraph() {
        if (getActivity() != null) {
            // The labels are rewritten in the same array the spinner adapter holds, so notifying
            // the adapter shows the new language.
            initializeGraphArray();

            if (spinnerWaterGraphModeAdapter != null) {
                spinnerWaterGraphModeAdapter.notifyDataSetChanged();
            }
        }
    }

    private void updateViewForOverview() {

        if (getActivity() != null) {

        }
    }

    private String getLastWaterMeasurementTimestamp() {
        // Returns the last measurement time moved to 23:59:59 of that day, or an empty string when
        // there is none or an error occurs.
        String last_date = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            if (mWaterdataHelper != null) {
                String lastMeasurementTime = mWaterdataHelper.getLastWaterMeasurementTimes();

                if (lastMeasurementTime != null && !lastMeasurementTime.equals("")) {
                    Date date = formatter.parse(lastMeasurementTime);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    // Moving to the end of the day makes a query bounded by this time include
                    // every record of that day.
                    cal.set(Calendar.HOUR_OF_DAY, 23);
                    cal.set(Calendar.MINUTE, 59);
                    cal.set(Calendar.SECOND, 59);
                    last_date = formatter.format(cal.getTime());
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            log.error(TAG, e.getMessage());
        }
        return last_date;
    }

    /**
     * Listener notified when water data has been saved
     *
     */
    public interface WaterUpdateDataListener {
        void onSave(boolean result, boolean isNewRecord);
    }

    private void setInitialData(int x) {
        Log.d(TAG, "setInitialData" + x);

        if (dataList != null && dataList.size() > 0) {
            // Any index outside the loaded records shows the empty overview.
            if (x >= 0 && x < dataList.size()) {
                WaterMeasurements poMeasurement = dataList.get(x);
                if (poMeasurement != null) {
                    Log.d(TAG, "setInitialData" + String.valueOf(dataList.get(x)));
                    Log.d(TAG, "poMeasurement" + poMeasurement);
                    // The header shows "-" and the gauge is emptied when zero glasses were logged.
                    GlassesConsumed = poMeasurement.getGlassesConsumed();
                    tvCounterWater.setText("" + poMeasurement.getGlassesConsumed());
                    tvTargetWater.setText("" + poMeasurement.getTargetGlasses());

                    if (GlassesConsumed == 0) {
                        tvWaterHeaderValue.setText("-");

                        setEmptyGaugeView();
                    } else {
                        tvWaterHeaderValue.setText("" + com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(GlassesConsumed));
                        // Remaining glasses, e.g. a target of 8 and 3 consumed leave 5, which is
                        // converted to water units for display.
                        int remaining = poMeasurement.getTargetGlasses() - poMeasurement.getGlassesConsumed();
                        // Target reached or exceeded: the gauge fills with weights [target, 0],
                        // using the current setting's target.
                        if (remaining <= 0) {
                            txtRemainingWaterTargetValue.setText(getResources().getString(R.string.activity_target_achieved));
                            txtWaterTargetValueUnit.setVisibility(View.GONE);
                            txtWaterTargetDesc.setVisibility(View.INVISIBLE);

                            gauge1.setStartValue(0);
                            gauge1.setEndValue(Constants.currentUserWaterSettings.getTargetWater());
                            gauge1.setTotalWeight(Constants.currentUserWaterSettings.getTargetWater());
                            weights = new ArrayList<>();
                            weights.add(Integer.valueOf(Constants.currentUserWaterSettings.getTargetWater()));
                            weights.add(Integer.valueOf(0));
                            gauge1.setWeightList(weights);
                            gauge1.setValue(Constants.currentUserWaterSettings.getTargetWater());
                        } else {
                            txtRemainingWaterTargetValue.setText("" + com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(remaining));
                            txtWaterTargetValueUnit.setVisibility(View.VISIBLE);
                            txtWaterTargetDesc.setVisibility(View.VISIBLE);

                            // Otherwise the gauge uses the record's own target, e.g. weights [3,
                            // 5] and value 3 for 3 of 8 glasses.
                            gauge1.setStartValue(0);
                            gauge1.setEndValue(poMeasurement.getTargetGlasses());
                            gauge1.setTotalWeight(poMeasurement.getTargetGlasses());
                            weights = new ArrayList<>();
                            weights.add(Integer.valueOf(GlassesConsumed));
                            weights.add(Integer.valueOf(poMeasurement.getTargetGlasses() - GlassesConsumed));
                            gauge1.setWeightList(weights);
                            gauge1.setValue(GlassesConsumed);

                            // In metric the remaining amount is formatted by getCulturedNoWater;
                            // otherwise the raw converted number is shown.
                            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                                txtRemainingWaterTargetValue.setText(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(remaining)));
                                Double value = Double.parseDouble(GewichtCalculations.getCulturedNoWater(getActivity(), remaining).replace(",", "."));
                            } else {
                                txtRemainingWaterTargetValue.setText("" + com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(remaining));
                            }
                        }

                    }
                    // Header value and unit labels are set for the current unit system after the
                    // gauge branch.
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        tvWaterHeaderValue.setText(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(GlassesConsumed)));
                        Double value = Double.parseDouble(GewichtCalculations.getCulturedNoWater(getActivity(), getuserwater).replace(",", "."));
                        tvTargetValue.setText(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater())) + " " + getString(R.string.liter_unit));
                        Double value1 = Double.parseDouble(GewichtCalculations.getCulturedNoWater(getActivity(), getTargetWater).replace(",", "."));
                        txtHeaderValueType.setText(getString(R.string.liter_unit));
                        txtWaterTargetValueUnit.setText(getString(R.string.liter_unit));
                        tvWaterType.setText(getString(R.string.liter_unit));
                    } else {
                        tvWaterHeaderValue.setText(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(GlassesConsumed)));
                        tvTargetValue.setText(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater())) + " " + getString(R.string.imp_unit));
                        txtWaterTargetValueUnit.setText(getString(R.string.imp_unit));
                        txtHeaderValueType.setText(getString(R.string.imp_unit));
                        tvWaterType.setText(getString(R.string.imp_unit));
                    }
                    // Share is enabled only while a record is shown.
                    handleShareView(true);
                    setMeasurementDateTime(poMeasurement);
                    // The goal button works only when the shown record is from today; it is greyed
                    // out and disabled for older records.
                    if (currentDate().equals(recordDate)) {
                        imgRedirectToTarget.setEnabled(true);
                        imgRedirectToTarget.setImageResource(R.drawable.ico_flag_plus_greywhite);
                    } else {
                        imgRedirectToTarget.setEnabled(false);
                        imgRedirectToTarget.setImageResource(R.drawable.ico_flag_plus_grey);
                    }
                } else {
                    hideTextViewForNoData();
                }
            } else {
                hideTextViewForNoData();
            }
        } else {
            hideTextViewForNoData();
        }
    }

    private String currentDate() {
        String txt = "";

        // Returns an empty string while recordDate is empty; otherwise today's date in
        // Constants.DATE_FORMAT, the format setMeasurementDateTime gives recordDate.
        if (!recordDate.equals("")) {
            try {
                SimpleDateFormat sdf_measurement_date = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                txt = sdf_measurement_date.format(new Date());
            } catch (Exception e) {
                Log.e(TAG, "setInitialData()", e);
                log.error("setInitialData() - ", e);
            }
        }
        return txt;
    }


    private void hideTextViewForNoData() {
        // Resets the overview to today's date, zero glasses against the current target, an empty
        // gauge and hidden arrows, and disables share.
        handleShareView(false);

        String date = new SimpleDateFormat(Constants.DATE_FORMAT).format(new Date());

        String time;
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            time = new SimpleDateFormat("hh:mm").format(new Date());
        } else {
            time = new SimpleDateFormat("hh:mm a").format(new Date());
        }

        // The counter shows 0 and the target comes from the current settings, since no record is
        // available.
        tvCounterWater.setText("0");
        tvTargetWater.setText(""+Constants.currentUserWaterSettings.getTargetWater());
        tvWaterMeasurementDate.setText(date);

        tvWaterHeaderValue.setText("-");
        linMeasurmentDateLay.setVisibility(View.VISIBLE);

        setEmptyGaugeView();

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

    private void enableDisableArrows() {
        if (dataList != null && dataList.size() > 0) {
            // Index 0 is the newest record, so there is nothing newer and the next arrow hides.
            if (currentPosition == 0) {
                disableNextButton();
            } else {
                enableNextButton();
            }

            // Compared with the stored total, not the loaded size; with 12 stored, index 11 hides
            // the previous arrow even if only 10 are loaded.
            if (currentPosition + 1 == noOfMeasurements) {
                disablePreviousButton();
            } else {
                enablePreviousButton();
            }
        } else {
            disableNextButton();
            disablePreviousButton();
        }
    }


    /**
     * Shows the measurement date and time of the specified measurement.
     */
    private void setMeasurementDateTime(WaterMeasurements poMeasurement) {
        linMeasurmentDateLay.setVisibility(View.VISIBLE);
        // recordDate is replaced here; setInitialData compares it with today right after this
        // call.
        recordDate = "";
        recordDate = poMeasurement.getMeasurementDate();
        String receivedTime = poMeasurement.getMeasurementTime();
        // When both the date and the time are empty, nothing is shown and recordDate stays empty.
        if (recordDate.equals("") && receivedTime.equals(""))
            return;

        final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            // The stored "yyyy-MM-dd" date is rewritten in the user's date format.
            Date d = inputFormat.parse(recordDate);
            SimpleDateFormat sdf_measurement_date = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            recordDate = sdf_measurement_date.format(d);

            // The same formatter is reused for the time by switching its pattern.
            inputFormat.applyPattern("yyyy-MM-dd HH:mm:ss");

            Date date = inputFormat.parse(receivedTime);
            // TIME_FORMAT starting with "24" gives HH:mm and "12" gives hh:mm a; any other value
            // keeps the full seconds pattern.
            if (Constants.TIME_FORMAT.startsWith("24")) {
                inputFormat.applyPattern("HH:mm");
            } else if (Constants.TIME_FORMAT.startsWith("12")) {
                inputFormat.applyPattern("hh:mm a");
            }

            receivedTime = inputFormat.format(date);

            if (tvWaterMeasurementDate != null) {
                tvWaterMeasurementDate.setText(recordDate);
            }
            if (tvWaterMeasurementTime != null) {
                tvWaterMeasurementTime.setText(receivedTime);
            }


        } catch (Exception e) {
            Log.e(TAG, "setDateAndTime()", e);
            // On any failure the date line falls back to today's date.
            String date = new SimpleDateFormat(Constants.DATE_FORMAT).format(new Date());
            if (tvWaterMeasurementDate != null) {
                tvWaterMeasurementDate.setText(date);
            }
        }
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

    }

    private void openDataEditScreen() {
        // Static fields are set before the dialog opens; the dialog itself is shown below.
        Constants.IS_NEW_TASK = true;
        Constants.activityContext = getActivity();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdatedRecord", false);
        bundle.putInt("orientation", 0);

        // Any dialog already tagged "dialog" is removed in the same transaction, so only one
        // editor is shown.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment waterUpdateData = WaterUpdateData.newInstance("Water", new WaterUpdateData.WaterUpdateDataListener() {
            @Override
            public void onSave(boolean result, boolean isNewRecord, Intent data) {
                // A successful save is routed by whether it created a new record or changed an
                // existing one.
                if (result) {
                    if (isNewRecord) {
                        AddWaterRecordEffects(data);
                    } else {
                        UpdateWaterRecordEffects(data);
                    }
                }
            }
        });

        // Arguments mark this as a new record in orientation 0.
        waterUpdateData.setArguments(bundle);
        waterUpdateData.show(ft, "dialog");

        // The target fragment is set after show(), with request code 1025.
        waterUpdateData.setTargetFragment(WaterFragmentNew.this, 1025);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "WaterFragmentNew :: onActivityResult :" + "RequestCode : " + requestCode + "  ::  " + "ResultCode : " + resultCode);
        log.debug(TAG + "WaterFragmentNew :: onActivityResult ");
        // Request code 1029 clears the app cache through Utilities.deleteCache.
        if (requestCode == 1029) {
            com.cydezo.util.Utilities.deleteCache(getActivity());
        }


    }

    @Subscribe
    public void onOverviewDataUpdate(OverviewDataUpdateEvent overviewDataUpdateEvent) {

        // The event is first handed to the host activity, then handled here for water and settings
        // changes.
        Log.d(TAG, "Water data -> " + overviewDataUpdateEvent.isWaterDataUpdated());
        ((TabbedActivity) getActivity()).updateOverViewForDataUpdate(overviewDataUpdateEvent);
        if (overviewDataUpdateEvent.isWaterDataUpdated()) {
            // Marks the reload as overview-only, so the fetch tasks redraw the overview but not
            // the list rows.
            requestFrom = Enumeration.DataRequestedFrom.OVERVIEW.getValue();
            Calendar calender = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());
            strLastTimestamp = mWaterdataHelper.getLastWaterMeasurementTimes();
            // The count and last timestamp are read again from the database, since the data may
            // have changed outside this screen.
            noOfMeasurements = mWaterdataHelper.getMeasurementsCount();
            if(strLastTimestamp != null && !strLastTimestamp.equals("") && noOfMeasurements != 0) {

                if (dataList != null && dataList.size() > 0) {
                    // With records loaded, the range from the oldest loaded record to the end of
                    // the newest stored day is read again, and the shown record's id is kept so it
                    // can be found afterwards.
                    String lastTimeStamp = dataList.get(dataList.size() - 1).getMeasurementTime();
                    // currentPosition must be a valid index here.
                    overViewCurrentMeasurementId = dataList.get(currentPosition).getWaterMeasurementID();

                    GraphDateClass graphDate = new GraphDateClass();
                    try {
                        calender.setTime(simpleDateFormat.parse(lastTimeStamp));
                        graphDate.setStartDate(simpleDateFormat
                                .format(calender.getTime()));
                        // The end bound is moved to the end of the newest record's day.
                        calender.setTime(simpleDateFormat.parse(strLastTimestamp));
                        calender.setTime(GraphDatalistHelper.getMaximumOfDay(calender
                                .getTime()));

                        graphDate.setEndDate(simpleDateFormat
                                .format(calender.getTime()));
                        FetchWaterMeasurementTaskBetweenDates fetchWaterMeasurementTaskBetweenDates1 = new FetchWaterMeasurementTaskBetweenDates();
                        fetchWaterMeasurementTaskBetweenDates1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
	            /* If list has the data then update it in list as well as header
	             * */
                } else {
                    //If list is empty then fire the query and execute FetchWaterMeasurementTask
                    MeasurementParam measurementParam = new MeasurementParam();
                    // With nothing loaded, the first page of 10 is read downward from the end of
                    // the newest record's day.
                    measurementParam.setId(-1);
                    measurementParam.setLimit(10);
                    try {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(simpleDateFormat.parse(strLastTimestamp));
                        cal.setTime(GraphDatalistHelper.getMaximumOfDay(cal
                                .getTime()));
                        measurementParam.setMeasurementTime(simpleDateFormat.format(cal.getTime()));
                        FetchWaterMeasurementTask fetchWaterMeasurementTask1 = new FetchWaterMeasurementTask();
                        fetchWaterMeasurementTask1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Keeps the current tab when the tabs are rebuilt below.
                isRecordUpdatedForGraphAndDatalist = true;
                FetchGraphMeasurementTask fetchGraphMeasurementTask = new FetchGraphMeasurementTask();
                fetchGraphMeasurementTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);
            } else {
                // No records remain: the records and tab ranges are cleared, and the views are
                // reset on the UI thread.
                dataList.clear();
                graphDateClassesForDay.clear();
                graphDateClassesForMonth.clear();
                graphDateClassesForWeek.clear();
                graphDateClassesForYear.clear();
                // View changes run on the UI thread because this handler may be called from
                // another thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideTextViewForNoData();
                        mAdapter.notifyDataSetChanged();
                        mTabLayout.removeAllTabs();
                        setGoalUnitAndValue();
                        setNewGraph(true);
                        mChart.repaint();
                    }
                });

            }
        }

        // Each settings flag is static; it is read once and cleared so the change is handled only
        // once.
        if(overviewDataUpdateEvent.isSettingsUpdated()) {
            boolean isLanguageChanged = false;
            boolean isDateFormatted = false;
            boolean isTimeFormatChanged = false;

            // Language change: overview, spinner labels and header texts are refreshed on the UI
            // thread.
            if(Constants.isLanguageChanged) {
                isLanguageChanged = true;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateViewForOverview();
                        updateViewForGraph();
                        updateViewForDataList();
                        updateViewForStickyHeader();

                    }
                });
                Constants.isLanguageChanged = false;
            }


            // Date format change: tab texts are generated again for the same first-to-last range
            // and the chart labels redrawn; this also counts as a language change so list rows are
            // refreshed.
            if (Constants.isDateFormatChanged) {
                isDateFormatted = true;
                isLanguageChanged = true;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTabLayout != null && mTabLayout.getTabCount() > 0) {

                            ArrayList<GraphDateClass> generatedDateLabels = new ArrayList<GraphDateClass>();
                            // The record dates feed the label generator, as in
                            // FetchGraphMeasurementTask.
                            ArrayList<String> recordDates = mWaterdataHelper
                                    .getWaterDates(Constants.USER_ID);
                            if (currentGraphModeText.equals("Day")) {
                                generatedDateLabels = GraphDatalistHelper
                                        .generateTabLabelsForRecords(
                                                currentGraphModeText,
                                                graphDateClassesForDay.get(0)
                                                        .getStartDate(),
                                                graphDateClassesForDay.get(
                                                        graphDateClassesForDay
                                                                .size() - 1)
                                                        .getEndDate(),
                                                recordDates);
                            }

                            if (currentGraphModeText.equals("Week")) {
                                generatedDateLabels = GraphDatalistHelper
                                        .generateTabLabelsForRecords(
                                                currentGraphModeText,
                                                graphDateClassesForWeek.get(0)
                                                        .getStartDate(),
                                                graphDateClassesForWeek.get(
                                                        graphDateClassesForWeek
                                                                .size() - 1)
                                                        .getEndDate(),
                                                recordDates);
                            }

                            if (currentGraphModeText.equals("MONTH")) {
                                generatedDateLabels = GraphDatalistHelper
                                        .generateTabLabelsForRecords(
                                                currentGraphModeText,
                                                graphDateClassesForMonth
                                                        .get(0).getStartDate(),
                                                graphDateClassesForMonth
                                                        .get(graphDateClassesForMonth
                                                                .size() - 1)
                                                        .getEndDate(),
                                                recordDates);
                            }

                            if (currentGraphModeText.equals("Year")) {
                                generatedDateLabels = GraphDatalistHelper
                                        .generateTabLabelsForRecords(
                                                currentGraphModeText,
                                                graphDateClassesForYear.get(0)
                                                        .getStartDate(),
                                                graphDateClassesForYear
                                                        .get(graphDateClassesForYear
                                                                .size() - 1)
                                                        .getEndDate(),
                                                recordDates);
                            }

                            // Tabs were added from the last label to the first. The generated labels are expected not to
                            // outnumber the tabs.
                            for (int i = 0; i < generatedDateLabels.size(); i++) {
                                // Tab i takes the label at index size − 1 − i, the same reversed
                                // mapping used when the tabs were created.
                                mTabLayout.getTabAt(i).setText(generatedDateLabels.get(generatedDateLabels.size() - 1 - i).getShowDate());
                            }

                            // Chart labels are redrawn with the new format.
                            setXLabelsAfterChange(graphDatas, currentGraphModeText);

                        }

                    }
                });

                Constants.isDateFormatChanged = false;
            }

            // A time format change also counts as a language change, so list row times are
            // redrawn.
            if(Constants.isTimeFormatChanged) {
                isTimeFormatChanged = true;
                isLanguageChanged = true;
                Constants.isTimeFormatChanged = false;
            }

            // The unit flag is only cleared here.
            if(Constants.isUnitFormatChanged) {
                Constants.isUnitFormatChanged = false;
            }

            // The shown date and time are rewritten only when the timestamp view has text;
            // currentPosition must then be a valid index.
            if(isTimeFormatChanged || isDateFormatted) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tvMeasurementTimestamp != null
                                && !tvMeasurementTimestamp.getText().toString()
                                .equals("")) {
                            setMeasurementDateTime(dataList.get(currentPosition));
                        }
                    }
                });
            }

            if(isLanguageChanged) {
                // The adapter's date formatter is rebuilt only when measurement rows exist.
                if (mWaterItems != null && mWaterItems.size() > WaterItem.DEFAULT_SIZE) {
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
    }


    private void setXLabelsAfterChange(ArrayList<GraphData> generatedDateLabels,
                                       String label) {
        // Redraws x labels in the current date format for the selected tab, without touching the
        // series.
        mRenderer.clearXTextLabels();

        ArrayList<Date> arraydate = new ArrayList<Date>();

        // Walks from the last entry to the first: the last gives startdate, and each later one
        // overwrites enddate, which ends as entry 0's date.
        int size = generatedDateLabels.size() - 1;
        Date startdate = null, enddate = null;
        Date date = null;
        GraphData graphData;
        // Walk from the last entry to the first: the last entry gives the start date, the first one the end date
        for (int i = size; i >= 0; i--) {

            graphData = generatedDateLabels.get(i);

            try {
                if (label.equals("Day") || label.equals("Week")
                        || label.equals("MONTH")) {
                    if (currentGraphMode == 2) {
                        date = new SimpleDateFormat("MM-yyyy",
                                Locale.getDefault()).parse(graphData.getMonth()
                                + "-" + graphData.getYear());
                    } else if (currentGraphMode == 3) {
                        date = GraphUtilities.getYearsStartEndDate(
                                graphData.getYear()).get(0);
                    } else {
                        date = new SimpleDateFormat("yyyy-MM-dd",
                                Locale.getDefault()).parse(graphData.getDate());
                    }
                } else if (label.equals("Year")) {
                    if (currentGraphMode == 2
                            || currentGraphMode == -1) {
                        date = new SimpleDateFormat("MM-yyyy",
                                Locale.getDefault()).parse(graphData.getMonth()
                                + "-" + graphData.getYear());
                    } else if (currentGraphMode == 3) {
                        date = (GraphUtilities.getYearsStartEndDate(graphData
                                .getYear())).get(0);
                    } else {

                        date = new SimpleDateFormat("yyyy-MM-dd",
                                Locale.getDefault()).parse(graphData.getDate());
                    }
                } else {
                    date = null;
                }
                if (i == size) {
                    startdate = date;
                } else {
                    enddate = date;
                }
            } catch (Exception e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }

        }
        // With a single entry, start and end are the same date.
        if (size == 0) {
            enddate = startdate;
        }

        // Label interval in milliseconds: a day by default, 31 days for mode 2, 7 days for mode 0
        // and 372 days for mode 3.
        long inAppInterval = 86400000L;

        if (currentGraphMode == 2) {
            inAppInterval = 2678400000L;
        } else if (currentGraphMode == 0) {
            inAppInterval = 604800000L;
        } else if (currentGraphMode == 3) {
            inAppInterval = 32140800000L;
        }

        // Day view: labels run from startdate to enddate reduced to its date only.
        if (currentGraph.equals("Day")) { // find days between the 2 above generated Dates
            final SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            Date localEndDate = enddate;
            Date tempStartDate = null;
            try {
                tempStartDate = localSimpleDateFormat
                        .parse(localSimpleDateFormat.format(localEndDate));

            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }

            List<Long> dateList = GraphUtilities.generateDateLables(startdate,
                    tempStartDate, 86400000L,
                    inAppInterval);
            // Same month-and-day trimming as setXAxisLabels.
            String dateFormat = (String) (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd") ? Constants.DATE_FORMAT
                    .subSequence(5, Constants.DATE_FORMAT.length())
                    : Constants.DATE_FORMAT.subSequence(0, 5));
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"),
                    Locale.getDefault());
            for (Long temp : dateList) {

                mRenderer.addXTextLabel(temp, formatter.format(new Date(temp)));
            }
        } else if (currentGraph.equals("Week")) {
            final SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            List<Long> dateList = new ArrayList<Long>();
            try {
                dateList.addAll(GraphUtilities.generateDateLables(
                        localSimpleDateFormat.parse(graphDateClassesForWeek.get(
                                currentTab).getStartDate()),
                        localSimpleDateFormat.parse(graphDateClassesForWeek.get(
                                currentTab).getEndDate()),
                        604800000L, inAppInterval));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }

            String dateFormat = (String) (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd") ? Constants.DATE_FORMAT
                    .subSequence(5, Constants.DATE_FORMAT.length())
                    : Constants.DATE_FORMAT.subSequence(0, 5));
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"),
                    Locale.getDefault());

            for (Long temp : dateList) {
                Log.d("Week Labels", temp + " " + formatter.format(new Date(temp)));
                mRenderer.addXTextLabel(temp, formatter.format(new Date(temp)));
            }
        } else if (currentGraph.equals("MONTH")) {

            final SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            Calendar localCalendar = Calendar.getInstance();
            List<Long> dateList = new ArrayList<Long>();
            try {
                Date tempStartDate = localSimpleDateFormat
                        .parse(graphDateClassesForMonth.get(currentTab)
                                .getStartDate());
                Date tempEndDate = localSimpleDateFormat
                        .parse(graphDateClassesForMonth.get(currentTab)
                                .getEndDate());

                localCalendar.setTime(tempStartDate);

                int lastDayOfMonth = localCalendar
                        .getActualMaximum(Calendar.DAY_OF_MONTH);
                localCalendar.setTime(tempEndDate);
                // Same start rule as setXAxisLabels: the end date minus the days of the starting
                // month plus one.
                localCalendar.set(Calendar.DATE, localCalendar
                        .get(Calendar.DATE) - lastDayOfMonth + 1);
                tempStartDate = localCalendar.getTime();
                dateList.addAll(GraphUtilities.generateDateLables(tempStartDate,
                        tempEndDate, 2678400000L,
                        inAppInterval));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
            String dateFormat = (String) (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd") ? Constants.DATE_FORMAT
                    .subSequence(5, Constants.DATE_FORMAT.length())
                    : Constants.DATE_FORMAT.subSequence(0, 5));
            SimpleDateFormat formatter1 = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"),
                    Locale.getDefault());

            for (int i = 0; i < dateList.size(); i++) {
                // Every sixth label shows text here, while setXAxisLabels uses every seventh.
                if (i % 6 == 0) {
                    mRenderer
                            .addXTextLabel(
                                    dateList.get(i),
                                    formatter1.format(new Date(dateList
                                            .get(i))));

                } else {
                    mRenderer.addXTextLabel(
                            dateList.get(i), "");
                }
            }

        } else if (currentGraph.equals("Year")) {

            final SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            List<Long> dateList = new ArrayList<Long>();
            Calendar localCalendar = Calendar.getInstance();
            try {

                Date tempStartDate = localSimpleDateFormat
                        .parse(graphDateClassesForYear.get(currentTab)
                                .getStartDate());
                localCalendar.setTime(localSimpleDateFormat
                        .parse(graphDateClassesForYear.get(currentTab)
                                .getEndDate()));
                // The end moves to the first day of its month, as in setXAxisLabels.
                localCalendar.set(Calendar.DATE, localCalendar
                        .getActualMinimum(Calendar.DATE));
                Date tempEndDate = localCalendar.getTime();
                dateList.addAll(GraphUtilities.generateDateLables(tempStartDate,
                        tempEndDate, 2678400000L,
                        inAppInterval));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }

            // Year labels use the pattern from getYearFormat(2, 2, 0).
            SimpleDateFormat formatter1 = new SimpleDateFormat(
                    GraphDatalistHelper.getYearFormat(2, 2, 0),
                    Locale.getDefault());

            for (int i = 0; i < dateList.size(); i++) {
                // Every second year-view label shows text.
                if (i % 2 == 0) {
                    mRenderer
                            .addXTextLabel(
                                    dateList.get(i),
                                    formatter1.format(new Date(dateList
                                            .get(i))));

                } else {
                    mRenderer.addXTextLabel(
                            dateList.get(i), "");
                }
            }

        }
        // Automatic labels are turned off again and the chart is redrawn at once.
        mRenderer.setXLabels(0);
        mChart.repaint();
    }

    private void initOverviewLayout() {
        // Runs only after the adapter has set mOverviewLayout, i.e. when the overview row is
        // inflated.
        if(mOverviewLayout != null) {
            initializeOverviewVariables();
            updateViewForOverview();
            // The stored total is read before the first page so the arrows can tell when the
            // oldest record is reached.
            noOfMeasurements = mWaterdataHelper.getMeasurementsCount();
            strLastTimestamp = getLastWaterMeasurementTimestamp();
            // Loads the first 10 records downward from the end of the newest record's day, with no
            // anchor id.
            if(strLastTimestamp != null && !strLastTimestamp.equals("")) {
                MeasurementParam measurementParam = new MeasurementParam();
                measurementParam.setId(-1);
                measurementParam.setMeasurementTime(strLastTimestamp);
                measurementParam.setLimit(10);
                FetchWaterMeasurementTask fetchWaterMeasurementTask = new FetchWaterMeasurementTask();
                fetchWaterMeasurementTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);
            } else {
                hideTextViewForNoData();
            }
        }
    }

    private void initFilterGraphDataListLayout() {
        // Graph views are set up and spinner labels refreshed once the overview row exists.
        initializeGraphVariables();
        updateViewForGraph();
    }

    private void clearWaterItems() {
        // Keeps only the two fixed items.
        if(mWaterItems != null && mWaterItems.size() > WaterItem.DEFAULT_SIZE) {
            for(int i = mWaterItems.size(); i > WaterItem.DEFAULT_SIZE; i--) {
                // Removes index 2 repeatedly: 5 items loop for i = 5, 4, 3, three removals,
                // leaving the overview and header.
                mWaterItems.remove(WaterItem.LIST);
            }
        }
    }


	/**
	 * Storage permission request code, handled in onRequestPermissionsResult.
	 */
	private static final int REQUEST_CODE_FOR_WRITE_EXTERNAL_STORAGE = 2;
	/**
	 * Appends each record as a measurement row after the existing items.
	 */
	private void addWaterItems(List<WaterMeasurements> waterMeasurements){
		for(WaterMeasurements measurement: waterMeasurements){
			mWaterItems.add(new WaterItem(measurement, WaterItem.LIST));
		}
	}
	//for check selected devices connected or not(paired or not)
	private boolean showSelectedWaterDevices(){

		try {
			// A remembered device needs both the stored name and the stored address; with no
			// preferences or on any exception, the answer is false.
			if (sharedPreferences != null) {
				if (sharedPreferences.getString("pref_last_connected_device_name_temperature", null) != null && sharedPreferences.getString("pref_last_connected_device_mac_temperature", null) != null) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.e(TAG, "showSelectedWaterDevices : " + e);
			return false;
		}
	}

	@Subscribe
	public void onWaterConnectionStatus(final WaterConnectionStatus waterConnectionStatus) {

		// Connected: the status row shows only when a device is remembered, and the connected text
		// is set after 50 ms.
		if(waterConnectionStatus.getWaterConnectionStatus()) {//if device connected

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only the layout is null-checked; the views used next come from onCreateView.
					if(connectionStatusLayoutWater != null && showSelectedWaterDevices()){
						connectionStatusLayoutWater.setVisibility(View.VISIBLE);
					}else{
						connectionStatusLayoutWater.setVisibility(View.GONE);
					}
					// The 50 ms delay lets the visibility change run before the texts and
					// indicator are updated.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							tvLastConnectedDeviceText.setVisibility(View.GONE);
							tvLastConnectedDeviceTimestamp.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
							imgLastConnectedDeviceIndicator.setImageResource(R.drawable.normal_value_indicator_dot);
						}
					},50);
				}
			});
		}else{//when disconnected

			// Disconnected: the last connection time is shown from preferences, with 0 read when
			// none was stored.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(connectionStatusLayoutWater != null && showSelectedWaterDevices()){
						connectionStatusLayoutWater.setVisibility(View.VISIBLE);
					}else{
						connectionStatusLayoutWater.setVisibility(View.GONE);
					}
					tvLastConnectedDeviceText.setVisibility(View.VISIBLE);

					String connectedDate = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(new Date(sharedPreferences.getLong("pref_last_connection_timestamp_temperature",0)));
					tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected)+":");
					tvLastConnectedDeviceTimestamp.setText(" "+connectedDate);

					imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
				}
			});
		}
	}

	@Subscribe
	public void onSFT76DeviceConnected(WaterDeviceDisconnected event) {
		// This handler and onSFT76DataTransferFinish both take WaterDeviceDisconnected, so Otto
		// calls both for every such event.
		Log.d(TAG, "onSFT76DeviceConnected Connect");
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(connectionStatusLayoutWater != null && showSelectedWaterDevices()){
					connectionStatusLayoutWater.setVisibility(View.VISIBLE);
				}else{
					connectionStatusLayoutWater.setVisibility(View.GONE);
				}
				// After 50 ms the label becomes "last connected" and the indicator is switched.
				mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected));
                    imgLastConnectedDeviceIndicator.setImageDrawable(getResources().getDrawable(R.drawable.veryhigh_value_indicator_dot));
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 300L);
                    }
                }, 50);
			}
		});
	}

	@Subscribe
	public void onSFT76DataTransferFinish(WaterDeviceDisconnected event) {
		Log.d(TAG, "WaterDeviceDisconnected disconnect in transfer finished");
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateViewForOverview();
				updateViewForGraph();
                updateViewForDataList();
				if(connectionStatusLayoutWater != null && showSelectedWaterDevices()){
					connectionStatusLayoutWater.setVisibility(View.VISIBLE);
				}else{
					connectionStatusLayoutWater.setVisibility(View.GONE);
				}
				// Views are refreshed, then the last connection time from preferences is shown.
				tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
				String connectedDate = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(new Date(sharedPreferences.getLong("pref_last_connection_timestamp_temperature",0)));
				tvLastConnectedDeviceText.setText(getResources().getString(R.string.status_last_connected));
				tvLastConnectedDeviceTimestamp.setText(" "+connectedDate);
				imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
			}
		});
	}

	private class FetchCountOfWaterMeasurementTaskForDatalistByDate extends AsyncTask<GraphDateClass, Void, Integer> {
        /**
         * A copy of the range is kept so onPostExecute can pass it to the row fetch.
         */
        GraphDateClass graphDateClass = null;

        @Override
		protected Integer doInBackground(GraphDateClass... _date) {
            Integer dataCount = 0;
			// With no helper or missing bounds, the count stays 0.
			if (mWaterdataHelper != null) {
                graphDateClass = new GraphDateClass();
                graphDateClass.setStartDate(_date[0].getStartDate());
                graphDateClass.setEndDate(_date[0].getEndDate());
                String startDate = _date[0].getStartDate();
                String endDate = _date[0].getEndDate();

                if (startDate != null && endDate != null && !startDate.equals("") && !endDate.equals("")){
                    dataCount = mWaterdataHelper.countWaterMeasurmentsFromStartDateToEndDate(startDate, endDate);
                    return dataCount;
                }
            }
            return dataCount;
		}

		@Override
		protected void onPostExecute(Integer counts) {
		    // The count is stored for setFooterView and the paging checks.
		    datalistTotalMeasurements = counts;
		    // A positive count loads the first 50 rows of the range; zero removes all measurement
		    // rows.
		    if(datalistTotalMeasurements > 0) {
                new FetchWaterMeasurementInitialTaskForDatalist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDateClass);
            }else{
                clearWaterItems();
                mAdapter.notifyDataSetChanged();
            }
		}

	}

    private void handleShareView(boolean isShow) {
        // The share row stays visible; only its clickability and colours change between enabled
        // and disabled.
        rlShareView.setVisibility(View.VISIBLE);
        txtShare.setClickable(isShow);
        imgShare.setClickable(isShow);
        imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChangeDrawable(getActivity(), getResources().getColor(R.color.hfy_water), isShow, getResources().getDrawable(R.drawable.share_water)));
        txtShare.setTextColor(!isShow ? getResources().getColor(R.color.hfy_grey) : getResources().getColor(R.color.hfy_water));
    }



	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Empty arrays, which a cancelled request can deliver, are ignored.
		if (grantResults != null && permissions != null
				&& grantResults.length != 0
				&& permissions.length != 0) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);

			switch (requestCode) {

				case REQUEST_CODE_FOR_WRITE_EXTERNAL_STORAGE:
					// When granted, a share waiting on the permission is started; otherwise a
					// toast explains the denial.
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// share was waiting for the storage permission
						if (isShareStopByPermission) {
							shareView();
						}
					} else {
						Toast.makeText(getActivity(), R.string.permission_denied_message_write_external_storage, Toast.LENGTH_LONG).show();
					}
					break;
			}
		}
	}

	private boolean isPermissionStorageAllow() {
        // If checkAndAskPermission returns false, the flag is set so a later grant starts the
        // share.
        if (!((TabbedActivity) getActivity()).checkAndAskPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this)) {
            isShareStopByPermission = true;
            return false;
        }
        return true;
    }

    private boolean isShareContentAllow(){
	    // A header of "-" marks the no-data state, so nothing is shared.
	    if(tvWaterHeaderValue.getText().length() > 0 && tvWaterHeaderValue.getText().toString().trim().equalsIgnoreCase("-")){
	        return false;
        }else{
	      return true;
        }
    }

    public boolean shareView() {
        // The flag is cleared so a later grant does not share a second time.
        isShareStopByPermission = false;
	    if(isShareContentAllow()) {
            return setUIAndCaptureScreen(com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor.Water, getResources().getString(R.string.lblWater));
        }else{
            return false;
        }
    }

    private boolean setUIAndCaptureScreen(com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor _shareFor, String rightSideHeaderTitle) {
        try {
                    // Arrow visibility is saved so it can be restored after the capture.
                    int beforeLeftImgStatus = imgLeftArrow.getVisibility();
                    int beforeRightImgStatus = imgRightArrow.getVisibility();

                    // Arrows and the share row are hidden so they do not appear in the screenshot.
                    imgLeftArrow.setVisibility(View.GONE);
                    imgRightArrow.setVisibility(View.GONE);

                    rlShareView.setVisibility(View.GONE);

                    // The content view is looked up once in the window and then kept.
                    if (llShareContent == null)
                        llShareContent = (LinearLayout) getActivity().getWindow().getDecorView().findViewById(R.id.bubble_big_circle_layout1);
                    final Bitmap bitmapContent = com.cydezo.util.Utilities.getScreenShot(llShareContent, true);

                    // The saved visibilities are restored once the bitmap exists.
                    imgLeftArrow.setVisibility(beforeLeftImgStatus);
                    imgRightArrow.setVisibility(beforeRightImgStatus);

                    rlShareView.setVisibility(View.VISIBLE);
                    includeHeader.setVisibility(View.VISIBLE);
		// The share header layout is built once and reused.
		if (llShareHeader == null) {
			llShareHeader = com.cydezo.util.Utilities.getShareHeaderLayout(getActivity(), mOverviewLayout, llShareContent, rightSideHeaderTitle, R.drawable.rounded_button_water, R.drawable.icon_water_overview);
		}
		// The file is written and the share started in a posted runnable, after the current UI
		// work finishes.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {

					String fileLocation = com.cydezo.util.Utilities.getShareBitmapFileLocation(getActivity(), llShareHeader, bitmapContent, rightSideHeaderTitle);
					// The header is hidden again once the image file is written.
					includeHeader.setVisibility(View.GONE);
					if (com.cydezo.util.Utilities.shareImage(getActivity(), fileLocation, "")) {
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
        // Returns false on every path; the share itself happens in the posted runnable.
        return false;
    }

	private void setNewGraph(boolean is_empty_view) {
        // The graph view is told which mode's x axis to draw.
        graphView.setCurrentXAxisLoadFor(currentGraphModeText);
        // goal becomes the target in water units cut to an int, e.g. 2.5 becomes 2.
        goal = (int) com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater());
        // Empty view passes the unit amount for 22 glasses as its last argument; otherwise the
        // goal is drawn as the target line.
        if (is_empty_view) {
            emptyGraphViewData(true,
                    robotoCondensedRegular,
                    GraphTitle.WATER,
                    R.color.hfy_water,
                    new int[]{R.color.hfy_water, R.color.hfy_water},
                    false,
                    currentGraphMode,
                    currentGraph,
                    currentGraphModeText,
                    relWaterLabelsLayout.getHeight(),
                    lnrWaterGraphMainLayout.getHeight(),
                    (int) (com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(22)));
        } else {
            targetValue = goal;
            isTargetLineDisplay = true;
            setGraphViewProperty(true,
                    robotoCondensedRegular,
                    GraphTitle.WATER,
                    R.color.hfy_water,
                    new int[]{R.color.hfy_water, R.color.hfy_water},
                    false,
                    relWaterLabelsLayout.getHeight(),
                    lnrWaterGraphMainLayout.getHeight());
        }
    }

    private void setEmptyGaugeView() {
        // Same gauge setup as at first load: weights [0, target] and value 0.
        mStepsColorList = new ArrayList<>();
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.hfy_water));
        mStepsColorList.add(Color.parseColor("#bdbdbd"));

        gauge1.setStartValue(0);
        gauge1.setEndValue(Constants.currentUserWaterSettings.getTargetWater());
        gauge1.setSteps(2);
        gauge1.setIsRoundCorner(true);
        gauge1.setStepsColorList(mStepsColorList);
        gauge1.setTotalWeight(Constants.currentUserWaterSettings.getTargetWater());

        weights = new ArrayList<>();
        weights.add(0);
        weights.add(Constants.currentUserWaterSettings.getTargetWater());

        gauge1.setWeightList(weights);
        gauge1.setValue(0);
    }

    // newest measurement first
    private ArrayList<WaterMeasurements> sortListByTime(ArrayList<WaterMeasurements> listToSortHighest) {
        // The comparator reverses its arguments, so later times sort first; an unparsable time
        // makes compare return 1. The list is sorted in place and also returned.
        Collections.sort(listToSortHighest, new Comparator<WaterMeasurements>() {
            public int compare(WaterMeasurements m1, WaterMeasurements m2) {
                try {
                    Date date1 = dateFormat.parse(m2.getMeasurementTime());
                    Date date2 = dateFormat.parse(m1.getMeasurementTime());
                    return Long.compare(date1.getTime(), date2.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                    return 1;
                }
            }
        });
        return listToSortHighest;
    }

	/**
	 * AsyncTask to fetch data from db for when Overview is called
	 * 
	 */
	private class FetchWaterMeasurementTaskBetweenDates extends
			AsyncTask<GraphDateClass, Void, ArrayList<WaterMeasurements>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<WaterMeasurements> doInBackground(GraphDateClass... params) {
			// The range is read with -1 as the limit argument.
			if (mWaterdataHelper != null) {
				return mWaterdataHelper.getWaterMeasurmentListFromStartDateToEndDate(
						params[0].getStartDate(), params[0].getEndDate(), -1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<WaterMeasurements> result) {
			if (result != null && result.size() > 0) {
				// The loaded records replace dataList, and the total becomes the number returned.
				noOfMeasurements = result.size();
				if (dataList == null) {
					dataList = new ArrayList<WaterMeasurements>();
				}
				dataList.clear();
				dataList.addAll(result);

				// Looks for the record shown before the reload and shows it at its new index.
				boolean isPositionFound = false;
				for (WaterMeasurements obj : dataList) {
					if (obj.getWaterMeasurementID() == overViewCurrentMeasurementId) {
						isPositionFound = true;
						currentPosition = dataList.indexOf(obj);
						setInitialData(dataList.indexOf(obj));
						break;
					}
				}

				// If that record is gone, the index steps one place toward newer records and is
				// clamped to the last index.
				if (!isPositionFound) {
					if (noOfMeasurements == 1) {
						currentPosition = 0;
					} else if (noOfMeasurements > 1 && currentPosition != 0) {
						currentPosition--;
						if (currentPosition >= noOfMeasurements) {
							currentPosition = noOfMeasurements - 1;
						}
					}
					setInitialData(currentPosition);
				}
			} else {
				noOfMeasurements = 0;
			}

			// Arrows are set for the new position and count.
			enableDisableArrows();

			if (dataList.size() <= 0) {
				hideTextViewForNoData();
			}
			// The request source is reset for the next fetch.
			requestFrom = -1;
		}

	}

	/**
	 * AsyncTask to fetch data from db for Datalist tab
	 * 
	 */
	private class FetchWaterMeasurementTaskForDatalistByDate
			extends
			AsyncTask<GraphDateClass, Void, ArrayList<WaterMeasurements>> {

		@Override
		protected ArrayList<WaterMeasurements> doInBackground(GraphDateClass... params) {
			if (mWaterdataHelper != null) {
				String startDate = params[0].getStartDate();
				String endDate = params[0].getEndDate();
				if (startDate != null && endDate != null && !startDate.equals("")
						&& !endDate.equals("")) {
					// Reads up to 50 rows of the range for the load-more footer.
					return mWaterdataHelper.getWaterMeasurmentListFromStartDateToEndDate(
							startDate, endDate, 50);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<WaterMeasurements> result) {
			if (result != null && result.size() > 0) {
				// The rows are appended after those already shown.
				for (WaterMeasurements waterMeasurement : result) {
					mWaterItems.add(new WaterItem(waterMeasurement, WaterItem.LIST));
				}
				// The notify is posted to the main handler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();
					}
				});
				// overview and header items are not measurements
				if ((mWaterItems.size() - 2) >= datalistTotalMeasurements) {
					// Once every row in the range is loaded, the footer is removed;
					// FetchWaterMeasurementInitialTaskForDatalist adds it back when needed.
					mWaterList.removeFooterView(mDatalistFooterview);
				}
			}
		}

	}

	/**
	 * Custom Adapter to provide data for water list
	 * 
	 */
	private class WaterListAdapter extends ArrayAdapter<WaterItem> implements
			View.OnClickListener {

		private Context mContext;
		private List<WaterItem> mItems;
		private LayoutInflater mInflater;
		/**
		 * dateFormat1 and dateFormat3 read the stored date and time strings; dateFormat2 is the
		 * user's date format and is rebuilt by setDateFormat.
		 */
		private final SimpleDateFormat dateFormat1 = new SimpleDateFormat(
				"yyyy-MM-dd", Locale.getDefault());
		private final SimpleDateFormat dateFormat3 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		private SimpleDateFormat dateFormat2 = new SimpleDateFormat(
				Constants.DATE_FORMAT, Locale.getDefault());
		private SimpleDateFormat dateFormat4;
		private Date waterDateTime = null;
		private int oddRowBackground = 0;
		private int evenRowBackground = 0;
		private int color;

		public WaterListAdapter(Context context, List<WaterItem> items) {
			// Wraps the same list that the fragment changes, so notifyDataSetChanged shows
			// additions and removals.
			super(context, R.layout.water_list_item_new, items);
			this.mContext = context;
			this.mItems = items;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			oddRowBackground = getActivity().getResources().getColor(
					R.color.overview_datalist_list_even_row_background);
			evenRowBackground = getActivity().getResources().getColor(
					com.obbetia.connect.healthmanager.core.R.color.ilink_white);
		}

		@Override
		public int getItemViewType(int position) {
			// Reports each item's view type so ListView recycles overview, header and row views
			// separately.
			return mItems.get(position).viewType;
		}

		@Override
		public int getViewTypeCount() {
			return WaterItem.NUMBER_OF_VIEWS;
		}

		public void setDateFormat() {
			// Called after a date format change so rows show dates in the new format.
			dateFormat2 = new SimpleDateFormat(
					Constants.DATE_FORMAT, Locale.getDefault());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			WaterItem item = mItems.get(position);
			ViewHolder holder = null;

			// A new view is inflated for its type; for the overview row this also runs the
			// overview and graph setup, which starts the database loads.
			if (convertView == null) {

				holder = new ViewHolder();
				if (item.viewType == WaterItem.OVERVIEW) {
					convertView = mInflater.inflate(R.layout.water_overview_layout,
							parent, false);
					mOverviewLayout = (LinearLayout) convertView
							.findViewById(R.id.layoutOverview);
					// Each new inflation of the overview row runs this setup and these loads
					// again.
					initOverviewLayout();
					initFilterGraphDataListLayout();
				} else
				if (item.viewType == WaterItem.LIST_HEADER) {
					convertView = mInflater.inflate(R.layout.water_list_header_layout, parent, false);
					mDataHeaderLayout = (LinearLayout) convertView.findViewById(R.id.layoutDatalistHeaderWater);
					TextView tvWaterUnit = (TextView) mDataHeaderLayout.findViewById(R.id.tvWaterConsumeGlassUnit);
					// The amount column heading follows the unit system.
					if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
						tvWaterUnit.setText(getString(R.string.liter_unit));
					} else {
						tvWaterUnit.setText(getString(R.string.imp_unit));
					}
					// Sets the header label once the header row exists.
					initializeDatalistVariables();
				
				} else if (item.viewType == WaterItem.LIST) {
					// Measurement rows keep their child views in a ViewHolder set as the tag.
					convertView = mInflater.inflate(R.layout.water_list_item_new, parent, false);
					holder.tvDate = (TextView) convertView.findViewById(R.id.label_date_range);
					holder.tvStartTime = (TextView) convertView.findViewById(R.id.label_time);
					holder.tvWaterConsumeGlass = (TextView) convertView.findViewById(R.id.tvWaterConsumeGlass);
					holder.tvTargetAchived = (TextView) convertView.findViewById(R.id.tvTargetAchived);
					holder.dateview = convertView.findViewById(R.id.dateview); 
					holder.literview = convertView.findViewById(R.id.literview);
					holder.layout = (LinearLayout) convertView.findViewById(R.id.waterListRootLayout);
				}
				// Overview and header rows get an empty holder, since only measurement rows read
				// it.
				convertView.setTag(holder);
			} else {
				// Child Views were present in Recycled layout.Just get that
				// reference.
				if (item.viewType == WaterItem.LIST) {
							// A recycled view has the same view type, so its tag is the holder of
							// a measurement row.
							holder = (ViewHolder) convertView.getTag();
				}
			}
			// Binding of Data
				if (item.viewType == WaterItem.LIST) {
					String measurementDate = "";

					try {
						measurementDate = item.measurement.getMeasurementDate();
						// The stored date is parsed and shown in the user's date format.
						waterDateTime = dateFormat1.parse(measurementDate);
						measurementDate = dateFormat2.format(waterDateTime);

						String measurementTime = item.measurement.getMeasurementTime();
						waterDateTime = dateFormat3.parse(measurementTime);
						// TIME_FORMAT starting with "24" or "12" chooses the clock; other values
						// use 24-hour time.
						if (Constants.TIME_FORMAT.startsWith("24")) {
							dateFormat4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
						} else if (Constants.TIME_FORMAT.startsWith("12")) {
							dateFormat4 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
						} else {
							dateFormat4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
						}
						String measuremntTime = dateFormat4.format(waterDateTime);
						holder.tvStartTime.setText(measuremntTime);
					}catch(ParseException parseException){
						Log.e(TAG, "getView()", parseException);
						log.error("getView() - ",
								parseException);
					}

					// Rows alternate colours by position, with the date and amount cells in the
					// opposite colour; the first measurement row is at position 2, which is even.
					if (position % 2 != 0) {
						color = oddRowBackground;
						holder.dateview.setBackgroundColor(evenRowBackground);
						holder.literview.setBackgroundColor(evenRowBackground);
					} else {
						color = evenRowBackground;
						holder.dateview.setBackgroundColor(oddRowBackground);
						holder.literview.setBackgroundColor(oddRowBackground);
					}
					holder.tvDate.setText(measurementDate);
					// The amount is formatted by getCulturedNoWater in metric; otherwise the raw
					// converted number is shown.
					if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
						holder.tvWaterConsumeGlass.setText(GewichtCalculations.getCulturedNoWater(
								getActivity(),
								com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(item.measurement
										.getGlassesConsumed())));
					} else {
						holder.tvWaterConsumeGlass.setText(com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed
								(item.measurement.getGlassesConsumed()) + "");
					}
					// target reached: always shown as 100 %
					if (((item.measurement.getGlassesConsumed() * 100) / item.measurement
							.getTargetGlasses()) >= 100) {
						holder.tvTargetAchived.setText(((item.measurement
								.getGlassesConsumed() * 100) / item.measurement
								.getGlassesConsumed()) + " %");
					} else {
						// Integer percentage below target: 3 of 8 glasses gives 300 / 8 = 37 %.
						holder.tvTargetAchived.setText(((item.measurement
								.getGlassesConsumed() * 100) / item.measurement
								.getTargetGlasses()) + " %");
					}

					holder.layout.setBackgroundColor(color);
					// The adapter handles taps on the row's root layout.
					holder.layout.setOnClickListener(this);
			}
			return convertView;
		}

		@Override
		public void onClick(View view) {
			int position = -1;
			if (view.getId() == R.id.waterListRootLayout) {
				// Maps the tapped view back to its list position, which equals the index in mItems
				// because the list has no header views.
				position = mWaterList.getPositionForView(view);
			}


			 if (position != -1) {
				// Water Measurement at the position
				WaterMeasurements watreMeasurement = mItems.get(position).measurement;

					Constants.IS_NEW_TASK = true;
					Constants.activityContext = getActivity();
					Bundle b = new Bundle();
					b.putBoolean("isUpdatedRecord", true);
					b.putInt("id", watreMeasurement.getWaterMeasurementID());
					b.putInt("orientation", 0);
					b.putBoolean("isDeleteModeOn", true);
					// Passes the list position so UpdateWaterRecordEffects can fall back to it.
					b.putInt("dataListPosition", position);
					b.putInt("currentPosition", currentPosition);
					// Saved for the delete path of UpdateWaterRecordEffects.
					water_list_position = position;
					FragmentTransaction ft = getActivity().getSupportFragmentManager()
							.beginTransaction();
					Fragment prev = getActivity().getSupportFragmentManager()
							.findFragmentByTag("dialog");
					if (prev != null) {
						ft.remove(prev);
					}
					ft.addToBackStack(null);

					// The dialog callback routes the result to the add or update handler.
					DialogFragment df = WaterUpdateData.newInstance("Water", new WaterUpdateData.WaterUpdateDataListener() {
						@Override
						public void onSave(boolean isSaved, boolean isNewCall, Intent intent) {
							if (isSaved) {
								// Update the UI
								if (isNewCall) {
									AddWaterRecordEffects(intent);
								} else {

									UpdateWaterRecordEffects(intent);
								}
								// call sync request.....
								if (getActivity() != null && Constants.IS_GUEST == false
										&& ((TabbedActivity) getActivity()).haveInternet() && Constants.isWaterRecordAddedOrUpdated == true) {
									// Upload sync runs only for non-guest users with a connection
									// when a water record was marked added or updated; the flag is
									// cleared first so it runs once.
									Constants.isWaterRecordAddedOrUpdated = false;
									((TabbedActivity) getActivity()).callSyncUploadRequest(getActivity());
								}
							}
						}

					});
					df.setArguments(b);
					df.show(ft, "dialog");
					// Target request code 1026 is set after the dialog is shown.
					df.setTargetFragment(WaterFragmentNew.this, 1026);
			}

		}

	}

	/**
	 * Class ViewHolder holds the views of a data list row
	 * 
	 */
	static class ViewHolder {
		/**
		 * Root of a row; its colour is set in getView and it receives the adapter's click
		 * listener.
		 */
		LinearLayout layout;
		public TextView tvDate;
		public TextView tvStartTime;
		public TextView tvTargetAchived;
		public TextView tvWaterConsumeGlass;
		public View dateview;
		public View literview;
	}

	/**
	 * AsyncTask to fetch data from db
	 * 
	 */
	private class FetchWaterMeasurementTask extends
			AsyncTask<MeasurementParam, Void, ArrayList<WaterMeasurements>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<WaterMeasurements> doInBackground(MeasurementParam... params) {
			// Reads a page of records below the given time, bounded by the id and the limit.
			if (mWaterdataHelper != null) {
				Log.d("XXXXX => ", "XXXX => "+mWaterdataHelper.getWaterMeasurmentListByMeasurementTime(
						params[0].getId(), params[0].getMeasurementTime(), params[0]
								.getLimit()).size());
				return mWaterdataHelper.getWaterMeasurmentListByMeasurementTime(
						params[0].getId(), params[0].getMeasurementTime(), params[0]
								.getLimit());
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<WaterMeasurements> result) {
			if (result != null && result.size() > 0 && dataList != null) {

					// A page of fewer than 10 records means there is nothing older to load.
					if (result.size() < 10) {
						disablePreviousButton();
					}

					// Replace mode clears the list; append mode, used by onPreviousClick, keeps
					// the loaded records.
					if (isWaterMeasurementListClear) {
						if (dataList == null) {
							dataList = new ArrayList<WaterMeasurements>();
						}
						dataList.clear();
					}

					dataList.addAll(result);

					// Once every stored record is loaded, the previous arrow hides.
					if (dataList.size() >= noOfMeasurements) {
						disablePreviousButton();
					}
					
					if (requestFrom == Enumeration.DataRequestedFrom.OVERVIEW.getValue() || requestFrom == Enumeration.DataRequestedFrom.BOTH.getValue()) {
						// With a saved id, the matching record is shown at its index; each record
						// before the match calls setInitialData with currentPosition first.
						if (overViewCurrentMeasurementId != -1) {
							// find position
							for (WaterMeasurements obj : dataList) {
								if (obj.getWaterMeasurementID() == overViewCurrentMeasurementId) {
									setInitialData(dataList.indexOf(obj));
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
				// An empty page undoes the increment that onPreviousClick made before fetching.
				disablePreviousButton();
				currentPosition--;
			}
			
			// Arrows are set after every fetch, whether or not records came back.
			enableDisableArrows();
			
			if (dataList.size() <= 0) {
				hideTextViewForNoData();
			}
			// The request source is reset so later fetches do not redraw the overview unless asked
			// to.
			requestFrom = -1;
		}
	}


    /**
     * Fetch's graph header dates
     */
    private class FetchGraphMeasurementTask extends AsyncTask<String, Void, ArrayList<WaterGraphData>> {
        @Override
        protected ArrayList<WaterGraphData> doInBackground(String... param) {
            // Reads the tab header ranges for the period type given by the caller.
            if (mWaterdataHelper != null) {
                return mWaterdataHelper.getWaterGraphHeaderRanges(Constants.USER_ID, param[0]);
            }
            return null;
        }
        @Override
        protected void onPostExecute(ArrayList<WaterGraphData> graphHeaderList) {
            // All four range lists are cleared, because only the active mode's list is filled
            // below.
            if(graphDateClassesForDay == null) {
                graphDateClassesForDay = new ArrayList<>();
            } else {
                graphDateClassesForDay.clear();
            }
            if(graphDateClassesForWeek == null) {
                graphDateClassesForWeek = new ArrayList<>();
            } else {
                graphDateClassesForWeek.clear();
            }
            if(graphDateClassesForMonth == null) {
                graphDateClassesForMonth = new ArrayList<>();
            } else {
                graphDateClassesForMonth.clear();
            }
            if(graphDateClassesForYear == null) {
                graphDateClassesForYear = new ArrayList<>();
            } else {
                graphDateClassesForYear.clear();
            }
            // Tabs are removed before new ones are added.
            if (mTabLayout == null) {
                mTabLayout = new TabLayout(getActivity());
            } else {
                mTabLayout.removeAllTabs();
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

           if (graphHeaderList != null && graphHeaderList.size() > 0) {
               // All record dates are passed to the label generator.
               ArrayList<String> datesList = mWaterdataHelper.getWaterDates(Constants.USER_ID);

               ArrayList<GraphDateClass> graphDatesList = new ArrayList<>();

               // Tab ranges run from the first header row's date up to now.
               graphDatesList.addAll(GraphDatalistHelper.generateTabLabelsForRecords(
                        currentGraphModeText, graphHeaderList.get(0).getDate(),
                        simpleDateFormat.format(Calendar.getInstance().getTime()), datesList));

               // Iterating backwards puts graphDatesList[size − 1 − i] at tab i and at index i of
               // the range list, keeping both aligned.
               for (int index = graphDatesList.size() - 1; index > -1; index--) {
                   if (currentGraphModeText.equals("Day")) {
                       graphDateClassesForDay.add(graphDatesList.get(index));
                   } else if (currentGraphModeText.equals("Week")) {
                       graphDateClassesForWeek.add(graphDatesList.get(index));
                   } else if (currentGraphModeText.equals("MONTH")) {
                       graphDateClassesForMonth.add(graphDatesList.get(index));
                   } else if (currentGraphModeText.equals("Year")) {
                       graphDateClassesForYear.add(graphDatesList.get(index));
                   }

                   // Each tab's tag holds its index in graphDatesList.
                   TabLayout.Tab graphTab = mTabLayout.newTab();
                   graphTab.setTag(index);
                   graphTab.setText(graphDatesList.get(index).getShowDate());
                   // Tabs are added unselected so the selection listener does not fire while
                   // building.
                   mTabLayout.addTab(graphTab, false);
                }

                // After no data, or when nothing changed, the last tab is selected; after record
                // changes the previous tab is kept.
                if (isNoDataForGraphAndDatalist) {
                    lastSelectedTab = graphDatesList.size() - 1;
                } else if (!isRecordUpdatedForGraphAndDatalist && !isRecordDateUpdated) {
                    lastSelectedTab = graphDatesList.size() - 1;
                } else {
                    // This only catches values above the size; a value equal to the size, e.g. 4
                    // with 4 tabs, is clamped to 3 in the runnable below.
                    if (lastSelectedTab > graphDatesList.size()) {
                        lastSelectedTab = graphDatesList.size() - 1;

                    }
                }

               // A short delay lets the new tabs attach before one is selected.
               Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (lastSelectedTab >= mTabLayout.getTabCount()) {
                                lastSelectedTab = mTabLayout.getTabCount() - 1;
                            }
                            // Selecting the tab fires onTabSelected, which reloads that range;
                            // fillData then starts the chart query as well.
                            mTabLayout.getTabAt(lastSelectedTab).select();
                            isGraphReset = true;
                            fillData();
                        } catch (Exception ex) {
                            Log.d(TAG, ex.getMessage());
                            log.error(TAG, ex.getMessage());
                        }
                    }
                }, 50);

                // Marks tabs as existing so later rebuilds can keep the selection.
                isNoDataForGraphAndDatalist = false;
            } else {
                // No header rows: the chart, series and labels are cleared, an empty graph is
                // shown and load-more is hidden.
                isNoDataForGraphAndDatalist = true;
                lastSelectedTab = 0;
                waterGraphDatas.clear();
                waterSeries.clear();
                mGoalWaterSeries.clear();
                mRenderer.clearXTextLabels();
                mRenderer.clearYTextLabels();
                mChart.repaint();
                setNewGraph(true);
                mFooterButton.setVisibility(View.GONE);
                mLayoutWhite.setVisibility(View.VISIBLE);
            }
        }
    }


    private class FetchGraphDataTask extends AsyncTask<GraphDataClass, Void, ArrayList<WaterGraphData>> {

        private GraphDataClass graphData = null;

        @Override
        protected ArrayList<WaterGraphData> doInBackground(GraphDataClass... params) {

            if (mWaterdataHelper != null) {
                // The request is kept so onPostExecute can pass its type to the label builders.
                graphData = params[0];
                return mWaterdataHelper.getWaterChartGraphData(params[0].getType(), params[0].getCurrentGraphMode(), params[0].getStartDate(), params[0].getEndDate());
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<WaterGraphData> waterGraphData) {
            // Series and lists are cleared before every rebuild so old points never remain.
            graphDatas.clear();
            waterGraphDatas.clear();
            waterSeries.clear();
            mGoalWaterSeries.clear();

            if (waterGraphData != null && waterGraphData.size() > 0) {
                waterGraphDatas.addAll(waterGraphData);
                // Arms the label rebuild in setXAxisLabels.
                isGraphReset = true;
                setXAxisLabels(waterGraphDatas, graphData.getType());
                setYAxisLabels(waterGraphDatas, graphData.getType());
                // The x-label positions are kept in ascending order.
                dateLabels = mRenderer.getXTextLabelLocations();
                Arrays.sort(dateLabels);
            } else {
                // An empty result resets the tab selection state and shows the empty graph.
                isNoDataForGraphAndDatalist = true;
                lastSelectedTab = 0;
                mFooterButton.setVisibility(View.GONE);
                mLayoutWhite.setVisibility(View.VISIBLE);
                setNewGraph(true);
            }
            if (getActivity() != null) {
                // The repaint is posted to the UI thread while the activity is still attached.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChart.repaint();
                    }
                });
            }
        }
    }


    private class FetchWaterMeasurementInitialTaskForDatalist extends AsyncTask<GraphDateClass, Void, ArrayList<WaterMeasurements>> {
        @Override
        protected ArrayList<WaterMeasurements> doInBackground(GraphDateClass... params) {
            // Needs the helper and both bounds; otherwise nothing is loaded and the rows are just
            // cleared.
            if (mWaterdataHelper != null && params[0].getStartDate() != null && params[0].getEndDate() != null && !params[0].getStartDate().equals("") && !params[0].getEndDate().equals("")) {
                return mWaterdataHelper.getWaterMeasurmentListFromStartDateToEndDate(params[0].getStartDate(), params[0].getEndDate(), 50);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<WaterMeasurements> waterMeasurements) {
            // Rows of the previous range are removed before the new range's rows are added.
            clearWaterItems();
            if (waterMeasurements != null && waterMeasurements.size() > 0) {
                addWaterItems(waterMeasurements);
            }
            // The footer may have been removed when an earlier range was fully loaded, so it is
            // added back.
            if (mWaterList.getFooterViewsCount() == 0) {
                mWaterList.addFooterView(mDatalistFooterview);
            }
            // Footer state follows the loaded rows compared with the range count.
            setFooterView();

            // The adapter is notified through the main handler.
            mHandler.post(new Runnable() {
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
