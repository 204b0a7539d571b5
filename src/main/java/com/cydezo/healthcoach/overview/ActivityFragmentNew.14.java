package com.cydezo.healthcoach.overview;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorAverage;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDataClass;
import com.cydezo.util.GraphDateClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows activity sensor measurements and graphs, and sends requests to the watch scanner services
 * through the background tasks below.
 */
public class ActivityFragmentNew extends Fragment implements View.OnClickListener{
    private static final String TAG = ActivityFragmentNew.class.getSimpleName();

    private final Logger log = LoggerFactory.getLogger(ActivityFragmentNew.class);
    private int currentPosition;
    private int requestFrom;
    private int noOfMeasurements;
    boolean isASMeasurementListClear;
    private ArrayList<ASMeasurement> mASMeasurementsList;
    private ArrayList<ActivitySensorAverage> graphDatas;
    private ActivitySensorDataHelper mActivitySensorDataHelper;
    private ArrayList<GraphDateClass> graphDateClassesForDay;
    private ArrayList<GraphDateClass> graphDateClassesForWeek;
    private ArrayList<GraphDateClass> graphDateClassesForMonth;
    private ArrayList<GraphDateClass> graphDateClassesForYear;
    private String currentGraphModeText;
    private String currentSelectedGraph;
    private TabLayout mTabLayout;
    private int lastSelectedTab;
    private boolean isRecordUpdatedForGraphAndDatalist;
    private boolean isRecordDateUpdated;
    private boolean isNoDataForGraphAndDatalist;
    private int overViewCurrentMeasurementId;
    private SharedPreferences sharedPreferences;
    private boolean isGraphReset;


    /**
     * Arguments for one page request; only the first element passed to the task is read.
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
     * Loads a page of measurements by id, date and limit, then adds it to the list and moves the
     * shown position.
     */
    private class FetchActivityMeasurementTask extends AsyncTask<MeasurementParam, Void, ArrayList<ASMeasurement>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<ASMeasurement> doInBackground(MeasurementParam... params) {
            // No helper yields null, which is handled as an empty page.
            if (mActivitySensorDataHelper != null)
                return mActivitySensorDataHelper.getActivityMeasurmentListByMeasurementDate(
                        params[0].getId(),
                        params[0].getMeasurementDate(),
                        params[0].getLimit());
            else
                return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ASMeasurement> asMeasurementsArrayList) {
            if (asMeasurementsArrayList != null && asMeasurementsArrayList.size() > 0 && mASMeasurementsList != null) {

                // A batch of fewer than 10 rows is taken to be the oldest one, so paging further
                // back is disabled even when the list is not yet full.
                if (asMeasurementsArrayList.size() < 10)
                    disablePreviousButton();

                // With the clear flag set, the batch starts a new list instead of being appended
                // to the pages already loaded.
                if (isASMeasurementListClear) {
                    if (mASMeasurementsList == null)
                        mASMeasurementsList = new ArrayList<>();
                    mASMeasurementsList = new ArrayList<>();
                }

                mASMeasurementsList.addAll(asMeasurementsArrayList);

                // Once the list holds at least noOfMeasurements entries, every record is loaded
                // and paging back stops.
                if (mASMeasurementsList.size() >= noOfMeasurements)
                    disablePreviousButton();

                if (requestFrom == Enumeration.DataRequestedFrom.OVERVIEW.getValue() || requestFrom == Enumeration.DataRequestedFrom.BOTH.getValue()) {
                    // -1 means no measurement was picked on the overview, so the current position
                    // is shown instead.
                    if (overViewCurrentMeasurementId != -1) {
                        for (ASMeasurement asMeasurement : mASMeasurementsList)
                            if (asMeasurement.getASMeasurementId() == overViewCurrentMeasurementId) {
                                setInitialData(mASMeasurementsList.indexOf(asMeasurement));
                                break;
                            } else
                                setInitialData(currentPosition);
                    } else
                        setInitialData(currentPosition);
                }
            } else {
                // A null or empty result, or a null list, counts as "nothing older": the previous
                // button is disabled and currentPosition moves back by one.
                disablePreviousButton();
                currentPosition--;
            }
            enableDisableArrows();

            if (mASMeasurementsList.size() <= 0) {
                hideTextViewForNoData();
            }

            // Reset after each result, so a later fetch only reselects the overview measurement if
            // the caller sets requestFrom again.
            requestFrom = -1;
        }
    }

    private class FetchGraphDataTask extends AsyncTask<GraphDataClass, Void, ArrayList<ActivitySensorAverage>> {
        /**
         * Kept from the background call so onPostExecute can pass the mode type to the axis label
         * setters.
         */
        private GraphDataClass graphData = null;

        @Override
        protected ArrayList<ActivitySensorAverage> doInBackground(GraphDataClass... graphData) {
            if (mActivitySensorDataHelper != null) {
                this.graphData = graphData[0];
                // Day mode queries by start date only; every other mode uses both start and end
                // dates.
                if (graphData[0].getType().equals("Day")) {
                    return mActivitySensorDataHelper.getChartGraphDataForDayMode(
                            graphData[0].getGraphType(),
                            graphData[0].getStartDate());
                } else {
                    return mActivitySensorDataHelper.getChartGraphData(
                            graphData[0].getType(),
                            graphData[0].getGraphType(),
                            graphData[0].getStartDate(),
                            graphData[0].getEndDate());
                }
            } else
                return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ActivitySensorAverage> graphDatas) {
            // Cleared before copying, so a null or empty result leaves no old points and shows the
            // empty graph.
            ActivityFragmentNew.this.graphDatas.clear();

            if (graphDatas != null && graphDatas.size() > 0) {

                ActivityFragmentNew.this.graphDatas.addAll(graphDatas);
                isGraphReset = true;
                setXAxisLabels(ActivityFragmentNew.this.graphDatas, graphData.getType());
                setYAxisLabels(ActivityFragmentNew.this.graphDatas, graphData.getType());

            } else {
                emptyGraphViewData();
            }
        }
    }

    /**
     * Starts the SAS87 scanner service with the set-time flag plus the unit and time-format
     * extras. It runs off the main thread and returns nothing.
     */
    private class SAS87_setTime extends AsyncTask<Void,Void,Void>
    {
        int unitValue;
        int timeformat;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Bluetooth LE needs API 18 (JELLY_BEAN_MR2); older versions only log and send
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent intent = new Intent(getActivity(), ScannerServiceSAS87.class);
                // 0 means 24-hour; "12-hours" and any other setting are sent as 1.
                if (Constants.TIME_FORMAT.startsWith("24-hours")) {
                    timeformat = 0;
                } else if (Constants.TIME_FORMAT.startsWith("12-hours")) {
                    timeformat = 1;
                } else {
                    timeformat = 1;
                }
                // 0 for metric units, 1 for anything else.
                unitValue = !Constants.METRIC_FORMAT.equals(Constants.METRIC) ? 1 : 0;

                intent.putExtra("SAS87_UnitValue", unitValue);
                intent.putExtra("SAS87_TimeFormat", timeformat);
                intent.putExtra("SAS87_setTime", true);
                getActivity().startService(intent);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }
    }

    /**
     * Unlike the other set-time tasks, only the flag is sent, without unit or time-format extras.
     */
    private class SAS88_setTime extends AsyncTask<Void,Void,Void>
    {
        Intent WatchService;

        @Override
        protected void onPreExecute() {

            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // 18 is the same JELLY_BEAN_MR2 level the other tasks check by name.
            if (Build.VERSION.SDK_INT >= 18) {

                WatchService = new Intent(getActivity(), ScannerServiceSAS88.class);
                WatchService.putExtra("SAS88_setTime", true);

                if (WatchService != null) {
                    getActivity().startService(WatchService);
                }
            } else {
                log.debug(TAG + " Your android version is below JELLY_BEAN_MR2 : Api 18");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    /**
     * Same as SAS87_setTime, but with the SAS82 service and SAS82-prefixed extra keys.
     */
    private class SAS82_setTime extends AsyncTask<Void,Void,Void>
    {
        int unitValue;
        int timeformat;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent intent = new Intent(getActivity(), ScannerServiceSAS82.class);
                if (Constants.TIME_FORMAT.startsWith("24-hours")) {
                    timeformat = 0;
                } else if (Constants.TIME_FORMAT.startsWith("12-hours")) {
                    timeformat = 1;
                } else {
                    timeformat = 1;
                }
                unitValue = !Constants.METRIC_FORMAT.equals(Constants.METRIC) ? 1 : 0;

                intent.putExtra("SAS82_UnitValue", unitValue);
                intent.putExtra("SAS82_TimeFormat", timeformat);
                intent.putExtra("SAS82_setTime", true);
                getActivity().startService(intent);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }
    }

    /**
     * SAS80 uses the plain ScannerService class, with SAS80-prefixed extra keys.
     */
    private class SAS80_setTime extends AsyncTask<Void,Void,Void>
    {
        int unitValue;
        int timeformat;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent intent = new Intent(getActivity(), ScannerService.class);
                if (Constants.TIME_FORMAT.startsWith("24-hours")) {
                    timeformat = 0;
                } else if (Constants.TIME_FORMAT.startsWith("12-hours")) {
                    timeformat = 1;
                } else {
                    timeformat = 1;
                }
                unitValue = !Constants.METRIC_FORMAT.equals(Constants.METRIC) ? 1 : 0;

                intent.putExtra("SAS80_UnitValue", unitValue);
                intent.putExtra("SAS80_TimeFormat", timeformat);
                intent.putExtra("SAS80_setTime", true);
                getActivity().startService(intent);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }
    }

    /**
     * Only asks the service to fetch today's data; results do not come back through this task.
     */
    private class SAS82_getCurrentDayActivityData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                Intent intent = new Intent(getActivity(), ScannerServiceSAS82.class);
                intent.putExtra("SAS82_getCurrentDayActivityData", true);
                getActivity().startService(intent);

            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    private class SAS87_getCurrentDayActivityData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                Intent intent = new Intent(getActivity(), ScannerServiceSAS87.class);
                intent.putExtra("SAS87_getCurrentDayActivityData", true);
                getActivity().startService(intent);

            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    private class SAS88_getCurrentDayActivityData extends AsyncTask<Void,Void,Void>
    {
        Intent WatchService;

        @Override
        protected void onPreExecute() {

            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (Build.VERSION.SDK_INT >= 18) {

                WatchService = new Intent(getActivity(), ScannerServiceSAS88.class);
                WatchService.putExtra("SAS88_getCurrentDayActivityData", true);
                getActivity().startService(WatchService);

            } else {
                log.debug(TAG + " Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    private class SAS80_getCurrentDayActivityData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                Intent intent = new Intent(getActivity(), ScannerService.class);
                intent.putExtra("SAS80_getCurrentDayActivityData", true);
                getActivity().startService(intent);

            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    /**
     * Loads the graph header ranges for the given mode and rebuilds the date tabs from them.
     */
    private class FetchGraphMeasurementTask extends AsyncTask<String, Void, ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData>> {

        @Override
        protected ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> doInBackground(String... strings) {

            if (mActivitySensorDataHelper != null) {
                // Header ranges are only read while the paired watch is not transferring data in the background
                if (sharedPreferences.getString("sas80_MACAdress", null) != null) {
                    // This reduces to "not (connected and transferring)"; a disconnected watch
                    // never blocks the read.
                    if ((ScannerService.AnalogWatchConnected && !Constants.isBackgroundDataTrasnferSAS80) || (!ScannerService.AnalogWatchConnected))
                        return mActivitySensorDataHelper.getActivityGraphHeaderRanges(Constants.USER_ID, strings[0]);
                } else if (sharedPreferences.getString("sas82_MACAdress", null) != null) {
                    if ((ScannerServiceSAS82.AnalogWatchConnected && !Constants.isBackgroundDataTrasnferSAS82) || (!ScannerServiceSAS82.AnalogWatchConnected))
                        return mActivitySensorDataHelper.getActivityGraphHeaderRanges(Constants.USER_ID, strings[0]);
                } else if (sharedPreferences.getString("sas87_MACAdress", null) != null) {
                    if ((ScannerServiceSAS87.AnalogWatchConnected && !Constants.isBackgroundDataTrasnferSAS87) || (!ScannerServiceSAS87.AnalogWatchConnected))
                        return mActivitySensorDataHelper.getActivityGraphHeaderRanges(Constants.USER_ID, strings[0]);
                } else if (sharedPreferences.getString("sas88_MACAdress", null) != null) {
                    if ((ScannerServiceSAS88.AnalogWatchConnected && !Constants.isBackgroundDataTrasnferSAS88) || (!ScannerServiceSAS88.AnalogWatchConnected))
                        return mActivitySensorDataHelper.getActivityGraphHeaderRanges(Constants.USER_ID, strings[0]);
                } else
                    return mActivitySensorDataHelper.getActivityGraphHeaderRanges(Constants.USER_ID, strings[0]);
                // Reached only while the paired watch is busy; a null result sends onPostExecute
                // into the no-data branch and clears the graph.
                return null;
            } else
                return null;

        }

        @Override
        protected void onPostExecute(ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> graphDates) {

            // Lists and tabs are rebuilt from scratch on every result, so earlier modes leave no
            // stale entries.
            if (graphDateClassesForDay == null)
                graphDateClassesForDay = new ArrayList<>();
            else
                graphDateClassesForDay.clear();

            if (graphDateClassesForWeek == null)
                graphDateClassesForWeek = new ArrayList<>();
            else
                graphDateClassesForWeek.clear();

            if (graphDateClassesForMonth == null)
                graphDateClassesForMonth = new ArrayList<>();
            else
                graphDateClassesForMonth.clear();

            if (graphDateClassesForYear == null)
                graphDateClassesForYear = new ArrayList<>();
            else
                graphDateClassesForYear.clear();

            // A TabLayout is created only when none was set up, so this method never dereferences
            // a null layout.
            if (mTabLayout == null)
                mTabLayout = new TabLayout(getActivity());
            else
                mTabLayout.removeAllTabs();

            // Locale.ENGLISH keeps today's date in ASCII digits and the yyyy-MM-dd form, whatever
            // the device locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            if (graphDates != null && graphDates.size() > 0) {

                ArrayList<String> recordDates = mActivitySensorDataHelper.getActivitySensorDates(Constants.USER_ID);
                ArrayList<GraphDateClass> labelDates = new ArrayList<>();

                // Tab labels span from the first header date up to today, taking the stored record
                // dates into account.
                labelDates.addAll(GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDates.get(0).getDate(), simpleDateFormat.format(Calendar.getInstance().getTime()), recordDates));

                // Tabs are added in reverse, and each tag keeps the label's original index: with 3
                // labels the tabs carry tags 2, 1, 0.
                for (int i = labelDates.size() - 1; i > -1; i--) {

                    // The month mode must match "MONTH" exactly, while the other modes are mixed
                    // case; any other text fills no list but still creates tabs.
                    if (currentGraphModeText.equals("Day"))
                        graphDateClassesForDay.add(labelDates.get(i));
                    else if (currentGraphModeText.equals("Week"))
                        graphDateClassesForWeek.add(labelDates.get(i));
                    else if (currentGraphModeText.equals("MONTH"))
                        graphDateClassesForMonth.add(labelDates.get(i));
                    else if (currentGraphModeText.equals("Year"))
                        graphDateClassesForYear.add(labelDates.get(i));

                    TabLayout.Tab tab = mTabLayout.newTab();
                    tab.setTag(i);
                    tab.setText(labelDates.get(i).getShowDate());
                    mTabLayout.addTab(tab, false);
                }

                if (isNoDataForGraphAndDatalist || isRecordUpdatedForGraphAndDatalist) {
                    lastSelectedTab = labelDates.size() - 1;
                } else {
                    if (isRecordDateUpdated) {
                        // Only a changed record date keeps the previous tab. A value equal to the
                        // label count passes this check, and the handler clamps it (5 tabs: 5
                        // becomes 4).
                        if (lastSelectedTab > labelDates.size())
                            lastSelectedTab = labelDates.size() - 1;
                    } else
                        lastSelectedTab = labelDates.size() - 1;
                }

                // Selection runs 50 ms later on this thread's handler, after the rebuilt tabs are
                // attached. The tab count is read again at that point, which is why the index is
                // clamped once more.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (lastSelectedTab >= mTabLayout.getTabCount()) {
                            lastSelectedTab = mTabLayout.getTabCount() - 1;
                        }
                        if (mTabLayout.getTabCount() != 0) {
                            // -1 selects the first tab.
                            mTabLayout.getTabAt(lastSelectedTab != -1 ? lastSelectedTab : 0).select();
                        }

                        isGraphReset = true;
                        setGoalUnitAndValue();
                        fillData(currentSelectedGraph);
                    }
                }, 50);

                // Cleared so that the next load keeps the user's tab unless a record update forces
                // the last one.
                isNoDataForGraphAndDatalist = false;


            } else {
                // Remembered so that the next successful load jumps to the last tab; the graph is
                // emptied right away.
                isNoDataForGraphAndDatalist = true;
                lastSelectedTab = 0;
                graphDatas.clear();
                emptyGraphViewData();
            }

        }
    }

}
