/*
 * Empty marker class with no fields; only its type carries meaning.
 */
package com.dalnenor.bleapi.events;

public class SBM67DeviceDisconnected {
    public SBM67DeviceDisconnected() {
    }
}
