package com.dalnenor.bleapi.events;

/**
 * Posted when the activity sensor data has been transferred and stored. Carries no data.
 */
public class ActivitySensorDataTransfered {
    public ActivitySensorDataTransfered() {
    }
}
