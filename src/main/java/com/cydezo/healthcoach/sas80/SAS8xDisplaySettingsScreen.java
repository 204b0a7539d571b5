/*
 * Lets the user choose the wrist an SAS80, SAS82 or SAS87 band is worn on and which activity
 * values its display shows, then sends the choice to the band through a scanner service. onCreate
 * loads the model's stored display setting, with fallbacks, snapshots it as six 0 or 1 values and
 * paints the views; while editing, each view's tag string holds its state. Back compares the tags
 * with the snapshot and, on change, saves and starts a wearing write while staying open. The
 * receiver, registered from onResume to onPause, chains the display write to the wearing
 * confirmation and closes on the display confirmation.
 */
package com.cydezo.healthcoach.sas80;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obbetia.connect.healthmanager.core.json.ASDeviceDisplaySetting;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.CallReadTextPermissionFragment;

import java.util.ArrayList;

public class SAS8xDisplaySettingsScreen extends BaseActivity implements View.OnClickListener {
    /**
     * Screen id, one above the permission fragment's; onCreate passes it to
     * ApplicationMgmt.setTrackerScreenName and onRestart stores it back into
     * ApplicationMgmt.currentActivityFrgTagId.
     */
    public static final int TAG_ID = CallReadTextPermissionFragment.TAG_ID + 1;
    /**
     * Flags read from the view tags by onBackPressed, each 1 for shown and 0 for hidden, with
     * leftArm 1 when the left wrist is picked. The receiver sends calories through targetStatus to
     * the band, so they hold the values of the last back press; before any back press they are 0.
     */
    int leftArm, calories, distance, duration, target, targetStatus;
    /**
     * Each clickable view's tag holds the name of the drawable it shows, such as
     * sas8x_calories_active; setData sets it, onClick flips it and onBackPressed reads it. The two
     * wrist views stay opposite to each other, one active and one inactive.
     */
    private ImageView ivSelectedDevice, ivSas8xDisplayScreenArmLeft, ivSas8xDisplayScreenArmRight,
            ivSas8xDisplayScreenCalorie, ivSas8xDisplayScreenDistance, ivSas8xDisplayScreenTarget,
            ivSas8xDisplayScreenActiveTime, ivSas8xDisplayScreenTargetStatus;
    /**
     * Values at load time in the order wrist, calories, distance, target, target status, duration;
     * onBackPressed must build its list in the same order, since the two are compared by their
     * string form such as "[0, 1, 1, 1, 1, 1]".
     */
    private ArrayList<Integer> previousDisplaySettingsData;
    private SettingsDataHelper mSettingsDataHelper;
    /**
     * Notification flags per model under keys like SAS82Calls, SAS82Messages and SAS82TextMessage,
     * each read with default 1 and copied into the saved settings and the display-settings intent.
     */
    private SharedPreferences sharedPrefNotificationSets;
    /**
     * Stored row for the current model; displaySettings is its display part, or a new default
     * object when none is found.
     */
    private ASDeviceSettings asDeviceSettings = null;
    private ASDeviceDisplaySetting displaySettings = null;
    /**
     * False until back has started a write or the band confirms the display write. Only then
     * may the changed path of onBackPressed close the screen.
     */
    private boolean isBackPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationMgmt.setSAS80DisplaySettings(this);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.activity_sas8x_display_settings_screen);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // SAS80 and SAS87 get their own title; any other model string, not only SAS82, gets the
        // SAS82 title.
        int toolbarTitleStringResId = (Constants.DeviceSAS.equalsIgnoreCase("SAS80") ? R.string.Settings_Device_SAS80 : (Constants.DeviceSAS.equalsIgnoreCase("SAS87") ? R.string.Settings_Device_SAS87 : R.string.Settings_Device_SAS82));
        displayToolbar(R.id.toolbar_sas80,
                com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white,
                toolbarTitleStringResId, true, true, false);

        sharedPrefNotificationSets = getSharedPreferences("SharedNotificationSets", MODE_PRIVATE);

        ivSelectedDevice = (ImageView) findViewById(R.id.iv_selected_sas8x_device);
        ivSas8xDisplayScreenArmLeft = (ImageView) findViewById(R.id.iv_sas8x_display_screen_arm_left);
        ivSas8xDisplayScreenArmRight = (ImageView) findViewById(R.id.iv_sas8x_display_screen_arm_right);
        ivSas8xDisplayScreenCalorie = (ImageView) findViewById(R.id.iv_sas8x_display_screen_calorie);
        ivSas8xDisplayScreenDistance = (ImageView) findViewById(R.id.iv_sas8x_display_screen_distance);
        ivSas8xDisplayScreenTarget = (ImageView) findViewById(R.id.iv_sas8x_display_screen_target);
        ivSas8xDisplayScreenActiveTime = (ImageView) findViewById(R.id.iv_sas8x_display_screen_active_time);
        ivSas8xDisplayScreenTargetStatus = (ImageView) findViewById(R.id.iv_sas8x_display_screen_target_status);

        // Setting on click listener on views
        ivSas8xDisplayScreenArmLeft.setOnClickListener(this);
        ivSas8xDisplayScreenArmRight.setOnClickListener(this);
        ivSas8xDisplayScreenCalorie.setOnClickListener(this);
        ivSas8xDisplayScreenDistance.setOnClickListener(this);
        ivSas8xDisplayScreenTarget.setOnClickListener(this);
        ivSas8xDisplayScreenActiveTime.setOnClickListener(this);
        ivSas8xDisplayScreenTargetStatus.setOnClickListener(this);

        mSettingsDataHelper = new SettingsDataHelper(this);

        // For the current model, load the user's stored row and, when it has no display part,
        // borrow the one held in the matching Constants settings object. SAS87 shows the same
        // frame image as SAS82.
        if (Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {
            ivSelectedDevice.setImageDrawable(getResources().getDrawable(R.drawable.new_frame_sas80));
            asDeviceSettings = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
            if (asDeviceSettings.getDeviceDisplaySetting() == null) {
                asDeviceSettings.setDeviceDisplaySetting(Constants.currentUserAsDeviceSettingsForSAS80.getDeviceDisplaySetting());
            }
        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS82")) {
            ivSelectedDevice.setImageDrawable(getResources().getDrawable(R.drawable.new_frame_sas82));
            asDeviceSettings = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
            if (asDeviceSettings.getDeviceDisplaySetting() == null) {
                asDeviceSettings.setDeviceDisplaySetting(Constants.currentUserAsDeviceSettingsForSAS82.getDeviceDisplaySetting());
            }
        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87")) {
            ivSelectedDevice.setImageDrawable(getResources().getDrawable(R.drawable.new_frame_sas82));
            asDeviceSettings = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
            if (asDeviceSettings.getDeviceDisplaySetting() == null) {
                asDeviceSettings.setDeviceDisplaySetting(Constants.currentUserAsDeviceSettingsForSAS87.getDeviceDisplaySetting());
            }
        }

        // When neither source has a display part, fall back to defaults: all five values shown and
        // alignment 1, the right wrist.
        if (asDeviceSettings.getDeviceDisplaySetting() == null) {
            displaySettings = setDefaultDisplaySettingsData();
        } else {
            displaySettings = asDeviceSettings.getDeviceDisplaySetting();
        }
        // The snapshot is taken before setData and before any click, so it holds the loaded values
        // that back compares against.
        setDefaultDataInArrayList();
        setData();
    }

    private void setDefaultDataInArrayList() {
        previousDisplaySettingsData = new ArrayList<Integer>();
        // Stored alignment 0 means left wrist, so this entry is 1 for left. In the other entries
        // only a stored 1 counts as 1; any other value becomes 0.
        previousDisplaySettingsData.add(displaySettings.getDisplayAlignment() == 0 ? 1 : 0);
        previousDisplaySettingsData.add(displaySettings.getCalorieBurned() == 1 ? 1 : 0);
        previousDisplaySettingsData.add(displaySettings.getDistance() == 1 ? 1 : 0);
        previousDisplaySettingsData.add(displaySettings.getTarget() == 1 ? 1 : 0);
        previousDisplaySettingsData.add(displaySettings.getTargetStatus() == 1 ? 1 : 0);
        previousDisplaySettingsData.add(displaySettings.getDuration() == 1 ? 1 : 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered before the finish check so the unregister in onPause, which also runs after
        // finish, has a registration to remove; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        BroadcastRegister();
        // When the inherited disconnect flag is set, the screen closes instead of showing
        // settings.
        if (requireToShowBleDeviceDisconnectMessage) {
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A restart does not run onCreate, so the screen id is set again here when the screen
        // comes back to front.
        ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
    }

    //Set Data
    private void setData() {
        //Setting Image for selected arm
        if (displaySettings.getDisplayAlignment() == 0) {
            ivSas8xDisplayScreenArmLeft.setImageDrawable(getResources().getDrawable(R.drawable.sas8x_leftwrist_active));
            setTag(ivSas8xDisplayScreenArmLeft, "sas8x_leftwrist_active");
            ivSas8xDisplayScreenArmRight.setImageDrawable(getResources().getDrawable(R.drawable.sas8x_rightwrist_inactive));
            setTag(ivSas8xDisplayScreenArmRight, "sas8x_rightwrist_inactive");
        } else {
            ivSas8xDisplayScreenArmLeft.setImageDrawable(getResources().getDrawable(R.drawable.sas8x_leftwrist_inactive));
            setTag(ivSas8xDisplayScreenArmLeft, "sas8x_leftwrist_inactive");
            ivSas8xDisplayScreenArmRight.setImageDrawable(getResources().getDrawable(R.drawable.sas8x_rightwrist_active));
            setTag(ivSas8xDisplayScreenArmRight, "sas8x_rightwrist_active");
        }
        //Setting Image for Calorie
        ivSas8xDisplayScreenCalorie.setImageDrawable(getResources().getDrawable((displaySettings.getCalorieBurned() == 0 ? R.drawable.sas8x_calories_inactive : R.drawable.sas8x_calories_active)));
        setTag(ivSas8xDisplayScreenCalorie, (displaySettings.getCalorieBurned() == 0 ? "sas8x_calories_inactive" : "sas8x_calories_active"));

        //Setting Image for Distance
        ivSas8xDisplayScreenDistance.setImageDrawable(getResources().getDrawable((displaySettings.getDistance() == 0 ? R.drawable.sas8x_distance_inactive : R.drawable.sas8x_distance_active)));
        setTag(ivSas8xDisplayScreenDistance, (displaySettings.getDistance() == 0 ? "sas8x_distance_inactive" : "sas8x_distance_active"));

        // Setting Image for Target
        ivSas8xDisplayScreenTarget.setImageDrawable(getResources().getDrawable((displaySettings.getTarget() == 0 ? R.drawable.sas8x_targetbar_inactive : R.drawable.sas8x_targetbar_active)));
        setTag(ivSas8xDisplayScreenTarget, (displaySettings.getTarget() == 0 ? "sas8x_targetbar_inactive" : "sas8x_targetbar_active"));

        //Setting Image for TargetStatus
        ivSas8xDisplayScreenTargetStatus.setImageDrawable(getResources().getDrawable((displaySettings.getTargetStatus() == 0 ? R.drawable.sas8x_targetstatus_inactive : R.drawable.sas8x_targetstatus_active)));
        setTag(ivSas8xDisplayScreenTargetStatus, (displaySettings.getTargetStatus() == 0 ? "sas8x_targetstatus_inactive" : "sas8x_targetstatus_active"));

        //Setting Image for Duration
        ivSas8xDisplayScreenActiveTime.setImageDrawable(getResources().getDrawable((displaySettings.getDuration() == 0 ? R.drawable.sas8x_time_inactive : R.drawable.sas8x_time_active)));
        setTag(ivSas8xDisplayScreenActiveTime, (displaySettings.getDuration() == 0 ? "sas8x_time_inactive" : "sas8x_time_active"));
    }

    /**
     * Default used when no display part exists anywhere. With alignment 1 the snapshot becomes [0,
     * 1, 1, 1, 1, 1]: right wrist, all values on.
     */
    private ASDeviceDisplaySetting setDefaultDisplaySettingsData() {
        ASDeviceDisplaySetting display = new ASDeviceDisplaySetting();
        display.setTargetStatus(1);
        display.setTarget(1);
        display.setCalorieBurned(1);
        display.setDistance(1);
        display.setDuration(1);
        display.setDisplayAlignment(1);

        return display;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // One call removes the receiver for all three filters added in onResume, so band
        // confirmations arriving while the screen is paused do not reach it.
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each tap flips the tapped view between its active and inactive image. A tap on either
        // wrist flips both views, so exactly one stays active; tapping the wrist that is already
        // active moves the choice to the other one.
        switch (v.getId()) {
            case R.id.iv_sas8x_display_screen_arm_left:
                setDrawableResource(ivSas8xDisplayScreenArmLeft, R.drawable.sas8x_leftwrist_active, R.drawable.sas8x_leftwrist_inactive, "sas8x_leftwrist_active", "sas8x_leftwrist_inactive");
                setDrawableResource(ivSas8xDisplayScreenArmRight, R.drawable.sas8x_rightwrist_active, R.drawable.sas8x_rightwrist_inactive, "sas8x_rightwrist_active", "sas8x_rightwrist_inactive");
                break;
            case R.id.iv_sas8x_display_screen_arm_right:
                setDrawableResource(ivSas8xDisplayScreenArmRight, R.drawable.sas8x_rightwrist_active, R.drawable.sas8x_rightwrist_inactive, "sas8x_rightwrist_active", "sas8x_rightwrist_inactive");
                setDrawableResource(ivSas8xDisplayScreenArmLeft, R.drawable.sas8x_leftwrist_active, R.drawable.sas8x_leftwrist_inactive, "sas8x_leftwrist_active", "sas8x_leftwrist_inactive");
                break;
            case R.id.iv_sas8x_display_screen_calorie:
                setDrawableResource(ivSas8xDisplayScreenCalorie, R.drawable.sas8x_calories_active, R.drawable.sas8x_calories_inactive, "sas8x_calories_active", "sas8x_calories_inactive");
                break;
            case R.id.iv_sas8x_display_screen_distance:
                setDrawableResource(ivSas8xDisplayScreenDistance, R.drawable.sas8x_distance_active, R.drawable.sas8x_distance_inactive, "sas8x_distance_active", "sas8x_distance_inactive");
                break;
            case R.id.iv_sas8x_display_screen_target:
                setDrawableResource(ivSas8xDisplayScreenTarget, R.drawable.sas8x_targetbar_active, R.drawable.sas8x_targetbar_inactive, "sas8x_targetbar_active", "sas8x_targetbar_inactive");
                break;
            case R.id.iv_sas8x_display_screen_target_status:
                setDrawableResource(ivSas8xDisplayScreenTargetStatus, R.drawable.sas8x_targetstatus_active, R.drawable.sas8x_targetstatus_inactive, "sas8x_targetstatus_active", "sas8x_targetstatus_inactive");
                break;
            case R.id.iv_sas8x_display_screen_active_time:
                setDrawableResource(ivSas8xDisplayScreenActiveTime, R.drawable.sas8x_time_active, R.drawable.sas8x_time_inactive, "sas8x_time_active", "sas8x_time_inactive");
                break;
            default:
                break;
        }
    }

    //Set drawable resource
    public void setDrawableResource(ImageView iv, int activeImg, int inactiveImg, String activeTagOfImg, String
            inactiveTagOfImg) {
        // Reads the tag before changing it: with tag sas8x_time_active the view gets inactiveImg,
        // then the next line sets the tag to sas8x_time_inactive. The image must be set first,
        // because the tag line changes what this test reads. The tag must be non-null, which
        // setData ensures for every clickable view.
        iv.setImageDrawable(getResources().getDrawable(iv.getTag().toString().equals(activeTagOfImg) ? inactiveImg
                : activeImg));
        iv.setTag(iv.getTag().toString().equals(activeTagOfImg) ? inactiveTagOfImg : activeTagOfImg);

    }

    //Set Tag
    private void setTag(ImageView iv, String imageName) {
        iv.setTag(imageName);
    }

    @Override
    public void onBackPressed() {
        ArrayList<Integer> currentDisplaySettingsData = new ArrayList<>();
        // Turns each tag back into a 0 or 1 field; the names compared are the ones setData and
        // setDrawableResource write.
        leftArm = (ivSas8xDisplayScreenArmLeft.getTag().toString().equalsIgnoreCase("sas8x_leftwrist_active") ? 1 : 0);
        calories = (ivSas8xDisplayScreenCalorie.getTag().toString().equalsIgnoreCase("sas8x_calories_active") ? 1 : 0);
        distance = (ivSas8xDisplayScreenDistance.getTag().toString().equalsIgnoreCase("sas8x_distance_active") ? 1 : 0);
        duration = (ivSas8xDisplayScreenActiveTime.getTag().toString().equalsIgnoreCase("sas8x_time_active") ? 1 : 0);
        target = (ivSas8xDisplayScreenTarget.getTag().toString().equalsIgnoreCase("sas8x_targetbar_active") ? 1 : 0);
        targetStatus = (ivSas8xDisplayScreenTargetStatus.getTag().toString().equalsIgnoreCase("sas8x_targetstatus_active") ? 1 : 0);

        // Same order as setDefaultDataInArrayList, because the two lists are compared by their
        // string form.
        currentDisplaySettingsData.add(leftArm);
        currentDisplaySettingsData.add(calories);
        currentDisplaySettingsData.add(distance);
        currentDisplaySettingsData.add(target);
        currentDisplaySettingsData.add(targetStatus);
        currentDisplaySettingsData.add(duration);

        // The snapshot is never updated. On the second call, made after the band confirms or on
        // a further back press, the lists still differ, so the isBackPressed branch closes the
        // screen.
        if (!previousDisplaySettingsData.toString().equalsIgnoreCase(currentDisplaySettingsData.toString())) {
            // Turns the wrist flag back into stored alignment: left (1) gives 0, right (0) gives
            // 1. The notification flags are copied in too, so the saved object carries them along
            // with the display values.
            displaySettings.setDisplayAlignment(leftArm == 1 ? 0 : 1);
            displaySettings.setCalorieBurned(calories);
            displaySettings.setDistance(distance);
            displaySettings.setDuration(duration);
            displaySettings.setTarget(target);
            displaySettings.setTargetStatus(targetStatus);
            displaySettings.setCalls(sharedPrefNotificationSets.getInt(Constants.DeviceSAS.toUpperCase() + "Calls", 1));
            displaySettings.setMessage(sharedPrefNotificationSets.getInt(Constants.DeviceSAS.toUpperCase() + "Messages", 1));
            displaySettings.setMessageContent(sharedPrefNotificationSets.getInt(Constants.DeviceSAS.toUpperCase() + "TextMessage", 1));

            // Runs on both the first and the closing call, so the Constants copy for the model
            // ends with the latest tag values.
            if (Constants.DeviceSAS.equalsIgnoreCase("SAS82")) {
                Constants.currentUserAsDeviceSettingsForSAS82.setDeviceDisplaySetting(displaySettings);
            } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {
                Constants.currentUserAsDeviceSettingsForSAS80.setDeviceDisplaySetting(displaySettings);
            } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87")) {
                Constants.currentUserAsDeviceSettingsForSAS87.setDeviceDisplaySetting(displaySettings);
            }
            if (isBackPressed) {
                super.onBackPressed();
            } else {
                // The row gets the display part here, just before writeDataOnDevice saves it and
                // starts the band write; writeDataOnDevice closes the screen itself when the model
                // is unknown.
                asDeviceSettings.setDeviceDisplaySetting(displaySettings);
                writeDataOnDevice();
                isBackPressed = true;
            }
        } else {
            // Nothing changed, so no write is sent and the screen closes.
            super.onBackPressed();
        }
    }

    /**
     * Saves the settings and starts the first of two band writes for the current model. The row is
     * read again and updated only when its device id matches the model and it has a non-empty MAC
     * address; otherwise the database row stays as it was while the Constants copy and the wearing
     * write still go ahead. The database is written before the band confirms. For an unknown model
     * the screen closes at once.
     */
    private void writeDataOnDevice() {
        if (Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {
            Constants.currentUserAsDeviceSettingsForSAS80.setDeviceDisplaySetting(displaySettings);
            ASDeviceSettings tblASDeviceSettings_TEMP = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
            if (tblASDeviceSettings_TEMP.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS80.getValue() && !TextUtils.isEmpty(tblASDeviceSettings_TEMP.getMACAddress()) && Constants.currentUserAsDeviceSettingsForSAS80.getDeviceDisplaySetting() != null) {
                tblASDeviceSettings_TEMP.setDeviceDisplaySetting(displaySettings);
                mSettingsDataHelper.updateASDeviceSettings(tblASDeviceSettings_TEMP, true);
            }
            // Only the wearing write starts here; the display write waits for the wearing
            // confirmation in mGattUpdateReceiver.
            writeWearingSettings(ScannerService.class, "SAS80", leftArm);
        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS82")) {
            Constants.currentUserAsDeviceSettingsForSAS82.setDeviceDisplaySetting(displaySettings);
            ASDeviceSettings tblASDeviceSettings_TEMP = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS82.getValue());
            if (tblASDeviceSettings_TEMP.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS82.getValue() && !TextUtils.isEmpty(tblASDeviceSettings_TEMP.getMACAddress()) && Constants.currentUserAsDeviceSettingsForSAS82.getDeviceDisplaySetting() != null) {
                tblASDeviceSettings_TEMP.setDeviceDisplaySetting(displaySettings);
                mSettingsDataHelper.updateASDeviceSettings(tblASDeviceSettings_TEMP, true);
            }
            writeWearingSettings(ScannerServiceSAS82.class, "SAS82", leftArm);
        } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87")) {
            Constants.currentUserAsDeviceSettingsForSAS87.setDeviceDisplaySetting(displaySettings);
            ASDeviceSettings tblASDeviceSettings_TEMP = mSettingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS87.getValue());
            if (tblASDeviceSettings_TEMP.getDeviceId() == Enumeration.HealthForYouDeviceId.SAS87.getValue() && !TextUtils.isEmpty(tblASDeviceSettings_TEMP.getMACAddress()) && Constants.currentUserAsDeviceSettingsForSAS87.getDeviceDisplaySetting() != null) {
                tblASDeviceSettings_TEMP.setDeviceDisplaySetting(displaySettings);
                mSettingsDataHelper.updateASDeviceSettings(tblASDeviceSettings_TEMP, true);
            }
            writeWearingSettings(ScannerServiceSAS87.class, "SAS87", leftArm);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the wrist choice to the given service with extras named after the model, for example
     * SAS80_WearSettings true and SAS80_DisplayAlignment 0 when leftArm is 1. The receiver waits
     * for the model's setWearingSettings action before sending the display write.
     */
    private void writeWearingSettings(Class<?> servicClass, String deviceModel, int leftArm) {
        Intent intent = new Intent(getApplicationContext(), servicClass);
        intent.putExtra(deviceModel + "_WearSettings", true);
        // 0 = left wrist, 1 = right wrist
        intent.putExtra(deviceModel + "_DisplayAlignment", (leftArm == 0) ? 1 : 0);
        startService(intent);
    }

    /**
     * Second band write, sent only from the receiver after the wearing confirmation. Each of the
     * five display values is 0 or 1 as read from the tags; the three notification flags are read
     * under keys without an underscore, such as SAS87Calls with default 1, and sent under extras
     * with one, such as SAS87_Calls.
     */
    private void writeDisplaySettings(Class<?> servicClass, String deviceModel, int calories, int distance, int duration, int target, int targetStatus) {
        Intent intent = new Intent(getApplicationContext(), servicClass);
        intent.putExtra(deviceModel + "_DisplaySettings", true);
        intent.putExtra(deviceModel + "_CaloriesBurned", calories);    /*0=Don't activate,1=Activate*/
        intent.putExtra(deviceModel + "_Distance", distance);
        intent.putExtra(deviceModel + "_Duration", duration);
        intent.putExtra(deviceModel + "_Target", target);
        intent.putExtra(deviceModel + "_TargetStatus", targetStatus);

        intent.putExtra(deviceModel + "_Calls", sharedPrefNotificationSets.getInt(deviceModel + "Calls", 1));
        intent.putExtra(deviceModel + "_Messages", sharedPrefNotificationSets.getInt(deviceModel + "Messages", 1));
        intent.putExtra(deviceModel + "_MessageContent", sharedPrefNotificationSets.getInt(deviceModel + "TextMessage", 1));

        startService(intent);
    }


    /**
     * Adds the same receiver once per service filter, so actions from any of the three services
     * reach it; one unregisterReceiver call in onPause removes all three.
     */
    private void BroadcastRegister() {
        registerReceiver(mGattUpdateReceiver, ScannerService.makeGattUpdateIntentFilter());
        registerReceiver(mGattUpdateReceiver, ScannerServiceSAS82.makeGattUpdateIntentFilter());
        registerReceiver(mGattUpdateReceiver, ScannerServiceSAS87.makeGattUpdateIntentFilter());
    }

    /**
     * Drives the write chain after back: the wearing confirmation from any of the three services
     * triggers the display write to the service of the current model, and the display confirmation
     * calls onBackPressed, which still sees changed values and closes. The action's model is not
     * checked against Constants.DeviceSAS.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.dalnenor.bleapi.ScannerService.sas80_setWearingSettings".equals(action) || "com.dalnenor.bleapi.ScannerServiceSAS82.sas82_setWearingSettings".equals(action) || "com.dalnenor.bleapi.ScannerServiceSAS87.sas87_setWearingSettings".equals(action)) {
                // Wearing settings written, now write the display settings
                if (Constants.DeviceSAS.equalsIgnoreCase("SAS80")) {
                    // Uses the fields set by the back press that started the chain.
                    writeDisplaySettings(ScannerService.class, "SAS80", calories, distance, duration, target, targetStatus);
                } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS82")) {
                    writeDisplaySettings(ScannerServiceSAS82.class, "SAS82", calories, distance, duration, target, targetStatus);
                } else if (Constants.DeviceSAS.equalsIgnoreCase("SAS87")) {
                    writeDisplaySettings(ScannerServiceSAS87.class, "SAS87", calories, distance, duration, target, targetStatus);
                }
            } else if ("com.dalnenor.bleapi.ScannerService.sas80_setDisplaySettings".equals(action) || "com.dalnenor.bleapi.ScannerServiceSAS82.sas82_setDisplaySettings".equals(action) || "com.dalnenor.bleapi.ScannerServiceSAS87.sas87_setDisplaySettings".equals(action)) {
                // Set before the call so onBackPressed takes its closing branch instead of
                // starting another write.
                isBackPressed = true;
                onBackPressed();
            }
        }
    };
}
