package com.dalnenor.bleapi.interfaces;

import com.dalnenor.bleapi.GlucoseMeasurements;

import java.util.HashMap;

/**
 * Callbacks of the glucose meter transfer.
 */
public interface BleGlucoseCallbacks {

    void onGlucoseDeviceBonded();

    void onGlucoseMeasurementCountReceived(int count);

    void onReadGL50SerialNumber(String serialNumber);

    /**
     * Measurements and their meal context, both keyed by sequence number. isTransferComplete is
     * true when the meter answered the record request, false when the transfer ended by disconnect.
     */
    void onGlucoseDataTransferCompleted(HashMap<Integer, GlucoseMeasurements> glucoseMeasurements, HashMap<Integer, Integer> glucoseMeasurementContext, boolean isTransferComplete);
}
