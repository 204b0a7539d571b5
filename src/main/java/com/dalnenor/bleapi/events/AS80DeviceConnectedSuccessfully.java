package com.dalnenor.bleapi.events;

/**
 * Posted on the bus when the AS80 activity sensor has connected. Carries no data.
 */
public class AS80DeviceConnectedSuccessfully {
    public AS80DeviceConnectedSuccessfully() {
    }
}
