/*
 * Shows the settings screen for a paired SBM67, SBM68 or SBM69 monitor given in the intent's
 * "device" extra, and loads its stored relationship and user details into the shared fields in
 * Constants. Each row opens the Bluetooth activation, user selection, sync or device information
 * screen with "From" set to 1 and the same device, and the device information row is shown only
 * for models other than SBM67 and SBM68. The remove button marks a trusted relationship and its
 * user details as untrusted and deleted in the database, clears the last-connected monitor
 * preferences and then leaves the screen. Turning Bluetooth off closes the screen.
 */
package com.cydezo.healthcoach.bloodpressuredevice;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.more.DeviceInformationActivity;
import com.cydezo.healthcoach.widget.cs_button.HFButtonRobotoMedium;
import com.cydezo.util.BaseActivity;

public class SBM6xRemoveDeviceSetting extends BaseActivity implements View.OnClickListener {

    /**
     * One above SBM6xDeviceConnect.TAG_ID; reported to the tracker in onCreate.
     */
    public static final int TAG_ID = SBM6xDeviceConnect.TAG_ID + 1;

    private String TAG = SBM6xRemoveDeviceSetting.class.getSimpleName();
    private Logger log = LoggerFactory.getLogger(SBM6xRemoveDeviceSetting.class);

    private Device device;
    /**
     * Read from the extras, then overwritten with 1 by openNextActivityScreen before any row opens
     * another screen.
     */
    private int from = 0;
    private DeviceDataHelper deviceDataHelper = null;
    private RelativeLayout rvBluetoothActivate, rvSelectUser, rvDeviceInfo, rvSync;
    private ImageView ivSelectedDevice;
    private HFButtonRobotoMedium btnRemoveDevice;
    /**
     * The same "ConnectionPreferences" file from which SBM6xDeviceConnect reads the monitor
     * address when it stores a relationship.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.sbm6x_remove_device_setting);
        // Views come first because initVariable writes into them. Listeners are attached last,
        // after the device is known.
        initView();
        ApplicationMgmt.setSBM6xRemoveDeviceSetting(this);
        initVariable();
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white, device == null ? " " : device.getDeviceName(), true, true, false);
        setListener();
    }

    /**
     * For activity level listener
     */
    private void setListener() {
        rvBluetoothActivate.setOnClickListener(this);
        btnRemoveDevice.setOnClickListener(this);
        rvSelectUser.setOnClickListener(this);
        rvSync.setOnClickListener(this);
        rvDeviceInfo.setOnClickListener(this);
    }

    /**
     * For all global variable and certain activity level variable initialisation
     */
    private void initVariable() {
        // Hidden by default; only the branch for models other than SBM67 and SBM68 shows it again.
        rvDeviceInfo.setVisibility(View.GONE);
        deviceDataHelper = new DeviceDataHelper(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getInt("From");
            device = (Device) bundle.getSerializable("device");
        }

        if (device != null) {
            // SBM67 and SBM68 get their own frames, and any other name gets the SBM69 frame.
            ivSelectedDevice.setImageDrawable(getResources().getDrawable(device.getDeviceName().equalsIgnoreCase("SBM67") ? R.drawable.sbm67_new_frame : device.getDeviceName().equalsIgnoreCase("SBM68") ? R.drawable.sbm68_new_frame : R.drawable.sbm69_new_frame));
        }

        sharedPreferences = getSharedPreferences("ConnectionPreferences", MODE_PRIVATE);

        if (device != null) {
            if (device.getDeviceName().equalsIgnoreCase("SBM67")) {
                // Relies on a stored relationship for Constants.USER_ID and this device, because
                // its id selects the user details that are loaded next.
                Constants.SBM67DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());
                Constants.currentSBM67User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBM67DeviceConfiguration.getId());
            } else if (device.getDeviceName().equalsIgnoreCase("SBM68")) {
                Constants.SBM68DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());
                Constants.currentSBM68User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBM68DeviceConfiguration.getId());
            } else {
                Constants.SBM69DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId());
                Constants.currentSBM69User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBM69DeviceConfiguration.getId());

                rvDeviceInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * It will initialise all views for activity
     */
    private void initView() {
        rvBluetoothActivate = (RelativeLayout) findViewById(R.id.rvBluetoothActivate);
        btnRemoveDevice = (HFButtonRobotoMedium) findViewById(R.id.btnRemoveDevice);
        ivSelectedDevice = (ImageView) findViewById(R.id.ivSelectedDevice);
        rvSelectUser = (RelativeLayout) findViewById(R.id.rvSelectUser);
        rvSync = (RelativeLayout) findViewById(R.id.rvSync);
        rvDeviceInfo = (RelativeLayout) findViewById(R.id.rvDeviceInfo);
    }

    /**
     * To open new activity for selection
     *
     * @param clazz activity to open
     */
    private void openNextActivityScreen(Class clazz) {
        // The field itself changes to 1, so every screen opened from here runs its sync flow; in
        // SBM6xDeviceConnect that means the sync animation and texts.
        from = 1;
        Intent intent = new Intent(SBM6xRemoveDeviceSetting.this, clazz);
        intent.putExtra("From", from);
        intent.putExtra("device", device);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rvBluetoothActivate:
                openNextActivityScreen(SBM6xBluetoothActivation.class);
                break;

            case R.id.btnRemoveDevice:
                if (device.getDeviceName().equalsIgnoreCase("SBM67")) {
                    // The returned relationship is written back into the matching Constants field,
                    // whether it changed or not.
                    Constants.SBM67DeviceConfiguration = removeSelectedDeviceFromList(Constants.SBM67DeviceConfiguration, Constants.currentSBM67User);
                } else if (device.getDeviceName().equalsIgnoreCase("SBM68")) {
                    Constants.SBM68DeviceConfiguration = removeSelectedDeviceFromList(Constants.SBM68DeviceConfiguration, Constants.currentSBM68User);
                } else {
                    Constants.SBM69DeviceConfiguration = removeSelectedDeviceFromList(Constants.SBM69DeviceConfiguration, Constants.currentSBM69User);
                }

                // The screen is left after every press, even when nothing was removed.
                onBackPressed();
                break;

            case R.id.rvSelectUser:
                openNextActivityScreen(SBM6xSelectUser.class);
                break;

            case R.id.rvSync:
                openNextActivityScreen(SBM6xDeviceConnect.class);
                break;

            case R.id.rvDeviceInfo:
                openNextActivityScreen(DeviceInformationActivity.class);
                break;
        }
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
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
            closeActivityForSBM76(TAG, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Marks the trusted device relationship and its user details as deleted
     */
    private DeviceClientRelationship removeSelectedDeviceFromList(DeviceClientRelationship deviceRelationship, DeviceClientDetails currentUser) {

        // A null or already untrusted relationship is returned untouched with no database writes.
        // A second press on the same device therefore changes nothing.
        if (null == deviceRelationship || deviceRelationship.isTrusted() == false)
            return deviceRelationship;

        deviceRelationship.setTrusted(false);
        deviceRelationship.setIsDeleted(true);
        deviceDataHelper.updateDeviceClientRelationship(deviceRelationship);

        // currentUser must be non-null whenever the relationship is trusted. Its uuid is reset to
        // 0 and it stays linked to the same relationship id.
        currentUser.setUuid(0L);
        currentUser.setDeleted(true);
        currentUser.setDeviceClientRelationshipId(deviceRelationship.getId());
        deviceDataHelper.updateDeviceClientDetails(currentUser);

        // Clears the saved monitor address so that a later relationship written by
        // SBM6xDeviceConnect does not pick up the removed monitor's address before a new
        // connection saves one.
        clearPreferences();

        // Resets the flag that SBM6xDeviceConnect.navigateToBloodPressure sets to true.
        Constants.isGotoBloodPressure = false;

        return deviceRelationship;
    }

    /**
     * For clearing shared preference
     */
    private void clearPreferences() {
        if (null != sharedPreferences) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // Putting null for a key removes it from the file. apply writes the change to disk
            // asynchronously.
            edit.putString("LastConnectedDeviceNameBP", null);
            edit.putString("LastConnectedDeviceMacBP", null);
            edit.apply();
        }
    }
}
