package com.cydezo.healthcoach.overview;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.core.json.GaugeMultiRange;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.healthcoach.widget.CustomGauge;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Overview fragment that shows one temperature measurement on a CustomGauge. The arrow images step
 * through dataList.
 */
public class TemperatureFragmentNew extends BaseGraphFragment implements View.OnClickListener {

    private static final String TAG;
    private LinearLayout mOverviewLayout;
    private CustomGauge gauge1;
    private List<Integer> mStepsColorList;

    private ImageView imgLeftArrow;
    private ImageView imgRightArrow;
    private TextView tvTempHeaderValue;
    private TextView tvTempMeasurementDate;
    private TextView tvTempMeasurementTime;
    private TextView txtHeaderValueType;
    TextView txtOverviewMesurmentType;
    private RelativeLayout linMeasurmentDateLay;
    ArrayList<TemperatureMeasurements> dataList;
    private int currentPosition;
    private int noOfMeasurements;

    /**
     * Shows the measurement at position in dataList on the gauge and in the header. An empty list,
     * an out-of-range position or a null entry switches to the no-data view instead.
     */
    private void setInitialData(int position) {
        Log.d(TAG, "setInitialData"  + position);
        if (dataList == null || dataList.size() <= 0) {
            hideTextViewForNoData();
        } else {
            if (position < 0 || position > dataList.size() - 1) {
                hideTextViewForNoData();
            } else {
                final TemperatureMeasurements temperatureMeasurementsModel = dataList.get(position);
                if (temperatureMeasurementsModel != null) {
                    Log.d(TAG,"setInitialData" + dataList.get(position));
                    // 1 = forehead, 2 = ear, 3 = object
                    if (temperatureMeasurementsModel.getMeasurementType() == 1 ||
                            temperatureMeasurementsModel.getMeasurementType() == 2) {
                        System.out.println("Hello Robin" + temperatureMeasurementsModel.getMeasurementType());
                        mStepsColorList = new ArrayList<>();
                        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_green_bp));
                        mStepsColorList.add(ContextCompat.getColor(getActivity(),
                                com.obbetia.connect.healthmanager.core.R.color.white));
                        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_pink_bp));
                        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.indicator_pink_bp));
                        gauge1 = ((CustomGauge) mOverviewLayout.findViewById(R.id.gauge1));
                        gauge1.setSteps(4);
                        gauge1.setIsRoundCorner(true);
                        gauge1.setStepsColorList(mStepsColorList);
                        // The weights 59 + 1 + 39 + 1 add up to this total of 100. The steps,
                        // colors, weights and ranges each have four entries, matched by index.
                        gauge1.setTotalWeight(100);
                        List<Integer> weightList = new ArrayList<>();
                        weightList.add(59);
                        weightList.add(1);
                        weightList.add(39);
                        weightList.add(1);
                        gauge1.setWeightList(weightList);
                        ArrayList<GaugeMultiRange> arrGaugeMultiRange = new ArrayList<>();
                        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                            gauge1.setStartValue(34.0);
                            gauge1.setEndValue(43.3);
                            gauge1.setValue(34.0);
                            // Normal range up to 37.9 and raised range from 38.0. Rounding to one
                            // decimal leaves no value between them. The one-weight white and pink
                            // segments get empty 0.0 ranges.
                            arrGaugeMultiRange.add(new GaugeMultiRange(34.0, 37.9));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                            arrGaugeMultiRange.add(new GaugeMultiRange(38.0, 43.2));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                        } else {
                            gauge1.setStartValue(90.0);
                            gauge1.setEndValue(109.4);
                            gauge1.setValue(90.0);
                            // With one-decimal rounding, 100.4 is the first value in the raised
                            // range.
                            arrGaugeMultiRange.add(new GaugeMultiRange(90.0, 100.3));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                            arrGaugeMultiRange.add(new GaugeMultiRange(100.31, 109.3));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                        }
                        gauge1.setArrGaugeMultiRange(arrGaugeMultiRange);
                        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                            // Rounds to one decimal before clamping and display, e.g. 37.46
                            // becomes 374.6, then 375, then 37.5.
                            double temperature = (double) Math.round(temperatureMeasurementsModel.getCelsius() * 10.0) / 10.0;
                            // Caps the value at the gauge end value so the needle stays on the
                            // arc. Values below the start value are not raised.
                            temperature = temperature > 43.3 ? 43.3 : temperature;
                            gauge1.setValue(temperature);
                            txtHeaderValueType.setText(R.string.Temperature_celsius);
                            tvTempHeaderValue.setText(GewichtCalculations.getCulturedTemp(getActivity(), temperature));
                        } else {
                            double temperature = (double) Math.round(temperatureMeasurementsModel.getFahrenheit() * 10.0) / 10.0;
                            temperature = temperature > 109.4 ? 109.4 : temperature;
                            gauge1.setValue(temperature);
                            txtHeaderValueType.setText(R.string.Temperature_fahrenheit);
                            tvTempHeaderValue.setText(GewichtCalculations.getCulturedTemp(getActivity(), temperature));
                        }
                    } else if (temperatureMeasurementsModel.getMeasurementType() == 3) {
                        System.out.println("Hello Robinson" + temperatureMeasurementsModel.getMeasurementType());
                        mStepsColorList = new ArrayList<>();
                        mStepsColorList.add(ContextCompat.getColor(getActivity(),
                                com.obbetia.connect.healthmanager.core.R.color.ilink_gray));
                        mStepsColorList.add(ContextCompat.getColor(getActivity(),
                                com.obbetia.connect.healthmanager.core.R.color.ilink_gray));
                        mStepsColorList.add(ContextCompat.getColor(getActivity(),
                                com.obbetia.connect.healthmanager.core.R.color.ilink_gray));
                        mStepsColorList.add(ContextCompat.getColor(getActivity(),
                                com.obbetia.connect.healthmanager.core.R.color.ilink_gray));
                        gauge1 = ((CustomGauge) mOverviewLayout.findViewById(R.id.gauge1));
                        gauge1.setSteps(4);
                        gauge1.setIsRoundCorner(true);
                        gauge1.setStepsColorList(mStepsColorList);
                        gauge1.setTotalWeight(100);
                        List<Integer> weightList = new ArrayList<>();
                        weightList.add(59);
                        weightList.add(1);
                        weightList.add(39);
                        weightList.add(1);
                        gauge1.setWeightList(weightList);
                        ArrayList<GaugeMultiRange> arrGaugeMultiRange = new ArrayList<>();
                        // Object readings have all-gray segments and empty ranges, so the gauge
                        // shows no normal or raised zone.
                        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                            gauge1.setStartValue(0.0);
                            gauge1.setEndValue(100.0);
                            gauge1.setValue(0.0);
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                        } else {
                            // 32 and 212 °F are the same 0 and 100 °C span as the metric scale.
                            gauge1.setStartValue(32.0);
                            gauge1.setEndValue(212.0);
                            gauge1.setValue(32.0);
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                            arrGaugeMultiRange.add(new GaugeMultiRange(0.0, 0.0));
                        }
                        gauge1.setArrGaugeMultiRange(arrGaugeMultiRange);
                        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                            double temperature = (double) Math.round(temperatureMeasurementsModel.getCelsius() * 10.0) / 10.0;
                            temperature = temperature > 100.0 ? 100.0 : temperature;
                            gauge1.setValue(temperature);
                            txtHeaderValueType.setText(R.string.Temperature_celsius);
                            tvTempHeaderValue.setText(GewichtCalculations.getCulturedTemp(getActivity(), temperature));
                        } else {
                            double temperature = (double) Math.round(temperatureMeasurementsModel.getFahrenheit() * 10.0) / 10.0;
                            temperature = temperature > 212.0 ? 212.0 : temperature;
                            gauge1.setValue(temperature);
                            txtHeaderValueType.setText(R.string.Temperature_fahrenheit);
                            tvTempHeaderValue.setText(GewichtCalculations.getCulturedTemp(getActivity(), temperature));
                        }
                    }
                    tvTempHeaderValue.setTextColor(getResources().getColor(R.color.overview_status_unit));
                    // Types other than 1, 2 and 3 skip both gauge branches and this label, so the
                    // gauge, value and type text keep what an earlier call set.
                    if (temperatureMeasurementsModel.getMeasurementType() == 1) {
                        txtOverviewMesurmentType.setText(getResources().getString(R.string.graph_forhead_temperature));
                    } else if (temperatureMeasurementsModel.getMeasurementType() == 2) {
                        txtOverviewMesurmentType.setText(getResources().getString(R.string.graph_ear_temperature));
                    } else if (temperatureMeasurementsModel.getMeasurementType() == 3) {
                        txtOverviewMesurmentType.setText(getResources().getString(R.string.graph_object_temperature));
                    }
                    // Sets the unit text again after the branches. It stays as before when
                    // METRIC_FORMAT is neither METRIC nor IMPERIAL.
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        txtHeaderValueType.setText(R.string.Temperature_celsius);
                    } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                        txtHeaderValueType.setText(R.string.Temperature_fahrenheit);
                    }

                    handleShareView(true);
                   setMeasurementDateTime(temperatureMeasurementsModel);

                } else {
                    hideTextViewForNoData();
                }
            }
        }
    }

    /**
     * No-data view: the gauge gets the default body-temperature scale with the needle at its
     * start, the value shows "-", and the date and time show the current moment. Both arrows are
     * hidden.
     */
    private void hideTextViewForNoData() {
        handleShareView(false);
        txtOverviewMesurmentType.setText(getResources().getString(R.string.no_values_available));
        // The date row stays visible here so it can show the current date and time.
        linMeasurmentDateLay.setVisibility(View.VISIBLE);

        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            gauge1.setStartValue(34.0);
            gauge1.setEndValue(43.3);
            gauge1.setValue(34.0);
        } else {
            gauge1.setStartValue(90.0);
            gauge1.setEndValue(109.4);
            gauge1.setValue(90.0);
        }
        String stringDate;
        String stringTime;
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat(Constants.DATE_FORMAT);
        stringDate = formatter.format(new Date());
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            formatter = new SimpleDateFormat("HH:mm");
            stringTime = formatter.format(new Date());
        } else {
            formatter = new SimpleDateFormat("hh:mm a");
            stringTime = formatter.format(new Date());
        }

        tvTempMeasurementDate.setText(stringDate);
        tvTempMeasurementTime.setText(stringTime);
        tvTempHeaderValue.setText("-");
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            txtHeaderValueType.setText(R.string.Temperature_celsius);
        } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            txtHeaderValueType.setText(R.string.Temperature_fahrenheit);
        }
        disablePreviousButton();
        disableNextButton();
    }

    private void disablePreviousButton() {
        imgLeftArrow.setVisibility(View.INVISIBLE);
    }

    private void enablePreviousButton() {
        imgLeftArrow.setVisibility(View.VISIBLE);
    }

    private void disableNextButton() {
        imgRightArrow.setVisibility(View.INVISIBLE);
    }

    private void enableNextButton() {
        imgRightArrow.setVisibility(View.VISIBLE);
    }

    /**
     * Index 0 hides the right arrow and index noOfMeasurements - 1 hides the left one, so the
     * right arrow moves toward lower indexes. The end test uses noOfMeasurements, not
     * dataList.size(), so the two must be kept equal.
     */
    private void enableDisableArrows() {
        if (dataList == null || dataList.size() <= 0) {
            disableNextButton();
            disablePreviousButton();
        } else {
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
        }
    }

    /**
     * Shows the measurement date and time; falls back to the current date and time if parsing fails.
     */
    private void setMeasurementDateTime(TemperatureMeasurements temperatureMeasurementsModel) {
        linMeasurmentDateLay.setVisibility(View.VISIBLE);
        String stringDate = temperatureMeasurementsModel.getMeasurementDate();
        String stringTime = temperatureMeasurementsModel.getMeasurementTime();

        // The block is skipped only when both strings are empty, leaving the previous date and
        // time on screen. If just one is empty, its parse throws and the catch shows the current
        // date and time.
        if (!stringDate.equals("") || !stringTime.equals("")) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                Date date = formatter.parse(stringDate);
                String stringDate1 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(date);
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // The time field is parsed as a full "yyyy-MM-dd HH:mm:ss" timestamp, not as a
                // bare time of day.
                date = timeFormat.parse(stringTime);
                String stringTime1;
                // If TIME_FORMAT starts with neither "24" nor "12", timeFormat keeps the parsing
                // pattern and the full timestamp is shown.
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                }
                stringTime1 = timeFormat.format(date);

                if (tvTempMeasurementDate != null) {
                    tvTempMeasurementDate.setText(stringDate1);
                }

                if (tvTempMeasurementTime != null) {
                    tvTempMeasurementTime.setText(stringTime1);
                }
            } catch (Exception e) {
                Log.e(TAG, "setDateAndTime()", e);
                SimpleDateFormat formatter1;
                formatter1 = new SimpleDateFormat(Constants.DATE_FORMAT);
                stringDate = formatter1.format(new Date());
                String stringTime1;
                // Unlike the try block, this tests for the exact string "24-hours", so every other
                // value gets the 12-hour clock.
                if (Constants.TIME_FORMAT.equals("24-hours")) {
                    formatter1 = new SimpleDateFormat("HH:mm");
                    stringTime1 = formatter1.format(new Date());
                } else {
                    formatter1 = new SimpleDateFormat("hh:mm a");
                    stringTime1 = formatter1.format(new Date());
                }
                if (tvTempMeasurementDate != null) {
                    tvTempMeasurementDate.setText(stringDate);
                }
                if (tvTempMeasurementTime != null) {
                    tvTempMeasurementTime.setText(stringTime1);
                }
            }
        }
    }

    private void openDataEditScreen() {
        Constants.IS_NEW_TASK = true;
        Constants.activityContext = getActivity();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdatedRecord", false);
        bundle.putInt("orientation", 0);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Removes any dialog already shown under the "dialog" tag, so at most one edit dialog is
        // open.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Back then pops this transaction and closes the dialog.
        ft.addToBackStack(null);

        DialogFragment newFragment = com.cydezo.healthcoach.overview.TemperatureUpdateData.newInstance("Te");
        newFragment.setArguments(bundle);
        newFragment.show(ft, "dialog");
        // Request code 1023 identifies this dialog's result when it is passed back to this
        // fragment.
        newFragment.setTargetFragment(this, 1023);
    }
}
