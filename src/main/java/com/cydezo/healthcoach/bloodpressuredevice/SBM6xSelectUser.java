/*
 * Lets the user pick which of up to four user slots (toggles) a blood pressure device should use.
 * It encodes the choice as a numeric code and stores it with the device's client relationship and
 * details records. onCreate binds the views, then reads from the intent extras the device, the
 * "From" mode and, for one device name, a list of pending measurements. It loads the matching
 * configuration and user details from DeviceDataHelper into static Constants fields, and attaches
 * the listeners only after that. Toggle changes recompute the code in selectUser. Next or Back
 * then saves it and either opens the connect screen or, for the device that brought measurements,
 * stores them and opens the tabbed overview. Each shared configuration's trusted flag is cleared
 * while the screen is in front and written back in onPause.
 */
package com.cydezo.healthcoach.bloodpressuredevice;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.DeviceInformation;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.BloodPressureMeasurement;
import com.dalnenor.bleapi.BluetoothLeApi;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.bloodpressure.BleSBM67BloodPressureData;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoMedium;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoRegular;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;

import java.util.ArrayList;

public class SBM6xSelectUser extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Screen id used for tracking, set one above the Bluetooth activation screen's id.
     */
    public final static int TAG_ID = SBM6xBluetoothActivation.TAG_ID + 1;

    private HFTextviewRobotoMedium tvNext;
    ToggleButton swDevice1, swDevice2, swDevice3, swDevice4;
    private HFTextviewRobotoRegular tvBody1, tvBody2;
    private String TAG = SBM6xSelectUser.class.getSimpleName();
    private Logger log = LoggerFactory.getLogger(SBM6xSelectUser.class);
    private DeviceDataHelper deviceDataHelper;
    /**
     * Launch mode read from the "From" extra. A value of 1 means an existing selection is being
     * edited: Next is hidden, the toggles are restored and Back saves. It is 0 otherwise,
     * including when the extra is absent.
     */
    private int from = 0;
    private GIFHorizontalProgressDialog progressDialog = null;
    private Device device;
    /**
     * Trusted flags recorded by setTrustedDeviceData and written back to the shared configurations
     * in onPause. Saving sets the saved device's flag to true, so the write-back leaves that
     * configuration trusted.
     */
    private boolean isSBM67Trusted;
    private boolean isSBM68Trusted;
    private boolean isSBM69Trusted;
    /**
     * Guards setTrustedDeviceData so the record-and-clear step runs once per resume cycle; onPause
     * resets it.
     */
    private boolean isTrustRecorded = false;
    /**
     * Selection code as text: "0" means none, "99" means all four, and anything else is "10"
     * followed by the selected slot digits in ascending order. It is parsed as an int wherever it
     * is checked or saved.
     */
    private String selectUser = "0";
    /**
     * Measurements passed in the extras for the "SBM69" device and stored when Next is pressed;
     * initVariable keeps this non-null.
     */
    private ArrayList<BloodPressureMeasurement> measurements = new ArrayList<BloodPressureMeasurement>();
    private BleSBM67BloodPressureData bleBloodPressureData = null;
    private AlertDialog alertDialog = null;
    /**
     * Set only by initialiseBleInstance; navigateToBloodPressure restarts scanning only when it is
     * non-null.
     */
    private BleApi mBleApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.sbm6x_select_user);
        initView();
        // initVariable needs the views from initView, because it may hide toggles and restore
        // their checked state.
        initVariable();
        // Listeners are attached after initVariable, so setChecked calls made while restoring the
        // selection do not fire onCheckedChanged. For that reason setInitialData sets selectUser
        // itself.
        setListener();
        ApplicationMgmt.setSBM6xSelectUserScreen(this);
        // The toolbar title is the device name, or a blank when no device came in the extras. This
        // call has to follow initVariable, which reads the device.
        displayToolbar(R.id.toolbar_sas80,
                com.obbetia.connect.healthmanager.core.R.color.white,
                R.id.toolbar_title,
                R.id.ivBack,
                R.color.toolbar_title_color,
                com.obbetia.connect.healthmanager.core.R.color.white,
                device == null ? " " : device.getDeviceName(),
                true,
                true,
                false);
    }

    private void initView() {

        tvNext = (HFTextviewRobotoMedium) findViewById(R.id.tvNext);
        swDevice1 = (ToggleButton) findViewById(R.id.swDevice1);
        swDevice2 = (ToggleButton) findViewById(R.id.swDevice2);
        swDevice3 = (ToggleButton) findViewById(R.id.swDevice3);
        swDevice4 = (ToggleButton) findViewById(R.id.swDevice4);
        tvBody1 = (HFTextviewRobotoRegular) findViewById(R.id.tvBody1);
        tvBody2 = (HFTextviewRobotoRegular) findViewById(R.id.tvBody2);
    }


    private void initVariable() {
        deviceDataHelper = new DeviceDataHelper(this);
        // With no extras, from stays 0 and device stays null, so none of the configuration loading
        // below runs.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getInt("From");
            device = (Device) bundle.getSerializable("device");
            if (device != null && device.getDeviceName().equalsIgnoreCase("SBM69")) {
                // Unchecked cast of the serializable extra. A missing extra is replaced by an
                // empty list, so the later store never receives null.
                measurements = (ArrayList<BloodPressureMeasurement>) bundle.getSerializable("sbm69_measurements");
                if (measurements == null) {
                    measurements = new ArrayList<BloodPressureMeasurement>();
                }
                // Runs only for this device name, with the views already bound, and hides slots
                // based on the stored firmware version.
                setInitialUI();
            }
        }
        if (device != null) {
            if (device.getDeviceName().equalsIgnoreCase("SBM67")) {
                // Looks up this user's stored relationship to the device. The client details are
                // fetched only when that relationship has a positive id.
                Constants.SBM67DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());
                if (Constants.SBM67DeviceConfiguration != null && Constants.SBM67DeviceConfiguration.getId() > 0) {
                    Constants.currentSBM67User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBM67DeviceConfiguration.getId());
                }
                // Missing records are replaced with empty objects, so the later setters in
                // saveData and onClick do not hit null.
                if (Constants.currentSBM67User == null) {
                    Constants.currentSBM67User = new DeviceClientDetails();
                }
                if (Constants.SBM67DeviceConfiguration == null) {
                    Constants.SBM67DeviceConfiguration = new DeviceClientRelationship();
                }
                setInitialData(Constants.currentSBM67User);
            } else if (device.getDeviceName().equalsIgnoreCase("SBM68")) {
                Constants.SBM68DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());
                if (Constants.SBM68DeviceConfiguration != null && Constants.SBM68DeviceConfiguration.getId() > 0) {
                    Constants.currentSBM68User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBM68DeviceConfiguration.getId());
                }
                if (Constants.currentSBM68User == null) {
                    Constants.currentSBM68User = new DeviceClientDetails();
                }
                if (Constants.SBM68DeviceConfiguration == null) {
                    Constants.SBM68DeviceConfiguration = new DeviceClientRelationship();
                }
                setInitialData(Constants.currentSBM68User);
            } else {
                tvBody1.setText(getResources().getString(R.string.SBM6x_device_selectUserForFutureMeasurement).concat(getResources().getString(R.string.SBM6x_device_UserSelectionMsgNew)));
                tvBody2.setText(getResources().getString(R.string.SBM6x_device_UserSelectionInstruction1).concat(getResources().getString(R.string.SBM6x_device_UserSelectionInstruction2)));
                Constants.SBM69DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());
                if (Constants.SBM69DeviceConfiguration != null && Constants.SBM69DeviceConfiguration.getId() > 0) {
                    Constants.currentSBM69User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBM69DeviceConfiguration.getId());
                }
                if (Constants.currentSBM69User == null) {
                    Constants.currentSBM69User = new DeviceClientDetails();
                }
                if (Constants.SBM69DeviceConfiguration == null) {
                    Constants.SBM69DeviceConfiguration = new DeviceClientRelationship();
                }
                setInitialData(Constants.currentSBM69User);
            }
            // Records and clears the trusted flags now. The first onResume after onCreate then
            // returns early, because isTrustRecorded is already set.
            setTrustedDeviceData();
        }
        if (from == 1) {
            // When editing, Next is hidden and the selection is saved through onBackPressed
            // instead.
            tvNext.setVisibility(View.GONE);
        }
    }


    /**
     * Records each shared configuration's trusted flag in a field, then clears the flag while this
     * screen is in front. onPause writes the recorded fields back. Runs again on each onResume
     * that follows onPause.
     */
    private void setTrustedDeviceData() {
        if (isTrustRecorded) {
            return;
        }
        isTrustRecorded = true;
        if (Constants.SBM67DeviceConfiguration != null) {
            isSBM67Trusted = Constants.SBM67DeviceConfiguration.isTrusted();
            Constants.SBM67DeviceConfiguration.setTrusted(false);
        }
        if (Constants.SBM68DeviceConfiguration != null) {
            isSBM68Trusted = Constants.SBM68DeviceConfiguration.isTrusted();
            Constants.SBM68DeviceConfiguration.setTrusted(false);
        }
        if (Constants.SBM69DeviceConfiguration != null) {
            isSBM69Trusted = Constants.SBM69DeviceConfiguration.isTrusted();
            Constants.SBM69DeviceConfiguration.setTrusted(false);
        }
    }


    /**
     * Shown when no slot is chosen. The dialog cannot be cancelled, only closed with OK, and is
     * kept in alertDialog so onPause can dismiss it.
     */
    private void showSelectUserPopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.SBM6x_device_userNotes);
        builder.setMessage(getString(R.string.SBM6x_device_userNotesMsg));
        builder.setCancelable(false);
        builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alertDialog = builder.create();
        if (alertDialog != null && !alertDialog.isShowing()) {
            alertDialog.show();
        }
    }


    private void setListener() {
        swDevice1.setOnCheckedChangeListener(this);
        swDevice2.setOnCheckedChangeListener(this);
        swDevice3.setOnCheckedChangeListener(this);
        swDevice4.setOnCheckedChangeListener(this);
        tvNext.setOnClickListener(this);
    }

    // The uuid is 99 for all users, or "10" followed by the digits of each selected user.
    private void setInitialData(DeviceClientDetails details) {
        // Restores the toggles only in edit mode and only for stored details with a positive id;
        // otherwise selectUser keeps its "0" default.
        if ((details.getId() > 0) && (from == 1)) {
            if (details.getUuid() == 99) {
                swDevice1.setChecked(true);
                swDevice2.setChecked(true);
                swDevice3.setChecked(true);
                swDevice4.setChecked(true);
            } else if (details.getUuid() == 0) {
                swDevice1.setChecked(false);
                swDevice2.setChecked(false);
                swDevice3.setChecked(false);
                swDevice4.setChecked(false);
            } else if (details.getUuid() > 0) {
                String uuid = String.valueOf(details.getUuid());
                // Drops the leading "10" so only slot digits remain. For example, uuid 1024 gives
                // "24", which checks toggles 2 and 4; digits other than 1 to 4 are ignored.
                String temp = uuid.substring(2);
                int value = 0;
                for (int i = 0; i < temp.length(); i++) {
                    value = Integer.parseInt(String.valueOf(temp.charAt(i)));
                    switch (value) {
                        case 1:
                            swDevice1.setChecked(true);
                            break;
                        case 2:
                            swDevice2.setChecked(true);
                            break;
                        case 3:
                            swDevice3.setChecked(true);
                            break;
                        case 4:
                            swDevice4.setChecked(true);
                            break;
                    }
                }
            }
            // Needed because the listeners are not attached yet, so the toggle changes above do
            // not recompute selectUser.
            selectUser = String.valueOf(details.getUuid());
        }
    }


    private void initialiseBleInstance() {
        // Does nothing on hardware without BLE. If BLE is disabled or unsupported, the exception
        // is logged and scanning does not start.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                if (mBleApi == null) {
                    mBleApi = BleApi.getInstance(getApplicationContext());
                }
                mBleApi.startScanning();
            } catch (BleNotEnableException bleEnableException) {
                log.error("Ble feature is not enabled." + bleEnableException.getMessage());
                bleEnableException.printStackTrace();
            } catch (BleNotSupportedException bleNotSupported) {
                log.error("Ble feature is not supported." + bleNotSupported.getMessage());
                bleNotSupported.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNext:
                // A code of 0 means no slot is chosen, so the popup asks for one instead of moving
                // on.
                if (Integer.parseInt(selectUser) > 0) {
                    // The relationship is written before the details because the details take the
                    // relationship id read back from storage. The measurements are then stored
                    // under this device's id and the overview opens.
                    if (device.getDeviceName().equalsIgnoreCase("SBM69")) {
                        bleBloodPressureData = new BleSBM67BloodPressureData(this);
                        // Set so that the onPause write-back marks this configuration trusted.
                        isSBM69Trusted = true;
                        Constants.SBM69DeviceConfiguration = insertDeviceClientRelationShip(Constants.SBM69DeviceConfiguration);
                        Constants.currentSBM69User = insertDeviceClientDetail(Constants.currentSBM69User, Constants.SBM69DeviceConfiguration);
                        bleBloodPressureData.insertSBM67BloodPressureMeasurements(measurements, Enumeration.HealthForYouDeviceId.SBM69.getValue());
                        navigateToBloodPressure();
                    } else {
                        // Other devices update their existing records and continue to the connect
                        // screen.
                        saveData();
                        startNextActivity();
                    }
                } else {
                    showSelectUserPopUp();
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // In edit mode Back acts as save. It leaves only when a slot is chosen; otherwise it shows
        // the popup and stays on this screen.
        if (from == 1) {
            if (Integer.parseInt(selectUser) > 0) {
                saveData();
                super.onBackPressed();
            } else {
                showSelectUserPopUp();
            }
        } else {
            // Outside edit mode, configurations with id 0 are marked untrusted. For the
            // measurement device, the shared measurement list and the transfer-complete flag are
            // reset, which drops the pending readings.
            if (Constants.SBM67DeviceConfiguration != null) {
                if (Constants.SBM67DeviceConfiguration.getId() == 0) {
                    Constants.SBM67DeviceConfiguration.setTrusted(false);
                }
            }
            if (Constants.SBM69DeviceConfiguration != null) {
                if (Constants.SBM69DeviceConfiguration.getId() == 0) {
                    BluetoothLeApi.bloodPressureMeasurements.clear();
                    BleConstants.isBloodPressureDataTransferCompletedAndDisConnect = false;
                }
            }
            if (Constants.SBM68DeviceConfiguration != null) {
                if (Constants.SBM68DeviceConfiguration.getId() == 0) {
                    Constants.SBM68DeviceConfiguration.setTrusted(false);
                }
            }
            super.onBackPressed();
        }
    }


    /**
     * Picks the configuration by device name; names other than the first two fall to the last
     * branch. It sets the trusted flag both on the shared configuration and on the field onPause
     * writes back. It then stores the code as the details uuid and hands over to
     * updateDeviceClientDetail. It does nothing when device is null.
     */
    private void saveData() {
        if (device != null) {
            if (device.getDeviceName().equalsIgnoreCase("SBM67")) {
                isSBM67Trusted = true;
                Constants.SBM67DeviceConfiguration.setTrusted(true);
                Constants.currentSBM67User.setUuid(Integer.parseInt(selectUser));
                updateDeviceClientDetail(Constants.currentSBM67User, Constants.SBM67DeviceConfiguration);
            } else if (device.getDeviceName().equalsIgnoreCase("SBM68")) {
                isSBM68Trusted = true;
                Constants.SBM68DeviceConfiguration.setTrusted(true);
                Constants.currentSBM68User.setUuid(Integer.parseInt(selectUser));
                updateDeviceClientDetail(Constants.currentSBM68User, Constants.SBM68DeviceConfiguration);
            } else {
                isSBM69Trusted = true;
                Constants.SBM69DeviceConfiguration.setTrusted(true);
                Constants.currentSBM69User.setUuid(Integer.parseInt(selectUser));
                updateDeviceClientDetail(Constants.currentSBM69User, Constants.SBM69DeviceConfiguration);
            }
        }
    }

    private void updateDeviceClientDetail(DeviceClientDetails details, DeviceClientRelationship clientRelationship) {
        // Writes only when three things hold: the details already have a positive id, a slot is
        // chosen and the details carry a non-empty source. Otherwise the changes stay in the
        // shared objects only. The relationship is updated first, and its id is copied into the
        // details before they are updated.
        if ((details.getId() > 0) && (Integer.parseInt(selectUser) > 0) && (!TextUtils.isEmpty(details.getSource()))) {
            deviceDataHelper.updateDeviceClientRelationship(clientRelationship);
            details.setDeviceClientRelationshipId(clientRelationship.getId());
            deviceDataHelper.updateDeviceClientDetails(details);
        }
    }

    /**
     * Derives selectUser from the four toggles and colours Next as active when the code is
     * positive. Example: toggles 1 and 3 give "1013", all four give "99" rather than "101234", and
     * none give "0" with the inactive colours.
     */
    private void checkSelectUserAndSetBackground() {
        if (swDevice1.isChecked() && swDevice2.isChecked() && swDevice3.isChecked() && swDevice4.isChecked()) {
            selectUser = "99";
        } else if (swDevice1.isChecked() == false && swDevice2.isChecked() == false && swDevice3.isChecked() == false && swDevice4.isChecked() == false) {
            selectUser = "0";
        } else {
            getSelectedUser();
        }
        if (Integer.parseInt(selectUser) > 0) {
            tvNext.setBackgroundColor(getResources().getColor(R.color.buttonsControls_bg_active));
            tvNext.setTextColor(getResources().getColor(R.color.buttonsControls_text_active));
        } else {
            tvNext.setBackgroundColor(getResources().getColor(R.color.buttonsControls_bg_inactive));
            tvNext.setTextColor(getResources().getColor(R.color.buttonsControls_text_inactive));
        }
    }

    private void getSelectedUser() {
        // Appends the checked slot digits in the fixed order 1 to 4 after "10", so the code does
        // not depend on the order the toggles were switched. The longest result here, "10123",
        // fits in an int.
        String temp = "10";
        if (swDevice1.isChecked()) {
            temp = temp.concat("1");
        }
        if (swDevice2.isChecked()) {
            temp = temp.concat("2");
        }
        if (swDevice3.isChecked()) {
            temp = temp.concat("3");
        }
        if (swDevice4.isChecked()) {
            temp = temp.concat("4");
        }
        selectUser = temp;
    }


    @Override
    protected void handleBleDeviceDisconnectVariable(final Intent intent, boolean isBleOff) {
        // Closes this screen through closeActivityForSBM76 when Bluetooth turns off. Other state
        // changes and other actions are ignored, and a missing state extra reads as -1.
        if (intent != null) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    closeActivityForSBM76(TAG, true);
                }
            }
        }
    }

    /**
     * Dismisses the dialog only when it is visible, then clears the reference so a later call does
     * nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isVisible()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Records and clears the trusted flags again after each pause; it is a no-op when onCreate
        // already did this for the current cycle.
        setTrustedDeviceData();
    }


    @Override
    protected void onPause() {
        // Restores the flags recorded on resume before the screen leaves the front. A device saved
        // on this screen gets true instead.
        if (Constants.SBM67DeviceConfiguration != null) {
            Constants.SBM67DeviceConfiguration.setTrusted(isSBM67Trusted);
        }
        if (Constants.SBM68DeviceConfiguration != null) {
            Constants.SBM68DeviceConfiguration.setTrusted(isSBM68Trusted);
        }
        if (Constants.SBM69DeviceConfiguration != null) {
            Constants.SBM69DeviceConfiguration.setTrusted(isSBM69Trusted);
        }
        // The popup, if it is showing, is dismissed on pause.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Cleared so the next onResume records the flags again.
        isTrustRecorded = false;
        super.onPause();
    }

    private void startNextActivity() {
        // Resets from to 0 so the connect screen opens outside edit mode, and passes the same
        // device along.
        from = 0;
        Intent intent = new Intent(SBM6xSelectUser.this, SBM6xDeviceConnect.class);
        intent.putExtra("From", from);
        intent.putExtra("device", device);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // All four toggles share one handler. The new state is read back from the toggles
        // themselves rather than from the argument.
        switch (compoundButton.getId()) {
            case R.id.swDevice1:
            case R.id.swDevice2:
            case R.id.swDevice3:
            case R.id.swDevice4:
                checkSelectUserAndSetBackground();
                break;
        }
    }

    private void setInitialUI() {
        // Reads the device information kept in shared preferences for this device name and user. A
        // firmware version of exactly "1.2" after trimming hides toggles 3 and 4, leaving two
        // selectable slots.
        DeviceInformation deviceInfo = DeviceInformation.getInSharedPref(TAG + " setInitialUI", this, device.getDeviceName(), Constants.USER_ID, log);
        if (deviceInfo != null) {
            String str = deviceInfo.getFirmwareVersion();
            if ("1.2".equals(str.trim())) {
                swDevice3.setVisibility(View.GONE);
                swDevice4.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the shared flags that make the overview show and refresh blood pressure data, and posts
     * an update event. It resets the import counters, starts the tabbed screen, clears the shared
     * measurement list and closes this screen.
     */
    private void navigateToBloodPressure() {
        Constants.defaultOverviewScreen = 1;
        Constants.isGotoBloodPressure = true;
        OverviewDataUpdateEvent event = new OverviewDataUpdateEvent();
        event.setTemperatureDataUpdated(true);
        BleApi.getNotificationInstance().post(event);
        BleSBM67BloodPressureData.totalBloodPressureRecords = 0;
        BleSBM67BloodPressureData.totalBloodPressureDuplicateRecords = 0;
        BleSBM67BloodPressureData.totalBloodPressureInsertedRecords = 0;
        Constants.isBlutDruckGraphNeedToUpdate = true;
        Constants.isBlutDruckRecordAddedOrUpdated = true;
        Constants.UPDATE_BLUTDRUCK_GUAGE = true;
        BleConstants.mIsBPDeviceConnected = false;
        ApplicationMgmt.closeDeviceInfoScreenActivity();
        Intent intent = new Intent(SBM6xSelectUser.this, TabbedActivity.class);
        TabbedActivity.isFromOtherActivity = true;
        startActivity(intent);
        // Cleared only after onClick has already stored these measurements.
        BluetoothLeApi.bloodPressureMeasurements.clear();
        closeActivityForSBM76(TAG, false);
        if (mBleApi != null) {
            mBleApi.startScanning();
        }
    }

    /**
     * Fills the relationship from the current device, the user and the last connected device
     * address in the "ConnectionPreferences" preferences, which is null if none is saved. It marks
     * the relationship trusted, then inserts or updates depending on whether a record for this
     * user and device exists. It returns the record read back from storage, which carries the id
     * that insertDeviceClientDetail needs.
     */
    private DeviceClientRelationship insertDeviceClientRelationShip(DeviceClientRelationship clientRelationship) {
        if (clientRelationship == null) {
            clientRelationship = new DeviceClientRelationship();
        }
        clientRelationship.setDeviceId(device.getDeviceId());
        clientRelationship.setDeviceName(device.getDeviceName());
        clientRelationship.setTrusted(true);
        clientRelationship.setUserId(Constants.USER_ID);
        clientRelationship.setUdid(getSharedPreferences("ConnectionPreferences", MODE_PRIVATE).getString("LastConnectedDeviceMacBP", null));
        if (deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId()) == null) {
            deviceDataHelper.insertIntoDeviceClientRelationship(clientRelationship);
        } else {
            deviceDataHelper.updateDeviceClientRelationship(clientRelationship);
        }
        return deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());
    }

    /**
     * Fills the details from the selection code and the profile values in Constants, and links
     * them to the relationship id. It inserts when no details with a positive id exist for that
     * relationship, and updates otherwise. It returns the details read back, so the shared object
     * matches what was stored.
     */
    private DeviceClientDetails insertDeviceClientDetail(DeviceClientDetails clientDetails, DeviceClientRelationship clientRelationship) {
        DeviceClientDetails temp = clientDetails;
        if (temp == null) {
            temp = new DeviceClientDetails();
        }
        temp.setUuid(Integer.parseInt(selectUser));
        temp.setHeight(Constants.HeightCM);
        temp.setDob(Constants.DOB);
        temp.setGender(Constants.Gender);
        temp.setDeviceClientRelationshipId(clientRelationship.getId());
        temp.setOfflineUser(false);
        DeviceClientDetails currentDetails = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(clientRelationship.getId());
        if ((currentDetails == null) || (currentDetails.getId() <= 0)) {
            deviceDataHelper.insertIntoDeviceClientDetails(temp);
        } else {
            deviceDataHelper.updateDeviceClientDetails(temp);
        }
        return deviceDataHelper.getDeviceClientDetailsOnRelationshipId(clientRelationship.getId());
    }
}
