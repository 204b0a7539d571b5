/*
 * Empty marker class holding no data; its type alone is the signal.
 */
package com.dalnenor.bleapi.events;

public class TemperatureDeviceDisconnected {
    public TemperatureDeviceDisconnected() {
    }
}
