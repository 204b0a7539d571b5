/*
 * Settings screen for an SPO55 pulse oximeter, with four click targets: bluetooth activation, data
 * transfer, device info and removal. The activation and transfer screens start only when the phone
 * supports BLE and the adapter is on. Otherwise an alert is shown or the system is asked to enable
 * bluetooth. Removal marks the shared Constants.SPO55DeviceConfiguration untrusted and deleted,
 * writes it to the database, clears the saved last-connected pulse oximeter name and MAC, nulls
 * the shared configuration and leaves through onBackPressed.
 */
package com.cydezo.healthcoach.po60;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.RequestIdentifier;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.more.DeviceInformationActivity;
import com.cydezo.util.BaseActivity;

public class SPO55RemoveDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One above SPO55BluetoothActivation's id, continuing the chain of screen ids.
     */
    public static final int TAG_ID = SPO55BluetoothActivation.TAG_ID + 1;

    private String TAG = SPO55RemoveDeviceActivity.class.getSimpleName();
    private int from;
    private ImageView ivSPO55;
    private LinearLayout llRemoveDevice;
    private Button btnBlurtoothActivation, btnSynchronization, btnDeviceInfoPO;
    /**
     * Kept as a field but rebuilt on each redirect.
     */
    private Intent pairing;
    private Device mDevice = null;
    private DeviceDataHelper deviceDataHelper;
    private Logger log = LoggerFactory.getLogger(SPO55RemoveDeviceActivity.class);
    /**
     * The "ConnectionPreferences" store. clearPreferences removes the pulse oximeter's
     * last-connected entries from it.
     */
    private SharedPreferences sharedPreferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spo55_setting_screen);
        displayToolbar();
        initVariables();
        initViews();
        addListeners();
        ApplicationMgmt.setSPO55RemoveDeviceActivity(SPO55RemoveDeviceActivity.this);

    }

    // ** METHOD WILL INITIALIZE THE VIEWS */
    private void initViews() {
        btnBlurtoothActivation = (Button) findViewById(R.id.btnBlurtoothActivation);
        btnSynchronization = (Button) findViewById(R.id.btnSynchronization);
        btnDeviceInfoPO = (Button) findViewById(R.id.btnDeviceInfoPO);
        ivSPO55 = (ImageView) findViewById(R.id.ivSPO55);
        llRemoveDevice = (LinearLayout) findViewById(R.id.llRemoveDevice);
    }

    // ** METHOD WILL REGISTER THE CLICK LISTENERS */
    private void addListeners() {
        btnBlurtoothActivation.setOnClickListener(this);
        btnSynchronization.setOnClickListener(this);
        llRemoveDevice.setOnClickListener(this);
        btnDeviceInfoPO.setOnClickListener(this);
    }

    // * INITIALIZING VLUES */
    private void initVariables() {
        // Reset so that a launch without extras forwards 0.
        from = 0;
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            from = extras.getInt("From");
            mDevice = (Device) extras.getSerializable("device");
        }

        deviceDataHelper = new DeviceDataHelper(this);
        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
    }

    private void displayToolbar() {
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack,
                R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white,
                R.string.Settings_Device_PO60, true, true, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks on any id not listed here are ignored.
        switch (id) {
            case R.id.llRemoveDevice:
                removeDeviceSPO55();
                break;
            case R.id.btnBlurtoothActivation:
                redirectToNextScreen(SPO55BluetoothActivation.class);
                break;
            case R.id.btnDeviceInfoPO:
                openDeviceInfoScreen();
                break;

            case R.id.btnSynchronization:
                redirectToNextScreen(SPO55DataTransferInstruction.class);
                break;
        }

    }

    /**
     * Both checks must pass before nextScreen starts. If bluetooth is off, checkBluetooth fires
     * the enable request and returns false, so this call starts nothing.
     */
    private void redirectToNextScreen(Class nextScreen) {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if (checkBluetooth()) {
                pairing = new Intent(SPO55RemoveDeviceActivity.this, nextScreen);
                pairing.putExtra("device", mDevice);
                pairing.putExtra("From", from);
                startActivity(pairing);
            }
        } else {
            showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
        }
    }

    /* Check for enabling or disabling Bluetooth */
    private boolean checkBluetooth() {

        final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter can return null on hardware without bluetooth, and the null check below
        // treats that the same as a disabled adapter.
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            return true;
        }

        // Bluetooth is unavailable or disabled, ask the user to enable it
        Constants.isBluetoothOpenedRecently = true;
        // The system enable dialog returns its result to this activity with the
        // RequestIdentifier.ENABLE_BLUETOOTH request code.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, RequestIdentifier.ENABLE_BLUETOOTH);

        return false;
    }

    // * METHOD WILL USED FOR SHOWING ALERT DIALOG */
    private void showMessage(int message) {

        // A one-button alert whose OK only dismisses it. It is used when BLE is unsupported.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.lbl_OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /* Marks the device as deleted in the database */
    private void removeDeviceSPO55() {
        // Acts only on a shared configuration that exists and is still trusted. Otherwise it only
        // logs why and changes nothing.
        if (Constants.SPO55DeviceConfiguration != null && Constants.SPO55DeviceConfiguration.isTrusted()) {
            Constants.SPO55DeviceConfiguration.setTrusted(false);
            Constants.SPO55DeviceConfiguration.setIsDeleted(true);

            // The update writes the shared object itself, and the number of rows it changed is
            // logged.
            int updatedCount = deviceDataHelper.updateDeviceClientRelationship(Constants.SPO55DeviceConfiguration);

            // Reads getId before the configuration is nulled two steps later, so this log must
            // stay above that line.
            log.debug(TAG + "_RemoveDevice Clicked for ID " + Constants.SPO55DeviceConfiguration.getId() + "  updatedCount:" + updatedCount);

            clearPreferences();

            Constants.isGotoPulseOxi = false;
            Constants.SPO55DeviceConfiguration = null;
            // Leaves through the same path as pressing Back, after all shared state is cleared.
            onBackPressed();

        } else {
            log.debug(TAG + " removeDeviceSPO55 - " + ((Constants.SPO55DeviceConfiguration == null) ?
                    " SPO55DeviceConfiguration not found" : "isTrusted " + Constants.SPO55DeviceConfiguration.isTrusted()));
        }
    }

    private void clearPreferences() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Putting null in SharedPreferences removes the key, so both saved pulse oximeter
            // entries disappear.
            editor.putString("pref_last_connected_device_name_pulse_oxi", null);
            editor.putString("pref_last_connected_device_mac_pulse_oxi", null);
            // apply writes to disk asynchronously, so the removal is not guaranteed on disk when
            // this returns.
            editor.apply();

        } else {
            log.debug(TAG + " clearPreferences - sharedPreferences is null");
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void finish() {

        super.finish();

        // Set after super.finish, as on the completion screen, so every way out raises the flag.
        Constants.IS_NEW_TASK = true;

    }

    @Override
    protected void handleBleDeviceDisconnectVariable(Intent intent, boolean isBLEDeviceConnected) {

        super.handleBleDeviceDisconnectVariable(intent, isBLEDeviceConnected);

        if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state == BluetoothAdapter.STATE_OFF) {
                // Bluetooth was turned off
                closeActivitiesForPulseOxi(this.TAG);
            }
        }
    }

    private void openDeviceInfoScreen() {
        // Overwrites from for good. For example, after opening device info, a later
        // Synchronization tap forwards From=1 instead of the value this screen was launched with.
        from = 1;
        final Intent deviceInfoIntent = new Intent(this, DeviceInformationActivity.class);
        deviceInfoIntent.putExtra("From", from);
        deviceInfoIntent.putExtra("device", mDevice);
        startActivity(deviceInfoIntent);
    }

}
