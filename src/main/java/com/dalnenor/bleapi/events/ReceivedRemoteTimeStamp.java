package com.dalnenor.bleapi.events;

/**
 * Posted when the scale has sent its clock as a time stamp.
 */
public class ReceivedRemoteTimeStamp {
    private final long timeStamp;

    public ReceivedRemoteTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
