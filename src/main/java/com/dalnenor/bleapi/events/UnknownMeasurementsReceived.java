package com.dalnenor.bleapi.events;

/**
 * Posted when the scale sent a measurement for a user; holds that user's UUID on the scale (0 for none).
 */
public class UnknownMeasurementsReceived {
    private final int uuid;

    public UnknownMeasurementsReceived(int uuid) {
        this.uuid = uuid;
    }

    public int getUuid() {
        return uuid;
    }
}
