package com.obbetia.connect.healthmanager.core.controls;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * Time picker dialog that can hold the picked time at or before an upper bound set with setMax
 * (hour 0-23 and minute). Turning the picker past the bound puts it back on the last allowed
 * time.
 */
public class RangeTimePickerDialog extends TimePickerDialog {

    private int maxHour = -1;
    private int maxMinute = -1;
    private int currentHour;
    private int currentMinute;

    public RangeTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
                                 boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
        currentHour = hourOfDay;
        currentMinute = minute;
    }

    public void setMax(int hourOfDay, int minute) {
        maxHour = hourOfDay;
        maxMinute = minute;
        if (currentHour > maxHour || (currentHour == maxHour && currentMinute > maxMinute)) {
            currentHour = maxHour;
            currentMinute = maxMinute;
            updateTime(currentHour, currentMinute);
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        boolean allowed = maxHour < 0 || hourOfDay < maxHour || (hourOfDay == maxHour && minute <= maxMinute);
        if (allowed) {
            currentHour = hourOfDay;
            currentMinute = minute;
        } else if (hourOfDay != currentHour || minute != currentMinute) {
            updateTime(currentHour, currentMinute);
        }
    }
}
