package com.dalnenor.bleapi.events;

/**
 * Posted when a Bluetooth scan has stopped. Carries no data.
 */
public class ScanningStopped {
    public ScanningStopped() {
    }
}
