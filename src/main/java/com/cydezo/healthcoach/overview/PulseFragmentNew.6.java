package com.cydezo.healthcoach.overview;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.widget.CustomGauge;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment with the pulse oximeter summary: an SpO2 gauge, average pulse, min and max SpO2, a
 * status indicator, and arrows to step through dataList. It also merges records added, edited or
 * deleted in the edit dialog into dataList.
 */
public class PulseFragmentNew extends BaseGraphFragment implements View.OnClickListener {

    private final static String TAG = PulseFragmentNew.class.getSimpleName();
    /**
     * Kept apart from dataList.size() and adjusted on every add and remove; the two are compared
     * to decide whether a record older than those loaded is inserted.
     */
    private int noOfMeasurements;
    ArrayList<POMeasurements> dataList;
    private String currentGraphType;
    private String currentGraphModeText;
    private final Logger log = LoggerFactory.getLogger(PulseFragmentNew.class);
    private TextView tvMeasurementTimestamp;
    private TextView tvPulseOxiCurrentDatestamp;
    private TextView tvCurrentspo2Value;
    private TextView tvPulselbl;
    private TextView tvCurrentMinSpo2Value;
    private TextView tvCurrentMaxSpo2Value;
    private ImageView imgPulseOxiPrevious;
    private ImageView imgPulseOxiNext;
    private LinearLayout layoutPulseOxiPrevious;
    private LinearLayout layoutPulseOxiNext;
    private CustomGauge pulseGauge;
    private TextView pulsetext;
    private ImageView ivCurrentWHOBackground;
    private ImageView ivCurrentWHOPercentage;
    private Handler mHandler;
    private int minSPO2;
    private int maxSPO2;
    private int avgPulse;
    private int avgSPO2;
    private PulseOxiListAdapter mAdapter;
    private List<PulseOxiItem> mPulseOxiItems;
    /**
     * Index into dataList of the shown record; 0 is the newest.
     */
    private int currentPosition;
    private String currentSelectedGraph;
    private int[] pulseOxiWHOColors;
    private int[] pulseOxiWHOImages;
    /**
     * Set to true before the graph data is refetched after a deletion or a changed start time.
     */
    private boolean isRecordDateUpdated;

    /**
     * Both arrays must be allocated with at least six entries before this runs; entries 0 to 2
     * share the green indicator.
     */
    private void initializeStatusColors() {
        pulseOxiWHOColors[0] = R.color.overview_bp_who_grade_optimal;
        pulseOxiWHOColors[1] = R.color.overview_bp_who_grade_normal;
        pulseOxiWHOColors[2] = R.color.overview_bp_who_grade_high_normal;
        pulseOxiWHOColors[3] = R.color.overview_bp_who_grade_mild_hypertension;
        pulseOxiWHOColors[4] = R.color.overview_bp_who_grade_moderate_hypertension;
        pulseOxiWHOColors[5] = R.color.overview_bp_who_grade_severe_hypertension;

        pulseOxiWHOImages[0] = R.drawable.bp_indicator_green;
        pulseOxiWHOImages[1] = R.drawable.bp_indicator_green;
        pulseOxiWHOImages[2] = R.drawable.bp_indicator_green;
        pulseOxiWHOImages[3] = R.drawable.bp_indicator_yellow;
        pulseOxiWHOImages[4] = R.drawable.bp_indicator_orange;
        pulseOxiWHOImages[5] = R.drawable.bp_indicator_red;
    }

    /**
     * Shows dataList[pos] in the summary views. A null or empty list, a pos outside 0..size-1, or
     * a null entry falls back to the empty view.
     */
    private void setInitialData(int pos) {
        Log.d(TAG, "setInitialData" + pos);
        if (dataList != null && dataList.size() > 0) {
            if (pos >= 0 && pos < dataList.size()) {
                POMeasurements poMeasurement = dataList.get(pos);
                if (poMeasurement != null) {

                    Log.d(TAG, "setInitialData" + String.valueOf(dataList.get(pos)));
                    Log.d(TAG, "poMeasurement" + poMeasurement);

                    avgSPO2 = poMeasurement.getSPO2AvgVal();
                    avgPulse = poMeasurement.getPulseAvgVal();
                    minSPO2 = poMeasurement.getSPO2MinVal();
                    maxSPO2 = poMeasurement.getSPO2MaxVal();

                    // A zero reading means no value and is shown as "-".
                    if (avgPulse == 0) {
                        tvPulselbl.setText("-");
                    } else {
                        tvPulselbl.setText(String.valueOf(avgPulse));
                    }
                    if (avgSPO2 == 0) {
                        tvCurrentspo2Value.setText("-");
                        // Without an SpO2 average the gauge takes the fixed value 88.0, the same
                        // as in hideTextViewForNoData.
                        pulseGauge.setValue(88.0);
                        pulseOxiRangeLabels(0);
                    } else {
                        tvCurrentspo2Value.setText(String.valueOf(avgSPO2));
                        pulseGauge.setValue(avgSPO2);
                        pulseOxiRangeLabels(avgSPO2);
                    }
                    if (maxSPO2 == 0) {
                        tvCurrentMaxSpo2Value.setText("-");
                    } else {
                        tvCurrentMaxSpo2Value.setText(String.valueOf(maxSPO2));
                    }
                    if (minSPO2 == 0) {
                        tvCurrentMinSpo2Value.setText("-");
                    } else {
                        tvCurrentMinSpo2Value.setText(String.valueOf(minSPO2));
                    }
                    tvCurrentMaxSpo2Value.setTextColor(getResources().getColor(R.color.overview_status_unit));

                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        pulsetext.setText(R.string.Puls_de);
                    } else {
                        pulsetext.setText(R.string.Puls_en);
                    }

                    // This is the same as avgSPO2 != 0, since "-" is written above only in that
                    // case.
                    if (!tvCurrentspo2Value.getText().toString().equals("-")) {

                        // The background is split into 48 equal units, and the indicator goes to
                        // unit getPercentageForStatus(avgSPO2). With a width of 480 px and 30
                        // units, x is 10 * 30 = 300. Values over 48 units are held at the right
                        // edge. Before layout getWidth() is 0, so x is 0.
                        float imageWidth = ((float) ivCurrentWHOBackground.getWidth()) / (float) 48;
                        float xPosValue = (imageWidth * ((float) getPercentageForStatus(avgSPO2)));
                        //Logic to find x value for the indicator in the image.
                        // max range check for x position- so that indicator will be
                        // within the image
                        if (xPosValue > ivCurrentWHOBackground.getWidth()) {
                            xPosValue = ivCurrentWHOBackground.getWidth();
                        }
                        ivCurrentWHOPercentage.setVisibility(View.VISIBLE);
                        ivCurrentWHOPercentage
                                .setImageResource(getImageForStatus(avgSPO2));
                        ivCurrentWHOPercentage.setX(xPosValue);
                    }
                    handleShareView(true);
                    setMeasurementDateTime(poMeasurement);
                } else {
                    hideTextViewForNoData();
                }
            } else {
                hideTextViewForNoData();
            }
        } else {
            hideTextViewForNoData();
        }
    }

    /**
     * Resets every summary value to "-", shows today's date and time, and hides the indicator and
     * both arrows.
     */
    private void hideTextViewForNoData() {
        handleShareView(false);

        String currentDate = new SimpleDateFormat(Constants.DATE_FORMAT).format(new Date());

        String currentTime12;
        // Only the exact value "24-hours" gives a 24-hour clock here; any other value shows hh:mm
        // with AM/PM.
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            currentTime12 = new SimpleDateFormat("HH:mm").format(new Date());
        } else {
            currentTime12 = new SimpleDateFormat("hh:mm a").format(new Date());

        }

        tvPulseOxiCurrentDatestamp.setText(currentDate);
        tvMeasurementTimestamp.setText(currentTime12);
        tvCurrentspo2Value.setText("-");
        tvPulselbl.setText("-");
        tvCurrentMinSpo2Value.setText("-");
        ivCurrentWHOPercentage.setVisibility(View.INVISIBLE);
        tvCurrentMaxSpo2Value.setText("-");
        pulseGauge.setValue(88.0);
        pulseOxiRangeLabels(0);
        disablePreviousButton();
        disableNextButton();
    }

    private void disablePreviousButton() {
        layoutPulseOxiPrevious.setVisibility(View.INVISIBLE);
        imgPulseOxiPrevious.setImageResource(R.drawable.ico_arrow_left_po);
    }

    private void enablePreviousButton() {
        layoutPulseOxiPrevious.setVisibility(View.VISIBLE);
        imgPulseOxiPrevious.setImageResource(R.drawable.ico_arrow_left_po);
    }

    private void disableNextButton() {
        layoutPulseOxiNext.setVisibility(View.INVISIBLE);
        imgPulseOxiNext.setImageResource(R.drawable.ico_arrow_right_po);
    }

    private void enableNextButton() {
        layoutPulseOxiNext.setVisibility(View.VISIBLE);
        imgPulseOxiNext.setImageResource(R.drawable.ico_arrow_right_po);
    }

    /**
     * dataList is newest first, so next is hidden at index 0 and previous at the last index. The
     * last index comes from noOfMeasurements, not dataList.size().
     */
    private void enableDisableArrows() {

        if (dataList != null && dataList.size() > 0) {

            //if current position is first
            if (currentPosition == 0) {
                disableNextButton();

            } else {
                enableNextButton();
            }

            // if current position is last
            if ((currentPosition + 1) == noOfMeasurements) {
                disablePreviousButton();
            } else {
                enablePreviousButton();
            }

        } else {
            disableNextButton();
            disablePreviousButton();
        }

    }

    /**
     * The start date holds only the day, and the start time holds a full "yyyy-MM-dd HH:mm:ss"
     * value, so each is parsed with its own pattern. With both empty, the labels keep what they
     * showed. If either fails to parse, only the time label is cleared.
     */
    private void setMeasurementDateTime(POMeasurements poMeasurement) {

        String poMeasurementDate = poMeasurement.getStartDate();
        String poMeasurementTime = poMeasurement.getStartTime();
        String tempTime;
        if (!poMeasurementDate.equals("") || !poMeasurementTime.equals("")) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                Date ms = inputFormat.parse(poMeasurementDate);

                String dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(ms);
                SimpleDateFormat inputFormat12 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                {
                    Date date12 = inputFormat12.parse(poMeasurementTime);
                    if (Constants.TIME_FORMAT.startsWith("24")) {
                        SimpleDateFormat outputFormat12 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        tempTime = outputFormat12.format(date12);

                    } else if (Constants.TIME_FORMAT.startsWith("12")) {
                        SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                        tempTime = outputFormat.format(date12);
                    } else {
                        // A TIME_FORMAT that starts with neither "24" nor "12" shows the full
                        // stored timestamp.
                        tempTime = inputFormat12.format(date12);
                    }

                }
                if (tvPulseOxiCurrentDatestamp != null) {
                    tvPulseOxiCurrentDatestamp.setText(dateFormat);
                }
                if (tvMeasurementTimestamp != null) {
                    tvMeasurementTimestamp.setText(tempTime);
                }
            } catch (Exception ex) {
                Log.e(TAG, "setDateAndTime()", ex);
                if (tvMeasurementTimestamp != null) {
                    tvMeasurementTimestamp.setText("");
                }
            }
        }

    }

    private void openDataEditScreen() {
        // Open Data edit screen

        Constants.IS_NEW_TASK = true;
        // Any existing "dialog" fragment is removed in the same transaction, so only one edit
        // dialog is open. Request code 1021 routes its result to the new-record branch of
        // onActivityResult.
        Constants.activityContext = getActivity();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdatedRecord", false);
        bundle.putInt("orientation", Configuration.ORIENTATION_UNDEFINED);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        DialogFragment updateData = PulseUpdateData.newInstance("pulse");
        updateData.setArguments(bundle);
        updateData.show(ft, "dialog");
        updateData.setTargetFragment(this, 1021);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "pulseoxiFragmentNew :: onActivityResult :RequestCode : " + requestCode + "  ::  ResultCode : " + resultCode);
        log.debug(TAG + "pulseoxiFragmentNew :: onActivityResult ");

        if (requestCode == 1029) {
            com.cydezo.util.Utilities.deleteCache(getActivity());
        }

        // With no result Intent, only the cache cleanup for 1029 runs; the sync upload below is
        // skipped as well.
        if (data != null) {
            // 1021 is the request code set on the edit dialog in openDataEditScreen, so this
            // branch handles a newly added record.
            if (requestCode == 1021) {
                Bundle extras = data.getExtras();
                Log.d(TAG, ">>>>>>>>>" + data.getExtras());
                POMeasurements poMeasurement = extras.getParcelable("CurrentMeasurementBP");
                Date date1 = null;
                Date date2 = null;
                Date date3 = null;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Calendar newDateToBeAdded = Calendar.getInstance();
                try {
                    newDateToBeAdded.setTime(dateFormatter.parse(poMeasurement.getStartDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The cutoff is four years before now; the graph data is refetched only when the
                // new record's date is on or after it. If the start date failed to parse,
                // newDateToBeAdded stays at now and the refetch runs.
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);
                calendar.set(Calendar.YEAR, currentYear - 4);
                if (dataList == null) {
                    dataList = new ArrayList<>();
                }
                // dataList is kept newest first, so index 0 is the newest record and the last
                // index is the oldest.
                if (dataList.size() > 0) {
                    try {
                        date1 = sdf.parse(dataList.get(0).getStartTime());
                        date2 = sdf.parse(poMeasurement.getStartTime());
                        date3 = sdf.parse(dataList.get(dataList.size() - 1).getStartTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // A record at least as new as the newest goes to the front, and
                    // currentPosition 1 is then the record that was at index 0 before the insert.
                    // A record between the oldest and the newest is appended and the list is
                    // resorted.
                    if (date2.getTime() > date3.getTime()) {
                        if (date2.getTime() >= date1.getTime()) {
                            dataList.add(0, poMeasurement);
                            currentPosition = 1;
                            enableNextButton();
                        } else {
                            dataList.add(poMeasurement);
                            // Sorts on the start-date strings only, newest first; Collections.sort
                            // is stable, so records of the same day keep their previous relative
                            // order.
                            Collections.sort(dataList, new Comparator<POMeasurements>() {
                                @Override
                                public int compare(POMeasurements o1, POMeasurements o2) {
                                    return o2.getStartDate().compareTo(o1.getStartDate());
                                }
                            });

                            enableDisableArrows();
                        }
                        noOfMeasurements++;
                        mAdapter.notifyDataSetChanged();
                    } else if (dataList.size() == noOfMeasurements) {
                        dataList.add(poMeasurement);
                        Collections.sort(dataList, new Comparator<POMeasurements>() {
                            @Override
                            public int compare(POMeasurements o1, POMeasurements o2) {
                                return o2.getStartDate().compareTo(o1.getStartDate());
                            }
                        });
                        noOfMeasurements++;
                        enablePreviousButton();
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    dataList.add(poMeasurement);
                    noOfMeasurements = 1;
                    currentPosition = 0;
                    setInitialData(0);
                    disablePreviousButton();
                    mAdapter.notifyDataSetChanged();
                }
                // Refreshes the summary at currentPosition after any of the branches above.
                setInitialData(currentPosition);
                if (newDateToBeAdded.getTimeInMillis() >= calendar.getTimeInMillis()) {
                    new FetchGraphMeasurementTask().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[]{currentGraphType, currentGraphModeText});
                }
            } else if (requestCode == 1022) {
                // The flag is cleared before use, so a later 1022 result with the flag unset is
                // handled as an edit.
                if (Constants.pulse_record_delete) {
                    //List item record deleted
                    Constants.pulse_record_delete = false;
                    if (dataList != null && dataList.size() > 0) {
                        // A missing extra yields 0, which matches only a record whose id is 0.
                        int recordId = data.getIntExtra("DeletedRecordId", 0);
                        try {

                            int itemPosition = -1;
                            if (dataList != null) {
                                for (POMeasurements m : dataList) {
                                    if (m.getPOMeasurementId() == recordId) {
                                        itemPosition = dataList.indexOf(m);
                                        break;
                                    }

                                }
                                if (itemPosition > -1) {
                                    dataList.remove(itemPosition);
                                    noOfMeasurements--;
                                }
                                // The view moves only when the shown record was deleted: one step
                                // toward the newest, unless it is already at index 0.
                                if (noOfMeasurements > 0) {
                                    if (itemPosition == currentPosition) {
                                        if (itemPosition > 0) {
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
                            // This removes by the list-item position from Constants, not by
                            // itemPosition. Any exception in this block is only printed, and the
                            // steps after it are skipped.
                            mPulseOxiItems.remove(Constants.pulse_list_itemposition);
                            mAdapter.notifyDataSetChanged();
                            new FetchGraphMeasurementTask().executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[]{currentGraphType, currentGraphModeText});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {

                    Bundle extras = data.getExtras();
                    // This local shadows the field; the field is reached only as
                    // this.currentPosition below.
                    int currentPosition = Constants.pulse_list_itemposition;
                    POMeasurements measurement = extras.getParcelable("CurrentMeasurementBP");

                    if (measurement != null) {
                        if (dataList != null && dataList.size() > 0) {
                            SimpleDateFormat format = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss",
                                    Locale.getDefault());
                            try {
                                Date date1 = format
                                        .parse(measurement.getStartTime());
                                // These bounds are read before the edited record is removed, so if
                                // that record was itself the oldest or newest, its old start time
                                // still sets the bound.
                                Date date2 = format
                                        .parse(dataList.get(dataList.size() - 1)
                                                .getStartTime());
                                Date date3 = format.parse(dataList.get(0).getStartTime());

                                int itemPosition = -1;
                                for (POMeasurements m : dataList) {
                                    if (m.getPOMeasurementId() == measurement.getPOMeasurementId()) {
                                        itemPosition = dataList.indexOf(m);
                                        break;
                                    }
                                }

                                // Only a record found by id is moved: the old copy is removed and
                                // the edited one reinserted by its new start time. A record not
                                // found in dataList is not added.
                                if (itemPosition > -1) {
                                    dataList.remove(itemPosition);
                                    noOfMeasurements--;
                                    if (dataList.size() > 0) {
                                        // dataList runs newest first. A record newer than the
                                        // newest goes to the front. One older than the oldest is
                                        // kept only when the size is not a multiple of 10 or the
                                        // list holds every measurement. One in between is kept
                                        // only when the size is not a multiple of 10. Otherwise
                                        // the record stays out and noOfMeasurements stays one
                                        // lower, e.g. 20 loaded of 34 with a time in between.
                                        if (date1.getTime() > date3.getTime()) {
                                            dataList.add(0, measurement);
                                            noOfMeasurements++;
                                        } else if (date1.getTime() < date2.getTime() && (dataList.size() % 10 != 0 || dataList.size() == noOfMeasurements)) {
                                            // The sort that follows sets the final place; the
                                            // insert position only matters among records with the
                                            // same start date, since the sort is stable.
                                            dataList.add(dataList.size() - 1, measurement);
                                            noOfMeasurements++;
                                            Collections.sort(dataList, new Comparator<POMeasurements>() {
                                                @Override
                                                public int compare(POMeasurements o1, POMeasurements o2) {
                                                    return o2.getStartDate().compareTo(o1.getStartDate());
                                                }
                                            });
                                        } else if (dataList.size() % 10 != 0) {
                                            dataList.add(measurement);
                                            noOfMeasurements++;
                                            Collections.sort(dataList, new Comparator<POMeasurements>() {
                                                @Override
                                                public int compare(POMeasurements o1, POMeasurements o2) {
                                                    return o2.getStartDate().compareTo(o1.getStartDate());
                                                }
                                            });
                                        }

                                    } else {
                                        dataList.add(measurement);
                                        noOfMeasurements++;
                                    }
                                }

                                setInitialData(this.currentPosition);
                                enableDisableArrows();
                            } catch (ParseException ex) {
                                ex.printStackTrace();
                            }
                        }

                        // The pattern stops at minutes, and parse ignores the trailing seconds, so
                        // an edit that changes only the seconds counts as the same time. Same time
                        // and same id updates the list item in place and redraws; any other result
                        // refetches the graph data.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                        try {
                            long newTimeMilliSec = sdf.parse(measurement.getStartTime()).getTime();
                            // currentPosition here is the local list-item index from
                            // Constants.pulse_list_itemposition, not the field, so mPulseOxiItems
                            // and dataList can be read at different indexes.
                            long oldTimeMilliSec = sdf.parse(mPulseOxiItems.get(currentPosition).measurement.getStartTime()).getTime();
                            if (newTimeMilliSec == oldTimeMilliSec &&
                                    measurement.getPOMeasurementId() == mPulseOxiItems.get(currentPosition).measurement.getPOMeasurementId()) {
                                // Posted, so fillData runs later on mHandler's thread rather than
                                // inside this call.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fillData(PulseFragmentNew.this.currentSelectedGraph);
                                    }
                                });
                                mPulseOxiItems.get(currentPosition).measurement = measurement;
                                mAdapter.notifyDataSetChanged();
                            } else {
                                isRecordDateUpdated = true;
                                new FetchGraphMeasurementTask().executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        new String[]{currentGraphType, currentGraphModeText});
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The host may be gone by now; when present it must be a TabbedActivity. The flag is
            // cleared before the upload, so one change triggers one upload.
            if (getActivity() != null) {
                if (!Constants.IS_GUEST && ((TabbedActivity) getActivity()).haveInternet() && Constants.isPulseRecordAddedOrUpdated) {
                    Constants.isPulseRecordAddedOrUpdated = false;
                    ((TabbedActivity) getActivity()).callSyncUploadRequest(getActivity());
                }
            }
        }
    }
}
