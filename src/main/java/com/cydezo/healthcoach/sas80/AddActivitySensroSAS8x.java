/*
 * Shows the activation animation and instructions for the watch model named in
 * Constants.DeviceSAS, and sends the user to pairing once Bluetooth is on. onCreate reads the
 * origin and device from the extras, registers the activity and its screen id with
 * ApplicationMgmt, and checks the notification-listener setting, opening its system screen when
 * the app's package isn't listed. It then starts NotificationListener either way. onResume closes
 * the activity whenever BaseActivity.requireToShowBleDeviceDisconnectMessage is set.
 */
package com.cydezo.healthcoach.sas80;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.RequestIdentifier;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.NotificationListener;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoMedium;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoRegular;
import com.cydezo.util.BaseActivity;

import pl.droidsonroids.gif.GifImageView;

public class AddActivitySensroSAS8x extends BaseActivity implements View.OnClickListener {
    /**
     * One above the display settings screen's id; used as the tracker screen id here and set again
     * as the current id in onRestart.
     */
    public static final int TAG_ID =  SAS8xDisplaySettingsScreen.TAG_ID + 1;
    private String TAG = AddActivitySensroSAS8x.class.getSimpleName();


    private Device device;

    private HFTextviewRobotoMedium btnNext;
    private HFTextviewRobotoRegular description_sas8x;
    private GifImageView gif_sas8x;

    private Logger log = null;

    ///////////////////////////////////////////////////////////////////////
    private int from = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_sas8x);
        ApplicationMgmt.setAddActivitySensroSAS8x(this);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);

        setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        log = LoggerFactory.getLogger(AddActivitySensroSAS8x.class);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getInt("From");
            device = (Device) bundle.getSerializable("device");
        }

        gif_sas8x = (GifImageView) findViewById(R.id.gif_sas8x);
        btnNext = (HFTextviewRobotoMedium) findViewById(R.id.btnNext);
        description_sas8x = (HFTextviewRobotoRegular) findViewById(R.id.description_sas8x);

        // An empty Constants.DeviceSAS shows "SAS80" as the title.
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white, (TextUtils.isEmpty(Constants.DeviceSAS) ? "SAS80" : Constants.DeviceSAS), true, true, false);
        // Matching ignores case. SAS88 gets its own GIF and text; SAS80 gets the SAS80 GIF; any
        // other value, including an empty one titled SAS80 above, gets the SAS82 GIF with the
        // layout's default text.
        if ("SAS88".equalsIgnoreCase(Constants.DeviceSAS)) {
            gif_sas8x.setImageResource(R.drawable.sas88_activate_gif);
            description_sas8x.setText(R.string.sas8x_activate_activitySensorNew);
        } else
            gif_sas8x.setImageResource("SAS80".equalsIgnoreCase(Constants.DeviceSAS) ? R.drawable.icon_sas80_gif : R.drawable.icon_sas82_gif);

        //Register click events.
        btnNext.setOnClickListener(this);

        //Check Notification Listener is permitted or not.
        if (Build.VERSION.SDK_INT >= 18) {
            String APP_PKG_NAME = "com.gardedex.connect.HealthForYou";
            // This secure setting lists the enabled listener components, separated by colons; a
            // null result is treated the same as the package being absent.
            String prefString = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
            if (prefString != null) {
                if (!prefString.contains(APP_PKG_NAME)) {
                    log.debug(TAG + "onCreate : Notification Listener request : false, Request for Permission");
                    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                } else
                    log.debug(TAG + "onCreate : Notification Listener request : granted");
            } else {
                log.debug(TAG + "onCreate : Notification Listener request : false, Request for Permission");
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            }
            // The service is started whether or not listener access was granted.
            startService(new Intent(this, NotificationListener.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static in BaseActivity and is checked on every resume, including after
        // returning from pairing.
        if (BaseActivity.requireToShowBleDeviceDisconnectMessage) {
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter btAdapter = btManager.getAdapter();
                // A device with no Bluetooth adapter (null) also goes to the enable request
                // instead of to pairing.
                if (btAdapter != null && btAdapter.isEnabled()) {
                    Intent intent = new Intent(this, SAS8xPairingActivity.class);
                    intent.putExtra("device", device);
                    intent.putExtra("From", from);
                    startActivity(intent);
                } else {
                    // Records that an enable request was just made; the system dialog's result
                    // comes back under the ENABLE_BLUETOOTH request code.
                    Constants.isBluetoothOpenedRecently = true;
                    Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBTIntent, RequestIdentifier.ENABLE_BLUETOOTH);
                }

                break;
        }
    }
}
