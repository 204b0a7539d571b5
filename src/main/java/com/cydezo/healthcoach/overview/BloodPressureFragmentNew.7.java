package com.cydezo.healthcoach.overview;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.TabbedActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BloodPressureFragmentNew extends Fragment implements View.OnClickListener{
    private final Logger log = LoggerFactory.getLogger(BloodPressureFragmentNew.class);

    private static final String TAG;

    private List<BloodPressureItem> mBloodPressureItems;
    private Handler mHandler;
    private BloodPressureListAdapter mAdapter;
    /**
     * Measurements for the detail view, ordered newest first; index 0 is the most recent.
     */
    private ArrayList<BPMeasurements> mBloodPressureMeasurementList;
    private int currentPosition = 0;
    /**
     * Compared against the list size to tell whether every counted measurement is loaded.
     */
    private int noOfMeasurements = 0;
    private String currentGraphModeText;
    private boolean isRecordDateUpdated=false;
    private String currentGraphType,currentSelectedGraph;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"BloodPressureFragmentNew :: onActivityResult :"+ "RequestCode : "+requestCode+"  ::  "+"ResultCode : "+resultCode);
        log.debug(TAG+"BloodPressureFragmentNew :: onActivityResult ");
        // The cache is cleared for this request even when no result data comes back.
        if (requestCode == 1029) {
            com.cydezo.util.Utilities.deleteCache(getActivity());
        }
        // Every other request code needs result data.
        if (data != null) {
            if (requestCode == 1003) {
                Bundle bundle = data.getExtras();
                BPMeasurements currentMeasurementBP = bundle
                        .getParcelable("CurrentMeasurementBP");

                // compute dates
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
                Calendar measurementCal = Calendar.getInstance();
                try {
                    // If the date does not parse, measurementCal keeps the current time and the
                    // graph refresh below still runs.
                    measurementCal.setTime(dateFormat.parse(currentMeasurementBP.getMeasurementDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Graph data is only refreshed for measurements of the last four years
                Calendar earliestCal = Calendar.getInstance();
                earliestCal.set(Calendar.YEAR, earliestCal.get(Calendar.YEAR) - 4);

                if(mBloodPressureMeasurementList == null)
                    mBloodPressureMeasurementList = new ArrayList<BPMeasurements>();
                if(mBloodPressureMeasurementList.size()>0){
                    Date dateEnd = null, dateStart = null, selectedDate=null;
                    try {
                        dateStart = timeFormat.parse(mBloodPressureMeasurementList.get(0).getMeasurementTime());
                        selectedDate = timeFormat.parse(currentMeasurementBP.getMeasurementTime());
                        dateEnd = timeFormat.parse(mBloodPressureMeasurementList.get(mBloodPressureMeasurementList.size()-1).getMeasurementTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (selectedDate.getTime() > dateEnd.getTime()) {
                        if (selectedDate.getTime() >= dateStart.getTime()) {
                            // The list is kept newest first, so an entry newer than the head goes
                            // to index 0.
                            mBloodPressureMeasurementList.add(0, currentMeasurementBP);
                            // Position 1 is the item that was at the head before the insert, so
                            // the view stays on it and Next leads to the new entry.
                            currentPosition = 1;
                            enableNextButton();
                        }else{
                            mBloodPressureMeasurementList.add(currentMeasurementBP);
                            sortListByTime(mBloodPressureMeasurementList);
                            enableDisableArrows();
                        }
                        noOfMeasurements++;
                    } else {
                        // A measurement older than the oldest loaded one is added only when the
                        // list already holds every counted measurement; otherwise it is left for a
                        // later load and noOfMeasurements is unchanged.
                        if(mBloodPressureMeasurementList.size()==noOfMeasurements){
                            mBloodPressureMeasurementList.add(currentMeasurementBP);
                            sortListByTime(mBloodPressureMeasurementList);
                            noOfMeasurements++;
                            enablePreviousButton();
                        }
                    }
                }else{
                    mBloodPressureMeasurementList.add(currentMeasurementBP);
                    noOfMeasurements=1;
                    currentPosition=0;
                    disablePreviousButton();
                }

                setInitialData(currentPosition);
                // measurementCal holds midnight of the measurement day while earliestCal keeps the
                // current time of day, so a measurement exactly four years ago today falls before
                // the cutoff and is not fetched.
                if(measurementCal.getTimeInMillis() >= earliestCal.getTimeInMillis()) {
                    String currentGraphDetails[] = {currentGraphType, currentGraphModeText};
                    new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphDetails);

                }


            } else if (requestCode == 1004) {
                Bundle carrierBundle = data.getExtras();
                int position = carrierBundle.getInt("dataListPositionBP");
                String operationType = carrierBundle.getString ( "operation" );

                if(operationType.equals ( "Update" ))
                {
                    BPMeasurements currentMeasurement = carrierBundle.getParcelable("CurrentMeasurementBP");
                    if(mBloodPressureMeasurementList != null && mBloodPressureMeasurementList.size()>0) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        try {
                            Date dateSelected = sdf.parse(currentMeasurement.getMeasurementTime());
                            Date dateEnd = sdf.parse(mBloodPressureMeasurementList.get(mBloodPressureMeasurementList.size() - 1).getMeasurementTime());
                            Date dateStart = sdf.parse(mBloodPressureMeasurementList.get(0).getMeasurementTime());

                            int index = -1;
                            for (BPMeasurements measurementsBP : mBloodPressureMeasurementList) {
                                if (measurementsBP.getMeasurementID() == currentMeasurement.getMeasurementID()) {
                                    index = mBloodPressureMeasurementList.indexOf(measurementsBP);
                                    break;
                                }
                            }
                            if (index > -1) {
                                mBloodPressureMeasurementList.remove(index);
                                noOfMeasurements--;
                                if (mBloodPressureMeasurementList.size() > 0) {
                                    if (dateSelected.getTime() > dateStart.getTime()) {
                                        mBloodPressureMeasurementList.add(0, currentMeasurement);
                                        noOfMeasurements++;
                                    } else {
                                        if (dateSelected.getTime() < dateEnd.getTime()) {
                                            // Bounds were read before the old copy was removed,
                                            // and noOfMeasurements is already one lower here; with
                                            // 20 loaded and 34 counted, an entry older than the
                                            // oldest is not re-added.
                                            if ((mBloodPressureMeasurementList.size() % 10) == 0 && mBloodPressureMeasurementList.size() != noOfMeasurements) {

                                            } else {
                                                mBloodPressureMeasurementList.add(mBloodPressureMeasurementList.size() - 1, currentMeasurement);
                                                noOfMeasurements++;
                                                sortListByTime( mBloodPressureMeasurementList );

                                            }
                                        } else{
                                            if ((mBloodPressureMeasurementList.size() % 10) != 0) {
                                                mBloodPressureMeasurementList.add(currentMeasurement);
                                                noOfMeasurements++;
                                                sortListByTime(mBloodPressureMeasurementList);
                                            }
                                        }
                                    }



                                } else {
                                    // Removing the old copy emptied the list, so the edited record
                                    // becomes its only entry.
                                    mBloodPressureMeasurementList.add(currentMeasurement);
                                    noOfMeasurements++;
                                }

                            }
                            setInitialData(currentPosition);
                            enableDisableArrows();

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }



                    // Without seconds in the pattern, parse ignores the trailing seconds, so times
                    // differing only in seconds compare equal and keep the in-place update path.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

                    try {
                        Date updatedDate = sdf.parse(currentMeasurement.getMeasurementTime());
                        Date oldDate = sdf.parse(mBloodPressureItems.get(position).measurement.getMeasurementTime());

                        // Same minute and same ID means the row keeps its place, so only the item
                        // and graph are redrawn; any other change re-fetches the graph data and
                        // flags isRecordDateUpdated.
                        if((updatedDate.getTime() == oldDate.getTime()) && (currentMeasurement.getMeasurementID() == mBloodPressureItems.get(position).measurement.getMeasurementID())){

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fillData(currentSelectedGraph);
                                }
                            });
                            mBloodPressureItems.get(position).measurement = currentMeasurement;
                            mAdapter.notifyDataSetChanged();
                        }else{
                            isRecordDateUpdated=true;
                            String currentGraphDetails[] = { currentGraphType, currentGraphModeText };
                            new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    currentGraphDetails);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }



                }else
                {

                    if(mBloodPressureMeasurementList != null && mBloodPressureMeasurementList.size()>0) {
                        int measurementId = carrierBundle.getInt( "id" );
                        try {
                            if (mBloodPressureMeasurementList != null) {
                                int index = -1;
                                for (BPMeasurements measurements : mBloodPressureMeasurementList) {
                                    if (measurements.getMeasurementID() == measurementId) {
                                        index = mBloodPressureMeasurementList.indexOf(measurements);
                                        break;
                                    }
                                }
                                if (index > -1) {
                                    mBloodPressureMeasurementList.remove(index);

                                    noOfMeasurements--;
                                }
                                if(noOfMeasurements>0){
                                    // When the shown item is deleted, the view steps back one;
                                    // deleting at index 3 shows index 2, while deleting index 0
                                    // stays at 0 and shows the next newest.
                                    if(index==currentPosition){

                                        if(index>0)
                                            currentPosition--;
                                        setInitialData(currentPosition);
                                    }
                                }else{
                                    // With no measurements left, the no-data text replaces the
                                    // detail view.
                                    hideTextViewForNoData();
                                }
                                enableDisableArrows();
                            }
                            isRecordDateUpdated=true;
                            // The adapter row is removed by the position passed back from the
                            // editor, separately from the index found in the measurement list.
                            mBloodPressureItems.remove ( position );
                            mAdapter.notifyDataSetChanged ();

                            String currentGraphDetails[] = { currentGraphType, currentGraphModeText };
                            new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    currentGraphDetails);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Upload added or updated blood pressure records when online.
            if (getActivity() != null) {
                if (!Constants.IS_GUEST) {
                    if (((TabbedActivity) getActivity()).haveInternet()) {
                        if(Constants.isBlutDruckRecordAddedOrUpdated){
                            // The flag is cleared before the upload so one change triggers one
                            // upload; for guests or when offline it stays set for a later attempt.
                            Constants.isBlutDruckRecordAddedOrUpdated=false;
                            ((TabbedActivity) getActivity()).callSyncUploadRequest(getActivity());
                        }

                    }
                }
            }


        }



    }

    /**
     * Runs the view updates on the UI thread so it can be called from a background task; the
     * fragment must still be attached, since getActivity() is used directly.
     */
    private void refreshCockpit() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateViewForOverview();
                updateViewForGraph();
                updateViewForDataList();
                updateViewForStickyHeader();
                changeSeriesLanguage();
            }
        });
    }

}
