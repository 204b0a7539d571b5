package com.obbetia.connect.healthmanager.core.controls;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import com.obbetia.connect.healthmanager.core.util.Constants;

/**
 * Time picker shown in the user's time format (24-hour view only for "24-hours"). It opens at the
 * "Hour" and "Minute" arguments (numeric strings) plus "HourDifference" (12 for an afternoon time
 * given in 12-hour form) and reports the picked time, hour 0-23, to the listener set with
 * setOnTimeSetListener.
 */
public class TimePickerFormatCurrentTime extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener onTimeSetListener = null;

    public void setOnTimeSetListener(com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener listener) {
        onTimeSetListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int hour = Integer.parseInt(args.getString("Hour").trim());
        int minute = Integer.parseInt(args.getString("Minute").trim());
        hour += hour < 12 ? args.getInt("HourDifference") : 0;
        return new TimePickerDialog(getActivity(), this, hour % 24, minute,
                Constants.TIME_FORMAT.equals("24-hours"));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (onTimeSetListener != null) {
            onTimeSetListener.onTimeSet(hourOfDay, minute);
        }
    }
}
