package com.cydezo.healthcoach.scale;

import android.bluetooth.BluetoothDevice;

import com.dalnenor.bleapi.AdvertisementRecord;

import java.util.List;

/**
 * A scale found while scanning: the device, the signal strength and the advertisement records of
 * its latest scan result, and whether it pairs with a passkey.
 */
public class BF800ScannedDeviceInfo {

    private BluetoothDevice device;
    private int rssi;
    private List<AdvertisementRecord> advertisementRecords;
    private boolean passkeyScale;

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setAdvertisementRecords(List<AdvertisementRecord> advertisementRecords) {
        this.advertisementRecords = advertisementRecords;
    }

    public boolean isPasskeyScale() {
        return passkeyScale;
    }

    public void setPasskeyScale(boolean passkeyScale) {
        this.passkeyScale = passkeyScale;
    }
}
