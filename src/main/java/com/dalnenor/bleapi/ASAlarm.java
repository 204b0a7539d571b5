/*
 * Holds a list of alarm times; the list is null until setAlarms stores one.
 */
package com.dalnenor.bleapi;

import java.util.ArrayList;

public class ASAlarm {
    private ArrayList<ASAlarmTime> Alarms = null;
    public ArrayList<ASAlarmTime> getAlarms() {
        return Alarms;
    }

    public void setAlarms(ArrayList<ASAlarmTime> alarms) {
        Alarms = alarms;
    }

}
