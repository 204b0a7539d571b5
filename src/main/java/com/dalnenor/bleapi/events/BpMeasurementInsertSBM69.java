/*
 * Wraps a list of blood pressure measurements. The no-arg constructor leaves an empty list, while
 * the other keeps the caller's list reference without copying.
 */
package com.dalnenor.bleapi.events;

import com.dalnenor.bleapi.BloodPressureMeasurement;

import java.util.ArrayList;

public class BpMeasurementInsertSBM69 {
    ArrayList<BloodPressureMeasurement> measurementList=new ArrayList<>();
    public BpMeasurementInsertSBM69(){

    }
    public BpMeasurementInsertSBM69(ArrayList<BloodPressureMeasurement> list){
        this.measurementList=list;
    }
    public ArrayList<BloodPressureMeasurement> getMeasurements(){
        return measurementList;
    }
}
