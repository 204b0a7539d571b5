package com.dalnenor.bleapi.enums;

/**
 * The last answer received from a BF800 family scale.
 */
public enum ReceivedBF800Command {
    didConnect,
    pairingCompletedForScale,
    getUserMeasurements,
    didGetLiveWeight,
    didGetScaleStatusWithBatteryLevel,
    didFinishMeasurementOnTimestamp
}
