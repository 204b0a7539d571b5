package com.cydezo.healthcoach.overview;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.SleepAverage;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.dalnenor.bleapi.SleepMeasurements;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDataClass;
import com.cydezo.util.GraphDateClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Shows sleep data as a chart with one tab per day, week, month or year period, plus a paged list
 * of sleep measurements.
 */
public class SleepFragmentNew extends Fragment implements View.OnClickListener {

    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(SleepFragmentNew.class);

    private LinearLayout mLayoutWhite;

    private TextView mFooterButton;

    private TabLayout mTabLayout;

    private SleepListAdapter mAdapter;

    private TimeSeries mAwakeSeries;
    private TimeSeries mDeepSleepSeries;
    private TimeSeries mVeryLightSleepSeries;
    private TimeSeries mLightSleepSeries;
    private TimeSeries mGoalSleepSeries;

    /**
     * Index into mSleepMeasurementList of the measurement being shown.
     */
    private int currentPosition;

    /**
     * Tab position to select after the tabs are rebuilt.
     */
    private int lastSelectedTab;

    // Responsible to get data from Database
    private SleepDataHelper mSleepDataHelper;

    private ArrayList<SleepMeasurements> mSleepMeasurementList;

    private XYMultipleSeriesRenderer mRenderer;

    private GraphicalView mChart;

    private Handler mHandler;

    private String currentGraphModeText;

    private SharedPreferences sharedPreferences;

    private boolean isRecordUpdatedForGraphAndDatalist;

    /**
     * -1 means no measurement was passed from the overview.
     */
    private int overViewCurrentMeasurementId;

    private boolean isNoDataForGraphAndDatalist;
    private boolean isRecordDateUpdated;
    private boolean isGraphReset;

    private ArrayList<GraphDateClass> graphDateClassesForDay;
    private ArrayList<GraphDateClass> graphDateClassesForWeek;
    private ArrayList<GraphDateClass> graphDateClassesForMonth;
    private ArrayList<GraphDateClass> graphDateClassesForYear;

    private ArrayList<SleepAverage> graphDatas;

    /**
     * Holds an Enumeration.DataRequestedFrom value, or -1 once a load has been handled.
     */
    private int requestFrom;

    private int noOfMeasurements;
    private int datalistTotalMeasurements;

    private Double[] dateLabels;

    boolean isSleepMeasurementListClear;


    /**
     * This class is responsible to fetch Graph Data in background.
     */
    private class FetchGraphMeasurementTask extends AsyncTask<String, Void, ArrayList<SleepAverage>> {

        @Override
        protected ArrayList<SleepAverage> doInBackground(String... params) {
            if (mSleepDataHelper != null) {
                // Only the first stored device address is checked, in the order SAS80, SAS82,
                // SAS87, SAS88. If that watch is connected and a background transfer is running,
                // the method returns null, and onPostExecute then takes its no-data path and
                // clears the graph. With no stored address, ranges are always fetched.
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

            // All four per-mode date lists are emptied, but only the list for currentGraphModeText
            // is refilled below.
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


            // Tabs are rebuilt from scratch on every load, so earlier tabs are removed first.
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

                // Labels run from the first range's date up to now. Now is formatted with an
                // English locale, so the date text does not depend on the device language.
                arrayList.addAll(GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText,
                        result.get(0).getDate(), endDateFormat.format(Calendar.getInstance().getTime()),
                        dateListFromDbInYearMode));
                int size = arrayList.size();

                // Walks arrayList backwards, so tab position 0 shows the last label. Each tab's
                // tag keeps its arrayList index, not its position: with 5 labels, tab 0 has tag 4
                // and tab 4 has tag 0.
                for (int i = size - 1; i > -1; i--) {
                    // The mode strings must match exactly, including "MONTH" in capitals. Any
                    // other mode still adds tabs but fills none of the four date lists.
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
                    // Selects the last tab position, which holds arrayList.get(0).
                    lastSelectedTab = arrayList.size() - 1;

                } else if (isRecordUpdatedForGraphAndDatalist || isRecordDateUpdated) {
                    if (lastSelectedTab > arrayList.size()) {
                        lastSelectedTab = arrayList.size() - 1;
                    }
                } else {
                    lastSelectedTab = arrayList.size() - 1;
                }

                // Selection, goal value and data fill are deferred by 50 ms on a Handler created
                // on the thread running onPostExecute. Because the tab count may differ when this
                // runs, lastSelectedTab is clamped again before use.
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

                // A successful load clears the flag, so the next reload without edits jumps to the
                // last tab again.
                isNoDataForGraphAndDatalist = false;
            } else {
                isNoDataForGraphAndDatalist = true;
                // The chart, labels and footer are reset here. The white layout is shown in place
                // of the graph.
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


    /**
     * Argument bundle for FetchSleepMeasurementTask: id, measurement date and page size.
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
     * Counts the measurements in the selected range first. The first page is loaded only when the
     * count is above zero; otherwise the list is emptied and the footer updated.
     */
    private class FetchCountOfSleepMeasurementTaskForDatalistByDate
            extends AsyncTask<GraphDateClass, Void, Integer> {

        GraphDateClass mGraphDateClass = null;

        @Override
        protected Integer doInBackground(GraphDateClass... params) {
            int count = 0;
            if (mSleepDataHelper != null) {
                // Keeps its own copy of the range dates for onPostExecute. The copy stays null
                // when mSleepDataHelper is null, and the count is then 0.
                mGraphDateClass = new GraphDateClass();
                mGraphDateClass.setStartDate(params[0].getStartDate());
                mGraphDateClass.setEndDate(params[0].getEndDate());
                String start_date = params[0].getStartDate();
                String end_date = params[0].getEndDate();
                // A null or empty start or end date yields a count of 0.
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
                // Runs on the thread pool, so it does not queue behind other AsyncTasks on the
                // default serial executor.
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

                    // Loads only the first 50 rows of the range.
                    return mSleepDataHelper.getSleepMeasurmentListFromStartDateToEndDate(
                            params[0].getStartDate(), params[0].getEndDate(), 50);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<SleepMeasurements> result) {
            // The list is cleared even when nothing was returned, so items from the previous range
            // are not left on screen.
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

            // Every series is emptied before refilling, so an empty or failed result leaves a
            // blank chart rather than stale data.
            graphDatas.clear();
            mAwakeSeries.clear();
            mDeepSleepSeries.clear();
            mVeryLightSleepSeries.clear();
            mLightSleepSeries.clear();
            mGoalSleepSeries.clear();

            // Errors while building labels are only logged. The chart is still repainted below.
            try {
                if (result != null && result.size() > 0) {

                    graphDatas.addAll(result);
                    isGraphReset = true;
                    setXAxisLabels(graphDatas, graphData.getType());
                    setYAxisLabels(graphDatas, graphData.getType());

                    // Sorted ascending so later lookups walk date positions in order.
                    dateLabels = mRenderer.getXTextLabelLocations();
                    Arrays.sort(dateLabels);
                } else {
                    emptyGraphViewData();
                }

            } catch (Exception e) {
                log.error(TAG + " FetchGraphDataTask - error:" + Log.getStackTraceString(e),
                        4);
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mChart.invalidate();
                    mChart.repaint();
                }
            });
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
            // A page shorter than the 50 rows requested means no older records remain, so the
            // previous button is turned off.
            if (result != null && result.size() > 0 && mSleepMeasurementList != null) {
                if (result.size() < 50) {
                    disablePreviousButton();
                }
                // When set, the fetched page replaces the list instead of being appended to it.
                if (isSleepMeasurementListClear) {
                    if (mSleepMeasurementList == null) {
                        mSleepMeasurementList = new ArrayList<SleepMeasurements>();
                    }
                    mSleepMeasurementList.clear();
                }

                mSleepMeasurementList.addAll(result);

                // noOfMeasurements is the total count; once the list holds that many, there is
                // nothing older to load.
                if (mSleepMeasurementList.size() >= noOfMeasurements) {
                    disablePreviousButton();
                }


                // Only overview-driven requests choose the initial item. That is the entry whose
                // master id equals overViewCurrentMeasurementId, or currentPosition when there is
                // no match or the id is -1.
                if (requestFrom == Enumeration.DataRequestedFrom.OVERVIEW.getValue() ||
                        requestFrom == Enumeration.DataRequestedFrom.BOTH.getValue()) {
                    if (overViewCurrentMeasurementId != -1) {
                        for (SleepMeasurements measurements : mSleepMeasurementList) {
                            if (measurements.getSleepMasterId() == overViewCurrentMeasurementId) {
                                setInitialData(mSleepMeasurementList.indexOf(measurements));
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

                // Nothing was fetched for the requested step, so the position moves back to the
                // last item that exists.
                disablePreviousButton();
                currentPosition--;
            }
            enableDisableArrows();
            if (mSleepMeasurementList.size() <= 0) {
                hideTextViewForNoData();
            }
            // Reset so that later page loads are not treated as overview requests.
            requestFrom = -1;
        }

        @Override
        protected void onPreExecute() {
        }
    }


}
