package com.cydezo.healthcoach.overview;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.SleepMeasurements;
import com.cydezo.healthcoach.widget.CustomGauge;
import com.cydezo.util.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Sleep overview fragment.
 */
public class SleepFragmentNew extends Fragment implements View.OnClickListener {

    private static final String TAG;

    private SleepDataHelper mSleepDataHelper;
    private ArrayList<SleepMeasurements> mSleepMeasurementList;
    private int currentPosition;
    private String recordDate;
    private final Logger log = LoggerFactory.getLogger(SleepFragmentNew.class);

    private TextView  tvMeasurementTimestamp;

    private CustomGauge sleepGauge;

    private ImageView ivCurrentSleepPercent;

    private TextView tvCurrentSleepValue;

    private TextView tvCurrentTargetSleepText, tvCurrentTargetSleepValue;

    private TextView tvCurrentTargetPercentage;

    private TextView tvCurrentDeepSleepText, tvCurrentDeepSleepTime;

    private TextView tvCurrentLightSleepText, tvCurrentLightSleepTime;

    private TextView tvCurrentAwakeText, tvCurrentAwakeTime;

    private int noOfMeasurements;


    private TextView sleepTopContent2;
    private TextView txtSleepHeaderValue;
    private TextView txtDeepValue;
    private TextView txtLightValue;
    private TextView txtVeryLightValue;
    private TextView txtAwakeValue;

    private TextView txtSleepTargetValue;
    private TextView txtSleepTargetDesc;
    private ImageView imgRedirectToTarget;

    private int timelineTabPosition;

    private int startAngle;

    List<Integer> weights;

    /**
     * Returns the day of the latest stored sleep record moved to 23:59:59, in the same "yyyy-MM-dd
     * HH:mm:ss" format. For example, a record at 07:12:30 gives the same day at 23:59:59. It
     * returns "" when there is no helper, no timestamp, or parsing fails.
     */
    private String getLastSleepMeasurementTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date dateFromSleepMeasurementList = null;
        String endOfDayTimestamp = "";
        try {
            if (mSleepDataHelper != null) {
                String lastSleepMeasurementTimestamp = mSleepDataHelper.getLastSleepMeasurementTimestamp();
                /**
                 * Move the last record time to 23:59:59 of its day.
                 */
                if (lastSleepMeasurementTimestamp != null && lastSleepMeasurementTimestamp != "") {
                    Calendar calendarForLastMeasurement = Calendar.getInstance();
                    // Parsing and formatting use the device's default time zone, so the day
                    // boundary is local time.
                    dateFromSleepMeasurementList = sdf.parse(lastSleepMeasurementTimestamp);
                    calendarForLastMeasurement.setTime(dateFromSleepMeasurementList);
                    calendarForLastMeasurement.set(Calendar.HOUR_OF_DAY, 23);
                    calendarForLastMeasurement.set(Calendar.MINUTE, 59);
                    calendarForLastMeasurement.set(Calendar.SECOND, 59);
                    endOfDayTimestamp = sdf.format(calendarForLastMeasurement.getTime());
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            log.error(TAG, e.getMessage());
        }
        return endOfDayTimestamp;
    }

    private ImageView imgSleepPrevious;

    private LinearLayout layoutSleepNext;
    private int achieved;
    private Runnable runnable;
    private final Handler handler;

    /**
     * Restores the data colours that hideTextViewForNoData() switched to black.
     */
    private void setTextColor() {
        tvCurrentTargetPercentage.setTextColor(getResources().getColor(R.color.sleep_target_value_color));
        tvCurrentDeepSleepTime.setTextColor(getResources().getColor(R.color.overview_status_unit));
        tvCurrentLightSleepTime.setTextColor(getResources().getColor(R.color.overview_status_unit));
        tvCurrentAwakeTime.setTextColor(getResources().getColor(R.color.overview_status_unit));
    }

    /**
     * Puts the screen into its no-data state: placeholders, an empty gauge, both arrows hidden and
     * sharing off. The target is taken from the current user settings because there is no record
     * to read it from.
     */
    private void hideTextViewForNoData() {
        handleShareView(false);
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT);
        tvMeasurementTimestamp.setText(sdf.format(new Date()));
        tvCurrentSleepValue.setText("-");
        tvCurrentTargetSleepValue.setText(Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), false));
        tvCurrentTargetPercentage.setText("-");
        tvCurrentTargetPercentage.setTextColor(Color.BLACK);
        tvCurrentDeepSleepTime.setText("-");
        tvCurrentDeepSleepTime.setTextColor(Color.BLACK);
        tvCurrentLightSleepTime.setText("-");
        tvCurrentLightSleepTime.setTextColor(Color.BLACK);
        tvCurrentAwakeTime.setText("-");
        tvCurrentAwakeTime.setTextColor(Color.BLACK);
        achieved = 0;
        startAngle = 0;
        callGetScale();
        ivCurrentSleepPercent.setVisibility(View.INVISIBLE);
        disablePreviousButton();
        disableNextButton();
        sleepTopContent2.setText(": " + Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), false));

        txtSleepTargetValue.setText(Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), false));
        txtSleepHeaderValue.setText("--:--");
        txtDeepValue.setText("-");
        txtLightValue.setText("-");

        txtVeryLightValue.setText("-");
        txtAwakeValue.setText("-");


        overviewIndicatorEmptyData();
    }

    private TextView tvSleepDataListDate, tvSleepDataListTimeLine, tvSleepDataListTarget;

    private TextView tvSleepDataListDateForStickyHeader, tvSleepDataListTimeLineForStickyHeader, tvSleepDataListTargetForStickyHeader;

    private ArrayAdapter<String> spinnerSleepGraphModeAdapter;

    /**
     * Fills the views from the record at position. A null or empty list, a position outside
     * 0..size-1 or a null entry all fall back to hideTextViewForNoData().
     */
    public void setInitialData(int position) {
        //If sleepMeasurementList has data and the selected position is inside the list then set data into views
        if (mSleepMeasurementList != null && mSleepMeasurementList.size() > 0) {
            if (position >= 0 && position < mSleepMeasurementList.size()) {
                SleepMeasurements latestSleepMeasurment = mSleepMeasurementList.get(position);
                Log.e("CALLING", "CALLIONG");
                if (latestSleepMeasurment != null) {
                    // Drops any pending post of runnable before the views are refilled for this
                    // record.
                    handler.removeCallbacks(runnable);
                    String date_recent = "";
                    recordDate = latestSleepMeasurment.getDate();
                    // On success recordDate is rewritten into Constants.DATE_FORMAT and
                    // date_recent holds today in the same format. On a ParseException date_recent
                    // stays "", so the check below treats the record as not from today.
                    if (!recordDate.equals("")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        try {
                            Date date = sdf.parse(recordDate);
                            SimpleDateFormat recordDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                            recordDate = recordDateFormat.format(date);
                            date_recent = recordDateFormat.format(new Date());
                        } catch (ParseException e) {
                            Log.e(TAG, "setInitialData()", e);
                            log.error("setInitialData() - ", e);
                        }
                    }

                    // The add-target flag is only enabled when the shown record is from today.
                    if(date_recent.equals(recordDate)) {
                        imgRedirectToTarget.setEnabled(true);
                        imgRedirectToTarget.setImageResource(R.drawable.ico_flag_plus_greywhite);
                    } else {
                        imgRedirectToTarget.setEnabled(false);
                        imgRedirectToTarget.setImageResource(R.drawable.ico_flag_plus_grey);
                    }
                    //Update SleepStatusDate TextView with a converted date.

                    tvMeasurementTimestamp.setText(recordDate);

                    //Update measured & Target Sleep TextView.
                    tvCurrentSleepValue.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getTotalSleep(), false));

                    // Below the goal the gauge gets two segments, slept and remaining. For
                    // example, total 360 and goal 480 give weights [360, 120] and value 360.
                    if (latestSleepMeasurment.getTotalSleep() < latestSleepMeasurment.getGoalSleep()) {
                        sleepGauge.setStartValue(0.0);
                        sleepGauge.setEndValue(latestSleepMeasurment.getGoalSleep());
                        sleepGauge.setTotalWeight(latestSleepMeasurment.getGoalSleep());

                        weights = new ArrayList<>();
                        weights.add(latestSleepMeasurment.getTotalSleep());
                        weights.add((latestSleepMeasurment.getGoalSleep() - latestSleepMeasurment.getTotalSleep()));

                        sleepGauge.setWeightList(weights);
                        sleepGauge.setValue(latestSleepMeasurment.getTotalSleep());

                    } else {
                        sleepGauge.setStartValue(0.0);
                        sleepGauge.setEndValue(latestSleepMeasurment.getGoalSleep());
                        sleepGauge.setTotalWeight(latestSleepMeasurment.getGoalSleep());

                        weights = new ArrayList<>();
                        weights.add(latestSleepMeasurment.getGoalSleep() - 1);
                        weights.add(1);

                        sleepGauge.setWeightList(weights);
                        sleepGauge.setValue(latestSleepMeasurment.getGoalSleep());
                    }

                    tvCurrentDeepSleepTime.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getDeepSleep(), false));

                    txtSleepHeaderValue.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getTotalSleep(), true));
                    txtDeepValue.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getDeepSleep(), true));
                    txtLightValue.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getLightSleep(), true));
                    txtVeryLightValue.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getVeryLightSleep(), true));
                    txtAwakeValue.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getAwake(), true));

                    // The percentage is truncated, not rounded: 360 of 480 gives 75, and 540 of
                    // 480 gives 112. A goal of 0 does not throw in double division. The int cast
                    // then gives Integer.MAX_VALUE, or 0 when the total is also 0.
                    achieved = (int) ((latestSleepMeasurment.getTotalSleep() * 100.0) / (latestSleepMeasurment.getGoalSleep()));
                    // achieved and startAngle are both assigned before callGetScale(), here and in
                    // hideTextViewForNoData().
                    startAngle = 0;
                    callGetScale();
                    tvCurrentTargetPercentage.setText(achieved + " %");
                    setTextColor();
                    tvCurrentTargetSleepValue.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getGoalSleep(), false));
                    tvCurrentDeepSleepTime.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getDeepSleep(), false));
                    tvCurrentLightSleepTime.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getLightSleep(), false));
                    tvCurrentLightSleepTime.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getVeryLightSleep(), false));
                    tvCurrentAwakeTime.setText(Utilities.convertMinutesIntoTime(latestSleepMeasurment.getAwake(), false));
                    sleepTopContent2.setText(" : " + Utilities.convertMinutesIntoTime(latestSleepMeasurment.getGoalSleep(), false));
                    // These are the minutes still missing to the goal. A value of 0 or less means
                    // the goal was reached.
                    int targetTime = latestSleepMeasurment.getGoalSleep() - (latestSleepMeasurment.getTotalSleep());

                    // When the goal is reached, the "achieved" text replaces the remaining time
                    // and the description is hidden. Otherwise, for example, 120 missing minutes
                    // are shown with the time label appended.
                    if ((latestSleepMeasurment.getGoalSleep() - (latestSleepMeasurment.getTotalSleep())) <= 0) {
                        txtSleepTargetValue.setText(getResources().getString(R.string.activity_target_achieved));
                        txtSleepTargetDesc.setVisibility(View.INVISIBLE  );
                    } else {
                        txtSleepTargetValue.setText(Utilities.convertMinutesIntoTime(targetTime, false) + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Time));
                        txtSleepTargetDesc.setVisibility(View.VISIBLE);
                    }

                    // Share View Status
                    handleShareView(true);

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
     * Only runs once the list is loaded and the view is bound, and it reads the goal from the
     * current user settings.
     */
    private void resetTextAfterTargetChange() {
        if (mSleepMeasurementList != null && sleepTopContent2 != null) {
            sleepTopContent2.setText(": " + Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), false));

        }
    }

    /**
     * to update textview content for sticky header
     */
    private void updateViewForStickyHeader() {
        // Skipped while the fragment is not attached, because getResources() needs a host. Each
        // view is null-checked since the sticky header may not be inflated.
        if (getActivity() != null) {
            if (tvSleepDataListDateForStickyHeader != null)
                tvSleepDataListDateForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblDate);
            if (tvSleepDataListTimeLineForStickyHeader != null)
                tvSleepDataListTimeLineForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblTimeLine);
            if (tvSleepDataListTargetForStickyHeader != null)
                tvSleepDataListTargetForStickyHeader.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblTarget) + " (%)");
        }
    }

    /**
     * to update textview contents for data list
     */
    public void updateViewForDataList() {
        // Same attachment guard as the sticky header; the list header views may not exist yet.
        if (getActivity() != null) {
            if (tvSleepDataListDate != null)
                tvSleepDataListDate.setText(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblDate);
            if (tvSleepDataListTimeLine != null)
                tvSleepDataListTimeLine.setText(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblTimeLine);
            if (tvSleepDataListTarget != null)
                tvSleepDataListTarget.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblTarget));
        }
    }

    /**
     * to update textview contents for graph
     */
    public void updateViewForGraph() {
        // Rebuilds the graph entries and then tells the spinner adapter, if one exists, to redraw.
        if (getActivity() != null) {
            initializeGraphArray();
            if (spinnerSleepGraphModeAdapter != null)
                spinnerSleepGraphModeAdapter.notifyDataSetChanged();

        }
    }

    /**
     * to update textview contents for overview
     */
    public void updateViewForOverview() {
        // Rebuilds the overview labels from resources, for example after a language change. Views
        // not yet inflated are skipped.
        if (getActivity() != null) {
            if (tvCurrentTargetSleepText != null) {
                tvCurrentTargetSleepText.setText(getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Target));
            }
            if (tvCurrentDeepSleepText != null) {
                tvCurrentDeepSleepText.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Time) + " / " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_DeepSleep));
            }

            if (tvCurrentLightSleepText != null) {
                tvCurrentLightSleepText.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Time) + " / " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_LightSleep));
            }

            if (tvCurrentAwakeText != null) {
                tvCurrentAwakeText.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Time) + " / " + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Awake));
            }
        }
    }

    private void disablePreviousButton() {
        imgSleepPrevious.setVisibility(View.INVISIBLE);
    }

    private void enablePreviousButton() {
        imgSleepPrevious.setVisibility(View.VISIBLE);
    }

    private void disableNextButton() {
        layoutSleepNext.setVisibility(View.INVISIBLE);
    }

    private void enableNextButton() {
        layoutSleepNext.setVisibility(View.VISIBLE);
    }

    /**
     * Index 0 is the end reached with "next" and the last index the end reached with "previous".
     * The check relies on noOfMeasurements equalling the list size. With no data both arrows are
     * hidden.
     */
    private void enableDisableArrows() {
        if (mSleepMeasurementList != null && mSleepMeasurementList.size() > 0) {
            if (currentPosition == 0) {
                disableNextButton();
            } else {
                enableNextButton();
            }
            if (currentPosition + 1 == noOfMeasurements) {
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
     * Open sleep data screen for editing sleep details.
     */
    private void openDataEditScreen() {
        // Global state is set before the dialog opens. isUpdatedRecord false marks this as a new
        // entry rather than an edit of the shown record.
        Constants.IS_NEW_TASK = true;
        Constants.activityContext = getActivity();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdatedRecord", false);
        bundle.putInt("orientation", 0);
        // Passes on the current timeline tab so the editor opens on the same tab.
        bundle.putInt("TimelineTabPosition", timelineTabPosition);

        showSleepDialog(bundle, 1017);
    }

}
