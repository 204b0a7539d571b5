package com.dalnenor.bleapi.events;

/**
 * Posted when the activity sensor confirmed the alarm write. Carries no data.
 */
public class AlarmSetSuccessfully {
    public AlarmSetSuccessfully() {
    }
}
