/*
 * Settings screen for a paired BLE device whose model comes from Constants.DeviceSAS at run time.
 * Any value other than SAS80, SAS87 or SAS88 is handled as SAS82. It opens sub-setting screens and
 * unpairs a device by blanking its stored MAC and telling its scanner service to disconnect.
 * Pairing and syncing run as a chain of small AsyncTasks, each starting the model's scanner
 * service with one command extra. A BroadcastReceiver, active only between onResume and onPause,
 * advances the chain on each reply and ends it by saving the device record. The flag onBackpress,
 * shared by the back handler and the receiver, then decides whether the home screen opens or the
 * screen just closes.
 */
package com.cydezo.healthcoach.sas80;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceInformation;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.dalnenor.bleapi.events.ActivitySensorConnectionStatus;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.more.DeviceInformationActivity;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.Utilities;

import java.util.Date;

/**
 * Every model-specific decision reads the global Constants.DeviceSAS at the moment it runs.
 * onCreate, onClick, onResume, the receiver and onBackPressed each branch on it separately, so a
 * change to that value while the screen is open changes which branch later calls take.
 */
public class SAS8xDisplaySettings extends BaseActivity implements View.OnClickListener {

    private final Logger log = LoggerFactory.getLogger("api_log");
    /**
     * Value forwarded to the next screen under the extra "From". onCreate reads it from the
     * launching intent, and openNextActivityScreen overwrites it with 1.
     */
    private int from = 0;
    /**
     * Device taken from the launching intent's "device" extra. It stays null when the intent
     * carries no extras and is forwarded as is to the device information screen.
     */
    private Device device;
    /**
     * Screen id reported to ApplicationMgmt in onCreate and onRestart, derived as one more than
     * the activity-settings screen's id.
     */
    public final static int TAG_ID = SAS8xActivitySettings.TAG_ID + 1;
    private String TAG = SAS8xDisplaySettings.class.getSimpleName();
    /**
     * Progress dialog shared by every sync and reset task. Each task's onPreExecute creates it
     * lazily, and the receiver, the 90-second timeout or onPause dismisses it.
     */
    private GIFHorizontalProgressDialog mProgressDialog = null;
    /**
     * Handle on the "ConnectionPreferences" file, which holds per-model MAC keys, added flags and
     * the last-connection record written after a completed sync.
     */
    private SharedPreferences sharedPreferences = null;
    private ImageView ivSelectedSas8xDevice;
    /**
     * The text of this label doubles as pairing state. onClick treats the device as paired when
     * the text equals the model's unpair string, compared case-insensitively. The add and unpair
     * strings must therefore stay different, or both clicks would take the same path.
     */
    private TextView tvAddRemoveDevice;
    Button btnAlarmSetting, btnNotificationSetting, btnMoveAlarmSetting, btnAutoSleepSetting, btnDisplay, btnResetSAS88Setting, btnHeartSAS88Setting, btnDeviceInfo;
    private LinearLayout llDisplay, llAddRemoveDevice, llSleepMode, llSync, llResetSAS88Setting, llHeartSAS88Setting, llDeviceInfo;
    private View vwLineDisplay, vwLineSleepMode;
    /**
     * Scratch record rebuilt by each insertAsDevicesettingDatabase variant before it is inserted,
     * or before its device id and MAC are copied onto the stored row.
     */
    ASDeviceSettings asDeviceSettings;
    private SettingsDataHelper mSettingsDataHelper;
    private SAS88_Distance_Unit sas88_distance_unit;
    private SAS88_setGoalSteps sas88_setGoalSteps;
    /**
     * onBackPressed sets this when it starts a sync instead of leaving. The receiver's final step
     * reads it, clears it, and closes the screen without opening the home screen. Both dialog
     * confirmations reset it to false, so their syncs end on the home screen.
     */
    private boolean onBackpress = false;
    /**
     * Notification toggles per model, each defaulting to 1. onResume reloads only the current
     * model's three values, taking them from the stored display setting or else from the
     * notification preferences file.
     */
    int sas80_notification_calls = 1;
    int sas80_notification_messages = 1;
    int sas80_notification_textmessages = 1;

    int sas82_notification_calls = 1;
    int sas82_notification_messages = 1;
    int sas82_notification_textmessages = 1;

    int sas87_notification_calls = 1;
    int sas87_notification_messages = 1;
    int sas87_notification_textmessages = 1;

    int sas88_notification_calls = 1;
    int sas88_notification_messages = 1;
    int sas88_notification_textmessages = 1;

    /**
     * Name of the preferences file holding per-model notification values, under keys such as
     * SAS80Calls, SAS80Messages and SAS80TextMessage.
     */
    public static final String SHARED_PREF_NOTIFICATION_SETS = "SharedNotificationSets";
    SharedPreferences sharedPrefNotificationSets;
    /**
     * Main-thread handler and pending runnable for the 90-second progress timeout. The runnable is
     * kept in a field so it can be removed before a new one is posted and again in onPause.
     */
    Handler handlerProgressDialogTimeout;
    Runnable runnableProgressDialogTimeout;


    /**
     * Builds the screen for the current model. For each model, the add/unpair label and the sync
     * row depend on two conditions together: the model's scanner service reports
     * AnalogWatchConnected, and the stored settings row has a non-empty MAC. For SAS88 the reset
     * row depends on them too. With a stored MAC but a disconnected service, the add label shows
     * and sync stays hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance and the tracking screen id with ApplicationMgmt before the
        // layout is inflated.
        ApplicationMgmt.setSAS80DisplaySettings(this);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.sas80_display_settings);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The title resource follows the same model test as the rest of the screen: SAS80, SAS87,
        // SAS88, or else the SAS82 title.
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
                com.obbetia.connect.healthmanager.core.R.color.white, Constants.DeviceSAS.equalsIgnoreCase("SAS80") ? R.string.Settings_Device_SAS80 : Constants.DeviceSAS.equalsIgnoreCase("SAS87") ? R.string.Settings_Device_SAS87 : Constants.DeviceSAS.equalsIgnoreCase("SAS88") ? R.string.Settings_Device_SAS88 : R.string.Settings_Device_SAS82, true, true, false);
        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        tvAddRemoveDevice = (TextView) findViewById(R.id.tv_add_device);
        btnAlarmSetting = (Button) findViewById(R.id.btnAlarmSetting);
        btnNotificationSetting = (Button) findViewById(R.id.btnNotificationSetting);
        btnMoveAlarmSetting = (Button) findViewById(R.id.btnMoveAlarmSetting);
        btnAutoSleepSetting = (Button) findViewById(R.id.btnAutoSleepSetting);
        btnDisplay = (Button) findViewById(R.id.btn_display);
        btnResetSAS88Setting = (Button) findViewById(R.id.btnResetSAS88Setting);
        btnHeartSAS88Setting = (Button) findViewById(R.id.btnHeartSAS88Setting);
        btnDeviceInfo = (Button) findViewById(R.id.btnDeviceInfo);
        ivSelectedSas8xDevice = (ImageView) findViewById(R.id.iv_selected_sas8x_device);

        llDisplay = (LinearLayout) findViewById(R.id.llDisplay);
        llSleepMode = (LinearLayout) findViewById(R.id.llSleepMode);
        llAddRemoveDevice = (LinearLayout) findViewById(R.id.llAddRemoveDevice);
        llSync = (LinearLayout) findViewById(R.id.llSync);
        vwLineDisplay = (View) findViewById(R.id.vwLineDisplay);
        vwLineSleepMode = (View) findViewById(R.id.vwLineSleepMode);
        llResetSAS88Setting = (LinearLayout) findViewById(R.id.llResetSAS88Setting);
        llHeartSAS88Setting = (LinearLayout) findViewById(R.id.llHeartSAS88Setting);
        llDeviceInfo = (LinearLayout) findViewById(R.id.llDeviceInfo);

        // Click handling is attached here to every control except llSync. The sync row gets its
        // listener only in the connected branches below.
        btnAlarmSetting.setOnClickListener(this);
        btnDeviceInfo.setOnClickListener(this);
        btnNotificationSetting.setOnClickListener(this);
        btnMoveAlarmSetting.setOnClickListener(this);
        btnAutoSleepSetting.setOnClickListener(this);
        llAddRemoveDevice.setOnClickListener(this);
        btnDisplay.setOnClickListener(this);
        llResetSAS88Setting.setOnClickListener(this);
        llHeartSAS88Setting.setOnClickListener(this);
        btnResetSAS88Setting.setOnClickListener(this);
        btnHeartSAS88Setting.setOnClickListener(this);

        mSettingsDataHelper = new SettingsDataHelper(this);
        sharedPrefNotificationSets = getSharedPreferences(SHARED_PREF_NOTIFICATION_SETS, MODE_PRIVATE);

        // Both SAS88-only rows start hidden for every model. Only the SAS88 branch below makes
        // them visible again.
        llResetSAS88Setting.setVisibility(ViewStub.GONE);
        llHeartSAS88Setting.setVisibility(ViewStub.GONE);

        // SAS80 branch. The label and sync row follow ScannerService's connection flag and the
        // stored SAS80 row's MAC.
        if ("SAS80".equalsIgnoreCase(Constants.DeviceSAS)) {
            ivSelectedSas8xDevice.setImageDrawable(getResources().getDrawable(R.drawable.new_frame_sas80));
            ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
            if (ScannerService.AnalogWatchConnected && asDeviceSettingsByUserIdAndDeviceId != null && !TextUtils.isEmpty(asDeviceSettingsByUserIdAndDeviceId.getMACAddress())) {
                tvAddRemoveDevice.setText(getString(R.string.unpair_sas80));
                llSync.setVisibility(View.VISIBLE);
                llSync.setOnClickListener(this);
            } else {
                tvAddRemoveDevice.setText(getResources().getString(R.string.btn_sas80_add));
                llSync.setVisibility(View.GONE);
            }
        } else if ("SAS87".equalsIgnoreCase(Constants.DeviceSAS)) {
            // SAS87 reuses the SAS82 frame image and checks ScannerServiceSAS87 and the stored
            // SAS87 row.
            ivSelectedSas8xDevice.setImageDrawable(getResources().getDrawable(R.drawable.new_frame_sas82));
            ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
            if (ScannerServiceSAS87.AnalogWatchConnected && asDeviceSettingsByUserIdAndDeviceId != null && !TextUtils.isEmpty(asDeviceSettingsByUserIdAndDeviceId.getMACAddress())) {
                tvAddRemoveDevice.setText(getString(R.string.unpair_sas87));
                llSync.setVisibility(View.VISIBLE);
                llSync.setOnClickListener(this);
            } else {
                tvAddRemoveDevice.setText(getResources().getString(R.string.btn_sas87_add));
                llSync.setVisibility(View.GONE);
            }
        } else if ("SAS88".equalsIgnoreCase(Constants.DeviceSAS)) {
            // SAS88 has no sleep-mode or display sub-screens, so those rows and their divider
            // lines are hidden and the device-information row is shown instead.
            llSleepMode.setVisibility(ViewStub.GONE);
            llDisplay.setVisibility(ViewStub.GONE);
            vwLineDisplay.setVisibility(ViewStub.GONE);
            vwLineSleepMode.setVisibility(ViewStub.GONE);
            llDeviceInfo.setVisibility(ViewStub.VISIBLE);
            ivSelectedSas8xDevice.setImageDrawable(getResources().getDrawable(R.drawable.device_sas88_framed));
            ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
            // When connected, both reset and heart rows show. When not connected, heart settings
            // still show and only reset is hidden.
            if (ScannerServiceSAS88.AnalogWatchConnected && asDeviceSettingsByUserIdAndDeviceId != null && !TextUtils.isEmpty(asDeviceSettingsByUserIdAndDeviceId.getMACAddress())) {
                tvAddRemoveDevice.setText(getString(R.string.unpair_sas88));
                llSync.setVisibility(View.VISIBLE);
                llSync.setOnClickListener(this);
                llResetSAS88Setting.setVisibility(ViewStub.VISIBLE);
                llHeartSAS88Setting.setVisibility(ViewStub.VISIBLE);
            } else {
                tvAddRemoveDevice.setText(getResources().getString(R.string.btn_sas88_add));
                llSync.setVisibility(View.GONE);
                llResetSAS88Setting.setVisibility(ViewStub.GONE);
                llHeartSAS88Setting.setVisibility(ViewStub.VISIBLE);
            }
        } else {
            // Fallback branch. Any model string other than SAS80, SAS87 or SAS88 is treated as
            // SAS82 here and in every other model switch of this screen.
            ivSelectedSas8xDevice.setImageDrawable(getResources().getDrawable(R.drawable.new_frame_sas82));
            ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
            if (ScannerServiceSAS82.AnalogWatchConnected && asDeviceSettingsByUserIdAndDeviceId != null && !TextUtils.isEmpty(asDeviceSettingsByUserIdAndDeviceId.getMACAddress())) {
                tvAddRemoveDevice.setText(getString(R.string.unpair_sas82));
                llSync.setVisibility(View.VISIBLE);
                llSync.setOnClickListener(this);
            } else {
                tvAddRemoveDevice.setText(getResources().getString(R.string.btn_sas82_add));
                llSync.setVisibility(View.GONE);
            }
        }


        // Extras are read after the layout work. Without extras, from stays 0 and device stays
        // null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from = extras.getInt("From");
            device = (Device) extras.getSerializable("device");
        }
    }

    /**
     * Dispatches clicks by view id. Sub-setting buttons open their screens directly. The
     * add/unpair row either tears down the pairing or starts the model's pairing chain. The sync
     * row first asks for confirmation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAlarmSetting:
                startActivity(new Intent(SAS8xDisplaySettings.this, SAS8xAlarmSettings.class));
                break;
            case R.id.btnNotificationSetting:
                startActivity(new Intent(SAS8xDisplaySettings.this, SAS80NotificationSettings.class));
                break;
            case R.id.btnMoveAlarmSetting:
                startActivity(new Intent(SAS8xDisplaySettings.this, SAS80MoveReminderSettings.class));
                break;
            case R.id.btnAutoSleepSetting:
                startActivity(new Intent(SAS8xDisplaySettings.this, SAS8xAutoSleepSettings.class));
                break;
            case R.id.btn_display:
                startActivity(new Intent(SAS8xDisplaySettings.this, SAS8xDisplaySettingsScreen.class));
                break;
            // The reset button opens only a confirmation dialog. ResetSAS88 runs after the user
            // answers Yes.
            case R.id.btnResetSAS88Setting:
                showResetSettingsDialog();
                break;
            case R.id.btnHeartSAS88Setting:
                log.debug(TAG + "Click Button SAS88HeartSettings");
                startActivity(new Intent(SAS8xDisplaySettings.this, SAS88HeartSettings.class));
                break;
            // Device information goes through openNextActivityScreen so that the From and device
            // extras are forwarded.
            case R.id.btnDeviceInfo:
                openNextActivityScreen(DeviceInformationActivity.class);
                break;
            case R.id.llAddRemoveDevice:
                // The choice between remove and add compares the label's current text with the
                // model's unpair string. The label text set in onCreate is therefore the only
                // pairing test this click uses.
                if ("SAS80".equalsIgnoreCase(Constants.DeviceSAS)) {
                    if (tvAddRemoveDevice.getText().toString().equalsIgnoreCase(getString(R.string.unpair_sas80))) {
                        // Before removal, the scanner service's static timer task is cancelled,
                        // and its timer is cancelled, purged and set to null. Timer.cancel
                        // discards any scheduled tasks, so none of them run after the device is
                        // removed. The SAS87 and SAS82 branches do the same, and the SAS88 branch
                        // skips this step.
                        if (ScannerService.timerTask != null) {
                            ScannerService.timerTask.cancel();
                        }
                        if (ScannerService.timer != null) {
                            ScannerService.timer.cancel();
                            ScannerService.timer.purge();
                            ScannerService.timer = null;
                        }
                        BleUtilities.writeDetailLogs(SAS8xDisplaySettings.this
                                , "Detailed Logs : Remove SAS80 : "
                                , "Before calling removeSAS80Device"
                                ,1
                                ,true);
                        removeSAS80Device();
                    } else {
                        // Add path. The model's notification values are logged with a default of 0
                        // if a key is absent. SAS80_setTime then starts the pairing chain, and
                        // every later step happens in mGattUpdateReceiver as replies arrive.
                        BleUtilities.writeDetailLogs(SAS8xDisplaySettings.this
                                , "Detailed Logs : "
                                , "Add SAS80"
                                ,1
                                ,true);
                        BleUtilities.writeDetailLogs(SAS8xDisplaySettings.this
                                , "Detailed Logs : "
                                , "Add SAS80 => SAS80Calls : "+sharedPrefNotificationSets.getInt("SAS80Calls",0)+" SAS80Messages : "+sharedPrefNotificationSets.getInt("SAS80Messages",0)+" SAS80TextMessage : "+sharedPrefNotificationSets.getInt("SAS80TextMessage",0)
                                ,1
                                ,true);
                        new SAS80_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else if ("SAS87".equalsIgnoreCase(Constants.DeviceSAS)) {
                    // SAS87 follows the SAS80 pattern, except that the detail log line is written
                    // before the timers are stopped.
                    if (tvAddRemoveDevice.getText().toString().equalsIgnoreCase(getString(R.string.unpair_sas87))) {
                        BleUtilities.writeDetailLogs(SAS8xDisplaySettings.this
                                , "Detailed Logs : Remove SAS87 : "
                                , "Before calling removeSAS87Device"
                                ,1
                                ,true);
                        if (ScannerServiceSAS87.timerTask != null) {
                            ScannerServiceSAS87.timerTask.cancel();
                        }
                        if (ScannerServiceSAS87.timer != null) {
                            ScannerServiceSAS87.timer.cancel();
                            ScannerServiceSAS87.timer.purge();
                            ScannerServiceSAS87.timer = null;
                        }
                        removeSAS87Device();
                    } else {
                        BleUtilities.writeDetailLogs(SAS8xDisplaySettings.this
                                , "Detailed Logs : "
                                , "Add SAS87"
                                ,1
                                ,true);
                        BleUtilities.writeDetailLogs(SAS8xDisplaySettings.this
                                , "Detailed Logs : "
                                , "Add SAS87 => SAS87Calls : "+sharedPrefNotificationSets.getInt("SAS87Calls",0)+" SAS87Messages : "+sharedPrefNotificationSets.getInt("SAS87Messages",0)+" SAS87TextMessage : "+sharedPrefNotificationSets.getInt("SAS87TextMessage",0)
                                ,1
                                ,true);
                        new SAS87_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else if ("SAS88".equalsIgnoreCase(Constants.DeviceSAS)) {
                    // SAS88 removal goes straight to removeSAS88Device, with no service timers to
                    // stop.
                    if (tvAddRemoveDevice.getText().toString().equalsIgnoreCase(getString(R.string.unpair_sas88))) {
                        log.debug(TAG+" Click Disconnect device => "+Constants.DeviceSAS);
                        BleUtilities.writeDetailLogs(SAS8xDisplaySettings.this
                                , "Detailed Logs : Remove SAS88 : "
                                , "Before calling removeSAS88Device"
                                ,1
                                ,true);
                        removeSAS88Device();
                    } else {
                        log.debug(TAG+" Click Add device device => "+Constants.DeviceSAS);
                        BleUtilities.writeDetailLogs(SAS8xDisplaySettings.this
                                , "Detailed Logs : "
                                , "Add SAS88"
                                ,1
                                ,true);
                        BleUtilities.writeDetailLogs(SAS8xDisplaySettings.this
                                , "Detailed Logs : "
                                , "Add SAS88 => SAS88Calls : "+sharedPrefNotificationSets.getInt("SAS88Calls",0)+" SAS88Messages : "+sharedPrefNotificationSets.getInt("SAS88Messages",0)+" SAS88TextMessage : "+sharedPrefNotificationSets.getInt("SAS88TextMessage",0)
                                ,1
                                ,true);
                        // The label passed to SAS88_setTime only tags the log message of the
                        // 90-second timeout it arms.
                        new SAS88_setTime("Add device").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    // Fallback SAS82 path, mirroring SAS87 with ScannerServiceSAS82's timers and
                    // keys.
                    if (tvAddRemoveDevice.getText().toString().equalsIgnoreCase(getString(R.string.unpair_sas82))) {
                        BleUtilities.writeDetailLogs(SAS8xDisplaySettings.this
                                , "Detailed Logs : Remove SAS82 : "
                                , "Before calling removeSAS82Device"
                                ,1
                                ,true);
                        if (ScannerServiceSAS82.timerTask != null) {
                            ScannerServiceSAS82.timerTask.cancel();
                        }
                        if (ScannerServiceSAS82.timer != null) {
                            ScannerServiceSAS82.timer.cancel();
                            ScannerServiceSAS82.timer.purge();
                            ScannerServiceSAS82.timer = null;
                        }
                        removeSAS82Device();
                    } else {
                        BleUtilities.writeDetailLogs(SAS8xDisplaySettings.this
                                , "Detailed Logs : "
                                , "Add SAS82"
                                ,1
                                ,true);
                        BleUtilities.writeDetailLogs(SAS8xDisplaySettings.this
                                , "Detailed Logs : "
                                , "Add SAS82 => SAS82Calls : "+sharedPrefNotificationSets.getInt("SAS82Calls",0)+" SAS82Messages : "+sharedPrefNotificationSets.getInt("SAS82Messages",0)+" SAS82TextMessage : "+sharedPrefNotificationSets.getInt("SAS82TextMessage",0)
                                ,1
                                ,true);
                        new SAS82_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
            // Manual sync sets the global isFromManualSync flag before the confirmation dialog, so
            // the flag is already set whichever button the user then picks.
            case R.id.llSync:
                log.debug(TAG+"Attempt for Manual Synchronization => " + Constants.DeviceSAS);
                Constants.isFromManualSync = true;
                synchDailog();
                break;
            default:
                break;
        }
    }


    /**
     * Starts the given screen with From set to 1 and the device received at launch. The from field
     * of this instance is overwritten as well.
     */
    private void openNextActivityScreen(Class activityClass) {
        from = 1;
        Intent secondActivity = new Intent(SAS8xDisplaySettings.this, activityClass);
        secondActivity.putExtra("From", from);
        secondActivity.putExtra("device", device);
        startActivity(secondActivity);
    }


    /**
     * Confirmation before a manual sync. OK clears onBackpress, so the chain's last step ends on
     * the home screen, then starts the current model's setTime task. Cancel only dismisses.
     */
    private void synchDailog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(SAS8xDisplaySettings.this);
        alert.setTitle(com.dalnenor.bleapi.R.string.app_name);
        alert.setMessage(R.string.sync_lbl_msg);

        alert.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                onBackpress = false;
                if ("SAS80".equalsIgnoreCase(Constants.DeviceSAS))
                    new SAS80_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else if ("SAS87".equalsIgnoreCase(Constants.DeviceSAS))
                    new SAS87_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else if ("SAS88".equalsIgnoreCase(Constants.DeviceSAS))
                    new SAS88_setTime("synchDailog").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new SAS82_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        alert.setNegativeButton(com.obbetia.connect.healthmanager.data.R.string.Btn_Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();

    }


    /**
     * Unpairs a SAS82. The log lines read Constants.currentUserAsDeviceSettingsForSAS82, so that
     * object must be non-null on entry. The stored row's MAC is set to an empty string rather than
     * the row being deleted. Then the global click, sync and background-transfer flags are
     * cleared, the current device id is reset to 0, and the added-device check is rerun. Finally
     * preferences are cleared, the service is told to disconnect, and the screen is closed.
     */
    private void removeSAS82Device() {
        Log.d(TAG, "Remove SAS82 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress());
        log.debug("Remove SAS82 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress());
        ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
        if (asDeviceSettingsByUserIdAndDeviceId != null) {
            asDeviceSettingsByUserIdAndDeviceId.setMACAddress("");
            // updateASDeviceSettings returns a count. A result of 0 skips the reload, leaving the
            // global SAS82 object with its previous MAC.
            int updateASDeviceSettings = mSettingsDataHelper.updateASDeviceSettings(asDeviceSettingsByUserIdAndDeviceId, true);
            log.debug(TAG+" updateASDeviceSettings from removeSAS82Device: " + updateASDeviceSettings);
            if(updateASDeviceSettings > 0)
                Constants.currentUserAsDeviceSettingsForSAS82 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
        }
        Constants.isSAS82Clicked = false;
        Constants.currentActivityDeviceId = 0;
        BleConstants.isSAS82DataSync = false;
        Constants.isBackgroundDataTrasnferSAS82 = false;
        // Utilities.checkAddedBluetoothDevices runs after the flags are cleared, so it sees this
        // model as no longer clicked or syncing.
        Utilities.checkAddedBluetoothDevices();
        clearPreferencesSAS82();
        disconnetDeviceSAS82();
        finish();
        Log.d(TAG, "Device removed");
        log.debug("Device removed"); 
    }

    /**
     * Same teardown as the SAS82 removal, using SAS87's row, flags, preference keys and scanner
     * service.
     */
    private void removeSAS87Device() {
        Log.d(TAG, "Remove SAS87 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress());
        log.debug("Remove SAS87 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress());
        ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
        if (asDeviceSettingsByUserIdAndDeviceId != null) {
            asDeviceSettingsByUserIdAndDeviceId.setMACAddress("");
            int updateASDeviceSettings = mSettingsDataHelper.updateASDeviceSettings(asDeviceSettingsByUserIdAndDeviceId, true);
            log.debug(TAG+" updateASDeviceSettings from removeSAS87Device: " + updateASDeviceSettings);
            if(updateASDeviceSettings > 0)
                Constants.currentUserAsDeviceSettingsForSAS87 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
        }
        Constants.isSAS87Clicked = false;
        Constants.currentActivityDeviceId = 0;
        BleConstants.isSAS87DataSync = false;
        Constants.isBackgroundDataTrasnferSAS87 = false;
        Utilities.checkAddedBluetoothDevices();
        clearPreferencesSAS87();
        disconnetDeviceSAS87();
        finish();
        Log.d(TAG, "Device removed");
        log.debug("Device removed");
    }

    /**
     * Same teardown for SAS88. Unlike the other models, its caller stops no service timers first.
     */
    private void removeSAS88Device() {
        Log.d(TAG, "Remove SAS88 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress());
        log.debug("Remove SAS88 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress());
        ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
        if (asDeviceSettingsByUserIdAndDeviceId != null) {
            asDeviceSettingsByUserIdAndDeviceId.setMACAddress("");
            int updateASDeviceSettings = mSettingsDataHelper.updateASDeviceSettings(asDeviceSettingsByUserIdAndDeviceId, true);
            log.debug(TAG+" updateASDeviceSettings from removeSAS87Device: " + updateASDeviceSettings);
            if(updateASDeviceSettings > 0)
                Constants.currentUserAsDeviceSettingsForSAS88 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
        }
        Constants.isSAS88Clicked = false;
        Constants.currentActivityDeviceId = 0;
        BleConstants.isSAS88DataSync = false;
        Constants.isBackgroundDataTrasnferSAS88 = false;
        Utilities.checkAddedBluetoothDevices();
        clearPreferencesSAS88();
        disconnetDeviceSAS88();
        finish();
        Log.d(TAG, "Device removed");
        log.debug("Device removed");
    }

    /**
     * Same teardown for SAS80. Its preference reset and disconnect go through clearPreferences and
     * disconnetDevice, which carry no model suffix and target ScannerService.
     */
    private void removeSAS80Device() {
        Log.d(TAG, "Remove SAS80 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress());
        log.debug("Remove SAS80 : Device Address : " + Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress());
        ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
        if (asDeviceSettingsByUserIdAndDeviceId != null) {
            asDeviceSettingsByUserIdAndDeviceId.setMACAddress("");
            log.debug(TAG+" updateASDeviceSettings from removeAS95Device: " );
            // The update result only decides whether the global SAS80 object is reloaded. A result
            // of 0 keeps the old object.
            if(mSettingsDataHelper.updateASDeviceSettings(asDeviceSettingsByUserIdAndDeviceId, true) > 0)
                Constants.currentUserAsDeviceSettingsForSAS80 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
        }
        Constants.isSAS80Clicked = false;
        Constants.currentActivityDeviceId = 0;
        BleConstants.isSAS80DataSync = false;
        Constants.isBackgroundDataTrasnferSAS80 = false;
        Utilities.checkAddedBluetoothDevices();
        clearPreferences();
        disconnetDevice();
        finish();
        Log.d(TAG, "Device removed");
        log.debug("Device removed");
    }

    /**
     * Forgets the SAS80 pairing in ConnectionPreferences. putString with null removes a key, so
     * the last-connected name and MAC and sas80_MACAdress are removed. The last-connected keys are
     * shared by all four models. commit writes synchronously, so the file is updated before the
     * disconnect command that follows.
     */
    private void clearPreferences() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LastConnectedDeviceNameActivitySensor", null);
            editor.putString("LastConnectedDeviceMacActivitySensor", null);
            editor.putString("sas80_MACAdress", null);
            editor.putBoolean("isDisconnectedButAdded", false);
            editor.putBoolean("sas80Added", false);
            editor.commit();
        }
    }

    /**
     * SAS82 variant: the shared last-connected keys plus the MAC, disconnected-but-added and added
     * keys suffixed with 82.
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
        }
    }

    /**
     * SAS87 variant with keys suffixed 87. The shared last-connected keys are removed here too.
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
        }
    }

    /**
     * SAS88 variant with keys suffixed 88. The shared last-connected keys are removed here too.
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
        }
    }

    /**
     * Asks ScannerService to disconnect by starting it with the boolean extra disconnectService.
     * Below API 18 (JELLY_BEAN_MR2, the first level with BLE central support), nothing is sent and
     * only a log line is written.
     */
    private void disconnetDevice() {
        BleUtilities.writeDetailLogs(getApplicationContext()
                , "Detailed Logs : "
                , "disconnetDevice"
                ,1
                ,true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent = new Intent(getApplicationContext(), ScannerService.class);
            intent.putExtra("disconnectService", true);
            startService(intent);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }


    /**
     * SAS82 disconnect, sent to ScannerServiceSAS82 with the same extra and API check.
     */
    private void disconnetDeviceSAS82() {
        BleUtilities.writeDetailLogs(getApplicationContext()
                , "Detailed Logs : "
                , "disconnetDevice"
                ,1
                ,true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent = new Intent(getApplicationContext(), ScannerServiceSAS82.class);
            intent.putExtra("disconnectService", true);
            startService(intent);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }

    /**
     * SAS87 disconnect, sent to ScannerServiceSAS87 with the same extra and API check.
     */
    private void disconnetDeviceSAS87() {
        BleUtilities.writeDetailLogs(getApplicationContext()
                , "Detailed Logs : "
                , "disconnetDevice"
                ,1
                ,true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent = new Intent(getApplicationContext(), ScannerServiceSAS87.class);
            intent.putExtra("disconnectService", true);
            startService(intent);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }

    /**
     * SAS88 disconnect, sent to ScannerServiceSAS88 with the same extra and API check.
     */
    private void disconnetDeviceSAS88() {
        BleUtilities.writeDetailLogs(getApplicationContext()
                , "Detailed Logs : "
                , "disconnectDevice"
                ,1
                ,true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent = new Intent(getApplicationContext(), ScannerServiceSAS88.class);
            intent.putExtra("disconnectService", true);
            startService(intent);
        } else {
            Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
            log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
        }
    }

    /**
     * Reloads the current model's three notification values, registers the receiver, and closes
     * the screen when the base-class flag requireToShowBleDeviceDisconnectMessage is set. The
     * stored row is used only when it exists and both its MAC and its display setting are
     * non-null. An empty-string MAC left behind by removal still passes this null test. Otherwise
     * the values come from the notification file, defaulting to 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ("SAS80".equalsIgnoreCase(Constants.DeviceSAS)) {
            ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
            if (asDeviceSettingsByUserIdAndDeviceId != null
                    && asDeviceSettingsByUserIdAndDeviceId.getMACAddress() !=null
                    && asDeviceSettingsByUserIdAndDeviceId.getDeviceDisplaySetting()!=null) {
                sas80_notification_calls = asDeviceSettingsByUserIdAndDeviceId.getDeviceDisplaySetting().getCalls();
                sas80_notification_messages = asDeviceSettingsByUserIdAndDeviceId.getDeviceDisplaySetting().getMessage();
                sas80_notification_textmessages = asDeviceSettingsByUserIdAndDeviceId.getDeviceDisplaySetting().getMessageContent();
            }else {
                sas80_notification_calls = sharedPrefNotificationSets.getInt("SAS80Calls",1);
                sas80_notification_messages = sharedPrefNotificationSets.getInt("SAS80Messages",1);
                sas80_notification_textmessages = sharedPrefNotificationSets.getInt("SAS80TextMessage",1);
            }
        } else if ("SAS87".equalsIgnoreCase(Constants.DeviceSAS)) {
            ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
            if (asDeviceSettingsByUserIdAndDeviceId != null
                    && asDeviceSettingsByUserIdAndDeviceId.getMACAddress() !=null
                    && asDeviceSettingsByUserIdAndDeviceId.getDeviceDisplaySetting()!=null) {
                sas87_notification_calls = asDeviceSettingsByUserIdAndDeviceId.getDeviceDisplaySetting().getCalls();
                sas87_notification_messages = asDeviceSettingsByUserIdAndDeviceId.getDeviceDisplaySetting().getMessage();
                sas87_notification_textmessages = asDeviceSettingsByUserIdAndDeviceId.getDeviceDisplaySetting().getMessageContent();
            }else {
                sas87_notification_calls = sharedPrefNotificationSets.getInt("SAS87Calls",1);
                sas87_notification_messages = sharedPrefNotificationSets.getInt("SAS87Messages",1);
                sas87_notification_textmessages = sharedPrefNotificationSets.getInt("SAS87TextMessage",1);
            }
        }else if ("SAS88".equalsIgnoreCase(Constants.DeviceSAS)) {
            // The SAS88 reset flag is cleared on every return to this screen. The receiver sets it
            // again only after a sas88_reset_settings reply.
            Constants.isResetDeviceSAS88 = false;
            ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
            if (asDeviceSettingsByUserIdAndDeviceId != null
                    && asDeviceSettingsByUserIdAndDeviceId.getMACAddress() !=null
                    && asDeviceSettingsByUserIdAndDeviceId.getDeviceDisplaySetting()!=null) {
                sas88_notification_calls = asDeviceSettingsByUserIdAndDeviceId.getDeviceDisplaySetting().getCalls();
                sas88_notification_messages = asDeviceSettingsByUserIdAndDeviceId.getDeviceDisplaySetting().getMessage();
                sas88_notification_textmessages = asDeviceSettingsByUserIdAndDeviceId.getDeviceDisplaySetting().getMessageContent();
            }else {
                sas88_notification_calls = sharedPrefNotificationSets.getInt("SAS88Calls",1);
                sas88_notification_messages = sharedPrefNotificationSets.getInt("SAS88Messages",1);
                sas88_notification_textmessages = sharedPrefNotificationSets.getInt("SAS88TextMessage",1);
            }
        }else{
            ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
            if (asDeviceSettingsByUserIdAndDeviceId != null
                    && asDeviceSettingsByUserIdAndDeviceId.getMACAddress() !=null
                    && asDeviceSettingsByUserIdAndDeviceId.getDeviceDisplaySetting()!=null) {
                sas82_notification_calls = asDeviceSettingsByUserIdAndDeviceId.getDeviceDisplaySetting().getCalls();
                sas82_notification_messages = asDeviceSettingsByUserIdAndDeviceId.getDeviceDisplaySetting().getMessage();
                sas82_notification_textmessages = asDeviceSettingsByUserIdAndDeviceId.getDeviceDisplaySetting().getMessageContent();
            }else {
                sas82_notification_calls = sharedPrefNotificationSets.getInt("SAS82Calls",1);
                sas82_notification_messages = sharedPrefNotificationSets.getInt("SAS82Messages",1);
                sas82_notification_textmessages = sharedPrefNotificationSets.getInt("SAS82TextMessage",1);
            }
        }
        // The receiver is registered here and unregistered in onPause. Replies that arrive while
        // another screen is in front are therefore not seen, and the chain step they would trigger
        // is not taken.
        BroadcastRegister();
        if (requireToShowBleDeviceDisconnectMessage) {
            finish();
        }
    }

    /**
     * Marks this screen as current again in ApplicationMgmt when returning from the stopped state.
     * The first start was already recorded in onCreate.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
    }

    /**
     * Arms a one-shot timeout of 90 * 1000 = 90000 ms on the main looper that dismisses the
     * progress dialog if no reply has closed it. Any earlier pending timeout is removed first, so
     * two calls leave only the newest runnable. The label only appears in the log line.
     * SAS88_setTime is the only caller.
     */
    private void checkAndStartProgressDialogTimeout(String from) {
        if (handlerProgressDialogTimeout == null) {
            handlerProgressDialogTimeout = new Handler(getMainLooper());
        }
        removeProgressDialogTimeout();
        runnableProgressDialogTimeout = () -> {
            log.info(TAG + " checkAndStartProgressDialogTimeout "+ from + " - no response so progress closed after 90sec");
            removeProgressDialog();
        };
        handlerProgressDialogTimeout.postDelayed(runnableProgressDialogTimeout, 90 * 1000);// wait for 90sec
    }

    /**
     * Removes the pending timeout. It does nothing until both the handler and a runnable exist.
     */
    private void removeProgressDialogTimeout() {
        if (handlerProgressDialogTimeout != null && runnableProgressDialogTimeout != null) {
            handlerProgressDialogTimeout.removeCallbacks(runnableProgressDialogTimeout);
        }
    }

    /**
     * Dismisses only when the dialog exists and is showing, so calls after the first from the
     * receiver, timeout or onPause have no effect.
     */
    private void removeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isVisible()) {
            mProgressDialog.dismiss();
        }
    }
    /**
     * Dismisses the dialog, unregisters the receiver and removes the timeout before the superclass
     * call. unregisterReceiver needs a prior registerReceiver, which onResume provides on each
     * resume.
     */
    @Override
    protected void onPause() {
        removeProgressDialog();
        unregisterReceiver(mGattUpdateReceiver);
        removeProgressDialogTimeout();
        super.onPause();
    }

    /**
     * Registers the single receiver with the intent filters of all four scanner services. The
     * receiver itself decides which actions to act on from Constants.DeviceSAS.
     */
    private void BroadcastRegister() {
        registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter());
        registerReceiver(mGattUpdateReceiver, ScannerServiceSAS82.makeGattUpdateIntentFilter());
        registerReceiver(mGattUpdateReceiver, ScannerServiceSAS87.makeGattUpdateIntentFilter());
        registerReceiver(mGattUpdateReceiver, ScannerServiceSAS88.makeGattUpdateIntentFilter());
    }
    /**
     * Drives the sync chain. For SAS80, SAS82 and SAS87, the steps are: settime starts the
     * time-zone task, setcurrenttimezone starts the user-settings task, and setUserSettings saves
     * and finishes. Actions belonging to a model other than the current one are only logged.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent yields an empty action, which matches no branch below.
            String action = intent!=null?intent.getAction():"";
            BleUtilities.writeDetailLogs(getApplicationContext()
                    ,String.format("Detailed Logs : %s: ",TAG),String.format("mGattUpdateReceiver - DeviceSAS:%s, action:%s",Constants.DeviceSAS,action)
                    ,1
                    ,true);
            if ("SAS80".equalsIgnoreCase(Constants.DeviceSAS)) {
                // Time-format reply: the chain moves on to SAS80_setTimeZone.
                if ("com.dalnenor.bleapi.ScannerService.sas80_settime".equals(action)) {
                    new SAS80_setTimeZone().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if ("com.dalnenor.bleapi.ScannerService.sas80_setcurrenttimezone".equals(action)) {
                    new SAS80_setUserSettings().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if ("com.dalnenor.bleapi.ScannerService.sas80_setUserSettings".equals(action)) {
                    // Final SAS80 step: persist the pairing, dismiss the dialog, then end
                    // according to onBackpress. When onBackpress is set, it is cleared and the
                    // screen only closes. Otherwise the connection time, device name and MAC are
                    // recorded, SAS80 alone is marked as coming from display settings, the sync
                    // flags are raised, a connected event is posted, and the home screen starts in
                    // a cleared task.
                    insertAsDevicesettingDatabase();
                    if (mProgressDialog != null && mProgressDialog.isVisible())
                        mProgressDialog.dismiss();
                    if (onBackpress) {
                        onBackpress = false;
                    } else {
                        if (sharedPreferences != null) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putLong("LastConnectionTimeStampActivitySensor", new Date().getTime());
                            editor.putString("LastConnectedDeviceNameActivitySensor", "SAS80");
                            // The MAC is read from sas80_MACAdress, which
                            // insertAsDevicesettingDatabase has just written from the global
                            // settings object.
                            editor.putString("LastConnectedDeviceMacActivitySensor", sharedPreferences.getString("sas80_MACAdress", null));
                            editor.putBoolean("ConnectionStatusActivitySensor", true);
                            editor.commit();
                        }
                        Constants.isFromSAS80DisplaySettings = true;
                        Constants.isFromSAS82DisplaySettings = false;
                        Constants.isFromSAS87DisplaySettings = false;
                        Constants.isFromSAS88DisplaySettings = false;
                        Constants.isGotoActivity = true;
                        BleConstants.isSAS80DataSync = true;
                        Constants.isBackgroundDataTrasnferSAS80 = true;
                        BleApi.getNotificationInstance().post(new ActivitySensorConnectionStatus(true));
                        Intent watchScreen = new Intent(SAS8xDisplaySettings.this, TabbedActivity.class);
                        TabbedActivity.isFromOtherActivity = true;
                        // NEW_TASK combined with CLEAR_TASK removes every existing activity of the
                        // task, so the home screen becomes the only one. The finish() after this
                        // block closes this screen on both paths.
                        watchScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(watchScreen);
                    }
                    finish();
                } else if ("SAS80_FORCETO_RECONNECT".equalsIgnoreCase(action)) {
                    ScannerService.AnalogWatchConnected = false;
                    Constants.isBackgroundDataTrasnferSAS80 = false;
                    BleConstants.isSAS80DataSync = false;
                    onBackPressed();
                }
            } else if ("SAS87".equalsIgnoreCase(Constants.DeviceSAS)) {
                // SAS87 chain, with the same steps and endings as SAS80 but using SAS87 actions,
                // tasks, keys and flags.
                if ("com.dalnenor.bleapi.ScannerServiceSAS87.sas87_settime".equals(action)) {
                    new SAS87_setTimeZone().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if ("com.dalnenor.bleapi.ScannerServiceSAS87.sas87_setcurrenttimezone".equals(action)) {
                    new SAS87_setUserSettings().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if ("com.dalnenor.bleapi.ScannerServiceSAS87.sas87_setUserSettings".equals(action)) {
                    insertAsDevicesettingDatabaseSAS87();
                    if (mProgressDialog != null && mProgressDialog.isVisible())
                        mProgressDialog.dismiss();
                    if (onBackpress) {
                        onBackpress = false;
                    } else {
                        if (sharedPreferences != null) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putLong("LastConnectionTimeStampActivitySensor", new Date().getTime());
                            editor.putString("LastConnectedDeviceNameActivitySensor", "SAS87");
                            editor.putString("LastConnectedDeviceMacActivitySensor", sharedPreferences.getString("sas87_MACAdress", null));
                            editor.putBoolean("ConnectionStatusActivitySensor", true);
                            editor.commit();
                        }
                        Constants.isFromSAS87DisplaySettings = true;
                        Constants.isFromSAS80DisplaySettings = false;
                        Constants.isFromSAS82DisplaySettings = false;
                        Constants.isFromSAS88DisplaySettings = false;
                        Constants.isGotoActivity = true;
                        BleConstants.isSAS87DataSync = true;
                        Constants.isBackgroundDataTrasnferSAS87 = true;
                        BleApi.getNotificationInstance().post(new ActivitySensorConnectionStatus(true));
                        Intent watchScreen = new Intent(SAS8xDisplaySettings.this, TabbedActivity.class);
                        TabbedActivity.isFromOtherActivity = true;
                        watchScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(watchScreen);
                    }
                    finish();
                } else if ("SAS87_FORCETO_RECONNECT".equalsIgnoreCase(action)) {
                    ScannerServiceSAS87.AnalogWatchConnected = false;
                    Constants.isBackgroundDataTrasnferSAS87 = false;
                    BleConstants.isSAS87DataSync = false;
                    onBackPressed();
                }
            } else if ("SAS88".equalsIgnoreCase(Constants.DeviceSAS)) {
                // SAS88 chain. settime starts the software-version query and the time-format
                // command together. Then settimeformat leads to distance unit, setDistanceUnit to
                // goal steps, setGoal to personal info, and setPersonalInfo to save and finish.
                // The version reply is handled separately and does not advance the chain.
                if ("com.dalnenor.bleapi.ScannerServiceSAS88.sas88_settime".equals(action)) {
                    log.debug(TAG+" write set TimeZone device device => "+Constants.DeviceSAS);
                    new SAS88_GetSoftwareVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    new SAS88_setTimeZone().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if ("com.dalnenor.bleapi.ScannerServiceSAS88.sas88_getsoftwareversion".equals(action)) {
                    // The version is saved only when the reply carries a non-null softwareVersion
                    // extra.
                    if (intent.getStringExtra("softwareVersion") != null) {
                        String softwareVersion = intent.getStringExtra("softwareVersion");
                        saveDeviceInfo(softwareVersion);
                    }
                } else if ("com.dalnenor.bleapi.ScannerServiceSAS88.sas88_settimeformat".equals(action)) {
                    // The distance-unit and goal-steps tasks are kept in fields, and each reply
                    // replaces the previous task object.
                    sas88_distance_unit = new SAS88_Distance_Unit();
                    sas88_distance_unit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if ("com.dalnenor.bleapi.ScannerServiceSAS88.sas88_setDistanceUnit".equals(action)) {
                    sas88_setGoalSteps = new SAS88_setGoalSteps();
                    sas88_setGoalSteps.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if ("com.dalnenor.bleapi.ScannerServiceSAS88.sas88_setGoal".equals(action)) {
                    new SAS88_setUserSettings().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    log.debug(TAG+" write set Personal Settings device - "+Constants.DeviceSAS);
                } else if ("com.dalnenor.bleapi.ScannerServiceSAS88.sas88_reset_settings".equals(action)) {
                    Constants.isResetDeviceSAS88 = true;
                    removeProgressDialog();
                } else if ("com.dalnenor.bleapi.ScannerServiceSAS88.sas88_reset_settings_fail".equals(action)) {
                    removeProgressDialog();
                } else if ("com.dalnenor.bleapi.ScannerServiceSAS88.sas88_setPersonalInfo".equals(action)) {
                    // Final SAS88 step, ending the same way as the other models. The pending
                    // 90-second timeout is removed by the onPause that follows finish().
                    insertAsDevicesettingDatabaseSAS88();
                    removeProgressDialog();
                    if (onBackpress) {
                        onBackpress = false;
                    } else {
                        if (sharedPreferences != null) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putLong("LastConnectionTimeStampActivitySensor", new Date().getTime());
                            editor.putString("LastConnectedDeviceNameActivitySensor", "SAS88");
                            editor.putString("LastConnectedDeviceMacActivitySensor", sharedPreferences.getString("sas88_MACAdress", null));
                            editor.putBoolean("ConnectionStatusActivitySensor", true);
                            editor.commit();
                        }
                        Constants.isFromSAS88DisplaySettings = true;
                        Constants.isFromSAS87DisplaySettings = false;
                        Constants.isFromSAS82DisplaySettings = false;
                        Constants.isFromSAS80DisplaySettings = false;
                        Constants.isGotoActivity = true;
                        BleConstants.isSAS88DataSync = true;
                        Constants.isBackgroundDataTrasnferSAS88 = true;
                        BleApi.getNotificationInstance().post(new ActivitySensorConnectionStatus(true));
                        Intent watchScreen = new Intent(SAS8xDisplaySettings.this, TabbedActivity.class);
                        TabbedActivity.isFromOtherActivity = true;
                        watchScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(watchScreen);
                    }
                    finish();
                } else if ("com.dalnenor.bleapi.ScannerServiceSAS88.sas88_connection_status".equalsIgnoreCase(action)) {
                    onBackPressed();
                }
            } else {
                // Fallback SAS82 chain, matching SAS80's steps with SAS82 actions, tasks and keys.
                if ("com.dalnenor.bleapi.ScannerServiceSAS82.sas82_settime".equals(action)) {
                    new SAS82_setTimeZone().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if ("com.dalnenor.bleapi.ScannerServiceSAS82.sas82_setcurrenttimezone".equals(action)) {
                    new SAS82_setUserSettings().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if ("com.dalnenor.bleapi.ScannerServiceSAS82.sas82_setUserSettings".equals(action)) {
                    insertAsDevicesettingDatabaseSAS82();
                    if (mProgressDialog != null && mProgressDialog.isVisible())
                        mProgressDialog.dismiss();
                    if (onBackpress) {
                        onBackpress = false;
                    } else {
                        if (sharedPreferences != null) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putLong("LastConnectionTimeStampActivitySensor", new Date().getTime());
                            editor.putString("LastConnectedDeviceNameActivitySensor", "SAS82");
                            editor.putString("LastConnectedDeviceMacActivitySensor", sharedPreferences.getString("sas82_MACAdress", null));
                            editor.putBoolean("ConnectionStatusActivitySensor", true);
                            editor.commit();
                        }
                        Constants.isFromSAS82DisplaySettings = true;
                        Constants.isFromSAS80DisplaySettings = false;
                        Constants.isFromSAS87DisplaySettings = false;
                        Constants.isFromSAS88DisplaySettings = false;
                        Constants.isGotoActivity = true;
                        BleConstants.isSAS82DataSync = true;
                        Constants.isBackgroundDataTrasnferSAS82 = true;
                        BleApi.getNotificationInstance().post(new ActivitySensorConnectionStatus(true));
                        Intent watchScreen = new Intent(SAS8xDisplaySettings.this, TabbedActivity.class);
                        TabbedActivity.isFromOtherActivity = true;
                        watchScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(watchScreen);
                    }
                    finish();
                } else if ("SAS82_FORCETO_RECONNECT".equalsIgnoreCase(action)) {
                    ScannerServiceSAS82.AnalogWatchConnected = false;
                    Constants.isBackgroundDataTrasnferSAS82 = false;
                    BleConstants.isSAS82DataSync = false;
                    onBackPressed();
                }
            }
        }
    };



    /**
     * Stores the reported software version for the current model and user through
     * DeviceInformation.setInSharedPref, passing a caller label built from TAG and this screen's
     * logger.
     */
    public void saveDeviceInfo(String softwareVersion) {
        DeviceInformation.setInSharedPref(TAG + " saveDeviceInfo", this, Constants.DeviceSAS, Constants.USER_ID, log, "", softwareVersion);
    }

    /**
     * Persists the pairing after a completed sync. It builds a record from the global SAS82
     * settings object (display, alarm, auto-sleep, move alarm and MAC) and copies the MAC into
     * ConnectionPreferences. A new row is inserted only when no row exists, or when the stored row
     * has both MAC and UDID null. Otherwise only the device id and MAC are written onto the stored
     * row, and its other settings are kept. The global object is then reloaded.
     */
    private void insertAsDevicesettingDatabaseSAS82() {
        asDeviceSettings = new ASDeviceSettings();
        asDeviceSettings.setDeviceId(Enumeration.HealthForYouDeviceId.SAS82.getValue());
        asDeviceSettings.setDeviceDisplaySetting(Constants.currentUserAsDeviceSettingsForSAS82.getDeviceDisplaySetting());
        asDeviceSettings.setAlarmForSAS80(Constants.currentUserAsDeviceSettingsForSAS82.getAlarmForSAS80());
        asDeviceSettings.setAutoSleepForSAS80(Constants.currentUserAsDeviceSettingsForSAS82.getAutoSleepForSAS80());
        asDeviceSettings.setMoveAlarm(Constants.currentUserAsDeviceSettingsForSAS82.getMoveAlarm());
        String macAddress = Constants.currentUserAsDeviceSettingsForSAS82.getMACAddress();
        // The MAC read here from the global object is what the receiver then records as the
        // last-connected MAC.
        sharedPreferences.edit().putString("sas82_MACAdress", macAddress).commit();
        asDeviceSettings.setMACAddress(macAddress);
        ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
        // A row whose MAC was blanked to an empty string by removal is not null. Re-pairing
        // therefore updates that row rather than inserting a second one.
        if (asDeviceSettingsByUserIdAndDeviceId == null || (asDeviceSettingsByUserIdAndDeviceId.getMACAddress() == null && asDeviceSettingsByUserIdAndDeviceId.getUDID() == null)) {
            mSettingsDataHelper.insertASDeviceSettings(asDeviceSettings, true);
        } else {
            asDeviceSettingsByUserIdAndDeviceId.setDeviceId(asDeviceSettings.getDeviceId());
            asDeviceSettingsByUserIdAndDeviceId.setMACAddress(asDeviceSettings.getMACAddress());
            mSettingsDataHelper.updateASDeviceSettings(asDeviceSettingsByUserIdAndDeviceId, true);
        }
        // The global object is reloaded whether the insert or the update path ran, so later reads
        // see the database state.
        Constants.currentUserAsDeviceSettingsForSAS82 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());

    }

    /**
     * SAS87 persistence, following the same insert-or-update rule against the SAS87 row.
     */
    private void insertAsDevicesettingDatabaseSAS87() {
        asDeviceSettings = new ASDeviceSettings();
        asDeviceSettings.setDeviceId(Enumeration.HealthForYouDeviceId.SAS87.getValue());
        asDeviceSettings.setDeviceDisplaySetting(Constants.currentUserAsDeviceSettingsForSAS87.getDeviceDisplaySetting());
        asDeviceSettings.setAlarmForSAS80(Constants.currentUserAsDeviceSettingsForSAS87.getAlarmForSAS80());
        asDeviceSettings.setAutoSleepForSAS80(Constants.currentUserAsDeviceSettingsForSAS87.getAutoSleepForSAS80());
        asDeviceSettings.setMoveAlarm(Constants.currentUserAsDeviceSettingsForSAS87.getMoveAlarm());
        String macAddress = Constants.currentUserAsDeviceSettingsForSAS87.getMACAddress();
        sharedPreferences.edit().putString("sas87_MACAdress", macAddress).commit();
        asDeviceSettings.setMACAddress(macAddress);
        ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
        if (asDeviceSettingsByUserIdAndDeviceId == null || (asDeviceSettingsByUserIdAndDeviceId.getMACAddress() == null && asDeviceSettingsByUserIdAndDeviceId.getUDID() == null)) {
            mSettingsDataHelper.insertASDeviceSettings(asDeviceSettings, true);
        } else {
            asDeviceSettingsByUserIdAndDeviceId.setDeviceId(asDeviceSettings.getDeviceId());
            asDeviceSettingsByUserIdAndDeviceId.setMACAddress(asDeviceSettings.getMACAddress());
            mSettingsDataHelper.updateASDeviceSettings(asDeviceSettingsByUserIdAndDeviceId, true);
        }
        Constants.currentUserAsDeviceSettingsForSAS87 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
    }

    /**
     * SAS88 persistence, following the same rule. Auto-sleep is not copied for this model.
     */
    private void insertAsDevicesettingDatabaseSAS88() {
        asDeviceSettings = new ASDeviceSettings();
        asDeviceSettings.setDeviceId(Enumeration.HealthForYouDeviceId.SAS88.getValue());
        asDeviceSettings.setDeviceDisplaySetting(Constants.currentUserAsDeviceSettingsForSAS88.getDeviceDisplaySetting());
        asDeviceSettings.setAlarmForSAS80(Constants.currentUserAsDeviceSettingsForSAS88.getAlarmForSAS80());
        asDeviceSettings.setMoveAlarm(Constants.currentUserAsDeviceSettingsForSAS88.getMoveAlarm());
        String macAddress = Constants.currentUserAsDeviceSettingsForSAS88.getMACAddress();
        sharedPreferences.edit().putString("sas88_MACAdress", macAddress).commit();
        asDeviceSettings.setMACAddress(macAddress);
        ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
        if (asDeviceSettingsByUserIdAndDeviceId == null || (asDeviceSettingsByUserIdAndDeviceId.getMACAddress() == null && asDeviceSettingsByUserIdAndDeviceId.getUDID() == null)) {
            mSettingsDataHelper.insertASDeviceSettings(asDeviceSettings, true);
        } else {
            asDeviceSettingsByUserIdAndDeviceId.setDeviceId(asDeviceSettings.getDeviceId());
            asDeviceSettingsByUserIdAndDeviceId.setMACAddress(asDeviceSettings.getMACAddress());
            mSettingsDataHelper.updateASDeviceSettings(asDeviceSettingsByUserIdAndDeviceId, true);
        }
        Constants.currentUserAsDeviceSettingsForSAS88 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
    }


    /**
     * SAS80 persistence, following the same insert-or-update rule against the SAS80 row.
     */
    private void insertAsDevicesettingDatabase() {
        asDeviceSettings = new ASDeviceSettings();
        asDeviceSettings.setDeviceId(Enumeration.HealthForYouDeviceId.SAS80.getValue());
        asDeviceSettings.setDeviceDisplaySetting(Constants.currentUserAsDeviceSettingsForSAS80.getDeviceDisplaySetting());
        asDeviceSettings.setAlarmForSAS80(Constants.currentUserAsDeviceSettingsForSAS80.getAlarmForSAS80());
        asDeviceSettings.setAutoSleepForSAS80(Constants.currentUserAsDeviceSettingsForSAS80.getAutoSleepForSAS80());
        asDeviceSettings.setMoveAlarm(Constants.currentUserAsDeviceSettingsForSAS80.getMoveAlarm());
        String macAddress = Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress();
        sharedPreferences.edit().putString("sas80_MACAdress", macAddress).commit();
        asDeviceSettings.setMACAddress(macAddress);
        ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
        if (asDeviceSettingsByUserIdAndDeviceId == null || (asDeviceSettingsByUserIdAndDeviceId.getMACAddress() == null && asDeviceSettingsByUserIdAndDeviceId.getUDID() == null)) {
            mSettingsDataHelper.insertASDeviceSettings(asDeviceSettings, true);
        } else {
            asDeviceSettingsByUserIdAndDeviceId.setDeviceId(asDeviceSettings.getDeviceId());
            asDeviceSettingsByUserIdAndDeviceId.setMACAddress(asDeviceSettings.getMACAddress());
            mSettingsDataHelper.updateASDeviceSettings(asDeviceSettingsByUserIdAndDeviceId, true);
        }
        Constants.currentUserAsDeviceSettingsForSAS80 = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
    }

    /**
     * Back triggers a final sync while the current model is connected and paired. All four
     * from-display-settings flags are set first, for every model. When the service reports
     * connected and the stored MAC is neither null nor empty, onBackpress is set and setTime
     * starts. The screen then closes from the receiver's last step without opening the home
     * screen. Otherwise the default back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        Constants.isFromSAS80DisplaySettings = true;
        Constants.isFromSAS82DisplaySettings = true;
        Constants.isFromSAS87DisplaySettings = true;
        Constants.isFromSAS88DisplaySettings = true;
        if ("SAS80".equalsIgnoreCase(Constants.DeviceSAS)) {
            ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
            if (ScannerService.AnalogWatchConnected
                    && asDeviceSettingsByUserIdAndDeviceId !=null
                    && asDeviceSettingsByUserIdAndDeviceId.getMACAddress() != null
                    && !asDeviceSettingsByUserIdAndDeviceId.getMACAddress().equals("")) {
                onBackpress = true;
                new SAS80_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                super.onBackPressed();
            }
        } else if ("SAS87".equalsIgnoreCase(Constants.DeviceSAS)) {
            ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
            if (ScannerServiceSAS87.AnalogWatchConnected
                    && asDeviceSettingsByUserIdAndDeviceId != null
                    && asDeviceSettingsByUserIdAndDeviceId.getMACAddress() != null
                    && !asDeviceSettingsByUserIdAndDeviceId.getMACAddress().equals("")) {
                onBackpress = true;
                new SAS87_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                super.onBackPressed();
            }
        } else if ("SAS88".equalsIgnoreCase(Constants.DeviceSAS)) {
            ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS88.getValue());
            if (ScannerServiceSAS88.AnalogWatchConnected
                    && asDeviceSettingsByUserIdAndDeviceId != null
                    && asDeviceSettingsByUserIdAndDeviceId.getMACAddress() != null
                    && !asDeviceSettingsByUserIdAndDeviceId.getMACAddress().equals("")) {
                onBackpress = true;
                new SAS88_setTime("onBackPressed").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                super.onBackPressed();
            }
        } else {
            ASDeviceSettings asDeviceSettingsByUserIdAndDeviceId = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
            if (ScannerServiceSAS82.AnalogWatchConnected
                    && asDeviceSettingsByUserIdAndDeviceId != null
                    && asDeviceSettingsByUserIdAndDeviceId.getMACAddress() != null
                    && !asDeviceSettingsByUserIdAndDeviceId.getMACAddress().equals("")) {
                onBackpress = true;
                new SAS82_setTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                super.onBackPressed();
            }
        }

    }

    /**
     * Show popup while reset settings
     */
    private void showResetSettingsDialog() {
        // Yes clears onBackpress and starts ResetSAS88. Its reply then sets
        // Constants.isResetDeviceSAS88, or on failure only closes the dialog. No just dismisses
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(SAS8xDisplaySettings.this);
        builder.setTitle(com.dalnenor.bleapi.R.string.app_name);
        builder.setMessage(R.string.sas8x_lbl_DeviceSettings_ResetDeviceAlertMessage);
        builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onBackpress = false;
                        new ResetSAS88().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
        );

        builder.setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );

        builder.show();
    }

    /**
     * Second SAS82 step. It keeps the progress dialog up and sends the time format to
     * ScannerServiceSAS82 together with the SAS82_setTimeZone command flag.
     */
    private class SAS82_setTimeZone extends AsyncTask<Void, Void, Void> {

        int timeformat, unitValue;

        @Override
        protected void onPreExecute() {
            // getInstance is called only when no dialog is held yet. The dialog is shown only if
            // it is not already visible and the activity is neither finishing nor destroyed, and
            // an exception from show is logged rather than thrown.
            if (mProgressDialog == null)
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
            if (mProgressDialog != null && !isFinishing() && !isDestroyed() && !mProgressDialog.isVisible()) {
                mProgressDialog.setMessage(getString(R.string.SAS82_syncronizing));
                mProgressDialog.setCancelable(false);
                try {
                    mProgressDialog.show(getFragmentManager(), TAG);
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                final Intent intent = new Intent(getApplicationContext(), ScannerServiceSAS82.class);
                // Time-format code: text starting with "24-hours" gives 0, "12-hours" gives 1, and
                // any other text also gives 1. For example, "24-hours" sends 0.
                if (Constants.TIME_FORMAT.startsWith("24-hours")) {
                    timeformat = 0;
                } else if (Constants.TIME_FORMAT.startsWith("12-hours")) {
                    timeformat = 1;
                } else
                    timeformat = 1;
                intent.putExtra("SAS82_TimeFormat", timeformat);
                intent.putExtra("SAS82_setTimeZone", true);
                startService(intent);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Third SAS82 step. doInBackground does nothing, so the work runs in onPostExecute on the main
     * thread. That code reads the global activity-sensor settings and user profile and sends them
     * to ScannerServiceSAS82.
     */
    private class SAS82_setUserSettings extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The sleep goal in minutes is converted to text and split on ':'. The text must
            // contain at least two integer parts: "7:30" gives hour 7 and minutes 30, and anything
            // else makes parsing throw.
            final String sleepGoalTime = com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), false);
            String[] splitTime = sleepGoalTime.split(":");
            int goalHour = Integer.parseInt(splitTime[0]);
            int goalMinutes = Integer.parseInt(splitTime[1]);

            final Intent intent1 = new Intent(getApplicationContext(), ScannerServiceSAS82.class);
            intent1.putExtra("SAS82_SetUserSettings", true);
            // Values are scaled by 100. A 70 cm stride sends 7000, a weight of 72.6 kg rounds to
            // 73 and sends 7300, and a height of 175 cm sends 17500.
            int stepDistance = Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 100;
            int weight = Math.round(Constants.currentUserActivitySensorSettings.getWeightKg());
            weight = weight * 100;
            intent1.putExtra("SAS82_weight", weight);
            intent1.putExtra("SAS82_GoalValue", Constants.currentUserActivitySensorSettings.getGoalSteps());
            intent1.putExtra("SAS82_StepDistance", stepDistance);
            intent1.putExtra("SAS82_SleepGoalHour", goalHour);
            intent1.putExtra("SAS82_SleepGoalMinutes", goalMinutes);
            intent1.putExtra("SAS82_Age", Utilities.getAge());
            // Only Gender 1 is sent as 1. Every other value is sent as 0.
            if (Constants.Gender == 1)
                intent1.putExtra("SAS82_Gender", 1);
            else
                intent1.putExtra("SAS82_Gender", 0);

            intent1.putExtra("SAS82_Height", Constants.HeightCM * 100);
            Log.d(" => ", "weight=> " + weight);
            Log.d(" => ", "Goal => " + Constants.currentUserActivitySensorSettings.getGoalSteps());
            Log.d(" => ", "Goal Hour => " + goalHour);
            Log.d(" => ", "Goal Minutes=> " + goalMinutes);
            Log.d(" => ", "stepDistance=> " + stepDistance);
            Log.d(" => ", "Height=> " + (Constants.HeightCM * 100));
            startService(intent1);
        }
    }

    /**
     * Same as the SAS82 time-zone step, sent to ScannerServiceSAS87 with SAS87-prefixed extras and
     * its own progress message.
     */
    private class SAS87_setTimeZone extends AsyncTask<Void, Void, Void> {

        int timeformat, unitValue;

        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null)
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
            if (mProgressDialog != null && !isFinishing() && !isDestroyed() && !mProgressDialog.isVisible()) {
                mProgressDialog.setMessage(getString(R.string.SAS87_syncronizing));
                mProgressDialog.setCancelable(false);
                try {
                    mProgressDialog.show(getFragmentManager(), TAG);
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                final Intent intent = new Intent(getApplicationContext(), ScannerServiceSAS87.class);
                if (Constants.TIME_FORMAT.startsWith("24-hours")) {
                    timeformat = 0;
                } else if (Constants.TIME_FORMAT.startsWith("12-hours")) {
                    timeformat = 1;
                } else
                    timeformat = 1;
                intent.putExtra("SAS87_TimeFormat", timeformat);
                intent.putExtra("SAS87_setTimeZone", true);
                startService(intent);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Same profile step as SAS82, sent to ScannerServiceSAS87 with SAS87-prefixed extras and the
     * same scaling and sleep-goal split.
     */
    private class SAS87_setUserSettings extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            final String sleepGoalTime = com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), false);
            String[] splitTime = sleepGoalTime.split(":");
            int goalHour = Integer.parseInt(splitTime[0]);
            int goalMinutes = Integer.parseInt(splitTime[1]);

            final Intent intent1 = new Intent(getApplicationContext(), ScannerServiceSAS87.class);
            intent1.putExtra("SAS87_SetUserSettings", true);
            int stepDistance = Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 100;
            int weight = Math.round(Constants.currentUserActivitySensorSettings.getWeightKg());
            weight = weight * 100;
            intent1.putExtra("SAS87_weight", weight);
            intent1.putExtra("SAS87_GoalValue", Constants.currentUserActivitySensorSettings.getGoalSteps());
            intent1.putExtra("SAS87_StepDistance", stepDistance);
            intent1.putExtra("SAS87_SleepGoalHour", goalHour);
            intent1.putExtra("SAS87_SleepGoalMinutes", goalMinutes);
            intent1.putExtra("SAS87_Age", Utilities.getAge());
            if (Constants.Gender == 1)
                intent1.putExtra("SAS87_Gender", 1);
            else
                intent1.putExtra("SAS87_Gender", 0);

            intent1.putExtra("SAS87_Height", Constants.HeightCM * 100);
            Log.d(" => ", "weight=> " + weight);
            Log.d(" => ", "Goal => " + Constants.currentUserActivitySensorSettings.getGoalSteps());
            Log.d(" => ", "Goal Hour => " + goalHour);
            Log.d(" => ", "Goal Minutes=> " + goalMinutes);
            Log.d(" => ", "stepDistance=> " + stepDistance);
            Log.d(" => ", "Height=> " + (Constants.HeightCM * 100));
            startService(intent1);
        }
    }

    /**
     * Same time-zone step, sent to ScannerService with SAS80-prefixed extras.
     */
    private class SAS80_setTimeZone extends AsyncTask<Void, Void, Void> {

        int timeformat, unitValue;

        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null)
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
            if (mProgressDialog != null && !isFinishing() && !isDestroyed() && !mProgressDialog.isVisible()) {
                mProgressDialog.setMessage(getString(R.string.SAS80_syncronizing));
                mProgressDialog.setCancelable(false);
                try {
                    mProgressDialog.show(getFragmentManager(), TAG);
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                final Intent intent = new Intent(getApplicationContext(), ScannerService.class);
                if (Constants.TIME_FORMAT.startsWith("24-hours")) {
                    timeformat = 0;
                } else if (Constants.TIME_FORMAT.startsWith("12-hours")) {
                    timeformat = 1;
                } else
                    timeformat = 1;
                intent.putExtra("SAS80_TimeFormat", timeformat);
                intent.putExtra("SAS80_setTimeZone", true);
                startService(intent);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Same profile step, sent to ScannerService with SAS80-prefixed extras and the same scaling.
     */
    private class SAS80_setUserSettings extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            final String sleepGoalTime = com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), false);
            String[] splitTime = sleepGoalTime.split(":");
            int goalHour = Integer.parseInt(splitTime[0]);
            int goalMinutes = Integer.parseInt(splitTime[1]);

            final Intent intent1 = new Intent(getApplicationContext(), ScannerService.class);
            intent1.putExtra("SAS80_SetUserSettings", true);
            int stepDistance = Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 100;
            int weight = Math.round(Constants.currentUserActivitySensorSettings.getWeightKg());
            weight = weight * 100;
            intent1.putExtra("SAS80_weight", weight);
            intent1.putExtra("SAS80_GoalValue", Constants.currentUserActivitySensorSettings.getGoalSteps());
            intent1.putExtra("SAS80_StepDistance", stepDistance);
            intent1.putExtra("SAS80_SleepGoalHour", goalHour);
            intent1.putExtra("SAS80_SleepGoalMinutes", goalMinutes);
            intent1.putExtra("SAS80_Age", Utilities.getAge());
            if (Constants.Gender == 1)
                intent1.putExtra("SAS80_Gender", 1);
            else
                intent1.putExtra("SAS80_Gender", 0);

            intent1.putExtra("SAS80_Height", Constants.HeightCM * 100);
            Log.d(" => ", "weight=> " + weight);
            Log.d(" => ", "Goal => " + Constants.currentUserActivitySensorSettings.getGoalSteps());
            Log.d(" => ", "Goal Hour => " + goalHour);
            Log.d(" => ", "Goal Minutes=> " + goalMinutes);
            Log.d(" => ", "stepDistance=> " + stepDistance);
            Log.d(" => ", "Height=> " + (Constants.HeightCM * 100));
            startService(intent1);
        }
    }


    /**
     * Sends only the time format to ScannerServiceSAS88. It shows no dialog of its own and relies
     * on the one opened by SAS88_setTime.
     */
    private class SAS88_setTimeZone extends AsyncTask<Void, Void, Void> {

        Intent WatchService;

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            WatchService = new Intent(getApplicationContext(), ScannerServiceSAS88.class);
            WatchService.putExtra("SAS88_setTimeFormat", true);
            // Unlike the other models, this checks only a "24" prefix. "24-hours" gives 0 and any
            // other text gives 1.
            int timeformat = Constants.TIME_FORMAT.startsWith("24") ? 0 : 1;
            WatchService.putExtra("SAS88_TimeFormat", timeformat);
            startService(WatchService);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * SAS88 personal-info step, sent under the service's own extra-name constants with the same
     * times-100 scaling. The sleep goal is still split and parsed, so a malformed goal text throws
     * here too. Only weight, step length, age, gender and height are sent.
     */
    private class SAS88_setUserSettings extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            final String sleepGoalTime = com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(Constants.currentUserActivitySensorSettings.getGoalSleep(), false);
            String[] splitTime = sleepGoalTime.split(":");
            int goalHour = Integer.parseInt(splitTime[0]);
            int goalMinutes = Integer.parseInt(splitTime[1]);

            final Intent intent1 = new Intent(getApplicationContext(), ScannerServiceSAS88.class);
            intent1.putExtra("SAS88_PersonalInfo", true);
            int stepDistance = Constants.currentUserActivitySensorSettings.getStrideWalkCM() * 100;
            int weight = Math.round(Constants.currentUserActivitySensorSettings.getWeightKg());
            weight = weight * 100;
            intent1.putExtra(ScannerServiceSAS88.WEIGHT, weight);
            intent1.putExtra(ScannerServiceSAS88.STEP_LENGTH, stepDistance);
            int age = Utilities.getAge();
            intent1.putExtra(ScannerServiceSAS88.AGE, age);
            int gender = Constants.Gender == 1 ? 1 : 0;
            intent1.putExtra(ScannerServiceSAS88.GENDER, gender);
            intent1.putExtra(ScannerServiceSAS88.HEIGHT, (Constants.HeightCM * 100));
            Log.d(" => ", "weight=> " + weight);
            Log.d(" => ", "stepDistance=> " + stepDistance);
            Log.d(" => ", "Height=> " + (Constants.HeightCM * 100));
            startService(intent1);
        }
    }

    /**
     * Sends the daily step goal with goal type 0. The receiver starts this task after the
     * distance-unit reply.
     */
    private class SAS88_setGoalSteps extends AsyncTask<Void, Void, Void> {
        Intent WatchService;

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            WatchService = new Intent(getApplicationContext(), ScannerServiceSAS88.class);
            WatchService.putExtra("SAS88_GoalSteps", true);
            WatchService.putExtra("SAS88_GoalType", 0);
            WatchService.putExtra("SAS88_GoalValue", Constants.currentUserActivitySensorSettings.getGoalSteps());
            startService(WatchService);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * First SAS88 step. It shows the dialog and sends SAS88_setTime. After the command is handed
     * to the service, it arms the 90-second timeout so that a missing reply does not leave the
     * dialog open.
     */
    private class SAS88_setTime extends AsyncTask<Void, Void, Void> {

        Intent WatchService;
        String from;

        private SAS88_setTime(String from) {
            this.from = from;
        }

        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null)
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
            if (mProgressDialog != null && !isFinishing() && !isDestroyed() && !mProgressDialog.isVisible()) {
                mProgressDialog.setMessage(getString(R.string.SAS88_syncronizing));
                mProgressDialog.setCancelable(false);
                try {
                    mProgressDialog.show(getFragmentManager(), TAG);
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            log.debug(TAG+" Write SetTime device device => "+Constants.DeviceSAS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                WatchService = new Intent(getApplicationContext(), ScannerServiceSAS88.class);
                WatchService.putExtra("SAS88_setTime", true);
                startService(WatchService);
            } else {
                log.debug(TAG+" Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the service start and tags the timeout log with the
            // caller label.
            checkAndStartProgressDialogTimeout(from + " - SAS88_setTime");
        }

    }

    /**
     * First SAS87 step, also started by back press and manual sync. It sends the unit, the time
     * format and the setTime command together.
     */
    private class SAS87_setTime extends AsyncTask<Void, Void, Void> {

        int timeformat, unitValue;

        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null)
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
            if (mProgressDialog != null && !isFinishing() && !isDestroyed() && !mProgressDialog.isVisible()) {
                mProgressDialog.setMessage(getString(R.string.SAS87_syncronizing));
                mProgressDialog.setCancelable(false);
                try {
                    mProgressDialog.show(getFragmentManager(), TAG);
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                final Intent intent = new Intent(getApplicationContext(), ScannerServiceSAS87.class);
                if (Constants.TIME_FORMAT.startsWith("24-hours")) {
                    timeformat = 0;
                } else if (Constants.TIME_FORMAT.startsWith("12-hours")) {
                    timeformat = 1;
                } else
                    timeformat = 1;
                // unitValue is 0 for METRIC, 1 for IMPERIAL, and keeps its field default of 0 for
                // any other format.
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
                    unitValue = 0;
                else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
                    unitValue = 1;
                intent.putExtra("SAS87_UnitValue", unitValue);
                intent.putExtra("SAS87_TimeFormat", timeformat);
                intent.putExtra("SAS87_setTime", true);
                startService(intent);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * First SAS82 step, with the same unit and time-format rules as SAS87, sent to
     * ScannerServiceSAS82.
     */
    private class SAS82_setTime extends AsyncTask<Void, Void, Void> {

        int timeformat, unitValue;

        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null)
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
            if (mProgressDialog != null && !isFinishing() && !isDestroyed() && !mProgressDialog.isVisible()) {
                mProgressDialog.setMessage(getString(R.string.SAS82_syncronizing));
                mProgressDialog.setCancelable(false);
                try {
                    mProgressDialog.show(getFragmentManager(), TAG);
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                final Intent intent = new Intent(getApplicationContext(), ScannerServiceSAS82.class);
                if (Constants.TIME_FORMAT.startsWith("24-hours")) {
                    timeformat = 0;
                } else if (Constants.TIME_FORMAT.startsWith("12-hours")) {
                    timeformat = 1;
                } else
                    timeformat = 1;
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
                    unitValue = 0;
                else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
                    unitValue = 1;
                intent.putExtra("SAS82_UnitValue", unitValue);
                intent.putExtra("SAS82_TimeFormat", timeformat);
                intent.putExtra("SAS82_setTime", true);
                startService(intent);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * First SAS80 step, with the same unit and time-format rules, sent to ScannerService.
     */
    private class SAS80_setTime extends AsyncTask<Void, Void, Void> {

        int timeformat, unitValue;

        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null)
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
            if (mProgressDialog != null && !isFinishing() && !isDestroyed() && !mProgressDialog.isVisible()) {
                mProgressDialog.setMessage(getString(R.string.SAS80_syncronizing));
                mProgressDialog.setCancelable(false);
                try {
                    mProgressDialog.show(getFragmentManager(), TAG);
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                final Intent intent = new Intent(getApplicationContext(), ScannerService.class);
                if (Constants.TIME_FORMAT.startsWith("24-hours")) {
                    timeformat = 0;
                } else if (Constants.TIME_FORMAT.startsWith("12-hours")) {
                    timeformat = 1;
                } else
                    timeformat = 1;
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
                    unitValue = 0;
                else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
                    unitValue = 1;
                intent.putExtra("SAS80_UnitValue", unitValue);
                intent.putExtra("SAS80_TimeFormat", timeformat);
                intent.putExtra("SAS80_setTime", true);
                startService(intent);
            } else {
                Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
                log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Requests the SAS88 software version. The reply action carries it in the softwareVersion
     * extra, which saveDeviceInfo stores.
     */
    private class SAS88_GetSoftwareVersion extends AsyncTask<Void, Void, Void> {
        Intent WatchService;

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            WatchService = new Intent(getApplicationContext(), ScannerServiceSAS88.class);
            WatchService.putExtra("SAS88_getSoftwareVersion", true);
            startService(WatchService);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Distance unit for SAS88: IMPERIAL sends 1 and any other format sends 0.
     */
    private class SAS88_Distance_Unit extends AsyncTask<Void, Void, Void> {
        Intent WatchService;

        @Override
        protected void onPreExecute() {
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            WatchService = new Intent(getApplicationContext(), ScannerServiceSAS88.class);
            WatchService.putExtra("SAS88_Distance_Unit", true);
            int unitDistance = (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) ? 1 : 0;
            WatchService.putExtra("Unit_Distance", unitDistance);
            startService(WatchService);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Shows the dialog and sends SAS88_resetDevice. No timeout is armed here, so the dialog stays
     * until a reset reply, an already-pending timeout, or onPause closes it.
     */
    private class ResetSAS88 extends AsyncTask<Void, Void, Void> {
        Intent WatchService;

        @Override
        protected void onPreExecute() {
            if (mProgressDialog == null)
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
            if (mProgressDialog != null && !isFinishing() && !isDestroyed() && !mProgressDialog.isVisible()) {
                mProgressDialog.setMessage(getString(R.string.SAS88_syncronizing));
                mProgressDialog.setCancelable(false);
                try {
                    mProgressDialog.show(getFragmentManager(), TAG);
                } catch (Exception e) {
                    log.error(e.getMessage());
                }
            }
            WatchService = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                WatchService = new Intent(getApplicationContext(), ScannerServiceSAS88.class);
                WatchService.putExtra("SAS88_resetDevice", true);
                if (WatchService != null)
                    startService(WatchService);
            } else {
                log.debug(TAG+" Your android version is below JELLY_BEAN_MR2 : Api 18");
            }
            return null;
        }
    }
}
