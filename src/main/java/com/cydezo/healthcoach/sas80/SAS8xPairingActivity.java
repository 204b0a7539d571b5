/*
 * Runs the pairing step for a watch whose model comes from the global Constants.DeviceSAS string:
 * "SAS80", "SAS87" or "SAS88", with any other value handled as SAS82. Tapping Next checks
 * Bluetooth, then starts one of four AsyncTasks. Each task sends a scan-and-connect intent to the
 * matching scanner service, shows a shared progress dialog and arms a 30-second timeout runnable.
 * The broadcast receiver is registered in onResume and unregistered in onPause; it waits for the
 * service's open-alarm-settings or connection broadcast, stores the reported MAC address and opens
 * the settings screen, which cancels the timeout. If no broadcast arrives first, the timeout shows
 * a not-found dialog and tells the service to stop scanning.
 */
package com.cydezo.healthcoach.sas80;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obbetia.connect.healthmanager.core.R;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.RequestIdentifier;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.scale.Bf800DeviceInformation;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoMedium;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class SAS8xPairingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Screen id one above Bf800DeviceInformation's; onCreate passes it as the tracker screen name
     * and onRestart writes it back to ApplicationMgmt.currentActivityFrgTagId.
     */
    public static final int TAG_ID = Bf800DeviceInformation.TAG_ID + 1;
    private AlertDialog alertDialog;
    private Device device;
    /**
     * Used as the log tag and as the fragment tag when the progress dialog is shown.
     */
    private String TAG = SAS8xPairingActivity.class.getSimpleName();
    private HFTextviewRobotoMedium btnNext = null;
    /**
     * Shared by all four connection tasks and the timeout runnable. The tasks create a dialog only
     * while this is null, so every dismiss path that should allow a fresh dialog on the next
     * attempt also resets it to null.
     */
    private GIFHorizontalProgressDialog mProgressDialog = null;
    private Logger log = null;
    private Handler mHandler = new Handler();
    /**
     * Preferences file "ConnectionPreferences"; the SAS88 connection-status path reads the stored
     * "sas88_MACAdress" from it instead of taking an address from the broadcast.
     */
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences sharedPreferencesForAlarm = null;
    ScannerService scannerService = null;
    private SettingsDataHelper mSettingsDataHelper = null;
    /**
     * Defaults to 1 when the activity starts without extras. With extras present but no "From"
     * key, Bundle.getInt yields 0. The value is forwarded unchanged to the settings screen.
     */
    private int from = 1;
    private ImageView as_setting_screen;

    private Runnable hideProgressBarOnRequestTimeOut = new Runnable() {

        @Override
        public void run() {
            if (mProgressDialog != null && mProgressDialog.isVisible())
                mProgressDialog.dismiss();
        }
    };
    /**
     * Schedules the timeout runnable below. openSASActivitySettingsScreen cancels that runnable
     * through this same handler, so both must go through this instance.
     */
    private Handler handler = new Handler();

    /**
     * Pairing timeout, posted 30 seconds after a connection task starts. It dismisses the progress
     * dialog, replaces any open alert with a model-specific not-found dialog, and sends a
     * stop-scanning command to the same service the task started.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            // Nulling the field lets the next tap on Next build and show a new progress dialog.
            if (mProgressDialog != null && mProgressDialog.isVisible()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            // Closes the earlier alert, such as the PIN popup, before the field is pointed at the
            // new dialog.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(SAS8xPairingActivity.this);

            // The same four-way model choice appears throughout the class. Any value other than
            // the three named models, including an empty string, falls to the SAS82 texts and
            // service.
            if (Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {
                builder.setTitle(R.string.SAS80_NotFound);
                builder.setMessage(com.gardedex.connect.HealthForYou.R.string.SAS80_pairing_not_found);
            } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87")) {
                builder.setTitle(com.gardedex.connect.HealthForYou.R.string.SAS87_NotFound);
                builder.setMessage(com.gardedex.connect.HealthForYou.R.string.SAS87_pairing_not_found);
            } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS88")) {
                builder.setTitle(com.gardedex.connect.HealthForYou.R.string.SAS88_NotFound);
                builder.setMessage(com.gardedex.connect.HealthForYou.R.string.SAS88_pairing_not_found);
            } else {
                builder.setTitle(com.gardedex.connect.HealthForYou.R.string.SAS82_NotFound);
                builder.setMessage(com.gardedex.connect.HealthForYou.R.string.SAS82_pairing_not_found);
            }

            // The dialog cannot be cancelled by back or an outside touch, so OK is the only way to
            // close it.
            builder.setCancelable(false)
                    .setPositiveButton(R.string.Btn_Ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                            if (alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                        }
                    });
            // Showing a dialog on a finishing or destroyed activity fails with a window token
            // error, so creation is skipped then. When skipped, alertDialog still refers to the
            // previous dialog.
            if (!SAS8xPairingActivity.this.isFinishing()
                    && !SAS8xPairingActivity.this.isDestroyed()) {
                alertDialog = builder.create();
                alertDialog.show();
            }

            // The stop command is sent even when the dialog was skipped, so scanning ends on
            // timeout either way. It uses the "StopDeviceScanning" extra, unlike the
            // "disconnectService" extra sent on back press.
            if (Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {
                Intent stopScanning = new Intent(getApplicationContext(), ScannerService.class);
                stopScanning.putExtra("StopDeviceScanning", true);
                startService(stopScanning);
            } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87")) {
                Intent stopScanning = new Intent(getApplicationContext(),
                        ScannerServiceSAS87.class);
                stopScanning.putExtra("StopDeviceScanning", true);
                startService(stopScanning);
            } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS88")) {
                Intent stopScanning = new Intent(getApplicationContext(),
                        ScannerServiceSAS88.class);
                stopScanning.putExtra("StopDeviceScanning", true);
                startService(stopScanning);
            } else {
                Intent stopScanning = new Intent(getApplicationContext(),
                        ScannerServiceSAS82.class);
                stopScanning.putExtra("StopDeviceScanning", true);
                startService(stopScanning);
            }
        }
    };

    /**
     * All four services' filters are registered to this one receiver, so it first checks the
     * current model and ignores actions meant for the other models.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "onReceive : " + action);
            if (Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {
                if ("com.dalnenor.bleapi.ScannerService.sas80_request_open_alarm_settings".equals(action)) {
                    // The MAC address from the broadcast is saved on the model's global settings
                    // object before the settings screen opens.
                    Constants.currentUserAsDeviceSettingsForSAS80
                            .setMACAddress(intent.getStringExtra("MACAddress"));
                    openSASActivitySettingsScreen();
                }
            } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87")) {
                if ("com.dalnenor.bleapi.ScannerServiceSAS87.sas87_request_open_alarm_settings".equals(action)) {
                    Constants.currentUserAsDeviceSettingsForSAS87
                            .setMACAddress(intent.getStringExtra("MACAddress"));
                    openSASActivitySettingsScreen();
                }
            } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS88")) {
                // SAS88 accepts two actions. The open-alarm-settings action always counts as
                // connected, while the connection-status action counts only when its extras
                // confirm a full connection.
                boolean isDeviceConnected = false;
                if ("com.dalnenor.bleapi.ScannerServiceSAS88.sas88_request_open_alarm_settings".equals(action) || "com.dalnenor.bleapi.ScannerServiceSAS88.sas88_connection_status".equals(action)) {
                    if ("com.dalnenor.bleapi.ScannerServiceSAS88.sas88_connection_status".equals(action)) {
                        BleUtilities.writeDetailLogs(SAS8xPairingActivity.this, "Detailed Logs : " + TAG + " : SAS88 : ", "action:" + action + " : Connection_Status:" + intent.getBooleanExtra("Connection_Status", false) + " : isDescriptorWrite:" + intent.getBooleanExtra("isDescriptorWrite", false) + " :sas88_MACAdress:" + sharedPreferences.getString("sas88_MACAdress", null), 1, true);
                        // All three conditions must hold: Connection_Status true,
                        // isDescriptorWrite true, and a non-empty "sas88_MACAdress" in
                        // preferences. For example, Connection_Status true with isDescriptorWrite
                        // false is only logged, and the 30-second timeout keeps running.
                        if (intent.getBooleanExtra("Connection_Status", false) && intent.getBooleanExtra("isDescriptorWrite", false) && !TextUtils.isEmpty(sharedPreferences.getString("sas88_MACAdress", null))) {
                            isDeviceConnected = true;
                            Constants.currentUserAsDeviceSettingsForSAS88.setMACAddress(sharedPreferences.getString("sas88_MACAdress", null));
                        }
                    } else {
                        // On this action the address is taken from the intent extra as is, with no
                        // emptiness check like the one on the status path.
                        BleUtilities.writeDetailLogs(SAS8xPairingActivity.this, "Detailed Logs : " + TAG + " : SAS88 : ", "action:" + action + " : MACAddress:" + intent.getStringExtra("MACAddress"), 1, true);
                        isDeviceConnected = true;
                        Constants.currentUserAsDeviceSettingsForSAS88
                                .setMACAddress(intent.getStringExtra("MACAddress"));
                    }

                    if (isDeviceConnected) {
                        openSASActivitySettingsScreen();
                    }
                }
            } else {
                // Fallback branch for SAS82 and any other model string, matching the rest of the
                // class.
                if ("com.dalnenor.bleapi.ScannerServiceSAS82.sas82_request_open_alarm_settings".equals(action)) {
                    Constants.currentUserAsDeviceSettingsForSAS82
                            .setMACAddress(intent.getStringExtra("MACAddress"));
                    openSASActivitySettingsScreen();
                }
            }
        }
    };

    /**
     * Sets up the layout, the toolbar title, the preferences and the passkey image for the current
     * model, reads the optional "From" and "device" extras, and on API 23+ may request
     * phone-related permissions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registers this instance with ApplicationMgmt; openSASActivitySettingsScreen later calls
        // ApplicationMgmt.closeSAS80PairingActivity.
        ApplicationMgmt.setSAS80PairingActivity(this);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(com.gardedex.connect.HealthForYou.R.layout.sas80_activity_pairing);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mSettingsDataHelper = new SettingsDataHelper(this);

        // An empty or null model string is titled "SAS82", in line with the SAS82 fallback used
        // everywhere else in the class.
        displayToolbar(com.gardedex.connect.HealthForYou.R.id.toolbar_sas80, R.color.white,
                com.gardedex.connect.HealthForYou.R.id.toolbar_title,
                com.gardedex.connect.HealthForYou.R.id.ivBack,
                com.gardedex.connect.HealthForYou.R.color.toolbar_title_color,
                R.color.white,
                TextUtils.isEmpty(Constants.DeviceSAS) ? "SAS82" : Constants.DeviceSAS, true, true,
                false);

        log = LoggerFactory.getLogger(SAS8xPairingActivity.class);
        sharedPreferences = getSharedPreferences("ConnectionPreferences",
                Context.MODE_PRIVATE);
        sharedPreferencesForAlarm = getSharedPreferences("isDeviceSAS80",
                Context.MODE_PRIVATE);

        // Without extras, device stays null and from keeps its default of 1. Both are passed on to
        // the settings screen as they are.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getInt("From");
            device = (Device) bundle.getSerializable("device");
        }

        btnNext = (HFTextviewRobotoMedium) findViewById(com.gardedex.connect.HealthForYou.R.id.btnNext);
        as_setting_screen = (ImageView) findViewById(com.gardedex.connect.HealthForYou.R.id.as_setting_screen);
        // SAS88 has its own passkey image; the other models share one.
        as_setting_screen.setImageResource(Constants.DeviceSAS.equalsIgnoreCase("SAS88") ? com.gardedex.connect.HealthForYou.R.drawable.sas88_passkey : com.gardedex.connect.HealthForYou.R.drawable.sas8x_passkey_icon);
        btnNext.setOnClickListener(this);

        // Runtime permission requests exist only from API 23. Constants.isPermissionAsked is set
        // true on back press and reset to false in onDestroy, and the request is skipped while it
        // is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Constants.isPermissionAsked) {
            requestMultiplePermissions();
        }
    }

    /**
     * Collects the four phone, SMS, contact and call-log permissions that are not yet granted and
     * requests them in one batch. When all four are already granted, no request is made and no
     * result callback follows.
     */
    private void requestMultiplePermissions() {
        int receiveSMS = checkSelfPermission(Manifest.permission.RECEIVE_SMS);
        int readPhoneState = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        int readContacts = checkSelfPermission(Manifest.permission.READ_CONTACTS);
        int readCallLogs = checkSelfPermission(Manifest.permission.READ_CALL_LOG);
        List<String> permisssionList = new ArrayList<>();

        if (receiveSMS != PackageManager.PERMISSION_GRANTED) {
            permisssionList.add(Manifest.permission.RECEIVE_SMS);
        }

        if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
            permisssionList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (readContacts != PackageManager.PERMISSION_GRANTED) {
            permisssionList.add(Manifest.permission.READ_CONTACTS);
        }


        if (readCallLogs != PackageManager.PERMISSION_GRANTED) {
            permisssionList.add(Manifest.permission.READ_CALL_LOG);
        }

        if (!permisssionList.isEmpty()) {
            requestPermissions(permisssionList.toArray(new String[permisssionList.size()]), Constants.REQUEST_PERMISSIONS);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Android delivers empty arrays when the permission interaction is interrupted, so nothing
        // is handled in that case.
        if (grantResults == null || permissions == null || grantResults.length == 0 || permissions.length == 0)
            return;
        switch (requestCode) {

            case Constants.REQUEST_PERMISSIONS: {
                // Permissions and results are matched by index. The bounds check skips any
                // permission without a matching result entry.
                for (int count = 0; count < permissions.length; count++) {
                    if (count < grantResults.length && !TextUtils.isEmpty(permissions[count])) {
                        if (grantResults[count] == PackageManager.PERMISSION_GRANTED) {
                            Log.d("Permissions", "Permission Granted: " + permissions[count]);
                        } else if (grantResults[count] == PackageManager.PERMISSION_DENIED) {
                            Log.d("Permissions", "Permission Denied: " + permissions[count]);
                            // After a denial, shouldShowRequestPermissionRationale returning false
                            // means the system will not show the prompt again, so an explanation
                            // dialog is shown instead. For example, denying all four this way
                            // stacks four dialogs, one per permission.
                            if (!shouldShowRequestPermissionRationale(permissions[count])) {
                                if (permissions[count].equals(Manifest.permission.READ_PHONE_STATE)) {
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                                    builder.setTitle(getResources().getString(R.string.Alert_Header));
                                    builder.setMessage(getResources().getString(com.gardedex.connect.HealthForYou.R.string.permission_denied_message_read_phone_state));
                                    builder.setPositiveButton(R.string.Btn_Ok, null);
                                    builder.setCancelable(false);
                                    androidx.appcompat.app.AlertDialog mAlertDialog = builder.create();
                                    // The dismiss listener only logs; closing the dialog changes
                                    // no state.
                                    mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                        @Override
                                        public void onDismiss(DialogInterface dialog) {

                                            Log.d(TAG, "read phone state permission enable dialog display");
                                        }
                                    });
                                    mAlertDialog.show();
                                } else if (permissions[count].equals(Manifest.permission.RECEIVE_SMS)) {
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                                    builder.setTitle(getResources().getString(R.string.Alert_Header));
                                    builder.setMessage(getResources().getString(com.gardedex.connect.HealthForYou.R.string.permission_denied_message_receive_sms));
                                    builder.setPositiveButton(R.string.Btn_Ok, null);
                                    builder.setCancelable(false);
                                    androidx.appcompat.app.AlertDialog mAlertDialog = builder.create();
                                    mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                        @Override
                                        public void onDismiss(DialogInterface dialog) {

                                            Log.d(TAG, "receive SMS permission enable dialog display");
                                        }
                                    });
                                    mAlertDialog.show();
                                } else if (permissions[count].equals(Manifest.permission.READ_CONTACTS)) {
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                                    builder.setTitle(getResources().getString(R.string.Alert_Header));
                                    builder.setMessage(getResources().getString(com.gardedex.connect.HealthForYou.R.string.permission_request_read_contacts));
                                    builder.setPositiveButton(R.string.Btn_Ok, null);
                                    builder.setCancelable(false);
                                    androidx.appcompat.app.AlertDialog mAlertDialog = builder.create();
                                    mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                        @Override
                                        public void onDismiss(DialogInterface dialog) {

                                            Log.d(TAG, "read contacts permission enable dialog display");
                                        }
                                    });
                                    mAlertDialog.show();
                                } else if (permissions[count].equals(Manifest.permission.READ_CALL_LOG)) {
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                                    builder.setTitle(getResources().getString(R.string.Alert_Header));
                                    builder.setMessage(getResources().getString(com.gardedex.connect.HealthForYou.R.string.permission_request_read_call_log));
                                    builder.setPositiveButton(R.string.Btn_Ok, null);
                                    builder.setCancelable(false);
                                    androidx.appcompat.app.AlertDialog mAlertDialog = builder.create();
                                    mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                        @Override
                                        public void onDismiss(DialogInterface dialog) {

                                            Log.d(TAG, "read call log permission enable dialog display");
                                        }
                                    });
                                    mAlertDialog.show();
                                }
                            }
                        }
                    }
                }
            }

            break;
            // Request codes other than Constants.REQUEST_PERMISSIONS are passed to the superclass.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * super.onBackPressed finishes the screen first. Then the permission flag is set and the
     * current model's scanner service is asked to disconnect.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Constants.isPermissionAsked = true;
        BleUtilities.writeDetailLogs(this, "Detailed Logs : SAS80pairingActivity : ", "onBackPressed() Before calling DisconnectDevice()", 1, true);

        if (Constants.DeviceSAS.equalsIgnoreCase("SAS80"))
            disconnetDevice();
        else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87"))
            disconnetDeviceSAS87();
        else if (Constants.DeviceSAS.equalsIgnoreCase("SAS88"))
            disconnetDeviceSAS88();
        else
            disconnetDeviceSAS82();
    }

    @Override
    public void onClick(View v) {

        // Only the Next button is handled. Every other click is ignored.
        if (v.getId() == com.gardedex.connect.HealthForYou.R.id.btnNext) {
            final BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE))
                    .getAdapter();
            // Pairing starts only while Bluetooth is on. Otherwise the system enable-Bluetooth
            // request is launched, isBluetoothOpenedRecently is set, and no connection task starts
            // on this tap.
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                // SAS87 and SAS88 start their connection task at once. SAS80 and SAS82 first show
                // a PIN popup and start their task from its OK button.
                if (Constants.DeviceSAS.equalsIgnoreCase("SAS87")) {
                    BleUtilities.writeDetailLogs(this, "Detailed Logs : SAS8xpairingActivity : "
                            + Constants.DeviceSAS, "onClick() Before calling ConnectionTaskSAS87()", 1, true);
                    new ConnectionTaskSAS87().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS88")) {
                    BleUtilities.writeDetailLogs(this, "Detailed Logs : SAS8xpairingActivity : "
                            + Constants.DeviceSAS, "onClick() Before calling ConnectionTaskSAS87()", 1, true);
                    new ConnectionTaskSAS88().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    BleUtilities.writeDetailLogs(this, "Detailed Logs : SAS8xpairingActivity : "
                            + Constants.DeviceSAS, "onClick() Before calling ConnectionTaskSAS80()", 1, true);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.Alert_Header);
                    if (Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {
                        builder.setMessage(com.gardedex.connect.HealthForYou.R.string.SAS80_pairing_pin_popup);
                    } else
                        builder.setMessage(com.gardedex.connect.HealthForYou.R.string.SAS82_pairing_pin_popup);

                    // The popup is not cancelable, so its OK button is the only way out and always
                    // starts the task.
                    builder.setCancelable(false)
                            .setPositiveButton(R.string.Btn_Ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int id) {
                                            if (Constants.DeviceSAS.equalsIgnoreCase("SAS80"))
                                                new ConnectionTaskSAS80().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            else
                                                new ConnectionTaskSAS82().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                        }

                                    });

                    // Kept in alertDialog so that onPause and the timeout runnable can dismiss it.
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            } else {
                Constants.isBluetoothOpenedRecently = true;
                final Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent,
                        RequestIdentifier.ENABLE_BLUETOOTH);
            }
        }
    }

    /**
     * The receiver is active only between onResume and onPause, so a pairing broadcast sent while
     * the screen is in the background is not handled. The timeout is not cancelled in onPause and
     * may still fire then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BroadcastRegister();

        // Check if Notification Listener is enable or not.
        final String notificationListenerOn = android.provider.Settings.Secure.getString(
                getContentResolver(), "enabled_notification_listeners");
        if (notificationListenerOn != null) {
            if (!notificationListenerOn.contains("com.gardedex.connect.HealthForYou")) {
                log.debug(TAG + "onResume : " + "Notification Listener request : " + "denied");
            } else {
                log.debug(TAG + "onResume : " + "Notification Listener request : " + "granted");
            }
        } else {
            log.debug(TAG + "onResume : " + "Notification Listener request : " + "denied");
        }

        // When the shared BaseActivity flag is set, the screen closes as soon as it resumes.
        if (BaseActivity.requireToShowBleDeviceDisconnectMessage) {
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
    }

    /**
     * Unregisters the receiver to balance onResume and closes any open dialogs; the progress
     * dialog is nulled so a later attempt can create a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BroadcastUnRegister();
        if (mProgressDialog != null && mProgressDialog.isVisible()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Register the BroadcastReceiver
     */
    private void BroadcastRegister() {
        // One receiver is registered with four filters. A single unregisterReceiver call in
        // BroadcastUnRegister removes all of them.
        registerWatchReceiver(ScannerService.makeGattUpdateIntentFilter());
        registerWatchReceiver(ScannerServiceSAS82.makeGattUpdateIntentFilter());
        registerWatchReceiver(ScannerServiceSAS87.makeGattUpdateIntentFilter());
        registerWatchReceiver(ScannerServiceSAS88.makeGattUpdateIntentFilter());
    }

    private void registerWatchReceiver(IntentFilter filter) {
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mGattUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mGattUpdateReceiver, filter);
    }

    /**
     * UnRegister the BroadcastReceiver
     */
    private void BroadcastUnRegister() {
        unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Open SAS alarm Settings screen.
     */
    private void openSASActivitySettingsScreen() {
        // The timeout is cancelled first, so the not-found dialog cannot appear after pairing has
        // succeeded.
        handler.removeCallbacks(runnable);
        if (mProgressDialog != null && mProgressDialog.isVisible()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        // The device and from values read in onCreate are handed on to the settings screen.
        Intent intent = new Intent(SAS8xPairingActivity.this, SAS8xActivitySettings.class);
        intent.putExtra("device", device);
        intent.putExtra("From", from);
        startActivity(intent);
        // After starting the settings screen, both ApplicationMgmt close helpers are called.
        ApplicationMgmt.closeSAS80PairingActivity();
        ApplicationMgmt.closeAddActivitySensroSAS8x();
    }

    /**
     * Asks the SAS80 scanner service to disconnect.
     */
    private void disconnetDevice() {
        // Service commands are sent only on API 18 (JELLY_BEAN_MR2) and above, where Android's
        // Bluetooth Low Energy APIs begin. Below that the call only logs, and each disconnect and
        // connection method follows the same rule.
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentApiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent stopDeviceScanning = new Intent(getApplicationContext(), ScannerService.class);
            // The "disconnectService" extra sent on back press differs from the
            // "StopDeviceScanning" extra that the timeout sends.
            stopDeviceScanning.putExtra("disconnectService", true);
            startService(stopDeviceScanning);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }

    /**
     * Asks the SAS82 scanner service to disconnect.
     */
    private void disconnetDeviceSAS82() {

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentApiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Same command as disconnetDevice, sent to the SAS82 service; onBackPressed uses it
            // for any model string other than the three named ones.
            Intent stopDeviceScanning = new Intent(getApplicationContext(),
                    ScannerServiceSAS82.class);
            stopDeviceScanning.putExtra("disconnectService", true);
            startService(stopDeviceScanning);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }

    /**
     * Asks the SAS87 scanner service to disconnect.
     */
    private void disconnetDeviceSAS87() {

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentApiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // SAS87 variant of the same disconnect command.
            Intent stopDeviceScanning = new Intent(getApplicationContext(),
                    ScannerServiceSAS87.class);
            stopDeviceScanning.putExtra("disconnectService", true);
            startService(stopDeviceScanning);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }

    /**
     * Asks the SAS88 scanner service to disconnect.
     */
    private void disconnetDeviceSAS88() {

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentApiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // SAS88 variant of the same disconnect command.
            Intent stopDeviceScanning = new Intent(getApplicationContext(),
                    ScannerServiceSAS88.class);
            stopDeviceScanning.putExtra("disconnectService", true);
            startService(stopDeviceScanning);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }

    /**
     * Establish the connection
     */
    private class ConnectionTaskSAS87 extends AsyncTask<Void, Void, Void> {

        /**
         * Sends the scan-and-connect intent to the SAS87 service. The result arrives through the
         * broadcast receiver, not through this task.
         */
        @Override
        protected Void doInBackground(Void... params) {

            // When the global SAS87 settings object is null, no intent is sent. onPreExecute has
            // already shown the progress dialog and armed the timeout, so the user sees the
            // not-found dialog after 30 seconds.
            if (Constants.currentUserAsDeviceSettingsForSAS87 != null) {
                Log.d(TAG, "start device pairing");
                log.debug("SAS87 : " + "start device pairing");

                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Three extras go with the intent: a scanning flag, the literal address
                    // "Scan", and a connection-status flag, all with sas87 keys.
                    Intent scanIntent = new Intent(SAS8xPairingActivity.this,
                            ScannerServiceSAS87.class);
                    scanIntent.putExtra("sas87_Watch_Scanning", true);
                    scanIntent.putExtra("sas87_Device_Address", "Scan");
                    scanIntent.putExtra("SAS87_Watch_Connection_Status", true);
                    startService(scanIntent);
                } else {
                    Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                    log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
                }
            }

            return null;
        }

        /**
         * Runs on the main thread before doInBackground, so the dialog and the timeout are in
         * place before the service is contacted.
         */
        @Override
        protected void onPreExecute() {

            // A dialog is created only when none exists, so a retry while one is showing reuses
            // it. The getInstance result is kept even when showing is skipped because the activity
            // is finishing.
            if (mProgressDialog == null) {
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
                if (mProgressDialog != null && !mProgressDialog.isVisible()
                        && !SAS8xPairingActivity.this.isFinishing()
                        && !SAS8xPairingActivity.this.isDestroyed()) {
                    mProgressDialog.setMessage(getResources().getString(R.string.Txt_Search_For_Watch87));
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show(getFragmentManager(), TAG);
                }
            }
            // Removing before posting keeps at most one timeout pending and restarts the 30
            // seconds. For example, taps at 0 s and 10 s leave one timeout, due at 40 s.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 30000);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Establish the connection
     */
    private class ConnectionTaskSAS88 extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the intent sent to the SAS88 service. onPreExecute clears it at the start of each
         * run.
         */
        Intent WatchService = null;

        @Override
        protected Void doInBackground(Void... params) {

            // When the global SAS88 settings object is null, no intent is sent, but the dialog and
            // the 30-second timeout from onPreExecute still run.
            if (Constants.currentUserAsDeviceSettingsForSAS88 != null) {
                Log.d(TAG, "start device pairing");
                log.debug("SAS88 : " + "start device pairing");

                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    WatchService = new Intent(SAS8xPairingActivity.this,
                            ScannerServiceSAS88.class);
                    // The same three extras as the SAS87 task, with sas88 and SAS88 key prefixes.
                    WatchService.putExtra("sas88_Watch_Scanning", true);
                    WatchService.putExtra("sas88_Device_Address", "Scan");
                    WatchService.putExtra("SAS88_Watch_Connection_Status", true);
                    startService(WatchService);
                } else {
                    Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                    log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
                }
            }

            return null;
        }

        /**
         * Same setup as the SAS87 task with the SAS88 search text; this task has no onPostExecute
         * override.
         */
        @Override
        protected void onPreExecute() {
            WatchService = null;
            if (mProgressDialog == null) {
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
                if (mProgressDialog != null && !mProgressDialog.isVisible()
                        && !SAS8xPairingActivity.this.isFinishing()
                        && !SAS8xPairingActivity.this.isDestroyed()) {
                    mProgressDialog.setMessage(getResources().getString(R.string.Txt_Search_For_Watch88));
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show(getFragmentManager(), TAG);
                }
            }
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 30000);
        }
    }

    /**
     * Establish the connection
     */
    private class ConnectionTaskSAS82 extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Started only from the PIN popup's OK button. A null SAS82 settings object means no
            // intent is sent, and the user later sees the timeout dialog.
            if (Constants.currentUserAsDeviceSettingsForSAS82 != null) {
                Log.d(TAG, "start device pairing");
                log.debug("SAS82 : " + "start device pairing");

                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Intent scanIntent = new Intent(SAS8xPairingActivity.this,
                            ScannerServiceSAS82.class);
                    // Extras use the sas82 and SAS82 key prefixes, matching the other tasks'
                    // pattern.
                    scanIntent.putExtra("sas82_Watch_Scanning", true);
                    scanIntent.putExtra("sas82_Device_Address", "Scan");
                    scanIntent.putExtra("SAS82_Watch_Connection_Status", true);
                    startService(scanIntent);
                } else {
                    Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                    log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {

            if (mProgressDialog == null) {
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
                if (mProgressDialog != null && !mProgressDialog.isVisible()
                        && !SAS8xPairingActivity.this.isFinishing()
                        && !SAS8xPairingActivity.this.isDestroyed()) {
                    // The SAS82 search text is shown; the timeout logic is the same as in the
                    // other tasks.
                    mProgressDialog.setMessage(getResources().getString(R.string.Txt_Search_For_Watch82));
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show(getFragmentManager(), TAG);
                }
            }
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 30000);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Establish the connection
     */
    private class ConnectionTaskSAS80 extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Also started from the PIN popup's OK button, but only when the model is exactly
            // "SAS80" (case-insensitive). The intent goes to the base ScannerService.
            if (Constants.currentUserAsDeviceSettingsForSAS80 != null) {
                Log.d(TAG, "start device pairing");
                log.debug("SAS80 : " + "start device pairing");

                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Intent scanIntent = new Intent(SAS8xPairingActivity.this,
                            ScannerService.class);
                    // The SAS80 service receives the same three extras with sas80 and SAS80 key
                    // prefixes.
                    scanIntent.putExtra("sas80_Watch_Scanning", true);
                    scanIntent.putExtra("sas80_Device_Address", "Scan");
                    scanIntent.putExtra("SAS80_Watch_Connection_Status", true);
                    startService(scanIntent);
                } else {
                    Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                    log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {

            if (mProgressDialog == null) {
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
                if (mProgressDialog != null && !mProgressDialog.isVisible()
                        && !SAS8xPairingActivity.this.isFinishing()
                        && !SAS8xPairingActivity.this.isDestroyed()) {
                    // SAS80 uses the generic search text, while the other models have their own
                    // numbered strings.
                    mProgressDialog.setMessage(getResources().getString(R.string.Txt_Search_For_Watch));
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show(getFragmentManager(), TAG);
                }
            }
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 30000);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onDestroy() {
        // Resetting the flag lets the next instance of this screen request permissions again on
        // API 23+.
        super.onDestroy();
        Constants.isPermissionAsked = false;
    }
}
