package com.obbetia.connect.healthmanager.core.controls;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Time picker in 24-hour view, opened at the int arguments "Hour" and "Minute". The picked time
 * goes, with the "Source" argument, to the host activity when it implements On24HourTimeSetListener,
 * else to the added support fragment of that activity that does.
 */
public class TimePicker24HourFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private String mSource;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        Bundle args = getArguments();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        if (args != null) {
            hour = args.getInt("Hour", hour);
            minute = args.getInt("Minute", minute);
            mSource = args.getString("Source");
        }
        return new TimePickerDialog(getActivity(), this, hour, minute, true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Activity activity = getActivity();
        On24HourTimeSetListener listener = (activity instanceof On24HourTimeSetListener)
                ? (On24HourTimeSetListener) activity
                : DatePickerFragment.findListener(On24HourTimeSetListener.class, activity, null);
        if (listener != null) {
            listener.onTimeSet(hourOfDay, minute, mSource);
        }
    }
}
