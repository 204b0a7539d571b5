package com.cydezo.healthcoach.overview;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDateClass;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BloodPressureFragmentNew extends Fragment implements View.OnClickListener {
	private static final String TAG;
	private final Logger log = LoggerFactory.getLogger(BloodPressureFragmentNew.class);
	
	private TextView tvMeasurementTimestamp, tvDate, tvHour, tvPulse;
	private LinearLayout mOverviewLayout;
	private List<BloodPressureItem> mBloodPressureItems;
	private TabLayout mTabLayout = null;
	private ArrayList<GraphDateClass> graphDateClassesForDay = null;
	private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
	private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
	private ArrayList<GraphDateClass> graphDateClassesForYear = null;
	private String currentGraphType, currentGraph, currentGraphModeText;
	private int currentGraphMode;
	private ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> graphDatas;
	private int currentTab;
	private ArrayList<BPMeasurements> mBloodPressureMeasurementList;
	private BloodPressureListAdapter mAdapter;
	private BlutDruckDataHelper mBlutDruckDataHelper;
	private String strLastTimestamp;
	private int requestFrom;
	private int noOfMeasurements;
	private int overViewCurrentMeasurementId;
	private int currentPosition;
	private boolean isRecordUpdatedForGraphAndDatalist;
	
	/**
	 * Handles data and settings updates from the event bus. Data changes start fresh measurement
	 * and graph fetches, and settings changes reformat the displayed dates.
	 */
	@Subscribe public void onOverviewDataUpdate(OverviewDataUpdateEvent event) {
		Log.d(TAG, "BloodPressure data -> " + event.isBloodPressureDataUpdated());
		
		((TabbedActivity) getActivity()).updateOverViewForDataUpdate(event);
		
		if (event.isBloodPressureDataUpdated()) {
			requestFrom = Enumeration.DataRequestedFrom.OVERVIEW.getValue();
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			strLastTimestamp = mBlutDruckDataHelper.getLastBPMeasurementTimestamp();
			noOfMeasurements = mBlutDruckDataHelper.getMeasurementsCount();
			
			// Data counts as present only with both a non-empty last timestamp and a nonzero
			// count. Otherwise every cached list is cleared and the views show the no-data state.
			if (strLastTimestamp != null && !strLastTimestamp.equals("") && noOfMeasurements != 0) {
				if (mBloodPressureMeasurementList != null && mBloodPressureMeasurementList.size() > 0) {
					// The refetch runs from the measurement time of the list's last entry to the
					// end of the day of the newest stored measurement.
					String lastTimestamp = mBloodPressureMeasurementList.get(mBloodPressureMeasurementList.size() - 1).getMeasurementTime();
					// Selection returns to the first entry, and its ID is remembered, before the
					// list is refetched.
					currentPosition = 0;
					overViewCurrentMeasurementId = mBloodPressureMeasurementList.get(currentPosition).getMeasurementID();
					GraphDateClass gdc = new GraphDateClass();
					try {
						calendar.setTime(dateFormat.parse(lastTimestamp));
						gdc.setStartDate(dateFormat.format(calendar.getTime()));
						calendar.setTime(dateFormat.parse(strLastTimestamp));
						// Extending to the end of the day includes measurements taken later on the
						// newest measurement's day.
						calendar.setTime(GraphDatalistHelper.getMaximumOfDay(calendar.getTime()));
						gdc.setEndDate(dateFormat.format(calendar.getTime()));
						new FetchBloodPressureMeasurementTaskBetweenDates().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gdc);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// With no list loaded, up to ten measurements ending at the end of the latest
					// measurement's day are fetched.
					MeasurementParam measurementParam = new MeasurementParam();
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
				isRecordUpdatedForGraphAndDatalist = true;
				String[] requestParams = {currentGraphType, currentGraphModeText};
				new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{requestParams});
			} else {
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
			// Each global change flag is reset once handled, so a later settings event does not
			// repeat the work. notify marks that the adapter must reformat its rows.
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
							ArrayList<String> graphDatesArray = mBlutDruckDataHelper.getBloodPressureDates(Constants.USER_ID);
							ArrayList<GraphDateClass> tabLabelsForRecord = new ArrayList<>();
							// Mode strings are compared case-sensitively, and the month mode is
							// spelled "MONTH" while the others are title case.
							// currentGraphModeText must match these spellings exactly, or no
							// labels are regenerated.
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
							// Labels are applied by position, so the generated list must not be
							// longer than the current tab count.
							for (int index = 0; index < tabLabelsForRecord.size(); ++index) {
								mTabLayout.getTabAt(index).setText(tabLabelsForRecord.get(index).getShowDate());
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
			if (Constants.isUnitFormatChanged) {
				Constants.isUnitFormatChanged = false;
			}
			if (setDateTimes) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Timestamps are rewritten only in views that already show text.
						if (tvMeasurementTimestamp != null && !tvMeasurementTimestamp.getText().toString().equals("")) {
							setMeasurementDateTime(mBloodPressureMeasurementList.get(currentPosition));
						}
						if (tvDate != null && !tvDate.getText().toString().equals("") && tvHour != null && !tvHour.getText().toString().equals("")) {
							setMeasurementDateTime(mBloodPressureMeasurementList.get(currentPosition));
						}
					}
				});
			}
			// The adapter is refreshed only when the list holds more than DEFAULT_SIZE (2) items.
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
	
	/**
	 * Recomputes x-axis label dates for the current graph and tab after a date format change.
	 */
	private void setXLabelsAfterChange(ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> graphDataArrayList, String modeText) {
		boolean isFirstIteration = true;
		Date date1 = null, date2 = null;
		Date date = null;
		// Walks the list from its last element down to index 0. The update clause clears
		// isFirstIteration after the first pass, so date1 holds the last element's date and date2
		// the date of index 0. A parse failure leaves that pass's slot unassigned.
		for (int x = graphDataArrayList.size() - 1; x >= 0; --x, isFirstIteration = false) {
			com.obbetia.connect.healthmanager.data.datahelper.GraphData graphData = graphDataArrayList.get(x);
			try {
				if (modeText.equals("Day") || modeText.equals("Week") || modeText.equals("MONTH")) {
					if (currentGraphMode == 2) {
						date = new SimpleDateFormat("MM-yyyy", Locale.getDefault()).parse(graphData.getMonth() + "-" + graphData.getYear());
					} else if (currentGraphMode == 3) {
						date = (Date) GraphUtilities.getYearsStartEndDate(graphData.getYear()).get(0);
					} else if (currentGraphMode == 4) {
						SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						date = dbDateFormat.parse(graphData.getDate());
					} else {
						SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						date = dbDateFormat.parse(graphData.getDate());
					}
				}
				
				if (modeText.equals("Year")) {
					// In Year mode, mode -1 is parsed as month-year like mode 2.
					if (currentGraphMode == 2 || currentGraphMode == -1) {
						SimpleDateFormat dbDateFormat = new SimpleDateFormat("MM-yyyy", Locale.getDefault());
						date = dbDateFormat.parse(graphData.getMonth() + "-" + graphData.getYear());
					} else if (currentGraphMode == 3) {
						date = (Date) GraphUtilities.getYearsStartEndDate(graphData.getYear()).get(0);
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
		// With no entries LatestDate stays null. With one entry it is that entry's date, and with
		// two or more it is the date of index 0.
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
		// One day is 86,400,000 ms. Mode 2 gives 2,678,400,000, mode 1 gives 604,800,000 and mode
		// 3 gives 32,140,800,000. The 1000L literal keeps the product in long arithmetic, since
		// the larger values exceed the int maximum of 2,147,483,647.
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
				// Formatting and reparsing with a date-only pattern drops the time of day, leaving
				// midnight of the latest date.
				lastDate = yearMonthDay.parse(yearMonthDay.format(LatestDate));
			} catch (ParseException e) {
				Log.e(TAG, "setXLabelsAfterChange()", e);
				log.error("setXLabelsAfterChange() - ", e);
			}
			GraphUtilities.generateDateLables(date1, lastDate, 1000L * 60 * 60 * 24, tickInterval);
			String dateFormat;
			
			// Derives a day-and-month pattern. "yyyy-MM-dd" keeps "MM-dd" from index 5, while any
			// other pattern keeps its first five characters, e.g. "dd.MM.yyyy" gives "dd.MM".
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
				// Steps back from the end date by the length of the start date's month, plus one.
				// Example: end day 30 in a 30-day month gives day 1. A result below 1 is resolved
				// by the lenient calendar into the previous month.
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
				// Pins the end date to the first day of its month so the last label falls on a
				// month start.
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
		// Nothing happens until the overview layout exists. After setup, up to ten measurements
		// ending at the last stored timestamp are loaded, or the no-data state is shown.
		if (mOverviewLayout != null) {
			initializeOverviewVariables();
			updateViewForOverview();
		} else {
			return;
		}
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
	
	/**
	 * Query for FetchBloodPressureMeasurementTask. Callers here always pass id -1 and a limit of
	 * 10 together with an end timestamp.
	 */
	private class MeasurementParam {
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
	
	/**
	 * Entry of the overview list. viewType is one of OVERVIEW, LIST_HEADER or LIST, and
	 * NUMBER_OF_VIEWS counts these three.
	 */
	private class BloodPressureItem implements Comparable<BloodPressureItem> {
		public static final int DEFAULT_SIZE = 2;
		public static final int OVERVIEW = 0;
		public static final int LIST_HEADER = 1;
		public static final int LIST = 2;
		public static final int NUMBER_OF_VIEWS = 3;
		
		public BPMeasurements measurement;
		public int viewType;
		
		public BloodPressureItem(BPMeasurements measurement, int viewType) {
			this.measurement = measurement;
			this.viewType = viewType;
		}
		
		@Override
		public int compareTo(BloodPressureItem bloodPressureItem) {
			if (bloodPressureItem.viewType == LIST) {
				// Only a LIST argument is compared by time. A larger timestamp on the argument
				// gives a positive result, so newer list entries order first. Both values are
				// divided by 1000 before subtracting, so the int cast holds differences of up to
				// about 2.1 billion of those units. Against any other view type this item always
				// reports itself as greater.
				return (int) (bloodPressureItem.measurement.getMeasurementTimeStamp() / 1000L - this.measurement.getMeasurementTimeStamp() / 1000L);
			}
			return 1;
		}
	}
}
