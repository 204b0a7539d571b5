package com.cydezo.healthcoach.overview;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureGraphData;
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
import org.achartengine.GraphicalView;

public class TemperatureFragmentNew extends BaseGraphFragment implements View.OnClickListener {
    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(TemperatureFragmentNew.class);

    private TemperatureDataHelper mTempreturedataHelper;
    private Handler mHandler;
    private int overViewCurrentMeasurementId;
    private TextView tvTempMeasurementTime;
    /**
     * Row in mTempretureItems that the delete and edit results refer to. It is used as an index as
     * it stands, with no id lookup.
     */
    int temperature_list_itemposition;
    private TabLayout mTabLayout = null;
    private ArrayList<GraphDateClass> graphDateClassesForDay = null;
    private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
    private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
    private ArrayList<GraphDateClass> graphDateClassesForYear = null;
    private String currentSelectedGraph;

    private TemperatureListAdapter mAdapter;
    private GraphicalView mChart;

    private String currentGraphType;
    private String currentGraphModeText;

    private String strLastTimestamp;

    private boolean isRecordDateUpdated;

    private boolean isRecordUpdatedForGraphAndDatalist;

    ArrayList<TemperatureGraphData> temperatureGraphDatas;

    private int currentPosition;
    /**
     * Index 0 holds the newest record, because records newer than the first entry are inserted at
     * the front. The list may hold only part of the stored measurements.
     */
    ArrayList<TemperatureMeasurements> dataList;
    private int requestFrom;
    /**
     * Total count of stored measurements, taken from the data helper. It can be larger than
     * dataList.size(); when the two are equal, every record is loaded.
     */
    private int noOfMeasurements;
    private List<TempretureItem> mTempretureItems;

    /**
     * Parameters for FetchTemperatureMeasurementTask: a record id, a measurement time bound and a
     * row limit. The overview uses id -1 and limit 10 when dataList is empty.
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

    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"temperatureFragmentNew :: onActivityResult :RequestCode : "+requestCode+"  ::  ResultCode : "+resultCode);
        log.debug(TAG + "temperatureFragmentNew :: onActivityResult " );
        // Request 1029 is handled before the null check because it needs no result extras.
        if (requestCode == 1029) {
            com.cydezo.util.Utilities.deleteCache(getActivity());
        }

        if (data == null) {
            return;
        }
        if (requestCode == 1023) {
            Bundle args = data.getExtras();
            Log.d(TAG,">>>>>>>>>"+data.getExtras());
            TemperatureMeasurements newMeasurement = args.getParcelable("CurrentMeasurement");
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Calendar newMeasurementTime = Calendar.getInstance();
            try {
                // dayFormat reads only the date part, so the time of day becomes midnight. A
                // measurement on the calendar day exactly four years back is then earlier than
                // yearPeriodCalendar, which keeps the current time of day, and does not trigger a
                // graph refresh.
                newMeasurementTime.setTime(dayFormat.parse(newMeasurement.getMeasurementTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar yearPeriodCalendar = Calendar.getInstance();
            // Now minus four years; the lower bound for refreshing the graph.
            yearPeriodCalendar.set(Calendar.YEAR, yearPeriodCalendar.get(Calendar.YEAR) - 4);

            if(dataList==null){
                dataList=new ArrayList<>();
            }
            if (dataList.size() > 0) {
                Date firstRecordDate =null,newRecordDate =null,lastRecordDate=null;
                try {
                    firstRecordDate = dateTimeFormat.parse(dataList.get(0).getMeasurementTime());
                    newRecordDate= dateTimeFormat.parse(newMeasurement.getMeasurementTime());
                    lastRecordDate = dateTimeFormat.parse(dataList.get(dataList.size()-1).getMeasurementTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The new record is newer than the oldest loaded one. If it is also at least as
                // new as the first entry, it becomes the new head. Otherwise it falls inside the
                // loaded range and is placed by sorting.
                if (newRecordDate.getTime() > lastRecordDate.getTime()) {
                    if(newRecordDate.getTime()>=firstRecordDate.getTime()){
                        dataList.add(0,newMeasurement);
                        currentPosition=1;
                        enableNextButton();
                    }
                    else {
                        //When new record added at the end.
                        dataList.add(newMeasurement);
                        sortListByTime(dataList);
                        enableDisableArrows();

                    }
                    noOfMeasurements++;
                } else {
                    // A record older than everything loaded is added only when all measurements
                    // are already loaded. Otherwise it lies past the loaded range, and the count
                    // is left unchanged.
                    if(dataList.size()==noOfMeasurements) {
                        dataList.add(newMeasurement);
                        sortListByTime(dataList);
                        noOfMeasurements++;
                        enablePreviousButton();
                    }
                }
            } else {
                // First record in an empty list: the count restarts at 1 and the view shows index
                // 0.
                dataList.add(newMeasurement);
                noOfMeasurements=1;
                currentPosition=0;
                setInitialData(currentPosition);
                disablePreviousButton();
            }
            setInitialData(currentPosition);
            // the graph only covers the last four years
            if(newMeasurementTime.getTimeInMillis()>=yearPeriodCalendar.getTimeInMillis()){

                String[] valArr = {currentGraphType, currentGraphModeText};
                FetchGraphMeasurementTask dataHistoryTask = new FetchGraphMeasurementTask();
                dataHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, valArr);

            }

        }
        else if (requestCode == 1024) {
            // The global flag is cleared first, so a repeated result does not remove a second
            // record.
            if (Constants.Temperature_record_delete) {
                Constants.Temperature_record_delete = false;

                if (dataList != null && dataList.size() > 0) {
                int id = data.getIntExtra("DeletedRecordId", 0);
                try {
                    if (dataList != null) {
                        int recordPosition = -1;
                        for (TemperatureMeasurements temperatureMeasurements : dataList) {
                            if (temperatureMeasurements.getTemperatureMeasurementID() == id) {
                                recordPosition = dataList.indexOf(temperatureMeasurements);
                                break;
                            }
                        }
                        if (recordPosition > -1) {
                                dataList.remove(recordPosition);
                                noOfMeasurements--;
                        }
                        if (noOfMeasurements > 0) {
                            // If the removed record was the one on display, the view moves to the
                            // previous index. At index 0 it stays at 0 and shows the record that
                            // moved up.
                            if(recordPosition==currentPosition){
                                if(recordPosition>0)
                                currentPosition=currentPosition-1;
                                setInitialData(currentPosition);
                            }
                        } else {
                            hideTextViewForNoData();
                        }
                        enableDisableArrows();
                    }
                    isRecordDateUpdated=true;
                    // The list row is removed by its stored position, independent of whether the
                    // id was found in dataList.
                    mTempretureItems.remove(temperature_list_itemposition);
                    mAdapter.notifyDataSetChanged();

                    String[] valArr = {currentGraphType, currentGraphModeText};
                    FetchGraphMeasurementTask dataHistoryTask = new FetchGraphMeasurementTask();
                    dataHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, valArr);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                }


            } else {
            // Any other request code that returns data is handled as an edited record.
            Bundle args = data.getExtras();

            // Row of the edited record in mTempretureItems, compared below to tell a date change
            // from a value change.
            int position = temperature_list_itemposition;
            TemperatureMeasurements editedMeasurement = args.getParcelable("CurrentMeasurement");
            if (editedMeasurement != null) {

                if (dataList != null && dataList.size() > 0) {

                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    try {
                        // These bounds are read before the old copy is removed, so they may still
                        // include the edited record's previous time.
                        Date newMeasureDate = dateTimeFormat.parse(editedMeasurement.getMeasurementTime());
                        Date lastMeasureDate = dateTimeFormat.parse(dataList.get(dataList.size() - 1).getMeasurementTime());
                        Date firstMeasureDate = dateTimeFormat.parse(dataList.get(0).getMeasurementTime());
                        int oldRecordPosition = -1;

                        for (TemperatureMeasurements temperatureMeasurements : dataList) {
                            if (temperatureMeasurements.getTemperatureMeasurementID() == editedMeasurement.getTemperatureMeasurementID()) {
                                oldRecordPosition = dataList.indexOf(temperatureMeasurements);
                                break;
                            }
                        }
                        // The edited record is taken out and put back according to its new time.
                        // If its id is not in dataList, nothing is reinserted.
                        if (oldRecordPosition > -1) {
                            dataList.remove(oldRecordPosition);
                            noOfMeasurements--;
                            if (dataList.size() > 0) {
                                if (newMeasureDate.getTime() > firstMeasureDate.getTime()) {
                                    dataList.add(0, editedMeasurement);
                                    noOfMeasurements++;
                                } else if (newMeasureDate.getTime() < lastMeasureDate.getTime()
                                        && (dataList.size() % 10 != 0 || dataList.size() == noOfMeasurements)) {
                                        dataList.add(dataList.size() - 1, editedMeasurement);
                                        noOfMeasurements++;
                                        sortListByTime(dataList);

                                }else if(dataList.size() % 10!=0){
                                    dataList.add(editedMeasurement);
                                    noOfMeasurements++;
                                    sortListByTime(dataList);
                                }
                            }
                            else {
                                dataList.add(editedMeasurement);
                                noOfMeasurements++;
                            }
                        }
                        setInitialData(currentPosition);
                            enableDisableArrows();

                    } catch (ParseException e) {
                        e.printStackTrace();
                }

                }

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm", Locale.ENGLISH);
                try {
                    // Times are compared at minute precision, so a change of seconds alone counts
                    // as an unchanged date. Same time and same id: only the row and the current
                    // graph are redrawn. Anything else marks the date as updated and reloads the
                    // graph data.
                    if (simpleDateFormat.parse(editedMeasurement.getMeasurementTime()).getTime() == simpleDateFormat
                            .parse(mTempretureItems.get(position).measurement.getMeasurementTime()).getTime() &&
                            editedMeasurement.getTemperatureMeasurementID() == mTempretureItems.get(position).measurement
                                    .getTemperatureMeasurementID()) {// date not changed

                        mHandler.post(new Runnable() {

                            public void run() {

                                fillData(currentSelectedGraph);                            }
                        });


                        mTempretureItems.get(position).measurement = editedMeasurement;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        isRecordDateUpdated = true;
                        // date changed
                        String[] valArr = {currentGraphType, currentGraphModeText};
                        FetchGraphMeasurementTask dataHistoryTask = new FetchGraphMeasurementTask();
                        dataHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, valArr);

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

        }
    }
        // Upload happens only for signed-in users with a connection. The flag is cleared before
        // the call, so each change requests one upload.
        if(getActivity()!=null){
            if(!Constants.IS_GUEST && ((TabbedActivity)getActivity()).haveInternet()) {
                if (Constants.isTemepratureRecordAddedOrUpdated) {
                    Constants.isTemepratureRecordAddedOrUpdated = false;
                    ((TabbedActivity) getActivity()).callSyncUploadRequest(getActivity());
                }
            }
        }
    }


    /**
     * Otto delivers bus events on the posting thread, so all view work here is moved onto the UI
     * thread.
     */
    @Subscribe
    public void onOverviewDataUpdate(final OverviewDataUpdateEvent event) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.d(TAG, "Temperature data -> " + event.isTemperatureDataUpdated());
                        ((TabbedActivity) getActivity()).updateOverViewForDataUpdate(event);
                        if (event.isTemperatureDataUpdated() ) {
                            requestFrom = Enumeration.DataRequestedFrom.OVERVIEW.getValue();
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            strLastTimestamp = mTempreturedataHelper.getLastTempretureMeasurementTimestamp();

                            noOfMeasurements=mTempreturedataHelper.getMeasurementsCount();

                            // No stored temperature data is left. All lists and the tabs are
                            // cleared, and the empty state is shown.
                            if(strLastTimestamp==null || strLastTimestamp.equals("") || noOfMeasurements==0) {
                                dataList.clear();
                                clearTemperatureItems();
                                graphDateClassesForDay.clear();
                                graphDateClassesForMonth.clear();
                                graphDateClassesForWeek.clear();
                                graphDateClassesForYear.clear();
                                if(getActivity()!=null)
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideTextViewForNoData();
                                            mAdapter.notifyDataSetChanged();
                                            mTabLayout.removeAllTabs();
                                            mChart.repaint();

                                        }
                                    });
                            } else {
                            // With records already loaded, the view returns to the newest one, and
                            // the task reloads the range from the oldest loaded record up to the
                            // day of the latest stored timestamp. That range also covers records
                            // added after the last load.
                            if(dataList!=null && dataList.size()>0) {
                                String strLastTempDate =dataList.get(dataList.size()-1).getMeasurementTime() ;
                                currentPosition=0;
                                overViewCurrentMeasurementId = dataList.get(currentPosition).getTemperatureMeasurementID();

                                GraphDateClass lastRecordOfLocalDatabase = new GraphDateClass();
                                try {
                                    calendar.setTime(simpleDateFormat.parse(strLastTempDate));
                                    lastRecordOfLocalDatabase.setStartDate(simpleDateFormat.format(calendar.getTime()));

                                    calendar.setTime(simpleDateFormat.parse(strLastTimestamp));
                                    calendar.setTime(GraphDatalistHelper.getMaximumOfDay(calendar.getTime()));
                                    lastRecordOfLocalDatabase.setEndDate(simpleDateFormat.format(calendar.getTime()));
                                    new FetchTemperatureMeasurementTaskBetweenDates().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lastRecordOfLocalDatabase);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            else {
                                // Nothing loaded yet: the first 10 records up to the day of the
                                // latest stored timestamp are fetched.
                                MeasurementParam measurementParam=new MeasurementParam();
                                measurementParam.setId(-1);
                                measurementParam.setLimit(10);
                                try{

                                    calendar.setTime(simpleDateFormat.parse(strLastTimestamp));
                                    calendar.setTime(GraphDatalistHelper.getMaximumOfDay(calendar.getTime()));
                                    measurementParam.setMeasurementTime(simpleDateFormat.format(calendar.getTime()));
                                    new FetchTemperatureMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,measurementParam);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                            isRecordUpdatedForGraphAndDatalist=true;
                            String[] valArr = {currentGraphType, currentGraphModeText};
                            FetchGraphMeasurementTask dataHistoryTask = new FetchGraphMeasurementTask();
                            dataHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, valArr);
                            }
                        }

                        if (event.isSettingsUpdated()) {
                            // The format flags are global and are cleared here once they are
                            // handled.
                            boolean IsNeedToRefreshItems = false;
                            boolean IsNeedToRefreshDateTime = false;
                            if (Constants.isLanguageChanged) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            updateViewForOverview();
                                            updateViewForDataList();
                                            updateViewForStickyHeader();
                                        }
                                    });
                                }
                                Constants.isLanguageChanged = false;
                                IsNeedToRefreshItems = true;
                            }
                            if (Constants.isDateFormatChanged) {
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(new Runnable() {


                                        @Override
                                        public void run() {
                                            // Tab labels are rebuilt from the first start and last
                                            // end of the current mode's periods. The tab-count
                                            // check precedes the get(0) calls on those lists.
                                            if (mTabLayout != null && mTabLayout.getTabCount() > 0) {
                                                ArrayList<String> dateList = mTempreturedataHelper.getTempretureDates(Constants.USER_ID, getGraphType());
                                                ArrayList<GraphDateClass> tabDateArrayList = new ArrayList<GraphDateClass>();
                                                if (currentGraphModeText.equals("Day")) {

                                                    tabDateArrayList = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForDay.get(0).getStartDate(),
                                                            graphDateClassesForDay.get(graphDateClassesForDay.size() - 1).getEndDate(), dateList);
                                                }
                                                if (currentGraphModeText.equals("Week")) {

                                                    tabDateArrayList = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForWeek.get(0).getStartDate(),
                                                            graphDateClassesForWeek.get(graphDateClassesForWeek.size() - 1).getEndDate(), dateList);
                                                }
                                                if (currentGraphModeText.equals("MONTH")) {

                                                    tabDateArrayList = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForMonth.get(0).getStartDate(),
                                                            graphDateClassesForMonth.get(graphDateClassesForMonth.size() - 1).getEndDate(), dateList);
                                                }
                                                if (currentGraphModeText.equals("Year")) {

                                                    tabDateArrayList = GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, graphDateClassesForYear.get(0).getStartDate(),
                                                            graphDateClassesForYear.get(graphDateClassesForYear.size() - 1).getEndDate(), dateList);
                                                }

                                                for (int i = 0; i < tabDateArrayList.size(); i++) {

                                                    mTabLayout.getTabAt(i).setText(tabDateArrayList.get(i).getShowDate());

                                                }
                                                setXLabelsAfterChange(temperatureGraphDatas, currentGraphModeText);
                                            }
                                        }
                                    });
                                Constants.isDateFormatChanged = false;
                                IsNeedToRefreshItems = true;
                                IsNeedToRefreshDateTime = true;
                            }
                            if (Constants.isTimeFormatChanged) {
                                Constants.isTimeFormatChanged = false;
                                IsNeedToRefreshItems = true;
                                IsNeedToRefreshDateTime = true;

                            }
                            if (Constants.isUnitFormatChanged) {
                                Constants.isUnitFormatChanged = false;


                            }
                            if (IsNeedToRefreshDateTime && getActivity() != null) {

                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // An empty time text means no measurement is on display,
                                        // so the refresh is skipped and dataList is not indexed.
                                        if(tvTempMeasurementTime!=null && !tvTempMeasurementTime.getText().toString().equals("")) {
                                            setMeasurementDateTime(dataList.get(currentPosition));                                        }

                                    }
                                });

                            }

                            // The adapter is refreshed only when more than two rows exist.
                            if (IsNeedToRefreshItems && getActivity() != null && mTempretureItems != null && mTempretureItems.size() > 2) {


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
                });
            }
    }



}
