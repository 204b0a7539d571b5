/*
 * Bluetooth activation screen for the SPO55 pulse oximeter. onCreate looks up the current user's
 * relationship row for the device in the extras. If a row exists, it hides the Next button and
 * starts a BLE scan so measurements are fetched. If none exists, Next checks for BLE support, asks
 * to switch Bluetooth on if needed, checks location on Android M and later, and then forwards the
 * same "device" and "From" extras to SPO55DataTransferInstruction. Between onResume and onPause
 * the activity is registered on the BLE notification bus. Connect and disconnect events then show
 * or dismiss a shared synchronising progress dialog on the UI thread.
 */
package com.cydezo.healthcoach.po60;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.RequestIdentifier;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.events.Po60DeviceDisconnected;
import com.dalnenor.bleapi.events.PoDeviceConnected;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.scale.ScaleSettingsScreenActivity;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoMedium;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoRegular;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.GPSTracker;
import com.squareup.otto.Subscribe;

public class SPO55BluetoothActivation extends BaseActivity implements View.OnClickListener {


    /**
     * One above ScaleSettingsScreenActivity.TAG_ID; passed to setTrackerScreenName.
     */
    public static final int TAG_ID = ScaleSettingsScreenActivity.TAG_ID + 1;
    private String TAG = SPO55BluetoothActivation.class.getSimpleName();
    private int from = 0;
    private Device mDevice = null;
    private HFTextviewRobotoMedium spo55BtActivationBtnNext;
    private HFTextviewRobotoRegular spo55BtActivationInfo;
    private DeviceClientRelationship deviceClient;
    private DeviceDataHelper deviceDataHelper;
    private Dialog alertDialog;
    private GIFHorizontalProgressDialog mProgressDialog = null;
    private Logger log = LoggerFactory.getLogger(SPO55BluetoothActivation.class);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.activity_spo55_bluetooth_activation_screen);
        displayToolbar();
        // Order matters here. initVariables sets deviceClient, which postInitViews and initBLE
        // read, and initViews binds the views that initListeners and setInfoTexts use.
        initVariables();
        initViews();
        postInitViews();
        initListeners();
        setInfoTexts();
        initBLE();
        // Hands this instance to ApplicationMgmt after setup is complete.
        ApplicationMgmt.setSPO55BluetoothActivation(this);
    }

    private void postInitViews() {
        // An existing relationship means the device is already paired, so there is no next step to
        // offer.
        spo55BtActivationBtnNext.setVisibility(deviceClient != null ? View.GONE : View.VISIBLE);
    }

    private void initVariables() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getInt("From");
            mDevice = (Device) bundle.getSerializable("device");
        }
        deviceDataHelper = new DeviceDataHelper(this);
        // The extras must carry "device": without a bundle, mDevice stays null and this call
        // throws a NullPointerException.
        deviceClient = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());
    }


    private void initViews(){
        spo55BtActivationInfo = findViewById(R.id.spo55BtActivationInfo);
        spo55BtActivationBtnNext = findViewById(R.id.spo55BtActivationBtnNext);
    }

    private void initListeners(){
        // The info text is registered too, but onClick only handles the Next button, so tapping
        // the info text does nothing.
        spo55BtActivationInfo.setOnClickListener(this);
        spo55BtActivationBtnNext.setOnClickListener(this);
    }

    private void setInfoTexts(){
        // The three strings are joined with no separator, so any spacing must come from the string
        // resources themselves.
        String txt = getResources().getString(R.string.activateBluetoothSwitchInfo) +
                getResources().getString(R.string.activateSPO55SwitchInfo)+
                getResources().getString(R.string.activateSPO55SwitchInfo1);
        spo55BtActivationInfo.setText(txt);
    }

    private void displayToolbar(){
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white,
                R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white, R.string.Settings_Device_PO60, true, true, false);

    }


    private void initBLE() {
        if (deviceClient != null) {
            // The flag is raised before scanning starts so the BLE layer fetches measurements once
            // the device is found.
            BleConstants.isRequireToFetchMeasurement = true;
            try {
                BleApi.getInstance(this).startScanning();
            } catch (BleNotEnableException e) {
                log.error("Ble feature is not enabled.", e);
            } catch (BleNotSupportedException e) {
                log.error("Ble feature is not supported.", e);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.spo55BtActivationBtnNext:
                // Devices without Bluetooth LE get an alert dialog and never reach the activation
                // flow.
                if (getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_BLUETOOTH_LE)) {
                    showBluetoothAlertDialog();
                }  else {
                    showMessage(com.obbetia.connect.healthmanager.core.R.string.Ble_Not_Supported);
                }
                break;
        }
    }

    private void showMessage(int p_Info) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);

        alertDialogBuilder
                .setMessage(p_Info)
                .setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void showBluetoothAlertDialog() {
        // Below API 18 the Next button does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

            // A missing or switched-off adapter triggers the system enable request. Its answer
            // comes back as an activity result with RequestIdentifier.ENABLE_BLUETOOTH, and the
            // flag records that the request was just made.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                Constants.isBluetoothOpenedRecently = true;
                Intent intentBtEnabled = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intentBtEnabled, RequestIdentifier.ENABLE_BLUETOOTH);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gps = new GPSTracker(this);
                    String locationPermissionName = getLocationPermissionName();
                    // The permission result is only logged; checkLocationService decides whether
                    // to continue.
                    int resultLocationPermission = checkSelfPermission(locationPermissionName);
                    Log.d(TAG, "check location permission status : " + resultLocationPermission);
                    // need to enable location service
                    if (checkLocationService(TAG, this, locationPermissionName)) {
                        // Reached only when checkLocationService returns true; otherwise the user
                        // stays on this screen.
                        Intent intent = new Intent(SPO55BluetoothActivation.this, SPO55DataTransferInstruction.class);
                        intent.putExtra("device", mDevice);
                        intent.putExtra("From", from);
                        startActivity(intent);
                    }
                } else {
                    // Before Android M there is no runtime location check, so the screen forwards
                    // at once with the same extras.
                    Intent intent = new Intent(SPO55BluetoothActivation.this, SPO55DataTransferInstruction.class);
                    intent.putExtra("device", mDevice);
                    intent.putExtra("From", from);
                    startActivity(intent);
                }
            }


        }
    }

    @Override
    protected void handleBleDeviceDisconnectVariable(Intent intent, boolean isBleOff) {
        super.handleBleDeviceDisconnectVariable(intent, isBleOff);
        if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // Defaults to -1 when the extra is absent, which never equals STATE_OFF.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            // bluetooth switched off: close the pulse oximeter screens
            if (state == BluetoothAdapter.STATE_OFF) {
                closeActivitiesForPulseOxi(TAG);
            }
        }
    }

    @Subscribe
    public void onPO60DeviceConnected(PoDeviceConnected connected) {
        log.debug("PoDeviceConnected Connect");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog == null) {
                    mProgressDialog = GIFHorizontalProgressDialog.getInstance();
                }
                mProgressDialog.setMessage(getResources().getString(R.string.lbl_Synchronising));
                mProgressDialog.setCancelable(false);
                // Showing is skipped when the dialog is already visible or the activity is
                // finishing or destroyed, so it is never shown twice or on a dead window.
                if (mProgressDialog != null && !mProgressDialog.isVisible() && !isFinishing() && !isDestroyed()) {
                    mProgressDialog.show(getFragmentManager(), TAG);
                }
            }
        });
    }
    @Subscribe
    public void onPO60DataTransferFinish(Po60DeviceDisconnected disconnected) {
        log.debug("Po60DeviceDisconnected disconnect in transfer finished");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog that is not yet visible is dismissed too.
                if (mProgressDialog != null && mProgressDialog.dismissEvenIfPending(getFragmentManager())) {
                    mProgressDialog = null;
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        BleApi.getNotificationInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the dialog in line with the connection state on return, since events posted while
        // paused were not received.
        if (BleConstants.mIsPO60DeviceConnected) {
            if (mProgressDialog == null) {
                mProgressDialog = GIFHorizontalProgressDialog.getInstance();
            }
            if (mProgressDialog != null && !mProgressDialog.isVisible() && !isFinishing() && !isDestroyed()) {
                mProgressDialog.setMessage(getResources().getString(R.string.lbl_Synchronising));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show(getFragmentManager(), TAG);
            }
        } else {
            // A dialog that exists but is not visible is kept rather than released.
            if (mProgressDialog != null && mProgressDialog.isVisible()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
        // Registered last, after the dialog state is settled, and paired with the unregister call
        // in onPause.
        BleApi.getNotificationInstance().register(this);
    }

    public void showHint(View view) {
        // Each call builds a new dialog and replaces the one in the field, which the OK listener
        // then dismisses.
        alertDialog = new Dialog(this, com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_bluetooth_hint);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the hint window sizes itself to its
        // content in both directions.
        alertDialog.getWindow().setLayout(-2, -2);

        View btnOk = alertDialog.findViewById(R.id.btHintOk);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }
}
