/*
 * Holds a list of alarm times under the Gson key Alarms. The list stays null until it is set or
 * parsed.
 */
package com.obbetia.connect.healthmanager.core.json;

import java.util.ArrayList;

public class ASAlarmForSAS80 {

    private ArrayList<ASAlarmTimeForSAS80> Alarms = null;

    public ArrayList<ASAlarmTimeForSAS80> getAlarms() {
        return Alarms;
    }

    public void setAlarms(ArrayList<ASAlarmTimeForSAS80> alarms) {
        Alarms = alarms;
    }
}
