/*
 * Callback contract through which the BLE layer reports scanning, connection changes and readings
 * for several device families: As devices, thermometers, blood pressure monitors, pulse oximeters,
 * glucose meters and scales. Most families follow a Found, Connected and Disconnected pattern, and
 * each Found callback carries the RSSI and the parsed advertisement records. For thermometers,
 * blood pressure monitors and pulse oximeters, readings arrive as a list passed with the
 * disconnect callback. Glucose readings instead arrive one at a time through
 * onGetGlucoseMeasurement, and that family's disconnect callback carries no arguments.
 */
package com.dalnenor.bleapi.interfaces;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dalnenor.bleapi.AdvertisementRecord;
import com.dalnenor.bleapi.BloodPressureMeasurement;
import com.dalnenor.bleapi.GlucoseMeasurements;
import com.dalnenor.bleapi.TemperatureMeasurement;
import com.dalnenor.bleapi.enums.POMeasurements;

import java.util.ArrayList;
import java.util.List;

public interface BleApiCallBacks {

    void onAsDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> scanRecord);

    /**
     * Reports firmware and hardware versions as separate strings for the given device.
     */
    void onFirmwareHardwareFound(BluetoothDevice bluetoothDevice, String firmwareVersion,String hardwareVersion);

    void onASSettingsReadSuccessfully();

    void onAsDeviceConnected(BluetoothDevice mDevice);

    void onAsDeviceDisconnected();

    void onTemperatureDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> scanRecord);

    /**
     * The measurement list is delivered together with the device in this disconnect call, not
     * through a separate reading callback.
     */
    void onTemperatureDeviceDisconnected(BluetoothDevice temperatueDevice, ArrayList<TemperatureMeasurement> alThermometerMeasurements);

    void onTemperatureDeviceConnected(BluetoothDevice mDevice);

    void onBpDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> scanRecord);

    void onBpDeviceDisconnected(BluetoothDevice bpDevice, ArrayList<BloodPressureMeasurement> alBloodMeasurements);

    void onBpDeviceConnected(BluetoothDevice mDevice);

    void onPoDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> scanRecord);

    void onPoDeviceDisconnected(BluetoothDevice poDevice, ArrayList<POMeasurements> alPoMeasurements);

    void onPoDeviceConnected(BluetoothDevice mDevice);

    void onGetGlucoseMeasurement(GlucoseMeasurements glucoseMeasurements);

    void onGlucoseDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> scanRecord);

    void onGlucoseDeviceDisconnected();

    void onGlucoseDeviceConnected(BluetoothDevice mDevice);

    //Scales
    void onEnableBluetooth(BluetoothAdapter bluetoothAdapter);

    void onScanningStarted();

    /**
     * The scale Found callback adds a flag telling whether the device is already bonded.
     */
    void onScaleDeviceFound(BluetoothDevice device, int rssi, List<AdvertisementRecord> scanRecord, boolean isBondedDevice);

    void onScaleDeviceConnected(BluetoothDevice mDevice);

    void onScaleDeviceDisconnected();

    void onScanningStopped();
}
