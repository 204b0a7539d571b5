package com.dalnenor.bleapi.events;

/**
 * Posted when the BM85 blood pressure monitor has disconnected. Carries no data.
 */
public class BM85DeviceDisconnected {
    public BM85DeviceDisconnected() {
    }
}
