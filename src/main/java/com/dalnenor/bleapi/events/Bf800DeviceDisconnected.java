package com.dalnenor.bleapi.events;

/**
 * Posted when the BF800 scale has disconnected. Carries no data.
 */
public class Bf800DeviceDisconnected {
    public Bf800DeviceDisconnected() {
    }
}
