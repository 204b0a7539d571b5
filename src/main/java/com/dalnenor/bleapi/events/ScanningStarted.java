package com.dalnenor.bleapi.events;

/**
 * Posted when a Bluetooth scan has started. Carries no data.
 */
public class ScanningStarted {
    public ScanningStarted() {
    }
}
