package com.cydezo.healthcoach.overview;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.GraphData;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureGraphData;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDataClass;
import com.cydezo.util.GraphDateClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class TemperatureFragmentNew extends BaseGraphFragment implements
		View.OnClickListener {

	private static final String TAG = TemperatureFragmentNew.class.getSimpleName();
	private Double[] dateLabels;
	private TemperatureListAdapter mAdapter;
	private ListView mTemperatureList;
	private final Logger log = LoggerFactory.getLogger(TemperatureFragmentNew.class);
	private TabLayout mTabLayout = null;
	private ArrayList<GraphDateClass> graphDateClassesForDay = null;
	private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
	private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
	private ArrayList<GraphDateClass> graphDateClassesForYear = null;
	private String currentSelectedGraph;
	private String currentGraphModeText;
	ArrayList<TemperatureGraphData> temperatureGraphDatas;
	private boolean isGraphReset;
	private int lastSelectedTab;
	private int currentTab;
	private TemperatureDataHelper mTempreturedataHelper;
	private Handler mHandler;
	ArrayList<TemperatureMeasurements> dataList;
	private List<TempretureItem> mTempretureItems;
	private int datalistTotalMeasurements = 0;

	private int requestFrom, noOfMeasurements, overViewCurrentMeasurementId,
			currentPosition;
	private boolean isRecordDateUpdated,isNoDataForGraphAndDatalist=false,isRecordUpdatedForGraphAndDatalist=false;
	private TextView mFooterButton;
	private LinearLayout mLayoutWhite;
	private View mDatalistFooterview;
	private XYMultipleSeriesRenderer mRenderer;
	private GraphicalView mChart;
	private ArrayList<GraphData> graphDatas;
	private TimeSeries temperatureSeries;

	private class TempretureItem implements Comparable<TempretureItem> {

		public static final int OVERVIEW = 0;
		public static final int LIST_HEADER = 1;
		public static final int LIST = 2;
		public static final int NUMBER_OF_VIEWS = 3;

		public static final int DEFAULT_SIZE = 2;

		public TemperatureMeasurements measurement;
		public int viewType;

		public TempretureItem(TemperatureMeasurements measurement, int type) {
			this.measurement = measurement;
			this.viewType = type;
		}

		/**
		 * An item ranks equal to any LIST item and after any other type; its own viewType is never
		 * consulted.
		 */
		@Override
		public int compareTo(TempretureItem another) {
			if (another.viewType == LIST) {
				return 0;
			} else {
				return 1;
			}

		}

	}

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

	private class FetchTemperatureMeasurementTask extends
			AsyncTask<MeasurementParam, Void, ArrayList<TemperatureMeasurements>> {
		

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected ArrayList<TemperatureMeasurements> doInBackground(MeasurementParam... params) {
			if (null != mTempreturedataHelper) {
				return mTempreturedataHelper
						.getTempretureMeasurmentListByMeasurementTime(
								params[0].getId(),
								params[0].getMeasurementTime(),
								params[0].getLimit());
			}
			return null;
		}

		@Override
		protected void onPostExecute(
				ArrayList<TemperatureMeasurements> result) {

			if (result != null && result.size() > 0 && dataList != null) {

				// A batch shorter than 10 is treated as the end of stored data and blocks paging
				// further back.
				if (result.size() < 10) {
					disablePreviousButton();
				}
				dataList.addAll(result);
				sortListByTime(dataList);
				// Paging back is also blocked once the merged list reaches the known measurement
				// count, even if the batch was full.
				if(dataList.size()>=noOfMeasurements)
				{
					disablePreviousButton();
				}
				if (requestFrom == Enumeration.DataRequestedFrom.OVERVIEW.getValue() || requestFrom == Enumeration.DataRequestedFrom.BOTH.getValue()) {

					
					if (overViewCurrentMeasurementId != -1) {
						// Each non-matching item before the match calls
						// setInitialData(currentPosition). The last call wins, so the view ends on
						// the matching index, or on currentPosition when no id matches.
						for (TemperatureMeasurements measurements : dataList) {

							if (measurements.getTemperatureMeasurementID() == overViewCurrentMeasurementId) {

								setInitialData(dataList.indexOf(measurements));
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
				// A null or empty batch moves currentPosition back one step, so it points at the
				// last loaded entry again.
				disablePreviousButton();
				currentPosition--;
			}
			
			enableDisableArrows();
			if(dataList.size()<=0)
			{
				hideTextViewForNoData();
			}
			// Resetting to -1 stops later batches from moving the shown entry unless a caller sets
			// requestFrom again.
			requestFrom = -1;
		}
	}

	

	private class FetchTemperatureMeasurementTaskForDatalistByDate
	extends
	AsyncTask<GraphDateClass, Void, ArrayList<TemperatureMeasurements>> {


		@Override
		protected ArrayList<TemperatureMeasurements> doInBackground(GraphDateClass... params) {

			if (null != mTempreturedataHelper) {

				String startDate=params[0].getStartDate();
				String endDate=params[0].getEndDate();

				// Null or empty dates skip the query. The null result is then ignored by
				// onPostExecute.
				if(startDate!=null&& endDate!=null &&! startDate.equals("") && !endDate.equals("") )
				{
					return mTempreturedataHelper
							.getTempretureMeasurmentListFromStartDateToEndDate(startDate, endDate,50,currentSelectedGraph);
				}
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(
				ArrayList<TemperatureMeasurements> result) {
			if(result!=null && result.size()>0)
			{
				for(TemperatureMeasurements measurement:result)
				{
					mTempretureItems.add(new TempretureItem(measurement, TempretureItem.LIST));
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();

					}
				});
				// Two items are subtracted before comparing with the total. For example, 52 items
				// against a total of 50 removes the footer view.
				if ((mTempretureItems.size() - 2) >= datalistTotalMeasurements) {

					mTemperatureList
					.removeFooterView(mDatalistFooterview);
				}
			}
		}
	}

	
	private class FetchGraphMeasurementTask extends
			AsyncTask<String, Void, ArrayList<TemperatureGraphData>> {

		@Override
		protected ArrayList<TemperatureGraphData> doInBackground(String... params) {
			if (null != mTempreturedataHelper) {
				return mTempreturedataHelper.getTempretureGraphHeaderRanges(Constants.USER_ID, params[0],currentSelectedGraph);
			}
			return null;
		}

		@Override
		protected void onPostExecute(
				final ArrayList<TemperatureGraphData> result) {
		
			// All four label lists and the tabs are reset on every result, so labels from an
			// earlier load never pile up.
			if (graphDateClassesForDay == null) {
				graphDateClassesForDay = new ArrayList<GraphDateClass>();
			}
			else
			{
				graphDateClassesForDay.clear();
			}

			if (graphDateClassesForWeek == null) {
				graphDateClassesForWeek = new ArrayList<GraphDateClass>();
			}
			else
			{
				graphDateClassesForWeek.clear();
			}
			if (graphDateClassesForMonth == null) {
				graphDateClassesForMonth = new ArrayList<GraphDateClass>();
			}
			else
			{
				graphDateClassesForMonth.clear();
			}

			if (graphDateClassesForYear == null) {
				graphDateClassesForYear = new ArrayList<GraphDateClass>();
			}
			else
			{
				graphDateClassesForYear.clear();
			}

			if (mTabLayout == null) {
				mTabLayout = new TabLayout(getActivity());
			}

			else
			{
				mTabLayout.removeAllTabs();
			}
			// Locale.ENGLISH keeps the digits of "now" in the same form as the stored date
			// strings, whatever the device locale.
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);


			if (result != null && result.size() > 0) {
		
				ArrayList<String> selectedMonthAndYearList = mTempreturedataHelper.getTempretureDates(Constants.USER_ID,getGraphType());
				ArrayList<GraphDateClass> tabLabelList = new ArrayList<GraphDateClass>();

				tabLabelList
				.addAll(GraphDatalistHelper
						.generateTabLabelsForRecords(
								currentGraphModeText,
								result.get(0).getDate(),
								format.format(Calendar.getInstance().getTime()),selectedMonthAndYearList));

				// Tabs are added newest label first
				for (int i = tabLabelList.size() - 1; i > -1; i--) {

					// These string checks are case-sensitive and "MONTH" differs in case from the
					// others. A mode text matching none still adds tabs but fills no list.
					if (currentGraphModeText.equals("Day")) {

						graphDateClassesForDay.add(tabLabelList.get(i));
						
					} else if (currentGraphModeText.equals("Week")) {
						
						graphDateClassesForWeek.add(tabLabelList.get(i));
					} else if (currentGraphModeText.equals("MONTH")) {

						graphDateClassesForMonth.add(tabLabelList.get(i));
					} else if (currentGraphModeText.equals("Year")) {

						graphDateClassesForYear.add(tabLabelList.get(i));
					}
					
					TabLayout.Tab tab = mTabLayout.newTab();
					// The tag is the index in tabLabelList, not the tab position. With 3 labels,
					// tab position 0 carries tag 2.
					tab.setTag(i);
					tab.setText(tabLabelList.get(i)
							.getShowDate());

					
					// The tab is added without selecting it, so no selection callback fires while
					// tabs are rebuilt.
					mTabLayout.addTab(tab, false);
				}
				// The tab jumps to the last position unless only a record date changed and the old
				// index still fits. An index equal to the size passes here and is clamped later.
				if(isNoDataForGraphAndDatalist || isRecordUpdatedForGraphAndDatalist)
				{
					lastSelectedTab = tabLabelList.size()-1;

				}
				else
					if(isRecordDateUpdated)
					{
						if(lastSelectedTab>tabLabelList.size())
						{

							lastSelectedTab = tabLabelList.size()-1;

						}

					}
					else
					{
						lastSelectedTab = tabLabelList.size()-1;
					}





				// Selection is deferred 50 ms past this callback. The clamp inside covers a tab
				// count that changed in between.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						try{


							if(lastSelectedTab>=mTabLayout.getTabCount())
							{
								lastSelectedTab = mTabLayout.getTabCount()-1;
							}

							mTabLayout.getTabAt(lastSelectedTab).select();
							isGraphReset = true;
							selectTab(currentTab);
						}catch(Exception e)
						{
							Log.d(TAG,e.getMessage());
							log.error(TAG,e.getMessage());
						}
					}
				}, 50);
				isNoDataForGraphAndDatalist=false;
				
			}
			else 
			{
				// No header data: the chart is emptied and the white layout is shown instead of
				// the footer.
				isNoDataForGraphAndDatalist = true;
				lastSelectedTab = 0;
				temperatureGraphDatas.clear();
				temperatureSeries.clear();
				mRenderer.clearXTextLabels();
				mRenderer.clearYTextLabels();
				mChart.repaint();
				mFooterButton.setVisibility(View.GONE);
				mLayoutWhite.setVisibility(View.VISIBLE);
				setNewGraph(true);

			}
		}
	}

	private class FetchTemperatureMeasurementInitialTaskForDatalist
	extends
	AsyncTask<GraphDateClass, Void, ArrayList<TemperatureMeasurements>> {

		@Override
		protected ArrayList<TemperatureMeasurements> doInBackground(GraphDateClass... params) {

			if (null != mTempreturedataHelper && params[0].getStartDate()!=null&& params[0].getEndDate()!=null && !params[0].getStartDate().equals("") && !params[0].getEndDate().equals("") ) {
				return mTempreturedataHelper
						.getTempretureMeasurmentListFromStartDateToEndDate(params[0].getStartDate(), params[0].getEndDate(),50,currentSelectedGraph);
			}
			return null;
		}

		@Override
		protected void onPostExecute(
				ArrayList<TemperatureMeasurements> result) {
			// Items are cleared first, so a null or empty result leaves an empty list rather than
			// stale rows.
			clearTemperatureItems();
			if(result!=null&&result.size()>0)
			{
				addTempretureItems(result);

			}
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();


				}
			});
		}
	}

	private class FetchGraphDataTask extends
			AsyncTask<GraphDataClass, Void, ArrayList<TemperatureGraphData>> {

		private GraphDataClass graphData = null;

		@Override
		protected ArrayList<TemperatureGraphData> doInBackground(GraphDataClass... params) {
			if (null != mTempreturedataHelper) {
				// graphData is set only when the helper exists, which is also the only path giving
				// a non-null result.
				graphData = params[0];

				return mTempreturedataHelper.getTemperatureChartGraphData(
						params[0].getType(), params[0].getCurrentGraphMode(),
						params[0].getGraphType(), params[0].getStartDate(),
						params[0].getEndDate());
			}
			return null;
		}

		@Override
		protected void onPostExecute(
				final ArrayList<TemperatureGraphData> result) {
			temperatureGraphDatas.clear();
			graphDatas.clear();
			if (temperatureSeries == null) {
				temperatureSeries = new TimeSeries("Temperature");
			}
			temperatureSeries.clear();

			if (null != result && result.size() > 0) {

				temperatureGraphDatas.addAll(result);
				isGraphReset = true;
				setXAxisLabels(temperatureGraphDatas, graphData.getType());
				setYAxisLabels(temperatureGraphDatas, graphData.getType());
				// The x label locations are sorted ascending, so later lookups can rely on their
				// order.
				dateLabels = mRenderer.getXTextLabelLocations();
				Arrays.sort(dateLabels);

			} else {
				isNoDataForGraphAndDatalist = true;
				lastSelectedTab = 0;
				mFooterButton.setVisibility(View.GONE);
				mLayoutWhite.setVisibility(View.VISIBLE);

				setNewGraph(true);
							
			}
			// getActivity() is null once the fragment is detached. The repaint is then skipped.
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						mChart.repaint();
					}
				});
			}
		}
	}
}
