package com.dalnenor.bleapi.events;

/**
 * Posted when a BF800 scale was found in a scan. Carries no data.
 */
public class BF800ScaleFound {
    public BF800ScaleFound() {
    }
}
