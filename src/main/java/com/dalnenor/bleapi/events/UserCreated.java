package com.dalnenor.bleapi.events;

/**
 * Posted when the scale answered a create-user request; holds the status.
 */
public class UserCreated {
    private final int status;

    public UserCreated(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
