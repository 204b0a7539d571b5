package com.obbetia.connect.healthmanager.core.controls;

/**
 * Receives the hours and minutes picked in an AS80NormalDurationTimePicker; the flag tells that
 * the picker showed the 24-hour (duration) view.
 */
public interface OnAS80NormalDurationTimePicker {
    void onTimeSet(int hour, int minute, boolean isTwentyFourHour);
}
