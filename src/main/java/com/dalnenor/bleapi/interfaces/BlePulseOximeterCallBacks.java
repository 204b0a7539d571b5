/*
 * A single callback reporting that a pulse oximeter has bonded.
 */
package com.dalnenor.bleapi.interfaces;

public interface BlePulseOximeterCallBacks {

	abstract void onPulseOxiDeviceBonded();
}
