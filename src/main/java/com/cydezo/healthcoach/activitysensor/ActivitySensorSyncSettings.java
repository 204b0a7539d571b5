/*
 * Keeps a Bluetooth LE scan running for an activity sensor while this screen is in the foreground,
 * and leaves once the device reports that its alarm was set. onCreate takes the shared
 * current-user sensor settings and obtains the BleApi instance. onResume, or a Bluetooth-on
 * broadcast while the screen is resumed, registers this screen for BleApi notifications and starts
 * scanning; onPause stops both. The alarm-set event asks ApplicationMgmt to close the AS80
 * settings and device info screens, finishes this one and, when the From extra was 0, opens the
 * tabbed screen. The resumed flag is shared between the lifecycle methods and the Bluetooth
 * receiver.
 */
package com.cydezo.healthcoach.activitysensor;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.events.AS80DeviceDisconnected;
import com.dalnenor.bleapi.events.AS80UserSettingSetSuccessfully;
import com.dalnenor.bleapi.events.AlarmSetSuccessfully;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.squareup.otto.Subscribe;

public class ActivitySensorSyncSettings extends BaseActivity {

    /**
     * Caller's "From" extra. It stays 0 when the extra is missing, and only 0 leads to opening the
     * tabbed screen after the alarm is set.
     */
    private int from = 0;
    private String TAG = ActivitySensorSyncSettings.class.getSimpleName();
    private ActivitySensorSettings activitySensorSettings = new ActivitySensorSettings();
    private BluetoothStateChangeReceiver bluetoothStateChangeReceiver = new BluetoothStateChangeReceiver();
    private BleApi mBleApi = null;
    private Logger log = null;
    /**
     * True between onResume and onPause. The Bluetooth receiver reads it so that turning Bluetooth
     * on while this screen is paused does not start a scan; onResume starts one later instead.
     */
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_sync_settings);

        Drawable navigationBar = getResources().getDrawable(R.drawable.navigationbar);
        getSupportActionBar().setBackgroundDrawable(navigationBar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from = extras.getInt("From");
        }

        log = LoggerFactory.getLogger(ActivitySensorSyncSettings.class);

        // This assigns the shared object itself, not a copy. The trusted and in-range flags set
        // below are therefore seen by any code reading
        // Constants.currentUserActivitySensorSettings.
        activitySensorSettings = Constants.currentUserActivitySensorSettings;
        // A null or empty MAC address leaves the flags untouched. Any other value marks the sensor
        // trusted but not yet in range.
        if (Constants.currentUserActivitySensorSettings.getMacAddress() != null && !Constants.currentUserActivitySensorSettings.getMacAddress().equals("")) {
            activitySensorSettings.setTrusted(true);
            activitySensorSettings.setInRange(false);
        }

        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            // If either exception is thrown, mBleApi stays null, and onResume or the Bluetooth-on
            // receiver tries again.
            try {
                mBleApi = BleApi.getInstance(getApplicationContext());
                // Both transfer modes are set to 1 on creation; the AS80 mode goes back to 0 once
                // the alarm is set.
                mBleApi.setAS80TransferMode(1);
                mBleApi.setScaleDataTransferMode(1);
            } catch (BleNotEnableException e) {
                log.error("Ble feature is not enabled.", e);
                e.printStackTrace();
            } catch (BleNotSupportedException e) {
                log.error("Ble feature is not supported.", e);
                e.printStackTrace();
            }

        }

    }

    @Subscribe
    public void onAS80DeviceDisconnected(AS80DeviceDisconnected as80DeviceDisconnected) {
        runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    @Subscribe
    public void onAS80AlarmSetSuccessfully(AlarmSetSuccessfully alarmSetSuccessfully) {
        // The work is posted with runOnUiThread so that finishing and starting screens happen on
        // the main thread, whatever thread delivers the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Constants.isGotoActivity = true;
                mBleApi.setAS80TransferMode(0);
                ApplicationMgmt.closeAS80ActivitySettings();
                ApplicationMgmt.closeDeviceInfoScreenActivity();
                // finish runs before the tabbed screen starts, so the override below has already
                // set IS_NEW_TASK to true when TabbedActivity is launched.
                finish();
                if (from == 0) {
                    Intent tabbedActivityIntent = new Intent(ActivitySensorSyncSettings.this, TabbedActivity.class);
                    TabbedActivity.isFromOtherActivity = true;
                    // Example: From 0 sets TabbedActivity.isFromOtherActivity and sends From 3 to
                    // the tabbed screen. Any nonzero From ends at finish.
                    tabbedActivityIntent.putExtra("From", 3);
                    startActivity(tabbedActivityIntent);
                }
            }
        });
    }

    @Override
    public void finish() {
        // Every call to finish, from here or from elsewhere, also sets the shared IS_NEW_TASK flag
        // after the base finish.
        super.finish();
        Constants.IS_NEW_TASK = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bluetoothStateChangeReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException;
                // the catch logs it and lets destruction finish.
                unregisterReceiver(bluetoothStateChangeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                // This only retries when onCreate or an earlier attempt failed, so an existing
                // instance keeps its transfer modes.
                if (mBleApi == null) {
                    mBleApi = BleApi.getInstance(getApplicationContext());
                    mBleApi.setAS80TransferMode(1);
                    mBleApi.setScaleDataTransferMode(1);
                }
            } catch (BleNotEnableException e) {
                log.error("Ble feature is not enabled.", e);
                e.printStackTrace();
            } catch (BleNotSupportedException e) {
                log.error("Ble feature is not supported.", e);
                e.printStackTrace();
            }
        }
        // Registration and scanning happen on every resume, and onPause undoes them in reverse
        // order.
        if (mBleApi != null) {
            mBleApi.registerForNotifications(this);
            mBleApi.startScanning();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (bluetoothStateChangeReceiver != null) {
            // Only adapter state changes are delivered, and the receiver checks the same action
            // again.
            IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothStateChangeReceiver, intentFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (mBleApi != null) {
            mBleApi.stopScanning();
            mBleApi.unRegisterForNotifications(this);
        }
    }

    @Subscribe
    public void onAS80UserSettingsSetSuccessfully(AS80UserSettingSetSuccessfully as80UserSettingSetSuccessfully) {

    }


    /**
     * Handles Bluetooth adapter state broadcasts. When Bluetooth is on and the device has BLE, it
     * creates the BleApi if needed and, only while the screen is resumed, registers for
     * notifications and starts scanning. Bluetooth off is only logged.
     */
    private class BluetoothStateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                Log.d(TAG, "Bluetooth State Changed");

                // Reads the Bluetooth-on setting with 0 as the default, so a missing value counts
                // as off.
                if (Settings.System.getInt(
                        context.getContentResolver(),
                        Settings.Secure.BLUETOOTH_ON, 0) > 0) {
                    Log.d(TAG, "Bluetooth on");

                    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        try {
                            if (mBleApi == null) {
                                mBleApi = BleApi.getInstance(getApplicationContext());
                                mBleApi.setAS80TransferMode(1);
                                mBleApi.setScaleDataTransferMode(1);
                            }

                        } catch (BleNotEnableException e) {
                            log.error("Ble feature is not enabled.", e);
                            e.printStackTrace();
                        } catch (BleNotSupportedException e) {
                            log.error("Ble feature is not supported.", e);
                            e.printStackTrace();
                        }
                        if (mBleApi != null && resumed) {
                            mBleApi.registerForNotifications(ActivitySensorSyncSettings.this);
                            mBleApi.startScanning();
                        }
                    }
                } else {
                    Log.d(TAG, "Bluetooth off");
                }
            }
        }
    }
}
