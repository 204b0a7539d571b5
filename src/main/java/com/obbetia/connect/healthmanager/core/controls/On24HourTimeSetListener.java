package com.obbetia.connect.healthmanager.core.controls;

/**
 * Receives the time picked in a TimePicker24HourFragment together with the "Source" argument the
 * picker was opened with, so one screen can tell its time fields apart.
 */
public interface On24HourTimeSetListener {
    void onTimeSet(int hour, int minute, String source);
}
