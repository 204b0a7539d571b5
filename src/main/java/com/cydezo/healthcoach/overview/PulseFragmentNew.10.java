package com.cydezo.healthcoach.overview;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.GraphData;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseOxiGraphData;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.enums.POMeasurements;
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

/**
 * Pulse-oximeter graph and data-list screen; the AsyncTasks below load tab ranges, chart series
 * and list pages, and apply their results on the main thread.
 */
public class PulseFragmentNew extends BaseGraphFragment implements View.OnClickListener {

	private static final String TAG;

	private final Logger log = LoggerFactory.getLogger(PulseFragmentNew.class);

	private TextView mFooterButton;

	private LinearLayout mLayoutWhite;


	private TabLayout mTabLayout = null;

	private String currentGraphModeText;

	private Handler mHandler;

	private ArrayList<GraphDateClass> graphDateClassesForDay = null;
	private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
	private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
	private ArrayList<GraphDateClass> graphDateClassesForYear = null;

	private ArrayList<GraphData> graphDatas = new ArrayList<>();
	private XYMultipleSeriesRenderer mRenderer = null;
	private GraphicalView mChart = null;

	private String currentSelectedGraph;

	private boolean isGraphReset;
	private int requestFrom;


	private Double[] dateLabels;

	private int overViewCurrentMeasurementId;


	private boolean isNoDataForGraphAndDatalist;
	private boolean isRecordUpdatedForGraphAndDatalist;
	private boolean isRecordDateUpdated;


	private int lastSelectedTab;


	/**
	 * Builds the date tabs for the current graph mode from the header ranges returned for
	 * params[0][0] and params[0][1].
	 */
	private class FetchGraphMeasurementTask extends AsyncTask<String[], Void, ArrayList<PulseOxiGraphData>> {

		@Override
		protected ArrayList<PulseOxiGraphData> doInBackground(String[]... params) {
			if (mPulsedataHelper != null)
				return mPulsedataHelper.getPulseOxiGraphHeaderRanges(
						Constants.USER_ID, params[0][0], params[0][1]);
			else
				return null;
		}

		@Override
		protected void onPostExecute(ArrayList<PulseOxiGraphData> graphHeaderRanges) {

			// All four per-mode lists are emptied on every result, so only the list for the
			// current mode holds entries afterwards.
			if (graphDateClassesForDay == null)
				graphDateClassesForDay = new ArrayList<GraphDateClass>();
			else
				graphDateClassesForDay.clear();

			if (graphDateClassesForWeek == null)
				graphDateClassesForWeek = new ArrayList<GraphDateClass>();
			else
				graphDateClassesForWeek.clear();

			if (graphDateClassesForMonth == null)
				graphDateClassesForMonth = new ArrayList<GraphDateClass>();
			else
				graphDateClassesForMonth.clear();

			if (graphDateClassesForYear == null)
				graphDateClassesForYear = new ArrayList<GraphDateClass>();
			else
				graphDateClassesForYear.clear();

			if (mTabLayout == null)
				mTabLayout = new TabLayout(getActivity());
			else
				mTabLayout.removeAllTabs();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.ENGLISH);

			if (graphHeaderRanges != null && graphHeaderRanges.size() > 0) {// has
				// records
				// from
				// DB

				ArrayList<String> pulseOxiDates = mPulsedataHelper
						.getPulseOxiDates(Constants.USER_ID);

				ArrayList<GraphDateClass> graphDateClasses = new ArrayList<>();

				graphDateClasses
						.addAll(GraphDatalistHelper.generateTabLabelsForRecords(
								currentGraphModeText,
								graphHeaderRanges.get(0).getDate(),
								sdf.format(Calendar.getInstance().getTime()),
								pulseOxiDates));

				// Walks the generated labels from last to first, so tab position 0 holds the last
				// label while the tag keeps the original index i. The per-mode list is filled in
				// the same reversed order, so its positions match the tab positions.
				for (int i = graphDateClasses.size() - 1; i > -1; i--) {

					// Mode names must match exactly, including the upper-case "MONTH". Any other
					// mode fills no per-mode list, but its tabs are still added.
					if (currentGraphModeText.equals("Day")) {
						graphDateClassesForDay.add(graphDateClasses.get(i));
					} else if (currentGraphModeText.equals("Week")) {

						graphDateClassesForWeek.add(graphDateClasses.get(i));

					} else if (currentGraphModeText.equals("MONTH")) {

						graphDateClassesForMonth.add(graphDateClasses.get(i));

					} else if (currentGraphModeText.equals("Year")) {

						graphDateClassesForYear.add(graphDateClasses.get(i));
					}

					TabLayout.Tab tabLayout = mTabLayout.newTab();
					tabLayout.setTag(i);
					tabLayout.setText(graphDateClasses.get(i).getShowDate());
					mTabLayout.addTab(tabLayout, false);
				}

				// default swipe to last tab
				if (!isNoDataForGraphAndDatalist
						&& !isRecordUpdatedForGraphAndDatalist) {
					if (isRecordDateUpdated) {
						if (lastSelectedTab > graphDateClasses.size()) {
							lastSelectedTab = graphDateClasses.size() - 1;
						}
					} else {
						lastSelectedTab = graphDateClasses.size() - 1;
					}
				} else {
					lastSelectedTab = graphDateClasses.size() - 1;
				}

				Handler handler = new Handler();
				// Selection is deferred by 50 ms and clamped to the current tab count. Selecting a
				// tab and redrawing are wrapped so a failure is only logged.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (lastSelectedTab >= mTabLayout.getTabCount())
								lastSelectedTab = mTabLayout.getTabCount() - 1;
							TabLayout.Tab tab = mTabLayout.getTabAt(lastSelectedTab);
							tab.select();

							isGraphReset = true;
							fillData(currentSelectedGraph);
						} catch (Exception e) {
							Log.d(TAG, e.getMessage());
							log.error(TAG, e.getMessage());
						}
					}
				}, 50);

				// Cleared so that a later load with data can apply the keep-tab rule above.
				isNoDataForGraphAndDatalist = false;

			} else {
				// With no header ranges the chart is emptied and the flag is set, so the next load
				// with data starts on the last tab.
				isNoDataForGraphAndDatalist = true;

				lastSelectedTab = 0;

				pulseOxiGraphDatas.clear();
				spo2Series.clear();
				pulseSeries.clear();

				mRenderer.clearXTextLabels();
				mRenderer.clearYTextLabels();
				mChart.repaint();
				setNewGraph(true);

			}
		}
	}


	private class FetchPOMeasurementTask extends
			AsyncTask<MeasurementParam, Void, ArrayList<POMeasurements>> {

		/**
		 * Pages list records by id, measurement time and limit.
		 */
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<POMeasurements> doInBackground(
				MeasurementParam... params) {

			if (mPulsedataHelper != null) {
				Log.d("XXXXX => ", "XXXX => "
						+ mPulsedataHelper
						.getPOMeasurmentListByMeasurementTime(
								params[0].getId(), params[0]
										.getMeasurementTime(),
								params[0].getLimit()).size());

				return mPulsedataHelper
						.getPOMeasurmentListByMeasurementTime(params[0].getId(),
								params[0].getMeasurementTime(), params[0]
										.getLimit());
			} else
				return null;
		}

		@Override
		protected void onPostExecute(ArrayList<POMeasurements> measurements) {

			if (measurements != null && measurements.size() > 0 && dataList != null) {
				// A batch under 10 records is treated as the end of the older records, so the
				// previous button is disabled.
				if (measurements.size() < 10) {
					disablePreviousButton();
				}
				dataList.addAll(measurements);

				// Paging back also stops once every counted measurement (noOfMeasurements) is
				// loaded.
				if (dataList.size() >= noOfMeasurements) {
					disablePreviousButton();
				}

				if (requestFrom == Enumeration.DataRequestedFrom.OVERVIEW
						.getValue()
						|| requestFrom == Enumeration.DataRequestedFrom.BOTH
						.getValue()) {

					if (overViewCurrentMeasurementId != -1) {
						for (POMeasurements measurement : dataList) {
							if (measurement.getPOMeasurementId() == overViewCurrentMeasurementId) {
								setInitialData(dataList.indexOf(measurement));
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
				// A null or empty batch disables paging back and moves currentPosition one step
				// back.
				disablePreviousButton();
				currentPosition--;
			}

			enableDisableArrows();

			if (dataList.size() <= 0)
				hideTextViewForNoData();

			// Reset so later completions do not reposition the initial item unless a caller sets
			// requestFrom again.
			requestFrom = -1;
		}
	}

	/**
	 * Loads chart points for one type and mode between the start and end dates. graphData is kept
	 * for use in onPostExecute.
	 */
	private class FetchGraphDataTask extends AsyncTask<GraphDataClass, Void, ArrayList<PulseOxiGraphData>> {

		private GraphDataClass graphData = null;

		@Override
		protected ArrayList<PulseOxiGraphData> doInBackground(GraphDataClass... params) {

			if (mPulsedataHelper != null) {
				graphData = params[0];
				return mPulsedataHelper.getPOChartGraphData(
						params[0].getType(),
						params[0].getCurrentGraphMode(),
						params[0].getStartDate()
						, params[0].getEndDate());
			} else
				return null;
		}

		@Override
		protected void onPostExecute(ArrayList<PulseOxiGraphData> values) {

			pulseOxiGraphDatas.clear();
			graphDatas.clear();

			spo2Series.clear();

			pulseSeries.clear();

			if (values != null && values.size() > 0) {
				pulseOxiGraphDatas.addAll(values);

				isGraphReset = true;

				// Axis labels are set before reading the X label locations, which are then sorted
				// ascending into dateLabels.
				setXAxisLabels(pulseOxiGraphDatas, graphData.getType());
				setYAxisLabels(pulseOxiGraphDatas, graphData.getType());

				dateLabels = mRenderer.getXTextLabelLocations();
				Arrays.sort(dateLabels);
			} else {

				// An empty range hides the footer button, shows the white layout and resets the
				// tab choice to 0.
				isNoDataForGraphAndDatalist = true;

				lastSelectedTab = 0;

				mFooterButton.setVisibility(View.GONE);

				mLayoutWhite.setVisibility(View.VISIBLE);

				setNewGraph(true);

			}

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

	private List<PulseOxiItem> mPulseOxiItems;
	private ListView mPulseOxiList;
	private PulseOxiListAdapter mAdapter;
	private View mDatalistFooterview;

	ArrayList<POMeasurements> dataList;
	ArrayList<PulseOxiGraphData> pulseOxiGraphDatas;
	private int datalistTotalMeasurements;
	private int currentPosition;
	private PulseDataHelper mPulsedataHelper;
	private int noOfMeasurements;

	private TimeSeries spo2Series;
	private TimeSeries pulseSeries;

	/**
	 * One row of the data list. OVERVIEW and LIST_HEADER rows sit before the LIST rows.
	 */
	private class PulseOxiItem implements Comparable<PulseOxiItem> {

		public static final int LIST_HEADER = 1;
		public static final int LIST = 2;
		public static final int OVERVIEW = 0;
		public static final int DEFAULT_SIZE = 2;
		public static final int NUMBER_OF_VIEWS = 3;

		public int viewType;
		public POMeasurements measurement;

		public PulseOxiItem(POMeasurements mes, int view) {
			this.measurement = mes;
			this.viewType = view;
		}

		@Override
		public int compareTo(PulseOxiItem other) {

			if (other.viewType == LIST)
				return (int) ((other.measurement.getDiffFromStartDate() / 1000) - (this.measurement
						.getDiffFromStartDate() / 1000));

			// Against a non-LIST row this item always sorts after it.
			return 1;
		}
	}

	/**
	 * Appends up to 50 more LIST rows for a date range to the existing items.
	 */
	private class FetchPulseOxiMeasurementTaskForDatalistByDate extends
			AsyncTask<GraphDateClass, Void, ArrayList<POMeasurements>> {

		@Override
		protected ArrayList<POMeasurements> doInBackground(GraphDateClass... graphDates) {
			if (mPulsedataHelper != null) {
				String startDate = graphDates[0].getStartDate();
				String endDate = graphDates[0].getEndDate();
				// A null or empty start or end date skips the query and yields null, so nothing is
				// appended.
				if (startDate != null && endDate != null && !startDate.equals("") && !endDate.equals(""))
					return mPulsedataHelper
							.getPulseOxiMeasurmentListFromStartDateToEndDate(startDate, endDate,
									50);
				else
					return null;
			} else
				return null;
		}

		@Override
		protected void onPostExecute(ArrayList<POMeasurements> pulseOxiMeasurements) {

			if (pulseOxiMeasurements != null && pulseOxiMeasurements.size() > 0) {

				for (POMeasurements measurements : pulseOxiMeasurements) {
					mPulseOxiItems.add(new PulseOxiItem(measurements,
							PulseOxiItem.LIST));
				}

				mHandler.post(new Runnable() {
					public void run() {
						mAdapter.notifyDataSetChanged();
					}
				});

				// The 2 accounts for the two non-LIST rows (DEFAULT_SIZE). The footer is removed
				// once the LIST rows reach the counted total.
				if ((mPulseOxiItems.size() - 2) >= datalistTotalMeasurements) {
					mPulseOxiList.removeFooterView(mDatalistFooterview);
				}
			}
		}
	}

	/**
	 * Counts the range first. A non-zero count starts the initial 50-row load for the same dates.
	 */
	private class FetchCountOfPulseOxiMeasurementTaskForDatalistByDate extends
			AsyncTask<GraphDateClass, Void, Integer> {

		GraphDateClass graphDateClass = null;

		@Override
		protected Integer doInBackground(GraphDateClass... graphDates) {

			if (mPulsedataHelper != null) {
				// The dates are copied into a new GraphDateClass that onPostExecute hands to the
				// follow-up task.
				graphDateClass = new GraphDateClass();
				graphDateClass.setStartDate(graphDates[0].getStartDate());
				graphDateClass.setEndDate(graphDates[0].getEndDate());

				String startDate = graphDates[0].getStartDate();
				String endDate = graphDates[0].getEndDate();
				if (startDate != null && endDate != null && !startDate.equals("") && !endDate.equals(""))
					return mPulsedataHelper
							.countPulseMeasurmentsFromStartDateToEndDate(startDate, endDate);
				else
					return 0;
			} else
				return 0;
		}

		protected void onPostExecute(Integer result) {

			datalistTotalMeasurements = result;
			if (datalistTotalMeasurements > 0) {
				FetchPulseOxiMeasurementInitialTaskForDatalist listByDate = new FetchPulseOxiMeasurementInitialTaskForDatalist();
				listByDate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						graphDateClass);
			} else {
				clearPulseOxiItems();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private class FetchPulseOxiMeasurementInitialTaskForDatalist extends
			AsyncTask<GraphDateClass, Void, ArrayList<POMeasurements>> {

		@Override
		protected ArrayList<POMeasurements> doInBackground(GraphDateClass... graphDates) {

			if (mPulsedataHelper != null) {

				if (graphDates[0].getStartDate() != null
						&& graphDates[0].getEndDate() != null
						&& !graphDates[0].getStartDate().equals("")
						&& !graphDates[0].getEndDate().equals(""))
					return mPulsedataHelper
							.getPulseOxiMeasurmentListFromStartDateToEndDate(
									graphDates[0].getStartDate(), graphDates[0]
											.getEndDate(), 50);
				else
					return null;
			} else
				return null;
		}

		@Override
		protected void onPostExecute(ArrayList<POMeasurements> result) {

			// Cleared first, so the result replaces the rows rather than adding to them.
			clearPulseOxiItems();

			if (result != null && result.size() > 0) {
				addPulseOxiItems(result);
			}

			mHandler.post(new Runnable() {
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Pager adapter with one WaterDataTabFragment per date string.
	 */
	public class DatesAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> mFragments = new ArrayList<>();

		private List<String> lsttabdate;

		public DatesAdapter(FragmentManager fm, List<String> lsttabdate) {
			super(fm);
			this.lsttabdate = lsttabdate;
			if (lsttabdate != null && lsttabdate.size() > 0) {
				for (int i = 0; i < lsttabdate.size(); i++) {
					mFragments.add(WaterDataTabFragment.newInstance(lsttabdate
							.get(i)));
				}
			}

			setFragments();

		}

		private void setFragments() {

			if (lsttabdate != null && lsttabdate.size() > 0) {
				for (int i = 0; i < lsttabdate.size(); i++) {
					mFragments.add(WaterDataTabFragment.newInstance(lsttabdate
							.get(i)));
				}
			}

		}

		public void refreshData(List<String> lsttabdate) {
			this.lsttabdate = lsttabdate;
			mFragments.clear();
			setFragments();
			notifyDataSetChanged();

		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			// The page count comes from lsttabdate, not mFragments.
			return lsttabdate.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Log.d("date", ">" + lsttabdate.get(position));
			if (position > lsttabdate.size() - 1) {
				position = position - 1;
			}
			return lsttabdate.get(position);
		}

	}

}
