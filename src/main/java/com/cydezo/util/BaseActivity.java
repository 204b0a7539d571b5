/*
 * Base class for the app's screens: it ties lifecycle callbacks to a code-lock PIN prompt, NFC and
 * Bluetooth enable prompts, location checks, broadcast receivers and background synchronization
 * results. onCreate loads the current user's trusted devices from the database into static
 * Constants fields and installs a process-wide crash handler. onPause records permission states
 * and whether a PIN is set; after a return from background, onRestart and onResume use those flags
 * to show the PIN dialog or run the NFC and Bluetooth checks. A disconnect receiver finishes the
 * screen with a disconnect result when Bluetooth turns off or a scanner service reports loss of
 * connection. Most state is shared through static fields in Constants and ApplicationMgmt, so the
 * order of lifecycle calls across activities matters.
 */
package com.cydezo.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.CrashDialog;
import com.obbetia.connect.healthmanager.core.util.RequestIdentifier;
import com.obbetia.connect.healthmanager.core.util.Enumeration.CVSDeviceId;
import com.obbetia.connect.healthmanager.core.util.Enumeration.HealthCoachDeviceId;
import com.obbetia.connect.healthmanager.core.util.Enumeration.HealthForYouDeviceId;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.obbetia.connect.healthmanager.core.webservices.GetValidateUserService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseHelper;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SBF76ScaleService;
import com.dalnenor.bleapi.SBF77ScaleService;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.TabbedActivity;
import com.cydezo.WelcomeScreenNew;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.controls.PinDialog;
import com.cydezo.healthcoach.sas80.SAS80MoveReminderSettings;
import com.cydezo.healthcoach.sas80.SAS80NotificationSettings;
import com.cydezo.healthcoach.sas80.SAS8xActivitySettings;
import com.cydezo.healthcoach.sas80.SAS8xAlarmSettings;
import com.cydezo.healthcoach.sas80.SAS8xAutoSleepSettings;
import com.cydezo.healthcoach.sas80.SAS8xDisplaySettings;
import com.cydezo.healthcoach.sas80.SAS8xDisplaySettingsScreen;
import com.cydezo.healthcoach.scale.Bf800DeviceInformation;
import com.cydezo.healthcoach.scale.Bf800ImperialUnitSelectionList;
import com.cydezo.healthcoach.scale.Bf800SelectedScaleSettings;
import com.cydezo.healthcoach.scale.Bf800UnknownMeasurementsList;
import com.cydezo.healthcoach.scale.Bf800UserAllocation;
import com.cydezo.healthcoach.scale.Bf800UserAllocationLimitList;
import com.cydezo.healthcoach.scale.Bf800UserSettings;
import com.cydezo.healthcoach.scale.DeviceEnterPINExistingUserFragment;
import com.cydezo.healthcoach.scale.PairingPINScaleActivity;
import com.cydezo.healthcoach.scale.ScaleInstalltionCompletedActivity;
import com.cydezo.healthcoach.scale.ScaleSettingsScreenActivity;
import com.cydezo.healthcoach.settings.Synchronization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * All custom activities extends this class.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Holds the tracker made by the latest checkLocationService call; each call replaces it with a
     * new GPSTracker for the activity passed in.
     */
    public GPSTracker gps;
    /**
     * Broadcast actions that subclasses want routed to onReceiverReceive. It is created in
     * onCreate, so subclasses must call addActions after super.onCreate. onResume registers
     * commonReceiver only when this list is non-empty, and onPause unregisters it under the same
     * condition, so both callbacks see the same state because nothing here removes entries.
     */
    ArrayList<String> actionsForIntent;
    /**
     * Target of commonReceiver; it stays null until a subclass calls setCurrentActivity, and until
     * then every broadcast is dropped.
     */
    protected BaseActivity currentActivity;
    private final Logger log = LoggerFactory.getLogger(BaseActivity.class);
    /**
     * Separate logger on the "api_log" channel, used here for permission request and result
     * tracing.
     */
    private final Logger log_dataTransfer = LoggerFactory.getLogger("api_log");

    /**
     * Shared receiver for the actions in actionsForIntent; it forwards each intent to
     * currentActivity except those whose action is "GATT_CONNECTED".
     */
    BroadcastReceiver commonReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (currentActivity != null && !intent.getAction().equals("GATT_CONNECTED")) {
                currentActivity.onReceiverReceive(context, intent);
            }
        }
    };

    /**
     * Empty hook; subclasses override it to handle the actions they registered through addActions.
     */
    protected void onReceiverReceive(Context context, Intent intent) {

    }

    protected void setCurrentActivity(BaseActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * Adds each action only if it is not already listed, so addActions("A", "A", "B") leaves two
     * entries, "A" and "B".
     */
    protected void addActions(String... actions) {
        for (String action : actions) {
            if (!actionsForIntent.contains(action))
                actionsForIntent.add(action);
        }
    }

    /**
     * Unlike the varargs form, this appends every entry as given, including ones already in the
     * list.
     */
    protected void addActions(ArrayList<String> actions) {
        actionsForIntent.addAll(actions);
    }

    /**
     * Opens the system image picker with request code 1027; the calling activity's
     * onActivityResult receives the chosen image under that code. A null activity does nothing.
     */
    public static void startIntentLoadImage(Activity activity) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1027);
        }
    }

    /**
     * Checks write-storage permission with request code 2, allowing both the re-request path and
     * the error dialog.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    public static boolean checkAndAskPermissionExternalStorage(Fragment fragment, Activity activity) {
        return checkAndAskPermission(fragment, activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 2, true, true, R.string.permission_denied_message_write_external_storage);
    }

    /**
     * Returns true when the permission is already granted, when running below API 23, or when
     * activity is null; otherwise it returns false. Only when showRationalDialog is set and the
     * system reports a rationale does it request again, through TabbedActivity with the fragment
     * so the fragment gets the result, or directly on the activity, and it then skips the error
     * dialog. When no rationale is reported, it makes no request and only shows the messageId
     * dialog if showErrorMessage is true.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    public static boolean checkAndAskPermission(Fragment fragment, Activity activity, String permission, int resultCode, boolean showRationalDialog, boolean showErrorMessage, int messageId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                if (showRationalDialog && activity.shouldShowRequestPermissionRationale(permission)) {
                    if (activity instanceof TabbedActivity && fragment != null)
                        ((TabbedActivity) activity).checkAndAskPermission(permission, fragment, resultCode);
                    else
                        activity.requestPermissions(new String[]{permission}, resultCode);
                    showErrorMessage = false;
                }
                if (showErrorMessage) {
                    BaseActivity.showDialog(activity, activity.getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header), activity.getString(messageId), activity.getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok), null, true);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * One dialog slot shared by every activity, so showDialog keeps at most one of its dialogs on
     * screen at a time.
     */
    private static AlertDialog alertDia;

    /**
     * Hiding the previous dialog if visible!
     */
    private static void hideAlertDialog() throws Exception {
        // Dismisses only a dialog that is still showing; a null or already closed dialog is left
        // alone.
        if (alertDia != null && alertDia.isShowing()) {
            alertDia.dismiss();
        }
    }

    /**
     * Builds a simple dialog where an empty or null title or button label simply omits that part;
     * both buttons only dismiss. Any exception from building or showing, such as a window error
     * when the activity is already gone, is swallowed and no dialog appears.
     */
    public static void showDialog(Activity activityMain, String title, String message, String btnPositiveLabel, String btnNegativeLabel, boolean cancelable) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityMain);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setCancelable(cancelable);
            builder.setMessage(message);
            if (!TextUtils.isEmpty(btnPositiveLabel)) {
                builder.setPositiveButton(btnPositiveLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            if (!TextUtils.isEmpty(btnNegativeLabel)) {
                builder.setNegativeButton(btnNegativeLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            // The old dialog is dismissed before the static reference is replaced; reversing this
            // order would lose the only handle to a dialog still on screen.
            hideAlertDialog();
            alertDia = builder.create();
            alertDia.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Static flag shared by all activities: once true, handleBleDeviceDisconnectVariable ignores
     * further disconnect events. The close... methods below also set it, and nothing in this class
     * sets it back to false.
     */
    public static boolean requireToShowBleDeviceDisconnectMessage = false;
    /**
     * Holds the NFC prompt so its buttons and onPause can dismiss it.
     */
    private AlertDialog alertDialog;
    private Gson gson;
    private EditText ed_Password;
    /**
     * PIN read from the User row inside the PIN dialog's onOk, then compared with the entered
     * value.
     */
    private String pinNo = null;
    /**
     * Static, so a PIN dialog opened by one activity can be cancelled from another activity's
     * onPause.
     */
    private static PinDialog pinDialog;
    /**
     * Set by onRestart when the app returns to an existing task and consumed once by the next
     * onResume.
     */
    private boolean isInBackground = false;
    /**
     * True from the moment a PIN dialog is shown until the user cancels it or onPause cancels the
     * dialog.
     */
    private static boolean isPinDialogCancelled = false;
    private NfcAdapter mNfcAdapter = null;
    private DeviceDataHelper deviceDataHelper = null;
    private String TAG = BaseActivity.class.getSimpleName();
    /**
     * Null until SynchronizationUploadTask.doInBackground assigns it; the one-argument showError
     * builds its dialog on this context.
     */
    private Context context = null;
    private UserDataHelper userDataHelper = null;
    /**
     * Starts as a day/month/year pattern; displayDialog reuses and then replaces it with a time
     * pattern just before the process is killed.
     */
    private SimpleDateFormat dateFormat = null;
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences scaleBatteriesSharedPreferences = null;
    /**
     * Guards the disconnect receiver so it is registered and unregistered at most once per resume
     * and pause pair.
     */
    private boolean isReceiverRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before the subclass's onCreate body calls addActions.
        actionsForIntent = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // May finish this activity and the tabbed activity when a permission was revoked while
            // the app was in background.
            checkApplicationPermissions();
        }
        // Replaces the process-wide default handler on every onCreate, so the most recently
        // created activity handles uncaught exceptions; displayDialog then starts the crash screen
        // and kills the process.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                displayDialog(ex);
            }

        });
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // "ScaleBatteriesPreferences" holds the shown-once flag for the scale battery message, and
        // "ConnectionPreferences" holds the connection flags cleared by
        // resetConnectionPreferences.
        scaleBatteriesSharedPreferences = getSharedPreferences("ScaleBatteriesPreferences", MODE_PRIVATE);
        sharedPreferences = getSharedPreferences("ConnectionPreferences", MODE_PRIVATE);
        // A fresh activity starts with both flags cleared, so no PIN prompt is pending from
        // earlier state.
        Constants.IS_NEW_TASK = false;
        Constants.IS_IN_BACKGROUNG = false;
        deviceDataHelper = new DeviceDataHelper(this);
        userDataHelper = new UserDataHelper();
        // If the database manager is not ready, the IllegalStateException path initializes
        // DatabaseManager with the application context when its helper is null and tries once
        // more; a second failure propagates out of onCreate.
        try {
            showSelectedDevices(true);
        } catch (IllegalStateException e) {
            if (DatabaseManager.mDatabaseHelper == null) {
                DatabaseManager.initializeInstance(DatabaseHelper.
                        getInstance(ApplicationMgmt.app != null ? ApplicationMgmt.app.getApplicationContext() :
                                getApplicationContext()));
            }
            showSelectedDevices(true);
        }

        // Later dialogs from the sync and user-check tasks are built on this context, which is the
        // most recently created activity.
        Constants.activityContext = this;
    }

    /**
     * Method calls whenever activity opens from and comes to foreground.
     */
    @Override
    protected void onRestart() {
        // Runs when a stopped activity comes back; outside a new task it marks the return so
        // onResume runs the lock or NFC and Bluetooth checks.
        super.onRestart();
        if (!Constants.IS_NEW_TASK) {

            isInBackground = true;

            if (scaleBatteriesSharedPreferences != null) {

                SharedPreferences.Editor batteriesEditor = scaleBatteriesSharedPreferences.edit();
                // Clearing the shown flag lets the scale battery message appear again after each
                // return from background; commit writes synchronously.
                batteriesEditor.putBoolean("ScaleBattriesMsgShowAlready", false);
                batteriesEditor.commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the lock flag here means a destroyed activity leaves no PIN prompt pending for
        // the next onResume.
        super.onDestroy();
        Constants.IS_IN_BACKGROUNG = false;
    }

    @Override
    protected void onPause() {
        // Unregister the common receiver
        if (actionsForIntent.size() > 0)
            unregisterReceiver(commonReceiver);
        unregisterBleDeviceDisconnectReceiver();
        super.onPause();
        // The NFC prompt is dismissed so it does not outlive the paused window.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            log.debug(TAG, "alertDialog dismissed");
        }
        // When IS_NEW_TASK is set, permission recording and code-lock detection are skipped for
        // this pause.
        if (Constants.IS_NEW_TASK) {
        } else {

            // Permission Status for v. 6.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SharedPreferences sharedPreferences = getSharedPreferences("PermissionStatus", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("ApplicationMode", "AppBackground");
                editor.putInt("LocationPermissionStatus",
                        checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
                editor.putInt("WriteExternalStoragePermissionStatus",
                        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                editor.commit();
            }

            // Reads the current user's SafeLoginPIN: a non-empty value arms both the background
            // lock flag and isCodeLockActive, while null or empty clears isCodeLockActive. When no
            // User row matches, both flags keep their previous values.
            Cursor cursorCodeLock = DatabaseManager.getInstance().openDatabase().rawQuery("Select * from User Where UserId=" + Constants.USER_ID + "", null);

            String pinNo_db = "";
            if (cursorCodeLock.getCount() > 0) {
                cursorCodeLock.moveToFirst();
                if (cursorCodeLock.getString(cursorCodeLock.getColumnIndex("SafeLoginPIN")) != null) {
                    pinNo_db = cursorCodeLock.getString(cursorCodeLock.getColumnIndex("SafeLoginPIN"));
                    if (pinNo_db != null) {
                        if (pinNo_db.length() != 0) {
                            Constants.IS_IN_BACKGROUNG = true;
                            Constants.isCodeLockActive = true;
                        } else {
                            Constants.isCodeLockActive = false;
                        }
                    } else {
                        Constants.isCodeLockActive = false;
                    }
                } else {
                    Constants.isCodeLockActive = false;
                }
            }

            // Each openDatabase here is paired with closeDatabase once the cursor is closed.
            cursorCodeLock.close();
            DatabaseManager.getInstance().closeDatabase();

            // A PIN dialog left open when the screen pauses is cancelled, so the next resume
            // builds a fresh one.
            if (isPinDialogCancelled) {
                if (pinDialog != null && pinDialog.isShowing()) {
                    pinDialog.cancel();
                }
                isPinDialogCancelled = false;
            }
        }

        // Clearing these flags lets the next resume prompt again for NFC and Bluetooth.
        Constants.isBluetoothOpenedRecently = false;
        Constants.isNfcOpenedRecently = false;
        Constants.isEditModeChanged = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean isNewTaskPreviousValue = Constants.IS_NEW_TASK;
        // Clearing IS_NEW_TASK makes a later onRestart count as a return from background.
        Constants.IS_NEW_TASK = false;
        // After a return from background, an armed lock shows the PIN dialog, which continues to
        // the NFC and Bluetooth checks once passed; otherwise those checks run directly. The
        // stored connection flags are then reset, and any error is printed without stopping the
        // resume.
        if (isInBackground) {
            isInBackground = false;
            if (Constants.IS_IN_BACKGROUNG) {
                showCodeLockAlertDialog();
            } else
                checkNfcBluetoothStatus();

            try {
                resetConnectionPreferences();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reloads trusted-device configuration on every resume, with the same
        // database-initialization retry as onCreate.
        try {
            //Show selected devices
            showSelectedDevices(false);
        } catch (IllegalStateException e) {
            if (DatabaseManager.mDatabaseHelper == null) {
                DatabaseManager.initializeInstance(DatabaseHelper.
                        getInstance(ApplicationMgmt.app != null ? ApplicationMgmt.app.getApplicationContext() :
                                getApplicationContext()));
            }
            showSelectedDevices(false);
        }
        registerBleDeviceDisconnectReceiver();

        // Builds one filter from every collected action and registers commonReceiver; a duplicate
        // entry only adds the same action to the filter twice.
        if (actionsForIntent.size() > 0) {
            IntentFilter intentFilter = new IntentFilter();
            for (int i = 0; i < actionsForIntent.size(); i++) {
                intentFilter.addAction(actionsForIntent.get(i));
            }
            registerReceiver(commonReceiver, intentFilter);
        }
    }


    /**
     * NFC takes priority: when the adapter exists but is off, NFC devices are added and the user
     * was not prompted recently, only the NFC dialog appears and its buttons continue the chain.
     * Otherwise, for Bluetooth devices not recently prompted, a missing or disabled adapter
     * triggers the system enable request, and an enabled adapter moves on to the location check on
     * API 23 and above.
     */
    private void checkNfcBluetoothStatus() {
        //Check if NFC is enabled
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter != null && !mNfcAdapter.isEnabled() && !Constants.isNfcOpenedRecently && Constants.isNfcDevicesAdded) {
            showNFCAlertDialog();
        }  // Check if Bluetooth is enabled
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Constants.isBluetoothDevicesAdded && !Constants.isBluetoothOpenedRecently) {
                final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                    // The flag is set before launching, so the chain does not prompt twice;
                    // onActivityResult sets it again and onPause clears it.
                    Constants.isBluetoothOpenedRecently = true;
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), RequestIdentifier.ENABLE_BLUETOOTH);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkLocationService();
                    }
                }
            }
        }
    }


    /**
     * Marks NFC as prompted, then asks the user. Yes opens NFC settings on API 18 and above, or
     * wireless settings below it, under ENABLE_NFC so onActivityResult goes on to Bluetooth. No
     * repeats the Bluetooth part of checkNfcBluetoothStatus inline.
     */
    private void showNFCAlertDialog() {
        Constants.isNfcOpenedRecently = true;
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
        dialog.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.turn_on_NFC));
        dialog.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Intent setnfc = new Intent(Settings.ACTION_NFC_SETTINGS);
                    startActivityForResult(setnfc, RequestIdentifier.ENABLE_NFC);
                } else {
                    Intent setwifi = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivityForResult(setwifi, RequestIdentifier.ENABLE_NFC);
                }
                alertDialog.dismiss();
            }
        });
        dialog.setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alertDialog.dismiss();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (Constants.isBluetoothDevicesAdded && !Constants.isBluetoothOpenedRecently) {
                        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                            Constants.isBluetoothOpenedRecently = true;
                            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(intent, RequestIdentifier.ENABLE_BLUETOOTH);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkLocationService();
                            }
                        }
                    }
                }
            }
        });
        // The dialog is stored in the field before showing, which the button handlers and onPause
        // use to dismiss it.
        alertDialog = dialog.create();
        alertDialog.show();
    }


    /**
     * With the lock active, shows a PinDialog and marks it so onPause can cancel it; without the
     * lock, it goes straight to the NFC and Bluetooth checks.
     */
    private void showCodeLockAlertDialog() {
        if (Constants.isCodeLockActive) {
            isPinDialogCancelled = true;
            pinDialog = new PinDialog(this,
                    new PinDialog.PinDialogListener() {
                        @Override
                        public void onOk(Dialog dialog, String pin) {

                            // Re-reads the stored PIN at submit time. A match clears both lock
                            // flags, closes the dialog and continues to the checks; a mismatch
                            // shows a toast and keeps the dialog open. A missing row or an empty
                            // or null stored PIN also continues to the checks.
                            Cursor cursorCodeLock = DatabaseManager.getInstance().openDatabase().rawQuery("Select SafeLoginPIN from User where UserId=" + Constants.USER_ID, null);

                            if (cursorCodeLock.getCount() > 0) {
                                cursorCodeLock.moveToFirst();
                                pinNo = cursorCodeLock.getString(cursorCodeLock.getColumnIndex("SafeLoginPIN"));
                                if (pinNo != null) {
                                    if (pinNo.length() > 0) {
                                        if (pinNo.equals(pin)) {
                                            Constants.IS_IN_BACKGROUNG = false;
                                            Constants.IS_NEW_TASK = false;
                                            dialog.dismiss();
                                            checkNfcBluetoothStatus();
                                        } else {
                                            Toast.makeText(getApplicationContext(), getString(com.obbetia.connect.healthmanager.core.R.string.SecurityPIN_Lbl_InvalidPIN), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        checkNfcBluetoothStatus();
                                    }
                                } else {
                                    checkNfcBluetoothStatus();
                                }
                            } else {
                                checkNfcBluetoothStatus();
                            }
                            cursorCodeLock.close();
                            DatabaseManager.getInstance().closeDatabase();
                        }

                        // Cancelling sends the user to the home screen while the lock flag stays
                        // set, so the next return through onRestart and onResume prompts again.
                        @Override
                        public void onCancel(Dialog dialog) {

                            dialog.dismiss();
                            isPinDialogCancelled = false;
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startMain);
                        }
                    }, true, true);
            pinDialog.show();

        } else {
            checkNfcBluetoothStatus();
        }
    }

    /**
     * After the NFC settings screen returns, whatever the outcome, it requests Bluetooth when the
     * adapter is null or when it is off with Bluetooth devices added and not yet prompted. After
     * the Bluetooth request returns, it marks Bluetooth as prompted and checks location only when
     * the user accepted.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestIdentifier.ENABLE_NFC) {
            Constants.isNfcOpenedRecently = true;
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter == null || (!bluetoothAdapter.isEnabled() && Constants.isBluetoothDevicesAdded && !Constants.isBluetoothOpenedRecently)) {
                    Constants.isBluetoothOpenedRecently = true;
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), RequestIdentifier.ENABLE_BLUETOOTH);
                }
            }
        } else if (requestCode == RequestIdentifier.ENABLE_BLUETOOTH) {
            Constants.isBluetoothOpenedRecently = true;
            if (resultCode == RESULT_OK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkLocationService();
            }
        }
    }


    /**
     * Loads the configurations of the user's trusted devices.
     */
    private void showSelectedDevices(boolean isOnCreate) {

        Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery("SELECT Distinct D.DeviceID, D.DeviceName FROM Devices as D join " +
                "DeviceClientRelationship DCR on D.DeviceId = DCR.DeviceId Where DCR.UserId = "
                + Constants.USER_ID + "  And ifNull(DCR.IsTrusted, 0) = 1 Order By D.DeviceID", null);
        ArrayList<String> trustedDevices = new ArrayList<String>();

        // An empty result leaves the list empty, so none of the device blocks below run.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                trustedDevices.add(cursor.getString(cursor.getColumnIndex("DeviceName")));
                cursor.moveToNext();
            }
        }

        // Code to check Device is of SBM67 type.
        if (trustedDevices.contains("SBM67") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            DeviceClientRelationship deviceClientRelationship = deviceDataHelper.
                    getDeviceClientRelationshipForUserId(Constants.USER_ID, HealthForYouDeviceId.SBM67.getValue());
            if (deviceClientRelationship != null) {
                Constants.SBM67DeviceConfiguration = deviceClientRelationship;
                Constants.currentSBM67User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBM67DeviceConfiguration.getId());

                if (Constants.SBM67DeviceConfiguration.isTrusted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                    if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled() && isOnCreate && !Constants.isBluetoothOpenedRecently) {
                    }
                }
            }
        }
        // Code to check Device is of SBM69 type.
        if (trustedDevices.contains("SBM69") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            DeviceClientRelationship deviceClientRelationship = deviceDataHelper.
                    getDeviceClientRelationshipForUserId(Constants.USER_ID, HealthForYouDeviceId.SBM69.getValue());
            if (deviceClientRelationship != null) {
                Constants.SBM69DeviceConfiguration = deviceClientRelationship;
                Constants.currentSBM69User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBM69DeviceConfiguration.getId());

                if (Constants.SBM69DeviceConfiguration.isTrusted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                    if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled() && isOnCreate && !Constants.isBluetoothOpenedRecently) {
                    }
                }
            }
        }
        // Code to check Device is of SBM68 type.
        if (trustedDevices.contains("SBM68") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            DeviceClientRelationship deviceClientRelationship = deviceDataHelper.
                    getDeviceClientRelationshipForUserId(Constants.USER_ID, HealthForYouDeviceId.SBM68.getValue());
            if (deviceClientRelationship != null) {
                Constants.SBM68DeviceConfiguration = deviceClientRelationship;
                Constants.currentSBM68User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBM68DeviceConfiguration.getId());

                if (Constants.SBM68DeviceConfiguration.isTrusted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                    if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled() && isOnCreate && !Constants.isBluetoothOpenedRecently) {
                    }
                }
            }
        }
        // Code to check Device is of BC57 type.
        if (trustedDevices.contains("BC57") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            DeviceClientRelationship deviceClientRelationship = deviceDataHelper.
                    getDeviceClientRelationshipForUserId(Constants.USER_ID, CVSDeviceId.BC57.getValue());
            if (deviceClientRelationship != null) {
                Constants.BC57DeviceConfiguration = deviceClientRelationship;
                Constants.currentBc57User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BC57DeviceConfiguration.getId());

                if (Constants.BC57DeviceConfiguration.isTrusted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                    if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled() && isOnCreate && !Constants.isBluetoothOpenedRecently) {
                    }
                }
            }
        }

        // Code to check Device is of SBM37 type.
        if (trustedDevices.contains("SBM37") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            DeviceClientRelationship deviceClientRelationship = deviceDataHelper.
                    getDeviceClientRelationshipForUserId(Constants.USER_ID, HealthCoachDeviceId.SBM37.getValue());
            if (deviceClientRelationship != null) {
                Constants.SBM37DeviceConfiguration = deviceClientRelationship;
                Constants.currentSBM37User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBM37DeviceConfiguration.getId());

                if (Constants.SBM37DeviceConfiguration.isTrusted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                    if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled() && isOnCreate && !Constants.isBluetoothOpenedRecently) {
                    }
                }
            }
        }
        // Code to check Device is of SBC53 type.
        if (trustedDevices.contains("SBC53") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            DeviceClientRelationship deviceClientRelationship = deviceDataHelper.
                    getDeviceClientRelationshipForUserId(Constants.USER_ID, HealthCoachDeviceId.SBC53.getValue());
            if (deviceClientRelationship != null) {
                Constants.SBC53DeviceConfiguration = deviceClientRelationship;
                Constants.currentSBC53User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBC53DeviceConfiguration.getId());

                if (Constants.SBC53DeviceConfiguration.isTrusted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                    if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled() && isOnCreate && !Constants.isBluetoothOpenedRecently) {
                    }
                }
            }
        }

        // Code to check Device is of GL50 type.
        if (trustedDevices.contains("GL50EVO") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            DeviceClientRelationship deviceClientRelationship = deviceDataHelper.
                    getDeviceClientRelationshipForUserId(Constants.USER_ID, "GL50EVO");
            if (deviceClientRelationship != null) {
                Constants.GL50DeviceConfiguration = deviceClientRelationship;

                if (Constants.GL50DeviceConfiguration.isTrusted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                    if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled() && isOnCreate && !Constants.isBluetoothOpenedRecently) {
                    }
                }
            }
        }


        // These three devices keep only the relationship and store no client details.
        if (trustedDevices.contains("SPO55") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            DeviceClientRelationship deviceClientRelationship = deviceDataHelper.
                    getDeviceClientRelationshipForUserId(Constants.USER_ID, HealthForYouDeviceId.SPO55.getValue());
            if (deviceClientRelationship != null) {
                Constants.SPO55DeviceConfiguration = deviceClientRelationship;
            }
        }

        if (trustedDevices.contains("SFT76") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            DeviceClientRelationship deviceClientRelationship = deviceDataHelper.
                    getDeviceClientRelationshipForUserId(Constants.USER_ID, HealthForYouDeviceId.SFT76.getValue());
            if (deviceClientRelationship != null) {
                Constants.SFT76DeviceConfiguration = deviceClientRelationship;
            }
        }

        if (trustedDevices.contains("SFT81") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            DeviceClientRelationship deviceClientRelationship = deviceDataHelper.
                    getDeviceClientRelationshipForUserId(Constants.USER_ID, HealthForYouDeviceId.SFT81.getValue());
            if (deviceClientRelationship != null) {
                Constants.SFT81DeviceConfiguration = deviceClientRelationship;
            }
        }


        // The cursor and database are closed only after all lookups, since the helper calls run
        // while this connection is open.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Starts an upload only when background sync is on and a selected network type is up. For
     * example, with only the Wi-Fi option selected, an active mobile connection alone starts
     * nothing. The context passed in becomes the field used by showError.
     */
    public void callSyncUploadRequest(Context context) {
        if (Constants.BACKGROUND_SYNC
                && ((Constants.isAutomaticSyncWifiSelected
                && com.obbetia.connect.healthmanager.core.util.Utilities.haveWifi(this))
                || (Constants.isAutomaticSyncMobileDataSelected
                && com.obbetia.connect.healthmanager.core.util.Utilities.haveMobileDataConnection(this)))) {
            new SynchronizationUploadTask().execute(context);
        }
    }


    /**
     * Builds the dialog on the context saved by SynchronizationUploadTask rather than on this
     * activity.
     */
    private void showError(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * User is made as Guest.
     */
    private long makeGuestuser() {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        Log.i("user final identfier", Constants.FINAL_IDENTIFIER);
        long result = 0;

        ContentValues contentValues = new ContentValues();
        contentValues.put("IsGuestUser", Constants.IS_GUEST);
        result = sqLiteDatabase.update("User", contentValues, "UserId=" + Constants.USER_ID + "", null);
        DatabaseManager.getInstance().closeDatabase();

        return result;
    }

    /**
     * User is deleted from local storage.
     */
    private void deleteUser() {
        try {
            userDataHelper.deleteUser(Constants.USER_ID, getApplicationContext());
            HFYSecurePreferences preferences = new HFYSecurePreferences(BaseActivity.this, "Synchronization", "SECURE_PREFERENCES_PASSWORD", true);
            preferences.removeValue("AccessToken_" + Constants.USER_ID);
            preferences.removeValue("SyncIntervalTime_" + Constants.USER_ID);
            Constants.USER_ID = 0;
            Constants.PASSWORD = "";
            Constants.FIRST_NAME = "";
            Constants.LAST_NAME = "";
            Constants.DOB = "";
            Constants.HeightCM = 0;
            Constants.HeightFeet = 0;
            Constants.HeightInch = 0;
            Constants.IS_CLOUD = false;
            Constants.IS_GUEST = false;
            Constants.Gender = 0;
            Constants.FINAL_IDENTIFIER = "";
            Constants.APP_DEVICE_ID = null;
            Constants.BM75DeviceConfiguration = null;
            Constants.SBM67DeviceConfiguration = null;
            Constants.SBM69DeviceConfiguration = null;
            Constants.SBM68DeviceConfiguration = null;
            Constants.SBM37DeviceConfiguration = null;
            Constants.BC57DeviceConfiguration = null;
            Constants.SBC53DeviceConfiguration = null;
            Constants.GL50DeviceConfiguration = null;
            Constants.SPO55DeviceConfiguration = null;
            Constants.SFT76DeviceConfiguration = null;
            Constants.SFT81DeviceConfiguration = null;
            Constants.currentBm75User = null;
            Constants.currentSBM67User = null;
            Constants.currentSBM69User = null;
            Constants.currentSBM68User = null;
            Constants.currentSBM37User = null;
            Constants.currentSBC53User = null;
            Constants.currentBc57User = null;
            // Settings and profile picture are replaced with new empty instances, so later readers
            // find default objects rather than null.
            Constants.currentUserActivitySensorSettings = null;
            Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
            Constants.currentUserWeightSettings = null;
            Constants.currentUserWeightSettings = new WeightSettings();
            Constants.ImageBlob = null;
            Constants.ImageData = "";
            Constants.currentUserProfilePicture = new UserProfilePicture();

        } catch (Exception exception) {
            Log.e(TAG, "deleteUser()", exception);
            log.error(TAG + " : deleteUser() - ", exception);

        } finally {
            Intent mainIntent = new Intent(getApplicationContext(), WelcomeScreenNew.class);
            startActivity(mainIntent);
            finish();
            ApplicationMgmt.closeTabbedActivity();
        }
    }

    /**
     * Marks the active user as no longer last active and returns to the welcome screen.
     */
    private long updateActiveUser() {
        final SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        long result = 0;
        Log.i("UserId", "" + Constants.USER_ID);
        Cursor cursor = sqLiteDatabase.rawQuery(
                "Select * from User where UserId=" + Constants.USER_ID, null);

        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("IsLastActive", false);
                result = sqLiteDatabase.update("User", contentValues, "UserId=" + Constants.USER_ID + "", null);
                Log.i("User IsLast Active", "true");
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        Constants.USER_ID = 0;
        Constants.PASSWORD = "";
        Constants.FIRST_NAME = "";
        Constants.LAST_NAME = "";
        Constants.DOB = "";
        Constants.HeightCM = 0;
        Constants.HeightFeet = 0;
        Constants.HeightInch = 0;
        Constants.IS_CLOUD = false;
        Constants.IS_GUEST = false;
        Constants.Gender = 0;
        Constants.FINAL_IDENTIFIER = "";
        Constants.APP_DEVICE_ID = null;
        Constants.BM75DeviceConfiguration = null;
        Constants.SBM67DeviceConfiguration = null;
        Constants.SBM69DeviceConfiguration = null;
        Constants.SBM68DeviceConfiguration = null;
        Constants.SBM37DeviceConfiguration = null;
        Constants.SBC53DeviceConfiguration = null;
        Constants.GL50DeviceConfiguration = null;
        Constants.SPO55DeviceConfiguration = null;
        Constants.SFT76DeviceConfiguration = null;
        Constants.SFT81DeviceConfiguration = null;
        Constants.BC57DeviceConfiguration = null;
        Constants.currentBm75User = null;
        Constants.currentSBM67User = null;
        Constants.currentSBM69User = null;
        Constants.currentSBM68User = null;
        Constants.currentSBM37User = null;
        Constants.currentSBC53User = null;
        Constants.currentBc57User = null;

        final Intent mainIntent = new Intent(getApplicationContext(), WelcomeScreenNew.class);
        startActivity(mainIntent);
        finish();
        ApplicationMgmt.closeTabbedActivity();
        return result;
    }

    /**
     * Manage current user history.
     */
    private long manageHistory() {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("Select * from User Where UserId="
                + Constants.USER_ID, null);
        String recordData = CommonDataHelper.getJSONString(this, cursor,
                "DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                "CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                "UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                "DeviceId@String@");
        ContentValues contentValuesWeight = new ContentValues();
        contentValuesWeight.put("UserId", Constants.USER_ID);
        contentValuesWeight.put("TableName", "User");
        contentValuesWeight.put("RecordData", recordData);
        int result = (int) sqLiteDatabase.insert("SynchronizationQueue", null, contentValuesWeight);
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    /**
     * Account settings update.
     *
     * @param encryptedPassword
     * @param Salt
     */
    public long updateAccountSettings(String encryptedPassword, String Salt) {
        long result = 0;
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = sqLiteDatabase.query("User", null, "UserId=?", new String[]{"" + Constants.USER_ID}, null, null, null);
        String updatedSource = null;
        if (cursor != null && cursor.moveToFirst()) {
            updatedSource = cursor.getString(cursor.getColumnIndex("Source"));
        }
        cursor.close();
        Date utcDate = new Date();
        SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());

        dateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(new Date().getTime()));
        Constants.encryptedPassword = encryptedPassword;
        Constants.GLOBAL_TIME = dateFormatUTC.format(utcDate).toString();

        HFYSecurePreferences preferences = new HFYSecurePreferences(BaseActivity.this, "LogInUserDetails", "SECURE_PREFERENCES_PASSWORD", true);
        preferences.putString("E-Mail", Constants.EMAIL_ID);
        preferences.putString("Salt", Salt);

        // Keeps the part of Source from the first "USE" onward behind the app type, version and
        // device id; for example, a Source of "aUSEb" becomes APP_TYPE_AND_VERSION + APP_DEVICE_ID
        // + "USEb". Source must be non-null and contain "USE", otherwise this line throws.
        updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID +
                updatedSource.substring(updatedSource.indexOf("USE"), updatedSource.length());
        ContentValues contentValues = new ContentValues();

        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("Password", encryptedPassword);
        contentValues.put("GlobalTime", Constants.GLOBAL_TIME);
        contentValues.put("UpdatedDate", Constants.UPDATE_DATE);
        contentValues.put("UpdatedSource", updatedSource);
        result = sqLiteDatabase.update("User", contentValues, "UserId="
                + Constants.USER_ID, null);

        DatabaseManager.getInstance().closeDatabase();

        return result;

    }

    public boolean haveInternet() {
        return Utilities.isInternetTobeUsed(this);
    }

    /**
     * With recheck, asks ConnectivityManager for the active network and returns true only if it is
     * connected; any exception gives false. Without recheck, it falls back to the plain
     * haveInternet.
     */
    public boolean haveInternet(boolean recheck) {

        if (recheck) {
            boolean result = false;
            try {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    if (ni.isConnected()) {
                        result = true;
                    }
                }
            } catch (Exception e) {

            }
            return result;
        } else {
            return haveInternet();
        }
    }

    /**
     * Collects app, locale, network and build details into one text block and starts CrashDialog
     * with it, the throwable and this process id. It then kills the process, so nothing runs after
     * it.
     */
    private void displayDialog(Throwable exception) {
        Date now = new Date();
        String phoneModel = android.os.Build.MODEL;
        String androidVersion = android.os.Build.VERSION.RELEASE;
        String appVersion = com.obbetia.connect.healthmanager.core.util.Utilities.getCurrentApplicationVersion(this);
        // The date must be formatted before dateFormat is swapped to the "h:mm a" pattern used for
        // the time.
        String date = dateFormat.format(now);
        dateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
        String time = dateFormat.format(now);
        String appCulture = Locale.getDefault().toString();
        appCulture = appCulture.replace("_", "-");
        String deviceCulture = com.obbetia.connect.healthmanager.core.util.Utilities.getDefaultLocale();
        String Wifi = String.valueOf(com.obbetia.connect.healthmanager.core.util.Utilities.haveWifi(this));
        String MobileData = String.valueOf(com.obbetia.connect.healthmanager.core.util.Utilities.haveMobileDataConnection(this));

        String manufacturer = Build.MANUFACTURER;
        String user = Build.USER; // User name
        String mboard = Build.BOARD;
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String host = Build.HOST;
        String id = Build.ID; // Build id
        String pro = Build.PRODUCT; // Product name

        final Intent intent = new Intent(this, CrashDialog.class);
        intent.putExtra("applicationName", getResources().getString(com.dalnenor.bleapi.R.string.app_name));
        intent.putExtra("throwable", exception);
        intent.putExtra("deviceInfo",
                "Phone Model: " + phoneModel + "\nAndroid Version: " + androidVersion + "\nApplication Version: " + appVersion + "\nDate: " + date + "\nTime: " + time
                        + "\nApp Culture: " + appCulture + "\nDevice Culture: " + deviceCulture + "\nWi-fi: " + Wifi + "\nMobild Data: " + MobileData + "\nManufacturer: " + manufacturer + "\nUser: " + user + "\nBoard: " + mboard + "\nBrand: " + brand + "\nDevice: "
                        + device + "\nHost: " + host + "\nBuild Number: " + id + "\nProduct: " + pro + "\n");
        intent.putExtra("pid", android.os.Process.myPid());
        // The crash screen is started in a new task so it can appear after this process is killed;
        // System.exit only runs if killProcess returns.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * Marks every stored device connection as disconnected after a return from background. The
     * activity-sensor flag is kept while ScannerService reports the watch as connected.
     */
    private void resetConnectionPreferences() {

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences
                    .edit();
            editor.putBoolean("ConnectionStatus", false);
            editor.putBoolean("ConnectionStatusBP", false);
            editor.putBoolean("ConnectionStatusGlucose", false);
            if (!ScannerService.AnalogWatchConnected) {
                editor.putBoolean("ConnectionStatusActivitySensor", false);
            }
            editor.putBoolean("pref_connection_status_pulse_oxi", false);
            editor.commit();
        }
    }


    /**
     * Receiver base that records whether it is registered, so the unregisterReceiver override can
     * skip one that is not; its onReceive is empty for subclasses to override.
     */
    public class HFYBroadcastReceiver extends BroadcastReceiver {

        boolean isRegister;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {

        // Marks the registration before delegating, so a later unregister call knows to pass
        // through.
        if (receiver instanceof HFYBroadcastReceiver)
            ((HFYBroadcastReceiver) receiver).isRegister = true;

        return super.registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {

        // For these receivers a second unregister becomes a no-op instead of the platform's
        // IllegalArgumentException for a receiver that is not registered; other receivers go
        // straight to the platform.
        if (receiver instanceof HFYBroadcastReceiver) {
            if (((HFYBroadcastReceiver) receiver).isRegister) {
                ((HFYBroadcastReceiver) receiver).isRegister = false;
                super.unregisterReceiver(receiver);
            }
        } else
            super.unregisterReceiver(receiver);
    }


    /**
     * Remove the device from the list and performs the disconnect.
     */
    public void removeDeviceAndDisconnect() {

        // Sends the "DisconnectRemoveBondStopScanning" request to the scale service as a start
        // command; removeDeviceAndDisconnectSBF77 does the same for the other scale service.
        Intent removeIntent = new Intent(this, SBF76ScaleService.class);
        removeIntent.putExtra("DisconnectRemoveBondStopScanning", true);
        startService(removeIntent);
    }


    /**
     * Remove the device from the list and performs the disconnect.
     */
    public void removeDeviceAndDisconnectSBF77() {

        Intent removeIntent = new Intent(this, SBF77ScaleService.class);
        removeIntent.putExtra("DisconnectRemoveBondStopScanning", true);
        startService(removeIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult : requestCode : " + requestCode);
        // Empty permission or result arrays are logged as invalid and otherwise ignored.
        log_dataTransfer.debug(TAG + " : onRequestPermissionsResult : requestCode : " + requestCode +
                ((grantResults == null || permissions == null || grantResults.length == 0 || permissions.length == 0) ? " permissions or grantResults is not valid " : ""));

        if (grantResults == null || permissions == null || grantResults.length == 0 || permissions.length == 0)
            return;

        // Location permission request
        if (requestCode == 1) {
            addPermissionStatusIntoLog(TAG, permissions, " permission " + (grantResults[0] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
        }

    }

    protected void addPermissionStatusIntoLog(String TAG, String[] permissions, String message) {
        Log.d(TAG, Arrays.toString(permissions) + message);
        log_dataTransfer.debug(TAG + " : " + Arrays.toString(permissions) + message);
    }


    /**
     * Checking whether the permssion are there or not on Android M.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkApplicationPermissions() {
        SharedPreferences sharedPreferences = getSharedPreferences("PermissionStatus", MODE_PRIVATE);
        if (sharedPreferences.getString("ApplicationMode", "AppStart").equals("AppBackground")) {
            int sharedPrefLocationPermissionStatus = sharedPreferences.getInt("LocationPermissionStatus", 0);
            int currentLocationPermissionSatus = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (currentLocationPermissionSatus < sharedPrefLocationPermissionStatus) {
                finish();
                ApplicationMgmt.closeTabbedActivity();
                return;
            }
            int sharedPrefExternalStoragePermissionStatus = sharedPreferences.getInt("WriteExternalStoragePermissionStatus", 0);
            int currentExternalStoragePermissionSatus = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (currentExternalStoragePermissionSatus < sharedPrefExternalStoragePermissionStatus) {
                finish();
                ApplicationMgmt.closeTabbedActivity();
            }
        }
    }

    /**
     * These overloads fill in the permission from getLocationPermissionName, then this activity,
     * then its TAG, all ending in the four-argument form.
     */
    public boolean checkLocationService() {
        return checkLocationService(getLocationPermissionName());
    }

    public boolean checkLocationService(String permission) {
        return checkLocationService(this, permission);
    }

    public boolean checkLocationService(BaseActivity activity, String permission) {
        return checkLocationService(TAG, activity, permission);
    }

    /**
     * Returns true only when location is available and the permission is already granted. If
     * location is unavailable, it shows the tracker's settings alert and returns false; if the
     * permission is missing, it requests it and returns false.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean checkLocationService(String TAG, BaseActivity activity, String permission) {
        // create class object
        gps = new GPSTracker(activity);

        // check if GPS enabled
        if (gps.canGetLocation()) {
            return requestLocationPermission(TAG, activity, permission);
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
            return false;
        }
    }

    protected void showError(Activity activity, String message) {
        showError(activity, message, null);
    }

    /**
     * A null title falls back to the common alert header; the dialog is built on the given
     * activity but its strings come from this activity's resources.
     */
    protected void showError(Activity activity, String message, String title) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(title != null ? title : getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Requests the permission with code 1, which onRequestPermissionsResult logs, and returns
     * false whenever it had to ask.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean requestLocationPermission(String TAG, BaseActivity activity, String permission) {
        Log.d(TAG, "requestLocationPermission");
        log_dataTransfer.debug(TAG + " : requestLocationPermission");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "device with Android-M");
            log_dataTransfer.debug(TAG + " device with Android-M");
            int permissionCheckStatus = activity.checkSelfPermission(permission);
            Log.d(TAG, "check permission(" + permission + ") status : " + permissionCheckStatus);
            log_dataTransfer.debug(TAG + " : check permission(" + permission + ") status : " + permissionCheckStatus);
            if (permissionCheckStatus != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "permission not granted, request for permission");
                log_dataTransfer.debug(TAG + " : permission not granted, request for permission");
                Log.d(TAG, "permission : " + permission + " :: requestCode: 1");
                log_dataTransfer.debug(TAG + " : permission : " + permission + " :: requestCode: 1");
                activity.requestPermissions(new String[]{permission}, 1);
                return false;
            }
        } else {
            Log.d(TAG, "device without Android-M");
            log_dataTransfer.debug(TAG + " : device without Android-M");
        }
        return true;
    }

    /**
     * Subclasses can override this to check a different location permission.
     */
    public String getLocationPermissionName() {
        return Manifest.permission.ACCESS_FINE_LOCATION;
    }


    /**
     * Handles events only while the receiver is registered. Bluetooth turning off affects all four
     * scanners. A status broadcast counts as a disconnect only when Connection_Status is
     * explicitly false, because a missing extra defaults to true.
     */
    private void onReceiveBleDeviceDisconnect(Context context, Intent intent) {
        if (isReceiverRegister && context != null && intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    //bluetooth is off
                    int bluetoothStatus = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (bluetoothStatus == BluetoothAdapter.STATE_OFF) {
                        handleBleDeviceDisconnectVariable(intent, true);
                    }
                    break;
                case "com.dalnenor.bleapi.ScannerService.sas80_connection_status":
                    if (!intent.getBooleanExtra("Connection_Status", true))
                        handleBleDeviceDisconnectVariable(intent, false);
                    break;
                case "com.dalnenor.bleapi.ScannerServiceSAS82.sas82_connection_status":
                    if (!intent.getBooleanExtra("Connection_Status", true))
                        handleBleDeviceDisconnectVariable(intent, false);
                    break;
                case "com.dalnenor.bleapi.ScannerServiceSAS87.sas87_connection_status":
                    if (!intent.getBooleanExtra("Connection_Status", true))
                        handleBleDeviceDisconnectVariable(intent, false);
                    break;
                case "com.dalnenor.bleapi.ScannerServiceSAS88.sas88_connection_status":
                    if (!intent.getBooleanExtra("Connection_Status", true))
                        handleBleDeviceDisconnectVariable(intent, false);
                    break;
            }
        }
    }

    private void onReceiveGattConnected(Context context, Intent intent) {
    }

    /**
     * Each of the four set...BleDeviceDisconnect methods clears the data-sync flag, the connected
     * flag and the background-transfer flag for its scanner service.
     */
    private void setSAS80BleDeviceDisconnect() {
        BleConstants.isSAS80DataSync = false;
        ScannerService.AnalogWatchConnected = false;
        //Stop SAS80 background data transfer
        Constants.isBackgroundDataTrasnferSAS80 = false;
    }

    private void setSAS82BleDeviceDisconnect() {
        BleConstants.isSAS82DataSync = false;
        ScannerServiceSAS82.AnalogWatchConnected = false;
        //Stop SAS82 background data transfer
        Constants.isBackgroundDataTrasnferSAS82 = false;
    }

    private void setSAS87BleDeviceDisconnect() {
        BleConstants.isSAS87DataSync = false;
        ScannerServiceSAS87.AnalogWatchConnected = false;
        //Stop SAS87 background data transfer
        Constants.isBackgroundDataTrasnferSAS87 = false;
    }


    private void setSAS88BleDeviceDisconnect() {
        BleConstants.isSAS88DataSync = false;
        ScannerServiceSAS88.AnalogWatchConnected = false;
        //Stop SAS88 background data transfer
        Constants.isBackgroundDataTrasnferSAS88 = false;
    }

    /**
     * Acts only on the first disconnect while the shared flag is false. For example, with the flag
     * false and a SAS82 status broadcast, it sets the flag, clears only the SAS82 state and
     * finishes with RESULT_DEVICE_DISCONNECT. An unrecognized action leaves the flag false and
     * does nothing.
     */
    protected void handleBleDeviceDisconnectVariable(Intent intent, boolean isBleOff) {
        if (intent != null) {
            if (!requireToShowBleDeviceDisconnectMessage) {
                String action = intent.getAction();
                if (isBleOff) {
                    requireToShowBleDeviceDisconnectMessage = true;
                    setSAS80BleDeviceDisconnect();
                    setSAS82BleDeviceDisconnect();
                    setSAS87BleDeviceDisconnect();
                    setSAS88BleDeviceDisconnect();
                } else if ("com.dalnenor.bleapi.ScannerService.sas80_connection_status".equals(action)) {
                    requireToShowBleDeviceDisconnectMessage = true;
                    setSAS80BleDeviceDisconnect();
                } else if ("com.dalnenor.bleapi.ScannerServiceSAS82.sas82_connection_status".equals(action)) {
                    requireToShowBleDeviceDisconnectMessage = true;
                    setSAS82BleDeviceDisconnect();
                } else if ("com.dalnenor.bleapi.ScannerServiceSAS87.sas87_connection_status".equals(action)) {
                    requireToShowBleDeviceDisconnectMessage = true;
                    setSAS87BleDeviceDisconnect();
                } else if ("com.dalnenor.bleapi.ScannerServiceSAS88.sas88_connection_status".equals(action)) {
                    requireToShowBleDeviceDisconnectMessage = true;
                    setSAS88BleDeviceDisconnect();
                }
                if (requireToShowBleDeviceDisconnectMessage) {
                    finishAndShowMyDevice();
                }
            }
        }
    }


    /**
     * Forwards to onReceiveBleDeviceDisconnect, which checks isReceiverRegister again before
     * acting.
     */
    BroadcastReceiver bleDeviceDisconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveBleDeviceDisconnect(context, intent);
        }
    };

    private void registerBleDeviceDisconnectReceiver() {
        if (!isReceiverRegister) {
            IntentFilter intentFilter = new IntentFilter();
            // Scanner status actions are added only when the current screen id is one of the watch
            // or scale settings screens; Bluetooth state changes are always included. The filter
            // is fixed at registration, during onResume.
            if (isDeviceDisconnectActivity()) {
                intentFilter.addAction("com.dalnenor.bleapi.ScannerService.sas80_connection_status");
                intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS82.sas82_connection_status");
                intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS87.sas87_connection_status");
                intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS88.sas88_connection_status");
            }
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bleDeviceDisconnectReceiver, intentFilter);
            isReceiverRegister = true;
        }
    }

    private void unregisterBleDeviceDisconnectReceiver() {
        if (isReceiverRegister) {
            unregisterReceiver(bleDeviceDisconnectReceiver);
            isReceiverRegister = false;
        }
    }


    /**
     * Compares ApplicationMgmt.currentActivityFrgTagId with the tag ids of the listed screens; any
     * exception is logged and treated as false.
     */
    private boolean isDeviceDisconnectActivity() {
        try {
            return (ApplicationMgmt.currentActivityFrgTagId == SAS8xAlarmSettings.TAG_ID
                    || ApplicationMgmt.currentActivityFrgTagId == SAS8xActivitySettings.TAG_ID
                    || ApplicationMgmt.currentActivityFrgTagId == SAS8xDisplaySettings.TAG_ID
                    || ApplicationMgmt.currentActivityFrgTagId == SAS8xDisplaySettingsScreen.TAG_ID
                    || ApplicationMgmt.currentActivityFrgTagId == SAS80NotificationSettings.TAG_ID
                    || ApplicationMgmt.currentActivityFrgTagId == SAS8xAutoSleepSettings.TAG_ID
                    || ApplicationMgmt.currentActivityFrgTagId == SAS80MoveReminderSettings.TAG_ID
                    || ApplicationMgmt.currentActivityFrgTagId == PairingPINScaleActivity.TAG_ID
                    || ApplicationMgmt.currentActivityFrgTagId == ScaleInstalltionCompletedActivity.TAG_ID
                    || ApplicationMgmt.currentActivityFrgTagId == Bf800SelectedScaleSettings.TAG_ID
                    || ApplicationMgmt.currentActivityFrgTagId == DeviceEnterPINExistingUserFragment.TAG_ID
                    || ApplicationMgmt.currentActivityFrgTagId == Bf800UserSettings.TAG_ID
                    || ApplicationMgmt.currentActivityFrgTagId == Bf800UserAllocationLimitList.TAG_ID
                    || ApplicationMgmt.currentActivityFrgTagId == Bf800UserAllocation.TAG_ID
                    || ApplicationMgmt.currentActivityFrgTagId == ScaleSettingsScreenActivity.TAG_ID
                    || ApplicationMgmt.currentActivityFrgTagId == Bf800DeviceInformation.TAG_ID
                    || ApplicationMgmt.currentActivityFrgTagId == Bf800UnknownMeasurementsList.TAG_ID
                    || ApplicationMgmt.currentActivityFrgTagId == Bf800ImperialUnitSelectionList.TAG_ID);
        } catch (Exception e) {
            Log.e(TAG, "isDeviceDisconnectActivity", e);
        }
        return false;
    }


    private void finishAndShowMyDevice() {
        // The receiver is unregistered first, so no further broadcast reaches a finishing
        // activity; the result code lets the caller react to the disconnect.
        unregisterBleDeviceDisconnectReceiver();
        setResult(RequestIdentifier.RESULT_DEVICE_DISCONNECT);
        finish();
    }

    /**
     * Sets the shared disconnect flag, which makes handleBleDeviceDisconnectVariable ignore later
     * events, then closes every scale setup and settings screen through ApplicationMgmt.
     */
    public void closeActivitiesForScaleScreens(String methodName) {
        log.debug(TAG + " " + methodName + " : GATT_DISCONNECTED called");
        requireToShowBleDeviceDisconnectMessage = true;
        ApplicationMgmt.closeBf800UserAllocationList();
        ApplicationMgmt.closeBf800UserSettings();
        ApplicationMgmt.closeDeviceEnterPINExistingUserFragment();
        ApplicationMgmt.closebf800SelectedScaleSettings();
        ApplicationMgmt.closeScaleInstallationActivity();
        ApplicationMgmt.closePairingPINScaleActivity();
        ApplicationMgmt.closeScaleInstructionActivity();
        ApplicationMgmt.closeBf800ImperialUnitSelectionList();
        ApplicationMgmt.closeBf800UnknownMeasurementsList();
        ApplicationMgmt.closeBf800DeviceInformation();
        ApplicationMgmt.closeBf800UserAllocation();
        ApplicationMgmt.closeScaleSettingsScreenActivity();
    }

    /**
     * This method and the next two close their device screens; they set the shared disconnect flag
     * only when isBroadcastMessage is true.
     */
    public void closeActivityForSFT76(String methodName, boolean isBroadcastMessage) {
        log.debug(TAG + " " + methodName + " : GATT_DISCONNECTED called");


        ApplicationMgmt.closeSFT76AddAndTransferDataScreen();
        ApplicationMgmt.closeSFT76BluetoothActivationScreen();
        ApplicationMgmt.closeSFT76RemoveDeviceSettingsScreen();
        if (isBroadcastMessage)
            requireToShowBleDeviceDisconnectMessage = true;
    }

    public void closeActivityForSFT81(String methodName, boolean isBroadcastMessage) {
        log.debug(TAG + " " + methodName + " : GATT_DISCONNECTED called");


        ApplicationMgmt.closeSFT81AddAndTransferDataScreen();
        ApplicationMgmt.closeSFT81BluetoothActivationScreen();
        ApplicationMgmt.closeSFT81RemoveDeviceSettingsScreen();
        ApplicationMgmt.closeDeviceInformationActivity();
        if (isBroadcastMessage)
            requireToShowBleDeviceDisconnectMessage = true;
    }

    public void closeActivityForSBM76(String methodName, boolean isBroadcastMessage) {
        log.debug(TAG + " " + methodName + " : GATT_DISCONNECTED called");

        ApplicationMgmt.closeSBM6xBluetoothActivation();
        ApplicationMgmt.closeSBM6xSelectUser();
        ApplicationMgmt.closeSBM6xDeviceConnect();
        ApplicationMgmt.closeSBM6xRemoveDeviceSetting();
        ApplicationMgmt.closeDeviceInformationActivity();

        if (isBroadcastMessage)
            requireToShowBleDeviceDisconnectMessage = true;
    }


    /**
     * Unlike the three methods above, it always sets the shared flag before closing the pulse
     * oximeter screens.
     */
    public void closeActivitiesForPulseOxi(String methodName) {
        log.debug(TAG + " " + methodName + " : GATT_DISCONNECTED called");
        requireToShowBleDeviceDisconnectMessage = true;
        ApplicationMgmt.closeSPO55BluetoothActivation();
        ApplicationMgmt.closeSPO55DataTransferInstruction();
        ApplicationMgmt.closeSPO55InstallationComplete();
        ApplicationMgmt.closeSPO55RemoveDeviceActivity();
    }

    // Sets the toolbar title and background color begin
    public Toolbar displayToolbar(int toolbarResId, int toolbarColorResId,
                                  int toolbarTitleResId, int toolbarCloseImageResId, int toolbarTitleColorResId, int statusColorResId, int toolbarTitleTextResId,
                                  boolean isDisplayTitle, boolean isDisplayIcon, boolean isDisplayArrow) {
        // Resolves the title resource to a string and delegates to the String overload.
        return displayToolbar(toolbarResId, toolbarColorResId, toolbarTitleResId, toolbarCloseImageResId, toolbarTitleColorResId, statusColorResId, getResources().getString(toolbarTitleTextResId), isDisplayTitle, isDisplayIcon, isDisplayArrow);
    }

    /**
     * The layout must contain the toolbar, title and close-image ids passed in. The close icon and
     * the navigation arrow both call onBackPressed, and the action bar title is cleared so only
     * the custom TextView shows text.
     */
    public Toolbar displayToolbar(int toolbarResId, int toolbarColorResId,
                                  int toolbarTitleResId, int toolbarCloseImageResId, int toolbarTitleColorResId, int statusColorResId, String toolbarTitleText,
                                  boolean isDisplayTitle, boolean isDisplayIcon, boolean isDisplayArrow) {

        Toolbar toolbar = (Toolbar) findViewById(toolbarResId);
        toolbar.setBackgroundColor(getResources().getColor(toolbarColorResId));

        setSupportActionBar(toolbar);

        TextView tv_title = (TextView) toolbar.findViewById(toolbarTitleResId);
        tv_title.setTextColor(getResources().getColor(toolbarTitleColorResId));
        tv_title.setText(toolbarTitleText);
        tv_title.setVisibility(isDisplayTitle ? View.VISIBLE : View.GONE);

        ImageView imageView = (ImageView) toolbar.findViewById(toolbarCloseImageResId);
        imageView.setVisibility(isDisplayIcon ? View.VISIBLE : View.GONE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Not null here, since setSupportActionBar has just installed the toolbar.
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(isDisplayArrow);
        ab.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        ab.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // finally change the color
        window.setStatusBarColor(getResources().getColor(statusColorResId));

        return toolbar;
    }


    /**
     * Validates the stored e-mail with the entered password through GetValidateUserService and
     * parses the reply with Gson; any exception yields null. Afterwards, null shows a server
     * failure message, and a reply without an encrypted password shows an invalid-password dialog
     * whose OK calls updateActiveUser. Otherwise it saves the password and salt and queues the
     * User row for sync.
     */
    private class CheckUserTask extends AsyncTask<String, Void, GetValidateUserDetails> {

        @Override
        protected GetValidateUserDetails doInBackground(
                String... params) {
            GetValidateUserDetails validateUserDetails = null;
            try {
                gson = new Gson();
                String jsonString = GetValidateUserService.callWebErvice(Constants.EMAIL_ID, params[0]);

                validateUserDetails = gson.fromJson(jsonString, GetValidateUserDetails.class);
            } catch (Exception exception) {
                Log.e(TAG, "CheckUserTask", exception);
                log.error("CheckUserTask - ", exception);
            }

            return validateUserDetails;
        }

        @Override
        protected void onPostExecute(GetValidateUserDetails result) {
            if (result == null) {
                showError(getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
                return;
            }
            if (result.getEncryptedPassword() == null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(Constants.activityContext);
                builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
                builder.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Invalid_Password));
                builder.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //Update trusted status - set it to false.
                        updateActiveUser();

                    }
                });
                builder.create().show();
            } else {
                updateAccountSettings(result.getEncryptedPassword(), result.getSalt());
                manageHistory();
            }
        }
    }

    /**
     * Sets IS_MANUAL_SYNC_RUNNING for the run's duration. A version reply containing "Message"
     * gives -1. A reply of "true", ignoring case, runs the upload and returns its code; any other
     * reply gives 8, and an exception gives 9. For example, "false" yields 8.
     */
    private class SynchronizationUploadTask extends AsyncTask<Context, Void, Integer> {

        @Override
        protected void onPreExecute() {
            Constants.IS_MANUAL_SYNC_RUNNING = true;
        }

        @Override
        protected Integer doInBackground(Context... context) {
            int result = 0;
            // Saves the caller's context for the one-argument showError used in onPostExecute and
            // CheckUserTask.
            BaseActivity.this.context = context[0];
            try {
                String checkSyncVersion = CheckSyncVersionService.callWebErvice();
                if (!checkSyncVersion.contains("\"Message\"")) {
                    if (Boolean.valueOf(checkSyncVersion)) {
                        Synchronization synchronization = new Synchronization(getApplicationContext());
                        result = synchronization.uploadSynchronizationRequest();
                    } else {
                        // Version mismatched
                        result = 8;
                    }
                } else {
                    result = -1;
                }
            } catch (Exception exception) {
                Log.e(TAG, "SynchronizationUploadTask", exception);
                log.error("SynchronizationUploadTask - ", exception);
                // Generic exception.
                result = 9;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {

            Constants.IS_MANUAL_SYNC_RUNNING = false;

            // Only codes 8, 4, 3 and 5 show a dialog; -1, 9 and any other code end silently. The
            // dialogs are built on Constants.activityContext, the most recently created activity.
            if (result == 8) {
                // Sync version mismatched.
                showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Synchronization_Version_NotMatched));
            } else if (result == 4) {

                // Delete profile message displayed when Delete profile API
                // returns.
                final AlertDialog.Builder builder = new AlertDialog.Builder(Constants.activityContext);
                // Code 4 cannot be dismissed without a choice: keep turns the local user into a
                // guest, and delete removes the user and returns to the welcome screen.
                builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
                builder.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Deleted_Profile_Web));
                builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Alert_btn_KeepProfile, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Constants.IS_GUEST = true;
                        // Make this local user a guest user.
                        makeGuestuser();

                    }
                });
                builder.setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.Alert_btn_DeleteProfile, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Delete this local user and move
                        // to the welcome screen
                        deleteUser();

                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            } else if (result == 3) {

                // Current Password dialog is shown with set password form
                // which runs the User validation service and set as active
                // again.

                final Dialog dialog = new Dialog(Constants.activityContext);
                // Code 3 asks for the current password; Set with internet validates it through
                // CheckUserTask, Set without internet shows a server failure message, and Cancel
                // calls updateActiveUser.
                dialog.setContentView(R.layout.dialog_current_password);
                dialog.setTitle(getString(com.dalnenor.bleapi.R.string.app_name));
                ed_Password = (EditText) dialog.findViewById(R.id.edPassword);
                Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
                Button buttonCancel = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
                buttonSet.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Whitespace-only input counts as empty and keeps the dialog open, but the
                        // untrimmed text is what gets sent for validation.
                        if (ed_Password.getText().toString().trim().length() > 0) {
                            dialog.dismiss();

                            if (haveInternet()) {

                                try {
                                    //Validate user
                                    new CheckUserTask().execute(ed_Password.getText().toString());
                                } catch (Exception exception) {
                                    Log.e(TAG, "SynchronizationUploadTask", exception);
                                    log.error(TAG + " SynchronizationUploadTask - ", exception);
                                }
                            } else {
                                showError(getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
                            }
                        }
                    }
                });

                buttonCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        //Update trusted status - set it to false.
                        updateActiveUser();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
            } else if (result == 5) {

                // Account blocked.
                final AlertDialog.Builder builder = new AlertDialog.Builder(Constants.activityContext);
                // Code 5 can only be closed with OK, which calls updateActiveUser.
                builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
                builder.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Account_Blocked));
                builder.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //Update trusted status - set it to false.
                        updateActiveUser();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        }

    }


}
