package com.dalnenor.bleapi.events;

/**
 * Posted when the SBM37 blood pressure monitor has connected. Carries no data.
 */
public class SBM37DeviceConnected {
    public SBM37DeviceConnected() {
    }
}
