/*
 * Holds one boolean status set at construction; the false initializer never survives.
 */
package com.dalnenor.bleapi.events;

public class GlucoseConnectionStatus {
    private boolean mConnectionStatus=false;
    public GlucoseConnectionStatus(boolean status){
        mConnectionStatus=status;
    }
    public boolean getGlucoseConnectionStatus(){
        return mConnectionStatus;
    }
}
