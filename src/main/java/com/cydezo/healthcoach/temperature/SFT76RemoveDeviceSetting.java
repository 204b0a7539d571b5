/*
 * Shows the settings screen for the paired SFT76 thermometer, where the user can remove the device
 * or open the Bluetooth activation screen. onCreate sets up the toolbar, reads the "From" extra,
 * creates the data helper and preference store, looks up the views, registers the screen with
 * ApplicationMgmt and then attaches the click listener. Removal works on the shared static
 * Constants.SFT76DeviceConfiguration. It marks the stored relationship untrusted and deleted,
 * clears the last connected temperature device from preferences, resets the static state and goes
 * back. Bluetooth being switched off closes the screen.
 */
package com.cydezo.healthcoach.temperature;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.widget.cs_button.HFButtonRobotoMedium;
import com.cydezo.util.BaseActivity;

public class SFT76RemoveDeviceSetting extends BaseActivity implements View.OnClickListener{
    private String TAG = SFT76RemoveDeviceSetting.class.getSimpleName();
    private Logger log = LoggerFactory.getLogger(SFT76RemoveDeviceSetting.class);

    /**
     * Tracker screen id, one above SFT76AddAndTransferData's id, reported to ApplicationMgmt in
     * onCreate.
     */
    public static final int TAG_ID = SFT76AddAndTransferData.TAG_ID +1;
    /**
     * Value of the "From" extra, passed on unchanged to the activation screen; it stays 0 when the
     * intent has no extras.
     */
    private int from = 0;
    private ImageView ivSelectedDevice;
    private RelativeLayout rvDeviceInfoTemperature,rvBluetoothActivate;
    private DeviceDataHelper deviceDataHelper = null;
    private HFButtonRobotoMedium btnRemoveDevice;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.sft76_remove_device_setting);
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack,
                R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white,
                R.string.Settings_Device_SFT76, true, true, false);
        initVariable();
        initView();
        ApplicationMgmt.setSFT76RemoveDeviceSettingsScreen(this);
        // Listeners are attached only after initView, because they are set on views that initView
        // looks up.
        setListener();
        ivSelectedDevice.setImageDrawable(getResources().getDrawable(R.drawable.new_frame_sft76));
    }

    private void setListener() {
        rvBluetoothActivate.setOnClickListener(this);
        btnRemoveDevice.setOnClickListener(this);
    }

    private void initVariable() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from = extras.getInt("From");
        }
        deviceDataHelper = new DeviceDataHelper(this);
        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
    }

    private void initView(){
        rvBluetoothActivate = (RelativeLayout) findViewById(R.id.rvBluetoothActivate);
        rvDeviceInfoTemperature = (RelativeLayout)findViewById(R.id.rvDeviceInfoTemperature);
        btnRemoveDevice = (HFButtonRobotoMedium)findViewById(R.id.btnRemoveDevice);
        // The device info panel is hidden on this screen.
        rvDeviceInfoTemperature.setVisibility(View.GONE);
        ivSelectedDevice = (ImageView)findViewById(R.id.ivSelectedDevice);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rvBluetoothActivate){
            openBluetoothActivateScreen();
        }else if (v.getId() == R.id.btnRemoveDevice){
            removeSelectedDeviceFromList();
        }
    }

    @Override
    protected void handleBleDeviceDisconnectVariable(Intent mIntent, boolean isBleOff) {
        if (mIntent != null) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(mIntent.getAction())) {
                final int state = mIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // Only a final STATE_OFF closes the screen. A missing extra reads as -1 and
                // matches no state, so it is ignored.
                if (state == BluetoothAdapter.STATE_OFF) {
                    closeActivityForSFT76(TAG, true);
                }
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

    private void removeSelectedDeviceFromList() {
        // Only a present, trusted configuration is removed. After a removal the static reference
        // is null, so a second tap does nothing.
        if (Constants.SFT76DeviceConfiguration != null && Constants.SFT76DeviceConfiguration.isTrusted()) {
            Constants.SFT76DeviceConfiguration.setTrusted(false);
            Constants.SFT76DeviceConfiguration.setIsDeleted(true);
            // The untrusted and deleted flags are written to storage before the static reference
            // is dropped on the next lines.
            deviceDataHelper.updateDeviceClientRelationship(Constants.SFT76DeviceConfiguration);
            clearPreferences();
            Constants.isGotoTemperature = false;
            Constants.SFT76DeviceConfiguration = null;
            onBackPressed();
        }
    }

    private void clearPreferences(){
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            // Putting a null string removes the key, so the last connected temperature device name
            // and MAC are forgotten.
            editor.putString("pref_last_connected_device_name_temperature", null);
            editor.putString("pref_last_connected_device_mac_temperature", null);
            // apply writes the removal in the background without blocking the click handler.
            editor.apply();
        }
    }

    private void openBluetoothActivateScreen() {
        Intent intent = new Intent(this, SFT76BluetoothActivation.class);
        // Forwards the caller id received in the "From" extra.
        intent.putExtra("From", from);
        startActivity(intent);
    }
}
