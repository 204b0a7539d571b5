/*
 * Shows blood pressure data as one ListView: row 0 is an overview (current reading, gauge, WHO
 * grade marker, graph with mode spinner and date tabs), row 1 is a column header, and the rows
 * after that are readings. Data comes from BlutDruckDataHelper through AsyncTasks on the thread
 * pool; their onPostExecute methods write shared fields such as mBloodPressureMeasurementList,
 * currentPosition, the graphDateClassesFor* lists and graphDatas, then redraw. The overview and
 * graph views are bound only when the adapter first inflates row 0, so those fields stay null
 * until then. The graph path runs FetchGraphMeasurementTask to build tabs, then a tab selection to
 * selectTab, which starts the count and list tasks and calls fillData; fillData starts
 * FetchGraphDataTask, which calls setXAxisLabels and setYAxisLabels. Add and edit dialogs report
 * back through onActivityResult with request codes 1003 and 1004, and the event bus handlers
 * receive events only between onResume and onPause.
 */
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
import android.os.AsyncTask;
import androidx.core.content.ContextCompat;
import java.text.ParseException;
import java.util.Calendar;
import android.widget.AdapterView;
import com.cydezo.util.GraphDataClass;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import java.util.Date;
import org.achartengine.util.MathHelper;
import org.json.JSONException;
import android.util.DisplayMetrics;
import androidx.fragment.app.DialogFragment;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.squareup.otto.Subscribe;
import android.text.TextUtils;
import com.dalnenor.bleapi.events.BloodpressureConnectionStatus;
import com.cydezo.healthcoach.widget.GraphTitle;
import android.Manifest;
import android.widget.Toast;
import java.util.Collections;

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
	 * Screen id passed to ApplicationMgmt.setTrackerScreenName in onCreateView; its value is one
	 * above WeightUpdateData.TAG_ID.
	 */
	public static final int TAG_ID = WeightUpdateData.TAG_ID + 1;
	// Blood Pressure Fragment View object.
	private View bloodpressureFragment = null;
	JSONObject chart;
	/**
	 * Holds the two graph type labels that initializeGraphArray fills. The type spinner's
	 * ArrayAdapter is built over this same array, so rewriting its elements and calling
	 * notifyDataSetChanged, as updateViewForGraph does, relabels the spinner without a new
	 * adapter.
	 */
	private String[] mGraphType = new String[2];
	/**
	 * Holds four mode labels in the order Day, Week, Month, Year. The index must match the
	 * position checks 0 to 3 in the mode spinner's onItemSelected.
	 */
	private String[] mGraphMode = new String[4];
	/**
	 * Grade keys. They equal the strings getBloodPressureWhoGrade returns and the literals
	 * setInitialData compares against, so a change here has to be made in all three places.
	 */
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
	/**
	 * Tab date ranges, one list per graph mode. FetchGraphMeasurementTask clears all four and
	 * fills only the list for currentGraphModeText. It adds the ranges in reverse so that list
	 * index i is the range of tab i, and every lookup by currentTab relies on that match.
	 */
	private ArrayList<GraphDateClass> graphDateClassesForDay = null;
	private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
	private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
	private ArrayList<GraphDateClass> graphDateClassesForYear = null;
	/**
	 * Twelve gauge step colours, one for each of the 12 steps set in initializeOverviewVariables.
	 */
	private List<Integer> mBPColorList = new ArrayList<>();
	private final String SYS_DIA = "Sys / Dia";
	private final String SYS_DIA_PULSE = "Sys / Dia + Pulse";
	// Graph type selected by the user.
	private String currentSelectedGraph = SYS_DIA;
	/**
	 * Mode codes. The graph code tests currentGraphMode against the same numbers written as
	 * literals: 1 week, 2 month, 3 year and 4 day duration, plus -1 (GRAPHNONE), which the spinner
	 * handler stores for most modes.
	 */
	private final int GRAPHWEEK = 1;
	private final int GRAPHDAY = 0;
	private final int GRAPHMONTH = 2;
	private final int GRAPHYEAR = 3;
	private final int GRAPHNONE = -1;
	private final int GRAPHDAYDURATION = 4;
	private int fromWhichGraph = GRAPHDAY;
	/**
	 * currentGraphType and currentGraphModeText are the two strings FetchGraphMeasurementTask
	 * passes to getBloodpressureGraphHeaderRanges. The mode text holds "Day", "Week", "MONTH" or
	 * "Year", with MONTH in capitals, and every string test in this class spells it that way.
	 */
	private String currentGraphType = "Day";
	/**
	 * Selects which x-label branch setXAxisLabels and emptyGraphViewData run. It holds the same
	 * four spellings as currentGraphModeText.
	 */
	private String currentGraph = "Week";
	private String currentGraphModeText = "Week";
	/**
	 * Reaches getChartGraphData through GraphDataClass and also sets the x gap: 1 gives 7 days, 2
	 * gives 31 days, 3 gives 372 days and any other value one day. The spinner handler leaves it
	 * at -1 except for Year, which stores 2.
	 */
	private int currentGraphMode = -1;
	/**
	 * Display width divided by 320, set once in onCreateView.
	 */
	private float multiplicationFactor = 0.0f;
	/**
	 * Rows returned by the last FetchGraphDataTask. setXLabelsAfterChange reads them again after a
	 * date format change.
	 */
	private ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> graphDatas = new ArrayList<>();
	private boolean isNotificationReceived = false;
	/**
	 * Must be true when setXAxisLabels runs, or that method builds no new empty label slots. The
	 * label branch for currentGraph sets it back to false, so every caller that needs a fresh axis
	 * (selectTab, FetchGraphDataTask and the tab selection runnable) sets it first.
	 */
	private boolean isGraphReset = true;
	/**
	 * Tab to select once FetchGraphMeasurementTask has rebuilt the tabs. currentTab is the tab now
	 * shown and is the index into the graphDateClassesFor* lists.
	 */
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
	/**-----------------------------OBJECT VARIABLES-------------------------*/

	private BlutDruckDataHelper mBlutDruckDataHelper = null;
	private SharedPreferences sharedPreferences;
	private Handler mHandler = new Handler();
	// Whether the view is being set up for the first time.
	private boolean isFirstTime = true;
	/**
	 * Values of the reading shown in the overview, stored by setInitialData. isShareContentAllow
	 * checks dia.
	 */
	private int sys = 0;
	private int dia = 0;
	private int puls = 0;
	/** The grade of who blood pressure status */
	private String grade = "";
	private String strLastTimestamp = "";
	/**
	 * Readings the overview steps through, newest at index 0. currentPosition indexes this list.
	 * Previous moves to higher, older indices and loads 10 more once it passes the end; Next moves
	 * back toward 0.
	 */
	private ArrayList<BPMeasurements> mBloodPressureMeasurementList = new ArrayList<BPMeasurements>();
	/**
	 * Number of readings inside the selected tab's date range, set by
	 * FetchCountOfBloodPressureMeasurementTaskForDatalistByDate. The footer logic compares the
	 * loaded row count with it.
	 */
	private int datalistTotalMeasurements = 0;
	/**
	 * -----------------------------INTEGER VARIABLES---------------------------*/
	private int currentPosition = 0;
	private View mDatalistFooterview = null;
	/**
	 * Page sizes. The fetch calls use the literals 10 and 50, which equal these values.
	 */
	private final int OVERVIEW_RECORDS_LIMIT = 10;
	private final int RECORDS_LIMIT = 50;
	/**
	 * Set to OVERVIEW or BOTH before a fetch so its result refreshes the overview.
	 * FetchBloodPressureMeasurementTask and FetchBloodPressureMeasurementTaskBetweenDates reset it
	 * to -1 when they finish.
	 */
	private int requestFrom = -1;
	/**
	 * Total readings, taken from getMeasurementsCount or from the size of a between-dates reload
	 * and adjusted on add and delete. enableDisableArrows disables Previous when currentPosition +
	 * 1 reaches it.
	 */
	private int noOfMeasurements = 0;
	/**
	 * Index 0 to 5 runs from optimal to severe. Both arrays hold resource ids filled by
	 * initializeStatusColors, and getColorForStatus and getImageForStatus index into them.
	 */
	private int[] bloodPressureWHOColors = new int[6];
	private int[] bloodPressureWHOImages = new int[6];
	private BleApi mBleApi = null;
	/**
	 * ID of the reading at position 0 when stored data changes, so that
	 * FetchBloodPressureMeasurementTask can show the same reading again after a reload. -1 means
	 * none is remembered.
	 */
	private int overViewCurrentMeasurementId = -1;
	/**
	 * Set when onOverviewDataUpdate reports new data. It makes FetchGraphMeasurementTask select
	 * the newest tab and lets one reselection of a tab reload it.
	 */
	private boolean isRecordUpdatedForGraphAndDatalist = false;
	/**
	 * Rows of the ListView. Index 0 is the overview placeholder, index 1 the column header, and
	 * reading rows start at DEFAULT_SIZE (2); code that clears or counts readings skips the first
	 * two.
	 */
	private List<BloodPressureItem> mBloodPressureItems = new ArrayList<BloodPressureItem>();
	private BloodPressureListAdapter mAdapter;
	/**
	 * Set after an edit or delete that may move a reading to another tab.
	 * FetchGraphMeasurementTask then keeps the previously selected tab instead of moving to the
	 * newest.
	 */
	private boolean isRecordDateUpdated = false;
	StringBuilder sbBloodPressureData;
	/**
	 * Series passed to the graph view: sys, dia and pulse from setXAxisLabels, or a single zero
	 * series from emptyGraphViewData.
	 */
	ArrayList<GraphData> arrGraphData;
	ArrayList<BloodPressureSysDiaPul> arrBloodPressureSysDiaPul;
	String strBpSystolicData;
	String strBpDiastolicData;
	String strBpPulseData;
	/**
	 * Y axis range and step from GraphUtilities.getYAxisMaxAndMinValues. setYAxisLabels or
	 * emptyGraphViewData writes them, and setGraphViewProperty reads them.
	 */
	int graphMaxRange;
	int graphMinRange;
	int graphYGap;
	/**
	 * True until FetchGraphMeasurementTask first finds data, and true again each time it finds
	 * none. While it is true, that task selects the newest tab.
	 */
	private boolean isNoDataForGraphAndDatalist = true;
	private ImageView imgScrollToTop = null;
	/**
	 * X label skip and gap settings, chosen per mode while labels are built and passed to the
	 * graph view in setGraphViewProperty.
	 */
	int stepSkipFromX = 0;
	int xGapCalculate = 0;
	LinearLayout lnrBPGraphMainLayout;
	// Share related views.
	LinearLayout llShareHeader;
	LinearLayout llShareContent;
	LinearLayout includeHeader;
	/**
	 * Tells the graph view whether the x axis shows the hours of one day. setXAxisLabels and
	 * emptyGraphViewData set it.
	 */
	boolean isDayMode;
	LinearLayout lnrGraphSysPulLabel;
	private RelativeLayout rlShareView;
	/**
	 * Records that a share is waiting for the storage permission, so onRequestPermissionsResult
	 * can resume it after a grant.
	 */
	boolean isShareStopByPermission = false;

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
	/**----------------------------LAYOUT REFERENCES---------------------------*/

	private LinearLayout mOverviewLayout;
	private ImageView imgLastConnectedDeviceIndicator;
	private TextView tvLastConnectedDeviceText;
	private TextView tvLastConnectedDeviceTimestamp;
	private RelativeLayout connectionStatusLayoutBloodpressure;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Loads helpers and fonts, wires the list with its footer and placeholder rows, and
		// returns the root view. The overview and graph views are not bound here: the adapter
		// binds them the first time it inflates row 0.
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		bloodpressureFragment = 
				inflater.inflate(R.layout.bloodpressure_fragment, container, false);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		robotoCondensedRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		commonDataHelper = new CommonDataHelper(getActivity());
		userDataHelper = new UserDataHelper();

		displayToolbar();
		/**
		 * Get the BLE API and set the scale data transfer mode.
		 */
		if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
			// Runs only on devices that report Bluetooth LE. A disabled or unsupported adapter is
			// logged and leaves mBleApi null.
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
		// Width-based scale; a display 1080 pixels wide gives 1080 / 320 = 3.375.
		multiplicationFactor = getMultiplicationFactor();
		//Initialize blood pressure database helper object.
		mBlutDruckDataHelper = new BlutDruckDataHelper(getActivity());
		
		// These preferences hold the keys that setConnectionStatus and
		// showSelectedBloodpressureDevices read: ConnectionStatusBP, LastConnectionTimeStampBP,
		// LastConnectedDeviceNameBP and LastConnectedDeviceMacBP.
		sharedPreferences = getActivity().getSharedPreferences(
				"ConnectionPreferences", Context.MODE_PRIVATE);

		// Setting the typeface for the fragment.
		mRobotoCondensedBoldTypeFace = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Bold.ttf");
		mRobotoCondensedRegularTypeFace = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-Regular.ttf");
		initializeStatusColors();
		// initializeConnectionStatusVariables finds mDataGridHeader before the sticky header texts
		// are read from it. initializeDataListingVariables creates the footer view that
		// addFooterView uses below, so both calls must stay ahead of the list setup.
		initializeConnectionStatusVariables();
		initializeDataListingVariables();

		//Add placeholder items to mBloodPressureItems list for the Overview and Datalist header views
		mBloodPressureItems.add(new BloodPressureItem(null, BloodPressureItem.OVERVIEW));
		mBloodPressureItems.add(new BloodPressureItem(null, BloodPressureItem.LIST_HEADER));

		mBloodPressureList = (ListView) bloodpressureFragment.findViewById(R.id.bloodpressureList);
		// The footer is added before setAdapter. It starts with its button hidden and the white
		// spacer shown until setFooterView knows how many readings the range holds.
		mBloodPressureList.addFooterView(mDatalistFooterview);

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
				// Position 0 is the overview and position 1 the in-list header, so a first visible
				// index above 1 means the in-list header has scrolled away and the sticky copy
				// takes its place.
				if(firstVisibleItem > 1) {
					mDataGridHeader.setVisibility(View.VISIBLE);
					imgScrollToTop.setVisibility(View.GONE);
				} else {
					mDataGridHeader.setVisibility(View.GONE);
					imgScrollToTop.setVisibility(View.GONE);
				}
			}
		});

		// The adapter wraps mBloodPressureItems itself, so later changes to that list appear after
		// notifyDataSetChanged.
		mAdapter = new BloodPressureListAdapter(getActivity(), mBloodPressureItems);
		mBloodPressureList.setAdapter(mAdapter);

		// Setting data request source
		requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();

		return bloodpressureFragment;
	}

	private void displayToolbar() {
		// Styles the activity's toolbar for this screen: title, info button, profile picture or
		// initials, back navigation, and the blood pressure colour on the action bar and status
		// bar.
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
				// Opens the info screen with the extra currentCheckpoint set to 1.
				Intent infoIntent = new Intent(getActivity(),SettingsInfoScreen.class);
				infoIntent.putExtra("currentCheckpoint",1);
				startActivity(infoIntent);
			}
		});

		Typeface robotoTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
		if (toolbar != null)
			textView.setTypeface(robotoTypeface);
		// Shows the stored profile picture when its Base64 string is non-empty. Otherwise it shows
		// the upper-case first letters of first and last name, or "G" when either name is null or
		// empty.
		UserDetails user = userDataHelper.getCurrentUserDetails(Constants.USER_ID);
		String croppedResultProfilePicBase64 =commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);
		TextView initials = (TextView)toolbar.findViewById(R.id.initials);
		ImageView ibProfile = (ImageView)toolbar.findViewById(R.id.ibProfile);
		if(croppedResultProfilePicBase64!=null && !croppedResultProfilePicBase64.equals("")) {
			Bitmap bitmap = Utilities.StringToBitMap(croppedResultProfilePicBase64);
			ibProfile.setImageBitmap(bitmap);
			ibProfile.setVisibility(View.VISIBLE);
			initials.setVisibility(View.GONE);
		} else {
			ibProfile.setVisibility(View.GONE);
			initials.setVisibility(View.VISIBLE);
			if (user.getFirstName()!=null && user.getLastName() != null && !user.getLastName().equals("") && !user.getFirstName().equals("")) {
				initials.setVisibility(View.VISIBLE);
				// Names starting with a lower-case a and b give the initials "AB".
				initials.setText(user.getFirstName().substring(0, 1).toUpperCase()+user.getLastName().substring(0, 1).toUpperCase());
			}else{
				initials.setVisibility(View.VISIBLE);
				initials.setText("G");
			}

		}
		// The back arrow behaves like the system back button, but only while the fragment is
		// attached to an activity.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					getActivity().onBackPressed();
				}
			}
		});
		((TabbedActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_bloodpressure)));

		Objects.requireNonNull(((TabbedActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white);
		// Status bar colouring needs API 21. The draws-system-bar flag must be set and the
		// translucent flag cleared for setStatusBarColor to take effect.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_bloodpressure));
		}
	}

	/**
	 * Blood Pressure list item together.
	 *
	 */
	private class BloodPressureItem implements Comparable<BloodPressureItem> {
		/**
		 * OVERVIEW and LIST_HEADER rows carry no measurement; only LIST rows do. NUMBER_OF_VIEWS
		 * is the view type count the adapter reports for recycling, and DEFAULT_SIZE is the number
		 * of placeholder rows that precede the readings.
		 */
		public static final int OVERVIEW = 0;
		public static final int LIST_HEADER = 1;
		public static final int LIST = 2;
		public static final int NUMBER_OF_VIEWS = 3;
		public static final int DEFAULT_SIZE = 2;

		public BPMeasurements measurement;
		public int viewType;

		public BloodPressureItem(BPMeasurements measurement, int viewType) {
			this.measurement = measurement;
			this.viewType = viewType;
		}

		@Override
		public int compareTo(BloodPressureItem item) {
			// Orders LIST rows newest first by whole seconds. If this row is at 1000 s and the
			// other at 2000 s, the result is 1000, which is positive, so this row sorts after the
			// other. A non-LIST argument gives 1, which also puts this row after it.
			if(item.viewType== LIST) {
				return (int) (item.measurement.getMeasurementTimeStamp()/1000 - measurement.getMeasurementTimeStamp() / 1000);
			}

			return 1;
		}
	}

    private void initializeOverviewVariables() {
        // init color list
        mBPColorList.add(ContextCompat.getColor(getActivity(),R.color.indicator_green_bp));
        // Coloured bands alternate with white separators: three green bands, then yellow, orange
        // and pink, with a second pink entry as the twelfth step.
        mBPColorList.add(ContextCompat.getColor(getActivity(),com.obbetia.connect.healthmanager.core.R.color.white));
        mBPColorList.add(ContextCompat.getColor(getActivity(),R.color.indicator_green_bp));
        mBPColorList.add(ContextCompat.getColor(getActivity(),com.obbetia.connect.healthmanager.core.R.color.white));
        mBPColorList.add(ContextCompat.getColor(getActivity(),R.color.indicator_green_bp));
        mBPColorList.add(ContextCompat.getColor(getActivity(),com.obbetia.connect.healthmanager.core.R.color.white));
        mBPColorList.add(ContextCompat.getColor(getActivity(),R.color.indicator_yellow_bp));
        mBPColorList.add(ContextCompat.getColor(getActivity(),com.obbetia.connect.healthmanager.core.R.color.white));
        mBPColorList.add(ContextCompat.getColor(getActivity(),R.color.indicator_orange_bp));
        mBPColorList.add(ContextCompat.getColor(getActivity(),com.obbetia.connect.healthmanager.core.R.color.white));
        mBPColorList.add(ContextCompat.getColor(getActivity(),R.color.indicator_pink_bp));
        mBPColorList.add(ContextCompat.getColor(getActivity(),R.color.indicator_pink_bp));

        bloodPressureGauge = (CustomGauge) mOverviewLayout.findViewById(R.id.bloodpressuregauge);
        // The gauge spans the values 30 to 280. setIndicator places readings on it, and the empty
        // states rest the needle at 30.
        bloodPressureGauge.setStartValue(30);
        bloodPressureGauge.setEndValue(280);

        bloodPressureGauge.setSteps(12);
        bloodPressureGauge.setIsRoundCorner(true);
        bloodPressureGauge.setStepsColorList(mBPColorList);
        // Each weight is a step's share of the sweep, and the weights add up to the total of 100:
        // 11+1+18+1+18+1+18+1+18+1+11+1. setIndicator reads them by index to find each band's
        // angles, so this list and the colour list must both keep 12 entries in this order.
        bloodPressureGauge.setTotalWeight(100);
        List<Integer> weightList = new ArrayList<Integer>();
        weightList.add(11);
        weightList.add(1);
        weightList.add(18);
        weightList.add(1);
        weightList.add(18);
        weightList.add(1);
        weightList.add(18);
        weightList.add(1);
        weightList.add(18);
        weightList.add(1);
        weightList.add(11);
        weightList.add(1);
        bloodPressureGauge.setWeightList(weightList);
        bloodPressureGauge.setValue(30);

        tvMeasurementTimestamp = (TextView) mOverviewLayout.findViewById(R.id.tvBPCurrentTimestamp);

        addRecord = (ImageButton) mOverviewLayout.findViewById(R.id.btnAddNewData);

        imgShare = (ImageView) mOverviewLayout.findViewById(R.id.imgShare);
        imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChange(getActivity(), getResources().getColor(R.color.hfy_bloodpressure)));

        txtShare = (TextView) mOverviewLayout.findViewById(R.id.txtShare);
        txtShare.setTextColor(getResources().getColor(R.color.hfy_bloodpressure));

        rlShareView = (RelativeLayout) mOverviewLayout.findViewById(R.id.rlShareView);

        lnrShare = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrShare);

        imgShare.setOnClickListener(this);

        txtShare.setOnClickListener(this);

        includeHeader = (LinearLayout) mOverviewLayout.findViewById(R.id.includeHeader);

        // Share stays disabled until setInitialData shows a reading.
        handleShareView(false);

        tvSys = (TextView) mOverviewLayout.findViewById(R.id.tvSys);
        tvDate = (TextView) mOverviewLayout.findViewById(R.id.bpdate);
        tvHour = (TextView) mOverviewLayout.findViewById(R.id.bpHour);
        tvPuls = (TextView) mOverviewLayout.findViewById(R.id.pulseBPS);
        tvOptimaler = (TextView) mOverviewLayout.findViewById(R.id.kgContent1);
        tvmmhg = (TextView) mOverviewLayout.findViewById(R.id.mmHGBPs);
        tvCurrentBPSysValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentBPSysValue);
        linMeasurmentDateLay = (RelativeLayout) mOverviewLayout.findViewById(R.id.linMeasurmentDateLay);
        tvDia = (TextView) mOverviewLayout.findViewById(R.id.tvDia);
        tvCurrentBPDiaValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentBPDiaValue);
        tvCurrentWHOValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentWHOValue);
        tvCurrentPulseValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentPulseValue);
        tvCurrentPulseText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentPulseText);
        imgLeftArrow = (ImageView) mOverviewLayout.findViewById(R.id.imgLeftArrow);

        imgLeftArrow.setOnClickListener(this);

        imgRightArrow = (ImageView) mOverviewLayout.findViewById(R.id.imgRightArrow);

        imgRightArrow.setOnClickListener(this);

        imgBloodPressurePrevious = (ImageView) mOverviewLayout.findViewById(R.id.imgBloodPressurePrevious);
        imgBloodPressureNext = (ImageView) mOverviewLayout.findViewById(R.id.imgBloodPressureNext);
        layoutBloodPressurePrevious = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutBloodPressurePrevious);
        layoutBloodPressureNext = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutBloodPressureNext);
        ivCurrentWHOPercentage = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentWHOPercent);
        ivCurrentWHOBackground = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentWHOBackground);
        bloodPressureGraphView = (GraphView) mOverviewLayout.findViewById(R.id.bloodPressureGraphView);
        lnrGraphSysPulLabel = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrGraphSysPulLabel);
        lnrBPGraphMainLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrBPGraphMainLayout);

        tvCurrentBPSysValue.setTypeface(mRobotoCondensedBoldTypeFace);
        tvCurrentBPDiaValue.setTypeface(mRobotoCondensedBoldTypeFace);
        tvCurrentPulseValue.setTypeface(mRobotoCondensedRegularTypeFace);
        tvCurrentWHOValue.setTypeface(mRobotoCondensedRegularTypeFace);
        tvSys.setTypeface(mRobotoCondensedRegularTypeFace);
        tvDate.setTypeface(mRobotoCondensedRegularTypeFace);
        tvHour.setTypeface(mRobotoCondensedRegularTypeFace);
        tvDia.setTypeface(mRobotoCondensedRegularTypeFace);
        tvmmhg.setTypeface(mRobotoCondensedRegularTypeFace);
        tvOptimaler.setTypeface(mRobotoCondensedRegularTypeFace);
        tvPuls.setTypeface(mRobotoCondensedRegularTypeFace);
        tvCurrentPulseText.setTypeface(mRobotoCondensedRegularTypeFace);

        addRecord.setOnClickListener(this);

        layoutBloodPressurePrevious.setOnClickListener(this);

        layoutBloodPressureNext.setOnClickListener(this);

        // Sets the status caption from what the value views show now. While they are empty or hold
        // "-", that is the no-values text.
        bpMessage(tvCurrentBPSysValue.getText().toString(), tvCurrentBPDiaValue.getText().toString());

        arrGraphData = new ArrayList<GraphData>();

    }

    private void initializeConnectionStatusVariables() {
        // Binds the connection status strip, the sticky header and the scroll-to-top image from
        // the fragment root. mDataGridHeader must be found before initializeStickyDataListVariable
        // reads its children.
        connectionStatusLayoutBloodpressure = (RelativeLayout) bloodpressureFragment.findViewById(R.id.connectionStatusLayoutBloodpressure);
        tvLastConnectedDeviceText = (TextView) bloodpressureFragment.findViewById(R.id.tvLastConnectedDeviceText);
        tvLastConnectedDeviceTimestamp = (TextView) bloodpressureFragment.findViewById(R.id.tvLastConnectedDeviceTimeStamp);
        imgLastConnectedDeviceIndicator = (ImageView) bloodpressureFragment.findViewById(R.id.imgConnectionIndicatorDevice);
        mDataGridHeader = (LinearLayout) bloodpressureFragment.findViewById(R.id.dataGridHeader);
        imgScrollToTop = (ImageView) bloodpressureFragment.findViewById(R.id.img_scroll_to_top);

        initializeStickyDataListVariable();

        mDataGridHeader.setVisibility(View.GONE);
        imgScrollToTop.setVisibility(View.GONE);
        // Tapping the scroll-to-top image moves the list back to the overview row.
        imgScrollToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBloodPressureList.setSelection(0);
            }
        });
    }

    private void initializeStickyDataListVariable() {
        // The sticky header uses the same child ids as the in-list header row, so its texts are
        // bound and set separately, here and in updateViewForStickyHeader.
        tvBloodPressureDataListDateForStickyHeader = (TextView) mDataGridHeader
                .findViewById(R.id.tvBloodPressureDataListDate);
        tvBloodPressureNewDataListDateForStickyHeader = (TextView) mDataGridHeader
                .findViewById(R.id.tvBloodPressureNewDataListDate);
        tvBloodPressureDataListTimeForStickyHeader = (TextView) mDataGridHeader
                .findViewById(R.id.tvBloodPressureDataListTime);
        tvBloodPressureDataListSysForStickyHeader = (TextView) mDataGridHeader
                .findViewById(R.id.tvBloodPressureDataListSys);
        tvBloodPressureDataListDiaForStickyHeader = (TextView) mDataGridHeader
                .findViewById(R.id.tvBloodPressureDataListDia);
        tvBloodPressureDataListPulseForStickyHeader = (TextView) mDataGridHeader
                .findViewById(R.id.tvBloodPressureDataListPulse);

        updateViewForStickyHeader();
    }

    private void initializeDatalistVariables() {
        // Runs when the adapter inflates the header row, because mDataHeaderLayout exists only
        // from then on.
        tvBloodPressureDataListDate = (TextView) mDataHeaderLayout.findViewById(R.id.tvBloodPressureDataListDate);
        tvBloodPressureNewDataListDate = (TextView) mDataHeaderLayout.findViewById(R.id.tvBloodPressureNewDataListDate);
        tvBloodPressureDataListTime = (TextView) mDataHeaderLayout.findViewById(R.id.tvBloodPressureDataListTime);
        tvBloodPressureDataListSys = (TextView) mDataHeaderLayout.findViewById(R.id.tvBloodPressureDataListSys);
        tvBloodPressureDataListDia = (TextView) mDataHeaderLayout.findViewById(R.id.tvBloodPressureDataListDia);
        tvBloodPressureDataListPulse = (TextView) mDataHeaderLayout
                .findViewById(R.id.tvBloodPressureDataListPulse);

        updateViewForDataList();
    }

    private void initializeDataListingVariables() {
        // Inflates the footer shown below the readings. Tapping it loads the next page of older
        // readings within the selected tab.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDatalistFooterview = inflater.inflate(R.layout.footer_layout, mBloodPressureList, false);
        mFooterButton = (TextView) mDatalistFooterview.findViewById(R.id.tvFooterView);
        mLayoutWhite = (LinearLayout) mDatalistFooterview.findViewById(R.id.layoutWhite);

        mDatalistFooterview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last item's time is read only when the list holds more than the default
                // rows.
                if (mBloodPressureItems.size() > BloodPressureItem.DEFAULT_SIZE) {
                    // The pattern has a single s, so the seconds field is parsed and written
                    // without zero padding.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:s", Locale.ENGLISH);
                    GraphDateClass graphDateClass = new GraphDateClass();
                    Calendar calSecod = Calendar.getInstance();

                    // load entries older than the last one shown
                    try {
                        calSecod.setTime(simpleDateFormat.parse((mBloodPressureItems.get(mBloodPressureItems.size() - 1)).measurement.getMeasurementTime()));
                        // The end bound is one second before the last shown row, so that row is
                        // not fetched again; 08:15:30 becomes 08:15:29.
                        calSecod.set(Calendar.SECOND, calSecod.get(Calendar.SECOND) - 1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    graphDateClass.setEndDate(simpleDateFormat.format(calSecod.getTime()));

                    // The start bound is the selected tab's start for the current mode. If no
                    // branch matches, the start stays unset and the check below skips the fetch.
                    if (currentGraphModeText.equals("Day"))
                        graphDateClass.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
                    else if (currentGraphModeText.equals("Week"))
                        graphDateClass.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
                    else if (currentGraphModeText.equals("MONTH"))
                        graphDateClass.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
                    else if (currentGraphModeText.equals("Year"))
                        graphDateClass.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());

                    if (graphDateClass.getStartDate() != null && graphDateClass.getEndDate() != null && !graphDateClass.getStartDate().equals("") && !graphDateClass.getEndDate().equals("")) {
                        // Fetches up to 50 older rows. The task appends them and removes the
                        // footer once every reading of the range is listed.
                        new FetchBloodPressureMeasurementTaskForDatalistByDate()
                                .executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        graphDateClass);
                    }
                }
            }
        });
    }

   

    /*
     * show and initialize the chart
     *  initialize the spinner here to load the graph based on the spinner selection
     *
     */
    private void initializeGraphVariables() {

        // Sets up the tabs, the spinners and the first graph load. It runs after
        // initOverviewLayout, from the adapter's overview row, because every view here is looked
        // up in mOverviewLayout.
        initializeGraphArray();

        // Starts with empty range lists; FetchGraphMeasurementTask fills the list for the current
        // mode.
        graphDateClassesForDay=new ArrayList<>();
        graphDateClassesForWeek=new ArrayList<>();
        graphDateClassesForMonth=new ArrayList<>();
        graphDateClassesForYear=new ArrayList<>();

            // The pulse legend starts hidden. FetchGraphDataTask shows it only for the pulse graph
            // type.
            tvPulse= mOverviewLayout.findViewById(R.id.tvPulse);
            tvPulse.setVisibility(View.GONE);

        graphLayout= mOverviewLayout.findViewById(R.id.graphLayout);

        mTabLayout= mOverviewLayout.findViewById(R.id.slidingTabsBloodpressure);

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Any tab selection, whether a user tap or select() called in code, records the
                // tab index and reloads the list count, the list rows and the graph for that
                // range.
                currentTab=Integer.valueOf(tab.getPosition());
                selectTab(currentTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                // reload the tab only when a record has changed since the last load
                if(isRecordDateUpdated || isRecordUpdatedForGraphAndDatalist){
                    selectTab(currentTab);
                    isRecordDateUpdated=false;
                    isRecordUpdatedForGraphAndDatalist=false;
                }


            }
        });




        spinnerBloodpressureGraphMode= mOverviewLayout.findViewById(R.id.spinnerBloodpressureGraphMode);
        spinnerBloodpressureGraphType= mOverviewLayout.findViewById(R.id.spinnerBloodpressureGraphType);

        // The adapters wrap mGraphMode and mGraphType directly, so later edits to those arrays
        // reach the spinners.
        spinnerBloodpressureGraphModeAdapter=new ArrayAdapter<String>(getActivity(), R.layout.spinner_graph_mode_bloodpressure,mGraphMode);
        spinnerBloodpressureGraphTypeAdapter=new ArrayAdapter<String>(getActivity(), R.layout.spinner_graph_type,mGraphType);

        spinnerBloodpressureGraphMode.setAdapter(spinnerBloodpressureGraphModeAdapter);
        spinnerBloodpressureGraphType.setAdapter(spinnerBloodpressureGraphTypeAdapter);

        // initalize the chart
        initializeChart();
        // spinner items clicks
        spinnerBloodpressureGraphMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, int position, long id) {

                // The first callback after the adapter is set goes to the else branch, which
                // switches the spinner to Week. Each later selection stores the mode strings for
                // its position and rebuilds the tabs.
                if(isFirstTime==false) {
                    if (position == 0) {

                        currentGraphType = "Day";
                        currentGraphModeText = "Day";
                        currentGraphMode = 0;

                        // These lines always overwrite currentGraphMode with -1; only the Year
                        // branch stores 2 instead.
                        isGraphReset = true;
                        currentGraph = "Day";
                        currentGraphMode = -1;
                    } else if (position == 1) {
                        currentGraphType = "Day";
                        currentGraphModeText = "Week";
                        currentGraphMode = 1;

                        isGraphReset = true;
                        currentGraph = "Week";
                        currentGraphMode = -1;

                    } else if (position == 2) {
                        // Month uses the mode text "MONTH", the spelling every other check
                        // expects.
                        currentGraphType = "Day";
                        currentGraphModeText = "MONTH";
                        currentGraphMode = 2;

                        isGraphReset = true;
                        currentGraph = "MONTH";
                        currentGraphMode = -1;
                    } else if (position == 3) {
                        // Year is the only position that also changes currentGraphType, to
                        // "MONTH". It keeps currentGraphMode at 2, which setXAxisLabels uses to
                        // place one point per month.
                        currentGraphType = "MONTH";
                        currentGraphModeText = "Year";
                        currentGraphMode = 3;

                        isGraphReset = true;
                        currentGraph = "Year";
                        currentGraphMode = 2;
                    }

                    String[] params = new String[]{
                            currentGraphType, currentGraphModeText
                    };

                    // The parameters carry only the type and mode text set above on this thread,
                    // so they are fixed before the fetch starts.
                    new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{params});
                }else{
                    // Cleared first, as in PulseFragmentNew, so the selection callback that
                    // setSelection(1) brings about does the Week fetch.
                    isFirstTime=false;
                    spinnerBloodpressureGraphMode.setSelection(1);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    private void initializeGraphArray() {
        // The labels come from resources so that a language change can rebuild them;
        // updateViewForGraph calls this again before notifying the adapters.
        mGraphMode[0] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Day);
        mGraphMode[1] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Week);
        mGraphMode[2] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Month);
        mGraphMode[3] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Year);

        // The first type label reads "<systolic> / <diastolic>", and the second adds " + <pulse>"
        // to the same text.
        String bloodP= getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPSystolic) +" / "+ getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPDiastolic);
        mGraphType[0] = bloodP;
        mGraphType[1] = bloodP +" + "+ getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Type_Pulse);
    }



    private void initializeChart() {
        loadChart();


    }

    public void loadChart() {

        // Starts the graph in Week mode. currentGraphType is left as it is ("Day" on first use),
        // currentGraphMode ends at -1 as in the spinner handler, and the fetch then builds the
        // Week tabs.
        currentGraphModeText = "Week";
        currentGraphMode = 1;

        isGraphReset = true;
        currentGraph = "Week";
        currentGraphMode = -1;


        String[] params = new String[]{
                currentGraphType,  currentGraphModeText
        };

        new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{params});
    }

    /*
    * sets the pulse label text for the current language
    */

    private void changeSeriesLanguage() {
            // tvPulse is bound in initializeGraphVariables. This runs from refreshCockpit after a
            // language change.
            tvPulse.setText(com.obbetia.connect.healthmanager.core.R.string.BPDatalist_lblPulse);
    }

    /*
     * works out the date range for the current graph mode and tab and loads its graph data
     */

    public void fillData(String  selectedType) {

        // Finds the date range of the selected tab for the current mode and starts
        // FetchGraphDataTask with it. Parsing with "yyyy-MM-dd" reads only the leading date of a
        // stored range and ignores the rest, so formatting it back drops any time part.
        String startDate="";
        String endDate="";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);

        Calendar c=Calendar.getInstance();

        if (currentGraphModeText.equals("Day")) {
            if(graphDateClassesForDay!=null && graphDateClassesForDay.size()>0){
                try {
                    startDate=format.format(format.parse(graphDateClassesForDay.get(currentTab).getStartDate()));
                    endDate=format.format(format.parse(graphDateClassesForDay.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                // No Day tabs yet: today is used as both ends.
                startDate=format.format(c.getTime());
                endDate=format.format(c.getTime());
            }
        }
        else if (currentGraphModeText.equals("Week")) {
            if(graphDateClassesForWeek!=null && graphDateClassesForWeek.size()>0){
                try {
                    startDate=format.format(format.parse(graphDateClassesForWeek.get(currentTab).getStartDate()));
                    endDate=format.format(format.parse(graphDateClassesForWeek.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                // No Week tabs yet: the range is the last seven days, ending today.
                endDate=format.format(c.getTime());
                c.set(Calendar.DATE, c.get(Calendar.DATE) - 7);
                startDate=format.format(c.getTime());
            }

        }
        else if (currentGraphModeText.equals("MONTH")) {

            if(graphDateClassesForMonth!=null && graphDateClassesForMonth.size()>0){
                try {
                    startDate=format.format(format.parse(graphDateClassesForMonth.get(currentTab).getStartDate()));
                    endDate=format.format(format.parse(graphDateClassesForMonth.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                // No Month tabs yet: the range runs from the first to the last day of the current
                // month.
                c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate=format.format(c.getTime());

                c.set(Calendar.DAY_OF_MONTH,c.getActualMinimum(Calendar.DAY_OF_MONTH));
                startDate=format.format(c.getTime());
            }
        }

        else if (currentGraphModeText.equals("Year")) {

            if(graphDateClassesForYear!=null && graphDateClassesForYear.size()>0){
                try {
                    startDate=format.format(format.parse(graphDateClassesForYear.get(currentTab).getStartDate()));
                    endDate=format.format(format.parse(graphDateClassesForYear.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                // No Year tabs yet: the month is set to its maximum (December) and the day to that
                // month's last day, then both to their minimums, so the range covers the whole
                // current year.
                c.set(Calendar.MONTH, c.getActualMaximum(Calendar.MONTH));
                c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
                endDate=format.format(c.getTime());

                c.set(Calendar.MONTH,c.getActualMinimum(Calendar.MONTH));
                c.set(Calendar.DATE, c.getActualMinimum(Calendar.DATE));
                startDate=format.format(c.getTime());
            }
        }


        // A parse failure leaves a bound empty, and then no fetch starts.
        if (!startDate.equals("") && !endDate.equals("")) {

            GraphDataClass graphDataClass=new GraphDataClass();
            graphDataClass.setType(currentGraphModeText);
            // currentGraphMode goes to getChartGraphData together with the mode text and the
            // range.
            graphDataClass.setCurrentGraphMode(currentGraphMode);
            graphDataClass.setStartDate(startDate);
            graphDataClass.setEndDate(endDate);
            new FetchGraphDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDataClass);
        }
    }
    
    public void setXAxisLabels(
            ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> arrBpClasses, String timelabel) {
        // Turns graph rows into three JSON series (sys, dia, pulse) laid over a fixed set of x
        // slots. Each usable row becomes a point at its time, slots are generated for the selected
        // tab, and each slot whose time equals a point takes that point's values while other slots
        // stay at 0. Rows are read from last to first: the first row read sets stDate and each
        // later one overwrites endDate, so endDate ends at row 0.
        int y = arrBpClasses.size();
        y--;
        int counter = 1;
        arrBloodPressureSysDiaPul = new ArrayList<BloodPressureSysDiaPul>();
        ArrayList<BloodPressureSysDiaPul> arrBloodPressureDays = new ArrayList<BloodPressureSysDiaPul>();
        ArrayList<Long> dayLable = new ArrayList<>();
        ArrayList<Long> hourLable = new ArrayList<Long>();
        java.util.Date stDate = null;
        java.util.Date endDate = null, dayModeDatestDate = null;
        // A row that fails to parse is logged and skipped. It does not set stDate or endDate, but
        // counter still advances.
        for (int x = y; x >= 0; x--, counter++) {
            com.obbetia.connect.healthmanager.data.datahelper.GraphData bpClass = arrBpClasses.get(x);
            java.text.SimpleDateFormat sdf = null;
            java.util.Date datestDate = null;
            try {
                if (timelabel.equals("Year")) {

                    // Year mode with mode 2 or -1 gives one point per month, at the month's first
                    // day, taken only from rows whose day duration is 0.
                    if (currentGraphMode == 2
                            || currentGraphMode == -1) {
                        sdf = new java.text.SimpleDateFormat("MM-yyyy", Locale.getDefault());
                        datestDate = sdf.parse(bpClass.getMonth() + "-" + bpClass.getYear());
                        if (bpClass.getDayDuration() == 0) {
                            List<Long> YearModeLabel = GraphUtilities.generateDateLables(
                                    datestDate, datestDate, 24 * 60 * 60 * 1000, 24 * 60 * 60 * 1000);
                            arrBloodPressureSysDiaPul.add(new BloodPressureSysDiaPul(YearModeLabel.get(0), bpClass.getSystolic(), bpClass.getDiastolic(), bpClass.getPulse()));
                        }
                        isDayMode = false;
                    } else if (currentGraphMode == 4) {
                        // Mode 4 places rows that have a day duration at the time
                        // getDayDurationTime returns for it, then resets datestDate to the plain
                        // date so the range bounds stay day-based.
                        sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        datestDate = sdf.parse(bpClass.getDate() + " " + mBlutDruckDataHelper.getDayDurationTime(bpClass.getDayDuration()));
                        if (bpClass.getDayDuration() != 0) {
                            List<Long> YearModeLabel = GraphUtilities.generateDateLables(datestDate,
                                    datestDate, 24 * 60 * 60 * 1000, 24 * 60 * 60 * 1000);
                            arrBloodPressureSysDiaPul.add(new BloodPressureSysDiaPul(YearModeLabel.get(0), bpClass.getSystolic(), bpClass.getDiastolic(), bpClass.getPulse()));
                        }

                        sdf = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        datestDate = sdf.parse(bpClass.getDate());
                        isDayMode = false;
                    }
                } else {
                    sdf = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    datestDate = sdf.parse(bpClass.getDate());

                    // Outside Year mode, only rows with day duration 0 become points.
                    if (bpClass.getDayDuration() == 0) {
                        if (timelabel.equals("Day")) {
                            java.text.SimpleDateFormat hourSdf = new java.text.SimpleDateFormat("HH:mm", Locale.getDefault());
                            Calendar cal = Calendar.getInstance(); // creates calendar
                            cal.setTime(datestDate); // sets calendar time/date

                            // Day mode puts each row at the start of its hour; an hour of 14
                            // becomes 14:00:00 on that date.
                            cal.set(Calendar.HOUR_OF_DAY, bpClass.getHour());
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            System.out.println(sdf.format(cal.getTime()));

                            Log.i("-timeLable-", sdf.format(cal.getTime()) + " " + sdf.format(10));
                            Log.i("-timeLable-", sdf.format(cal.getTime()) + " " + hourSdf.format(cal.getTime()));
                            hourLable.add(cal.getTime().getTime());
                            dayModeDatestDate = datestDate;

                            arrBloodPressureDays.add(new BloodPressureSysDiaPul(cal.getTime().getTime(), bpClass.getSystolic(), bpClass.getDiastolic(), bpClass.getPulse()));

                            List<Long> DayModeLabel = GraphUtilities
                                    .generateTimeLables(datestDate, datestDate,
                                            24 * 60 * 60 * 1000,
                                            24 * 60 * 60 * 1000);

                            // The slot list is rebuilt from zero on every row, so after the loop
                            // it holds the empty hour slots of the last date read. The recorded
                            // hour points are merged into it below.
                            arrBloodPressureSysDiaPul = new ArrayList<BloodPressureSysDiaPul>();
                            for (Long long1 : DayModeLabel) {
                                arrBloodPressureSysDiaPul
                                        .add(new BloodPressureSysDiaPul(
                                                long1, 0, 0, 0));
                            }
                            isDayMode = true;

                        } else {
                            // In the other modes each row gives one point at its date.
                            List<Long> DayModeLabel = GraphUtilities
                                    .generateDateLables(datestDate, datestDate,
                                            24 * 60 * 60 * 1000,
                                            24 * 60 * 60 * 1000);
                            arrBloodPressureSysDiaPul.add(new BloodPressureSysDiaPul(DayModeLabel.get(0), bpClass.getSystolic(), bpClass.getDiastolic(), bpClass.getPulse()));
                            isDayMode = false;
                        }
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "setXAxisLabels()", e);
                log.error("setXAxisLabels() - ", e);
                continue;
            }

            if (counter == 1) {
                stDate = datestDate;

            } else {
                endDate = datestDate;
            }
        }

        // With a single row, the start and end dates are the same.
        if (arrBpClasses.size() == 1) {
            endDate = stDate;
        }
        // Calculate the gap on x axis between two points
        long gap = 24 * 60 * 60 * 1000; // one day by default
        // The values are in milliseconds. 31 days is 2,678,400,000, which is above the int maximum
        // of 2,147,483,647, so the month and year gaps need the L suffix; 7 days (604,800,000)
        // still fits in an int.
        if (currentGraphMode == 2) {
            gap = 31L * 24 * 60 * 60 * 1000;
        } else if (currentGraphMode == 1) {
            gap = 7 * 24 * 60 * 60 * 1000;

        } else if (currentGraphMode == 3) {
            gap = 12L * 31 * 24 * 60 * 60 * 1000;
        }

        // Fills each empty hour slot whose time equals a recorded hour point, using the day's own
        // label list for the slot time.
        if (timelabel.equals("Day")) {
            List<Long> DayModeLabel = GraphUtilities
                    .generateTimeLables(dayModeDatestDate, dayModeDatestDate,
                            24 * 60 * 60 * 1000, 24 * 60 * 60 * 1000);

            for (int j = 0; j < arrBloodPressureSysDiaPul.size(); j++) {
                for (int i = 0; i < arrBloodPressureDays.size(); i++) {
                    if (arrBloodPressureDays.get(i).date == arrBloodPressureSysDiaPul
                            .get(j).date) {
                        arrBloodPressureSysDiaPul
                                .set(j,
                                        new BloodPressureSysDiaPul(
                                                DayModeLabel.get(j),
                                                arrBloodPressureDays.get(i).systolicValue,
                                                arrBloodPressureDays.get(i).diastolicValue,
                                                arrBloodPressureDays.get(i).pulseValue));
                    }
                }
            }
        }

        /**
         * generate the labels date between the the desired range
         */
        List<Long> arrLables = new ArrayList<Long>();
        ArrayList<BloodPressureSysDiaPul> arrOfData = new ArrayList<BloodPressureSysDiaPul>();

        java.text.SimpleDateFormat sdf, sdf1 = null;
        // Label slots are built only while isGraphReset is true; otherwise arrOfData stays empty.
        if (currentGraph.equals("Day")) {

            sdf = new java.text.SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());

            if (isGraphReset) {
                isGraphReset = false;
                java.util.Date datestDate = null;
                try {
                    // Strips the time from endDate so that the day's slots stop at its midnight.
                    datestDate = sdf.parse(sdf.format(endDate));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }
                List<Long> arrLablesfromTime = GraphUtilities.generateTimeLables(
                        stDate, datestDate, 24 * 60 * 60 * 1000,
                        gap);
                sdf1 = new java.text.SimpleDateFormat(
                        "HH:mm", Locale.getDefault());
                for (int i = 0; i < arrLablesfromTime.size(); i++) {

                    long tmpTime = arrLablesfromTime.get(i);
                    arrOfData.add(new BloodPressureSysDiaPul(tmpTime, 0, 0, 0));
                }
                // The Day axis skips 5 labels and adds no extra gap, the same settings
                // emptyGraphViewData uses.
                stepSkipFromX = 5;
                xGapCalculate = 0;
            }
        } else if (currentGraph.equals("MONTH")) {
            sdf = new java.text.SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());

            if (isGraphReset) {

                isGraphReset = false;
                Date tmpStDate = null, tmpEndDate = null;
                Calendar cal = Calendar.getInstance();
                try {
                    tmpStDate = sdf.parse(graphDateClassesForMonth.get(
                            currentTab).getStartDate());
                    tmpEndDate = sdf.parse(graphDateClassesForMonth.get(
                            currentTab).getEndDate());
                    cal.setTime(tmpStDate);
                    // Month labels end at the tab end and start one day less than the start
                    // month's length before it. With a 30-day month and an end on day 30, the
                    // start is day 1.
                    int startDayOfMonth = cal
                            .getActualMaximum(Calendar.DATE);

                    cal.setTime(tmpEndDate);
                    cal.set(Calendar.DATE, cal.get(Calendar.DATE)
                            - startDayOfMonth + 1);
                    tmpStDate = cal.getTime();
                    arrLables.addAll(GraphUtilities.generateDateLables(tmpStDate,
                            tmpEndDate, 31L * 24 * 60 * 60 * 1000, gap));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                // Short label format: "yyyy-MM-dd" gives its tail "MM-dd", and any other format
                // keeps its first five characters, so "dd.MM.yyyy" gives "dd.MM".
                String labelFormat = Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd") ? Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()) : Constants.DATE_FORMAT.substring(0, 5);
                sdf1 = new SimpleDateFormat(labelFormat.replace("yyyy", "yy"), Locale.getDefault());
                for (int i = 0; i < arrLables.size(); i++) {

                    long tmpTime = arrLables.get(i);

                    arrOfData.add(new BloodPressureSysDiaPul(tmpTime, 0, 0, 0));

                }
                stepSkipFromX = 6;
                xGapCalculate = 0;

            }
        } else if (currentGraph.equals("Week")) {

            java.text.SimpleDateFormat sdfv;
            sdfv = new java.text.SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());

            if (isGraphReset) {
                isGraphReset = false;
                try {
                    arrLables
                            .addAll(GraphUtilities
                                    .generateDateLables(
                                            sdfv.parse(graphDateClassesForWeek
                                                    .get(currentTab)
                                                    .getStartDate()),
                                            sdfv.parse(graphDateClassesForWeek
                                                    .get(currentTab)
                                                    .getEndDate()),
                                            7 * 24 * 60 * 60 * 1000, gap));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    String labelFormat = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                    sdf1 = new SimpleDateFormat(labelFormat.replace("yyyy", "yy"), Locale.getDefault());
                } else {
                    // With a date format that does not start with the year, week labels show the
                    // weekday name.
                    sdf1 = new SimpleDateFormat("EEE", Locale.getDefault());
                }
                stepSkipFromX = 0;
                // The extra x gap of 2 applies only when the shared Constants.multiplicationFactor
                // is exactly 1.
                xGapCalculate = Constants.multiplicationFactor == 1 ? 2 : 0;

                for (Long long1 : arrLables) {

                    arrOfData
                            .add(new BloodPressureSysDiaPul(long1, 0, 0, 0));
                }
            }

        } else if (currentGraph.equals("Year")) {
            sdf = new java.text.SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());

            if (isGraphReset) {
                isGraphReset = false;
                Date stTimeOfTheDay = null, endTimeOfTheDay = null;
                Calendar cal = Calendar.getInstance();
                try {
                    stTimeOfTheDay = sdf.parse(graphDateClassesForYear.get(
                            currentTab).getStartDate());

                    cal.setTime(sdf.parse(graphDateClassesForYear.get(
                            currentTab).getEndDate()));
                    // Year labels stop at the first day of the tab's end month, with one label per
                    // month.
                    cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));
                    endTimeOfTheDay = cal.getTime();

                    arrLables
                            .addAll(GraphUtilities
                                    .generateDateLables(stTimeOfTheDay,
                                            endTimeOfTheDay,
                                            31L * 24 * 60 * 60 * 1000, gap));

                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                sdf1 = new java.text.SimpleDateFormat(
                        GraphDatalistHelper.getYearFormat(0, 2, 0), Locale.getDefault());
                for (int i = 0; i < arrLables.size(); i++) {

                    long tmpTime = arrLables.get(i);
                    arrOfData.add(new BloodPressureSysDiaPul(tmpTime, 0, 0, 0));

                }
                stepSkipFromX = 0;
                xGapCalculate = 0;

            }
        }
        // Day mode takes the filled hour slots as they are when no reset labels were built;
        // otherwise they are merged into the labels by timestamp.
        if (timelabel.equals("Day") && arrOfData.isEmpty()) {
            arrOfData.addAll(arrBloodPressureSysDiaPul);
        } else {

            // Copies each point into the slot with the same time. Points that match no slot are
            // dropped, and slots with no match keep zero values.
            for (int j = 0; j < arrOfData.size(); j++) {
                for (int i = 0; i < arrBloodPressureSysDiaPul.size(); i++) {
                    if (arrOfData.get(j).date == arrBloodPressureSysDiaPul
                            .get(i).date) {
                        arrOfData.set(j, new BloodPressureSysDiaPul(
                                arrBloodPressureSysDiaPul.get(i).date,
                                arrBloodPressureSysDiaPul.get(i).systolicValue,
                                arrBloodPressureSysDiaPul.get(i).diastolicValue,
                                arrBloodPressureSysDiaPul.get(i).pulseValue));

                    }
                }
            }
        }

        /**
         * convert to the string data is required
         */
        strBpSystolicData = "";
        strBpDiastolicData = "";
        strBpPulseData = "";
        JSONArray sisArray = new JSONArray();
        JSONArray disArray = new JSONArray();
        JSONArray pusArray = new JSONArray();
        for (int i = 0; i < arrOfData.size(); i++) {
            JSONObject sisValues = new JSONObject();
            JSONObject disValues = new JSONObject();
            JSONObject pusValues = new JSONObject();
            try {
                String strX;
                // The last Day slot is labelled "24:00" so the axis closes at the end of the day
                // instead of showing the next midnight as 00:00.
                if (timelabel.equals("Day")) {
                    if (i == arrOfData.size() - 1) {
                        strX = "24:00";
                    } else {
                        strX = sdf1.format(new java.util.Date(
                                arrOfData.get(i).date));
                    }

                } else {
                    strX = sdf1
                            .format(new java.util.Date(arrOfData.get(i).date));
                }

                sisValues.put("X", strX);
                sisValues.put("Yvalue", arrOfData.get(i).systolicValue);
                sisArray.put(sisValues);

                disValues.put("X", strX);
                disValues.put("Yvalue", arrOfData.get(i).diastolicValue);
                disArray.put(disValues);

                pusValues.put("X", strX);
                pusValues.put("Yvalue", arrOfData.get(i).pulseValue);
                pusArray.put(pusValues);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // org.json writes a slash as "\/". Removing the backslashes keeps labels such as
        // slash-separated dates readable.
        strBpSystolicData = sisArray.toString().replace("\\", "");
        strBpDiastolicData = disArray.toString().replace("\\", "");
        strBpPulseData = pusArray.toString().replace("\\", "");

        arrGraphData = new ArrayList<GraphData>();
        try {
            // The order sys, dia, pulse must match the three colours set in setGraphViewProperty.
            arrGraphData.add(new GraphData(new JSONArray(strBpSystolicData)));
            arrGraphData.add(new GraphData(new JSONArray(strBpDiastolicData)));
            arrGraphData.add(new GraphData(new JSONArray(strBpPulseData)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setYAxisLabels(ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> arrBpClasses,
                               String timelabel) {

        // Takes the minimum and maximum over all sys, dia and pulse values and lets GraphUtilities
        // round them into axis minimum, maximum and step (indices 0, 1 and 2). An empty list keeps
        // the previous range, but the graph view is still refreshed below.
        if (arrBpClasses.size() > 0) {
            List<Double> values = new ArrayList<Double>();
            for (com.obbetia.connect.healthmanager.data.datahelper.GraphData cls : arrBpClasses) {
                values.add(cls.getSystolic());
                values.add(cls.getDiastolic());
                values.add(cls.getPulse());
            }

            double[] range = MathHelper.minmax(values);

            double[] yAxisRange = GraphUtilities.getYAxisMaxAndMinValues(
                    (int) range[0], (int) range[1]);
            double minRange = yAxisRange[0];
            double maxRange = yAxisRange[1];
            double yGap = yAxisRange[2];

            graphMinRange = (int) minRange;
            graphMaxRange = (int) maxRange;
            graphYGap = (int) yGap;
        }

        setGraphViewProperty();

    }


    private void setFooterView() {
        // The footer button is shown while the list, minus the leading rows, holds fewer items than
        // datalistTotalMeasurements. Otherwise the white layout takes its place.
        if ((mBloodPressureItems.size() - BloodPressureItem.DEFAULT_SIZE) < datalistTotalMeasurements) {
            // A list of 52 rows (50 readings) against a range count of 73 shows the button.
            mFooterButton.setVisibility(View.VISIBLE);
            mLayoutWhite.setVisibility(View.GONE);
        } else {
            mFooterButton.setVisibility(View.GONE);
            mLayoutWhite.setVisibility(View.VISIBLE);
        }
    }


    /*
    class used to identify  parameter type for FetchBloodPressureMeasurementTask
     */
    private class MeasurementParam {
        /**
         * Query for getBPMeasurmentListByMeasurementTime: the id of the last loaded reading or -1,
         * a timestamp bound, and a page size, which is 10 at every call site.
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


    /*
     formatting the date time
     */

    private String getFormattedDate(String fromFormat, String toFormat, String dt) {
        // Parses dt with fromFormat and writes it in the short day-and-month form of
        // Constants.DATE_FORMAT, using the same rule as the graph labels. Null, empty or
        // unparsable input returns an empty string.
        SimpleDateFormat sdfFrom = new SimpleDateFormat(fromFormat, Locale.getDefault());

        String strFormattedDate = "";
        try {
            if (dt != null && !dt.equals("") && dt.length() > 0) {
                Date dtFrom = sdfFrom.parse(dt);
                String formate;
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd"))
                    formate = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                else
                    formate = Constants.DATE_FORMAT.substring(0, 5);
                SimpleDateFormat sdfTo = new SimpleDateFormat(formate, Locale.getDefault());
                strFormattedDate = sdfTo.format(dtFrom);
            }
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return strFormattedDate;
    }

    /*
   checking the resolution of the device and calculating the multiplicationfactor.
  */
    private float getMultiplicationFactor() {
        // Ratio of the display width in pixels to a base width of 320 pixels.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        float multiplicationFactor = dm.widthPixels / 320f;
        return multiplicationFactor;
    }

    private void selectTab(int previousTabPosition) {
        // Reloads everything for the tab at currentTab in the current mode: the count task, which
        // then loads the first page of list rows, and the graph through fillData with isGraphReset
        // set. If currentTab has no range, the bounds stay null, the count task reports 0 and the
        // list is emptied. The argument is only stored as lastSelectedTab.
        GraphDateClass graphDateClasses = new GraphDateClass();
        if (currentGraphModeText.equals("Day")) {
            if (graphDateClassesForDay != null && graphDateClassesForDay.size() > currentTab) {
                graphDateClasses.setStartDate(graphDateClassesForDay.get(currentTab)
                        .getStartDate());
                graphDateClasses.setEndDate(graphDateClassesForDay.get(currentTab)
                        .getEndDate());
            }
        } else if (currentGraphModeText.equals("Week")) {
            if (graphDateClassesForWeek != null && graphDateClassesForWeek.size() > currentTab) {
                graphDateClasses.setStartDate(graphDateClassesForWeek.get(currentTab)
                        .getStartDate());
                graphDateClasses.setEndDate(graphDateClassesForWeek.get(currentTab)
                        .getEndDate());
            }
        } else if (currentGraphModeText.equals("MONTH")) {
            if (graphDateClassesForMonth != null && graphDateClassesForMonth.size() > currentTab) {
                graphDateClasses.setStartDate(graphDateClassesForMonth.get(currentTab)
                        .getStartDate());
                graphDateClasses.setEndDate(graphDateClassesForMonth.get(currentTab)
                        .getEndDate());
            }
        } else if (currentGraphModeText.equals("Year")) {
            if (graphDateClassesForYear != null && graphDateClassesForYear.size() > currentTab) {
                graphDateClasses.setStartDate(graphDateClassesForYear.get(currentTab)
                        .getStartDate());
                graphDateClasses.setEndDate(graphDateClassesForYear.get(currentTab)
                        .getEndDate());
            }
        }

        new FetchCountOfBloodPressureMeasurementTaskForDatalistByDate().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, graphDateClasses);

        isGraphReset = true;
        fillData(currentSelectedGraph);
        lastSelectedTab = previousTabPosition;
    }


    @Override
    public void onClick(View view) {

        // The left controls move to an older reading and the right controls to a newer one. Share
        // first checks the storage permission and, if it has to ask, continues from
        // onRequestPermissionsResult.
        switch (view.getId()) {
            case R.id.txtShare:
            case R.id.imgShare:
                try {
                    if (isPermissionStorageAllow()) {
                        shareView();
                    }
                } catch (Exception e) {
                    log.error("Unable to share", e);
                }
                break;
            case R.id.imgLeftArrow:
                onPreviousClick(true);
                break;
            case R.id.imgRightArrow:
                onNextClick(true);
                break;
            case R.id.btnAddNewData:
                openDataEditScreen();
                break;
            case R.id.layoutBloodPressureNext:
                onNextClick(true);
                break;
            case R.id.layoutBloodPressurePrevious:
                onPreviousClick(true);
                break;
        }


    }


    private void onPreviousClick(boolean callTabSelect) {
        // Steps the overview to the next older reading. When the new position passes the loaded
        // list, it requests 10 readings older than the last loaded one;
        // FetchBloodPressureMeasurementTask appends them and shows this position, or steps back by
        // one if nothing comes back. With callTabSelect false, the current position is shown again
        // without moving.
        if (mBloodPressureMeasurementList != null && mBloodPressureMeasurementList.size() > 0) {
            if (callTabSelect) {
                currentPosition++;
            }

            if (currentPosition > mBloodPressureMeasurementList.size() - 1) {
                //need to fetch more data.
                BloodPressureFragmentNew.MeasurementParam param = new BloodPressureFragmentNew.MeasurementParam();

                int measurementID = mBloodPressureMeasurementList.get(mBloodPressureMeasurementList.size() - 1).getMeasurementID();
                String measurementTime = mBloodPressureMeasurementList.get(mBloodPressureMeasurementList.size() - 1).getMeasurementTime();

                param.setId(measurementID);
                param.setMeasurementTime(measurementTime);
                param.setLimit(10);

                // BOTH makes the fetch result refresh the overview.
                requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();
                new BloodPressureFragmentNew.FetchBloodPressureMeasurementTask().executeOnExecutor(

                        AsyncTask.THREAD_POOL_EXECUTOR, param);

            } else {
                setInitialData(currentPosition);
                enableDisableArrows();
                if (callTabSelect) {
                    if (mBloodPressureMeasurementList != null && mBloodPressureMeasurementList.size() > 0 &&
                            currentPosition >= 0 && currentPosition < mBloodPressureMeasurementList.size()) {
                        BPMeasurements bpMeasurements = mBloodPressureMeasurementList.get(currentPosition);
                        int selectedPosition = 0;
                        // getLabelIndex gives the tab for the reading's time. If that is not the
                        // selected tab, the tab is selected and reloaded 200 ms later.
                        if (currentGraph == "Day") {
                            selectedPosition = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, bpMeasurements.getMeasurementTime());
                        } else if (currentGraph == "Week") {
                            selectedPosition = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, bpMeasurements.getMeasurementTime());
                        } else if (currentGraph == "MONTH") {
                            selectedPosition = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, bpMeasurements.getMeasurementTime());
                        } else if (currentGraph == "Year") {
                            selectedPosition = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, bpMeasurements.getMeasurementTime());
                        }
                        if (selectedPosition != currentTab) {
                            currentTab = selectedPosition;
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
            disableNextButton();
            disablePreviousButton();
        }
    }

    private void onNextClick(boolean callTabSelect) {
        // Steps toward the newest reading at position 0, and a step below 0 is undone. Newer
        // readings need no fetch because pages are loaded from the newest reading downward.
        if (callTabSelect) {
            currentPosition--;
        }

        if (currentPosition > -1) {
            setInitialData(currentPosition);
            if (callTabSelect) {
                if (mBloodPressureMeasurementList != null && mBloodPressureMeasurementList.size() > 0 &&
                        currentPosition >= 0 && currentPosition < mBloodPressureMeasurementList.size()) {
                    BPMeasurements bpMeasurements = mBloodPressureMeasurementList.get(currentPosition);
                    int selectedPosition = 0;
                    if (currentGraph == "Day") {
                        selectedPosition = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, bpMeasurements.getMeasurementTime());
                    } else if (currentGraph == "Week") {
                        selectedPosition = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, bpMeasurements.getMeasurementTime());
                    } else if (currentGraph == "MONTH") {
                        selectedPosition = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, bpMeasurements.getMeasurementTime());
                    } else if (currentGraph == "Year") {
                        selectedPosition = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, bpMeasurements.getMeasurementTime());
                    }
                    if (selectedPosition != currentTab) {
                        currentTab = selectedPosition;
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

    @Override
    public void onPause() {
        super.onPause();
        // Stops event bus delivery to the @Subscribe methods while the fragment is paused;
        // onResume registers again.
        BleApi.getNotificationInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreates the data helper if it is missing and refreshes the connection strip, then
        // registers for events.
        if (getActivity() != null) {
            if (mBlutDruckDataHelper == null) {
                mBlutDruckDataHelper = new BlutDruckDataHelper(getActivity());
            }
            setConnectionStatus();
        }
        BleApi.getNotificationInstance().register(this);
    }

    private void updateViewForStickyHeader() {
        if (getActivity() != null) {
            // Reapplies the localized header texts. Each field is null-checked because the headers
            // are bound at different times.
            if (tvBloodPressureDataListDateForStickyHeader != null) {
                tvBloodPressureDataListDateForStickyHeader.setText(R.string.Datalist_lblDateTime);
            }
            if (tvBloodPressureNewDataListDateForStickyHeader != null) {
                tvBloodPressureNewDataListDateForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);
            }
            if (tvBloodPressureDataListTimeForStickyHeader != null) {
                tvBloodPressureDataListTimeForStickyHeader.setText(R.string.Datalist_lblTime);
            }
            if (tvBloodPressureDataListSysForStickyHeader != null) {
                tvBloodPressureDataListSysForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPSystolic);
            }
            if (tvBloodPressureDataListDiaForStickyHeader != null) {
                tvBloodPressureDataListDiaForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPDiastolic);
            }
            if (tvBloodPressureDataListPulseForStickyHeader != null) {
                tvBloodPressureDataListPulseForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Type_Pulse);
            }
        }
    }

    private void updateViewForDataList() {
        if (getActivity() != null) {
            if (tvBloodPressureDataListDate != null) {
                tvBloodPressureDataListDate.setText(R.string.Datalist_lblDateTime);
            }
            if (tvBloodPressureNewDataListDate != null) {
                tvBloodPressureNewDataListDate.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);
            }
            if (tvBloodPressureDataListTime != null) {
                tvBloodPressureDataListTime.setText(R.string.Datalist_lblTime);
            }
            if (tvBloodPressureDataListSys != null) {
                tvBloodPressureDataListSys.setText(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPSystolic);
            }
            if (tvBloodPressureDataListDia != null) {
                tvBloodPressureDataListDia.setText(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPDiastolic);
            }
            if (tvBloodPressureDataListPulse != null) {
                tvBloodPressureDataListPulse.setText(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Type_Pulse);
            }
        }
    }

    private void updateViewForGraph() {
        if (getActivity() != null) {
            // Rebuilds the label arrays in place, then notifies the spinner adapters that wrap
            // them.
            initializeGraphArray();
            if (spinnerBloodpressureGraphModeAdapter != null) {
                spinnerBloodpressureGraphModeAdapter.notifyDataSetChanged();
            }

            if (spinnerBloodpressureGraphTypeAdapter != null) {
                spinnerBloodpressureGraphTypeAdapter.notifyDataSetChanged();
            }
        }
    }

    private void updateViewForOverview() {
        if (getActivity() != null) {
            if (tvSys != null) {
                tvSys.setText(com.obbetia.connect.healthmanager.core.R.string.sys);
            }
            if (tvDia != null) {
                tvDia.setText(com.obbetia.connect.healthmanager.core.R.string.dia);
            }
        }
    }

    private String getLastBPMeasurementTimestamp() {
        // Returns the newest stored timestamp moved to 23:59:59 of its day, so a query bounded by
        // it includes every reading of that day. It returns an empty string when there is no
        // timestamp or parsing fails.
        String time = "";

        Calendar cal;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        try {
            if(mBlutDruckDataHelper != null) {
                String lastBPMeasurementTimeStamp = mBlutDruckDataHelper.getLastBPMeasurementTimestamp();
                if (lastBPMeasurementTimeStamp != null && lastBPMeasurementTimeStamp != "") {

                    cal  = Calendar.getInstance();
                    Date date = format.parse(lastBPMeasurementTimeStamp);
                    cal.setTime(date);

                    // move to the end of that day
                    cal.set(Calendar.HOUR_OF_DAY, 23);
                    cal.set(Calendar.MINUTE, 59);
                    cal.set(Calendar.SECOND, 59);

                    time = format.format(cal.getTime());
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            log.error(TAG, e.getMessage());
        }

        return time;
    }

    public int getImageForStatus(int sys, int dia) {
        // Each nested level requires both values to be below its limits, so either value can raise
        // the grade. 125/70 passes every level except the innermost and gives index 1; 118/92
        // stops at the 140/90 level and gives index 3. The result is a drawable id.
        int color = bloodPressureWHOImages[0];

        if(sys < 180 && dia < 110) {
            if(sys < 160 && dia < 100) {
                if(sys < 140 && dia < 90) {
                    if(sys < 130 && dia < 85) {
                        if(sys < 120 && dia < 80) {
                            color = bloodPressureWHOImages[0];
                        }
                        else
                            color = bloodPressureWHOImages[1];
                    }
                    else
                        color = bloodPressureWHOImages[2];
                }
                else
                    color = bloodPressureWHOImages[3];
            }
            else
                color = bloodPressureWHOImages[4];
        }
        else
            color = bloodPressureWHOImages[5];

        return color;
    }

    public int getColorForStatus(int sys, int dia) {
        // Uses the same thresholds as getImageForStatus but returns a colour resource id, which
        // callers resolve with getColor.
        int color = bloodPressureWHOColors[0];

        if(sys < 180 && dia < 110) {
            if(sys < 160 && dia < 100) {
                if(sys < 140 && dia < 90) {
                    if(sys < 130 && dia < 85) {
                        if(sys < 120 && dia < 80) {
                            color = bloodPressureWHOColors[0];
                        }
                        else
                            color = bloodPressureWHOColors[1];
                    }
                    else
                        color = bloodPressureWHOColors[2];
                }
                else
                    color = bloodPressureWHOColors[3];
            }
            else
                color = bloodPressureWHOColors[4];
        }
        else
            color = bloodPressureWHOColors[5];

        return color;
    }



	private void initializeStatusColors() {
		// Stores resource ids, not colour values; the code resolves a colour id with
		// getResources().getColor where it is used. Images 0 to 2 share the green indicator.
		bloodPressureWHOColors[0] = R.color.overview_bp_who_grade_optimal;
		bloodPressureWHOColors[1] = R.color.overview_bp_who_grade_normal;
		bloodPressureWHOColors[2] = R.color.overview_bp_who_grade_high_normal;
		bloodPressureWHOColors[3] = R.color.overview_bp_who_grade_mild_hypertension;
		bloodPressureWHOColors[4] = R.color.overview_bp_who_grade_moderate_hypertension;
		bloodPressureWHOColors[5] = R.color.overview_bp_who_grade_severe_hypertension;

		bloodPressureWHOImages[0] = R.drawable.bp_indicator_green;
		bloodPressureWHOImages[1] = R.drawable.bp_indicator_green;
		bloodPressureWHOImages[2] = R.drawable.bp_indicator_green;
		bloodPressureWHOImages[3] = R.drawable.bp_indicator_yellow;
		bloodPressureWHOImages[4] = R.drawable.bp_indicator_orange;
		bloodPressureWHOImages[5] = R.drawable.bp_indicator_red;
	}


	private void setIndicator(double sysVal, double diaVal) {
		// Places the needle inside the band that the systolic value falls in; diastolic is not
		// used. Each band's angles are the gauge start angle plus the sweep share of all earlier
		// steps, read from the 12-entry weight list counted from its end (size - 12 is the first
		// step). The band's value limits and angles go to setValue.
		double initialGap = 140;
		double start = 0;
		double end = 30;
		try {
			start = bloodPressureGauge.getStartAngle();
			end = bloodPressureGauge.getSweepAngle();
			List<Integer> weightList = bloodPressureGauge.getWeightList();

			double minLimit = 0;
			double maxLimit = 0;
			double minAngle = 0;
			double maxAngle = 0;
			// From 180 upward, the band covers 180 to 280. It starts after steps 0 to 9, and step
			// 10 gives its width.
			if (sysVal >= 180) {
				minLimit = 180;
				maxLimit = 280;
				minAngle = start + Math.abs((end * weightList.get(weightList.size() - 12)) / 100) +
						+ Math.abs((end * weightList.get(weightList.size() - 11)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 10)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 9)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 8)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 7)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 6)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 5)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 4)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 3)) / 100)
				;
				maxAngle = minAngle + Math.abs((end * weightList.get(weightList.size() - 2)) / 100);

			} else if (sysVal >= 160) {
				minLimit = 160;
				maxLimit = 179;
				minAngle = start + Math.abs((end * weightList.get(weightList.size() - 12)) / 100) +
						+ Math.abs((end * weightList.get(weightList.size() - 11)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 10)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 9)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 8)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 7)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 6)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 5)) / 100);
				maxAngle = minAngle + Math.abs((end * weightList.get(weightList.size() - 4)) / 100);
			} else if (sysVal >= 140) {
				minLimit = 140;
				maxLimit = 159;
				minAngle = start + Math.abs((end * weightList.get(weightList.size() - 12)) / 100) +
						+ Math.abs((end * weightList.get(weightList.size() - 11)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 10)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 9)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 8)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 7)) / 100);
				maxAngle = minAngle + Math.abs((end * weightList.get(weightList.size() - 6)) / 100);
			} else if (sysVal >= 130) {
				minLimit = 130;
				maxLimit = 139;
				minAngle = start + Math.abs((end * weightList.get(weightList.size() - 12)) / 100) +
						+ Math.abs((end * weightList.get(weightList.size() - 11)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 10)) / 100)
						+ Math.abs((end * weightList.get(weightList.size() - 9)) / 100);
				maxAngle = minAngle + Math.abs((end * weightList.get(weightList.size() - 8)) / 100);
			} else if (sysVal >= 120) {
				// With a sweep of 200, minAngle = start + 200*11/100 + 200*1/100 = start + 24, and
				// maxAngle adds 200*18/100 = 36, giving start + 60.
				minLimit = 120;
				maxLimit = 129;
				minAngle = start + Math.abs((end * weightList.get(weightList.size() - 12)) / 100) +
						+ Math.abs((end * weightList.get(weightList.size() - 11)) / 100);
				maxAngle = minAngle + Math.abs((end * weightList.get(weightList.size() - 10)) / 100);
			} else {
				minLimit = 30;
				maxLimit = 119;
				// Below 120, the band starts at the fixed angle 140 instead of the gauge start and
				// spans step 0's share of the sweep.
				minAngle = initialGap;
				maxAngle = minAngle + Math.abs((end * weightList.get(weightList.size() - 12)) / 100);
			}
			bloodPressureGauge.setValue(sysVal, minLimit, maxLimit, minAngle, maxAngle);
		}catch (Exception e){
			log.error(TAG,"setIndicator",e.getMessage());
			// On any failure, such as a weight list shorter than 12, the needle is placed by its
			// value alone.
			bloodPressureGauge.setValue(sysVal);
		}
	}


	private void setInitialData(int selectedPosition) {

		// Shows the reading at selectedPosition in the overview: its values, the gauge, the WHO
		// grade text, colour and marker, the share state and the date and time. A position outside
		// the list, or an empty list, shows the empty state instead.
		if(mBloodPressureMeasurementList!=null && mBloodPressureMeasurementList.size()>0) {

			if(selectedPosition>=0 && selectedPosition < mBloodPressureMeasurementList.size()) {

				BPMeasurements bloodPressure = mBloodPressureMeasurementList.get(selectedPosition);

				if (bloodPressure != null) {
					sys=bloodPressure.getSystolic();
					dia=bloodPressure.getDiastolic();
					puls=bloodPressure.getPulse();
					// grade is empty when both values are 0, which leads to the "-" text below.
					grade = getBloodPressureWhoGrade(sys, dia);
					// Update Dia Value
					if(dia==0)
						tvCurrentBPDiaValue.setText("-");
					else
						tvCurrentBPDiaValue.setText(String.valueOf(dia));

					// Update Sys Value
					if(sys==0){
						tvCurrentBPSysValue.setText("-");
						// A missing systolic value rests the needle at the gauge start of 30.
						setIndicator(30,30);
					}
					else {
						tvCurrentBPSysValue.setText(String.valueOf(sys));
						setIndicator(sys,dia);
					}

					bpMessage(tvCurrentBPSysValue.getText().toString(),tvCurrentBPDiaValue.getText().toString());

					// Update Pulse Value
					if(puls==0)
						tvCurrentPulseValue.setText("-");
					else
						tvCurrentPulseValue.setText(String.valueOf(puls));

					tvCurrentPulseValue.setTextColor(getResources().getColor(R.color.overview_status_unit));

					if (grade.equals("Normal")) {
						tvCurrentWHOValue.setText(com.obbetia.connect.healthmanager.core.R.string.WHOStatus_Normal);

					} else if (grade.equals("HighNormal")) {
						tvCurrentWHOValue.setText(com.obbetia.connect.healthmanager.core.R.string.WHOStatus_HighNormal);

					} else if (grade.equals("Optimal")) {
						tvCurrentWHOValue.setText(com.obbetia.connect.healthmanager.core.R.string.WHOStatus_Optimum);

					} else if (grade.equals("Grade1")) {

						tvCurrentWHOValue.setText(com.obbetia.connect.healthmanager.core.R.string.WHOStatus_Grade1);

					} else if (grade.equals("Grade2")) {
						tvCurrentWHOValue.setText(com.obbetia.connect.healthmanager.core.R.string.WHOStatus_Grade2);

					} else if (grade.equals("Grade3")) {
						tvCurrentWHOValue.setText(com.obbetia.connect.healthmanager.core.R.string.WHOStatus_Grade3);

					} else {
						tvCurrentWHOValue.setText("-");
					}

					if(!tvCurrentWHOValue.getText().toString().equals("-")) {
						tvCurrentWHOValue.setTextColor(getResources().getColor(getColorForStatus(sys, dia)));
						// The marker's x offset is the background width divided into 48 parts,
						// times the grade percentage. A 480-pixel background with grade 1 (28)
						// gives 10 * 28 = 280 pixels, and the offset is capped at the full width.
						float marginToApply = (ivCurrentWHOBackground.getWidth() / 48.0f) * getPercentageForStatus(sys, dia);
						if (marginToApply > ivCurrentWHOBackground.getWidth()) {
							marginToApply = ivCurrentWHOBackground.getWidth();
						}
						ivCurrentWHOPercentage.setVisibility(View.VISIBLE);
						int indicator = getImageForStatus(sys, dia);
						ivCurrentWHOPercentage.setImageResource(indicator);
						ivCurrentWHOPercentage.setX(marginToApply);
					}

					handleShareView(true);

					setMeasurementDateTime(bloodPressure);
				} else {
					hideTextViewForNoData();
				}
			}else{
				hideTextViewForNoData();
			}
		}else{
			hideTextViewForNoData();
		}

	}

	private void hideTextViewForNoData() {
		// Empty state: share is disabled, today's date and time appear in the user's formats,
		// every value shows "-", the gauge rests at 30, the grade marker is hidden and both arrows
		// are disabled.
		handleShareView(false);
		tvMeasurementTimestamp.setText("");

		SimpleDateFormat dateSDF=new SimpleDateFormat(Constants.DATE_FORMAT);
		String date=dateSDF.format(new Date());

		String time;
		// The 12-hour form is used for any TIME_FORMAT other than exactly "24-hours".
		if(Constants.TIME_FORMAT.equals("24-hours"))
		{
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			time = sdf.format(new Date());

		}
		else
		{
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
			time = sdf.format(new Date());
		}

		tvDate.setText(date);
		tvHour.setText(time);

		tvCurrentBPSysValue.setText("-");
		tvCurrentBPDiaValue.setText("-");
		tvCurrentWHOValue.setText("-");
		bloodPressureGauge.setValue(30.0);
		ivCurrentWHOPercentage.setVisibility(View.INVISIBLE);
		tvCurrentWHOValue.setTextColor(Color.BLACK);

		tvCurrentPulseValue.setText("-");
		tvCurrentPulseValue.setTextColor(Color.BLACK);

		linMeasurmentDateLay.setVisibility(View.VISIBLE);
		bpMessage(tvCurrentBPSysValue.getText().toString(),tvCurrentBPDiaValue.getText().toString());
		disablePreviousButton();
		disableNextButton();
	}

	private void disablePreviousButton() {
		// Disabling hides the left arrow and turns off its tap area. The icon resource is the same
		// in the enabled and disabled states.
		layoutBloodPressurePrevious.setEnabled(false);
		imgLeftArrow.setVisibility(View.INVISIBLE);
		imgBloodPressurePrevious.setImageResource(R.drawable.ico_arrow_left_bp);
	}

	private void enablePreviousButton() {
		imgLeftArrow.setVisibility(View.VISIBLE);
		layoutBloodPressurePrevious.setEnabled(true);
		imgBloodPressurePrevious.setImageResource(R.drawable.ico_arrow_left_bp);
	}

	private void disableNextButton() {
		imgRightArrow.setVisibility(View.INVISIBLE);
		layoutBloodPressureNext.setEnabled(false);
		imgBloodPressureNext.setImageResource(R.drawable.ico_arrow_right_bp);
	}

	private void enableNextButton() {
		imgRightArrow.setVisibility(View.VISIBLE);
		layoutBloodPressureNext.setEnabled(true);
		imgBloodPressureNext.setImageResource(R.drawable.ico_arrow_right_bp);
	}

	private void enableDisableArrows() {
		// Next is disabled at position 0, the newest reading. Previous is disabled at the oldest
		// stored reading, for example at position 24 of 25 readings.
		if(mBloodPressureMeasurementList!=null && mBloodPressureMeasurementList.size()>0) {
			if (currentPosition == 0)
				disableNextButton();
			else
				enableNextButton();

			if (currentPosition + 1 == noOfMeasurements)
				disablePreviousButton();
			else
				enablePreviousButton();
		}else{
			disableNextButton();
			disablePreviousButton();
		}
	}

	private void setMeasurementDateTime(BPMeasurements measurementData) {
		// Writes the reading's date in Constants.DATE_FORMAT and its time in the 24-hour or
		// 12-hour form. If TIME_FORMAT starts with neither "24" nor "12", the full "yyyy-MM-dd
		// HH:mm:ss" pattern stays in use. The method returns early only when both strings are
		// empty, and any parse failure clears the fields.
		linMeasurmentDateLay.setVisibility(View.VISIBLE);
		String measurementDate = measurementData.getMeasurementDate();
		String measurementTime = measurementData.getMeasurementTime();

		if (measurementDate.equals("") && measurementTime.equals(""))
			return;

		SimpleDateFormat mesurementDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date measurementDateObject;
		try {
			measurementDateObject = mesurementDateFormat.parse(measurementDate);
			SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			measurementDate = dateSimpleDateFormat.format(measurementDateObject);


			SimpleDateFormat mesurementTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date measurementTimeObject;
			measurementTimeObject = mesurementTimeFormat.parse(measurementTime);
			if (Constants.TIME_FORMAT.startsWith("24")) {
				mesurementTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
			} else if (Constants.TIME_FORMAT.startsWith("12")) {
				mesurementTimeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			}
			measurementTime = mesurementTimeFormat.format(measurementTimeObject);

			if(tvMeasurementTimestamp != null) {
				tvMeasurementTimestamp.setText(measurementDate + " " + measurementTime);
			}
			if(tvDate!=null && tvHour!=null) {
				tvDate.setText(measurementDate);
				tvHour.setText(measurementTime);
			}
		} catch (Exception e) {
			Log.e(TAG, "setDateAndTime()", e);
			if(tvMeasurementTimestamp != null) {
				tvMeasurementTimestamp.setText("");
			}
			if(tvDate!=null && tvHour!=null) {
				tvDate.setText("");
				tvHour.setText("");
			}
		}
	}


	private void openDataEditScreen() {
		// Opens the add dialog. An existing fragment tagged "dialog" is removed first and the
		// transaction goes on the back stack; request code 1003 sends the dialog's result to the
		// add branch of onActivityResult.
		Constants.IS_NEW_TASK = true;
		Constants.activityContext=getActivity();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isUpdatedRecord", false);
		bundle.putInt("orientation", 0);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		DialogFragment dialogFragment = BloodPressureUpdateData.newInstance("bloodpressure");
		dialogFragment.setArguments(bundle);
		dialogFragment.show(ft, "dialog");
		dialogFragment.setTargetFragment(BloodPressureFragmentNew.this, 1003);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies the results of the add dialog (1003) and the edit or delete dialog (1004) to the
        // overview list, the list rows and the graph, then uploads if a record changed.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"BloodPressureFragmentNew :: onActivityResult :"+ "RequestCode : "+requestCode+"  ::  "+"ResultCode : "+resultCode);
        log.debug(TAG+"BloodPressureFragmentNew :: onActivityResult ");
        // Request code 1029 only clears the cache.
        if (requestCode == 1029) {
            com.cydezo.util.Utilities.deleteCache(getActivity());
        }
        if (data != null) {
            if (requestCode == 1003) {
                Bundle bundle = data.getExtras();
                BPMeasurements currentMeasurementBP = bundle
                        .getParcelable("CurrentMeasurementBP");

                // compute dates
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
                Calendar measurementCal = Calendar.getInstance();
                try {
                    // If the date does not parse, measurementCal stays at the current time, which
                    // passes the four-year check.
                    measurementCal.setTime(dateFormat.parse(currentMeasurementBP.getMeasurementDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Graph data is only refreshed for measurements of the last four years
                Calendar earliestCal = Calendar.getInstance();
                earliestCal.set(Calendar.YEAR, earliestCal.get(Calendar.YEAR) - 4);

                if(mBloodPressureMeasurementList == null)
                    mBloodPressureMeasurementList = new ArrayList<BPMeasurements>();
                if(mBloodPressureMeasurementList.size()>0){
                    Date dateEnd = null, dateStart = null, selectedDate=null;
                    try {
                        dateStart = timeFormat.parse(mBloodPressureMeasurementList.get(0).getMeasurementTime());
                        selectedDate = timeFormat.parse(currentMeasurementBP.getMeasurementTime());
                        dateEnd = timeFormat.parse(mBloodPressureMeasurementList.get(mBloodPressureMeasurementList.size()-1).getMeasurementTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Newer than the oldest loaded reading: a reading at or after the newest goes
                    // to the front with position 1, which is the reading that was newest before,
                    // and Next is enabled to reach the new one. Any other reading in this case is
                    // placed by sorting.
                    if (selectedDate.getTime() > dateEnd.getTime()) {
                        if (selectedDate.getTime() >= dateStart.getTime()) {
                            mBloodPressureMeasurementList.add(0, currentMeasurementBP);
                            currentPosition = 1;
                            enableNextButton();
                        }else{
                            mBloodPressureMeasurementList.add(currentMeasurementBP);
                            sortListByTime(mBloodPressureMeasurementList);
                            enableDisableArrows();
                        }
                        noOfMeasurements++;
                    } else {
                        // Older than every loaded reading: it is added only when all readings are
                        // already loaded; otherwise paging through older readings will reach it.
                        if(mBloodPressureMeasurementList.size()==noOfMeasurements){
                            mBloodPressureMeasurementList.add(currentMeasurementBP);
                            sortListByTime(mBloodPressureMeasurementList);
                            noOfMeasurements++;
                            enablePreviousButton();
                        }
                    }
                }else{
                    // The first reading becomes the only entry and is shown at position 0.
                    mBloodPressureMeasurementList.add(currentMeasurementBP);
                    noOfMeasurements=1;
                    currentPosition=0;
                    disablePreviousButton();
                }

                setInitialData(currentPosition);
                if(measurementCal.getTimeInMillis() >= earliestCal.getTimeInMillis()) {
                    String currentGraphDetails[] = {currentGraphType, currentGraphModeText};
                    new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphDetails);

                }


            } else if (requestCode == 1004) {
                Bundle carrierBundle = data.getExtras();
                int position = carrierBundle.getInt("dataListPositionBP");
                String operationType = carrierBundle.getString ( "operation" );

                if(operationType.equals ( "Update" ))
                {
                    // Update: the old copy is removed by its ID and the edited reading is put back
                    // according to its new time, using the start and end bounds taken before the
                    // removal.
                    BPMeasurements currentMeasurement = carrierBundle.getParcelable("CurrentMeasurementBP");
                    if(mBloodPressureMeasurementList != null && mBloodPressureMeasurementList.size()>0) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        try {
                            Date dateSelected = sdf.parse(currentMeasurement.getMeasurementTime());
                            Date dateEnd = sdf.parse(mBloodPressureMeasurementList.get(mBloodPressureMeasurementList.size() - 1).getMeasurementTime());
                            Date dateStart = sdf.parse(mBloodPressureMeasurementList.get(0).getMeasurementTime());

                            int index = -1;
                            for (BPMeasurements measurementsBP : mBloodPressureMeasurementList) {
                                if (measurementsBP.getMeasurementID() == currentMeasurement.getMeasurementID()) {
                                    index = mBloodPressureMeasurementList.indexOf(measurementsBP);
                                    break;
                                }
                            }
                            if (index > -1) {
                                mBloodPressureMeasurementList.remove(index);
                                noOfMeasurements--;
                                if (mBloodPressureMeasurementList.size() > 0) {
                                    // Later than the newest loaded reading: it goes to the front.
                                    if (dateSelected.getTime() > dateStart.getTime()) {
                                        mBloodPressureMeasurementList.add(0, currentMeasurement);
                                        noOfMeasurements++;
                                    } else {
                                        if (dateSelected.getTime() < dateEnd.getTime()) {
                                            // Older than the oldest loaded reading: it is not
                                            // inserted when the loaded count is a multiple of 10
                                            // and not every reading is loaded.
                                            if ((mBloodPressureMeasurementList.size() % 10) == 0 && mBloodPressureMeasurementList.size() != noOfMeasurements) {

                                            } else {
                                                mBloodPressureMeasurementList.add(mBloodPressureMeasurementList.size() - 1, currentMeasurement);
                                                noOfMeasurements++;
                                                sortListByTime( mBloodPressureMeasurementList );

                                            }
                                        } else{
                                            // Within the loaded range, it is inserted and sorted
                                            // only when the loaded count is not a multiple of 10.
                                            if ((mBloodPressureMeasurementList.size() % 10) != 0) {
                                                mBloodPressureMeasurementList.add(currentMeasurement);
                                                noOfMeasurements++;
                                                sortListByTime(mBloodPressureMeasurementList);
                                            }
                                        }
                                    }



                                } else {
                                    mBloodPressureMeasurementList.add(currentMeasurement);
                                    noOfMeasurements++;
                                }

                            }
                            setInitialData(currentPosition);
                            enableDisableArrows();

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }



                    // The minute pattern reads the stored "yyyy-MM-dd HH:mm:ss" text up to the
                    // minutes and ignores the seconds, so old and new times are compared to the
                    // minute.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

                    try {
                        Date updatedDate = sdf.parse(currentMeasurement.getMeasurementTime());
                        Date oldDate = sdf.parse(mBloodPressureItems.get(position).measurement.getMeasurementTime());

                        // Same time and same ID: the list row is replaced in place and only the
                        // current tab's graph is redrawn. Otherwise the reading may now belong to
                        // another tab, so the tabs are rebuilt and isRecordDateUpdated keeps the
                        // selected tab.
                        if((updatedDate.getTime() == oldDate.getTime()) && (currentMeasurement.getMeasurementID() == mBloodPressureItems.get(position).measurement.getMeasurementID())){

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fillData(currentSelectedGraph);
                                }
                            });
                            mBloodPressureItems.get(position).measurement = currentMeasurement;
                            mAdapter.notifyDataSetChanged();
                        }else{
                            isRecordDateUpdated=true;
                            String currentGraphDetails[] = { currentGraphType, currentGraphModeText };
                            new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    currentGraphDetails);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }



                }else
                {

                    if(mBloodPressureMeasurementList != null && mBloodPressureMeasurementList.size()>0) {
                        // Delete: the reading is removed by the id extra. If it was the one shown,
                        // the next newer position is shown instead, or position 0 stays.
                        int measurementId = carrierBundle.getInt( "id" );
                        try {
                            if (mBloodPressureMeasurementList != null) {
                                int index = -1;
                                for (BPMeasurements measurements : mBloodPressureMeasurementList) {
                                    if (measurements.getMeasurementID() == measurementId) {
                                        index = mBloodPressureMeasurementList.indexOf(measurements);
                                        break;
                                    }
                                }
                                if (index > -1) {
                                    mBloodPressureMeasurementList.remove(index);

                                    noOfMeasurements--;
                                }
                                if(noOfMeasurements>0){
                                    if(index==currentPosition){

                                        if(index>0)
                                            currentPosition--;
                                        setInitialData(currentPosition);
                                    }
                                }else{
                                    hideTextViewForNoData();
                                }
                                enableDisableArrows();
                            }
                            isRecordDateUpdated=true;
                            // The row removed is the one at the position sent with the dialog.
                            mBloodPressureItems.remove ( position );
                            mAdapter.notifyDataSetChanged ();

                            String currentGraphDetails[] = { currentGraphType, currentGraphModeText };
                            new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    currentGraphDetails);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Upload added or updated blood pressure records when online.
            if (getActivity() != null) {
                // Runs only for non-guest users with a connection, and at most once per change,
                // because the shared flag is cleared before the upload starts.
                if (!Constants.IS_GUEST) {
                    if (((TabbedActivity) getActivity()).haveInternet()) {
                        if(Constants.isBlutDruckRecordAddedOrUpdated){
                            Constants.isBlutDruckRecordAddedOrUpdated=false;
                            ((TabbedActivity) getActivity()).callSyncUploadRequest(getActivity());
                        }

                    }
                }
            }


        }



    }

    private void refreshCockpit() {
        // Reapplies the localized texts on the UI thread after a language change.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateViewForOverview();
                updateViewForGraph();
                updateViewForDataList();
                updateViewForStickyHeader();
                changeSeriesLanguage();
            }
        });
    }
	
	@Subscribe public void onOverviewDataUpdate(OverviewDataUpdateEvent event) {
		// Event bus handler for stored-data and settings changes; it first forwards the event to
		// the activity. New blood pressure data reloads the overview list and rebuilds the graph
		// tabs, and no remaining data clears every list and tab. Settings changes relabel texts,
		// tabs and dates as the Constants flags indicate, and each flag is cleared once handled.
		Log.d(TAG, "BloodPressure data -> " + event.isBloodPressureDataUpdated());
		
		((TabbedActivity) getActivity()).updateOverViewForDataUpdate(event);
		
		if (event.isBloodPressureDataUpdated()) {
			requestFrom = Enumeration.DataRequestedFrom.OVERVIEW.getValue();
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			// The count and the newest time are read from the database again.
			strLastTimestamp = mBlutDruckDataHelper.getLastBPMeasurementTimestamp();
			noOfMeasurements = mBlutDruckDataHelper.getMeasurementsCount();
			
			if (strLastTimestamp != null && !strLastTimestamp.equals("") && noOfMeasurements != 0) {
				if (mBloodPressureMeasurementList != null && mBloodPressureMeasurementList.size() > 0) {
					// With readings already loaded, the whole span from the oldest loaded time to
					// the end of the newest day is reloaded without a limit, and position 0 is
					// shown again.
					String lastTimestamp = mBloodPressureMeasurementList.get(mBloodPressureMeasurementList.size() - 1).getMeasurementTime();
					currentPosition = 0;
					overViewCurrentMeasurementId = mBloodPressureMeasurementList.get(currentPosition).getMeasurementID();
					GraphDateClass gdc = new GraphDateClass();
					try {
						calendar.setTime(dateFormat.parse(lastTimestamp));
						gdc.setStartDate(dateFormat.format(calendar.getTime()));
						calendar.setTime(dateFormat.parse(strLastTimestamp));
						calendar.setTime(GraphDatalistHelper.getMaximumOfDay(calendar.getTime()));
						gdc.setEndDate(dateFormat.format(calendar.getTime()));
						new FetchBloodPressureMeasurementTaskBetweenDates().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gdc);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MeasurementParam measurementParam = new MeasurementParam();
					// Nothing is loaded yet, so the first page of 10 is requested, up to the end
					// of the newest day.
					measurementParam.setId(-1);
					measurementParam.setLimit(10);
					
					try {
						calendar.setTime(dateFormat.parse(strLastTimestamp));
						calendar.setTime(GraphDatalistHelper.getMaximumOfDay(calendar.getTime()));
						measurementParam.setMeasurementTime(dateFormat.format(calendar.getTime()));
						new FetchBloodPressureMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Makes FetchGraphMeasurementTask select the newest tab and lets one reselection
				// of a tab reload it.
				isRecordUpdatedForGraphAndDatalist = true;
				String[] requestParams = {currentGraphType, currentGraphModeText};
				new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{requestParams});
			} else {
				// No readings remain: all data is cleared here, and the views are reset on the UI
				// thread.
				mBloodPressureMeasurementList.clear();
				clearBloodPressureItems();
				graphDateClassesForDay.clear();
				graphDateClassesForMonth.clear();
				graphDateClassesForWeek.clear();
				graphDateClassesForYear.clear();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideTextViewForNoData();
						tvPulse.setVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();
						mTabLayout.removeAllTabs();
					}
				});
			}
		}
		if (event.isSettingsUpdated()) {
			boolean notify = false;
			boolean setDateTimes = false;
			if (Constants.isLanguageChanged) {
				refreshCockpit();
				Constants.isLanguageChanged = false;
				notify = true;
			}
			if (Constants.isDateFormatChanged) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mTabLayout != null && mTabLayout.getTabCount() > 0) {
							// Relabels the tabs from freshly generated ranges in reverse index
							// order, matching how FetchGraphMeasurementTask added them.
							ArrayList<String> graphDatesArray = mBlutDruckDataHelper.getBloodPressureDates(Constants.USER_ID);
							ArrayList<GraphDateClass> tabLabelsForRecord = new ArrayList<>();
							if (currentGraphModeText.equals("Day")) {
								tabLabelsForRecord = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForDay.get(0).getStartDate(), graphDateClassesForDay.get(graphDateClassesForDay.size() - 1).getEndDate(), graphDatesArray);
							}
							if (currentGraphModeText.equals("Week")) {
								tabLabelsForRecord = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForWeek.get(0).getStartDate(), graphDateClassesForWeek.get(graphDateClassesForWeek.size() - 1).getEndDate(), graphDatesArray);
							}
							if (currentGraphModeText.equals("MONTH")) {
								tabLabelsForRecord = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForMonth.get(0).getStartDate(), graphDateClassesForMonth.get(graphDateClassesForMonth.size() - 1).getEndDate(), graphDatesArray);
							}
							if (currentGraphModeText.equals("Year")) {
								tabLabelsForRecord = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForYear.get(0).getStartDate(), graphDateClassesForYear.get(graphDateClassesForYear.size() - 1).getEndDate(), graphDatesArray);
							}
							for (int index = 0; index < tabLabelsForRecord.size(); ++index) {
								mTabLayout.getTabAt(index).setText(tabLabelsForRecord.get(tabLabelsForRecord.size() - 1 - index).getShowDate());
							}
							setXLabelsAfterChange(graphDatas, currentGraphModeText);
						}
					}
				});
				Constants.isDateFormatChanged = false;
				notify = setDateTimes = true;
			}
			if (Constants.isTimeFormatChanged) {
				Constants.isTimeFormatChanged = false;
				notify = setDateTimes = true;
			}
			// A unit change needs no work in this screen; the flag is only cleared.
			if (Constants.isUnitFormatChanged) {
				Constants.isUnitFormatChanged = false;
			}
			if (setDateTimes) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Rewrites the date and time of the shown reading in the new formats.
						if (mBloodPressureMeasurementList.isEmpty()) {
							hideTextViewForNoData();
							return;
						}
						if (tvMeasurementTimestamp != null && !tvMeasurementTimestamp.getText().toString().equals("")) {
							setMeasurementDateTime(mBloodPressureMeasurementList.get(currentPosition));
						}
						if (tvDate != null && !tvDate.getText().toString().equals("") && tvHour != null && !tvHour.getText().toString().equals("")) {
							setMeasurementDateTime(mBloodPressureMeasurementList.get(currentPosition));
						}
					}
				});
			}
			// Rows are redrawn only when readings are listed. setDateFormat rebuilds the adapter's
			// date formatter from Constants.DATE_FORMAT.
			if (notify && mBloodPressureItems != null && mBloodPressureItems.size() > BloodPressureItem.DEFAULT_SIZE) {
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
	
	private void setXLabelsAfterChange(ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> graphDataArrayList, String modeText) {
		// For the stored graph rows, recomputes the first and latest dates, the tick interval for
		// currentGraphMode, and the label dates and short format for the selected tab, using the
		// same rules as setXAxisLabels.
		boolean isFirstIteration = true;
		Date date1 = null, date2 = null;
		Date date = null;
		// Rows are read from last to first: the first row read sets date1 and each later one
		// overwrites date2.
		for (int x = graphDataArrayList.size() - 1; x >= 0; --x, isFirstIteration = false) {
			com.obbetia.connect.healthmanager.data.datahelper.GraphData graphData = graphDataArrayList.get(x);
			try {
				if (modeText.equals("Day") || modeText.equals("Week") || modeText.equals("MONTH")) {
					if (currentGraphMode == 2) {
						date = new SimpleDateFormat("MM-yyyy", Locale.getDefault()).parse(graphData.getMonth() + "-" + graphData.getYear());
					} else if (currentGraphMode == 3) {
						date = GraphUtilities.getYearsStartEndDate(graphData.getYear()).get(0);
					} else if (currentGraphMode == 4) {
						SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						date = dbDateFormat.parse(graphData.getDate());
					} else {
						SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						date = dbDateFormat.parse(graphData.getDate());
					}
				}
				
				if (modeText.equals("Year")) {
					if (currentGraphMode == 2 || currentGraphMode == -1) {
						SimpleDateFormat dbDateFormat = new SimpleDateFormat("MM-yyyy", Locale.getDefault());
						date = dbDateFormat.parse(graphData.getMonth() + "-" + graphData.getYear());
					} else if (currentGraphMode == 3) {
						date = GraphUtilities.getYearsStartEndDate(graphData.getYear()).get(0);
					} else if (currentGraphMode == 4) {
						SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						date = dbDateFormat.parse(graphData.getDate());
					} else {
						SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						date = dbDateFormat.parse(graphData.getDate());
					}
				}
				if (isFirstIteration) {
					date1 = date;
				} else {
					date2 = date;
				}
			} catch (Exception e) {
				Log.e(TAG, "setXLabelsAfterChange()", e);
				log.error("setXLabelsAfterChange() - ", e);
			}
		}
		Date LatestDate = null;
		if (graphDataArrayList.size() == 0) {
			LatestDate = date2;
		}
		if (graphDataArrayList.size() == 1) {
			LatestDate = date1;
		}
		if (graphDataArrayList.size() >= 2) {
			LatestDate = date2;
		}
		// One day in milliseconds, multiplied by 31 for mode 2, by 7 for mode 1 and by 372 for
		// mode 3.
		long tickInterval = 1000L * 60 * 60 * 24;
		if (currentGraphMode == 2) {
			tickInterval = tickInterval * 31;
		} else if (currentGraphMode == 1) {
			tickInterval = tickInterval * 7;
		} else if (currentGraphMode == 3) {
			tickInterval = tickInterval * 31 * 12;
		}
		if (currentGraph.equals("Day")) {
			SimpleDateFormat yearMonthDay = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date lastDate = null;
			try {
				lastDate = yearMonthDay.parse(yearMonthDay.format(LatestDate));
			} catch (ParseException e) {
				Log.e(TAG, "setXLabelsAfterChange()", e);
				log.error("setXLabelsAfterChange() - ", e);
			}
			GraphUtilities.generateDateLables(date1, lastDate, 1000L * 60 * 60 * 24, tickInterval);
			String dateFormat;
			
			if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
				dateFormat = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
			} else {
				dateFormat = Constants.DATE_FORMAT.substring(0, 5);
			}
		}
		if (currentGraph.equals("Week")) {
			SimpleDateFormat yearMonthDay = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			List<Date> workList = new ArrayList<>();
			try {
				Date startDate = yearMonthDay.parse(graphDateClassesForWeek.get(currentTab).getStartDate());
				Date endDate = yearMonthDay.parse(graphDateClassesForWeek.get(currentTab).getEndDate());
				workList.addAll(GraphUtilities.generateDateLables(startDate, endDate, 1000L * 60 * 60 * 24 * 7, tickInterval));
			} catch (ParseException e) {
				Log.e(TAG, "setXLabelsAfterChange()", e);
				log.error("setXLabelsAfterChange() - ", e);
			}
			String dateFormat;
			if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
				dateFormat = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
			} else {
				dateFormat = Constants.DATE_FORMAT.substring(0, 5);
			}
		}
		if (currentGraph.equals("MONTH")) {
			SimpleDateFormat yearMonthDay = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			List<Date> workList = new ArrayList<>();
			Calendar calendar = Calendar.getInstance();
			try {
				Date startDate = yearMonthDay.parse(graphDateClassesForMonth.get(currentTab).getStartDate());
				Date endDate = yearMonthDay.parse(graphDateClassesForMonth.get(currentTab).getEndDate());
				calendar.setTime(startDate);
				int totalDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				calendar.setTime(endDate);
				calendar.set(Calendar.DAY_OF_MONTH, (calendar.get(Calendar.DAY_OF_MONTH) - totalDays) + 1);
				startDate = calendar.getTime();
				workList.addAll(GraphUtilities.generateDateLables(startDate, endDate, 1000L * 60 * 60 * 24 * 31, tickInterval));
			} catch (ParseException e) {
				Log.e(TAG, "setXLabelsAfterChange()", e);
				log.error("setXLabelsAfterChange() - ", e);
			}
			String dateFormat;
			if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
				dateFormat = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
			} else {
				dateFormat = Constants.DATE_FORMAT.substring(0, 5);
			}
			
		}
		if (currentGraph.equals("Year")) {
			SimpleDateFormat yearMonthDay = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			List<Date> workList = new ArrayList<>();
			Date startDate = null, endDate = null;
			Calendar calendar = Calendar.getInstance();
			try {
				startDate = yearMonthDay.parse(graphDateClassesForYear.get(currentTab).getStartDate());
				calendar.setTime(yearMonthDay.parse(graphDateClassesForYear.get(currentTab).getEndDate()));
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
				endDate = calendar.getTime();
				workList.addAll(GraphUtilities.generateDateLables(startDate, endDate, 1000L * 60 * 60 * 24 * 31, tickInterval));
			} catch (ParseException e) {
				Log.e(TAG, "setXLabelsAfterChange()", e);
				log.error("setXLabelsAfterChange() - ", e);
			}
		}
	}
	
	private void initOverviewLayout() {
		// The adapter calls this right after it inflates the overview row; without mOverviewLayout
		// there is nothing to bind.
		if (mOverviewLayout != null) {
			initializeOverviewVariables();
			updateViewForOverview();
		} else {
			return;
		}
		// Loads the first 10 readings up to the end of the newest day, or shows the empty state
		// when nothing is stored.
		noOfMeasurements = mBlutDruckDataHelper.getMeasurementsCount();
		strLastTimestamp = getLastBPMeasurementTimestamp();
		if (strLastTimestamp != null && !strLastTimestamp.equals("")) {
			MeasurementParam measurementParam = new MeasurementParam();
			measurementParam.setId(-1);
			measurementParam.setMeasurementTime(strLastTimestamp);
			measurementParam.setLimit(10);
			new FetchBloodPressureMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);
		} else {
			hideTextViewForNoData();
		}
	}

	private void initFilterGraphDataListLayout() {

		initializeGraphVariables();
		updateViewForGraph();
	}

	private void clearBloodPressureItems() {

		// Removes readings by deleting index 2 repeatedly until only the two placeholders remain;
		// a list of 7 rows needs 5 removals.
		if (mBloodPressureItems != null && mBloodPressureItems.size() > BloodPressureItem.DEFAULT_SIZE) {
			for (int i = mBloodPressureItems.size(); i > BloodPressureItem.DEFAULT_SIZE; i--)
				mBloodPressureItems.remove(BloodPressureItem.DEFAULT_SIZE);
		}
	}

	private void addBloodPressureItems(List<BPMeasurements> measurements) {

		for (BPMeasurements value : measurements) {
			mBloodPressureItems.add(new BloodPressureItem(value,
					BloodPressureItem.LIST));
		}
	}

	private void setConnectionStatus() {

		// The strip is shown only after a device name and MAC address have been saved. A stored
		// connected flag shows the connected text with the normal dot. Otherwise the last
		// connection time is shown with the very-high dot, computed from 0, the epoch, when no
		// time was ever saved.
		if (connectionStatusLayoutBloodpressure != null
				&& showSelectedBloodpressureDevices()) {
			connectionStatusLayoutBloodpressure.setVisibility(View.VISIBLE);
			if (sharedPreferences.getBoolean("ConnectionStatusBP", false)) {

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						tvLastConnectedDeviceText.setVisibility(View.GONE);
						tvLastConnectedDeviceTimestamp.setText(getResources()
								.getString(
										com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
						imgLastConnectedDeviceIndicator
								.setImageResource(R.drawable.normal_value_indicator_dot);
					}
				});

			} else {

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
						tvLastConnectedDeviceText
								.setText(
										getResources().getString(
												R.string.last_connected) + ":");
						String getFormattedTime = com.cydezo.util.Utilities
								.getFormattedConnectionStatusTime(new Date(
										sharedPreferences
												.getLong(
														"LastConnectionTimeStampBP",
														0)));
						tvLastConnectedDeviceTimestamp.setText(" "
								+ getFormattedTime);
						imgLastConnectedDeviceIndicator
								.setImageResource(R.drawable.veryhigh_value_indicator_dot);
					}
				});
			}
		} else {
			connectionStatusLayoutBloodpressure.setVisibility(View.INVISIBLE);
		}
	}

	private boolean showSelectedBloodpressureDevices() {

		boolean isSelected = false;
		try {
			if (sharedPreferences != null
					&& sharedPreferences.getString(
							"LastConnectedDeviceNameBP", null) != null
					&& sharedPreferences
							.getString("LastConnectedDeviceMacBP", null) != null) {
				isSelected = true;
			}
		} catch (Exception e) {
			Log.e(TAG,
					"showSelectedBloodpressureDevices : " + e);
		}
		return isSelected;
	}

	@Subscribe
	public void onBloodpressureConnectionStatus(
			BloodpressureConnectionStatus status) {
		// Event bus handler for connect and disconnect events. Both paths set the strip's
		// visibility the same way; on connect, the connected text appears 50 ms later through
		// mHandler.
		if (status.getBloodpressureConnectionStatus()) {

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (connectionStatusLayoutBloodpressure != null
							&& showSelectedBloodpressureDevices()) {
						connectionStatusLayoutBloodpressure
								.setVisibility(View.VISIBLE);
					} else {
						connectionStatusLayoutBloodpressure
								.setVisibility(View.GONE);
					}

					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {

							tvLastConnectedDeviceText.setVisibility(View.GONE);
							tvLastConnectedDeviceTimestamp
									.setText(getResources()
											.getString(
													com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
							imgLastConnectedDeviceIndicator
									.setImageResource(R.drawable.normal_value_indicator_dot);
						}
					}, 50);
				}
			});
		} else {

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (connectionStatusLayoutBloodpressure != null
							&& showSelectedBloodpressureDevices()) {
						connectionStatusLayoutBloodpressure
								.setVisibility(View.VISIBLE);
					} else {
						connectionStatusLayoutBloodpressure
								.setVisibility(View.GONE);
					}
					String getFormattedTime = com.cydezo.util.Utilities
							.getFormattedConnectionStatusTime(new Date(
									sharedPreferences.getLong(
											"LastConnectionTimeStampBP", 0)));
					tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
					tvLastConnectedDeviceText
							.setText(
									getResources().getString(
											R.string.last_connected) + ":");
					tvLastConnectedDeviceTimestamp.setText(" "
							+ getFormattedTime);
					imgLastConnectedDeviceIndicator
							.setImageResource(R.drawable.veryhigh_value_indicator_dot);
				}

			});
		}
	}

	private void bpMessage(String systolic, String dystolic) {

		// Sets the status caption from the systolic text alone; the diastolic text only has to be
		// present and not "-". A dash, an empty string or null shows the no-values text.
		if (systolic != null && dystolic != null && !systolic.equals("-")
				&& !dystolic.equals("-") && !TextUtils.isEmpty(systolic)
				&& !TextUtils.isEmpty(dystolic)) {
			if (Integer.parseInt(systolic) >= 30
					&& Integer.parseInt(systolic) <= 120) {
				tvOptimaler
						.setText(com.obbetia.connect.healthmanager.core.R.string.Optimal);
			} else if (Integer.parseInt(systolic) >= 120
					&& Integer.parseInt(systolic) <= 129) {
				tvOptimaler
						.setText(com.obbetia.connect.healthmanager.core.R.string.Normal);
			} else if (Integer.parseInt(systolic) >= 130
					&& Integer.parseInt(systolic) <= 139) {
				tvOptimaler
						.setText(com.obbetia.connect.healthmanager.core.R.string.High_Normal);
			} else if (Integer.parseInt(systolic) >= 140
					&& Integer.parseInt(systolic) <= 159) {
				tvOptimaler
						.setText(com.obbetia.connect.healthmanager.core.R.string.Mild_Hypertension);
			} else if (Integer.parseInt(systolic) >= 160
					&& Integer.parseInt(systolic) <= 179) {
				tvOptimaler
						.setText(com.obbetia.connect.healthmanager.core.R.string.Moderate_Hypertension);
			} else if (Integer.parseInt(systolic) >= 180) {
				tvOptimaler
						.setText(com.obbetia.connect.healthmanager.core.R.string.Severe_Hypertension);
			}

		} else{
				tvOptimaler.setText(R.string.no_values_available);
		}
	}

	/**
	 * @Description :This method sets the display properties of the blood
	 * 			  		pressure graph.
	 */

	private void setGraphViewProperty() {

		// Passes the prepared series, ranges and mode settings to the graph view. The colours
		// follow the series order sys, dia, pulse. The heights come from laid-out views and are 0
		// before layout.
		bloodPressureGraphView.setArrGraphData(arrGraphData);
		bloodPressureGraphView.setVerticalLineBetPoints(true);

		int[] colorList = new int[] { R.color.hfy_bloodpressure,
				R.color.hfy_bloodpressure, R.color.pulse_graph_indicator };
		bloodPressureGraphView.setColorsData(colorList);

		bloodPressureGraphView.setBarMinRange(String.valueOf(graphMinRange));
		bloodPressureGraphView.setBarMaxRange(String.valueOf(graphMaxRange),
				graphYGap);

		bloodPressureGraphView.setyAxisNumberFormat("integer");
		bloodPressureGraphView.setHour12(true);
		bloodPressureGraphView.setPointType("circle");
		bloodPressureGraphView.setPointSize(5);
		bloodPressureGraphView.setBarStepSkipfromY(0);
		bloodPressureGraphView.setPoint(true);
		bloodPressureGraphView.setGraphTitle(GraphTitle.BLOODPRESSURE
				.toString());
		if (getActivity() != null && isAdded()) {
			bloodPressureGraphView.setLabelSize(getResources().getDimension(
					R.dimen.graph_axis_text));
			bloodPressureGraphView.setHorizontalLineColor(ContextCompat
					.getColor(getActivity(), R.color.pulse_graph_indicator));
			bloodPressureGraphView.setLabelColor(ContextCompat.getColor(getActivity(), R.color.graph_axis_text));
		}
		bloodPressureGraphView.setLabelTypeface(robotoCondensedRegular);
		bloodPressureGraphView.setBarStepSkipfromX(stepSkipFromX);
		bloodPressureGraphView.setxGapCalculate(xGapCalculate);
		bloodPressureGraphView.setTargetValue(0);
		bloodPressureGraphView.setTargetLineDisplay(false);
		bloodPressureGraphView.setDayMode(isDayMode);
		bloodPressureGraphView.setyPadding(lnrGraphSysPulLabel.getHeight());
		bloodPressureGraphView.setGraphTotalHeight(lnrBPGraphMainLayout
				.getHeight());
	}

	/**
	 * @Description :display empty graph from blood pressure
	 */
	private void emptyGraphViewData() {

		// Time range in milliseconds: 31 days, 7 days, 372 days or 1 day
		long millisecondRange;
		if (currentGraphMode == 2) {
			millisecondRange = 2678400000L;
		} else if (currentGraphMode == 1) {
			millisecondRange = 604800000L;
		} else if (currentGraphMode == 3) {
			millisecondRange = 32140800000L;
		} else {
			millisecondRange = 86400000L;
		}

		// Builds an empty axis for the current mode around today. Tab ranges are generated as if
		// today were the only recorded date, and the first range gives the label slots.
		Calendar calendarToday = Calendar.getInstance();

		SimpleDateFormat sdfToday = new SimpleDateFormat("yyyy-MM-dd");
		String strToday = sdfToday.format(calendarToday.getTime());

		SimpleDateFormat sdfdbFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

		ArrayList<String> presentWeekdays = new ArrayList<String>();
		presentWeekdays.add(strToday);

		ArrayList<GraphDateClass> getTabStartEndDate = new ArrayList<GraphDateClass>();
		getTabStartEndDate
				.addAll(GraphDatalistHelper.generateTabLabelsForRecords(
						currentGraphModeText,
						strToday,
						sdfdbFormat.format(Calendar.getInstance().getTime()),
						presentWeekdays));

		Calendar locale = Calendar.getInstance();

		locale.set(Calendar.DAY_OF_WEEK, locale.getFirstDayOfWeek());
		ArrayList<Long> xLabelValues = new ArrayList<Long>();

		isDayMode = false;
		SimpleDateFormat sdf = null;
		try {
			// Day mode uses hourly slots for today, labelled HH:mm.
			if (currentGraph.equals("Day")) {
				SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault());
				xLabelValues.addAll(GraphUtilities.generateTimeLables(
						sdfDay.parse(getTabStartEndDate.get(0).getStartDate()),
						sdfDay.parse(getTabStartEndDate.get(0).getStartDate()),
						86400000L, millisecondRange));
				sdf = new SimpleDateFormat("HH:mm".replace(
						"yyyy", "yy"), Locale.getDefault());
				stepSkipFromX = 5;
				xGapCalculate = 0;
				isDayMode = true;

			} else if (currentGraph.equals("Week")) {

				SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault());
				xLabelValues.addAll(GraphUtilities.generateDateLables(
						sdfDay.parse(getTabStartEndDate.get(0).getStartDate()),
						sdfDay.parse(getTabStartEndDate.get(0).getEndDate()),
						604800000L, millisecondRange));

				if (Constants.DATE_FORMAT
						.equalsIgnoreCase("yyyy-MM-dd")) {
					String getDateFormat = Constants.DATE_FORMAT
							.substring(5, Constants.DATE_FORMAT.length());
					sdf = new SimpleDateFormat(
							getDateFormat.replace("yyyy", "yy").toString(),
							Locale.getDefault());
				} else {
					String getDateFormat = "EEE";
					sdf = new SimpleDateFormat(getDateFormat,
							Locale.getDefault());
				}
				stepSkipFromX = 0;
				// The extra x gap of 2 applies only when Constants.multiplicationFactor equals
				// 1.0.
				xGapCalculate = 2;
				if (Constants.multiplicationFactor != 1.0)
					xGapCalculate = 0;
			} else if (currentGraph.equals("MONTH")) {
				SimpleDateFormat sdfMonth = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault());

				Date monthStartDate = null;
				Date monthEndDate = null;

				Calendar cal = Calendar.getInstance();

				try {
					monthStartDate = sdfMonth.parse(getTabStartEndDate.get(0)
							.getStartDate());
					monthEndDate = sdfMonth.parse(getTabStartEndDate.get(0)
							.getEndDate());
					cal.setTime(monthStartDate);
					// The start moves back from the end date by one day less than the start
					// month's length, as in setXAxisLabels.
					int numDaysInMonth = cal.getActualMaximum(Calendar.DATE);

					cal.setTime(monthEndDate);
					cal.set(Calendar.DATE,
							cal.get(Calendar.DATE) - numDaysInMonth + 1);

					xLabelValues.addAll(GraphUtilities
							.generateDateLables(cal.getTime(), monthEndDate,
									2678400000L, millisecondRange));
				} catch (ParseException e) {
					Log.e(TAG, "emptyGraphViewData()", e);
					log.error("emptyGraphViewData() - ", e);
				}

				String getDateFormat;
				if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
					getDateFormat = Constants.DATE_FORMAT.substring(5,
							Constants.DATE_FORMAT.length());
				} else {
					getDateFormat = Constants.DATE_FORMAT.substring(0, 5);
				}
				sdf = new SimpleDateFormat(getDateFormat
						.replace("yyyy", "yy").toString(), Locale.getDefault());
				stepSkipFromX = 6;
				xGapCalculate = 0;

			} else if (currentGraph.equals("Year")) {

				SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault());
				Date yearStartDate = null;
				Date yearEndDate = null;

				Calendar calender = Calendar.getInstance();
				try {
					yearStartDate = sdfYear.parse(getTabStartEndDate.get(0)
							.getStartDate());
					yearEndDate = sdfYear.parse(getTabStartEndDate.get(0)
							.getEndDate());
					calender.setTime(yearEndDate);
					calender.set(Calendar.DATE, calender.getActualMinimum(Calendar.DATE));
					yearEndDate = calender.getTime();
					xLabelValues.addAll(GraphUtilities.generateDateLables(
							yearStartDate, yearEndDate, 2678400000L,
							millisecondRange));

				} catch (ParseException e) {
					Log.e(TAG, "emptyGraphViewData()", e);
					log.error("emptyGraphViewData() - ", e);
				}

				String getFormat = GraphDatalistHelper.getYearFormat(0, 2, 0);
				sdf = new SimpleDateFormat(getFormat, Locale.getDefault());
				stepSkipFromX = 0;
				xGapCalculate = 0;
			}

		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		ArrayList<BloodPressureSysDiaPul> listOfSystolicItemData = new ArrayList<BloodPressureSysDiaPul>();
		for (long uTIme : xLabelValues) {

			listOfSystolicItemData.add(new BloodPressureSysDiaPul(uTIme, 0.0, 0.0,
					0.0));
		}

		JSONArray jArrSysPulTemp = new JSONArray();
		for (int j = 0; j < listOfSystolicItemData.size(); j++) {
			JSONObject jObj1 = new JSONObject();
			try {
				String strDate = sdf.format(new Date(
						listOfSystolicItemData.get(j).date));

				if (currentGraph.equals("Day")
						&& j == listOfSystolicItemData.size() - 1) {
					// The last Day slot reads "24:00", as in setXAxisLabels.
					strDate = "24:00";
				}
				jObj1.put("X", strDate);
				jObj1.put("Yvalue", listOfSystolicItemData.get(j).systolicValue);
				jArrSysPulTemp.put(jObj1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		strBpSystolicData = jArrSysPulTemp.toString().replace("\\", "");

		arrGraphData = new ArrayList<GraphData>();

		try {
			arrGraphData.add(new GraphData(new JSONArray(strBpSystolicData)));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The y axis is rounded from a 0 to 100 span because there are no values.
		List<Double> yValues = new ArrayList<Double>();
		yValues.add(0.0);
		yValues.add(100.0);
		double[] minmaxX = MathHelper.minmax(yValues);
		double[] graphPulseYAxisRange = GraphUtilities
				.getYAxisMaxAndMinValues((int) minmaxX[0], (int) minmaxX[1]);

		int graphMinYValue = (int) graphPulseYAxisRange[0];
		int graphMaxYValue = (int) graphPulseYAxisRange[1];
		int graphYvalueGap = (int) graphPulseYAxisRange[2];

		graphMinRange = graphMinYValue;
		graphMaxRange = graphMaxYValue;
		graphYGap = graphYvalueGap;

		setGraphViewProperty();
	}

	private void handleShareView(boolean enable) {

		// The share row stays visible in both states. The enable flag switches both taps on or off
		// and greys the icon and text when off.
		rlShareView.setVisibility(View.VISIBLE);
		txtShare.setClickable(enable);
		imgShare.setClickable(enable);
		imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChangeDrawable(
				getActivity(),
				getResources().getColor(R.color.hfy_bloodpressure), enable,
				getResources().getDrawable(R.drawable.share_blood_pressure)));
		txtShare.setTextColor(getResources().getColor(
				!enable ? R.color.hfy_grey : R.color.hfy_bloodpressure));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		// Empty result arrays, as when a request is interrupted, are ignored. For code 2, a grant
		// resumes a share that the permission check stopped, and a denial shows a toast.
		if(grantResults == null || permissions == null || grantResults.length == 0  ||  permissions.length == 0)
			return;
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 2: {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (isShareStopByPermission) {
						shareView();
					}
				} else {
					// If user denies permission show a toast
					Toast.makeText(getActivity(),R.string.permission_denied_message_write_external_storage , Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private boolean isPermissionStorageAllow(){
		// When the activity has to ask for the permission, the pending share is recorded and false
		// is returned.
		if(!((TabbedActivity)getActivity()).checkAndAskPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,this)){
			isShareStopByPermission = true;
			return false;
		}
		return true;
	}

	private boolean isShareContentAllow(){
		// Sharing requires a systolic text that is neither empty nor the no-values string, a
		// non-zero diastolic value, and a WHO grade other than "-".
		return !(tvCurrentBPSysValue.getText().length() == 0 || dia == 0 ||
				(tvCurrentBPSysValue.getText().length() > 0 && tvCurrentBPSysValue.getText().toString().trim().equalsIgnoreCase(getActivity().getString(R.string.no_values_available))) ||
				(tvCurrentWHOValue.getText().length() > 0 && tvCurrentWHOValue.getText().toString().trim().equalsIgnoreCase("-")));
	}



	public boolean shareView() {
		// Clears the pending flag first so that a later permission grant does not share again.
		isShareStopByPermission = false;
		if (isShareContentAllow()) {
			return setUIAndCaptureScreen(com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor.BloodPressure, getResources().getString(R.string.lblBloodPressure));
		}
		return false;
	}

	private boolean setUIAndCaptureScreen(final com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor imgBodyPartIcon, final String rightSideHeaderTitle) {
		try {
			// Hides the arrows and the share row only while the content layout is captured, then
			// restores their previous visibility. The header layout is built once and cached.
			int leftVisibility = imgLeftArrow.getVisibility();
			int rightVisibility = imgRightArrow.getVisibility();
			imgLeftArrow.setVisibility(View.GONE);
			imgRightArrow.setVisibility(View.GONE);
			rlShareView.setVisibility(View.GONE);

			if(llShareContent == null){
				llShareContent =  (LinearLayout)getActivity().getWindow().getDecorView().findViewById(R.id.bubble_big_circle_layout1);
			}
			final Bitmap bitmapContent = com.cydezo.util.Utilities.getScreenShot(llShareContent, true);

			imgLeftArrow.setVisibility(leftVisibility);
			imgRightArrow.setVisibility(rightVisibility);
			rlShareView.setVisibility(View.VISIBLE);

			includeHeader.setVisibility(View.VISIBLE);
			if(llShareHeader == null) {
				llShareHeader = com.cydezo.util.Utilities.getShareHeaderLayout(getActivity(), mOverviewLayout,
						llShareContent, rightSideHeaderTitle,R.drawable.rounded_button_bloodpressure, R.drawable.icon_bloodpressure_overview);
			}

			// The image file is written and shared in a later message on the UI thread, after the
			// header has been made visible, and the header is hidden again once the file exists.
			// This method returns before that runs.
			mHandler.post(new Runnable() {
				public void run() {
					try {
						String shareImageLocation = com.cydezo.util.Utilities.getShareBitmapFileLocation(getActivity(), llShareHeader, bitmapContent, rightSideHeaderTitle);
						includeHeader.setVisibility(View.GONE);
						if (com.cydezo.util.Utilities.shareImage(getActivity(), shareImageLocation, "")) {
							return;
						}
					} catch (Exception ex) {
						log.error("Unable to share ", ex);
					}
				}
			});
		} catch (Exception e) {
			log.error("Unable to share", e);
		}
		return false;
	}


	private void sortListByTime(ArrayList<BPMeasurements> mBpmList) {
		// Sorts by the natural ordering of BPMeasurements.
		Collections.sort(mBpmList);
	}

	//------------------------------------------------------------------------------------------
	static class BloodPressureItemHolder {
		/**
		 * Holds view references on a recycled reading row so getView need not look them up again.
		 */
		public View dateview;
		public View timeview;
		public View sysview;
		public View diaview;

		TextView date;
		TextView time;
		TextView sys;
		TextView dia;
		TextView pulse;

		LinearLayout layoutArrow;
		LinearLayout layout;
	}

	/**
	 * It is used to get the who grade for the given systolic and diastolic values
	 *
	 * @param systolicVal systolic value
	 * @param diastolicVal diastolic value
	 * @return the WHO grade key, or an empty string if both values are 0
	 */
	public static String getBloodPressureWhoGrade(int systolicVal, int diastolicVal)
	{
		// Checks grades from the highest down, and either value alone can reach a grade: 135/70
		// gives HighNormal through systolic, and 110/95 gives Grade1 through diastolic. Only the
		// pair 0/0 returns the empty string.
		String whoGrade = "";

		if(systolicVal == 0 && diastolicVal == 0){
			return "";
		}

		if((systolicVal >= 180) || (diastolicVal >= 110)){
			whoGrade = "Grade3";
		} else if((systolicVal >= 160) || (diastolicVal >= 100)){
			whoGrade = "Grade2";
		} else if((systolicVal >= 140) || (diastolicVal >= 90)){
			whoGrade = "Grade1";
		} else if((systolicVal >= 130) || (diastolicVal >= 85)){
			whoGrade = "HighNormal";
		} else if((systolicVal >= 120) || (diastolicVal >= 80)){
			whoGrade = "Normal";
		} else if((systolicVal < 120) && (diastolicVal < 80)){
			whoGrade = "Optimal";
		}

		return whoGrade;
	}

	private void setLastConnectedDeviceTextViewWidth() {
	}

	/**
	 * It is used to get the position on the WHO grade scale
	 * based on systolic and diastolic values
	 *
	 * @param systolicVal systolic value
	 * @param diastolicVal diastolic value
	 * @return the percentage for the matching grade
	 */
	public int getPercentageForStatus(int systolicVal, int diastolicVal) {
		// Marker positions rise in steps of 8, from 4 (optimal) to 44 (grade 3), out of the 48
		// parts setInitialData divides the bar into. The thresholds match
		// getBloodPressureWhoGrade.
		int value = 4;
		if ((systolicVal >= 180) || (diastolicVal >= 110)) {//3rd grade hypertension
			value = 44;
		} else if ((systolicVal >= 160) || (diastolicVal >= 100)) {//2nd grade hypertension
			value = 36;
		} else if ((systolicVal >= 140) || (diastolicVal >= 90)) {//1st grade hypertension
			value = 28;
		} else if ((systolicVal >= 130) || (diastolicVal >= 85)) {//high normal blood pressure
			value = 20;
		} else if ((systolicVal >= 120) || (diastolicVal >= 80)) {//normal blood pressure
			value = 12;
		} else if ((systolicVal < 120) && (diastolicVal < 80))//optimal blood pressure
			value = 4;

		return value;

	}

	/**
	 * this class executes in background to fetch the blood pressure measurements between two dates
	 */
	private class FetchBloodPressureMeasurementTaskBetweenDates extends AsyncTask<GraphDateClass, Void, ArrayList<BPMeasurements>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<BPMeasurements> doInBackground(GraphDateClass... params) {
			if (mBlutDruckDataHelper != null) {
				// A limit of -1 is passed so the whole range is returned.
				ArrayList<BPMeasurements> mList = mBlutDruckDataHelper.getBloodPressureMeasurmentListFromStartDateToEndDate(params[0].getStartDate(), params[0].getEndDate(), -1);
				return mList;
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<BPMeasurements> list) {
			//getting the measurement list and storing it into an arraylist
			if (list != null && list.size() > 0) {
				// The count the arrows use becomes the size of the reloaded span.
				noOfMeasurements = list.size();

				if (mBloodPressureMeasurementList == null) {
					mBloodPressureMeasurementList = new ArrayList<BPMeasurements>();
				}
				mBloodPressureMeasurementList.clear();
				mBloodPressureMeasurementList.addAll(list);
				if (noOfMeasurements == 1) {
					currentPosition = 0;
				} else if (noOfMeasurements > 1 && currentPosition != 0) {
					// A non-zero position moves one step toward newer and is clamped to the list;
					// position 3 in a reload of 10 readings becomes 2.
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
			if(mBloodPressureMeasurementList.size() <= 0){
				hideTextViewForNoData();
			}
			// Later fetches must set requestFrom again to refresh the overview.
			requestFrom = -1;
		}

	}

	/**-----------------------CUSTOM ADAPTER CLASS FOR THE LISTVIEW--------------------------*/
	private class BloodPressureListAdapter extends ArrayAdapter<BloodPressureItem> implements
			View.OnClickListener
	{
		private Context mContext;
		private LayoutInflater mInflater;
		private List<BloodPressureItem> mItems;
		private int color;
		private String strSys;
		private String strDia;
		private String strPulse;
		private String temp;
		/**
		 * Readings are parsed from "yyyy-MM-dd" dates and full timestamps. dateFormat2 follows
		 * Constants.DATE_FORMAT, and setDateFormat rebuilds it when that format changes.
		 */
		private final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		private SimpleDateFormat dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		private final SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		private SimpleDateFormat dateFormat4;
		private Date bloodPressureDateTime = null;
		private int oddRowBackground = 0;
		private int evenRowBackground = 0;

		public BloodPressureListAdapter(Context context, List<BloodPressureItem> items)
		{
			super(context,R.layout.bloodpressure_portrait_list_item_new, items);

			mContext = context;
			mItems = items;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// oddRowBackground holds the list's shaded colour and evenRowBackground holds white;
			// getView chooses between them by row parity.
			oddRowBackground = getActivity().getResources().getColor(R.color.overview_datalist_list_even_row_background);
			evenRowBackground = getActivity().getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white);

		}

		@Override
		public int getItemViewType(int position) {
			// The view type is the row's viewType, 0 to 2, which ListView uses to recycle only
			// rows of the same kind.
			return mItems.get(position).viewType;
		}

		@Override
		public int getViewTypeCount() {
			return BloodPressureItem.NUMBER_OF_VIEWS;
		}

		public void setDateFormat() {
			dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BloodPressureItem item = mItems.get(position);
			BloodPressureItemHolder holder = null;
			String strDate = "";
			String strTime = "";
			// The overview and header rows are set up only when first inflated. A recycled view of
			// either kind is returned unchanged.
			if(convertView == null){
				holder = new BloodPressureItemHolder();
				if (item.viewType == BloodPressureItem.OVERVIEW)
				{
					// Inflating the overview row binds the overview, starts the first reading
					// fetch and sets up the graph.
					convertView = mInflater.inflate(R.layout.bloodpressure_overview_layout, parent, false);
					mOverviewLayout = (LinearLayout) convertView.findViewById(R.id.layoutOverview);
					//initialize the overview layout
					initOverviewLayout();
					//display the selected layout
					initFilterGraphDataListLayout();
				} else if (item.viewType == BloodPressureItem.LIST_HEADER)
				{
					convertView = mInflater.inflate(R.layout.bloodpressure_list_header_layout, parent, false);
					mDataHeaderLayout = (LinearLayout) convertView.findViewById(R.id.layoutDatalistHeaderBloodPressure);
					//initialize the list header layout
					initializeDatalistVariables();

				} else if (item.viewType == BloodPressureItem.LIST)
				{

					convertView = mInflater.inflate(R.layout.bloodpressure_portrait_list_item_new, parent, false);
					holder.date = (TextView) convertView.findViewById(R.id.label_date_range);
					holder.time = (TextView) convertView.findViewById(R.id.label_time);
					holder.sys = (TextView) convertView.findViewById(R.id.label_bp_sys);
					holder.dia = (TextView) convertView.findViewById(R.id.label_bp_dia);
					holder.pulse = (TextView) convertView.findViewById(R.id.label_bp_pulse);

					holder.dateview = convertView.findViewById(R.id.dateview);
					holder.timeview = convertView.findViewById(R.id.timeview);
					holder.sysview = convertView.findViewById(R.id.sysview);
					holder.diaview = convertView.findViewById(R.id.diaview);

					holder.layout = (LinearLayout) convertView.findViewById(R.id.bloodPressureListRootLayout);
				}
				convertView.setTag(holder);
			} else
			{
				if (item.viewType == BloodPressureItem.LIST)
				{
					holder = (BloodPressureItemHolder)convertView.getTag();
				}
			}
			if (item.viewType == BloodPressureItem.LIST)
			{

				try {
					strDate = item.measurement.getMeasurementDate();
					bloodPressureDateTime = dateFormat1.parse(strDate);
					strDate = dateFormat2.format(bloodPressureDateTime);
					strTime = item.measurement.getMeasurementTime();
					bloodPressureDateTime = dateFormat3.parse(strTime);
					// If TIME_FORMAT starts with neither "24" nor "12", the formatter left from
					// the previous row is used.
					if (Constants.TIME_FORMAT.startsWith("24")) {
						dateFormat4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
					} else if (Constants.TIME_FORMAT.startsWith("12")) {
						dateFormat4 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
					}
					strTime = dateFormat4.format(bloodPressureDateTime);
				} catch (ParseException e){
					Log.e(TAG, "getView()", e);
					log.error("getView() - ", e);
				}

				// set data based on selected measurement type
				temp = "" + item.measurement.getSystolic();
				if(temp != null && temp.length() > 0){
					strSys = temp;
				} else {
					strSys = "-";
				}

				temp = "" + item.measurement.getDiastolic();
				if(temp != null && temp.length() > 0){
					strDia = temp;
				} else {
					strDia = "-";
				}

				temp = "" + item.measurement.getPulse();
				if(temp != null && temp.length() > 0){
					strPulse = temp;
				} else {
					strPulse = "-";
				}
				// alternate colors to list items
				if (position % 2 == 0) {
					// Even positions (the first reading is position 2) get white cells over shaded
					// separator views, and odd positions the reverse.
					color = evenRowBackground;
					holder.dateview.setBackgroundColor(oddRowBackground);
					holder.timeview.setBackgroundColor(oddRowBackground);
					holder.sysview.setBackgroundColor(oddRowBackground);
					holder.diaview.setBackgroundColor(oddRowBackground);
				}
				else {
					color = oddRowBackground;
					holder.dateview.setBackgroundColor(evenRowBackground);
					holder.timeview.setBackgroundColor(evenRowBackground);
					holder.sysview.setBackgroundColor(evenRowBackground);
					holder.diaview.setBackgroundColor(evenRowBackground);
				}
				holder.date.setBackgroundColor(color);
				holder.date.setText(strDate);

				holder.time.setBackgroundColor(color);
				holder.time.setText(strTime);


				holder.sys.setBackgroundColor(color);
				holder.sys.setText(strSys);

				holder.dia.setBackgroundColor(color);
				holder.dia.setText(strDia);

				holder.pulse.setBackgroundColor(color);
				holder.pulse.setText(strPulse);


				holder.layout.setBackgroundColor(color);
				// Tapping a row opens the edit dialog through onClick below.
				holder.layout.setOnClickListener(this);
			}
			return convertView;
		}

		//----------------------------------------------onClick() Method-------------------------------------------------------------------//
		@Override
		public void onClick(View v) {
			int position = -1;
			// The position comes from the ListView, so it indexes mItems directly, placeholders
			// included.
			if(v.getId() == R.id.bloodPressureListRootLayout){
				position = mBloodPressureList.getPositionForView(v);
			}

			if(position != ListView.INVALID_POSITION ){
				BPMeasurements entry = mItems.get(position).measurement;
				Constants.IS_NEW_TASK = true;
				Constants.activityContext = getActivity();
				//creating the bundle object to pass the data
				Bundle bundle = new Bundle();
				bundle.putBoolean("isUpdatedRecord", true);
				bundle.putInt("id", entry.getMeasurementID());
				bundle.putInt("orientation", 0);
				// The row position and the current overview position go with the dialog, so
				// onActivityResult can update that same row.
				bundle.putInt("dataListPositionBP", position);
				bundle.putInt("currentPosition", currentPosition);

				Constants.pulse_list_itemposition = position;

				DialogFragment dialog_create_bloodPressure_fragment = null;
				FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
				Fragment frg = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
				if (frg != null) {
					fragmentTransaction.remove(frg);
				}
				fragmentTransaction.addToBackStack(null);
				dialog_create_bloodPressure_fragment = BloodPressureUpdateData.newInstance("bloodpressure");
				dialog_create_bloodPressure_fragment.setArguments(bundle);
				dialog_create_bloodPressure_fragment.show(fragmentTransaction, "dialog");
				// Request code 1004 sends the result to the edit and delete branch of
				// onActivityResult.
				dialog_create_bloodPressure_fragment.setTargetFragment(BloodPressureFragmentNew.this, 1004);

			}
		}
	}

    private class FetchBloodPressureMeasurementTask extends AsyncTask<MeasurementParam, Void, ArrayList<BPMeasurements>> {

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected ArrayList<BPMeasurements> doInBackground(MeasurementParam... ids) {
            if (mBlutDruckDataHelper != null) {
                // Returns readings older than the given time, up to the limit.
                return mBlutDruckDataHelper.getBPMeasurmentListByMeasurementTime(ids[0].getId(), ids[0].getMeasurementTime(), ids[0]
                        .getLimit());
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BPMeasurements> result) {

            if (result != null && result.size() > 0 && mBloodPressureMeasurementList != null) {
                // Fewer than 10 readings means the oldest reading has been reached.
                if (result.size() < 10) {
                    disablePreviousButton();
                }
                mBloodPressureMeasurementList.addAll(result);
                if (mBloodPressureMeasurementList.size() >= noOfMeasurements) {
                    disablePreviousButton();
                }
                if (requestFrom == Enumeration.DataRequestedFrom.OVERVIEW.getValue() || requestFrom == Enumeration.DataRequestedFrom.BOTH.getValue()) {
                    if (overViewCurrentMeasurementId != -1) {
                        // Shows the remembered reading if it is in the list. Until it is found,
                        // each step of the loop shows currentPosition.
                        for (BPMeasurements measurement : mBloodPressureMeasurementList) {
                            if (measurement.getMeasurementID() == overViewCurrentMeasurementId) {
                                setInitialData(mBloodPressureMeasurementList.indexOf(measurement));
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
                disablePreviousButton();
                // Nothing came back, so the step onPreviousClick made past the end is undone.
                currentPosition -= 1;
            }

            enableDisableArrows();

            if(mBloodPressureMeasurementList.size() <= 0) {
                hideTextViewForNoData();
            }

            requestFrom = -1;
        }
    }

    private class FetchBloodPressureMeasurementTaskForDatalistByDate extends AsyncTask<GraphDateClass, Void, ArrayList<BPMeasurements>> {

        @Override
        protected ArrayList<BPMeasurements> doInBackground(GraphDateClass... dates) {
            if (mBlutDruckDataHelper != null) {
                String startDate = dates[0].getStartDate();
                String endDate = dates[0].getEndDate();

                if (startDate != null && endDate != null && !startDate.equals("") && !endDate.equals("")) {
                    // Requests a page of 50, the same value as RECORDS_LIMIT.
                    return mBlutDruckDataHelper.getBloodPressureMeasurmentListFromStartDateToEndDate(startDate, endDate, 50);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BPMeasurements> result) {

            if (result != null && result.size() > 0) {
                for (BPMeasurements data : result) {
                    mBloodPressureItems.add(new BloodPressureItem(data, BloodPressureItem.LIST));
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });

                // All measurements loaded: the footer is no longer needed
                if ((mBloodPressureItems.size() - BloodPressureItem.DEFAULT_SIZE) >= datalistTotalMeasurements) {
                    mBloodPressureList.removeFooterView(mDatalistFooterview);
                }
            }
        }
    }

    private class FetchGraphMeasurementTask extends
            AsyncTask<String[], Void, ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData>> {

        @Override
        protected ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> doInBackground(String[]... params) {
            if (mBlutDruckDataHelper != null) {
                // Returns the header rows for the user, type and mode text passed in; the first
                // row's date is where the tab ranges begin.
                return mBlutDruckDataHelper.getBloodpressureGraphHeaderRanges(Constants.USER_ID, params[0][0],
                        params[0][1]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> result) {

            // All range lists and tabs are cleared first, so afterwards only the current mode's
            // list holds ranges.
            if (graphDateClassesForDay == null) {
                graphDateClassesForDay = new ArrayList<>();
            } else {
                graphDateClassesForDay.clear();
            }
            if (graphDateClassesForWeek == null) {
                graphDateClassesForWeek = new ArrayList<>();
            } else {
                graphDateClassesForWeek.clear();
            }
            if (graphDateClassesForMonth == null) {
                graphDateClassesForMonth = new ArrayList<>();
            } else {
                graphDateClassesForMonth.clear();
            }
            if (graphDateClassesForYear == null) {
                graphDateClassesForYear = new ArrayList<>();
            } else {
                graphDateClassesForYear.clear();
            }
            if (mTabLayout == null) {
                mTabLayout = new TabLayout(getActivity());
            } else {
                mTabLayout.removeAllTabs();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            if (result != null && result.size() > 0) {
                ArrayList<String> bloodPressureList;
                ArrayList<GraphDateClass> dateClasses = new ArrayList<>();

                bloodPressureList = mBlutDruckDataHelper.getBloodPressureDates(Constants.USER_ID);

                // Tab ranges are generated from the first result row's date up to now, together
                // with the list of recorded dates.
                dateClasses.addAll(GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, result.get(0).getDate(),
                        sdf.format(Calendar.getInstance().getTime()), bloodPressureList));


                // Ranges are added in reverse, each with its own tab, so list index and tab index
                // agree. addTab with false does not select the tab yet.
                for (int count = dateClasses.size() - 1; count > -1; count--) {
                    if (currentGraphModeText.equals("Day")) {
                        graphDateClassesForDay.add(dateClasses.get(count));
                    } else if (currentGraphModeText.equals("Week")) {
                        graphDateClassesForWeek.add(dateClasses.get(count));
                    } else if (currentGraphModeText.equals("MONTH")) {
                        graphDateClassesForMonth.add(dateClasses.get(count));
                    } else if (currentGraphModeText.equals("Year")) {
                        graphDateClassesForYear.add(dateClasses.get(count));
                    }

                    TabLayout.Tab newTab = mTabLayout.newTab();
                    newTab.setTag(count);
                    newTab.setText(dateClasses.get(count)
                            .getShowDate());
                    mTabLayout.addTab(newTab, false);

                }

                // The newest tab, the last index, is chosen, except after an edit changed a
                // reading's date; then the previous tab is kept if it still exists.
                if (!isNoDataForGraphAndDatalist && !isRecordUpdatedForGraphAndDatalist) {
                    if (isRecordDateUpdated) {
                        if (lastSelectedTab > dateClasses.size()) {
                            lastSelectedTab = dateClasses.size() - 1;
                        }
                    } else {
                        lastSelectedTab = dateClasses.size() - 1;
                    }
                } else {
                    lastSelectedTab = dateClasses.size() - 1;
                }


                // The tab is selected 50 ms later, clamped to the tab count. Selecting it fires
                // onTabSelected, which reloads the list rows and the graph, and fillData then
                // redraws the graph with isGraphReset set.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (lastSelectedTab >= mTabLayout.getTabCount()) {
                                lastSelectedTab = mTabLayout.getTabCount() - 1;
                            }
                            mTabLayout.getTabAt(lastSelectedTab)
                                    .select();
                            isGraphReset = true;
                            fillData(currentSelectedGraph);
                        } catch (Exception e) {
                            Log.d(TAG, e.getMessage());
                            log.error(TAG, e.getMessage());
                        }
                    }
                }, 50L);
                isNoDataForGraphAndDatalist = false;
            } else {
                // No data: the graph shows an empty axis and the list footer button is hidden.
                isNoDataForGraphAndDatalist = true;
                lastSelectedTab = 0;
                graphDatas.clear();
                mFooterButton.setVisibility(View.GONE);
                mLayoutWhite.setVisibility(View.VISIBLE);
                tvPulse.setVisibility(View.GONE);
                emptyGraphViewData();
            }
        }
    }

    private class FetchBloodPressureMeasurementInitialTaskForDatalist extends AsyncTask<GraphDateClass, Void, ArrayList<BPMeasurements>> {

        @Override
        protected ArrayList<BPMeasurements> doInBackground(GraphDateClass... dates) {
            if (mBlutDruckDataHelper != null) {
                if (dates[0].getStartDate() != null && dates[0].getEndDate() != null && !dates[0].getStartDate().equals("") && !dates[0].getEndDate().equals("")) {
                    return mBlutDruckDataHelper.getBloodPressureMeasurmentListFromStartDateToEndDate(dates[0].getStartDate(), dates[0].getEndDate(), 50);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BPMeasurements> result) {

            // Replaces the reading rows with the selected tab's first page of up to 50 readings.
            // The footer is added again if an earlier load removed it, then set to show only when
            // more readings remain.
            clearBloodPressureItems();

            if (result != null && result.size() > 0) {
                addBloodPressureItems(result);
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });

            if (mBloodPressureList.getFooterViewsCount() == 0) {
                mBloodPressureList.addFooterView(mDatalistFooterview);
            }
            setFooterView();

        }
    }

    private class FetchCountOfBloodPressureMeasurementTaskForDatalistByDate extends AsyncTask<GraphDateClass, Void, Integer> {

        GraphDateClass graphDateClass = null;

        @Override
        protected Integer doInBackground(GraphDateClass... dates) {
            if (mBlutDruckDataHelper != null) {
                // Keeps a copy of the range for the list load that follows.
                graphDateClass = new GraphDateClass();
                graphDateClass.setStartDate(dates[0].getStartDate());
                graphDateClass.setEndDate(dates[0].getEndDate());

                String startDate = dates[0].getStartDate();
                String endDate = dates[0].getEndDate();

                if (startDate != null && endDate != null && !startDate.equals("") && !endDate.equals("")) {
                    return mBlutDruckDataHelper.countBloodPressureMeasurmentsFromStartDateToEndDate(startDate, endDate);
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

            datalistTotalMeasurements = result;

            // A non-empty range loads its first page of rows; an empty range clears the rows.
            if (datalistTotalMeasurements > 0) {
                new FetchBloodPressureMeasurementInitialTaskForDatalist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        graphDateClass);
            } else {
                clearBloodPressureItems();
                mAdapter.notifyDataSetChanged();
                setFooterView();
            }


        }
    }

    private class FetchGraphDataTask extends
            AsyncTask<GraphDataClass, Void, ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData>> {

        private GraphDataClass graphData = null;

        @Override
        protected ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> doInBackground(GraphDataClass... graphData) {
            if (mBlutDruckDataHelper != null) {
                // The parameters are kept so onPostExecute knows which mode text the rows belong
                // to.
                this.graphData = graphData[0];
                return mBlutDruckDataHelper.getChartGraphData(graphData[0].getType(),
                        graphData[0].getCurrentGraphMode(), graphData[0].getStartDate(), graphData[0].getEndDate());
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> result) {
            graphDatas.clear();
            if (result != null && result.size() > 0) {
                graphDatas.addAll(result);
                // Set so that setXAxisLabels builds fresh slots. The x labels must be built first,
                // because setYAxisLabels ends by passing everything to the graph view.
                isGraphReset = true;
                setXAxisLabels(graphDatas, this.graphData.getType());
                setYAxisLabels(graphDatas, this.graphData.getType());
                if ("Sys / Dia + Pulse".equals(currentSelectedGraph)) {
                    tvPulse.setVisibility(View.VISIBLE);
                } else {
                    tvPulse.setVisibility(View.GONE);
                }
            } else {
                tvPulse.setVisibility(View.GONE);
                emptyGraphViewData();
            }
        }
    }


}
