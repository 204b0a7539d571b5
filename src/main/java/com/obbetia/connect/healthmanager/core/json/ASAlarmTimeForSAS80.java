/*
 * Describes one alarm: an on/off flag, a time string, a name and a weekday list. Gson builds the
 * object through the no-argument constructor, so these defaults survive for any key missing from
 * the JSON.
 */
package com.obbetia.connect.healthmanager.core.json;

import java.util.ArrayList;

public class ASAlarmTimeForSAS80 {
    private boolean Status = false;
    private String Time = "00:00";
    private String AlarmName = "Wake up";
    ArrayList<Integer> weekday = new ArrayList<Integer>();

    /**
     * Seeds seven zero entries so the weekday list has a fixed length before any parsing or
     * editing. A parsed weekday array or a call to setWeekday replaces the whole list, and its
     * length then follows that input.
     */
    public ASAlarmTimeForSAS80(){
        weekday.add(0);
        weekday.add(0);
        weekday.add(0);
        weekday.add(0);
        weekday.add(0);
        weekday.add(0);
        weekday.add(0);
    }

    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }

    public String getAlarmName() {
        return AlarmName;
    }

    public void setAlarmName(String alarmName) {
        AlarmName = alarmName;
    }

    public ArrayList<Integer> getWeekday() {
        return weekday;
    }

    public void setWeekday(ArrayList<Integer> weekday) {
        this.weekday = weekday;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }
}
