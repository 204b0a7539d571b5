package com.dalnenor.bleapi.events;

/**
 * Posted when a thermometer has connected; holds its device name.
 */
public class TemperatureDeviceConnected {
    private final String deviceName;

    public TemperatureDeviceConnected(String deviceName) {
        this.deviceName = deviceName;
    }
}
