package com.dalnenor.bleapi.events;

/**
 * Posted with the number of measurements on the scale that belong to no known user.
 */
public class UnknownMeasurementReceived {
    private final int count;

    public UnknownMeasurementReceived(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
