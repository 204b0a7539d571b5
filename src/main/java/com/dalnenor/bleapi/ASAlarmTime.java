/*
 * Holds one alarm's on/off status, name, weekday list and time text, starting as off with the
 * default name, an empty weekday list and an empty time string.
 */
package com.dalnenor.bleapi;

import java.util.ArrayList;

public class ASAlarmTime {
    private boolean Status = false;
    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }

    private String AlarmName = "Wake up";

    public String getAlarmName() {
        return AlarmName;
    }

    public void setAlarmName(String alarmName) {
        AlarmName = alarmName;
    }


    /**
     * The getter returns this live list and the setter keeps the caller's list, so later edits
     * through either reference change this alarm.
     */
    ArrayList<Integer> weekday = new ArrayList<>();
    public ArrayList<Integer> getWeekday() {
        return weekday;
    }

    public void setWeekday(ArrayList<Integer> weekday) {
        this.weekday = weekday;
    }

    private String Time = "";
    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

}
