package com.dalnenor.bleapi.events;

/**
 * Posted when the activity sensor confirmed the user settings write. Carries no data.
 */
public class AS80UserSettingSetSuccessfully {
    public AS80UserSettingSetSuccessfully() {
    }
}
