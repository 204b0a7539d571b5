/*
 * Bundles the three values of one sleep sample (timestamp text, raw byte value and sleep mode) in
 * public fields that the constructor sets.
 */
package com.obbetia.connect.healthmanager.core.json;

public class SleepDetailsJSON {
	public String Datetime;
	public int ByteValue;
	public int SleepMode;

	public SleepDetailsJSON(String datetime, int byteValue, int sleepMode) {
		this.Datetime = datetime;
		this.ByteValue = byteValue;
		this.SleepMode = sleepMode;
	}
}
