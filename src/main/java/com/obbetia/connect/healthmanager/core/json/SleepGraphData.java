/*
 * Holds one point for a sleep graph: a long date and four doubles for the deep, light, very light
 * and awake amounts. All five are public and are set by the constructor without checks.
 */
package com.obbetia.connect.healthmanager.core.json;

public class SleepGraphData {
	public long date;
	public double deepSleepValue;
	public double lightSleepValue;
	public double veryLightSleepValue;
	public double awakeValue;

	public SleepGraphData(long date, double deepSleepValue,
			double lightSleepValue, double veryLightSleepValue, double awakeValue) {
		super();
		this.date = date;
		this.deepSleepValue = deepSleepValue;
		this.lightSleepValue = lightSleepValue;
		this.veryLightSleepValue = veryLightSleepValue;
		this.awakeValue = awakeValue;
	}
}
