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

/**
 * Screen showing water intake: an overview row, a list of measurements below it, and a graph that
 * is rebuilt whenever a record is added.
 */
public class WaterFragmentNew extends BaseGraphFragment implements View.OnClickListener {

    private static final String TAG = "WaterFragmentNew";
    private final Logger log = LoggerFactory.getLogger(WaterFragmentNew.class);

    /**
     * Kept one above TemperatureUpdateData.TAG_ID so the two screens report different ids to
     * ApplicationMgmt.setTrackerScreenName.
     */
    public static final int TAG_ID = TemperatureUpdateData.TAG_ID + 1;

    private final int GRAPHWEEK = 0;
    private final int GRAPHDAY = 5;
    private final int GRAPHMONTH = 2;
    private final int GRAPHYEAR = 3;
    private final int GRAPHNONE = -1;
    private final int OVERVIEW_RECORDS_LIMIT = 10;
    private final int RECORDS_LIMIT = 50;
    ArrayList<WaterGraphData> waterGraphDatas = new ArrayList<WaterGraphData>();
    ArrayList<WaterMeasurements> dataList = new ArrayList<WaterMeasurements>();
    int water_list_position = 0;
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

    private String currentGraphType = "Week";
    private String currentGraph = "Week";
    private String currentGraphModeText = "Week";
    private int currentGraphMode = -1;
    private float multiplicationFactor = 0;

    ////Graph Data List
    private ArrayList<GraphData> graphDatas = new ArrayList<GraphData>();
    private boolean isNotificationReceived = false, isGraphReset = true;
    private int lastSelectedTab = 0;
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
    private boolean isFirstTime = true;
    private int GlassesConsumed = 0;
    private String strLastTimestamp = "";
    private String recordDate = "";
    private int datalistTotalMeasurements = 0;
    private int currentPosition = 0;
    private View mDatalistFooterview = null;
    private int requestFrom = -1;
    private int noOfMeasurements = 0;
    private BleApi mBleApi = null;
    private int overViewCurrentMeasurementId = -1;
    private boolean isRecordUpdatedForGraphAndDatalist = false, isRecordDateUpdated = false;
    private boolean isNoDataForGraphAndDatalist = true;

    LinearLayout relWaterLabelsLayout;

    private ImageView imgScrollToTop = null;
    private List<Integer> mStepsColorList = new ArrayList<Integer>();
    private CommonDataHelper commonDataHelper = null;
    private UserDataHelper userDataHelper;
    private int goalUnit = 0;
    private Typeface robotoCondensedRegular, robotoBoldCondensed;

    private double getuserwater =0;
    private double getTargetWater=0;
    private double remTarget = 0;
    boolean isWaterMeasurementListClear = true;
    private SettingsDataHelper settingsDataHelper = null;
    boolean isShareStopByPermission = false;
    /**
     * English locale so the digits and pattern letters do not depend on the device language.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        waterFragment = inflater.inflate(R.layout.water_fragment, container, false);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        commonDataHelper = new CommonDataHelper(getActivity());
        userDataHelper = new UserDataHelper();
        settingsDataHelper = new SettingsDataHelper(getActivity());
        displayToolbar();

        // mBleApi stays null when the device has no BLE or when getInstance throws, so any later
        // use of it has to allow for null.
        if (getActivity().getPackageManager().hasSystemFeature (PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                mBleApi = BleApi.getInstance (getActivity ().getApplicationContext ());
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

        // Runs before any water data is read so that at least one water settings row exists, even
        // for a guest.
        checkForWaterSettingsEntry();

        separator = getResources().getString(R.string.separator);

        multiplicationFactor = getMultiplicationFactor();

        mWaterdataHelper = new WaterDataHelper(getActivity());
        // Mode 0 is Context.MODE_PRIVATE.
        sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", 0);

        initializeConnectionStatusVariables();
        initializeDataListingVariables();

        // The list always starts with exactly two fixed rows, overview at index 0 and list header
        // at index 1; WaterItem.DEFAULT_SIZE counts them, and measurement rows begin at index 2.
        mWaterItems = new ArrayList<WaterFragmentNew.WaterItem>();
        mWaterItems.add(new WaterItem(null, WaterFragmentNew.WaterItem.OVERVIEW));
        mWaterItems.add(new WaterItem(null, WaterFragmentNew.WaterItem.LIST_HEADER));

        mWaterList = (ListView) waterFragment.findViewById(R.id.waterList);

        mFooterButton.setVisibility(View.GONE);
        mLayoutWhite.setVisibility(View.VISIBLE);

        mWaterList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // With DEFAULT_SIZE 2, firstVisibleItem 2 is the first measurement row, which is
                // the first position that shows the sticky header.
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

        mAdapter = new WaterListAdapter(getActivity(), mWaterItems);
        mAdapter.notifyDataSetChanged();

        mWaterList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Set last, after the list and adapter exist.
        requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();

        return waterFragment;
    }

    /**
     * Method to check is settings entry is there or not
     */
    private void checkForWaterSettingsEntry() {
        // A count of 0 is the only case that inserts defaults, so an existing settings row is
        // never duplicated.
        if (settingsDataHelper.getWaterSettingsMaxCount() == 0) {
            insertWaterSettingsForGuest();
        }
    }

    /**
     * Fills the shared Constants.currentUserWaterSettings object in place with a default target of
     * 10 and stores it. Returns the new row id, or 0 when anything throws, because the exception
     * is only logged.
     */
    private int insertWaterSettingsForGuest() {
        // Default locale here, unlike the English formats used elsewhere in this class.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        int lastInsertedRewId = 0;

        try {
            Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
            Constants.currentUserWaterSettings.setTargetWater(10);
            Constants.currentUserWaterSettings.setCreatedDate(simpleDateFormat.format(new Date()));
            Constants.currentUserWaterSettings.setIsDeleted(false);

            lastInsertedRewId = settingsDataHelper.insertWaterSettingsForHFY(Constants.currentUserWaterSettings);
        }
        catch (Exception e) {
            Log.d(TAG, "insertWaterSettings : " + e);
            e.printStackTrace();
        }

        return lastInsertedRewId;
    }

    /**
     * Merges a newly saved measurement into dataList, then refreshes the overview and the graph.
     * Requires intent extras holding a "CurrentMeasurement" parcelable whose time matches
     * "yyyy-MM-dd HH:mm:ss".
     */
    private void AddWaterRecordEffects(Intent intent) {
        Bundle parcelExtra = intent.getExtras();
        Log.d(TAG,">>>>>>>>>"+intent.getExtras());
        WaterMeasurements currentMeasurement = parcelExtra.getParcelable("CurrentMeasurement");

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

        if(dataList == null) {
            dataList = new ArrayList<WaterMeasurements>();
        }

        // The branches below treat dataList as newest first: index 0 holds the latest time and the
        // last index holds the earliest.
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
            // Strictly later than the last entry: the record falls inside the range already
            // loaded, so it is added and counted.
            if(currentTime.getTime() >  newestTime.getTime()) {
                // At or after index 0, so it becomes the new newest item and can go straight to
                // the front without sorting.
                if (currentTime.getTime() >= newestMeasurementTime.getTime()) {
                    dataList.add(0, currentMeasurement);
                    // Position and arrow state are set here, and setInitialData below reads
                    // currentPosition.
                    currentPosition = 1;
                    enableNextButton();
                } else {
                    // Falls between loaded entries, so it is appended and the list is re-sorted to
                    // restore the order.
                    dataList.add(currentMeasurement);
                    sortListByTime(dataList);
                    enableDisableArrows();
                }
                noOfMeasurements++;
            }else {
                // Added only when the list already holds every counted measurement. Otherwise it
                // is skipped here and not counted.
                if(dataList.size() == noOfMeasurements){
                    dataList.add(currentMeasurement);
                    sortListByTime(dataList);
                    noOfMeasurements++;
                    enablePreviousButton();
                }
            }
        }else{
            // First record: it becomes the only entry, the count is reset to 1 and the view points
            // at index 0 with no previous item.
            dataList.add(currentMeasurement);
            noOfMeasurements = 1;
            currentPosition = 0;
            disablePreviousButton();
        }

        // Runs after every branch, so the overview and the graph for the current graph type are
        // refreshed even when the record was not added to dataList.
        setInitialData(currentPosition);
        new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);
    }

    /**
     * One row of the combined list. The viewType decides whether the row is the overview, the list
     * header or a measurement, and measurement is null for the first two.
     */
    private class WaterItem implements Comparable<WaterItem> {
        /**
         * Number of fixed rows (OVERVIEW and LIST_HEADER) that come before the first LIST row.
         */
        public static final int DEFAULT_SIZE = 2;
        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;
        /**
         * Count of distinct view types, one for each of OVERVIEW, LIST_HEADER and LIST.
         */
        public static final int NUMBER_OF_VIEWS = 3;

        public WaterMeasurements measurement;
        public int viewType;

        public WaterItem(WaterMeasurements measurement, int viewType) {
            this.measurement = measurement;
            this.viewType = viewType;
        }

        /**
         * The result depends only on the other item: 0 when it is a LIST row, 1 for any other
         * type, whatever this item's own type is.
         */
        @Override
        public int compareTo(WaterItem another) {

            if (another.viewType == LIST) {
                return 0;
            }

            return 1;
        }
    }
}
