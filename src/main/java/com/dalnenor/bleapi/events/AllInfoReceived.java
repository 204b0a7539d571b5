package com.dalnenor.bleapi.events;

/**
 * Posted when the scale has sent all information asked for after connecting. Carries no data.
 */
public class AllInfoReceived {
    public AllInfoReceived() {
    }
}
