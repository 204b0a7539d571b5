/*
 * Shows the latest sleep records on one overview gauge page: total, goal, deep, light and awake
 * values, a percentage of the goal reached, and a last-day value. onCreateView binds the views and
 * calls setInitialData. Its background task loads the records for Constants.USER_ID into
 * mSleepMeasurements, then calls setSleepData on the main thread to fill the fields, the arc and
 * OverviewScreen's shared date label. The fragment listens on the BleApi notification bus only
 * between onResume and onPause. Bus events and static flags in Constants both start a reload or a
 * relabel, and getAchieved exposes the last computed percentage.
 */
package com.cydezo.healthcoach.overview;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.events.UpdateGuageHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepGuageEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.SleepMeasurements;
import com.cydezo.util.BleApi;
import com.cydezo.util.Utilities;
import com.squareup.otto.Subscribe;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SleepFragment extends Fragment {

    /**
     * Two logging paths are used side by side: this Logger, and android.util.Log with TAG in the
     * catch blocks of setSleepData.
     */
    private final Logger log = LoggerFactory.getLogger(SleepFragment.class);
    private static final String TAG = "SleepFragment";
    /**
     * Inflated once and reused on later onCreateView calls, so the bound TextViews keep pointing
     * into the same view tree while this fragment instance lives.
     */
    private View sleepFragment = null;
    private TextView tvSleepModuleName = null;
    private TextView tvTargetTextSleep = null;
    private TextView tvAchievedTextSleep = null;
    private TextView tvDeepSleepTextSleep = null;
    private TextView tvAwakeTextSleep = null;
    private TextView tvLightSleepTextSleep = null;
    private TextView tvLastDayTextSleep = null;
    private TextView tvOverviewValueSleep = null;
    private TextView tvTargetValueSleep = null;
    private TextView tvAchievedValueSleep = null;
    private TextView tvDeepSleepValueSleep = null;
    private TextView tvAwakeValueSleep = null;
    private TextView tvLightSleepValueSleep = null;
    private TextView tvLastDayValueSleep = null;
    private TextView tvDeepSleepUnitSleep = null;
    private TextView tvLightSleepUnitSleep = null;
    private TextView tvAwakeUnitSleep = null;
    private TextView tvLastDayUnitSleep = null;
    private TextView tvTargetUnitSleep = null;
    private Typeface mDigitalTypeFace = null;

    /**
     * Date of the record shown in the gauge. setSleepData sets it to the raw record date, then to
     * its Constants.DATE_FORMAT form, or leaves the raw text if parsing fails.
     */
    private String recordDate = "";
    private SleepDataHelper sleepDataHelper = null;
    /**
     * Written by the background task in setInitialData and read on the main thread in setSleepData
     * and resetTextAfterTargetChange; null until the first load finishes.
     */
    private ArrayList<SleepMeasurements> mSleepMeasurements = null;

    /**
     * Locale-bound number formats kept in pairs. initDecimalFormat(false) moves the current pair
     * into the old fields and builds a new pair for the present default locale.
     */
    private DecimalFormatSymbols newSymbols = null;
    private DecimalFormat newDecimalFormat = null;

    private DecimalFormatSymbols oldSymbols = null;
    private DecimalFormat oldDecimalFormat = null;

    /**
     * Uncapped percentage of the goal reached by the shown record, as printed in the achieved
     * field; reset to 0 whenever the values are blanked.
     */
    private int achieved = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // A cached view may still belong to its previous container. If so it must be detached first,
        // because adding a view that already has a parent throws IllegalStateException.
        if (sleepFragment == null) sleepFragment = inflater.inflate(R.layout.fragment_sleep, container, false);
        else if (sleepFragment.getParent() != null) ((ViewGroup) sleepFragment.getParent()).removeView(sleepFragment);
        sleepDataHelper = new SleepDataHelper(SleepFragment.this.getActivity());
        // Forces the host activity into portrait orientation.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        tvSleepModuleName = (TextView) sleepFragment.findViewById(R.id.tvSleepModuleName);

        tvOverviewValueSleep = (TextView) sleepFragment.findViewById(R.id.tvOverviewValueSleep);
        tvTargetValueSleep = (TextView) sleepFragment.findViewById(R.id.tvTargetValueSleep);
        tvAchievedValueSleep = (TextView) sleepFragment.findViewById(R.id.tvAchievedValueSleep);
        tvDeepSleepValueSleep = (TextView) sleepFragment.findViewById(R.id.tvDeepSleepValueSleep);
        tvAwakeValueSleep = (TextView) sleepFragment.findViewById(R.id.tvAwakeValueSleep);
        tvLightSleepValueSleep = (TextView) sleepFragment.findViewById(R.id.tvLightSleepValueSleep);
        tvLastDayValueSleep = (TextView) sleepFragment.findViewById(R.id.tvLastDayValueSleep);

        tvDeepSleepUnitSleep = (TextView) sleepFragment.findViewById(R.id.tvDeepSleepUnitSleep);
        tvLightSleepUnitSleep = (TextView) sleepFragment.findViewById(R.id.tvLightSleepUnitSleep);
        tvAwakeUnitSleep = (TextView) sleepFragment.findViewById(R.id.tvAwakeUnitSleep);
        tvLastDayUnitSleep = (TextView) sleepFragment.findViewById(R.id.tvLastDayUnitSleep);
        tvTargetUnitSleep = (TextView) sleepFragment.findViewById(R.id.tvTargetUnitSleep);

        tvTargetTextSleep = (TextView) sleepFragment.findViewById(R.id.tvTargetTextSleep);
        tvAchievedTextSleep = (TextView) sleepFragment.findViewById(R.id.tvAchievedTextSleep);
        tvDeepSleepTextSleep = (TextView) sleepFragment.findViewById(R.id.tvDeepSleepTextSleep);
        tvAwakeTextSleep = (TextView) sleepFragment.findViewById(R.id.tvAwakeTextSleep);
        tvLightSleepTextSleep = (TextView) sleepFragment.findViewById(R.id.tvLightSleepTextSleep);
        tvLastDayTextSleep = (TextView) sleepFragment.findViewById(R.id.tvLastDayTextSleep);

        // The digital font is applied only to value fields; labels and units keep the layout's
        // typeface.
        mDigitalTypeFace = Typeface.createFromAsset(
                getActivity().getAssets(), "fonts/digital-7.ttf");
        tvOverviewValueSleep.setTypeface(mDigitalTypeFace);

        tvTargetValueSleep.setTypeface(mDigitalTypeFace);
        tvAchievedValueSleep.setTypeface(mDigitalTypeFace);
        tvDeepSleepValueSleep.setTypeface(mDigitalTypeFace);
        tvAwakeValueSleep.setTypeface(mDigitalTypeFace);
        tvLightSleepValueSleep.setTypeface(mDigitalTypeFace);
        tvLastDayValueSleep.setTypeface(mDigitalTypeFace);

        // Loading starts only after every view is bound, because setSleepData writes into these
        // fields when the background query returns.
        setInitialData();

        return sleepFragment;
    }

    /**
     * Divides by scaledDensity, which includes the user's font scale; for example, 30 px at a
     * scaled density of 1.5 gives 20 sp. Needs an attached activity.
     */
    public float pixelsToSp(float px) {
        float scaledDensity = getActivity().getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getActivity() is null when the fragment is detached; then no format rotation, reload or
        // bus registration happens.
        if (getActivity() != null) {
            // Rotates the number formats so the new pair follows a locale that may have changed
            // while paused.
            this.initDecimalFormat(false);
            // An update flagged while paused is reloaded here, since no event reached this fragment.
            if (Constants.UPDATE_SLEEP_GUAGE) {
                Constants.UPDATE_SLEEP_GUAGE = false;
                setInitialData();
            }
            // A goal change only needs the target text; resetTextAfterTargetChange writes it only
            // while no records are loaded.
            if (Constants.isActivitySensorSleepTargetUpdate) {
                Constants.isActivitySensorSleepTargetUpdate = false;
                resetTextAfterTargetChange();
            }
            // Labels are reapplied after a language or date-format change; these two flags are
            // read but not cleared here.
            if (Constants.IS_LANGUAGE || Constants.isDateTimeFormatChange) {
                updateView();
            }
            if (sleepDataHelper == null)
                sleepDataHelper = new SleepDataHelper(SleepFragment.this.getActivity());
            // Paired with the unregister in onPause, so the @Subscribe handlers below run only
            // while the fragment is resumed.
            BleApi.getNotificationInstance().register(this);
        }
    }

    /**
     * Sets every label and unit text again from string resources, so they follow the current
     * locale without inflating the view again; all unit fields get the same time label.
     */
    public void updateView() {
        tvTargetTextSleep.setText(getString((com.obbetia.connect.healthmanager.core.R.string.lbl_Target)));
        tvDeepSleepTextSleep.setText((com.obbetia.connect.healthmanager.core.R.string.lbl_DeepSleep));
        tvLightSleepTextSleep.setText((com.obbetia.connect.healthmanager.core.R.string.lbl_LightSleep));
        tvAwakeTextSleep.setText((com.obbetia.connect.healthmanager.core.R.string.lbl_Awake));
        tvLastDayTextSleep.setText((com.obbetia.connect.healthmanager.core.R.string.lbl_LastDay));
        tvAchievedTextSleep.setText(R.string.lbl_achieved);
        tvSleepModuleName.setText((com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblSleep));

        tvTargetUnitSleep.setText((com.obbetia.connect.healthmanager.core.R.string.lbl_Time));
        tvDeepSleepUnitSleep.setText((com.obbetia.connect.healthmanager.core.R.string.lbl_Time));
        tvLightSleepUnitSleep.setText((com.obbetia.connect.healthmanager.core.R.string.lbl_Time));
        tvAwakeUnitSleep.setText((com.obbetia.connect.healthmanager.core.R.string.lbl_Time));
        tvLastDayUnitSleep.setText((com.obbetia.connect.healthmanager.core.R.string.lbl_Time));
        tvLastDayUnitSleep.setText((com.obbetia.connect.healthmanager.core.R.string.lbl_Time));
    }


    /**
     * With true, both pairs are built fresh for the default locale. With false, the current new
     * pair becomes the old one and a fresh new pair is built. Every pattern is #,##0.0 with
     * HALF_UP rounding, so 1234.56 prints as 1,234.6 in an English locale.
     */
    public void initDecimalFormat(boolean isInitialize) {

        if (isInitialize) {
            newSymbols = new DecimalFormatSymbols(Locale.getDefault());
            this.newDecimalFormat = new DecimalFormat("#,##0.0");
            this.newDecimalFormat.setDecimalFormatSymbols(newSymbols);
            this.newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);

            oldSymbols = new DecimalFormatSymbols(Locale.getDefault());
            this.oldDecimalFormat = new DecimalFormat("#,##0.0");
            this.oldDecimalFormat.setDecimalFormatSymbols(oldSymbols);
            this.oldDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        } else {
            this.oldSymbols = this.newSymbols;
            this.oldDecimalFormat = this.newDecimalFormat;
            this.newSymbols = new DecimalFormatSymbols(Locale.getDefault());
            this.newDecimalFormat = new DecimalFormat("#,##0.0");
            this.newDecimalFormat.setDecimalFormatSymbols(newSymbols);
            this.newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        }
    }


    /**
     * Runs the query on AsyncTask.THREAD_POOL_EXECUTOR, so it runs alongside other tasks instead
     * of waiting in the serial default queue. Each call starts a new task.
     */
    public void setInitialData() {
        AsyncTask<Void, Void, Void> getVitalDataTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Only the field is set here, because views may be touched only from the main
                // thread; display waits for onPostExecute.
                mSleepMeasurements = sleepDataHelper.selectLastSleepMeasurementForOverviewByUserId(Constants.USER_ID);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Hides OverviewScreen's shared time label before the fields are filled.
                OverviewScreen.tvMeasurementTime.setVisibility(View.INVISIBLE);
                setSleepData();
            }
        };

        getVitalDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Picks the display by list size. With two records, the first fills the gauge and the second
     * supplies the last-day value. With one record, the gauge is filled only if its date is today;
     * otherwise that record fills only the last-day field. With null, an empty list or any other
     * size, values show a dash and the arc is emptied.
     */
    public void setSleepData() {

        if (mSleepMeasurements != null) {
            if (mSleepMeasurements.size() == 2) {
                SleepMeasurements lastDay = mSleepMeasurements.get(0);
                recordDate = lastDay.getDate();
                // An empty date skips parsing and hides the shared date label.
                if (!recordDate.equals("")) {
                    // The stored date is parsed with a fixed pattern, reformatted with
                    // Constants.DATE_FORMAT and compared with today's date in the same format. The
                    // label is shown only when they match and OverviewScreen's current screen is
                    // 0.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date convertedDate;
                    try {
                        convertedDate = formatter.parse(recordDate);
                        SimpleDateFormat visibleDate = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                        recordDate = visibleDate.format(convertedDate);
                        SimpleDateFormat currentDate1 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                        String today = currentDate1.format(new Date());
                        if (recordDate.equals(today)) {
                            OverviewScreen.tvMeasurementDateWeight.setText(recordDate);
                            if (OverviewScreen.getCurrentScreen() == 0)
                                OverviewScreen.tvMeasurementDateWeight.setVisibility(View.VISIBLE);
                        } else {
                            OverviewScreen.tvMeasurementDateWeight.setVisibility(View.INVISIBLE);
                        }
                    } catch (ParseException e) {
                        // On a parse failure the date label keeps its previous text and
                        // visibility, and recordDate keeps the raw text.
                        Log.e(TAG, "setInitialData()", e);
                        log.error("setInitialData() - ", e);
                    }
                } else {
                    OverviewScreen.tvMeasurementDateWeight.setVisibility(View.INVISIBLE);
                }
                tvOverviewValueSleep.setText(Utilities.convertMinutesIntoTime(lastDay.getTotalSleep(), false));
                tvDeepSleepValueSleep.setText(Utilities.convertMinutesIntoTime(lastDay.getTotalSleep(), false));

                // The percentage is computed in double and truncated by the int cast. 420 against
                // a goal of 480 gives 87.5, shown as 87%. 540 against 480 gives 112.5, shown as
                // 112%, with the arc filled to 100.
                int achieve = (int) ((lastDay.getTotalSleep() * 100.0) / lastDay.getGoalSleep());
                this.achieved = achieve;
                tvAchievedValueSleep.setText(achieve + "%");
                // the arc cannot show more than 100 percent
                if (achieve > 100) {
                    achieve = 100;
                }
                tvTargetValueSleep.setText(Utilities.convertMinutesIntoTime(lastDay.getGoalSleep(), false));
                tvDeepSleepValueSleep.setText(Utilities.convertMinutesIntoTime(lastDay.getDeepSleep(), false));
                tvLightSleepValueSleep.setText(Utilities.convertMinutesIntoTime(lastDay.getLightSleep(), false));
                tvAwakeValueSleep.setText(Utilities.convertMinutesIntoTime(lastDay.getAwake(), false));
                OverviewScreen.fillArcSleep(achieve);

                // The second record feeds only the last-day field, with its deep sleep value.
                SleepMeasurements today = mSleepMeasurements.get(1);
                tvLastDayValueSleep.setText(Utilities.convertMinutesIntoTime(today.getDeepSleep(), false));

            } else if (mSleepMeasurements.size() == 1) {
                SleepMeasurements today = mSleepMeasurements.get(0);
                recordDate = today.getDate();
                if (!recordDate.equals("")) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date convertedDate;
                    try {
                        convertedDate = formatter.parse(recordDate);
                        SimpleDateFormat visibleDate = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                        recordDate = visibleDate.format(convertedDate);
                    } catch (ParseException e) {
                        Log.e(TAG, "setInitialData()", e);
                        log.error("setInitialData() - ", e);
                    }
                } else {
                    OverviewScreen.tvMeasurementDateWeight.setVisibility(View.INVISIBLE);
                }
                // Today's date uses the same pattern, so the check below is a plain string match.
                // Only a record whose reformatted date equals today's text fills the gauge.
                SimpleDateFormat currentDate = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String today1 = currentDate.format(new Date());

                if (recordDate.equals(today1)) {

                    tvOverviewValueSleep.setText(Utilities.convertMinutesIntoTime(today.getTotalSleep(), false));
                    tvDeepSleepValueSleep.setText(Utilities.convertMinutesIntoTime(today.getTotalSleep(), false));
                    // The same truncated percentage as in the two-record case: 420 of 480 shows
                    // 87%.
                    int achieve = (int) ((today.getTotalSleep() * 100.0) / today.getGoalSleep());
                    this.achieved = achieve;
                    tvAchievedValueSleep.setText(achieve + "%");
                    // the arc cannot show more than 100 percent
                    if (achieve > 100) {
                        achieve = 100;
                    }
                    tvTargetValueSleep.setText(Utilities.convertMinutesIntoTime(today.getGoalSleep(), false));

                    tvDeepSleepValueSleep.setText(Utilities.convertMinutesIntoTime(today.getDeepSleep(), false));
                    tvLightSleepValueSleep.setText(Utilities.convertMinutesIntoTime(today.getLightSleep(), false));
                    tvAwakeValueSleep.setText(Utilities.convertMinutesIntoTime(today.getAwake(), false));
                    OverviewScreen.fillArcSleep(achieve);
                    // With a single record from today, there is no earlier value for the last-day
                    // field.
                    tvLastDayValueSleep.setText("-");
                    // The shared label gets the record's date but becomes visible only when
                    // OverviewScreen's current screen is 0.
                    OverviewScreen.tvMeasurementDateWeight.setText(recordDate);
                    OverviewScreen.tvMeasurementTime.setText("");
                    OverviewScreen.tvMeasurementTime.setVisibility(View.INVISIBLE);
                    if (OverviewScreen.getCurrentScreen() == 0)
                        OverviewScreen.tvMeasurementDateWeight.setVisibility(View.VISIBLE);
                } else {

                    // A single record from another day does not fill the gauge; its deep value
                    // goes to the last-day field instead.
                    tvOverviewValueSleep.setText("-");
                    tvDeepSleepValueSleep.setText("-");
                    resetTextAfterTargetChange();
                    tvDeepSleepValueSleep.setText("-");
                    tvLightSleepValueSleep.setText("-");
                    tvAwakeValueSleep.setText("-");
                    tvAchievedValueSleep.setText("-");
                    OverviewScreen.fillArcSleep(0);
                    this.achieved = 0;
                    tvLastDayValueSleep.setText(Utilities.convertMinutesIntoTime(today.getDeepSleep(), false));

                    OverviewScreen.tvMeasurementDateWeight.setText("");
                    OverviewScreen.tvMeasurementDateWeight.setVisibility(View.INVISIBLE);
                    OverviewScreen.tvMeasurementTime.setText("");
                    OverviewScreen.tvMeasurementTime.setVisibility(View.INVISIBLE);

                }
            } else {

                // Covers an empty list and any size other than one or two.
                tvOverviewValueSleep.setText("-");
                tvDeepSleepValueSleep.setText("-");
                resetTextAfterTargetChange();
                tvDeepSleepValueSleep.setText("-");
                tvLightSleepValueSleep.setText("-");
                tvAwakeValueSleep.setText("-");
                tvAchievedValueSleep.setText("-");
                OverviewScreen.fillArcSleep(0);
                this.achieved = 0;
                tvLastDayValueSleep.setText("-");

                OverviewScreen.tvMeasurementDateWeight.setText("");
                OverviewScreen.tvMeasurementDateWeight.setVisibility(View.INVISIBLE);
                OverviewScreen.tvMeasurementTime.setText("");
                OverviewScreen.tvMeasurementTime.setVisibility(View.INVISIBLE);
            }
        } else {

            // With a null result, resetTextAfterTargetChange fills the target field from the goal
            // in the current user's activity sensor settings.
            tvOverviewValueSleep.setText("-");
            tvAchievedValueSleep.setText("-");
            resetTextAfterTargetChange();
            tvDeepSleepValueSleep.setText("-");
            tvLightSleepValueSleep.setText("-");
            tvAwakeValueSleep.setText("-");
            tvLastDayValueSleep.setText("-");
            OverviewScreen.fillArcSleep(0);
            this.achieved = 0;
            OverviewScreen.tvMeasurementDateWeight.setText("");
            OverviewScreen.tvMeasurementDateWeight.setVisibility(View.INVISIBLE);
            OverviewScreen.tvMeasurementTime.setText("");
            OverviewScreen.tvMeasurementTime.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes the target only while mSleepMeasurements is null; once records are loaded,
     * setSleepData sets the target from the record's goal instead.
     */
    private void resetTextAfterTargetChange() {
        if (mSleepMeasurements == null) {
            tvTargetValueSleep.setText(Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), false));
        }

    }

    /**
     * The reload is posted to the main thread because setSleepData touches views. Clearing the
     * flag keeps onResume from loading the same update again.
     */
    @Subscribe
    public void onUpdateGauge(UpdateSleepGuageEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setInitialData();
                Constants.UPDATE_SLEEP_GUAGE = false;
            }
        });
    }

    /**
     * Rotates the number formats and reapplies labels on the main thread, the same steps onResume
     * takes after a language or date-format change.
     */
    @Subscribe
    public void onUpdateGaugeHeader(UpdateGuageHeaderEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initDecimalFormat(false);
                updateView();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events posted while paused do not reach this fragment; onResume relies on the static
        // flags in Constants instead.
        BleApi.getNotificationInstance().unregister(this);
    }

    /**
     * Returns the uncapped percentage from the last setSleepData call. For example, it returns 112
     * even though the arc stops at 100, and 0 when the values were blanked.
     */
    public int getAchieved() {
        return achieved;
    }

    public void reloadGauge() {

    }
}
