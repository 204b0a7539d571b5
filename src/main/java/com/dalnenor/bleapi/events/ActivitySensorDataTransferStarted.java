package com.dalnenor.bleapi.events;

/**
 * Posted when the activity sensor starts sending its stored data. Carries no data.
 */
public class ActivitySensorDataTransferStarted {
    public ActivitySensorDataTransferStarted() {
    }
}
