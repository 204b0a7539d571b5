/*
 * Holds one boolean status set at construction; the false initializer never survives.
 */
package com.dalnenor.bleapi.events;

public class PulseOxiConnectionStatus {
    private boolean mConnectionStatus=false;
    public PulseOxiConnectionStatus(boolean status){
        mConnectionStatus=status;
    }
    public boolean getPulseOxiConnectionStatus(){
        return mConnectionStatus;
    }
}
