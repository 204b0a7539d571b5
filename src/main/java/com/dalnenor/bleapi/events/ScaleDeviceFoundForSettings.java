package com.dalnenor.bleapi.events;

/**
 * Posted when the scale to be set up was found. Carries no data.
 */
public class ScaleDeviceFoundForSettings {
    public ScaleDeviceFoundForSettings() {
    }
}
