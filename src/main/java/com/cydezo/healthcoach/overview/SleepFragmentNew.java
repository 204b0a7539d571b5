/*
 * Shows sleep records in a single scrolling list. The first row holds a gauge, a slider and phase
 * totals for the selected night, a stacked-bar chart per day, week, month or year tab, and a
 * per-night timeline chart; a paged table of nights follows. Background tasks read SleepDataHelper
 * and, on the UI thread, fill shared fields (mSleepMeasurementList, currentPosition, the
 * graphDateClassesFor* tab ranges, the chart series) and start one another. The first row's views
 * exist only after the adapter inflates it, so their setup runs from getView. Bus handlers,
 * registered in onResume and dropped in onPause, reload data after syncs, edits and settings
 * changes.
 */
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
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.settings.SettingsInfoScreen;
import java.util.Objects;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.AdapterView;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import java.text.ParseException;
import java.util.Calendar;
import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import com.cydezo.util.Utilities;
import java.util.Date;
import com.cydezo.util.HFYAppCompatActivity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import com.cydezo.util.GraphDataClass;
import org.achartengine.chart.CombinedXYChart;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import org.json.JSONArray;
import org.json.JSONException;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.events.ActivitySensorConnectionStatus;
import com.squareup.otto.Subscribe;
import org.achartengine.util.MathHelper;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import com.obbetia.connect.healthmanager.core.util.Enumeration.SleepType;
import com.dalnenor.bleapi.SleepDetails;
import com.dalnenor.bleapi.events.ActivitySensorDataTransfered;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import android.Manifest;
import android.graphics.drawable.Drawable;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.events.AS80DeviceConnectedSuccessfully;
import com.dalnenor.bleapi.events.AS80DeviceDisconnected;
import com.cydezo.healthcoach.widget.GraphTitle;
import java.util.Collections;
import java.util.Comparator;
import java.util.Arrays;

/**
 * Owns every view of the sleep screen and the state that links the overview, the two charts and
 * the table. The overview buttons share the onClick below, while table rows use SleepListAdapter's
 * own listeners. Most state is plain fields changed on the UI thread, in task post-execute steps
 * and in posted runnables, so the order in which tasks finish decides which values are shown.
 */
public class SleepFragmentNew extends Fragment implements View.OnClickListener {

	/**
	 * Entry of the sleep list: overview, list header or a single measurement row
	 */
	private class SleepItem implements Comparable<SleepItem> {
		/**
		 * Count of fixed rows (overview and list header) kept at the start of mSleepItems;
		 * onOverviewDataUpdate treats a larger size as having table rows. Equal in value to LIST,
		 * but used as a count, not as a view type.
		 */
		public static final int DEFAULT_SIZE = 2;
		public static final int LIST = 2;
		public static final int LIST_HEADER = 1;
		/**
		 * Returned from getViewTypeCount. The ListView recycles rows per type index, so this has
		 * to stay larger than the highest viewType in use, which is LIST = 2.
		 */
		public static final int NUMBER_OF_VIEWS = 3;
		// The type is used to know to which View
		// this item must be rendered.
		public static final int OVERVIEW = 0;
		/**
		 * Null for the OVERVIEW and LIST_HEADER entries and set for every LIST entry;
		 * SleepRecordEffects replaces it in place when an edited record keeps its date.
		 */
		public SleepMeasurements measurement;
		public int viewType;

		public SleepItem(SleepMeasurements measurement, int viewType) {
			this.measurement = measurement;
			this.viewType = viewType;
		}

		/**
		 * Sorts measurement rows newest first by whole seconds. If the other row is 90 s later,
		 * the result is 90, so this row goes after it. Whenever the other entry is not a LIST row,
		 * the result is 1, which places this entry after it.
		 */
		@Override
		public int compareTo(SleepItem item) {
			if (item.viewType == LIST) {
				return (int) (item.measurement.getMeasurementTimeStamp() / 1000L
						- measurement.getMeasurementTimeStamp() / 1000L);
			}
			return 1;
		}
	}

	/** Class name. */
	private static final String TAG = SleepFragmentNew.class.getSimpleName();

	/**
	 * Static so the nested SleepFragmentNew$19 can reach it through the class. It points at the
	 * progress overlay of the most recently created view and is shown while a background transfer
	 * flag in Constants is set.
	 */
	public static View progressBarLayout;

	/**
	 * The slider_* sizes come from the decoded slider bitmaps in initializeOverviewVariables and
	 * are read by getScaleBitmap. The half heights centre the background and status bars on the
	 * indicator's middle row.
	 */
	private static int slider_status_half_height ;
	private static int slider_bg_half_height ;
	private static int slider_indicator_width ;
	private static int slider_bg_width ;
	private static int slider_status_width;

	/**
	 * Screen id handed to ApplicationMgmt.setTrackerScreenName in onCreateView; it is defined from
	 * PulseUpdateData.TAG_ID, so the two ids stay one apart.
	 */
	public static final int TAG_ID = PulseUpdateData.TAG_ID + 1;

	private ActivitySensorRemoveDeviceFragment activitySensorRemoveDeviceFragment;
	/**
	 * Rows of cumulative phase values per date, built by setXAxisLabels for non-day data. Their
	 * timestamps are matched against the generated label timestamps to fill the JSON series for
	 * sleepGraphView.
	 */
	ArrayList<SleepGraphData> arrSleepGraphData;
	String awakeGraphData;
	/**
	 * Combined share bitmap built in setUIAndCaptureScreen. It is a field because the runnable
	 * posted there reads it after the method has returned.
	 */
	Bitmap bitmapActualContent;
	private ImageButton btnAddNewData;
	JSONObject chart;
	private Double[] dateLabels;
	String deepSleepGraphData;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Goal sleep in minutes, copied from Constants.currentUserActivitySensorSettings by
	 * setGoalValue. The chart's goal line, the y range and the graph view's target label are drawn
	 * from it.
	 */
	private int goal;
	/**
	 * Series for sleepGraphView. setXAxisLabels fills four in the order awake, very light, light,
	 * deep, matching the colour array in setGraphViewProperty; emptyGraphViewData replaces them
	 * with a single all-zero series.
	 */
	ArrayList<GraphData> graphDataList;
	/**
	 * Top label of sleepGraphView's y axis as whole hours followed by ":00"; setYAxisLabels and
	 * emptyGraphViewData compute it with the same rule, adding 4 or 5 hours to the hour of the
	 * largest value.
	 */
	String graphMaxRange;
	/**
	 * Bottom y label for sleepGraphView: the minimum minute value formatted by
	 * convertMinutesIntoTime.
	 */
	String graphMinRange;
	int graphTargetValue;
	/**
	 * Step between sleepGraphView's y labels; both places that set it use 1.
	 */
	int graphYGap;
	private ImageView imgRedirectToTarget;
	/**
	 * UI Variables
	 */
	private ImageView imgShare;
	/**
	 * Share header container; it is visible only between setUIAndCaptureScreen and its posted
	 * runnable, which hides it again.
	 */
	LinearLayout includeHeader;
	/**
	 * Passed to sleepGraphView.setDayMode; setXAxisLabels clears it for each non-day entry it
	 * records, and emptyGraphViewData clears it too.
	 */
	boolean isDayMode;
	/**
	 * Set by the arrow handlers before they select a timeline tab. The timeline tab listener sees
	 * it once, clears it, and skips moving the overview, because the arrow has already done that.
	 */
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
	/**
	 * Header layout for the share image, built once from the overview and reused for later shares.
	 */
	LinearLayout llShareHeader;
	private LinearLayout lnrMainGraphLayout;
	private LinearLayout lnrShare;
	private SleepListAdapter mAdapter;
	private LinearLayout mDataGridHeader;
	private LinearLayout mDataHeaderLayout;
	private TextView mFooterButton;
	private LinearLayout mGraphLayout;
	private LinearLayout mLayoutWhite;
	/* xml layouts*/
	private LinearLayout mOverviewLayout;
	/**
	 * Backing list of SleepListAdapter. Index 0 is the overview row and index 1 the column header;
	 * the rest are LIST rows for the selected graph tab, in the order the fetches returned them.
	 */
	private List<SleepItem> mSleepItems;
	private ListView mSleepList;
	private MyGoalsFragment myGoalsFragment;
	private RelativeLayout rlShareView;
	private Typeface robotoBoldCondensed;
	private Typeface robotoCondensedRegular;

	/**
	 * Gauge of slept minutes against goal minutes; each redraw gives it a new weights list.
	 */
	private CustomGauge sleepGauge ;

	/**
	 * Custom bar graph fed by setGraphViewProperty from graphDataList and the range fields.
	 */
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
	/**
	 * Gauge weights of the latest redraw: the slept part first, the part left to the goal second.
	 */
	List<Integer> weights;

	/** Logger for this class. */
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
	 * Keeps the spinner listener inactive until initializeGraphVariables has installed it; that
	 * method clears the flag right before calling setSelection(1).
	 */
	private boolean isFirstTime = true;
	/**
	 * Timestamp of the latest stored record. During setup it is moved to the end of that day by
	 * getLastSleepMeasurementTimestamp; the bus handlers store the helper's raw value.
	 */
	private String strLastTimestamp = "";
	private RelativeLayout connectionStatusLayout = null;
	TextView tvLastConnectedDeviceText = null;
	TextView tvLastConnectedDeviceTimestamp = null;
	ImageView imgLastConnectedDeviceIndicator = null;
	private SharedPreferences sharedPreferences = null;
	private LinearLayout graphLayout = null;
	/**
	 * Spinner labels. The index equals the pos tested in the spinner listener: 0 is day, 1 week, 2
	 * month, 3 year.
	 */
	private String[] mGraphMode = new String[4];
	private TabLayout mTabLayout = null;
	private Spinner spinnerSleepGraphMode = null;
	private ArrayAdapter<String> spinnerSleepGraphModeAdapter = null;
	/**
	 * Averages last drawn by FetchGraphDataTask, kept so setXLabelsAfterChange can redraw the x
	 * labels after a date format change without a new query.
	 */
	private ArrayList<SleepAverage> graphDatas = new ArrayList<>();
	/**
	 * Start and end ranges of the graph tabs for each mode; the list index equals the tab
	 * position. FetchGraphMeasurementTask clears all four lists and refills only the one for
	 * currentGraphModeText.
	 */
	private ArrayList<GraphDateClass> graphDateClassesForDay = null;
	private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
	private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
	private ArrayList<GraphDateClass> graphDateClassesForYear = null;
	/**
	 * Sleep master id for each timeline tab, by tab index, rebuilt by SleepTimelineTabTask;
	 * loadTimelineChartData uses the id to load one night's details.
	 */
	private ArrayList<Integer> timeLineMasterIdList = null;
	/**
	 * Screen width in pixels divided by 320, computed once in onCreateView; it scales margins,
	 * paddings and text sizes of both charts.
	 */
	private float multiplicationFactor = 0.0F;
	/**
	 * Index, within mSleepMeasurementList, of the night shown in the overview. Index 0 is the
	 * newest loaded night, so the next arrow lowers it and the previous arrow raises it.
	 */
	private int currentPosition = 0;
	/**
	 * Percentage of the goal reached by the shown night, truncated to an int; the slider animation
	 * stops when it gets there.
	 */
	private int achieved = 0;
	/**
	 * Mode key for tab ranges and graph data queries: "Day", "Week", "MONTH" or "Year". The month
	 * key is upper case, and the comparisons below use that same spelling.
	 */
	private String currentGraphModeText = "Week";
	/**
	 * Graph Data Variables
	 */
	private String currentGraph = "Week";
	/**
	 * Range type given to getSleepGraphHeaderRanges by FetchGraphMeasurementTask: "Day" for the
	 * day, week and month picks and "MONTH" for the year pick.
	 */
	private String currentGraphType = "Day";
	private final int GRAPHWEEK = 1;
	private final int GRAPHDAY = 0;
	private final int GRAPHMONTH = 2;
	private final int GRAPHYEAR = 3;
	private final int GRAPHNONE = -1;
	/**
	 * Sent along with the chart query and tested against 1, 2 and 3 by the axis code. After the
	 * spinner listener or loadChart it is -1 for day, week and month and 2 for year.
	 */
	private int currentGraphMode = -1;
	private int fromWhichGraph = 0;
	/**
	 * Main chart series. Their values are cumulative per date, so each one stacks on the one below
	 * it.
	 */
	private TimeSeries mDeepSleepSeries = null;
	private TimeSeries mVeryLightSleepSeries = null;
	private TimeSeries mLightSleepSeries = null;
	private TimeSeries mAwakeSeries = null;
	private TimeSeries mGoalSleepSeries = null;
	/**
	 * Held separately so setYAxisLabels can remove the goal line's renderer in day mode and add it
	 * back later.
	 */
	private XYSeriesRenderer mGoalSleepSeriesRenderer = null;
	private XYMultipleSeriesDataset mDataset = null;
	private XYMultipleSeriesRenderer mRenderer = null;
	private GraphicalView mChart = null;
	/**
	 * When true, the next setXAxisLabels call rebuilds the x labels, axis range and goal line,
	 * then clears it. Tab changes, new graph data and mode changes set it again.
	 */
	private boolean isGraphReset = true;
	private boolean isNotificationReceived = false;
	/**
	 * Date of the shown night, reformatted to Constants.DATE_FORMAT in setInitialData.
	 */
	private String recordDate = "";
	/**
	 * Graph tab to select once FetchGraphMeasurementTask has rebuilt the tabs; that task clamps it
	 * to the last tab.
	 */
	private int lastSelectedTab = 0;
	/**
	 * Position of the selected graph tab, used as the index into the graphDateClassesFor* list of
	 * the current mode.
	 */
	private int currentTab = 0;
	private Typeface mDigitalTypeFace = null;
	private SleepDataHelper mSleepDataHelper = null;
	/** Sleep measurements list*/
	private ArrayList<SleepMeasurements> mSleepMeasurementList = new ArrayList<>();
	/**
	 * Number of stored records in the selected tab's range, from
	 * FetchCountOfSleepMeasurementTaskForDatalistByDate; setFooterView compares the loaded rows
	 * with it.
	 */
	private int datalistTotalMeasurements = 0;
	private final int OVERVIEW_RECORDS_LIMIT = 50;
	private final int RECORDS_LIMIT = 50;
	/**
	 * Tells FetchSleepMeasurementTask whether to refresh the overview, which happens for OVERVIEW
	 * or BOTH. Each measurement fetch resets it to -1 in its post-execute step.
	 */
	private int requestFrom = -1;
	/**
	 * Total number of stored records. It is set from the helper's count or from a reload's size
	 * and adjusted on adds and deletes; enableDisableArrows hides the previous arrow when
	 * currentPosition reaches its last index.
	 */
	private int noOfMeasurements = 0;
	/**
	 * BLE entry point. It is null when the device lacks Bluetooth LE or when BleApi.getInstance
	 * threw.
	 */
	private BleApi mBleApi = null;
	/**
	 * List footer; tapping it loads the next page of table rows.
	 */
	private View mDatalistFooterview = null;
	/**
	 * mHandler carries delayed tab selections, list refreshes and the share capture. The handler
	 * below carries only the slider animation, so removeCallbacks(runnable) on it cannot cancel
	 * the others.
	 */
	private Handler mHandler = new Handler();
	private final Handler handler = new Handler();
	/**
	 * Percentage the slider currently draws. The runnable counts it up by one per frame from 0
	 * toward achieved and never past 99.
	 */
	private int startAngle = 0;
	/**
	 * Container that holds mChartTimeline.
	 */
	private LinearLayout graphLayoutSleepTimeLine = null;
	/**
	 * Dataset of the timeline chart; initTimeLineChart sets the order of its series.
	 */
	private XYMultipleSeriesDataset mDatasetTimeline = null;
	/**XYMultipleSeriesRenderer object for sleep timeline chart*/
	private XYMultipleSeriesRenderer mRendererTimeline = null;
	/** Sleep deep sleep value series for sleep timeline chart*/
	private TimeSeries mDeepSleepSeriesTimeline = null;
	/** Sleep light sleep value series for sleep timeline chart*/
	private TimeSeries mLightSleepSeriesTimeline = null;
	/** Sleep very light sleep value series for sleep timeline chart*/
	private TimeSeries mVeryLightSleepSeriesTimeline = null;
	/** Sleep awake value series for sleep timeline chart*/
	private TimeSeries mAwakeSeriesTimeline = null;
	/**Fake series count to draw 24 bars on sleep timeline chart*/
	private TimeSeries mFakeSeriesTimeline = null;
	/**
	 * Timeline chart view, created in initializeTimeLineVariables and repainted after each data
	 * change.
	 */
	private GraphicalView mChartTimeline = null;
	/** Day ranges shown as timeline tabs */
	private List<com.obbetia.connect.healthmanager.data.datahelper.GraphData> sleepTimelineDetails = new ArrayList<>();
	/**
	 * Selected timeline tab. The arithmetic in setDataChart and the arrow handlers maps list index
	 * 0, the newest night, to the last tab.
	 */
	private int timelineTabPosition = 0;
	/**
	 * Sleep master id of the night drawn in the timeline chart.
	 */
	private int masterId = 0;
	/**
	 * Tabs with one entry per night of timeline data.
	 */
	private TabLayout mTabLayoutTimeline = null;
	/** View shown when there is no timeline data */
	private TextView tvNoDataTimeline = null;
	/**
	 * Id of the night shown before a reload; the reload tasks look it up again in the new list to
	 * keep the same night on screen.
	 */
	private int overViewCurrentMeasurementId = -1;
	/**
	 * Set when a sync or data update rebuilds the graph. It lets FetchGraphMeasurementTask keep
	 * lastSelectedTab and lets a reselected tab refresh.
	 */
	private boolean isRecordUpdatedForGraphAndDatalist = false;
	/**
	 * Set after an edit or delete; it has the same effect as isRecordUpdatedForGraphAndDatalist.
	 */
	private boolean isRecordDateUpdated = false;
	/**
	 * Width in pixels of the timeline layout, read by setTimelineXAxisLabels to size the bars.
	 */
	private int barWidth = 0;
	/**
	 * True while the last graph range query returned nothing; the next successful query then
	 * selects the last tab.
	 */
	private boolean isNoDataForGraphAndDatalist = true;
	/**
	 * Height of the slider indicator bitmap. It is used as the height of the whole slider bitmap,
	 * so the bars and the indicator share one centre line.
	 */
	private int overview_indicator_height = 0;
	private int overview_indicator_half_height = 0;
	/**
	 * Set before SleepTimelineTabTask runs after an edit or data update, so the task keeps the
	 * current timeline tab instead of jumping to the last one.
	 */
	private boolean isTimelineRecordUpdated = false;
	private String lastTimelineSelectedDate = null;
	/**
	 * Slider animation frame, created in initFilterGraphDataListLayout. Each run redraws the
	 * slider at startAngle and queues itself again until achieved is reached.
	 */
	private Runnable runnable = null;
	/**
	 * Tapping it scrolls the list back to its first row.
	 */
	private ImageView imgScrollToTop = null;
	/**
	 * Gauge colours: the first for the slept part and the second, grey, for the part left to the
	 * goal, matching the order of the gauge weights.
	 */
	private List<Integer> mStepsColorList = new ArrayList<>();
	private CommonDataHelper commonDataHelper = null;
	/**
	 * Y axis type passed to sleepGraphView; set to "time" wherever graph data is prepared.
	 */
	String yAxisType = "";
	/**
	 * Label spacing handed to sleepGraphView: 6 in month layouts, 0 in week and year layouts.
	 */
	int stepSkipFromX = 0;
	/**
	 * Extra x gap handed to sleepGraphView: 2 for week layouts when Constants.multiplicationFactor
	 * is 1, otherwise 0.
	 */
	int xGapCalculate = 0;
	/**
	 * When true, FetchSleepMeasurementTask replaces mSleepMeasurementList. The previous arrow
	 * clears it before loading an older page, so that page is appended instead.
	 */
	boolean isSleepMeasurementListClear = true;
	/**
	 * Set when sharing waits for the storage permission; onRequestPermissionsResult then shares
	 * once the permission is granted.
	 */
	boolean isShareStopByPermission = false;
	/**
	 * Minute-precision pattern used by sortListByTime. Records in the same minute compare as
	 * equal, and because Collections.sort is stable they keep their relative order.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

	public SleepFragmentNew() {
		// Fragments need a public no-argument constructor
	}

	/**
	 * Inflates the root, creates the data helpers, prepares the BLE api when the device has
	 * Bluetooth LE, and sets up the list with its footer and the two fixed rows. Nothing in the
	 * overview row is touched here; that happens when the adapter first inflates that row.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		sleepFragment = inflater.inflate(R.layout.sleep_fragment, container, false);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		robotoCondensedRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		robotoBoldCondensed = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
		commonDataHelper = new CommonDataHelper(getActivity());
		userDataHelper = new UserDataHelper();
		settingsDataHelper=new SettingsDataHelper(getActivity());
		displayToolbar();
		// Loads the user's activity sensor settings into the global Constants before any view
		// reads the goal; hideTextViewForNoData and overviewIndicatorEmptyData both read
		// getGoalSleep from there.
		Constants.currentUserActivitySensorSettings=settingsDataHelper.getActivitySensorSettingsForUser(Constants.USER_ID);
		// The BLE api is requested only on devices with Bluetooth LE. If it throws, mBleApi stays
		// null, and its later uses in onClick, onResume and onPause check for null.
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			try {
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

		sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

		mDigitalTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/digital-7.ttf");

		// The footer and the sticky header must exist before the list code below uses them: the
		// footer is added to mSleepList, and the scroll listener toggles mDataGridHeader.
		initializeDataListingVariables();
		initializeConnectionStatusVariables();

		// The two fixed rows go in first, so positions 0 and 1 are the overview and the header;
		// clearSleepItems later removes everything after them.
		mSleepItems = new ArrayList<SleepItem>();
		mSleepItems.add(new SleepItem(null, SleepItem.OVERVIEW));
		mSleepItems.add(new SleepItem(null, SleepItem.LIST_HEADER));
		mSleepList = (ListView) sleepFragment.findViewById(R.id.sleepList);
		mSleepList.addFooterView(mDatalistFooterview);
		progressBarLayout = sleepFragment.findViewById(R.id.progressBarLayout);
		tv_progress_circle = (TextView) sleepFragment.findViewById(android.R.id.message);

		// The footer starts with its load-more text hidden and a white filler shown; setFooterView
		// swaps them when more rows are stored than loaded.
		mFooterButton.setVisibility(View.GONE);
		mLayoutWhite.setVisibility(View.VISIBLE);


		mSleepList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				// Rows 0 and 1 are the overview and the table header. Once both have scrolled out
				// of view, the copy of the header in mDataGridHeader is shown at the top.
				if(firstVisibleItem > 1) {
					mDataGridHeader.setVisibility(View.VISIBLE);
					imgScrollToTop.setVisibility(View.GONE);
				} else {
					mDataGridHeader.setVisibility(View.GONE);
					imgScrollToTop.setVisibility(View.GONE);
				}
			}

		});

		// The adapter shares mSleepItems, so changes to that list appear after
		// notifyDataSetChanged.
		mAdapter = new SleepListAdapter(getActivity(), mSleepItems);

		mSleepList.setAdapter(mAdapter);

		// BOTH makes the result of the first FetchSleepMeasurementTask fill the overview as well.
		requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();
		return sleepFragment;
	}

    /**
     * Styles the host activity's toolbar for this screen: title, colours, profile picture or
     * initials, back navigation and the info icon. The host must be a TabbedActivity whose toolbar
     * holds the ids used here.
     */
    private void displayToolbar() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ImageView infoIcon = (ImageView) toolbar.findViewById(R.id.ivInfo);
        infoIcon.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleView.setText(getResources().getString(R.string.lblSleep_toolbar));
        titleView.setAllCaps(true);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.LEFT);
        TextView initialsView = (TextView) toolbar.findViewById(R.id.initials);
        initialsView.setVisibility(View.VISIBLE);
        UserDetails currentUserDetails = userDataHelper.getCurrentUserDetails(Constants.USER_ID);
        String userProfilePicbyUserId = commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);
        ImageView profileImage = (ImageView) toolbar.findViewById(R.id.ibProfile);
        // A stored picture is decoded from its string form and shown in place of the initials
        // view.
        if (userProfilePicbyUserId != null && !userProfilePicbyUserId.equals("")) {
            profileImage.setImageBitmap(com.obbetia.connect.healthmanager.core.util.Utilities.StringToBitMap(userProfilePicbyUserId));
            profileImage.setVisibility(View.VISIBLE);
            initialsView.setVisibility(View.GONE);
        } else {
            profileImage.setVisibility(View.GONE);
            initialsView.setVisibility(View.VISIBLE);
            // Show the user's initials, or "G" when no full name is known
            if (currentUserDetails.getFirstName() != null && currentUserDetails.getLastName() != null
                    && !currentUserDetails.getFirstName().equals("") && !currentUserDetails.getLastName().equals("")) {
                initialsView.setVisibility(View.VISIBLE);
                initialsView.setText(currentUserDetails.getFirstName().substring(0, 1).toUpperCase()
                        + currentUserDetails.getLastName().substring(0, 1).toUpperCase());
            } else {
                initialsView.setVisibility(View.VISIBLE);
                initialsView.setText("G");
            }
        }
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
        if (toolbar != null) {
            titleView.setTypeface(typeface);
        }
        // Toolbar back is routed to the activity's back handling; the null check covers taps that
        // arrive after the fragment was detached.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        ((TabbedActivity) getActivity()).getSupportActionBar()
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_sleep)));
        ActionBar supportActionBar = ((TabbedActivity) getActivity()).getSupportActionBar();
        Objects.requireNonNull(supportActionBar);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white);
        // Status bar colouring uses window flags that exist only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_sleep));
        }
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsInfoScreen.class);
                intent.putExtra("currentCheckpoint", 3);
                startActivity(intent);
            }
        });
    }

    /**
     * Binds the views of the overview row and sets their fonts, listeners and slider bitmaps. It
     * needs mOverviewLayout from the adapter, so it runs from initOverviewLayout. The colour list
     * must be filled before overviewIndicatorEmptyData uses it.
     */
    private void initializeOverviewVariables() {
        // set the colour for Sleep Gauge
        mStepsColorList = new ArrayList<>();
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.hfy_sleep));
        mStepsColorList.add(Color.parseColor("#bdbdbd"));

        //Gauge
        sleepGauge = (CustomGauge) mOverviewLayout.findViewById(R.id.sleepGauge);
        // Draws an empty gauge at once, so the gauge is not blank before the first fetch returns.
        overviewIndicatorEmptyData();
        //TextView
        tvMeasurementTimestamp = (TextView) mOverviewLayout.findViewById(R.id.tvSleepCurrentTimestamp);
        tvCurrentSleepValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentSleepValue);
        tvCurrentTargetPercentage = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentTargetPercentage);
        tvCurrentTargetSleepText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentTargetSleepText);
        tvCurrentTargetSleepValue = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentTargetSleepValue);
        tvCurrentDeepSleepTime = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentDeepSleepTime);
        tvCurrentDeepSleepText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentDeepSleepText);
        tvCurrentLightSleepTime = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentLightSleepTime);
        tvCurrentLightSleepText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentLightSleepText);
        tvCurrentAwakeTime = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentAwakeTime);
        tvCurrentAwakeText = (TextView) mOverviewLayout.findViewById(R.id.tvCurrentAwakeText);
        //Image View
        imgSleepPrevious = (ImageView) mOverviewLayout.findViewById(R.id.imgSleepPrevious);
        imgSleepNext = (ImageView) mOverviewLayout.findViewById(R.id.imgSleepNext);
        //Layout
        layoutSleepPrevious = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutSleepPrevious);
        layoutSleepNext = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutSleepNext);
        lnrMainGraphLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrMainGraphLayout);
        layoutSleepMeasurementTimeLineGraph = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutSleepMeasurementTimeLineGraph);
        //ImageView
        ivCurrentTargetSleepBackground = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentTargetSleepBackground);
        ivCurrentSleepPercent = (ImageView) mOverviewLayout.findViewById(R.id.ivCurrentSleepPercent);
        imgRedirectToTarget = (ImageView) mOverviewLayout.findViewById(R.id.imgRedirectToTarget);

        llSASConnected = (LinearLayout) mOverviewLayout.findViewById(R.id.llSASConnected);
        ivSASConnected = (ImageView) mOverviewLayout.findViewById(R.id.ivSASConnected);

        llSASFixConnection = (LinearLayout) mOverviewLayout.findViewById(R.id.llSASFixConnection);
        ivSASFixConnection = (ImageView) mOverviewLayout.findViewById(R.id.ivSASFixConnection);

        // The connection controls appear only when one of the four device settings holds a MAC
        // address. Then exactly one of them shows: llSASFixConnection when no scanner service
        // reports a connection, llSASConnected when any does.
        if (Constants.currentUserAsDeviceSettingsForSAS80 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress())
                || Constants.currentUserAsDeviceSettingsForSAS82 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress())
                || Constants.currentUserAsDeviceSettingsForSAS87 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress())
                || Constants.currentUserAsDeviceSettingsForSAS88 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress())) {

            llSASFixConnection.setVisibility(!ScannerService.AnalogWatchConnected && !ScannerServiceSAS82.AnalogWatchConnected
                    && !ScannerServiceSAS87.AnalogWatchConnected && !ScannerServiceSAS88.AnalogWatchConnected

                    ? View.VISIBLE : View.GONE);

            llSASConnected.setVisibility(ScannerService.AnalogWatchConnected || ScannerServiceSAS82.AnalogWatchConnected
                    || ScannerServiceSAS87.AnalogWatchConnected || ScannerServiceSAS88.AnalogWatchConnected

                    ? View.VISIBLE : View.GONE);
        }else {
            llSASFixConnection.setVisibility(View.GONE);
            llSASConnected.setVisibility(View.GONE);
        }


        ivSASConnected.setOnClickListener(this);
        ivSASFixConnection.setOnClickListener(this);
        //Set font for the digits
        tvCurrentSleepValue.setTypeface(mDigitalTypeFace);
        tvCurrentTargetPercentage.setTypeface(mDigitalTypeFace);
        tvCurrentDeepSleepTime.setTypeface(mDigitalTypeFace);
        tvCurrentLightSleepTime.setTypeface(mDigitalTypeFace);
        tvCurrentAwakeTime.setTypeface(mDigitalTypeFace);
        //Click Listeners
        layoutSleepPrevious.setOnClickListener(this);
        layoutSleepNext.setOnClickListener(this);
        imgRedirectToTarget.setOnClickListener(this);
        // The slider bitmaps are decoded each time the overview is set up; their sizes feed the
        // static slider_* fields that getScaleBitmap reads.
        slider_bg = BitmapFactory.decodeResource(getResources(), R.drawable.sleep_slider_light_green);
        slider_status = BitmapFactory.decodeResource(getResources(), R.drawable.sleep_slider_green);
        slider_indicator = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_normal);

        slider_bg_width = slider_bg.getWidth();
        slider_indicator_width = slider_indicator.getWidth();
        overview_indicator_height = slider_indicator.getHeight();
        // Half the indicator height is the centre line for both bars in getScaleBitmap. Example: a
        // 40 px indicator centres a 10 px bar between rows 15 and 25.
        overview_indicator_half_height = overview_indicator_height / 2;
        slider_status_half_height = slider_status.getHeight() / 2;
        slider_bg_half_height = slider_bg.getHeight() / 2;

        btnAddNewData = (ImageButton) mOverviewLayout.findViewById(R.id.btnAddNewData);
        btnAddNewData.setOnClickListener(this);
        imgShare = (ImageView) mOverviewLayout.findViewById(R.id.imgShare);
        imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChange(getActivity(),getResources().getColor(R.color.hfy_sleep)));
        txtShare = (TextView) mOverviewLayout.findViewById(R.id.txtShare);
        txtShare.setTextColor(getResources().getColor(R.color.hfy_sleep));
        rlShareView = (RelativeLayout) mOverviewLayout.findViewById(R.id.rlShareView);
        lnrShare = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrShare);
        imgShare.setOnClickListener(this);
        txtShare.setOnClickListener(this);
        includeHeader = (LinearLayout) mOverviewLayout.findViewById(R.id.includeHeader);

        llLastMeasurementContentFirst= (LinearLayout) mOverviewLayout.findViewById(R.id.llLastMeasurementContentFirst);
        llLastMeasurementContentSecond= (LinearLayout) mOverviewLayout.findViewById(R.id.llLastMeasurementContentSecond);
        llLastMeasurementContentThird= (LinearLayout) mOverviewLayout.findViewById(R.id.llLastMeasurementContentThird);
        llLastMeasurementContentFourth=(LinearLayout) mOverviewLayout.findViewById(R.id.llLastMeasurementContentFourth);
        // Each last-measurement tile starts with the normal rounded background;
        // setUIAndCaptureScreen swaps in the share background only while it takes its screenshot.
        setMeasurementsLayoutBackground(R.drawable.rounded_rectangle,llLastMeasurementContentFirst,llLastMeasurementContentSecond,llLastMeasurementContentThird,llLastMeasurementContentFourth);
        // Share is shown but disabled until setInitialData finds a record.
        handleShareView(false);

        //Graph Widget
        sleepTopContent1 = (TextView) mOverviewLayout.findViewById(R.id.sleepTopContent1);
        txtSleepHeaderValue = (TextView) mOverviewLayout.findViewById(R.id.txtSleepHeaderValue);
        txtSleepTimeTag = (TextView) mOverviewLayout.findViewById(R.id.txtSleepTimeTag);
        txtSleepTargetValue = (TextView) mOverviewLayout.findViewById(R.id.txtSleepTargetValue);
        txtSleepTargetDesc = (TextView) mOverviewLayout.findViewById(R.id.txtSleepTargetDesc);
        txtDeepLabel = (TextView) mOverviewLayout.findViewById(R.id.txtDeepLabel);
        txtDeepValue = (TextView) mOverviewLayout.findViewById(R.id.txtDeepValue);
        txtDeepTag = (TextView) mOverviewLayout.findViewById(R.id.txtDeepTag);
        txtLightLabel = (TextView) mOverviewLayout.findViewById(R.id.txtLightLabel);
        txtLightValue = (TextView) mOverviewLayout.findViewById(R.id.txtLightValue);
        txtLightTag = (TextView) mOverviewLayout.findViewById(R.id.txtLightTag);
        txtVeryLightLabel = (TextView) mOverviewLayout.findViewById(R.id.txtVeryLightLabel);
        txtVeryLightValue = (TextView) mOverviewLayout.findViewById(R.id.txtVeryLightValue);
        txtVeryLightTag = (TextView) mOverviewLayout.findViewById(R.id.txtVeryLightTag);
        txtAwakeLabel = (TextView) mOverviewLayout.findViewById(R.id.txtAwakeLabel);
        txtAwakeValue = (TextView) mOverviewLayout.findViewById(R.id.txtAwakeValue);
        txtAwakeTag = (TextView) mOverviewLayout.findViewById(R.id.txtAwakeTag);
        txtGraphHourLabel = (TextView) mOverviewLayout.findViewById(R.id.txtGraphHourLabel);
        sleepTopContent2 = (TextView) mOverviewLayout.findViewById(R.id.sleepTopContent2);
        sleepGraphView = (GraphView) mOverviewLayout.findViewById(R.id.sleepGraphView);
    }

    /**
     * Binds the column header views once the adapter has inflated the LIST_HEADER row into
     * mDataHeaderLayout, then writes their texts.
     */
    private void initializeDatalistVariables() {
        //TextView for Data list
        tvSleepDataListDate = (TextView) mDataHeaderLayout.findViewById(R.id.tvSleepDataListDate);
        tvSleepDataListTime = (TextView) mDataHeaderLayout.findViewById(R.id.tvSleepDataListTime);
        tvSleepDataListTimeLine = (TextView) mDataHeaderLayout.findViewById(R.id.tvSleepDataListTimeline);
        tvSleepDataListTarget = (TextView) mDataHeaderLayout.findViewById(R.id.tvSleepDataListTarget);
        updateViewForDataList();
    }

    /**
     * Inflates the list footer and wires its click to load the next page of older table rows
     * within the selected graph tab.
     */
    private void initializeDataListingVariables() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDatalistFooterview = inflater.inflate(
                R.layout.footer_layout, mSleepList, false);
        mFooterButton = (TextView) mDatalistFooterview
                .findViewById(R.id.tvFooterView);
        mLayoutWhite = (LinearLayout) mDatalistFooterview.findViewById(R.id.layoutWhite);


        mDatalistFooterview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // More than the two fixed rows means at least one table row exists to anchor the
                // next page.
                if (mSleepItems.size() > 2) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.ENGLISH);
                    GraphDateClass gdc = new GraphDateClass();
                    Calendar calender = Calendar.getInstance();
                    try {
                        // The new page ends one second before the oldest loaded row, so that row
                        // is not fetched again: a row at 22:15:00 gives an end of 22:14:59. If
                        // parsing fails, the calendar keeps the current time.
                        calender.setTime(dateFormat.parse(mSleepItems.get(mSleepItems.size() - 1).measurement
                                .getDate()));
                        calender.set(Calendar.SECOND, calender.get(Calendar.SECOND) - 1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    gdc.setEndDate(dateFormat.format(calender.getTime()));
                    // The page starts at the beginning of the selected tab of the current mode, so
                    // the next page stays within that tab's range.
                    if (currentGraphModeText.equals("Day")) {
                        gdc.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("Week")) {
                        gdc.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("MONTH")) {
                        gdc.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
                    } else if (currentGraphModeText.equals("Year")) {
                        gdc.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());
                    }

                    if (gdc.getStartDate() != null && gdc.getEndDate() != null && !gdc.getStartDate().equals("") && !gdc.getEndDate().equals("")) {
                        // The task appends the page to mSleepItems and refreshes the adapter on
                        // mHandler.
                        new FetchSleepMeasurementTaskForDatalistByDate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gdc);
                    }
                }
            }
        });
    }

    /**
     * Creates the range lists, the graph tabs and the spinner, builds the main chart, then selects
     * week mode. The spinner listener is attached after initializeChart, so the chart objects
     * exist by the time it reacts.
     */
    private void initializeGraphVariables() {
        initializeGraphArray();
        graphDateClassesForDay = new ArrayList<>();
        graphDateClassesForWeek = new ArrayList<>();
        graphDateClassesForMonth = new ArrayList<>();
        graphDateClassesForYear = new ArrayList<>();

        graphLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.graphLayout);
        mTabLayout = (TabLayout) mOverviewLayout.findViewById(R.id.slidingTabsSleep);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // currentTab indexes the range list of the current mode; selectTab reloads the
                // table rows and the chart for that range.
                currentTab = Integer.valueOf(tab.getPosition());
                selectTab(currentTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab reloads only after a record change, then clears both flags so
                // a later reselect does nothing.
                if (isRecordDateUpdated || isRecordUpdatedForGraphAndDatalist) {
                    selectTab(currentTab);
                    isRecordDateUpdated = false;
                    isRecordUpdatedForGraphAndDatalist = false;
                }
            }
        });
        spinnerSleepGraphMode = (Spinner) mOverviewLayout.findViewById(R.id.spinnerSleepGraphMode);
        // Adapter over mGraphMode. ArrayAdapter keeps a list backed by that array, so
        // updateViewForGraph can relabel the spinner by rewriting the array and notifying.
        spinnerSleepGraphModeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_graph_mode_sleep, mGraphMode) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(robotoCondensedRegular);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                ((TextView) v).setTypeface(robotoCondensedRegular);
                return v;
            }
        };
        spinnerSleepGraphMode.setAdapter(spinnerSleepGraphModeAdapter);
        // A failure while building the chart is logged, and the screen carries on without it.
        try {
            initializeChart();

        } catch (Exception e) {
            log.error(TAG + " initializeGraphVariables - error:"
                    + Log.getStackTraceString(e));
        }
        spinnerSleepGraphMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                if (!isFirstTime) {

                    // Each pick sets the three mode strings and currentGraphMode, marks the axes
                    // for rebuilding and switches layouts: day shows the timeline chart, the other
                    // modes show the bar chart and its tabs. Afterwards currentGraphMode is -1 for
                    // day, week and month and 2 for year, which is the value the axis code reads.
                    if (pos == 0) {
                        currentGraphType = "Day";
                        currentGraphModeText = "Day";
                        currentGraphMode = 0;
                        isGraphReset = true;
                        currentGraph = "Day";
                        currentGraphMode = -1;
                        hideGraphMainLayout();
                    } else if (pos == 1) {
                        currentGraphType = "Day";
                        currentGraphModeText = "Week";
                        currentGraphMode = 1;
                        isGraphReset = true;
                        currentGraph = "Week";
                        currentGraphMode = -1;
                        visibleGraphMainLayout();
                    } else if (pos == 2) {
                        currentGraphType = "Day";
                        currentGraphModeText = "MONTH";
                        currentGraphMode = 2;
                        isGraphReset = true;
                        currentGraph = "MONTH";
                        currentGraphMode = -1;
                        visibleGraphMainLayout();
                    } else if (pos == 3) {
                        currentGraphType = "MONTH";
                        currentGraphModeText = "Year";
                        currentGraphMode = 3;
                        isGraphReset = true;
                        currentGraph = "Year";
                        currentGraphMode = 2;
                        visibleGraphMainLayout();
                    }
                    // Reloads the tab ranges for the new mode; its post-execute step rebuilds the
                    // tabs and then fills the chart.
                    new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Cleared before setSelection(1), so the listener acts when the spinner reports this
        // selection and loads the week ranges.
        isFirstTime = false;
        spinnerSleepGraphMode.setSelection(1);
    }

    /**
     * Brings the timeline tab and the graph tab in line with the night at position and refreshes
     * the arrows. Tab selections are posted 200 ms later. Example: with 10 timeline entries,
     * position 0 selects timeline tab 9, and position 12 gives -3, which is clamped to 0.
     */
    void setDataChart(int position) {
        currentPosition = position;

        SleepMeasurements mmnts = mSleepMeasurementList.get(currentPosition);
        String measurementDate = mmnts.getDate();
        GraphDatalistHelper.getLabelIndexForGraphData(sleepTimelineDetails, measurementDate);
        int timelineChartTabSelectPosition = sleepTimelineDetails.size() - (position + 1);
        if (timelineChartTabSelectPosition < 0) {
            timelineChartTabSelectPosition = 0;
        }
        if (timelineChartTabSelectPosition != timelineTabPosition) {
            timelineTabPosition = timelineChartTabSelectPosition;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The index is checked against the id list, which SleepTimelineTabTask clears
                    // and refills.
                    if ((timeLineMasterIdList != null) && (timelineTabPosition < timeLineMasterIdList.size())) {
                        mTabLayoutTimeline.getTabAt(timelineTabPosition).select();
                        masterId = timeLineMasterIdList.get(timelineTabPosition);
                        loadTimelineChartData(masterId);
                    }
                }
            }, 200);
        }

        // Each mode has its own range list; GraphDatalistHelper.getLabelIndex over that list gives
        // the graph tab for the night's date.
        int dateInTabIndex = 0;
        if (currentGraph == "Day") {
            dateInTabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, measurementDate);
        } else if (currentGraph == "Week") {
            dateInTabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, measurementDate);
        } else if (currentGraph == "MONTH") {
            dateInTabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, measurementDate);
        } else if (currentGraph == "Year") {
            dateInTabIndex = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, measurementDate);
        }
        if (dateInTabIndex != currentTab) {
            currentTab = dateInTabIndex;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The tab is checked again after the delay, since a range fetch may have
                    // rebuilt the tabs in the meantime.
                    if (mTabLayout != null && mTabLayout.getTabAt(currentTab) != null && currentTab < mTabLayout.getTabCount()) {
                        mTabLayout.getTabAt(currentTab).select();
                        selectTab(currentTab);
                    }
                }
            }, 200);
        }
        enableDisableArrows();
    }

    /**
     * Builds the timeline tabs and chart. The chart objects are created here on the UI thread
     * right after the tab task starts, so they already exist when the task's post-execute step,
     * which also runs on the UI thread, clears or repaints them.
     */
    private void initializeTimeLineVariables() {
        graphLayoutSleepTimeLine = (LinearLayout) mOverviewLayout.findViewById(R.id.graphLayoutSleepTimeLine);

        graphLayoutSleepTimeLine = (LinearLayout) mOverviewLayout.findViewById(R.id.graphLayoutSleepTimeLine);
        mTabLayoutTimeline = (TabLayout) mOverviewLayout.findViewById(R.id.slidingTabsSleepTimeLine);
        tvNoDataTimeline = (TextView) mOverviewLayout.findViewById(R.id.tvNoDataTimeline);

        // Measuring with UNSPECIFIED gives a width before the first layout pass; it serves as
        // barWidth until setTimelineXAxisLabels reads the measured width again.
        graphLayoutSleepTimeLine.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        barWidth = graphLayoutSleepTimeLine.getMeasuredWidth();

        mTabLayoutTimeline.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab loads that night's details into the timeline chart. Unless an
                // arrow tap started the selection, the overview and the graph tab also move to
                // that night.
                timelineTabPosition = tab.getPosition();
                if ((timeLineMasterIdList != null) && (timelineTabPosition < timeLineMasterIdList.size())) {
                    masterId = timeLineMasterIdList.get(timelineTabPosition);
                    loadTimelineChartData(masterId);
                    if (isOriginalClick) {
                        isOriginalClick = false;
                    } else {
                        // Tabs and list run in opposite directions: with 5 nights loaded, tab 4 is
                        // list index 0, the newest night.
                        if (mSleepMeasurementList != null && mSleepMeasurementList.size() > 0 && timelineTabPosition >= 0 && timelineTabPosition < mSleepMeasurementList.size()) {
                            int selectedPositionFromListByTimeline = mSleepMeasurementList.size() - timelineTabPosition - 1; // to align the position from tab and list as they are swapped
                            setInitialData(selectedPositionFromListByTimeline);
                            setDataChart(selectedPositionFromListByTimeline);
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        generateSleepTimelineTab();
        loadTimelineChart();

        // Stacked bars draw the four phase series and the fake series in one chart; the fake bars
        // fill the time between details.
        mChartTimeline = ChartFactory.getBarChartView(getActivity().getApplicationContext(), mDatasetTimeline,
                mRendererTimeline, BarChart.Type.STACKED);
        mChartTimeline.setBackgroundResource(com.obbetia.connect.healthmanager.core.R.color.ilink_white);
        mRendererTimeline.setSelectableBuffer(20);
        LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        graphLayoutSleepTimeLine.addView(mChartTimeline, linearLayout);

        // Draws the night for the current masterId. At this point the task has not delivered
        // ranges yet, so the series are cleared and the chart repaints empty.
        loadTimelineChartData(masterId);
    }

    /**
     * Reads the four spinner labels from resources into mGraphMode. Because the spinner adapter is
     * backed by this array, rewriting it and notifying relabels the spinner.
     */
    private void initializeGraphArray() {
        mGraphMode[0] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Day);
        mGraphMode[1] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Week);
        mGraphMode[2] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Month);
        mGraphMode[3] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Year);
    }

    /**
     * Binds the connection status strip, the sticky copy of the table header and the scroll-to-top
     * button; these live in the fragment root, not in the list.
     */
    private void initializeConnectionStatusVariables() {
        connectionStatusLayout = (RelativeLayout) sleepFragment.findViewById(R.id.connectionStatusLayoutSleep);
        tvLastConnectedDeviceText = (TextView) sleepFragment.findViewById(R.id.tvLastConnectedDeviceTextSleep);
        tvLastConnectedDeviceTimestamp = (TextView) sleepFragment.findViewById(R.id.tvLastConnectedDeviceTimeStampSleep);
        imgLastConnectedDeviceIndicator = (ImageView) sleepFragment.findViewById(R.id.imgConnectionIndicatorDeviceSleep);
        mDataGridHeader = (LinearLayout) sleepFragment.findViewById(R.id.dataGridHeader);
        imgScrollToTop = (ImageView) sleepFragment.findViewById(R.id.img_scroll_to_top);

        // The sticky header reuses the table header's ids inside mDataGridHeader, so its texts are
        // set the same way.
        initializeStickyDataListVariable();
        mDataGridHeader.setVisibility(View.GONE);
        imgScrollToTop.setVisibility(View.GONE);
        imgScrollToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSleepList.setSelection(0);
            }
        });


    }

    private void initializeStickyDataListVariable() {
        tvSleepDataListDateForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvSleepDataListDate);
        tvSleepDataListTimeLineForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvSleepDataListTimeline);
        tvSleepDataListTargetForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvSleepDataListTarget);
        updateViewForStickyHeader();
    }

    /**
     * Returns the latest stored record's timestamp moved to 23:59:59 of its day, so a fetch
     * bounded by it covers that whole day; a record at 02:30:00 gives 23:59:59 of the same date.
     * Returns an empty string when there is no helper, no record, or the text does not parse.
     */
    private String getLastSleepMeasurementTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date dateFromSleepMeasurementList = null;
        String endOfDayTimestamp = "";
        try {
            if (mSleepDataHelper != null) {
                String lastSleepMeasurementTimestamp = mSleepDataHelper.getLastSleepMeasurementTimestamp();
                /**
                 * Move the last record time to 23:59:59 of its day.
                 */
                if (lastSleepMeasurementTimestamp != null && lastSleepMeasurementTimestamp != "") {
                    Calendar calendarForLastMeasurement = Calendar.getInstance();
                    dateFromSleepMeasurementList = sdf.parse(lastSleepMeasurementTimestamp);
                    calendarForLastMeasurement.setTime(dateFromSleepMeasurementList);
                    calendarForLastMeasurement.set(Calendar.HOUR_OF_DAY, 23);
                    calendarForLastMeasurement.set(Calendar.MINUTE, 59);
                    calendarForLastMeasurement.set(Calendar.SECOND, 59);
                    endOfDayTimestamp = sdf.format(calendarForLastMeasurement.getTime());
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            log.error(TAG, e.getMessage());
        }
        return endOfDayTimestamp;
    }

    /**
     * Restores the value colours that hideTextViewForNoData set to black.
     */
    private void setTextColor() {
        tvCurrentTargetPercentage.setTextColor(getResources().getColor(R.color.sleep_target_value_color));
        tvCurrentDeepSleepTime.setTextColor(getResources().getColor(R.color.overview_status_unit));
        tvCurrentLightSleepTime.setTextColor(getResources().getColor(R.color.overview_status_unit));
        tvCurrentAwakeTime.setTextColor(getResources().getColor(R.color.overview_status_unit));
    }

    /**
     * Puts the overview into its no-data state: today's date, dashes for every value, the goal
     * from settings, an empty gauge and slider, both arrows hidden and share disabled. The "--:--"
     * header text is what isShareContentAllow checks for.
     */
    private void hideTextViewForNoData() {
        handleShareView(false);
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT);
        tvMeasurementTimestamp.setText(sdf.format(new Date()));
        tvCurrentSleepValue.setText("-");
        tvCurrentTargetSleepValue.setText(Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), false));
        tvCurrentTargetPercentage.setText("-");
        tvCurrentTargetPercentage.setTextColor(Color.BLACK);
        tvCurrentDeepSleepTime.setText("-");
        tvCurrentDeepSleepTime.setTextColor(Color.BLACK);
        tvCurrentLightSleepTime.setText("-");
        tvCurrentLightSleepTime.setTextColor(Color.BLACK);
        tvCurrentAwakeTime.setText("-");
        tvCurrentAwakeTime.setTextColor(Color.BLACK);
        // With achieved and startAngle both 0, the slider is redrawn empty, and getScaleBitmap
        // leaves out the indicator at 0.
        achieved = 0;
        startAngle = 0;
        callGetScale();
        ivCurrentSleepPercent.setVisibility(View.INVISIBLE);
        disablePreviousButton();
        disableNextButton();
        sleepTopContent2.setText(": " + Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), false));

        txtSleepTargetValue.setText(Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), false));
        txtSleepHeaderValue.setText("--:--");
        txtDeepValue.setText("-");
        txtLightValue.setText("-");

        txtVeryLightValue.setText("-");
        txtAwakeValue.setText("-");


        overviewIndicatorEmptyData();
    }

    /**
     * Fills the overview from mSleepMeasurementList at position: date, totals, gauge, slider
     * animation, remaining time and share state. A missing list, an out-of-range position or a
     * null entry falls back to hideTextViewForNoData. It does not change currentPosition; callers
     * set that.
     */
    public void setInitialData(int position) {
        //If sleepMeasurementList has data and the selected position is inside the list then set data into views
        if (mSleepMeasurementList != null && mSleepMeasurementList.size() > 0) {
            if (position >= 0 && position < mSleepMeasurementList.size()) {
                SleepMeasurements latestSleepMeasurment = mSleepMeasurementList.get(position);
                Log.e("CALLING", "CALLIONG");
                if (latestSleepMeasurment != null) {
                    // Stops a running slider animation before it restarts from 0 below.
                    handler.removeCallbacks(runnable);
                    String date_recent = "";
                    recordDate = latestSleepMeasurment.getDate();
                    // Dates arrive as yyyy-MM-dd HH:mm:ss and are shown in the user's DATE_FORMAT.
                    // If parsing fails, recordDate keeps the raw text and date_recent stays empty.
                    if (!recordDate.equals("")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        try {
                            Date date = sdf.parse(recordDate);
                            SimpleDateFormat recordDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                            recordDate = recordDateFormat.format(date);
                            date_recent = recordDateFormat.format(new Date());
                        } catch (ParseException e) {
                            Log.e(TAG, "setInitialData()", e);
                            log.error("setInitialData() - ", e);
                        }
                    }

                    // The target flag is active only for a record from today, compared as dates
                    // formatted the same way.
                    if(date_recent.equals(recordDate)) {
                        imgRedirectToTarget.setEnabled(true);
                        imgRedirectToTarget.setImageResource(R.drawable.ico_flag_plus_greywhite);
                    } else {
                        imgRedirectToTarget.setEnabled(false);
                        imgRedirectToTarget.setImageResource(R.drawable.ico_flag_plus_grey);
                    }
                    //Update SleepStatusDate TextView with a converted date.

                    tvMeasurementTimestamp.setText(recordDate);

                    //Update measured & Target Sleep TextView.
                    tvCurrentSleepValue.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getTotalSleep(), false));

                    // Below the goal, the gauge arc is split into slept and missing minutes: 360
                    // of 480 gives the weights 360 and 120.
                    if (latestSleepMeasurment.getTotalSleep() < latestSleepMeasurment.getGoalSleep()) {
                        sleepGauge.setStartValue(0.0);
                        sleepGauge.setEndValue(latestSleepMeasurment.getGoalSleep());
                        sleepGauge.setTotalWeight(latestSleepMeasurment.getGoalSleep());

                        weights = new ArrayList<>();
                        weights.add(latestSleepMeasurment.getTotalSleep());
                        weights.add((latestSleepMeasurment.getGoalSleep() - latestSleepMeasurment.getTotalSleep()));

                        sleepGauge.setWeightList(weights);
                        sleepGauge.setValue(latestSleepMeasurment.getTotalSleep());

                    } else {
                        // At or above the goal, the arc shows as full: 540 of 480 gives the
                        // weights 479 and 1, so the weights still add up to the goal.
                        sleepGauge.setStartValue(0.0);
                        sleepGauge.setEndValue(latestSleepMeasurment.getGoalSleep());
                        sleepGauge.setTotalWeight(latestSleepMeasurment.getGoalSleep());

                        weights = new ArrayList<>();
                        weights.add(latestSleepMeasurment.getGoalSleep() - 1);
                        weights.add(1);

                        sleepGauge.setWeightList(weights);
                        sleepGauge.setValue(latestSleepMeasurment.getGoalSleep());
                    }

                    tvCurrentDeepSleepTime.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getDeepSleep(), false));

                    txtSleepHeaderValue.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getTotalSleep(), true));
                    txtDeepValue.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getDeepSleep(), true));
                    txtLightValue.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getLightSleep(), true));
                    txtVeryLightValue.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getVeryLightSleep(), true));
                    txtAwakeValue.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getAwake(), true));

                    // The percentage is truncated, not rounded: 360 of 480 gives 75, and 540 of
                    // 480 gives 112. A goal of 0 gives no percentage: achieved is 0 and "-" is
                    // shown.
                    achieved = latestSleepMeasurment.getGoalSleep() > 0 ? (int) ((latestSleepMeasurment.getTotalSleep() * 100.0) / (latestSleepMeasurment.getGoalSleep())) : 0;
                    startAngle = 0;
                    // Starts the slider animation from 0 toward achieved.
                    callGetScale();
                    tvCurrentTargetPercentage.setText(latestSleepMeasurment.getGoalSleep() > 0 ? achieved + " %" : "-");
                    setTextColor();
                    tvCurrentTargetSleepValue.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getGoalSleep(), false));
                    tvCurrentDeepSleepTime.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getDeepSleep(), false));
                    tvCurrentLightSleepTime.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getLightSleep(), false));
                    tvCurrentAwakeTime.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getAwake(), false));
                    sleepTopContent2.setText(" : " + Utilities.convertMinutesIntoTime(latestSleepMeasurment.getGoalSleep(), false));
                    // Minutes still missing to reach the goal: 480 - 360 = 120 shows that time
                    // plus the lbl_Time text, while zero or less shows the achieved label and
                    // hides the description.
                    int targetTime = latestSleepMeasurment.getGoalSleep() - (latestSleepMeasurment.getTotalSleep());

                    if ((latestSleepMeasurment.getGoalSleep() - (latestSleepMeasurment.getTotalSleep())) <= 0) {
                        txtSleepTargetValue.setText(getResources().getString(R.string.activity_target_achieved));
                        txtSleepTargetDesc.setVisibility(View.INVISIBLE  );
                    } else {
                        txtSleepTargetValue.setText(Utilities.convertMinutesIntoTime(targetTime, false) + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Time));
                        txtSleepTargetDesc.setVisibility(View.VISIBLE);
                    }

                    // Share View Status
                    handleShareView(true);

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
     * After a goal change in settings, only the goal text is redrawn from the new settings; the
     * gauge keeps using the goal stored with the record.
     */
    private void resetTextAfterTargetChange() {
        if (mSleepMeasurementList != null && sleepTopContent2 != null) {
            sleepTopContent2.setText(": " + Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), false));

        }
    }

    /**
     * to update textview content for sticky header
     */
    private void updateViewForStickyHeader() {
        // Each view is checked because this also runs from the settings handler, which can come
        // before the views are bound.
        if (getActivity() != null) {
            if (tvSleepDataListDateForStickyHeader != null)
                tvSleepDataListDateForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblDate);
            if (tvSleepDataListTimeLineForStickyHeader != null)
                tvSleepDataListTimeLineForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblTimeLine);
            if (tvSleepDataListTargetForStickyHeader != null)
                tvSleepDataListTargetForStickyHeader.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblTarget) + " (%)");
        }
    }

    /**
     * to update textview contents for data list
     */
    public void updateViewForDataList() {
        // Labels of the in-list header; unlike the sticky copy, its target label has no " (%)"
        // suffix.
        if (getActivity() != null) {
            if (tvSleepDataListDate != null)
                tvSleepDataListDate.setText(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblDate);
            if (tvSleepDataListTimeLine != null)
                tvSleepDataListTimeLine.setText(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblTimeLine);
            if (tvSleepDataListTarget != null)
                tvSleepDataListTarget.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblTarget));
        }
    }

    /**
     * to update textview contents for graph
     */
    public void updateViewForGraph() {
        // Refreshes the spinner labels in place after a language change.
        if (getActivity() != null) {
            initializeGraphArray();
            if (spinnerSleepGraphModeAdapter != null)
                spinnerSleepGraphModeAdapter.notifyDataSetChanged();

        }
    }

    /**
     * to update textview contents for overview
     */
    public void updateViewForOverview() {
        // Writes the localized captions of the overview tiles, each combining lbl_Time with a
        // phase name.
        if (getActivity() != null) {
            if (tvCurrentTargetSleepText != null) {
                tvCurrentTargetSleepText.setText(getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Target));
            }
            if (tvCurrentDeepSleepText != null) {
                tvCurrentDeepSleepText.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Time) + " / " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_DeepSleep));
            }

            if (tvCurrentLightSleepText != null) {
                tvCurrentLightSleepText.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Time) + " / " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_LightSleep));
            }

            if (tvCurrentAwakeText != null) {
                tvCurrentAwakeText.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Time) + " / " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Awake));
            }
        }
    }

    /**
     * Hides only the arrow image, while disableNextButton below hides the whole layout.
     */
    private void disablePreviousButton() {
        imgSleepPrevious.setVisibility(View.INVISIBLE);
    }

    private void enablePreviousButton() {
        imgSleepPrevious.setVisibility(View.VISIBLE);
    }

    private void disableNextButton() {
        layoutSleepNext.setVisibility(View.INVISIBLE);
    }

    private void enableNextButton() {
        layoutSleepNext.setVisibility(View.VISIBLE);
    }

    /**
     * Index 0 is the newest night, so there the next arrow hides. The previous arrow hides when
     * currentPosition is the last index of all stored records, not only the loaded ones. Example:
     * with 73 stored and 50 loaded, previous stays visible at index 49, and onPreviousClick loads
     * the next page.
     */
    private void enableDisableArrows() {
        if (mSleepMeasurementList != null && mSleepMeasurementList.size() > 0) {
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
        } else {
            disableNextButton();
            disablePreviousButton();
        }
    }

    /**
     * Open sleep data screen for editing sleep details.
     */
    private void openDataEditScreen() {
        // Sets Constants.IS_NEW_TASK and the activity context, then opens the edit dialog for a
        // new record. The timeline tab goes into the bundle under the key that SleepRecordEffects
        // later reads from the result extras.
        Constants.IS_NEW_TASK = true;
        Constants.activityContext = getActivity();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdatedRecord", false);
        bundle.putInt("orientation", 0);
        bundle.putInt("TimelineTabPosition", timelineTabPosition);

        showSleepDialog(bundle, 1017);
    }

	@Override
	public void onClick(View v) {
		// Handles the overview buttons; table rows use SleepListAdapter's own listener.
		switch (v.getId()) {
			case R.id.btnAddNewData:
				openDataEditScreen();
				break;
			case R.id.layoutSleepNext:
				onNextClick(true);
				break;

			case R.id.layoutSleepPrevious:
				onPreviousClick(true);
				break;
			case R.id.imgRedirectToTarget:
				// The goals screen is created once and reused. Before it is pushed, the BLE api,
				// when present, leaves transfer mode and disconnects.
				if (myGoalsFragment == null) {
					myGoalsFragment = new MyGoalsFragment();
				}
				if (!myGoalsFragment.isAdded()) {
					if (mBleApi != null) {
						mBleApi.setScaleDataTransferMode(0);
						mBleApi.forceDisconnect();
					}
					((HFYAppCompatActivity) getActivity()).pushFrg(myGoalsFragment);
				}
				break;
			case R.id.imgShare:
			case R.id.txtShare:
				try {
					// Without the storage permission, the request goes to the activity, and
					// isShareStopByPermission makes onRequestPermissionsResult share afterwards.
					if (isPermissionStorageAllow()) {
						shareView();
					}
				} catch (Exception e) {
					log.error("Unable to share",e);
				}
				break;
			case R.id.ivSASConnected:
				Log.d(TAG + "Sync: ", "Synchronization");
				log.debug(TAG + "Attempt for Manual Synchronization => " + Constants.DeviceSAS);
				// A manual sync goes through a confirmation dialog first.
				syncDialog();
				break;
			case R.id.ivSASFixConnection:
				// The device removal screen is created once and reused on later taps.
				if (activitySensorRemoveDeviceFragment == null) {
					activitySensorRemoveDeviceFragment = new ActivitySensorRemoveDeviceFragment();
				}
				((HFYAppCompatActivity) getActivity()).pushFrg(activitySensorRemoveDeviceFragment);

				break;
			default:
				break;
		}
	}

	/**
	 * Applies the edit dialog's result to the loaded data. For "Update" it puts the record back in
	 * date order, refreshes the overview, and then either patches the one table row or reloads the
	 * graph and timeline tabs. For "Delete" it removes the record and its row, moves
	 * currentPosition and reloads both sets of tabs.
	 */
	private void SleepRecordEffects(Intent intent) {
		Bundle extras = intent.getExtras();
		// Restores the timeline tab the dialog was opened with; the table position may be replaced
		// below by searching mSleepItems by id.
		timelineTabPosition = extras.getInt("TimelineTabPosition", 0);
		int listPositionToUpdate = extras.getInt("dataListPositionSleep");
		String userOperation = extras.getString("operation");
		if (userOperation.equals("Update")) {
			SleepMeasurements CurrentMeasurement = extras
					.getParcelable("CurrentMeasurementSleep");

			// The list is newest first, so index 0 holds the newest loaded date and the last index
			// the oldest; both are read before the record is removed.
			if (mSleepMeasurementList != null &&
					mSleepMeasurementList.size() > 0) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				try {
					Date CurrentMeasurementDate = sdf.parse(CurrentMeasurement
							.getDate());
					Date LastMeasurementDate = sdf
							.parse(mSleepMeasurementList.get(
									mSleepMeasurementList.size() - 1).getDate());
					Date FirstMeasurementDate = sdf.parse(mSleepMeasurementList
							.get(0).getDate());
					int index = -1;
					// Looks the record up by sleep master id to tell an edit of a loaded record
					// from a new record.
					for (SleepMeasurements CurrentDate : mSleepMeasurementList) {
						if (CurrentDate.getSleepMasterId() == CurrentMeasurement.getSleepMasterId()) {
							index = mSleepMeasurementList
									.indexOf(CurrentDate);
							break;
						}
					}
					int CurrentMeasurementId = -1;
					// An edited record is taken out here and put back by date below. For a new
					// record, the shown night's id is kept so currentPosition can be found again
					// after the insert.
					if (index > -1) {

						mSleepMeasurementList.remove(index);
						noOfMeasurements--;
					} else {
						CurrentMeasurementId = mSleepMeasurementList.get(currentPosition)
								.getSleepMasterId();
					}

					if (mSleepMeasurementList.size() > 0) {

						// Newer than every loaded record: insert at the front and count it.
						if (CurrentMeasurementDate.getTime() > FirstMeasurementDate
								.getTime()) {
							mSleepMeasurementList.add(0,
									CurrentMeasurement);
							noOfMeasurements++;
						} else if (CurrentMeasurementDate.getTime() < LastMeasurementDate
								.getTime()
								&& (mSleepMeasurementList.size() % 50 != 0 || mSleepMeasurementList
								.size() == noOfMeasurements)) {
							// Older than every loaded record: insert only when the loaded list is
							// the whole table or is not a full multiple of the 50-row page, then
							// sort. Example: 50 loaded of 73 stored is a full page with more
							// stored, so the record waits for the next page fetch.
							mSleepMeasurementList.add(
									mSleepMeasurementList.size() - 1,
									CurrentMeasurement);
							noOfMeasurements++;
							sortListByTime(mSleepMeasurementList);
						} else if (mSleepMeasurementList.size() % 50 != 0) {
							// Between loaded dates: append and re-sort, unless the list is a full
							// 50-row multiple, in which case nothing is added.
							mSleepMeasurementList.add(CurrentMeasurement);
							noOfMeasurements++;
							sortListByTime(mSleepMeasurementList);
						}
					} else {
						// The edited record was the only one loaded.
						mSleepMeasurementList.add(CurrentMeasurement);
						noOfMeasurements++;
					}

					// For a new record, keep the same night on screen by finding its id again.
					if (index == -1 && CurrentMeasurementId != -1) {
						for (int z = 0; z < mSleepMeasurementList.size(); z++) {
							if (mSleepMeasurementList.get(z).getSleepMasterId() == CurrentMeasurementId) {
								currentPosition = z;
								break;
							}
						}
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}

			} else {
				// Nothing loaded yet: the record becomes the only entry and is shown.
				if (mSleepMeasurementList == null) {
					mSleepMeasurementList = new ArrayList<SleepMeasurements>();
				}
				mSleepMeasurementList.add(CurrentMeasurement);
				noOfMeasurements = 1;
				currentPosition = 0;
			}

			// After the overview refresh, the arrows are set for the ends of the loaded list.
			setInitialData(currentPosition);
			enableDisableArrows();
			if (currentPosition == mSleepMeasurementList.size() - 1
					&& mSleepMeasurementList.size() == noOfMeasurements) {

				disablePreviousButton();
			} else if (currentPosition == 0) {
				disableNextButton();
			}

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.ENGLISH);

			// Finds the table row that holds this record; if it is not loaded, the position from
			// the extras is kept.
			int size = mSleepItems.size();
			for (int i = 0; i < size; i++) {

				if (mSleepItems.get(i).measurement != null) {
					if (mSleepItems.get(i).measurement.getSleepMasterId() == CurrentMeasurement
							.getSleepMasterId()) {
						listPositionToUpdate = i;
						break;
					}
				}
			}
			Date currentmeasurementdate;
			Date oldmeasurementdate;
			try {
				// Dates are compared at minute precision. When the date is unchanged and the id
				// matches, only that row is replaced and the chart refilled, and the method
				// returns without rebuilding any tabs.
				if (mSleepItems.get(listPositionToUpdate).measurement != null) {
					currentmeasurementdate = format.parse(CurrentMeasurement
							.getDate());
					oldmeasurementdate = format.parse(mSleepItems
							.get(listPositionToUpdate).measurement.getDate());

					if (currentmeasurementdate.getTime() == oldmeasurementdate
							.getTime()) {
						if (CurrentMeasurement.getSleepMasterId() == mSleepItems
								.get(listPositionToUpdate).measurement.getSleepMasterId()) {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									fillData();
								}
							});
							mSleepItems.get(listPositionToUpdate).measurement = CurrentMeasurement;
							mAdapter.notifyDataSetChanged();
							return;
						}
					}
				}
				// Otherwise the date changed or the record is new, so the graph tabs and timeline
				// tabs are rebuilt, keeping the current tabs where possible.
				isRecordDateUpdated = true;
				new FetchGraphMeasurementTask().executeOnExecutor(

						AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);

				isTimelineRecordUpdated = true;
				new SleepTimelineTabTask().executeOnExecutor(

						AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else if (userOperation.equals("Delete")) {
			if (mSleepMeasurementList != null && mSleepMeasurementList.size() > 0) {
				// index counts the records before the deleted one, so when found it equals the
				// deleted record's list index; when not found it ends at the list size.
				int deletedId = extras.getInt("id");
				try {
					int index = 0;
					for (SleepMeasurements CurrentDate : mSleepMeasurementList) {
						if (CurrentDate.getSleepMasterId() == deletedId) {
							mSleepMeasurementList.remove(mSleepMeasurementList.indexOf(CurrentDate));
							noOfMeasurements--;
							break;
						}
						index++;
					}

					// Keeps the overview on a valid night. Example: showing index 5 after deleting
					// index 2 moves to 4, which is the same night; when the shown night itself was
					// deleted, the next newer one is shown.
					if (noOfMeasurements > 0) {
						if (currentPosition >= noOfMeasurements) {
							currentPosition = currentPosition - 1;

						} else if (index <= currentPosition && currentPosition > 0) {
							currentPosition = currentPosition - 1;
						}
						setInitialData(currentPosition);
						enableDisableArrows();
					} else {
						// With no records left, the overview shows its empty state.
						hideTextViewForNoData();
					}
					int listsize = mSleepItems.size();
					for (int i = 0; i < listsize; i++) {
						if (mSleepItems.get(i) != null) {
							if (mSleepItems.get(i).measurement != null) {
								if (mSleepItems.get(i).measurement
										.getSleepMasterId() == deletedId) {
									mSleepItems.remove(i);
									break;
								}
							}
						}
					}
					// The graph and timeline tabs are rebuilt from the stored data so both reflect
					// the deletion.
					isRecordDateUpdated = true;
					mAdapter.notifyDataSetChanged();
					new FetchGraphMeasurementTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);

					isTimelineRecordUpdated = true;
					new SleepTimelineTabTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Moves the overview to the next newer night, which has a lower index. An arrow tap lowers
	 * currentPosition first; if it falls below 0 it resets to 0 without redrawing. Example:
	 * showing index 3 draws index 2, and the timeline and graph tabs follow 200 ms later.
	 */
	private void onNextClick(boolean isOriginalClick) {
		this.isOriginalClick = isOriginalClick;
		if (isOriginalClick) {
			currentPosition--;
		}
		if (currentPosition > -1) {
			// Later measurement fetches should replace the list, not append to it.
			isSleepMeasurementListClear = true;
			int tab = 0;
			setInitialData(currentPosition);
			if (isOriginalClick
					&& mSleepMeasurementList != null
					&& mSleepMeasurementList.size() > 0
					&& (currentPosition >= 0 && currentPosition < mSleepMeasurementList
					.size())) {
				SleepMeasurements temp = mSleepMeasurementList
						.get(currentPosition);
				GraphDatalistHelper.getLabelIndexForGraphData(
						sleepTimelineDetails, temp.getDate());
				// Timeline tabs run opposite to the list: with 10 entries, index 2 selects tab 7.
				tab = sleepTimelineDetails.size() - (currentPosition + 1);
				if (tab != timelineTabPosition) {
					timelineTabPosition = tab;
					mHandler.postDelayed(new Runnable() {

						public void run() {
							if (timeLineMasterIdList != null && (timelineTabPosition
									< timeLineMasterIdList.size())) {
								mTabLayoutTimeline.getTabAt(
										timelineTabPosition).select();
								masterId = timeLineMasterIdList
										.get(timelineTabPosition);
								loadTimelineChartData(masterId);
							}
						}
					}, 200);
				}
				tab = 0;
				// Graph tab for the new night in the current mode; selecting it reloads the table
				// rows and the chart.
				if (currentGraph == "Day") {
					tab = GraphDatalistHelper.getLabelIndex(
							graphDateClassesForDay, temp.getDate());
				} else if (currentGraph == "Week") {
					tab = GraphDatalistHelper.getLabelIndex(
							graphDateClassesForWeek, temp.getDate());
				} else if (currentGraph == "MONTH") {
					tab = GraphDatalistHelper.getLabelIndex(
							graphDateClassesForMonth, temp.getDate());
				} else if (currentGraph == "Year") {
					tab = GraphDatalistHelper.getLabelIndex(
							graphDateClassesForYear, temp.getDate());
				}

				if (tab != currentTab) {
					currentTab = tab;
					mHandler.postDelayed(new Runnable() {

						public void run() {
							mTabLayout.getTabAt(currentTab).select();
							selectTab(currentTab);
						}
					}, 200);
				}
			}
		} else {

			currentPosition = 0;
		}

		enableDisableArrows();

	}

	/**
	 * Moves to the next older night, which has a higher index. If that goes past the loaded list,
	 * the next 50 older records are fetched from the oldest loaded one and appended, and the
	 * overview is refreshed when they arrive. Otherwise the night is drawn at once and the tabs
	 * follow.
	 */
	private void onPreviousClick(boolean isOriginalClick) {
		this.isOriginalClick = isOriginalClick;

			if (mSleepMeasurementList != null
					&& mSleepMeasurementList.size() > 0) {
				if (isOriginalClick) {
					currentPosition++;
				}
				if (currentPosition > mSleepMeasurementList.size() - 1) {
					// Keeps the loaded records, so FetchSleepMeasurementTask appends the page.
					isSleepMeasurementListClear = false;
					MeasurementParam param = new MeasurementParam();

					// The page is anchored on the oldest loaded record's id and date.
					param.setId(mSleepMeasurementList.get(
							mSleepMeasurementList.size() - 1).getSleepMasterId());
					param.setMeasurementDate(String
							.valueOf(mSleepMeasurementList
									.get(mSleepMeasurementList.size() - 1)
									.getDate()));

					param.setLimit(50);

					requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();

					new FetchSleepMeasurementTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, param);

				} else {
					isSleepMeasurementListClear = true;

					int tab = 0;
					setInitialData(currentPosition);
					enableDisableArrows();

					if (isOriginalClick
							&& mSleepMeasurementList != null
							&& mSleepMeasurementList.size() > 0
							&& (currentPosition >= 0 && currentPosition < mSleepMeasurementList
							.size())) {
						SleepMeasurements temp = mSleepMeasurementList
								.get(currentPosition);
						GraphDatalistHelper.getLabelIndexForGraphData(
								sleepTimelineDetails, temp.getDate());
						tab = sleepTimelineDetails.size()
								- (currentPosition + 1);
						if (tab != timelineTabPosition) {
							timelineTabPosition = tab;
							mHandler.postDelayed(new Runnable() {

								public void run() {
									if (timeLineMasterIdList != null && (timelineTabPosition
											< timeLineMasterIdList.size())) {
										mTabLayoutTimeline.getTabAt(
												timelineTabPosition).select();
										masterId = timeLineMasterIdList
												.get(timelineTabPosition);
										loadTimelineChartData(masterId);
									}
								}
							}, 200);
						}
						tab = 0;
						if (currentGraph == "Day") {
							tab = GraphDatalistHelper.getLabelIndex(
									graphDateClassesForDay, temp.getDate());
						} else if (currentGraph == "Week") {
							tab = GraphDatalistHelper.getLabelIndex(
									graphDateClassesForWeek, temp.getDate());
						} else if (currentGraph == "MONTH") {
							tab = GraphDatalistHelper.getLabelIndex(
									graphDateClassesForMonth, temp.getDate());
						} else if (currentGraph == "Year") {
							tab = GraphDatalistHelper.getLabelIndex(
									graphDateClassesForYear, temp.getDate());
						}

						if (tab != currentTab) {
							currentTab = tab;
							mHandler.postDelayed(new Runnable() {

								public void run() {
									mTabLayout.getTabAt(currentTab).select();
									selectTab(currentTab);
								}
							}, 200);
						}
					}
				}
			} else {

				disableNextButton();
				disablePreviousButton();
			}
	}

	/**
	 * Arguments for FetchSleepMeasurementTask: an anchor record id (callers pass -1 when no record
	 * anchors the page), an anchor date string and a row limit, all handed to
	 * getSleepMeasurmentListByMeasurementDate.
	 */
	private class MeasurementParam {
		private int id;
		private String measurementDate;
		private int limit;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getMeasurementDate() {
			return measurementDate;
		}

		public void setMeasurementDate(String measurementDate) {
			this.measurementDate = measurementDate;
		}

		public int getLimit() {
			return limit;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}
	}

	/**
	 * Refreshes state that may have changed while the screen was away: a new goal, the BLE
	 * transfer mode, the progress overlay for running background transfers, and the connection
	 * strip. Bus registration comes last, after the views are refreshed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {

			// A goal change from settings is applied once, and the flag is consumed.
			if (Constants.isActivitySensorSleepTargetUpdate) {
				Constants.isActivitySensorSleepTargetUpdate = false;
				resetTextAfterTargetChange();
			}
			if (!Constants.IS_LANGUAGE) {
				if (Constants.isDateTimeFormatChange) {
				}
			}
			if (mSleepDataHelper == null) {
				mSleepDataHelper = new SleepDataHelper(getActivity());

			}
			// for bluetooth feature
			if (getActivity().getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				try {
					if (mBleApi == null) {
						mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
					}
					if (mBleApi != null) {
						mBleApi.setAS80TransferMode(2);
					}
				} catch (BleNotEnableException e) {
					log.error("Ble feature is not enabled." + e.getMessage());
					e.printStackTrace();
				} catch (BleNotSupportedException e) {
					log.error("Ble feature is not supported." + e.getMessage());
					e.printStackTrace();
				}

			}

			// A background transfer running for any of the four device types shows the progress
			// overlay with the sync message.
			if (Constants.isBackgroundDataTrasnferSAS80 || Constants.isBackgroundDataTrasnferSAS82
					|| Constants.isBackgroundDataTrasnferSAS87 || Constants.isBackgroundDataTrasnferSAS88) {
				progressBarLayout.setVisibility(View.VISIBLE);
				if (Constants.isBackgroundDataTrasnferSAS80) {
					tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
				} else if (Constants.isBackgroundDataTrasnferSAS82) {
					tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
				} else if (Constants.isBackgroundDataTrasnferSAS87) {
					tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
				} else if (Constants.isBackgroundDataTrasnferSAS88) {
					tv_progress_circle.setText(getResources().getString(R.string.dialog_activitySync_msg));
				}
			} else {
				progressBarLayout.setVisibility(View.GONE);
			}

			setConnectionStatus();
			setLastConnectedDeviceTextViewWidth();
		}
		// Subscribes this fragment's @Subscribe methods to the BLE notification bus; onPause
		// unregisters them.
		BleApi.getNotificationInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBleApi != null) {
			mBleApi.setAS80TransferMode(0);
		}
		BleApi.getNotificationInstance().unregister(this);
	}

	/**
	 * Queues one slider frame 20 ms later on handler. Each frame below achieved queues the next,
	 * so reaching 75 % takes 75 steps.
	 */
	private void callGetScale() {
		handler.postDelayed(runnable, 20);
	}

	/**
	 * Draws the slider for startAngle percent into a new bitmap: the full background bar, the
	 * status bar cut to that share of its width, and the indicator at the end of the status bar.
	 * Example: a 200 px status bitmap at 75 gives 150 px. The height argument only decides whether
	 * the indicator is drawn. Returns null when the fragment is detached.
	 */
	public Bitmap getScaleBitmap(int height) {
		if (!isAdded()) {
			return null;
		}
		slider_status_width = (slider_status.getWidth() * startAngle) / 100;
		Bitmap scaleBitmap = Bitmap.createBitmap(slider_bg.getWidth(), overview_indicator_height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaleBitmap);
		Rect bgRect = new Rect(0, 0, slider_bg.getWidth(), slider_bg.getHeight());
		Rect bgStaus = new Rect(0, 0, slider_status_width, slider_status.getHeight());
		// Both bars are centred on the indicator's middle row, extending half their own height
		// above and below it.
		Rect bgDstRect = new Rect(0, overview_indicator_half_height - slider_bg_half_height, slider_bg.getWidth(), overview_indicator_half_height + slider_bg_half_height);
		Rect bgDstRectStaus = new Rect(0, overview_indicator_half_height - slider_status_half_height, slider_status_width, overview_indicator_half_height + slider_status_half_height);
		canvas.drawBitmap(slider_bg, bgRect, bgDstRect, null);
		canvas.drawBitmap(slider_status, bgStaus, bgDstRectStaus, null);
		// indicator position is clamped locally so that it stays inside the background
		int indicatorLeft = slider_status_width;
		// Example: with a 200 px background, a 20 px indicator and a status end at 195, the
		// indicator is drawn at 180.
		if (indicatorLeft + slider_indicator_width > slider_bg_width) {
			indicatorLeft = (slider_bg_width - slider_indicator_width);
		}
		if (height > 0)
			canvas.drawBitmap(slider_indicator, indicatorLeft, 0, null);
		return scaleBitmap;
	}


	/**
	 * Screen width in pixels over a 320 px base width; a 1080 px wide screen gives 3.375.
	 */
	private float getMultiplicationFactor() {
		float multiplicationFactor;
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float startWidth = 320;
		multiplicationFactor = metrics.widthPixels / startWidth;
		return multiplicationFactor;
	}

	/**
	 * Sets the goal, builds the dataset and renderer through loadChart when no chart exists yet,
	 * wraps them in a combined chart view and adds it to graphLayout. Each chart definition names
	 * series indexes of mDataset: a bar for 4 (deep), a line for 0 (goal), and bars for 1 to 3
	 * (awake, very light, light).
	 */
	private void initializeChart() {
		setGoalValue();
		if (mChart == null) {
			loadChart();
		}

		CombinedXYChart.XYCombinedChartDef[] types = new CombinedXYChart.XYCombinedChartDef[]{
				new CombinedXYChart.XYCombinedChartDef("Bar", 4), new CombinedXYChart.XYCombinedChartDef("Line", 0),
				new CombinedXYChart.XYCombinedChartDef("Bar", 1), new CombinedXYChart.XYCombinedChartDef("Bar", 2),
				new CombinedXYChart.XYCombinedChartDef("Bar", 3)};

		mChart = ChartFactory.getCombinedXYChartView(getActivity(), mDataset, mRenderer, types);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		mChart.setBackgroundResource(com.obbetia.connect.healthmanager.core.R.color.ilink_white);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		graphLayout.addView(mChart, params);
	}

	private void setGoalValue() {
		goal = Constants.currentUserActivitySensorSettings.getGoalSleep();
	}

	/**
	 * Creates the series and style, resets the mode strings to week, and starts the first range
	 * fetch with currentGraphType, which is still "Day" on the first call.
	 */
	public void loadChart() {

		initChart();
		setRenderingStyle();
		currentGraphModeText = "Week";
		currentGraphMode = 1;
		isGraphReset = true;

		currentGraph = "Week";
		currentGraphMode = -1;
		new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);
	}

	/**
	 * The dataset order fixes the indexes used by the combined chart: 0 is the goal line, then
	 * awake, very light, light and deep at 1 to 4. Renderers are added in the same order, so each
	 * series gets its own colour; setYAxisLabels rebuilds exactly this order.
	 */
	public void initChart() {
		mDataset = new XYMultipleSeriesDataset();
		mDeepSleepSeries = new TimeSeries("DeepSleep");
		mLightSleepSeries = new TimeSeries("LightSleep");
		mVeryLightSleepSeries = new TimeSeries("VeryLightSleep");
		mAwakeSeries = new TimeSeries("Awake");
		mGoalSleepSeries = new TimeSeries("GoalSleep");

		mRenderer = new XYMultipleSeriesRenderer();
		mGoalSleepSeriesRenderer = new XYSeriesRenderer();
		mGoalSleepSeriesRenderer.setColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.graph_target_line));
		mGoalSleepSeriesRenderer.setLineWidth((float) (1.5 * Constants.multiplicationFactor));

		mDataset.addSeries(mGoalSleepSeries);
		mRenderer.addSeriesRenderer(mGoalSleepSeriesRenderer);

		mDataset.addSeries(mAwakeSeries);
		mDataset.addSeries(mVeryLightSleepSeries);
		mDataset.addSeries(mLightSleepSeries);
		mDataset.addSeries(mDeepSleepSeries);
		int[] colors = {getResources().getColor(R.color.sleep_graph_awake), getResources().getColor(R.color.sleep_graph_very_light),
				getResources().getColor(R.color.sleep_graph_light), getResources().getColor(R.color.sleep_graph_deep)};

		for (int color : colors) {
			XYSeriesRenderer series = new XYSeriesRenderer();
			series.setColor(color);
			mRenderer.addSeriesRenderer(series);
		}
	}

	/**
	 * Styles the bar chart: no pan or zoom, text labels only, bars sized from
	 * Constants.multiplicationFactor and margins from this screen's factor. Margins are given as
	 * top, left, bottom, right; outside the factor-1 case, a factor of 3.375 gives a top of 50 and
	 * a left of 135 pixels.
	 */
	public void setRenderingStyle() {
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
		mRenderer.setInScroll(true);
		mRenderer.setBarSpacing(0);
		// Bar width follows the global factor: 5.95 pixels at factor 1, about 17.9 at factor 3.
		mRenderer.setBarWidth(5.95f * (float) Constants.multiplicationFactor);
		mRenderer.setShowLegend(false);

		mRenderer.setLabelsTextSize(getResources().getDimension(R.dimen.graph_axis_text));
		mRenderer.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_text));
		if (Constants.multiplicationFactor == 1) {
			mRenderer.setMargins(new int[]{(int) (10 * multiplicationFactor), (int) (40 * multiplicationFactor), 0, 0});
		} else {
			mRenderer.setMargins(new int[]{(int) (15 * multiplicationFactor), (int) (40 * multiplicationFactor), 0, 0});
		}
		mRenderer.setShowTickMarks(false);
		mRenderer.setYLabelsVerticalPadding(-2 * multiplicationFactor);
		mRenderer.setShowAlternateLines(true);
		mRenderer.setAlternateLineHeight(20 * multiplicationFactor);
		mRenderer.setAlternateLabelBackgroundColor(getResources().getColor(R.color.graph_alternate_line));
		mRenderer.setTextTypeface(robotoCondensedRegular);
	}

	/**
	 * Builds the start and end of the selected tab in the current mode, or a fallback period when
	 * that mode has no ranges, and starts FetchGraphDataTask for it. Fallbacks: day uses now for
	 * both ends, week the last 7 days, month the current calendar month and year the current
	 * calendar year, all at the current time of day.
	 */
	public void fillData() {
		String startDate = "";
		String endDate = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (currentGraphModeText.equals("Day")) {
			if (graphDateClassesForDay != null && graphDateClassesForDay.size() > 0) {
				startDate = "";
				endDate = "";
				try {
					// Parsing and reformatting checks the stored text; if either end fails to
					// parse, one of the dates stays empty and the fetch below is skipped.
					startDate = dateFormat.format(dateFormat.parse(graphDateClassesForDay.get(currentTab).getStartDate()));
					endDate = dateFormat.format(dateFormat.parse(graphDateClassesForDay.get(currentTab).getEndDate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				Calendar calendar = Calendar.getInstance();
				startDate = dateFormat.format(calendar.getTime());
				endDate = dateFormat.format(calendar.getTime());
			}
		} else if (currentGraphModeText.equals("Week")) {
			if (graphDateClassesForWeek != null && graphDateClassesForWeek.size() > 0) {
				startDate = "";
				endDate = "";
				try {
					startDate = dateFormat.format(dateFormat.parse(graphDateClassesForWeek.get(currentTab).getStartDate()));
					endDate = dateFormat.format(dateFormat.parse(graphDateClassesForWeek.get(currentTab).getEndDate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				Calendar calendar = Calendar.getInstance();
				endDate = dateFormat.format(calendar.getTime());
				// Calendar is lenient, so going 7 days back from the 3rd lands near the end of the
				// previous month.
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 7);
				startDate = dateFormat.format(calendar.getTime());
			}
		} else if (currentGraphModeText.equals("MONTH")) {
			if (graphDateClassesForMonth != null && graphDateClassesForMonth.size() > 0) {
				startDate = "";
				endDate = "";
				try {
					startDate = dateFormat.format(dateFormat.parse(graphDateClassesForMonth.get(currentTab).getStartDate()));
					endDate = dateFormat.format(dateFormat.parse(graphDateClassesForMonth.get(currentTab).getEndDate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				endDate = dateFormat.format(calendar.getTime());
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
				startDate = dateFormat.format(calendar.getTime());
			}
		} else if (currentGraphModeText.equals("Year")) {
			if (graphDateClassesForYear != null && graphDateClassesForYear.size() > 0) {
				startDate = "";
				endDate = "";
				try {
					startDate = dateFormat.format(dateFormat.parse(graphDateClassesForYear.get(currentTab).getStartDate()));
					endDate = dateFormat.format(dateFormat.parse(graphDateClassesForYear.get(currentTab).getEndDate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				Calendar calendar = Calendar.getInstance();
				// getActualMaximum(MONTH) is December, so the end becomes the last day of December
				// and the start the 1st of January.
				calendar.set(Calendar.MONTH, calendar.getActualMaximum(Calendar.MONTH));
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				endDate = dateFormat.format(calendar.getTime());
				calendar.set(Calendar.MONTH, calendar.getActualMinimum(Calendar.MONTH));
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
				startDate = dateFormat.format(calendar.getTime());
			}
		}
		if (!startDate.equals("") && !endDate.equals("")) {
			GraphDataClass gdc = new GraphDataClass();
			// The mode type and currentGraphMode travel with the range, so getChartGraphData
			// receives the same mode the labels are built for.
			gdc.setType(currentGraphModeText);
			gdc.setCurrentGraphMode(currentGraphMode);
			gdc.setStartDate(startDate);
			gdc.setEndDate(endDate);
			new FetchGraphDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gdc);
		}
	}

    /**
     * Fills the sleep chart series and the x-axis labels for the selected graph period,
     * and then prepares the JSON data used by the sleep graphs.
     */
    public void setXAxisLabels(ArrayList<SleepAverage> sleepAverages, String selectedGraph) {
        // Only the text labels are cleared here; FetchGraphDataTask cleared the series before
        // calling.
        mRenderer.clearXTextLabels();

        Date startDate = null, endDate = null;

        // i counts the handled entries starting at 1, while j walks the averages from the last
        // index down to 0.
        int i = 1, j = sleepAverages.size() - 1;
        arrSleepGraphData = new ArrayList<SleepGraphData>();
        ArrayList<SleepGraphData> dataList = new ArrayList<SleepGraphData>();

        yAxisType = "time";

        // The list is walked from its end; the first entry handled gives the start date, later ones the end date
        while (j >= 0) {
            SleepAverage sleepAverage = sleepAverages.get(j);
            try {
                Date date = null;
                // Series values are cumulative, so the stacked bars share a baseline: deep 90,
                // light 200, very light 60 and awake 30 become 90, 290, 350 and 380 minutes.
                if (selectedGraph.equals("Day") || selectedGraph.equals("Week") || selectedGraph.equals("MONTH")) {
                    if (currentGraphMode == 2) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        date = sdf.parse(sleepAverage.getDate());

                        mDeepSleepSeries.add(date, sleepAverage.getDeepSleep());
                        mLightSleepSeries.add(date, sleepAverage.getLightSleep() + sleepAverage.getDeepSleep());
                        mVeryLightSleepSeries.add(date, sleepAverage.getLightSleep() + sleepAverage.getDeepSleep()
                                + sleepAverage.getVeryLightSleep());
                        mAwakeSeries.add(date, sleepAverage.getDeepSleep() + sleepAverage.getLightSleep() + sleepAverage.getAwake() + sleepAverage.getVeryLightSleep());
                    } else if (currentGraphMode == 3) {
                        // Yearly averages are placed at the start of their year as returned by
                        // GraphUtilities.getYearsStartEndDate.
                        List<Date> yearsStartEndDate = GraphUtilities.getYearsStartEndDate(
                                sleepAverage.getYear());

                        mDeepSleepSeries.add(yearsStartEndDate.get(0), sleepAverage.getDeepSleep());
                        mVeryLightSleepSeries.add(yearsStartEndDate.get(0), sleepAverage.getLightSleep() + sleepAverage.getDeepSleep()
                                + sleepAverage.getVeryLightSleep());
                        mLightSleepSeries.add(yearsStartEndDate.get(0), sleepAverage.getLightSleep() + sleepAverage.getDeepSleep());
                        mAwakeSeries.add(yearsStartEndDate.get(0), sleepAverage.getDeepSleep() + sleepAverage.getLightSleep() + sleepAverage.getAwake()
                                + sleepAverage.getVeryLightSleep());
                        date = yearsStartEndDate.get(0);
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        date = sdf.parse(sleepAverage.getDate());

                        mDeepSleepSeries.add(date, sleepAverage.getDeepSleep());
                        mVeryLightSleepSeries.add(date, sleepAverage.getLightSleep() + sleepAverage.getDeepSleep()
                                + sleepAverage.getVeryLightSleep());
                        mLightSleepSeries.add(date, sleepAverage.getLightSleep() + sleepAverage.getDeepSleep());
                        mAwakeSeries.add(date, sleepAverage.getDeepSleep() + sleepAverage.getLightSleep() + sleepAverage.getAwake()
                                + sleepAverage.getVeryLightSleep());

                        // Week and month entries are also stored at the first generated label
                        // timestamp for their day, so the JSON rows below can be matched by date.
                        if (!selectedGraph.equals("Day")) {
                            List<Long> tempMilliseconds = GraphUtilities.generateDateLables(date, date, 24 * 60 * 60 * 1000L,
                                    24 * 60 * 60 * 1000L);
                            arrSleepGraphData.add(new SleepGraphData(tempMilliseconds.get(0), sleepAverage.getDeepSleep(),
                                    sleepAverage.getLightSleep() + sleepAverage.getDeepSleep(), sleepAverage.getLightSleep() + sleepAverage.getDeepSleep() +
                                    sleepAverage.getVeryLightSleep(), sleepAverage.getDeepSleep() + sleepAverage.getLightSleep() +
                                    sleepAverage.getAwake() + sleepAverage.getVeryLightSleep()));

                            isTargetLineDisplay = true;
                            isDayMode = false;
                        }
                    }
                } else if (selectedGraph.equals("Year")) {
                    // Year mode averages per month: parsing "MM-yyyy" places each one at the 1st
                    // of its month, and the entry is stored for the JSON rows too.
                    if (currentGraphMode == 2 || currentGraphMode == -1) {
                        SimpleDateFormat sdf = new SimpleDateFormat("MM-yyyy", Locale.getDefault());
                        date = sdf.parse(sleepAverage.getMonth() + "-" + sleepAverage.getYear());

                        List<Long> tempMilliseconds = GraphUtilities.generateDateLables(date, date,
                                24 * 60 * 60 * 1000L, 24 * 60 * 60 * 1000L);

                        mDeepSleepSeries.add(date, sleepAverage.getDeepSleep());
                        mVeryLightSleepSeries.add(date, sleepAverage.getLightSleep() + sleepAverage.getDeepSleep()
                                + sleepAverage.getVeryLightSleep());
                        mLightSleepSeries.add(date, sleepAverage.getLightSleep() + sleepAverage.getDeepSleep());
                        mAwakeSeries.add(date, sleepAverage.getDeepSleep() + sleepAverage.getLightSleep() + sleepAverage.getAwake()
                                + sleepAverage.getVeryLightSleep());

                        arrSleepGraphData.add(new SleepGraphData(tempMilliseconds.get(0), sleepAverage.getDeepSleep(),
                                sleepAverage.getLightSleep() + sleepAverage.getDeepSleep(), sleepAverage.getLightSleep() + sleepAverage.getDeepSleep()
                                + sleepAverage.getVeryLightSleep(), sleepAverage.getDeepSleep() + sleepAverage.getLightSleep() + sleepAverage.getAwake()
                                + sleepAverage.getVeryLightSleep()));

                        isTargetLineDisplay = true;
                        isDayMode = false;

                    } else if (currentGraphMode == 3) {
                        List<Date> yearsStartEndDate = GraphUtilities.getYearsStartEndDate(
                                sleepAverage.getYear());

                        mDeepSleepSeries.add(yearsStartEndDate.get(0), sleepAverage.getDeepSleep());
                        mVeryLightSleepSeries.add(yearsStartEndDate.get(0), sleepAverage.getLightSleep() + sleepAverage.getDeepSleep()
                                + sleepAverage.getVeryLightSleep());
                        mLightSleepSeries.add(yearsStartEndDate.get(0), sleepAverage.getLightSleep() + sleepAverage.getDeepSleep());
                        mAwakeSeries.add(yearsStartEndDate.get(0), sleepAverage.getDeepSleep() + sleepAverage.getLightSleep() + sleepAverage.getAwake()
                                + sleepAverage.getVeryLightSleep());
                        date = yearsStartEndDate.get(0);
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        date = sdf.parse(sleepAverage.getDate());

                        mDeepSleepSeries.add(date, sleepAverage.getDeepSleep());
                        mVeryLightSleepSeries.add(date, sleepAverage.getLightSleep() + sleepAverage.getDeepSleep()
                                + sleepAverage.getVeryLightSleep());
                        mLightSleepSeries.add(date, sleepAverage.getLightSleep() + sleepAverage.getDeepSleep());
                        mAwakeSeries.add(date, sleepAverage.getDeepSleep() + sleepAverage.getLightSleep() + sleepAverage.getAwake()
                                + sleepAverage.getVeryLightSleep());
                    }
                }
                // Because the walk starts at the end, startDate is the date of the last average
                // and endDate, once the loop ends, the date of the first; with one average only
                // startDate is set.
                if (i == 1) {
                    startDate = date;
                } else {
                    endDate = date;
                }
            } catch (Exception e) {
                Log.e(TAG, "setXAxisLabels()", e);
                log.error("setXAxisLabels() - ", e);
            }
            i++;
            j--;
        }

        // With one average, startDate is the only date; otherwise endDate, the first entry's date,
        // anchors the day layout.
        Date firstdate = sleepAverages.size() == 1 ? startDate : endDate;
        long difference = 24 * 60 * 60 * 1000L;
        String dateFormat = "yyyy-MM-dd";
        SimpleDateFormat format = null;

        List<Long> milliseconds = new ArrayList<Long>();

        // Label spacing passed to generateDateLables, chosen by currentGraphMode: one day by
        // default, 7 days, 31 days, or 12 × 31 days.
        if (currentGraphMode == 2) {
            difference = 31 * 24 * 60 * 60 * 1000L;
        } else if (currentGraphMode == 1) {
            difference = 7 * 24 * 60 * 60 * 1000L;
        } else if (currentGraphMode == 3) {
            difference = 12 * 31 * 24 * 60 * 60 * 1000L;
        }

        if (currentGraph.equals("Day")) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());

            // Day layout: the x range is 12 hours either side of the anchored day, labels run from
            // startDate to that day, and the goal line extends one label step beyond both ends.
            if (this.isGraphReset) {
                this.isGraphReset = Boolean.FALSE;

                Date todayDate = null;
                try {
                    todayDate = sdf.parse(sdf.format(firstdate));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                if (!isNotificationReceived) {
                    mRenderer.setXAxisMin(todayDate.getTime() - 12 * 60 * 60 * 1000);
                    mRenderer.setXAxisMax(todayDate.getTime() + 12 * 60 * 60 * 1000);
                }
                milliseconds = GraphUtilities.generateDateLables(startDate, todayDate, 24 * 60 * 60 * 1000L,
                        difference);

                // Day labels drop the year: yyyy-MM-dd keeps "MM-dd", and other patterns keep
                // their first five characters, so dd.MM.yyyy gives "dd.MM".
                String day_format = Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd") ? Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()) : Constants.DATE_FORMAT.substring(0, 5);
                day_format = day_format.replace("yyyy", "yy");
                sdf = new SimpleDateFormat(day_format, Locale.getDefault());
                for (long i1 : milliseconds) {
                    mRenderer.addXTextLabel(i1, sdf.format(new Date(i1)));
                    mGoalSleepSeries.add(i1, goal);
                }

                // With a single label, the goal line runs from 12 hours before the day to 12 hours
                // after it.
                if (milliseconds.size() == 1) {
                    mGoalSleepSeries.add(todayDate.getTime() - 12 * 60 * 60 * 1000,
                            goal);
                    mGoalSleepSeries.add(todayDate.getTime() + 12 * 60 * 60 * 1000,
                            goal);
                } else {
                    mGoalSleepSeries.add(milliseconds.get(0) - (milliseconds.get(1)
                                    - milliseconds.get(0)),
                            goal);
                    mGoalSleepSeries.add(milliseconds.get(milliseconds.size() - 1) + (milliseconds.get(1)
                                    - milliseconds.get(0)),
                            goal);
                }
            }

        } else if (currentGraph.equals("Week")) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());

            Date startdate = null, enddate = null;
            // Week layout from the selected tab's range with 7-day label spacing; on screens where
            // Constants.multiplicationFactor is 1, every second label is blank.
            if (isGraphReset) {
                isGraphReset = Boolean.FALSE;

                try {
                    startdate = sdf.parse(graphDateClassesForWeek.get(currentTab).getStartDate());
                    enddate = sdf.parse(graphDateClassesForWeek.get(currentTab).getEndDate());
                    milliseconds.addAll(GraphUtilities.generateDateLables(startdate, enddate,
                            7 * 24 * 60 * 60 * 1000L, difference));

                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
                    String day_format = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                    day_format = day_format.replace("yyyy", "yy");
                    format = new SimpleDateFormat(day_format, Locale.getDefault());
                } else {
                    // Week labels show the weekday name unless the user's format is yyyy-MM-dd.
                    format = new SimpleDateFormat("EEE", Locale.getDefault());
                }

                if (Constants.multiplicationFactor == 1) {
                    for (int j1 = 0; j1 < milliseconds.size(); j1++) {
                        if (j1 % 2 == 0) {
                            mRenderer.addXTextLabel(milliseconds.get(j1), format.format(new Date(milliseconds.get(j1))));
                        } else {
                            mRenderer.addXTextLabel(milliseconds.get(j1), "");
                        }
                        mGoalSleepSeries.add(j1, goal);
                    }
                } else {
                    for (long i1 : milliseconds) {
                        mRenderer.addXTextLabel(i1, format.format(new Date(i1)));
                        mGoalSleepSeries.add(i1, goal);
                    }
                }

                // The goal line reaches one label step beyond the first and last labels.
                mGoalSleepSeries.add(milliseconds.get(0) - (milliseconds.get(1) - milliseconds.get(0)), goal);
                mGoalSleepSeries.add(milliseconds.get(milliseconds.size() - 1) + (milliseconds.get(1) - milliseconds.get(0)),
                        goal);

                // Twelve hours of padding keep the first and last bars inside the axis.
                mRenderer.setXAxisMin(startdate.getTime() - 12 * 60 * 60 * 1000);
                mRenderer.setXAxisMax(enddate.getTime() + 12 * 60 * 60 * 1000);

                stepSkipFromX = 0;
                xGapCalculate = Constants.multiplicationFactor == 1 ? 2 : 0;
                for (long i1 : milliseconds) {
                    // One zero row per label; the merge below overwrites the rows that have data.
                    dataList.add(new SleepGraphData(i1, 0.0, 0.0, 0.0, 0.0));
                }
            }

        } else if (currentGraph.equals("MONTH")) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
            List<Long> milliSecond = new ArrayList<>();
            Date firstDate = null, lastDate = null;
            if (isGraphReset) {
                try {
                    isGraphReset = Boolean.FALSE;
                    Calendar calendar = Calendar.getInstance();
                    // The month layout spans a whole month's length of days ending at the tab's
                    // end date: for a tab from the 1st to the 15th of a 30-day month, the window
                    // starts 29 days before the 15th. Labels go on every 7th day with blanks in
                    // between, and the axis is padded by 3 days.
                    if (currentTab >= 0 && currentTab < graphDateClassesForMonth.size()) {
                        firstDate = sdf.parse(graphDateClassesForMonth.get(currentTab).getStartDate());
                        lastDate = sdf.parse(graphDateClassesForMonth.get(currentTab).getEndDate());
                        calendar.setTime(firstDate);
                        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                        calendar.setTime(lastDate);
                        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - daysInMonth + 1);
                        firstDate = calendar.getTime();

                        milliSecond.addAll(GraphUtilities.generateDateLables(firstDate, lastDate,
                                31 * 24 * 60 * 60 * 1000L, difference));
                    }

                    String day_format = Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd") ? Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()) : Constants.DATE_FORMAT.substring(0, 5);
                    day_format = day_format.replace("yyyy", "yy");
                    format = new SimpleDateFormat(day_format, Locale.getDefault());

                    for (int i1 = 0; i1 < milliSecond.size(); i1++) {
                        if (i1 % 7 == 0) {
                            mRenderer.addXTextLabel(milliSecond.get(i1), format.format(new Date(milliSecond.get(i1))));
                        } else {
                            mRenderer.addXTextLabel(milliSecond.get(i1), "");
                        }
                        mGoalSleepSeries.add(i1, goal);
                    }
                    mRenderer.setXAxisMin(firstDate.getTime() - 3 * 24 * 60 * 60 * 1000L);
                    mRenderer.setXAxisMax(lastDate.getTime() + 3 * 24 * 60 * 60 * 1000L);

                    // The goal line extends three label steps beyond both ends.
                    mGoalSleepSeries.add(milliSecond.get(0) - (milliSecond.get(1) - milliSecond.get(0)) * 3,
                            goal);
                    mGoalSleepSeries.add(milliSecond.get(milliSecond.size() - 1) + (milliSecond.get(1) - milliSecond.get(0)) * 3,
                            goal);

                    for (long i1 : milliSecond) {
                        dataList.add(new SleepGraphData(i1, 0.0, 0.0, 0.0, 0.0));
                    }
                    stepSkipFromX = 6;
                    xGapCalculate = 0;
                } catch (Exception e) {
                    log.error("currentGraph is MONTH, setXAxisLabels() - ", e);
                }
            }
        } else if (currentGraph.equals("Year")) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());

            Date startdate = null, enddate = null;
            if (isGraphReset) {
                isGraphReset = Boolean.FALSE;
                Calendar calendar = Calendar.getInstance();

                try {
                    // Year layout: monthly labels from the tab start to the first day of the end
                    // month, an axis padded by 31 days, and a goal line two steps beyond both
                    // ends.
                    startdate = sdf.parse(graphDateClassesForYear.get(currentTab).getStartDate());
                    calendar.setTime(sdf.parse(graphDateClassesForYear.get(currentTab).getEndDate()));
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                    enddate = calendar.getTime();
                    milliseconds.addAll(GraphUtilities.generateDateLables(startdate, enddate,
                            31 * 24 * 60 * 60 * 1000L, difference));
                } catch (ParseException e) {
                    Log.e(TAG, "setXAxisLabels()", e);
                    log.error("setXAxisLabels() - ", e);
                }

                String yearDateFormat = GraphDatalistHelper.getYearFormat(0, 2, 0);

                format = new SimpleDateFormat(yearDateFormat, Locale.getDefault());
                for (int j1 = 0; j1 < milliseconds.size(); j1++) {
                    mRenderer.addXTextLabel(milliseconds.get(j1), format.format(new Date(milliseconds.get(j1))));
                    mGoalSleepSeries.add(j1, goal);
                }

                mRenderer.setXAxisMin(startdate.getTime() - 31 * 24 * 60 * 60 * 1000L);
                mRenderer.setXAxisMax(enddate.getTime() + 31 * 24 * 60 * 60 * 1000L);

                mGoalSleepSeries.add(milliseconds.get(0) - (milliseconds.get(1) - milliseconds.get(0)) * 2,
                        goal);
                mGoalSleepSeries.add(milliseconds.get(milliseconds.size() - 1) + (milliseconds.get(1) - milliseconds.get(0)) * 2,
                        goal);

                for (long i1 : milliseconds) {
                    dataList.add(new SleepGraphData(i1, 0.0, 0.0, 0.0, 0.0));
                }
                stepSkipFromX = 0;
                xGapCalculate = 0;
            }
        }
        // Zero numeric labels leave only the text labels added above.
        mRenderer.setXLabels(0);

        // dataList has rows only when a week, month or year layout was rebuilt above, so the JSON
        // is built only in those cases, which are also where format is set.
        if (dataList.size() > 0) {
            for (int j1 = 0; j1 < dataList.size(); j1++) {
                for (int k = 0; k < arrSleepGraphData.size(); k++) {
                    // Rows whose date equals a label timestamp take the real cumulative values.
                    if (dataList.get(j1).date == arrSleepGraphData.get(k).date) {
                        dataList.set(j1, new SleepGraphData(arrSleepGraphData.get(k).date, arrSleepGraphData.get(k).deepSleepValue,
                                arrSleepGraphData.get(k).lightSleepValue, arrSleepGraphData.get(k).veryLightSleepValue,
                                arrSleepGraphData.get(k).awakeValue));
                    }
                }
            }

            deepSleepGraphData = "";
            lightSleepGraphData = "";
            veryLightSleepGraphData = "";
            awakeGraphData = "";

            JSONArray deepSleepValueJSONArray = new JSONArray();
            JSONArray lightSleepValueJSONArray = new JSONArray();
            JSONArray veryLightSleepValueJSONArray = new JSONArray();
            JSONArray awakeValueJSONArray = new JSONArray();

            for (int j1 = 0; j1 < dataList.size(); j1++) {
                JSONObject deepSleepValueJSONObject = new JSONObject();
                JSONObject lightSleepValueJSONObject = new JSONObject();
                JSONObject veryLightSleepValueJSONObject = new JSONObject();
                JSONObject awakeValueJSONObject = new JSONObject();

                try {
                    deepSleepValueJSONObject.put("X", format.format(new Date(dataList.get(j1).date)));
                    // Yvalue carries the minutes as time text; zero becomes "00:00".
                    deepSleepValueJSONObject.put("Yvalue", dataList.get(j1).deepSleepValue == 0.0 ? "00:00" :
                            com.cydezo.util.Utilities.convertMinutesIntoTime((int) dataList.get(j1).deepSleepValue, true));
                    deepSleepValueJSONArray.put(deepSleepValueJSONObject);

                    lightSleepValueJSONObject.put("X", format.format(new Date(dataList.get(j1).date)));
                    lightSleepValueJSONObject.put("Yvalue", dataList.get(j1).lightSleepValue == 0.0 ? "00:00" :
                            com.cydezo.util.Utilities.convertMinutesIntoTime((int) dataList.get(j1).lightSleepValue, true));
                    lightSleepValueJSONArray.put(lightSleepValueJSONObject);

                    veryLightSleepValueJSONObject.put("X", format.format(new Date(dataList.get(j1).date)));
                    veryLightSleepValueJSONObject.put("Yvalue", dataList.get(j1).veryLightSleepValue == 0.0 ? "00:00" :
                            com.cydezo.util.Utilities.convertMinutesIntoTime((int) dataList.get(j1).veryLightSleepValue, true));
                    veryLightSleepValueJSONArray.put(veryLightSleepValueJSONObject);

                    awakeValueJSONObject.put("X", format.format(new Date(dataList.get(j1).date)));
                    awakeValueJSONObject.put("Yvalue", dataList.get(j1).awakeValue == 0.0 ? "00:00" :
                            com.cydezo.util.Utilities.convertMinutesIntoTime((int) dataList.get(j1).awakeValue, true));
                    awakeValueJSONArray.put(awakeValueJSONObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // org.json writes "/" as "\/" in toString; removing the backslashes keeps labels such
            // as dd/MM as typed.
            deepSleepGraphData = deepSleepValueJSONArray.toString().replace("\\", "");
            lightSleepGraphData = lightSleepValueJSONArray.toString().replace("\\", "");
            veryLightSleepGraphData = veryLightSleepValueJSONArray.toString().replace("\\", "");
            awakeGraphData = awakeValueJSONArray.toString().replace("\\", "");

            graphDataList = new ArrayList<GraphData>();

            try {
                // The order matches the colour list in setGraphViewProperty: awake, very light,
                // light, deep.
                graphDataList.add(new GraphData(new JSONArray(awakeGraphData)));
                graphDataList.add(new GraphData(new JSONArray(veryLightSleepGraphData)));
                graphDataList.add(new GraphData(new JSONArray(lightSleepGraphData)));
                graphDataList.add(new GraphData(new JSONArray(deepSleepGraphData)));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    // Graph Y axis values
    public void setYAxisLabels(ArrayList<SleepAverage> sleepAverages, String modeName)
    {

        // The y range covers every cumulative value plus 0 and the goal, so the goal always lies
        // inside it. Time text labels are then written, and the result is handed to
        // sleepGraphView.
        if(sleepAverages.size() > 0) {

            List<Double> dataPoints = new ArrayList<>();

            for (SleepAverage average : sleepAverages) {
               dataPoints.add(Double.valueOf(average.getDeepSleep()));
               dataPoints.add(Double.valueOf(average.getDeepSleep() + average.getLightSleep()));
               dataPoints.add(Double.valueOf(average.getLightSleep() + average.getDeepSleep() + average.getVeryLightSleep()));
               dataPoints.add(Double.valueOf(average.getDeepSleep() + average.getLightSleep() + average.getAwake() + average.getVeryLightSleep()));
           }

            dataPoints.add(Double.valueOf(0));
            dataPoints.add(Double.valueOf(goal));



            // Day mode (spinner index 0) drops the goal line, and the other modes need it back. A
            // renderer count of 4 means it was dropped earlier, so the dataset and renderers are
            // rebuilt in the initChart order.
            int global_spinnerSelectedIndex_sleep = spinnerSleepGraphMode.getSelectedItemPosition();

            if (global_spinnerSelectedIndex_sleep != 0) {

                dataPoints.add(Double.valueOf(0));
                dataPoints.add(Double.valueOf(goal));

                if (mRenderer.getSeriesRendererCount() == 4) {

                    mDataset.clear();

                    mRenderer.removeAllRenderers();

                    mDataset.addSeries(mGoalSleepSeries);
                    mRenderer.addSeriesRenderer(mGoalSleepSeriesRenderer);

                    mDataset.addSeries(mAwakeSeries);
                    mDataset.addSeries(mVeryLightSleepSeries);
                    mDataset.addSeries(mLightSleepSeries);
                    mDataset.addSeries(mDeepSleepSeries);

                    int[] colors = {getResources().getColor(R.color.sleep_graph_awake), getResources().getColor(R.color.sleep_graph_very_light), getResources().getColor(R.color.sleep_graph_light), getResources().getColor(R.color.sleep_graph_deep)};

                    for (int i = 0; i < 4; i++) {
                        XYSeriesRenderer renderer = new XYSeriesRenderer();
                        renderer.setColor(colors[i]);

                        mRenderer.addSeriesRenderer(renderer);

                    }
                }
            } else {
                mDataset.removeSeries(mGoalSleepSeries);
                mRenderer.removeSeriesRenderer(mGoalSleepSeriesRenderer);

            }

            // Y* values
            // Get min max value from corresponding dataset.
            double[] range = MathHelper.minmax(dataPoints);

            int[] yAxisMaxAndMinValues;
            // Returns the minimum, the maximum and the label gap for the range from 0 to the
            // largest value.
            yAxisMaxAndMinValues = SleepChartFragment.getYAxisMaxAndMinValues(0, (int) range[1]);

            int yAxisMin = yAxisMaxAndMinValues[0];
            int yAxisMax = yAxisMaxAndMinValues[1];
            int yAxisYGap = yAxisMaxAndMinValues[2];

            graphMinRange = Utilities.convertMinutesIntoTime(yAxisMin, true);
           graphMaxRange = Utilities.convertMinutesIntoTime((int) range[1], true);

           Utilities.convertMinutesIntoTime(yAxisYGap, true);

           // Calculating graphMaxRange: the hour of the largest value plus 4 (even) or 5 (odd)
           int hour;

           // Example: a largest value whose text has 9 before the colon is odd and gives "14:00";
           // one with 8 gives "12:00".
           String str = Utilities.convertMinutesIntoTime((int) range[1], true);
           int maxri = Integer.parseInt(str.split(":")[0]);
           hour = Integer.parseInt(graphMaxRange.split(":")[0]);
           if(hour%2==0)
               hour = maxri + 4;
           else
               hour = maxri + 5;

           graphMaxRange = Integer.toString(hour);
           graphMaxRange += ":00";


           graphYGap = 1;


           mRenderer.setYAxisMin(yAxisMin);
           mRenderer.setYAxisMax(yAxisMax);

           List<Double> yAxisYValues = SleepChartFragment.getLabels(yAxisMin, yAxisMax, yAxisYGap);

           // With 11 or more labels, the list first goes through GraphUtilities.removeOddLabels.
           if (yAxisYValues.size() >= 11) {

               List<Double> convertedYLabels  = GraphUtilities.removeOddLabels(yAxisYValues);

               mRenderer.clearYTextLabels();
               for (Double value : convertedYLabels) {

                   String convertedTimeDifference = Utilities.convertMinutesIntoTime((int) Math.round(value.doubleValue()), true);

                   mRenderer.addYTextLabel(value.doubleValue(), (convertedTimeDifference + "   "));

               }

           }
           else {
               mRenderer.clearYTextLabels();
               for (Double value : yAxisYValues) {

                   String convertedTimeDifference = Utilities.convertMinutesIntoTime((int) Math.round(value.doubleValue()), true);


                   mRenderer.addYTextLabel(value.doubleValue(), (convertedTimeDifference + "   "));

               }
           }

        }
        // setGraphViewProperty runs even for an empty list, using the ranges from the previous
        // call.
        mRenderer.setYLabels(0);
        setGraphViewProperty();

    }

   //----------------Y axis function ends here -----------------------

    // Check if footer button has to be visible.
    private void setFooterView() {

        // mSleepItems minus the two fixed rows is the number of loaded rows. With 50 of 73 loaded,
        // the load-more footer shows; at 73, the white filler shows instead.
        if (mSleepItems.size() - 2 < datalistTotalMeasurements) {

            mFooterButton.setVisibility(View.VISIBLE);
            mLayoutWhite.setVisibility(View.GONE);

        } else {

            mFooterButton.setVisibility(View.GONE);
            mLayoutWhite.setVisibility(View.VISIBLE);

        }
    }

    // Format using Date Format according to format settings. If passing Date format then Always pass 3 Params : example ("dd-MM-yyyy","","10-10-2020")
    private String getFormattedDate(String inputDateFormat, String outputDateFormat, String date) {


        String formattedDate = "";

        SimpleDateFormat format = new SimpleDateFormat(inputDateFormat,Locale.getDefault());

     try {

            // The output pattern comes from Constants.DATE_FORMAT as day and month without the
            // year: yyyy-MM-dd gives MM-dd, and other patterns give their first five characters. A
            // null or empty date, or a parse failure, gives an empty string.
            if ((date != null) && (!date.equals("")) && date.length() > 0) {

                Date dateObj = format.parse(date);

                String dateFormat = (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) ? Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()) : Constants.DATE_FORMAT.substring(0, 5);

                SimpleDateFormat inputFormat = new SimpleDateFormat(dateFormat,Locale.getDefault());

                formattedDate = inputFormat.format(dateObj);

            }

        } catch (ParseException e) {

            e.printStackTrace();

        }


        return formattedDate;

    }

    /**
     * Starts loading the table rows for the selected graph tab and rebuilds the chart for it. The
     * range comes from currentTab, which callers set beforehand; position is only stored as
     * lastSelectedTab. If the range list is shorter than currentTab, an empty range goes out, the
     * count task returns 0 and the table is cleared.
     */
    private void selectTab(int position) {

        GraphDateClass gdc = new GraphDateClass();

        // Get Selected Tab's Start and End Date
        if (currentGraphModeText.equals("Day")) {

            if ((graphDateClassesForDay != null) && (graphDateClassesForDay.size() > currentTab)) {
                gdc.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
                gdc.setEndDate(graphDateClassesForDay.get(currentTab).getEndDate());

            }
        } else if (currentGraphModeText.equals("Week")) {

            if ((graphDateClassesForWeek != null) && (graphDateClassesForWeek.size() > currentTab)) {
                gdc.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
                gdc.setEndDate(graphDateClassesForWeek.get(currentTab).getEndDate());

            }

        } else if (currentGraphModeText.equals("MONTH")) {

            if ((graphDateClassesForMonth != null) && (graphDateClassesForMonth.size() > currentTab)) {
                gdc.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
                gdc.setEndDate(graphDateClassesForMonth.get(currentTab).getEndDate());

            }
        } else if (currentGraphModeText.equals("Year")) {

            if ((graphDateClassesForYear != null) && (graphDateClassesForYear.size() > currentTab)) {
                gdc.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());
                gdc.setEndDate(graphDateClassesForYear.get(currentTab).getEndDate());
            }
        }

        new FetchCountOfSleepMeasurementTaskForDatalistByDate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gdc);

        lastSelectedTab = position;
        isGraphReset = true;
        fillData();

    }

    /**
     * Request code 1029 clears the app cache through Utilities.deleteCache; other codes are only
     * logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

       Log.d(TAG, "SleepFragmentNew :: onActivityResult :RequestCode : " + requestCode + "  ::  ResultCode : " + resultCode);
        log.debug(TAG + "SleepFragmentNew :: onActivityResult ");

        if(requestCode == 1029)
        {
            Utilities.deleteCache(getActivity());
        }
    }

    /**
     * Shows the connection strip only when Utilities.isASDevices() holds. A connected device shows
     * either the syncing text of the first device type with a sync flag or a connected label;
     * otherwise the last connection time from preferences is shown.
     */
    private void setConnectionStatus() {

        if (connectionStatusLayout != null && Utilities.isASDevices()) {
            connectionStatusLayout.setVisibility(View.VISIBLE);

            // Java groups this as: (the preference is true and ScannerService or
            // ScannerServiceSAS82 is connected) or ScannerServiceSAS87 is connected or
            // ScannerServiceSAS88 is connected.
            if (sharedPreferences.getBoolean("ConnectionStatusActivitySensor", false)&&
                    (ScannerService.AnalogWatchConnected || ScannerServiceSAS82.AnalogWatchConnected)||
                    ScannerServiceSAS87.AnalogWatchConnected || ScannerServiceSAS88.AnalogWatchConnected) {

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        if (BleConstants.isSAS80DataSync) {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS80_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS82DataSync) {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS82_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS87DataSync) {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS87_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS88DataSync) {
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS88_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else {
                            tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.GONE);
                            tvLastConnectedDeviceTimestamp.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
                        }
                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.normal_value_indicator_dot);


                    }
                });

            } else {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                        tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);

                        tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected) + ":");

                        progressBarLayout.setVisibility(View.GONE);
                        // A missing preference gives time 0, which is formatted like any other
                        // timestamp.
                        String lastsyncTime = Utilities.getFormattedConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStampActivitySensor", 0)));
                        tvLastConnectedDeviceTimestamp.setText(" " + lastsyncTime);
                        imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);


                    }
                });

            }
        } else {
            connectionStatusLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Bus handler for connection changes. On connect it shows the connected controls and, 50 ms
     * later, refreshes the chart and the footer. On disconnect it shows the transfer overlay, a
     * syncing text or the last-connected time, depending on the sync and transfer flags.
     */
    @Subscribe
    public void onActivitySensorConnectionStatus(ActivitySensorConnectionStatus activitySensorConnectionStatus) {

        if (getActivity() != null && isAdded()) {
            if (activitySensorConnectionStatus.getActivitySensorConnectionStatus()) {
                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(() -> {

                        if (connectionStatusLayout != null && Utilities.isASDevices()) {
                            connectionStatusLayout.setVisibility(View.VISIBLE);
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);

                        } else {
                            connectionStatusLayout.setVisibility(View.GONE);
                        }

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                fillData();
                                setFooterView();

                            }
                        }, 50);
                        //Sleep page data will be refreshed here

                    });
                }

            } else {
                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(() -> {
                        connectionStatusLayout.setVisibility((connectionStatusLayout != null && Utilities.isASDevices()) ? View.VISIBLE : View.GONE);
                        if (Constants.isBackgroundDataTrasnferSAS80 || Constants.isBackgroundDataTrasnferSAS82 || Constants.isBackgroundDataTrasnferSAS87 || Constants.isBackgroundDataTrasnferSAS88) {

                            progressBarLayout.setVisibility(View.VISIBLE);

                            if (Constants.isBackgroundDataTrasnferSAS80) {
                                String loadingMsg = getResources().getString(R.string.dialog_activitySync_msg);
                                tv_progress_circle.setText(loadingMsg);
                            } else if (Constants.isBackgroundDataTrasnferSAS82) {
                                String loadingMsg = getResources().getString(R.string.dialog_activitySync_msg);
                                tv_progress_circle.setText(loadingMsg);
                            } else if (Constants.isBackgroundDataTrasnferSAS87) {
                                String loadingMsg = getResources().getString(R.string.dialog_activitySync_msg);
                                tv_progress_circle.setText(loadingMsg);
                            } else if (Constants.isBackgroundDataTrasnferSAS88) {
                                String loadingMsg = getResources().getString(R.string.dialog_activitySync_msg);
                                tv_progress_circle.setText(loadingMsg);
                            }
                        } else {
                            progressBarLayout.setVisibility(View.GONE);
                        }
                        // A sync flag takes precedence over the connection flags: the first device
                        // type that is syncing shows its text and hides the timestamp.
                        if (BleConstants.isSAS80DataSync) {
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS80_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS82DataSync) {
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS82_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS87DataSync) {
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS87_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else if (BleConstants.isSAS88DataSync) {
                            llSASFixConnection.setVisibility(View.GONE);
                            llSASConnected.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
                            tvLastConnectedDeviceText.setText(getResources().getString(R.string.SAS88_syncronizing));
                            tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
                        } else {
                            tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);
                            if (ScannerService.AnalogWatchConnected || ScannerServiceSAS82.AnalogWatchConnected ||
                                ScannerServiceSAS87.AnalogWatchConnected || ScannerServiceSAS88.AnalogWatchConnected) {
                                llSASFixConnection.setVisibility(View.GONE);
                                llSASConnected.setVisibility(View.VISIBLE);
                                tvLastConnectedDeviceText.setVisibility(View.GONE);
                                tvLastConnectedDeviceTimestamp.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));

                            } else {
                                llSASFixConnection.setVisibility(View.VISIBLE);
                                llSASConnected.setVisibility(View.GONE);
                                tvLastConnectedDeviceText.setVisibility(View.VISIBLE);

                                tvLastConnectedDeviceText.setText(getResources().getString(R.string.last_connected) + ":");

                                progressBarLayout.setVisibility(View.GONE);
                                String lastsyncTime = Utilities.getFormattedConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStampActivitySensor", 0)));
                                tvLastConnectedDeviceTimestamp.setText(" " + lastsyncTime);
                                imgLastConnectedDeviceIndicator.setImageResource(R.drawable.veryhigh_value_indicator_dot);

                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Asks for confirmation, then starts a time set and data sync for the connected device type.
     * Only the first matching branch runs, in the order all four, SAS80, SAS82, SAS87, SAS88. If
     * any branch ran, the graph data, graph tabs and table rows are cleared and a connected status
     * event is posted, which this fragment's own subscriber, while registered, turns into a
     * refresh 50 ms later.
     */
    private void syncDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(com.dalnenor.bleapi.R.string.app_name);
        alertDialogBuilder.setMessage(R.string.sync_lbl_msg);
        alertDialogBuilder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                boolean showSleepScreen = false;
                // The all-connected branch sets the sync and transfer flags of SAS80, SAS82 and
                // SAS87, starts SAS82_setTime, and leaves SAS88 to checkAndStartSAS88DataSync.
                if (ScannerService.AnalogWatchConnected && ScannerServiceSAS82.AnalogWatchConnected && ScannerServiceSAS87.AnalogWatchConnected && ScannerServiceSAS88.AnalogWatchConnected) {
                    BleConstants.isSAS80DataSync = true;
                    BleConstants.isSAS82DataSync = true;
                    BleConstants.isSAS87DataSync = true;
                    Constants.isBackgroundDataTrasnferSAS80 = true;
                    Constants.isBackgroundDataTrasnferSAS82 = true;
                    Constants.isBackgroundDataTrasnferSAS87 = true;
                    showSleepScreen = true;
                    new SAS82_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    checkAndStartSAS88DataSync("syncDialog - ok (all SASxx connected)");
                } else if (ScannerService.AnalogWatchConnected) {
                    BleConstants.isSAS80DataSync = true;
                    Constants.isBackgroundDataTrasnferSAS80 = true;
                    showSleepScreen = true;
                    new SAS80_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (ScannerServiceSAS82.AnalogWatchConnected) {
                    BleConstants.isSAS82DataSync = true;
                    Constants.isBackgroundDataTrasnferSAS82 = true;
                    showSleepScreen = true;
                    new SAS82_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (ScannerServiceSAS87.AnalogWatchConnected) {
                    BleConstants.isSAS87DataSync = true;
                    Constants.isBackgroundDataTrasnferSAS87 = true;
                    showSleepScreen = true;
                    new SAS87_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (ScannerServiceSAS88.AnalogWatchConnected) {
                    showSleepScreen = true;
                    checkAndStartSAS88DataSync("syncDialog - ok (only SAS88 connected)");
                }

                // Clears what the coming sync will replace, so the screen does not show stale
                // graph data or rows meanwhile.
                if (showSleepScreen) {
                    if (graphDataList != null) {
                        graphDataList.clear();
                    }
                    if (graphDatas != null) {
                        graphDatas.clear();
                    }
                    if (mTabLayout != null) {
                        mTabLayout.removeAllTabs();
                    }
                    clearSleepItems();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    BleApi.getNotificationInstance().post(new ActivitySensorConnectionStatus(true));
                }
            }
        });
        alertDialogBuilder.setNegativeButton(com.obbetia.connect.healthmanager.data.R.string.Btn_Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /* SAS88 btle set time */

    private class SAS88_setTime extends AsyncTask<Void, Void, Void> {
        /**
         * The intent is cleared before each run and built again in the background step.
         */
        @Override
        protected void onPreExecute() {
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The service is started only on API 18 and later; on earlier versions only a log line
            // is written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                WatchService = new Intent(getActivity(), ScannerServiceSAS88.class);
                WatchService.putExtra("SAS88_setTime", true);
                if (WatchService != null) {
                    getActivity().startService(WatchService);
                }
            } else {
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }


        Intent WatchService = null;
    }

    /**
     * Starts SAS88_setTime only when no SAS88 transfer or sync is flagged, then sets the sync flag
     * in either case, so a second call made before the flags are cleared starts nothing. The
     * origin text goes to the detailed log.
     */
    private void checkAndStartSAS88DataSync(String origin) {
        addLog(String.format("%s checkAndStartSAS88DataSync - SAS88 is connected but data sync not started - isBackgroundDataTrasnferSAS88:%s, isSAS88DataSync:%s", origin, Constants.isBackgroundDataTrasnferSAS88, BleConstants.isSAS88DataSync));
        if (!Constants.isBackgroundDataTrasnferSAS88 && !BleConstants.isSAS88DataSync) {
            new SAS88_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        BleConstants.isSAS88DataSync = true;
    }

    private void generateSleepTimelineTab() {
        new SleepTimelineTabTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void loadTimelineChart() {
        initTimeLineChart();
        setTimelineRenderingStyle();
    }

    /**
     * Timeline series order: the fake bars at 0, then awake, very light, light and deep. Renderers
     * are added in the same order, so each series gets its own colour.
     */
    private void initTimeLineChart() {
        mDatasetTimeline = new XYMultipleSeriesDataset();
        mDeepSleepSeriesTimeline = new TimeSeries("DeepSleep");
        mVeryLightSleepSeriesTimeline = new TimeSeries("VeryLightSleep");
        mLightSleepSeriesTimeline = new TimeSeries("LightSleep");
        mAwakeSeriesTimeline = new TimeSeries("Awake");
        mFakeSeriesTimeline = new TimeSeries("Fake");
        mRendererTimeline = new XYMultipleSeriesRenderer();
        mDatasetTimeline.addSeries(mFakeSeriesTimeline);
        mDatasetTimeline.addSeries(mAwakeSeriesTimeline);
        mDatasetTimeline.addSeries(mVeryLightSleepSeriesTimeline);
        mDatasetTimeline.addSeries(mLightSleepSeriesTimeline);
        mDatasetTimeline.addSeries(mDeepSleepSeriesTimeline);

        int[] colors = new int[]{getResources().getColor(R.color.sleep_graph_fake_bar), getResources().getColor(R.color.sleep_graph_awake), getResources().getColor(R.color.sleep_graph_very_light), getResources().getColor(R.color.sleep_graph_light), getResources().getColor(R.color.sleep_graph_deep)};
        for (int color : colors) {
            XYSeriesRenderer renderTimeline = new XYSeriesRenderer();
            renderTimeline.setColor(color);
            mRendererTimeline.addSeriesRenderer(renderTimeline);
        }
    }

    /**
     * Styles the timeline chart like the main chart, plus a bottom margin and a y label padding
     * scaled by this screen's factor.
     */
    private void setTimelineRenderingStyle() {
        mRendererTimeline.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white));
        mRendererTimeline.setMarginsColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white));
        mRendererTimeline.setGridColor(getResources().getColor(R.color.graph_grid));
        mRendererTimeline.setShowCustomTextGridY(true);
        mRendererTimeline.setAntialiasing(true);
        mRendererTimeline.setPanEnabled(false, false);
        mRendererTimeline.setZoomEnabled(false, false);
        mRendererTimeline.setZoomButtonsVisible(false);
        mRendererTimeline.setXLabelsColor(getResources().getColor(R.color.graph_axis_text));
        mRendererTimeline.setYLabelsColor(0, getResources().getColor(R.color.graph_axis_text));
        mRendererTimeline.setLabelsColor(getResources().getColor(R.color.graph_axis_text));
        mRendererTimeline.setXLabelsAlign(Paint.Align.CENTER);
        mRendererTimeline.setYLabelsAlign(Paint.Align.LEFT);
        mRendererTimeline.setBarSpacing(0.0);
        // Starts at 5 pixels per unit of the global factor until setTimelineXAxisLabels sets a
        // width from the bar count.
        mRendererTimeline.setBarWidth((float) (Constants.multiplicationFactor * 5.0)); // bar width
        mRendererTimeline.setInScroll(true);
        mRendererTimeline.setShowLegend(false);
        mRendererTimeline.setLabelsTextSize(multiplicationFactor * 10.0f);

        mRendererTimeline.setShowTickMarks(false);
        mRendererTimeline.setYLabelsVerticalPadding(-2.0f * multiplicationFactor);
        if (Constants.multiplicationFactor == 1) {
            mRendererTimeline.setMargins(new int[]{(int) (10.0f * multiplicationFactor), (int) (40.0f * multiplicationFactor), (int) (11.0f * multiplicationFactor), 0});
        } else {
            mRendererTimeline.setMargins(new int[]{((int) (15.0f * multiplicationFactor)), (int) (40.0f * multiplicationFactor), (int) (11.0f * multiplicationFactor), 0});
        }
        mRendererTimeline.setYLabelsPadding(multiplicationFactor * 48.0f);
        mRendererTimeline.setShowAlternateLines(true);
        mRendererTimeline.setAlternateLineHeight(multiplicationFactor * 20.0f);
        mRendererTimeline.setAlternateLabelBackgroundColor(getResources().getColor(R.color.graph_alternate_line));
    }

    /**
     * Draws the night with dayId when timeline ranges exist; when there are none, it clears all
     * timeline series and repaints an empty chart.
     */
    private void loadTimelineChartData(int dayId) {
        if (sleepTimelineDetails != null && sleepTimelineDetails.size() > 0) {
            if (timelineTabPosition <= sleepTimelineDetails.size()) {
                fillTimelineData(dayId);
                mChartTimeline.repaint();
            }
        } else {
            mDeepSleepSeriesTimeline.clear();
            mLightSleepSeriesTimeline.clear();
            mVeryLightSleepSeriesTimeline.clear();
            mAwakeSeriesTimeline.clear();
            mFakeSeriesTimeline.clear();
            mChartTimeline.repaint();
        }
    }

    /**
     * Queries one night's details on the calling thread, clears the five timeline series and
     * refills them. With no details it only shows the no-data text, leaving the previous axis
     * labels in place.
     */
    private void fillTimelineData(int dayId) {
        ArrayList<SleepDetails> sleepDetailList = mSleepDataHelper.selectSleepDetails(dayId);

        mDeepSleepSeriesTimeline.clear();
        mLightSleepSeriesTimeline.clear();
        mVeryLightSleepSeriesTimeline.clear();
        mAwakeSeriesTimeline.clear();
        mFakeSeriesTimeline.clear();

        if (sleepDetailList.size() > 0) {
            tvNoDataTimeline.setVisibility(View.INVISIBLE);
            setTimelineXAxisLabels(sleepDetailList);
            setTimelineYAxisLabels();
        } else {
            tvNoDataTimeline.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns a night's details into stacked timeline bars and hour labels. Each detail becomes a
     * bar at its time with a height of 1 to 4 by sleep mode. Fake bars of height 1 fill 10-minute
     * steps before the first detail within its hour, between details, and after the last one up to
     * minute 50. The axis runs from the start hour to at least eight hours later, padded by one or
     * two hours.
     */
    private void setTimelineXAxisLabels(ArrayList<SleepDetails> sleepDetailList) {
        if (sleepDetailList.size() > 0) {
            Date startDate = null, endDate = null;
            mRendererTimeline.clearXTextLabels();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            int index = 0, fakeTimeLabelCount = 0;
            Calendar calendar = null;
            Calendar fakeCalendar = Calendar.getInstance();
            // Pad the start of the first hour with fake bars in 10 minute steps
            try {
                Date date = sdf.parse(sleepDetailList.get(0).getDatetime());
                fakeCalendar.setTime(date);
                // Example: a first detail at 23:37 gives 3 steps and fake bars at 23:27, 23:17 and
                // 23:07.
                int counter = fakeCalendar.get(Calendar.MINUTE) / 10;
                while (counter > 0) {
                    fakeCalendar.set(Calendar.MINUTE, fakeCalendar.get(Calendar.MINUTE) - 10);
                    mFakeSeriesTimeline.add(fakeCalendar.getTime(), 1.0);
                    counter--;
                    fakeTimeLabelCount++;
                }
            } catch (Exception e) {
                Log.e(TAG, "setXAxisLabels()", e);
                log.error("setXAxisLabels() - ", e);
            }

            for (SleepDetails sladdl : sleepDetailList) {
                try {
                    Date date = sdf.parse(sladdl.getDatetime());
                    if (index == 0) {
                        startDate = date;
                    }
                    if (index == (sleepDetailList.size() - 1)) {
                        endDate = date;
                    }

                    // Fill gaps between consecutive entries with fake bars
                    if (calendar != null) {
                        // Example: after a detail at 23:40, a next detail at 00:10 adds fake bars
                        // at 23:50 and 00:00.
                        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 10);

                        long endMilli = date.getTime();

                        while (calendar.getTimeInMillis() < endMilli) {
                            mFakeSeriesTimeline.add(calendar.getTime(), 1.0);
                            fakeTimeLabelCount++;
                            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 10);
                        }
                    } else {
                        // The first detail only creates the calendar; there is no gap to fill
                        // before it.
                        calendar = Calendar.getInstance();
                    }

                    // The heights put the modes on levels, deep 1, light 2, very light 3 and awake
                    // 4, matching the 0 to 4 y range.
                    if (sladdl.getSleepMode() == SleepType.DEEPSLEEP.getValue()) {
                        mDeepSleepSeriesTimeline.add(date, 1d);
                    } else if (sladdl.getSleepMode() == SleepType.LIGHTSLEEP.getValue()) {
                        mLightSleepSeriesTimeline.add(date, 2d);
                    } else if (sladdl.getSleepMode() == SleepType.VERYLIGHTSLEEP.getValue()) {
                        mVeryLightSleepSeriesTimeline.add(date, 3d);

                    } else if (sladdl.getSleepMode() == SleepType.AWAKE.getValue()) {
                        mAwakeSeriesTimeline.add(date, 4d);
                    }

                    calendar.setTime(date);
                } catch (Exception e) {
                    Log.e(TAG, "setTimelineXAxisLabels()", e);
                    log.error("setTimelineXAxisLabels() - ", e);
                }

                index++;
            }

            if (sleepDetailList.size() > 0) {
                Calendar lastItemCal = Calendar.getInstance();
                lastItemCal.setTime(endDate);
                // Example: a last detail at 06:20 adds fake bars at 06:30, 06:40 and 06:50, and
                // the axis end becomes 06:50; a last detail at minute 50 or later adds none.
                int index1 = lastItemCal.get(Calendar.MINUTE) / 10;
                while (index1 < 5) {
                    lastItemCal.set(Calendar.MINUTE, lastItemCal.get(Calendar.MINUTE) + 10);
                    mFakeSeriesTimeline.add(lastItemCal.getTime(), 1.0);
                    fakeTimeLabelCount++;
                    index1++;
                }
                endDate = lastItemCal.getTime();
            }

            Calendar startCal = Calendar.getInstance(), endCal = Calendar.getInstance();

            startCal.setTime(startDate);
            // The axis starts on the full hour of the first detail. The end moves 10 minutes
            // forward when it is not on the hour, so 06:50 becomes 07:00.
            startCal.set(Calendar.MINUTE, 0);
            startCal.set(Calendar.MILLISECOND, 0);
            Date newStartDate = startCal.getTime();

            endCal.setTime(endDate);
            if (endCal.get(Calendar.MINUTE) > 0) {
                endCal.set(Calendar.MINUTE, endCal.get(Calendar.MINUTE) + 10);
                endCal.set(Calendar.MILLISECOND, 0);
            }
            endCal.getTime();

            long diff = endCal.getTimeInMillis() - startCal.getTimeInMillis();

            // Show at least eight hours
            if (diff < 28800000L) {
                // Example: a 6-hour span adds 480 - 360 = 120 minutes to the end.
                int x = ((8 * 60) - ((int) diff / 60000));
                endCal.set(Calendar.MINUTE, endCal.get(Calendar.MINUTE) + x);
            }

            SimpleDateFormat sdfNew = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

            startCal.setTime(newStartDate);
            ArrayList<Date> dateList = new ArrayList<Date>();

            // One entry per hour from the start hour to the end, so 23:00 to 07:00 gives 9
            // entries.
            while (startCal.getTimeInMillis() <= endCal.getTimeInMillis()) {
                dateList.add(startCal.getTime());
                startCal.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY) + 1);
            }

            for (int i = 0; i < dateList.size(); i++) {
                // Labels thin out as the night gets longer: under 13 hours every 2nd hour, 13 to
                // 18 every 3rd, beyond that every 4th, and the rest are blank. With 9 entries,
                // 23:00, 01:00, 03:00, 05:00 and 07:00 are shown.
                if (i % 2 == 0 && dateList.size() < 13) {
                    mRendererTimeline.addXTextLabel(dateList.get(i).getTime(), sdfNew.format(dateList.get(i)));
                } else if ((i % 3 == 0) && dateList.size() > 12 && dateList.size() < 19) {
                    mRendererTimeline.addXTextLabel(dateList.get(i).getTime(), sdfNew.format(dateList.get(i)));
                } else if ((i % 4 == 0) && dateList.size() > 18) {
                    mRendererTimeline.addXTextLabel(dateList.get(i).getTime(), sdfNew.format(dateList.get(i)));
                } else {
                    mRendererTimeline.addXTextLabel(dateList.get(i).getTime(), "");
                }
            }

            startCal.setTime(newStartDate);
            int x = 0;
            // Under 20 hours the axis gets one hour of padding on each side, otherwise two; x
            // counts the padding hours for the slot count.
            if (dateList.size() < 20) {
                startCal.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY) - 1);
                mRendererTimeline.setXAxisMin(startCal.getTimeInMillis());
                x = 1;
            } else {
                startCal.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY) - 2);
                mRendererTimeline.setXAxisMin(startCal.getTimeInMillis());
                x = 2;
            }

            if (dateList.size() < 20) {
                endCal.set(Calendar.HOUR_OF_DAY, endCal.get(Calendar.HOUR_OF_DAY) + 1);
                mRendererTimeline.setXAxisMax(endCal.getTimeInMillis());
                x++;
            } else {
                endCal.set(Calendar.HOUR_OF_DAY, endCal.get(Calendar.HOUR_OF_DAY) + 2);
                mRendererTimeline.setXAxisMax(endCal.getTimeInMillis());
                x = x + 2;
            }

            barWidth = graphLayoutSleepTimeLine.getMeasuredWidth();

            // Bar slots are one per 10 minutes, 6 per hour, over the hours shown plus the padding:
            // 9 entries and 2 padding hours give (8 + 2) × 6 = 60.
            int barSpace = ((dateList.size() - 1) + x) * 6;

            // Factors up to 1.0, and from 1.5 to below 2.0, size the bars with GraphDatalistHelper
            // from the number of detail and fake bars. Any other factor spreads 85 % of the layout
            // width over the slots, so 1000 px over 60 slots gives about 14 px.
            if (multiplicationFactor <= 1.0f && multiplicationFactor < 1.5) { // normal
                float barWidth = GraphDatalistHelper.setTimelineBarWidth((sleepDetailList.size() + fakeTimeLabelCount), this.barWidth, multiplicationFactor);
                mRendererTimeline.setBarWidth(barWidth);
            } else if (multiplicationFactor >= 1.5 && multiplicationFactor < 2.0f) { // large
                float barWidth = GraphDatalistHelper.setTimelineBarWidth((sleepDetailList.size() + fakeTimeLabelCount), this.barWidth, multiplicationFactor);
                mRendererTimeline.setBarWidth(barWidth);
            } else {
                double usableWidth = barWidth * 0.85;
                mRendererTimeline.setBarWidth((float) usableWidth / barSpace);
            }

            mRendererTimeline.setXLabels(0);
        }
    }

    /**
     * Fixes the y range to the mode levels 0 to 4 and writes a blank text label at each level, one
     * for each bar height.
     */
    private void setTimelineYAxisLabels() {
        mRendererTimeline.setYAxisMin(0.0);
        mRendererTimeline.setYAxisMax(4.0);

        mRendererTimeline.setYLabelsAlign(Paint.Align.RIGHT);
        mRendererTimeline.setYLabelsVerticalPadding(-3 * multiplicationFactor);
        if (multiplicationFactor == 1) {
            mRendererTimeline.setYLabelsPadding(-4 * multiplicationFactor);
        } else {
            mRendererTimeline.setYLabelsPadding(-5 * multiplicationFactor);
        }

        mRendererTimeline.addYTextLabel(0, "");
        mRendererTimeline.addYTextLabel(1, " ");
        mRendererTimeline.addYTextLabel(2, " ");
        mRendererTimeline.addYTextLabel(3, " ");
        mRendererTimeline.addYTextLabel(4, " ");
        mRendererTimeline.setYLabels(0);
    }

    /*
     * Reloads the sleep data after an activity sensor transfer
     */
    @Subscribe
    public void onAS80DataTransferFinish(ActivitySensorDataTransfered event) {
        // Bus handler after a device transfer. With stored records, it reloads the overview list,
        // the graph ranges, the current timeline night and the timeline tabs. With none, it clears
        // every list, series and tab and shows the empty overview.
        if (getActivity() != null && isAdded()) {
            requestFrom = Enumeration.DataRequestedFrom.OVERVIEW.getValue();
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            strLastTimestamp = mSleepDataHelper.getLastSleepMeasurementTimestamp();
            noOfMeasurements = mSleepDataHelper.getMeasurementsCount();

            if (strLastTimestamp != null && !strLastTimestamp.equals("") && noOfMeasurements != 0) {

                // Records already loaded: reload everything from the oldest loaded date to the end
                // of the newest stored day, without a row limit, remembering the shown night's id.
                if (mSleepMeasurementList != null && mSleepMeasurementList.size() > 0) {

                    String previousTimeStamp = mSleepMeasurementList.get(mSleepMeasurementList.size() - 1).getDate();
                    overViewCurrentMeasurementId = mSleepMeasurementList.get(currentPosition).getSleepMasterId();

                    // Fetch records between previous date and current date
                    GraphDateClass gc = new GraphDateClass();

                    try {

                        Date date;
                        date = dateFormat.parse(previousTimeStamp);
                        calendar.setTime(date);
                        gc.setStartDate(dateFormat.format(calendar.getTime()));
                        date = dateFormat.parse(strLastTimestamp);
                        calendar.setTime(date);
                        calendar.setTime(GraphDatalistHelper
                                .getMaximumOfDay(calendar.getTime()));
                        gc.setEndDate(dateFormat.format(calendar.getTime()));

                        new FetchSleepMeasurementTaskBetweenDates().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gc);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // Fetch last 50 measurements
                    MeasurementParam param = new MeasurementParam();
                    // Nothing loaded: fetch the 50 newest records up to the end of the newest
                    // stored day.
                    param.setId(-1);
                    param.setLimit(50);
                    try {
                        Date date = dateFormat.parse(strLastTimestamp);
                        calendar.setTime(date);
                        calendar.setTime(GraphDatalistHelper
                                .getMaximumOfDay(calendar.getTime()));
                        param.setMeasurementDate(dateFormat.format(calendar.getTime()));
                        new FetchSleepMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Marks the graph rebuild as an update, so the selected graph tab is kept.
                isRecordUpdatedForGraphAndDatalist = true;
                new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);

                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fillTimelineData(masterId);
                        }
                    });
                }

                new SleepTimelineTabTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                // No stored records remain: every list, range set and series is emptied before the
                // views are reset on the UI thread.
                mSleepMeasurementList.clear();
                sleepTimelineDetails.clear();
                clearSleepItems();
                graphDateClassesForDay.clear();
                graphDateClassesForMonth.clear();
                graphDateClassesForWeek.clear();
                graphDateClassesForYear.clear();

                mDeepSleepSeries.clear();
                mVeryLightSleepSeries.clear();
                mLightSleepSeries.clear();
                mAwakeSeries.clear();
                mGoalSleepSeries.clear();


                mDeepSleepSeriesTimeline.clear();
                mVeryLightSleepSeriesTimeline.clear();
                mLightSleepSeriesTimeline.clear();
                mAwakeSeriesTimeline.clear();
                mFakeSeriesTimeline.clear();

                if (getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideTextViewForNoData();
                            mAdapter.notifyDataSetChanged();
                            mTabLayout.removeAllTabs();
                            mTabLayoutTimeline.removeAllTabs();
                            mChartTimeline.repaint();
                            mChart.repaint();
                        }
                    });

                }
            }
        }
    }


    /*
     * Reloads the sleep data and refreshes the views after data or settings changes
     */
    @Subscribe
    public void onOverviewDataUpdate(final OverviewDataUpdateEvent event) {
        Log.d("TTT", "Sleep data -> " + event.isSleepDataUpdated());
        // Passes the event to the host activity, then reloads the sleep data if it changed and
        // refreshes labels, tab texts and dates if settings changed.
        if (getActivity() != null && isAdded()) {
            ((TabbedActivity) getActivity()).updateOverViewForDataUpdate(event);
            if (event.isSleepDataUpdated()) {
                requestFrom = Enumeration.DataRequestedFrom.OVERVIEW.getValue();
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                strLastTimestamp = mSleepDataHelper.getLastSleepMeasurementTimestamp();
                noOfMeasurements = mSleepDataHelper.getMeasurementsCount();

                // Same reload as after a transfer, except that the timeline tab task is marked as
                // an update so it keeps the current tab, and the timeline chart is repainted right
                // away.
                if (strLastTimestamp != null && !strLastTimestamp.equals("") && noOfMeasurements != 0) {

                    if (mSleepMeasurementList != null && mSleepMeasurementList.size() > 0) {

                        String previousTimeStamp = mSleepMeasurementList.get(mSleepMeasurementList.size() - 1).getDate();
                        overViewCurrentMeasurementId = mSleepMeasurementList.get(currentPosition).getSleepMasterId();

                        // Fetch records between previous date and current date
                        GraphDateClass gc = new GraphDateClass();

                        try {

                            Date date;
                            date = dateFormat.parse(previousTimeStamp);
                            calendar.setTime(date);
                            gc.setStartDate(dateFormat.format(calendar.getTime()));
                            date = dateFormat.parse(strLastTimestamp);
                            calendar.setTime(date);
                            calendar.setTime(GraphDatalistHelper
                                    .getMaximumOfDay(calendar.getTime()));
                            gc.setEndDate(dateFormat.format(calendar.getTime()));

                            new FetchSleepMeasurementTaskBetweenDates().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gc);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        // Fetch last 50 measurements
                        MeasurementParam param = new MeasurementParam();
                        param.setId(-1);
                        param.setLimit(50);
                        try {
                            Date date = dateFormat.parse(strLastTimestamp);
                            calendar.setTime(date);
                            calendar.setTime(GraphDatalistHelper
                                    .getMaximumOfDay(calendar.getTime()));
                            param.setMeasurementDate(dateFormat.format(calendar.getTime()));
                            new FetchSleepMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    isRecordUpdatedForGraphAndDatalist = true;
                    new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);

                    if (getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fillTimelineData(masterId);
                                mChartTimeline.repaint();
                            }
                        });
                    }

                    isTimelineRecordUpdated = true;
                    new SleepTimelineTabTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    mSleepMeasurementList.clear();
                    sleepTimelineDetails.clear();
                    clearSleepItems();
                    graphDateClassesForDay.clear();
                    graphDateClassesForMonth.clear();
                    graphDateClassesForWeek.clear();
                    graphDateClassesForYear.clear();

                    mAwakeSeries.clear();
                    mDeepSleepSeries.clear();
                    mLightSleepSeries.clear();
                    mVeryLightSleepSeries.clear();
                    mGoalSleepSeries.clear();

                    mDeepSleepSeriesTimeline.clear();
                    mVeryLightSleepSeriesTimeline.clear();
                    mLightSleepSeriesTimeline.clear();
                    mAwakeSeriesTimeline.clear();
                    mFakeSeriesTimeline.clear();

                    if (getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideTextViewForNoData();
                                mAdapter.notifyDataSetChanged();
                                mTabLayout.removeAllTabs();
                                mTabLayoutTimeline.removeAllTabs();
                                mChart.repaint();
                                mChartTimeline.repaint();
                            }
                        });

                    }
                }
            }

            if (event.isSettingsUpdated()) {
                boolean isLanguageUpdated = false;
                boolean isDataUpdated = false;

                // A language change rewrites every caption and the spinner labels; the flag is
                // consumed here.
                if (Constants.isLanguageChanged) {

                    if (getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateViewForOverview();
                                updateViewForGraph();
                                updateViewForDataList();
                                updateViewForStickyHeader();
                                if (tvNoDataTimeline != null) {
                                    tvNoDataTimeline.setText(com.obbetia.connect.healthmanager.core.R.string.Sleep_Time_Line_NoData);
                                }
                            }
                        });

                    }

                    Constants.isLanguageChanged = false;
                    isLanguageUpdated = true;
                }

                if (Constants.isDateFormatChanged) {

                    if (getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Tabs were added from the helper's last range to its first, so
                                // tab i gets the label at size - 1 - i.
                                if (mTabLayout != null && mTabLayout.getTabCount() > 0) {
                                    ArrayList<String> sleepDates = mSleepDataHelper.getSleepDates(Constants.USER_ID);
                                    ArrayList<GraphDateClass> tabLabels = new ArrayList<>();
                                    if (currentGraphModeText.equals("Day")) {
                                        tabLabels = GraphDatalistHelper.generateTabLabelsForRecords(
                                                currentGraphModeText,
                                                graphDateClassesForDay.get(0).getStartDate(),
                                                graphDateClassesForDay.get(graphDateClassesForDay.size() - 1).getEndDate(),
                                                sleepDates);
                                    }
                                    if (currentGraphModeText.equals("Week")) {
                                        tabLabels = GraphDatalistHelper.generateTabLabelsForRecords(
                                                currentGraphModeText,
                                                graphDateClassesForWeek.get(0).getStartDate(),
                                                graphDateClassesForWeek.get(graphDateClassesForWeek.size() - 1).getEndDate(),
                                                sleepDates);
                                    }
                                    if (currentGraphModeText.equals("MONTH")) {
                                        tabLabels = GraphDatalistHelper.generateTabLabelsForRecords(
                                                currentGraphModeText,
                                                graphDateClassesForMonth.get(0).getStartDate(),
                                                graphDateClassesForMonth.get(graphDateClassesForMonth.size() - 1).getEndDate(),
                                                sleepDates);
                                    }
                                    if (currentGraphModeText.equals("Year")) {
                                        tabLabels = GraphDatalistHelper.generateTabLabelsForRecords(
                                                currentGraphModeText,
                                                graphDateClassesForYear.get(0).getStartDate(),
                                                graphDateClassesForYear.get(graphDateClassesForYear.size() - 1).getEndDate(),
                                                sleepDates);
                                    }

                                    for (int i = 0; i < tabLabels.size(); i++) {
                                        mTabLayout.getTabAt(i).setText(tabLabels.get(tabLabels.size() - 1 - i).getShowDate());
                                    }
                                    // The x labels are redrawn from the averages kept in
                                    // graphDatas.
                                    setXLabelsAfterChange(graphDatas, currentGraphModeText);
                                }
                            }
                        });
                    }

                    Constants.isDateFormatChanged = false;
                    isDataUpdated = true;
                    isLanguageUpdated = true;
                }

                if (Constants.isTimeFormatChanged) {
                    Constants.isTimeFormatChanged = false;
                    isDataUpdated = true;
                    isLanguageUpdated = true;
                }

                if (Constants.isUnitFormatChanged) {
                    Constants.isUnitFormatChanged = false;
                }

                // Date or time format changes redraw the overview date from the record's created
                // date.
                if (isDataUpdated) {
                    if (getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (tvMeasurementTimestamp != null && !tvMeasurementTimestamp.getText().toString().equals("")
                                        && currentPosition < mSleepMeasurementList.size()) {
                                    setDate(mSleepMeasurementList.get(currentPosition));
                                }
                            }
                        });

                    }
                }

                if (isLanguageUpdated) {
                    // Table rows exist only beyond the two fixed rows; the adapter rebuilds its
                    // formatter from the new DATE_FORMAT before refreshing.
                    if (mSleepItems != null && mSleepItems.size() > SleepItem.DEFAULT_SIZE) {
                        if (getActivity() != null && isAdded()) {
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
        }
    }

    /**
     * Shows the record's created date in DATE_FORMAT in the overview. If parsing fails the date is
     * emptied, and a null record or an empty created date leaves the view unchanged.
     */
    private void setDate(SleepMeasurements sleepMeasurements) {

        String createdDate = sleepMeasurements != null ? sleepMeasurements.getCreatedDate() : null;
        if (sleepMeasurements != null && !createdDate.equals("")) {

            SimpleDateFormat postFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            try {
                Date formatDate = postFormat.parse(createdDate);

                String dateStr = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(formatDate);
                SimpleDateFormat mInputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                SimpleDateFormat dateFormat;
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                }
                if (tvMeasurementTimestamp != null) {
                    tvMeasurementTimestamp.setText(dateStr);
                }
            } catch (Exception e) {
                Log.e(TAG, "setDate()", e);
                if (tvMeasurementTimestamp != null) {
                    tvMeasurementTimestamp.setText("");
                }
            }
        }
    }

	/**
	 * This method set X Labels for graph
	 *
	 * @param graphAverages
	 *            the average data
	 * @param graphType
	 *            the type of graph
	 */
	private void setXLabelsAfterChange(ArrayList<SleepAverage> graphAverages, String graphType) {
		// Redraws only the x text labels of the main chart for the current mode, from the stored
		// averages and the current tab's range; the series and the goal line stay as they are.
		mRenderer.clearXTextLabels();
		int totalNumberOfItems = graphAverages.size() - 1;

		// set first and last item according to the start and end date
		Date firstItemDate = null, lastItemDate = null;

		// walk the averages from the last index down to get the dates of the first and last item
		for (int i = totalNumberOfItems, j = 1; i >= 0; i--, j++) {
			Date date = null;
			SleepAverage sleepAverage = graphAverages.get(i);
			try {
				// as average of graph type Day is sent in different format
				if (graphType.equals("Day") || graphType.equals("Week") || graphType.equals("MONTH")) {
					// if graph mode type is month then average mode list
					// should be different
					if (currentGraphMode == 2) {
						date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
								.parse(sleepAverage.getDate());
					} else if (currentGraphMode == 3) {
						date = GraphUtilities.getYearsStartEndDate(sleepAverage.getYear()).get(0);
					} else {
						date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
								.parse(sleepAverage.getDate());
					}
				} else if (graphType.equals("Year")) {
					if (currentGraphMode == 2
							|| currentGraphMode == -1) {
						String concateMonth = sleepAverage.getMonth() + "-" + sleepAverage.getYear();
						date = new SimpleDateFormat("MM-yyyy", Locale.getDefault()).parse(concateMonth);
					} else if (currentGraphMode == 3) {
						date = GraphUtilities.getYearsStartEndDate(sleepAverage.getYear()).get(0);
					} else {
						date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
								.parse(sleepAverage.getDate());
					}

				}
				if (j == 1)
					// first item date
					firstItemDate = date;
				else
					// last item date
					lastItemDate = date;
			} catch (Exception e) {
				Log.e(TAG, "setXLabelsAfterChange()", e);
				log.error("setXLabelsAfterChange() - ", e);
			}
		}

		// With a single average, the first date also serves as the last.
		if (totalNumberOfItems == 0) {
			lastItemDate = firstItemDate;
		}

		// Label spacing by currentGraphMode in milliseconds: 31 days, 7 days, 372 days, or one day
		// by default.
		long monthInterval;
		if (currentGraphMode == 2) {
			monthInterval = 2678400000L;
		} else if (currentGraphMode == 1) {
			monthInterval = 604800000L;
		} else if (currentGraphMode == 3) {
			monthInterval = 32140800000L;
		} else {
			monthInterval = 86400000L;
		}

		if (currentGraph.equals("Day")) {

			SimpleDateFormat formatterMMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date parsedMMMddDate = null;
			try {
				// convert parsed date to formatted date
				String dateStr = formatterMMMdd.format(lastItemDate);
				parsedMMMddDate = formatterMMMdd.parse(dateStr);
			} catch (ParseException e) {
				Log.e(TAG, "setXLabelsAfterChange()", e);
				log.error("setXLabelsAfterChange() - ", e);
			}
			List<Long> dateList = GraphUtilities.generateDateLables(firstItemDate, parsedMMMddDate,
					86400000L, monthInterval);
			String dateformat = Constants.DATE_FORMAT.equalsIgnoreCase(
					"yyyy-MM-dd") ? Constants.DATE_FORMAT.substring(5,
					Constants.DATE_FORMAT.length()) : Constants.DATE_FORMAT.substring(0, 5);
			// format date to show label in graph
			SimpleDateFormat formatterMMMdd1 = new SimpleDateFormat(dateformat.replace("yyyy", "yy"),
					Locale.getDefault());
			for (long dateValue : dateList) {
				mRenderer.addXTextLabel(dateValue, formatterMMMdd1.format(new Date(dateValue)));
			}
		} else if (currentGraph.equals("Week")) {

			SimpleDateFormat formatterMMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			List<Long> dateList = new ArrayList<Long>();
			// format date to show label in graph
			try {
				dateList.addAll(GraphUtilities.generateDateLables(
						formatterMMMdd.parse(graphDateClassesForWeek.get(currentTab).getStartDate()),
						formatterMMMdd.parse(graphDateClassesForWeek.get(currentTab).getEndDate()),
						604800000L, monthInterval));
			} catch (ParseException e) {
				Log.e(TAG, "setXLabelsAfterChange()", e);
				log.error("setXLabelsAfterChange() - ", e);
			}

			String dateformat = Constants.DATE_FORMAT.equalsIgnoreCase(
					"yyyy-MM-dd") ? Constants.DATE_FORMAT.substring(5,
					Constants.DATE_FORMAT.length()) : Constants.DATE_FORMAT.substring(0, 5);
			// format date to show label in graph
			SimpleDateFormat formatterMMMdd1 = new SimpleDateFormat(dateformat.replace("yyyy", "yy"),
					Locale.getDefault());
			for (long dateValue : dateList) {
				mRenderer.addXTextLabel(dateValue, formatterMMMdd1.format(new Date(dateValue)));
			}
		} else if (currentGraph.equals("MONTH")) {
			SimpleDateFormat formatterMMMdd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Calendar cal = Calendar.getInstance();
			List<Long> dateList = new ArrayList<Long>();
			try {
				Date startDate = formatterMMMdd
						.parse(graphDateClassesForMonth.get(currentTab).getStartDate());
				Date endDate = formatterMMMdd.parse(graphDateClassesForMonth.get(currentTab)
						.getEndDate());
				cal.setTime(startDate);
				int totalDays = cal.getActualMaximum(Calendar.DATE);
				cal.setTime(endDate);
				// The month window goes back from the end date by the day count of the start
				// month, plus one, as in setXAxisLabels.
				cal.set(Calendar.DATE, cal.get(Calendar.DATE) - totalDays + 1);
				Date adjStartDate = cal.getTime();
				// format date to show label in graph
				dateList.addAll(GraphUtilities.generateDateLables(adjStartDate, endDate,
						2678400000L, monthInterval));

			} catch (ParseException e) {
				Log.e(TAG, "setXLabelsAfterChange()", e);
				log.error("setXLabelsAfterChange() - ", e);
			}

			String dateformat = Constants.DATE_FORMAT.equalsIgnoreCase(
					"yyyy-MM-dd") ? Constants.DATE_FORMAT.substring(5,
					Constants.DATE_FORMAT.length()) : Constants.DATE_FORMAT.substring(0, 5);
			// format date to show label in graph
			SimpleDateFormat formatterMMMdd1 = new SimpleDateFormat(dateformat.replace("yyyy", "yy"),Locale.getDefault());
			for (int i = 0; i < dateList.size(); i++) {
				// should show label after every 6 item to show label in alternate
				// manner
				if ((i % 6 == 0)) {
					mRenderer.addXTextLabel(dateList.get(i),
							formatterMMMdd1.format(new Date(dateList.get(i).longValue())));
				} else {
					mRenderer.addXTextLabel(dateList.get(i), "");
				}

			}
		} else if (currentGraph.equals("Year")) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			List<Long> dateList = new ArrayList<Long>();
			Calendar c = Calendar.getInstance();
			try {
				Date strDate = formatter.parse(graphDateClassesForYear.get(currentTab).getStartDate());
				c.setTime(formatter.parse(graphDateClassesForYear.get(currentTab).getEndDate()));

				int minDate = c.getActualMinimum(Calendar.DAY_OF_MONTH);
				c.set(Calendar.DAY_OF_MONTH, minDate);

				Date endDate = c.getTime();
				// format date to show label in graph
				dateList.addAll(GraphUtilities.generateDateLables(strDate, endDate,
						2678400000L, monthInterval));
			} catch (ParseException e) {
				Log.e(TAG, "setXLabelsAfterChange()", e);
				log.error("setXLabelsAfterChange() - ", e);
			}
			// format date to show label in graph
			SimpleDateFormat formatterMMM = new SimpleDateFormat(GraphDatalistHelper.getYearFormat(0, 2, 0), Locale.getDefault());
			for (int i = 0; i < dateList.size(); i++) {
				mRenderer.addXTextLabel(dateList.get(i), formatterMMM.format(new Date(dateList.get(i).longValue())));
			}
		}

		mRenderer.setXLabels(0);
		mChart.repaint();
	}

//**********************************************************************************************************//
//
// Initialize overview Layout which contains gauge and last measurement
//
//**********************************************************************************************************//
	private void initOverviewLayout() {
		// Runs only after the adapter has set mOverviewLayout. It binds the overview, loads the
		// total count, and fetches the 50 newest records up to the end of the newest stored day,
		// or shows the empty state when nothing is stored.
		if (mOverviewLayout != null) {

			MeasurementParam measurementParam;

			// initialize overview layout variable
			initializeOverviewVariables();

			// update view for overview like hide last measurement and initial gauge
			updateViewForOverview();

			// get count of all measurements
			noOfMeasurements = mSleepDataHelper.getMeasurementsCount();

			// get last measurement time stamp
			strLastTimestamp = getLastSleepMeasurementTimestamp();

			if ((strLastTimestamp != null) && !strLastTimestamp.isEmpty()) {
				measurementParam = new MeasurementParam();
				measurementParam.setId(-1);
				measurementParam.setMeasurementDate(strLastTimestamp);
				measurementParam.setLimit(50);
				new FetchSleepMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						measurementParam);
			} else {
				hideTextViewForNoData();
			}
		}
	}

	//**********************************************************************************************************//
	//
	// Initialize graph Layout which contains sleep graph and sleep time line graph
	//
	//**********************************************************************************************************//
	private void initFilterGraphDataListLayout() {
		// Builds the timeline chart, then the graph and spinner, relabels the spinner, and creates
		// the slider animation frame.
		initializeTimeLineVariables();

		// initialized graph variables
		initializeGraphVariables();

		// update view for graph like hide graph & show initial measurement timeline
		updateViewForGraph();

		// Each frame draws the slider at startAngle, then moves on one percent and queues itself
		// again while it is below achieved and below 99; once the fragment is detached, the chain
		// stops.
		runnable = new Runnable() {
			@Override
			public void run() {
				// animate the target gauge one step at a time up to the achieved value
				if (isAdded()) {
					ivCurrentTargetSleepBackground.setImageBitmap(getScaleBitmap(startAngle));
					if (startAngle < achieved && startAngle < 99) {
						startAngle++;
						callGetScale();
					}

				}
			}
		};
	}

//**********************************************************************************************************//
//
// Clear Sleep items from list and set them as new
//
//**********************************************************************************************************//
private void clearSleepItems() {
	// clear all Sleep items and add them again as the title can also be needed to shown on array adapter on first tab and other views
	if (mSleepItems != null && mSleepItems.size() > 2) {
		// Removes index 2 once for each row beyond the fixed two: a size of 7 runs 5 times and
		// leaves the overview and header.
		for (int i = mSleepItems.size(); i > 2; i--) {
			mSleepItems.remove(2);
		}
	}
}

//**********************************************************************************************************//
//
// Add items from fetched sleep measurements
//
//**********************************************************************************************************//
private void addSleepItems(List<SleepMeasurements> _fetchSleepMeasurementLimited){
	// add sleep items
	for (SleepMeasurements m : _fetchSleepMeasurementLimited) {
		mSleepItems.add(new SleepItem(m, SleepItem.LIST));
	}
}

//**********************************************************************************************************//
//
// Show Sleep Update dialog for editing sleep measurement
//
//**********************************************************************************************************//
	private void showSleepDialog(Bundle bundle, int selectedItemPosition) {
		// Opens SleepUpdateData as a dialog, replacing any fragment already tagged "dialog". On
		// save with an update, the result goes through SleepRecordEffects, and for a non-guest
		// user with internet and a pending change flag an upload sync starts.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		DialogFragment dfragment = SleepUpdateData
				.newInstance("Sleep", new SleepUpdateData.SleepUpdateDataListener() {

					@Override
					public void onSave(boolean isUpdate, boolean isDelete, Intent intent) {
						// The upload flag is consumed before the request, so one change triggers
						// one upload.
						if (isUpdate) {
							SleepRecordEffects(intent);
							if (getActivity() != null && !Constants.IS_GUEST) {
								if (((TabbedActivity) getActivity()).haveInternet() && Constants.isSleepRecordAddedOrUpdated) {
									Constants.isSleepRecordAddedOrUpdated = false;
									((TabbedActivity) getActivity()).callSyncUploadRequest(getActivity());
								}
							}
						}
					}
				});
		dfragment.setArguments(bundle);
		dfragment.show(ft, "dialog");
		dfragment.setTargetFragment(this, selectedItemPosition);
	}

//**********************************************************************************************************//
//
// draw gauge with empty data
//
//**********************************************************************************************************//
	/**
	 * Method to perform initial view for State
	 *
	 */
	public void overviewIndicatorEmptyData() {

		// Draws a two-step gauge with the settings goal as full scale and weights 0 and goal, so
		// the whole arc shows as remaining.
		sleepGauge.setStartValue(0);
		sleepGauge.setEndValue(Constants.currentUserActivitySensorSettings.getGoalSleep());
		sleepGauge.setSteps(2);
		sleepGauge.setIsRoundCorner(true);
		sleepGauge.setStepsColorList(mStepsColorList);
		sleepGauge.setTotalWeight(Constants.currentUserActivitySensorSettings.getGoalSleep());
		weights = new ArrayList<>();
		weights.add(0);
		weights.add(Constants.currentUserActivitySensorSettings.getGoalSleep());
		sleepGauge.setWeightList(weights);
		sleepGauge.setValue(0);

	}

	/**
	 * The bar chart and graph tabs are for week, month and year; the day pick shows the timeline
	 * chart in their place.
	 */
	private void visibleGraphMainLayout() {
		lnrMainGraphLayout.setVisibility(View.VISIBLE);
		mTabLayout.setVisibility(View.VISIBLE);
		layoutSleepMeasurementTimeLineGraph.setVisibility(View.GONE);
	}

	private void hideGraphMainLayout() {
		lnrMainGraphLayout.setVisibility(View.GONE);
		mTabLayout.setVisibility(View.GONE);
		layoutSleepMeasurementTimeLineGraph.setVisibility(View.VISIBLE);
	}

//**********************************************************************************************************//
//
// Show share button as per having sleep measurement record
//
//**********************************************************************************************************//
private void handleShareView(boolean  isEnable) {
	// show share option, enabled only if having sleep values
	rlShareView.setVisibility(View.VISIBLE);
	// The share row stays visible; only its clickability and the colours of the icon and text
	// change.
	txtShare.setClickable(isEnable);
	imgShare.setClickable(isEnable);
	imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChangeDrawable(getActivity(), getResources().getColor(R.color.hfy_sleep), isEnable, getResources().getDrawable(R.drawable.share_sleep)));
	txtShare.setTextColor(getResources().getColor(isEnable ? R.color.hfy_sleep : R.color.hfy_grey));
}

//**********************************************************************************************************//
//
// Handle Permission of storage of result of permission
//
//**********************************************************************************************************//

	/**
	 * Callback received when a permissions request has been completed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Empty results are ignored. Request code 2 resumes a share that was waiting for the
		// permission, or shows a denial toast.
		if (grantResults == null || permissions == null || grantResults.length == 0 || permissions.length == 0)
			return;

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 2) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (isShareStopByPermission) {
					shareView();
				}
			} else {
				Toast.makeText(getActivity(), R.string.permission_denied_message_write_external_storage,
					Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * This is reusable permission method
	 */
	private boolean isPermissionStorageAllow() {
		// Asks the host activity for the write storage permission; while it is not granted, the
		// share is remembered for the permission result.
		if (!((TabbedActivity) getActivity()).checkAndAskPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this)) {
			isShareStopByPermission = true;
			return false;
		}

		return true;
	}

	private boolean isShareContentAllow() {
		// Share is refused while the header shows "--:--", the no-data text; any other text,
		// including an empty one, allows it.
		return (txtSleepHeaderValue.getText().length() > 0 && txtSleepHeaderValue.getText().toString().trim().equalsIgnoreCase("--:--")) ? false : true;
	}

	public boolean shareView() {
		// The pending flag is cleared first, so a later permission grant does not share a second
		// time.
		isShareStopByPermission = false;
		if (isShareContentAllow()) {
			return setUIAndCaptureScreen(ShareFor.Sleep, getResources().getString(R.string.lblSleep_toolbar));
		}

		return false;
	}

	/**
	 * Set UI for share and get bitmap of given view
	 *
	 * @param shareFor ShareFor
	 * @return false
	 */
	private boolean setUIAndCaptureScreen(ShareFor shareFor, final String rightSideHeaderTitle) {
		try {
			// Builds the share image from two screenshots: the gauge area with the arrows and
			// share row hidden, then the last-measurement tiles on white with their share
			// backgrounds. Each change is undone right after its screenshot. The header is made
			// visible and the file is written in a posted runnable. Always returns false; errors
			// are only logged.
			int visibilityPrevious = layoutSleepPrevious.getVisibility(), visibilityNext = layoutSleepNext.getVisibility();

			// hide previous and next view
			layoutSleepPrevious.setVisibility(View.GONE);
			layoutSleepNext.setVisibility(View.GONE);
			rlShareView.setVisibility(View.GONE);
			// get circle background view
			if (viewShareContent == null) {
				// The gauge area is looked up in the activity's window once and then cached.
				viewShareContent = (LinearLayout) getActivity().getWindow().getDecorView().findViewById(R.id.bubble_big_circle_layout1);
			}
			// get bitmap for circle
			Bitmap bitmapMainCircle = com.cydezo.util.Utilities.getScreenShot(viewShareContent);
			// reset invisible view
			layoutSleepPrevious.setVisibility(visibilityPrevious);
			layoutSleepNext.setVisibility(visibilityNext);
			rlShareView.setVisibility(View.VISIBLE);

			// get last measurement view
			viewShareContentSecond = (LinearLayout) mOverviewLayout.findViewById(R.id.lnr_sleep_lastMeasurement);
			// get last measurement background
			Drawable originalLastMeasurementBackground =  viewShareContentSecond.getBackground();
			// set white background to last measurement view
			viewShareContentSecond.setBackground(getActivity().getDrawable(com.obbetia.connect.healthmanager.core.R.color.white));
			// set rounded corner background to each measurement layout
			setMeasurementsLayoutBackground(R.drawable.rounded_rectangle_share_sleep,llLastMeasurementContentFirst,
					llLastMeasurementContentSecond,llLastMeasurementContentThird, llLastMeasurementContentFourth);

			// get bitmap for last measurement
			Bitmap bitmapSteps = com.cydezo.util.Utilities.getScreenShot(viewShareContentSecond);
			//reset background for last measurement view
			viewShareContentSecond.setBackground(originalLastMeasurementBackground);
			// reset each measurement layout background
			setMeasurementsLayoutBackground(R.drawable.rounded_rectangle,llLastMeasurementContentFirst,
					llLastMeasurementContentSecond,llLastMeasurementContentThird, llLastMeasurementContentFourth);

			// combine bitmap of circle and last measurement
			ArrayList<Bitmap> listBitmap = new ArrayList<>();
			listBitmap.add(bitmapMainCircle);
			listBitmap.add(bitmapSteps);
			bitmapActualContent = com.cydezo.util.Utilities.combineBitmap(false, listBitmap);
			// show header
			includeHeader.setVisibility(View.VISIBLE);
			// get header view
			if (llShareHeader == null) {
				llShareHeader = com.cydezo.util.Utilities.getShareHeaderLayout(getActivity(), mOverviewLayout, viewShareContent, rightSideHeaderTitle,
						R.drawable.rounded_button_sleep, R.drawable.icon_sleep_overview);
			}

			// Posted, so it runs after the current message, once the header has been made visible;
			// it hides the header again after writing the file.
			Runnable runnableShare = new Runnable() {
				@Override
				public void run() {
					try {
						// get share bitmap file location
						String filelocation = com.cydezo.util.Utilities.getShareBitmapFileLocation(getActivity(), llShareHeader, bitmapActualContent, rightSideHeaderTitle);

						// reset header visibility
						includeHeader.setVisibility(View.GONE);

						if (com.cydezo.util.Utilities.shareImage(getActivity(), filelocation, "")) {
							return;
						}
					} catch (Exception ex) {
						log.error("Unable to share ", ex);
					}

				}
			};

			mHandler.post(runnableShare);

		} catch (Exception ex) {
			log.error("Unable to share", ex);
		}
		return false;
	}
	
		private void setMeasurementsLayoutBackground(int value, View... view) {
		for(View specificView : view){
			specificView.setBackground(getActivity().getDrawable(value));
		}
	}
	
	/**
	 * Pushes the prepared data and ranges into sleepGraphView. The colours follow graphDataList's
	 * order. Padding and total height are read from the current layout, so they are 0 before the
	 * first layout pass.
	 */
	private void setGraphViewProperty(){
		sleepGraphView.setArrGraphData(graphDataList);
		sleepGraphView.setColorsData(new int[]{R.color.sleep_graph_awake,R.color.sleep_graph_very_light,R.color.sleep_graph_light,R.color.sleep_graph_deep});
		sleepGraphView.setBarYAxisType(yAxisType);
		sleepGraphView.setBarMinRange(graphMinRange);
		sleepGraphView.setBarMaxRange(graphMaxRange,graphYGap);
		sleepGraphView.setBarStepSkipfromY(1);
		sleepGraphView.setHour12(true);
		sleepGraphView.setGraphTitle(GraphTitle.SLEEP.toString());
		sleepGraphView.setyAxisNumberFormat("integer");
		if(getActivity() != null && isAdded()){
			sleepGraphView.setLabelSize(getResources().getDimension(R.dimen.graph_axis_text));
			sleepGraphView.setLabelColor(ContextCompat.getColor(getActivity(), R.color.graph_axis_text));
		}
		sleepGraphView.setLabelTypeface(robotoCondensedRegular);
		sleepGraphView.setBarStepSkipfromX(stepSkipFromX);
		sleepGraphView.setxGapCalculate(xGapCalculate);
		sleepGraphView.setSleepTargetValue(com.cydezo.util.Utilities.convertMinutesIntoTime(goal, true));
		sleepGraphView.setTargetLineDisplay(true);
		sleepGraphView.setDayMode(isDayMode);
		sleepGraphView.setOnlyHourDisplay(true);
		sleepGraphView.setyPadding(txtGraphHourLabel.getHeight());
		sleepGraphView.setGraphTotalHeight(lnrMainGraphLayout.getHeight());
	}
	
	/**
	 * To create Empty graph view layout
	 */
		private void emptyGraphViewData(){
		// Draws an empty bar graph for the current mode over a period built from today. Day mode
		// leaves sleepGraphView unchanged; the other modes get one all-zero series over the
		// period's labels and a y range from 0 to the goal. Example: a 480-minute goal gives a top
		// label of "12:00".
		long yGap=0;
		// 1 = week, 2 = month, 3 = year, otherwise day
		if(currentGraphMode == 2){
			yGap = 2678400000L;
		}else if(currentGraphMode == 1){
			yGap = 604800000L;
		}else if(currentGraphMode == 3){
			yGap = 32140800000L;
		}else{
			yGap = 86400000L;
		}
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String formattedDate = df.format(c.getTime());
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		 ArrayList<String> visibilityList = new ArrayList<String>();
		 visibilityList.add(formattedDate);
		 ArrayList<GraphDateClass> arrGraphDate = new ArrayList<GraphDateClass>();
		 // Tab ranges from today to now, with today as the only record date; the first range is
		 // the period drawn.
		 arrGraphDate.addAll(GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, formattedDate, dFormat.format(Calendar.getInstance().getTime()), visibilityList));
		 Calendar calendar = Calendar.getInstance();
		 calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		 List<Long> dateList = new ArrayList<Long>();
		 isDayMode = false;
		 SimpleDateFormat simpleDateFormat = null;
		 try{
			 if(currentGraph.equals("Week")){ 
				 SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
				 dateList.addAll(GraphUtilities.generateDateLables(simpleDateFormat1.parse(arrGraphDate.get(0).getStartDate()),simpleDateFormat1.parse(arrGraphDate.get(0).getEndDate()),604800000L, yGap));
				 if(Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")){
					 String str = Constants.DATE_FORMAT.substring(5,Constants.DATE_FORMAT.length());
					 str = str.replace("yyyy", "yy");
					 simpleDateFormat = new SimpleDateFormat(str,Locale.getDefault());
				 }else{
					 simpleDateFormat = new SimpleDateFormat("EEE",Locale.getDefault());
				 }
				 stepSkipFromX = 0;
				 if(Constants.multiplicationFactor == 1){
					 xGapCalculate = 2;
				 }else{
					 xGapCalculate = 0;
				 }
			 }else if(currentGraph.equals("MONTH")){
				 SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
				 Date firstDate1 = null;
				 Date date1 = null;
				 Calendar currentCalender1 = Calendar.getInstance();
				 try {
					firstDate1 = simpleDateFormat1.parse(arrGraphDate.get(0).getStartDate());
					date1 = simpleDateFormat1.parse(arrGraphDate.get(0).getEndDate());
					currentCalender1.setTime(firstDate1);
					int numDays = currentCalender1.getActualMaximum(Calendar.DAY_OF_MONTH);
					currentCalender1.setTime(date1);
					currentCalender1.set(Calendar.DAY_OF_MONTH, currentCalender1.get(Calendar.DAY_OF_MONTH) - numDays + 1);
					dateList.addAll(GraphUtilities.generateDateLables(currentCalender1.getTime(),date1, 2678400000L, yGap));
				 } catch (ParseException e) {
					Log.e(TAG, "emptyGraphViewData()", e);
					log.error("emptyGraphViewData() - ", e);
				 }
				 if(Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")){
					 String str = Constants.DATE_FORMAT.substring(5,Constants.DATE_FORMAT.length());
					 str = str.replace("yyyy", "yy");
					 simpleDateFormat = new SimpleDateFormat(str,Locale.getDefault());
				 }else{
					 String str = Constants.DATE_FORMAT.substring(0,5);
					 str = str.replace("yyyy", "yy");
					 simpleDateFormat = new SimpleDateFormat(str,Locale.getDefault());
				 }
				 stepSkipFromX = 6;
				 xGapCalculate = 0;
			 }else if(currentGraph.equals("Year")){
				 SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
				 Date firstDate1 = null;
				 Date date1 = null;
				 Calendar currentCalender1 = Calendar.getInstance();
				 try {
					 firstDate1 = simpleDateFormat1.parse(arrGraphDate.get(0).getStartDate());
					 date1 = simpleDateFormat1.parse(arrGraphDate.get(0).getEndDate());
					 currentCalender1.setTime(date1);
					 currentCalender1.set(Calendar.DAY_OF_MONTH, currentCalender1.getActualMinimum(Calendar.DAY_OF_MONTH));
					 dateList.addAll(GraphUtilities.generateDateLables(firstDate1,currentCalender1.getTime(), 2678400000L, yGap));
				 } catch (ParseException e) {
					Log.e(TAG, "emptyGraphViewData()", e);
					log.error("emptyGraphViewData() - ", e);
				 }
				 simpleDateFormat = new SimpleDateFormat(GraphDatalistHelper.getYearFormat(0,2,0),Locale.getDefault());
				 stepSkipFromX = 0;
				 xGapCalculate = 0;
			 }
		 }catch(ParseException  parseException){
			 parseException.printStackTrace();
		 }
		 List<SleepGraphData> graphvalues = new ArrayList<SleepGraphData>();
		 if(!currentGraph.equals("Day")){
			 for(Long time: dateList){
				 graphvalues.add(new SleepGraphData(time, 0.0, 0.0, 0.0, 0.0));
			 }
			 
			 JSONArray jsonArray = new JSONArray() ;
			 JSONObject jsonObject = null;
			 for (int i = 0; i < graphvalues.size(); i++) {
				 jsonObject = new JSONObject();
				 try {
					 String labelDate = simpleDateFormat.format(new Date(graphvalues.get(i).date));
					 if(currentGraph.equals("Day") && (i == (graphvalues.size() - 1))){
						 labelDate = "24:00";
					 }
					 jsonObject.put("X", labelDate);
					 jsonObject.put("Yvalue",graphvalues.get(i).deepSleepValue == 0.0 ? "00:00" : com.cydezo.util.Utilities.convertMinutesIntoTime((int) graphvalues.get(i).deepSleepValue, true));
					 jsonArray.put(jsonObject);
				 } catch (JSONException e) {
					 e.printStackTrace();
				 }
			 }
			 deepSleepGraphData = jsonArray.toString().replace("\\", "");
			 graphDataList = new ArrayList<GraphData>();
			 try {
				 graphDataList.add(new GraphData(new JSONArray(deepSleepGraphData)));
			 } catch (JSONException e) {
				 e.printStackTrace();
			 }
			 List<Double> values = new ArrayList<Double>();
			 values.add(0.0);
			 values.add((double) goal);
			 double[] minimumMaximumValues = MathHelper.minmax(values);
			 graphMinRange = com.cydezo.util.Utilities.convertMinutesIntoTime((int) GraphUtilities.getYAxisMaxAndMinValues((int)minimumMaximumValues[0],(int)minimumMaximumValues[1])[0], true);
			 graphMaxRange = com.cydezo.util.Utilities.convertMinutesIntoTime((int)minimumMaximumValues[1], true);
			 int max = Integer.parseInt(com.cydezo.util.Utilities.convertMinutesIntoTime((int)minimumMaximumValues[1], true).split(":")[0]);
			 int min = Integer.parseInt(graphMaxRange.split(":")[0]);
			 graphMaxRange = (max + (min % 2 == 0 ? 4 : 5))+":00";
			 graphYGap = 1;
			 yAxisType = "time";
			 setGraphViewProperty();
		  }
	}
	
	/**
	 * Sorts newest first at minute precision; a date that does not parse makes the comparison
	 * return 1.
	 */
	private void sortListByTime(ArrayList<SleepMeasurements> sleepMeasurements){
		Collections.sort(sleepMeasurements, new Comparator<SleepMeasurements>() {
			@Override
			public int compare(SleepMeasurements d1, SleepMeasurements d2) {
				try {
					return Long.compare(dateFormat.parse(d2.getDate()).getTime(), dateFormat.parse(d1.getDate()).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return 1;
			}
		});
	}

	/**
	 * View references of a LIST row, kept in the row's tag; the other row types carry an empty
	 * holder.
	 */
	static class SleepItemHolder {
		LinearLayout layout;
		TextView date;
		TextView time;
		TextView target;
		LinearLayout layoutTimeLine;
		LinearLayout layoutArrow;
		View viewSleepListDate;
		View viewSleepListTime;
	}

	/**
	 * Adapter over mSleepItems with three row types. Inflating the overview or header row also
	 * binds the fragment's views for it and starts the first data loads, so those rows drive the
	 * setup. LIST rows show the date, the slept time and the percentage of goal, with alternating
	 * row colours.
	 */
	private class SleepListAdapter extends ArrayAdapter<SleepItem> implements View.OnClickListener {
		private String temp;
		private String strHours;
		private String strTarget;
		private int color;
		private final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		private SimpleDateFormat dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		private Date sleepDate = null;
		private List<SleepItem> mItems;
		private Context mContext;
		private LayoutInflater mInflater;
		private int oddRowBackground = 0;
		private int evenRowBackground = 0;
		public SleepListAdapter(Context context, List<SleepItem> items) {
			super(context, R.layout.sleep_portrait_list_item_new, items);
			this.mContext = context;
			this.mItems = items;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			oddRowBackground = getActivity().getResources().getColor(R.color.overview_datalist_list_even_row_background);
			evenRowBackground = getActivity().getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white);

		}

		@Override
		public int getItemViewType(int position) {
			return mItems.get(position).viewType;
		}

		@Override
		public int getViewTypeCount() {
			return SleepItem.NUMBER_OF_VIEWS;
		}
		
		/**
		 * The formatter captures DATE_FORMAT when it is created, so it has to be rebuilt after a
		 * date format change.
		 */
		public void setDateFormat(){
			dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SleepItemHolder holder = null;
			final SleepItem item = mItems.get(position);
			
			// New rows are inflated per type. The overview and header rows bind fragment fields
			// and run their setup each time such a row is inflated rather than recycled.
			if (convertView == null) {
				holder = new SleepItemHolder();
				if (item.viewType == SleepItem.OVERVIEW) {
					convertView = mInflater.inflate(R.layout.sleep_overview_layout, parent, false);
					mOverviewLayout = (LinearLayout) convertView.findViewById(R.id.layoutOverview);
					// Setup errors are logged, so the list still renders.
					try {
						initOverviewLayout();
						initFilterGraphDataListLayout();
					} catch (Exception e) {
						log.error(TAG+" SleepListAdapter - error:" + Log.getStackTraceString(e));
					}
				} else if (item.viewType == SleepItem.LIST_HEADER) {
					convertView = mInflater.inflate(R.layout.sleep_list_header_layout, parent, false);
					mDataHeaderLayout = (LinearLayout) convertView.findViewById(R.id.layoutDatalistHeaderSleep);
					initializeDatalistVariables();
				} else if (item.viewType == SleepItem.LIST) {
					convertView = mInflater.inflate(R.layout.sleep_portrait_list_item_new, parent, false);
					holder.date = (TextView) convertView.findViewById(R.id.label_date);
					holder.time = (TextView) convertView.findViewById(R.id.label_time);
					holder.target = (TextView) convertView.findViewById(R.id.label_target);
					holder.layoutTimeLine = (LinearLayout) convertView.findViewById(R.id.layoutTimeLine);
					holder.layoutArrow = (LinearLayout) convertView.findViewById(R.id.layoutGridArrow);
					holder.layout = (LinearLayout) convertView.findViewById(R.id.sleepListRootLayout);
					holder.viewSleepListDate = convertView.findViewById(R.id.viewSleepListDate);
					holder.viewSleepListTime = convertView.findViewById(R.id.viewSleepListTime);
				}
				convertView.setTag(holder);
			} else {
				// Only LIST rows read the holder back.
				if(item.viewType == SleepItem.LIST) holder = (SleepItemHolder) convertView.getTag();
			}
			
			if (item.viewType == SleepItem.LIST) {
				String strDate = "";
				try {
					// dateFormat1 reads only the yyyy-MM-dd start of the stored date-time and
					// ignores the rest; if parsing fails, the raw date is shown.
					strDate = item.measurement.getDate();
					sleepDate = dateFormat1.parse(strDate);
					strDate = dateFormat2.format(sleepDate);
				} catch (ParseException e) {
					Log.e(TAG, "getView()", e);
					log.error("getView() - ", e);
				}
				temp = "" + item.measurement.getTotalSleep();
				if (temp == null || temp.length() <= 0) {
					strHours = "-";
				} else {
					strHours = temp;
				}
				
				temp = "" + item.measurement.getGoalSleep();
				if (temp == null || temp.length() <= 0) {
					strTarget = "-";
				} else {
					strTarget = temp;
				}
				// Odd positions get the datalist row colour and even positions white, while the
				// small separators get the opposite colour.
				if (position % 2 != 0) {
					color = oddRowBackground;
					holder.viewSleepListDate.setBackgroundColor(evenRowBackground);
					holder.viewSleepListTime.setBackgroundColor(evenRowBackground);
				} else {
					color = evenRowBackground;
					holder.viewSleepListDate.setBackgroundColor(oddRowBackground);
					holder.viewSleepListTime.setBackgroundColor(oddRowBackground);
				}
				holder.date.setBackgroundColor(color);
				holder.date.setText(strDate);
				holder.time.setBackgroundColor(color);
				if (strHours.equals("-")) {
					holder.time.setText(strHours);
				}else{
					holder.time.setText(com.cydezo.util.Utilities.convertMinutesIntoTime(Integer.parseInt(strHours), true));
				}
				holder.target.setBackgroundColor(color);
				// A zero goal shows "-"; otherwise the percentage is truncated, so 360 of 480
				// shows "75 %".
				if (strTarget.equals("-") || Double.parseDouble(strTarget) == 0) {
					holder.target.setText("-");
				} else {
					double percentage = (Double.parseDouble(strHours) * 100.0 / Double.parseDouble(strTarget));
					if (percentage == 0.0) {
						holder.target.setText("0 %");
					} else {
						holder.target.setText((int) percentage + " %");
					}
				}
				holder.layoutTimeLine.setBackgroundColor(color);
				// The timeline cell opens the edit dialog in delete mode for this row, without a
				// save listener, passing request code 1018 and the current positions.
				holder.layoutTimeLine.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SleepMeasurements measurements = mItems.get(position).measurement;
						Constants.IS_NEW_TASK = true;
						Constants.activityContext = getActivity();
						Bundle bundle = new Bundle();
						bundle.putBoolean("isUpdatedRecord", true);
						bundle.putInt("id", measurements.getSleepMasterId());
						bundle.putInt("orientation", 0);
						bundle.putBoolean("isDeleteModeOn", true);
						bundle.putInt("dataListPositionSleep", position);
						bundle.putInt("TimelineTabPosition", timelineTabPosition);
						bundle.putInt("currentPosition", currentPosition);
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
						if (prev != null) {
							ft.remove(prev);
						}
						ft.addToBackStack(null);
						DialogFragment fragment = SleepUpdateData.newInstance("sleep");
						fragment.setArguments(bundle);
						fragment.show(ft, "dialog");
						fragment.setTargetFragment(SleepFragmentNew.this, 1018);
					}
				});
				holder.layoutArrow.setBackgroundColor(color);
				// Taps elsewhere in the row go to the adapter's onClick.
				holder.layout.setOnClickListener(this);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Finds the tapped row's list position, which equals its index in mItems because the
			// list has no header views, and opens the edit dialog with the save listener.
			SleepMeasurements measurement = null;
			int position = -1;

			if (v.getId() == R.id.sleepListRootLayout) {
				position = mSleepList.getPositionForView(v);
			}

			if (position != -1) {
				measurement = mItems.get(position).measurement;
				Constants.IS_NEW_TASK = true;
				Constants.activityContext = getActivity();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isUpdatedRecord", true);
				bundle.putInt("id", measurement.getSleepMasterId());
				bundle.putInt("orientation", 0);
				bundle.putInt("dataListPositionSleep", position);
				bundle.putInt("TimelineTabPosition", timelineTabPosition);
				bundle.putInt("currentPosition", currentPosition);
				showSleepDialog(bundle, 1018);
			}
		}
	}
	
	/**
	 * Writes to the BLE detailed log through BleUtilities while the fragment is attached.
	 */
	private void addLog(String value){
		if (getActivity() != null) {
			BleUtilities.writeDetailLogs(getActivity().getApplicationContext(), "Detailed Logs : "+TAG+" : ", value, 1, true);
		}
	}
	
	private void setLastConnectedDeviceTextViewWidth() {
	}
	
	@Subscribe
	public void onAS80DeviceConnected(AS80DeviceConnectedSuccessfully connectionSuccessfully) {
	}

	@Subscribe
	public void onAS80DeviceDisconnected(AS80DeviceDisconnected connectionLostEvent) {
	}

    /**
     * AsyncTask to load the sleep timeline day ranges and rebuild the timeline tabs
     * */
    private class SleepTimelineTabTask extends
            AsyncTask<Void, Void, ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData>> {
        @Override
        protected ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            // Reads the timeline day ranges in the background; the post-execute step rebuilds the
            // tabs from them.
            ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> headerTabData = mSleepDataHelper
                    .getSleepTimelineHeaderRangesByUserId(Constants.USER_ID);
            return headerTabData;
        }

        @Override
        protected void onPostExecute(final ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> result) {
            // All tabs, ranges and ids are dropped first, so an empty result leaves no stale tabs.
            mTabLayoutTimeline.removeAllTabs();
            sleepTimelineDetails.clear();
            if (timeLineMasterIdList == null)
                timeLineMasterIdList = new ArrayList<>();
            else
                timeLineMasterIdList.clear();
            if (result != null && result.size() > 0) {
                TabLayout.Tab tab;
                com.obbetia.connect.healthmanager.data.datahelper.GraphData dayRange;
                tvNoDataTimeline.setVisibility(View.INVISIBLE);
                sleepTimelineDetails.addAll(result);
                for (int i = 0; i < result.size(); i++) {
                    dayRange = result.get(i);
                    tab = mTabLayoutTimeline.newTab();
                    // Each tab shows its day and carries its master id; masterId ends up as the
                    // last range's id.
                    tab.setText(getFormattedDate("yyyy-MM-dd", Constants.DATE_FORMAT,
                            dayRange.getDate()));
                    tab.setTag(dayRange.getSleepMasterId());
                    mTabLayoutTimeline.addTab(tab, i,false);
                    masterId = dayRange.getSleepMasterId();
                    timeLineMasterIdList.add(masterId);
                    // After an update, the tab whose date equals lastTimelineSelectedDate becomes
                    // the selected position.
                    if (isTimelineRecordUpdated && result.get(i).getDate() != null
                            && result.get(i).getDate().equals(lastTimelineSelectedDate)) {
                        timelineTabPosition = i;
                    }
                }
                // After an update the position is kept unless it exceeds the tab count; otherwise
                // a position of 0 is replaced by the last tab.
                if (isTimelineRecordUpdated) {
                    if (timelineTabPosition > mTabLayoutTimeline.getTabCount()) {
                        timelineTabPosition = result.size() - 1;
                    }
                    isTimelineRecordUpdated = false;
                } else {
                    if (timelineTabPosition == 0) {
                        timelineTabPosition = result.size() - 1;
                    }
                }
                Handler mhandler = new Handler();
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (timelineTabPosition >= mTabLayoutTimeline.getTabCount()) {
                            timelineTabPosition = mTabLayoutTimeline.getTabCount() - 1;
                        }
                        //if tab is not removed then only select it
                        if (timelineTabPosition < mTabLayoutTimeline.getTabCount())
                            mTabLayoutTimeline.getTabAt(timelineTabPosition).select();
                    }
                });
            } else {
                mAwakeSeriesTimeline.clear();
                mFakeSeriesTimeline.clear();
                mDeepSleepSeriesTimeline.clear();
                mVeryLightSleepSeriesTimeline.clear();
                mLightSleepSeriesTimeline.clear();
                mRendererTimeline.clearXTextLabels();
                mRendererTimeline.clearYTextLabels();
                if (SleepFragmentNew.this.getActivity() != null)
                    SleepFragmentNew.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mChartTimeline.repaint();
                            tvNoDataTimeline.setText(com.obbetia.connect.healthmanager.core.R.string.Sleep_Time_Line_NoData);
                            tvNoDataTimeline.setVisibility(View.VISIBLE);
                        }
                    });
            }
        }
    }

    /**
     * AsyncTask to handle paging for sleep data
     */
    private class FetchSleepMeasurementTaskForDatalistByDate extends
            AsyncTask<GraphDateClass, Void, ArrayList<SleepMeasurements>> {
        @Override
        protected ArrayList<SleepMeasurements> doInBackground(GraphDateClass... params) {
            if (mSleepDataHelper != null) {
                String startDate = params[0].getStartDate();
                String endDate = params[0].getEndDate();

                if (startDate == null || startDate.equals("") || endDate == null
                        || endDate.equals("")) {
                    return null;
                }

                // Load at most 50 sleep measurements for the given range
                return mSleepDataHelper.getSleepMeasurmentListFromStartDateToEndDate(
                        startDate, endDate, 50);
            } else
                return null;

        }

        @Override
        protected void onPostExecute(final ArrayList<SleepMeasurements> result) {
            if (result != null && result.size() > 0) {
                for (SleepMeasurements measurement : result) {
                    mSleepItems.add(new SleepItem(measurement, SleepItem.LIST));
                }

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });

                mSleepItems.size();
                datalistTotalMeasurements = (datalistTotalMeasurements);
            }
        }
    }

    /**
     * AsyncTask to handle next and previous arrow functionality for details
     * fragment
     */
    private class FetchSleepMeasurementTaskBetweenDates extends
            AsyncTask<GraphDateClass, Void, ArrayList<SleepMeasurements>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<SleepMeasurements> doInBackground(GraphDateClass... params) {
            if (mSleepDataHelper != null) {
                // Get all sleep measurements from database. Not limiting the amount of data.
                return mSleepDataHelper.getSleepMeasurmentListFromStartDateToEndDate(
                        params[0].getStartDate(), params[0].getEndDate(), -1);
            } else
                return null;
        }

        @Override
        protected void onPostExecute(final ArrayList<SleepMeasurements> result) {
            if (result != null && result.size() > 0) {
                noOfMeasurements = result.size();
                if (mSleepMeasurementList == null) {
                    mSleepMeasurementList = new ArrayList<SleepMeasurements>();
                }

                mSleepMeasurementList.clear();
                mSleepMeasurementList.addAll(result);

                boolean isMeasurementIdAvailable = false;
                for (SleepMeasurements detailsData : mSleepMeasurementList) {
                    if (detailsData.getSleepMasterId() == overViewCurrentMeasurementId) {
                        isMeasurementIdAvailable = true;
                        currentPosition = mSleepMeasurementList.indexOf(detailsData);
                        setInitialData(mSleepMeasurementList.indexOf(detailsData));
                        break;

                    }
                }
                if (!isMeasurementIdAvailable) {
                    if (noOfMeasurements == 1) {
                        currentPosition = 0;
                        setInitialData(currentPosition);
                    } else if (noOfMeasurements > 1) {
                        if (currentPosition == 0) {
                            setInitialData(currentPosition);
                        } else {
                            currentPosition--;
                            if (currentPosition >= noOfMeasurements) {
                                currentPosition = noOfMeasurements - 1;
                            }
                            setInitialData(currentPosition);
                        }
                    }

                }
            } else
                noOfMeasurements = 0;

            enableDisableArrows();
            if (mSleepMeasurementList.size() <= 0) {
                hideTextViewForNoData();
            }
            requestFrom = -1;
        }
    }

    /* SAS87 btle set time*/
    private class SAS87_setTime extends AsyncTask<Void, Void, Void> {

        int unitValue, timeformat;

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent WatchService = new Intent(getActivity(), ScannerServiceSAS87.class);
                if (Constants.TIME_FORMAT.startsWith("24-hours"))
                    timeformat = 0;
                else if (Constants.TIME_FORMAT.startsWith("12-hours"))
                    timeformat = 1;
                else
                    timeformat = 1;
                unitValue = Constants.METRIC_FORMAT.equals(Constants.METRIC) ? 0 : 1;
                WatchService.putExtra("SAS87_UnitValue", unitValue);
                WatchService.putExtra("SAS87_TimeFormat", timeformat);
                WatchService.putExtra("SAS87_setTime", true);
                getActivity().startService(WatchService);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /* SAS82 btle set time */
    private class SAS82_setTime extends AsyncTask<Void, Void, Void> {

        int unitValue, timeformat;

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent WatchService = new Intent(getActivity(), ScannerServiceSAS82.class);
                if (Constants.TIME_FORMAT.startsWith("24-hours"))
                    timeformat = 0;
                else if (Constants.TIME_FORMAT.startsWith("12-hours"))
                    timeformat = 1;
                else
                    timeformat = 1;
                unitValue = Constants.METRIC_FORMAT.equals(Constants.METRIC) ? 0 : 1;
                WatchService.putExtra("SAS82_UnitValue", unitValue);
                WatchService.putExtra("SAS82_TimeFormat", timeformat);
                WatchService.putExtra("SAS82_setTime", true);
                getActivity().startService(WatchService);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /* SAS80 btle set time */
    private class SAS80_setTime extends AsyncTask<Void, Void, Void> {

        int unitValue, timeformat;

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent WatchService = new Intent(getActivity(), ScannerService.class);
                if (Constants.TIME_FORMAT.startsWith("24-hours"))
                    timeformat = 0;
                else if (Constants.TIME_FORMAT.startsWith("12-hours"))
                    timeformat = 1;
                else
                    timeformat = 1;
                unitValue = Constants.METRIC_FORMAT.equals(Constants.METRIC) ? 0 : 1;
                WatchService.putExtra("SAS80_UnitValue", unitValue);
                WatchService.putExtra("SAS80_TimeFormat", timeformat);
                WatchService.putExtra("SAS80_setTime", true);
                getActivity().startService(WatchService);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }
    }


    /**
     * This class is responsible to fetch Graph Data in background.
     */
    private class FetchGraphMeasurementTask extends AsyncTask<String, Void, ArrayList<SleepAverage>> {

        @Override
        protected ArrayList<SleepAverage> doInBackground(String... params) {
            if (mSleepDataHelper != null) {
                if (sharedPreferences.getString("sas80_MACAdress", null) != null) {
                    // Sas80
                    if ((ScannerService.AnalogWatchConnected && !Constants.isBackgroundDataTrasnferSAS80)
                            || (!ScannerService.AnalogWatchConnected)) {
                        return mSleepDataHelper.getSleepGraphHeaderRanges(Constants.USER_ID, params[0]);

                    }
                } else if (sharedPreferences.getString("sas82_MACAdress", null) != null) {

                    // Sas82
                    if ((ScannerServiceSAS82.AnalogWatchConnected && !Constants.isBackgroundDataTrasnferSAS82)
                            || (!ScannerServiceSAS82.AnalogWatchConnected)) {
                        return mSleepDataHelper.getSleepGraphHeaderRanges(Constants.USER_ID, params[0]);
                    }
                } else if (sharedPreferences.getString("sas87_MACAdress", null) != null) {
                    if ((ScannerServiceSAS87.AnalogWatchConnected && !Constants.isBackgroundDataTrasnferSAS87)
                            || (!ScannerServiceSAS87.AnalogWatchConnected)) {
                        return mSleepDataHelper.getSleepGraphHeaderRanges(Constants.USER_ID, params[0]);
                    }
                } else if (sharedPreferences.getString("sas88_MACAdress", null) != null) {
                    if ((ScannerServiceSAS88.AnalogWatchConnected && !Constants.isBackgroundDataTrasnferSAS88)
                            || (!ScannerServiceSAS88.AnalogWatchConnected)) {
                        return mSleepDataHelper.getSleepGraphHeaderRanges(Constants.USER_ID, params[0]);
                    }
                } else {
                    return mSleepDataHelper.getSleepGraphHeaderRanges(Constants.USER_ID, params[0]);

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<SleepAverage> result) {

            if (graphDateClassesForDay == null) {
                graphDateClassesForDay = new ArrayList<GraphDateClass>();
            } else {
                graphDateClassesForDay.clear();
            }
            if (graphDateClassesForWeek == null) {
                graphDateClassesForWeek = new ArrayList<GraphDateClass>();
            } else {
                graphDateClassesForWeek.clear();
            }
            if (graphDateClassesForMonth == null) {
                graphDateClassesForMonth = new ArrayList<GraphDateClass>();
            } else {
                graphDateClassesForMonth.clear();
            }
            if (graphDateClassesForYear == null) {
                graphDateClassesForYear = new ArrayList<GraphDateClass>();
            } else {
                graphDateClassesForYear.clear();
            }


            if (mTabLayout == null) {
                mTabLayout = new TabLayout(getActivity());
            } else {
                mTabLayout.removeAllTabs();
            }
            SimpleDateFormat endDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.ENGLISH);
            if (result != null && result.size() > 0) {
                ArrayList<GraphDateClass> arrayList = new ArrayList<GraphDateClass>();

                // Fetch the dates
                ArrayList<String> dateListFromDbInYearMode = mSleepDataHelper.getSleepDates(Constants.USER_ID);

                arrayList.addAll(GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText,
                        result.get(0).getDate(), endDateFormat.format(Calendar.getInstance().getTime()),
                        dateListFromDbInYearMode));
                int size = arrayList.size();

                for (int i = size - 1; i > -1; i--) {
                    if (currentGraphModeText.equals("Day")) {
                        graphDateClassesForDay.add(arrayList.get(i));
                    } else if (currentGraphModeText.equals("Week")) {
                        graphDateClassesForWeek.add(arrayList.get(i));
                    } else if (currentGraphModeText.equals("MONTH")) {
                        graphDateClassesForMonth.add(arrayList.get(i));
                    } else if (currentGraphModeText.equals("Year")) {
                        graphDateClassesForYear.add(arrayList.get(i));
                    }

                    TabLayout.Tab tab = mTabLayout.newTab();
                    tab.setTag(i);
                    tab.setText(arrayList.get(i).getShowDate());
                    mTabLayout.addTab(tab, false);

                }

                // Check for data updation from overview screen
                if (isNoDataForGraphAndDatalist) {
                    lastSelectedTab = arrayList.size() - 1;

                } else if (isRecordUpdatedForGraphAndDatalist || isRecordDateUpdated) {
                    if (lastSelectedTab > arrayList.size()) {
                        lastSelectedTab = arrayList.size() - 1;
                    }
                } else {
                    lastSelectedTab = arrayList.size() - 1;
                }

                new android.os.Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (lastSelectedTab >= mTabLayout.getTabCount()) {
                            lastSelectedTab = mTabLayout.getTabCount() - 1;
                        }
                        if (lastSelectedTab >= 0 && lastSelectedTab < mTabLayout.getTabCount()) {
                            // refresh
                            mTabLayout.getTabAt(lastSelectedTab).select();
                        }
                        isGraphReset = true;


                        setGoalValue();
                        fillData();


                    }
                }, 50);

                isNoDataForGraphAndDatalist = false;
            } else {
                isNoDataForGraphAndDatalist = true;
                lastSelectedTab = 0;

                graphDatas.clear();
                mAwakeSeries.clear();
                mDeepSleepSeries.clear();
                mLightSleepSeries.clear();
                mVeryLightSleepSeries.clear();
                mGoalSleepSeries.clear();
                mRenderer.clearXTextLabels();
                mRenderer.clearYTextLabels();
                mChart.repaint();
                mFooterButton.setVisibility(View.GONE);
                mLayoutWhite.setVisibility(View.VISIBLE);
                emptyGraphViewData();
            }
        }
    }

    private class FetchCountOfSleepMeasurementTaskForDatalistByDate
            extends AsyncTask<GraphDateClass, Void, Integer> {

        GraphDateClass mGraphDateClass = null;

        @Override
        protected Integer doInBackground(GraphDateClass... params) {
            int count = 0;
            if (mSleepDataHelper != null) {
                mGraphDateClass = new GraphDateClass();
                mGraphDateClass.setStartDate(params[0].getStartDate());
                mGraphDateClass.setEndDate(params[0].getEndDate());
                String start_date = params[0].getStartDate();
                String end_date = params[0].getEndDate();
                if (start_date != null && end_date != null && !start_date.equals("")
                        && !end_date.equals("")) {
                    return mSleepDataHelper
                            .countSleepMeasurmentsFromStartDateToEndDate(start_date, end_date);
                }
            }

            return count;
        }

        @Override
        protected void onPostExecute(Integer result) {
            datalistTotalMeasurements = result;
            if (datalistTotalMeasurements > 0) {
                new FetchSleepMeasurementInitialTaskForDatalist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        mGraphDateClass);
            } else {
                clearSleepItems();
                mAdapter.notifyDataSetChanged();
                setFooterView();
            }
        }
    }

    private class FetchSleepMeasurementInitialTaskForDatalist
            extends AsyncTask<GraphDateClass, Void, ArrayList<SleepMeasurements>> {

        @Override
        protected ArrayList<SleepMeasurements> doInBackground(GraphDateClass... params) {
            if (mSleepDataHelper != null) {

                if (params[0].getStartDate() != null && params[0].getEndDate() != null
                        && !params[0].getStartDate().equals("") && !params[0].getEndDate().equals("")) {

                    return mSleepDataHelper.getSleepMeasurmentListFromStartDateToEndDate(
                            params[0].getStartDate(), params[0].getEndDate(), 50);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<SleepMeasurements> result) {
            clearSleepItems();
            if (result != null && result.size() > 0) {

                addSleepItems(result);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });

            setFooterView();

        }
    }


    /**
     * This Class is Responsible to fetch Graph Data from the Database and make ready for showing on
     * Graph
     */
    private class FetchGraphDataTask extends AsyncTask<GraphDataClass, Void, ArrayList<SleepAverage>> {

        private GraphDataClass graphData = null;

        @Override
        protected ArrayList<SleepAverage> doInBackground(GraphDataClass... params) {
            if (mSleepDataHelper != null) {
                graphData = params[0];
                return mSleepDataHelper.getChartGraphData(params[0].getType(),
                        params[0].getCurrentGraphMode(), params[0].getStartDate(), params[0].getEndDate());
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<SleepAverage> result) {

            graphDatas.clear();
            mAwakeSeries.clear();
            mDeepSleepSeries.clear();
            mVeryLightSleepSeries.clear();
            mLightSleepSeries.clear();
            mGoalSleepSeries.clear();

            try {
                if (result != null && result.size() > 0) {

                    graphDatas.addAll(result);
                    isGraphReset = true;
                    setXAxisLabels(graphDatas, graphData.getType());
                    setYAxisLabels(graphDatas, graphData.getType());

                    dateLabels = mRenderer.getXTextLabelLocations();
                    Arrays.sort(dateLabels);
                } else {
                    emptyGraphViewData();
                }

            } catch (Exception e) {
                log.error(TAG + " FetchGraphDataTask - error:" + Log.getStackTraceString(e),
                        4);
            }

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChart.invalidate();
                        mChart.repaint();
                    }
                });
            }
        }
    }

    /**
     * This class is responsible to fetch Sleep measurements in background.
     */
    private class FetchSleepMeasurementTask
            extends AsyncTask<MeasurementParam, Void, ArrayList<SleepMeasurements>> {

        @Override
        protected ArrayList<SleepMeasurements> doInBackground(MeasurementParam... params) {
            if (mSleepDataHelper != null) {
                return mSleepDataHelper.getSleepMeasurmentListByMeasurementDate(
                        params[0].getId(), params[0].getMeasurementDate(), params[0].getLimit());
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<SleepMeasurements> result) {
            if (result != null && result.size() > 0 && mSleepMeasurementList != null) {
                if (result.size() < 50) {
                    disablePreviousButton();
                }
                if (isSleepMeasurementListClear) {
                    if (mSleepMeasurementList == null) {
                        mSleepMeasurementList = new ArrayList<SleepMeasurements>();
                    }
                    mSleepMeasurementList.clear();
                }

                mSleepMeasurementList.addAll(result);

                if (mSleepMeasurementList.size() >= noOfMeasurements) {
                    disablePreviousButton();
                }


                if (requestFrom == Enumeration.DataRequestedFrom.OVERVIEW.getValue() ||
                        requestFrom == Enumeration.DataRequestedFrom.BOTH.getValue()) {
                    if (overViewCurrentMeasurementId != -1) {
                        for (SleepMeasurements measurements : mSleepMeasurementList) {
                            if (measurements.getSleepMasterId() == overViewCurrentMeasurementId) {
                                currentPosition = mSleepMeasurementList.indexOf(measurements);
                                break;
                            }
                        }
                        setInitialData(currentPosition);
                    } else {
                        setInitialData(currentPosition);
                    }

                }
            } else {

                disablePreviousButton();
                currentPosition--;
            }
            enableDisableArrows();
            if (mSleepMeasurementList.size() <= 0) {
                hideTextViewForNoData();
            }
            requestFrom = -1;
        }

        @Override
        protected void onPreExecute() {
        }
    }

	static class SleepFragmentNew$19 implements Runnable {
	   final SleepFragmentNew this$0;

	   SleepFragmentNew$19(SleepFragmentNew sleepFragmentNew) {
	      this.this$0 = sleepFragmentNew;
	   }

	   @Override
	   public void run() {
	      if(BleConstants.isSAS80DataSync) {
	         this.this$0.tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
	         this.this$0.tvLastConnectedDeviceText.setText(this.this$0.getResources().getString(R.string.SAS80_syncronizing));
	         this.this$0.tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
	         SleepFragmentNew.progressBarLayout.setVisibility(Constants.isBackgroundDataTrasnferSAS80?View.VISIBLE:View.GONE);
	         this.this$0.tv_progress_circle.setText(this.this$0.getResources().getString(R.string.dialog_activitySync_msg));
	      } else if(BleConstants.isSAS82DataSync) {
	         this.this$0.tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
	         this.this$0.tvLastConnectedDeviceText.setText(this.this$0.getResources().getString(R.string.SAS82_syncronizing));
	         this.this$0.tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
	         SleepFragmentNew.progressBarLayout.setVisibility(Constants.isBackgroundDataTrasnferSAS82?View.VISIBLE:View.GONE);
	         this.this$0.tv_progress_circle.setText(this.this$0.getResources().getString(R.string.dialog_activitySync_msg));
	      } else if(BleConstants.isSAS87DataSync) {
	         this.this$0.tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
	         this.this$0.tvLastConnectedDeviceText.setText(this.this$0.getResources().getString(R.string.SAS87_syncronizing));
	         this.this$0.tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
	         SleepFragmentNew.progressBarLayout.setVisibility(Constants.isBackgroundDataTrasnferSAS87?View.VISIBLE:View.GONE);
	         this.this$0.tv_progress_circle.setText(this.this$0.getResources().getString(R.string.dialog_activitySync_msg));
	      } else if(BleConstants.isSAS88DataSync) {
	         this.this$0.tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
	         this.this$0.tvLastConnectedDeviceText.setText(this.this$0.getResources().getString(R.string.SAS88_syncronizing));
	         this.this$0.tvLastConnectedDeviceTimestamp.setVisibility(View.GONE);
	         SleepFragmentNew.progressBarLayout.setVisibility(Constants.isBackgroundDataTrasnferSAS88?View.VISIBLE:View.GONE);
	         this.this$0.tv_progress_circle.setText(this.this$0.getResources().getString(R.string.dialog_activitySync_msg));
	      } else if(!ScannerService.AnalogWatchConnected && !ScannerServiceSAS82.AnalogWatchConnected && !ScannerServiceSAS87.AnalogWatchConnected && !ScannerServiceSAS88.AnalogWatchConnected) {
	         this.this$0.llSASFixConnection.setVisibility(View.VISIBLE);
	         this.this$0.llSASConnected.setVisibility(View.GONE);
	         this.this$0.tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);
	         this.this$0.tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
	         this.this$0.tvLastConnectedDeviceText.setText(this.this$0.getResources().getString(R.string.last_connected));
	         SleepFragmentNew.progressBarLayout.setVisibility(View.GONE);
	      } else {
	         this.this$0.tvLastConnectedDeviceTimestamp.setVisibility(View.VISIBLE);
	         if(!Constants.isBackgroundDataTrasnferSAS80 && !Constants.isBackgroundDataTrasnferSAS82 && !Constants.isBackgroundDataTrasnferSAS87 && !Constants.isBackgroundDataTrasnferSAS88) {
	            SleepFragmentNew.progressBarLayout.setVisibility(View.GONE);
	         } else {
	            SleepFragmentNew.progressBarLayout.setVisibility(View.VISIBLE);
	            if(Constants.isBackgroundDataTrasnferSAS80) {
	               this.this$0.tv_progress_circle.setText(this.this$0.getResources().getString(R.string.dialog_activitySync_msg));
	            } else if(Constants.isBackgroundDataTrasnferSAS82) {
	               this.this$0.tv_progress_circle.setText(this.this$0.getResources().getString(R.string.dialog_activitySync_msg));
	            } else if(Constants.isBackgroundDataTrasnferSAS87) {
	               this.this$0.tv_progress_circle.setText(this.this$0.getResources().getString(R.string.dialog_activitySync_msg));
	            } else if(Constants.isBackgroundDataTrasnferSAS88) {
	               this.this$0.tv_progress_circle.setText(this.this$0.getResources().getString(R.string.dialog_activitySync_msg));
	            }
	         }

	         this.this$0.tvLastConnectedDeviceText.setVisibility(View.GONE);
	         this.this$0.tvLastConnectedDeviceTimestamp.setText(this.this$0.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
	      }

	      this.this$0.imgLastConnectedDeviceIndicator.setImageResource(R.drawable.normal_value_indicator_dot);
	   }
	}
}
