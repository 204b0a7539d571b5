package com.dalnenor.bleapi;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What service discovery found on a connected device: the device with its name, and the name/uuid
 * maps of its known services and, per service, of its known characteristics.
 */
public class BleDeviceInfo {
    private String deviceName;
    private BluetoothDevice device;
    private ArrayList<HashMap<String, String>> services;
    private ArrayList<ArrayList<HashMap<String, String>>> characteristics;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setServices(ArrayList<HashMap<String, String>> services) {
        this.services = services;
    }

    public void setCharacteristics(ArrayList<ArrayList<HashMap<String, String>>> characteristics) {
        this.characteristics = characteristics;
    }
}
