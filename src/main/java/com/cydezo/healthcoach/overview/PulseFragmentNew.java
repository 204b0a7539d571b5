/*
 * Shows a user's pulse oximeter records in one scrolling ListView: a fixed overview row (latest
 * SpO2 gauge, pulse, min/max, prev/next arrows and the SpO2 chart with period tabs), a fixed
 * column-header row, then one row per stored measurement. When the adapter first inflates the
 * overview row it wires the overview and chart views and starts AsyncTasks that read from
 * PulseDataHelper; their onPostExecute methods fill shared fields such as dataList,
 * currentPosition, the four per-period tab lists, the two chart series and mPulseOxiItems. Picking
 * a tab runs selectTab, which counts and loads that tab's list rows and calls fillData to redraw
 * the chart through FetchGraphDataTask, setXAxisLabels and setYAxisLabels. The fragment is
 * registered on the BLE notification bus only between onResume and onPause, so device and
 * data-update events reach its @Subscribe methods only while it is resumed.
 */
package com.cydezo.healthcoach.overview;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GraphData;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseOxiGraphData;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.settings.SettingsInfoScreen;
import com.cydezo.healthcoach.widget.CustomGauge;
import com.cydezo.util.BleApi;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDateClass;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import android.content.Context;
import android.os.AsyncTask;
import androidx.core.content.ContextCompat;
import com.obbetia.connect.healthmanager.core.json.GaugeMultiRange;
import com.cydezo.healthcoach.widget.GraphView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import android.graphics.Paint;
import android.widget.AdapterView;
import com.cydezo.util.GraphDataClass;
import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.util.SeriesItem;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.util.DisplayMetrics;
import org.achartengine.util.MathHelper;
import android.content.res.Configuration;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import java.util.Collections;
import java.util.Comparator;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.squareup.otto.Subscribe;
import android.Manifest;
import android.graphics.Bitmap;
import android.widget.Toast;
import com.dalnenor.bleapi.events.Po60DeviceDisconnected;
import com.dalnenor.bleapi.events.PoDeviceConnected;
import com.dalnenor.bleapi.events.PulseOxiConnectionStatus;
import com.cydezo.healthcoach.widget.GraphTitle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import java.util.Arrays;

/**
 * Pulse oximeter screen. Fields such as graphView, graphDataList, graphJsonDataList, isDayMode,
 * stepSkipFromX, xGapCalculate, strGraphData, strGraphDataSecond and graphMinRange are used here
 * but not declared in this class, so they are inherited from BaseGraphFragment, as are
 * emptyGraphViewData and setGraphViewProperty. The fragment is its own click listener for the
 * arrows, the add button and the share views.
 */
public class PulseFragmentNew extends BaseGraphFragment implements View.OnClickListener {

	private final Logger log = LoggerFactory.getLogger(PulseFragmentNew.class);
	// General Variables
	private SharedPreferences sharedPreferences;
	/**
	 * Tag for android.util.Log calls; the separate log field goes to the app's own logger.
	 */
	private static final String TAG = PulseFragmentNew.class.getSimpleName();
	private View pulseoxiFragment = null;
	/**
	 * Two labels for the graph type spinner, filled by initializeGraphArray: index 0 is SpO2 only,
	 * index 1 is SpO2 plus pulse.
	 */
	private String[] mGraphType = new String[2];
	/**
	 * Four labels for the graph mode spinner, filled by initializeGraphArray; spinner index 0 to 3
	 * means Day, Week, Month and Year.
	 */
	private String[] mGraphMode = new String[4];
	private Spinner spinnerPulseOxiGraphMode = null;
	private Spinner spinnerPulseOxiGraphType = null;
	private LinearLayout graphLayout = null;
	private TabLayout mTabLayout = null;
	private ArrayAdapter<String> spinnerPulseOxiGraphModeAdapter = null;
	private ArrayAdapter<String> spinnerPulseOxiGraphTypeAdapter = null;
	/**
	 * Tab date ranges for the Day period. FetchGraphMeasurementTask clears all four lists and
	 * refills only the one for the current period; each list is indexed by tab position
	 * (currentTab).
	 */
	private ArrayList<GraphDateClass> graphDateClassesForDay = null;
	private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
	private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
	private ArrayList<GraphDateClass> graphDateClassesForYear = null;
	/**
	 * Cleared in FetchGraphDataTask before each chart refill.
	 */
	private ArrayList<GraphData> graphDatas = new ArrayList<GraphData>();

	/**
	 * The dataset and renderer behind mChart; initChart builds them and setRenderingStyle styles
	 * the renderer.
	 */
	private XYMultipleSeriesDataset mDataset = null;
	private XYMultipleSeriesRenderer mRenderer = null;
	private GraphicalView mChart = null;
	/**
	 * The diastolic, systolic and first pulse series are created in initChart and cleared in the
	 * no-data path of onOverviewDataUpdate; the chart plots spo2Series and pulseSeries.
	 */
	private TimeSeries mDiastolicSeries = null;
	private XYSeriesRenderer mDiastolicRenderer = null;
	private TimeSeries mSystolicSeries = null;
	private XYSeriesRenderer mSystolicRenderer = null;
	private TimeSeries mPulseSeries = null;
	private XYSeriesRenderer mPulseRenderer = null;
	private final String SPO2INPERCENT = "SpO2 in %";
	private final String SPO2INPERCENT_PULSE = "SpO2 in % + Pulse";
	/**
	 * The graph type label handed to fillData when a tab or graph type is chosen; starts at SpO2
	 * plus pulse.
	 */
	private String currentSelectedGraph = SPO2INPERCENT_PULSE;
	/**
	 * Numeric mode values; setXAxisLabels and setXLabelsAfterChange branch on currentGraphMode
	 * with 2, 3 and 4 matching GRAPHMONTH, GRAPHYEAR and GRAPHDAYDURATION.
	 */
	private final int GRAPHWEEK = 1;
	private final int GRAPHDAY = 0;
	private final int GRAPHMONTH = 2;
	private final int GRAPHYEAR = 3;
	private final int GRAPHNONE = -1;
	private final int GRAPHDAYDURATION = 4;
	/**
	 * Initial value GRAPHDAY (0).
	 */
	private int fromWhichGraph = GRAPHDAY;
	/**
	 * First query argument for FetchGraphMeasurementTask: "Day" for the Day, Week and Month
	 * periods, "MONTH" for Year.
	 */
	private String currentGraphType = "Day";
	/**
	 * Chooses the x-label branch in setXAxisLabels and setXLabelsAfterChange, and the tab list
	 * searched by the arrow handlers.
	 */
	private String currentGraph = "Week";
	/**
	 * Name of the active period ("Day", "Week", "MONTH" or "Year"); it picks the tab list in
	 * fillData, selectTab, the footer click and FetchGraphMeasurementTask, and is sent as the
	 * period to the helper queries.
	 */
	private String currentGraphModeText = "Week";
	/**
	 * Numeric mode sent to getPOChartGraphData. After a spinner change it ends as -1 for Day, Week
	 * and Month and 2 for Year.
	 */
	private int currentGraphMode = GRAPHNONE;
	/**
	 * Screen width divided by 320, set in onCreateView before the chart is built; it scales line
	 * widths, margins and title size.
	 */
	private float multiplicationFactor = 0;
	/**
	 * Points of the chart on screen, refilled by FetchGraphDataTask and reused by
	 * setXLabelsAfterChange when the date format changes.
	 */
	ArrayList<PulseOxiGraphData> pulseOxiGraphDatas = new ArrayList<PulseOxiGraphData>();
	/**
	 * Read only in the Day branch of setXAxisLabels: while false, that branch also sets the x-axis
	 * range.
	 */
	private boolean isNotificationReceived = false;
	/**
	 * Lets setXAxisLabels rebuild the x labels and slot list once; each period branch sets it back
	 * to false. fillData callers set it to true first.
	 */
	private boolean isGraphReset = true;
	/**
	 * Tab restored by FetchGraphMeasurementTask after it rebuilds the tabs; selectTab records it.
	 */
	private int lastSelectedTab = 0;
	/**
	 * Position of the selected period tab, set by the tab listener and by the arrow handlers.
	 */
	private int currentTab = 0;
	private TextView tvMeasurementTimestamp = null;
	private TextView tvPulseOxiCurrentDatestamp = null;
	private TextView tvSp02 = null;
	private TextView tvCurrentspo2Value = null;
	private TextView tvPulselbl = null;
	private TextView tvCurrentPulseValue = null;
	private TextView tvCurrentMinSpo2Value = null;
	private TextView tvCurrentMaxSpo2Value = null;
	private TextView tvCurrentMinSpo2Text = null;
	private TextView tvCurrentMaxSpo2Text = null;
	private TextView pulseoxi_range_text = null;
	private TextView tvPulseOXiDataListDate = null;
	private TextView tvPulseOxiDataListDuration = null;
	private TextView tvPulseOxiDataListspoavg = null;
	private TextView tvPulseOxiDataListPulseAvg = null;
	private TextView tvPulseOXiDataListDateForStickyHeader = null;
	private TextView tvPulseOXiDataListTimeForStickyHeader = null;
	private TextView tvPulseOxiDataListDurationForStickyHeader = null;
	private TextView tvPulseOxiDataListspoavgForStickyHeader = null;
	private TextView tvPulseOxiDataListPulseAvgForStickyHeader = null;

	private ImageView imgPulseOxiPrevious = null;
	private ImageView imgPulseOxiNext = null;
	private LinearLayout layoutPulseOxiPrevious = null;
	private LinearLayout layoutPulseOxiNext = null;
	private ImageView ivCurrentWHOBackground = null;
	private ImageView ivCurrentWHOPercentage = null;
	private Typeface mDigitalTypeFace = null;
	private Typeface mrobotoTypeFace = null;
	private PulseDataHelper mPulsedataHelper = null;
	private Handler mHandler = new Handler();

	// Overview variables
	private boolean isFirstTime = true;
	private int sys = 0;
	private int dia = 0;
	private int puls = 0;
	private String grade = "";
	/**
	 * Values of the record shown in the overview, copied from the POMeasurements in
	 * setInitialData.
	 */
	private int avgSPO2 = 0;
	private int avgPulse = 0;
	private int minSPO2 = 0;
	private int maxSPO2 = 0;
	/**
	 * Last measurement timestamp from the helper; an empty value means there are no records and
	 * the overview shows its no-data state.
	 */
	private String strLastTimestamp = "";

	// Data list variables

	ArrayList<POMeasurements> dataList = new ArrayList<POMeasurements>();

	/**
	 * The single ListView holding the overview row, the header row and the measurement rows.
	 */
	private ListView mPulseOxiList = null;
	/**
	 * Sticky copy of the column header outside the list, shown by the scroll listener once the
	 * in-list header row has scrolled away.
	 */
	private LinearLayout mDataGridHeader = null;
	/**
	 * Number of records in the selected tab's range, used to decide whether the "load more" footer
	 * stays.
	 */
	private int datalistTotalMeasurements = 0;
	/**
	 * Index into dataList of the record in the overview; 0 is the newest, larger values are older.
	 */
	private int currentPosition = 0;
	/*Data List*/
	private PulseOxiListAdapter mAdapter = null;
	/**
	 * "Load more" footer; clicking it loads records older than the last list row.
	 */
	private View mDatalistFooterview = null;
	private TextView mFooterButton;
	/**
	 * Match the literal page sizes used in the fetch calls: 10 records per overview page and 50
	 * per list page.
	 */
	private final int OVERVIEW_RECORDS_LIMIT = 10;
	private final int RECORDS_LIMIT = 50;

	// Constants
	public static final int TAG_ID = WaterUpdateData.TAG_ID + 1;
	/**
	 * Grade names returned by getBloodPressureWhoGrade.
	 */
	public static final String OPTIMUM = "Optimal";
	public static final String NORMAL = "Normal";
	public static final String HIGHNORMAL = "HighNormal";
	public static final String GRADE1 = "Grade1";
	public static final String GRADE2 = "Grade2";
	public static final String GRADE3 = "Grade3";
	/**
	 * Which part of the screen asked for data; FetchPOMeasurementTask updates the overview only
	 * for OVERVIEW or BOTH, and the async tasks reset it to -1 when done.
	 */
	private int requestFrom = -1;
	/**
	 * Total record count from the helper. enableDisableArrows hides Previous when currentPosition
	 * + 1 equals it.
	 */
	private int noOfMeasurements = 0;
	/**
	 * Six colour resource ids and six image resource ids, index 0 for the highest SpO2 band and 5
	 * for the lowest; see initializeStatusColors.
	 */
	private int pulseOxiWHOColors[] = new int[6];
	private int pulseOxiWHOImages[] = new int[6];
	private BleApi mBleApi = null;
	/**
	 * Id of the newest record remembered by onOverviewDataUpdate; FetchPOMeasurementTask shows
	 * that record again after reloading.
	 */
	private int overViewCurrentMeasurementId = -1;
	/**
	 * Set when data changed through an update event; a reselected tab then reloads once, and
	 * FetchGraphMeasurementTask selects the last tab.
	 */
	private boolean isRecordUpdatedForGraphAndDatalist = false;
	private RelativeLayout connectionStatusLayoutPulseOxi;
	private ImageView imgLastConnectedDeviceIndicator;
	private TextView tvLastConnectedDeviceText;
	private TextView tvLastConnectedDeviceTimestamp;
	/*

	DataList

	 */
	private List<PulseOxiItem> mPulseOxiItems = new ArrayList<PulseOxiItem>();
	/**
	 * Set after a record is deleted or moved to another time, so a reselected tab reloads and
	 * FetchGraphMeasurementTask keeps the previous tab where it can.
	 */
	private boolean isRecordDateUpdated = false;
	/**
	 * True until FetchGraphMeasurementTask finds tab ranges; while true the rebuilt tabs jump to
	 * the last tab.
	 */
	private boolean isNoDataForGraphAndDatalist = true;
	private ImageButton btnAddNewData;
	/**
	 * Root of the overview row, assigned when the adapter inflates that row; every overview view
	 * is looked up inside it.
	 */
	private LinearLayout mOverviewLayout;
	private LinearLayout mLayoutWhite;
	private LinearLayout mGraphLayout;
	/**
	 * Sorted x positions of the chart's text labels after each successful fill.
	 */
	private Double[] dateLabels;
	private ImageView imgScrollToTop = null;
	/**
	 * The two plotted series, added to mDataset in this order, with spo2Renderer and pulseRenderer
	 * added to mRenderer in the same order.
	 */
	private TimeSeries spo2Series = null;
	private TimeSeries pulseSeries = null;
	private XYSeriesRenderer spo2Renderer = null;
	private XYSeriesRenderer pulseRenderer = null;
	private LinearLayout mDataHeaderLayout;
	private final String SpO2 = "SpO2";
	private final String Pulse = "Pulse";

	/**
	 * Colour per gauge step; initializeOverviewVariables fills it with ten entries.
	 */
	private List<Integer> mStepsColorList = new ArrayList<Integer>();
	private TextView lblBigBubbleHeaderValue = null;

	private CommonDataHelper commonDataHelper = null;
	private UserDataHelper userDataHelper;
	private TextView pulsetext = null;
	boolean isShareStopByPermission = false;

	// Share and graph layout variables
	private ImageView imgShare;
	/**
	 * Share label and icon; both are enabled or greyed together by handleShareView.
	 */
	private TextView txtShare;
	private LinearLayout lnrShare;
	/*Share*/
	private RelativeLayout rlShareView;
	/**
	 * Header layout made visible only while a share image is being produced.
	 */
	LinearLayout includeHeader;
	LinearLayout llShareContent;
	LinearLayout llShareHeader;
	LinearLayout lnrPulseGraphMainLayout;
	LinearLayout lnrSpPulLabelsLayout;
	/**
	 * Created in initializeOverviewVariables; DatesAdapter takes a list of this kind.
	 */
	List<String> lstPulseDate;
	/**
	 * Semicircle gauge in the overview showing the average SpO2 between 88 and 99.
	 */
	private CustomGauge pulseGauge;
	private List<Integer> steps;
	TextView tvpulsemin;
	ViewPager viewPagerTab;

	/**
	 * Builds the screen skeleton only: helpers, BLE access, fonts, connection views, the footer
	 * and a list with the two fixed rows. The overview and chart views live in the first list row,
	 * so their setup and first data loads start later, when the adapter inflates that row.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reports this screen to the app's tracker under TAG_ID.
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		pulseoxiFragment = inflater.inflate(R.layout.pulseoxi_fragment, container, false);
		// Locks the activity to portrait while this screen is shown.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Both data helpers must exist before displayToolbar, which reads the user's details and
		// profile picture through them.
		commonDataHelper=new CommonDataHelper(getActivity());
		userDataHelper = new UserDataHelper();
		displayToolbar();
		// BLE API Initialization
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

		// Computed here because the renderer built later in initChart and setRenderingStyle
		// multiplies its sizes by this value.
		multiplicationFactor = getMultiplicationFactor();
		mPulsedataHelper = new PulseDataHelper(getActivity());
		// Private preferences holding the last connected device name, address, connection flag and
		// timestamp read by the connection status methods.
		sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
		// The digital font is used for the min and max SpO2 values; the regular font for the chart
		// text.
		mDigitalTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/digital-7.ttf");
		mrobotoTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		// Fills the status image and colour arrays before setInitialData needs them.
		initializeStatusColors();
		// initialize entire Overview
		initializeConnectionStatusVariables();

		// Initialize entire Datalist
		initializeDataListingVariables();
		// The two fixed rows: position 0 is the overview and position 1 the column header.
		// DEFAULT_SIZE is 2, and measurement rows are always appended after them.
		mPulseOxiItems.add(new PulseOxiItem(null, PulseOxiItem.OVERVIEW));
		mPulseOxiItems.add(new PulseOxiItem(null, PulseOxiItem.LIST_HEADER));
		mPulseOxiList = (ListView) pulseoxiFragment.findViewById(R.id.pulseOxiList);
		mPulseOxiList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listView, int i) {
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				// i is the first visible position; above 1 the in-list header row has scrolled
				// off, so the sticky header takes its place. The scroll-to-top image stays hidden
				// either way.
				if (i > 1) {
					mDataGridHeader.setVisibility(View.VISIBLE);
					imgScrollToTop.setVisibility(View.GONE);
				} else {
					mDataGridHeader.setVisibility(View.GONE);
					imgScrollToTop.setVisibility(View.GONE);
				}
			}
		});
		Log.d(TAG, "mPulseOxiItems" + mPulseOxiItems.toString());
		// The adapter shares mPulseOxiItems, so changes to that list show after
		// notifyDataSetChanged.
		mAdapter = new PulseOxiListAdapter(getActivity(), mPulseOxiItems);
		mPulseOxiList.setAdapter(mAdapter);
		// The first overview page fetch, started when the overview row is inflated, will then
		// update the overview.
		requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();
		return pulseoxiFragment;
	}

	/**
	 * Styles the activity toolbar for this screen: title, info button, profile picture or
	 * initials, back arrow, action bar colour and, on API 21 and above, the status bar colour.
	 */
	private void displayToolbar()
	{
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		ImageView infoBtn = (ImageView) toolbar.findViewById(R.id.ivInfo);
		infoBtn.setVisibility(View.VISIBLE);
		toolbar.setVisibility(View.VISIBLE);
		TextView titleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
		titleText.setText(getResources().getString(R.string.lblPulseOxi));
		titleText.setAllCaps(true);
		titleText.setTextColor(Color.WHITE);
		// The info button opens the settings info screen with a currentCheckpoint extra of 4.
		infoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SettingsInfoScreen.class);
				intent.putExtra("currentCheckpoint", 4);
				startActivity(intent);
			}
		});
		UserDetails currentUserDetails = userDataHelper.getCurrentUserDetails(Constants.USER_ID);
		String profilePic = commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);
		TextView initials = (TextView) toolbar.findViewById(R.id.initials);
		ImageView profileImage = (ImageView) toolbar.findViewById(R.id.ibProfile);
		// A stored picture string is turned into a bitmap and replaces the initials view.
		if (profilePic != null && !profilePic.equals("")) {
			profileImage.setImageBitmap(Utilities.StringToBitMap(profilePic));
			profileImage.setVisibility(View.VISIBLE);
			initials.setVisibility(View.GONE);
		} else {
			profileImage.setVisibility(View.GONE);
			initials.setVisibility(View.VISIBLE);
			// Both names must be non-empty; the initials are their first letters in upper case, so
			// first name "abc" and last name "xyz" show "AX". Otherwise the view shows "G".
			if (currentUserDetails.getFirstName() != null
					&& currentUserDetails.getLastName() != null
					&& !currentUserDetails.getLastName().equals("")
					&& !currentUserDetails.getFirstName().equals("")) {
				initials.setVisibility(View.VISIBLE);
				initials.setText(currentUserDetails.getFirstName().substring(0, 1).toUpperCase()
						+ currentUserDetails.getLastName().substring(0, 1).toUpperCase());
			} else {
				initials.setVisibility(View.VISIBLE);
				initials.setText("G");
			}
		}
		Typeface mRobotoBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
		if (toolbar != null) {
			titleText.setTypeface(mRobotoBold);
		}
		// The toolbar back arrow goes back through the activity while the fragment is still
		// attached.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null)
					getActivity().onBackPressed();
			}
		});
		((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.hfy_pulse)));
		// Throws if the activity has no support action bar.
		Objects.requireNonNull(((TabbedActivity) getActivity()).getSupportActionBar())
				.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white);
		((TabbedActivity) getActivity()).getSupportActionBar().setTitle("");

		// Status bar colour can only be set from API 21, which also needs the system-bar
		// background flag and no translucent status.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.hfy_pulse));
		}
	}

	/**
	 * The class which is used to hold the data of Overview and
	 * Datalist
	 */
	private class PulseOxiItem implements Comparable<PulseOxiItem> {
		// Holds no of views to be inflated
		public static final int NUMBER_OF_VIEWS = 3;
		// Holds the view for Overview
		public static final int OVERVIEW = 0;
		// Holds the view for List header
		public static final int LIST_HEADER = 1;
		// Holds the view for List items
		public static final int LIST = 2;
		// Holds the default size
		public static final int DEFAULT_SIZE = 2;
		// Holds the view type
		public int viewType = 0;
		// Holds the measurement info
		public POMeasurements measurement;

		/**
		 * Constructor to initialize the variable
		 * 
		 * @param measurement
		 *            : Holds the measurement info.
		 * @param viewType
		 *            : Holds the view.
		 */
		public PulseOxiItem(POMeasurements measurement, int viewType) {
			this.measurement = measurement;
			this.viewType = viewType;
		}

		/**
		 * For a LIST item as other, returns other's offset from the start date minus this item's,
		 * both in whole seconds, cut to int: offsets 3000 ms here and 5000 ms there give 5 - 3 =
		 * 2, so the item with the larger offset sorts first. Against an overview or header item it
		 * returns 1, placing this item after those rows.
		 */
		@Override
		public int compareTo(PulseOxiItem other) {
			if (other.viewType == LIST) {
				long diff = (long) (other.measurement.getDiffFromStartDate() / 1000)
						- measurement.getDiffFromStartDate() / 1000;
				return (int)(diff);
			} else {
				return 1;
			}
		}
	}
    /**
     * Needs mOverviewLayout inflated. The color list is made anew, so a second call (a newly
     * inflated overview row) still holds the ten gauge steps.
     */
    private void initializeOverviewVariables() {

        // Ten step colours, a band colour followed by white, matching setSteps(10) and the ten
        // weights and ranges below by index. The list is recreated so a second call does not grow
        // it.
        mStepsColorList = new ArrayList<Integer>();
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_pink_bp));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), com.obbetia.connect.healthmanager.core.R.color.white));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_orange_bp));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), com.obbetia.connect.healthmanager.core.R.color.white));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_yellow_bp));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), com.obbetia.connect.healthmanager.core.R.color.white));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_green_bp));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), com.obbetia.connect.healthmanager.core.R.color.white));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_green_bp));
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_green_bp));


        // The gauge spans SpO2 88 to 99.
        pulseGauge = (CustomGauge) mOverviewLayout.findViewById(R.id.pulseGauge);
        pulseGauge.setStartValue(88.0);
        pulseGauge.setEndValue(99.0);
        pulseGauge.setSteps(10);
        pulseGauge.setIsRoundCorner(true);
        pulseGauge.setStepsColorList(mStepsColorList);
        pulseGauge.setTotalWeight(100);

        // One weight per step in the same order as the colours; the bands weigh 12, 18, 17, 38 and
        // 10 and the separators 1 each, adding up to the total weight of 100 set above.
        List<Integer> weight = new ArrayList<>();

        weight.add(12);
        weight.add(1);
        weight.add(18);
        weight.add(1);
        weight.add(17);
        weight.add(1);
        weight.add(38);
        weight.add(1);
        weight.add(10);
        weight.add(1);

        pulseGauge.setWeightList(weight);
        // Starts at the gauge's start value, the same value shown when a record has no SpO2.
        pulseGauge.setValue(88.0);

        // One range per step, aligned with the weights: bands 88–89, 90–91, 92–93, 94–97 and
        // 98–99, each followed by a 0–0 entry for its separator.
        ArrayList<GaugeMultiRange> gaugeMultiRanges = new ArrayList<>();
        gaugeMultiRanges.add(new GaugeMultiRange(88.0, 89.0));
        gaugeMultiRanges.add(new GaugeMultiRange(0.0, 0.0));
        gaugeMultiRanges.add(new GaugeMultiRange(90.0, 91.0));
        gaugeMultiRanges.add(new GaugeMultiRange(0.0, 0.0));
        gaugeMultiRanges.add(new GaugeMultiRange(92.0, 93.0));
        gaugeMultiRanges.add(new GaugeMultiRange(0.0, 0.0));
        gaugeMultiRanges.add(new GaugeMultiRange(94.0, 97.0));
        gaugeMultiRanges.add(new GaugeMultiRange(0.0, 0.0));
        gaugeMultiRanges.add(new GaugeMultiRange(98.0, 99.0));
        gaugeMultiRanges.add(new GaugeMultiRange(0.0, 0.0));
        pulseGauge.setArrGaugeMultiRange(gaugeMultiRanges);

        steps = new ArrayList<>();
        tvPulseOxiCurrentDatestamp = (TextView) mOverviewLayout.findViewById(R.id.tvPulseOxiCurrentDatestamp);
        tvMeasurementTimestamp = (TextView) mOverviewLayout.findViewById(R.id.tvPulseOxiCurrentTimestamp);

        btnAddNewData = (ImageButton) mOverviewLayout.findViewById(R.id.btnAddNewData);
        imgShare = (ImageView) mOverviewLayout.findViewById(R.id.imgShare);
        // Tints the share icon with the pulse colour.
        imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChange(getActivity(), getResources().getColor(R.color.hfy_pulse)));
        txtShare = (TextView) mOverviewLayout.findViewById(R.id.txtShare);
        txtShare.setTextColor(getResources().getColor(R.color.hfy_pulse));
        rlShareView = (RelativeLayout) mOverviewLayout.findViewById(R.id.rlShareView);
        lnrShare = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrShare);

        // Both share views go to onClick, which checks the storage permission before sharing.
        imgShare.setOnClickListener(this);
        txtShare.setOnClickListener(this);

        includeHeader = (LinearLayout) mOverviewLayout.findViewById(R.id.includeHeader);

        // Share starts disabled and is enabled by setInitialData once a record is shown.
        handleShareView(false);

        tvSp02 = (TextView) mOverviewLayout.findViewById(R.id.tvSp02);
        tvCurrentspo2Value = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentspo2Value);

        pulsetext = (TextView) mOverviewLayout.findViewById(R.id.pulsetext);
        // This id is the big bubble's value view; setInitialData writes the average pulse into it.
        tvPulselbl = (TextView) mOverviewLayout.findViewById(R.id.lblBigBubbleHeaderValue);
        tvCurrentMinSpo2Value = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentMinSpo2Value);
        tvCurrentMaxSpo2Value = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentMaxSpo2Value);

        tvCurrentMinSpo2Text = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentMinSpo2Text);
        tvCurrentMaxSpo2Text = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentMaxSpo2Text);

        pulseoxi_range_text = (TextView) mOverviewLayout.findViewById(R.id.pulseoxi_range_text);

        imgPulseOxiPrevious = (ImageView) mOverviewLayout.findViewById(R.id.imgPulsePrevious);
        imgPulseOxiNext = (ImageView) mOverviewLayout.findViewById(R.id.imgPulseNext);

        layoutPulseOxiPrevious = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutPulseOxiPrevious);
        layoutPulseOxiNext = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutPulseOxiNext);

        lnrSpPulLabelsLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrSpPulLabelsLayout);

        lnrPulseGraphMainLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrPulseGraphMainLayout);

        // Status marker image; setInitialData moves it along the background image by SpO2 band.
        ivCurrentWHOPercentage = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentWHOPercent);
        ivCurrentWHOBackground = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentWHOBackground);

        // Min and max SpO2 use the digital font loaded in onCreateView.
        tvCurrentMaxSpo2Value.setTypeface(mDigitalTypeFace);
        tvCurrentMinSpo2Value.setTypeface(mDigitalTypeFace);

        // The arrows and the add button are handled by this fragment's onClick.
        btnAddNewData.setOnClickListener(this);
        layoutPulseOxiPrevious.setOnClickListener(this);
        layoutPulseOxiNext.setOnClickListener(this);

        lstPulseDate = new ArrayList<>();
        viewPagerTab = (ViewPager) mOverviewLayout.findViewById(R.id.viewpagertabs);
        //Show Range Labels
        pulseOxiRangeLabels(0);
        // Chart widget inherited from the base class; graphJsonDataList is its JSON data, rebuilt
        // by setXAxisLabels.
        graphView = (GraphView) mOverviewLayout.findViewById(R.id.graphView);
        graphJsonDataList = new ArrayList<>();
    }

    /**
     * Finds the connection status views and the sticky header outside the list, in the fragment's
     * root view. mDataGridHeader must be found before initializeStickyDataListVariable reads views
     * inside it.
     */
    private void initializeConnectionStatusVariables() {
        connectionStatusLayoutPulseOxi = (RelativeLayout) pulseoxiFragment.findViewById(R.id.connectionStatusLayoutPulseOxi);
        tvLastConnectedDeviceText = (TextView) pulseoxiFragment.findViewById(R.id.tvLastConnectedDeviceText);
        tvLastConnectedDeviceTimestamp = (TextView) pulseoxiFragment.findViewById(R.id.tvLastConnectedDeviceTimeStamp);
        imgLastConnectedDeviceIndicator = (ImageView) pulseoxiFragment.findViewById(R.id.imgConnectionIndicatorDevice);

        mDataGridHeader = (LinearLayout) pulseoxiFragment.findViewById(R.id.dataGridHeader);
        imgScrollToTop = (ImageView) pulseoxiFragment.findViewById(R.id.img_scroll_to_top);

        initializeStickyDataListVariable();

        // Hidden until the scroll listener shows it.
        mDataGridHeader.setVisibility(View.GONE);
        imgScrollToTop.setVisibility(View.GONE);
        imgScrollToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps back to position 0, the overview row.
                mPulseOxiList.setSelection(0);
            }
        });
    }

    /**
     * Looks up the sticky header's column titles and writes their texts.
     */
    private void initializeStickyDataListVariable() {
        tvPulseOXiDataListDateForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvPulseOxiDataListDate);
        tvPulseOXiDataListTimeForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvPulseOxiDataListTime);
        tvPulseOxiDataListDurationForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvPulseOxiDataListPulseValue);
        tvPulseOxiDataListspoavgForStickyHeader = (TextView)mDataGridHeader.findViewById(R.id.tvPulseOxiDataListspoavg);
        tvPulseOxiDataListPulseAvgForStickyHeader = (TextView)mDataGridHeader.findViewById(R.id.tvPulseOxiDataListPulseAvg);
        updateViewForStickyHeader();
    }
    /**
     * Runs when the adapter inflates the header row; finds its column titles inside
     * mDataHeaderLayout and writes their texts.
     */
    private void initializeDatalistVariables() {
        tvPulseOXiDataListDate = (TextView) mDataHeaderLayout.findViewById(R.id.tvPulseOxiDataListDate);
        tvPulseOxiDataListDuration = (TextView) mDataHeaderLayout.findViewById(R.id.tvPulseOxiDataListPulseValue);
        tvPulseOxiDataListspoavg = (TextView)mDataHeaderLayout.findViewById(R.id.tvPulseOxiDataListspoavg);
        tvPulseOxiDataListPulseAvg = (TextView)mDataHeaderLayout.findViewById(R.id.tvPulseOxiDataListPulseAvg);
updateViewForDataList();
    }
    /**
     * Inflates the "load more" footer. The click loads up to 50 older records in the current tab,
     * from the tab's start to one second before the last list row.
     */
    private void initializeDataListingVariables() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDatalistFooterview = inflater.inflate(R.layout.footer_layout, mPulseOxiList, false);
        mFooterButton = (TextView) mDatalistFooterview.findViewById(R.id.tvFooterView);

        mLayoutWhite = (LinearLayout) mDatalistFooterview.findViewById(R.id.layoutWhite);

        mDatalistFooterview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only acts when measurement rows exist after the two fixed rows.
                if (mPulseOxiItems.size() > PulseOxiItem.DEFAULT_SIZE) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    GraphDateClass graphDateClass = new GraphDateClass();

                    // Load the entries older than the last one shown, one second before it
                    final Calendar c = Calendar.getInstance();

                    try {
                        // The last list row is the oldest shown, and the new range ends one second
                        // before it so that row is not loaded again. A parse failure leaves the
                        // calendar at the current time.
                        c.setTime(sdf.parse(mPulseOxiItems.get(mPulseOxiItems.size() - 1).measurement.getStartTime()));
                        // The calendar is lenient, so second 0 minus 1 rolls back: 10:15:00
                        // becomes 10:14:59.
                        c.set(Calendar.SECOND, c.get(Calendar.SECOND) - 1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    graphDateClass.setEndDate(sdf.format(c.getTime()));
                    // The range starts at the current tab's start for the active period; "MONTH"
                    // is upper case because that is the text the mode spinner stores.
                    if (currentGraphModeText.equals("Day")) {
                        graphDateClass.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("Week")) {
                        graphDateClass.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("MONTH")) {
                        graphDateClass.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("Year")) {
                        graphDateClass.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());
                    }
                    // Only starts when both ends are set and non-empty; the task appends the rows
                    // and removes the footer once all counted rows are shown.
                    if (graphDateClass.getStartDate() != null && graphDateClass.getEndDate() != null) {
                        if (!graphDateClass.getStartDate().equals("") && !graphDateClass.getEndDate().equals("")) {

                            new FetchPulseOxiMeasurementTaskForDatalistByDate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDateClass);

                        }
                    }

                }
            }
        });
    }

    /**
     * INITIALIZE MEMBERS
     */
    private void initializeGraphVariables() {
        // The labels must be filled before the spinner adapters below wrap these arrays.
        initializeGraphArray();
        graphDateClassesForDay = new ArrayList<>();
        graphDateClassesForWeek = new ArrayList<>();
        graphDateClassesForMonth = new ArrayList<>();
        graphDateClassesForYear = new ArrayList<>();

        graphLayout = mOverviewLayout.findViewById(R.id.graphLayout);
        mTabLayout = mOverviewLayout.findViewById(R.id.slidingTabsPulseOxi);
        // Selecting a tab reloads that tab's list and chart through selectTab.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = Integer.valueOf(tab.getPosition());
                selectTab(currentTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A reselected tab reloads only after a record or data update, then clears both
                // flags.
                if (isRecordDateUpdated || isRecordUpdatedForGraphAndDatalist) {
                    selectTab(currentTab);
                    isRecordDateUpdated = false;
                    isRecordUpdatedForGraphAndDatalist = false;
                }
            }
        });
        spinnerPulseOxiGraphMode = mOverviewLayout.findViewById(R.id.spinnerPulseOxiGraphMode);
        spinnerPulseOxiGraphType = mOverviewLayout.findViewById(R.id.spinnerPulseOxiGraphType);

        tvpulsemin = (TextView)mOverviewLayout.findViewById(R.id.tvpulsemin);
        tvpulsemin.setText(getResources().getString(R.string.Pulse_bpm));



        // The adapters wrap mGraphMode and mGraphType directly, so updateViewForGraph rewrites the
        // arrays and only needs to notify.
        spinnerPulseOxiGraphModeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_graph_mode_pulseoximeter, mGraphMode);
        spinnerPulseOxiGraphTypeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_graph_type, mGraphType);
        spinnerPulseOxiGraphMode.setAdapter(spinnerPulseOxiGraphModeAdapter);
        spinnerPulseOxiGraphType.setAdapter(spinnerPulseOxiGraphTypeAdapter);
        // Builds the chart and queues the first Week tab load.
        initializeChart();
        spinnerPulseOxiGraphMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first callback consumes isFirstTime and moves the spinner to index 1 (Week);
                // that selection fires again and then loads Week. The graph type spinner shares
                // this flag.
                if (!isFirstTime) {
                    if (i == 0) {
                        // Day Graph
                        currentGraphType = "Day";
                        currentGraphModeText = "Day";
                        currentGraphMode = 0;
                        // These lines set isGraphReset and currentGraph, and change
                        // currentGraphMode from 0 to -1, before the fetch task below starts.
                        isGraphReset = true;
                        currentGraph = "Day";
                        currentGraphMode = -1;
                    } else if (i == 1) {
                        // Week Graph
                        currentGraphType = "Day";
                        currentGraphModeText = "Week";
                        currentGraphMode = 1;
                        // As in the Day branch, currentGraphMode moves from 1 to -1.
                        isGraphReset = true;
                        currentGraph = "Week";
                        currentGraphMode = -1;
                    } else if (i == 2) {
                        // Month Graph
                        currentGraphType = "Day";
                        currentGraphModeText = "MONTH";
                        currentGraphMode = 2;
                        // As in the Day branch, currentGraphMode moves from 2 to -1.
                        isGraphReset = true;
                        currentGraph = "MONTH";
                        currentGraphMode = -1;
                    } else if (i == 3) {
                        // Year Graph
                        currentGraphType = "MONTH";
                        currentGraphModeText = "Year";
                        currentGraphMode = 3;
                        // For Year, currentGraphMode moves from 3 to 2, not to -1 as the other
                        // modes do.
                        isGraphReset = true;
                        currentGraph = "Year";
                        currentGraphMode = 2;
                    }
                    // Query arguments are the type and the period, e.g. Year gives {"MONTH",
                    // "Year"}. The pair is wrapped in a String[][] because the task's parameter
                    // type is String[].
                    String[] params = {currentGraphType, currentGraphModeText};
                    new FetchGraphMeasurementTask()
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{params});
                } else {
                    isFirstTime = false;
                    spinnerPulseOxiGraphMode.setSelection(1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Index 0 shows SpO2 only, index 1 SpO2 with pulse; either redraws the current tab from
        // scratch through fillData.
        spinnerPulseOxiGraphType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!isFirstTime) {
                    if (i == 0) {
                        currentSelectedGraph = "SpO2 in %";
                    } else if (i == 1) {
                        currentSelectedGraph = "SpO2 in % + Pulse";
                    }
                    isGraphReset = true;
                    fillData(currentSelectedGraph);
                } else {
                    // The first callback of this spinner does the same first-time handling as the
                    // mode spinner.
                    spinnerPulseOxiGraphMode.setSelection(1);
                    isFirstTime = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Reads the spinner labels from string resources; called again on a language change, so the
     * spinners can show the new texts.
     */
    private void initializeGraphArray() {
        mGraphMode[0] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Day);
        mGraphMode[1] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Week);
        mGraphMode[2] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Month);
        mGraphMode[3] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Year);

        String sin = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PO60_SpO2_in_Percentage);
        mGraphType[0] = sin;
        // The second type label is the first one plus " + " and the localized pulse label.
        mGraphType[1] = sin + " + " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Type_Pulse);
    }

    /**
     * First builds or re-adds the chart view, then queues the Week tab load.
     */
    private void initializeChart() {
        initializeChartOld();
        loadPostChart();
    }

    /**
     * Sets the same Week state as the mode spinner's Week choice and starts
     * FetchGraphMeasurementTask, which rebuilds the tabs and then fills the chart.
     */
    private void loadPostChart() {
        currentGraphModeText = "Week";
        currentGraphMode = 1;
        isGraphReset = true;
        currentGraph = "Week";
        currentGraphMode = -1;
        String[] params = {currentGraphType, "Week"};
        new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{params});
    }

    // Old code to load chart
    private void initializeChartOld() {
        // When no chart exists yet, the dataset and renderer are built first, since
        // getLineChartView needs them.
        if (mChart == null) {
            loadChart();
        }
        mChart = ChartFactory.getLineChartView(getActivity(), mDataset, mRenderer);
        if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.HONEYCOMB) {
            // The chart is drawn with a software layer on API 11 and above.
            mChart.setLayerType(
                    android.view.View.LAYER_TYPE_SOFTWARE, null);
        }
        mChart.setBackgroundResource(com.obbetia.connect.healthmanager.core.R.color.ilink_white);
        // Widens the touch area for picking a point to 20.
        mRenderer.setSelectableBuffer(20);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The chart fills graphLayout inside the overview row.
        graphLayout.addView(mChart, params);
    }

    /**
     * Builds the series and renderers, styles the renderer, then queues the Week tab load.
     */
    public void loadChart() {
        initChart();
        setRenderingStyle();
        loadPostChart();
    }

    /**
     * Creates the dataset with spo2Series at index 0 and pulseSeries at index 1, and adds their
     * renderers to mRenderer in the same order so each renderer draws the series at its index.
     * Line width is twice the scale factor, e.g. 6.75 on a 1080-pixel-wide screen.
     */
    public void initChart() {
        mDataset = new XYMultipleSeriesDataset();
        mDiastolicSeries = new TimeSeries("Diastolic");
        mSystolicSeries = new TimeSeries("Systolic");
        mPulseSeries = new TimeSeries("Pulse");
        spo2Series = new TimeSeries("SpO2");
        pulseSeries = new TimeSeries("Pulse");
        SeriesItem seriesItemPulseOxi = new SeriesItem();
        seriesItemPulseOxi.setType(1);
        seriesItemPulseOxi.setText(getResources().getString(R.string.lblPulseSpo));
        seriesItemPulseOxi.setColor(ContextCompat.getColor(getActivity(),R.color.hfy_pulse));
        seriesItemPulseOxi.setTextSize(getResources().getDimension(R.dimen.graph_axis_text));
        SeriesItem seriesItemPulse = new SeriesItem();
        seriesItemPulse.setType(1);
        seriesItemPulse.setText("");
        seriesItemPulse.setColor(ContextCompat.getColor(getActivity(),R.color.pulse_graph_indicator));
        seriesItemPulse.setTextSize(getResources().getDimension(R.dimen.graph_axis_text));
        mDataset.addSeries(spo2Series);
        mDataset.addSeries(pulseSeries);
        mRenderer = new XYMultipleSeriesRenderer();
        spo2Renderer = new XYSeriesRenderer();
        spo2Renderer.setPointStyle(PointStyle.CIRCLE);
        spo2Renderer.setFillPoints(true);
        spo2Renderer.setLineWidth(2 * multiplicationFactor);
        spo2Renderer.setColor(ContextCompat.getColor(getActivity(),R.color.hfy_pulse));
        mRenderer.addSeriesRenderer(spo2Renderer);
        pulseRenderer = new XYSeriesRenderer();
        pulseRenderer.setPointStyle(PointStyle.CIRCLE);
        pulseRenderer.setFillPoints(true);
        pulseRenderer.setLineWidth(2 * multiplicationFactor);
        pulseRenderer.setColor(ContextCompat.getColor(getActivity(),R.color.pulse_graph_indicator));
        mRenderer.addSeriesRenderer(pulseRenderer);
    }

    /**
     * Styles the chart: white background, grid and label colours, no pan, zoom or legend,
     * alternate background lines and sizes scaled by multiplicationFactor. The top margin is 10 or
     * 15 times the factor, depending on Constants.multiplicationFactor being 1, and the left
     * margin 40 times the factor, e.g. 90 pixels for a factor of 2.25.
     */
    public void setRenderingStyle() {
        mRenderer.setShowSeriesItems(false);
        mRenderer.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white));
        mRenderer.setMarginsColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white));
        mRenderer.setGridColor(getResources().getColor(R.color.graph_grid));
        mRenderer.setShowCustomTextGridY(true);
        mRenderer.setAntialiasing(true);
        mRenderer.setPanEnabled(false, false);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.setZoomButtonsVisible(false);
        mRenderer.setXLabelsColor(getResources().getColor(R.color.graph_axis_text));
        mRenderer.setYLabelsColor(0, getResources().getColor(R.color.graph_axis_text));
        mRenderer.setLabelsColor(getResources().getColor(R.color.graph_axis_text));
        mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setPointSize(getResources().getDimension(R.dimen.graph_data_point));
        mRenderer.setInScroll(true);
        mRenderer.setShowLegend(false);
        mRenderer.setLabelsTextSize(getResources().getDimension(R.dimen.graph_axis_text));
        mRenderer.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_text));
        mRenderer.setChartTitleTextSize(8 * multiplicationFactor);
        if (Constants.multiplicationFactor == 1)
            mRenderer.setMargins(new int[]{(int) (10 * multiplicationFactor), (int) (40 * multiplicationFactor), 0, 0});
        else {
            mRenderer.setMargins(new int[]{(int) (15 * multiplicationFactor), (int) (40 * multiplicationFactor), 0, 0});
        }
        mRenderer.setShowTickMarks(false);
        mRenderer.setShowAnnotations(false);
        mRenderer.setYLabelsVerticalPadding(-2 * multiplicationFactor);
        mRenderer.setMultiplicationFactor(multiplicationFactor);
        mRenderer.setShowAlternateLines(true);
        mRenderer.setAlternateLineHeight(20 * multiplicationFactor);
        mRenderer.setAlternateLabelBackgroundColor(getResources().getColor(R.color.graph_alternate_line));
        mRenderer.setTextTypeface(mrobotoTypeFace);
    }

    /**
     * Works out the yyyy-MM-dd start and end of the current tab for the active period and starts
     * FetchGraphDataTask with them. Parsing and formatting the stored dates drops any time part.
     * If a parse fails, the strings stay empty and nothing is fetched.
     */
    public void fillData(String currentSelectedGraph) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String sDate = "", eDate = "";

        if (currentGraphModeText.equals("Day")) {
            if (graphDateClassesForDay != null && graphDateClassesForDay.size() > 0) {
                try {
                    sDate = simpleDateFormat.format(simpleDateFormat.parse(graphDateClassesForDay.get(currentTab).getStartDate()));
                    eDate = simpleDateFormat.format(simpleDateFormat.parse(graphDateClassesForDay.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // With no Day tabs the range is just today.
                eDate = sDate = simpleDateFormat.format(Calendar.getInstance().getTime());
            }
        } else if (currentGraphModeText.equals("Week")) {
            if (graphDateClassesForWeek != null && graphDateClassesForWeek.size() > 0) {
                try {
                    sDate = simpleDateFormat.format(simpleDateFormat.parse(graphDateClassesForWeek.get(currentTab).getStartDate()));
                    eDate = simpleDateFormat.format(simpleDateFormat.parse(graphDateClassesForWeek.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                eDate = simpleDateFormat.format(calendar.getTime());
                // With no Week tabs the range is today and the seven days before; the calendar is
                // lenient, so day 3 minus 7 gives the 27th of a preceding 31-day month.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 7);
                sDate = simpleDateFormat.format(calendar.getTime());
            }
        } else if (currentGraphModeText.equals("MONTH")) {
            if (graphDateClassesForMonth != null && graphDateClassesForMonth.size() > 0) {
                try {
                    sDate = simpleDateFormat.format(simpleDateFormat.parse(graphDateClassesForMonth.get(currentTab).getStartDate()));
                    eDate = simpleDateFormat.format(simpleDateFormat.parse(graphDateClassesForMonth.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // With no Month tabs the range is the first to the last day of the current month.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                eDate = simpleDateFormat.format(calendar.getTime());
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                sDate = simpleDateFormat.format(calendar.getTime());
            }
        } else if (currentGraphModeText.equals("Year")) {
            if (graphDateClassesForYear != null && graphDateClassesForYear.size() > 0) {
                try {
                    sDate = simpleDateFormat.format(simpleDateFormat.parse(graphDateClassesForYear.get(currentTab).getStartDate()));
                    eDate = simpleDateFormat.format(simpleDateFormat.parse(graphDateClassesForYear.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                // With no Year tabs the range is the first of January to the last of December of
                // the current year; the month maximum is 11, December.
                calendar.set(Calendar.MONTH, calendar.getActualMaximum(Calendar.MONTH));
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                eDate = simpleDateFormat.format(calendar.getTime());
                calendar.set(Calendar.MONTH, calendar.getActualMinimum(Calendar.MONTH));
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                sDate = simpleDateFormat.format(calendar.getTime());
            }
        }
        if (!sDate.equals("") && !eDate.equals("")) {
            // The request carries the period name and currentGraphMode, which the helper uses to
            // choose how points are grouped.
            GraphDataClass graphDataClass = new GraphDataClass();
            graphDataClass.setType(currentGraphModeText);
            graphDataClass.setCurrentGraphMode(currentGraphMode);
            graphDataClass.setStartDate(sDate);
            graphDataClass.setEndDate(eDate);
            new FetchGraphDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDataClass);
        }
    }

    /**
     * Fills the SpO2 and pulse series, sets the x-axis labels and builds the JSON graph data.
     *
     * @param points       the measured points, newest last
     * @param strGraphName the graph period ("Day", "Week", "MONTH" or "Year")
     */
    public void setXAxisLabels(ArrayList<PulseOxiGraphData> points, String strGraphName) {
        // The loop walks the points from the last index back to 0. The first point handled sets
        // current and each later one overwrites xAxisTodayDate, so current ends as the last list
        // element's date and xAxisTodayDate as the first's.
        int j = points.size() - 1;
        // Labels from the previous tab are removed before new ones are added.
        mRenderer.clearXTextLabels();
        graphDataList = new ArrayList<>();
        // Day points with their exact hour time, later merged into the hourly slots.
        ArrayList<com.cydezo.healthcoach.widget.models.GraphData> arrGraphData = new ArrayList<com.cydezo.healthcoach.widget.models.GraphData>();
        int count = 1;
        Date current = null, xAxisDate = null, xAxisTodayDate = null;
        // Only the Day branch below sets this back to true.
        isDayMode = false;
        for (int i = j; i >= 0; i--) {
            PulseOxiGraphData data = points.get(i);
            Date date = null;
            try {

                if (strGraphName.equals("Year")) {
                    // Year with mode 2 or -1 holds monthly points: each is placed on the first of
                    // its month, and only rows with day duration 0 are plotted. One label from
                    // that day becomes the point's slot in graphDataList.
                    if (currentGraphMode == 2 || currentGraphMode == -1) {
                        date = new SimpleDateFormat("MM-yyyy", Locale.getDefault()).parse(data.getMonth() + "-" + data.getYear());
                        if (data.getDayDuration() == 0) {
                            spo2Series.add(date, data.getSpo2());
                            pulseSeries.add(date, data.getPulse());
                        }
                        List<Long> generateTimeLables = GraphUtilities.generateDateLables(date, date, 24 * 60 * 60 * (long) 1000, 24 * 60 * 60 * (long) 1000);
                        graphDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(generateTimeLables.get(0), data.getSpo2(), data.getPulse()));
                    } else if (currentGraphMode == 3) {
                        List<Date> yearsStartEndDate = GraphUtilities.getYearsStartEndDate(data.getYear());
                        if (data.getDayDuration() == 0) {
                            spo2Series.add(yearsStartEndDate.get(0), data.getSpo2());
                            pulseSeries.add(yearsStartEndDate.get(0), data.getPulse());
                        }
                        date = yearsStartEndDate.get(0);
                    } else if (currentGraphMode == 4) {
                        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        date = dateTimeFormat.parse(data.getDate() + " " + mPulsedataHelper.getDayDurationTime(data.getDayDuration()));
                        if (data.getDayDuration() != 0) {
                            spo2Series.add(date, data.getSpo2());
                            pulseSeries.add(date, data.getPulse());
                        }
                        date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(data.getDate());
                    } else {
                        date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(data.getDate());
                        if (data.getDayDuration() == 0) {
                            spo2Series.add(date, data.getSpo2());
                            pulseSeries.add(date, data.getPulse());
                        }
                    }
                } else if (strGraphName.equals("Day") || strGraphName.equals("Week") || strGraphName.equals("MONTH")) {
                    // For Day, Week and Month with mode 2 or 3, points go on the first of the
                    // month or the start of the year, as in the Year branch.
                    if (currentGraphMode == 2) {
                        date = new SimpleDateFormat("MM-yyyy", Locale.getDefault()).parse(data.getMonth() + "-" + data.getYear());
                        if (data.getDayDuration() == 0) {
                            spo2Series.add(date, data.getSpo2());
                            pulseSeries.add(date, data.getPulse());
                        }
                    } else if (currentGraphMode == 3) {
                        List<Date> yearsStartEndDate = GraphUtilities.getYearsStartEndDate(data.getYear());
                        if (data.getDayDuration() == 0) {
                            spo2Series.add(yearsStartEndDate.get(0), data.getSpo2());
                            pulseSeries.add(yearsStartEndDate.get(0), data.getPulse());
                        }
                        date = yearsStartEndDate.get(0);
                    } else if (currentGraphMode == 4) {
                        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        date = dateTimeFormat.parse(data.getDate() + " " + mPulsedataHelper.getDayDurationTime(data.getDayDuration()));
                        if (data.getDayDuration() != 0) {
                            spo2Series.add(date, data.getSpo2());
                            pulseSeries.add(date, data.getPulse());
                        }
                        date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(data.getDate());
                    } else {
                        date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(data.getDate());
                        // Day view: the point goes on its day at the stored hour, e.g. hour 14
                        // becomes 14:00:00, and is plotted whatever its day duration.
                        // graphDataList is rebuilt each time as that day's empty time slots, and
                        // the real points wait in arrGraphData.
                        if (strGraphName.equals("Day")) {
                            SimpleDateFormat mdDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                            Calendar calendar = Calendar.getInstance();
                            Date dateForRealList = date;
                            calendar.setTime(dateForRealList);
                            calendar.set(Calendar.HOUR_OF_DAY, data.getHour());
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            Date dateFrom = calendar.getTime();
                            date = dateFrom;
                            spo2Series.add(date, data.getSpo2());
                            pulseSeries.add(date, data.getPulse());
                            xAxisDate = dateForRealList;
                            arrGraphData.add(new com.cydezo.healthcoach.widget.models.GraphData(date.getTime(), data.getSpo2(), data.getPulse()));

                            List<Long> generateTimeLables = GraphUtilities.generateTimeLables(dateForRealList, dateForRealList, 24 * 60 * 60 * (long) 1000,
                                    24 * 60 * 60 * (long) 1000);
                            graphDataList = new ArrayList<>();
                            for (Long lables : generateTimeLables) {
                                graphDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(lables, 0.0));
                            }
                            // Tells the base class the chart shows a single day.
                            isDayMode = true;

                        } else {
                            // Week and Month plot only rows with day duration 0, each as one slot
                            // on its day.
                            if (data.getDayDuration() == 0) {
                                spo2Series.add(date, data.getSpo2());
                                pulseSeries.add(date, data.getPulse());
                            }
                            date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(data.getDate());
                            List<Long> generateTimeLables = GraphUtilities.generateDateLables(date, date, 24 * 60 * 60 * (long) 1000,
                                    24 * 60 * 60 * (long) 1000);
                            graphDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(generateTimeLables.get(0), data.getSpo2(), data.getPulse()));
                        }
                    }
                }

                // only points handled without error count as first or latest date
                if (count == 1) {
                    current = date;
                } else {
                    xAxisTodayDate = date;
                }
            } catch (Exception e1) {
                Log.e(TAG, "setXAxisLabels()", e1);
                log.error("setXAxisLabels() - ", e1);
            }
            count++;
        }

        // With one point the range end is its own date; otherwise it is the first list element's
        // date, the last one handled by the loop.
        Date datetotal = j == 0 ? current : xAxisTodayDate;
        // Label spacing in ms by mode: one day by default, 31 days for 2, 7 days for 1 and 372
        // days for 3.
        long val = 24 * 60 * 60 * (long) 1000;

        if (currentGraphMode == 2) {
            val = 31 * 24 * 60 * 60 * (long) 1000;
        } else if (currentGraphMode == 1) {
            val = 7 * 24 * 60 * 60 * (long) 1000;
        } else if (currentGraphMode == 3) {
            val = 372 * 24 * 60 * 60 * (long) 1000;
        }

        // Each real Day point replaces the empty slot with exactly the same millisecond time; a
        // point at 14:00:00 fills the 14:00 slot, and slots without a point keep 0.
        if (strGraphName.equals("Day")) {

            List<Long> generateTimeLables = GraphUtilities.generateTimeLables(xAxisDate, xAxisDate, 24 * 60 * 60 * (long) 1000,
                    24 * 60 * 60 * (long) 1000);
            for (int m = 0; m < graphDataList.size(); m++) {
                for (int k = 0; k < arrGraphData.size(); k++) {
                    if (arrGraphData.get(k).date == graphDataList.get(m).date) {
                        graphDataList.set(m, new com.cydezo.healthcoach.widget.models.GraphData(generateTimeLables.get(m), arrGraphData.get(k).spo2Value, arrGraphData.get(k).pulseValue));
                    }
                }
            }
        }
        ArrayList<com.cydezo.healthcoach.widget.models.GraphData> arrGraphDateClass = new ArrayList<com.cydezo.healthcoach.widget.models.GraphData>();
        SimpleDateFormat format = null;
        List<Long> generateTimeLables = new ArrayList<Long>();
        // x labels and empty slots are built only when isGraphReset is set; otherwise
        // arrGraphDateClass stays empty.
        if (currentGraph.equals("Day")) {

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date faDate = null;

            if (isGraphReset) {
                isGraphReset = false;
                try {
                    // Reduces the range end to midnight of its day.
                    faDate = format1.parse(format1.format(datetotal));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }
                generateTimeLables = GraphUtilities.generateTimeLables(current, faDate, 24 * 60 * 60 * (long) 1000, val);
                format = new SimpleDateFormat("HH:mm".replace("yyyy", "yy"), Locale.getDefault());
                // Every sixth label gets a time and the others stay blank: with 25 labels, indexes
                // 0, 6, 12 and 18 show a time and index 24, the last, shows 24:00.
                for (int i = 0; i < generateTimeLables.size(); i++) {
                    if (i % 6 == 0) {
                        // the last label closes the day
                        if (i == generateTimeLables.size() - 1)
                            mRenderer.addXTextLabel(generateTimeLables.get(i), "24:00");
                        else
                            mRenderer.addXTextLabel(generateTimeLables.get(i), format.format(new Date(generateTimeLables.get(i))));
                    } else {
                        mRenderer.addXTextLabel(generateTimeLables.get(i), "");
                    }
                }
                for (Long lables : generateTimeLables) {
                    arrGraphDateClass.add(new com.cydezo.healthcoach.widget.models.GraphData(lables, 0.0, 0.0));
                }
                stepSkipFromX = 5;
                xGapCalculate = 0;
                if (!isNotificationReceived) {
                    // The x axis is widened on each side by 24×60×60×100 ms, 8,640,000 ms or 2.4
                    // hours.
                    mRenderer.setXAxisMin(generateTimeLables.get(0) - (1 * 24 * 60 * 60 * (long) 100));
                    mRenderer.setXAxisMax(generateTimeLables.get(generateTimeLables.size() - 1) + 24 * 60 * 60 * (long) 100);
                }
            }
        } else if (currentGraph.equals("Week")) {

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            Date mStartDate = null;
            Date mEndEndDate = null;
            if (isGraphReset) {
                isGraphReset = false;

                try {
                    // The Week range comes from the current Week tab, so graphDateClassesForWeek
                    // must hold currentTab.
                    mStartDate = format1.parse(graphDateClassesForWeek.get(currentTab).getStartDate());
                    mEndEndDate = format1.parse(graphDateClassesForWeek.get(currentTab).getEndDate());
                    generateTimeLables = GraphUtilities.generateDateLables(mStartDate, mEndEndDate, 7 * 24 * 60 * 60 * (long) 1000, val);
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }
                // For the yyyy-MM-dd setting the label is the part after the year, "MM-dd"; every
                // other setting shows short weekday names.
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    format = new SimpleDateFormat(Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()).replace("yyyy", "yy"),
                            Locale.getDefault());
                } else {
                    format = new SimpleDateFormat("EEE", Locale.getDefault());
                }
                // When Constants.multiplicationFactor is 1.0, every other label is left blank to
                // save width.
                if (Constants.multiplicationFactor == 1.0) {
                    for (int i = 0; i < generateTimeLables.size(); i++) {
                        if (i % 2 == 0) {
                            mRenderer.addXTextLabel(generateTimeLables.get(i), format.format(new Date(generateTimeLables.get(i))));
                        } else {
                            mRenderer.addXTextLabel(generateTimeLables.get(i), "");
                        }
                    }
                } else {
                    for (long lables : generateTimeLables) {
                        Log.d("Week Labels", lables + " " + format.format(new Date(lables)));
                        mRenderer.addXTextLabel(lables, format.format(new Date(lables)));
                    }
                }
                // Half a day of padding on each side, 43,200,000 ms.
                mRenderer.setXAxisMin(mStartDate.getTime() - (12 * 60 * 60 * 1000));
                mRenderer.setXAxisMax(mEndEndDate.getTime() + (12 * 60 * 60 * 1000));
                stepSkipFromX = 0;
                xGapCalculate = Constants.multiplicationFactor == 1.0 ? 2 : 0;

                for (long lables : generateTimeLables) {
                    arrGraphDateClass.add(new com.cydezo.healthcoach.widget.models.GraphData(lables, 0.0, 0.0));
                }
            }
        } else if (currentGraph.equals("MONTH")) {
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            Date mStartDate = null;
            Date mEndEndDate = null;

            if (isGraphReset) {
                isGraphReset = false;
                Calendar cal = Calendar.getInstance();
                try {
                    // The Month range ends at the tab's end and starts that many days earlier,
                    // where the count is the length of the start month: an end on day 30 with a
                    // 30-day start month gives 30 − 30 + 1, day 1.
                    mStartDate = format1.parse(graphDateClassesForMonth.get(currentTab).getStartDate());
                    mEndEndDate = format1.parse(graphDateClassesForMonth.get(currentTab).getEndDate());

                    cal.setTime(mStartDate);
                    int firstDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

                    cal.setTime(mEndEndDate);
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DATE) - firstDay + 1);
                    mStartDate = cal.getTime();

                    generateTimeLables = GraphUtilities.generateDateLables(mStartDate, mEndEndDate, 31 * 24 * 60 * 60 * (long) 1000, val);
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                String dateFormat;
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd"))
                    dateFormat = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                else {
                    // Other date settings use their first five pattern characters, e.g. "dd.MM"
                    // from "dd.MM.yyyy".
                    dateFormat = Constants.DATE_FORMAT.substring(0, 5);
                }
                format = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"), Locale.getDefault());
                for (int i = 0; i < generateTimeLables.size(); i++) {
                    // Every seventh label gets a date and the others stay blank.
                    if (i % 7 == 0) {
                        mRenderer.addXTextLabel(generateTimeLables.get(i), format.format(new Date(generateTimeLables.get(i))));
                    } else {
                        mRenderer.addXTextLabel(generateTimeLables.get(i), "");
                    }
                }
                // Three days of padding on each side, 259,200,000 ms.
                mRenderer.setXAxisMin(mStartDate.getTime() - (3 * 24 * 60 * 60 * 1000));
                mRenderer.setXAxisMax(mEndEndDate.getTime() + (3 * 24 * 60 * 60 * 1000));
                stepSkipFromX = 6;
                xGapCalculate = 0;

                for (long lables : generateTimeLables) {
                    arrGraphDateClass.add(new com.cydezo.healthcoach.widget.models.GraphData(lables, 0.0, 0.0));
                }
            }
        } else if (currentGraph.equals("Year")) {
            String dateFormat;
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            Date mStartDate = null;
            Date mEndEndDate = null;

            if (isGraphReset) {
                isGraphReset = false;
                Calendar cal = Calendar.getInstance();
                try {
                    // The Year range runs from the tab's start to the first day of the tab's end
                    // month.
                    mStartDate = format1.parse(graphDateClassesForYear.get(currentTab).getStartDate());
                    cal.setTime(format1.parse(graphDateClassesForYear.get(currentTab).getEndDate()));
                    int firstDay = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
                    cal.set(Calendar.DAY_OF_MONTH, firstDay);
                    mEndEndDate = cal.getTime();

                    generateTimeLables = GraphUtilities.generateDateLables(mStartDate, mEndEndDate, 31 * 24 * 60 * 60 * (long) 1000, val);
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                dateFormat = GraphDatalistHelper.getYearFormat(0, 2, 0); // year label format
                format = new SimpleDateFormat(dateFormat, Locale.getDefault());
                for (int i = 0; i < generateTimeLables.size(); i++) {
                    mRenderer.addXTextLabel(generateTimeLables.get(i), format.format(new Date(generateTimeLables.get(i))));
                }
                // One 31-day month of padding on each side, computed as long.
                mRenderer.setXAxisMin(mStartDate.getTime() - (31 * 24 * 60 * 60 * (long) 1000));
                mRenderer.setXAxisMax(mEndEndDate.getTime() + (31 * 24 * 60 * 60 * (long) 1000));
                stepSkipFromX = 0;
                xGapCalculate = 0;

                for (long lables : generateTimeLables) {
                    arrGraphDateClass.add(new com.cydezo.healthcoach.widget.models.GraphData(lables, 0.0, 0.0));
                }
            }
        }
        // Asks for no automatic x labels, so only the text labels added above appear.
        mRenderer.setXLabels(0);
        // Day slots are taken as they are when no reset slots were built. Otherwise each empty
        // slot is filled from graphDataList by equal date, and unmatched slots stay 0.0.
        if (strGraphName.equals("Day") && arrGraphDateClass.isEmpty())
            arrGraphDateClass.addAll(graphDataList);
        else {
            for (int m = 0; m < arrGraphDateClass.size(); m++) {
                for (int k = 0; k < graphDataList.size(); k++) {
                    if (arrGraphDateClass.get(m).date == graphDataList.get(k).date) {
                        arrGraphDateClass.set(m, new com.cydezo.healthcoach.widget.models.GraphData(graphDataList.get(k).date, graphDataList.get(k).spo2Value, graphDataList.get(k).pulseValue));
                    }
                }
            }
        }

        // Builds two JSON arrays of {"X": label, "Yvalue": value}, one for SpO2 and one for pulse,
        // one object per slot. In the Day view the last slot is labelled 24:00.
        strGraphData = "";
        strGraphDataSecond = "";
        JSONArray fieldArray = new JSONArray();
        JSONArray pulseArray = new JSONArray();

        for (int i = 0; i < arrGraphDateClass.size(); i++) {
            JSONObject dataObject = new JSONObject();
            JSONObject pulseObject = new JSONObject();
            try {
                dataObject.put("X", ((strGraphName.equals("Day") && i == (arrGraphDateClass.size() - 1)) ? "24:00" : format.format(new Date(arrGraphDateClass.get(i).date))));
                dataObject.put("Yvalue", arrGraphDateClass.get(i).spo2Value);

                fieldArray.put(dataObject);

                pulseObject.put("X", ((strGraphName.equals("Day") && i == (arrGraphDateClass.size() - 1)) ? "24:00" : format.format(new Date(arrGraphDateClass.get(i).date))));
                pulseObject.put("Yvalue", arrGraphDateClass.get(i).pulseValue);
                pulseArray.put(pulseObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // org.json writes "/" as "\/", so backslashes are stripped: a label 3/4 serialized as 3\/4
        // reads 3/4 again.
        strGraphData = fieldArray.toString().replace("\\", "");
        strGraphDataSecond = pulseArray.toString().replace("\\", "");

        // Index 0 holds the SpO2 series and index 1 the pulse series for the graph view.
        graphJsonDataList = new ArrayList<>();

        try {
            graphJsonDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(new JSONArray(strGraphData)));
            graphJsonDataList.add(new com.cydezo.healthcoach.widget.models.GraphData(new JSONArray(strGraphDataSecond)));
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    /**
     * Arguments for one overview page query: the record id to start from (-1 for none), a
     * "yyyy-MM-dd HH:mm:ss" time bound and the page size.
     */
    private class MeasurementParam {
        private int id, limit;
        private String measurementTime;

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
     * Sets the y axis from the SpO2 and pulse values together, so both lines fit one scale. The
     * helper returns a rounded min, max and label gap; the axis runs from the data minimum minus
     * the gap, but not below 0, to the maximum plus the gap. A min of 60, max of 100 and gap of 10
     * ask for (100 − 60) / 10 = 4 labels.
     */
    public void setYAxisLabels(ArrayList<PulseOxiGraphData> list, String where) {
        if (list.size() > 0) {
            List<Double> lst = new ArrayList<>();
            for (PulseOxiGraphData data : list) {
                lst.add(data.getSpo2());
                lst.add(data.getPulse());
            }

            double minMaxArray[] = MathHelper.minmax(lst);
            double result[] = GraphUtilities.getYAxisMaxAndMinValues((int) minMaxArray[0], (int) minMaxArray[1]);

            double minVal = result[0];
            double maxVal = result[1];
            double yAdditionalMarginGap = result[2];

            graphMinRange = (int) minVal;
            graphMaxRange = (int) maxVal;
            graphYGap = (int) yAdditionalMarginGap;

            mRenderer.setYAxisMin((int) minMaxArray[0] - yAdditionalMarginGap < 0 ? 0 : (int) minMaxArray[0] - yAdditionalMarginGap);
            mRenderer.setYAxisMax((int) minMaxArray[1] + yAdditionalMarginGap);

            final List<Double> yLablelList = MathHelper.getLabels(minVal, maxVal, (int) ((maxVal - minVal) / yAdditionalMarginGap));

            List<Double> labels;
            // Eleven labels or more are thinned by removing every other one.
            if (yLablelList.size() >= 11) {
                labels = GraphUtilities.removeOddLabels(yLablelList);
            } else {
                labels = yLablelList;
            }

            mRenderer.clearYTextLabels();
            for (Double yLabel : labels) {
                // Labels are rounded whole numbers with four trailing spaces that keep them away
                // from the axis.
                mRenderer.addYTextLabel(yLabel, "" + Math.round(yLabel) + "    ");
            }
        }

        // Runs even for an empty list, so the graph widget is redrawn in every case.
        mRenderer.setYLabels(0); // always set it to 0
        setNewGraph(false);
    }

    /**
     * @param currentFormat, the format of parsableDate
     * @param outputFormat, not used
     * @param parsableDate
     * @return the month and day of the parsed date, or an empty string
     */
    private String getFormattedDate(String currentFormat, String outputFormat, String parsableDate) {
        SimpleDateFormat sdfParseDate = new SimpleDateFormat(currentFormat, Locale.getDefault());

        String dateToBeConverted = "";

        try {
            if (parsableDate != null && !parsableDate.equals("") && parsableDate.length() > 0) {

                Date date = sdfParseDate.parse(parsableDate);

                String formatter = "";

                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    formatter = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()); // takes MM-dd from format

                } else {
                    formatter = Constants.DATE_FORMAT.substring(0, 5); // takes the first five characters of the format
                }

                dateToBeConverted = new SimpleDateFormat(formatter, Locale.getDefault()).format(date);
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return dateToBeConverted;
    }


    /**
     * @return the ratio of the screen width in pixels to 320
     */
    private float getMultiplicationFactor() {

        float multiplicationFactor;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;

        // E.g. a 720-pixel-wide screen gives 720 / 320 = 2.25.
        multiplicationFactor = width / 320f;

        return multiplicationFactor;
    }

    /**
     * will select the active tab
     *
     * @param selectedTabPos, the tab which is selected
     */
    private void selectTab(int selectedTabPos) {
        // Builds the date range of the tab at currentTab, the field rather than the parameter, for
        // the active period. If the index is out of range the dates stay null and the count task
        // returns 0, which clears the list rows.
        GraphDateClass dateClass = new GraphDateClass();

        if (currentGraphModeText.equals("Day")) {
            if (graphDateClassesForDay != null && graphDateClassesForDay.size() > currentTab) {
                dateClass.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
                dateClass.setEndDate(graphDateClassesForDay.get(currentTab).getEndDate());
            }
        } else if (currentGraphModeText.equals("Week")) {
            if (graphDateClassesForWeek != null && graphDateClassesForWeek.size() > currentTab) {
                dateClass.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
                dateClass.setEndDate(graphDateClassesForWeek.get(currentTab).getEndDate());
            }
        } else if (currentGraphModeText.equals("MONTH")) {
            if (graphDateClassesForMonth != null && graphDateClassesForMonth.size() > currentTab) {
                dateClass.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
                dateClass.setEndDate(graphDateClassesForMonth.get(currentTab).getEndDate());
            }
        } else if (currentGraphModeText.equals("Year")) {
            if (graphDateClassesForYear != null && graphDateClassesForYear.size() > currentTab) {
                dateClass.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());
                dateClass.setEndDate(graphDateClassesForYear.get(currentTab).getEndDate());
            }
        }

        // The list rows are recounted and reloaded for the tab; the count task starts the row load
        // only when the count is above 0.
        new FetchCountOfPulseOxiMeasurementTaskForDatalistByDate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dateClass);

        /*
         * Flag set to true which tells that the graph has been reset
         * */
        isGraphReset = true;

        // # populate graph with new data
        fillData(currentSelectedGraph);

        // # now select current tab as new tab
        lastSelectedTab = selectedTabPos;
    }

    /**
     * Dispatches the overview controls; the share views share one case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutPulseOxiPrevious:
                onPreviousClick(true);
                break;

            case R.id.layoutPulseOxiNext:
                onNextClick(true);
                break;

            case R.id.btnAddNewData:
                openDataEditScreen();
                break;

            case R.id.imgShare:
            case R.id.txtShare:
                try {
                    // Shares only when storage permission is already granted; otherwise
                    // isShareStopByPermission is set and onRequestPermissionsResult resumes the
                    // share.
                    if (isPermissionStorageAllow()) {
                        shareView();
                    }
                } catch (Exception e) {
                    log.error("Unable to share", e);
                }
                break;
        }
    }

    /**
     * when previous button clicked
     *
     * @param showData, whether to move the position and select the matching tab
     */
    private void onPreviousClick(boolean showData) {
        // Previous means older: dataList is newest first, so the index grows. When it passes the
        // loaded records, the next page of 10 older than the last loaded record is fetched, and
        // FetchPOMeasurementTask shows it or undoes the step.
        if (dataList != null && dataList.size() > 0) {if (showData) currentPosition++;

            if (currentPosition > dataList.size() - 1) {
                // load more measurements
                MeasurementParam param = new MeasurementParam();
                param.setId(dataList.get(dataList.size() - 1).getPOMeasurementId());
                param.setMeasurementTime(dataList.get(dataList.size() - 1).getStartTime());
                param.setLimit(10);
                // BOTH lets the page fetch update the overview when it returns.
                requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();
                new FetchPOMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
            } else {
                setInitialData(currentPosition);
                enableDisableArrows();

                if (showData) {
                    if (dataList != null && dataList.size() > 0 && currentPosition >= 0 && currentPosition < dataList.size()) {
                        POMeasurements measurements = dataList.get(currentPosition);
                        int index = 0;
                        // The tab list matching currentGraph is searched for the tab containing
                        // the record's start time.
                        if (currentGraph == "Day") {
                            index = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, measurements.getStartTime());
                        } else if (currentGraph == "Week") {
                            index = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, measurements.getStartTime());
                        } else if (currentGraph == "MONTH") {
                            index = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, measurements.getStartTime());
                        } else if (currentGraph == "Year") {
                            index = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, measurements.getStartTime());
                        }

                        if (index != currentTab) {
                            currentTab = index;

                            // The tab switch runs 200 ms later on mHandler, selecting the tab and
                            // reloading its list and chart.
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
            // With no records both arrows are hidden.
            disableNextButton();
            disablePreviousButton();
        }
    }

    /**
     * when next button clicked
     *
     * @param showData, whether to move the position and select the matching tab
     */
    private void onNextClick(boolean showData) {
        // Next means newer, so the index shrinks. Going below 0 is undone: from 0 a click gives -1
        // and is reset to 0.
        if (showData) currentPosition--;

        if (currentPosition > -1) {
            setInitialData(currentPosition);
            if (showData) {
                if (dataList != null && dataList.size() > 0 && currentPosition >= 0 && currentPosition < dataList.size()) {
                    POMeasurements measurements = dataList.get(currentPosition);

                    int index = 0;
                    if (currentGraph == "Day") {
                        index = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, measurements.getStartTime());
                    } else if (currentGraph == "Week") {
                        index = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, measurements.getStartTime());
                    } else if (currentGraph == "MONTH") {
                        index = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, measurements.getStartTime());
                    } else if (currentGraph == "Year") {
                        index = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, measurements.getStartTime());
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
        } else {
            currentPosition = 0;
        }
        enableDisableArrows();
    }

    /**
     * Unregisters from the BLE notification bus while paused, so no events reach the fragment in
     * this state.
     */
    @Override
    public void onPause() {
        super.onPause();
        BleApi.getNotificationInstance().unregister(this);
    }

    /**
     * Refreshes the connection status before registering again on the BLE notification bus.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            // Creates the helper again if it is missing.
            if (mPulsedataHelper == null) {
                mPulsedataHelper = new PulseDataHelper(getActivity());
            }

            setConnectionStatus();
            setLastConnectedDeviceTextViewWidth();
        }

        BleApi.getNotificationInstance().register(PulseFragmentNew.this);
    }

    /**
     * Writes the sticky header's column titles from string resources; also run after a language
     * change.
     */
    private void updateViewForStickyHeader() {
        if (getActivity() != null) {
            if (tvPulseOXiDataListDateForStickyHeader != null) {
                tvPulseOXiDataListDateForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);
            }

            if (tvPulseOXiDataListTimeForStickyHeader != null) {
                tvPulseOXiDataListTimeForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Scale_DataEdit_Time);
            }

            if (tvPulseOxiDataListDurationForStickyHeader != null) {
                tvPulseOxiDataListDurationForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Duration);
            }

            if (tvPulseOxiDataListspoavgForStickyHeader != null) {
                tvPulseOxiDataListspoavgForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.pulse_sp);
            }

            if (tvPulseOxiDataListPulseAvgForStickyHeader != null) {
                tvPulseOxiDataListPulseAvgForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Type_Pulse);
            }
        }
    }

    /**
     * Writes the column titles after a language change. The date and time titles go to the sticky
     * header's views; duration, SpO2 and pulse go to the in-list header row.
     */
    private void updateViewForDataList() {
        if (getActivity() != null) {
            if (tvPulseOXiDataListDateForStickyHeader != null) {
                tvPulseOXiDataListDateForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);
            }

            if (tvPulseOXiDataListTimeForStickyHeader != null) {
                tvPulseOXiDataListTimeForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Scale_DataEdit_Time);
            }

            if (tvPulseOxiDataListDuration != null) {
                tvPulseOxiDataListDuration.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Duration));
            }

            if (tvPulseOxiDataListspoavg != null) {
                tvPulseOxiDataListspoavg.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.pulse_sp));
            }

            if (tvPulseOxiDataListPulseAvg != null) {
                tvPulseOxiDataListPulseAvg.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Type_Pulse));
            }
        }
    }

    /**
     * Reloads the spinner labels into the same arrays and notifies both adapters so the spinners
     * show the new language.
     */
    private void updateViewForGraph() {
        if (getActivity() != null) {
            initializeGraphArray();

            if (spinnerPulseOxiGraphModeAdapter != null) {
                spinnerPulseOxiGraphModeAdapter.notifyDataSetChanged();
            }

            if (spinnerPulseOxiGraphTypeAdapter != null) {
                spinnerPulseOxiGraphTypeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rewrites the overview's fixed labels after a language change.
     */
    private void updateViewForOverview() {
        if (getActivity() != null) {
            if (tvSp02 != null) {
                tvSp02.setText(R.string.lblPulseSpo);
            }

            if (tvPulselbl != null) {
                tvPulselbl.setText(com.obbetia.connect.healthmanager.core.R.string.BPDatalist_lblPulse);
            }

            if (tvCurrentMinSpo2Text != null) {
                tvCurrentMinSpo2Text.setText(com.obbetia.connect.healthmanager.core.R.string.pulse_min);
            }

            if (tvCurrentMaxSpo2Text != null) {
                tvCurrentMaxSpo2Text.setText(com.obbetia.connect.healthmanager.core.R.string.pulse_max);
            }
        }
    }

    /**
     * @return the end of the day of the last pulse oxi measurement, or an empty string
     */
    private String getLastPOMeasurementTimestamp() {
        String timestamp = "";

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {

            if (mPulsedataHelper != null) {

                String latestDate = mPulsedataHelper.getLastPOMeasurementTimestamp();

                if (latestDate != null && latestDate != "") {

                    Calendar newCal = Calendar.getInstance();
                    newCal.setTime(formatter.parse(latestDate));
                    // Moves the last timestamp to 23:59:59 of its day, so a page query bounded by
                    // it includes every record of that day: 08:12:00 becomes 23:59:59.
                    newCal.set(Calendar.HOUR_OF_DAY, 23);
                    newCal.set(Calendar.MINUTE, 59);
                    newCal.set(Calendar.SECOND, 59);
                    timestamp = formatter.format(newCal.getTime());
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            log.error(TAG, e.getMessage());
        }

        return timestamp;
    }

    /**
     * Maps SpO2 to a status image index: below 90 → 5, 90–91 → 4, 92–93 → 3, 94–95 → 2, 96–97 → 1,
     * 98 and above → 0. E.g. 95 gives index 2.
     */
    public int getImageForStatus(int pulseOxiValue) {
        if (pulseOxiValue < 90)
            return pulseOxiWHOImages[5];
        else if (pulseOxiValue <= 91 && pulseOxiValue >= 90)
            return pulseOxiWHOImages[4];
        else if (pulseOxiValue >= 92 && pulseOxiValue <= 93)
            return pulseOxiWHOImages[3];
        else if (pulseOxiValue >= 94 && pulseOxiValue <= 95)
            return pulseOxiWHOImages[2];
        else if (pulseOxiValue <= 97 && pulseOxiValue >= 96)
            return pulseOxiWHOImages[1];
        else
            return pulseOxiWHOImages[0];
    }

    /**
     * Same bands as getImageForStatus; the result is a colour resource id, not a colour value.
     */
    public int getColorForStatus(int pulseOxiValue) {
        if (pulseOxiValue < 90)
            return pulseOxiWHOColors[5];
        else if (pulseOxiValue <= 91 && pulseOxiValue >= 90)
            return pulseOxiWHOColors[4];
        else if (pulseOxiValue >= 92 && pulseOxiValue <= 93)
            return pulseOxiWHOColors[3];
        else if (pulseOxiValue >= 94 && pulseOxiValue <= 95)
            return pulseOxiWHOColors[2];
        else if (pulseOxiValue <= 97 && pulseOxiValue >= 96)
            return pulseOxiWHOColors[1];
        else
            return pulseOxiWHOColors[0];
    }

    /**
     * Indexes 0 to 2 share the green image, 3 yellow, 4 orange and 5 red; the colours are resource
     * ids.
     */
    private void initializeStatusColors() {
        pulseOxiWHOColors[0] = R.color.overview_bp_who_grade_optimal;
        pulseOxiWHOColors[1] = R.color.overview_bp_who_grade_normal;
        pulseOxiWHOColors[2] = R.color.overview_bp_who_grade_high_normal;
        pulseOxiWHOColors[3] = R.color.overview_bp_who_grade_mild_hypertension;
        pulseOxiWHOColors[4] = R.color.overview_bp_who_grade_moderate_hypertension;
        pulseOxiWHOColors[5] = R.color.overview_bp_who_grade_severe_hypertension;

        pulseOxiWHOImages[0] = R.drawable.bp_indicator_green;
        pulseOxiWHOImages[1] = R.drawable.bp_indicator_green;
        pulseOxiWHOImages[2] = R.drawable.bp_indicator_green;
        pulseOxiWHOImages[3] = R.drawable.bp_indicator_yellow;
        pulseOxiWHOImages[4] = R.drawable.bp_indicator_orange;
        pulseOxiWHOImages[5] = R.drawable.bp_indicator_red;
    }

    /**
     * Shows the record at pos in the overview, or the no-data state when dataList is empty, pos is
     * out of range or the entry is null. A value of 0 is shown as "-", and SpO2 0 also puts the
     * gauge back at 88 with no range text.
     */
    private void setInitialData(int pos) {
        Log.d(TAG, "setInitialData" + pos);
        if (dataList != null && dataList.size() > 0) {
            if (pos >= 0 && pos < dataList.size()) {
                POMeasurements poMeasurement = dataList.get(pos);
                if (poMeasurement != null) {

                    Log.d(TAG, "setInitialData" + String.valueOf(dataList.get(pos)));
                    Log.d(TAG, "poMeasurement" + poMeasurement);

                    avgSPO2 = poMeasurement.getSPO2AvgVal();
                    avgPulse = poMeasurement.getPulseAvgVal();
                    minSPO2 = poMeasurement.getSPO2MinVal();
                    maxSPO2 = poMeasurement.getSPO2MaxVal();

                    if (avgPulse == 0) {
                        tvPulselbl.setText("-");
                    } else {
                        tvPulselbl.setText(String.valueOf(avgPulse));
                    }
                    if (avgSPO2 == 0) {
                        tvCurrentspo2Value.setText("-");
                        pulseGauge.setValue(88.0);
                        pulseOxiRangeLabels(0);
                    } else {
                        tvCurrentspo2Value.setText(String.valueOf(avgSPO2));
                        pulseGauge.setValue(avgSPO2);
                        pulseOxiRangeLabels(avgSPO2);
                    }
                    if (maxSPO2 == 0) {
                        tvCurrentMaxSpo2Value.setText("-");
                    } else {
                        tvCurrentMaxSpo2Value.setText(String.valueOf(maxSPO2));
                    }
                    if (minSPO2 == 0) {
                        tvCurrentMinSpo2Value.setText("-");
                    } else {
                        tvCurrentMinSpo2Value.setText(String.valueOf(minSPO2));
                    }
                    tvCurrentMaxSpo2Value.setTextColor(getResources().getColor(R.color.overview_status_unit));

                    // The pulse caption text depends on Constants.METRIC_FORMAT matching
                    // Constants.METRIC.
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        pulsetext.setText(R.string.Puls_de);
                    } else {
                        pulsetext.setText(R.string.Puls_en);
                    }

                    // The "-" text stands for no SpO2 value, so the marker is placed only for a
                    // real value.
                    if (!tvCurrentspo2Value.getText().toString().equals("-")) {

                        // The background image is split into 48 units and the marker goes at the
                        // band's unit offset: a 480-pixel image gives 10 pixels per unit, so SpO2
                        // 95 (20 units) sits at 200 pixels. Before layout the width is 0, so the
                        // marker sits at 0.
                        float imageWidth = ((float) ivCurrentWHOBackground.getWidth()) / (float) 48;
                        float xPosValue = (imageWidth * ((float) getPercentageForStatus(avgSPO2)));
                        //Logic to find x value for the indicator in the image.
                        // max range check for x position- so that indicator will be
                        // within the image
                        if (xPosValue > ivCurrentWHOBackground.getWidth()) {
                            xPosValue = ivCurrentWHOBackground.getWidth();
                        }
                        ivCurrentWHOPercentage.setVisibility(View.VISIBLE);
                        ivCurrentWHOPercentage
                                .setImageResource(getImageForStatus(avgSPO2));
                        ivCurrentWHOPercentage.setX(xPosValue);
                    }
                    // A shown record makes sharing possible.
                    handleShareView(true);
                    setMeasurementDateTime(poMeasurement);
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

    /**
     * No-data state: today's date and time in the user's formats, dashes for every value, gauge at
     * 88, no marker, sharing disabled and both arrows hidden.
     */
    private void hideTextViewForNoData() {
        handleShareView(false);

        String currentDate = new SimpleDateFormat(Constants.DATE_FORMAT).format(new Date());

        String currentTime12;
        // The 24-hour setting shows HH:mm; any other shows hh:mm with AM/PM.
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            currentTime12 = new SimpleDateFormat("HH:mm").format(new Date());
        } else {
            currentTime12 = new SimpleDateFormat("hh:mm a").format(new Date());

        }

        tvPulseOxiCurrentDatestamp.setText(currentDate);
        tvMeasurementTimestamp.setText(currentTime12);
        tvCurrentspo2Value.setText("-");
        tvPulselbl.setText("-");
        tvCurrentMinSpo2Value.setText("-");
        ivCurrentWHOPercentage.setVisibility(View.INVISIBLE);
        tvCurrentMaxSpo2Value.setText("-");
        pulseGauge.setValue(88.0);
        pulseOxiRangeLabels(0);
        disablePreviousButton();
        disableNextButton();
    }

    /**
     * The arrows use INVISIBLE, not GONE, so the overview layout keeps their space.
     */
    private void disablePreviousButton() {
        layoutPulseOxiPrevious.setVisibility(View.INVISIBLE);
        imgPulseOxiPrevious.setImageResource(R.drawable.ico_arrow_left_po);
    }

    private void enablePreviousButton() {
        layoutPulseOxiPrevious.setVisibility(View.VISIBLE);
        imgPulseOxiPrevious.setImageResource(R.drawable.ico_arrow_left_po);
    }

    private void disableNextButton() {
        layoutPulseOxiNext.setVisibility(View.INVISIBLE);
        imgPulseOxiNext.setImageResource(R.drawable.ico_arrow_right_po);
    }

    private void enableNextButton() {
        layoutPulseOxiNext.setVisibility(View.VISIBLE);
        imgPulseOxiNext.setImageResource(R.drawable.ico_arrow_right_po);
    }

    /**
     * Next is hidden on the newest record (position 0) and Previous on the oldest, when
     * currentPosition + 1 equals the total count: with 5 records, position 4 hides Previous.
     */
    private void enableDisableArrows() {

        if (dataList != null && dataList.size() > 0) {

            //if current position is first
            if (currentPosition == 0) {
                disableNextButton();

            } else {
                enableNextButton();
            }

            // if current position is last
            if ((currentPosition + 1) == noOfMeasurements) {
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
     * Shows a record's date in Constants.DATE_FORMAT and its time in the user's time format; a
     * failure while parsing clears only the time text.
     */
    private void setMeasurementDateTime(POMeasurements poMeasurement) {

        String poMeasurementDate = poMeasurement.getStartDate();
        String poMeasurementTime = poMeasurement.getStartTime();
        String tempTime;
        // Runs when either the date or the time string is non-empty.
        if (!poMeasurementDate.equals("") || !poMeasurementTime.equals("")) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                Date ms = inputFormat.parse(poMeasurementDate);

                String dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(ms);
                SimpleDateFormat inputFormat12 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                {
                    Date date12 = inputFormat12.parse(poMeasurementTime);
                    // A TIME_FORMAT starting with "24" gives HH:mm and one starting with "12"
                    // gives hh:mm a; anything else keeps the full stored pattern.
                    if (Constants.TIME_FORMAT.startsWith("24")) {
                        SimpleDateFormat outputFormat12 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        tempTime = outputFormat12.format(date12);

                    } else if (Constants.TIME_FORMAT.startsWith("12")) {
                        SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                        tempTime = outputFormat.format(date12);
                    } else {
                        tempTime = inputFormat12.format(date12);
                    }

                }
                if (tvPulseOxiCurrentDatestamp != null) {
                    tvPulseOxiCurrentDatestamp.setText(dateFormat);
                }
                if (tvMeasurementTimestamp != null) {
                    tvMeasurementTimestamp.setText(tempTime);
                }
            } catch (Exception ex) {
                Log.e(TAG, "setDateAndTime()", ex);
                if (tvMeasurementTimestamp != null) {
                    tvMeasurementTimestamp.setText("");
                }
            }
        }

    }

    /**
     * Opens PulseUpdateData as a dialog for a new record, replacing any fragment tagged "dialog".
     * The result comes back to onActivityResult with request code 1021.
     */
    private void openDataEditScreen() {
        // Open Data edit screen

        Constants.IS_NEW_TASK = true;
        // Static state read by the edit screen.
        Constants.activityContext = getActivity();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdatedRecord", false);
        bundle.putInt("orientation", Configuration.ORIENTATION_UNDEFINED);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogFragment updateData = PulseUpdateData.newInstance("pulse");
        updateData.setArguments(bundle);
        updateData.show(ft, "dialog");
        updateData.setTargetFragment(this, 1021);
    }

    /**
     * Handles the edit dialog's results: 1021 adds a new record, 1022 deletes or edits one, and
     * 1029 only clears the cache. Each path keeps dataList newest first, adjusts noOfMeasurements
     * and the shown position, and refreshes the list and chart.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "pulseoxiFragmentNew :: onActivityResult :RequestCode : " + requestCode + "  ::  ResultCode : " + resultCode);
        log.debug(TAG + "pulseoxiFragmentNew :: onActivityResult ");

        if (requestCode == 1029) {
            com.cydezo.util.Utilities.deleteCache(getActivity());
        }

        if (data != null) {
            if (requestCode == 1021) {
                Bundle extras = data.getExtras();
                Log.d(TAG, ">>>>>>>>>" + data.getExtras());
                // The dialog returns the record under the key "CurrentMeasurementBP".
                POMeasurements poMeasurement = extras.getParcelable("CurrentMeasurementBP");
                Date date1 = null;
                Date date2 = null;
                Date date3 = null;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Calendar newDateToBeAdded = Calendar.getInstance();
                try {
                    newDateToBeAdded.setTime(dateFormatter.parse(poMeasurement.getStartDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A cutoff four years before now: the chart tabs are reloaded only for a new
                // record on or after it.
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);
                calendar.set(Calendar.YEAR, currentYear - 4);
                if (dataList == null) {
                    dataList = new ArrayList<>();
                }
                // date1 is the newest loaded record, date2 the new one and date3 the oldest
                // loaded. A record newer than the oldest loaded is placed in the loaded range.
                if (dataList.size() > 0) {
                    try {
                        date1 = sdf.parse(dataList.get(0).getStartTime());
                        date2 = sdf.parse(poMeasurement.getStartTime());
                        date3 = sdf.parse(dataList.get(dataList.size() - 1).getStartTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date2.getTime() > date3.getTime()) {
                        if (date2.getTime() >= date1.getTime()) {
                            // A record as new as the newest goes first; the record on screen moves
                            // to index 1, so currentPosition 1 keeps it shown and Next becomes
                            // available.
                            dataList.add(0, poMeasurement);
                            currentPosition = 1;
                            enableNextButton();
                        } else {
                            dataList.add(poMeasurement);
                            // Otherwise it is sorted in by start date, newest first. The
                            // yyyy-MM-dd strings compare correctly as text, and the stable sort
                            // keeps records of one day in their order.
                            Collections.sort(dataList, new Comparator<POMeasurements>() {
                                @Override
                                public int compare(POMeasurements o1, POMeasurements o2) {
                                    return o2.getStartDate().compareTo(o1.getStartDate());
                                }
                            });

                            enableDisableArrows();
                        }
                        noOfMeasurements++;
                        mAdapter.notifyDataSetChanged();
                    } else if (dataList.size() == noOfMeasurements) {
                        dataList.add(poMeasurement);
                        Collections.sort(dataList, new Comparator<POMeasurements>() {
                            @Override
                            public int compare(POMeasurements o1, POMeasurements o2) {
                                return o2.getStartDate().compareTo(o1.getStartDate());
                            }
                        });
                        noOfMeasurements++;
                        enablePreviousButton();
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // With nothing loaded the new record becomes the only one and is shown.
                    dataList.add(poMeasurement);
                    noOfMeasurements = 1;
                    currentPosition = 0;
                    setInitialData(0);
                    disablePreviousButton();
                    mAdapter.notifyDataSetChanged();
                }
                // Shows the record at currentPosition after the insert.
                setInitialData(currentPosition);
                if (newDateToBeAdded.getTimeInMillis() >= calendar.getTimeInMillis()) {
                    new FetchGraphMeasurementTask().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[]{currentGraphType, currentGraphModeText});
                }
            } else if (requestCode == 1022) {
                // A static deletion flag, cleared here, marks this 1022 result as a delete instead
                // of an edit.
                if (Constants.pulse_record_delete) {
                    //List item record deleted
                    Constants.pulse_record_delete = false;
                    if (dataList != null && dataList.size() > 0) {
                        // The deleted record's id comes under "DeletedRecordId", defaulting to 0.
                        int recordId = data.getIntExtra("DeletedRecordId", 0);
                        try {

                            int itemPosition = -1;
                            if (dataList != null) {
                                for (POMeasurements m : dataList) {
                                    if (m.getPOMeasurementId() == recordId) {
                                        itemPosition = dataList.indexOf(m);
                                        break;
                                    }

                                }
                                if (itemPosition > -1) {
                                    dataList.remove(itemPosition);
                                    noOfMeasurements--;
                                }
                                if (noOfMeasurements > 0) {
                                    // When the deleted record was on screen, the overview moves
                                    // one step newer unless it was already at 0, and shows that
                                    // record.
                                    if (itemPosition == currentPosition) {
                                        if (itemPosition > 0) {
                                            currentPosition--;
                                        }
                                        setInitialData(currentPosition);
                                    }
                                } else {
                                    hideTextViewForNoData();
                                }
                                enableDisableArrows();
                            }

                            // The list row removed is the adapter position saved when the row was
                            // clicked; the tabs are then rebuilt because the range of dates may
                            // have changed.
                            isRecordDateUpdated = true;
                            mPulseOxiItems.remove(Constants.pulse_list_itemposition);
                            mAdapter.notifyDataSetChanged();
                            new FetchGraphMeasurementTask().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[]{currentGraphType, currentGraphModeText});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {

                    Bundle extras = data.getExtras();
                    // This local currentPosition is the clicked list row, not the overview index;
                    // the field is reached as this.currentPosition below.
                    int currentPosition = Constants.pulse_list_itemposition;
                    POMeasurements measurement = extras.getParcelable("CurrentMeasurementBP");

                    if (measurement != null) {
                        if (dataList != null && dataList.size() > 0) {
                            SimpleDateFormat format = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss",
                                    Locale.getDefault());
                            try {
                                Date date1 = format
                                        .parse(measurement.getStartTime());
                                Date date2 = format
                                        .parse(dataList.get(dataList.size() - 1)
                                                .getStartTime());
                                Date date3 = format.parse(dataList.get(0).getStartTime());

                                int itemPosition = -1;
                                for (POMeasurements m : dataList) {
                                    if (m.getPOMeasurementId() == measurement.getPOMeasurementId()) {
                                        itemPosition = dataList.indexOf(m);
                                        break;
                                    }
                                }

                                // The old copy is removed by id and the edited one reinserted by
                                // its new time. After the removal, date3 is the newest and date2
                                // the oldest loaded time.
                                if (itemPosition > -1) {
                                    dataList.remove(itemPosition);
                                    noOfMeasurements--;
                                    if (dataList.size() > 0) {
                                        if (date1.getTime() > date3.getTime()) {
                                            dataList.add(0, measurement);
                                            noOfMeasurements++;
                                        } else if (date1.getTime() < date2.getTime() && (dataList.size() % 10 != 0 || dataList.size() == noOfMeasurements)) {
                                            dataList.add(dataList.size() - 1, measurement);
                                            noOfMeasurements++;
                                            Collections.sort(dataList, new Comparator<POMeasurements>() {
                                                @Override
                                                public int compare(POMeasurements o1, POMeasurements o2) {
                                                    return o2.getStartDate().compareTo(o1.getStartDate());
                                                }
                                            });
                                        } else if (dataList.size() % 10 != 0) {
                                            dataList.add(measurement);
                                            noOfMeasurements++;
                                            Collections.sort(dataList, new Comparator<POMeasurements>() {
                                                @Override
                                                public int compare(POMeasurements o1, POMeasurements o2) {
                                                    return o2.getStartDate().compareTo(o1.getStartDate());
                                                }
                                            });
                                        }

                                    } else {
                                        dataList.add(measurement);
                                        noOfMeasurements++;
                                    }
                                }

                                setInitialData(this.currentPosition);
                                enableDisableArrows();
                            } catch (ParseException ex) {
                                ex.printStackTrace();
                            }
                        }

                        // Compares only up to the minute; parse stops before the seconds. The same
                        // minute and id update the list row in place and redraw the chart; any
                        // other change rebuilds the tabs.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                        try {
                            long newTimeMilliSec = sdf.parse(measurement.getStartTime()).getTime();
                            long oldTimeMilliSec = sdf.parse(mPulseOxiItems.get(currentPosition).measurement.getStartTime()).getTime();
                            if (newTimeMilliSec == oldTimeMilliSec &&
                                    measurement.getPOMeasurementId() == mPulseOxiItems.get(currentPosition).measurement.getPOMeasurementId()) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fillData(PulseFragmentNew.this.currentSelectedGraph);
                                    }
                                });
                                mPulseOxiItems.get(currentPosition).measurement = measurement;
                                mAdapter.notifyDataSetChanged();
                            } else {
                                isRecordDateUpdated = true;
                                new FetchGraphMeasurementTask().executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        new String[]{currentGraphType, currentGraphModeText});
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (getActivity() != null) {
                // An upload sync runs only for a signed-in user with internet access and the
                // static flag set; the flag is cleared before the call.
                if (!Constants.IS_GUEST && ((TabbedActivity) getActivity()).haveInternet() && Constants.isPulseRecordAddedOrUpdated) {
                    Constants.isPulseRecordAddedOrUpdated = false;
                    ((TabbedActivity) getActivity()).callSyncUploadRequest(getActivity());
                }
            }
        }
    }


    /**
     * Reloads the pulse data and refreshes the views after a data or settings update.
     */
    @Subscribe
    public void onOverviewDataUpdate(OverviewDataUpdateEvent event) {

        Log.d(TAG, "Pulse data -> " + event.isPulseOxiDataUpdated());
        ((TabbedActivity) getActivity()).updateOverViewForDataUpdate(event);
        // Pulse data changed: the count and last timestamp are read again, then the overview, list
        // and chart reload, or everything is cleared when nothing remains.
        if (event.isPulseDataUpdated()) {
            requestFrom = Enumeration.DataRequestedFrom.OVERVIEW.getValue();
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            strLastTimestamp = mPulsedataHelper.getLastPOMeasurementTimestamp();
            noOfMeasurements = mPulsedataHelper.getMeasurementsCount();
            if (strLastTimestamp != null && !strLastTimestamp.equals("") && noOfMeasurements != 0) {
                // With records loaded, the overview goes back to the newest loaded record, whose
                // id is remembered. FetchPulseOxiMeasurementTaskBetweenDates gets a range from the
                // oldest loaded start to the end of the last measured day, but its doInBackground
                // reads all of the user's records.
                if (dataList != null && dataList.size() > 0) {
                    GraphDateClass graphDateClass = new GraphDateClass();
                    String startDate = dataList.get(dataList.size() - 1).getStartTime();
                    currentPosition = 0;
                    overViewCurrentMeasurementId = dataList.get(0).getPOMeasurementId();
                    try {

                        cal.setTime(dateFormatter.parse(startDate));
                        graphDateClass.setStartDate(dateFormatter.format(cal.getTime()));

                        cal.setTime(dateFormatter.parse(strLastTimestamp));
                        cal.setTime(GraphDatalistHelper.getMaximumOfDay(cal.getTime()));
                        graphDateClass.setEndDate(dateFormatter.format(cal.getTime()));

                        new FetchPulseOxiMeasurementTaskBetweenDates().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDateClass);//fetch all data between dates

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With nothing loaded, the first page of 10 ending with the last measured day
                    // is fetched.
                    MeasurementParam measurementParam = new MeasurementParam();
                    measurementParam.setId(-1);
                    measurementParam.setLimit(10);
                    try {
                        cal.setTime(dateFormatter.parse(strLastTimestamp));
                        cal.setTime(GraphDatalistHelper.getMaximumOfDay(cal.getTime()));

                        String dateString = dateFormatter.format(cal.getTime());

                        measurementParam.setMeasurementTime(dateString);
                        new FetchPOMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);//for first time
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Lets a reselected tab reload and makes the rebuilt tabs jump to the last one.
                isRecordUpdatedForGraphAndDatalist = true;
                String graphParams[] = {currentGraphType, currentGraphModeText};
                new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphParams);//graph update
            } else {
                //show no data text and clear data from graph
                dataList.clear();
                clearPulseOxiItems();

                graphDateClassesForDay.clear();
                graphDateClassesForMonth.clear();
                graphDateClassesForWeek.clear();
                graphDateClassesForYear.clear();

                mDiastolicSeries.clear();
                mSystolicSeries.clear();
                mPulseSeries.clear();
                spo2Series.clear();
                pulseSeries.clear();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideTextViewForNoData();
                        mAdapter.notifyDataSetChanged();
                        setNewGraph(true);
                        mChart.repaint();
                    }
                });
            }
        }
        // A settings change updates texts in place: a new language rewrites labels, a new date
        // format rebuilds the tab labels and x labels, and a new date or time format shows the
        // overview timestamp again.
        if (event.isSettingsUpdated()) {
            boolean isDataSetChanged = false;
            if (Constants.isLanguageChanged) {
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
                isDataSetChanged = true;
            }
            boolean setDateTime = false;
            if (Constants.isDateFormatChanged) {


                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mTabLayout != null && mTabLayout.getChildCount() > 0) {

                            // Calls generateTabLabelsForRecords over the whole span of the current
                            // period's tabs, then rebuilds the x labels from the stored points.
                            ArrayList<String> dateList = mPulsedataHelper.getPulseDates(Constants.USER_ID);
                            if (currentGraphModeText.equals("Day")) {
                                GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText,
                                        graphDateClassesForDay.get(0).getStartDate(),
                                        graphDateClassesForDay.get(graphDateClassesForDay.size() - 1).getEndDate(), dateList);
                            }
                            if (currentGraphModeText.equals("Week")) {
                                GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText,
                                        graphDateClassesForWeek.get(0).getStartDate(),
                                        graphDateClassesForWeek.get(graphDateClassesForWeek.size() - 1).getEndDate(), dateList);
                            }
                            if (currentGraphModeText.equals("MONTH")) {
                                GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText,
                                        graphDateClassesForMonth.get(0).getStartDate(),
                                        graphDateClassesForMonth.get(graphDateClassesForMonth.size() - 1).getEndDate(), dateList);
                            }
                            if (currentGraphModeText.equals("Year")) {
                                GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText,
                                        graphDateClassesForYear.get(0).getStartDate(),
                                        graphDateClassesForYear.get(graphDateClassesForYear.size() - 1).getEndDate(), dateList);
                            }

                            setXLabelsAfterChange(pulseOxiGraphDatas, currentGraphModeText);

                        }
                    }
                });
                Constants.isDateFormatChanged = false;
                isDataSetChanged = true;
                setDateTime = true;
            }
            if (Constants.isTimeFormatChanged) {
                Constants.isTimeFormatChanged = false;
                isDataSetChanged = true;
                setDateTime = true;
            }
            if (Constants.isUnitFormatChanged) {
                Constants.isUnitFormatChanged = false;
            }
            if (setDateTime) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dataList.isEmpty()) {
                            hideTextViewForNoData();
                            return;
                        }
                        // The timestamp is redone only when one is shown.
                        if (tvMeasurementTimestamp != null && !tvMeasurementTimestamp.getText().toString().equals("")) {
                            setMeasurementDateTime(dataList.get(currentPosition));
                        }
                    }
                });
            }
            // The adapter is refreshed only when the list holds more than DEFAULT_SIZE items.
            if (mPulseOxiItems != null && mPulseOxiItems.size() > PulseOxiItem.DEFAULT_SIZE && isDataSetChanged) {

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

    /**
     * Rebuilds only the x labels from the stored points for a new date format, without querying
     * again; the axis range is not changed. The label spacing uses the same values as
     * setXAxisLabels in literal ms: 86,400,000 is one day, 604,800,000 seven days, 2,678,400,000
     * 31 days and 32,140,800,000 372 days.
     */
    private void setXLabelsAfterChange(ArrayList<PulseOxiGraphData> dataList, String graphMode) {
        mRenderer.clearXTextLabels();
        Date startDate = null;
        Date endDate = null;
        int i = dataList.size() - 1;
        int a = 1;
        // As in setXAxisLabels, the first point handled (the list's last) gives startDate and
        // later ones overwrite endDate.
        for (int j = dataList.size() - 1; j >= 0; j--) {
            PulseOxiGraphData pulseGraphData = dataList.get(j);
            Date d = null;
            try {
                if (graphMode.equals("Day") || graphMode.equals("Week") || graphMode.equals("MONTH")) {
                    if (currentGraphMode == 2) {
                        d = new SimpleDateFormat("MM-yyyy", Locale.getDefault()).parse(pulseGraphData.getMonth() + "-" + pulseGraphData.getYear());
                    } else if (currentGraphMode == 3) {
                        List<Date> dateList = GraphUtilities.getYearsStartEndDate(pulseGraphData.getYear());
                        d = dateList.get(0);
                    } else if (currentGraphMode == 4) {
                        d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(pulseGraphData.getDate());
                    } else {
                        d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(pulseGraphData.getDate());
                    }

                } else if (graphMode.equals("Year")) {
                    if (currentGraphMode == 2 || currentGraphMode == -1) {
                        d = new SimpleDateFormat("MM-yyyy", Locale.getDefault()).parse(pulseGraphData.getMonth() + "-" + pulseGraphData.getYear());
                    } else if (currentGraphMode == 3) {
                        List<Date> dateList = GraphUtilities.getYearsStartEndDate(pulseGraphData.getYear());
                        d = dateList.get(0);
                    } else if (currentGraphMode == 4) {
                        d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(pulseGraphData.getDate());
                    } else {
                        d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(pulseGraphData.getDate());
                    }
                }


                if (a == 1) {
                    startDate = d;
                } else {
                    endDate = d;
                }
            } catch (Exception e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
            a++;
        }
        // a single entry is both start and end of the range
        if (i == 0) {
            endDate = startDate;
        }
        List<Long> dateLabels;
        long intervalOfXLabels = 86400000L;
        if (currentGraphMode == 2) {
            intervalOfXLabels = 2678400000L;
        } else if (currentGraphMode == 1) {
            intervalOfXLabels = 604800000L;
        } else if (currentGraphMode == 3) {
            intervalOfXLabels = 32140800000L;
        }
        if (currentGraph.equals("Day")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date d1 = null;
            try {
                d1 = simpleDateFormat.parse(simpleDateFormat.format(endDate));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }

            dateLabels = GraphUtilities.generateTimeLables(startDate, d1, 86400000L, intervalOfXLabels);
            // Hourly labels as in setXAxisLabels: every sixth slot carries text and the last one
            // closes the day.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

            // Hourly labels as in setXAxisLabels: every sixth carries a time and the last reads
            // 24:00.
            for (i = 0; i < dateLabels.size(); i++) {
                if (i % 6 == 0) {
                    if (i == dateLabels.size() - 1)
                        mRenderer.addXTextLabel(dateLabels.get(i), "24:00");
                    else
                        mRenderer.addXTextLabel(dateLabels.get(i), sdf.format(new Date(dateLabels.get(i))));
                } else {
                    mRenderer.addXTextLabel(dateLabels.get(i), "");
                }
            }
        } else if (currentGraph.equals("Week")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            List<Long> allLabels = new ArrayList<>();
            try {
                allLabels.addAll(GraphUtilities.generateDateLables(simpleDateFormat.parse(graphDateClassesForWeek.get(currentTab).getStartDate()),
                        simpleDateFormat.parse(graphDateClassesForWeek.get(currentTab).getEndDate()),
                        604800000L, intervalOfXLabels));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
            String dateFormat = Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd") ? Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()) : Constants.DATE_FORMAT.substring(0, 5);
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"), Locale.getDefault());
            // Every Week label here shows a date in the new format, unlike setXAxisLabels, which
            // may show weekday names or skip every other label.
            for (long time : allLabels) {
                Log.d("Week Labels", time + " " + sdf.format(new Date(time)));
                mRenderer.addXTextLabel(time, sdf.format(new Date(time)));
            }


        } else if (currentGraph.equals("MONTH")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Calendar endCal = Calendar.getInstance();
            List<Long> allLabels = new ArrayList<>();
            try {
                Date tabLabelStart = simpleDateFormat.parse(graphDateClassesForMonth.get(currentTab).getStartDate());
                Date tabLabelEnd = simpleDateFormat.parse(graphDateClassesForMonth.get(currentTab).getEndDate());
                endCal.setTime(tabLabelStart);
                int numberOfDays = endCal.getActualMaximum(Calendar.DAY_OF_MONTH);
                endCal.setTime(tabLabelEnd);
                // Same start rule as the Month branch of setXAxisLabels: the end day minus the
                // start month's length plus one.
                endCal.set(Calendar.DAY_OF_MONTH, endCal.get(Calendar.DAY_OF_MONTH) - numberOfDays + 1);

                allLabels.addAll(GraphUtilities.generateDateLables(endCal.getTime(), tabLabelEnd,
                        2678400000L, intervalOfXLabels));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
            String dateFormat = Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd") ? Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()) : Constants.DATE_FORMAT.substring(0, 5);
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat.replace("yyyy", "yy"), Locale.getDefault());
            for (i = 0; i < allLabels.size(); i++) {
                // Month labels here carry a date on every sixth label.
                if (i % 6 == 0) {
                    mRenderer.addXTextLabel(allLabels.get(i), sdf.format(new Date((allLabels.get(i)))));
                } else {
                    mRenderer.addXTextLabel(allLabels.get(i), "");
                }
            }

        } else if (currentGraph.equals("Year")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            List<Long> allLabels = new ArrayList<>();
            Calendar cal = Calendar.getInstance();
            try {
                Date tabLabelStart = simpleDateFormat.parse(graphDateClassesForYear.get(currentTab).getStartDate());
                cal.setTime(simpleDateFormat.parse(graphDateClassesForYear.get(currentTab).getEndDate()));
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
                allLabels.addAll(GraphUtilities.generateDateLables(tabLabelStart, cal.getTime(),
                        2678400000L, intervalOfXLabels));
            } catch (ParseException e) {
                Log.e(TAG, "setXLabelsAfterChange()", e);
                log.error("setXLabelsAfterChange() - ", e);
            }
            SimpleDateFormat sdf = new SimpleDateFormat(GraphDatalistHelper.getYearFormat(0, 2, 0), Locale.getDefault());
            for (i = 0; i < allLabels.size(); i++) {
                mRenderer.addXTextLabel(allLabels.get(i), sdf.format(new Date((allLabels.get(i)))));
            }

        }
        // Only the text labels are shown; the chart is repainted right away.
        mRenderer.setXLabels(0);
        mChart.repaint();
    }

    /**
     * Runs when the adapter inflates the overview row: wires the overview views, writes their
     * labels, reads the total count and last timestamp, then fetches the first page of 10 ending
     * with the last measured day, or shows the no-data state.
     */
    private void initOverviewLayout() {
        if (mOverviewLayout != null) {
            initializeOverviewVariables();
            updateViewForOverview();
            noOfMeasurements = mPulsedataHelper.getMeasurementsCount();
            strLastTimestamp = getLastPOMeasurementTimestamp();
            if (strLastTimestamp != null && !strLastTimestamp.equals("")) {
                MeasurementParam measurementParam = new MeasurementParam();
                measurementParam.setId(-1);
                measurementParam.setMeasurementTime(strLastTimestamp);
                measurementParam.setLimit(10);
                new FetchPOMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);
            } else {
                hideTextViewForNoData();
            }
        }
    }

    /**
     * Runs with initOverviewLayout when the overview row is inflated; sets up the spinners, tabs
     * and chart, then writes the spinner labels.
     */
    private void initFilterGraphDataListLayout() {
        initializeGraphVariables();
        updateViewForGraph();
    }


    /**
     * Removes every measurement row and keeps the two fixed rows, always removing index 2: a size
     * of 7 gives five removals and leaves 2.
     */
    private void clearPulseOxiItems() {
        if (mPulseOxiItems != null && mPulseOxiItems.size() > PulseOxiItem.DEFAULT_SIZE) {
            for (int i = mPulseOxiItems.size(); i > (PulseOxiItem.DEFAULT_SIZE); i--) {
                mPulseOxiItems.remove(PulseOxiItem.DEFAULT_SIZE);
            }
        }
    }

    /**
     * Counts the records in a range off the main thread, then loads the first rows of that range,
     * or clears the rows when the count is 0.
     */
    private class FetchCountOfBloodPressureMeasurementTaskForDatalistByDate extends AsyncTask<GraphDateClass, Void, Integer> {

        GraphDateClass graphDateClass = null;

        @Override
        protected Integer doInBackground(GraphDateClass... dateParams) {
            Integer datalistTotalMeasurements = 0;
            // The copy of the range is made only when the helper exists, and onPostExecute passes
            // it to the row load.
            if (null != mPulsedataHelper) {
                graphDateClass = new GraphDateClass();
                graphDateClass.setStartDate(dateParams[0].getStartDate());
                graphDateClass.setEndDate(dateParams[0].getEndDate());

                String startDate = dateParams[0].getStartDate();
                String endDate = dateParams[0].getEndDate();

                if (startDate != null && endDate != null && !startDate.equals("") && !endDate.equals("")) {
                    datalistTotalMeasurements = mPulsedataHelper.countPulseMeasurmentsFromStartDateToEndDate(startDate, endDate);
                }
            }
            return datalistTotalMeasurements;
        }

        @Override
        protected void onPostExecute(Integer totalCountOfMeasurements) {

            datalistTotalMeasurements = totalCountOfMeasurements;

            if (datalistTotalMeasurements > 0) {
                new FetchPulseOxiMeasurementInitialTaskForDatalist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        graphDateClass);
            } else {
                //Keeps the first DEFAULT_SIZE items and removes the rest
                clearPulseOxiItems();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Wraps each record as a LIST row after the rows already present.
     */
    private void addPulseOxiItems(List<POMeasurements> items) {

        for (POMeasurements pulseOxiItem : items) {
            mPulseOxiItems.add(new PulseOxiItem(pulseOxiItem, PulseOxiItem.LIST));
        }
    }

    /**
     * Views of one measurement row, kept in the row's tag so a reused row needs no lookups.
     */
    static class ViewHolder {
        public TextView tvDate;
        public TextView tvStartTime;
        public TextView tvDuration;
        public TextView tvSpoAvg;
        public TextView tvPulseAvg;

        View viewDataListDate;
        View viewDataListTime;
        View viewDataListDuration;
        View viewDataListSpo2;
        LinearLayout layout, layoutArrow;
    }

    /**
     * Reacts to a connection change: the status bar is shown only when a device has been saved.
     * Connected shows the connected text and the normal dot 50 ms later; disconnected shows the
     * stored last connection time and the other dot.
     */
    @Subscribe
    public void onPulseOxiConnectionStatus(final PulseOxiConnectionStatus connectionPulseOxiEvent) {

        if (connectionPulseOxiEvent.getPulseOxiConnectionStatus()) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (connectionStatusLayoutPulseOxi != null && showSelectedPulseOxiDevices()) {
                        connectionStatusLayoutPulseOxi.setVisibility(View.VISIBLE);
                    } else {
                        connectionStatusLayoutPulseOxi.setVisibility(View.GONE);
                    }

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            tvLastConnectedDeviceText.setVisibility(View.GONE);
                            tvLastConnectedDeviceTimestamp.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
                            imgLastConnectedDeviceIndicator.setImageResource(R.drawable.normal_value_indicator_dot);
                            setLastConnectedDeviceTextViewWidth();
                        }
                    }, 50);
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    if (connectionStatusLayoutPulseOxi != null && showSelectedPulseOxiDevices()) {
                        connectionStatusLayoutPulseOxi.setVisibility(View.VISIBLE);
                    } else {
                        connectionStatusLayoutPulseOxi.setVisibility(View.GONE);
                    }

                    // A missing timestamp reads as 0.
                    String lastConnectedBPTime = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(new Date(sharedPreferences.getLong("pref_last_connection_timestamp_pulse_oxi", 0)));
                    tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                    tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected) + ":");
                    tvLastConnectedDeviceTimestamp.setText(" " + lastConnectedBPTime);
                    imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
                    setLastConnectedDeviceTextViewWidth();
                }
            });
        }
    }

    /***
     * On run time device connected
     */
    @Subscribe
    public void onPO60DeviceConnected(final PoDeviceConnected deviceConnectedEvent) {

        // Shows the status area and, 50 ms later, the connected dot, then lets setConnectionStatus
        // set the text from the stored connection flag.
        Log.d(TAG, "PoDeviceConnected Connect");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (connectionStatusLayoutPulseOxi != null && showSelectedPulseOxiDevices()) {
                    connectionStatusLayoutPulseOxi.setVisibility(View.VISIBLE);
                } else {
                    connectionStatusLayoutPulseOxi.setVisibility(View.GONE);
                }

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        tvLastConnectedDeviceText.setVisibility(View.GONE);
                        imgLastConnectedDeviceIndicator.setImageDrawable(getResources().getDrawable(R.drawable.normal_value_indicator_dot));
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

    /***
     * Po60 data transfer finished
     */
    @Subscribe
    public void onPO60DataTransferFinish(final Po60DeviceDisconnected deviceDisconnectEvent) {
        // After a transfer ends, labels are rewritten and the last connection time is shown;
        // setConnectionStatus then sets the text again from the stored connection flag.
        Log.d(TAG, "Po60DeviceDisconnected disconnect in transfer finished");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateViewForOverview();
                updateViewForGraph();
                updateViewForDataList();

                if (connectionStatusLayoutPulseOxi != null && showSelectedPulseOxiDevices()) {
                    connectionStatusLayoutPulseOxi.setVisibility(View.VISIBLE);
                } else {
                    connectionStatusLayoutPulseOxi.setVisibility(View.GONE);
                }

                String lastConnectedBPTime = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(new Date(sharedPreferences.getLong("pref_last_connection_timestamp_pulse_oxi", 0)));
                tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected) + ":");
                tvLastConnectedDeviceTimestamp.setText(" " + lastConnectedBPTime);
                imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
                setConnectionStatus();
                setLastConnectedDeviceTextViewWidth();

            }
        });
    }

    /**
     * With a saved device, the stored flag picks the connected text or the last connection time;
     * without one, the status area is INVISIBLE, keeping its space.
     */
    private void setConnectionStatus() {
        if (connectionStatusLayoutPulseOxi != null && showSelectedPulseOxiDevices()) {
            connectionStatusLayoutPulseOxi.setVisibility(View.VISIBLE);

            if (sharedPreferences.getBoolean("pref_connection_status_pulse_oxi", false)) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        tvLastConnectedDeviceText.setVisibility(View.GONE);
                        tvLastConnectedDeviceTimestamp.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.normal_value_indicator_dot);
                    }
                });

            } else {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                        tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected) + ":");

                        String lastConnectedBPTime = com.cydezo.util.Utilities.getFormattedConnectionStatusTime(new Date(sharedPreferences.getLong("pref_last_connection_timestamp_pulse_oxi", 0)));
                        tvLastConnectedDeviceTimestamp.setText(" " + lastConnectedBPTime);
                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);
                    }
                });
            }
        } else {
            connectionStatusLayoutPulseOxi.setVisibility(View.INVISIBLE);
        }
    }

    /***
     * Return true if a pulse oxi device has been selected
     */
    private boolean showSelectedPulseOxiDevices() {
        // True when both a device name and a device address have been stored.
        boolean isDeviceConnected = false;
        try {
            if (sharedPreferences != null) {
                String lastConnectedDevice = sharedPreferences.getString("pref_last_connected_device_name_pulse_oxi", null);
                String lastConnectedDeviceMac = sharedPreferences.getString("pref_last_connected_device_mac_pulse_oxi", null);
                if (lastConnectedDevice != null && lastConnectedDeviceMac != null) {
                    isDeviceConnected = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "showSelectedBloodpressureDevices : " + e);
        }
        return isDeviceConnected;
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string; returns null when it cannot be parsed.
     */
    public Date getDate(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date dateTime = null;
        try {
            dateTime = simpleDateFormat.parse(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return dateTime;
    }

    /**
     * 0 clears the text; below 90 is critical, 90–93 low and 94–99 normal. Values of 100 and above
     * match no branch and keep the previous text.
     */
    private void pulseOxiRangeLabels(int strIntLabelValue) {
        if (strIntLabelValue == 0) {
            pulseoxi_range_text.setText("");
        } else if (strIntLabelValue < 90) {
            pulseoxi_range_text.setText(getResources().getString(R.string.pulse_oxi_critical_range));
        } else if (strIntLabelValue >= 90 && strIntLabelValue <= 93) {
            pulseoxi_range_text.setText(getResources().getString(R.string.pulse_oxi_low_range));
        } else if (strIntLabelValue >= 94 && strIntLabelValue <= 99) {
            pulseoxi_range_text.setText(getResources().getString(R.string.pulse_oxi_normal_range));
        }
    }

    /**
     * The share row stays visible; the flag only toggles clickability and switches the icon tint
     * and text colour between pulse colour and grey.
     */
    private void handleShareView(boolean bolValue) {
        rlShareView.setVisibility(View.VISIBLE);
        txtShare.setClickable(bolValue);
        imgShare.setClickable(bolValue);
        imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChangeDrawable(getActivity(),
                getResources().getColor(R.color.hfy_pulse), bolValue, getResources().getDrawable(R.drawable.share_pulse_oximeter)));
        txtShare.setTextColor(getResources().getColor((!bolValue) ? R.color.hfy_grey : R.color.hfy_pulse));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An empty result means the request was cancelled, so it is ignored.
        if (grantResults == null || permissions == null || grantResults.length == 0 || permissions.length == 0) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Request code 2 is the storage permission; granting it resumes a share that was
            // waiting for it.
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isShareStopByPermission) {
                        shareView();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.permission_denied_message_write_external_storage, Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    /**
     * Asks through the activity; when not yet granted it marks the share as waiting for the
     * permission.
     */
    private boolean isPermissionStorageAllow() {
        boolean res = ((TabbedActivity) getActivity()).checkAndAskPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
        if (!res) {
            isShareStopByPermission = true;
        } else {
            return true;
        }
        return false;
    }

    /**
     * Sharing is refused only when the SpO2 value shows "-".
     */
    private boolean isShareContentAllow() {
        if (tvCurrentspo2Value.getText().length() > 0) {
            if (tvCurrentspo2Value.getText().toString().trim().equalsIgnoreCase("-")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the waiting flag before trying, so a later grant does not share twice.
     */
    public boolean shareView() {
        isShareStopByPermission = false;
        if (isShareContentAllow()) {
            return setUIAndCaptureScreen(com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor.Puls, getResources().getString(R.string.lblPulseOxi));
        }
        return false;
    }

    /**
     * Captures the overview bubble as a bitmap with the arrows and share row hidden, then restores
     * them. The share header is built once and cached. Writing the image and opening the share
     * sheet are posted to mHandler so the visible header is laid out first. The method returns
     * false on every path.
     */
    private boolean setUIAndCaptureScreen(com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor tag, String shareHeaderText) {
        final String title = shareHeaderText;

        try {
            int privousTopVisibility = imgPulseOxiPrevious.getVisibility();
            int nextBottomVisibility = imgPulseOxiNext.getVisibility();
            imgPulseOxiPrevious.setVisibility(View.GONE);
            imgPulseOxiNext.setVisibility(View.GONE);
            rlShareView.setVisibility(View.GONE);

            if (llShareContent == null) {
                llShareContent = (LinearLayout) getActivity().getWindow().getDecorView().findViewById(R.id.bubble_big_circle_layout1);
            }
            final Bitmap bitmapImage = com.cydezo.util.Utilities.getScreenShot(llShareContent, true);

            imgPulseOxiPrevious.setVisibility(privousTopVisibility);
            imgPulseOxiNext.setVisibility(nextBottomVisibility);
            rlShareView.setVisibility(View.VISIBLE);
            includeHeader.setVisibility(View.VISIBLE);

            if (llShareHeader == null) {
                llShareHeader = com.cydezo.util.Utilities.getShareHeaderLayout(getActivity(), mOverviewLayout,
                        llShareContent, title, R.drawable.rounded_button_pulse, R.drawable.icon_pulse_overview);
            }


            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String imgPath = com.cydezo.util.Utilities.getShareBitmapFileLocation(getActivity(), llShareHeader, bitmapImage, title);
                        includeHeader.setVisibility(View.GONE);
                        boolean isWriteToStorage = com.cydezo.util.Utilities.shareImage(getActivity(), imgPath, "");
                        if (isWriteToStorage) {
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
     * true shows the empty graph and false draws the current data; both need the heights of the
     * label and chart layouts.
     */
    private void setNewGraph(boolean isNoGraphValuesToDisplay) {
        if (isNoGraphValuesToDisplay) {
            emptyGraphViewData(false, mrobotoTypeFace, GraphTitle.PULSEOXIMETER, R.color.hfy_pulse, new int[]{R.color.hfy_pulse, R.color.pulse_graph_indicator}, false, currentGraphMode, currentGraph, currentGraphModeText, lnrSpPulLabelsLayout.getHeight(), lnrPulseGraphMainLayout.getHeight(), 150);
        } else {
            setGraphViewProperty(false, mrobotoTypeFace, GraphTitle.PULSEOXIMETER, R.color.hfy_pulse, new int[]{R.color.hfy_pulse, R.color.pulse_graph_indicator}, false,
                    lnrSpPulLabelsLayout.getHeight(), lnrPulseGraphMainLayout.getHeight());
        }
    }

    /**
     * Blood pressure grade by thresholds, checked from highest: either value reaching a threshold
     * is enough, so 135/92 gives Grade1 because 92 ≥ 90. 0/0 gives an empty string.
     */
    public static String getBloodPressureWhoGrade(int systolic, int diastolic) {
        if (systolic == 0 && diastolic == 0) {
            return "";
        } else if (systolic >= 180 || diastolic >= 110) {
            return "Grade3";
        } else if (systolic >= 160 || diastolic >= 100) {
            return "Grade2";
        } else if (systolic >= 140 || diastolic >= 90) {
            return "Grade1";
        } else if (systolic >= 130 || diastolic >= 85) {
            return "HighNormal";
        } else if (systolic >= 120 || diastolic >= 80) {
            return "Normal";
        }
        // systolic < 120 and diastolic < 80
        return "Optimal";
    }

    private void setLastConnectedDeviceTextViewWidth() {
    }

    /**
     * Marker offset in 48ths of the background image per SpO2 band: below 90 → 44, 90–91 → 36,
     * 92–93 → 28, 94–95 → 20, 96–97 → 12, 98 and above → 4.
     */
    public int getPercentageForStatus(int percentage) {

        if (percentage < 90) {
            return 44;
        } else if (percentage <= 91 && percentage >= 90) {
            return 36;
        } else if (percentage >= 92 && percentage <= 93) {
            return 28;
        } else if (percentage >= 94 && percentage <= 95) {
            return 20;
        } else if (percentage <= 97 && percentage >= 96) {
            return 12;
        } else {
            return 4;
        }
    }

    static class BloodPressureItemHolder {
        LinearLayout layout;
        LinearLayout layoutArrow;
        TextView date;
        TextView time;
        TextView spo;
        TextView pulsemin;
        TextView duration;

    }

    private class DataListAdapter extends ArrayAdapter<PulseOxiItem>  {
        private List<PulseOxiItem> data = null;
        private LayoutInflater inflater = null;
        private Date date = null;
        private String strStepRun = "";
        private String strStepWalk = "";
        private String strIntensiveDuraton;
        private String strTime = "";
        private String temp = "";
        private String strNormalDuration = "";
        private LayoutInflater mInflater;
        private int color;
        private SimpleDateFormat dateFormat;
        private final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        private SimpleDateFormat dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        private final SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        private SimpleDateFormat dateFormat4;
        private Date poMesuermentDateTime = null;


        public DataListAdapter(Context context, int viewResourceId, List<PulseOxiItem> entities) {
            super(context, viewResourceId, entities);
            this.data = entities;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getViewTypeCount() {
            return PulseOxiItem.NUMBER_OF_VIEWS;

        }

        @Override
        public int getItemViewType(int position) {
            return data.get(position).viewType;

        }

        public void setDateFormat() {
            dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            PulseOxiItem item = data.get(position);
            ViewHolder holder = null;

            if (view == null) {
                if (item.viewType == PulseOxiItem.OVERVIEW) {
                    view = mInflater.inflate(R.layout.pulseoxi_overview_layout, parent, false);
                    mOverviewLayout = (LinearLayout) view.findViewById(R.id.layoutOverview);
                    initOverviewLayout();
                    initFilterGraphDataListLayout();
                } else if (item.viewType == PulseOxiItem.LIST_HEADER) {
                    view = mInflater.inflate(R.layout.pulseoxi_list_header_layout, parent, false);
                    mDataHeaderLayout = (LinearLayout) view.findViewById(R.id.layoutDatalistHeaderPulseOxi);
                    initializeDatalistVariables();
                } else if (item.viewType == PulseOxiItem.LIST) {
                    view = mInflater.inflate(R.layout.pulse_oxi_list_item, parent, false);
                    holder.tvDate = (TextView) view.findViewById(R.id.tvTime);
                    holder.tvStartTime = (TextView) view.findViewById(R.id.tvNormalSteps);
                    holder.tvDuration = (TextView) view.findViewById(R.id.tvIntensiveSteps);
                    holder.tvSpoAvg = (TextView) view.findViewById(R.id.tvNormalDuration);
                    holder.tvPulseAvg = (TextView) view.findViewById(R.id.tvIntensiveDuration);
                    holder.viewDataListDate = view.findViewById(R.id.viewDataListDate);
                    holder.viewDataListTime = view.findViewById(R.id.viewDataListTime);
                    holder.viewDataListDuration = view.findViewById(R.id.viewDataListDuration);
                    holder.viewDataListSpo2 = view.findViewById(R.id.viewDataListSpo2);


                }
                view.setTag(holder);
            } else if (item.viewType == PulseOxiItem.LIST) {
                holder = (ViewHolder) view.getTag();
            }

            if (item.viewType == PulseOxiItem.LIST) {

                String tempStartDate = "";
                try {
                    tempStartDate = item.measurement.getStartTime();
                    poMesuermentDateTime = dateFormat1.parse(tempStartDate);
                    tempStartDate = dateFormat2.format(poMesuermentDateTime);
                    String temp = item.measurement.getEndTime();
                    poMesuermentDateTime = dateFormat3.parse(temp);
                    if (Constants.TIME_FORMAT.startsWith("24")) {
                        dateFormat4 = new SimpleDateFormat("HH:mm", Locale.getDefault()); // 24 hours
                    } else if (Constants.TIME_FORMAT.startsWith("12")) {
                        dateFormat4 = new SimpleDateFormat("hh:mm a", Locale.getDefault()); // 12 hours
                    }
                    dateFormat4.format(poMesuermentDateTime);


                } catch (ParseException e) {
                    Log.e(TAG, "getView()", e);
                    log.error("getView() - ", e);
                }

                holder.tvDate.setBackgroundColor(color);
                holder.tvDate.setText(tempStartDate);
                holder.layoutArrow.setBackgroundColor(color);
                holder.tvSpoAvg.setText(item.measurement.getSPO2AvgVal());
                holder.tvSpoAvg.setBackgroundColor(color);
                holder.tvPulseAvg.setText("" + item.measurement.getPulseAvgVal());
                holder.tvPulseAvg.setBackgroundColor(color);
                String strduration = com.cydezo.util.Utilities.convertMinutesIntoTime(item.measurement.getDuration(), true);
                holder.tvDuration.setText("" + strduration);
                holder.tvDuration.setBackgroundColor(color);

            }

            return view;
        }

    }

    /**
     * Adapter for mPulseOxiItems with three row types. The overview and header rows set up their
     * parts of the screen the first time they are inflated; LIST rows show one record with
     * alternating backgrounds and open the edit dialog when clicked.
     */
    private class PulseOxiListAdapter extends ArrayAdapter<PulseOxiItem> implements View.OnClickListener {
        private List<PulseOxiItem> mItems;
        private Context mContext;
        private final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        private SimpleDateFormat dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        private final SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        private SimpleDateFormat dateFormat4;
        private Date pulseOxiDateTime = null;
        private int oddRowBackground = 0;
        private int evenRowBackground = 0;
        private String strSPO2Avg;
        private String strPulse;
        private String strDuration;
        private int color;
        private String temp;
        private LayoutInflater mInflater;


        public PulseOxiListAdapter(Context context, List<PulseOxiItem> posts) {
            super(context, R.layout.pulseoxi_portrait_list_item_new, posts);
            mContext = context;
            mItems = posts;

            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The tinted colour is used on odd rows and white on even ones.
            oddRowBackground = getActivity().getResources().getColor(R.color.overview_datalist_list_even_row_background);
            evenRowBackground = getActivity().getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white);

        }


        /**
         * One view type for each item type, so the list only reuses a view for a row of the same
         * type.
         */
        @Override
        public int getViewTypeCount() {
            return PulseOxiItem.NUMBER_OF_VIEWS;

        }

        /**
         * The item's viewType (0 overview, 1 header, 2 list) is the view type, within the three
         * declared.
         */
        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).viewType;

        }

        /**
         * Re-reads Constants.DATE_FORMAT after the user changes it.
         */
        public void setDateFormat() {
            dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            PulseOxiItem item = mItems.get(position);
            ViewHolder holder = null;

            // Inflating the overview row also starts its data loads, so they start each time a new
            // overview view is inflated.
            if (view == null) {
                holder = new ViewHolder();
                if (item.viewType == PulseOxiItem.OVERVIEW) {
                    view = mInflater.inflate(R.layout.pulseoxi_overview_layout, parent, false);
                    mOverviewLayout = (LinearLayout) view.findViewById(R.id.layoutOverview);
                    initOverviewLayout();
                    initFilterGraphDataListLayout();
                } else if (item.viewType == PulseOxiItem.LIST_HEADER) {
                    view = mInflater.inflate(R.layout.pulseoxi_list_header_layout, parent, false);
                    mDataHeaderLayout = (LinearLayout) view.findViewById(R.id.layoutDatalistHeaderPulseOxi);
                    initializeDatalistVariables();
                } else if (item.viewType == PulseOxiItem.LIST) {
                    view = mInflater.inflate(R.layout.pulseoxi_portrait_list_item_new, parent, false);
                    holder.tvDate = (TextView) view.findViewById(R.id.label_date_range);
                    holder.tvStartTime = (TextView) view.findViewById(R.id.label_time);
                    holder.tvDuration = (TextView) view.findViewById(R.id.label_po_duration);
                    holder.tvSpoAvg = (TextView) view.findViewById(R.id.label_po_spo);
                    holder.tvPulseAvg = (TextView) view.findViewById(R.id.label_po_pulsemin);
                    holder.layoutArrow = (LinearLayout) view.findViewById(R.id.layoutGridArrow);
                    holder.layout = (LinearLayout) view.findViewById(R.id.pulseOXiListRootLayout);
                    holder.viewDataListDate = view.findViewById(R.id.viewDataListDate);
                    holder.viewDataListTime = view.findViewById(R.id.viewDataListTime);
                    holder.viewDataListDuration = view.findViewById(R.id.viewDataListDuration);
                    holder.viewDataListSpo2 = view.findViewById(R.id.viewDataListSpo2);
                }
                view.setTag(holder);
            } else if (item.viewType == PulseOxiItem.LIST) {
                holder = (ViewHolder) view.getTag();
            }

            if (item.viewType == PulseOxiItem.LIST) {

                String tempStartDate = "";
                String tempStartTime = "";
                try {
                    tempStartDate = item.measurement.getStartDate();
                    pulseOxiDateTime = dateFormat1.parse(tempStartDate);
                    tempStartDate = dateFormat2.format(pulseOxiDateTime);
                    tempStartTime = item.measurement.getStartTime();
                    pulseOxiDateTime = dateFormat3.parse(tempStartTime);

                    // If TIME_FORMAT starts with neither "24" nor "12", the previous row's time
                    // format is reused.
                    if (Constants.TIME_FORMAT.startsWith("24")) {
                        dateFormat4 = new SimpleDateFormat("HH:mm", Locale.getDefault()); // 24 hours
                    } else if (Constants.TIME_FORMAT.startsWith("12")) {
                        // This 12-hour pattern prints the AM/PM marker.
                        dateFormat4 = new SimpleDateFormat("hh:mm a", Locale.getDefault());  // 12 hours
                    }
                    tempStartTime = dateFormat4.format(pulseOxiDateTime);

                } catch (ParseException e) {
                    Log.e(TAG, "getView()", e);
                    log.error("getView() - ", e);


                }


                temp = "" + item.measurement.getSPO2AvgVal();

                if (temp == null || temp.length() <= 0) {
                    temp = "-";
                }
                strSPO2Avg = temp;


                temp = "" + item.measurement.getPulseAvgVal();

                if (temp == null || temp.length() <= 0) {
                    temp = "-";
                }
                strPulse = temp;

                // The duration in minutes becomes a time text.
                String strduration = com.cydezo.util.Utilities.convertMinutesIntoTime(item.measurement.getDuration(), true);

                // Odd rows get the tinted background, separators take the opposite color
                if (position % 2 != 0) {
                    color = oddRowBackground;

                    holder.viewDataListDate.setBackgroundColor(evenRowBackground);
                    holder.viewDataListTime.setBackgroundColor(evenRowBackground);
                    holder.viewDataListDuration.setBackgroundColor(evenRowBackground);
                    holder.viewDataListSpo2.setBackgroundColor(evenRowBackground);


                } else {
                    color = evenRowBackground;
                    holder.viewDataListDate.setBackgroundColor(oddRowBackground);
                    holder.viewDataListTime.setBackgroundColor(oddRowBackground);
                    holder.viewDataListDuration.setBackgroundColor(oddRowBackground);
                    holder.viewDataListSpo2.setBackgroundColor(oddRowBackground);
                }
                holder.tvDate.setBackgroundColor(color);
                holder.tvDate.setText(tempStartDate);
                holder.tvStartTime.setBackgroundColor(color);
                holder.tvStartTime.setText(tempStartTime);
                holder.tvSpoAvg.setBackgroundColor(color);
                holder.tvSpoAvg.setText(strSPO2Avg);
                holder.tvPulseAvg.setBackgroundColor(color);
                holder.tvPulseAvg.setText(strPulse);
                holder.tvDuration.setBackgroundColor(color);
                holder.tvDuration.setText("" + strduration);

                holder.layoutArrow.setBackgroundColor(color);

                // The root click opens the edit dialog for this row.
                holder.layout.setOnClickListener(this);


            }


            return view;
        }

        /**
         * Opens the edit dialog for the clicked row, which returns to onActivityResult with
         * request code 1022. The list has no header views, so the list position indexes mItems
         * directly; it is also kept in a static field for the result.
         */
        @Override
        public void onClick(View v) {
            int itemPosition = -1;
            if (v.getId() == R.id.pulseOXiListRootLayout) {
                itemPosition = mPulseOxiList.getPositionForView(v);
            }
            if (itemPosition != -1) {

                PulseOxiItem item = mItems.get(itemPosition);
                POMeasurements measurements = item.measurement;
                Constants.IS_NEW_TASK = true;
                Constants.activityContext = getActivity();
                Constants.pulse_list_itemposition = itemPosition;

                Bundle args = new Bundle();
                args.putBoolean("isUpdatedRecord", true);
                args.putInt("id", measurements.getPOMeasurementId());
                args.putInt("orientation", 0);
                args.putInt("dataListPositionBP", itemPosition);
                args.putInt("currentPosition", currentPosition);

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                final Fragment fragmentPreviousPB = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (fragmentPreviousPB != null) {
                    ft.remove(fragmentPreviousPB); // removes a previous dialog
                }
                ft.addToBackStack(null);
                DialogFragment dialog = PulseUpdateData.newInstance("pulse");

                dialog.setArguments(args);
                dialog.show(ft, "dialog");
                dialog.setTargetFragment(PulseFragmentNew.this, 1022);
            }

        }


    }

    /**
     * Reads all of the user's records off the main thread and replaces dataList with them.
     */
    private class FetchPulseOxiMeasurementTaskBetweenDates extends AsyncTask<GraphDateClass, Void, ArrayList<POMeasurements>> {

        @Override
        protected ArrayList<POMeasurements> doInBackground(GraphDateClass... params) {
            if (mPulsedataHelper != null) {
                return mPulsedataHelper
                        .SelectPOMeasurementsByUserId(Constants.USER_ID);

            } else {
                return null;
            }

        }

        /**
         * One record puts the overview at 0; with more, a non-zero position steps one toward
         * newer, kept within the list, so a shown index 3 becomes 2.
         */
        @Override
        protected void onPostExecute(ArrayList<POMeasurements> result) {

            if (result != null && result.size() > 0) {
                noOfMeasurements = result.size();
                if (dataList == null) {
                    dataList = new ArrayList<POMeasurements>();
                }
                dataList.clear();
                dataList.addAll(result);

                if (noOfMeasurements == 1) {
                    currentPosition = 0;
                } else if (noOfMeasurements > 1 && currentPosition != 0) {
                    currentPosition--;
                    if (currentPosition >= noOfMeasurements) {
                        currentPosition = noOfMeasurements - 1;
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
            // Ends the request.
            requestFrom = -1;

        }

        @Override
        protected void onPreExecute() {

        }

    }


	/**
	 * Rebuilds the period tabs: it reads the header ranges for (type, period), empties all four
	 * tab lists and the tab strip, then adds one tab per generated range from the first range's
	 * date to now. With no ranges it clears the chart instead.
	 */
	private class FetchGraphMeasurementTask extends AsyncTask<String[], Void, ArrayList<PulseOxiGraphData>> {

		@Override
		protected ArrayList<PulseOxiGraphData> doInBackground(String[]... params) {
			if (mPulsedataHelper != null)
				return mPulsedataHelper.getPulseOxiGraphHeaderRanges(
						Constants.USER_ID, params[0][0], params[0][1]);
			else
				return null;
		}

		@Override
		protected void onPostExecute(ArrayList<PulseOxiGraphData> graphHeaderRanges) {

			if (graphDateClassesForDay == null)
				graphDateClassesForDay = new ArrayList<GraphDateClass>();
			else
				graphDateClassesForDay.clear();

			if (graphDateClassesForWeek == null)
				graphDateClassesForWeek = new ArrayList<GraphDateClass>();
			else
				graphDateClassesForWeek.clear();

			if (graphDateClassesForMonth == null)
				graphDateClassesForMonth = new ArrayList<GraphDateClass>();
			else
				graphDateClassesForMonth.clear();

			if (graphDateClassesForYear == null)
				graphDateClassesForYear = new ArrayList<GraphDateClass>();
			else
				graphDateClassesForYear.clear();

			if (mTabLayout == null)
				mTabLayout = new TabLayout(getActivity());
			else
				mTabLayout.removeAllTabs();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.ENGLISH);

			if (graphHeaderRanges != null && graphHeaderRanges.size() > 0) {// has
				// records
				// from
				// DB

				ArrayList<String> pulseOxiDates = mPulsedataHelper
						.getPulseOxiDates(Constants.USER_ID);

				ArrayList<GraphDateClass> graphDateClasses = new ArrayList<>();

				graphDateClasses
						.addAll(GraphDatalistHelper.generateTabLabelsForRecords(
								currentGraphModeText,
								graphHeaderRanges.get(0).getDate(),
								sdf.format(Calendar.getInstance().getTime()),
								pulseOxiDates));

				// Entries are added in reverse: tab k and list entry k both hold generated entry
				// size − 1 − k, while the tab's tag keeps the generated index.
				for (int i = graphDateClasses.size() - 1; i > -1; i--) {

					if (currentGraphModeText.equals("Day")) {
						graphDateClassesForDay.add(graphDateClasses.get(i));
					} else if (currentGraphModeText.equals("Week")) {

						graphDateClassesForWeek.add(graphDateClasses.get(i));

					} else if (currentGraphModeText.equals("MONTH")) {

						graphDateClassesForMonth.add(graphDateClasses.get(i));

					} else if (currentGraphModeText.equals("Year")) {

						graphDateClassesForYear.add(graphDateClasses.get(i));
					}

					TabLayout.Tab tabLayout = mTabLayout.newTab();
					tabLayout.setTag(i);
					tabLayout.setText(graphDateClasses.get(i).getShowDate());
					mTabLayout.addTab(tabLayout, false);
				}

				// default swipe to last tab
				if (!isNoDataForGraphAndDatalist
						&& !isRecordUpdatedForGraphAndDatalist) {
					if (isRecordDateUpdated) {
						if (lastSelectedTab > graphDateClasses.size()) {
							lastSelectedTab = graphDateClasses.size() - 1;
						}
					} else {
						lastSelectedTab = graphDateClasses.size() - 1;
					}
				} else {
					lastSelectedTab = graphDateClasses.size() - 1;
				}

				Handler handler = new Handler();
				// 50 ms later the chosen tab is selected, firing onTabSelected when it changes,
				// and the chart is drawn again from scratch.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (lastSelectedTab >= mTabLayout.getTabCount())
								lastSelectedTab = mTabLayout.getTabCount() - 1;
							TabLayout.Tab tab = mTabLayout.getTabAt(lastSelectedTab);
							tab.select();

							isGraphReset = true;
							fillData(currentSelectedGraph);
						} catch (Exception e) {
							Log.d(TAG, e.getMessage());
							log.error(TAG, e.getMessage());
						}
					}
				}, 50);

				isNoDataForGraphAndDatalist = false;

			} else {
				// No ranges: the chart is emptied and the empty graph shown.
				isNoDataForGraphAndDatalist = true;

				lastSelectedTab = 0;

				pulseOxiGraphDatas.clear();
				spo2Series.clear();
				pulseSeries.clear();

				mRenderer.clearXTextLabels();
				mRenderer.clearYTextLabels();
				mChart.repaint();
				setNewGraph(true);

			}
		}
	}


	/**
	 * Loads one page of overview records after a given record and appends it to dataList.
	 */
	private class FetchPOMeasurementTask extends
			AsyncTask<MeasurementParam, Void, ArrayList<POMeasurements>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<POMeasurements> doInBackground(
				MeasurementParam... params) {

			// Returns null without a helper, and onPostExecute then treats the page as empty.
			if (mPulsedataHelper != null) {
				Log.d("XXXXX => ", "XXXX => "
						+ mPulsedataHelper
						.getPOMeasurmentListByMeasurementTime(
								params[0].getId(), params[0]
										.getMeasurementTime(),
								params[0].getLimit()).size());

				return mPulsedataHelper
						.getPOMeasurmentListByMeasurementTime(params[0].getId(),
								params[0].getMeasurementTime(), params[0]
										.getLimit());
			} else
				return null;
		}

		@Override
		protected void onPostExecute(ArrayList<POMeasurements> measurements) {

			if (measurements != null && measurements.size() > 0 && dataList != null) {
				// A page shorter than 10, or a total already reached, means no older records, so
				// Previous is hidden.
				if (measurements.size() < 10) {
					disablePreviousButton();
				}
				dataList.addAll(measurements);

				if (dataList.size() >= noOfMeasurements) {
					disablePreviousButton();
				}

				if (requestFrom == Enumeration.DataRequestedFrom.OVERVIEW
						.getValue()
						|| requestFrom == Enumeration.DataRequestedFrom.BOTH
						.getValue()) {

					// A remembered id shows that record again if it is loaded; records checked
					// before it show currentPosition for a moment, and currentPosition itself is
					// not changed.
					if (overViewCurrentMeasurementId != -1) {
						for (POMeasurements measurement : dataList) {
							if (measurement.getPOMeasurementId() == overViewCurrentMeasurementId) {
								setInitialData(dataList.indexOf(measurement));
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
				// An empty page undoes the step made by onPreviousClick: 10 records loaded,
				// position 9, a click gives 10 and the empty result goes back to 9.
				disablePreviousButton();
				currentPosition--;
			}

			enableDisableArrows();

			if (dataList.size() <= 0)
				hideTextViewForNoData();

			requestFrom = -1;
		}
	}

	/**
	 * Loads the chart points for one range and redraws the series and axis labels, or shows the
	 * empty graph.
	 */
	private class FetchGraphDataTask extends AsyncTask<GraphDataClass, Void, ArrayList<PulseOxiGraphData>> {

		/**
		 * The request saved in doInBackground is read in onPostExecute to pick the label branch.
		 */
		private GraphDataClass graphData = null;

		@Override
		protected ArrayList<PulseOxiGraphData> doInBackground(GraphDataClass... params) {

			if (mPulsedataHelper != null) {
				graphData = params[0];
				return mPulsedataHelper.getPOChartGraphData(
						params[0].getType(),
						params[0].getCurrentGraphMode(),
						params[0].getStartDate()
						, params[0].getEndDate());
			} else
				return null;
		}

		@Override
		protected void onPostExecute(ArrayList<PulseOxiGraphData> values) {

			// Old points are removed first, so an empty result leaves an empty chart.
			pulseOxiGraphDatas.clear();
			graphDatas.clear();

			spo2Series.clear();

			pulseSeries.clear();

			if (values != null && values.size() > 0) {
				pulseOxiGraphDatas.addAll(values);

				// Makes setXAxisLabels rebuild the x labels and slots for the new data.
				isGraphReset = true;

				setXAxisLabels(pulseOxiGraphDatas, graphData.getType());
				setYAxisLabels(pulseOxiGraphDatas, graphData.getType());

				dateLabels = mRenderer.getXTextLabelLocations();
				Arrays.sort(dateLabels);
			} else {

				isNoDataForGraphAndDatalist = true;

				lastSelectedTab = 0;

				// With no points the "load more" footer is hidden.
				mFooterButton.setVisibility(View.GONE);

				mLayoutWhite.setVisibility(View.VISIBLE);

				setNewGraph(true);

			}

			if (getActivity() != null) {
				// The repaint is posted to the UI thread.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mChart.repaint();
					}
				});
			}
		}
	}

	/**
	 * Loads up to 50 records of a range for the footer's "load more" and appends them as list
	 * rows.
	 */
	private class FetchPulseOxiMeasurementTaskForDatalistByDate extends
			AsyncTask<GraphDateClass, Void, ArrayList<POMeasurements>> {

		@Override
		protected ArrayList<POMeasurements> doInBackground(GraphDateClass... graphDates) {
			if (mPulsedataHelper != null) {
				String startDate = graphDates[0].getStartDate();
				String endDate = graphDates[0].getEndDate();
				if (startDate != null && endDate != null && !startDate.equals("") && !endDate.equals(""))
					return mPulsedataHelper
							.getPulseOxiMeasurmentListFromStartDateToEndDate(startDate, endDate,
									50);
				else
					return null;
			} else
				return null;
		}

		@Override
		protected void onPostExecute(ArrayList<POMeasurements> pulseOxiMeasurements) {

			if (pulseOxiMeasurements != null && pulseOxiMeasurements.size() > 0) {

				for (POMeasurements measurements : pulseOxiMeasurements) {
					mPulseOxiItems.add(new PulseOxiItem(measurements,
							PulseOxiItem.LIST));
				}

				mHandler.post(new Runnable() {
					public void run() {
						mAdapter.notifyDataSetChanged();
					}
				});

				// The footer is removed once the LIST rows reach the counted total.
				if ((mPulseOxiItems.size() - PulseOxiItem.DEFAULT_SIZE) >= datalistTotalMeasurements) {
					mPulseOxiList.removeFooterView(mDatalistFooterview);
				}
			}
		}
	}

	/**
	 * Counts the selected tab's records first; the count decides whether the footer stays after
	 * the first rows are loaded.
	 */
	private class FetchCountOfPulseOxiMeasurementTaskForDatalistByDate extends
			AsyncTask<GraphDateClass, Void, Integer> {

		GraphDateClass graphDateClass = null;

		@Override
		protected Integer doInBackground(GraphDateClass... graphDates) {

			if (mPulsedataHelper != null) {
				// The copy of the range is passed on to the row load in onPostExecute.
				graphDateClass = new GraphDateClass();
				graphDateClass.setStartDate(graphDates[0].getStartDate());
				graphDateClass.setEndDate(graphDates[0].getEndDate());

				String startDate = graphDates[0].getStartDate();
				String endDate = graphDates[0].getEndDate();
				if (startDate != null && endDate != null && !startDate.equals("") && !endDate.equals(""))
					return mPulsedataHelper
							.countPulseMeasurmentsFromStartDateToEndDate(startDate, endDate);
				else
					return 0;
			} else
				return 0;
		}

		protected void onPostExecute(Integer result) {

			datalistTotalMeasurements = result;
			if (datalistTotalMeasurements > 0) {
				FetchPulseOxiMeasurementInitialTaskForDatalist listByDate = new FetchPulseOxiMeasurementInitialTaskForDatalist();
				listByDate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						graphDateClass);
			} else {
				// No records in the tab: rows and footer are removed.
				clearPulseOxiItems();
				mPulseOxiList.removeFooterView(mDatalistFooterview);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Replaces all measurement rows with the first 50 of a tab's range.
	 */
	private class FetchPulseOxiMeasurementInitialTaskForDatalist extends
			AsyncTask<GraphDateClass, Void, ArrayList<POMeasurements>> {

		@Override
		protected ArrayList<POMeasurements> doInBackground(GraphDateClass... graphDates) {

			if (mPulsedataHelper != null) {

				if (graphDates[0].getStartDate() != null
						&& graphDates[0].getEndDate() != null
						&& !graphDates[0].getStartDate().equals("")
						&& !graphDates[0].getEndDate().equals(""))
					return mPulsedataHelper
							.getPulseOxiMeasurmentListFromStartDateToEndDate(
									graphDates[0].getStartDate(), graphDates[0]
											.getEndDate(), 50);
				else
					return null;
			} else
				return null;
		}

		@Override
		protected void onPostExecute(ArrayList<POMeasurements> result) {

			clearPulseOxiItems();

			if (result != null && result.size() > 0) {
				addPulseOxiItems(result);
			}

			// The footer is added only while rows remain to load and no footer is present yet, so
			// it is never added twice.
			if ((mPulseOxiItems.size() - PulseOxiItem.DEFAULT_SIZE) < datalistTotalMeasurements) {
				if (mPulseOxiList.getFooterViewsCount() == 0) {
					mPulseOxiList.addFooterView(mDatalistFooterview);
				}
			} else {
				mPulseOxiList.removeFooterView(mDatalistFooterview);
			}

			// The list refresh is posted through mHandler.
			mHandler.post(new Runnable() {
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Pager adapter that creates one WaterDataTabFragment per date string.
	 */
	public class DatesAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> mFragments = new ArrayList<>();

		private List<String> lsttabdate;

		public DatesAdapter(FragmentManager fm, List<String> lsttabdate) {
			super(fm);
			this.lsttabdate = lsttabdate;
			if (lsttabdate != null && lsttabdate.size() > 0) {
				for (int i = 0; i < lsttabdate.size(); i++) {
					mFragments.add(WaterDataTabFragment.newInstance(lsttabdate
							.get(i)));
				}
			}

			setFragments();

		}

		private void setFragments() {

			if (lsttabdate != null && lsttabdate.size() > 0) {
				for (int i = 0; i < lsttabdate.size(); i++) {
					mFragments.add(WaterDataTabFragment.newInstance(lsttabdate
							.get(i)));
				}
			}

		}

		/**
		 * Replaces the dates and rebuilds the fragment list once before notifying the pager.
		 */
		public void refreshData(List<String> lsttabdate) {
			this.lsttabdate = lsttabdate;
			mFragments.clear();
			setFragments();
			notifyDataSetChanged();

		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		/**
		 * The page count is the number of date strings.
		 */
		@Override
		public int getCount() {
			return lsttabdate.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Log.d("date", ">" + lsttabdate.get(position));
			// A position past the end reads the previous entry instead.
			if (position > lsttabdate.size() - 1) {
				position = position - 1;
			}
			return lsttabdate.get(position);
		}

	}

}
