/*
 * Bundles one scan result: a Bluetooth device, an rssi integer, a list of advertisement records
 * and two flags. Every value comes from the constructor. Only the passkey flag can change
 * afterwards, through its setter; the rest are read-only. The advertisement list is kept as the
 * caller's reference, not a copy.
 */
package com.dalnenor.bleapi.events;

import android.bluetooth.BluetoothDevice;

import com.dalnenor.bleapi.AdvertisementRecord;

import java.util.List;

public class ScaleDeviceFound {
    private BluetoothDevice mDevice;
    private List<AdvertisementRecord> mAdvertisementRecord;
    private int mRssi;
    private boolean mEnable;
    private boolean mIsPasskeyScale;

    public boolean ismIsPasskeyScale() {
        return mIsPasskeyScale;
    }

    public void setmIsPasskeyScale(boolean mIsPasskeyScale) {
        this.mIsPasskeyScale = mIsPasskeyScale;
    }

    /**
     * The rssi argument comes before the advertisement list, which is not the order in which the
     * fields are declared.
     */
    public ScaleDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> advertisementData, boolean enable, boolean isPasskeyScale) {
        this.mDevice = device;
        this.mAdvertisementRecord = advertisementData;
        this.mRssi = rssi;
        this.mEnable = enable;
        this.mIsPasskeyScale=isPasskeyScale;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public List<AdvertisementRecord> getAdvertisementRecord() {

        return mAdvertisementRecord;
    }

    public int getRssi() {
        return mRssi;
    }

    public boolean isEnable() {
        return mEnable;
    }
}
