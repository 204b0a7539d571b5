package com.dalnenor.bleapi.events;

/**
 * Posted when the scale has sent its user list; holds the number of users on the scale.
 */
public class GetUsersList {
    private final int count;

    public GetUsersList(int count) {
        this.count = count;
    }
}
