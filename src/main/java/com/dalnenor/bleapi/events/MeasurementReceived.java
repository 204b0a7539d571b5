/*
 * Mutable holder for a string-to-integer map and an integer timestamp; each constructor sets at
 * most one of them, leaving the other at its default.
 */
package com.dalnenor.bleapi.events;

import java.util.HashMap;

public class MeasurementReceived {
    HashMap<String,Integer> userInfo=new HashMap<>();
    int timeStamp=0;
    public MeasurementReceived(){
    }
    public MeasurementReceived(HashMap<String,Integer> userInfo){
        this.userInfo=userInfo;
    }
    /**
     * Built this way, getUserInfo returns an empty map rather than null, and the timestamp stays 0
     * in the other constructors.
     */
    public MeasurementReceived(int timeStamp){
        this.timeStamp=timeStamp;
    }

    public HashMap<String, Integer> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(HashMap<String, Integer> userInfo) {
        this.userInfo = userInfo;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }
}
