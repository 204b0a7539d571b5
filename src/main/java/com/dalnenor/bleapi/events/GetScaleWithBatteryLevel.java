package com.dalnenor.bleapi.events;

/**
 * Posted when the scale status with its battery level was received. Carries no data.
 */
public class GetScaleWithBatteryLevel {
    public GetScaleWithBatteryLevel() {
    }
}
