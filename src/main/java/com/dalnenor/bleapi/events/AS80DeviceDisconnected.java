package com.dalnenor.bleapi.events;

/**
 * Posted on the bus when the AS80 activity sensor has disconnected. Carries no data.
 */
public class AS80DeviceDisconnected {
    public AS80DeviceDisconnected() {
    }
}
