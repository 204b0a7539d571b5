package com.cydezo.healthcoach.overview;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDateClass;
import com.squareup.otto.Subscribe;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * This class is for displaying the weight data in the overview.
 */
public class WeightFragmentNew extends Fragment implements
		View.OnClickListener {

	private GewichtDataHelper mWeightDataHelper;
	private static final String TAG;
	private boolean isRecordUpdatedForGraphAndDatalist;
	private double userWeight;
	private WeightListAdapter mAdapter;
	private TextView txtWeightTargetValue, txtWeightTargetDesc, txtWeightHeaderValue, txtWeightMeasurement;
	private TextView tvWeightDataListWeightUnit, tvCurrentWeightUnit, tvCurrentWeightValue;
	private String separator;
	private DecimalFormat newDecimalFormat;
	/**
	 * Parameters for FetchWeightMeasurementTask: a measurement ID, a maximum row count and an
	 * upper time bound.
	 */
	private class MeasurementParam{
		private int id;
		private int limit;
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
	 * Otto calls this on the thread that posted the event, so every view change below goes through
	 * runOnUiThread. The host activity must be a TabbedActivity, or the cast throws
	 * ClassCastException.
	 */
	@Subscribe
	public void onOverviewDataUpdate(OverviewDataUpdateEvent event){
		Log.d(TAG,"Scale data -> "+event.isScaleDataUpdated());
		((TabbedActivity)getActivity()).updateOverViewForDataUpdate(event);
		if(event.isScaleDataUpdated()){
			requestFrom = Enumeration.DataRequestedFrom.OVERVIEW.getValue();
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			strLastTimestamp = mWeightDataHelper.getLastScaleMeasurementTimestamp();
			noOfMeasurements = mWeightDataHelper.getMeasurementsCount();
			// A null or empty last timestamp, or a count of zero, means no scale data is left. The
			// lists and graph ranges are emptied and the tabs removed, so nothing stale stays on
			// screen.
			if(strLastTimestamp == null || strLastTimestamp.equals("") || noOfMeasurements ==0){
				mWeightMeasurementList.clear();
				clearWeightItems();
				graphDateClassesForDay.clear();
				graphDateClassesForMonth.clear();
				graphDateClassesForWeek.clear();
				graphDateClassesForYear.clear();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideTextViewForNoData();
						mAdapter.notifyDataSetChanged();
						mTabLayout.removeAllTabs();
					}
				});
			} else {
				// Data is already loaded, so the shown range is fetched again. Otherwise the fetch
				// starts from the last measurement's day.
				if (mWeightMeasurementList != null && mWeightMeasurementList.size() > 0) {
					setWeightOverviewAfterUpdate();
				} else {
					// At most 10 measurements are requested, up to the bound set below.
					MeasurementParam measurementParam = new MeasurementParam();
					measurementParam.setId(-1);
					int limit = 10;
					measurementParam.setLimit(limit);
					try {
						// The query bound is the value getMaximumOfDay gives for the day of the
						// last measurement, in the same "yyyy-MM-dd HH:mm:ss" form the task gets.
						// A parse failure is only printed, and no list fetch starts.
						calendar.setTime(simpleDateFormat.parse(strLastTimestamp));
						calendar.setTime(GraphDatalistHelper.getMaximumOfDay(calendar.getTime()));
						measurementParam.setMeasurementTime(simpleDateFormat.format(calendar.getTime()));
						new FetchWeightMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Set before the graph task starts, so the task sees that this fetch comes from a
				// data update.
				isRecordUpdatedForGraphAndDatalist = true;
				new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{{currentGraphType, currentGraphModeText}});
			}
		}
		Log.d(TAG,"event.isSettingsUpdated() -> "+event.isSettingsUpdated());
		if(event.isSettingsUpdated()){
			// refreshList: the data list has to be redrawn, refreshDateTime: the shown measurement date has to be reformatted
			boolean refreshList = false;
			boolean refreshDateTime = false;
			if(Constants.isLanguageChanged){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateViewForOverview();
						updateViewForGraph();
						updateViewForDataList();
						updateViewForStickyHeader();
						initDecimalFormat(false);
						setNumbers();
					}
				});
				// The flags are cleared here, on the event thread, right after posting. They are
				// not cleared when the UI runnable actually runs.
				Constants.isLanguageChanged = false;
				refreshList = true;
			}
			if(Constants.isDateFormatChanged){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The tabs are relabelled by index from the first start date and last end
						// date of the current mode's ranges. This assumes that list is not empty
						// while tabs exist.
						if(mTabLayout != null && mTabLayout.getTabCount()>0){
							ArrayList<String> dateList = mWeightDataHelper.getWeightDates(Constants.USER_ID);
							List<GraphDateClass> tabLabels = new ArrayList<>();
							if(currentGraphModeText.equals("Day")) {
								tabLabels = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText,
										graphDateClassesForDay.get(0).getStartDate(),
										graphDateClassesForDay.get(graphDateClassesForDay.size() - 1).getEndDate(),
										dateList);
							}
							if(currentGraphModeText.equals("Week")) {
								tabLabels = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText,
										graphDateClassesForWeek.get(0).getStartDate(),
										graphDateClassesForWeek.get(graphDateClassesForWeek.size() - 1).getEndDate(),
										dateList);
							}
							if(currentGraphModeText.equals("MONTH")) {
								tabLabels = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText,
										graphDateClassesForMonth.get(0).getStartDate(),
										graphDateClassesForMonth.get(graphDateClassesForMonth.size() - 1).getEndDate(),
										dateList);
							}
							if(currentGraphModeText.equals("Year")) {
								tabLabels = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText,
										graphDateClassesForYear.get(0).getStartDate(),
										graphDateClassesForYear.get(graphDateClassesForYear.size() - 1).getEndDate(),
										dateList);
							}
							// Tab i takes label i, so the number of labels must not exceed the tab
							// count, or getTabAt returns null.
							for(int i=0;i<tabLabels.size();i++) {
								mTabLayout.getTabAt(i).setText(tabLabels.get(i).getShowDate());
							}
							setXLabelsAfterChange(graphDatas, currentGraphModeText);
						}
					}
				});
				Constants.isDateFormatChanged = false;
				refreshList = true;
				refreshDateTime = true;
			}
			if(Constants.isTimeFormatChanged){
				Constants.isTimeFormatChanged = false;
				refreshList = true;
				refreshDateTime = true;
			}
			if(Constants.isUnitFormatChanged){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateViewForGraph();
						updateViewForStickyHeader();
						if(currentSelectedGraph == "Weight"){
							isGraphReset = true;
							fillData(currentSelectedGraph);
						}
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)){
							if (tvCurrentWeightValue!=null){
								tvCurrentWeightValue.setText(newDecimalFormat.format(mWeightMeasurementList.get(currentPosition).getWeightKg()));
							}
							if (txtWeightHeaderValue != null) {
								txtWeightHeaderValue.setText(newDecimalFormat.format(mWeightMeasurementList.get(currentPosition).getWeightKg()));
								Double.parseDouble(newDecimalFormat.format(mWeightMeasurementList.get(currentPosition).getWeightKg()).replace(",", "."));
							}
							if (tvWeightDataListWeightUnit!=null){
								tvWeightDataListWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
							}
							if(tvCurrentWeightUnit != null){
								tvCurrentWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
							}
							if(txtWeightMeasurement != null){
								txtWeightMeasurement.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
							}
						} else {
							if (tvCurrentWeightValue!=null){
								tvCurrentWeightValue.setText(newDecimalFormat.format(mWeightMeasurementList.get(currentPosition).getWeightPound()));
							}
							if (txtWeightHeaderValue != null) {
								txtWeightHeaderValue.setText(newDecimalFormat.format(mWeightMeasurementList.get(currentPosition).getWeightPound()));
								Double.parseDouble(newDecimalFormat.format(mWeightMeasurementList.get(currentPosition).getWeightPound()).replace(",", "."));
							}
							if (tvWeightDataListWeightUnit!=null){
								tvWeightDataListWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
							}
							if(tvCurrentWeightUnit != null){
								tvCurrentWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
							}
							if(txtWeightMeasurement != null){
								txtWeightMeasurement.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
							}
						}
						double targetWeightKG;
						double targetWeightLB;
						float targetWeightLBtemp;
						if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
							// In imperial mode targetWeightKG is only used in the zero test below,
							// and dividing by 2.2046 leaves zero as zero.
							targetWeightKG = Constants.currentUserWeightSettings.getTargetWeightKG() / 2.2046;
							targetWeightLBtemp = Constants.currentUserWeightSettings.getTargetWeightLB();
							targetWeightLB = targetWeightLBtemp;
						} else {
							targetWeightKG = Constants.currentUserWeightSettings.getTargetWeightKG();
							targetWeightLBtemp = Constants.currentUserWeightSettings.getTargetWeightLB();
							targetWeightLB = targetWeightLBtemp;
						}
						DecimalFormat decimalFormat = new DecimalFormat("#.#");
						double weightValue = 0;
						String targetWeightDesc = "";
						char obtainedChar= '+';
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)){
							// DecimalFormat "#.#" uses the default locale's decimal mark, so
							// commas are turned into dots before Double.valueOf. For example,
							// 72.46 formats as "72,5" in a German locale and parses as 72.5.
							// Target and weight are both rounded to one decimal, so a weight of
							// 72.46 meets a 72.5 target.
							double roundedTargetKG = Double.valueOf(decimalFormat.format(targetWeightKG).replace(",","."));
							double roundedTargetLB = Double.valueOf(decimalFormat.format(targetWeightLB).replace(",","."));
							double weight_change = Double.valueOf(decimalFormat.format(userWeight).replace(",","."));
							if (roundedTargetKG == weight_change){
								targetWeightDesc = getResources().getString(R.string.activity_target_achieved);
								txtWeightTargetDesc.setVisibility(View.GONE);
							} else {
								if(roundedTargetLB == 0){
									targetWeightDesc = targetWeightDesc+getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target);
								} else {
									// Rounded target minus the unrounded weight. With a target of
									// 70.0 and a weight of 72.46 this gives -2.46, shown as "-2.5"
									// with the kg unit. It cannot be zero here, because an exact
									// match hits the "achieved" branch above.
									weightValue = roundedTargetKG - userWeight;

									if (weightValue > 0){
										obtainedChar = '+';
									} else {
										obtainedChar = '-';
									}
									// String.format also uses the default locale, so the number
									// may already have a comma. The separator check below makes
									// the two agree.
									targetWeightDesc = obtainedChar+""+String.valueOf((String.format("%.1f",Math.abs(weightValue))))+" "+getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
								}
								txtWeightTargetDesc.setVisibility(View.VISIBLE);
							}
						} else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
							double roundedTargetLB = Double.valueOf(decimalFormat.format(targetWeightLB).replace(",","."));
							double weight_change = Double.valueOf(decimalFormat.format(userWeight).replace(",","."));
							if (roundedTargetLB == weight_change){
								targetWeightDesc = getResources().getString(R.string.activity_target_achieved);
								txtWeightTargetDesc.setVisibility(View.GONE);
							} else {
								if(roundedTargetLB == 0){
									targetWeightDesc = targetWeightDesc+getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target);
								} else {
									weightValue = roundedTargetLB - userWeight;
									if (weightValue > 0){
										obtainedChar = '+';
									} else {
										obtainedChar = '-';
									}
									targetWeightDesc = obtainedChar+""+String.valueOf((String.format("%.1f",Math.abs(weightValue))))+" "+getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
								}
								txtWeightTargetDesc.setVisibility(View.VISIBLE);
							}
						}
						// A zero target in either unit overrides the text built above with the "no
						// target set" string.
						if (targetWeightKG == 0 || targetWeightLB == 0){
							txtWeightTargetValue.setText(" "+getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Unit_No_set_target));
						} else {
							if (separator.equals(",")){
								targetWeightDesc = targetWeightDesc.replace(".",",");
							}
							txtWeightTargetValue.setText(targetWeightDesc);
						}
					}
				});
				Constants.isUnitFormatChanged = false;
				refreshList = true;
			}
			// Reformats the date of the measurement at currentPosition, so mWeightMeasurementList
			// must hold that index.
			if(refreshDateTime){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setMeasurementDateTime(mWeightMeasurementList.get(currentPosition));
					}
				});
			}
			// Only redraws when there are more than WeightItem.DEFAULT_SIZE (2) items.
			if(refreshList && mWeightItems!=null && mWeightItems.size()>2){
				getActivity().runOnUiThread(new Runnable(){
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
	 * Reloads the range already shown, from the oldest loaded measurement to the day of the newest
	 * stored one. It also records the ID of the measurement now selected in the overview.
	 */
	private void setWeightOverviewAfterUpdate() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// The last element gives the range start, so the list is expected to be ordered newest
		// first.
		String strFirstTimeStamp = mWeightMeasurementList.get(mWeightMeasurementList.size()-1).getMeasurementTime();
		overViewCurrentMeasurementId = mWeightMeasurementList.get(currentPosition).getScaleMeasurementID();
		GraphDateClass graphDateClass = new GraphDateClass();
		try {
			calendar.setTime(simpleDateFormat.parse(strFirstTimeStamp));
			graphDateClass.setStartDate(simpleDateFormat.format(calendar.getTime()));
			calendar.setTime(simpleDateFormat.parse(strLastTimestamp));
			calendar.setTime(GraphDatalistHelper.getMaximumOfDay(calendar.getTime()));
			graphDateClass.setEndDate(simpleDateFormat.format(calendar.getTime()));
			new FetchWeightMeasurementTaskBetweenDates().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDateClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One row of the weight list. viewType is one of the NUMBER_OF_VIEWS (3) constants below.
	 */
	private class WeightItem implements Comparable<WeightItem> {
		public static final int OVERVIEW = 0;
		public static final int LIST_HEADER = 1;
		public static final int LIST = 2;
		public static final int NUMBER_OF_VIEWS = 3;
		public static final int DEFAULT_SIZE = 2;

		public ScaleMeasurement measurement;
		public int viewType;

		public WeightItem(ScaleMeasurement measurement, int viewType) {
			this.measurement = measurement;
			this.viewType = viewType;
		}

		@Override
		public int compareTo(WeightItem item) {
			// Sorts LIST items newest first, since the other item's time comes first in the
			// subtraction. Both times are cut to seconds before the int cast: a millisecond
			// difference over 2^31 (about 24.8 days) would overflow int, but in seconds it stays
			// in range for about 68 years. A non-LIST argument always gives 1.
			if (item.viewType == LIST)
				return (int) ((item.measurement.getMeasurementTimeStamp() / 1000L) - (measurement
						.getMeasurementTimeStamp() / 1000L));
			else
				return 1;
		}
	}

	private List<WeightItem> mWeightItems;
	private ArrayList<ScaleMeasurement> mWeightMeasurementList;
	private ArrayList<GraphDateClass> graphDateClassesForDay;
	private ArrayList<GraphDateClass> graphDateClassesForWeek;
	private ArrayList<GraphDateClass> graphDateClassesForMonth;
	private ArrayList<GraphDateClass> graphDateClassesForYear;
	private TabLayout mTabLayout;
	private ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> graphDatas;
	private int currentPosition,noOfMeasurements, requestFrom,overViewCurrentMeasurementId;
	private String currentGraphModeText,currentSelectedGraph, currentGraphType,strLastTimestamp;
	private boolean isGraphReset;
}
