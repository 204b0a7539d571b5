package com.obbetia.connect.healthmanager.core.controls;

/**
 * Receives the date picked in a DatePickerFragment. Month is 0-based, as in Calendar.MONTH.
 */
public interface OnDateSetListener {
    void onDateSet(int year, int month, int day);
}
