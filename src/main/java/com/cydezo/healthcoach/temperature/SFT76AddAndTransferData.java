/*
 * Runs the screen shown while an SFT76 thermometer is paired and sends its data, reacting to
 * Bluetooth events posted on an Otto bus. onCreate makes sure the shared
 * Constants.SFT76DeviceConfiguration exists and marks it trusted, remembering whether it was
 * trusted before, then starts BLE scanning. A bond event stores the device relationship in the
 * local database and shows a progress dialog. A later disconnect either opens the temperature
 * overview in TabbedActivity or starts scanning again. The activity subscribes in onResume and
 * unsubscribes in onPause, pressing back drops the trusted mark when nothing was saved, and
 * Bluetooth being switched off closes the screen.
 */
package com.cydezo.healthcoach.temperature;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.events.TemperatureDeviceBonded;
import com.dalnenor.bleapi.events.TemperatureDeviceConnected;
import com.dalnenor.bleapi.events.TemperatureDeviceDisconnected;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.squareup.otto.Subscribe;

public class SFT76AddAndTransferData extends BaseActivity {

    private String TAG = SFT76AddAndTransferData.class.getSimpleName();
    /**
     * One above the activation screen's id; passed to ApplicationMgmt as the tracked screen name.
     */
    public static final int TAG_ID = SFT76BluetoothActivation.TAG_ID + 1;
    private Logger log = LoggerFactory
            .getLogger(SFT76AddAndTransferData.class);

    private int from = 0;
    /**
     * Created only when the launching intent carries extras, and onBackPressed and
     * addDeviceToSettings both call it, so they rely on the screen being started with extras.
     */
    private DeviceDataHelper deviceDataHelper = null;
    private BleApi mBleApi = null;
    private GIFHorizontalProgressDialog progressDialog = null;
    /**
     * Set by the bond event; a disconnect uses it to decide between leaving for the overview and
     * rescanning.
     */
    boolean isBonded = false;
    boolean isDataTransferFinish = false;
    /**
     * The trusted state the shared configuration had before initVariable forced it to true;
     * addDeviceToSettings uses it to choose between update and insert.
     */
    boolean isConfigurationTrusted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.sft76_add_and_transfer);
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white,
                R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
                com.obbetia.connect.healthmanager.core.R.color.white, R.string.Settings_Device_SFT76, true, true,
                false);
        ApplicationMgmt.setSFT76AddAndTransferDataScreen(this);
        initVariable();
    }

    private void initVariable() {
        isBonded = false;
        if (Constants.SFT76DeviceConfiguration == null)
            Constants.SFT76DeviceConfiguration = new DeviceClientRelationship();
        Constants.currentSFT76User = new DeviceClientDetails();

        // The old trusted value has to be read before the forced setTrusted(true) below, or the
        // update branch in addDeviceToSettings could never be chosen.
        isConfigurationTrusted = Constants.SFT76DeviceConfiguration.isTrusted();
        if (!Constants.SFT76DeviceConfiguration.isTrusted())
            Constants.SFT76DeviceConfiguration.setTrusted(true);

        // Called again from onResume; the BleApi instance is fetched once and kept, while scanning
        // is started on every call.
        initialiseBleInstance();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            from = bundle.getInt("From");
            deviceDataHelper = new DeviceDataHelper(this);
        }

    }

    @Override
    protected void handleBleDeviceDisconnectVariable(Intent intent, boolean isBleOff) {
        if (intent != null) {
            // Only a Bluetooth state change to STATE_OFF closes the screen; the -1 default for a
            // missing extra never equals STATE_OFF.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent
                    .getAction())) {
                final int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    closeActivityForSFT76(
                            TAG,
                            true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        DeviceClientRelationship clientRelationship = deviceDataHelper
                .getDeviceClientRelationshipForUserId(Constants.USER_ID,
                        Enumeration.HealthForYouDeviceId.SFT76.getValue());

        // With no stored relationship for this user and SFT76, the trusted mark set in
        // initVariable is undone, so leaving without bonding does not leave an unsaved
        // configuration marked trusted.
        if (clientRelationship == null) {
            if (Constants.SFT76DeviceConfiguration != null) {
                Constants.SFT76DeviceConfiguration.setTrusted(false);
            }
        }

        super.onBackPressed();
    }

    /**
     * This method is used to add the device in local database
     */
    private void addDeviceToSettings() {
        // Update SFT76 state in device relationship table.
        if (Constants.SFT76DeviceConfiguration != null
                && Constants.SFT76DeviceConfiguration.getId() > 0
                && !isConfigurationTrusted) {
            // The update branch runs only for a stored record (id above 0) that was not trusted
            // when the screen opened; any other case, including a stored record that was already
            // trusted, falls to the insert branch.
            Constants.SFT76DeviceConfiguration.setTrusted(true);
            deviceDataHelper
                    .updateDeviceClientRelationship(Constants.SFT76DeviceConfiguration);
            Constants.currentSFT76User
                    .setDeviceClientRelationshipId(Constants.SFT76DeviceConfiguration
                            .getId());
        } else {
            DeviceClientRelationship deviceinfo = new DeviceClientRelationship();
            deviceinfo.setUserId(Constants.USER_ID);
            deviceinfo
                    .setDeviceId(Enumeration.HealthForYouDeviceId.SFT76.getValue());
            deviceinfo.setDeviceName("SFT76");
            deviceinfo.setTrusted(true);
            deviceinfo.setIsDeleted(false);

            deviceDataHelper.insertIntoDeviceClientRelationship(deviceinfo);

            // The row is read back after the insert so the shared configuration holds the stored
            // record, with its database id, and the temperature screens are flagged for refresh.
            DeviceClientRelationship relationship = deviceDataHelper
                    .getDeviceClientRelationshipForUserId(Constants.USER_ID,
                            Enumeration.HealthForYouDeviceId.SFT76.getValue());
            if (relationship != null) {
                Constants.SFT76DeviceConfiguration = relationship;
                Constants.isTemperatureDataFragmentUpdate = true;
                Constants.isTemperatureGraphNeedToUpdate = true;
            }

        }

        // Set in both branches.
        Constants.isBluetoothDevicesAdded = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initialiseBleInstance();
        // Registering before the checks below lets events posted after this point reach the
        // handlers; the flags are checked because events posted while the screen was paused were
        // not delivered.
        BleApi.getNotificationInstance().register(this);
        if (BleConstants.isTemperatureDataTransferCompletedAndDisConnect) {
            navigateToTemperature();
        } else if (BleConstants.mIsTemperatureDeviceConnected) {
            showProgressDialog();
        }
    }

    private void initialiseBleInstance() {
        // Without the BLE system feature nothing is started and mBleApi stays null; disabled or
        // unsupported BLE is only logged.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                if (mBleApi == null) {
                    mBleApi = BleApi.getInstance(getApplicationContext());
                }
                mBleApi.startScanning();
            } catch (BleNotEnableException e) {
                log.error("Ble feature is not enabled." + e.getMessage());
                e.printStackTrace();
            } catch (BleNotSupportedException e) {
                log.error("Ble feature is not supported." + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Subscribe
    public void onSFT76DeviceConnected(TemperatureDeviceConnected temperatureDC) {

    }

    @Subscribe
    public void onSFT76DataTransferFinish(TemperatureDeviceDisconnected temperatureDataTransFinish) {
        // Skipped once the activity is finishing or destroyed; the work runs on the UI thread
        // because it dismisses the dialog and may start an activity.
        if (!isFinishing() && !isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    // Either a bond seen by this screen or the BLE layer's completed-transfer flag
                    // leads to the overview; otherwise scanning resumes so the thermometer can be
                    // picked up again.
                    if (isBonded || BleConstants.isTemperatureDataTransferCompletedAndDisConnect) {
                        navigateToTemperature();
                    } else {
                        if (mBleApi != null)
                            mBleApi.startScanning();
                    }
                }
            });
        }
    }

    private void dismissProgressDialog() {
        if (!isFinishing() && !isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A dialog that is not yet visible is dismissed too.
                    if (progressDialog != null && progressDialog.dismissEvenIfPending(getFragmentManager())) {
                        // The reference is cleared only when the dismiss call reports success, so
                        // a failed dismiss keeps the same instance for the next show or dismiss.
                        progressDialog = null;
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // Unregistering before the dialog is dismissed stops bus events from reaching the handlers
        // while the screen is paused.
        BleApi.getNotificationInstance().unregister(this);
        dismissProgressDialog();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    @Subscribe
    public void onTemperatureBonded(TemperatureDeviceBonded temperatureDeviceBonded) {
        // isBonded is set before the database work so a disconnect arriving afterwards navigates
        // instead of rescanning.
        isBonded = true;
        addDeviceToSettings();
        showProgressDialog();
    }

    private void showProgressDialog() {
        if (!isFinishing() && !isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A shared instance from getInstance is reused, and it is shown only when it
                    // is neither visible nor flagged as showing by the static isShowing, which
                    // guards against a second show.
                    if (progressDialog == null) {
                        progressDialog = GIFHorizontalProgressDialog.getInstance();
                    }
                    progressDialog.setMessage(getString(R.string.SFT76Instruction_info_transferData));
                    progressDialog.setCancelable(false);
                    if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing)
                        progressDialog.show(getFragmentManager(), TAG);
                }
            });
        }
    }

    private void navigateToTemperature() {
        // The static flags are set before startActivity, so TabbedActivity can read them when it
        // starts; this screen is then closed and an overview update event for temperature data is
        // posted on the bus.
        ApplicationMgmt.closeDeviceInfoScreenActivity();
        Intent intent = new Intent(SFT76AddAndTransferData.this,
                TabbedActivity.class);
        TabbedActivity.isFromOtherActivity = true;
        Constants.defaultOverviewScreen = 1;
        Constants.isGotoTemperature = true;
        startActivity(intent);
        closeActivityForSFT76(TAG, false);
        OverviewDataUpdateEvent updateEvent = new OverviewDataUpdateEvent();
        updateEvent.setTemperatureDataUpdated(true);
        BleApi.getNotificationInstance().post(updateEvent);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() on every finish of this screen, including the close after
        // navigation.
        Constants.IS_NEW_TASK = true;
    }

}
