package com.dalnenor.bleapi.events;

/**
 * Posted when the scale has finished a measurement. Carries no data.
 */
public class MeasurementCompleted {
    public MeasurementCompleted() {
    }
}
