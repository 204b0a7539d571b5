package com.dalnenor.bleapi.events;

import android.bluetooth.BluetoothDevice;

/**
 * Posted when a scan finds a scale other than the one the app is connected to.
 */
public class AnotherScaleFound {
    private final BluetoothDevice device;

    public AnotherScaleFound(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
