package com.obbetia.connect.healthmanager.core.controls;

/**
 * Receives a picked time, the hour as 0-23.
 */
public interface OnTimeSetListener {
    void onTimeSet(int hour, int minute);
}
