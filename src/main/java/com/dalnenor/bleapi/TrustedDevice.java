package com.dalnenor.bleapi;

/**
 * A device on the trusted list: its advertised name and MAC address.
 */
public class TrustedDevice {
    private final String deviceName;
    private final String deviceMacAddress;

    public TrustedDevice(String deviceName, String deviceMacAddress) {
        this.deviceName = deviceName;
        this.deviceMacAddress = deviceMacAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceMacAddress() {
        return deviceMacAddress;
    }
}
