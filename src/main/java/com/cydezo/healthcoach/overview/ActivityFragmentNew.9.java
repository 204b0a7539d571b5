package com.cydezo.healthcoach.overview;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.events.ActivitySensorDataTransfered;
import com.cydezo.TabbedActivity;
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

public class ActivityFragmentNew extends Fragment implements View.OnClickListener {

    private static final String TAG = ActivityFragmentNew.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(ActivityFragmentNew.class);


    private boolean isRecordUpdatedForGraphAndDatalist;
    private ArrayList<GraphDateClass> graphDateClassesForDay,graphDateClassesForWeek,graphDateClassesForMonth,graphDateClassesForYear;
    private List<ActivityItem> mActivityItems;
    private ActivityListAdapter mAdapter;
    /**
     * noOfMeasurements is the stored total, not mASMeasurementsList.size(). The list may hold only
     * a page of it, so the two can differ.
     */
    private int noOfMeasurements,currentPosition;

    private ActivitySensorDataHelper mActivitySensorDataHelper;
    private ArrayList<ASMeasurement> mASMeasurementsList;

    private TabLayout mTabLayout;
    private String currentGraphType;
    private String currentSelectedGraph,strLastTimestamp;
    private boolean isRecordDateUpdated;
    private int overViewCurrentMeasurementId;
    private int requestFrom;
    private Handler mHandler;
    private Runnable setGoalRunnable;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String myTag = TAG+"ActivityFragmentNew :: onActivityResult ";
        Log.d(TAG , "ActivityFragmentNew :: onActivityResult :RequestCode : "+requestCode+"  ::  ResultCode : "+resultCode);

        log.debug(myTag);
        // 1029 only clears the cache. 1019 returns an added record, and 1020 returns an update or
        // delete from the data list.
        if (requestCode == 1029){

            com.cydezo.util.Utilities.deleteCache(getActivity());
        }

        //Record has been added
        if (data != null){
            if (requestCode == 1019){


                Bundle extras = data.getExtras();

                String operation = extras.getString("operation");

                if (operation != null && !operation.equals("")){
                    ASMeasurement asMeasurement = (ASMeasurement) extras.getParcelable("CurrentASMeasurement");


                    SimpleDateFormat dateFormatWithTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    SimpleDateFormat dateFormatWithoutTime = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);


                    // A fixed English locale keeps the digits in the date pattern parseable
                    // whatever the device locale.
                    Calendar currentDate = Calendar.getInstance();
                    try {
                        currentDate.setTime(dateFormatWithoutTime.parse(asMeasurement.getMeasurementDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 4);


                    if (mASMeasurementsList == null) {
                        mASMeasurementsList = new ArrayList<>();
                    }

                    // The list is kept newest first: index 0 is the latest record and the last
                    // index the oldest loaded. The dates are compared by calendar day only,
                    // because the date-only format ignores the trailing time.
                    if (mASMeasurementsList.size() > 0) {

                        Date firstMeasurementDate = null;
                        Date recordDate = null;
                        Date lastMeasurementDate = null;
                        try {
                            firstMeasurementDate = dateFormatWithoutTime.parse(mASMeasurementsList.get(0).getMeasurementDate());
                            recordDate = dateFormatWithoutTime.parse(asMeasurement.getMeasurementDate());
                            lastMeasurementDate = dateFormatWithoutTime.parse(mASMeasurementsList.get(mASMeasurementsList.size() - 1).getMeasurementDate());

                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }

                        if (recordDate.getTime() > lastMeasurementDate.getTime()) {
                            // A record on or after the newest loaded day goes to the front. The
                            // former front item moves to index 1, and the view is set to position
                            // 1 so next can step to the new record.
                            if (recordDate.getTime() >= firstMeasurementDate.getTime()) {
                                mASMeasurementsList.add(0, asMeasurement);
                                currentPosition = 1;
                                enableNextButton();
                            } else {
                                mASMeasurementsList.add(asMeasurement);
                                sortListByTime(mASMeasurementsList);
                            }

                            noOfMeasurements++;

                        } else {

                            // An older record is appended only when every stored measurement is
                            // already loaded. For example, with 3 loaded of 20 stored it is not
                            // added here, and noOfMeasurements is left unchanged.
                            if (mASMeasurementsList.size() == noOfMeasurements) {
                                mASMeasurementsList.add(asMeasurement);
                                noOfMeasurements++;
                                enablePreviousButton();
                            }
                        }

                    } else {

                        mASMeasurementsList.add(asMeasurement);
                        noOfMeasurements = 1;
                        currentPosition = 0;
                        disablePreviousButton();

                    }

                    setInitialData(currentPosition);


                    // currentDate is at midnight while cal keeps the current time of day. A record
                    // dated exactly four years ago therefore falls before the cutoff and gets no
                    // graph refresh. If parsing fails, currentDate stays at now and the refresh
                    // runs.
                    if(currentDate.getTimeInMillis() >= cal.getTimeInMillis()) {
                        new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new String[]{currentGraphType});
                    }

                }

            }else if (requestCode == 1020){


                Bundle extras = data.getExtras();

                int clickedPosition = extras.getInt("dataListPositionActivity");
                String operation = extras.getString("operation");

                if (operation != null && operation.equals("Update")) {

                    ASMeasurement asMeasurement = (ASMeasurement) extras.getParcelable("CurrentASMeasurement");

                    if (mASMeasurementsList != null && mASMeasurementsList.size() > 0 && asMeasurement != null) {

                        SimpleDateFormat dateFormatWithTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                        try {

                            Date recordDate = dateFormatWithTime.parse(asMeasurement.getMeasurementDate());
                            Date lastDate = dateFormatWithTime.parse(mASMeasurementsList.get(mASMeasurementsList.size() - 1).getMeasurementDate());
                            Date firstMeasurementDate = dateFormatWithTime.parse(mASMeasurementsList.get(0).getMeasurementDate());

                            int foundAtIndex=-1;
                            for (ASMeasurement item : mASMeasurementsList) {
                                if (item.getASMeasurementId() == asMeasurement.getASMeasurementId()) {
                                    foundAtIndex =  mASMeasurementsList.indexOf(item);
                                    break;
                                }
                            }


                            // Dates were read before the removal, so the new date is placed
                            // relative to the old newest and oldest entries. If no branch matches,
                            // the record stays out of the list and the count stays one lower.
                            if (foundAtIndex > -1) {
                                mASMeasurementsList.remove(foundAtIndex);
                                noOfMeasurements--;



                                if (mASMeasurementsList.size() > 0) {
                                    if (recordDate.getTime() > firstMeasurementDate.getTime()) {
                                        mASMeasurementsList.add(0, asMeasurement);
                                        noOfMeasurements++;
                                    } else if ((recordDate.getTime() < lastDate.getTime()) &&
                                            ((mASMeasurementsList.size() % 10 != 0) ||
                                                    (mASMeasurementsList.size() == noOfMeasurements))) {
                                        // The index only matters until the sort that follows.
                                        mASMeasurementsList.add(mASMeasurementsList.size() - 1, asMeasurement);
                                        noOfMeasurements++;
                                        sortListByTime(mASMeasurementsList);
                                    }else if(mASMeasurementsList.size() % 10 != 0){
                                        mASMeasurementsList.add(asMeasurement);
                                        noOfMeasurements++;
                                        sortListByTime(mASMeasurementsList);
                                    }
                                } else {
                                    mASMeasurementsList.add(asMeasurement);
                                    noOfMeasurements++;
                                }

                            }

                            setInitialData(currentPosition);
                            enableDisableArrows();

                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }


                    }


                    SimpleDateFormat dateFormatWithoutTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    try {

                        // The record is updated in place only when the day and the id match the
                        // clicked item. Otherwise its date moved, so the graph is fetched again
                        // with isRecordDateUpdated set. clickedPosition is 0 when the extra is
                        // absent.
                        if (asMeasurement != null && dateFormatWithoutTime.parse(asMeasurement.getMeasurementDate()).getTime()
                                == dateFormatWithoutTime.parse(mActivityItems.get(clickedPosition).measurement.getMeasurementDate()).getTime() &&
                                        (asMeasurement.getASMeasurementId() == mActivityItems.get(clickedPosition).measurement.getASMeasurementId())) {

                            setGoalRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    setGoalUnitAndValue();
                                    fillData(currentSelectedGraph);
                                }
                            };

                            mHandler.post(setGoalRunnable);

                            mActivityItems.get(clickedPosition).measurement = asMeasurement;
                            mAdapter.notifyDataSetChanged();
                        } else {
                            isRecordDateUpdated = true;
                            new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[]{currentGraphType});
                        }

                    } catch (ParseException pe) {
                        pe.printStackTrace();
                    }
                } else if (operation != null && operation.equals("Delete")) {

                    if (mASMeasurementsList != null && mASMeasurementsList.size() > 0) {

                        int SELECTED_ID = extras.getInt("id");

                        try {

                            if (mASMeasurementsList != null) {

                                int itemDeletedPosition = -1;
                                for (ASMeasurement item : mASMeasurementsList) {
                                    if (item.getASMeasurementId() == SELECTED_ID) {
                                        itemDeletedPosition = mASMeasurementsList.indexOf(item);
                                        break;
                                    }
                                }

                                if (itemDeletedPosition > -1) {
                                    mASMeasurementsList.remove(itemDeletedPosition);
                                    noOfMeasurements--;

                                }

                                if (noOfMeasurements > 0 ) {
                                    // Only a deletion of the shown item moves the view. It steps
                                    // one toward the newer end unless it is already at index 0.
                                    if(itemDeletedPosition == currentPosition){
                                        if(itemDeletedPosition > 0) {
                                            currentPosition--;
                                        }
                                        setInitialData(currentPosition);
                                    }
                                } else {
                                    hideTextViewForNoData();
                                }

                                enableDisableArrows();
                            }

                            isRecordDateUpdated = true;
                            // The list row is removed even when the id was not found in
                            // mASMeasurementsList.
                            mActivityItems.remove(clickedPosition);
                            mAdapter.notifyDataSetChanged();
                            new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[]{currentGraphType});


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // This runs only when result data came back. The flag is cleared before the upload
            // call, so one change triggers one upload.
            if (getActivity() != null && !Constants.IS_GUEST) {
                if (((TabbedActivity) getActivity()).haveInternet()) {
                    if (Constants.isActivityRecordAddedOrUpdated) {
                        Constants.isActivityRecordAddedOrUpdated = false;
                        ((TabbedActivity) getActivity()).callSyncUploadRequest(getActivity());
                    }
                }
            }
        }
    }

    /**
     * Position 0 is the newest, so next is disabled there. Previous is disabled at the last index
     * of the stored total, not of the loaded list.
     */
    private void enableDisableArrows(){
        if(mASMeasurementsList != null && mASMeasurementsList.size() > 0) {
            if (currentPosition == 0) {
                disableNextButton();
            } else {
                enableNextButton();
            }


            if ((currentPosition + 1) == noOfMeasurements) {
                disablePreviousButton();
            }else{
                enablePreviousButton();
            }
        }else {
            disableNextButton();
            disablePreviousButton();
        }
    }

    /**
     * Arguments for FetchActivityMeasurementTask. The first load passes id -1 with a limit of 10.
     */
    private class MeasurementParam{
        private String measurementDate;
        private int id, limit;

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
     * Called after a sensor transfer. It re-reads the stored count and latest timestamp before
     * deciding what to reload.
     */
    @Subscribe
    public void onAS80DataTransferFinish(ActivitySensorDataTransfered transfered) {
        if (getActivity() != null && isAdded()) {



            requestFrom = Enumeration.DataRequestedFrom.OVERVIEW.getValue();
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            strLastTimestamp = mActivitySensorDataHelper.getLastActivityMeasurementTimestamp();
            noOfMeasurements = mActivitySensorDataHelper.getMeasurementsCount();

            // An empty timestamp or a count of zero means nothing is stored, and the else branch
            // clears all lists and tabs.
            if(strLastTimestamp != null && !strLastTimestamp.equals("") &&
                    noOfMeasurements != 0){

                //This is not just refresh, it collect the required data accordingly to the list
                if (mASMeasurementsList != null && mASMeasurementsList.size() > 0) {

                    // The last entry is the oldest loaded, so the refetch covers the same span
                    // back to it. The span is extended forward to the latest stored timestamp.
                    String firstMeasurementDate = mASMeasurementsList.get(mASMeasurementsList.size() - 1).getMeasurementDate();
                    // The id of the shown measurement is kept so the view can be restored after
                    // the list is rebuilt.
                    overViewCurrentMeasurementId = mASMeasurementsList.get(currentPosition).getASMeasurementId();

                    GraphDateClass tempDateClasses = new GraphDateClass();
                    try {
                        calendar.setTime(sdf.parse(firstMeasurementDate));
                        tempDateClasses.setStartDate(sdf.format(calendar.getTime()));

                        calendar.setTime(sdf.parse(strLastTimestamp));  //Parse at end date
                        Date tempDate = calendar.getTime();
                        // The end bound is the value getMaximumOfDay returns for the latest
                        // timestamp, not the timestamp itself.
                        calendar.setTime(GraphDatalistHelper.getMaximumOfDay(tempDate));

                        tempDateClasses.setEndDate(sdf.format(calendar.getTime()));

                        new FetchActivityMeasurementTaskBetweenDates().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                tempDateClasses);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }else {

                    MeasurementParam measurementParam = new MeasurementParam();
                    measurementParam.setId(-1);
                    measurementParam.setLimit(10); //Only top 10 measurements first time

                    try {

                        calendar.setTime(sdf.parse(strLastTimestamp));  //Parse at end date
                        Date tempDate = calendar.getTime();
                        calendar.setTime(GraphDatalistHelper.getMaximumOfDay(tempDate));

                        measurementParam.setMeasurementDate(sdf.format(calendar.getTime()));

                        new FetchActivityMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, measurementParam);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                //Update graph
                isRecordUpdatedForGraphAndDatalist = true;

                new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{currentGraphType});
            }else{
                mASMeasurementsList.clear();
                clearActivityItems();
                graphDateClassesForDay.clear();
                graphDateClassesForMonth.clear();
                graphDateClassesForWeek.clear();
                graphDateClassesForYear.clear();

                if (getActivity() != null && isAdded()) {
                    // The lists above are cleared on the calling thread. Only the view changes are
                    // posted to the UI thread.
                    getActivity().runOnUiThread(() ->{
                        hideTextViewForNoData();
                        mAdapter.notifyDataSetChanged();
                        mTabLayout.removeAllTabs();
                    });
                }
            }
        }
    }

}
