package com.obbetia.connect.healthmanager.core.controls;

/**
 * Told when a DatePickerFragment is closed without picking a date.
 */
public interface OnDateCancelListener {
    void onDateCancel();
}
