/*
 * Holds one graph point: a time value and two numbers, set by the constructor but kept in public,
 * mutable fields.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * Graph data base entity class
 */
public class ActivityGraphData {
	
	public long date;
	public double activityGraphValue1;
	public double activityGraphValue2;
	
	public ActivityGraphData(long timeStamp,double activityGraphValue1,double activityGraphValue2){
		// The timeStamp parameter is stored in the field named date.
		this.date = timeStamp;
		this.activityGraphValue1 = activityGraphValue1;
		this.activityGraphValue2 = activityGraphValue2;
	}
}
