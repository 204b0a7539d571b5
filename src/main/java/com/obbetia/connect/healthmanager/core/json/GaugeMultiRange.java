package com.obbetia.connect.healthmanager.core.json;

//Start value and end value of one section of a multi range gauge.
public class GaugeMultiRange {
	//start value of the section
	public double bmiStartValue;
	//end value of the section
	public double bmiEndValue;
	
	/**
	 * Start and end are stored as given. Nothing checks that start is below end.
	 */
	public GaugeMultiRange(double _bmiStartValue, double _bmiEndValue){
		bmiStartValue = _bmiStartValue;
		bmiEndValue = _bmiEndValue;
	}
}
