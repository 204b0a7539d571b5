/*
 * Holds one boolean status fixed at construction, overwriting the false default.
 */
package com.dalnenor.bleapi.events;

public class ScaleConnectionStatus {
    private boolean mConnectionStatus=false;
    public ScaleConnectionStatus(boolean status){
        mConnectionStatus=status;
    }
    public boolean getScaleConnectionStatus(){
        return mConnectionStatus;
    }
}
