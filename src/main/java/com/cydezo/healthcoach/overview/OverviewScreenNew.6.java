package com.cydezo.healthcoach.overview;

import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.healthcoach.helper.ItemTouchHelperAdapter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OverviewScreenNew extends Fragment {
    /**
     * Formatted date and time of the latest weight and blood pressure readings. A null or blank
     * date means there is no reading.
     */
    private String weightDate,weightTime,bloodDate,bloodTime;
    /**
     * These holders are static, so all instances of this fragment share them. Every method below
     * writes to them without a null check, so they must be assigned before any of these methods is
     * called.
     */
    private static DataListAdapter.WeightViewHolder weightViewHolder;
    private static DataListAdapter.BloodpressureViewHolder bloodpressureViewHolder;
    private static DataListAdapter.PulseViewHolder pulseViewHolder;
    private static DataListAdapter.TempretureViewHolder tempretureViewHolder;
    private static DataListAdapter.WaterViewHolder waterViewHolder;

    /**
     * Writes directly to the shared static holders rather than to a holder passed in, so each
     * method affects whichever card was last stored for its module.
     */
    private class DataListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
        private ArrayList<DeviceClassHFY> data = new ArrayList<>();

        /**
         * Puts the weight card back into its empty state. Every view that setWeightDetails changes
         * is reset here, so a card that showed a reading does not keep stale values. The module
         * label gets the disabled font colour and the date and time are cleared.
         */
        private void setDefaultValueForWeight() {
            weightViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_weight));
            weightViewHolder.ivModule.setImageResource(R.drawable.ico_scale_whi);
            weightViewHolder.lblWeight.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DeviceSelection_Lbl_scale));
            weightViewHolder.lblWeighttv.setVisibility(View.GONE);
            weightViewHolder.weightlbl.setVisibility(View.VISIBLE);
            weightViewHolder.lblWeight.setTextColor(getResources().getColor(R.color.initial_screen_disable_module_font_color));
            weightViewHolder.lblWeightData.setVisibility(View.GONE);
            weightViewHolder.lblWeightData.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            weightViewHolder.lblWeightDataUnit.setVisibility(View.GONE);
            weightViewHolder.lblWeightDataUnit.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            weightViewHolder.lblWeightMeasurementDateTime.setText("");
            weightViewHolder.lblWeightMeasurementTime.setText("");
        }

        /**
         * Empty state for the blood pressure card: the values, divider and systolic unit are
         * hidden and the date and time are cleared. The diastolic unit and the sys/dia labels keep
         * their text in white.
         */
        private void setDefaultValueForBloodPressure() {
            bloodpressureViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_bloodpressure));
            bloodpressureViewHolder.ivModule.setImageResource(R.drawable.ico_heart_whi);
            bloodpressureViewHolder.lblBloodpressure.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_BP));
            bloodpressureViewHolder.lblBloodpressure.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            bloodpressureViewHolder.lblBloodpressuretv.setVisibility(View.GONE);
            bloodpressureViewHolder.bplbl.setVisibility(View.VISIBLE);
            bloodpressureViewHolder.lblBloodpressureDataSys.setVisibility(View.GONE);
            bloodpressureViewHolder.lblBloodpressureDataSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            bloodpressureViewHolder.viewbp.setVisibility(View.GONE);
            bloodpressureViewHolder.lblBloodpressureDataDia.setVisibility(View.GONE);
            bloodpressureViewHolder.lblBloodpressureDataDia.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            bloodpressureViewHolder.lblBloodpressureDataUnitSys.setVisibility(View.GONE);
            bloodpressureViewHolder.lblBloodpressureDataUnitSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            bloodpressureViewHolder.lblBloodpressureDataUnitDia.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.mmhg));
            bloodpressureViewHolder.lblBloodpressureDataUnitDia.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            bloodpressureViewHolder.lblSys.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.sys));
            bloodpressureViewHolder.lblSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            bloodpressureViewHolder.lblDia.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.dia));
            bloodpressureViewHolder.lblDia.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            bloodpressureViewHolder.lblBloodpressureMeasurementDateTime.setText("");
            bloodpressureViewHolder.lblBloodpressureMeasurementTime.setText("");
        }

        /**
         * Empty water card: the add button and glass count are visible and the date label shows
         * today's date, since water is entered by hand rather than measured.
         */
        private void setDefaultValueForWater() {
            waterViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_water));
            waterViewHolder.ivModule.setImageResource(R.drawable.ico_water_whi);
            waterViewHolder.lblWater.setTextColor(getResources().getColor(R.color.initial_screen_disable_module_font_color));
            waterViewHolder.lblGlassConsume.setVisibility(View.VISIBLE);
            waterViewHolder.lblGlassConsume.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            waterViewHolder.lblWater.setVisibility(View.VISIBLE);
            waterViewHolder.lblWatervalueUnitSys.setVisibility(View.VISIBLE);
            waterViewHolder.waterlbl.setVisibility(View.GONE);
            waterViewHolder.imgAddWaterMeasurment.setVisibility(View.VISIBLE);
            waterViewHolder.imgAddWaterMeasurment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    insertorUpdateWateRrecord();
                }
            });
            // Show today's date in the display date format
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String inputText;
            Date date = null;
            try {
                inputText = stringFromDate(new Date(), false);
                // Today's date goes through stringFromDate, is parsed back with the pattern
                // "yyyy-MM-dd" and is then re-formatted with Constants.DATE_FORMAT. Parsing only
                // works while stringFromDate(date, false) returns that pattern.
                date = inputFormat.parse(inputText);
                SimpleDateFormat outputFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String outputText = outputFormat.format(date);
                waterViewHolder.lblWaterMeasurementDate.setText(outputText);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        /**
         * Variant used when the water category is hidden: the same views are set as in
         * setDefaultValueForWater but hidden. The click listener and today's date are still set,
         * so the card is ready if those views are shown again.
         */
        private void setDefaultValueForWaterForHidecategory() {
            waterViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_water));
            waterViewHolder.ivModule.setImageResource(R.drawable.ico_water_whi);
            waterViewHolder.lblWater.setTextColor(getResources().getColor(R.color.initial_screen_disable_module_font_color));
            waterViewHolder.lblGlassConsume.setVisibility(View.GONE);
            waterViewHolder.lblGlassConsume.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            waterViewHolder.lblWater.setVisibility(View.GONE);
            waterViewHolder.waterlbl.setVisibility(View.VISIBLE);
            waterViewHolder.lblWatervalueUnitSys.setVisibility(View.GONE);
            waterViewHolder.imgAddWaterMeasurment.setVisibility(View.GONE);
            waterViewHolder.lblWaterMeasurementDate.setVisibility(View.GONE);
            waterViewHolder.imgAddWaterMeasurment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    insertorUpdateWateRrecord();
                }
            });
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String inputText;
            Date date = null;
            try {
                inputText = stringFromDate(new Date(), false);
                // Same round trip as in setDefaultValueForWater. If this parse fails, the hidden
                // date label keeps its old text.
                date = inputFormat.parse(inputText);
                SimpleDateFormat outputFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String outputText = outputFormat.format(date);
                waterViewHolder.lblWaterMeasurementDate.setText(outputText);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }



        /**
         * Empty temperature card: the value and unit are hidden, the placeholder label is shown
         * and the date and time are cleared.
         */
        private void setDefaultValueForTemperature() {
            tempretureViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_temp));
            tempretureViewHolder.ivModule.setImageResource(R.drawable.ico_temp_whi);
            tempretureViewHolder.lblTempreture.setTextColor(getResources().getColor(R.color.initial_screen_disable_module_font_color));
            tempretureViewHolder.tvTempvalue.setVisibility(View.GONE);
            tempretureViewHolder.tvTempvalue.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            tempretureViewHolder.lblTempreture.setVisibility(View.GONE);
            tempretureViewHolder.templbl.setVisibility(View.VISIBLE);
            tempretureViewHolder.lblSPo2valueUnitSys.setVisibility(View.GONE);
            tempretureViewHolder.lblSPo2valueUnitSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            tempretureViewHolder.tvTempratureMeasurementDateTime.setText("");
            tempretureViewHolder.tvTempratureMeasurementTime.setText("");
        }
        /**
         * Empty pulse card: the SpO2 value and unit are hidden, the placeholder label is shown and
         * the date and time are cleared.
         */
        private void setDefaultValueForPulse() {
            pulseViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_pulse));
            pulseViewHolder.ivModule.setImageResource(R.drawable.ico_heart_pulseox_whi);
            pulseViewHolder.lblPulse.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DeviceSelection_Lbl_PO60));
            pulseViewHolder.lblPulse.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            pulseViewHolder.lblSPo2value.setVisibility(View.GONE);
            pulseViewHolder.lblSPo2value.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            pulseViewHolder.lblPulsetv.setVisibility(View.GONE);
            pulseViewHolder.pulselbl.setVisibility(View.VISIBLE);
            pulseViewHolder.lblSPo2valueUnitSys.setVisibility(View.GONE);
            pulseViewHolder.lblSPo2valueUnitSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            pulseViewHolder.lblPulseMeasurementDate.setText("");
            pulseViewHolder.lblPulseMeasurementTime.setText("");
        }

        /**
         * Copies the entries into this adapter's own list, replacing its previous contents. Later
         * changes to the caller's list are not seen here.
         */
        protected void setData(ArrayList<DeviceClassHFY> data) {
            this.data.clear();
            this.data.addAll(data);
        }

        /**
         * Shows the latest weight reading when weightDate is set, otherwise falls back to the
         * empty card.
         */
        public void setWeightDetails() {
            String date = weightDate;
            String time = weightTime;
            // A null date and a blank or whitespace-only date both lead to the default card. The
            // time is shown only when the date is present.
            if (date != null) {
                if (!date.trim().equals("")) {
                    weightViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_weight));
                    weightViewHolder.ivModule.setImageResource(R.drawable.ico_scale_whi);
                    weightViewHolder.lblWeight.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DeviceSelection_Lbl_scale));
                    weightViewHolder.lblWeight.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    weightViewHolder.lblWeighttv.setVisibility(View.VISIBLE);
                    weightViewHolder.weightlbl.setVisibility(View.GONE);
                    weightViewHolder.lblWeightData.setVisibility(View.VISIBLE);
                    double calWeight = getWeightData().doubleValue();
                    // The number is formatted via GewichtCalculations.getCulturedNo with the
                    // activity as context, so this needs the fragment to be attached.
                    weightViewHolder.lblWeightData.setText(String.valueOf(GewichtCalculations.getCulturedNo(getActivity(), calWeight)));
                    weightViewHolder.lblWeightData.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    weightViewHolder.lblWeightDataUnit.setVisibility(View.VISIBLE);
                    // Chooses kg when Constants.METRIC_FORMAT equals Constants.METRIC, otherwise
                    // lb. Only the label is chosen here; the number comes from getWeightData
                    // unchanged.
                    weightViewHolder.lblWeightDataUnit.setText(getResources().getString(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? com.obbetia.connect.healthmanager.core.R.string.Unit_Kg : com.obbetia.connect.healthmanager.core.R.string.Unit_lb));
                    weightViewHolder.lblWeightDataUnit.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    weightViewHolder.lblWeightMeasurementDateTime.setText(date);
                    weightViewHolder.lblWeightMeasurementTime.setText(time);
                } else {
                    setDefaultValueForWeight();
                }
            }
            else {
                setDefaultValueForWeight();
            }
        }

        /**
         * Shows the latest systolic and diastolic readings with mmHg units when bloodDate is set,
         * otherwise falls back to the empty card.
         */
        public void setBloodPressureDetails() {
            String date = bloodDate;
            String time = bloodTime;
            // Same null and blank rule as for weight. Without a date the readings are not fetched
            // at all.
            if (date != null) {
                if (!date.trim().equals("")) {
                    bloodpressureViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_bloodpressure));
                    bloodpressureViewHolder.ivModule.setImageResource(R.drawable.ico_heart_whi);
                    // The placeholder label is hidden before the value views are shown, so the two
                    // never appear together.
                    bloodpressureViewHolder.bplbl.setVisibility(View.GONE);
                    bloodpressureViewHolder.lblBloodpressure.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_BP));
                    bloodpressureViewHolder.lblBloodpressure.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    bloodpressureViewHolder.lblBloodpressuretv.setVisibility(View.VISIBLE);
                    String value = String.valueOf(getSystolicValueBP());
                    bloodpressureViewHolder.lblBloodpressureDataSys.setVisibility(View.VISIBLE);
                    // A systolic value whose text is exactly "0" is shown as "-" instead of a
                    // number. The check compares the string form, so only that exact text triggers
                    // it.
                    bloodpressureViewHolder.lblBloodpressureDataSys.setText(value.equals("0") ? "-" : value);
                    bloodpressureViewHolder.lblBloodpressureDataSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    bloodpressureViewHolder.viewbp.setVisibility(View.VISIBLE);
                    String diastolic = String.valueOf(getDiastolicValueBP());
                    bloodpressureViewHolder.lblBloodpressureDataDia.setVisibility(View.VISIBLE);
                    // Same rule for the diastolic value: text "0" becomes "-", anything else is
                    // shown as it is.
                    bloodpressureViewHolder.lblBloodpressureDataDia.setText(diastolic.equals("0") ? "-" : diastolic);
                    bloodpressureViewHolder.lblBloodpressureDataDia.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    bloodpressureViewHolder.lblBloodpressureDataUnitSys.setVisibility(View.VISIBLE);
                    bloodpressureViewHolder.lblBloodpressureDataUnitSys.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.mmhg));
                    bloodpressureViewHolder.lblBloodpressureDataUnitSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    bloodpressureViewHolder.lblBloodpressureDataUnitDia.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.mmhg));
                    bloodpressureViewHolder.lblBloodpressureDataUnitDia.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    bloodpressureViewHolder.lblSys.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.sys));
                    bloodpressureViewHolder.lblSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    bloodpressureViewHolder.lblDia.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.dia));
                    bloodpressureViewHolder.lblDia.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    bloodpressureViewHolder.lblBloodpressureMeasurementDateTime.setText(date);
                    bloodpressureViewHolder.lblBloodpressureMeasurementTime.setText(time);
                } else {
                    setDefaultValueForBloodPressure();
                }
            }
            else {
                setDefaultValueForBloodPressure();
            }
        }

    }

}
