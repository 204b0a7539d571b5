/*
 * Holds one boolean status fixed at construction; the false initializer is always overwritten.
 */
package com.dalnenor.bleapi.events;

public class BloodpressureConnectionStatus {
    private boolean mConnectionStatus=false;
    public BloodpressureConnectionStatus(boolean status){
        mConnectionStatus=status;
    }
    public boolean getBloodpressureConnectionStatus(){
        return mConnectionStatus;
    }
}
