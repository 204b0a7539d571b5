package com.cydezo.healthcoach.overview;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.BloodPressureSysDiaPul;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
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
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.BleApi;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDateClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is responsible to display user Blood Pressure Record History List 
 * and User BloodPressure Report in graph format
 */
public class BloodPressureFragmentNew extends Fragment implements View.OnClickListener {
	/**
	 * Logger.
	 */
	private final Logger log = LoggerFactory.getLogger(BloodPressureFragmentNew.class);
	private static final String TAG = "BloodPressureFragmentNew";
	/**
	 * The screen id is one above the weight screen's id. It is passed to setTrackerScreenName when
	 * the view is created.
	 */
	public static final int TAG_ID = WeightUpdateData.TAG_ID + 1;
	// Blood Pressure Fragment View object.
	private View bloodpressureFragment = null;
	JSONObject chart;
	private String[] mGraphType = new String[2];
	private String[] mGraphMode = new String[4];
	public static final String GRADE1 = "Grade1";
	public static final String GRADE2 = "Grade2";
	public static final String GRADE3 = "Grade3";
	public static final String HIGHNORMAL = "HighNormal";
	public static final String NORMAL = "Normal";
	public static final String OPTIMUM = "Optimal";

	// Graph Spinners object.
	private Spinner spinnerBloodpressureGraphMode = null;
	private Spinner spinnerBloodpressureGraphType = null;
	private LinearLayout graphLayout = null;
	// Parent Tab layout object.
	private TabLayout mTabLayout = null;
	// Graph Spinner Adapter object.
	private ArrayAdapter<String> spinnerBloodpressureGraphModeAdapter = null;
	private ArrayAdapter<String> spinnerBloodpressureGraphTypeAdapter = null;
	private ArrayList<GraphDateClass> graphDateClassesForDay = null;
	private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
	private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
	private ArrayList<GraphDateClass> graphDateClassesForYear = null;
	private List<Integer> mBPColorList = new ArrayList<>();
	private final String SYS_DIA = "Sys / Dia";
	private final String SYS_DIA_PULSE = "Sys / Dia + Pulse";
	// Graph type selected by the user.
	private String currentSelectedGraph = SYS_DIA;
	private final int GRAPHWEEK = 1;
	private final int GRAPHDAY = 0;
	private final int GRAPHMONTH = 2;
	private final int GRAPHYEAR = 3;
	private final int GRAPHNONE = -1;
	private final int GRAPHDAYDURATION = 4;
	private int fromWhichGraph = GRAPHDAY;
	private String currentGraphType = "Day";
	private String currentGraph = "Week";
	private String currentGraphModeText = "Week";
	private int currentGraphMode = -1;
	private float multiplicationFactor = 0.0f;
	private ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> graphDatas = new ArrayList<>();
	private boolean isNotificationReceived = false;
	private boolean isGraphReset = true;
	private int lastSelectedTab = 0;
	private int currentTab = 0;
	// Database helper object to perform database related operations.
	private UserDataHelper userDataHelper;
	private CommonDataHelper commonDataHelper = null;
	private FragmentTransaction fragmentTransaction;
	private TextView tvMeasurementTimestamp = null;
	private TextView tvDate = null;
	private TextView tvHour = null;
	private TextView tvSys = null;
	private TextView tvCurrentBPSysValue = null;
	private TextView tvmmhg = null;
	private TextView tvPuls = null;
	private TextView tvPulse;
	private TextView tvOptimaler = null;
	private TextView tvDia = null;
	private TextView tvCurrentBPDiaValue = null;
	private TextView tvCurrentWHOValue = null;
	private TextView tvCurrentPulseValue = null;
	private TextView tvCurrentPulseText = null;
	private TextView tvBloodPressureDataListDate = null;
	private TextView tvBloodPressureNewDataListDate = null;
	private TextView tvBloodPressureDataListTime = null;
	private TextView tvBloodPressureDataListSys = null;
	private TextView tvBloodPressureDataListDia = null;
	private TextView tvBloodPressureDataListPulse = null;
	private TextView tvBloodPressureDataListDateForStickyHeader = null;
	private TextView tvBloodPressureNewDataListDateForStickyHeader = null;
	private TextView tvBloodPressureDataListTimeForStickyHeader = null;
	private TextView tvBloodPressureDataListSysForStickyHeader = null;
	private TextView tvBloodPressureDataListDiaForStickyHeader = null;
	private TextView tvBloodPressureDataListPulseForStickyHeader = null;
	private ImageButton addRecord;
	private ImageView imgBloodPressurePrevious = null;
	private ImageView imgBloodPressureNext = null;
	private ImageView ivCurrentWHOBackground = null;
	private ImageView ivCurrentWHOPercentage = null;
	private LinearLayout layoutBloodPressurePrevious = null;
	private LinearLayout layoutBloodPressureNext = null;
	private Typeface mRobotoCondensedBoldTypeFace = null;
	private Typeface mRobotoCondensedRegularTypeFace = null;
	private Typeface robotoCondensedRegular;
	private BlutDruckDataHelper mBlutDruckDataHelper = null;
	private SharedPreferences sharedPreferences;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this fragment.
	 */
	private Handler mHandler = new Handler();
	// Whether the view is being set up for the first time.
	private boolean isFirstTime = true;
	private int sys = 0;
	private int dia = 0;
	private int puls = 0;
	private String grade = "";
	private String strLastTimestamp = "";
	private ArrayList<BPMeasurements> mBloodPressureMeasurementList = new ArrayList<BPMeasurements>();
	private int datalistTotalMeasurements = 0;
	private int currentPosition = 0;
	private View mDatalistFooterview = null;
	private final int OVERVIEW_RECORDS_LIMIT = 10;
	private final int RECORDS_LIMIT = 50;
	private int requestFrom = -1;
	private int noOfMeasurements = 0;
	private int[] bloodPressureWHOColors = new int[6];
	private int[] bloodPressureWHOImages = new int[6];
	private BleApi mBleApi = null;
	private int overViewCurrentMeasurementId = -1;
	private boolean isRecordUpdatedForGraphAndDatalist = false;
	private List<BloodPressureItem> mBloodPressureItems = new ArrayList<BloodPressureItem>();
	private BloodPressureListAdapter mAdapter;
	private boolean isRecordDateUpdated = false;
	StringBuilder sbBloodPressureData;
	ArrayList<GraphData> arrGraphData;
	ArrayList<BloodPressureSysDiaPul> arrBloodPressureSysDiaPul;
	String strBpSystolicData;
	String strBpDiastolicData;
	String strBpPulseData;
	int graphMaxRange;
	int graphMinRange;
	int graphYGap;
	private boolean isNoDataForGraphAndDatalist = true;
	private ImageView imgScrollToTop = null;
	int stepSkipFromX = 0;
	int xGapCalculate = 0;
	LinearLayout lnrBPGraphMainLayout;
	// Share related views.
	LinearLayout llShareHeader;
	LinearLayout llShareContent;
	LinearLayout includeHeader;
	boolean isDayMode;
	LinearLayout lnrGraphSysPulLabel;
	private RelativeLayout rlShareView;
	boolean isShareStopByPermission = false;

	/**
	 * A fixed English locale keeps the digits and pattern the same on every device locale.
	 * SimpleDateFormat is not thread-safe, so this instance should only be used from one thread.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	JSONArray jsonBloodPrerssureData;
	private ListView mBloodPressureList;
	private RelativeLayout linMeasurmentDateLay;
	private LinearLayout mLayoutWhite;
	private LinearLayout mDataGridHeader;
	private TextView mFooterButton;
	private ImageView imgRightArrow;
	private ImageView imgLeftArrow;
	private ImageView imgShare;
	private TextView txtShare;
	private LinearLayout lnrShare;
	private CustomGauge bloodPressureGauge;
	GraphView bloodPressureGraphView;
	private LinearLayout mGraphLayout;
	private LinearLayout mDataHeaderLayout;
	private LinearLayout mOverviewLayout;
	private ImageView imgLastConnectedDeviceIndicator;
	private TextView tvLastConnectedDeviceText;
	private TextView tvLastConnectedDeviceTimestamp;
	private RelativeLayout connectionStatusLayoutBloodpressure;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		bloodpressureFragment = 
				inflater.inflate(R.layout.bloodpressure_fragment, container, false);
		// Locks the host activity to portrait for as long as this screen is shown.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		robotoCondensedRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		commonDataHelper = new CommonDataHelper(getActivity());
		userDataHelper = new UserDataHelper();

		// Must run after commonDataHelper and userDataHelper are created, since displayToolbar
		// reads the user details and profile picture through them.
		displayToolbar();
		/**
		 * Get the BLE API and set the scale data transfer mode.
		 */
		if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
			try {
				// Get BLE instance.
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
		//Initialize blood pressure database helper object.
		mBlutDruckDataHelper = new BlutDruckDataHelper(getActivity());
		
		sharedPreferences = getActivity().getSharedPreferences(
				"ConnectionPreferences", Context.MODE_PRIVATE);

		// Setting the typeface for the fragment.
		mRobotoCondensedBoldTypeFace = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Bold.ttf");
		mRobotoCondensedRegularTypeFace = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Regular.ttf");
		// These initializers must set mFooterButton and mLayoutWhite, because both are
		// dereferenced a few lines below without being assigned here.
		initializeStatusColors();
		initializeConnectionStatusVariables();
		initializeDataListingVariables();

		//Add placeholder items to mBloodPressureItems list for the Overview and Datalist header views
		mBloodPressureItems.add(new BloodPressureItem(null, BloodPressureItem.OVERVIEW));
		mBloodPressureItems.add(new BloodPressureItem(null, BloodPressureItem.LIST_HEADER));

		mBloodPressureList = (ListView) bloodpressureFragment.findViewById(R.id.bloodpressureList);

		mFooterButton.setVisibility(View.GONE);
		mLayoutWhite.setVisibility(View.VISIBLE);

		mBloodPressureList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			/**
			 * Shows the sticky data grid header once the list is scrolled past the overview and header rows.
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Past position 1 both the overview row and the list header row have scrolled off,
				// so the pinned grid header takes the place of the list header.
				if(firstVisibleItem > 1) {
					mDataGridHeader.setVisibility(View.VISIBLE);
					imgScrollToTop.setVisibility(View.GONE);
				} else {
					mDataGridHeader.setVisibility(View.GONE);
					imgScrollToTop.setVisibility(View.GONE);
				}
			}
		});

		// The adapter is built over mBloodPressureItems after the placeholders are in, so the
		// first layout already has the overview and header rows.
		mAdapter = new BloodPressureListAdapter(getActivity(), mBloodPressureItems);
		mBloodPressureList.setAdapter(mAdapter);

		// Setting data request source
		requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();

		return bloodpressureFragment;
	}

	/**
	 * Sets up the host's toolbar for this screen. The host must be a TabbedActivity whose toolbar
	 * has ivInfo, toolbar_title, initials and ibProfile. Otherwise the casts or lookups fail.
	 */
	private void displayToolbar() {
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		ImageView ivInfo = (ImageView)toolbar.findViewById(R.id.ivInfo);
		ivInfo.setVisibility(View.VISIBLE);
		toolbar.setVisibility(View.VISIBLE);
		TextView textView = (TextView)toolbar.findViewById(R.id.toolbar_title);
		textView.setText(getResources().getString(R.string.lblBloodPressure));
		textView.setAllCaps(true);
		textView.setTextColor(Color.WHITE);
		ivInfo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent infoIntent = new Intent(getActivity(),SettingsInfoScreen.class);
				infoIntent.putExtra("currentCheckpoint",1);
				startActivity(infoIntent);
			}
		});

		Typeface robotoTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
		if (toolbar != null)
			textView.setTypeface(robotoTypeface);
		UserDetails user = userDataHelper.getCurrentUserDetails(Constants.USER_ID);
		String croppedResultProfilePicBase64 =commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);
		TextView initials = (TextView)toolbar.findViewById(R.id.initials);
		ImageView ibProfile = (ImageView)toolbar.findViewById(R.id.ibProfile);
		// A stored picture takes priority. Only a null or empty picture string falls back to the
		// initials badge.
		if(croppedResultProfilePicBase64!=null && !croppedResultProfilePicBase64.equals("")) {
			Bitmap bitmap = Utilities.StringToBitMap(croppedResultProfilePicBase64);
			ibProfile.setImageBitmap(bitmap);
			ibProfile.setVisibility(View.VISIBLE);
			initials.setVisibility(View.GONE);
		} else {
			ibProfile.setVisibility(View.GONE);
			initials.setVisibility(View.VISIBLE);
			// Both names must be present and non-empty. For example, a first name starting with
			// "m" and a last name starting with "k" give "MK". If either name is missing the badge
			// shows "G".
			if (user.getFirstName()!=null && user.getLastName() != null && !user.getLastName().equals("") && !user.getFirstName().equals("")) {
				initials.setVisibility(View.VISIBLE);
				initials.setText(user.getFirstName().substring(0, 1).toUpperCase()+user.getLastName().substring(0, 1).toUpperCase());
			}else{
				initials.setVisibility(View.VISIBLE);
				initials.setText("G");
			}

		}
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity() may already be null if the fragment was detached before the click
				// arrived.
				if (getActivity() != null) {
					getActivity().onBackPressed();
				}
			}
		});
		((TabbedActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_bloodpressure)));

		Objects.requireNonNull(((TabbedActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white);
		// setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exist only from API 21, so older
		// devices keep their default status bar.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// The translucent flag is cleared so the solid colour set below can be drawn behind
			// the status bar.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_bloodpressure));
		}
	}

	/**
	 * Blood Pressure list item together.
	 *
	 */
	private class BloodPressureItem implements Comparable<BloodPressureItem> {
		public static final int OVERVIEW = 0;
		public static final int LIST_HEADER = 1;
		public static final int LIST = 2;
		/**
		 * Count of the distinct row types OVERVIEW, LIST_HEADER and LIST.
		 */
		public static final int NUMBER_OF_VIEWS = 3;
		/**
		 * Matches the two placeholder rows added in onCreateView, so a list of this size holds no
		 * measurements.
		 */
		public static final int DEFAULT_SIZE = 2;

		public BPMeasurements measurement;
		public int viewType;

		public BloodPressureItem(BPMeasurements measurement, int viewType) {
			this.measurement = measurement;
			this.viewType = viewType;
		}

		/**
		 * Items sort newest first, but only when the argument is a measurement row. For any other
		 * argument the result is always 1, so this item sorts after it. The OVERVIEW and
		 * LIST_HEADER placeholders have no measurement.
		 */
		@Override
		public int compareTo(BloodPressureItem item) {
			if(item.viewType== LIST) {
				// Each timestamp is cut to whole seconds before subtracting, so the int cast holds
				// gaps of about 68 years, where a millisecond gap overflows after about 24.8 days.
				// Example: this at 120000 ms and the argument at 60000 ms gives 60 - 120 = -60, so
				// this item comes first. Two readings in the same second compare as 0.
				return (int) (item.measurement.getMeasurementTimeStamp()/1000 - measurement.getMeasurementTimeStamp() / 1000);
			}

			return 1;
		}
	}


}
