/*
 * Guides the user through syncing an SPO55 pulse oximeter and registers the device once a sync
 * completes. On each resume it starts a BLE scan, subscribes to connect and disconnect events on
 * an Otto bus and registers a receiver for the date-time-write broadcast; onPause undoes both
 * registrations. When that broadcast arrives, or when BleConstants.isRequireToMoveOnNextScreen is
 * already set at resume, addDeviceToSettings inserts a device-client row, reloads it into
 * Constants.SPO55DeviceConfiguration, raises several shared flags and opens
 * SPO55InstallationComplete. A progress dialog stays up while the oximeter is reported connected.
 * State is shared through static fields in Constants and BleConstants, which
 * SPO55RemoveDeviceActivity also reads and clears.
 */
package com.cydezo.healthcoach.po60;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.BluetoothLeApi;
import com.dalnenor.bleapi.events.Po60DeviceDisconnected;
import com.dalnenor.bleapi.events.PoDeviceConnected;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.temperature.SFT76RemoveDeviceSetting;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoRegular;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.squareup.otto.Subscribe;

public class SPO55DataTransferInstruction extends BaseActivity {

    /**
     * Each screen's id is one above another screen's id, and the value goes to the tracker in
     * onCreate.
     */
    public static final int TAG_ID = SFT76RemoveDeviceSetting.TAG_ID + 1;

    private String TAG = SPO55DataTransferInstruction.class.getSimpleName();
    /**
     * Holds the "From" extra, which is 0 when there are no extras, and is passed unchanged to the
     * next screen.
     */
    private int from = 0;
    /**
     * Must arrive as the "device" extra, because initVariables and addDeviceToSettings both call
     * mDevice.getDeviceId().
     */
    private Device mDevice = null;
    private HFTextviewRobotoRegular spo55BtActivationInfo;
    private DeviceDataHelper deviceDataHelper = null;
    /**
     * The relationship that already existed for this user and device when the screen opened. Null
     * means the device was not yet registered, and onBackPressed uses that to undo the trust flag.
     */
    private DeviceClientRelationship deviceClient;
    private GIFHorizontalProgressDialog mProgressDialog = null;

    private Logger log = LoggerFactory.getLogger(SPO55DataTransferInstruction.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.activity_spo55_synchronisation_screen);
        displayToolbar();
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            from = extras.getInt("From");
            mDevice = (Device) extras.getSerializable("device");
        }

        // Order matters: setInfoTexts writes into the view found by initViews, and initVariables
        // needs mDevice, which is read from the extras above.
        initViews();
        setInfoTexts();
        initVariables();
        // Marks the shared configuration trusted on entry. onBackPressed sets it back to false if
        // the device was not registered before.
        manageConstants(true);
        // Registers this instance so that navigateToInstallationComplete can close it through
        // ApplicationMgmt.closeSPO55DataTransferInstruction.
        ApplicationMgmt.setSPO55DataTransferInstruction(this);

    }

    /**
     * If BLE is switched off or unsupported, the exception is only logged and the screen stays
     * open without scanning.
     */
    private void initBLE() {
        try {
            BleApi.getInstance(SPO55DataTransferInstruction.this).startScanning();
        } catch (BleNotEnableException e1) {
            log.error("Ble feature is not enabled.", e1);
        } catch (BleNotSupportedException e1) {
            log.error("Ble feature is not supported.", e1);
        }
    }

    private void initVariables() {

        deviceDataHelper = new DeviceDataHelper(this);
        deviceClient = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());
        // A measurement fetch is requested only when a relationship row already exists for this
        // user and device.
        BleConstants.isRequireToFetchMeasurement = (deviceClient != null);
    }

    private void initViews() {
        spo55BtActivationInfo = (HFTextviewRobotoRegular) findViewById(R.id.spo55BtActivationInfo);
    }

    private void setInfoTexts() {
        String deviceName = getResources().getString(R.string.lbl_SynchronizeSPO55);
        // The two resource strings are joined with no separator, so any spacing must come from the
        // resources themselves.
        spo55BtActivationInfo.setText(deviceName + getResources().getString(R.string.lbl_SynchronizeSPO551));

    }

    private void displayToolbar() {

        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack,
                R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white,
                R.string.Settings_Device_PO60, true, true, false);
    }

    /**
     * Creates the shared configuration the first time, then only flips its trusted flag. Any other
     * fields of an existing configuration are kept.
     */
    private void manageConstants(boolean isTrusted) {

        if (Constants.SPO55DeviceConfiguration == null)
            Constants.SPO55DeviceConfiguration = new DeviceClientRelationship();
        Constants.SPO55DeviceConfiguration.setTrusted(isTrusted);
    }

    /**
     * Runs from the broadcast receiver or from onResume. Each call inserts a row under the SPO55
     * enum id, but it navigates only when the follow-up lookup by mDevice's id finds a row.
     */
    private void addDeviceToSettings() {

        dismissProgressDialog();

        DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
        deviceClientRelationship.setUserId(Constants.USER_ID);
        deviceClientRelationship.setDeviceId(Enumeration.HealthForYouDeviceId.SPO55.getValue());
        deviceClientRelationship.setDeviceName("SPO55");
        deviceClientRelationship.setTrusted(true);
        deviceClientRelationship.setIsDeleted(false);

        deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);

        deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());

        if (deviceClientRelationship != null) {
            Constants.SPO55DeviceConfiguration = deviceClientRelationship;
            Constants.isGotoPulseOxi = true;
            Constants.isPulseDataFragmentUpdate = true;
            Constants.isPulsetGraphNeedToUpdate = true;
            Constants.isBluetoothDevicesAdded = true;
            navigateToInstallationComplete();
        }

    }

    @Override
    protected void handleBleDeviceDisconnectVariable(Intent intent, boolean isBleOff) {

        super.handleBleDeviceDisconnectVariable(intent, isBleOff);

        if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // The default -1 matches no adapter state, so an intent without the extra changes
            // nothing.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state == BluetoothAdapter.STATE_OFF) {
                // Bluetooth was turned off
                closeActivitiesForPulseOxi(this.TAG);
            }
        }
    }

    private void navigateToInstallationComplete() {
        // Clearing isRequireToMoveOnNextScreen stops a later onResume from running
        // addDeviceToSettings again.
        BleConstants.isRequireToFetchMeasurement = true;
        BleConstants.isRequireToMoveOnNextScreen = false;
        Intent pairing = new Intent(SPO55DataTransferInstruction.this, SPO55InstallationComplete.class);
        pairing.putExtra("device", mDevice);
        pairing.putExtra("From", from);
        dismissProgressDialog();
        // Closes the activation screen and this one through their registered references before the
        // completion screen starts.
        ApplicationMgmt.closeSPO55BluetoothActivation();
        ApplicationMgmt.closeSPO55DataTransferInstruction();
        startActivity(pairing);
    }

    @Override
    protected void onPause() {

        // These two unregister calls must stay paired with the registrations in onResume, because
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        BleApi.getNotificationInstance().unregister(this);
        unregisterReceiver(dateTimeWriteReceiver);

        super.onPause();

    }

    @Override
    protected void onResume() {

        initBLE();
        // If the oximeter connected before this screen resumed, no connect event will arrive, so
        // the dialog is shown here instead.
        if (BleConstants.mIsPO60DeviceConnected) {
            if (mProgressDialog == null) mProgressDialog = GIFHorizontalProgressDialog.getInstance();
            mProgressDialog.setMessage(getResources().getString(R.string.lbl_Synchronising));
            mProgressDialog.setCancelable(false);
            // Prevents showing the dialog twice and showing it on an activity that is finishing or
            // destroyed.
            if (mProgressDialog != null && !mProgressDialog.isVisible() && !isFinishing() && !isDestroyed())
                mProgressDialog.show(getFragmentManager(), TAG);
        } else {
            dismissProgressDialog();
        }

        BleApi.getNotificationInstance().register(this);
        IntentFilter dateTimeWriteReceiverFilter = new IntentFilter();
        dateTimeWriteReceiverFilter.addAction(BluetoothLeApi.DATE_TIME_WRITE_BROADCAST_ACTION);
        registerReceiver(dateTimeWriteReceiver, dateTimeWriteReceiverFilter);

        // A flag set outside this screen lets registration finish at resume without waiting for
        // the broadcast.
        if (BleConstants.isRequireToMoveOnNextScreen) {
            addDeviceToSettings();
        }

        super.onResume();
    }

    /**
     * Any DATE_TIME_WRITE broadcast counts as a finished transfer and completes the setup.
     */
    private HFYBroadcastReceiver dateTimeWriteReceiver = new HFYBroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            addDeviceToSettings();

        }
    };

    @Override
    public void onBackPressed() {
        if (deviceClient == null)
            manageConstants(false);
        super.onBackPressed();
    }

    /**
     * Otto delivers on the posting thread, so the dialog work is moved onto the UI thread.
     */
    @Subscribe
    public void onPO60DeviceConnected(PoDeviceConnected poDeviceConnected) {

        log.debug("PoDeviceConnected Connect");
        SPO55DataTransferInstruction.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mProgressDialog == null)
                    mProgressDialog = GIFHorizontalProgressDialog.getInstance();
                mProgressDialog.setMessage(getResources().getString(R.string.lbl_Synchronising));
                mProgressDialog.setCancelable(false);
                if (mProgressDialog != null && !mProgressDialog.isVisible() && !isFinishing() && !isDestroyed())
                    mProgressDialog.show(getFragmentManager(), TAG);
            }
        });
    }

    /**
     * A disconnect only hides the dialog. Moving to the next screen depends on the date-time
     * broadcast.
     */
    @Subscribe
    public void onPO60DataTransferFinish(Po60DeviceDisconnected po60DeviceDisconnected) {
        log.debug("Po60DeviceDisconnected disconnect in transfer finished");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                dismissProgressDialog();
            }
        });
    }

    /**
     * The reference is cleared only when dismissEvenIfPending returns true. Otherwise it is kept
     * and reused by the next show.
     */
    private void dismissProgressDialog() {

        // A dialog that was requested but is not yet visible is dismissed too and its reference
        // cleared.
        if (mProgressDialog != null && mProgressDialog.dismissEvenIfPending(getFragmentManager())) {
            mProgressDialog = null;
        }
    }

}
