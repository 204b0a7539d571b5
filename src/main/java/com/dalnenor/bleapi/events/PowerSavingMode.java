package com.dalnenor.bleapi.events;

/**
 * Posted when the scale reports its slow advertisement interval in milliseconds.
 */
public class PowerSavingMode {
    private final int milliSeconds;

    public PowerSavingMode(int milliSeconds) {
        this.milliSeconds = milliSeconds;
    }
}
