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

/**
 * Pulse oximeter screen. A single ListView holds the overview row, a list header row and one row
 * per measurement, backed by mPulseOxiItems.
 */
public class PulseFragmentNew extends BaseGraphFragment implements View.OnClickListener {

	private final Logger log = LoggerFactory.getLogger(PulseFragmentNew.class);
	// General Variables
	private SharedPreferences sharedPreferences;
	private static final String TAG = PulseFragmentNew.class.getSimpleName();
	private View pulseoxiFragment = null;
	private String[] mGraphType = new String[2];
	private String[] mGraphMode = new String[4];
	private Spinner spinnerPulseOxiGraphMode = null;
	private Spinner spinnerPulseOxiGraphType = null;
	private LinearLayout graphLayout = null;
	private TabLayout mTabLayout = null;
	private ArrayAdapter<String> spinnerPulseOxiGraphModeAdapter = null;
	private ArrayAdapter<String> spinnerPulseOxiGraphTypeAdapter = null;
	private ArrayList<GraphDateClass> graphDateClassesForDay = null;
	private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
	private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
	private ArrayList<GraphDateClass> graphDateClassesForYear = null;
	private ArrayList<GraphData> graphDatas = new ArrayList<GraphData>();

	private XYMultipleSeriesDataset mDataset = null;
	private XYMultipleSeriesRenderer mRenderer = null;
	private GraphicalView mChart = null;
	private TimeSeries mDiastolicSeries = null;
	private XYSeriesRenderer mDiastolicRenderer = null;
	private TimeSeries mSystolicSeries = null;
	private XYSeriesRenderer mSystolicRenderer = null;
	private TimeSeries mPulseSeries = null;
	private XYSeriesRenderer mPulseRenderer = null;
	private final String SPO2INPERCENT = "SpO2 in %";
	private final String SPO2INPERCENT_PULSE = "SpO2 in % + Pulse";
	private String currentSelectedGraph = SPO2INPERCENT_PULSE;
	private final int GRAPHWEEK = 1;
	/**
	 * Graph period indices: day 0, week 1, month 2, year 3. GRAPHNONE (-1) means no mode is
	 * selected yet, which is the starting value of currentGraphMode.
	 */
	private final int GRAPHDAY = 0;
	private final int GRAPHMONTH = 2;
	private final int GRAPHYEAR = 3;
	private final int GRAPHNONE = -1;
	private final int GRAPHDAYDURATION = 4;
	private int fromWhichGraph = GRAPHDAY;
	private String currentGraphType = "Day";
	private String currentGraph = "Week";
	private String currentGraphModeText = "Week";
	private int currentGraphMode = GRAPHNONE;
	private float multiplicationFactor = 0;
	ArrayList<PulseOxiGraphData> pulseOxiGraphDatas = new ArrayList<PulseOxiGraphData>();
	private boolean isNotificationReceived = false;
	private boolean isGraphReset = true;
	private int lastSelectedTab = 0;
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
	/**
	 * Created when the fragment is constructed, so it posts to the Looper of the constructing
	 * thread.
	 */
	private Handler mHandler = new Handler();

	// Overview variables
	private boolean isFirstTime = true;
	private int sys = 0;
	private int dia = 0;
	private int puls = 0;
	private String grade = "";
	private int avgSPO2 = 0;
	private int avgPulse = 0;
	private int minSPO2 = 0;
	private int maxSPO2 = 0;
	private String strLastTimestamp = "";

	// Data list variables

	ArrayList<POMeasurements> dataList = new ArrayList<POMeasurements>();

	private ListView mPulseOxiList = null;
	private LinearLayout mDataGridHeader = null;
	private int datalistTotalMeasurements = 0;
	private int currentPosition = 0;
	private PulseOxiListAdapter mAdapter = null;
	private View mDatalistFooterview = null;
	private TextView mFooterButton;
	/**
	 * Maximum records shown in the overview versus per data list load.
	 */
	private final int OVERVIEW_RECORDS_LIMIT = 10;
	private final int RECORDS_LIMIT = 50;

	// Constants
	public static final int TAG_ID = WaterUpdateData.TAG_ID + 1;
	public static final String OPTIMUM = "Optimal";
	public static final String NORMAL = "Normal";
	public static final String HIGHNORMAL = "HighNormal";
	public static final String GRADE1 = "Grade1";
	public static final String GRADE2 = "Grade2";
	public static final String GRADE3 = "Grade3";
	private int requestFrom = -1;
	private int noOfMeasurements = 0;
	private int pulseOxiWHOColors[] = new int[6];
	private int pulseOxiWHOImages[] = new int[6];
	private BleApi mBleApi = null;
	private int overViewCurrentMeasurementId = -1;
	private boolean isRecordUpdatedForGraphAndDatalist = false;
	private RelativeLayout connectionStatusLayoutPulseOxi;
	private ImageView imgLastConnectedDeviceIndicator;
	private TextView tvLastConnectedDeviceText;
	private TextView tvLastConnectedDeviceTimestamp;
	private List<PulseOxiItem> mPulseOxiItems = new ArrayList<PulseOxiItem>();
	private boolean isRecordDateUpdated = false;
	private boolean isNoDataForGraphAndDatalist = true;
	private ImageButton btnAddNewData;
	private LinearLayout mOverviewLayout;
	private LinearLayout mLayoutWhite;
	private LinearLayout mGraphLayout;
	private Double[] dateLabels;
	private ImageView imgScrollToTop = null;
	private TimeSeries spo2Series = null;
	private TimeSeries pulseSeries = null;
	private XYSeriesRenderer spo2Renderer = null;
	private XYSeriesRenderer pulseRenderer = null;
	private LinearLayout mDataHeaderLayout;
	private final String SpO2 = "SpO2";
	private final String Pulse = "Pulse";

	private List<Integer> mStepsColorList = new ArrayList<Integer>();
	private TextView lblBigBubbleHeaderValue = null;

	private CommonDataHelper commonDataHelper = null;
	private UserDataHelper userDataHelper;
	private TextView pulsetext = null;
	boolean isShareStopByPermission = false;

	// Share and graph layout variables
	private ImageView imgShare;
	private TextView txtShare;
	private LinearLayout lnrShare;
	private RelativeLayout rlShareView;
	LinearLayout includeHeader;
	LinearLayout llShareContent;
	LinearLayout llShareHeader;
	LinearLayout lnrPulseGraphMainLayout;
	LinearLayout lnrSpPulLabelsLayout;
	List<String> lstPulseDate;
	private CustomGauge pulseGauge;
	private List<Integer> steps;
	TextView tvpulsemin;
	ViewPager viewPagerTab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Screen id reported to the tracker. It is one above WaterUpdateData's id, so the two
		// screens stay distinct.
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		pulseoxiFragment = inflater.inflate(R.layout.pulseoxi_fragment, container, false);
		// Locks this screen to portrait while it is shown.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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

		multiplicationFactor = getMultiplicationFactor();
		mPulsedataHelper = new PulseDataHelper(getActivity());
		// Mode 0 is Context.MODE_PRIVATE.
		sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", 0);
		mDigitalTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/digital-7.ttf");
		mrobotoTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		initializeStatusColors();
		// initialize entire Overview
		initializeConnectionStatusVariables();

		// Initialize entire Datalist
		initializeDataListingVariables();
		// These two rows must stay at positions 0 and 1, matching PulseOxiItem.DEFAULT_SIZE. The
		// scroll listener below and the item ordering both assume it. Their measurement is null
		// because neither row shows a reading.
		mPulseOxiItems.add(new PulseOxiItem(null, PulseOxiItem.OVERVIEW));
		mPulseOxiItems.add(new PulseOxiItem(null, PulseOxiItem.LIST_HEADER));
		mPulseOxiList = (ListView) pulseoxiFragment.findViewById(R.id.pulseOxiList);
		mPulseOxiList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listView, int i) {
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				// The first visible position i counts the OVERVIEW and LIST_HEADER rows at
				// positions 0 and 1. Once i passes 1, both have scrolled away, so the sticky grid
				// header takes the list header's place. The scroll-to-top image stays hidden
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
		mAdapter = new PulseOxiListAdapter(getActivity(), mPulseOxiItems);
		mPulseOxiList.setAdapter(mAdapter);
		// Set last, after the list and adapter exist, so the first load asks for both overview and
		// data list records.
		requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();
		return pulseoxiFragment;
	}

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
		// A stored picture replaces the initials bubble. A null or empty string counts as no
		// picture.
		if (profilePic != null && !profilePic.equals("")) {
			profileImage.setImageBitmap(Utilities.StringToBitMap(profilePic));
			profileImage.setVisibility(View.VISIBLE);
			initials.setVisibility(View.GONE);
		} else {
			profileImage.setVisibility(View.GONE);
			initials.setVisibility(View.VISIBLE);
			// Initials need both names non-null and non-empty, so substring(0, 1) always has a
			// character to take. Otherwise the fallback "G" is shown.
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
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click can arrive after the fragment is detached, when getActivity() returns
				// null.
				if (getActivity() != null)
					getActivity().onBackPressed();
			}
		});
		((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.hfy_pulse)));
		// requireNonNull makes a missing action bar fail here with a clear exception rather than
		// later.
		Objects.requireNonNull(((TabbedActivity) getActivity()).getSupportActionBar())
				.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white);
		((TabbedActivity) getActivity()).getSupportActionBar().setTitle("");

		// Window.setStatusBarColor exists from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
		// set and FLAG_TRANSLUCENT_STATUS cleared, or the color is not drawn.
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
			// measurement is null for OVERVIEW and LIST_HEADER rows, and only LIST rows are
			// expected to carry one. viewType must be one of OVERVIEW, LIST_HEADER or LIST.
			// NUMBER_OF_VIEWS equals the count of those three types.
			this.measurement = measurement;
			this.viewType = viewType;
		}

		/**
		 * Sorts list rows newest-first by the measurement's offset from the start date, in whole
		 * seconds. For example, other = 120000 ms and this = 60000 ms gives 120 - 60 = 60, so this
		 * row sorts after the other. Offsets in the same second compare equal. Against an OVERVIEW
		 * or LIST_HEADER row the result is always 1, so the two fixed rows stay ahead of every
		 * measurement.
		 */
		@Override
		public int compareTo(PulseOxiItem other) {
			if (other.viewType == LIST) {
				// Each offset is divided by 1000 before subtracting, so the int cast only has to
				// hold a difference in seconds, not in milliseconds.
				long diff = (long) (other.measurement.getDiffFromStartDate() / 1000)
						- measurement.getDiffFromStartDate() / 1000;
				return (int)(diff);
			} else {
				return 1;
			}
		}
	}

}
