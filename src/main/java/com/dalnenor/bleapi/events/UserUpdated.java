/*
 * Immutable carrier for one integer status fixed at construction.
 */
package com.dalnenor.bleapi.events;

public class UserUpdated {
    private int status;
    public UserUpdated(int status){
        this.status=status;
    }
    public int getStatus(){return status;}
}
