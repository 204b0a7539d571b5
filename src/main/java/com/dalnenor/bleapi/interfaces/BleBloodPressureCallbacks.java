/*
 * Callbacks for a blood pressure device: one for each measurement read and one when bonding
 * completes.
 */
package com.dalnenor.bleapi.interfaces;

import com.dalnenor.bleapi.BloodPressureMeasurement;

public interface BleBloodPressureCallbacks {

	abstract void onBloodPressureMeasurementRead(BloodPressureMeasurement bloodPressureMeasurement);

	abstract void onBloodPressureDeviecBonded();
}
