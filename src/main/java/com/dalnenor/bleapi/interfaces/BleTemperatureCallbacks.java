/*
 * A single callback signalling that a temperature device has bonded.
 */
package com.dalnenor.bleapi.interfaces;

public interface BleTemperatureCallbacks {

	public abstract void onTemperatureDeviceBonded();
}
