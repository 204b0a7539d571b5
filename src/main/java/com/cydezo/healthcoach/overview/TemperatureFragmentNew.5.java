package com.cydezo.healthcoach.overview;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureGraphData;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.util.BleApi;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDateClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.util.MathHelper;

/**
 * Temperature graph and data list screen. Arrow, add and share clicks are handled in onClick.
 */
public class TemperatureFragmentNew extends BaseGraphFragment implements View.OnClickListener {

	private static final String TAG;
	private final Logger log = LoggerFactory.getLogger(TemperatureFragmentNew.class);
	private XYMultipleSeriesRenderer mRenderer;
	private TabLayout mTabLayout = null;
	private ArrayAdapter<String> spinnerTemperatureGraphModeAdapter = null;
	private ArrayAdapter<String> spinnerTemperatureGraphTypeAdapter = null;
	private int datalistTotalMeasurements;
	private ArrayList<GraphDateClass> graphDateClassesForDay = null;
	private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
	private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
	private ArrayList<GraphDateClass> graphDateClassesForYear = null;

	private String currentSelectedGraph;
	private String currentGraph;
	private String currentGraphModeText;

	private int lastSelectedTab;
	private int currentTab;
	private boolean isGraphReset;
	private TextView tvTemperatureDataListDate;
	private TextView tvTemperatureDataListDuration;
	private TextView tvTemperatureDataListDateForStickyHeader;
	private TextView tvTemperatureDataListTimeForHeader;
	private TextView tvTemperatureDataListDurationForStickyHeader;
	private int currentPosition;
	private TemperatureDataHelper mTempreturedataHelper;
	private int requestFrom;
	private Handler mHandler;
	ArrayList<TemperatureMeasurements> dataList;
	private List<TempretureItem> mTempretureItems;
	private LinearLayout mLayoutWhite;
	private TextView mFooterButton;

	/**
	 * Paging anchor: the id and time of the last loaded measurement, plus the number of rows to
	 * fetch.
	 */
	private class MeasurementParam{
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

	public void setYAxisLabels(ArrayList<TemperatureGraphData> list,String prevEndDate) {
		
		// With an empty list, the range fields and text labels keep their previous values; the
		// graph is still redrawn.
		if(list.size() > 0) {
			List<Double> values = new ArrayList<Double>();
			for(TemperatureGraphData data:list) {
				// Values are plotted in Celsius or Fahrenheit, chosen by Constants.METRIC_FORMAT.
				if(Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
				values.add(Double.valueOf(data.getCelsius()));
				} else {
					values.add(Double.valueOf(data.getFahrenheit()));
				}
			}
			double[]  minMax =  MathHelper.minmax(values);
			double[] yAxisValues = GraphUtilities.getYAxisMaxAndMinValues((int) minMax[0],(int)minMax[1]);
			graphMinRange = (int)yAxisValues[0];
			graphMaxRange = (int)yAxisValues[1];
			graphYGap = (int)yAxisValues[2];
			// The axis starts one gap below the data minimum but never below 0. With a minimum of
			// 36.8 and a gap of 2, 36.8 is truncated to 36 and the axis starts at 34. With a
			// minimum of 1 and a gap of 2, it starts at 0.
			mRenderer.setYAxisMin((int) minMax[0] - yAxisValues[2] < 0 ? 0 : (int) minMax[0] - yAxisValues[2]);
			mRenderer.setYAxisMax((int) minMax[1] + yAxisValues[2]);
			// The number of label steps is the range divided by the gap. A range of 30 to 40 with
			// a gap of 2 gives 5 steps.
			List<Double>	yLabels = MathHelper.getLabels(yAxisValues[0],yAxisValues[1],(int) ((yAxisValues[1] -yAxisValues[0]) /yAxisValues[2]) );
			// When there are 11 or more labels, removeOddLabels thins them so they do not crowd
			// the axis.
			if (yLabels.size() >= 11)
				yLabels = GraphUtilities.removeOddLabels(yLabels);
			mRenderer.clearYTextLabels();
			for(double val : yLabels) {
				mRenderer.addYTextLabel( val, Math.round(val) +"    " );
			}
		}
		// Setting this to 0 turns off the renderer's own numeric labels, so only the text labels
		// added above are drawn.
		mRenderer.setYLabels(0);
		
		setNewGraph(false);
	}

	private void setFooterView() {
		// The first two entries of mTempretureItems are left out of the count. With 12 items and
		// 15 measurements in total, 10 < 15, so the footer button shows and the white layout
		// hides.
		if (mTempretureItems.size()-2 < datalistTotalMeasurements) {
			mFooterButton.setVisibility(View.VISIBLE);
			mLayoutWhite.setVisibility(View.GONE);
		} else {
			mFooterButton.setVisibility(View.GONE);
			mLayoutWhite.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Parses dateToFormat with strFormat and reformats it to the month and day part of
	 * Constants.DATE_FORMAT. Returns "" for null or empty input, or when parsing fails.
	 */
	private String getFormattedDate(String strFormat,String fromFormat,String dateToFormat) {
		SimpleDateFormat dtFormat = new SimpleDateFormat(strFormat,Locale.getDefault());
		String date ="";
		if (dateToFormat != null && !dateToFormat.equals("") && dateToFormat.length() > 0) {
			try {
				Date databaseDate = dtFormat.parse(dateToFormat);
				// For "yyyy-MM-dd" the part after the year, "MM-dd", is kept. For any other format
				// the first five characters are kept, so "dd.MM.yyyy" becomes "dd.MM".
				if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd"))
					dtFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()), Locale.getDefault());
				else
					dtFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(0, 5), Locale.getDefault());
				date = dtFormat.format(databaseDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		return date;
	}

	/**
	 * Ratio of the screen width in pixels to 320. A 1080-pixel-wide screen gives 3.375.
	 */
	private float getMultiplicationFactor(){
		DisplayMetrics dpm= new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dpm);
		int dpWidth= dpm.widthPixels;
		return dpWidth / 320f;
	}

	/**
	 * Dates are looked up with currentTab, not iSelectedTab. If the mode text matches no branch,
	 * or the index is out of range, the dates stay at the defaults of a new GraphDateClass.
	 */
	private void selectTab(int iSelectedTab) {
		GraphDateClass gdcForCurrentTab = new GraphDateClass();
		//Get dates for selected graph and selected duration
		if(currentGraphModeText.equals("Day")) {
			if(graphDateClassesForDay != null && graphDateClassesForDay.size() > currentTab) {
				gdcForCurrentTab.setStartDate(graphDateClassesForDay.get(currentTab).getStartDate());
				gdcForCurrentTab.setEndDate(graphDateClassesForDay.get(currentTab).getEndDate());
			}
		} else if(currentGraphModeText.equals("Week")) {
			if(graphDateClassesForWeek != null && graphDateClassesForWeek.size() > currentTab) {
				gdcForCurrentTab.setStartDate(graphDateClassesForWeek.get(currentTab).getStartDate());
				gdcForCurrentTab.setEndDate(graphDateClassesForWeek.get(currentTab).getEndDate());
			}
		} else if(currentGraphModeText.equals("MONTH")) {
			if(graphDateClassesForMonth != null && graphDateClassesForMonth.size() > currentTab) {
				gdcForCurrentTab.setStartDate(graphDateClassesForMonth.get(currentTab).getStartDate());
				gdcForCurrentTab.setEndDate(graphDateClassesForMonth.get(currentTab).getEndDate());
			}
		} else if(currentGraphModeText.equals("Year")) {
			if(graphDateClassesForYear != null && graphDateClassesForYear.size() > currentTab) {
				gdcForCurrentTab.setStartDate(graphDateClassesForYear.get(currentTab).getStartDate());
				gdcForCurrentTab.setEndDate(graphDateClassesForYear.get(currentTab).getEndDate());
			}
		}

		//Plotting graph for selected graph and selected duration
		isGraphReset = true;
		fillData(currentSelectedGraph);

		//------------------------------------------------------------------------------------------------------
		// FETCHING TOTAL DATALIST FOR TABLESELECTION EVENT
		//------------------------------------------------------------------------------------------------------
		FetchCountOfTemperatureMeasurementTaskForDatalistByDate task2 = new FetchCountOfTemperatureMeasurementTaskForDatalistByDate();
		// Runs on the thread pool, so the count query does not wait behind other AsyncTasks on the
		// serial default executor.
		task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gdcForCurrentTab);
		lastSelectedTab = iSelectedTab;
	}

	/**
	 * Sharing only happens when isPermissionStorageAllow returns true. Any exception is logged
	 * rather than thrown to the click handler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnAddNewData:
				openDataEditScreen();
				break;
			case R.id.imgLeftArrow:
				Log.d("TAG", "onPreviousClick");
				onPreviousClick(true);
				break;
			case R.id.imgRightArrow:
				Log.d("TAG", "onNextClick");
				onNextClick(true);
				break;
			case R.id.imgShare:
			case R.id.txtShare:
				try {
					if(isPermissionStorageAllow()){
						shareView();
					}
				} catch (Exception e) {
					log.error("Unable to share",e);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Starts the first activity whose class name contains the fixed substring, sending a fixed
	 * text. If no activity matches, nothing is started.
	 */
	private void shareMeasurment(){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Content to share");
		sendIntent.setType("text/plain");

		PackageManager pm = getContext().getPackageManager();
		List<ResolveInfo> appsList = pm.queryIntentActivities(sendIntent, 0);

		for (ResolveInfo ri : appsList)
		{
			String packageName = ri.activityInfo.name;
			if(packageName.contains("facebook"))
			{
				ComponentName name = new ComponentName(
						ri.activityInfo.applicationInfo.packageName,
						ri.activityInfo.name);

				sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_NEW_TASK);

				sendIntent.setComponent(name);

				getContext().startActivity(sendIntent);
				break;
			}
		}
	}

	/**
	 * A higher currentPosition means further back in dataList. Once it passes the last loaded
	 * entry, the next 10 rows after that entry are requested, and the method returns without
	 * touching the view or arrows. currentPosition is then left past the end of the list.
	 */
	private void onPreviousClick(boolean isPreviousClick){
		if (dataList != null && dataList.size() > 0) {

			if(isPreviousClick){
				currentPosition++;
			}

			if(currentPosition > dataList.size()-1){
				MeasurementParam params=new MeasurementParam();
				params.setId(dataList.get(dataList.size() - 1).getTemperatureMeasurementID());
				params.setMeasurementTime(dataList.get(dataList.size() - 1).getMeasurementTime());
				params.setLimit(10);
				requestFrom=Enumeration.DataRequestedFrom.BOTH.getValue();
				FetchTemperatureMeasurementTask task = new FetchTemperatureMeasurementTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
				return;
			}

			setInitialData(currentPosition);
			enableDisableArrows();
			if (isPreviousClick) {
				if (dataList != null && dataList.size() > 0 && currentPosition >= 0 && currentPosition < dataList.size()) {
					TemperatureMeasurements objPulseMeasurement = dataList.get(currentPosition);
					String date = objPulseMeasurement.getMeasurementTime();
					int iSelectedTab = 0;
					// Finds the tab holding the measurement's date in the current graph mode. Only
					// a change of tab schedules a tab switch, which runs 200 ms later on mHandler.
					if (currentGraph == "Day") {
						iSelectedTab = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, date);
					} else if (currentGraph == "Week") {
						iSelectedTab = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, date);
					} else if (currentGraph == "MONTH") {
						iSelectedTab = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, date);
					} else if (currentGraph == "Year") {
						iSelectedTab = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, date);
					}

					if (iSelectedTab != currentTab) {
						currentTab = iSelectedTab;
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mTabLayout.getTabAt(currentTab).select();
								selectTab(currentTab);
							}
						}, 200L);
					}
				}
			}
		} else {
			// With nothing loaded, both arrows are disabled.
			disableNextButton();
			disablePreviousButton();
		}
	}

	private void onNextClick(boolean isNextClick){

		if(isNextClick){
			// Moving toward newer entries lowers the index.
			currentPosition --;
		}
		if(currentPosition > -1){
			setInitialData(currentPosition);
			if (isNextClick) {
				if (dataList != null && dataList.size() > 0 && currentPosition >= 0 && currentPosition < dataList.size()) {
					TemperatureMeasurements objPulseMeasurement = dataList.get(currentPosition);
					String date = objPulseMeasurement.getMeasurementTime();
					int iSelectedTab = 0;
					if (currentGraph == "Day") {
						iSelectedTab = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, date);
					} else if (currentGraph == "Week") {
						iSelectedTab = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, date);
					} else if (currentGraph == "MONTH") {
						iSelectedTab = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, date);
					} else if (currentGraph == "Year") {
						iSelectedTab = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, date);
					}

					if (iSelectedTab != currentTab) {
						currentTab = iSelectedTab;
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mTabLayout.getTabAt(currentTab).select();
								selectTab(currentTab);
							}
						}, 200L);
					}
				}
			}
		}else{
			// Stepping past the newest entry clamps the index back to 0. From 0, a click gives -1
			// and then 0 again, and only the arrows are refreshed.
			currentPosition=0;
		}
		enableDisableArrows();

	}

	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the register call in onResume, so the fragment is registered only between
		// resume and pause.
		BleApi.getNotificationInstance().unregister(this);

	}
	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			// The helper is created once and reused on later resumes.
			if(mTempreturedataHelper == null)
				mTempreturedataHelper = new TemperatureDataHelper(getActivity());
			setConnectionStatus();
			setLastConnectedDeviceTextViewWidth();
		}
		BleApi.getNotificationInstance().register(this);
	}
	private void updateViewForStickyHeader() {
		if (getActivity() != null) {
			if (tvTemperatureDataListDateForStickyHeader != null)
				tvTemperatureDataListDateForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);
			if (tvTemperatureDataListTimeForHeader != null)
				tvTemperatureDataListTimeForHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Scale_DataEdit_Time);
			if (tvTemperatureDataListDurationForStickyHeader != null)
				tvTemperatureDataListDurationForStickyHeader.setText(R.string.dialog_tempreture_title);
		}
	}

	private void updateViewForDataList() {
		if (getActivity() != null) {
			if (tvTemperatureDataListDate != null)
				tvTemperatureDataListDate.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate));
			if (tvTemperatureDataListDuration != null)
				tvTemperatureDataListDuration.setText(getResources().getString(R.string.dialog_tempreture_title));
		}
	}

	private void updateViewForGraph() {
		if (getActivity() != null) {
			initializeGraphArray();
			if (spinnerTemperatureGraphModeAdapter != null)
				spinnerTemperatureGraphModeAdapter.notifyDataSetChanged();
			if (spinnerTemperatureGraphTypeAdapter != null)
				spinnerTemperatureGraphTypeAdapter.notifyDataSetChanged();
		}
	}

	private void updateViewForOverview() {
		getActivity();
	}

	/**
	 * Returns the day of the latest measurement with the time set to 23:59:59, so a reading at
	 * 08:15:00 becomes the same day at 23:59:59. Returns "" when there is no helper or no
	 * timestamp, or when parsing fails.
	 */
	private String getLastTempretureMeasurementTimestamp() {
		String latestDate = "";
		SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		try {
			if (mTempreturedataHelper != null) {
				String lastTimestamp = mTempreturedataHelper.getLastTempretureMeasurementTimestamp();
				if (lastTimestamp != null  && lastTimestamp != ""
						) {

					Calendar cal = Calendar.getInstance();
					cal.setTime(dtFormat.parse(lastTimestamp));
					cal.set(Calendar.HOUR_OF_DAY, 23);
					cal.set(Calendar.MINUTE, 59);
					cal.set(Calendar.SECOND, 59);
					latestDate = dtFormat.format(cal.getTime());
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			log.error(TAG, e.getMessage());
		}
		return latestDate;
	}
}
