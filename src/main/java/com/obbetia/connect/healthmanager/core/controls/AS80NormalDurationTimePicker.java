package com.obbetia.connect.healthmanager.core.controls;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

/**
 * Picks an activity duration as hours and minutes for the AS80 manual entry. The picker always
 * shows the 24-hour view, opened at the "Hour" and "Minute" arguments (numeric strings). The result
 * goes to the OnAS80NormalDurationTimePicker screen that holds the duration field.
 */
public class AS80NormalDurationTimePicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private EditText mDurationField;
    private String mSource;

    /**
     * Factory constructor
     *
     * @param durationField the field showing the duration
     * @param source        which value of the screen is edited, e.g. "Start"
     */
    public static AS80NormalDurationTimePicker newInstance(EditText durationField, String source) {
        AS80NormalDurationTimePicker picker = new AS80NormalDurationTimePicker();
        picker.mDurationField = durationField;
        picker.mSource = source;
        return picker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int hour = 0;
        int minute = 0;
        if (args != null) {
            hour = Integer.parseInt(args.getString("Hour", "0").trim());
            minute = Integer.parseInt(args.getString("Minute", "0").trim());
        }
        return new TimePickerDialog(getActivity(), this, hour, minute, true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        OnAS80NormalDurationTimePicker listener = DatePickerFragment.findListener(
                OnAS80NormalDurationTimePicker.class, getActivity(), mDurationField);
        if (listener != null) {
            listener.onTimeSet(hourOfDay, minute, true);
        }
    }
}
