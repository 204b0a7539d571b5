/*
 * Carries a list of integer ids; the no-arg form gives an empty list, the other keeps the caller's
 * list as passed.
 */
package com.dalnenor.bleapi.events;

import java.util.ArrayList;

public class MeasurementInsert {
    ArrayList<Integer> measurementIdList=new ArrayList<>();
    public MeasurementInsert(){

    }
    public MeasurementInsert(ArrayList<Integer> list){
        this.measurementIdList=list;
    }
    public ArrayList<Integer> getMeasurementId(){
        return measurementIdList;
    }
}
