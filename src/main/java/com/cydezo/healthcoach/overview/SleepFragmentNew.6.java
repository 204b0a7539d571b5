package com.cydezo.healthcoach.overview;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.util.BleApi;
import com.cydezo.util.GraphDataClass;
import com.cydezo.util.GraphDateClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Sleep overview screen with a slider bitmap and a combined chart of sleep phases and a goal line.
 * It registers for BLE notifications only between onResume and onPause.
 */
public class SleepFragmentNew extends Fragment implements View.OnClickListener {
	TextView tv_progress_circle;
	public static View progressBarLayout;
	private final Logger log = LoggerFactory.getLogger(SleepFragmentNew.class);
	private int overview_indicator_height;
	private int overview_indicator_half_height;
	private int startAngle;
	private Bitmap slider_bg, slider_status, slider_indicator;
	private int goal;
	private SleepDataHelper mSleepDataHelper;
	private BleApi mBleApi;
	private final Handler handler;
	private Runnable runnable;
	private static int slider_bg_width;
	private static int slider_bg_half_height;
	private static int slider_indicator_width;
	private static int slider_status_width;
	private static int slider_status_half_height;
	private LinearLayout graphLayout;
	private Typeface robotoCondensedRegular;
	private ArrayList<GraphDateClass> graphDateClassesForDay;
	private ArrayList<GraphDateClass> graphDateClassesForWeek;
	private ArrayList<GraphDateClass> graphDateClassesForMonth;
	private ArrayList<GraphDateClass> graphDateClassesForYear;
	private float multiplicationFactor;
	private String currentGraphModeText;
	private String currentGraph;
	private String currentGraphType;
	private int currentGraphMode;
	private TimeSeries mDeepSleepSeries;
	private TimeSeries mVeryLightSleepSeries;
	private TimeSeries mLightSleepSeries;
	private TimeSeries mAwakeSeries;
	private TimeSeries mGoalSleepSeries;
	private XYSeriesRenderer mGoalSleepSeriesRenderer;
	private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer mRenderer;
	private GraphicalView mChart;
	private boolean isGraphReset;
	private int currentTab;

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {

			// The flag is cleared before the text is reset, so each target change is handled once.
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
					// The BleApi instance is created once, from the application context. If BLE is
					// disabled or unsupported, the error is logged and the rest of onResume still
					// runs.
					if (mBleApi == null) {
						mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
					}
					if (mBleApi != null) {
						// Transfer mode is 2 while this screen is resumed, and onPause sets it
						// back to 0.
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

			// The progress overlay stays visible while any of the four background transfers is
			// running. All four show the same message.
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
		// This runs outside the getActivity check, so it always pairs with the unregister in
		// onPause.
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

	private void callGetScale() {
		handler.postDelayed(runnable, 20);
	}

	public Bitmap getScaleBitmap(int height) {
		// Returns null when the fragment is not attached, so callers must handle null.
		if (!isAdded()) {
			return null;
		}
		// The status fill is startAngle percent of the status bitmap width, using integer
		// division. For example, width 200 and startAngle 45 give 90 pixels.
		slider_status_width = (slider_status.getWidth() * startAngle) / 100;
		Bitmap scaleBitmap = Bitmap.createBitmap(slider_bg.getWidth(), overview_indicator_height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaleBitmap);
		Rect bgRect = new Rect(0, 0, slider_bg.getWidth(), slider_bg.getHeight());
		Rect bgStaus = new Rect(0, 0, slider_status_width, slider_status.getHeight());
		// The background and status bars are centred vertically on overview_indicator_half_height.
		Rect bgDstRect = new Rect(0, overview_indicator_half_height - slider_bg_half_height, slider_bg.getWidth(), overview_indicator_half_height + slider_bg_half_height);
		// The status bitmap is cropped to the fill width, not scaled, so only the filled part is
		// drawn.
		Rect bgDstRectStaus = new Rect(0, overview_indicator_half_height - slider_status_half_height, slider_status_width, overview_indicator_half_height + slider_status_half_height);
		canvas.drawBitmap(slider_bg, bgRect, bgDstRect, null);
		canvas.drawBitmap(slider_status, bgStaus, bgDstRectStaus, null);
		// indicator position is clamped locally so that it stays inside the background
		int indicatorLeft = slider_status_width;
		// This keeps the indicator inside the background. For example, background 300, indicator
		// 20 and fill 290 give indicatorLeft 280.
		if (indicatorLeft + slider_indicator_width > slider_bg_width) {
			indicatorLeft = (slider_bg_width - slider_indicator_width);
		}
		// With a height of 0 or less, only the background and status bars are drawn.
		if (height > 0)
			canvas.drawBitmap(slider_indicator, indicatorLeft, 0, null);
		return scaleBitmap;
	}


	private float getMultiplicationFactor() {
		float multiplicationFactor;
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float startWidth = 320;
		// The scale is relative to a 320-pixel-wide baseline. For example, 1080 pixels gives
		// 3.375.
		multiplicationFactor = metrics.widthPixels / startWidth;
		return multiplicationFactor;
	}

	private void initializeChart() {
		setGoalValue();
		// The dataset and renderer are built only on the first call. Every call creates a new
		// chart view and adds it to graphLayout.
		if (mChart == null) {
			loadChart();
		}

		// These indices are positions in mDataset from initChart: 0 is the goal series, then
		// awake, very light, light and deep. Reordering the addSeries calls changes which series
		// becomes the line.
		CombinedXYChart.XYCombinedChartDef[] types = new CombinedXYChart.XYCombinedChartDef[]{
				new CombinedXYChart.XYCombinedChartDef("Bar", 4), new CombinedXYChart.XYCombinedChartDef("Line", 0),
				new CombinedXYChart.XYCombinedChartDef("Bar", 1), new CombinedXYChart.XYCombinedChartDef("Bar", 2),
				new CombinedXYChart.XYCombinedChartDef("Bar", 3)};

		mChart = ChartFactory.getCombinedXYChartView(getActivity(), mDataset, mRenderer, types);
		// setLayerType exists from API 11, which is why the SDK check guards it.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			mChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		mChart.setBackgroundResource(com.obbetia.connect.healthmanager.core.R.color.ilink_white);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		graphLayout.addView(mChart, params);
	}

	private void setGoalValue() {
		goal = Constants.currentUserActivitySensorSettings.getGoalSleep();
	}

	public void loadChart() {

		initChart();
		setRenderingStyle();
		currentGraphModeText = "Week";
		currentGraphMode = 1;
		isGraphReset = true;

		currentGraph = "Week";
		currentGraphMode = -1;
		// The thread-pool executor lets this fetch run in parallel with other AsyncTasks.
		new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);
	}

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
		// The width is scaled by Constants.multiplicationFactor, not by the instance field.
		mGoalSleepSeriesRenderer.setLineWidth((float) (1.5 * Constants.multiplicationFactor));

		// The goal series and its renderer are both added first, so both sit at index 0. Renderer
		// and series indices must stay aligned.
		mDataset.addSeries(mGoalSleepSeries);
		mRenderer.addSeriesRenderer(mGoalSleepSeriesRenderer);

		mDataset.addSeries(mAwakeSeries);
		mDataset.addSeries(mVeryLightSleepSeries);
		mDataset.addSeries(mLightSleepSeries);
		mDataset.addSeries(mDeepSleepSeries);
		// The colour order must match the series added above: awake, very light, light, deep.
		int[] colors = {getResources().getColor(R.color.sleep_graph_awake), getResources().getColor(R.color.sleep_graph_very_light),
				getResources().getColor(R.color.sleep_graph_light), getResources().getColor(R.color.sleep_graph_deep)};

		for (int color : colors) {
			XYSeriesRenderer series = new XYSeriesRenderer();
			series.setColor(color);
			mRenderer.addSeriesRenderer(series);
		}
	}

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
		mRenderer.setBarWidth(5.95f * (float) Constants.multiplicationFactor);
		mRenderer.setShowLegend(false);

		mRenderer.setLabelsTextSize(getResources().getDimension(R.dimen.graph_axis_text));
		mRenderer.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_text));
		// The top margin is 10 at a factor of 1 and 15 otherwise. Both margins are scaled by the
		// instance field multiplicationFactor.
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

	public void fillData() {
		String startDate = "";
		String endDate = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (currentGraphModeText.equals("Day")) {
			if (graphDateClassesForDay != null && graphDateClassesForDay.size() > 0) {
				startDate = "";
				endDate = "";
				try {
					// Parsing and reformatting normalises the stored dates to yyyy-MM-dd HH:mm:ss.
					// currentTab must be a valid index into the list. If parsing fails, one or
					// both dates stay empty and no fetch starts.
					startDate = dateFormat.format(dateFormat.parse(graphDateClassesForDay.get(currentTab).getStartDate()));
					endDate = dateFormat.format(dateFormat.parse(graphDateClassesForDay.get(currentTab).getEndDate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				// With no day ranges available, start and end are both the current moment.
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
				// A lenient Calendar rolls a day below 1 into the previous month. For example, 3
				// March minus 7 becomes day -4, which is 24 February in a non-leap year.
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
				// The end is set before the day is moved back, so the range runs from the first to
				// the last day of this month, keeping the current time of day.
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
				// The end is taken at the last month and day, then the start at the first month
				// and day, keeping the current time of day.
				calendar.set(Calendar.MONTH, calendar.getActualMaximum(Calendar.MONTH));
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				endDate = dateFormat.format(calendar.getTime());
				calendar.set(Calendar.MONTH, calendar.getActualMinimum(Calendar.MONTH));
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
				startDate = dateFormat.format(calendar.getTime());
			}
		}
		// A fetch starts only when both dates were produced. An unmatched mode text or a failed
		// parse leaves them empty.
		if (!startDate.equals("") && !endDate.equals("")) {
			GraphDataClass gdc = new GraphDataClass();
			gdc.setType(currentGraphModeText);
			gdc.setCurrentGraphMode(currentGraphMode);
			gdc.setStartDate(startDate);
			gdc.setEndDate(endDate);
			new FetchGraphDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gdc);
		}
	}

}
