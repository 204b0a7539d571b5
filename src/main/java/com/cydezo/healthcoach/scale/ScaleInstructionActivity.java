/*
 * Runs the screen that searches for a body scale and pairs it, from the Next button through the
 * Bluetooth check to a PIN, completion or retry screen. Constants.currentDeviceId picks the path:
 * SBF76 and SBF77 start a scale service through an AsyncTask and listen with a BroadcastReceiver,
 * while other scales use BleApi scanning and its @Subscribe bus events. Each path shows a shared
 * searching dialog with a 20 second timeout, and the timeout may open a retry alert that starts
 * the flow again. State is shared through static Constants fields, BleApi.allScaleList and the
 * sbf76Register/sbf77Register flags, which pair each registerReceiver call with one
 * unregisterReceiver call.
 */
package com.cydezo.healthcoach.scale;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.RequestIdentifier;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.SBF76ScaleService;
import com.dalnenor.bleapi.SBF77ScaleService;
import com.dalnenor.bleapi.events.BF800ConnectionCompleted;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.DeviceDisconnected;
import com.dalnenor.bleapi.events.SBF70ScaleFound;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.dalnenor.bleapi.events.ScaleDeviceFound;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ScaleInstructionActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ScaleInstructionActivity.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger("api_log");
    public TextView tvNext;
    private SearchingForScaleDialog searchingForScaleDialog;
    private Handler mHandler;
    AlertDialog alertDialog;
    /**
     * True while the retry alert from showDialogAfterScanningScale is open. It stops
     * showScaleSearchingProgressDialog from opening the searching dialog, and it stops the timeout
     * from opening a second alert for non-SBF76/SBF77 scales.
     */
    private boolean isAlertDialogVisible = false;
    private int attepmtReconnect = 0;
    /**
     * Refilled on each SBF70ScaleFound event with the in-range SBF75 entries from
     * BleApi.allScaleList, then sorted by RSSI. While it is empty, the timeout and the alert
     * buttons treat the BleApi search as having found nothing.
     */
    ArrayList<DeviceClientRelationship> allDevicesForSelectedCategory = new ArrayList<DeviceClientRelationship>();
    /**
     * Holds one entry per Bluetooth address seen in ScaleDeviceFound events. deviceFound updates a
     * repeated address in place, so no two entries share an address.
     */
    private List<BF800ScannedDeviceInfo> scannedDeviceInfo = new ArrayList<>();
    private boolean isScaleConnected = false;
    private BleApi mBleApi;
    /**
     * Read from the "DeviceName" extra. It picks the title and the GIF, and it picks the branch
     * taken in onPause, in the timeout and in the alert buttons.
     */
    String deviceName = null;
    private String lastUdid = "";
    private GifImageView gfImageDevice;
    /**
     * Kept so removeDeviceAndDisconnect can read "DeviceName" again later.
     */
    private Bundle bundle;
    private WriteTimeServiceTask writeTimeServiceTask;
    private WriteTimeServiceTaskForSBF77 writeTimeServiceTaskForSBF77;
    /**
     * Only the first Found broadcast of a search opens the pairing screen. startScaleSearchingFlow
     * sets this back to false on each new search.
     */
    private boolean isSBF76Found;
    private boolean isSBF77Found;
    private String SBF76MACAddress;
    private String SBF77MACAddress;
    /**
     * Tells whether mSBF76Receiver is registered. Every unregister path except
     * openCreateUserOrExsistingUserScreen checks it first, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private boolean sbf76Register;
    private boolean sbf77Register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_scale_instruction);
        tvNext = (TextView) findViewById(R.id.tvNext);
        gfImageDevice = (GifImageView) findViewById(R.id.gfImageDevice);
        tvNext.setOnClickListener(this);
        mHandler = new Handler();

        // A USER_ID of 0 is treated as not yet loaded, so it is filled from UserDataHelper.
        if (Constants.USER_ID == 0) {
            final UserDataHelper mUserDataHelper = new UserDataHelper();
            Constants.USER_ID = mUserDataHelper.getUserId();
        }

        bundle = getIntent().getExtras();
        if (bundle != null)
            deviceName = bundle.getString("DeviceName");

        // A null name leaves any earlier BleConstants.currentScaleName in place.
        if (deviceName != null)
            BleConstants.currentScaleName = deviceName;


        // The title is chosen in order: "SBF76" gives the SBF76 string, "SBF75" gives the SBF75
        // string, and any other name, for example "SBF77", gives the SBF77 string.
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
                com.obbetia.connect.healthmanager.core.R.color.white, isForSBF76() ? R.string.Settings_Device_SBF76 : deviceName.equalsIgnoreCase("SBF75") ? R.string.Settings_Device_SBF75 : R.string.Settings_Device_SBF77, true, true, false);


        // Both flags start false. No receiver is registered until a search task reaches
        // onPostExecute.
        sbf76Register = false;
        sbf77Register = false;


        ApplicationMgmt.setScaleInstructionActivity(this);

        // Only "SBF77" gets its own animation. Any other name, SBF76 included, shows the SBF75
        // animation.
        gfImageDevice.setImageResource(deviceName.equalsIgnoreCase("SBF77") ?  R.drawable.sbf77_activate_gif: R.drawable.hfy_sbf75_activatescale_gif);

    }


    private boolean isForSBF76() {
        // TextUtils.isEmpty makes a null name return false instead of throwing.
        return !TextUtils.isEmpty(deviceName) && deviceName.equalsIgnoreCase("SBF76");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNext:
                showBluetoothAlertDialog();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        attepmtReconnect = 0;
        BleApi.IsUserListReceived = false;
        // mBleApi stays null until the first BleApi search, so the first resume does nothing here.
        // After a return, the delayed runnable runs one second later, after the forceDisconnect
        // and the re-registration that follow it. The re-registration restores the bus
        // registration that onPause removed.
        if (mBleApi != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BleApi.allScaleList.clear();
                    mBleApi.updateTrustedList();
                }
            }, 1000);

            mBleApi.forceDisconnect();
            mBleApi.registerForNotifications(this);
        }

    }

    @Override
    protected void onPause() {
        // Only one branch runs. A registered SBF76 receiver, or a registered SBF77 receiver, is
        // unregistered. In every other case, for example SBF76 before its receiver was registered,
        // BleApi scanning stops if the API exists.
        if (isForSBF76() && sbf76Register) {
            sbf76Register = false;
            unregisterReceiver(mSBF76Receiver);
        } else if ("SBF77".equalsIgnoreCase(deviceName) && sbf77Register) {
            sbf77Register = false;
            unregisterReceiver(mSBF77Receiver);
        } else {
            if (mBleApi != null) {
                mBleApi.stopScanning();
                mBleApi.unRegisterForNotifications(this);
            }
        }
        // Also removes the pending 20 second timeout, so it cannot fire while the screen is
        // paused.
        dismissSearchingDialog();
        super.onPause();
    }

    private void dismissSearchingDialog() {
        try {
            // The dialog is closed only if it is visible. The timeout callback is removed either
            // way.
            if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                searchingForScaleDialog.dismiss();
                SearchingForScaleDialog.isShowing = false;
                searchingForScaleDialog = null;
            }
            if (mHandler != null && hideScaleSearchProgressDialogOnRequestTimeOut != null) {
                mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
            }

        } catch (Exception e) {
            // Failures are only logged, so closing the dialog never throws out of onPause, the
            // timeout or the receivers.
            log.error(TAG + " dismissSearchingDialog", e);
        }
    }

    /**
     * Shows no dialog itself. With an enabled adapter the search starts at once. A disabled or
     * null adapter sends the system enable request, and onActivityResult continues from there.
     */
    private void showBluetoothAlertDialog() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            startScaleSearchingFlow();
        } else {
            Constants.isBluetoothOpenedRecently = true;
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The request code must match the case in onActivityResult.
            startActivityForResult(enableBtIntent, RequestIdentifier.ENABLE_BLUETOOTH);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RequestIdentifier.ENABLE_BLUETOOTH:
                // The flag is set for any result, including a refusal.
                Constants.isBluetoothOpenedRecently = true;
                // If the user refuses to enable Bluetooth, nothing more happens.
                if (Activity.RESULT_OK == resultCode)
                    startScaleSearchingFlow();
                break;
        }
    }

    /**
     * The branch follows Constants.currentDeviceId, not deviceName. The BleApi branch runs only if
     * deviceName is not "SBF76", so an SBF76 name with any other device id starts nothing. Each
     * SBF76/SBF77 search cancels the previous task before starting a new one, so only one task per
     * model is in flight.
     */
    public void startScaleSearchingFlow() {
        if (Constants.currentDeviceId == Enumeration.HealthForYouDeviceId.SBF76.getValue()) {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                isSBF76Found = false;
                TabbedActivity.destroyAsyncTask(writeTimeServiceTask);
                writeTimeServiceTask = new WriteTimeServiceTask();
                writeTimeServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                showScaleSearchingProgressDialog();
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }
        } else if (Constants.currentDeviceId == Enumeration.HealthForYouDeviceId.SBF77.getValue()) {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                isSBF77Found = false;
                TabbedActivity.destroyAsyncTask(writeTimeServiceTaskForSBF77);
                writeTimeServiceTaskForSBF77 = new WriteTimeServiceTaskForSBF77();
                writeTimeServiceTaskForSBF77.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                showScaleSearchingProgressDialog();
            } else {
                showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
            }

        } else if (!isForSBF76()) {
            // Must come before startScaleConnectFlow, which does nothing while mBleApi is null.
            // The dialog is still shown if initialization failed, and then the timeout opens the
            // retry alert.
            initializeBleApi();
            startScaleConnectFlow();
            showScaleSearchingProgressDialog();
        }


    }

    /**
     * Shows a single-button alert with the given message. OK only closes it.
     */
    private void showMessage(int stringResourceId) {
        AlertDialog.Builder wifiStatusAlertDialogBuilder = new AlertDialog.Builder(
                this);

        wifiStatusAlertDialogBuilder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        wifiStatusAlertDialogBuilder.setMessage(stringResourceId);
        wifiStatusAlertDialogBuilder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog wifiStatusAlert = wifiStatusAlertDialogBuilder.create();
        wifiStatusAlert.show();
    }

    public void initializeBleApi() {
        // The instance is fetched only once and then reused. If getInstance throws, mBleApi stays
        // null and the exception is only logged.
        if (mBleApi == null) {
            try {
                mBleApi = BleApi.getInstance(getApplicationContext());
                mBleApi.forceDisconnect();
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : Scale : Bf800PairingScaleSelectionList : ",
                        "before call setScaleDataTransferMode() : " + "BleApi.SETTINGS_MODE1", 1, true);
                // Clears scales left from an earlier scan, so they are not counted as found by
                // getDeviceListByDeviceId.
                BleApi.allScaleList.clear();
            } catch (BleNotEnableException bleNotEnable) {
                Log.e(TAG, "initVariables:BleNotEnable", bleNotEnable);
            } catch (BleNotSupportedException bleNotSupported) {
                Log.e(TAG, "initVariables:BleNotSupported", bleNotSupported);
            } catch (Exception ex) {
                Log.e(TAG, "initVariables:Exception", ex);
            }
        }
    }

    public void startScaleConnectFlow() {
        if (mBleApi != null) {
            // The activity is registered before scanning starts, so early ScaleDeviceFound events
            // reach deviceFound. forceDisconnect drops any current link first.
            mBleApi.registerForNotifications(this);
            mBleApi.forceDisconnect();
            mBleApi.setScaleDataTransferMode(1);
            // Sets the device id to the SBF75 value, so a later startScaleSearchingFlow call with
            // this id takes the BleApi branch again.
            Constants.currentDeviceId = Enumeration.HealthForYouDeviceId.SBF75.getValue();
            mBleApi.startScanning();
        }
    }

    private void showScaleSearchingProgressDialog() {
        try {
            // The instance is shared. It is shown only if it is not already up, no alert is open
            // and the activity is alive. The timeout is posted only when the dialog is actually
            // shown, so repeated calls do not stack timeouts.
            searchingForScaleDialog = SearchingForScaleDialog.getInstance();
            if (!searchingForScaleDialog.isVisible() && !SearchingForScaleDialog.isShowing && !isFinishing() && !isDestroyed() && !isAlertDialogVisible) {
                searchingForScaleDialog.setMessage(getResources().getString(R.string.Scale_searchingforscaleLbl));
                searchingForScaleDialog.setCancelable(false);
                searchingForScaleDialog.show(getFragmentManager(), TAG);
                mHandler.postDelayed(hideScaleSearchProgressDialogOnRequestTimeOut, 20000L);// 20 sec
            }

        } catch (Exception e) {
            log.error(TAG + " showScaleSearchingProgressDialog", e);
        }

    }


    /**
     * Fires 20 s after the dialog opens unless a connection event, a pairing screen, onPause or
     * the alert removes it. SBF76/SBF77 always get the retry alert. Other scales get it only when
     * nothing in-range was found. For example, an SBF75 search that found one scale but never
     * connected only closes the dialog.
     */
    private Runnable hideScaleSearchProgressDialogOnRequestTimeOut = new Runnable() {
        @Override
        public void run() {
            dismissSearchingDialog();
            if (isForSBF76() || "SBF77".equalsIgnoreCase(deviceName)) {
                // deviceName is "SBF76" or "SBF77" here, so it came from the bundle and bundle is
                // non-null.
                removeDeviceAndDisconnect();
            }
            if (isForSBF76() || "SBF77".equalsIgnoreCase(deviceName)) {
                showDialogAfterScanningScale();
            } else if (allDevicesForSelectedCategory.size() == 0 && !isAlertDialogVisible) {
                showDialogAfterScanningScale();
            }

        }
    };


    /**
     * Unregisters the active model's receiver, if registered, so no Found broadcast opens the
     * pairing screen while the alert is up. A retry registers it again in the task's
     * onPostExecute.
     */
    private void showDialogAfterScanningScale() {
        if (isForSBF76()) {
            if (sbf76Register) {
                sbf76Register = false;
                unregisterReceiver(mSBF76Receiver);
            }

        }

        if ("SBF77".equalsIgnoreCase(deviceName)) {
            if (sbf77Register) {
                sbf77Register = false;
                unregisterReceiver(mSBF77Receiver);
            }
        }

        dismissSearchingDialog();
        // Set before show(), so showScaleSearchingProgressDialog refuses to open while the alert
        // is open.
        isAlertDialogVisible = true;

        // The body is three strings joined in order: Message1, Message2, then Message3.
        String message = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Scale_Pairing_Alert_Message1) + getResources().getString(
                com.obbetia.connect.healthmanager.core.R.string.Scale_Pairing_Alert_Message2);

        String keyStr = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Scale_Pairing_Alert_Message3);

        message = message + keyStr;

        AlertDialog.Builder bluetoothStatusAlertDialogBuilder = new AlertDialog.Builder(this);

        bluetoothStatusAlertDialogBuilder
                .setTitle(getResources().getString(
                        com.obbetia.connect.healthmanager.core.R.string.Scale_Pairing_Alert_Header));

        bluetoothStatusAlertDialogBuilder.setMessage(message);

        bluetoothStatusAlertDialogBuilder
                .setNeutralButton(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (alertDialog != null)
                                    alertDialog.dismiss();
                                isAlertDialogVisible = false;

                                // This is true only for a scale other than SBF76 and SBF77 when
                                // allDevicesForSelectedCategory is empty. In that
                                // case only the searching dialog and its timeout are shown again,
                                // with no new scan. Otherwise the Bluetooth check and the whole
                                // search run again.
                                if (!isForSBF76() && !"SBF77".equalsIgnoreCase(deviceName) && allDevicesForSelectedCategory.size() == 0) {
                                    showScaleSearchingProgressDialog();
                                } else {
                                    showBluetoothAlertDialog();
                                }


                            }
                        });

        bluetoothStatusAlertDialogBuilder
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isAlertDialogVisible = false;
                        // Same rule as the OK button, because the alert can also be closed
                        // with cancel().
                        if (!isForSBF76() && !"SBF77".equalsIgnoreCase(deviceName) && allDevicesForSelectedCategory.size() == 0) {
                            showScaleSearchingProgressDialog();
                        } else {
                            showBluetoothAlertDialog();
                        }
                    }
                });

        // Kept in a field so onSBF70ScaleFound can dismiss it.
        alertDialog = bluetoothStatusAlertDialogBuilder.create();
        alertDialog.show();
    }


    @Subscribe
    public void onScaleDeviceFound(ScaleDeviceFound event) {
        // Unlike the other handlers, this one is not moved to the UI thread. It updates
        // scannedDeviceInfo on the thread that posts the event.
        deviceFound(event);
    }

    public void deviceFound(ScaleDeviceFound event) {
        // Both branches add the same fields. With an empty list the duplicate search is just
        // skipped. A known address gets its device, RSSI, passkey flag and advertisement records
        // refreshed.
        if (scannedDeviceInfo.size() > 0) {
            boolean isNewDeviceFound = true;
            for (BF800ScannedDeviceInfo deviceInfo : scannedDeviceInfo) {
                if (deviceInfo.getDevice().getAddress().equals(event.getDevice().getAddress())) {
                    isNewDeviceFound = false;
                    deviceInfo.setDevice(event.getDevice());
                    deviceInfo.setRssi(event.getRssi());
                    deviceInfo.setPasskeyScale(event.ismIsPasskeyScale());
                    deviceInfo.setAdvertisementRecords(event.getAdvertisementRecord());
                    break;
                }
            }

            if (isNewDeviceFound) {
                BF800ScannedDeviceInfo deviceInfo = new BF800ScannedDeviceInfo();
                deviceInfo.setDevice(event.getDevice());
                deviceInfo.setRssi(event.getRssi());
                deviceInfo.setPasskeyScale(event.ismIsPasskeyScale());
                deviceInfo.setAdvertisementRecords(event.getAdvertisementRecord());
                scannedDeviceInfo.add(deviceInfo);
            }
        } else {
            BF800ScannedDeviceInfo deviceInfo = new BF800ScannedDeviceInfo();
            deviceInfo.setDevice(event.getDevice());
            deviceInfo.setRssi(event.getRssi());
            deviceInfo.setPasskeyScale(event.ismIsPasskeyScale());
            deviceInfo.setAdvertisementRecords(event.getAdvertisementRecord());
            scannedDeviceInfo.add(deviceInfo);
        }
    }

    @Subscribe
    public void onSBF70ScaleFound(SBF70ScaleFound event) {
       // Handled on the UI thread because it touches dialogs and starts activities.
       this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                allDevicesForSelectedCategory.clear();
                // getDeviceListByDeviceId returns only the in-range SBF75 entries of
                // BleApi.allScaleList.
                allDevicesForSelectedCategory.addAll(getDeviceListByDeviceId());
                if (allDevicesForSelectedCategory.size() > 0) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        // Dismissed rather than cancelled, so the alert's OnCancelListener does
                        // not restart the search over the connection started below.
                        isAlertDialogVisible = false;
                        alertDialog.dismiss();
                    }
                    // Only the scanned entry whose address equals the UDID of the top-ranked scale
                    // goes on. For example, with scales A at -70 and B at -45, B sorts first and
                    // only B's scanned entry is used. The loop stops at that match, even if the
                    // scale is not trusted.
                    for (BF800ScannedDeviceInfo deviceInfo : scannedDeviceInfo) {
                        // The strongest RSSI sorts first. For example, -45 sorts
                        // before -70 and -100.
                        Collections.sort(allDevicesForSelectedCategory, new ScaleRssiComparator());
                        if (allDevicesForSelectedCategory.size() >= 0 && deviceInfo.getDevice().getAddress().equals(allDevicesForSelectedCategory.get(0).getUdid())) {
                            DeviceClientRelationship nearestDevice = allDevicesForSelectedCategory.get(0);
                            // Nothing happens for an untrusted or out-of-range top scale, and the
                            // timeout still runs.
                            if (nearestDevice.isTrusted() && nearestDevice.isInRange()) {

                                // The shared configuration is created once and then overwritten
                                // with the chosen scale's UDID, name, unknown-measurement count
                                // and measurement flag.
                                if (Constants.BF800DeviceConfiguration == null) {
                                    Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
                                }

                                Constants.BF800DeviceConfiguration.setUdid(nearestDevice.getUdid());
                                Constants.BF800DeviceConfiguration.setDeviceName(nearestDevice.getDeviceName());
                                Constants.BF800DeviceConfiguration.setUnknownMeasurementCounts(nearestDevice.getUnknownMeasurementCounts());
                                Constants.BF800DeviceConfiguration.setMeasurementExists(nearestDevice.isMeasurementExists());

                                lastUdid = nearestDevice.getUdid();
                                // An unbonded passkey scale goes to the PIN screen with its
                                // BluetoothDevice, and this activity finishes. Any other scale
                                // connects here.
                                if (deviceInfo.isPasskeyScale() && (deviceInfo.getDevice().getBondState() == BluetoothDevice.BOND_NONE)) {
                                    Intent intent = new Intent(getApplicationContext(), PairingPINScaleActivity.class);
                                    BluetoothDevice bluetoothDevice = deviceInfo.getDevice();
                                    intent.putExtra("bluetoothDeviceObj", bluetoothDevice);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                                        searchingForScaleDialog.setMessage(getResources().getString(
                                                com.obbetia.connect.healthmanager.core.R.string.GL50_Connecting));
                                    }
                                    // The result arrives as BF800ConnectionCompleted in
                                    // onConnectionCompleted.
                                    mBleApi.forceConnect(deviceInfo.getDevice());
                                }
                            }

                            break;
                        }
                    }
                }
            }
        });

    }

    @Subscribe
    public void onDeviceDisconnected(Bf800DeviceDisconnected event) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
                } catch (Exception e) {
                }

                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                    searchingForScaleDialog.dismiss();
                }
            }
        });
    }


    @Subscribe
    public void onConnectionCompleted(final BF800ConnectionCompleted event) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
                } catch (Exception e) {
                }

                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                    searchingForScaleDialog.dismiss();
                }
                Intent intent = new Intent(getApplicationContext(), ScaleInstalltionCompletedActivity.class);
                intent.putExtra("UnknownMeasurement", event.getUnknownmeasurementCount());
                intent.putExtra("DeviceName", deviceName);
                Constants.isBluetoothDevicesAdded = true;
                startActivity(intent);
                finish();
            }
        });

    }

    @Subscribe
    public void onDeviceDisconnect(final DeviceDisconnected event) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBleApi != null) {
                    mBleApi.startScanning();
                }
            }
        });
    }

    /**
     * Compares the RSSI values as numbers, strongest signal first.
     */
    public class ScaleRssiComparator implements Comparator<DeviceClientRelationship> {
        @Override
        public int compare(final DeviceClientRelationship discoveredDeviceOne, final DeviceClientRelationship discoveredDeviceTwo) {
            // The arguments are swapped, so higher RSSI comes first. For example, -45 and -70 give
            // a negative result, so -45 sorts first. Integer.compare cannot overflow the way
            // subtraction can.
            return Integer.compare(discoveredDeviceTwo.getRssi(), discoveredDeviceOne.getRssi());
        }
    }

    /**
     * Builds a new list on each call and leaves BleApi.allScaleList unchanged. An entry is kept
     * only if its device id is the SBF75 value and it is in range.
     */
    private ArrayList<DeviceClientRelationship> getDeviceListByDeviceId() {
        ArrayList<DeviceClientRelationship> scaleDeviceList = new ArrayList<DeviceClientRelationship>();
        for (DeviceClientRelationship aDeviceClientRelationship : BleApi.allScaleList) {
            if ((aDeviceClientRelationship.getDeviceId() == Enumeration.HealthForYouDeviceId.SBF75.getValue())) {

                if (aDeviceClientRelationship.isInRange()) {
                    scaleDeviceList.add(aDeviceClientRelationship);
                }
            }
        }
        return scaleDeviceList;

    }

    /**
     * Builds the service intent in doInBackground. onPostExecute then runs on the UI thread, where
     * it registers the receiver and starts the service.
     */
    private class WriteTimeServiceTask extends AsyncTask<Void, Void, String> {

        Intent WatchService;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... arg0) {
            WatchService = new Intent(getApplicationContext(), SBF76ScaleService.class);
            log.debug("DeviceInfoList", "DeviceInfoList => scale_scanning");
            // Asks the service to scan without connecting.
            WatchService.putExtra("scale_scanning", true);
            WatchService.putExtra("isSBF76NeedToConnect", false);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (WatchService != null) {
                // The receiver is registered before startService, so broadcasts sent as the
                // service starts are not lost. The flag prevents a second registration when a
                // search repeats.
                if(!sbf76Register) {
                    sbf76Register = true;
                    registerReceiver(mSBF76Receiver, SBF76ScaleService.scaleIntentFilter());
                }
                startService(WatchService);
            }
        }

    }

    /**
     * Same as WriteTimeServiceTask, for SBF77ScaleService, the isSBF77NeedToConnect extra,
     * mSBF77Receiver and sbf77Register.
     */
    private class WriteTimeServiceTaskForSBF77 extends AsyncTask<Void, Void, String> {

        Intent WatchService;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... arg0) {

            WatchService = new Intent(getApplicationContext(), SBF77ScaleService.class);

            log.debug("DeviceInfoList", "DeviceInfoList => scale_scanning");
            WatchService.putExtra("scale_scanning", true);
            WatchService.putExtra("isSBF77NeedToConnect", false);


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (WatchService != null) {

                if(!sbf77Register) {
                    sbf77Register = true;
                    registerReceiver(mSBF77Receiver, SBF77ScaleService.scaleIntentFilter());
                }
                startService(WatchService);
            }
        }
    }


    /**
     * Handles three service actions, matched case-insensitively: Found opens the PIN screen once
     * per search, Connected records the link, and AllowedToWriteDateTime opens the completion
     * screen. Other actions are only logged.
     */
    private final BroadcastReceiver mSBF76Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            String action = intent.getAction();
            log.debug(TAG, "mSBF76Receiver : onReceive : " + action);
            if ("RECEIVED_BleSBF76Found".equalsIgnoreCase(action)) {
                if (!isSBF76Found) {
                    isSBF76Found = true;
                    BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : Scale : SBF76PairingScaleSelectionList : ", "before call setScaleDataTransferMode() : " + "BleApi.SETTINGS_MODE1", 1, true);
                    String macAddress = "";
                    // Without extras the MAC becomes "" and is passed on as is.
                    if (intent.getExtras() != null) {
                        macAddress = intent.getExtras().getString("MACAddress");
                    } else {
                        macAddress = "";
                    }
                    callToPairingDevice(macAddress);
                }

            } else if ("RECEIVED_BleConnected".equalsIgnoreCase(action)) {
                ScaleConnectionStatus connection = new ScaleConnectionStatus(true);
                // Posts ScaleConnectionStatus(true) to BleApi's notification bus.
                BleApi.getNotificationInstance().post(connection);
                log.debug("BleConnected", "BleConnected =>  Broadcast received");
                SBF76MACAddress = intent.getStringExtra("MACAddress");
                // An RSSI missing from the broadcast is stored as 0.
                Constants.SBF76_rssi = intent.getIntExtra("RSSI", 0);
                isScaleConnected = true;


            }else if ("RECEIVED_AllowedToWriteDateTime".equalsIgnoreCase(action)) {


                log.debug("RECEIVED_AllowedToWriteDateTime", "RECEIVED_AllowedToWriteDateTime");
                if (Constants.SBF76DeviceConfiguration == null) {
                    Constants.SBF76DeviceConfiguration  = new DeviceClientRelationship();
                }

                if (Constants.currentSBF76User == null) {
                    Constants.currentSBF76User  = new DeviceClientDetails();
                }


                // This activity is not finished here. The MAC comes from the last Connected
                // broadcast, so it is null if Connected never arrived.
                Intent iSBF76UserDetails = new Intent(getApplicationContext(), ScaleInstalltionCompletedActivity.class);
                iSBF76UserDetails.putExtra("DeviceName", deviceName);

                iSBF76UserDetails.putExtra("SBF76MACAddress", SBF76MACAddress);
                startActivity(iSBF76UserDetails);

            }


        }

    };


    /**
     * Mirrors mSBF76Receiver, using the SBF77-prefixed actions and the SBF77 fields, flag and
     * pairing call.
     */
    private final BroadcastReceiver mSBF77Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            String action = intent.getAction();
            log.debug(TAG, "mSBF77Receiver : onReceive : " + action);
            if ("RECEIVED_SBF77_BleSBF77Found".equalsIgnoreCase(action)) {
                if (!isSBF77Found) {
                    isSBF77Found = true;
                    BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : Scale : SBF77PairingScaleSelectionList : ", "before call setScaleDataTransferMode() : " + "BleApi.SETTINGS_MODE1", 1, true);
                    String macAddress = "";
                    if (intent.getExtras() != null) {
                        macAddress = intent.getExtras().getString("MACAddress");
                    } else {
                        macAddress = "";
                    }
                    callToPairingDeviceForSBF77(macAddress);
                }

            } else if ("RECEIVED_SBF77_BleConnected".equalsIgnoreCase(action)) {
                ScaleConnectionStatus connection = new ScaleConnectionStatus(true);
                BleApi.getNotificationInstance().post(connection);
                log.debug("BleConnected", "BleConnected =>  Broadcast received");
                SBF77MACAddress = intent.getStringExtra("MACAddress");
                Constants.SBF77_rssi = intent.getIntExtra("RSSI", 0);
                isScaleConnected = true;


            }else   if ("RECEIVED_SBF77_AllowedToWriteDateTime".equalsIgnoreCase(action)) {


                log.debug("RECEIVED_SBF77_AllowedToWriteDateTime", "RECEIVED_SBF77_AllowedToWriteDateTime");
                if (Constants.SBF77DeviceConfiguration == null) {
                    Constants.SBF77DeviceConfiguration  = new DeviceClientRelationship();
                }

                if (Constants.currentSBF77User == null) {
                    Constants.currentSBF77User  = new DeviceClientDetails();
                }


                Intent iSBF76UserDetails = new Intent(getApplicationContext(), ScaleInstalltionCompletedActivity.class);
                iSBF76UserDetails.putExtra("DeviceName", deviceName);

                iSBF76UserDetails.putExtra("SBF77MACAddress", SBF77MACAddress);
                startActivity(iSBF76UserDetails);

            }


        }

    };


    public void removeDeviceAndDisconnect() {
        log.debug("SBF76", "mBleApi =>  removeDeviceAndDisconnect");
        // Only logs and reads deviceName again from the launch extras.
        deviceName = bundle.getString("DeviceName");
    }

    private void callToPairingDevice(String macAddress) {
        // Closes the dialog and removes the timeout first, so no alert fires after the PIN screen
        // opens. The PIN screen gets the fixed name "SBF76" and the MAC.
        dismissSearchingDialog();
        Intent iSBF76UserDetails = null;
        iSBF76UserDetails = new Intent(getApplicationContext(), PairingPINScaleActivity.class);
        iSBF76UserDetails.putExtra("DeviceName", "SBF76");
        iSBF76UserDetails.putExtra("SBF76MACAddress", macAddress);
        startActivity(iSBF76UserDetails);
    }

    private void callToPairingDeviceForSBF77(String macAddress) {
        // Same as callToPairingDevice, with the name "SBF77" and the "SBF77MACAddress" extra.
        dismissSearchingDialog();
        Intent iSBF76UserDetails = null;
        iSBF76UserDetails = new Intent(getApplicationContext(), PairingPINScaleActivity.class);
        iSBF76UserDetails.putExtra("DeviceName", "SBF77");
        iSBF76UserDetails.putExtra("SBF77MACAddress", macAddress);
        startActivity(iSBF76UserDetails);
    }

    /**
     * mSBF76Receiver must be registered when this is called. The sbf76Register flag is not checked
     * here, but it is cleared.
     */
    public void openCreateUserOrExsistingUserScreen(final boolean isNewUser) {
        sbf76Register = false;
        unregisterReceiver(mSBF76Receiver);
    }




}
