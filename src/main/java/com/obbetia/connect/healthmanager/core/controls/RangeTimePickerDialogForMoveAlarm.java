package com.obbetia.connect.healthmanager.core.controls;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * Time picker for the move alarm period. For the "end" field the hour cannot go below the start
 * hour and the minute stays where it opened (only whole hours are picked there); an upper bound
 * can be set with setMax as in RangeTimePickerDialog.
 */
public class RangeTimePickerDialogForMoveAlarm extends TimePickerDialog {

    private final boolean isEndField;
    private final int startHour;
    private final int fixedMinute;
    private int maxHour = -1;
    private int maxMinute = -1;
    private int currentHour;
    private int currentMinute;

    public RangeTimePickerDialogForMoveAlarm(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
                                             boolean is24HourView, String editText, int startHour) {
        super(context, callBack, hourOfDay, minute, is24HourView);
        this.isEndField = "end".equals(editText);
        this.startHour = startHour;
        this.fixedMinute = minute;
        currentHour = hourOfDay;
        currentMinute = minute;
    }

    public void setMax(int hourOfDay, int minute) {
        maxHour = hourOfDay;
        maxMinute = minute;
    }

    private boolean isAllowed(int hourOfDay, int minute) {
        if (maxHour >= 0 && (hourOfDay > maxHour || (hourOfDay == maxHour && minute > maxMinute))) {
            return false;
        }
        return !isEndField || (hourOfDay >= startHour && minute == fixedMinute);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (isAllowed(hourOfDay, minute)) {
            currentHour = hourOfDay;
            currentMinute = minute;
        } else if (isEndField && hourOfDay >= startHour && minute != fixedMinute && isAllowed(hourOfDay, fixedMinute)) {
            currentHour = hourOfDay;
            currentMinute = fixedMinute;
            updateTime(currentHour, currentMinute);
        } else if (hourOfDay != currentHour || minute != currentMinute) {
            updateTime(currentHour, currentMinute);
        }
    }
}
