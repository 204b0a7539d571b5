package com.cydezo.healthcoach.overview;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.cydezo.healthcoach.helper.ItemTouchHelperAdapter;

public class OverviewScreenNew extends Fragment
{
    private POMeasurements poMeasurements;
    private TemperatureMeasurements tmMeasurements;
    private double getusertemp;
    private String activityDate;
    private String sleepDate;
    private String tempretureDate,tempretureTime;

    private String pulseDate;
    private String pulseTime;

    /**
     * These holders are static, so every instance of this fragment shares them. Each set...Details
     * method writes into whatever holder these fields currently point to.
     */
    private static DataListAdapter.ActivityViewHolder activityViewHolder;
    private static DataListAdapter.SleepViewHolder sleepViewHolder;
    private static DataListAdapter.PulseViewHolder pulseViewHolder;
    private static DataListAdapter.TempretureViewHolder tempretureViewHolder;

    /*
     * Fills the activity, sleep, pulse and temperature cards of the overview list with the
     * latest measurement, or with default values when no measurement exists.
     */
    private class DataListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

       /**
        * setActivitySensorLastMeasurement runs first because it is what fills activityDate before
        * the check below. A null or empty date selects the default look.
        */
       public void setActivityDetails() {
           setActivitySensorLastMeasurement();
            if (activityDate == null || activityDate.equals("")) {
                setDefaultValueForActivity();
            } else {
                activityViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_activity));
                activityViewHolder.ivModule.setImageResource(R.drawable.ico_activity_whi);
                activityViewHolder.lblActivity.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Activity));

                activityViewHolder.lblActivitytv.setVisibility(View.VISIBLE);
                activityViewHolder.activitylbl.setVisibility(View.GONE);
                activityViewHolder.lblActivity.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));

                String steps = getTotalSteps();
                activityViewHolder.lblActivityData.setVisibility(View.VISIBLE);
                // Only a steps text of exactly "0" is shown as "--"; any other text is shown
                // unchanged.
                activityViewHolder.lblActivityData.setText(steps.equals("0") ? "--" : steps);
                activityViewHolder.lblActivityData.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                activityViewHolder.view.setVisibility(View.VISIBLE);
                activityViewHolder.lblMetricData.setVisibility(View.VISIBLE);
                // The distance is passed on as a double to GewichtCalculations.getCulturedNo, and
                // its result is shown as text.
                activityViewHolder.lblMetricData.setText(String.valueOf(GewichtCalculations
                        .getCulturedNo(getActivity(), getTotalDistance().doubleValue())));
                activityViewHolder.lblMetricData.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));

                activityViewHolder.lblActivitySteps.setVisibility(View.VISIBLE);

                activityViewHolder.lblActivitySteps.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Steps));
                activityViewHolder.lblActivitySteps.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));

                activityViewHolder.lblMatricSteps.setVisibility(View.VISIBLE);
                // Any METRIC_FORMAT other than Constants.METRIC gives the mile label.
                activityViewHolder.lblMatricSteps.setText(getResources().getString(Constants.METRIC_FORMAT.equals
                        (Constants.METRIC) ? com.obbetia.connect.healthmanager.core.R.string.lbl_Route_km : com.obbetia.connect.healthmanager.core.R.string.lbl_Route_mile));
                activityViewHolder.lblMatricSteps.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                activityViewHolder.lblActivityMeasurementDate.setText(activityDate);
            }
        }

        /**
         * In the default look the title is dimmed, the value and unit views are hidden,
         * activitylbl is shown and the date is cleared. The text colours of the hidden views are
         * still set to white.
         */
        private void setDefaultValueForActivity() {
            activityViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_activity));
            activityViewHolder.ivModule.setImageResource(R.drawable.ico_activity_whi);
            activityViewHolder.lblActivity.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Activity));
            activityViewHolder.lblActivity.setTextColor(getResources().getColor(R.color.initial_screen_disable_module_font_color));
            activityViewHolder.lblActivityData.setVisibility(View.GONE);
            activityViewHolder.lblActivitytv.setVisibility(View.GONE);
            activityViewHolder.activitylbl.setVisibility(View.VISIBLE);
            activityViewHolder.lblActivityData.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            activityViewHolder.lblMetricData.setVisibility(View.GONE);
            activityViewHolder.lblMetricData.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            activityViewHolder.view.setVisibility(View.GONE);
            activityViewHolder.lblActivitySteps.setVisibility(View.GONE);
            activityViewHolder.lblActivitySteps.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            activityViewHolder.lblMatricSteps.setVisibility(View.GONE);
            activityViewHolder.lblMatricSteps.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            // Clearing the date keeps an earlier measurement's date from staying visible on the
            // default card.
            activityViewHolder.lblActivityMeasurementDate.setText("");
        }


        /**
         * This follows the same order as the activity card: the last measurement is loaded first,
         * then an empty sleepDate selects the default look. Hours and minutes come from separate
         * getters and are shown in separate views.
         */
        public void setSleepDetails() {
            setSleepLastMeasurement();
            if (sleepDate == null || sleepDate.equals("")) {
                setDefaultValueForSleep();
            } else {

                sleepViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_sleep));
                sleepViewHolder.ivModule.setImageResource(R.drawable.ico_sleep_whi);
                sleepViewHolder.lblSleep.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblSleep));
                sleepViewHolder.lblSleep.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));

                sleepViewHolder.lblSleeptv.setVisibility(View.VISIBLE);
                sleepViewHolder.sleeplbl.setVisibility(View.GONE);

                String totalSleep = getTotalSleep();
                String min = getTotalMin();

                sleepViewHolder.lblSleepData.setVisibility(View.VISIBLE);
                sleepViewHolder.tvSleepDataMin.setVisibility(View.VISIBLE);
                // An empty text or "0" becomes a single "-" for both hours and minutes, while the
                // activity card uses "--".
                sleepViewHolder.lblSleepData.setText(TextUtils.isEmpty(totalSleep) || totalSleep.equals("0") ? "-" : totalSleep);
                sleepViewHolder.tvSleepDataMin.setText(TextUtils.isEmpty(min) || min.equals("0") ? "-" : min);
                sleepViewHolder.lblSleepData.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                sleepViewHolder.tvSleepDataMin.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));

                sleepViewHolder.lblTotalSleep.setVisibility(View.VISIBLE);
                sleepViewHolder.tvTotalSleepMin.setVisibility(View.VISIBLE);

                sleepViewHolder.lblTotalSleep.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Time_hours));
                sleepViewHolder.tvTotalSleepMin.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Time_Min));
                sleepViewHolder.lblTotalSleep.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                sleepViewHolder.tvTotalSleepMin.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                sleepViewHolder.lblSleepMeasurementDate.setText(sleepDate);
            }
        }

        /**
         * Unlike the activity default, the sleep title stays white rather than dimmed; only the
         * value views are hidden and sleeplbl is shown.
         */
        private void setDefaultValueForSleep() {
            sleepViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_sleep));
            sleepViewHolder.ivModule.setImageResource(R.drawable.ico_sleep_whi);
            sleepViewHolder.lblSleep.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblSleep));
            sleepViewHolder.lblSleep.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));

            sleepViewHolder.lblSleeptv.setVisibility(View.GONE);
            sleepViewHolder.sleeplbl.setVisibility(View.VISIBLE);

            sleepViewHolder.lblSleepData.setVisibility(View.GONE);
            sleepViewHolder.tvSleepDataMin.setVisibility(View.GONE);
            sleepViewHolder.lblSleepData.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            sleepViewHolder.tvSleepDataMin.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            sleepViewHolder.lblTotalSleep.setVisibility(View.GONE);
            sleepViewHolder.tvTotalSleepMin.setVisibility(View.GONE);

            sleepViewHolder.lblTotalSleep.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            sleepViewHolder.tvTotalSleepMin.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            // Clearing the date keeps an earlier measurement's date from staying visible on the
            // default card.
            sleepViewHolder.lblSleepMeasurementDate.setText("");
        }
        /**
         * The pulse card has three states. If the date or the time is null or empty, it shows the
         * default look. If both are set and a measurement object exists, it shows the real values.
         * If both are set but there is no measurement object, it shows the active colours with "-"
         * and blank date and time.
         */
        public void setPulseDetails() {
            setPulseLastMeasurement();
            // Both date and time must be non-empty; either one missing selects the default look.
            if (pulseDate == null || pulseDate.equals("") || pulseTime == null || pulseTime.equals("")) {
                setDefaultValueForPulse();
            } else if (poMeasurements != null) {
                pulseViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_pulse));
                pulseViewHolder.ivModule.setImageResource(R.drawable.ico_heart_pulseox_whi);
                pulseViewHolder.lblPulse.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DeviceSelection_Lbl_PO60));
                pulseViewHolder.lblPulse.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                pulseViewHolder.lblPulsetv.setVisibility(View.VISIBLE);
                pulseViewHolder.pulselbl.setVisibility(View.GONE);
                // The value is turned into text by joining it with an empty string. Only a text of
                // exactly "0" is replaced by "-".
                String spo2Value = poMeasurements.getSPO2AvgVal() + "";
                pulseViewHolder.lblSPo2value.setVisibility(View.VISIBLE);
                pulseViewHolder.lblSPo2value.setText(spo2Value.equals("0") ? "-" : spo2Value);
                pulseViewHolder.lblSPo2value.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));

                poMeasurements.getPulseAvgVal();
                pulseViewHolder.lblSPo2valueUnitSys.setVisibility(View.VISIBLE);
                pulseViewHolder.lblSPo2valueUnitSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                pulseViewHolder.lblPulseMeasurementDate.setText(pulseDate);
                pulseViewHolder.lblPulseMeasurementTime.setText(pulseTime);
            } else {
                pulseViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_pulse));
                pulseViewHolder.ivModule.setImageResource(R.drawable.ico_heart_pulseox_whi);
                pulseViewHolder.lblPulse.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DeviceSelection_Lbl_PO60));
                pulseViewHolder.lblPulse.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                pulseViewHolder.lblPulsetv.setVisibility(View.VISIBLE);
                pulseViewHolder.pulselbl.setVisibility(View.GONE);
                pulseViewHolder.lblSPo2value.setText("-");
                pulseViewHolder.lblSPo2value.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                pulseViewHolder.lblSPo2valueUnitSys.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.percentage));
                pulseViewHolder.lblSPo2valueUnitSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                // Clearing the date and time keeps an earlier measurement's values from staying
                // visible.
                pulseViewHolder.lblPulseMeasurementDate.setText("");
                pulseViewHolder.lblPulseMeasurementTime.setText("");

            }

        }
        /**
         * The same three states as the pulse card, keyed on tempretureDate and tmMeasurements.
         * Only the date is checked here; the time is not.
         */
        public void setTemperatureDetails() {
            setTempretureLastMeasurement();
            if (tempretureDate == null || tempretureDate.equals("")) {
                setDefaultValueForTemperature();
            } else if (tmMeasurements != null) {
                Log.d("tmMeasurements", "" + tmMeasurements.toString());
                Log.d("tmMeasurements", "" + tmMeasurements.getFahrenheit());
                Log.d("tmMeasurements", "" + tmMeasurements.getComment());

                tempretureViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_temp));
                tempretureViewHolder.ivModule.setImageResource(R.drawable.ico_temp_whi);
                tempretureViewHolder.tvTempvalue.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                tempretureViewHolder.lblTempreture.setVisibility(View.VISIBLE);
                tempretureViewHolder.templbl.setVisibility(View.GONE);
                tempretureViewHolder.tvTempvalue.setVisibility(View.VISIBLE);

                if (Constants.TEMPERATURE_FORMAT.equalsIgnoreCase(getResources().getString(R.string.Settings_Temperature_Celsius))) {
                    // Rounds to one decimal place: for example, 36.66 × 10 = 366.6, which
                    // Math.round turns into 367, and 367 / 10.0 gives 36.7. Dividing by 10.0
                    // rather than 10 keeps the decimal, because Math.round returns a long.
                    double tempCeslius = (Math.round(tmMeasurements.getCelsius() * 10.0) / 10.0);
                    String measuredTemp = "" + tempCeslius;
                    tempretureViewHolder.tvTempvalue.setText(measuredTemp);
                } else {
                    double tempFahrenheit = (Math.round(tmMeasurements.getFahrenheit() * 10.0) / 10.0);
                    String measuredTemp = "" + tempFahrenheit;
                    tempretureViewHolder.tvTempvalue.setText(measuredTemp);
                }

                // The value shown follows METRIC_FORMAT: Celsius when it equals Constants.METRIC,
                // Fahrenheit otherwise. The unit label below uses the same test, so the number and
                // its unit always agree.
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    tempretureViewHolder.tvTempvalue.setText(GewichtCalculations.getCulturedTemp(getActivity(), (Math.round(tmMeasurements
                            .getCelsius() * 10.0) / 10.0)));
                    double celssius = Double.parseDouble(GewichtCalculations.getCulturedTemp(getActivity(), (getusertemp)).replace(",", "."));
                } else {

                    tempretureViewHolder.tvTempvalue.setText(GewichtCalculations.getCulturedTemp(getActivity()
                            , Math.round((tmMeasurements.getFahrenheit()) * 10.0) / 10.0));
                }

                // This must use the same condition as the value block above, or the card would
                // show a Celsius number with a Fahrenheit label, or the reverse.
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    tempretureViewHolder.lblSPo2valueUnitSys.setText(R.string.Temperature_celsius);
                } else {
                    tempretureViewHolder.lblSPo2valueUnitSys.setText(R.string.Temperature_fahrenheit);
                }
                tempretureViewHolder.lblSPo2valueUnitSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                tempretureViewHolder.lblSPo2valueUnitSys.setVisibility(View.VISIBLE);
                tempretureViewHolder.tvTempratureMeasurementDateTime.setText(tempretureDate);
                tempretureViewHolder.tvTempratureMeasurementTime.setText(tempretureTime);

            } else {
                tempretureViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_temp));
                tempretureViewHolder.ivModule.setImageResource(R.drawable.ico_temp_whi);
                tempretureViewHolder.tvTempvalue.setTextColor(getResources().getColor(R.color.initial_screen_disable_module_font_color));
                tempretureViewHolder.tvTempvalue.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                tempretureViewHolder.lblTempreture.setVisibility(View.VISIBLE);
                tempretureViewHolder.templbl.setVisibility(View.GONE);
                tempretureViewHolder.lblSPo2valueUnitSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                tempretureViewHolder.tvTempratureMeasurementDateTime.setText("");
                tempretureViewHolder.tvTempratureMeasurementTime.setText("");

            }
        }

    }

}
