/*
 * Pairs an SFT81 thermometer and receives its data. The screen scans over BLE, waits for bond and
 * disconnect events on the BLE notification bus, saves a trusted device relationship, and shows a
 * progress dialog while data transfers. When the device disconnects after bonding, it moves on to
 * the temperature tab. State is shared through static Constants fields. initVariable marks the
 * SFT81 configuration trusted in advance and remembers the earlier flag, and onBackPressed reverts
 * that flag when nothing is stored. Events are received only between onResume, which registers on
 * the bus, and onPause, which unregisters and dismisses the dialog.
 */
package com.cydezo.healthcoach.temperature;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;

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

public class SFT81AddAndTransferData extends BaseActivity{
    private String TAG = SFT81AddAndTransferData.class.getSimpleName();
    private Logger log = LoggerFactory.getLogger(SFT81AddAndTransferData.class);

    /**
     * Tracker screen id, one above SFT81BluetoothActivation's id.
     */
    public static final int TAG_ID = SFT81BluetoothActivation.TAG_ID +1;
    private int from = 0;
    private DeviceDataHelper deviceDataHelper = null;
    private BleApi mBleApi = null;
    private GIFHorizontalProgressDialog progressDialog = null;
    private ImageView ivDevice;
    /**
     * Set by the bond event. When the device disconnects, it decides between moving on to the
     * temperature tab and scanning again.
     */
    boolean isBonded = false;
    boolean isDataTransferFinish = false;
    /**
     * Trust flag the configuration had before this screen forced it to true. addDeviceToSettings
     * uses it to choose between updating and inserting.
     */
    boolean isConfigurationTrusted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.sft76_add_and_transfer);
        displayToolbar(R.id.toolbar_sas80,
                com.obbetia.connect.healthmanager.core.R.color.white,
                R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
                com.obbetia.connect.healthmanager.core.R.color.white,
                R.string.Settings_Device_SFT81,true,true,false);
        ApplicationMgmt.setSFT81AddAndTransferDataScreen(this);
        ivDevice = (ImageView)findViewById(R.id.ivDevice);
        ivDevice.setImageResource(R.drawable.sft81_passkey_);

        initVariable();
    }

    private void initVariable() {
        isBonded = false;
        // A blank configuration is created when none exists, so the trust calls below and the
        // later saves always have an object to work on.
        if(Constants.SFT81DeviceConfiguration == null){
            Constants.SFT81DeviceConfiguration = new DeviceClientRelationship();
        }
        Constants.currentSFT81User = new DeviceClientDetails();
        // The original flag is read before it is forced to true. Reversing these two steps would
        // always record true.
        isConfigurationTrusted = Constants.SFT81DeviceConfiguration.isTrusted();
        if (!Constants.SFT81DeviceConfiguration.isTrusted()) {
            Constants.SFT81DeviceConfiguration.setTrusted(true);
        }
        // Scanning starts here and again in onResume. The BleApi instance itself is fetched only
        // once.
        initialiseBleInstance();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from = extras.getInt("From");
            deviceDataHelper = new DeviceDataHelper(this);
        }
    }

    @Override
    protected void handleBleDeviceDisconnectVariable(Intent mIntent, boolean isBleOff) {
        if (mIntent != null) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(mIntent.getAction())) {
                final int state = mIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    closeActivityForSFT81(TAG, true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving before any relationship is stored for this user and SFT81 undoes the trust flag
        // set in initVariable.
        if (deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SFT81.getValue()) == null && Constants.SFT81DeviceConfiguration != null) {
            Constants.SFT81DeviceConfiguration.setTrusted(false);
        }
        super.onBackPressed();
    }

    private void addDeviceToSettings() {
        // A stored row (id > 0) that was untrusted on entry is updated in place, for example id 5
        // with the flag false. Any other case inserts a new trusted row, for example a fresh
        // configuration with id 0.
        if (Constants.SFT81DeviceConfiguration != null && Constants.SFT81DeviceConfiguration.getId() > 0 && !isConfigurationTrusted) {
            Constants.SFT81DeviceConfiguration.setTrusted(true);
            deviceDataHelper.updateDeviceClientRelationship(Constants.SFT81DeviceConfiguration);
            // Links the current SFT81 user details to the updated relationship id.
            Constants.currentSFT81User.setDeviceClientRelationshipId(Constants.SFT81DeviceConfiguration.getId());
        } else {
            DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
            deviceClientRelationship.setUserId(Constants.USER_ID);
            deviceClientRelationship.setDeviceId(Enumeration.HealthForYouDeviceId.SFT81.getValue());
            deviceClientRelationship.setDeviceName("SFT81");
            deviceClientRelationship.setTrusted(true);
            deviceClientRelationship.setIsDeleted(false);
            deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);
            // The inserted row is read back, so the static configuration holds the stored record
            // with its id.
            DeviceClientRelationship deviceClientRelationship2 = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SFT81.getValue());
            if (deviceClientRelationship2 != null) {
                Constants.SFT81DeviceConfiguration = deviceClientRelationship2;
                // These flags tell the temperature views that they must refresh.
                Constants.isTemperatureDataFragmentUpdate = true;
                Constants.isTemperatureGraphNeedToUpdate = true;
            }
        }
        Constants.isBluetoothDevicesAdded = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initialiseBleInstance();
        BleApi.getNotificationInstance().register(this);
        // A transfer that finished and disconnected while the screen was paused goes straight on.
        // A device that is still connected brings the transfer dialog back.
        if (BleConstants.isTemperatureDataTransferCompletedAndDisConnect) {
            navigateToTemperature();
        }else if (BleConstants.mIsTemperatureDeviceConnected) {
            showProgressDialog();
        }
    }

    private void initialiseBleInstance() {
        // Only devices with the BLE feature scan. A disabled or unsupported adapter is only
        // logged, and no scan runs.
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
    public void onSFT81DeviceConnected(TemperatureDeviceConnected connected) {
    }

    @Subscribe
    public void onSFT81DataTransferFinish(TemperatureDeviceDisconnected connected) {
        // Events can arrive while the activity is closing, so UI work happens only on a live
        // activity and on the UI thread.
        if (!SFT81AddAndTransferData.this.isFinishing() && !SFT81AddAndTransferData.this.isDestroyed()) {
            SFT81AddAndTransferData.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    // A disconnect after bonding, or once the transfer is marked complete, means
                    // the data arrived. A disconnect before bonding restarts the scan instead.
                    if (isBonded || BleConstants.isTemperatureDataTransferCompletedAndDisConnect) {
                        navigateToTemperature();
                    } else {
                        if (mBleApi != null) {
                            mBleApi.startScanning();
                        }
                    }
                }
            });
        }
    }

    private void dismissProgressDialog() {
        if (!SFT81AddAndTransferData.this.isFinishing() && !SFT81AddAndTransferData.this.isDestroyed()) {
            SFT81AddAndTransferData.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A dialog that is not yet visible is dismissed too.
                    if (progressDialog != null && progressDialog.dismissEvenIfPending(getFragmentManager())) {
                        // The reference is cleared only when dismissal succeeds, so a failed
                        // dismiss keeps the same dialog for the next call.
                        progressDialog = null;
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // Unregistering first stops bus events from reaching a paused screen.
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
    public void onTemperatureBonded(TemperatureDeviceBonded connected) {
        // The order matters: isBonded is set first, so a later disconnect is treated as a finished
        // transfer. The device is then saved before the dialog appears.
        isBonded = true;
        addDeviceToSettings();
        showProgressDialog();
    }

    private void showProgressDialog() {
        if (!SFT81AddAndTransferData.this.isFinishing() && !SFT81AddAndTransferData.this.isDestroyed()) {
            SFT81AddAndTransferData.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The existing dialog is reused. The static isShowing check keeps a second
                    // copy from appearing on top of it.
                    if (progressDialog == null) {
                        progressDialog = GIFHorizontalProgressDialog.getInstance();
                    }
                    progressDialog.setMessage(getString(R.string.SFT76Instruction_info_transferData));
                    progressDialog.setCancelable(false);
                    if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
                        progressDialog.show(getFragmentManager(), TAG);
                    }
                }
            });
        }
    }

    private void navigateToTemperature() {
        ApplicationMgmt.closeDeviceInfoScreenActivity();
        Intent intent = new Intent(SFT81AddAndTransferData.this, TabbedActivity.class);
        // These static flags are set before startActivity, so the tabbed screen reads them when it
        // opens.
        TabbedActivity.isFromOtherActivity = true;
        Constants.defaultOverviewScreen = 1;
        Constants.isGotoTemperature = true;
        startActivity(intent);
        // Closes this screen with false, while the Bluetooth-off path passes true.
        closeActivityForSFT81(TAG, false);
        OverviewDataUpdateEvent overviewDataUpdateEvent = new OverviewDataUpdateEvent();
        overviewDataUpdateEvent.setTemperatureDataUpdated(true);
        // Tells listeners on the bus that new temperature data is available.
        BleApi.getNotificationInstance().post(overviewDataUpdateEvent);
    }

    @Override
    public void finish() {
        super.finish();
        // IS_NEW_TASK is set after every finish of this screen, whatever path led to it.
        Constants.IS_NEW_TASK = true;
    }
}
