package com.dalnenor.bleapi.events;

/**
 * Posted when the SBM67 blood pressure monitor has connected; holds its device name.
 */
public class SBM67DeviceConnected {
    private final String deviceName;

    public SBM67DeviceConnected(String deviceName) {
        this.deviceName = deviceName;
    }
}
