package com.dalnenor.bleapi.events;

/**
 * Posted when pairing with a scale has completed; holds the scale's MAC address.
 */
public class PairingCompleted {
    private final String deviceMacAddress;

    public PairingCompleted(String deviceMacAddress) {
        this.deviceMacAddress = deviceMacAddress;
    }
}
