/*
 * Gives the SAS87 watch its own model name, connection flag and intent filter on top of
 * ScannerService. The overrides feed the base class, and the static flag reports the connection
 * state.
 */
package com.dalnenor.bleapi;

import android.content.IntentFilter;

/**
 * Service of the SAS87 watch: the SAS80 service (the SAS89 protocol) under the SAS87 names, with
 * its own connection flag.
 */
public class ScannerServiceSAS87 extends ScannerService {

    /**
     * The flag is static and separate from the SAS82 and SAS88 flags, so each model's connection
     * state is kept apart.
     */
    public static boolean AnalogWatchConnected = false;

    /**
     * These values mix "SAS87_" and "sas87_" prefixes; since strings match case-sensitively,
     * renaming or re-casing one changes which key it is.
     */
    public static final String INTENT_SAS87_setAutoSleepSetting = "SAS87_setAutoSleepSetting";
    public static final String INTENT_SAS87_setAutoSleep = "SAS87_setAutoSleep";
    public static final String INTENT_sas87_setAutoSleepReminder = "sas87_setAutoSleepReminder";
    public static final String INTENT_sas87_setAutoSleepTime_Start_Hr = "sas87_setAutoSleepTime_Start_Hr";
    public static final String INTENT_sas87_setAutoSleepTime_Start_Min = "sas87_setAutoSleepTime_Start_Min";
    public static final String INTENT_sas87_setAutoSleepTime_End_Hr = "sas87_setAutoSleepTime_End_Hr";
    public static final String INTENT_sas87_setAutoSleepTime_End_Min = "sas87_setAutoSleepTime_End_Min";
    public static final String INTENT_sas87_setAutoSleepTime_ReminderBeforeMin_Start_Hr = "sas87_setAutoSleepTime_ReminderBeforeMin_Start_Hr";
    public static final String INTENT_sas87_setAutoSleepTime_ReminderBeforeMin_Start_Min = "sas87_setAutoSleepTime_ReminderBeforeMin_Start_Min";

    @Override
    protected String getModelName() {
        return "SAS87";
    }

    @Override
    protected void setWatchConnected(boolean isConnected) {
        // Records the state in the SAS87 flag alone.
        AnalogWatchConnected = isConnected;
    }

    public static IntentFilter makeGattUpdateIntentFilter() {
        // Passes true as the last argument, as SAS82 does and SAS88 does not.
        return makeModelIntentFilter(ScannerServiceSAS87.class.getName(), "SAS87", true);
    }
}
