/*
 * Shows the scale set-up completion screen for the scale named in BleConstants.currentScaleName,
 * picking its title and image from that name and, for SBF76 or SBF77 with a trusted configuration,
 * asking the matching scale service to disconnect in the background. Between onResume and onPause
 * it is registered with the shared BleApi for Otto bus events, and every handler moves its work
 * onto the UI thread. User-list and all-info events drive a chain of user-info requests that ends
 * with a scale-status request for the current user once every user has a date of birth. The Next
 * button and the back key both close the related set-up screens, and
 * requireToOpenScaleSettingScreen decides whether scale settings reopen or the flow ends.
 */
package com.cydezo.healthcoach.scale;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.ReceivedMeasurementPackage;
import com.dalnenor.bleapi.SBF76ScaleService;
import com.dalnenor.bleapi.SBF77ScaleService;
import com.dalnenor.bleapi.events.AllInfoReceived;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.GetUsersList;
import com.dalnenor.bleapi.events.ScaleBatteriesEmpty;
import com.dalnenor.bleapi.events.ScaleBatteriesLow;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoBold;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoMedium;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.List;

public class ScaleSetUpCompleteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One above DeviceEnterPINExistingUserFragment.TAG_ID; reported to ApplicationMgmt as the
     * tracker screen name in onCreate and as the current activity tag in onRestart.
     */
    public static final int TAG_ID = DeviceEnterPINExistingUserFragment.TAG_ID + 1;
    /**
     * Log lines from this screen are tagged with ScaleInstructionActivity's simple name.
     */
    private static final String TAG = ScaleInstructionActivity.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger("scale_log");
    private HFTextviewRobotoBold tvMainText;
    private ImageView ivScaleImage;
    private HFTextviewRobotoMedium tvScaleDescription;
    private HFTextviewRobotoMedium tvNext;
    private Bundle bndArgs;
    /**
     * Obtained lazily in onResume; stays null if getInstance throws, in which case no bus
     * registration happens.
     */
    private BleApi mBleApi;
    private Handler mHandler;
    private SharedPreferences scaleBatteriesSharedPreferences = null;
    private GewichtDataHelper scaleDatahelper = null;
    List<ReceivedMeasurementPackage> receivedMeasurements;
    /**
     * True by default so a plain back press reopens scale settings; only the Next button clears it
     * to leave set-up instead.
     */
    boolean requireToOpenScaleSettingScreen = true;
    /**
     * Written per user in onAllInfoReceived and reset to false in onGetUsersList.
     */
    private boolean allInfoReceived = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_scale_installtion_completed);
        // Nested ternary: SBF76 and SBF77 get their own title, and any other name, including null,
        // falls through to SBF75; calling equalsIgnoreCase on the literal keeps a null name from
        // throwing.
        int resToolbar = ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName)) ? R.string.Settings_Device_SBF76 : "SBF77".equalsIgnoreCase(BleConstants.currentScaleName) ? R.string.Settings_Device_SBF77 : R.string.Settings_Device_SBF75;
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white, resToolbar, true, false, false);
        ApplicationMgmt.setScaleSetUpActivity(ScaleSetUpCompleteActivity.this);
        tvNext = (HFTextviewRobotoMedium) findViewById(R.id.tvNext);
        tvMainText = (HFTextviewRobotoBold) findViewById(R.id.tvMainText);
        tvScaleDescription = (HFTextviewRobotoMedium) findViewById(R.id.tvScaleDescription);
        ivScaleImage = (ImageView) findViewById(R.id.ivScaleImage);
        tvMainText.setText(getResources().getString(R.string.Scale_lbl_setUpComplete));
        tvScaleDescription.setText(getResources().getString(R.string.Scale_lbl_setUpInfo));
        tvNext.setOnClickListener(this);
        // Created on the main thread, so the delayed BLE requests posted in onAllInfoReceived also
        // run on the UI thread.
        mHandler = new Handler();
        // Only SBF76 and SBF77 get a background disconnect; an SBF75 set-up starts no service
        // here.
        if ("SBF76".equalsIgnoreCase(BleConstants.currentScaleName)) {
            disconnectSBF76();
        }
        if ("SBF77".equalsIgnoreCase(BleConstants.currentScaleName)) {
            disconnectSBF77();
        }
        // Holds the ScaleBattriesMsgShowAlready flag that the battery dialogs write when
        // dismissed.
        scaleBatteriesSharedPreferences = getSharedPreferences("ScaleBatteriesPreferences", MODE_PRIVATE);
        ivScaleImage.setImageDrawable(getResources().getDrawable("SBF76".equalsIgnoreCase(BleConstants.currentScaleName) ? R.drawable.sbf76_new :
                "SBF77".equalsIgnoreCase(BleConstants.currentScaleName) ? R.drawable.my_device_sbf77 :R.drawable.sbf75_new));
        scaleDatahelper = new GewichtDataHelper(ScaleSetUpCompleteActivity.this);
        ApplicationMgmt.setScaleSetUpCompleteActivity(ScaleSetUpCompleteActivity.this);
        ApplicationMgmt.setTrackerScreenName(this.TAG_ID);
    }

    /**
     * Starts SBF76ScaleService with the BackgroundDisconnect extra only when a configuration
     * exists and is trusted; any exception is logged so the screen still opens.
     */
    private void disconnectSBF76() {
        try {
            log.debug(TAG + " disconnectSBF76 Disconnect Callled : Constants.SBF76DeviceConfiguration => " + Constants.SBF76DeviceConfiguration);
            if (Constants.SBF76DeviceConfiguration != null && Constants.SBF76DeviceConfiguration.isTrusted()) {
                Intent intent = new Intent(this, SBF76ScaleService.class);
                intent.putExtra("BackgroundDisconnect", true);
                startService(intent);

            }
        } catch (Exception e) {
            log.error(TAG + "_disconnectSBF76", e);
        }
    }

    /**
     * Same as disconnectSBF76 but for SBF77ScaleService and its configuration.
     */
    private void disconnectSBF77() {
        try {
            log.debug(TAG + " disconnectSBF77 Disconnect Callled : Constants.SBF77DeviceConfiguration => " + Constants.SBF77DeviceConfiguration);
            if (Constants.SBF77DeviceConfiguration != null && Constants.SBF77DeviceConfiguration.isTrusted()) {
                Intent intent = new Intent(this, SBF77ScaleService.class);
                intent.putExtra("BackgroundDisconnect", true);
                startService(intent);

            }
        } catch (Exception e) {
            log.error(TAG + "_disconnectSBF77", e);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restores this screen as the current activity tag when returning from the stopped state.
        ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBleApi == null) {
            try {
                mBleApi = BleApi.getInstance(this.getApplicationContext());
            } catch (BleNotEnableException e) {
                Log.e(TAG, "initVariables:BleNotEnable", e);
            } catch (BleNotSupportedException e) {
                Log.e(TAG, "initVariables:BleNotSupported", e);
            } catch (Exception e) {
                Log.e(TAG, "initVariables:Exception", e);
            }
        }
        // From here until onPause the @Subscribe methods below receive bus events.
        if (mBleApi != null) {
            mBleApi.registerForNotifications(this);
        }
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause so no event reaches a paused screen.
        if (mBleApi != null) {
            mBleApi.unRegisterForNotifications(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onDeviceDisconnected(Bf800DeviceDisconnected event) {
        // finish() is posted to the UI thread because the bus delivers on the posting thread; any
        // Bf800DeviceDisconnected closes this screen.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Subscribe
    public void onAllInfoReceived(AllInfoReceived event) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // anyDobMissing accumulates over the whole loop, while allInfoReceived is
                // overwritten per user and so only reflects the last one.
                boolean anyDobMissing = false;
                for (DeviceClientDetails oClientDetails : Constants.BF800DeviceConfiguration.getUsersOnDevices()) {
                    Log.d(TAG, "onAllInfoReceived-> Initial :" + oClientDetails.getInitial() + ", isSelcted: " + oClientDetails.IsSelected() + ", DOB: " + oClientDetails.getDob());
                    // A null or empty date of birth schedules a getUserInfo for that user after
                    // 100 ms and skips setting allInfoReceived; e.g. users A (dob set) then B (dob
                    // empty) leave allInfoReceived false and anyDobMissing true, so no status
                    // request is made.
                    if (oClientDetails.getDob() == null || oClientDetails.getDob().equals("")) {
                        final long uuid1 = oClientDetails.getUuid();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mBleApi.getUserInfo(uuid1);
                            }
                        }, 100);
                        allInfoReceived = false;
                        anyDobMissing = true;
                        continue;
                    }
                    allInfoReceived = true;
                    Log.d(TAG, "onAllInfoReceived->Notified");
                }

                // Both flags are needed: with an empty user list the loop never runs and
                // allInfoReceived keeps its earlier value, which is false after onGetUsersList, so
                // nothing is requested.
                if (allInfoReceived && !anyDobMissing) {
                    Log.d(TAG, "allInfoReceived");
                    // Clears the flag that onGetUsersList set true when it started the user-info
                    // chain.
                    BleConstants.mIsAllInfoReceived = false;
                    // Sorts the shared user list in place by DeviceClientDetails' natural
                    // ordering.
                    Collections.sort(Constants.BF800DeviceConfiguration.getUsersOnDevices());

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After 500 ms, asks for the scale status of
                            // Constants.currentBF800User.
                            mBleApi.getScaleStatusForUser(Constants.currentBF800User.getUuid());
                        }
                    }, 500);
                }
            }
        });
    }

    @Subscribe
    public void onScaleBatteriesLow(ScaleBatteriesLow event) {
        // Set before the dialog is posted so the flag is already true when this method returns;
        // only the OK button clears it, since the dialog cannot be cancelled.
        Constants.isScaleBatteryDialogVisible = true;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ScaleSetUpCompleteActivity.this);
                dialog.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
                dialog.setCancelable(false);
                dialog.setMessage(com.obbetia.connect.healthmanager.core.R.string.Scale_Battery_Level_Low_Message);
                dialog.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Constants.isScaleBatteryDialogVisible = false;
                        if (scaleBatteriesSharedPreferences != null) {
                            SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
                            // commit writes synchronously, so the flag is stored before the dialog
                            // is dismissed.
                            editor.putBoolean("ScaleBattriesMsgShowAlready", true);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
            }
        });
    }

    @Subscribe
    public void onScaleBatteriesEmpty(ScaleBatteriesEmpty event) {
        // Same flow as the low-battery dialog but with the very-low message.
        Constants.isScaleBatteryDialogVisible = true;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ScaleSetUpCompleteActivity.this);
                dialog.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
                dialog.setCancelable(false);
                dialog.setMessage(com.obbetia.connect.healthmanager.core.R.string.Scale_Battery_Level_Very_Low_Message);
                dialog.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Constants.isScaleBatteryDialogVisible = false;
                        if (scaleBatteriesSharedPreferences != null) {
                            SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
                            editor.putBoolean("ScaleBattriesMsgShowAlready", true);
                            editor.commit();

                        }
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
            }
        });
    }

    @Subscribe
    public void onGetUsersList(GetUsersList event) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<DeviceClientDetails> clientList = Constants.BF800DeviceConfiguration.getUsersOnDevices();
                // The loop only logs and stops at the first selected user; it does not change
                // which user is requested below.
                for (DeviceClientDetails oClientDetails : clientList) {
                    Log.d(TAG, "OnGetUsersList-> Initial :" + oClientDetails.getInitial() + ", isSelcted: " + oClientDetails.IsSelected());
                    if (oClientDetails.IsSelected()) {
                        break;
                    }
                }
                // Resets the completion flag before a new round of user-info requests starts.
                allInfoReceived = false;
                if (clientList.size() > 0) {
                    BleConstants.mIsAllInfoReceived = true;
                    // Requests info for the first user in list order; an empty list sends nothing
                    // and leaves mIsAllInfoReceived unchanged.
                    mBleApi.getUserInfo(clientList.get(0).getUuid());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvNext:
                if (getIntent() != null) {
                    bndArgs = getIntent().getExtras();
                }
                // With the flag cleared, onBackPressed finishes instead of reopening scale
                // settings; Constants.isGotoScale is also set true.
                requireToOpenScaleSettingScreen = false;
                Constants.isGotoScale = true;
                onBackPressed();
                break;

        }

    }

    @Override
    public void onBackPressed() {
        // Closes every screen of the scale set-up and BF800 user flow through ApplicationMgmt
        // before deciding where to go next.
        ApplicationMgmt.closeBf800UserSettings();
        ApplicationMgmt.closeBf800PairingSelectionActivity();
        ApplicationMgmt.closeScaleInstructionActivity();
        ApplicationMgmt.closeScaleInstallationActivity();
        ApplicationMgmt.closebf800SelectedScaleSettings();
        ApplicationMgmt.closeBf800UserAllocationList();
        ApplicationMgmt.closeBf800UserAllocation();
        ApplicationMgmt.closeScaleSettingsScreenActivity();



        // Reached from the system back key, where the flag is still true: scale settings open
        // again with the current scale name as the DeviceName extra.
        if (requireToOpenScaleSettingScreen) {
            requireToOpenScaleSettingScreen = true;
            Intent scaleSettingsScreenActivity = new Intent(this, ScaleSettingsScreenActivity.class);
            scaleSettingsScreenActivity.putExtra("DeviceName", BleConstants.currentScaleName);
            finish();
            startActivity(scaleSettingsScreenActivity);
        } else {
            finish();
            // Reached from the Next button: SBF75 goes to TabbedActivity, while SBF76 and SBF77
            // just finish.
            if ("SBF75".equalsIgnoreCase(BleConstants.currentScaleName)) {
                startActivity(new Intent(this, TabbedActivity.class));
            }
        }
    }
}
