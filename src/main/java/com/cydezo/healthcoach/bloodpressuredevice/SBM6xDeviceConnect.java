/*
 * Drives the connect or sync screen for an SBM67, SBM68 or SBM69 blood pressure monitor given in
 * the intent's "device" extra, where a "From" extra of 1 selects the sync flow and any other value
 * the first-connect flow. onCreate picks the animation and texts; for an SBM69 connect it also
 * loads or creates the shared relationship and user objects held in Constants and marks the
 * relationship trusted. onResume starts BLE scanning and registers this activity on the
 * notification bus, and onPause unregisters it and dismisses the progress dialog, so the
 * @Subscribe handlers are delivered only between those two calls. A bond event stores the SBM67 or
 * SBM68 relationship and user details and shows a blocking progress dialog. A disconnect event
 * dismisses the dialog and may move on to the blood pressure overview, while SBM69 measurements
 * are forwarded to the user-selection screen.
 */
package com.cydezo.healthcoach.bloodpressuredevice;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.BloodPressureMeasurement;
import com.dalnenor.bleapi.events.BpMeasurementInsertSBM69;
import com.dalnenor.bleapi.events.SBM37DeviceDisconnected;
import com.dalnenor.bleapi.events.SBM67DeviceBonded;
import com.dalnenor.bleapi.events.SBM67DeviceDisconnected;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoBold;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoRegular;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class SBM6xDeviceConnect extends BaseActivity {

    /**
     * One above SBM6xSelectUser.TAG_ID, and SBM6xRemoveDeviceSetting adds one to this value in
     * turn; it is reported to ApplicationMgmt.setTrackerScreenName in onCreate.
     */
    public static final int TAG_ID = SBM6xSelectUser.TAG_ID + 1;

    /**
     * Used as the fragment tag of the progress dialog and passed to closeActivityForSBM76.
     */
    private String TAG = SBM6xDeviceConnect.class.getSimpleName();
    private Logger log = LoggerFactory.getLogger(SBM6xDeviceConnect.class);

    private HFTextviewRobotoBold tvHeader;
    private HFTextviewRobotoRegular tvErrorMsg, tvMsg1, tvMsg2;
    private GifImageView ivSBMDevice;

    private Device device;
    /**
     * 1 means the sync flow, which SBM6xRemoveDeviceSetting sends. The default 0 means the connect
     * flow. The value is forwarded unchanged to SBM6xSelectUser.
     */
    private int from = 0;

    /**
     * Created lazily in initialiseBleInstance and left null when the phone lacks Bluetooth LE,
     * which is why the disconnect handler checks it before scanning again.
     */
    private BleApi mBleApi;

    /**
     * Non-null while a dialog has been requested and not yet dismissed; onBackPressed ignores the
     * back key during that time.
     */
    private GIFHorizontalProgressDialog progressDialog = null;
    private DeviceDataHelper deviceDataHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.sbm6x_device_connect);
        // initView must run before initVariable, which writes into the views. displayToolbar comes
        // after it because the title is the device name, or " " when no device arrived.
        initView();
        ApplicationMgmt.setSBM6xDeviceConnectScreen(this);
        initVariable();
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white, device == null ? " " : device.getDeviceName(), true, true, false);
    }

    /**
     * It will initialise all views for activity
     */
    private void initView() {
        ivSBMDevice = (GifImageView) findViewById(R.id.ivSBMDevice);
        tvErrorMsg = (HFTextviewRobotoRegular) findViewById(R.id.tvErrorMsg);
        tvMsg1 = (HFTextviewRobotoRegular) findViewById(R.id.tvMsg1);
        tvMsg2 = (HFTextviewRobotoRegular) findViewById(R.id.tvMsg2);
        tvHeader=(HFTextviewRobotoBold)findViewById(R.id.tvHeader);
    }

    /**
     * For All global variables and certain activity related variable initialisation
     */
    private void initVariable() {
        deviceDataHelper = new DeviceDataHelper(this);
        // Without extras, device stays null and the else branch at the end closes the screen.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getInt("From");
            device = (Device) bundle.getSerializable("device");
        }

        if (device != null) {
            // In the sync flow the error text is hidden for every model. Any name other than SBM69
            // or SBM68 gets the SBM67 animation.
            if (from == 1) {
                tvHeader.setText(getResources().getString(R.string.SBM6x_device_Synchronisation));
                if (device.getDeviceName().equalsIgnoreCase("SBM69")) {
                    setInitialData(R.drawable.sbm69_sync_gif, View.GONE, R.string.SBM6x_device_dataTransfer, R.string.SBM6x_device_dataTransferInfo);
                } else if (device.getDeviceName().equalsIgnoreCase("SBM68")) {
                    setInitialData(R.drawable.sbm68_sync_gif, View.GONE, R.string.SBM6x_device_dataTransfer, R.string.SBM6x_device_dataTransferInfo);
                } else {
                    setInitialData(R.drawable.sbm67_sync_gif, View.GONE, R.string.SBM6x_device_dataTransfer, R.string.SBM6x_device_dataTransferInfo);
                }
            } else {
                tvHeader.setText(getResources().getString(R.string.SBM6x_device_connect));
                if (device.getDeviceName().equalsIgnoreCase("SBM69")) {
                    setInitialData(R.drawable.sbm69_connect, View.GONE, R.string.SBM6x_device_pinInfo, R.string.SBM6x_device_dataTransfer);

                    // Looks up the stored relationship for the current user and this device,
                    // keeping it in Constants so that onResume and onBackPressed, and other
                    // screens, see the same object.
                    Constants.SBM69DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());
                    // Only a relationship with a database id above 0 has user details to load.
                    // Otherwise the earlier Constants.currentSBM69User is kept, or replaced below
                    // if it is null.
                    if (Constants.SBM69DeviceConfiguration != null && Constants.SBM69DeviceConfiguration.getId() > 0) {
                        Constants.currentSBM69User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBM69DeviceConfiguration.getId());
                    }

                    // These fallbacks leave the shared fields non-null. A fresh relationship has
                    // id 0, which onBackPressed uses to untrust it if the user leaves.
                    if (Constants.currentSBM69User == null) {
                        Constants.currentSBM69User = new DeviceClientDetails();
                    }
                    if (Constants.SBM69DeviceConfiguration == null) {
                        Constants.SBM69DeviceConfiguration = new DeviceClientRelationship();
                    }
                    if (Constants.SBM69DeviceConfiguration != null) {
                        Constants.SBM69DeviceConfiguration.setTrusted(true);
                    }
                } else if (device.getDeviceName().equalsIgnoreCase("SBM68")) {
                    // Unlike the SBM67 and SBM69 connect screens, SBM68 shows its sync animation
                    // and transfer texts, with the error text visible.
                    setInitialData(R.drawable.sbm68_sync_gif, View.VISIBLE, R.string.SBM6x_device_dataTransfer, R.string.SBM6x_device_dataTransferInfo);
                } else {
                    setInitialData(R.drawable.sbm67_connect, View.VISIBLE, R.string.SBM6x_device_pinInfo, R.string.SBM6x_device_dataTransfer);
                }
            }
        } else {
            // No device to work with, so the screen is left at once.
            onBackPressed();
        }
    }

    /**
     * Set Initial data on device-connect. It will set GIF flow icon according to device
     */
    private void setInitialData(int imageResourceId, int visibility, int res1, int res2) {
        // visibility applies only to the error text. res1 and res2 are string resource ids for the
        // two message lines.
        ivSBMDevice.setImageResource(imageResourceId);
        tvErrorMsg.setVisibility(visibility);
        tvMsg1.setText(res1);
        tvMsg2.setText(res2);
    }

    /**
     * This will initialise or create new BleApi instance
     */
    private void initialiseBleInstance() {
        /*Scan only when Bluetooth LE is supported by this device.*/
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                // The instance is kept across calls from onResume and the SBM37 disconnect
                // handler, while startScanning is called again on every call.
                if (mBleApi == null) {
                    mBleApi = BleApi.getInstance(getApplicationContext());
                }
                //Start Scanning for SBM
                mBleApi.startScanning();
            } catch (BleNotEnableException ex) {
                // A disabled or unsupported adapter is only logged. No scan runs, and mBleApi
                // stays null if getInstance threw.
                log.error("Ble feature is not enabled." + ex.getMessage());
                ex.printStackTrace();
            } catch (BleNotSupportedException ex) {
                log.error("Ble feature is not supported." + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Everything which is done after phone is bonded is initialised from here. i.e. Start progress dialog etc.
     *
     * @param sbm67DeviceBonded bonded event
     */
    @Subscribe
    public void onSBM67DeviceBonded(final SBM67DeviceBonded sbm67DeviceBonded) {
        // The relationship and details are written on whatever thread posted the event, while the
        // dialog is a UI fragment and has to be shown through runOnUiThread.
        insertDeviceClientData();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
            }
        });
    }

    /**
     * To insert device relationship
     */
    private void insertDeviceClientData() {
        // Only SBM67 and SBM68 are stored here; an SBM69 is not written by this method.
        if (device != null) {
            if (device.getDeviceName().equalsIgnoreCase("SBM67")) {
                // The relationship is written first because the user details are linked to the id
                // it returns.
                Constants.SBM67DeviceConfiguration = insertDeviceClientRelationShip(Constants.SBM67DeviceConfiguration);
                Constants.currentSBM67User = insertDeviceClientDetail(Constants.currentSBM67User, Constants.SBM67DeviceConfiguration);
            } else if (device.getDeviceName().equalsIgnoreCase("SBM68")) {
                Constants.SBM68DeviceConfiguration = insertDeviceClientRelationShip(Constants.SBM68DeviceConfiguration);
                Constants.currentSBM68User = insertDeviceClientDetail(Constants.currentSBM68User, Constants.SBM68DeviceConfiguration);
            }
        }
    }

    /**
     * Insert into device detail
     */
    private DeviceClientDetails insertDeviceClientDetail(DeviceClientDetails deviceDetails, DeviceClientRelationship deviceRelationship) {
        // The incoming details are filled from the profile values in Constants and linked to the
        // relationship id. deviceRelationship must be non-null. The result is re-read from the
        // database so the caller receives the row with its stored id.
        if (null == deviceDetails) {
            deviceDetails = new DeviceClientDetails();
        }

        deviceDetails.setHeight(Constants.HeightCM);
        deviceDetails.setDob(Constants.DOB);
        deviceDetails.setGender(Constants.Gender);
        deviceDetails.setDeviceClientRelationshipId(deviceRelationship.getId());
        deviceDetails.setOfflineUser(false);

        DeviceClientDetails details = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceRelationship.getId());

        // For example, a stored row with id 5 leads to an update, while no row or a row with id 0
        // leads to an insert.
        if (details != null && details.getId() > 0) {
            deviceDataHelper.updateDeviceClientDetails(deviceDetails);
        } else {
            deviceDataHelper.insertIntoDeviceClientDetails(deviceDetails);
        }

        return deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceRelationship.getId());
    }

    /**
     * Update or Insert device
     */
    private DeviceClientRelationship insertDeviceClientRelationShip(DeviceClientRelationship deviceRelationship) {
        // Upserts the relationship keyed by Constants.USER_ID and the device id, always marked
        // trusted, and returns the row as re-read from the database. udid is null when no monitor
        // address is saved.
        if (null == deviceRelationship) {
            deviceRelationship = new DeviceClientRelationship();
        }

        deviceRelationship.setDeviceId(device.getDeviceId());
        deviceRelationship.setDeviceName(device.getDeviceName());
        deviceRelationship.setTrusted(true);
        deviceRelationship.setUserId(Constants.USER_ID);
        // BleApi.onBpDeviceConnected keeps the connected monitor's address under this key.
        deviceRelationship.setUdid(getSharedPreferences("ConnectionPreferences", MODE_PRIVATE).getString("LastConnectedDeviceMacBP", null));

        DeviceClientRelationship relationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());
        // Any existing row, whatever its id, leads to an update. The details method, by contrast,
        // also requires an id above 0.
        if (relationship == null) {
            deviceDataHelper.insertIntoDeviceClientRelationship(deviceRelationship);
        } else {
            deviceDataHelper.updateDeviceClientRelationship(deviceRelationship);
        }

        return deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());
    }

    /**
     * Show progress dialog to SBM67 and SBM69
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            // The same field is reused on later calls, so a bond event followed by onResume works
            // on one dialog object.
            progressDialog = GIFHorizontalProgressDialog.getInstance();
        }

        // Not cancelable and, with the onBackPressed guard, the user cannot leave until a
        // disconnect handler or onPause dismisses it.
        progressDialog.setMessage(getString(R.string.SFT76Instruction_info_transferData));
        progressDialog.setCancelable(false);

        // Skips showing when the fragment is already added, visible or flagged as showing, so two
        // callers do not add it twice.
        if (!(progressDialog.isAdded() || progressDialog.isVisible() || GIFHorizontalProgressDialog.isShowing)) {
            progressDialog.show(getFragmentManager(), TAG);
        }
    }

    /**
     * After actual data transfer done event is subscribed from this handler to perform after data transfer completion specific actions
     *
     * @param sbm67DeviceDisconnected disconnect event
     */
    @Subscribe
    public void onSBM67DataTransferFinish(SBM67DeviceDisconnected sbm67DeviceDisconnected) {
        // The dialog is dismissed for every model. An SBM69 then does nothing more here, because
        // its flow continues through the measurement event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();

                if(!device.getDeviceName().equalsIgnoreCase("SBM69")){
                    // Only the connect flow leaves for the overview, and only when the
                    // transfer-completed flag is set. Scanning is restarted in both cases while
                    // mBleApi exists.
                    if (from != 1) {
                        if (BleConstants.isBloodPressureDataTransferCompletedAndDisConnect) {
                            navigateToBloodPressure();
                        }
                    }

                    if (mBleApi != null) {
                        mBleApi.startScanning();
                    }
                }
            }
        });
    }

    /**
     * After actual data transfer done event is subscribed from this handler to perform after data transfer completion specific actions
     *
     * @param sbm37DeviceDisconnected disconnect event
     */
    @Subscribe
    public void onSBM37DataTransferFinish(SBM37DeviceDisconnected sbm37DeviceDisconnected) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });

        // This runs on the posting thread, outside the Runnable, so scanning can restart before
        // the dialog is actually dismissed.
        initialiseBleInstance();
    }

    /**
     * Subscribing to get SBM69 measurement readings
     *
     * @param sbm69MeasurementInsert measurement event
     */
    @Subscribe
    public void onBpMeasurementInsertSBM69(final BpMeasurementInsertSBM69 sbm69MeasurementInsert) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sbm69MeasurementInsert != null) {
                    // The measurement list is handed on unchanged together with this screen's
                    // "From" and device.
                    navigateToUserSelectionScreen(sbm69MeasurementInsert.getMeasurements());
                }
            }
        });
    }

    /**
     * This function will be called when user manually off the Bluetooth from setting.
     *
     * @param intent received broadcast
     * @param isBleOff true when Bluetooth was switched off
     */
    @Override
    protected void handleBleDeviceDisconnectVariable(Intent intent, boolean isBleOff) {
        if (null == intent)
            return;

        final String action = intent.getAction();
        // Only an adapter state change to STATE_OFF closes the screen. A missing EXTRA_STATE reads
        // as -1 and is ignored, as are all other actions.
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
            closeActivityForSBM76(TAG, true);
        }
    }

    /**
     * For dismissing Progress dialog
     */
    private void dismissProgressDialog() {
        // A just-shown dialog is dismissed too. The field is then cleared so back presses work
        // again.
        GIFHorizontalProgressDialog gifProgressDialog = progressDialog;
        if (gifProgressDialog != null) {
            gifProgressDialog.dismissEvenIfPending(getFragmentManager());
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If a transfer finished and the monitor disconnected while the screen was paused, the
        // connect flow leaves directly. Otherwise a still-connected monitor gets back the dialog
        // that onPause dismissed.
        if (from != 1 && BleConstants.isBloodPressureDataTransferCompletedAndDisConnect) {
            navigateToBloodPressure();
        } else {
            if (BleConstants.mIsBPDeviceConnected) {
                showProgressDialog();
            }
        }

        /*Keep the SBM69 configuration trusted while the SBM69 flow is running.*/
        if (device != null) {
            if ("SBM69".equalsIgnoreCase(device.getDeviceName())) {
                if (Constants.SBM69DeviceConfiguration != null) {
                    Constants.SBM69DeviceConfiguration.setTrusted(true);
                }
            }
        }
        // Scanning starts before registration, and the registration is paired with the unregister
        // in onPause.
        initialiseBleInstance();
        BleApi.getNotificationInstance().register(this);
    }

    @Override
    protected void onPause() {
        // Dismissing here leaves no dialog fragment behind while paused. Unregistering stops
        // events until the next onResume.
        dismissProgressDialog();
        BleApi.getNotificationInstance().unregister(this);
        super.onPause();
    }

    /**
     * Closes the device information screen, sets the static flags read after startActivity, closes
     * this screen, and then posts an overview update on the same bus this activity listens on.
     */
    private void navigateToBloodPressure() {

        /*Close DeviceInfoScreen Activity before opening the overview*/
        ApplicationMgmt.closeDeviceInfoScreenActivity();

        Intent intent = new Intent(SBM6xDeviceConnect.this, TabbedActivity.class);
        // this flag is for activity is from other activity and not from splashscreen
        TabbedActivity.isFromOtherActivity = true;
        // Set before startActivity so the values are already in place when TabbedActivity starts.
        Constants.defaultOverviewScreen = 1;
        Constants.isGotoBloodPressure = true;
        startActivity(intent);
        closeActivityForSBM76(TAG, false);

        // The update event is marked as temperature data updated.
        OverviewDataUpdateEvent overviewUpdateEvent = new OverviewDataUpdateEvent();
        overviewUpdateEvent.setTemperatureDataUpdated(true);
        BleApi.getNotificationInstance().post(overviewUpdateEvent);
    }

    /**
     * To navigate to next screen for SBM69
     * @param measurements received SBM69 measurements
     */
    private void navigateToUserSelectionScreen(final ArrayList<BloodPressureMeasurement> measurements) {
        // The new screen gets the same "From" and device. This screen is not closed, so it stays
        // behind SBM6xSelectUser.
        Intent bpDeviceMeasurementIntent = new Intent(SBM6xDeviceConnect.this, SBM6xSelectUser.class);
        // fill SBM69 Measurement Detail
        bpDeviceMeasurementIntent.putExtra("sbm69_measurements", measurements);
        bpDeviceMeasurementIntent.putExtra("From", from);
        bpDeviceMeasurementIntent.putExtra("device", device);
        startActivity(bpDeviceMeasurementIntent);
    }

    @Override
    public void onBackPressed() {
       /* To prevent back key press when user is on progress bar.*/
        if (progressDialog == null) {

            //Untrust an SBM69 configuration that has not been stored yet
            if (Constants.SBM69DeviceConfiguration != null) {
                // Only a relationship that was never stored, with id 0, loses its trust. Stored
                // ones stay trusted.
                if (Constants.SBM69DeviceConfiguration.getId() == 0) {
                    Constants.SBM69DeviceConfiguration.setTrusted(false);
                }
            }
            super.onBackPressed();
        }
    }


}
