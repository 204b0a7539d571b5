/*
 * Shows the user's stored weight and four body values (BMI, water, body fat, muscle) on a scale
 * screen, and switches to a live weight readout while a Bluetooth LE scale streams readings.
 * Stored values come from GewichtDataHelper and are formatted with locale-aware DecimalFormats.
 * Each value is paired with an indicator dot picked from range tables in GewichtCalculations.
 * While resumed, the fragment is registered on the BleApi notification bus, and its @Subscribe
 * handlers hop to the UI thread, flip the isGettingLiveWeight and isFirstTimeLiveWeight flags and
 * reload the gauge. A one-shot timer forces a disconnect ten seconds after the last unfixed live
 * reading, and a chain of unknown-measurement events assigns the scale's first unassigned record
 * to the current user once a dialog is confirmed. onPause undoes the transfer mode, timer and bus
 * registration that onResume sets up.
 */
package com.cydezo.healthcoach.overview;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.events.UpdateGuageHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleGuageEvent;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.events.GetLiveWeight;
import com.dalnenor.bleapi.events.MeasurementCompleted;
import com.dalnenor.bleapi.events.MeasurementReceived;
import com.dalnenor.bleapi.events.UnknownMeasurementDeleted;
import com.dalnenor.bleapi.events.UnknownMeasurementReceived;
import com.dalnenor.bleapi.events.UnknownMeasurementsReceived;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.healthcoach.events.UpdateWeightGuageEvent;
import com.cydezo.util.BleApi;
import com.cydezo.util.Utilities;
import com.squareup.otto.Subscribe;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WeightFragment extends Fragment {

    private static final String TAG = "WeightFragment";
    /**
     * log receives the general errors of this class, while log_api writes to the logger named
     * "api_log" and traces the unknown-measurement flow step by step.
     */
    private final Logger log = LoggerFactory.getLogger(WeightFragment.class);
    private final Logger log_api = LoggerFactory.getLogger("api_log");
    /**
     * Root view inflated in onCreateView; every findViewById call reads from it, so the view
     * fields stay null until onCreateView has run.
     */
    private View weightFragment = null;
    private TextView tvModuleName = null;
    private TextView
            tvOverviewValue = null,
            tvOverviewUnit = null,
            tvFirstSquareText = null,
            tvSecondSquareText = null,
            tvThirdSquareText = null,
            tvFourthSquareText = null,
            tvFirstSquareValue = null,
            tvSecondSquareValue = null,
            tvThirdSquareValue = null,
            tvFourthSquareValue = null;
    private ImageView imgFirstSquareIndicator = null,
            imgSecondSquareIndicator = null,
            imgThirdSquareIndicator = null,
            imgFourthSquareIndicator = null;
    private LinearLayout layoutSecondPart = null;
    private Typeface mDigitalTypeFace = null;
    /**
     * The "new" pair formats the four body values; on each resume initDecimalFormat moves the
     * current new objects into the "old" pair by reference and builds a fresh new pair from the
     * default locale.
     */
    private DecimalFormatSymbols newSymbols = null;
    private DecimalFormatSymbols oldSymbols = null;
    private DecimalFormat newDecimalFormat = null;
    private DecimalFormat oldDecimalFormat = null;
    private BleApi mBleApi = null;
    private GewichtDataHelper gewichtDataHelper = null;
    /**
     * Static, so the guard is shared by every instance of this fragment: no second assignment
     * dialog opens while one is showing. It is set when the dialog is built and cleared by both
     * buttons and by the cancel listener.
     */
    private static boolean isDialogAlreadyOpen = false;
    /**
     * True from the first GetLiveWeight event until a measurement, completion, unknown-measurement
     * or screen-off event ends live mode; while it is true, setWeight writes 0 into the overview
     * instead of the stored weight.
     */
    private boolean isGettingLiveWeight = false;
    /**
     * Marks the next GetLiveWeight as the first of a session, which only switches the layout;
     * later events display the weight. It is set back to true on resume and by every handler that
     * leaves live mode.
     */
    private boolean isFirstTimeLiveWeight = true;
    /**
     * Used only as the repeat period in seconds passed to reScheduleTimer; the first run's 10 s
     * delay is written separately in reScheduleTimer.
     */
    private static final int LIVE_WEIGHT_INVALIDATE = 10;
    private Timer mTimer = null;
    private LiveWeightTimerTask mLiveWeightTimerTask = null;
    /**
     * Last live reading as parsed back from its one-decimal text in getCulturedNo, so it carries
     * the same rounding the user sees.
     */
    private double liveWeight;

    private DeviceClientRelationship scaleToConnect = new DeviceClientRelationship();

    /**
     * Filled from GewichtDataHelper in setInitialData; a value of zero or below is shown as "-" in
     * its square.
     */
    private double userBmiData = 0d, userWaterData = 0d, userMuscleData = 0d, userBodyFatData = 0d;

    private double userWeight = 0d;

    /**
     * These four keys serve both as lookup keys for getUserData and as the type switch in
     * getDrawableResourseForButton, so the same string must be used in both places.
     */
    private final String BODY_FAT = "Bodyfat";
    private final String BMI = "BMI";
    private final String WATER = "Water";
    private final String MUSCLE = "Muscle";

    /**
     * Drawable ids by index: 0 low, 1 normal, 2 high, 3 very high, 4 no value, 5 water high.
     * initializeIndicatorImages must fill them before any dot is chosen, or setImageResource
     * receives 0.
     */
    private int[] buttonIndicatorImages = new int[6];
    /**
     * Pending unknown measurement carried across three handlers: onUnknownMeasurementReceived sets
     * it, onAssignMeasurementFromTimestamp deletes its record on the scale, and
     * onUnknownMeasurementDeleted uses it once more and then clears it.
     */
    private ScaleMeasurement unKnownMeasurementFromLiveWeight = null;
    /**
     * Created in onCreateView on the UI thread; it provides the 100 ms gaps between consecutive
     * BLE commands in the unknown-measurement chain.
     */
    private Handler mHandler = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        weightFragment = inflater.inflate(R.layout.fragment_weight, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // true builds both format pairs, so the old pair is non-null before the first resume
        // replaces it.
        initDecimalFormat(true);
        initializeIndicatorImages();

        // BLE setup is tried only on devices that report the LE feature. If getInstance throws,
        // mBleApi stays null, and later code checks it for null before use.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
                // Transfer mode 2 is kept while the fragment is visible and set to 0 in onPause.
                // The unknown-measurement dialog only opens while the mode reads 2.
                mBleApi.setScaleDataTransferMode(2);
            } catch (BleNotEnableException e) {
                log.error("Ble feature is not enabled." + e.getMessage());
                e.printStackTrace();
            } catch (BleNotSupportedException e) {
                log.error("Ble feature is not supported. " + e.getMessage());
                e.printStackTrace();
            }
        }
        gewichtDataHelper = new GewichtDataHelper(getActivity());
        mHandler = new Handler();
        scaleToConnect.setRssi(0);

        tvModuleName = weightFragment.findViewById(R.id.tvModuleName);
        tvOverviewValue = weightFragment.findViewById(R.id.tvOverviewValue);
        tvOverviewUnit = weightFragment.findViewById(R.id.tvOverviewUnit);
        tvFirstSquareText = weightFragment.findViewById(R.id.tvFirstSquareText);
        tvSecondSquareText = weightFragment.findViewById(R.id.tvSecondSquareText);
        tvThirdSquareText = weightFragment.findViewById(R.id.tvThirdSquareText);
        tvFourthSquareText = weightFragment.findViewById(R.id.tvFourthSquareText);

        tvFirstSquareValue = weightFragment.findViewById(R.id.tvFirstSquareValue);
        tvSecondSquareValue = weightFragment.findViewById(R.id.tvSecondSquareValue);
        tvThirdSquareValue = weightFragment.findViewById(R.id.tvThirdSquareValue);
        tvFourthSquareValue = weightFragment.findViewById(R.id.tvFourthSquareValue);

        imgFirstSquareIndicator = weightFragment.findViewById(R.id.imgFirstSquareIndicator);
        imgSecondSquareIndicator = weightFragment.findViewById(R.id.imgSecondSquareIndicator);
        imgThirdSquareIndicator = weightFragment.findViewById(R.id.imgThirdSquareIndicator);
        imgFourthSquareIndicator = weightFragment.findViewById(R.id.imgFourthSquareIndicator);

        layoutSecondPart = weightFragment.findViewById(R.id.layoutSecondPart);

        // Only the overview value and the four square values get the digital font; the labels keep
        // the layout's typeface.
        mDigitalTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/digital-7.ttf");

        tvOverviewValue.setTypeface(mDigitalTypeFace);
        tvFirstSquareValue.setTypeface(mDigitalTypeFace);
        tvSecondSquareValue.setTypeface(mDigitalTypeFace);
        tvThirdSquareValue.setTypeface(mDigitalTypeFace);
        tvFourthSquareValue.setTypeface(mDigitalTypeFace);

        return weightFragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBleApi != null) {
            mBleApi.setScaleDataTransferMode(0);
        }
        stopTimer();
        BleApi.getNotificationInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            initDecimalFormat(false);
            isGettingLiveWeight = false;
            isFirstTimeLiveWeight = true;
            hideShowFieldsForLiveWeight(true);
            updateView();
            // Covers a resume in which the helper field is still null, so setWeight and
            // setInitialData always have a helper to read from.
            if (gewichtDataHelper == null) {
                gewichtDataHelper = new GewichtDataHelper(getActivity());
            }
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                try {
                    // Only creates the API when no instance exists; the mode is set back to 2
                    // either way, undoing the 0 set in onPause.
                    if (mBleApi == null) {
                        mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
                    }
                    mBleApi.setScaleDataTransferMode(2);
                } catch (BleNotEnableException e) {
                    log.error("Ble feature is not enabled." + e.getMessage());
                    e.printStackTrace();
                } catch (BleNotSupportedException e) {
                    log.error("Ble feature is not supported." + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        // Registration runs even when the activity is null; onPause unregisters it symmetrically.
        BleApi.getNotificationInstance().register(this);
    }

    /**
     * Sets the module title and the four square labels from string resources, then reloads the
     * values. Both branches end in setInitialData, which itself starts a weight load.
     */
    private void updateView() {
        if (getActivity() != null) {
            if (tvModuleName != null) {
                tvModuleName.setText(com.obbetia.connect.healthmanager.core.R.string.DeviceSelection_Lbl_scale);
            }
            if (tvFirstSquareText != null) {
                tvFirstSquareText.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_BMI);
            }
            if (tvSecondSquareText != null) {
                tvSecondSquareText.setText(com.obbetia.connect.healthmanager.core.R.string.ScaleGraph_Type_Water);
            }
            if (tvThirdSquareText != null) {
                tvThirdSquareText.setText(com.obbetia.connect.healthmanager.core.R.string.ScaleGraph_Type_Bodyfat);
            }
            if (tvFourthSquareText != null) {
                tvFourthSquareText.setText(com.obbetia.connect.healthmanager.core.R.string.ScaleGraph_Type_Muscle);
            }
            // UPDATE_GEWICHT_GUAGE is a global flag in Constants that other code sets to request a
            // reload; this path consumes it so the next updateView takes the plain branch.
            if (Constants.UPDATE_GEWICHT_GUAGE) {
                reloadGuage();
                Constants.UPDATE_GEWICHT_GUAGE = false;
            } else {
                setInitialData();
                setWeight();
            }
        }
    }

    /**
     * Clears the global reload flag and re-reads the four values and the weight through
     * setInitialData. Every handler that starts or ends live mode calls it, so the squares always
     * reflect stored data when they reappear.
     */
    private void reloadGuage() {
        if (Constants.UPDATE_GEWICHT_GUAGE)
            Constants.UPDATE_GEWICHT_GUAGE = false;
        setInitialData();
    }

    /**
     * Reads the four values synchronously on the calling thread, starts the async weight load,
     * then formats each value with newDecimalFormat and picks its dot. Example: a stored BMI of
     * 23.46 shows as "23.5" under a locale with '.' as decimal separator, and a stored 0 shows "-"
     * with the no-value dot.
     */
    public void setInitialData() {
        String
                strBMI = "",
                strWater = "",
                strMuscle = "",
                strBodyfat = "";
        userBmiData = gewichtDataHelper.getUserData(BMI);
        userBodyFatData = gewichtDataHelper.getUserData(BODY_FAT);
        userMuscleData = gewichtDataHelper.getUserData(MUSCLE);
        userWaterData = gewichtDataHelper.getUserData(WATER);

        // The weight load is started before the squares are filled, so its result lands on the UI
        // thread after this method returns.
        setWeight();

        strBMI = (userBmiData <= 0) ? "-" : newDecimalFormat.format(userBmiData);
        if (tvFirstSquareValue != null) {
            tvFirstSquareValue.setText(strBMI);
        }
        if (imgFirstSquareIndicator != null) {
            imgFirstSquareIndicator.setImageResource(getDrawableResourseForButton(userBmiData, BMI));
        }

        strWater = (userWaterData <= 0) ? "-" : newDecimalFormat.format(userWaterData);
        if (tvSecondSquareValue != null) {
            tvSecondSquareValue.setText(strWater);
        }

        if (imgSecondSquareIndicator != null) {
            imgSecondSquareIndicator.setImageResource(getDrawableResourseForButton(userWaterData, WATER));
        }

        strBodyfat = (userBodyFatData <= 0) ? "-" : newDecimalFormat.format(userBodyFatData);
        if (tvThirdSquareValue != null) {
            tvThirdSquareValue.setText(strBodyfat);
        }

        if (imgThirdSquareIndicator != null) {
            imgThirdSquareIndicator.setImageResource(getDrawableResourseForButton(userBodyFatData, BODY_FAT));
        }

        strMuscle = (userMuscleData <= 0) ? "-" : newDecimalFormat.format(userMuscleData);
        if (tvFourthSquareValue != null) {
            tvFourthSquareValue.setText(strMuscle);
        }

        if (imgFourthSquareIndicator != null) {
            imgFourthSquareIndicator.setImageResource(getDrawableResourseForButton(userMuscleData, MUSCLE));
        }
    }

    /**
     * Reads the stored weight on the AsyncTask thread pool and writes the overview on the UI
     * thread in onPostExecute. If METRIC_FORMAT matches neither METRIC nor IMPERIAL, the unit text
     * is left unchanged.
     */
    private void setWeight() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                userWeight = gewichtDataHelper.getUserWeight();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // isGettingLiveWeight is checked when the task finishes, not when it starts, so a
                // live reading that begins during the load still blanks the overview to 0.
                if (isGettingLiveWeight) {
                    if (getActivity() != null) {
                        tvOverviewValue.setText(GewichtCalculations.getCulturedNo(getActivity(), 0d));
                    }
                } else {
                    if (getActivity() != null) {
                        tvOverviewValue.setText(GewichtCalculations.getCulturedNo(getActivity(), userWeight));
                    }
                }

                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    tvOverviewUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
                } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    tvOverviewUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pattern "#,##0.0" always prints one decimal with grouping, rounded half up: 1234.56 prints
     * as "1,234.6" under a locale using ',' for grouping and '.' for decimals. The first call
     * builds both pairs; later calls shift the new pair into the old one and rebuild new.
     */
    private void initDecimalFormat(boolean isFirstTime) {
        if (isFirstTime) {
            newSymbols = new DecimalFormatSymbols(Locale.getDefault());
            newDecimalFormat = new DecimalFormat("#,##0.0");
            newDecimalFormat.setDecimalFormatSymbols(newSymbols);
            newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            oldSymbols = new DecimalFormatSymbols(Locale.getDefault());
            oldDecimalFormat = new DecimalFormat("#,##0.0");
            oldDecimalFormat.setDecimalFormatSymbols(oldSymbols);
            oldDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        } else {
            oldSymbols = newSymbols;
            oldDecimalFormat = newDecimalFormat;

            newSymbols = new DecimalFormatSymbols(Locale.getDefault());
            newDecimalFormat = new DecimalFormat("#,##0.0");
            newDecimalFormat.setDecimalFormatSymbols(newSymbols);
            newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        }
    }

    private void initializeIndicatorImages() {
        buttonIndicatorImages[0] = R.drawable.low_value_indicator_dot;
        buttonIndicatorImages[1] = R.drawable.normal_value_indicator_dot;
        buttonIndicatorImages[2] = R.drawable.high_value_indicator_dot;
        buttonIndicatorImages[3] = R.drawable.veryhigh_value_indicator_dot;
        buttonIndicatorImages[4] = R.drawable.no_value_indicator_dot;
        buttonIndicatorImages[5] = R.drawable.water_high_value_indicator_dot;
    }

    /**
     * Chooses a dot drawable by comparing value with row 0 of the range table for its type;
     * exactly zero gives the no-value dot. A negative value or an unknown type matches no branch
     * and returns 0.
     */
    public int getDrawableResourseForButton(double value, String type) {
        int iReturn = 0;
        GewichtCalculations gewichtCalculations = GewichtCalculations.getInstance();
        if (value != 0) {
            if (BODY_FAT.equals(type)) {
                double[][] bodyFatRangeArray = gewichtCalculations.getBodyfatRange();
                // For body fat and BMI, columns 3, 12 and 21 of row 0 are the inclusive upper
                // bounds of the low, normal and high bands, and anything above column 21 is very
                // high. Example: if row 0 held 18.5 at column 3 and 25 at column 12, a BMI of 22
                // would get the normal dot.
                if (value >= 0 && value <= bodyFatRangeArray[0][3]) {
                    iReturn = buttonIndicatorImages[0];
                } else if (value > bodyFatRangeArray[0][3] && value <= bodyFatRangeArray[0][12]) {
                    iReturn = buttonIndicatorImages[1];
                } else if (value > bodyFatRangeArray[0][12] && value <= bodyFatRangeArray[0][21]) {
                    iReturn = buttonIndicatorImages[2];
                } else if (value > bodyFatRangeArray[0][21]) {
                    iReturn = buttonIndicatorImages[3];
                }
            } else if (BMI.equals(type)) {
                double[][] bmiRangeArray = gewichtCalculations.getBmiRange();
                if (value >= 0 && value <= bmiRangeArray[0][3]) {
                    iReturn = buttonIndicatorImages[0];
                } else if (value > bmiRangeArray[0][3] && value <= bmiRangeArray[0][12]) {
                    iReturn = buttonIndicatorImages[1];
                } else if (value > bmiRangeArray[0][12] && value <= bmiRangeArray[0][21]) {
                    iReturn = buttonIndicatorImages[2];
                } else if (value > bmiRangeArray[0][21]) {
                    iReturn = buttonIndicatorImages[3];
                }
            } else if (WATER.equals(type)) {
                // Water uses three bands, bounded by columns 9 and 23, and its top band takes
                // index 5 rather than the very-high dot.
                double[][] waterRangeArray = gewichtCalculations.getWaterRange();
                if (value >= 0 && value <= waterRangeArray[0][9]) {
                    iReturn = buttonIndicatorImages[0];
                } else if (value > waterRangeArray[0][9] && value <= waterRangeArray[0][23]) {
                    iReturn = buttonIndicatorImages[1];
                } else if (value > waterRangeArray[0][23]) {
                    iReturn = buttonIndicatorImages[5];
                }
            } else if (MUSCLE.equals(type)) {
                double[][] muscleRangeArray = gewichtCalculations.getMuscleRange();
                // Muscle also has three bands, bounded by columns 6 and 20, and like water it uses
                // index 5 for its top band.
                if (value >= 0 && value <= muscleRangeArray[0][6]) {
                    iReturn = buttonIndicatorImages[0];
                } else if (value > muscleRangeArray[0][6] && value <= muscleRangeArray[0][20]) {
                    iReturn = buttonIndicatorImages[1];
                } else if (value > muscleRangeArray[0][20]) {
                    iReturn = buttonIndicatorImages[5];
                }
            }
        } else {
            iReturn = buttonIndicatorImages[4];
        }
        return iReturn;
    }

    @Subscribe
    public void onGetLiveWeight(final GetLiveWeight event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Restarting on every unfixed reading gives a countdown that slides forward.
                    // Example: unfixed readings at 0 s and 4 s leave one task due at 14 s, and a
                    // fixed reading before then cancels it without starting another.
                    stopTimer();
                    if (!event.isFixed()) {
                        reScheduleTimer(LIVE_WEIGHT_INVALIDATE);
                    }
                    isGettingLiveWeight = true;
                    // The first reading of a session only hides the squares, reloads stored data
                    // and sets the unit; its weight is not shown, and the overview keeps what
                    // reloadGuage's async load writes there.
                    if (isFirstTimeLiveWeight) {
                        hideShowFieldsForLiveWeight(false);
                        reloadGuage();
                        isFirstTimeLiveWeight = false;
                        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                            tvOverviewUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
                        } else {
                            tvOverviewUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
                        }
                    } else {
                        // Later readings arrive in kilograms and are converted to pounds for
                        // imperial users before being formatted to one decimal with the resource
                        // separator.
                        double lWeight = event.getWeight();
                        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                            tvOverviewUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
                            lWeight = Utilities.convertKgToPound(lWeight, true);
                        } else {
                            tvOverviewUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
                        }
                        tvOverviewValue.setText(getCulturedNo(lWeight));
                    }
                }
            });
        }
    }

    @Subscribe
    public void onMeasurementReceived(MeasurementReceived event) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                isFirstTimeLiveWeight = true;
                isGettingLiveWeight = false;
                hideShowFieldsForLiveWeight(true);
                reloadGuage();
                scaleToConnect = new DeviceClientRelationship();
                scaleToConnect.setRssi(0);
            }
        });
    }

    @Subscribe
    public void onMeasurementFinished(MeasurementCompleted event) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                isGettingLiveWeight = false;
                isFirstTimeLiveWeight = true;
                hideShowFieldsForLiveWeight(true);
                reloadGuage();
            }
        });
    }

    /**
     * The first run is fixed at 10 000 ms whatever iSeconds is, and iSeconds only sets the repeat
     * period. Callers run stopTimer first, so the earlier Timer is cancelled before this field is
     * replaced.
     */
    private void reScheduleTimer(int iSeconds) {
        mTimer = new Timer();
        mLiveWeightTimerTask = new LiveWeightTimerTask();
        mTimer.schedule(mLiveWeightTimerTask, 1000 * 10, 1000 * iSeconds);
    }

    /**
     * Runs on the Timer's own background thread, not the UI thread. It cancels itself after the
     * first run, so the disconnect happens once per schedule despite the repeat period.
     */
    private class LiveWeightTimerTask extends TimerTask {

        @Override
        public void run() {
            if (mBleApi != null) {
                mBleApi.forceDisconnect();
            }
            this.cancel();
        }

    }

    /**
     * A cancelled Timer cannot accept new tasks, so both fields are set to null here and
     * reScheduleTimer builds fresh ones.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
        if (mLiveWeightTimerTask != null) {
            mLiveWeightTimerTask.cancel();
            mLiveWeightTimerTask = null;
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden part takes no layout space while live weight is
     * shown.
     */
    private void hideShowFieldsForLiveWeight(boolean isShow) {
        if (isShow) {
            layoutSecondPart.setVisibility(View.VISIBLE);
        } else {
            layoutSecondPart.setVisibility(View.GONE);
        }
    }

    /**
     * Formats with exactly one decimal, half up, using the first character of the separator
     * resource as decimal separator. Example: with a ',' separator, 72.46 gives "72,5", and the
     * comma is swapped for '.' so liveWeight parses as 72.5.
     */
    private String getCulturedNo(double no) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        symbols.setDecimalSeparator((getResources().getString(R.string.separator)).charAt(0));
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        decimalFormat.setMaximumFractionDigits(1);
        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.setDecimalFormatSymbols(symbols);
        liveWeight = Double.valueOf(decimalFormat.format(no).replace(',', '.'));
        return decimalFormat.format(no);
    }

    /**
     * Resets live state and reloads the gauge the same way the measurement handlers do, for when
     * the broadcast it receives arrives.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "event Received");
            isFirstTimeLiveWeight = true;
            isGettingLiveWeight = false;
            hideShowFieldsForLiveWeight(true);
            reloadGuage();
        }

    }

    @Subscribe
    public void onUpdateGauge(UpdateScaleGuageEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadGuage();
                Constants.UPDATE_GEWICHT_GUAGE = false;
            }
        });
    }

    @Subscribe
    public void onUnKnownMeasurementRecordFound(final UnknownMeasurementsReceived event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log_api.debug(TAG + " onUnKnownMeasurementRecordFound :: UUID : " + event.getUuid() + " :: CurrentUserUUID : " + Constants.currentBF800User.getUuid());
                    isGettingLiveWeight = false;
                    isFirstTimeLiveWeight = true;
                    hideShowFieldsForLiveWeight(true);
                    reloadGuage();
                    if (event.getUuid() == 0 && Constants.currentBF800User.getUuid() > 0) {
                        if (mBleApi != null) {
                            if (mBleApi.getScaleDataTransferMode() == 2) {
                                log_api.debug("UnkownMeasurement Received.");
                                if (!isDialogAlreadyOpen) {
                                    showUnkonwnMeasurementAssignmentDialog();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks whether to assign the unknown measurement to the current user. Setting the static flag
     * first keeps a repeat event from stacking a second dialog.
     */
    private void showUnkonwnMeasurementAssignmentDialog() {
        isDialogAlreadyOpen = true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        // set dialog message
        alertDialogBuilder
                .setMessage(com.obbetia.connect.healthmanager.core.R.string.unkown_measurement_meassage)
                .setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isDialogAlreadyOpen = false;
                        log_api.debug("Click on No");
                        dialog.cancel();
                    }
                });
        // setCancelable(false) blocks back-press and outside-touch dismissal, so only the buttons
        // close it. Both buttons call cancel(), which also fires the cancel listener and clears
        // the flag again.
        alertDialogBuilder.setCancelable(false).setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Assign measurement to current user
                isDialogAlreadyOpen = false;
                dialog.cancel();
                log_api.debug("Click on Yes : isScaleConnected : " + BleConstants.mIsScaleConnected + "  :: UnknownMeasurementCount : " + Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts());
                // Records are requested only while the scale is connected and the stored count of
                // unknown measurements is above zero; the result comes back through
                // onUnknownMeasurementReceived.
                if (BleConstants.mIsScaleConnected) {
                    if (mBleApi != null && Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts() > 0) {
                        mBleApi.getUnknownMeasurements();
                    }
                } else {
                    showAlertDialog(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.unkown_measurement_Scale_Disconnect));
                }
            }
        });

        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                isDialogAlreadyOpen = false;
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Shows a one-button message. Pressing OK posts UpdateWeightGuageEvent on the BleApi
     * notification bus.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNeutralButton(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BleApi.getNotificationInstance().post(new UpdateWeightGuageEvent());
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Subscribe
    public void onUnknownMeasurementReceived(final UnknownMeasurementReceived event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log_api.debug("onUnknownMeasurementReceived : Count : " + event.getCount());
                    if (event.getCount() > 0) {
                        if (mBleApi != null) {
                            log_api.debug("Received all unknown measurements.");
                            unKnownMeasurementFromLiveWeight = null;
                            unKnownMeasurementFromLiveWeight = Constants.BF800DeviceConfiguration.getUnknownMeasurements().get(0);
                            log_api.debug("Assigning latest unknown measurement to user.");

                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mBleApi.assignMeasurementToUser(Constants.currentBF800User.getUuid(),(int) unKnownMeasurementFromLiveWeight.getMeasurementTimeStamp(),Float.valueOf(unKnownMeasurementFromLiveWeight.getWeightKg()),unKnownMeasurementFromLiveWeight.getImpedances(), unKnownMeasurementFromLiveWeight.getScaleMeasurementID());
                                }
                            }, 100);
                        }
                    }
                }
            });
        }
    }

    @Subscribe
    public void onAssignMeasurementFromTimestamp(MeasurementReceived event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mBleApi != null) {
                        if (unKnownMeasurementFromLiveWeight != null) {
                            log_api.debug("Latest unknown measurement assign successfully.");
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mBleApi.deleteUnknownMeasurement(unKnownMeasurementFromLiveWeight.getScaleMeasurementID());
                                }
                            }, 100);
                        }
                    }
                }
            });
        }
    }

    @Subscribe
    public void onUnknownMeasurementDeleted(UnknownMeasurementDeleted deletedEvent) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    log_api.debug("Latest unknown measurement deleted.");
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                mBleApi.setUserWeight(Constants.currentBF800User.getUuid(), unKnownMeasurementFromLiveWeight.getWeightKg(), unKnownMeasurementFromLiveWeight.getBodyFatPct(), unKnownMeasurementFromLiveWeight.getMeasurementTimeStamp());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            unKnownMeasurementFromLiveWeight = null;
                        }
                    }, 100);

                    log_api.debug("User weight & BF set base on latest measurement.");
                    Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts() - 1);
                    reloadGuage();
                }
            });
        }
    }

    @Subscribe
    public void onUpdateGaugeHeader(UpdateGuageHeaderEvent event) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateView();
            }
        });
    }

}
