package com.dalnenor.bleapi.events;

/**
 * Posted when a BF700 scale was found in a scan. Carries no data.
 */
public class BF700ScaleFound {
    public BF700ScaleFound() {
    }
}
