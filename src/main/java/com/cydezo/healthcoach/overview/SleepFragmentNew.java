package com.cydezo.healthcoach.overview;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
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
import com.obbetia.connect.healthmanager.core.json.SleepAverage;
import com.obbetia.connect.healthmanager.core.json.SleepGraphData;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.SleepMeasurements;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.navigation.MyGoalsFragment;
import com.cydezo.healthcoach.sas80.ActivitySensorRemoveDeviceFragment;
import com.cydezo.healthcoach.widget.CustomGauge;
import com.cydezo.healthcoach.widget.GraphView;
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.BleApi;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDateClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONObject;

public class SleepFragmentNew extends Fragment implements View.OnClickListener {

	/**
	 * Entry of the sleep list: overview, list header or a single measurement row
	 */
	private class SleepItem implements Comparable<SleepItem> {
		/**
		 * Equals the two fixed entries, overview and list header, that onCreateView puts in front
		 * of any measurement rows.
		 */
		public static final int DEFAULT_SIZE = 2;
		public static final int LIST = 2;
		public static final int LIST_HEADER = 1;
		/**
		 * Counts the three view types OVERVIEW, LIST_HEADER and LIST, numbered 0 to 2. Any new
		 * type needs this count raised.
		 */
		public static final int NUMBER_OF_VIEWS = 3;
		public static final int OVERVIEW = 0;
		public SleepMeasurements measurement;
		public int viewType;

		public SleepItem(SleepMeasurements measurement, int viewType) {
			this.measurement = measurement;
			this.viewType = viewType;
		}

		@Override
		public int compareTo(SleepItem item) {
			// An argument of type LIST sorts by time, newest first. The difference is taken in
			// whole seconds: a row stamped 1,700,000,060,000 ms compared with one stamped
			// 1,700,000,000,000 ms gives 60, so the newer row sorts ahead.
			if (item.viewType == LIST) {
				return (int) (item.measurement.getMeasurementTimeStamp() / 1000L
						- measurement.getMeasurementTimeStamp() / 1000L);
			}
			// Against an overview or header argument, this item always reports itself as greater,
			// so it is placed after that argument.
			return 1;
		}
	}

	private static final String TAG = SleepFragmentNew.class.getSimpleName();

	/**
	 * Static, so all instances share it, and the view inflated last replaces it.
	 */
	public static View progressBarLayout;

	private static int slider_status_half_height ;
	private static int slider_bg_half_height ;
	private static int slider_indicator_width ;
	private static int slider_bg_width ;
	private static int slider_status_width;

	/**
	 * One above the pulse screen's id. It is passed to setTrackerScreenName when the view is
	 * created.
	 */
	public static final int TAG_ID = PulseUpdateData.TAG_ID + 1;

	private ActivitySensorRemoveDeviceFragment activitySensorRemoveDeviceFragment;
	ArrayList<SleepGraphData> arrSleepGraphData;
	String awakeGraphData;
	Bitmap bitmapActualContent;
	private ImageButton btnAddNewData;
	JSONObject chart;
	private Double[] dateLabels;
	String deepSleepGraphData;
	private FragmentTransaction fragmentTransaction;
	private int goal;
	ArrayList<GraphData> graphDataList;
	String graphMaxRange;
	String graphMinRange;
	int graphTargetValue;
	int graphYGap;
	private ImageView imgRedirectToTarget;
	private ImageView imgShare;
	LinearLayout includeHeader;
	boolean isDayMode;
	boolean isOriginalClick;
	boolean isTargetLineDisplay;
	private ImageView ivSASConnected;
	private ImageView ivSASFixConnection;
	private LinearLayout layoutSleepMeasurementTimeLineGraph;
	String lightSleepGraphData;
	private LinearLayout llLastMeasurementContentFirst;
	private LinearLayout llLastMeasurementContentFourth;
	private LinearLayout llLastMeasurementContentSecond;
	private LinearLayout llLastMeasurementContentThird;
	LinearLayout llSASConnected;
	LinearLayout llSASFixConnection;
	LinearLayout llShareHeader;
	private LinearLayout lnrMainGraphLayout;
	private LinearLayout lnrShare;
	private SleepListAdapter mAdapter;
	private LinearLayout mDataGridHeader;
	private LinearLayout mDataHeaderLayout;
	private TextView mFooterButton;
	private LinearLayout mGraphLayout;
	private LinearLayout mLayoutWhite;
	private LinearLayout mOverviewLayout;
	private List<SleepItem> mSleepItems;
	private ListView mSleepList;
	private MyGoalsFragment myGoalsFragment;
	private RelativeLayout rlShareView;
	private Typeface robotoBoldCondensed;
	private Typeface robotoCondensedRegular;

	private CustomGauge sleepGauge ;

	GraphView sleepGraphView;

	private TextView sleepTopContent1 ;

	private TextView sleepTopContent2 ;

	private Bitmap slider_status;
	private Bitmap slider_bg;
	private Bitmap slider_indicator;

	TextView tv_progress_circle;
	private TextView txtAwakeLabel;
	private TextView txtAwakeTag;
	private TextView txtAwakeValue;
	private TextView txtDeepLabel;
	private TextView txtDeepTag;
	private TextView txtDeepValue;
	private TextView txtGraphHourLabel;
	private TextView txtLightLabel;
	private TextView txtLightTag;
	private TextView txtLightValue;
	private TextView txtShare;
	private TextView txtSleepHeaderValue;
	private TextView txtSleepTargetDesc;
	private TextView txtSleepTargetValue;
	private TextView txtSleepTimeTag;
	private TextView txtVeryLightLabel;
	private TextView txtVeryLightTag;
	private TextView txtVeryLightValue;
	private UserDataHelper userDataHelper;
	String veryLightSleepGraphData;
	View viewShareContent;
	View viewShareContentSecond;
	List<Integer> weights;

	private final Logger log = LoggerFactory.getLogger(SleepFragmentNew.class);

	private final String dataListTargetPercentage = " (%)";
	private View sleepFragment = null;
	private SettingsDataHelper settingsDataHelper = null;
	private TextView tvMeasurementTimestamp = null;
	private TextView tvCurrentSleepValue = null;
	private TextView tvCurrentTargetPercentage = null;
	private TextView tvCurrentTargetSleepText = null;
	private TextView tvCurrentTargetSleepValue = null;
	private TextView tvCurrentDeepSleepTime = null;
	private TextView tvCurrentDeepSleepText = null;
	private TextView tvCurrentLightSleepTime = null;
	private TextView tvCurrentLightSleepText = null;
	private TextView tvCurrentAwakeTime = null;
	private TextView tvCurrentAwakeText = null;
	private TextView tvSleepDataListDate = null;
	private TextView tvSleepDataListTimeLine = null;
	private TextView tvSleepDataListTarget = null;
	private TextView tvSleepDataListTime = null;
	private TextView tvSleepDataListDateForStickyHeader = null;
	private TextView tvSleepDataListTimeLineForStickyHeader = null;
	private TextView tvSleepDataListTargetForStickyHeader = null;
	private ImageView ivCurrentTargetSleepBackground = null;
	private ImageView ivCurrentSleepPercent = null;
	private ImageView imgSleepNext = null;
	private ImageView imgSleepPrevious = null;
	private LinearLayout layoutSleepPrevious = null;
	private LinearLayout layoutSleepNext = null;
	/**
	 * True until the first load has been done.
	 */
	private boolean isFirstTime = true;
	private String strLastTimestamp = "";
	private RelativeLayout connectionStatusLayout = null;
	TextView tvLastConnectedDeviceText = null;
	TextView tvLastConnectedDeviceTimestamp = null;
	ImageView imgLastConnectedDeviceIndicator = null;
	private SharedPreferences sharedPreferences = null;
	private LinearLayout graphLayout = null;
	/**
	 * Four entries, one per graph mode 0 to 3.
	 */
	private String[] mGraphMode = new String[4];
	private TabLayout mTabLayout = null;
	private Spinner spinnerSleepGraphMode = null;
	private ArrayAdapter<String> spinnerSleepGraphModeAdapter = null;
	private ArrayList<SleepAverage> graphDatas = new ArrayList<>();
	private ArrayList<GraphDateClass> graphDateClassesForDay = null;
	private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
	private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
	private ArrayList<GraphDateClass> graphDateClassesForYear = null;
	private ArrayList<Integer> timeLineMasterIdList = null;
	private float multiplicationFactor = 0.0F;
	private int currentPosition = 0;
	private int achieved = 0;
	private String currentGraphModeText = "Week";
	private String currentGraph = "Week";
	private String currentGraphType = "Day";
	/**
	 * Graph modes are numbered 0 to 3 (day, week, month, year), one slot each in mGraphMode.
	 * GRAPHNONE (-1) means no mode is chosen yet.
	 */
	private final int GRAPHWEEK = 1;
	private final int GRAPHDAY = 0;
	private final int GRAPHMONTH = 2;
	private final int GRAPHYEAR = 3;
	private final int GRAPHNONE = -1;
	/**
	 * Starts at GRAPHNONE until a graph mode is picked.
	 */
	private int currentGraphMode = -1;
	private int fromWhichGraph = 0;
	private TimeSeries mDeepSleepSeries = null;
	private TimeSeries mVeryLightSleepSeries = null;
	private TimeSeries mLightSleepSeries = null;
	private TimeSeries mAwakeSeries = null;
	private TimeSeries mGoalSleepSeries = null;
	private XYSeriesRenderer mGoalSleepSeriesRenderer = null;
	private XYMultipleSeriesDataset mDataset = null;
	private XYMultipleSeriesRenderer mRenderer = null;
	private GraphicalView mChart = null;
	private boolean isGraphReset = true;
	private boolean isNotificationReceived = false;
	private String recordDate = "";
	private int lastSelectedTab = 0;
	private int currentTab = 0;
	private Typeface mDigitalTypeFace = null;
	private SleepDataHelper mSleepDataHelper = null;
	private ArrayList<SleepMeasurements> mSleepMeasurementList = new ArrayList<>();
	private int datalistTotalMeasurements = 0;
	private final int OVERVIEW_RECORDS_LIMIT = 50;
	private final int RECORDS_LIMIT = 50;
	private int requestFrom = -1;
	private int noOfMeasurements = 0;
	private BleApi mBleApi = null;
	private View mDatalistFooterview = null;
	private Handler mHandler = new Handler();
	private final Handler handler = new Handler();
	private int startAngle = 0;
	private LinearLayout graphLayoutSleepTimeLine = null;
	private XYMultipleSeriesDataset mDatasetTimeline = null;
	private XYMultipleSeriesRenderer mRendererTimeline = null;
	private TimeSeries mDeepSleepSeriesTimeline = null;
	private TimeSeries mLightSleepSeriesTimeline = null;
	private TimeSeries mVeryLightSleepSeriesTimeline = null;
	private TimeSeries mAwakeSeriesTimeline = null;
	private TimeSeries mFakeSeriesTimeline = null;
	private GraphicalView mChartTimeline = null;
	private List<com.obbetia.connect.healthmanager.data.datahelper.GraphData> sleepTimelineDetails = new ArrayList<>();
	private int timelineTabPosition = 0;
	private int masterId = 0;
	private TabLayout mTabLayoutTimeline = null;
	private TextView tvNoDataTimeline = null;
	/**
	 * -1 means no measurement is shown in the overview yet.
	 */
	private int overViewCurrentMeasurementId = -1;
	private boolean isRecordUpdatedForGraphAndDatalist = false;
	private boolean isRecordDateUpdated = false;
	/**
	 * Zero until a bar width is worked out.
	 */
	private int barWidth = 0;
	private boolean isNoDataForGraphAndDatalist = true;
	private int overview_indicator_height = 0;
	private int overview_indicator_half_height = 0;
	private boolean isTimelineRecordUpdated = false;
	/**
	 * Null until a date is selected in the timeline.
	 */
	private String lastTimelineSelectedDate = null;
	private Runnable runnable = null;
	private ImageView imgScrollToTop = null;
	private List<Integer> mStepsColorList = new ArrayList<>();
	private CommonDataHelper commonDataHelper = null;
	String yAxisType = "";
	int stepSkipFromX = 0;
	int xGapCalculate = 0;
	boolean isSleepMeasurementListClear = true;
	boolean isShareStopByPermission = false;
	/**
	 * The English locale keeps the pattern's output the same whatever the device language is.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

	public SleepFragmentNew() {
		// Fragments need a public no-argument constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		sleepFragment = inflater.inflate(R.layout.sleep_fragment, container, false);
		// The screen is locked to portrait before any content is set up.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		robotoCondensedRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		robotoBoldCondensed = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
		commonDataHelper = new CommonDataHelper(getActivity());
		userDataHelper = new UserDataHelper();
		settingsDataHelper=new SettingsDataHelper(getActivity());
		displayToolbar();
		// Loads the current user's activity sensor settings into a global, so other screens see
		// the same settings.
		Constants.currentUserActivitySensorSettings=settingsDataHelper.getActivitySensorSettingsForUser(Constants.USER_ID);
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			try {
				// The BLE handle is only requested on devices that report BLE support. If
				// getInstance throws, the error is logged and mBleApi stays null, so later code
				// cannot assume it exists.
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

		mSleepDataHelper = new SleepDataHelper(getActivity());

		// Mode 0 is Context.MODE_PRIVATE.
		sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", 0);

		mDigitalTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/digital-7.ttf");

		initializeDataListingVariables();
		initializeConnectionStatusVariables();

		// Both fixed entries carry a null measurement. Measurement rows go after them, so they
		// keep positions 0 and 1.
		mSleepItems = new ArrayList<SleepItem>();
		mSleepItems.add(new SleepItem(null, SleepItem.OVERVIEW));
		mSleepItems.add(new SleepItem(null, SleepItem.LIST_HEADER));
		// progressBarLayout and tv_progress_circle are looked up after the list. They are taken
		// from the inflated fragment view, except the message text, which uses the platform id
		// android.R.id.message.
		mSleepList = (ListView) sleepFragment.findViewById(R.id.sleepList);
		progressBarLayout = sleepFragment.findViewById(R.id.progressBarLayout);
		tv_progress_circle = (TextView) sleepFragment.findViewById(android.R.id.message);

		// mFooterButton and mLayoutWhite are not assigned in this method. They have to be set
		// before this point or these calls throw.
		mFooterButton.setVisibility(View.GONE);
		mLayoutWhite.setVisibility(View.VISIBLE);


		mSleepList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				// Positions 0 and 1 hold the overview and the list header. Once both have scrolled
				// away, the sticky copy of the header is shown in their place.
				if(firstVisibleItem > 1) {
					mDataGridHeader.setVisibility(View.VISIBLE);
					// Both branches hide the scroll-to-top image, so scrolling never reveals it.
					imgScrollToTop.setVisibility(View.GONE);
				} else {
					mDataGridHeader.setVisibility(View.GONE);
					imgScrollToTop.setVisibility(View.GONE);
				}
			}

		});

		// The adapter gets the same list object, so entries added to mSleepItems later reach it
		// without rebuilding the adapter.
		mAdapter = new SleepListAdapter(getActivity(), mSleepItems);

		mSleepList.setAdapter(mAdapter);

		// Data is requested for both targets by default until changed.
		requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();
		return sleepFragment;
	}
}
