package com.dalnenor.bleapi.events;

/**
 * Posted when the scale reports low batteries. Carries no data.
 */
public class ScaleBatteriesLow {
    public ScaleBatteriesLow() {
    }
}
