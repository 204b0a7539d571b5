/*
 * Holds a move reminder: an on/off status, a date range kept as text, a reminder interval in
 * minutes and a step target. Gson reads and writes it by field name as the JSON stored in the
 * settings column.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * Move reminder settings of an activity sensor, kept as JSON in ASDeviceSettings.MoveAlarm (Gson
 * target; field names are the JSON keys).
 */
public class MoveAlarm {

    private boolean Status;
    private String StartDate;
    private String EndDate;
    /**
     * Counts whole minutes, and is 0 when the key is missing.
     */
    private int ActivityPeriodRemindMinutes;
    private int ActivityPeriodTargetSteps;

    public boolean getStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        this.Status = status;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        this.StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        this.EndDate = endDate;
    }

    public int getActivityPeriodRemindMinutes() {
        return ActivityPeriodRemindMinutes;
    }

    public void setActivityPeriodRemindMinutes(int activityPeriodRemindMinutes) {
        this.ActivityPeriodRemindMinutes = activityPeriodRemindMinutes;
    }

    public void setActivityPeriodTargetSteps(int activityPeriodTargetSteps) {
        this.ActivityPeriodTargetSteps = activityPeriodTargetSteps;
    }
}
