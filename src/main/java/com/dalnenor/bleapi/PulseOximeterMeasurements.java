package com.dalnenor.bleapi;

import com.dalnenor.bleapi.enums.POMeasurements;

/**
 * A pulse oximeter measurement as handed to the PO60 data helper. It is the measurement record the
 * pulse oximeter transfer already builds ({@link POMeasurements}).
 */
public class PulseOximeterMeasurements extends POMeasurements {
}
