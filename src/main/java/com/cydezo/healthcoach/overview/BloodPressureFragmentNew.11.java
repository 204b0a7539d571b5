package com.cydezo.healthcoach.overview;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GraphData;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDataClass;
import com.cydezo.util.GraphDateClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BloodPressureFragmentNew extends Fragment implements View.OnClickListener {

    private final Logger log = LoggerFactory.getLogger(BloodPressureFragmentNew.class);

    private BloodPressureListAdapter mAdapter;
    private ListView mBloodPressureList;
    private TextView tvPulse;
    private static final String TAG;
    private LinearLayout mLayoutWhite;

    private TabLayout mTabLayout = null;
    private ArrayList<GraphDateClass> graphDateClassesForDay = null;
    private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
    private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
    private ArrayList<GraphDateClass> graphDateClassesForYear = null;
    private String currentSelectedGraph;
    private String currentGraphModeText;
    private ArrayList<GraphData> graphDatas;
    private boolean isGraphReset;
    private boolean isNoDataForGraphAndDatalist;
    private boolean isRecordUpdatedForGraphAndDatalist;
    private boolean isRecordDateUpdated;
    private int lastSelectedTab;
    private BlutDruckDataHelper mBlutDruckDataHelper;
    private TextView mFooterButton;
    private Handler mHandler;
    private ArrayList<BPMeasurements> mBloodPressureMeasurementList;
    private int datalistTotalMeasurements;
    private int currentPosition;
    private View mDatalistFooterview;
    private int requestFrom;
    private int noOfMeasurements;
    private int overViewCurrentMeasurementId;
    private List<BloodPressureItem> mBloodPressureItems;

    private class BloodPressureItem implements Comparable<BloodPressureItem> {
        public static final int OVERVIEW = 0;
        public static final int LIST_HEADER = 1;
        public static final int LIST = 2;
        public static final int NUMBER_OF_VIEWS = 3;
        public static final int DEFAULT_SIZE = 2;

        public BPMeasurements measurement;
        public int viewType;

        public BloodPressureItem(BPMeasurements measurements, int aViewType) {
            measurement = measurements;
            viewType = aViewType;
        }

        @Override
        public int compareTo(BloodPressureItem arg0) {
            // Sort by date
            if (arg0.viewType == BloodPressureItem.LIST) {
                // Dividing each timestamp by 1000 before subtracting keeps the difference in
                // seconds, so the int cast holds gaps of about 68 years. The result is positive
                // when arg0 is newer, so newer rows sort first. For example, 1700000060000 ms
                // against 1700000000000 ms gives 60.
                return (int) (arg0.measurement.getMeasurementTimeStamp() / 1000L - this.measurement
                        .getMeasurementTimeStamp() / 1000L);
            }
            // Any non-LIST argument makes this item sort after it, which keeps the OVERVIEW and
            // LIST_HEADER rows ahead of measurement rows.
            return 1;
        }
    }

    private class FetchBloodPressureMeasurementTask extends AsyncTask<MeasurementParam, Void, ArrayList<BPMeasurements>> {

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected ArrayList<BPMeasurements> doInBackground(MeasurementParam... ids) {
            if (mBlutDruckDataHelper != null) {
                return mBlutDruckDataHelper.getBPMeasurmentListByMeasurementTime(ids[0].getId(), ids[0].getMeasurementTime(), ids[0]
                        .getLimit());
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BPMeasurements> result) {

            if (result != null && result.size() > 0 && mBloodPressureMeasurementList != null) {
                // A batch shorter than 10 rows is treated as the last page, so no earlier
                // measurements are offered.
                if (result.size() < 10) {
                    disablePreviousButton();
                }
                mBloodPressureMeasurementList.addAll(result);
                // Paging also stops once the loaded count reaches noOfMeasurements, even if the
                // last batch was full.
                if (mBloodPressureMeasurementList.size() >= noOfMeasurements) {
                    disablePreviousButton();
                }
                if (requestFrom == Enumeration.DataRequestedFrom.OVERVIEW.getValue() || requestFrom == Enumeration.DataRequestedFrom.BOTH.getValue()) {
                    if (overViewCurrentMeasurementId != -1) {
                        // Only the last setInitialData call counts. It gets the index of the
                        // matching id if there is one, otherwise currentPosition.
                        for (BPMeasurements measurement : mBloodPressureMeasurementList) {
                            if (measurement.getMeasurementID() == overViewCurrentMeasurementId) {
                                setInitialData(mBloodPressureMeasurementList.indexOf(measurement));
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
                disablePreviousButton();
                // Nothing new was loaded, whether from an empty result or a null helper, so
                // currentPosition steps back by one.
                currentPosition -= 1;
            }

            enableDisableArrows();

            if(mBloodPressureMeasurementList.size() <= 0) {
                hideTextViewForNoData();
            }

            // Reset so a later result does not re-apply the overview selection.
            requestFrom = -1;
        }
    }

    private class FetchBloodPressureMeasurementTaskForDatalistByDate extends AsyncTask<GraphDateClass, Void, ArrayList<BPMeasurements>> {

        @Override
        protected ArrayList<BPMeasurements> doInBackground(GraphDateClass... dates) {
            if (mBlutDruckDataHelper != null) {
                String startDate = dates[0].getStartDate();
                String endDate = dates[0].getEndDate();

                // A null or empty bound skips the query. The null result then leaves the list
                // unchanged.
                if (startDate != null && endDate != null && !startDate.equals("") && !endDate.equals("")) {
                    // Each page fetches at most 50 rows for the range.
                    return mBlutDruckDataHelper.getBloodPressureMeasurmentListFromStartDateToEndDate(startDate, endDate, 50);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BPMeasurements> result) {

            if (result != null && result.size() > 0) {
                for (BPMeasurements data : result) {
                    // New rows are appended without re-sorting, so pages must arrive in display
                    // order.
                    mBloodPressureItems.add(new BloodPressureItem(data, BloodPressureItem.LIST));
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });

                // All measurements loaded: the footer is no longer needed
                if ((mBloodPressureItems.size() - 2) >= datalistTotalMeasurements) {
                    // The 2 subtracted above matches BloodPressureItem.DEFAULT_SIZE, the
                    // non-measurement rows.
                    mBloodPressureList.removeFooterView(mDatalistFooterview);
                }
            }
        }
    }

    private class FetchGraphMeasurementTask extends
            AsyncTask<String[], Void, ArrayList<GraphData>> {

        @Override
        protected ArrayList<GraphData> doInBackground(String[]... params) {
            if (mBlutDruckDataHelper != null) {
                return mBlutDruckDataHelper.getBloodpressureGraphHeaderRanges(Constants.USER_ID, params[0][0],
                        params[0][1]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<GraphData> result) {

            // The per-mode lists and tabs are reused and cleared, so labels from a previous mode
            // or range do not pile up.
            if (graphDateClassesForDay == null) {
                graphDateClassesForDay = new ArrayList<>();
            } else {
                graphDateClassesForDay.clear();
            }
            if (graphDateClassesForWeek == null) {
                graphDateClassesForWeek = new ArrayList<>();
            } else {
                graphDateClassesForWeek.clear();
            }
            if (graphDateClassesForMonth == null) {
                graphDateClassesForMonth = new ArrayList<>();
            } else {
                graphDateClassesForMonth.clear();
            }
            if (graphDateClassesForYear == null) {
                graphDateClassesForYear = new ArrayList<>();
            } else {
                graphDateClassesForYear.clear();
            }
            if (mTabLayout == null) {
                mTabLayout = new TabLayout(getActivity());
            } else {
                mTabLayout.removeAllTabs();
            }

            // Locale.ENGLISH keeps the digits of today's end date in this fixed pattern regardless
            // of device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            if (result != null && result.size() > 0) {
                ArrayList<String> bloodPressureList;
                ArrayList<GraphDateClass> dateClasses = new ArrayList<>();

                bloodPressureList = mBlutDruckDataHelper.getBloodPressureDates(Constants.USER_ID);

                dateClasses.addAll(GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, result.get(0).getDate(),
                        sdf.format(Calendar.getInstance().getTime()), bloodPressureList));


                // Labels are added in reverse order, and each tab's tag keeps its index in
                // dateClasses. With 3 labels, tabs 0, 1 and 2 carry tags 2, 1 and 0.
                for (int count = dateClasses.size() - 1; count > -1; count--) {
                    // The mode comparisons are exact and case-sensitive. A mode text matching none
                    // of them still builds tabs but fills no per-mode list.
                    if (currentGraphModeText.equals("Day")) {
                        graphDateClassesForDay.add(dateClasses.get(count));
                    } else if (currentGraphModeText.equals("Week")) {
                        graphDateClassesForWeek.add(dateClasses.get(count));
                    } else if (currentGraphModeText.equals("MONTH")) {
                        graphDateClassesForMonth.add(dateClasses.get(count));
                    } else if (currentGraphModeText.equals("Year")) {
                        graphDateClassesForYear.add(dateClasses.get(count));
                    }

                    TabLayout.Tab newTab = mTabLayout.newTab();
                    newTab.setTag(count);
                    newTab.setText(dateClasses.get(count)
                            .getShowDate());
                    // Tabs are added unselected. The single selection happens in the delayed
                    // runnable below.
                    mTabLayout.addTab(newTab, false);

                }

                if (!isNoDataForGraphAndDatalist && !isRecordUpdatedForGraphAndDatalist) {
                    if (isRecordDateUpdated) {
                        // A value equal to the size passes here. The check inside the delayed
                        // runnable clamps it to the last tab.
                        if (lastSelectedTab > dateClasses.size()) {
                            lastSelectedTab = dateClasses.size() - 1;
                        }
                    } else {
                        // Without a date update, the selection always moves to the last tab.
                        lastSelectedTab = dateClasses.size() - 1;
                    }
                } else {
                    lastSelectedTab = dateClasses.size() - 1;
                }


                // onPostExecute runs on the main thread, so this Handler posts there. The
                // selection runs 50 ms after the tabs are rebuilt. Any exception, including a null
                // tab, is only logged.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (lastSelectedTab >= mTabLayout.getTabCount()) {
                                lastSelectedTab = mTabLayout.getTabCount() - 1;
                            }
                            mTabLayout.getTabAt(lastSelectedTab)
                                    .select();
                            isGraphReset = true;
                            fillData(currentSelectedGraph);
                        } catch (Exception e) {
                            Log.d(TAG, e.getMessage());
                            log.error(TAG, e.getMessage());
                        }
                    }
                }, 50L);
                // Cleared only after a successful load. The next load then keeps or resets
                // lastSelectedTab as above.
                isNoDataForGraphAndDatalist = false;
            } else {
                // No header ranges means no graph: the flag forces the last-tab choice next time,
                // and the graph, footer and pulse label are cleared or hidden.
                isNoDataForGraphAndDatalist = true;
                lastSelectedTab = 0;
                graphDatas.clear();
                mFooterButton.setVisibility(View.GONE);
                mLayoutWhite.setVisibility(View.VISIBLE);
                tvPulse.setVisibility(View.GONE);
                emptyGraphViewData();
            }
        }
    }

    private class FetchBloodPressureMeasurementInitialTaskForDatalist extends AsyncTask<GraphDateClass, Void, ArrayList<BPMeasurements>> {

        @Override
        protected ArrayList<BPMeasurements> doInBackground(GraphDateClass... dates) {
            if (mBlutDruckDataHelper != null) {
                if (dates[0].getStartDate() != null && dates[0].getEndDate() != null && !dates[0].getStartDate().equals("") && !dates[0].getEndDate().equals("")) {
                    return mBlutDruckDataHelper.getBloodPressureMeasurmentListFromStartDateToEndDate(dates[0].getStartDate(), dates[0].getEndDate(), 50);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BPMeasurements> result) {

            // The list is cleared even when the result is empty, so a new range never shows rows
            // from the previous one.
            clearBloodPressureItems();

            if (result != null && result.size() > 0) {
                addBloodPressureItems(result);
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

    private class FetchCountOfBloodPressureMeasurementTaskForDatalistByDate extends AsyncTask<GraphDateClass, Void, Integer> {

        GraphDateClass graphDateClass = null;

        @Override
        protected Integer doInBackground(GraphDateClass... dates) {
            if (mBlutDruckDataHelper != null) {
                // The range is copied here so onPostExecute can pass it on. It stays null when the
                // helper is null, but the count is then 0 and the copy is never used.
                graphDateClass = new GraphDateClass();
                graphDateClass.setStartDate(dates[0].getStartDate());
                graphDateClass.setEndDate(dates[0].getEndDate());

                String startDate = dates[0].getStartDate();
                String endDate = dates[0].getEndDate();

                if (startDate != null && endDate != null && !startDate.equals("") && !endDate.equals("")) {
                    return mBlutDruckDataHelper.countBloodPressureMeasurmentsFromStartDateToEndDate(startDate, endDate);
                }
            }
            // A missing helper or empty bounds count as zero measurements, which clears the list.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // doInBackground always returns a non-null count, so this unboxing has a value.
            datalistTotalMeasurements = result;

            if (datalistTotalMeasurements > 0) {
                // Rows are fetched only when the count is positive. The count is kept for the
                // footer check in the paging task.
                new FetchBloodPressureMeasurementInitialTaskForDatalist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        graphDateClass);
            } else {
                clearBloodPressureItems();
                mAdapter.notifyDataSetChanged();
                setFooterView();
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

        public void setMeasurementTime(String measurement) {
            measurementTime = measurement;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }
    }

    private class FetchGraphDataTask extends
            AsyncTask<GraphDataClass, Void, ArrayList<GraphData>> {

        private GraphDataClass graphData = null;

        @Override
        protected ArrayList<GraphData> doInBackground(GraphDataClass... graphData) {
            if (mBlutDruckDataHelper != null) {
                // The request is kept for its type in onPostExecute. When the helper is null, the
                // result is null and the type is not read.
                this.graphData = graphData[0];
                return mBlutDruckDataHelper.getChartGraphData(graphData[0].getType(),
                        graphData[0].getCurrentGraphMode(), graphData[0].getStartDate(), graphData[0].getEndDate());
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<GraphData> result) {
            // Cleared before checking the result, so an empty range never redraws the old points.
            graphDatas.clear();
            if (result != null && result.size() > 0) {
                graphDatas.addAll(result);
                isGraphReset = true;
                setXAxisLabels(graphDatas, this.graphData.getType());
                setYAxisLabels(graphDatas, this.graphData.getType());
                // The pulse label shows only for this exact graph name.
                if ("Sys / Dia + Pulse".equals(currentSelectedGraph)) {
                    tvPulse.setVisibility(View.VISIBLE);
                } else {
                    tvPulse.setVisibility(View.GONE);
                }
            } else {
                tvPulse.setVisibility(View.GONE);
                emptyGraphViewData();
            }
        }
    }
}
