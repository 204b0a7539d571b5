package com.cydezo.healthcoach.overview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.util.GraphDateClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Fragment with a temperature line chart, a mode spinner (Day, Week, Month, Year), a
 * measurement-type spinner, period tabs and a data list that loads more rows from its footer.
 */
public class TemperatureFragmentNew extends BaseGraphFragment implements
		View.OnClickListener {
	private LinearLayout mDataGridHeader;
	private TextView mFooterButton;
	private LinearLayout mLayoutWhite;
	private Spinner spinnerTemperatureGraphMode = null, spinnerTemperatureGraphType = null;
	private LinearLayout graphLayout = null;

	private ArrayAdapter<String> spinnerTemperatureGraphModeAdapter = null,
			spinnerTemperatureGraphTypeAdapter = null;
	private String currentSelectedGraph, currentGraphType, currentGraph,
			currentGraphModeText;
	private ArrayList<GraphDateClass> graphDateClassesForDay = null,
			graphDateClassesForWeek = null, graphDateClassesForMonth = null,
			graphDateClassesForYear = null;

	private boolean isRecordDateUpdated;
	private int currentTab;

	private boolean isFirstTime;
	private boolean isRecordUpdatedForGraphAndDatalist;
	private List<TempretureItem> mTempretureItems;

	private View mDatalistFooterview;
	private ListView mTemperatureList;
	private LinearLayout mDataHeaderLayout;
	private TextView tvTemperatureDataListDate;
	private TextView tvTemperatureDataListDuration;
	private TabLayout mTabLayout = null;
	private TextView tvTemperatureDataListDateForStickyHeader;
	private TextView tvTemperatureDataListTimeForHeader;
	private TextView tvTemperatureDataListDurationForStickyHeader;
	private LinearLayout mOverviewLayout;
	private String[] mGraphType = new String[3];
	private String[] mGraphMode = new String[4];
	private boolean isGraphReset;
	private float multiplicationFactor;
	private int currentGraphMode;
	private Typeface mrobotoTypeFace;

	/**
	 * The sticky header reuses the row ids of the data list header, so each view must be looked up
	 * in its own parent layout. The "Duration" field is bound to the temperature value id.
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

	private void initializeDatalistVariables() {
		tvTemperatureDataListDate = (TextView) mDataHeaderLayout
				.findViewById(R.id.tvTemperatureDataListDate);

		tvTemperatureDataListDuration = (TextView) mDataHeaderLayout
				.findViewById(R.id.tvTemperatureDataListTemperatureValue);
		updateViewForDataList();
	}

	private void initializeDataListingVariables() {
		LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Passing the list as parent with attachToRoot false lets the footer's layout params
		// resolve without adding it to the list here.
		mDatalistFooterview = vi.inflate(R.layout.footer_layout,
				mTemperatureList, false);
		mFooterButton = (TextView) mDatalistFooterview
				.findViewById(R.id.tvFooterView);
		mLayoutWhite = (LinearLayout) mDatalistFooterview.findViewById(R.id.layoutWhite);
		mDatalistFooterview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Loads more rows only when the list holds more than DEFAULT_SIZE (2) items, i.e.
				// at least one row past the first two.
				if (mTempretureItems.size() > 2) {
					final SimpleDateFormat calI = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
					GraphDateClass mGraphObject = new GraphDateClass();
					Calendar myCalendar = Calendar.getInstance();
					try {
						// The next page ends one second before the last shown measurement so that
						// row is not fetched again. For example, 08:15:00 becomes 08:14:59,
						// because the lenient Calendar rolls second -1 into the previous minute.
						myCalendar.setTime(calI.parse(mTempretureItems.get(
								mTempretureItems.size() - 1).measurement
								.getMeasurementTime()));
						myCalendar.set(Calendar.SECOND,
								myCalendar.get(Calendar.SECOND) - 1);
					} catch (ParseException e) {
						// If parsing fails, myCalendar keeps the current time and the end date
						// becomes "now" with no second subtracted.
						e.printStackTrace();
					}
					mGraphObject.setEndDate(calI.format(myCalendar.getTime()));

					// These strings must match currentGraphModeText exactly as the mode spinner
					// sets it, including the upper-case "MONTH". For any other text the start date
					// stays unset and nothing is fetched.
					if (currentGraphModeText.equals("Day")) {
						// currentTab indexes the list of the active mode, so that list must
						// already hold an entry for the selected tab.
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

	private void initializeGraphVariables() {
		initializeGraphArray();
		// These lists start empty here; the footer handler reads them by tab index.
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
						currentTab = Integer.valueOf(tab.getPosition());
						selectTab(currentTab);

					}

					@Override
					public void onTabUnselected(TabLayout.Tab tab) {

					}

					@Override
					public void onTabReselected(TabLayout.Tab tab) {
						// Reselecting a tab reloads it only after records changed, then clears
						// both flags so the next reselect does nothing.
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
						// The first callback, fired when the spinner is first laid out, only moves
						// the selection to Week (position 1). That selection fires this listener
						// again and does the fetch. isFirstTime is shared with the type spinner,
						// so whichever listener fires first consumes it.
						if (!isFirstTime) {
							// Positions follow the order of mGraphMode: 0 Day, 1 Week, 2 Month, 3
							// Year. Year requests data with graph type "MONTH"; the others use
							// "Day".
							if (position == 0) {
								currentGraphType = "Day";
								currentGraphModeText = "Day";
								currentGraphMode = 0;
								// These fields are written on a separate thread with no ordering
								// against the fetch task started below.
								new Thread(new Runnable() {
									@Override
									public void run() {
										isGraphReset = true;
										currentGraph = "Day";
										currentGraphMode = -1;
									}
								}).start();
							} else if (position == 1) {
								currentGraphType = "Day";
								currentGraphModeText = "Week";
								currentGraphMode = 1;
								new Thread(new Runnable() {
									@Override
									public void run() {
										isGraphReset = true;
										currentGraph = "Week";
										currentGraphMode = -1;
									}
								}).start();
							} else if (position == 2) {
								currentGraphType = "Day";
								currentGraphModeText = "MONTH";
								currentGraphMode = 2;
								new Thread(new Runnable() {
									@Override
									public void run() {
										isGraphReset = true;
										currentGraph = "MONTH";
										currentGraphMode = -1;
									}
								}).start();
							} else if (position == 3) {
								currentGraphType = "MONTH";
								currentGraphModeText = "Year";
								currentGraphMode = 3;
								new Thread(new Runnable() {
									@Override
									public void run() {
										isGraphReset = true;
										currentGraph = "Year";
										currentGraphMode = 2;
									}
								}).start();
							}
							String[] myTaskParams = { currentGraphType,
									currentGraphModeText };
							new FetchGraphMeasurementTask().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									myTaskParams);
						} else {
							spinnerTemperatureGraphMode.setSelection(1);
							isFirstTime = false;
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
						if (!isFirstTime) {
							if (position == 0) {
								// Positions follow the order of mGraphType: 0 ear, 1 forehead, 2
								// object. The strings are kept exactly as written.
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
	 * The entry order here defines the spinner positions that the listeners test. mGraphMode holds
	 * 4 entries and mGraphType 3.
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

	private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer mRenderer;
	private GraphicalView mChart;
	private TimeSeries temperatureSeries;
	private XYSeriesRenderer temperatureRenderer;
	int graphModeSelection;

	private class TempretureItem implements Comparable<TempretureItem> {
		public static final int OVERVIEW = 0;
		public static final int LIST_HEADER = 1;
		public static final int LIST = 2;
		public static final int NUMBER_OF_VIEWS = 3;
		public static final int DEFAULT_SIZE = 2;

		public TemperatureMeasurements measurement;
		public int viewType;

		public TempretureItem(TemperatureMeasurements measurement, int viewType) {
			this.measurement = measurement;
			this.viewType = viewType;
		}

		@Override
		public int compareTo(TempretureItem another) {
			// Returns 0 when the other item is a LIST row and 1 otherwise; it never returns a
			// negative value.
			if (another.viewType == LIST) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	private void initializeChart() {
		initializeChartOld();
		loadPostChart();
	}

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

	private void initializeChartOld() {
		// The dataset and renderer are built only once, but a new chart view is created and added
		// to graphLayout on every call.
		if (mChart == null) {
			loadChart();
		}
		mChart = ChartFactory.getLineChartView(getActivity(), mDataset,
				mRenderer);

		// setLayerType exists only from API 11, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 11) {
			mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		mChart.setBackgroundResource(com.obbetia.connect.healthmanager.core.R.color.ilink_white);

		// In AChartEngine, touches within 20 px of a point count as selecting it.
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
		// Only one series is added, at index 0; its renderer is added at the same index so the two
		// stay paired.
		mDataset = new XYMultipleSeriesDataset();
		temperatureSeries = new TimeSeries("Temperature");
		mDataset.addSeries(temperatureSeries);
		mRenderer = new XYMultipleSeriesRenderer();
		temperatureRenderer = new XYSeriesRenderer();
		temperatureRenderer.setPointStyle(PointStyle.CIRCLE);
		temperatureRenderer.setFillPoints(true);
		// Pixel sizes are scaled by multiplicationFactor. For example, a factor of 2 gives a line
		// width of 4.
		temperatureRenderer.setLineWidth(2 * multiplicationFactor);
		temperatureRenderer.setColor(getResources().getColor(
				R.color.hfy_temp));

		mRenderer.addSeriesRenderer(temperatureRenderer);
	}

	/**
	 * This method will set the rendering style to the CHART.
	 */
	public void setRenderingStyle() {
		mRenderer.setShowSeriesItems(false);
		mRenderer.setBackgroundColor(getResources().getColor(
				com.obbetia.connect.healthmanager.core.R.color.ilink_white));
		mRenderer.setMarginsColor(getResources()
				.getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white));
		mRenderer.setGridColor(getResources().getColor(R.color.graph_grid));
		mRenderer.setShowCustomTextGridY(true);
		mRenderer.setAntialiasing(true);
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

		// The branch tests the static Constants.multiplicationFactor, while the values use this
		// fragment's own field. Margins are top, left, bottom, right. For example, a field value
		// of 2 gives {30, 80, 0, 0} on the else branch.
		if (Constants.multiplicationFactor == 1) {
			mRenderer.setMargins(new int[] { (int) (10 * multiplicationFactor),
					(int) (40 * multiplicationFactor), 0, 0 });
		} else {
			mRenderer.setMargins(new int[] { (int) (15 * multiplicationFactor),
					(int) (40 * multiplicationFactor), 0, 0 });
		}
		mRenderer.setShowTickMarks(false);
		mRenderer.setShowAnnotations(false);
		// The negative padding shifts the Y labels by 2 px per factor unit.
		mRenderer.setYLabelsVerticalPadding(-2 * multiplicationFactor);
		mRenderer.setMultiplicationFactor(multiplicationFactor);
		mRenderer.setShowAlternateLines(true);
		mRenderer.setAlternateLineHeight(20 * multiplicationFactor);
		mRenderer.setAlternateLabelBackgroundColor(getResources().getColor(
				R.color.graph_alternate_line));
		mRenderer.setTextTypeface(mrobotoTypeFace);
	}


}
