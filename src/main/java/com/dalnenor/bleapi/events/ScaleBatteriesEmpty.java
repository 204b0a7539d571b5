package com.dalnenor.bleapi.events;

/**
 * Posted when the scale reports empty batteries. Carries no data.
 */
public class ScaleBatteriesEmpty {
    public ScaleBatteriesEmpty() {
    }
}
