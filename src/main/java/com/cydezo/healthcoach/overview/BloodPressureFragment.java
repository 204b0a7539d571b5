/*
 * Shows a blood pressure reading (systolic, diastolic, pulse) and its WHO grade, as a status text
 * and a coloured indicator dot. onCreateView inflates the layout, may obtain the BLE API, looks up
 * the views and applies a digital font. On each onResume, updateView fills the labels and then
 * loads values from BlutDruckDataHelper. It then registers on the BLE notification bus until
 * onPause. Bus events re-run the same loading on the UI thread. The static
 * Constants.UPDATE_BLUTDRUCK_GUAGE flag picks which loading path runs and is cleared whenever that
 * path is taken.
 */
package com.cydezo.healthcoach.overview;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGuageHeaderEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.util.BleApi;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;

public class BloodPressureFragment extends Fragment {

    private final Logger log = LoggerFactory.getLogger(BloodPressureFragment.class);

    private static final String TAG = "BloodPressureFragment";
    /**
     * A value of 0 means no reading; setInitialData and updateBubbleAndBottomValue show it as "-".
     */
    private int sys = 0, dia = 0, puls = 0;
    private String grade = "";
    private View bloodPressureFragment = null;
    private TextView tvSystolicValueBP = null, tvDiastolicValueBP = null, tvWhoStatusBP = null;
    private TextView tvPulseValueBP = null, tvPulseUnitBP = null;
    private TextView tvFirstSquareTextBP = null, tvSecondSquareTextBP = null, tvThirdSquareTextBP = null, tvFourthSquareTextBP = null, tvBPModuleName = null;
    private ImageView imgWhoIndicatorBP = null;
    private Typeface mDigitalTypeFace = null;
    private BlutDruckDataHelper blutDruckDataHelper = null;
    private BleApi mBleApi = null;
    /**
     * Slot 0 is for no value, 1 for Optimal/Normal/HighNormal, 2 for Grade2, 3 for Grade3 and 4
     * for Grade1. Until initializeIndicatorImages runs, every slot holds resource id 0.
     */
    private int buttonIndicatorImages[] = new int[5];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bloodPressureFragment = inflater.inflate(R.layout.fragment_bloodpressure, container, false);
        // Locks the hosting activity to portrait while this view is built.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                // If either exception below is thrown, mBleApi stays null and the view is still
                // built and returned.
                mBleApi=  BleApi.getInstance(getActivity().getApplicationContext());
                mBleApi.setScaleDataTransferMode(0);
            } catch (BleNotEnableException e) {
                log.error("Ble feature is not enabled.",e);
                e.printStackTrace();
            } catch (BleNotSupportedException e) {
                log.error("Ble feature is not supported.",e);
                e.printStackTrace();
            }
        }

        // Must run before setInitialData, which reads the array through
        // getDrawableResourseForButton when onResume calls updateView.
        initializeIndicatorImages();

        blutDruckDataHelper = new BlutDruckDataHelper(getActivity());
        tvBPModuleName = (TextView) bloodPressureFragment.findViewById(R.id.tvBPModuleName);
        tvSystolicValueBP = (TextView) bloodPressureFragment.findViewById(R.id.tvSystolicValueBP);
        tvDiastolicValueBP = (TextView) bloodPressureFragment.findViewById(R.id.tvDiastolicValueBP);
        tvPulseValueBP = (TextView) bloodPressureFragment.findViewById(R.id.tvPulseValueBP);
        tvFirstSquareTextBP = (TextView) bloodPressureFragment.findViewById(R.id.tvFirstSquareTextBP);
        tvSecondSquareTextBP = (TextView) bloodPressureFragment.findViewById(R.id.tvSecondSquareTextBP);
        tvThirdSquareTextBP = (TextView) bloodPressureFragment.findViewById(R.id.tvThirdSquareTextBP);
        tvFourthSquareTextBP = (TextView) bloodPressureFragment.findViewById(R.id.tvFourthSquareTextBP);
        tvWhoStatusBP = (TextView) bloodPressureFragment.findViewById(R.id.tvWhoStatusBP);
        tvPulseUnitBP = (TextView) bloodPressureFragment.findViewById(R.id.tvPulseUnitBP);
        imgWhoIndicatorBP = (ImageView) bloodPressureFragment.findViewById(R.id.imgWhoIndicatorBP);

        // The font is loaded from assets each time the view is created and is applied to the three
        // value fields and the WHO status text.
        mDigitalTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/digital-7.ttf");

        tvSystolicValueBP.setTypeface(mDigitalTypeFace);
        tvDiastolicValueBP.setTypeface(mDigitalTypeFace);
        tvWhoStatusBP.setTypeface(mDigitalTypeFace);
        tvPulseValueBP.setTypeface(mDigitalTypeFace);


        return bloodPressureFragment;
    }

    /**
     * Reads the values stored under "sys", "dia" and "puls" and derives the grade from sys and
     * dia. If the helper is null, the previous field values and grade are shown again. For
     * example, sys 0 and dia 85 display as "-" and "85".
     */
    private void setInitialData() {

        if (blutDruckDataHelper != null) {
            sys = blutDruckDataHelper.getUserData("sys");
            dia = blutDruckDataHelper.getUserData("dia");
            puls = blutDruckDataHelper.getUserData("puls");
            grade = BloodPressureFragmentNew.getBloodPressureWhoGrade(sys, dia);
        }

        if (dia == 0) {
            tvDiastolicValueBP.setText("-");
        } else {
            tvDiastolicValueBP.setText(String.valueOf(dia));
        }
        if (sys == 0) {
            tvSystolicValueBP.setText("-");
        } else {
            tvSystolicValueBP.setText(String.valueOf(sys));
        }

        if (puls == 0) {
            tvPulseValueBP.setText("-");
        } else {
            tvPulseValueBP.setText(String.valueOf(puls));
        }


        // Grades are matched exactly, including case; any other string, including "", gives "-".
        if (grade.equals("Normal"))
            tvWhoStatusBP.setText(com.obbetia.connect.healthmanager.core.R.string.WHOStatus_Normal);
        else if (grade.equals("HighNormal"))
            tvWhoStatusBP.setText(com.obbetia.connect.healthmanager.core.R.string.WHOStatus_HighNormal);
        else if (grade.equals("Optimal"))
            tvWhoStatusBP.setText(com.obbetia.connect.healthmanager.core.R.string.WHOStatus_Optimum);
        else if (grade.equals("Grade1"))
            tvWhoStatusBP.setText(com.obbetia.connect.healthmanager.core.R.string.WHOStatus_Grade1);
        else if (grade.equals("Grade2"))
            tvWhoStatusBP.setText(com.obbetia.connect.healthmanager.core.R.string.WHOStatus_Grade2);
        else if (grade.equals("Grade3"))
            tvWhoStatusBP.setText(com.obbetia.connect.healthmanager.core.R.string.WHOStatus_Grade3);
        else
            tvWhoStatusBP.setText("-");

        // The dot uses the same grade string, so text and image always come from one grade value.
        imgWhoIndicatorBP.setImageResource(getDrawableResourseForButton(grade));
    }

    /**
     * Maps a grade to an indicator drawable id. For example, "Grade1" gives slot 4
     * (bp_normal_value_indicator_dot) and "Grade2" gives slot 2. A null or empty grade gives slot
     * 0. Any unlisted grade returns 0 rather than an array entry.
     */
    private int getDrawableResourseForButton(String grade) {
        if (grade == null || grade.equals("")) {
            return buttonIndicatorImages[0];
        } else if (grade.equals("Optimal")) {
            return buttonIndicatorImages[1];
        } else if (grade.equals("Normal")) {
            return buttonIndicatorImages[1];
        } else if (grade.equals("HighNormal")) {
            return buttonIndicatorImages[1];
        } else if (grade.equals("Grade1")) {
            return buttonIndicatorImages[4];
        } else if (grade.equals("Grade2")) {
            return buttonIndicatorImages[2];
        } else if (grade.equals("Grade3")) {
            return buttonIndicatorImages[3];
        }
        return 0;
    }

    private void initializeIndicatorImages() {
        buttonIndicatorImages[0] = R.drawable.no_value_indicator_dot;
        buttonIndicatorImages[1] = R.drawable.normal_value_indicator_dot;
        buttonIndicatorImages[2] = R.drawable.high_value_indicator_dot;
        buttonIndicatorImages[3] = R.drawable.veryhigh_value_indicator_dot;

        buttonIndicatorImages[4] = R.drawable.bp_normal_value_indicator_dot;
    }


    @Override
    public void onResume() {
        super.onResume();
        // updateView runs before the helper null check, so on this pass setInitialData uses
        // whatever helper onCreateView created.
        if (getActivity() != null) {
            updateView();

            if (blutDruckDataHelper == null) {
                blutDruckDataHelper = new BlutDruckDataHelper(getActivity());
            }
        }

        // Registration is paired with the unregister in onPause, so the @Subscribe methods only
        // receive events while the fragment is resumed.
        BleApi.getNotificationInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BleApi.getNotificationInstance().unregister(this);
    }

    /**
     * Re-applies all labels from the core string resources on every call, so a header event
     * refreshes them as well. The null checks skip any view that was not found.
     */
    private void updateView() {
        if (getActivity() != null) {
            if (tvBPModuleName != null) {
                tvBPModuleName.setText(com.obbetia.connect.healthmanager.core.R.string.Btn_BP);
            }

            if (tvFirstSquareTextBP != null) {
                tvFirstSquareTextBP.setText(com.obbetia.connect.healthmanager.core.R.string.sys);
            }
            if (tvSecondSquareTextBP != null) {
                tvSecondSquareTextBP.setText(com.obbetia.connect.healthmanager.core.R.string.dia);
            }
            if (tvThirdSquareTextBP != null) {
                tvThirdSquareTextBP.setText(com.obbetia.connect.healthmanager.core.R.string.BPDatalist_lblWHO);
            }
            if (tvFourthSquareTextBP != null) {
                tvFourthSquareTextBP.setText(com.obbetia.connect.healthmanager.core.R.string.BPOverView_lbl_pulse);
            }
            if (tvPulseUnitBP != null) {
                tvPulseUnitBP.setText(com.obbetia.connect.healthmanager.core.R.string.min);
            }


            // When the global flag is set, reloadGuage loads the data but skips
            // updateBubbleAndBottomValue, so values are shown exactly as setInitialData wrote
            // them.
            if (Constants.UPDATE_BLUTDRUCK_GUAGE) {
                reloadGuage();
            } else {
                setInitialData();
                updateBubbleAndBottomValue();
            }
        }
    }

    private void reloadGuage() {
        // The flag is cleared before loading, so the next updateView takes the normal path.
        Constants.UPDATE_BLUTDRUCK_GUAGE = false;
        setInitialData();
    }

    // Normalises the displayed values to whole numbers, showing "-" for zero or missing values
    private void updateBubbleAndBottomValue() {
        // DecimalFormat("0") formats with no decimal places. For example, "120" parses to 120.0
        // and formats as "120"; "-" becomes "0.0", then 0.0, then "0", and is shown as "-" again.
        DecimalFormat f = new DecimalFormat("0");
        // Commas are turned into dots so that Double.parseDouble accepts text written with a comma
        // decimal separator.
        String dia = tvDiastolicValueBP.getText().toString().replace(",", ".");
        if (dia.equals("-")) {
            dia = "0.0";
        }
        Double diavalue = Double.parseDouble(dia);
        dia = f.format(diavalue);
        // The "0.0" and "0,0" checks cover output that is not plain "0"; with this pattern a zero
        // formats as "0".
        if (dia.equalsIgnoreCase("0.0") || dia.equalsIgnoreCase("0,0") || dia.equalsIgnoreCase("0")) {
            dia = "-";
        }
        tvDiastolicValueBP.setText(dia);

        // Repeats the diastolic steps for the systolic field.
        String sys = tvSystolicValueBP.getText().toString().replace(",", ".");
        if (sys.equals("-")) {
            sys = "0.0";
        }
        Double sysvalue = Double.parseDouble(sys);
        sys = f.format(sysvalue);
        if (sys.equalsIgnoreCase("0.0") || sys.equalsIgnoreCase("0,0") || sys.equalsIgnoreCase("0")) {
            sys = "-";
        }
        tvSystolicValueBP.setText(sys);

        // Repeats the same steps for the pulse field.
        String pls = tvPulseValueBP.getText().toString().replace(",", ".");
        if (pls.equals("-")) {
            pls = "0.0";
        }
        Double plsvalue = Double.parseDouble(pls);
        pls = f.format(plsvalue);
        if (pls.equalsIgnoreCase("0.0") || pls.equalsIgnoreCase("0,0") || pls.equalsIgnoreCase("0")) {
            pls = "-";
        }
        tvPulseValueBP.setText(pls);
    }

    /**
     * Otto calls subscribers on the thread that posts the event, so the reload is moved to the UI
     * thread before it touches views. The flag is cleared again after reloadGuage has already
     * cleared it.
     */
    @Subscribe
    public void onUpdateGauge(UpdateBloodPressureGuageEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                reloadGuage();
                Constants.UPDATE_BLUTDRUCK_GUAGE = false;
            }
        });
    }

    /**
     * A header event re-runs the whole updateView on the UI thread, so it may reload the gauge or
     * reformat the values, depending on the flag.
     */
    @Subscribe
    public void onUpdateGaugeHeader(UpdateGuageHeaderEvent event) {

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                updateView();
            }
        });
    }

}
