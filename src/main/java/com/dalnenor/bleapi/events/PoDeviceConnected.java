package com.dalnenor.bleapi.events;

/**
 * Posted when a pulse oximeter has connected; holds its device name.
 */
public class PoDeviceConnected {
    private final String deviceName;

    public PoDeviceConnected(String deviceName) {
        this.deviceName = deviceName;
    }
}
