/*
 * Holds one boolean status fixed at construction, overwriting the false default.
 */
package com.dalnenor.bleapi.events;

public class WaterConnectionStatus {
    private boolean mConnectionStatus=false;
    public WaterConnectionStatus(boolean status){
        mConnectionStatus=status;
    }
    public boolean getWaterConnectionStatus(){
        return mConnectionStatus;
    }
}
