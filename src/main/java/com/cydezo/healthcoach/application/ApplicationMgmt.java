/*
 * Keeps static state for the whole process: the Application instance, the tabbed main screen, the
 * tag of the last shown screen, and one slot per screen that registers itself. A screen calls its
 * set method to store itself, and other code later calls the matching close method. Each close
 * method goes through finish(Activity), which ends the screen only if it is not already finishing
 * and then returns null, which is stored back into the slot. Because the slots are static, a
 * registered screen stays reachable from anywhere until its close method runs or a later set call
 * replaces it. The logging helpers only format a message and pass it to Log.d under TAG.
 */
package com.cydezo.healthcoach.application;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Log;

import com.cydezo.TabbedActivity;
import com.gardedex.connect.HealthForYou.logger.Logger;

/**
 * The app's Application. It holds the screens that other screens must be able to close: each
 * screen registers itself with its setX(screen) in onCreate, and closeX() finishes it and clears
 * the slot. TabbedActivity assigns tabbedActivity itself.
 * Analytics (setTrackerScreenName) and crash reporting (sendSentry) are plain stand-ins that only
 * write to the Android log.
 */
public class ApplicationMgmt extends Application {

    /**
     * Resolves to "ApplicationMgmt", the tag under which every Log.d call in this class writes.
     */
    private static final String TAG = ApplicationMgmt.class.getSimpleName();

    /**
     * Assigned in onCreate so static code can reach the Application without a Context;
     * getIsAppThreadDead reports whether it has been set yet.
     */
    public static ApplicationMgmt app;

    /**
     * Public so TabbedActivity can assign it directly; closeTabbedActivity finishes it and resets
     * it to null.
     */
    public static TabbedActivity tabbedActivity;

    /** TAG_ID of the screen shown last; BaseActivity reads it when a device disconnects. */
    public static int currentActivityFrgTagId;

    /**
     * Each slot holds the last Activity passed to its set method, or null after its close method
     * has run. Nothing here clears a slot when a screen ends on its own, so a slot can still point
     * at a finished screen until it is closed or overwritten; closing it then does no harm,
     * because finish(Activity) skips screens that are already finishing.
     */
    private static Activity welcomeScreenNew;
    private static Activity loginScreenNew;
    private static Activity personalInfoScreen;
    private static Activity profilePhotoActivity;
    private static Activity deviceInfoScreenActivity;
    private static Activity deviceInformationActivity;
    private static Activity addActivitySensroSAS8x;
    private static Activity as80ActivitySettings;
    private static Activity sas80ActivitySettings;
    private static Activity sas80DisplaySettings;
    private static Activity sas80PairingActivity;
    private static Activity sas80RemoveDeviceActivity;
    private static Activity bf800DeviceInformation;
    private static Activity bf800ImperialUnitSelectionList;
    private static Activity bf800PairingSelectionActivity;
    private static Activity bf800SelectedScaleSettings;
    private static Activity bf800UnknownMeasurementsList;
    private static Activity bf800UserAllocation;
    private static Activity bf800UserAllocationLimitList;
    private static Activity bf800UserManagement;
    private static Activity bf800UserSettings;
    private static Activity deviceEnterPINExistingUserFragment;
    private static Activity pairingPINScaleActivity;
    private static Activity scaleInstallationActivity;
    private static Activity scaleInstructionActivity;
    private static Activity scaleSettingsScreenActivity;
    private static Activity scaleSetUpActivity;
    private static Activity scaleSetUpCompleteActivity;
    private static Activity sbm6xBluetoothActivation;
    private static Activity sbm6xDeviceConnect;
    private static Activity sbm6xRemoveDeviceSetting;
    private static Activity sbm6xSelectUser;
    private static Activity sft76AddAndTransferData;
    private static Activity sft76BluetoothActivation;
    private static Activity sft76RemoveDeviceSettings;
    private static Activity sft81AddAndTransferData;
    private static Activity sft81BluetoothActivation;
    private static Activity sft81RemoveDeviceSettings;
    private static Activity spo55BluetoothActivation;
    private static Activity spo55DataTransferInstruction;
    private static Activity spo55InstallationComplete;
    private static Activity spo55RemoveDeviceActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the Logger is set up, so it is in place before any later step of onCreate
        // runs.
        app = this;
        // The Logger writes nothing until it has its database.
        Logger.initializeInstance(this);
    }

    /**
     * Analytics stand-in: logs the screen the user has opened.
     */
    public static void setTrackerScreenName(int tagId) {
        // Writes at debug level only; for tagId 5 the log line reads "setTrackerScreenName -
        // screen tag id:5".
        Log.d(TAG, "setTrackerScreenName - screen tag id:" + tagId);
    }

    /**
     * Crash reporting stand-in: logs the report.
     */
    public static void sendSentry(String message) {
        // Only writes to the debug log and sends nothing off the device; sendSentry("x") logs
        // "sendSentry - x".
        Log.d(TAG, "sendSentry - " + message);
    }

    /**
     * Describes the state of the app's main thread, for the crash checks of the screens.
     */
    public static String getIsAppThreadDead(String from) {
        // Looper.getMainLooper() can be called from any thread, so this method can inspect the UI
        // thread from a background thread.
        Thread mainThread = Looper.getMainLooper().getThread();
        // The isAlive result is negated, so true means the main thread has terminated. Called on
        // the main thread with from "Login", this gives "Login - app thread dead:false,
        // state:RUNNABLE, application created:true".
        return from + " - app thread dead:" + !mainThread.isAlive() + ", state:" + mainThread.getState()
                + ", application created:" + (app != null);
    }

    /**
     * Finishes the screen, if one is held, and returns the cleared slot value.
     */
    private static Activity finish(Activity screen) {
        // A null slot is skipped, and the isFinishing check stops a second close from calling
        // finish() again on a screen that is already closing.
        if (screen != null && !screen.isFinishing()) {
            screen.finish();
        }
        // Always null, so a caller writes slot = finish(slot) and clears the slot in the same
        // statement. For example, if closeLoginScreenNew is called twice, the first call finishes
        // the screen and nulls the slot, and the second sees null and does nothing.
        return null;
    }

    /**
     * Same steps as finish(Activity), applied to the public tabbedActivity field; the field is
     * reset to null even when it was already null or finishing.
     */
    public static void closeTabbedActivity() {
        if (tabbedActivity != null && !tabbedActivity.isFinishing()) {
            tabbedActivity.finish();
        }
        tabbedActivity = null;
    }

    /**
     * Each set method overwrites its slot without finishing the screen it held, so if two
     * instances of a screen register, only the later one can be closed from here.
     */
    public static void setWelcomeScreenNew(Activity screen) {
        welcomeScreenNew = screen;
    }

    public static void closeWelcomeScreenNew() {
        welcomeScreenNew = finish(welcomeScreenNew);
    }

    public static void setLoginScreenNew(Activity screen) {
        loginScreenNew = screen;
    }

    public static void closeLoginScreenNew() {
        loginScreenNew = finish(loginScreenNew);
    }

    public static void setPersonalInfoScreen(Activity screen) {
        personalInfoScreen = screen;
    }

    public static void closePersonalInfoScreen() {
        personalInfoScreen = finish(personalInfoScreen);
    }

    public static void setProfilePhotoActivity(Activity screen) {
        profilePhotoActivity = screen;
    }

    public static void closeProfilePhotoActivity() {
        profilePhotoActivity = finish(profilePhotoActivity);
    }

    public static void setDeviceInfoScreenActivity(Activity screen) {
        deviceInfoScreenActivity = screen;
    }

    public static void closeDeviceInfoScreenActivity() {
        deviceInfoScreenActivity = finish(deviceInfoScreenActivity);
    }

    public static void setDeviceInformationActivity(Activity screen) {
        deviceInformationActivity = screen;
    }

    public static void closeDeviceInformationActivity() {
        deviceInformationActivity = finish(deviceInformationActivity);
    }

    public static void setAddActivitySensroSAS8x(Activity screen) {
        addActivitySensroSAS8x = screen;
    }

    public static void closeAddActivitySensroSAS8x() {
        addActivitySensroSAS8x = finish(addActivitySensroSAS8x);
    }

    public static void setAS80ActivitySettings(Activity screen) {
        as80ActivitySettings = screen;
    }

    public static void closeAS80ActivitySettings() {
        as80ActivitySettings = finish(as80ActivitySettings);
    }

    public static void setSAS80ActivitySettings(Activity screen) {
        sas80ActivitySettings = screen;
    }

    public static void closeSAS80ActivitySettings() {
        sas80ActivitySettings = finish(sas80ActivitySettings);
    }

    public static void setSAS80DisplaySettings(Activity screen) {
        sas80DisplaySettings = screen;
    }

    public static void setSAS80PairingActivity(Activity screen) {
        sas80PairingActivity = screen;
    }

    public static void closeSAS80PairingActivity() {
        sas80PairingActivity = finish(sas80PairingActivity);
    }

    public static void setSAS80RemoveDeviceActivity(Activity screen) {
        sas80RemoveDeviceActivity = screen;
    }

    public static void setBf800DeviceInformation(Activity screen) {
        bf800DeviceInformation = screen;
    }

    public static void closeBf800DeviceInformation() {
        bf800DeviceInformation = finish(bf800DeviceInformation);
    }

    public static void setBf800ImperialUnitSelectionList(Activity screen) {
        bf800ImperialUnitSelectionList = screen;
    }

    public static void closeBf800ImperialUnitSelectionList() {
        bf800ImperialUnitSelectionList = finish(bf800ImperialUnitSelectionList);
    }

    /**
     * Fills the slot that closeBf800PairingSelectionActivity later finishes and clears.
     */
    public static void setBf800PairingSelcetionActivity(Activity screen) {
        bf800PairingSelectionActivity = screen;
    }

    public static void closeBf800PairingSelectionActivity() {
        bf800PairingSelectionActivity = finish(bf800PairingSelectionActivity);
    }

    public static void setBf800SelectedScaleSettings(Activity screen) {
        bf800SelectedScaleSettings = screen;
    }

    /**
     * Counterpart of setBf800SelectedScaleSettings; it works on the same slot despite the
     * lower-case b in its name.
     */
    public static void closebf800SelectedScaleSettings() {
        bf800SelectedScaleSettings = finish(bf800SelectedScaleSettings);
    }

    public static void setBf800UnknownMeasurementsList(Activity screen) {
        bf800UnknownMeasurementsList = screen;
    }

    public static void closeBf800UnknownMeasurementsList() {
        bf800UnknownMeasurementsList = finish(bf800UnknownMeasurementsList);
    }

    public static void setBf800UserAllocation(Activity screen) {
        bf800UserAllocation = screen;
    }

    public static void closeBf800UserAllocation() {
        bf800UserAllocation = finish(bf800UserAllocation);
    }

    public static void setBf800UserAllocationLimitList(Activity screen) {
        bf800UserAllocationLimitList = screen;
    }

    /**
     * Finishes and clears bf800UserAllocationLimitList, the slot filled by
     * setBf800UserAllocationLimitList.
     */
    public static void closeBf800UserAllocationList() {
        bf800UserAllocationLimitList = finish(bf800UserAllocationLimitList);
    }

    public static void setBf800UserManagement(Activity screen) {
        bf800UserManagement = screen;
    }

    public static void closeBf800UserManagement() {
        bf800UserManagement = finish(bf800UserManagement);
    }

    public static void setBf800UserSettings(Activity screen) {
        bf800UserSettings = screen;
    }

    public static void closeBf800UserSettings() {
        bf800UserSettings = finish(bf800UserSettings);
    }

    public static void setDeviceEnterPINExistingUserFragment(Activity screen) {
        deviceEnterPINExistingUserFragment = screen;
    }

    public static void closeDeviceEnterPINExistingUserFragment() {
        deviceEnterPINExistingUserFragment = finish(deviceEnterPINExistingUserFragment);
    }

    public static void setPairingPINScaleActivity(Activity screen) {
        pairingPINScaleActivity = screen;
    }

    public static void closePairingPINScaleActivity() {
        pairingPINScaleActivity = finish(pairingPINScaleActivity);
    }

    public static void setScaleInstallationActivity(Activity screen) {
        scaleInstallationActivity = screen;
    }

    public static void closeScaleInstallationActivity() {
        scaleInstallationActivity = finish(scaleInstallationActivity);
    }

    public static void setScaleInstructionActivity(Activity screen) {
        scaleInstructionActivity = screen;
    }

    public static void closeScaleInstructionActivity() {
        scaleInstructionActivity = finish(scaleInstructionActivity);
    }

    public static void setScaleSettingsScreenActivity(Activity screen) {
        scaleSettingsScreenActivity = screen;
    }

    public static void closeScaleSettingsScreenActivity() {
        scaleSettingsScreenActivity = finish(scaleSettingsScreenActivity);
    }

    public static void setScaleSetUpActivity(Activity screen) {
        scaleSetUpActivity = screen;
    }

    public static void setScaleSetUpCompleteActivity(Activity screen) {
        scaleSetUpCompleteActivity = screen;
    }

    /**
     * Fills the sbm6xBluetoothActivation slot; its counterpart is closeSBM6xBluetoothActivation,
     * whose name has no Screen suffix.
     */
    public static void setSBM6xBluetoothActivationScreen(Activity screen) {
        sbm6xBluetoothActivation = screen;
    }

    public static void closeSBM6xBluetoothActivation() {
        sbm6xBluetoothActivation = finish(sbm6xBluetoothActivation);
    }

    /**
     * Fills sbm6xDeviceConnect, which is finished by closeSBM6xDeviceConnect.
     */
    public static void setSBM6xDeviceConnectScreen(Activity screen) {
        sbm6xDeviceConnect = screen;
    }

    public static void closeSBM6xDeviceConnect() {
        sbm6xDeviceConnect = finish(sbm6xDeviceConnect);
    }

    public static void setSBM6xRemoveDeviceSetting(Activity screen) {
        sbm6xRemoveDeviceSetting = screen;
    }

    public static void closeSBM6xRemoveDeviceSetting() {
        sbm6xRemoveDeviceSetting = finish(sbm6xRemoveDeviceSetting);
    }

    public static void setSBM6xSelectUserScreen(Activity screen) {
        sbm6xSelectUser = screen;
    }

    public static void closeSBM6xSelectUser() {
        sbm6xSelectUser = finish(sbm6xSelectUser);
    }

    /**
     * For the SFT76 and SFT81 screens, the set and close names both end in Screen, unlike the
     * SBM6x pairs above.
     */
    public static void setSFT76AddAndTransferDataScreen(Activity screen) {
        sft76AddAndTransferData = screen;
    }

    public static void closeSFT76AddAndTransferDataScreen() {
        sft76AddAndTransferData = finish(sft76AddAndTransferData);
    }

    public static void setSFT76BluetoothActivationScreen(Activity screen) {
        sft76BluetoothActivation = screen;
    }

    public static void closeSFT76BluetoothActivationScreen() {
        sft76BluetoothActivation = finish(sft76BluetoothActivation);
    }

    public static void setSFT76RemoveDeviceSettingsScreen(Activity screen) {
        sft76RemoveDeviceSettings = screen;
    }

    public static void closeSFT76RemoveDeviceSettingsScreen() {
        sft76RemoveDeviceSettings = finish(sft76RemoveDeviceSettings);
    }

    public static void setSFT81AddAndTransferDataScreen(Activity screen) {
        sft81AddAndTransferData = screen;
    }

    public static void closeSFT81AddAndTransferDataScreen() {
        sft81AddAndTransferData = finish(sft81AddAndTransferData);
    }

    public static void setSFT81BluetoothActivationScreen(Activity screen) {
        sft81BluetoothActivation = screen;
    }

    public static void closeSFT81BluetoothActivationScreen() {
        sft81BluetoothActivation = finish(sft81BluetoothActivation);
    }

    public static void setSFT81RemoveDeviceSettingsScreen(Activity screen) {
        sft81RemoveDeviceSettings = screen;
    }

    public static void closeSFT81RemoveDeviceSettingsScreen() {
        sft81RemoveDeviceSettings = finish(sft81RemoveDeviceSettings);
    }

    public static void setSPO55BluetoothActivation(Activity screen) {
        spo55BluetoothActivation = screen;
    }

    public static void closeSPO55BluetoothActivation() {
        spo55BluetoothActivation = finish(spo55BluetoothActivation);
    }

    public static void setSPO55DataTransferInstruction(Activity screen) {
        spo55DataTransferInstruction = screen;
    }

    public static void closeSPO55DataTransferInstruction() {
        spo55DataTransferInstruction = finish(spo55DataTransferInstruction);
    }

    public static void setSPO55InstallationComplete(Activity screen) {
        spo55InstallationComplete = screen;
    }

    public static void closeSPO55InstallationComplete() {
        spo55InstallationComplete = finish(spo55InstallationComplete);
    }

    public static void setSPO55RemoveDeviceActivity(Activity screen) {
        spo55RemoveDeviceActivity = screen;
    }

    /**
     * Like every close method in this class, it does nothing on an empty slot and always leaves
     * the slot null afterwards.
     */
    public static void closeSPO55RemoveDeviceActivity() {
        spo55RemoveDeviceActivity = finish(spo55RemoveDeviceActivity);
    }
}
