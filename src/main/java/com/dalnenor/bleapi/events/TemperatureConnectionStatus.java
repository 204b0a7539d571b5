/*
 * Holds one boolean status set at construction; the false initializer never survives.
 */
package com.dalnenor.bleapi.events;

public class TemperatureConnectionStatus {
    private boolean mConnectionStatus=false;
    public TemperatureConnectionStatus(boolean status){
        mConnectionStatus=status;
    }
    public boolean getTemperatureConnectionStatus(){
        return mConnectionStatus;
    }
}
