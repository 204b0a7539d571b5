package com.cydezo.healthcoach.overview;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.widget.CustomGauge;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WaterFragmentNew extends BaseGraphFragment implements View.OnClickListener {
    private static final String TAG;
    private final Logger log = LoggerFactory.getLogger(WaterFragmentNew.class);
    private TextView tvTargetValue, tvWaterType, tvWaterHeaderValue;
    ArrayList<WaterMeasurements> dataList;

    private CustomGauge gauge1;
    private int GlassesConsumed, currentPosition, noOfMeasurements;
    private String recordDate;
    private ImageView imgLeftArrow, imgRightArrow;
    private TextView tvCounterWater, tvTargetWater, tvWaterMeasurementDate, tvWaterMeasurementTime, txtWaterTargetValueUnit,
            txtWaterTargetDesc, txtHeaderValueType;
    private TextView txtRemainingWaterTargetValue;
    private ImageView imgRedirectToTarget;
    private RelativeLayout linMeasurmentDateLay;
    private double getuserwater;

    private double getTargetWater;
    List<Integer> weights;

    public interface WaterUpdateDataListener {
        void onSave(boolean result, boolean isNewRecord);
    }

    /**
     * Shows the measurement at index x of dataList. A null or empty list, an index outside the
     * list or a null entry all fall back to the no-data view.
     */
    private void setInitialData(int x) {
        Log.d(TAG, "setInitialData" + x);

        if (dataList != null && dataList.size() > 0) {
            if (x >= 0 && x < dataList.size()) {
                WaterMeasurements poMeasurement = dataList.get(x);
                if (poMeasurement != null) {
                    Log.d(TAG, "setInitialData" + String.valueOf(dataList.get(x)));
                    Log.d(TAG, "poMeasurement" + poMeasurement);
                    GlassesConsumed = poMeasurement.getGlassesConsumed();
                    tvCounterWater.setText("" + poMeasurement.getGlassesConsumed());
                    tvTargetWater.setText("" + poMeasurement.getTargetGlasses());

                    if (GlassesConsumed == 0) {
                        tvWaterHeaderValue.setText("-");

                        setEmptyGaugeView();
                    } else {
                        tvWaterHeaderValue.setText("" + com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(GlassesConsumed));
                        int remaining = poMeasurement.getTargetGlasses() - poMeasurement.getGlassesConsumed();
                        // A target that is met or exceeded draws a full gauge. With target 8 and
                        // 10 glasses, remaining is -2, so the weights become [8, 0] and the gauge
                        // value is 8. These values come from the user's current water settings,
                        // not from the measurement.
                        if (remaining <= 0) {
                            txtRemainingWaterTargetValue.setText(getResources().getString(R.string.activity_target_achieved));
                            txtWaterTargetValueUnit.setVisibility(View.GONE);
                            txtWaterTargetDesc.setVisibility(View.INVISIBLE);

                            gauge1.setStartValue(0);
                            gauge1.setEndValue(Constants.currentUserWaterSettings.getTargetWater());
                            gauge1.setTotalWeight(Constants.currentUserWaterSettings.getTargetWater());
                            weights = new ArrayList<>();
                            weights.add(Integer.valueOf(Constants.currentUserWaterSettings.getTargetWater()));
                            weights.add(Integer.valueOf(0));
                            gauge1.setWeightList(weights);
                            gauge1.setValue(Constants.currentUserWaterSettings.getTargetWater());
                        } else {
                            txtRemainingWaterTargetValue.setText("" + com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(remaining));
                            txtWaterTargetValueUnit.setVisibility(View.VISIBLE);
                            txtWaterTargetDesc.setVisibility(View.VISIBLE);

                            // The two weights always add up to the measurement's target. With
                            // target 8 and 3 glasses the weights are [3, 5] and the gauge value is
                            // 3.
                            gauge1.setStartValue(0);
                            gauge1.setEndValue(poMeasurement.getTargetGlasses());
                            gauge1.setTotalWeight(poMeasurement.getTargetGlasses());
                            weights = new ArrayList<>();
                            weights.add(Integer.valueOf(GlassesConsumed));
                            weights.add(Integer.valueOf(poMeasurement.getTargetGlasses() - GlassesConsumed));
                            gauge1.setWeightList(weights);
                            gauge1.setValue(GlassesConsumed);

                            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                                txtRemainingWaterTargetValue.setText(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(remaining)));
                                Double value = Double.parseDouble(GewichtCalculations.getCulturedNoWater(getActivity(), remaining).replace(",", "."));
                            } else {
                                txtRemainingWaterTargetValue.setText("" + com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(remaining));
                            }
                        }

                    }
                    if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                        tvWaterHeaderValue.setText(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(GlassesConsumed)));
                        Double value = Double.parseDouble(GewichtCalculations.getCulturedNoWater(getActivity(), getuserwater).replace(",", "."));
                        tvTargetValue.setText(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater())) + " " + getString(R.string.liter_unit));
                        Double value1 = Double.parseDouble(GewichtCalculations.getCulturedNoWater(getActivity(), getTargetWater).replace(",", "."));
                        txtHeaderValueType.setText(getString(R.string.liter_unit));
                        txtWaterTargetValueUnit.setText(getString(R.string.liter_unit));
                        tvWaterType.setText(getString(R.string.liter_unit));
                    } else {
                        tvWaterHeaderValue.setText(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(GlassesConsumed)));
                        tvTargetValue.setText(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(Constants.currentUserWaterSettings.getTargetWater())) + " " + getString(R.string.imp_unit));
                        txtWaterTargetValueUnit.setText(getString(R.string.imp_unit));
                        txtHeaderValueType.setText(getString(R.string.imp_unit));
                        tvWaterType.setText(getString(R.string.imp_unit));
                    }
                    // setMeasurementDateTime must run before the date check below. It sets
                    // recordDate and converts it to Constants.DATE_FORMAT, the same format
                    // currentDate() uses.
                    handleShareView(true);
                    setMeasurementDateTime(poMeasurement);
                    // The target shortcut is enabled only when the shown record is from today.
                    if (currentDate().equals(recordDate)) {
                        imgRedirectToTarget.setEnabled(true);
                        imgRedirectToTarget.setImageResource(R.drawable.ico_flag_plus_greywhite);
                    } else {
                        imgRedirectToTarget.setEnabled(false);
                        imgRedirectToTarget.setImageResource(R.drawable.ico_flag_plus_grey);
                    }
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
     * Returns today's date in Constants.DATE_FORMAT, or "" when recordDate is empty.
     */
    private String currentDate() {
        String txt = "";

        if (!recordDate.equals("")) {
            try {
                SimpleDateFormat sdf_measurement_date = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                txt = sdf_measurement_date.format(new Date());
            } catch (Exception e) {
                Log.e(TAG, "setInitialData()", e);
                log.error("setInitialData() - ", e);
            }
        }
        return txt;
    }


    /**
     * Resets the counter to 0, shows the user's current target glasses and today's date, empties
     * the gauge and hides both arrows.
     */
    private void hideTextViewForNoData() {
        handleShareView(false);

        String date = new SimpleDateFormat(Constants.DATE_FORMAT).format(new Date());

        String time;
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            time = new SimpleDateFormat("hh:mm").format(new Date());
        } else {
            time = new SimpleDateFormat("hh:mm a").format(new Date());
        }

        tvCounterWater.setText("0");
        tvTargetWater.setText(""+Constants.currentUserWaterSettings.getTargetWater());
        tvWaterMeasurementDate.setText(date);

        tvWaterHeaderValue.setText("-");
        linMeasurmentDateLay.setVisibility(View.VISIBLE);

        setEmptyGaugeView();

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
     * Index 0 is the end that "next" moves toward, and the last index is the end that "previous"
     * moves toward. This relies on noOfMeasurements matching the number of entries in dataList.
     */
    private void enableDisableArrows() {
        if (dataList != null && dataList.size() > 0) {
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
     * Shows the measurement date and time of the specified measurement.
     */
    private void setMeasurementDateTime(WaterMeasurements poMeasurement) {
        linMeasurmentDateLay.setVisibility(View.VISIBLE);
        // When both date and time are empty, the method returns early and recordDate keeps the
        // empty string from the measurement.
        recordDate = "";
        recordDate = poMeasurement.getMeasurementDate();
        String receivedTime = poMeasurement.getMeasurementTime();
        if (recordDate.equals("") && receivedTime.equals(""))
            return;

        // The measurement date is read as yyyy-MM-dd and rewritten in Constants.DATE_FORMAT. The
        // time field has to be a full yyyy-MM-dd HH:mm:ss timestamp, not a bare time.
        final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date d = inputFormat.parse(recordDate);
            SimpleDateFormat sdf_measurement_date = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            recordDate = sdf_measurement_date.format(d);

            // One formatter is reused for parsing and output by swapping its pattern. If
            // TIME_FORMAT starts with neither "24" nor "12", the pattern stays as the full
            // timestamp and the whole timestamp is shown.
            inputFormat.applyPattern("yyyy-MM-dd HH:mm:ss");

            Date date = inputFormat.parse(receivedTime);
            if (Constants.TIME_FORMAT.startsWith("24")) {
                inputFormat.applyPattern("HH:mm");
            } else if (Constants.TIME_FORMAT.startsWith("12")) {
                inputFormat.applyPattern("hh:mm a");
            }

            receivedTime = inputFormat.format(date);

            if (tvWaterMeasurementDate != null) {
                tvWaterMeasurementDate.setText(recordDate);
            }
            if (tvWaterMeasurementTime != null) {
                tvWaterMeasurementTime.setText(receivedTime);
            }


        } catch (Exception e) {
            // If parsing fails, the date label shows today's date and the time label keeps its
            // previous text. recordDate stays raw when the date parse failed, and is already
            // reformatted when only the time parse failed.
            Log.e(TAG, "setDateAndTime()", e);
            String date = new SimpleDateFormat(Constants.DATE_FORMAT).format(new Date());
            if (tvWaterMeasurementDate != null) {
                tvWaterMeasurementDate.setText(date);
            }
        }
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

    }

    private void openDataEditScreen() {
        Constants.IS_NEW_TASK = true;
        Constants.activityContext = getActivity();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isUpdatedRecord", false);
        bundle.putInt("orientation", 0);

        // An existing fragment tagged "dialog" is removed in the same transaction, so only one
        // edit dialog is shown at a time. Back-stack entry lets back navigation dismiss it.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment waterUpdateData = WaterUpdateData.newInstance("Water", new WaterUpdateData.WaterUpdateDataListener() {
            @Override
            public void onSave(boolean result, boolean isNewRecord, Intent data) {
                if (result) {
                    if (isNewRecord) {
                        AddWaterRecordEffects(data);
                    } else {
                        UpdateWaterRecordEffects(data);
                    }
                }
            }
        });

        waterUpdateData.setArguments(bundle);
        // show() commits the transaction, so the target fragment is set on an already-committed
        // dialog.
        waterUpdateData.show(ft, "dialog");

        waterUpdateData.setTargetFragment(WaterFragmentNew.this, 1025);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "WaterFragmentNew :: onActivityResult :" + "RequestCode : " + requestCode + "  ::  " + "ResultCode : " + resultCode);
        log.debug(TAG + "WaterFragmentNew :: onActivityResult ");
        // Only request code 1029 is handled here; it clears the cache. Other codes, including the
        // 1025 set on the edit dialog, do nothing beyond the super call.
        if (requestCode == 1029) {
            com.cydezo.util.Utilities.deleteCache(getActivity());
        }


    }

}
