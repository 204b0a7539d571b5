/*
 * Shows the settings screen for the paired temperature device, with rows that open the Bluetooth
 * activation screen and the device information screen and a button that removes the device.
 * onCreate finds the views, reads the "From" code and the Device from the launching intent, and
 * then attaches this activity as the click listener for all three controls. Removal works on the
 * shared Constants.SFT81DeviceConfiguration object, not on the Device from the intent. It saves
 * the change through DeviceDataHelper, wipes the stored last-connection preferences and leaves the
 * screen. The screen also closes itself when the Bluetooth adapter reports that it has switched
 * off.
 */
package com.cydezo.healthcoach.temperature;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.more.DeviceInformationActivity;
import com.cydezo.healthcoach.widget.cs_button.HFButtonRobotoMedium;
import com.cydezo.util.BaseActivity;

public class SFT81RemoveDeviceSetting extends BaseActivity implements View.OnClickListener {

    private String TAG = SFT81RemoveDeviceSetting.class.getSimpleName();
    private Logger log = LoggerFactory.getLogger(SFT81RemoveDeviceSetting.class);

    /**
     * Screen id passed to ApplicationMgmt.setTrackerScreenName in onCreate, defined relative to
     * SFT81AddAndTransferData.TAG_ID.
     */
    public static final int TAG_ID = SFT81AddAndTransferData.TAG_ID + 1;
    /**
     * Origin code read from the "From" extra and forwarded to the Bluetooth activation screen;
     * openDeviceInfoScreen overwrites it with 1.
     */
    private int from = 0;
    private DeviceDataHelper deviceDataHelper = null;
    private Device device;
    private SharedPreferences sharedPreferences;

    /* Views */
    private HFButtonRobotoMedium  btnRemoveDevice;
    private RelativeLayout rvBluetoothActivate;
    private RelativeLayout rvDeviceInfoTemperature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.sft76_remove_device_setting);
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack,R.color.toolbar_title_color,com.obbetia.connect.healthmanager.core.R.color.white, R.string.Settings_Device_SFT81, true, true, false);
        // initView must run before setListener, because the listeners are attached to the views it
        // looks up.
        initView();

        // Hands this instance to ApplicationMgmt before the intent extras are read.
        ApplicationMgmt.setSFT81RemoveDeviceSettingsScreen(this);
        initVariable();
        setListener();
    }

    private void setListener() {
        rvBluetoothActivate.setOnClickListener(this);
        btnRemoveDevice.setOnClickListener(this);
        rvDeviceInfoTemperature.setOnClickListener(this);
    }

    private void initVariable() {
        Bundle extras = getIntent().getExtras();

        // Without extras, from stays 0 and device stays null.
        if (extras != null) {
            from = extras.getInt("From");
            device = (Device) extras.getSerializable("device");
        }
        deviceDataHelper = new DeviceDataHelper(this);

        // Holds the last connected temperature device's name and MAC, which clearPreferences
        // removes when the device is removed.
        sharedPreferences = getSharedPreferences("ConnectionPreferences", MODE_PRIVATE);
    }

    private void initView() {
        rvBluetoothActivate = findViewById(R.id.rvBluetoothActivate);
        btnRemoveDevice = findViewById(R.id.btnRemoveDevice);
        rvDeviceInfoTemperature = findViewById(R.id.rvDeviceInfoTemperature);
        rvDeviceInfoTemperature.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; clicks from any other view are ignored.
        if (view.getId() == R.id.rvBluetoothActivate) {
            openBluetoothActivateScreen();
        } else if (view.getId() == R.id.btnRemoveDevice) {
            removeSelectedDeviceFromList();
        } else if (view.getId() == R.id.rvDeviceInfoTemperature) {
            openDeviceInfoScreen();
        }
    }

    @Override
    protected void handleBleDeviceDisconnectVariable(Intent intent, boolean isBleOff) {
        // Only a state change to STATE_OFF closes the screen; a missing EXTRA_STATE falls back to
        // -1, which matches no adapter state, and other states such as turning on leave the screen
        // open.
        if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            int currentstate = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (currentstate == BluetoothAdapter.STATE_OFF) {
                closeActivityForSFT81(TAG, true);
            }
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
     * Does nothing unless the global configuration exists and is trusted, so an untrusted device
     * stays listed and the screen stays open.
     */
    private void removeSelectedDeviceFromList() {
        /* no device available */
        if (Constants.SFT81DeviceConfiguration == null) {
            return;
        }

        if (Constants.SFT81DeviceConfiguration.isTrusted()) {
            /* device is trusted. so mark it for untrust */
            Constants.SFT81DeviceConfiguration.setTrusted(false);
            Constants.SFT81DeviceConfiguration.setIsDeleted(true);
            // The database update must happen before the global reference is cleared at the end,
            // since it writes the trusted=false and deleted=true flags from that object.
            deviceDataHelper.updateDeviceClientRelationship(Constants.SFT81DeviceConfiguration);

            clearPreferences();

            /* set "isGotoTemperature" */
            Constants.isGotoTemperature = false;

            Constants.SFT81DeviceConfiguration = null;

            onBackPressed();
        }
    }

    private void clearPreferences() {
        if(sharedPreferences != null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Putting null for a key removes it, so both entries disappear; apply() commits in the
            // background.
            editor.putString("pref_last_connected_device_name_temperature", null);
            editor.putString("pref_last_connected_device_mac_temperature", null);
            editor.apply();
        }
    }

    private void openBluetoothActivateScreen() {
        Intent sft81BluetoothActivation = new Intent(this, SFT81BluetoothActivation.class);
        sft81BluetoothActivation.putExtra("From", from);
        startActivity(sft81BluetoothActivation);
    }

    private void openDeviceInfoScreen() {
        // The field stays 1 after this, so a later tap on the Bluetooth row also forwards 1.
        from = 1;
        Intent sas80DeviceInfo = new Intent(this, DeviceInformationActivity.class);
        sas80DeviceInfo.putExtra("From", from);
        // device is null when the screen was started without extras.
        sas80DeviceInfo.putExtra("device", device);
        startActivity(sas80DeviceInfo);
    }
}
