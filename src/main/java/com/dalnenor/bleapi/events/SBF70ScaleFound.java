package com.dalnenor.bleapi.events;

/**
 * Posted when an SBF70 scale was found in a scan. Carries no data.
 */
public class SBF70ScaleFound {
    public SBF70ScaleFound() {
    }
}
