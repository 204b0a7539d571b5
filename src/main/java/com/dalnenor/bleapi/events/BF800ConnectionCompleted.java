package com.dalnenor.bleapi.events;

/**
 * Posted when the connection to a BF800 scale is set up. Holds how many measurements the scale
 * keeps that belong to no known user.
 */
public class BF800ConnectionCompleted {
    private final int unknownmeasurementCount;

    public BF800ConnectionCompleted(int unknownmeasurementCount) {
        this.unknownmeasurementCount = unknownmeasurementCount;
    }

    public int getUnknownmeasurementCount() {
        return unknownmeasurementCount;
    }
}
