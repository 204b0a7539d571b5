/*
 * Empty marker class with no fields; only its type carries meaning.
 */
package com.dalnenor.bleapi.events;

public class Bf800DeviceConnected {
    public Bf800DeviceConnected() {
    }
}
