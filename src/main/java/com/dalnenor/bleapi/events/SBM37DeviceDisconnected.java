package com.dalnenor.bleapi.events;

/**
 * Posted when the SBM37 blood pressure monitor has disconnected. Carries no data.
 */
public class SBM37DeviceDisconnected {
    public SBM37DeviceDisconnected() {
    }
}
