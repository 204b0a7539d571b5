/*
 * Empty marker class with no fields; only its type carries meaning.
 */
package com.dalnenor.bleapi.events;

public class AS87DeviceConnectedSuccessfully {
    public AS87DeviceConnectedSuccessfully() {
    }
}
