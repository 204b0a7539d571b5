/*
 * Holds one boolean status fixed at construction; the false initializer is always overwritten.
 */
package com.dalnenor.bleapi.events;

public class ActivitySensorConnectionStatus {
    private boolean mConnectionStatus=false;
    public ActivitySensorConnectionStatus(boolean status){
        mConnectionStatus=status;
    }
    public boolean getActivitySensorConnectionStatus(){
        return mConnectionStatus;
    }
}
