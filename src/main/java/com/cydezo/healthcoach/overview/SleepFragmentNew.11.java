package com.cydezo.healthcoach.overview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.obbetia.connect.healthmanager.core.json.SleepAverage;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration.ShareFor;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.SleepMeasurements;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.healthcoach.widget.CustomGauge;
import com.cydezo.util.GraphDateClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Sleep screen fragment: an overview gauge with the latest measurements, week/month/year graphs
 * with X labels built here, an editing dialog, and sharing of a combined screenshot.
 */
public class SleepFragmentNew extends Fragment implements View.OnClickListener {
	/** Class name. */
	private static final String TAG = SleepFragmentNew.class.getSimpleName();
	/** Logger for this class. */
	private final Logger log = LoggerFactory.getLogger(SleepFragmentNew.class);

	private SleepDataHelper mSleepDataHelper;

	private List<SleepItem> mSleepItems;
	private String strLastTimestamp;

	private int noOfMeasurements;

	/**
	 * UI Variables
	 */
	private ImageView imgShare;
	private TextView txtShare;
	private RelativeLayout rlShareView;
	LinearLayout includeHeader;
	View viewShareContent, viewShareContentSecond;
	LinearLayout llShareHeader;
	Bitmap bitmapActualContent;

	private LinearLayout mOverviewLayout;
	private CustomGauge sleepGauge;
	private List<Integer> mStepsColorList;
	private int achieved;
	private TextView txtSleepHeaderValue;
	private LinearLayout llLastMeasurementContentFourth;
	private LinearLayout llLastMeasurementContentThird;
	private LinearLayout llLastMeasurementContentSecond;
	private LinearLayout llLastMeasurementContentFirst;

	/**
	 * Graph Data Variables
	 */
	private String currentGraph;

	private TabLayout mTabLayout;
	private LinearLayout lnrMainGraphLayout;
	private XYMultipleSeriesRenderer mRenderer;
	private GraphicalView mChart;

	private LinearLayout layoutSleepMeasurementTimeLineGraph;
	private ArrayList<GraphDateClass> graphDateClassesForWeek;
	private ArrayList<GraphDateClass> graphDateClassesForMonth;
	private ArrayList<GraphDateClass> graphDateClassesForYear;

	private int currentTab, currentGraphMode;
	private LinearLayout layoutSleepPrevious;
	private LinearLayout layoutSleepNext;

	private Runnable runnable;
	private Handler mHandler;

	private int startAngle;

	private ImageView ivCurrentTargetSleepBackground;

	/**
	 * Holds the arguments for one FetchSleepMeasurementTask run: an id, the measurement date to
	 * start from and a row limit.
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
	 * This method set X Labels for graph
	 *
	 * @param graphAverages
	 *            the average data
	 * @param graphType
	 *            the type of graph
	 */
	private void setXLabelsAfterChange(ArrayList<SleepAverage> graphAverages, String graphType) {
		mRenderer.clearXTextLabels();
		// Index of the last element, so -1 for an empty list; then the loop never runs and both
		// dates stay null.
		int totalNumberOfItems = graphAverages.size() - 1;

		// set first and last item according to the start and end date
		Date firstItemDate = null, lastItemDate = null;

		// walk the averages from the last index down to get the dates of the first and last item
		for (int i = totalNumberOfItems, j = 1; i >= 0; i--, j++) {
			Date date = null;
			SleepAverage weightAverage = graphAverages.get(i);
			try {
				// as average of graph type Day is sent in different format
				if (graphType.equals("Day") || graphType.equals("Week") || graphType.equals("MONTH")) {
					// if graph mode type is month then average mode list
					// should be different
					if (currentGraphMode == 2) {
						date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
								.parse(weightAverage.getDate());
					} else if (currentGraphMode == 3) {
						// Uses the first date returned for the item's year instead of parsing the
						// item's own date.
						date = GraphUtilities.getYearsStartEndDate(weightAverage.getYear()).get(0);
					} else {
						date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
								.parse(weightAverage.getDate());
					}
				} else if (graphType.equals("Year")) {
					if (currentGraphMode == 2
							|| currentGraphMode == -1) {
						// Builds a month-year string such as "3-2020". The lenient "MM-yyyy" parse
						// also accepts a one-digit month and gives 1 March 2020.
						String concateMonth = weightAverage.getMonth() + "-" + weightAverage.getYear();
						date = new SimpleDateFormat("MM-yyyy", Locale.getDefault()).parse(concateMonth);
					} else if (currentGraphMode == 3) {
						date = GraphUtilities.getYearsStartEndDate(weightAverage.getYear()).get(0);
					} else {
						date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
								.parse(weightAverage.getDate());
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

		// With a single item the loop only set firstItemDate, so both ends of the range are that
		// date.
		if (totalNumberOfItems == 0) {
			lastItemDate = firstItemDate;
		}

		// Second step width passed to generateDateLables, in milliseconds: 2678400000 is 31 days,
		// 604800000 is 7 days, 32140800000 is 372 days and 86400000 is 1 day.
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

		// Branches on the currentGraph field, not on the graphType parameter used above.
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
			// An exact "yyyy-MM-dd" (ignoring case) becomes "MM-dd". Any other format keeps its
			// first five characters, for example "dd.MM.yyyy" becomes "dd.MM".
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
				// currentTab must be a valid index into graphDateClassesForWeek. Labels go from
				// that week's start to its end in 7-day steps.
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
				// The start month's day count decides how far back from the end date the window
				// starts. For a 31-day start month and an end of 15 March 2021, day 15-31+1 = -15
				// rolls back leniently to 13 February. The window is always totalDays days long
				// and ends at endDate.
				cal.setTime(startDate);
				int totalDays = cal.getActualMaximum(Calendar.DATE);
				cal.setTime(endDate);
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

				// The year window's end moves to the first day of its month, for example
				// 2021-12-31 becomes 2021-12-01. The start date is kept as parsed.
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

		// Zero automatic X labels, so only the text labels added above are drawn.
		mRenderer.setXLabels(0);
		mChart.repaint();
	}

//**********************************************************************************************************//
//
// Initialize overview Layout which contains gauge and last measurement
//
//**********************************************************************************************************//
	private void initOverviewLayout() {
		// Does nothing until the overview layout exists.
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

			// Only fetches when a last timestamp is known; otherwise the no-data texts are shown.
			// The task runs on the thread-pool executor, so it does not queue behind other
			// AsyncTasks.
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
		initializeTimeLineVariables();

		// initialized graph variables
		initializeGraphVariables();

		// update view for graph like hide graph & show initial measurement timeline
		updateViewForGraph();

		// Each run draws the gauge at startAngle, then adds one while startAngle is below both
		// achieved and 99, so this path never raises it past 99. Nothing is drawn once the
		// fragment is detached.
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
		// Keeps the first two entries and removes index 2 repeatedly. For example, size 5 gives
		// three removals and leaves 2.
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
		// Appended after the kept entries as LIST items, in the order fetched.
		mSleepItems.add(new SleepItem(m, SleepItem.LIST));
	}
}

//**********************************************************************************************************//
//
// Show Sleep Update dialog for editing sleep measurement
//
//**********************************************************************************************************//
	private void showSleepDialog(Bundle bundle, int selectedItemPosition) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// Any dialog already shown under the "dialog" tag is removed in the same transaction. The
		// back stack entry lets Back close the new one.
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		DialogFragment dfragment = SleepUpdateData
				.newInstance("Sleep", new SleepUpdateData.SleepUpdateDataListener() {

					@Override
					public void onSave(boolean isUpdate, boolean isDelete, Intent intent) {
						// Only an update applies effects and may sync. The upload needs an
						// attached activity, a non-guest user, internet and the changed-record
						// flag.
						if (isUpdate) {
							SleepRecordEffects(intent);
							if (getActivity() != null && !Constants.IS_GUEST) {
								if (((TabbedActivity) getActivity()).haveInternet() && Constants.isSleepRecordAddedOrUpdated) {
									// The flag is cleared before the upload, so one save starts at
									// most one upload.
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

		// Empty gauge: range 0 to the sleep goal, two steps, weights [0, goal] and value 0.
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

	List < Integer > weights;

	/**
	 * The main graph with its tabs and the measurement timeline are shown one at a time.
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
	// The share row is always visible; when disabled it stays visible but is not clickable and is
	// tinted grey.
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
		// Empty or null arrays (an interrupted request) return before super is called.
		if (grantResults == null || permissions == null || grantResults.length == 0 || permissions.length == 0)
			return;

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 2 is handled, and only the first result is read. Sharing resumes only
		// if it was stopped waiting for this permission.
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

	boolean isShareStopByPermission;
	/**
	 * This is reusable permission method
	 */
	private boolean isPermissionStorageAllow() {
		if (!((TabbedActivity) getActivity()).checkAndAskPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this)) {
			// Marks the share as pending so a later grant re-runs shareView.
			isShareStopByPermission = true;
			return false;
		}

		return true;
	}

	private boolean isShareContentAllow() {
		// Blocks sharing only when the header shows the "--:--" placeholder (trimmed, ignoring
		// case). Empty text still allows sharing.
		return (txtSleepHeaderValue.getText().length() > 0 && txtSleepHeaderValue.getText().toString().trim().equalsIgnoreCase("--:--")) ? false : true;
	}

	public boolean shareView() {
		// Cleared first so a later permission grant does not share again.
		isShareStopByPermission = false;
		if (isShareContentAllow()) {
			// setUIAndCaptureScreen always returns false, so shareView never returns true.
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
			// The arrow visibilities are saved so they can be restored after they are hidden for
			// the screenshot.
			int visibilityPrevious = layoutSleepPrevious.getVisibility(), visibilityNext = layoutSleepNext.getVisibility();

			// hide previous and next view
			layoutSleepPrevious.setVisibility(View.GONE);
			layoutSleepNext.setVisibility(View.GONE);
			rlShareView.setVisibility(View.GONE);
			// get circle background view
			if (viewShareContent == null) {
				// Looked up once and then reused on later shares.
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
			// Order matters: the circle goes above the last-measurement block in the combined
			// bitmap.
			listBitmap.add(bitmapMainCircle);
			listBitmap.add(bitmapSteps);
			bitmapActualContent = com.cydezo.util.Utilities.combineBitmap(false, listBitmap);
			// show header
			includeHeader.setVisibility(View.VISIBLE);
			// get header view
			if (llShareHeader == null) {
				// Built once, so it keeps the title and views from the first share.
				llShareHeader = com.cydezo.util.Utilities.getShareHeaderLayout(getActivity(), mOverviewLayout, viewShareContent, rightSideHeaderTitle,
						R.drawable.rounded_button_sleep, R.drawable.icon_sleep_overview);
			}

			// Header capture and sharing run later on mHandler. includeHeader stays visible until
			// then and is hidden inside the task.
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
		// Returns false even when a share was started.
		return false;
	}


	
/**
 * Create a Sleep Item for the list
 */
private class SleepItem implements Comparable<SleepItem> {
	/**
	 * The first DEFAULT_SIZE (2) list entries are the non-measurement items that clearSleepItems
	 * keeps.
	 */
	public static final int DEFAULT_SIZE = 2;
	// The type is used to know to which View
	// this item must be rendered.
	public static final int OVERVIEW = 0;
	public static final int LIST_HEADER = 1;
	public static final int LIST = 2;
	// Remember to change this value accordingly with the number of types above.
	public static final int NUMBER_OF_VIEWS = 3;

	public int viewType;
	public SleepMeasurements measurement;

	public SleepItem(SleepMeasurements measurement, int viewType) {
		this.measurement = measurement;
		this.viewType = viewType;
	}

	@Override
	public int compareTo(SleepItem another) {
		// Returns 1 whenever another is not a LIST item, whatever this item's type.
		int diff = 1;
		// We compare our list Item types
		if (another.viewType == SleepItem.LIST) {
			long t2 = another.measurement.getMeasurementTimeStamp() / 1000;
			long t1 = measurement.getMeasurementTimeStamp() / 1000;
			// Both timestamps are divided by 1000 before subtracting. The result is positive when
			// another is newer, so newer measurements sort first. The int cast holds differences
			// up to 2,147,483,647, about 68 years in seconds.
			diff = (int) (t2 - t1);
		}
		return diff;
	}
}

}
