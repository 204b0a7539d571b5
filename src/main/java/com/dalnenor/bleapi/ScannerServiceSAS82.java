/*
 * Adapts the shared ScannerService to the SAS82 watch. It supplies the model name and a static
 * connection flag of its own, and builds the intent filter for this service.
 */
package com.dalnenor.bleapi;

import android.content.IntentFilter;

/**
 * Service of the SAS82 watch: the SAS80 service (the SAS89 protocol) under the SAS82 names, with
 * its own connection flag.
 */
public class ScannerServiceSAS82 extends ScannerService {

    /**
     * Static, so it is one value for every SAS82 service instance and can be read without one; the
     * other watch services declare their own flags.
     */
    public static boolean AnalogWatchConnected = false;

    /**
     * The first two keys use an upper-case prefix and the rest a lower-case one; string comparison
     * is case-sensitive, so keep each value exactly as written.
     */
    public static final String INTENT_SAS82_setAutoSleepSetting = "SAS82_setAutoSleepSetting";
    public static final String INTENT_SAS82_setAutoSleep = "SAS82_setAutoSleep";
    public static final String INTENT_sas82_setAutoSleepReminder = "sas82_setAutoSleepReminder";
    public static final String INTENT_sas82_setAutoSleepTime_Start_Hr = "sas82_setAutoSleepTime_Start_Hr";
    public static final String INTENT_sas82_setAutoSleepTime_Start_Min = "sas82_setAutoSleepTime_Start_Min";
    public static final String INTENT_sas82_setAutoSleepTime_End_Hr = "sas82_setAutoSleepTime_End_Hr";
    public static final String INTENT_sas82_setAutoSleepTime_End_Min = "sas82_setAutoSleepTime_End_Min";
    public static final String INTENT_sas82_setAutoSleepTime_ReminderBeforeMin_Start_Hr = "sas82_setAutoSleepTime_ReminderBeforeMin_Start_Hr";
    public static final String INTENT_sas82_setAutoSleepTime_ReminderBeforeMin_Start_Min = "sas82_setAutoSleepTime_ReminderBeforeMin_Start_Min";

    @Override
    protected String getModelName() {
        return "SAS82";
    }

    @Override
    protected void setWatchConnected(boolean isConnected) {
        // Only this class's static flag changes here.
        AnalogWatchConnected = isConnected;
    }

    public static IntentFilter makeGattUpdateIntentFilter() {
        // Passes this class's name and "SAS82"; the SAS88 service passes false as the last
        // argument where this one passes true.
        return makeModelIntentFilter(ScannerServiceSAS82.class.getName(), "SAS82", true);
    }
}
