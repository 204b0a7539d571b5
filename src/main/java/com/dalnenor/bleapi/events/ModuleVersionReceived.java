/*
 * Immutable carrier for a single float value fixed at construction.
 */
package com.dalnenor.bleapi.events;

public class ModuleVersionReceived {
    private float status;
    public ModuleVersionReceived(float status){
        this.status=status;
    }
    public float getStatus(){return status;}

}
