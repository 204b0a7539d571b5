/*
 * Runs the pairing step for a body scale. One path goes through the shared BleApi event bus for
 * the SBF75. The SBF76 and SBF77 each go through their own scale service, which answers with
 * broadcasts. onCreate reads the device name and MAC address from the launching intent. The pair
 * onResume/onPause registers and unregisters the matching listener. A click on the request button
 * shows a blocking "connecting" dialog with a 60-second timeout and starts the connection. A
 * bonded connection opens the installation-completed screen, while a GATT disconnect tears down
 * the scale screens.
 */
package com.cydezo.healthcoach.scale;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.SBF76ScaleService;
import com.dalnenor.bleapi.SBF77ScaleService;
import com.dalnenor.bleapi.events.BF800ConnectionCompleted;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.DeviceDisconnected;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.settings.SBM69DeviceSettingsScreen;
import com.cydezo.healthcoach.widget.cs_button.HFButtonRobotoMedium;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.squareup.otto.Subscribe;

/**
 * Screen for Pairing Scale.
 */

public class PairingPINScaleActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ScaleInstructionActivity.class.getSimpleName();

    private BleApi mBleApi;
    private BluetoothDevice bluetoothDevice;
    /**
     * Both fields stay empty when the intent has no extras. In that case neither the SBF75 branch
     * nor the SBF77 branch matches anywhere, so the screen follows the SBF76 path.
     */
    private String deviceName = "", deviceMacAddress = "";
    private final Logger log = LoggerFactory.getLogger("api_log");
    /**
     * Button that starts the connection attempt.
     */
    private HFButtonRobotoMedium reqCodeBtn;

    /**
     * Created lazily on the first click and reused afterwards. It is dismissed on connection, on
     * disconnect, on a GATT disconnect, or on timeout.
     */
    private SearchingForScaleDialog searchingForScaleDialog;

    /**
     * Main-thread handler that carries the 60-second dialog timeout, so the timeout can be
     * cancelled from pause, connect and disconnect handlers.
     */
    private Handler mHandler;
    /**
     * Screen id one above the settings screen's id. onCreate passes it to the tracker, and
     * onRestart restores it as the current screen id.
     */
    public static final int TAG_ID = SBM69DeviceSettingsScreen.TAG_ID + 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pairing_pinscale);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        ApplicationMgmt.setPairingPINScaleActivity(this);
        reqCodeBtn = findViewById(R.id.btnRequestCode);
        reqCodeBtn.setOnClickListener(this);
        mHandler = new Handler();
        // The device object is only used by the SBF75 forceConnect call. If the extra is absent,
        // bluetoothDevice stays null.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("bluetoothDeviceObj") && getIntent().getParcelableExtra("bluetoothDeviceObj") != null){
            bluetoothDevice = getIntent().getParcelableExtra("bluetoothDeviceObj");
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing "DeviceName" defaults to "SBF75". The MAC key is then chosen by name:
            // "SBF77" reads "SBF77MACAddress", and any other name (including SBF75) reads
            // "SBF76MACAddress".
            deviceName = bundle.getString("DeviceName") != null ? bundle.getString("DeviceName") : "SBF75";
            deviceMacAddress = deviceName.equalsIgnoreCase("SBF77") ? bundle.getString("SBF77MACAddress") : bundle.getString("SBF76MACAddress");
        }
        if (deviceName.equalsIgnoreCase("SBF75")) {
            // Only the SBF75 uses BleApi. Each exception is logged and swallowed, which leaves
            // mBleApi null. With a null mBleApi, onResume falls back to the SBF76 receiver and
            // onClick makes no SBF75 connection attempt.
            if (mBleApi == null) {
                try {
                    mBleApi = BleApi.getInstance(getApplicationContext());
                } catch (BleNotEnableException e) {
                    Log.e(TAG, "initVariables:BleNotEnable", e);
                } catch (BleNotSupportedException e) {
                    Log.e(TAG, "initVariables:BleNotSupported", e);
                } catch (Exception e) {
                    Log.e(TAG, "initVariables:Exception", e);
                }
            }
        }
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white, deviceName, true, true, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The branch chosen here must match the one in onPause, so that the same receiver or bus
        // registration is undone there.
        if (mBleApi != null && deviceName.equalsIgnoreCase("SBF75")) {
            mBleApi.registerForNotifications(this);
        } else {
            if (deviceName != null && deviceName.equalsIgnoreCase("SBF77")) {
                registerReceiver(mSBF77Receiver, SBF77ScaleService.scaleIntentFilter());
                // The requireToShowBleDeviceDisconnectMessage flag is read right after
                // registering. When it is set, the screen closes at once instead of waiting for
                // the scale.
                if (requireToShowBleDeviceDisconnectMessage) finish();
            } else {
                registerReceiver(mSBF76Receiver, SBF76ScaleService.scaleIntentFilter());
                if (requireToShowBleDeviceDisconnectMessage) finish();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
    }

    @Override
    protected void handleBleDeviceDisconnectVariable(Intent intent, boolean isFromReceiver) {
        super.handleBleDeviceDisconnectVariable(intent, isFromReceiver);
        // Only Bluetooth adapter state changes matter here. A missing state extra yields -1, which
        // matches no state and is ignored.
        if (intent == null || !BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        if (state == BluetoothAdapter.STATE_OFF) {
            // Turning the adapter off closes all scale screens, since no pairing can continue
            // without Bluetooth.
            closeActivitiesForScaleScreens(TAG);
        }
    }

    @Override
    protected void onPause() {
        if (mBleApi != null && deviceName.equalsIgnoreCase("SBF75")) {
            mBleApi.unRegisterForNotifications(this);
        } else if("SBF77".equalsIgnoreCase(deviceName)) {
            unregisterReceiver(mSBF77Receiver);
        } else {
            unregisterReceiver(mSBF76Receiver);
        }
        // Cancels the pending timeout so it cannot dismiss the dialog or call onBackPressed after
        // the screen is paused.
        if(mHandler != null && hideScaleSearchProgressDialogOnRequestTimeOut != null)
            mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRequestCode) {
            if(searchingForScaleDialog == null){
                searchingForScaleDialog = SearchingForScaleDialog.getInstance();
            }
            // The dialog and its 60-second timeout are started only when the dialog is not already
            // showing and the activity is still alive. The connection attempt below runs on every
            // click either way.
            if(searchingForScaleDialog != null && !searchingForScaleDialog.isVisible() && !isFinishing() && !isDestroyed()) {
                searchingForScaleDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GL50_Connecting));
                searchingForScaleDialog.setCancelable(false);
                searchingForScaleDialog.show(getFragmentManager(), TAG);
                // After 60000 ms (60 s) with no connection or disconnect event, the timeout
                // dismisses the dialog and backs out of the screen.
                mHandler.postDelayed(hideScaleSearchProgressDialogOnRequestTimeOut, 60000);
            }
            if (deviceName.equalsIgnoreCase("SBF75")) {
                if (mBleApi != null) {
                    mBleApi.forceConnect(bluetoothDevice);
                }
            } else if("SBF77".equalsIgnoreCase(deviceName)){
                connectSBF77();
            } else {
                connectSBF76();
            }
        }
    }

    /**
     * Starts the SBF77 scale service to scan for and connect to the scale.
     */
    private void connectSBF77() {
        log.debug("DeviceInfoList", "DeviceInfoList => Before calling scale_scanning");
        Intent scalescanningIntent = new Intent(this, SBF77ScaleService.class);
        log.debug("DeviceInfoList", "DeviceInfoList => scale_scanning");
        // The three extras ask the service to scan, connect, and match only the scale with the
        // stored MAC address.
        scalescanningIntent.putExtra("scale_scanning", true);
        scalescanningIntent.putExtra("isSBF77NeedToConnect", true);
        scalescanningIntent.putExtra("MacAddress", deviceMacAddress);
        startService(scalescanningIntent);
    }

    /**
     * Starts the SBF76 scale service to scan for and connect to the scale.
     */
    private void connectSBF76() {
        log.debug("DeviceInfoList", "DeviceInfoList => Before calling scale_scanning");
        Intent scalescanningIntent = new Intent(this, SBF76ScaleService.class);
        log.debug("DeviceInfoList", "DeviceInfoList => scale_scanning");
        // Same request as connectSBF77, but it goes to the SBF76 service and uses the
        // SBF76-specific connect flag.
        scalescanningIntent.putExtra("scale_scanning", true);
        scalescanningIntent.putExtra("isSBF76NeedToConnect", true);
        scalescanningIntent.putExtra("MacAddress", deviceMacAddress);
        startService(scalescanningIntent);
    }

    /**
     * Handles BF800 disconnect events.
     *
     * @param event device disconnected event.
     */
    @Subscribe
    public void onDeviceDisconnected(Bf800DeviceDisconnected event) {
        // Bus events can arrive off the main thread, so the dialog and the handler are touched on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
                } catch (Exception e) {
                }
                if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                    searchingForScaleDialog.dismiss();
            }
        });
    }

    /**
     * Fires 60 s after the dialog is shown if nothing cancelled it. It closes the dialog and then
     * leaves the screen through onBackPressed.
     */
    private Runnable hideScaleSearchProgressDialogOnRequestTimeOut = new Runnable() {
        @Override
        public void run() {
            if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
                searchingForScaleDialog.dismiss();
            onBackPressed();
        }
    };

    @Subscribe
    public void onConnectionCompleted(final BF800ConnectionCompleted connectionCompleted) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // deviceConnected finishes the activity and starts a new one, so it is moved onto
                // the UI thread.
                deviceConnected(connectionCompleted);
            }
        });
    }

    /**
     * Completion path for the SBF75 and SBF76. It cancels the timeout and closes the dialog, then
     * makes sure the shared SBF76 configuration objects exist before the next screen reads them.
     * The receivers pass null, so "UnknownMeasurement" is only sent for an SBF75 bus event. The
     * MAC address always travels under "SBF76MACAddress".
     */
    public void deviceConnected(BF800ConnectionCompleted connectionCompleted) {
        try {
            mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
        } catch (Exception e) {
        }
        if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
            searchingForScaleDialog.dismiss();

        Intent intent = new Intent(getApplicationContext(), ScaleInstalltionCompletedActivity.class);
        if (Constants.SBF76DeviceConfiguration == null) {
            Constants.SBF76DeviceConfiguration = new DeviceClientRelationship();
        }
        if (Constants.currentSBF76User == null) {
            Constants.currentSBF76User = new DeviceClientDetails();
        }
        if(connectionCompleted != null)
            intent.putExtra("UnknownMeasurement", connectionCompleted.getUnknownmeasurementCount());
        intent.putExtra("DeviceName", deviceName);
        intent.putExtra("SBF76MACAddress", deviceMacAddress);
        // Marks globally that a Bluetooth device was added before this screen is replaced by the
        // completion screen.
        Constants.isBluetoothDevicesAdded = true;
        startActivity(intent);
        finish();
    }

    /**
     * SBF77 twin of deviceConnected. It fills the SBF77 configuration globals and sends the MAC
     * address under "SBF77MACAddress".
     */
    public void deviceConnectedSBF77(BF800ConnectionCompleted connectionCompleted) {
        try {
            mHandler.removeCallbacks(hideScaleSearchProgressDialogOnRequestTimeOut);
        } catch (Exception e) {
        }
        if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
            searchingForScaleDialog.dismiss();

        Intent intent = new Intent(getApplicationContext(), ScaleInstalltionCompletedActivity.class);
        if (Constants.SBF77DeviceConfiguration == null) {
            Constants.SBF77DeviceConfiguration = new DeviceClientRelationship();
        }
        if (Constants.currentSBF77User == null) {
            Constants.currentSBF77User = new DeviceClientDetails();
        }
        if(connectionCompleted != null)
            intent.putExtra("UnknownMeasurement", connectionCompleted.getUnknownmeasurementCount());
        intent.putExtra("DeviceName", deviceName);
        intent.putExtra("SBF77MACAddress", deviceMacAddress);
        Constants.isBluetoothDevicesAdded = true;
        startActivity(intent);
        finish();
    }

    /**
     * Broadcast receiver for search BLE SBF76.
     */
    private final BroadcastReceiver mSBF76Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            // Every connect first posts a connected status to the bus. The flow only advances when
            // the bond state is BOND_BONDED; a missing extra defaults to 0, which does not match.
            if ("RECEIVED_BleConnected".equalsIgnoreCase(action)) {
                ScaleConnectionStatus scaleStatus = new ScaleConnectionStatus(true);
                BleApi.getNotificationInstance().post(scaleStatus);
                int intentBondState = intent.getIntExtra("DeviceBondState", 0);
                if (intentBondState == BluetoothDevice.BOND_BONDED) {
                    deviceConnected(null);
                }
            } else if ("RECEIVED_AllowedToWriteDateTime".equalsIgnoreCase(action)) {
                int intentBondState = intent.getIntExtra("DeviceBondState", BluetoothDevice.BOND_NONE);
                if (intentBondState == BluetoothDevice.BOND_BONDED) {
                    deviceConnected(null);
                }
            } else if ("RECEIVED_BleSBF76Found".equalsIgnoreCase(action)) {
                // Records the signal strength of the found scale in a global, with 0 when the
                // extra is missing.
                Constants.SBF76_rssi = intent.getIntExtra("RSSI", 0);
            } else if ("GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                // Handle disconnection of the device.
                log.debug(TAG + " ScaleAssignUserAllocationLimitActivity : GATT_DISCONNECTED called");
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                    searchingForScaleDialog.dismiss();
                }
                // Removes the device, then closes the scale screens, and only then posts a
                // disconnected status to the bus.
                removeDeviceAndDisconnect();
                closeActivitiesForScaleScreens(TAG);
                ScaleConnectionStatus scaleStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleStatus);
            }
        }
    };

    /**
     * Broadcast receiver for search BLE SBF77.
     */
    private final BroadcastReceiver mSBF77Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            // Uses the same branch layout as the SBF76 receiver, but with SBF77-prefixed actions,
            // the SBF77 completion path and the SBF77 RSSI global.
            if ("RECEIVED_SBF77_BleConnected".equalsIgnoreCase(action)) {
                ScaleConnectionStatus scaleStatus = new ScaleConnectionStatus(true);
                BleApi.getNotificationInstance().post(scaleStatus);
                int intentBondState = intent.getIntExtra("DeviceBondState", 0);
                if (intentBondState == BluetoothDevice.BOND_BONDED) {
                    deviceConnectedSBF77(null);
                }
            } else if ("RECEIVED_SBF77_AllowedToWriteDateTime".equalsIgnoreCase(action)) {
                int intentBondState = intent.getIntExtra("DeviceBondState", BluetoothDevice.BOND_NONE);
                if (intentBondState == BluetoothDevice.BOND_BONDED) {
                    deviceConnectedSBF77(null);
                }
            } else if ("RECEIVED_SBF77_BleSBF77Found".equalsIgnoreCase(action)) {
                Constants.SBF77_rssi = intent.getIntExtra("RSSI", 0);
            } else if ("GATT_SBF77_DISCONNECTED".equalsIgnoreCase(action)) {
                // Handle disconnection of the device.
                log.debug(TAG + " ScaleAssignUserAllocationLimitActivity : GATT_DISCONNECTED called");
                if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
                    searchingForScaleDialog.dismiss();
                }
                removeDeviceAndDisconnect();
                closeActivitiesForScaleScreens(TAG);
                ScaleConnectionStatus scaleStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleStatus);
            }
        }
    };

    /**
     * After an SBF75 device disconnect, the activity tells BleApi to start scanning again, on the
     * UI thread.
     */
    @Subscribe
    public void onDeviceDisconnect(DeviceDisconnected event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBleApi != null) {
                    mBleApi.startScanning();
                }
            }
        });
    }
}
