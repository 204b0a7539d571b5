package com.dalnenor.bleapi.events;

/**
 * Posted when a GS485 scale was found in a scan. Carries no data.
 */
public class GS485ScaleFound {
    public GS485ScaleFound() {
    }
}
