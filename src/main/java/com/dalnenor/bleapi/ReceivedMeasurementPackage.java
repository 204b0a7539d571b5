package com.dalnenor.bleapi;

import java.util.Date;

/**
 * One scale measurement as received: the raw Weight Scale Measurement value, the raw Body
 * Composition Measurement value that completes it, and the phone time of receipt. The fields are
 * public because the scale services fill them directly and Gson carries the package between
 * screens.
 */
public class ReceivedMeasurementPackage {
    public Date receivedTimeStamp;
    public byte[] weightMeasurementData;
    public byte[] bodyCompositionData;
}
