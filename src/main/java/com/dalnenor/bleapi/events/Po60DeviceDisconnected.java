package com.dalnenor.bleapi.events;

/**
 * Posted when the PO60 pulse oximeter has disconnected. Carries no data.
 */
public class Po60DeviceDisconnected {
    public Po60DeviceDisconnected() {
    }
}
