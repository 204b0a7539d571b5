/*
 * Empty marker class with no fields; only its type carries meaning.
 */
package com.dalnenor.bleapi.events;

public class AS88DeviceConnectedSuccessfully {
    public AS88DeviceConnectedSuccessfully() {
    }
}
