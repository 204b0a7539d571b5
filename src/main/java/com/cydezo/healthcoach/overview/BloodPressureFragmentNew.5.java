package com.cydezo.healthcoach.overview;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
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
import java.util.Locale;

public class BloodPressureFragmentNew extends Fragment implements View.OnClickListener {
    private static final String TAG;

    private final Logger log = LoggerFactory.getLogger(BloodPressureFragmentNew.class);

    private TabLayout mTabLayout = null;

    private ArrayAdapter<String> spinnerBloodpressureGraphModeAdapter = null;
    private ArrayAdapter<String> spinnerBloodpressureGraphTypeAdapter = null;

    private ArrayList<GraphDateClass> graphDateClassesForDay = null;
    private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
    private ArrayList<GraphDateClass> graphDateClassesForMonth = null;
    private ArrayList<GraphDateClass> graphDateClassesForYear = null;

    private String currentSelectedGraph, currentGraph, currentGraphModeText;

    private boolean isGraphReset;
    private int lastSelectedTab, currentTab;


    //Onscreen elements for Overview screen
    private TextView tvSys;
    private TextView tvDia;



    //Onscreen elements for Data list screen
    private TextView tvBloodPressureDataListDate;
    private TextView tvBloodPressureNewDataListDate;

    private TextView tvBloodPressureDataListTime;
    private TextView tvBloodPressureDataListSys;
    private TextView tvBloodPressureDataListDia;
    private TextView tvBloodPressureDataListPulse;
    //Sticky header
    private TextView tvBloodPressureDataListDateForStickyHeader;
    private TextView tvBloodPressureNewDataListDateForStickyHeader;
    private TextView tvBloodPressureDataListTimeForStickyHeader;
    private TextView tvBloodPressureDataListSysForStickyHeader;
    private TextView tvBloodPressureDataListDiaForStickyHeader;
    private TextView tvBloodPressureDataListPulseForStickyHeader;



    private BlutDruckDataHelper mBlutDruckDataHelper;

    private Handler mHandler;


    //Data list
    private ArrayList<BPMeasurements> mBloodPressureMeasurementList;


    private int currentPosition;


    private int requestFrom;


    /*
    class used to identify  parameter type for FetchBloodPressureMeasurementTask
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


    /*
     formatting the date time
     */

    private String getFormattedDate(String fromFormat, String toFormat, String dt) {
        SimpleDateFormat sdfFrom = new SimpleDateFormat(fromFormat, Locale.getDefault());

        String strFormattedDate = "";
        try {
            // Null, empty or unparsable input yields "", never null.
            if (dt != null && !dt.equals("") && dt.length() > 0) {
                Date dtFrom = sdfFrom.parse(dt);
                String formate;
                // The target pattern is cut from Constants.DATE_FORMAT, so it drops the year.
                // "yyyy-MM-dd" becomes "MM-dd" (from index 5 on). Any other format keeps its first
                // five characters, for example "dd.MM.yyyy" becomes "dd.MM".
                if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd"))
                    formate = Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length());
                else
                    formate = Constants.DATE_FORMAT.substring(0, 5);
                SimpleDateFormat sdfTo = new SimpleDateFormat(formate, Locale.getDefault());
                strFormattedDate = sdfTo.format(dtFrom);
            }
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return strFormattedDate;
    }

    /*
   checking the resolution of the device and calculating the multiplicationfactor.
  */
    private float getMultiplicationFactor() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Width is scaled against a 320-pixel baseline. For example, 1080 px gives 3.375. This
        // needs an attached activity, because getActivity() is dereferenced directly.
        float multiplicationFactor = dm.widthPixels / 320f;
        return multiplicationFactor;
    }

    private void selectTab(int previousTabPosition) {
        // If the mode text matches no branch, or currentTab is outside the list, this stays
        // without start and end dates and is still passed to the count task.
        GraphDateClass graphDateClasses = new GraphDateClass();
        if (currentGraphModeText.equals("Day")) {
            if (graphDateClassesForDay != null && graphDateClassesForDay.size() > currentTab) {
                graphDateClasses.setStartDate(graphDateClassesForDay.get(currentTab)
                        .getStartDate());
                graphDateClasses.setEndDate(graphDateClassesForDay.get(currentTab)
                        .getEndDate());
            }
        } else if (currentGraphModeText.equals("Week")) {
            if (graphDateClassesForWeek != null && graphDateClassesForWeek.size() > currentTab) {
                graphDateClasses.setStartDate(graphDateClassesForWeek.get(currentTab)
                        .getStartDate());
                graphDateClasses.setEndDate(graphDateClassesForWeek.get(currentTab)
                        .getEndDate());
            }
        } else if (currentGraphModeText.equals("MONTH")) {
            if (graphDateClassesForMonth != null && graphDateClassesForMonth.size() > currentTab) {
                graphDateClasses.setStartDate(graphDateClassesForMonth.get(currentTab)
                        .getStartDate());
                graphDateClasses.setEndDate(graphDateClassesForMonth.get(currentTab)
                        .getEndDate());
            }
        } else if (currentGraphModeText.equals("Year")) {
            if (graphDateClassesForYear != null && graphDateClassesForYear.size() > currentTab) {
                graphDateClasses.setStartDate(graphDateClassesForYear.get(currentTab)
                        .getStartDate());
                graphDateClasses.setEndDate(graphDateClassesForYear.get(currentTab)
                        .getEndDate());
            }
        }

        new FetchCountOfBloodPressureMeasurementTaskForDatalistByDate().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, graphDateClasses);

        // This is set before fillData so the flag is already true during that call.
        isGraphReset = true;
        fillData(currentSelectedGraph);
        // This records the position passed in, not the one that was previously selected.
        lastSelectedTab = previousTabPosition;
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.txtShare:
            case R.id.imgShare:
                try {
                    // Sharing runs only after the storage permission check passes. Any failure is
                    // logged and swallowed so a click never ends in an exception.
                    if (isPermissionStorageAllow()) {
                        shareView();
                    }
                } catch (Exception e) {
                    log.error("Unable to share", e);
                }
                break;
            // Each arrow and its surrounding layout map to the same handler, so both targets
            // behave identically. The left side is "previous" and the right side is "next".
            case R.id.imgLeftArrow:
                onPreviousClick(true);
                break;
            case R.id.imgRightArrow:
                onNextClick(true);
                break;
            case R.id.btnAddNewData:
                openDataEditScreen();
                break;
            case R.id.layoutBloodPressureNext:
                onNextClick(true);
                break;
            case R.id.layoutBloodPressurePrevious:
                onPreviousClick(true);
                break;
        }


    }


    private void onPreviousClick(boolean callTabSelect) {
        if (mBloodPressureMeasurementList != null && mBloodPressureMeasurementList.size() > 0) {
            if (callTabSelect) {
                // "Previous" moves towards higher indices and "Next" towards lower ones. With
                // callTabSelect false, the position is not moved and the entry already selected is
                // shown again.
                currentPosition++;
            }

            // Moving past the last loaded entry triggers a fetch instead of a display. The last
            // entry's ID and measurement time act as the cursor for the next page of 10. Nothing
            // is shown here in that case, and currentPosition stays one past the end.
            if (currentPosition > mBloodPressureMeasurementList.size() - 1) {
                //need to fetch more data.
                BloodPressureFragmentNew.MeasurementParam param = new BloodPressureFragmentNew.MeasurementParam();

                int measurementID = mBloodPressureMeasurementList.get(mBloodPressureMeasurementList.size() - 1).getMeasurementID();
                String measurementTime = mBloodPressureMeasurementList.get(mBloodPressureMeasurementList.size() - 1).getMeasurementTime();

                param.setId(measurementID);
                param.setMeasurementTime(measurementTime);
                param.setLimit(10);

                requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();
                new BloodPressureFragmentNew.FetchBloodPressureMeasurementTask().executeOnExecutor(

                        AsyncTask.THREAD_POOL_EXECUTOR, param);

            } else {
                setInitialData(currentPosition);
                enableDisableArrows();
                if (callTabSelect) {
                    if (mBloodPressureMeasurementList != null && mBloodPressureMeasurementList.size() > 0 &&
                            currentPosition >= 0 && currentPosition < mBloodPressureMeasurementList.size()) {
                        BPMeasurements bpMeasurements = mBloodPressureMeasurementList.get(currentPosition);
                        int selectedPosition = 0;
                        if (currentGraph == "Day") {
                            selectedPosition = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, bpMeasurements.getMeasurementTime());
                        } else if (currentGraph == "Week") {
                            selectedPosition = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, bpMeasurements.getMeasurementTime());
                        } else if (currentGraph == "MONTH") {
                            selectedPosition = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, bpMeasurements.getMeasurementTime());
                        } else if (currentGraph == "Year") {
                            selectedPosition = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, bpMeasurements.getMeasurementTime());
                        }
                        // The graph tab follows the selected measurement only when it changes.
                        // currentTab is updated before posting, so the delayed runnable selects
                        // the new tab. If no graph mode matches, selectedPosition stays 0.
                        if (selectedPosition != currentTab) {
                            currentTab = selectedPosition;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mTabLayout.getTabAt(currentTab).select();
                                    selectTab(currentTab);
                                }
                            }, 200);
                        }
                    }
                }

            }
        } else {
            // With no measurements loaded, there is nowhere to move, so both directions are turned
            // off.
            disableNextButton();
            disablePreviousButton();
        }
    }

    private void onNextClick(boolean callTabSelect) {
        if (callTabSelect) {
            currentPosition--;
        }

        // Going below the first entry clamps the position back to 0 without showing anything new.
        // The arrows are still refreshed below.
        if (currentPosition > -1) {
            setInitialData(currentPosition);
            if (callTabSelect) {
                if (mBloodPressureMeasurementList != null && mBloodPressureMeasurementList.size() > 0 &&
                        currentPosition >= 0 && currentPosition < mBloodPressureMeasurementList.size()) {
                    BPMeasurements bpMeasurements = mBloodPressureMeasurementList.get(currentPosition);
                    int selectedPosition = 0;
                    if (currentGraph == "Day") {
                        selectedPosition = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, bpMeasurements.getMeasurementTime());
                    } else if (currentGraph == "Week") {
                        selectedPosition = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, bpMeasurements.getMeasurementTime());
                    } else if (currentGraph == "MONTH") {
                        selectedPosition = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, bpMeasurements.getMeasurementTime());
                    } else if (currentGraph == "Year") {
                        selectedPosition = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, bpMeasurements.getMeasurementTime());
                    }
                    if (selectedPosition != currentTab) {
                        currentTab = selectedPosition;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mTabLayout.getTabAt(currentTab).select();
                                selectTab(currentTab);
                            }
                        }, 200);
                    }
                }
            }
        } else {
            currentPosition = 0;
        }

        enableDisableArrows();
    }

    @Override
    public void onPause() {
        super.onPause();
        BleApi.getNotificationInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // The helper is created once and reused across resumes. It is created only while an
            // activity is attached, because the constructor takes it.
            if (mBlutDruckDataHelper == null) {
                mBlutDruckDataHelper = new BlutDruckDataHelper(getActivity());
            }
            setConnectionStatus();
        }
        // Registration here is paired with unregister in onPause, so notifications arrive only
        // while the fragment is resumed.
        BleApi.getNotificationInstance().register(this);
    }

    private void updateViewForStickyHeader() {
        // Every label is null-checked because the views may not exist yet. Nothing is set while
        // the fragment is detached.
        if (getActivity() != null) {
            if (tvBloodPressureDataListDateForStickyHeader != null) {
                tvBloodPressureDataListDateForStickyHeader.setText(R.string.Datalist_lblDateTime);
            }
            if (tvBloodPressureNewDataListDateForStickyHeader != null) {
                tvBloodPressureNewDataListDateForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);
            }
            if (tvBloodPressureDataListTimeForStickyHeader != null) {
                tvBloodPressureDataListTimeForStickyHeader.setText(R.string.Datalist_lblTime);
            }
            if (tvBloodPressureDataListSysForStickyHeader != null) {
                tvBloodPressureDataListSysForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPSystolic);
            }
            if (tvBloodPressureDataListDiaForStickyHeader != null) {
                tvBloodPressureDataListDiaForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPDiastolic);
            }
            if (tvBloodPressureDataListPulseForStickyHeader != null) {
                tvBloodPressureDataListPulseForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Type_Pulse);
            }
        }
    }

    private void updateViewForDataList() {
        // Same guards as the sticky header. The two header sets carry the same labels and must be
        // kept in step.
        if (getActivity() != null) {
            if (tvBloodPressureDataListDate != null) {
                tvBloodPressureDataListDate.setText(R.string.Datalist_lblDateTime);
            }
            if (tvBloodPressureNewDataListDate != null) {
                tvBloodPressureNewDataListDate.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);
            }
            if (tvBloodPressureDataListTime != null) {
                tvBloodPressureDataListTime.setText(R.string.Datalist_lblTime);
            }
            if (tvBloodPressureDataListSys != null) {
                tvBloodPressureDataListSys.setText(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPSystolic);
            }
            if (tvBloodPressureDataListDia != null) {
                tvBloodPressureDataListDia.setText(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPDiastolic);
            }
            if (tvBloodPressureDataListPulse != null) {
                tvBloodPressureDataListPulse.setText(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Type_Pulse);
            }
        }
    }

    private void updateViewForGraph() {
        if (getActivity() != null) {
            // The graph arrays are rebuilt before the adapters are notified, so both spinners
            // redraw after the rebuild.
            initializeGraphArray();
            if (spinnerBloodpressureGraphModeAdapter != null) {
                spinnerBloodpressureGraphModeAdapter.notifyDataSetChanged();
            }

            if (spinnerBloodpressureGraphTypeAdapter != null) {
                spinnerBloodpressureGraphTypeAdapter.notifyDataSetChanged();
            }
        }
    }

    private void updateViewForOverview() {
        // Only the sys and dia captions are relabelled here. Values are not touched.
        if (getActivity() != null) {
            if (tvSys != null) {
                tvSys.setText(com.obbetia.connect.healthmanager.core.R.string.sys);
            }
            if (tvDia != null) {
                tvDia.setText(com.obbetia.connect.healthmanager.core.R.string.dia);
            }
        }
    }

    private String getLastBPMeasurementTimestamp() {
        String time = "";

        Calendar cal;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        try {
            if(mBlutDruckDataHelper != null) {
                String lastBPMeasurementTimeStamp = mBlutDruckDataHelper.getLastBPMeasurementTimestamp();
                if (lastBPMeasurementTimeStamp != null && lastBPMeasurementTimeStamp != "") {

                    // The stored timestamp is moved to the last second of its day. For example, "…
                    // 08:15:00" becomes "… 23:59:59" on the same date. The result uses the same
                    // pattern as the input. It is "" when there is no helper, no timestamp, or a
                    // parse error.
                    cal  = Calendar.getInstance();
                    Date date = format.parse(lastBPMeasurementTimeStamp);
                    cal.setTime(date);

                    // move to the end of that day
                    cal.set(Calendar.HOUR_OF_DAY, 23);
                    cal.set(Calendar.MINUTE, 59);
                    cal.set(Calendar.SECOND, 59);

                    time = format.format(cal.getTime());
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            log.error(TAG, e.getMessage());
        }

        return time;
    }

    private int[] bloodPressureWHOColors;
    private int[] bloodPressureWHOImages;

    public int getImageForStatus(int sys, int dia) {
        int color = bloodPressureWHOImages[0];

        // A reading lands in the highest band that either value reaches, so the tighter test is
        // nested inside the looser one. For example, sys 125 and dia 88 fails the 130/85 test on
        // dia alone but passes the 140/90 test, giving index 2. The array needs at least six
        // entries.
        if(sys < 180 && dia < 110) {
            if(sys < 160 && dia < 100) {
                if(sys < 140 && dia < 90) {
                    if(sys < 130 && dia < 85) {
                        if(sys < 120 && dia < 80) {
                            color = bloodPressureWHOImages[0];
                        }
                        else
                            color = bloodPressureWHOImages[1];
                    }
                    else
                        color = bloodPressureWHOImages[2];
                }
                else
                    color = bloodPressureWHOImages[3];
            }
            else
                color = bloodPressureWHOImages[4];
        }
        else
            color = bloodPressureWHOImages[5];

        return color;
    }

    public int getColorForStatus(int sys, int dia) {
        int color = bloodPressureWHOColors[0];

        // These thresholds must stay identical to those in getImageForStatus so the colour and the
        // image always name the same band. Index 0 is used only when sys < 120 and dia < 80; index
        // 5 is used from 180 sys or 110 dia upward.
        if(sys < 180 && dia < 110) {
            if(sys < 160 && dia < 100) {
                if(sys < 140 && dia < 90) {
                    if(sys < 130 && dia < 85) {
                        if(sys < 120 && dia < 80) {
                            color = bloodPressureWHOColors[0];
                        }
                        else
                            color = bloodPressureWHOColors[1];
                    }
                    else
                        color = bloodPressureWHOColors[2];
                }
                else
                    color = bloodPressureWHOColors[3];
            }
            else
                color = bloodPressureWHOColors[4];
        }
        else
            color = bloodPressureWHOColors[5];

        return color;
    }

}
