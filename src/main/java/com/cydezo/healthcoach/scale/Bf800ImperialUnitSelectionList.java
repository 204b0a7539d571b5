/*
 * Lets the user pick kilograms, pounds or stones for the connected scale and sends that choice to
 * the device. onCreate reads the stored unit from the configuration that matches
 * BleConstants.currentScaleName. Each button tap goes through one of two highlighting methods,
 * which also store the chosen code in the shared currentUnit field. SBF76 and SBF77 scales use
 * codes 0/1/2, while any other scale name uses the bit values 1/2/4, so almost every path first
 * branches on the scale name. Saving stores the unit in the configuration and sends it either
 * through a background task that starts the scale's service or through BleApi. Disconnect
 * broadcasts, bus events and Bluetooth being switched off all close the screen.
 */
package com.cydezo.healthcoach.scale;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SBF76ScaleService;
import com.dalnenor.bleapi.SBF77ScaleService;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.settings.SettingsInfoScreen;
import com.cydezo.healthcoach.widget.cs_button.HFButtonRobotoMedium;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Screen for selecting the weight unit of the scale
 */
public class Bf800ImperialUnitSelectionList extends BaseActivity implements View.OnClickListener {
    private Logger log = LoggerFactory.getLogger(Bf800ImperialUnitSelectionList.class);
    private static final String TAG = Bf800ImperialUnitSelectionList.class.getSimpleName();
    /**
     * Screen id used for tracking, one more than the unknown-measurements screen's id; onRestart
     * also stores it as the current screen id in ApplicationMgmt.
     */
    public static final int TAG_ID = Bf800UnknownMeasurementsList.TAG_ID + 1;

    private HFButtonRobotoMedium btnUnitKilogramKG;
    private HFButtonRobotoMedium btnUnitPoundLB;
    private HFButtonRobotoMedium btnUnitStoneST;
    private HFButtonRobotoMedium btnScaleUnitSave;
    /**
     * Background tasks that start the SBF76 or SBF77 scale service with the chosen unit; a
     * previous task is handed to TabbedActivity.destroyAsyncTask before a new one replaces it.
     */
    private WriteDeviceUnit writeDeviceUnit;
    private WriteDeviceUnitSBF77 writeDeviceUnitSBF77;
    /**
     * Stays null for SBF76 and SBF77, and also for other scales when BleApi.getInstance throws;
     * every use below checks for null first.
     */
    private BleApi mBleApi = null;
    private ArrayList<String> sectionList = null;
    /**
     * Unit code in the encoding of the current scale type. The start value 2 is kept only when
     * onCreate does not replace it, for example when BleApi throws for a scale other than
     * SBF76/SBF77; in the bit-value encoding, 2 then highlights pounds.
     */
    private int currentUnit = 2;
    private DeviceDataHelper deviceDataHelper = null;
    /**
     * Info icon taken from the toolbar in displayToolbar; saveUnit hides it, so displayToolbar
     * must run first.
     */
    private ImageView ivInfo = null;
    private ImageView ivScaleDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        // Registers this instance with ApplicationMgmt, next to the tracker screen id set just
        // above.
        ApplicationMgmt.setBf800ImperialUnitSelectionList(this);
        // Must be requested before setContentView, because Android rejects window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bf800_imperial_unit_selection_listview);
        displayToolbar();

        btnUnitKilogramKG = (HFButtonRobotoMedium) findViewById(R.id.btnUnitKilogramKG);
        btnUnitPoundLB = (HFButtonRobotoMedium) findViewById(R.id.btnUnitPoundLB);
        btnUnitStoneST = (HFButtonRobotoMedium) findViewById(R.id.btnUnitStoneST);
        btnScaleUnitSave = (HFButtonRobotoMedium) findViewById(R.id.btnScaleUnitSave);
        ivScaleDevice = (ImageView)findViewById(R.id.ivScaleDevice);
        // Both SBF76 and SBF77 relabel the save button to the update text; other scales keep the
        // text from the layout.
        if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName) || "SBF77".equalsIgnoreCase(BleConstants.currentScaleName)) {
            btnScaleUnitSave.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.btn_Update));
        }

        // Only SBF77 has its own device picture; SBF76 and every other scale name show the SBF75
        // frame.
        ivScaleDevice.setImageResource(("SBF77".equalsIgnoreCase(BleConstants.currentScaleName))?
                R.drawable.device_sbf77_framed:R.drawable.new_frame_sbf75);

        if (null != btnScaleUnitSave) {
            btnScaleUnitSave.setOnClickListener(this);
        }
        btnUnitKilogramKG.setOnClickListener(this);
        btnUnitPoundLB.setOnClickListener(this);
        btnUnitStoneST.setOnClickListener(this);

        deviceDataHelper = new DeviceDataHelper(this);
        // currentScaleName is dereferenced directly here and in saveUnit, so it must be set before
        // this screen is created.
        if ((BleConstants.currentScaleName).equalsIgnoreCase(
                "SBF76")) {
            currentUnit = Constants.SBF76DeviceConfiguration.getDeviceUnit();
        } else if ((BleConstants.currentScaleName).equalsIgnoreCase(
                "SBF77")) {
            currentUnit = Constants.SBF77DeviceConfiguration.getDeviceUnit();
        } else {


            try {
                mBleApi = BleApi.getInstance(getApplicationContext());
                // Sets transfer mode 1 on the BLE API before the stored unit is read; if
                // getInstance throws, the unit is never read and currentUnit keeps its default of
                // 2.
                mBleApi.setScaleDataTransferMode(1);
                currentUnit = Constants.BF800DeviceConfiguration.getDeviceUnit();
            } catch (BleNotEnableException e) {
                log.error("Ble feature is not enabled.", e);
                e.printStackTrace();
            } catch (BleNotSupportedException e) {
                log.error("Ble feature is not supported.", e);
                e.printStackTrace();
            }
        }
        // Highlights the stored unit; either method also turns an unknown code into pounds before
        // anything can be saved.
        if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName) || "SBF77".equalsIgnoreCase(BleConstants.currentScaleName))
            setCurrentUnitSBF76(currentUnit);
        else {
            setCurrentUnitSBF75(currentUnit);

        }
    }

    /**
     * Resets all three unit buttons to the inactive colours, so that only one is highlighted after
     * a setCurrentUnit call.
     */
    private void setDefaultView() {
        btnUnitKilogramKG.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenNotActive));
        btnUnitPoundLB.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenNotActive));
        btnUnitStoneST.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenNotActive));

        btnUnitKilogramKG.setTextColor(getResources().getColor(R.color.scaleButton_text_screenNotActive));
        btnUnitPoundLB.setTextColor(getResources().getColor(R.color.scaleButton_text_screenNotActive));
        btnUnitStoneST.setTextColor(getResources().getColor(R.color.scaleButton_text_screenNotActive));
    }

    /*
     *   Units:
     *       0 - kg
     *       1 - lb
     *       2 - st
     */
    private void setCurrentUnitSBF76(int currentUnit) {
        // Example: a stored value of 3 reaches the default branch, highlights pounds and rewrites
        // currentUnit to 1, so saveUnit later sends 1.
        setDefaultView();
        this.currentUnit = currentUnit;
        switch (this.currentUnit) {
            case 0:
                btnUnitKilogramKG.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
                btnUnitKilogramKG.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));
                break;
            case 1:
                btnUnitPoundLB.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
                btnUnitPoundLB.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));
                break;
            case 2:
                btnUnitStoneST.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
                btnUnitStoneST.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));
                break;
            default:
                btnUnitPoundLB.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
                btnUnitPoundLB.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));
                this.currentUnit = 1;
                break;
        }
    }

    /*
     *   Units:  8 bit value
     *       0x01 - kg
     *       0x02 - lb
     *       0x04 - st:lb
     */


    private void setCurrentUnitSBF75(int currentUnit) {
        // Same scheme in the bit-value encoding. Tapping stone passes 4, while a value such as 3
        // (two bits set) matches no case and becomes pounds, code 2.
        setDefaultView();
        this.currentUnit = currentUnit;
        switch (this.currentUnit) {
            case 1:
                btnUnitKilogramKG.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
                btnUnitKilogramKG.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));
                break;
            case 2:
                btnUnitPoundLB.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
                btnUnitPoundLB.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));
                break;
            case 4:
                btnUnitStoneST.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
                btnUnitStoneST.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));
                break;
            default:
                btnUnitPoundLB.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
                btnUnitPoundLB.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));
                this.currentUnit = 2;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The three unit buttons only change the highlight and currentUnit; nothing reaches the
        // scale until the save button is pressed.
        switch (v.getId()) {
            case R.id.btnUnitKilogramKG: {
                // Kilograms map to 0 for SBF76/SBF77 and to 1 for other scales; the pound and
                // stone cases below follow the same split.
                if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName) || "SBF77".equalsIgnoreCase(BleConstants.currentScaleName))
                    setCurrentUnitSBF76(0);
                else {
                    setCurrentUnitSBF75(1);

                }

                break;
            }
            case R.id.btnUnitPoundLB: {

                if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName) || "SBF77".equalsIgnoreCase(BleConstants.currentScaleName))
                    setCurrentUnitSBF76(1);
                else {
                    setCurrentUnitSBF75(2);

                }

                break;
            }

            case R.id.btnUnitStoneST: {

                if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName) || "SBF77".equalsIgnoreCase(BleConstants.currentScaleName))
                    setCurrentUnitSBF76(2);
                else {
                    setCurrentUnitSBF75(4);

                }

                break;
            }
            case R.id.btnScaleUnitSave: {
                // saveUnit runs before the screen closes. The write tasks read currentUnit only
                // when their background step runs, which can be after closing has begun.
                saveUnit();
                // Calls the superclass directly; the result is the same as calling the override,
                // which only delegates.
                super.onBackPressed();
                break;
            }
        }
    }

    private void saveUnit() {
        ivInfo.setVisibility(View.GONE);
        // For SBF76, this first block runs and the later if/else then falls into its else branch,
        // where the inner check excludes SBF76. Each scale type therefore gets exactly one write.
        if ((BleConstants.currentScaleName).equalsIgnoreCase(
                "SBF76")) {
            // The configuration is changed in memory, the service write is started, and the
            // configuration is then saved through updateDeviceClientRelationship. SBF76 and SBF77
            // writes happen on every save, even if the unit did not change.
            Constants.SBF76DeviceConfiguration.setDeviceUnit(currentUnit);
            TabbedActivity.destroyAsyncTask(writeDeviceUnit);
            writeDeviceUnit = new WriteDeviceUnit();
            writeDeviceUnit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            deviceDataHelper.updateDeviceClientRelationship(Constants.SBF76DeviceConfiguration);
        }
        if ((BleConstants.currentScaleName).equalsIgnoreCase(
                "SBF77")) {
            Constants.SBF77DeviceConfiguration.setDeviceUnit(currentUnit);
            TabbedActivity.destroyAsyncTask(writeDeviceUnitSBF77);
            writeDeviceUnitSBF77 = new WriteDeviceUnitSBF77();
            writeDeviceUnitSBF77.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            deviceDataHelper.updateDeviceClientRelationship(Constants.SBF77DeviceConfiguration);
        } else {
            if (!(BleConstants.currentScaleName).equalsIgnoreCase("SBF76") && !(BleConstants.currentScaleName).equalsIgnoreCase("SBF77")) {
                // Other scales are written only when the unit differs from the stored one; for
                // example, stored 2 and chosen 2 skip both the BLE write and the database update.
                if (currentUnit != Constants.BF800DeviceConfiguration.getDeviceUnit()) {
                    if (null != mBleApi) {
                        // If BleApi could not be obtained, the device write is skipped but the
                        // stored configuration is still updated.
                        mBleApi.setUnit(currentUnit);
                    }
                    Constants.BF800DeviceConfiguration.setDeviceUnit(currentUnit);
                    deviceDataHelper.updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);
                }
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Runs whenever this activity closes through finish(), including the disconnect handlers
        // below.
        Constants.IS_NEW_TASK = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the service's disconnect broadcasts only while the screen is visible;
        // onPause unregisters the same receiver using the same name check.
        if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName)) {
            registerReceiver(receiverSBF76, SBF76ScaleService.scaleIntentFilter());
        } else if ("SBF77".equalsIgnoreCase(BleConstants.currentScaleName)) {
            registerReceiver(receiverSBF77, SBF77ScaleService.scaleIntentFilter());
        } else {
            if (null != mBleApi) {
                mBleApi.registerForNotifications(this);
            }
        }
        // requireToShowBleDeviceDisconnectMessage comes from the superclass; when it is set, the
        // screen closes as soon as it resumes.
        if (requireToShowBleDeviceDisconnectMessage) {
            finish();
        }
    }

    /**
     * Marks this screen as current in ApplicationMgmt again when returning from another activity,
     * such as the info screen.
     */
    protected void onRestart() {
        super.onRestart();
        ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
    }

    @Override
    protected void handleBleDeviceDisconnectVariable(Intent intent, boolean isConnectedOnResume) {
        super.handleBleDeviceDisconnectVariable(intent, isConnectedOnResume);
        // Only Bluetooth being switched off closes the scale screens here; other state changes are
        // left to the superclass handling above.
        if (null != intent && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // -1 is the fallback when the extra is missing, and it never equals STATE_OFF.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state == BluetoothAdapter.STATE_OFF) {
                closeActivitiesForScaleScreens(TAG);
            }
        }
    }

    @Override
    protected void onPause() {
        // Must mirror onResume, because unregisterReceiver throws IllegalArgumentException for a
        // receiver that was never registered.
        if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName)) {
            unregisterReceiver(receiverSBF76);
        } else if ("SBF77".equalsIgnoreCase(BleConstants.currentScaleName)) {
            unregisterReceiver(receiverSBF77);
        } else {
            if (null != mBleApi) {
                mBleApi.unRegisterForNotifications(this);
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        TabbedActivity.destroyAsyncTask(writeDeviceUnit);
        super.onDestroy();
    }

    /**
     * Sends the unit to the SBF77 scale service as an Intent. weightThreshold is always 30, and
     * Language and TimeFormat come from Constants.
     */
    private class WriteDeviceUnitSBF77 extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... uri) {
            Intent i = new Intent(getApplicationContext(), SBF77ScaleService.class);
            i.putExtra("WriteUnit", true);
            i.putExtra("Language", Constants.LANGUAGE);
            i.putExtra("TimeFormat", Constants.TIME_FORMAT);
            // currentUnit is read when the background step runs, not when the task was created;
            // its value uses the 0/1/2 encoding.
            i.putExtra("Unit", currentUnit);
            i.putExtra("weightThreshold", 30);
            startService(i);
            return null;
        }
    }

    /**
     * Same command for the SBF76 service; the two tasks build the same extras and differ only in
     * the service class.
     */
    private class WriteDeviceUnit extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... uri) {
            Intent i = new Intent(getApplicationContext(), SBF76ScaleService.class);
            i.putExtra("WriteUnit", true);
            i.putExtra("Language", Constants.LANGUAGE);
            i.putExtra("TimeFormat", Constants.TIME_FORMAT);
            i.putExtra("Unit", currentUnit);
            i.putExtra("weightThreshold", 30);
            startService(i);
            return null;
        }
    }


    private void displayToolbar() {

        // The title follows the scale name: the SBF76 or SBF77 title, or the SBF75 title for any
        // other name. The info icon is then looked up inside the returned toolbar.
        ivInfo = (ImageView) displayToolbar(R.id.toolbar_sas80,
                com.obbetia.connect.healthmanager.core.R.color.white,
                R.id.toolbar_title,
                R.id.ivBack,
                R.color.toolbar_title_color,
                com.obbetia.connect.healthmanager.core.R.color.white,
                "SBF76".equalsIgnoreCase(BleConstants.currentScaleName) ? R.string.Settings_Device_SBF76 : "SBF77".equalsIgnoreCase(BleConstants.currentScaleName) ? R.string.Settings_Device_SBF77 : R.string.Settings_Device_SBF75,
                true,
                true, false).findViewById(R.id.ivInfo);

        ivInfo.setVisibility(View.VISIBLE);

        // Opens SettingsInfoScreen with a fixed currentCheckpoint value of 5.
        ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Bf800ImperialUnitSelectionList.this, SettingsInfoScreen.class);
                intent.putExtra("currentCheckpoint", 5);
                startActivity(intent);
            }
        });
    }

    /**
     * Event delivered through the Otto bus. The closing work goes through runOnUiThread, which
     * runs it at once when already on the UI thread and otherwise posts it there.
     */
    @Subscribe
    public void onDeviceDisconnected(Bf800DeviceDisconnected bf800DeviceDisconnected) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ApplicationMgmt.closeBf800UserManagement();
                ApplicationMgmt.closebf800SelectedScaleSettings();
                // Set together with closing the user-management and selected-scale screens that
                // ApplicationMgmt holds, before this screen finishes.
                Constants.isConnectionLostSBF75 = true;
                finish();
            }
        });
    }

    /**
     * Acts only on the GATT_DISCONNECTED action: it removes the device, closes the other scale
     * screens and then this one.
     */
    private final BroadcastReceiver receiverSBF76 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                if ("GATT_DISCONNECTED".equalsIgnoreCase(intent.getAction())) {
                    removeDeviceAndDisconnect();
                    closeActivitiesForScaleScreens(TAG);
                    finish();
                }
            }
        }
    };
    /**
     * SBF77 counterpart, matching its own GATT_SBF77_DISCONNECTED action and calling the SBF77
     * removal method.
     */
    private final BroadcastReceiver receiverSBF77 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                if ("GATT_SBF77_DISCONNECTED".equalsIgnoreCase(intent.getAction())) {
                    removeDeviceAndDisconnectSBF77();
                    closeActivitiesForScaleScreens(TAG);
                    finish();
                }
            }
        }
    };
}
