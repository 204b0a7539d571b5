package com.dalnenor.bleapi.events;

/**
 * Posted when the scale answered a delete-user request; holds the status.
 */
public class UserDeleted {
    private final int status;

    public UserDeleted(int status) {
        this.status = status;
    }
}
