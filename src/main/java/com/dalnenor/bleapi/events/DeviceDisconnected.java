package com.dalnenor.bleapi.events;

/**
 * Posted when the connected scale has disconnected. Carries no data.
 */
public class DeviceDisconnected {
    public DeviceDisconnected() {
    }
}
