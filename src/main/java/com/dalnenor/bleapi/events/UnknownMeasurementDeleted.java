package com.dalnenor.bleapi.events;

/**
 * Posted when the scale answered a request to delete an unknown measurement; holds the status.
 */
public class UnknownMeasurementDeleted {
    private final int status;

    public UnknownMeasurementDeleted(int status) {
        this.status = status;
    }
}
