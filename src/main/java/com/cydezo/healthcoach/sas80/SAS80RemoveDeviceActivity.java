/*
 * Screen that tries to reconnect to a stored watch of one of four models and, if that fails, lets
 * the user remove it. onCreate reads the device from the launching intent and writes its name into
 * the global Constants.DeviceSAS. It then starts that model's scanner service behind a progress
 * dialog, and every later branch reads the global. If a connection-status broadcast reports the
 * watch connected, the screen forwards to SAS8xDisplaySettings; after 30 seconds without one, the
 * dialog closes and the removal instruction appears. Pressing remove stops the model's scan timer,
 * clears its stored MAC address, resets globals and preferences, asks the service to disconnect
 * and closes the screen.
 */
package com.cydezo.healthcoach.sas80;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.Utilities;

/**
 * Acts as its own click listener, and btnRemove is the only view registered with it, so onClick
 * needs to handle just that id.
 */
public class SAS80RemoveDeviceActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = SAS80RemoveDeviceActivity.class.getSimpleName();
    private Logger log = null;
    private SettingsDataHelper mSettingsDataHelper;
    private Device selectedDevice;
    private Class<?> selectedClass;
    /**
     * Name of the preferences file that holds per-model notification values, which the clear
     * methods reset to their defaults.
     */
    public static final String SHARED_PREF_NOTIFICATION_SETS = "SharedNotificationSets";
    SharedPreferences sharedPrefNotificationSets;

    //UI
    private TextView remove_device_instruction = null;
    private Button btnRemove;
    private boolean isDeviceNotConnected = false;
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences sharedPreferencesForAlarm = null;
    private SharedPreferences sharedPreferencesForAlarmSAS82 = null;
    private SharedPreferences sharedPreferencesForAlarmSAS87 = null;
    private SharedPreferences sharedPreferencesForAlarmSAS88 = null;

    /**
     * Filled from GIFHorizontalProgressDialog.getInstance() only while still null, so the getter
     * runs at most once per activity. It is closed either by the delayed runnable or in onDestroy.
     */
    private GIFHorizontalProgressDialog progressDialog = null;


    /**
     * Integer extra "From", passed on unchanged to SAS8xDisplaySettings when the watch connects.
     */
    private int from;

    //tag
    public static final int TAG_ID = SAS80NotificationSettings.TAG_ID + 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.sas80_activity_remove_device);

        // The title comes from Constants.DeviceSAS as it stands on entry, before the extras below
        // overwrite it. Matching ignores case, and any value other than SAS80, SAS87 or SAS88
        // gives the SAS82 title; for example "sas88" gives Settings_Device_SAS88 and "XYZ" gives
        // Settings_Device_SAS82.
        int nameResId = (Constants.DeviceSAS.equalsIgnoreCase("SAS80")) ? R.string.Settings_Device_SAS80 : (Constants.DeviceSAS.equalsIgnoreCase("SAS87")) ? R.string.Settings_Device_SAS87 : (Constants.DeviceSAS.equalsIgnoreCase("SAS88")) ? R.string.Settings_Device_SAS88 : R.string.Settings_Device_SAS82;
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white, nameResId, true, true, false);


        // Must exist before showLoadingForConnectionAttempt runs at the end of onCreate, because
        // that method posts the timeout runnable on it. The field is declared further down.
        handler = new Handler();

        ApplicationMgmt.setSAS80RemoveDeviceActivity(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("isDeviceNotConnected"))
                this.isDeviceNotConnected = extras.getBoolean("isDeviceNotConnected");
            // selectedClass and from are read only when a device extra is present. Otherwise they
            // stay null and 0, and Constants.DeviceSAS keeps its earlier value.
            if (extras.containsKey("device")) {
                this.selectedDevice = (Device) extras.getSerializable("device");
                this.selectedClass = (Class<?>) extras.getSerializable("selectedClass");
                this.from = extras.getInt("From");
                // From here on, every model branch in this class (loading, click and removal) is
                // decided by this global rather than by selectedDevice.
                Constants.DeviceSAS = this.selectedDevice.getDeviceName();
            }
        }

        //UI
        remove_device_instruction = (TextView) findViewById(R.id.remove_device_instruction);
        btnRemove = (Button) findViewById(R.id.btnRemove);

        log = LoggerFactory.getLogger(SAS80RemoveDeviceActivity.class);
        mSettingsDataHelper = new SettingsDataHelper(this);
        // ConnectionPreferences holds the per-model MAC addresses that are read when scanning and
        // nulled when removing.
        sharedPreferences = getSharedPreferences("ConnectionPreferences", MODE_PRIVATE);
        this.sharedPreferencesForAlarm = getSharedPreferences("isDeviceSAS80", MODE_PRIVATE);
        this.sharedPreferencesForAlarmSAS82 = getSharedPreferences("isDeviceSAS82", MODE_PRIVATE);
        this.sharedPreferencesForAlarmSAS87 = getSharedPreferences("isDeviceSAS87", MODE_PRIVATE);
        this.sharedPreferencesForAlarmSAS88 = getSharedPreferences("isDeviceSAS88", MODE_PRIVATE);
        sharedPrefNotificationSets = SAS80RemoveDeviceActivity.this.getSharedPreferences(SHARED_PREF_NOTIFICATION_SETS, Context.MODE_PRIVATE);
        btnRemove.setOnClickListener(this);

        // Runs last, because it needs the views, preferences and handler set up above.
        showLoadingForConnectionAttempt();
    }


    /**
     * show loading
     */
    private void showLoadingForConnectionAttempt() {
        //prepare loading screen
        if (progressDialog == null) {
            // The dialog is shown only if it is not already visible and the activity is neither
            // finishing nor destroyed. It cannot be cancelled, so only the timeout runnable or
            // onDestroy closes it.
            progressDialog = GIFHorizontalProgressDialog.getInstance();
            if (progressDialog != null && !progressDialog.isVisible() && !isFinishing() && !isDestroyed()) {
                progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Txt_Search_For_Watch));
                progressDialog.setCancelable(false);
                progressDialog.show(getFragmentManager(), TAG);
            }
        }

        // Unlike onClick, this uses case-sensitive equals. A value matching none of the four
        // starts no service, but the 30-second timeout below is still posted. Each intent carries
        // a scanning flag, the stored MAC address (null if never saved) and a connection-status
        // request, under keys prefixed with the model name.
        if (Constants.DeviceSAS.equals("SAS80")) {
            Intent bluetoothService = new Intent(this, ScannerService.class);
            bluetoothService.putExtra("sas80_Watch_Scanning", true);
            bluetoothService.putExtra("sas80_Device_Address", sharedPreferences.getString("sas80_MACAdress", null));
            bluetoothService.putExtra("SAS80_Watch_Connection_Status", true);
            startService(bluetoothService);
        } else if (Constants.DeviceSAS.equals("SAS82")) {
            Intent bluetoothService = new Intent(this, ScannerServiceSAS82.class);
            bluetoothService.putExtra("sas82_Watch_Scanning", true);
            bluetoothService.putExtra("sas82_Device_Address", sharedPreferences.getString("sas82_MACAdress", null));
            bluetoothService.putExtra("SAS82_Watch_Connection_Status", true);
            startService(bluetoothService);
        } else if (Constants.DeviceSAS.equals("SAS87")) {
            Intent bluetoothService = new Intent(this, ScannerServiceSAS87.class);
            bluetoothService.putExtra("sas87_Watch_Scanning", true);
            bluetoothService.putExtra("sas87_Device_Address", sharedPreferences.getString("sas87_MACAdress", null));
            bluetoothService.putExtra("SAS87_Watch_Connection_Status", true);
            startService(bluetoothService);
        } else if (Constants.DeviceSAS.equals("SAS88")) {
            Intent bluetoothService = new Intent(this, ScannerServiceSAS88.class);
            bluetoothService.putExtra("sas88_Watch_Scanning", true);
            bluetoothService.putExtra("sas88_Device_Address", sharedPreferences.getString("sas88_MACAdress", null));
            bluetoothService.putExtra("SAS88_Watch_Connection_Status", true);
            startService(bluetoothService);
        }


        //Hide the textview when loading
        remove_device_instruction.setVisibility(View.INVISIBLE);

        // Kept in a field so the broadcast receiver can cancel it with removeCallbacks once the
        // watch reports connected.
        hideDialog = new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    if (progressDialog.isVisible()) progressDialog.dismiss();
                }
                //Show the textview when no connection was made
                remove_device_instruction.setVisibility(View.VISIBLE);
            }
        };

        //Hide loading after 30 seconds
        handler.postDelayed(hideDialog, 30000);
    }

    @Override
    public void onClick(View pView) {
        // SAS80 and SAS87 first cancel their scanner service's static timerTask and timer, purge
        // the timer and set it to null, so scheduled scanning stops before removal. The SAS88
        // branch goes straight to removal, and any other name is handled as SAS82.
        if (pView.getId() == R.id.btnRemove) {

            if (Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {

                if (ScannerService.timerTask != null)
                    ScannerService.timerTask.cancel();
                if (ScannerService.timer != null) {
                    ScannerService.timer.cancel();
                    ScannerService.timer.purge();
                    ScannerService.timer = null;
                }
                removeSAS80Device();
            }

            else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87")) {

                if (ScannerServiceSAS87.timerTask != null)
                    ScannerServiceSAS87.timerTask.cancel();
                if (ScannerServiceSAS87.timer != null) {
                    ScannerServiceSAS87.timer.cancel();
                    ScannerServiceSAS87.timer.purge();
                    ScannerServiceSAS87.timer = null;
                }
                removeSAS87Device();
            }
            else if (Constants.DeviceSAS.equalsIgnoreCase("SAS88")) {
                removeSAS88Device();
            } else {

                if (ScannerServiceSAS82.timerTask != null)
                    ScannerServiceSAS82.timerTask.cancel();
                if (ScannerServiceSAS82.timer != null) {
                    ScannerServiceSAS82.timer.cancel();
                    ScannerServiceSAS82.timer.purge();
                    ScannerServiceSAS82.timer = null;
                }
                removeSAS82Device();
            }
        }

    }


    /**
     * To remove device
     */
    private void removeSAS82Device() {

        // The address is logged from the cached global settings, which may be replaced by a blank
        // object a few lines below.
        Log.d(TAG, "Remove SAS82 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress());
        log.debug("Remove SAS82 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress());

        // Looks up the stored settings for the current user and this model's device id. When none
        // exist, the database step is skipped but the resets below still run.
        ASDeviceSettings mAsDeviceSettings = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
        if (mAsDeviceSettings != null) {
            mAsDeviceSettings.setMACAddress("");
            // The result is treated as the number of rows updated. Only a positive count replaces
            // the cached global with a blank ASDeviceSettings, so a failed update leaves the old
            // cached address in memory.
            int updateRecord = mSettingsDataHelper.updateASDeviceSettings(mAsDeviceSettings, true);
            log.debug(TAG + " updateASDeviceSettings from removeSAS82Device: " + updateRecord);
            if (updateRecord > 0)
                Constants.currentUserAsDeviceSettingsForSAS82 = new ASDeviceSettings();
        }

        /* Reset user selected variable */
        Constants.isSAS82Clicked = false;

        // Zero clears the device currently selected for activity data. Every removal method sets
        // it, whichever model is removed.
        Constants.currentActivityDeviceId = 0;

        // Called after the flag and the stored row have been reset, and before the preferences are
        // cleared.
        Utilities.checkAddedBluetoothDevices();

        // Preferences are committed before the disconnect request is sent, and finish() comes
        // last, so the screen closes only after both have been issued.
        clearPreferencesSAS82();

        disconnetDeviceSAS82();


        finish();

        Log.d(TAG, "Device removed");
        log.debug("Device removed");

    }

    /**
     * To remove device
     */
    private void removeSAS87Device() {

        Log.d(TAG, "Remove SAS87 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress());
        log.debug("Remove SAS87 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress());

        // Same sequence as the SAS82 removal: clear the stored MAC address, refresh the cache only
        // on a positive update count, reset flags, clear SAS87 preferences, disconnect and close.
        ASDeviceSettings mAsDeviceSettings = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
        if (mAsDeviceSettings != null) {
            mAsDeviceSettings.setMACAddress("");
            int updateRecord = mSettingsDataHelper.updateASDeviceSettings(mAsDeviceSettings, true);
            log.debug(TAG + " updateASDeviceSettings from removeSAS87Device: " + updateRecord);
            if (updateRecord > 0)
                Constants.currentUserAsDeviceSettingsForSAS87 = new ASDeviceSettings();
        }

        /* Reset user selected variable */
        Constants.isSAS87Clicked = false;

           Constants.currentActivityDeviceId = 0;

        Utilities.checkAddedBluetoothDevices();

        clearPreferencesSAS87();

        disconnetDeviceSAS87();

        finish();

        Log.d(TAG, "Device removed");
        log.debug("Device removed");

    }

    /***
     * To remove SAS88
     */
    private void removeSAS88Device() {

        Log.d(TAG, "Remove SAS88 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress());
        log.debug("Remove SAS88 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress());

        // Same sequence again for SAS88. It is reached from onClick without cancelling any scanner
        // timer first.
        ASDeviceSettings mAsDeviceSettings = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
        if (mAsDeviceSettings != null) {
            mAsDeviceSettings.setMACAddress("");
            int updateRecord = mSettingsDataHelper.updateASDeviceSettings(mAsDeviceSettings, true);
            log.debug(TAG + " updateASDeviceSettings from removeSAS88Device: " + updateRecord);
            if (updateRecord > 0)
                Constants.currentUserAsDeviceSettingsForSAS88 = new ASDeviceSettings();
        }

        /* Reset user selected variable */
        Constants.isSAS88Clicked = false;

           Constants.currentActivityDeviceId = 0;

        Utilities.checkAddedBluetoothDevices();

        clearPreferencesSAS88();

        disconnetDeviceSAS88();

        finish();

        Log.d(TAG, "Device removed");
        log.debug("Device removed");

    }


    /**
     * Same sequence for SAS80. It writes its update log before the update and does not log the row
     * count.
     */
    private void removeSAS80Device() {//SAS80
        Log.d(TAG, "Remove AS95 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress());
        log.debug("Remove AS95 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress());

        ASDeviceSettings mAsDeviceSettings = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
        if (mAsDeviceSettings != null) {
            mAsDeviceSettings.setMACAddress("");
            log.debug(TAG + " updateASDeviceSettings from removeAS95Device: ");
            int updateRecord = mSettingsDataHelper.updateASDeviceSettings(mAsDeviceSettings, true);
            if (updateRecord > 0)
                Constants.currentUserAsDeviceSettingsForSAS80 = new ASDeviceSettings();
        }

        /* Reset user selected variable */
        Constants.isSAS80Clicked = false;

        Constants.currentActivityDeviceId = 0;

        Utilities.checkAddedBluetoothDevices();

        // The method without a suffix clears the SAS80 keys.
        clearPreferences();//For SAS80

        disconnetDevice();

        finish();

        Log.d(TAG, "Device removed");
        log.debug("Device removed");
    }


    /**
     * Clear the SAS80 Added Shared Preferences
     */
    private void clearPreferences() {
        // The notification resets inside use sharedPrefNotificationSets, but they run only when
        // the connection preferences are non-null.
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // These last-connected name and MAC keys are shared by all four models, so removing
            // any model clears them.
            editor.putString("LastConnectedDeviceNameActivitySensor", null);
            editor.putString("LastConnectedDeviceMacActivitySensor", null);
            editor.putString("sas80_MACAdress", null);
            // For SAS80 the disconnected-but-added key has no suffix, while the other models use
            // the 82, 87 and 88 suffixes.
            editor.putBoolean("isDisconnectedButAdded", false);
            editor.putBoolean("sas80Added", false);
            // commit writes to disk synchronously, so the values are stored before the disconnect
            // service is started.
            editor.commit();
            // Restores the notification defaults: calls 0, messages 1, text message 0. Each put
            // opens its own editor and commits, so this makes three separate writes.
            sharedPrefNotificationSets.edit().putInt("SAS80Calls", 0).commit();
            sharedPrefNotificationSets.edit().putInt("SAS80Messages", 1).commit();
            sharedPrefNotificationSets.edit().putInt("SAS80TextMessage", 0).commit();
        }
    }

    /**
     * Same reset as clearPreferences, using the SAS82-suffixed keys and notification names.
     */
    private void clearPreferencesSAS82() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameActivitySensor", null);
            editor.putString("LastConnectedDeviceMacActivitySensor", null);
            editor.putString("sas82_MACAdress", null);
            editor.putBoolean("isDisconnectedButAdded82", false);
            editor.putBoolean("sas82Added", false);
            editor.commit();
            sharedPrefNotificationSets.edit().putInt("SAS82Calls", 0).commit();
            sharedPrefNotificationSets.edit().putInt("SAS82Messages", 1).commit();
            sharedPrefNotificationSets.edit().putInt("SAS82TextMessage", 0).commit();
        }
    }

    /**
     * Same reset for the SAS87 keys.
     */
    private void clearPreferencesSAS87() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameActivitySensor", null);
            editor.putString("LastConnectedDeviceMacActivitySensor", null);
            editor.putString("sas87_MACAdress", null);
            editor.putBoolean("isDisconnectedButAdded87", false);
            editor.putBoolean("sas87Added", false);
            editor.commit();
            sharedPrefNotificationSets.edit().putInt("SAS87Calls", 0).commit();
            sharedPrefNotificationSets.edit().putInt("SAS87Messages", 1).commit();
            sharedPrefNotificationSets.edit().putInt("SAS87TextMessage", 0).commit();
        }
    }

    /**
     * Same reset for the SAS88 keys.
     */
    private void clearPreferencesSAS88() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameActivitySensor", null);
            editor.putString("LastConnectedDeviceMacActivitySensor", null);
            editor.putString("sas88_MACAdress", null);
            editor.putBoolean("isDisconnectedButAdded88", false);
            editor.putBoolean("sas88Added", false);
            editor.commit();
            sharedPrefNotificationSets.edit().putInt("SAS88Calls", 0).commit();
            sharedPrefNotificationSets.edit().putInt("SAS88Messages", 1).commit();
            sharedPrefNotificationSets.edit().putInt("SAS88TextMessage", 0).commit();
        }
    }


    private void disconnetDevice() {
        // Below API 18 this only logs, so no disconnect request reaches the service and the
        // removal still continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent bluetoothService = new Intent(getApplicationContext(), ScannerService.class);
            // The disconnectService extra asks ScannerService to drop its connection. The intent
            // is built on the application context, not on this activity.
            bluetoothService.putExtra("disconnectService", true);
            startService(bluetoothService);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }

    /**
     * Same request sent to ScannerServiceSAS82.
     */
    private void disconnetDeviceSAS82() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent bluetoothService = new Intent(getApplicationContext(), ScannerServiceSAS82.class);
            bluetoothService.putExtra("disconnectService", true);
            startService(bluetoothService);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }

    /**
     * Same request sent to ScannerServiceSAS87.
     */
    private void disconnetDeviceSAS87() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent bluetoothService = new Intent(getApplicationContext(), ScannerServiceSAS87.class);
            bluetoothService.putExtra("disconnectService", true);
            startService(bluetoothService);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }

    /**
     * Same request sent to ScannerServiceSAS88.
     */
    private void disconnetDeviceSAS88() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent bluetoothService = new Intent(getApplicationContext(), ScannerServiceSAS88.class);
            bluetoothService.putExtra("disconnectService", true);
            startService(bluetoothService);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }

    /**
     * Every exit sets IS_NEW_TASK after super.finish(), including removal, back press and the
     * connected-watch forward.
     */
    @Override
    public void finish() {
        super.finish();
        Constants.IS_NEW_TASK = true;
    }

    @Override
    public void onBackPressed() {
        Constants.isBackpressed = true;
        finish();
    }

    /**
     * Assigned in onCreate and used only for the 30-second timeout that closes the dialog.
     */
    private Handler handler;
    private Runnable hideDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dialog comes from a shared getInstance(), so it is closed here to keep it from
        // outliving the screen, for example after the connected path calls finish().
        if (progressDialog != null) progressDialog.dismiss();
    }

    /* Resume the activity */
    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered on every pause, so status broadcasts are
        // handled only while the screen is in the foreground. Keep the two calls paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        BroadcastRegister();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // A single unregister call removes all four filters added in BroadcastRegister.
        unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Opens the display settings once the watch reports a connection,
     * otherwise shows the remove instruction.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        // Handles all four models' actions, whatever Constants.DeviceSAS holds. Connection state
        // is read from each service's static AnalogWatchConnected flag, not from the intent.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "onReceive : " + action);

            if ("com.dalnenor.bleapi.ScannerService.sas80_connection_status".equals(action)) {

                // The timeout is cancelled first so it cannot show the instruction after the
                // switch. finish() runs before startActivity, and the device, class and From
                // extras are passed on as received.
                if (ScannerService.AnalogWatchConnected) {
                    handler.removeCallbacks(hideDialog);
                    Intent displaySettings = new Intent(SAS80RemoveDeviceActivity.this, SAS8xDisplaySettings.class);
                    displaySettings.putExtra("selectedClass", selectedClass);
                    displaySettings.putExtra("device", selectedDevice);
                    displaySettings.putExtra("From", from);
                    finish();
                    startActivity(displaySettings);
                } else {
                    // A not-connected report shows the instruction at once, without waiting for
                    // the timeout. The progress dialog stays open until the timeout fires.
                    remove_device_instruction.setVisibility(View.VISIBLE);
                }
            } else if ("com.dalnenor.bleapi.ScannerServiceSAS82.sas82_connection_status".equals(action)) {

                // Same handling for the SAS82 service's broadcast.
                if (ScannerServiceSAS82.AnalogWatchConnected) {
                    handler.removeCallbacks(hideDialog);
                    Intent displaySettings = new Intent(SAS80RemoveDeviceActivity.this, SAS8xDisplaySettings.class);
                    displaySettings.putExtra("selectedClass", selectedClass);
                    displaySettings.putExtra("device", selectedDevice);
                    displaySettings.putExtra("From", from);
                    finish();
                    startActivity(displaySettings);
                } else {
                    remove_device_instruction.setVisibility(View.VISIBLE);
                }
            } else if ("com.dalnenor.bleapi.ScannerServiceSAS87.sas87_connection_status".equals(action)) {

                // Same handling for the SAS87 service's broadcast.
                if (ScannerServiceSAS87.AnalogWatchConnected) {
                    handler.removeCallbacks(hideDialog);
                    Intent displaySettings = new Intent(SAS80RemoveDeviceActivity.this, SAS8xDisplaySettings.class);
                    displaySettings.putExtra("selectedClass", selectedClass);
                    displaySettings.putExtra("device", selectedDevice);
                    displaySettings.putExtra("From", from);
                    finish();
                    startActivity(displaySettings);
                } else {
                    remove_device_instruction.setVisibility(View.VISIBLE);
                }
            } else if ("com.dalnenor.bleapi.ScannerServiceSAS88.sas88_connection_status".equals(action)) {

                // Same handling for the SAS88 service's broadcast.
                if (ScannerServiceSAS88.AnalogWatchConnected) {
                    handler.removeCallbacks(hideDialog);
                    Intent displaySettings = new Intent(SAS80RemoveDeviceActivity.this, SAS8xDisplaySettings.class);
                    displaySettings.putExtra("selectedClass", selectedClass);
                    displaySettings.putExtra("device", selectedDevice);
                    displaySettings.putExtra("From", from);
                    finish();
                    startActivity(displaySettings);
                } else {
                    remove_device_instruction.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * One receiver object is registered with each service's filter, so it gets status broadcasts
     * for every model, not just the selected one.
     */
    private void BroadcastRegister() {
        registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter());
        registerReceiver(mGattUpdateReceiver, ScannerServiceSAS82.makeGattUpdateIntentFilter());
        registerReceiver(mGattUpdateReceiver, ScannerServiceSAS87.makeGattUpdateIntentFilter());
        registerReceiver(mGattUpdateReceiver, ScannerServiceSAS88.makeGattUpdateIntentFilter());
    }
}
