/*
 * Shows a device-specific animation asking the user to activate Bluetooth on an SBM device and,
 * when the device has a stored relationship with the current user, scans for it and shows a
 * transfer dialog while it is connected. initVariable reads the device and From extras.
 * setListener then chooses between a Next button and immediate scanning, and onResume restarts the
 * scan when Next is hidden. BleApi connection events for SBM67 and SBM37 show the dialog. SBM67,
 * SBM37 and temperature disconnection events dismiss it and start scanning again. Bluetooth
 * turning off closes the screen through BaseActivity.
 */
package com.cydezo.healthcoach.bloodpressuredevice;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.events.SBM37DeviceConnected;
import com.dalnenor.bleapi.events.SBM37DeviceDisconnected;
import com.dalnenor.bleapi.events.SBM67DeviceConnected;
import com.dalnenor.bleapi.events.SBM67DeviceDisconnected;
import com.dalnenor.bleapi.events.TemperatureDeviceDisconnected;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.po60.SPO55DataTransferInstruction;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoMedium;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.squareup.otto.Subscribe;

import pl.droidsonroids.gif.GifImageView;

public class SBM6xBluetoothActivation extends BaseActivity implements
        View.OnClickListener {
    private String TAG = SBM6xBluetoothActivation.class.getSimpleName();

    /**
     * Tracker screen id passed to ApplicationMgmt, defined as one past the SPO55 instruction
     * screen's id.
     */
    public final static int TAG_ID = SPO55DataTransferInstruction.TAG_ID + 1;
    private Logger log = LoggerFactory.getLogger(SBM6xBluetoothActivation.class);

    /**
     * Next button. Its visibility also records which path setListener took, because onResume only
     * rescans when it is GONE.
     */
    private HFTextviewRobotoMedium tvNext;
    private int from = 0;
    private DeviceDataHelper deviceDataHelper;
    private Device device;
    private GifImageView ivSBMDevice;
    private BleApi mBleApi;

    /**
     * The dialog is reused between shows and set back to null only when dismissEvenIfPending
     * reports success.
     */
    private GIFHorizontalProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);

        setContentView(R.layout.sbm6x_bluetooth_activation);
        // initView must run first, because initVariable sets the image on ivSBMDevice.
        initView();
        ApplicationMgmt.setSBM6xBluetoothActivationScreen(this);

        initVariable();


        // The title is the device name, or a single space when no device extra was passed.
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white,
                R.id.toolbar_title, R.id.ivBack,
                R.color.toolbar_title_color,
                com.obbetia.connect.healthmanager.core.R.color.white, device == null ? " " : device.getDeviceName(), true, true, false);

        setListener();
    }

    private void initView() {
        tvNext = (HFTextviewRobotoMedium) findViewById(R.id.tvNext);
        ivSBMDevice = (GifImageView) findViewById(R.id.ivSBMDevice);
    }

    private void initVariable() {
        deviceDataHelper = new DeviceDataHelper(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from = extras.getInt("From");
            device = (Device) extras.getSerializable("device");
        }
        if (device != null) {
            // Example: "sbm68" in any letter case picks the SBM68 animation. Any name other than
            // SBM67 or SBM68 gets the SBM69 drawable.
            ivSBMDevice.setImageResource(device.getDeviceName().equalsIgnoreCase("SBM67") ? R.drawable.sbm67_activate_bt_gif : device.getDeviceName().equalsIgnoreCase("SBM68") ? R.drawable.sbm68_activate_bt_gif : R.drawable.sbm69_activate_bt);
        }
    }

    private void setListener() {
        // With no device, neither the Next listener nor a scan is set up.
        if (device == null) {
            return;
        }
        // Without a stored relationship the user first has to continue manually; otherwise scanning starts right away
        if (deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, device.getDeviceId()) == null) {
            tvNext.setVisibility(View.VISIBLE);
            tvNext.setOnClickListener(this);
        } else {
            initialiseBleInstance();
            tvNext.setVisibility(View.GONE);
        }

    }

    private void initialiseBleInstance() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                if (mBleApi == null) {
                    mBleApi = BleApi.getInstance(getApplicationContext());
                }
                // startScanning runs on every call, whether the instance is new or reused. A
                // failed getInstance leaves mBleApi null and is only logged.
                mBleApi.startScanning();
            } catch (BleNotEnableException e) {
                log.error("Ble feature is not enabled."
                        + e.getMessage());
                e.printStackTrace();
            } catch (BleNotSupportedException e) {
                log.error("Ble feature is not supported."
                        + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNext:
                startNextActivity();
                break;
        }
    }

    @Subscribe
    public void onSBM67DeviceConnected(SBM67DeviceConnected sbm67DeviceConnected) {
        // Connection events for SBM67 and SBM37 show the dialog on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                showProgressDialog();
            }
        });
    }

    @Subscribe
    public void onSBM37DeviceConnected(SBM37DeviceConnected sbm37DeviceConnected) {
        runOnUiThread(new Runnable() {
            public void run() {
                showProgressDialog();
            }
        });
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = GIFHorizontalProgressDialog.getInstance();
        }

        progressDialog.setMessage(getString(R.string.SFT76Instruction_info_transferData));
        progressDialog.setCancelable(false);

        // The fragment state and the static isShowing flag together keep the same dialog from
        // being shown twice.
        if (!(progressDialog.isAdded()) && !progressDialog.isVisible()
                && !GIFHorizontalProgressDialog.isShowing) {
            progressDialog.show(getFragmentManager(), TAG);
        }
    }

    @Subscribe
    public void onSFT76DataTransferFinish(TemperatureDeviceDisconnected thermometerDeviceDisconnected) {
        runOnUiThread(new Runnable() {
            public void run() {
                dismissProgressDialog();
            }
        });
        // Scanning restarts on the event's thread right after the dismissal is posted, so the next
        // device can be found without leaving the screen.
        initialiseBleInstance();
    }

    @Subscribe
    public void onSBM67DataTransferFinish(SBM67DeviceDisconnected sbm67DeviceDisconnected) {
        runOnUiThread(new Runnable() {
            public void run() {
                dismissProgressDialog();
            }
        });
        initialiseBleInstance();
    }

    @Subscribe
    public void onSBM37DataTransferFinish(SBM37DeviceDisconnected sbm37DeviceDisconnected) {
        runOnUiThread(new Runnable() {
            public void run() {
                dismissProgressDialog();
            }
        });
        initialiseBleInstance();
    }

    @Override
    protected void handleBleDeviceDisconnectVariable(Intent intent, boolean isBleOff) {
        if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // Defaults to -1 when the extra is missing, which never equals STATE_OFF, so such
            // intents leave the screen open.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state == BluetoothAdapter.STATE_OFF) {
                closeActivityForSBM76(TAG, true);
            }
        }
    }

    private void dismissProgressDialog() {
        // A dialog that was added is dismissed even if it is not yet visible.
        if (progressDialog != null && progressDialog.dismissEvenIfPending(getFragmentManager())) {
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only setListener's branch for devices with a stored relationship sets GONE, so devices
        // without one do not scan from this screen.
        if (tvNext.getVisibility() == View.GONE) {
            initialiseBleInstance();
        }
        // Shows the dialog again if a device connected while the screen was paused, because this
        // screen is unregistered from notifications then.
        if (BleConstants.mIsBPDeviceConnected) {
            showProgressDialog();
        }
        // Registering here and unregistering in onPause limits event delivery to the time the
        // screen is in the foreground.
        BleApi.getNotificationInstance().register(this);
    }

    @Override
    protected void onPause() {
        // The dialog is dismissed before unregistering, so none stays up once the events that
        // would dismiss it can no longer arrive.
        dismissProgressDialog();
        BleApi.getNotificationInstance().unregister(this);
        super.onPause();
    }

    private void startNextActivity() {
        // From is reset to 0 before forwarding, so the next screen always gets 0. Example: SBM69
        // goes to SBM6xDeviceConnect, while SBM67 or SBM68 goes to SBM6xSelectUser.
        from = 0;
        Intent startActivityIntent = new Intent(SBM6xBluetoothActivation.this, device.getDeviceName().equalsIgnoreCase("SBM69") ? SBM6xDeviceConnect.class : SBM6xSelectUser.class);
        startActivityIntent.putExtra("From", from);
        startActivityIntent.putExtra("device", device);
        startActivity(startActivityIntent);
    }
}
