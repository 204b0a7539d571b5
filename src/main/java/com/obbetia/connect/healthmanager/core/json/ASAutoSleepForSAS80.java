/*
 * Carries automatic sleep settings: a start and end date string, a reminder length in minutes and
 * two on/off flags. Gson fills it from the AutoSleep JSON string in
 * ASDeviceSettings.convertFromSync.
 */
package com.obbetia.connect.healthmanager.core.json;

public class ASAutoSleepForSAS80 {
    /**
     * Both dates stay null until set, and no format is checked here, so whatever string arrives is
     * stored.
     */
    private String StartDate = null, EndDate = null;
    /**
     * Holds whatever count arrives, including zero or negative values, since nothing here bounds
     * it.
     */
    private int AutoSleepRemindMinutes = 0;
    private boolean AutoSleepRemindStatus = false, AutoSleepStatus = false;

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public int getAutoSleepRemindMinutes() {
        return AutoSleepRemindMinutes;
    }

    public void setAutoSleepRemindMinutes(int autoSleepRemindMinutes) {
        AutoSleepRemindMinutes = autoSleepRemindMinutes;
    }

    public boolean isAutoSleepStatus() {
        return AutoSleepStatus;
    }

    public void setAutoSleepStatus(boolean autoSleepStatus) {
        AutoSleepStatus = autoSleepStatus;
    }

    public boolean isAutoSleepRemindStatus() {
        return AutoSleepRemindStatus;
    }

    public void setAutoSleepRemindStatus(boolean autoSleepRemindStatus) {
        AutoSleepRemindStatus = autoSleepRemindStatus;
    }
}
