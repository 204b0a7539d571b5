/*
 * Edits the SAS88 watch's heart rate settings in a single HeartRate object. The object comes from
 * storage, the Constants copy or computed defaults, and is refreshed from the watch when
 * connected. The dialogs change it, and onBackPressed sends it to the watch through
 * ScannerServiceSAS88. Requests are started as service intents, and the answers come back as
 * broadcasts to mGattUpdateReceiver, which is registered only between onResume and onPause. The
 * isSaving flag decides how the shared success and vibration answers are handled: as part of the
 * opening read, or as the save chain that stores the values and finishes. A 30-second timeout ends
 * an unanswered save without closing the screen.
 */
package com.cydezo.healthcoach.sas80;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.HeartRate;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.more.DeviceInformationActivity;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.Default;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.Utilities;

/**
 * Heart rate settings of the SAS88 watch, opened from SAS8xDisplaySettings: the maximum and the
 * resting heart rate, the five zone limits the watch derives from them, and the vibration when the
 * heart rate leaves its zone. While the watch is connected the values are read from it when the
 * screen opens (rest rate, then limit, then zones, then vibration); they are written to it, and
 * stored in ASDeviceSettings.HeartRate, when the user leaves with back.
 */
public class SAS88HeartSettings extends BaseActivity implements View.OnClickListener {

    /**
     * The screen id is one above DeviceInformationActivity's. It is reported to the tracker in
     * onCreate and set as the current tag again in onRestart.
     */
    public static final int TAG_ID = DeviceInformationActivity.TAG_ID + 1;

    /**
     * Actions broadcast by the SAS88 service, matched one by one in mGattUpdateReceiver.
     */
    private static final String ACTION_HEARTRATE_DATA = "com.dalnenor.bleapi.ScannerServiceSAS88.sas88_request_hearrate_data";
    private static final String ACTION_WRITE_HEARTRATE_SUCCESS = "com.dalnenor.bleapi.ScannerServiceSAS88.sas88_write_heartrate_success";
    private static final String ACTION_HEARTRATE_VIBRATION_STATUS = "com.dalnenor.bleapi.ScannerServiceSAS88.sas88_request_send_heartrate_vibration_status";

    /**
     * The logger is shared under the name "api_log", so TAG is added to every message.
     */
    private final Logger log = LoggerFactory.getLogger("api_log");
    private String TAG = SAS88HeartSettings.class.getSimpleName();

    private ImageView ivHeartSettings;
    private TextView lblMaxHeartRate, lblRestHeartRate, lblHeartRateZone, lblFatBurning, lblAerobic, lblSteadyState, lblAnaerobic;
    private Switch switchHeartRateVibration;
    /**
     * Created on the first showProgressDialog call and reused after that.
     */
    private GIFHorizontalProgressDialog mProgressDialog = null;
    private SettingsDataHelper settingsDataHelper;
    /**
     * The single working copy that is shown, edited, filled from the watch, sent and stored. It is
     * never null after onCreate.
     */
    private HeartRate heartRate;
    /**
     * True from the back press that sends the settings until the watch has confirmed them.
     */
    private boolean isSaving = false;
    private Handler handlerTimeout = new Handler();
    /**
     * Ends a save that got no answer. It clears isSaving so back can be pressed again, and it
     * leaves the screen open with nothing stored.
     */
    private Runnable runnableTimeout = new Runnable() {
        @Override
        public void run() {
            log.info(TAG + " no answer from the watch, progress closed after 30sec");
            isSaving = false;
            removeProgressDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.sas88_heart_settings);
        // The screen is fixed to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
                com.obbetia.connect.healthmanager.core.R.color.white, R.string.Settings_Device_SAS88, true, true, false);

        ivHeartSettings = (ImageView) findViewById(R.id.ivHeartSettings);
        ivHeartSettings.setImageResource(R.drawable.devicesas88_framed);
        lblMaxHeartRate = (TextView) findViewById(R.id.lbl_max_heart_rate);
        lblRestHeartRate = (TextView) findViewById(R.id.lbl_rest_heart_rate);
        lblHeartRateZone = (TextView) findViewById(R.id.lbl_heart_rate_zone);
        lblFatBurning = (TextView) findViewById(R.id.lbl_fat_burning);
        lblAerobic = (TextView) findViewById(R.id.lbl_aerobic);
        lblSteadyState = (TextView) findViewById(R.id.lbl_steady_state);
        lblAnaerobic = (TextView) findViewById(R.id.lbl_anaerobic);
        switchHeartRateVibration = (Switch) findViewById(R.id.switchHeartRateVibration);
        // Only the maximum and resting rates can be edited; the zone labels just show values that
        // are derived or read from the watch.
        lblMaxHeartRate.setOnClickListener(this);
        lblRestHeartRate.setOnClickListener(this);

        // The stored record comes first, then the copy kept in Constants; without a stored heart
        // rate the defaults are shown.
        settingsDataHelper = new SettingsDataHelper(this);
        // The stored settings row is looked up by the current user and the SAS88 device id.
        ASDeviceSettings deviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
        if (deviceSettings == null) {
            deviceSettings = Constants.currentUserAsDeviceSettingsForSAS88;
        }
        heartRate = deviceSettings != null ? deviceSettings.getHeartRate() : null;
        // A maximum of 0 counts as no heart rate data at all, and the defaults replace the whole
        // object.
        if (heartRate == null || heartRate.getMaxHeartRate() == 0) {
            heartRate = setDefaultHeartRateData();
        }
        // The vibration is stored as text, with "1" meaning on; a missing setting shows as off.
        switchHeartRateVibration.setChecked(deviceSettings != null && "1".equals(deviceSettings.getHRVibration()));
        showHeartRate();

        // The read only starts a service request; its answer reaches mGattUpdateReceiver as
        // ACTION_HEARTRATE_DATA after onResume has registered it.
        if (ScannerServiceSAS88.AnalogWatchConnected) {
            Intent intent = new Intent(getApplicationContext(), ScannerServiceSAS88.class);
            intent.putExtra("SAS88_get_heart_rate_setting_details", true);
            new SAS88_HeartRateRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intent);
        }
    }

    /**
     * Maximum heart rate 220 minus the age, resting heart rate 60, and the zones as the Default
     * percentages of the maximum.
     */
    private HeartRate setDefaultHeartRateData() {
        HeartRate defaultHeartRate = new HeartRate();
        // The age comes from Utilities.getAgeFromDOB, so the default maximum falls as the user
        // gets older.
        defaultHeartRate.setMaxHeartRate(Default.MAX_HEART_RATE - Utilities.getAgeFromDOB());
        defaultHeartRate.setRestHeartRate(Default.REST_HEART_RATE);
        setZones(defaultHeartRate);
        return defaultHeartRate;
    }

    /**
     * Each zone starts at its Default percentage of the maximum heart rate.
     */
    private void setZones(HeartRate rate) {
        // Each zone multiplies before dividing, so integer division drops only the final fraction.
        // The truncation is toward zero.
        int max = rate.getMaxHeartRate();
        rate.setHeartRateZone(max * Default.RESTING / Default.PERCENTAGE_DEVIDE_VALUE);
        rate.setFatBurn(max * Default.FAT_BURN / Default.PERCENTAGE_DEVIDE_VALUE);
        rate.setAerobic(max * Default.AEROBIC / Default.PERCENTAGE_DEVIDE_VALUE);
        rate.setSteadyState(max * Default.STEADY / Default.PERCENTAGE_DEVIDE_VALUE);
        rate.setAnaerobic(max * Default.ANAEROBIC / Default.PERCENTAGE_DEVIDE_VALUE);
    }

    private void showHeartRate() {
        // The string resources take the int values as format arguments.
        lblMaxHeartRate.setText(getString(R.string.sas88_heart_max_heart_rate, heartRate.getMaxHeartRate()));
        lblRestHeartRate.setText(getString(R.string.sas88_heart_rest_heart_rate, heartRate.getRestHeartRate()));
        lblHeartRateZone.setText(getString(R.string.sas88_heart_zone_resting, heartRate.getHeartRateZone()));
        lblFatBurning.setText(getString(R.string.sas88_heart_zone_fat_burning, heartRate.getFatBurn()));
        lblAerobic.setText(getString(R.string.sas88_heart_zone_aerobic, heartRate.getAerobic()));
        lblSteadyState.setText(getString(R.string.sas88_heart_zone_steady_state, heartRate.getSteadyState()));
        lblAnaerobic.setText(getString(R.string.sas88_heart_zone_anaerobic, heartRate.getAnaerobic()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lbl_max_heart_rate:
                // The maximum rate can be picked from twice the default resting rate up to
                // Default.MAX_HEART_RATE. The resting rate can be picked from half to twice its
                // default.
                showHeartRateDialog(true, Default.REST_HEART_RATE * 2, Default.MAX_HEART_RATE, heartRate.getMaxHeartRate());
                break;
            case R.id.lbl_rest_heart_rate:
                showHeartRateDialog(false, Default.REST_HEART_RATE / 2, Default.REST_HEART_RATE * 2, heartRate.getRestHeartRate());
                break;
            default:
                break;
        }
    }

    /**
     * A new maximum moves the zones with it; the resting rate leaves them as they are.
     */
    private void showHeartRateDialog(final boolean isMaxHeartRate, int minValue, int maxValue, int value) {
        final Dialog dialog = new Dialog(SAS88HeartSettings.this, com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.number_picker_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Button btnSet = (Button) dialog.findViewById(R.id.buttonSet);
        Button btnCancel = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
        final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.number_picker);
        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxValue);
        numberPicker.setWrapSelectorWheel(false);
        // A current value outside the picker range is shown at the nearest bound. Without this
        // clamp, setValue would adjust it in the picker's own way.
        numberPicker.setValue(Math.max(minValue, Math.min(maxValue, value)));
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMaxHeartRate) {
                    heartRate.setMaxHeartRate(numberPicker.getValue());
                    // setZones overwrites every zone, including values that were read from the
                    // watch.
                    setZones(heartRate);
                } else {
                    // Changing the resting rate does not touch any zone.
                    heartRate.setRestHeartRate(numberPicker.getValue());
                }
                showHeartRate();
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves heartRate as it was.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * With a connected watch the settings are written first (rest rate, limit, zones), then the
     * vibration; the screen closes once the watch has answered both. Without one nothing is sent
     * or stored.
     */
    @Override
    public void onBackPressed() {
        // Further back presses are ignored until the save chain ends, the timeout fires, or
        // onPause clears the flag.
        if (isSaving) {
            return;
        }
        if (ScannerServiceSAS88.AnalogWatchConnected) {
            // The flag is set before sending so that the receiver treats the success and vibration
            // answers as the save chain and not as a read.
            isSaving = true;
            showProgressDialog();
            Intent intent = new Intent(getApplicationContext(), ScannerServiceSAS88.class);
            intent.putExtra("SAS88_set_heart_rate_setting_details", true);
            // These extra keys are the same ones the receiver reads from ACTION_HEARTRATE_DATA.
            intent.putExtra("maxHeartRateLimit", heartRate.getMaxHeartRate());
            intent.putExtra("RestHeartRate", heartRate.getRestHeartRate());
            intent.putExtra("HeartRateData", heartRate.getHeartRateZone());
            intent.putExtra("FatBurning", heartRate.getFatBurn());
            intent.putExtra("Aerobic", heartRate.getAerobic());
            intent.putExtra("SteadyState", heartRate.getSteadyState());
            intent.putExtra("Anaerobic", heartRate.getAnaerobic());
            new SAS88_HeartRateRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intent);
            // If no vibration answer arrives within 30 seconds, runnableTimeout ends the save.
            handlerTimeout.postDelayed(runnableTimeout, 30 * 1000);
        } else {
            // Without a connection the screen closes and the edits are neither sent nor stored.
            super.onBackPressed();
        }
    }

    /**
     * The heart rate and the vibration go into the Constants copy and into the stored record when
     * it has a MAC address.
     */
    private void saveHeartRateSettings() {
        // The "1"/"0" text matches what onCreate reads back.
        String vibration = switchHeartRateVibration.isChecked() ? "1" : "0";
        if (Constants.currentUserAsDeviceSettingsForSAS88 != null) {
            // The Constants copy takes the same HeartRate instance that this screen edits, not a
            // copy of it.
            Constants.currentUserAsDeviceSettingsForSAS88.setHeartRate(heartRate);
            Constants.currentUserAsDeviceSettingsForSAS88.setHRVibration(vibration);
        }
        // The row is read again at save time instead of reusing the one from onCreate.
        ASDeviceSettings deviceSettings = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
        if (deviceSettings != null && !TextUtils.isEmpty(deviceSettings.getMACAddress())) {
            deviceSettings.setHeartRate(heartRate);
            deviceSettings.setHRVibration(vibration);
            int updated = settingsDataHelper.updateASDeviceSettings(deviceSettings, true);
            log.debug(TAG + " updateASDeviceSettings from saveHeartRateSettings: " + updated);
        }
    }

    private void showProgressDialog() {
        if (mProgressDialog == null)
            mProgressDialog = GIFHorizontalProgressDialog.getInstance();
        // This skips showing the dialog on a finishing or destroyed activity, and avoids a second
        // show while it is already visible.
        if (mProgressDialog != null && !isFinishing() && !isDestroyed() && !mProgressDialog.isVisible()) {
            mProgressDialog.setMessage(getString(R.string.SAS88_syncronizing));
            mProgressDialog.setCancelable(false);
            try {
                // If showing fails, the error is logged and the save goes on without the dialog.
                mProgressDialog.show(getFragmentManager(), TAG);
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }
    }

    private void removeProgressDialog() {
        // Dismissing only a visible dialog makes this safe to call from onPause, the timeout and
        // the save chain.
        if (mProgressDialog != null && mProgressDialog.isVisible()) {
            mProgressDialog.dismiss();
        }
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive : " + action);
            // Read chain: heart rate data leads to a vibration status request, and that status
            // sets the switch.
            if (ACTION_HEARTRATE_DATA.equals(action)) {
                // A maximum of 0 means the watch holds no settings yet; the shown values stay.
                if (intent.getIntExtra("maxHeartRateLimit", 0) != 0) {
                    // Values missing from the broadcast keep the current ones.
                    heartRate.setMaxHeartRate(intent.getIntExtra("maxHeartRateLimit", 0));
                    heartRate.setRestHeartRate(intent.getIntExtra("RestHeartRate", heartRate.getRestHeartRate()));
                    heartRate.setHeartRateZone(intent.getIntExtra("HeartRateData", heartRate.getHeartRateZone()));
                    heartRate.setFatBurn(intent.getIntExtra("FatBurning", heartRate.getFatBurn()));
                    heartRate.setAerobic(intent.getIntExtra("Aerobic", heartRate.getAerobic()));
                    heartRate.setSteadyState(intent.getIntExtra("SteadyState", heartRate.getSteadyState()));
                    heartRate.setAnaerobic(intent.getIntExtra("Anaerobic", heartRate.getAnaerobic()));
                    showHeartRate();
                }
                // The vibration status is requested even when the watch sent a maximum of 0.
                Intent vibrationRequest = new Intent(getApplicationContext(), ScannerServiceSAS88.class);
                vibrationRequest.putExtra("sas88_get_heartrate_vibration_Status", true);
                new SAS88_HeartRateRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vibrationRequest);
            } else if (ACTION_WRITE_HEARTRATE_SUCCESS.equals(action)) {
                // The watch answers a read of zero zones like a write, so outside a save this
                // goes on with reading the vibration.
                Intent vibrationRequest = new Intent(getApplicationContext(), ScannerServiceSAS88.class);
                // Save chain: a write success sends the switch state, and the vibration answer
                // then stores the values and closes the screen.
                if (isSaving) {
                    vibrationRequest.putExtra("sas88_set_enable_heartrate_zone_vibration", true);
                    vibrationRequest.putExtra("isHRVibrationOn", switchHeartRateVibration.isChecked());
                } else {
                    vibrationRequest.putExtra("sas88_get_heartrate_vibration_Status", true);
                }
                new SAS88_HeartRateRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vibrationRequest);
            } else if (ACTION_HEARTRATE_VIBRATION_STATUS.equals(action)) {
                if (isSaving) {
                    // The timeout is removed first, so it cannot fire after the screen has
                    // finished.
                    handlerTimeout.removeCallbacks(runnableTimeout);
                    // Values are stored only after the watch has answered the whole save chain.
                    saveHeartRateSettings();
                    removeProgressDialog();
                    isSaving = false;
                    finish();
                } else {
                    // Only a status of 1 turns the switch on; a missing status reads as 0.
                    switchHeartRateVibration.setChecked(intent.getIntExtra("vibration_status", 0) == 1);
                }
            }
        }
    };

    /**
     * Hands one request to the SAS88 service.
     */
    private class SAS88_HeartRateRequest extends AsyncTask<Intent, Void, Void> {
        @Override
        protected Void doInBackground(Intent... intents) {
            log.debug(TAG + " heart rate request => " + intents[0].getExtras());
            // The service is started from a pool thread. Each request is a separate start command
            // whose answer comes back as a broadcast.
            startService(intents[0]);
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts that arrive while the screen is paused are missed, because the receiver is
        // registered only here.
        IntentFilter filter = ScannerServiceSAS88.makeGattUpdateIntentFilter();
        // From Android 13 a runtime receiver must state whether it is exported; this one is not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mGattUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mGattUpdateReceiver, filter);
        // Closes this screen when the base activity has flagged a lost BLE connection.
        if (requireToShowBleDeviceDisconnectMessage) {
            // This runs after registration, so finish() does not skip the unregister in onPause.
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Pausing cancels any save in progress: the dialog, the timeout and the flag are cleared,
        // so after returning, back sends the settings again.
        removeProgressDialog();
        unregisterReceiver(mGattUpdateReceiver);
        handlerTimeout.removeCallbacks(runnableTimeout);
        isSaving = false;
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When this screen comes back to the front, it marks itself as the current screen again.
        ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
    }
}
