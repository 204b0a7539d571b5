/*
 * Shows a time picker seeded from the bundle's Hour and Minute strings and, on confirm, writes the
 * chosen time as text into the EditText given to newInstance. onCreateDialog reads the arguments
 * and picks one of three branches: the AS80 duration branch, 24-hour mode, or 12-hour mode, based
 * on Constants.TIME_FORMAT. In the 24-hour and 12-hour branches it can clamp the start time and
 * cap the picker at the current time, then shows and returns the dialog. onTimeSet pads the fields
 * to two digits and, in 12-hour mode, appends a label from the time_ampm array, so onCreateDialog
 * must run first to load meridianFormat.
 */
package com.obbetia.connect.healthmanager.core.controls;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.obbetia.connect.healthmanager.core.R;
import com.obbetia.connect.healthmanager.core.util.Constants;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Used to select time from alert dialog and set time to provided EditText
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private OnTimeSetListener onTimeSetListener = null;
    private EditText txt_time; // Edit to show time on
    private Activity activity;
    private int mHourDifference;
    private String mMin;
    private String mHr;
    private String date;
    private String mMeridian;
    private String[] meridianFormat;
    private boolean isMinuteNeeded = true;
    private RangeTimePickerDialog mTimePicker = null;

    /**
     * Factory constructor
     *
     * @param txt_time EditText field to set time
     * @return TimePickerFragment instance
     */
    public static TimePickerFragment newInstance(EditText txt_time, String txt_date) {
        // The EditText and tag are stored in plain fields, not in the arguments bundle; the caller
        // must still set a bundle holding Hour and Minute strings, which onCreateDialog parses.
        TimePickerFragment f = new TimePickerFragment();
        f.txt_time = txt_time;
        f.date = txt_date;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle currentDateTime = this.getArguments();
        // A missing or non-numeric Hour or Minute makes parseInt throw; a missing HourDifference
        // reads as 0.
        int currentHr = Integer.parseInt(currentDateTime.getString("Hour"));
        int currentMin = Integer.parseInt(currentDateTime.getString("Minute"));
        // mHourDifference is added to the starting hour in the AS80 and 12-hour branches but not
        // in the 24-hour branch.
        mHourDifference = currentDateTime.getInt("HourDifference");
        boolean isAS80NormalDuration = currentDateTime.getBoolean("isAS80NormalDuration", false);
        isMinuteNeeded = currentDateTime.getBoolean("isMinuteNeeded", true);
        boolean isMaxTimeLimit = currentDateTime.getBoolean("isMaxTimeLimitSet", false);

        DateFormatSymbols newSymbols = new DateFormatSymbols(Locale.getDefault());

        meridianFormat = getResources().getStringArray(R.array.time_ampm);

        // The AS80 branch always opens in 12-hour mode with the shifted hour, and it ignores both
        // TIME_FORMAT and the max limit.
        if (isAS80NormalDuration) {
            mTimePicker = new RangeTimePickerDialog(getActivity(), this, currentHr + mHourDifference, currentMin, false);
            mTimePicker.show();
        } else {
            Calendar mCurrentTime = Calendar.getInstance();
            if (Constants.TIME_FORMAT.equals("24-hours")) {

                // A start time after the current time is clamped to the current time
                if (isMaxTimeLimit) {
                    // Only hours are compared: at 14:30 a start of 16:10 becomes 14:30, but 14:50
                    // is kept and is bounded only by setMax.
                    if (currentHr > mCurrentTime.get(Calendar.HOUR_OF_DAY)) {
                        currentHr = mCurrentTime.get(Calendar.HOUR_OF_DAY);
                        currentMin = mCurrentTime.get(Calendar.MINUTE);
                    }
                }

                mTimePicker = new RangeTimePickerDialog(getActivity(), this, currentHr, currentMin, true);
                // The current hour and minute are passed as the upper bound, so times later than
                // now are limited.
                if (isMaxTimeLimit)
                    mTimePicker.setMax(mCurrentTime.get(Calendar.HOUR_OF_DAY), mCurrentTime.get(Calendar.MINUTE));
                mTimePicker.show();
            } else {

                // A start time after the current time is clamped to the current time
                if (isMaxTimeLimit) {
                    // The check is made on shifted hours. With HourDifference 2 at 14:30, a start
                    // hour of 13 gives 15 > 14, so currentHr becomes 12 and the dialog opens at
                    // 14:30.
                    if ((currentHr + mHourDifference) > mCurrentTime.get(Calendar.HOUR_OF_DAY)) {
                        currentHr = mCurrentTime.get(Calendar.HOUR_OF_DAY) - mHourDifference;
                        currentMin = mCurrentTime.get(Calendar.MINUTE);
                    }
                }

                // HourDifference is added after clamping, so a clamped hour has it taken off above.
                mTimePicker = new RangeTimePickerDialog(getActivity(), this, currentHr + mHourDifference, currentMin, false);
                if (isMaxTimeLimit)
                    mTimePicker.setMax(mCurrentTime.get(Calendar.HOUR_OF_DAY), mCurrentTime.get(Calendar.MINUTE));
                mTimePicker.show();
            }

        }

        // The dialog has already been shown before it is returned to the fragment framework.
        return mTimePicker;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // One leading zero pads each field to two characters, so 7 becomes "07". These strings
        // serve 24-hour mode and are rebuilt below for 12-hour mode.
        mHr = "" + hourOfDay;
        mMin = "" + minute;
        if (mHr.length() != 2) {
            mHr = "0" + mHr;
        }
        if (mMin.length() != 2) {
            mMin = "0" + mMin;
        }

        if (Constants.TIME_FORMAT.equals("24-hours")) {
            // Text is written only for the tags start or end, in any case; any other tag or null
            // leaves the EditText unchanged. Both tags give the same text, with a trailing space.
            if (date != null && date.equalsIgnoreCase("start"))
                txt_time.setText(mHr + ":" + mMin + " ");
            else if (date != null && date.equalsIgnoreCase("end"))
                txt_time.setText(mHr + ":" + mMin + " ");
        } else {
            //get hours and meridian
            mMeridian = "";
            // Index 0 of meridianFormat is used for hours 0 to 11 and index 1 for 12 to 23. For
            // example, 15 becomes 3 with meridianFormat[1], and 0 becomes 12 with
            // meridianFormat[0].
            if (hourOfDay > 12) {
                hourOfDay = hourOfDay - 12;
                mMeridian = meridianFormat[1];
            } else if (hourOfDay == 0) {
                hourOfDay = hourOfDay + 12;
                mMeridian = meridianFormat[0];
            } else if (hourOfDay == 12) {
                mMeridian = meridianFormat[1];
            } else {
                mMeridian = meridianFormat[0];
            }

            // The strings are rebuilt from the converted hour, so a picked 15 is shown as "03".
            mHr = "" + hourOfDay;
            mMin = "" + minute;
            if (mHr.length() != 2) {
                mHr = "0" + mHr;
            }
            if (mMin.length() != 2) {
                mMin = "0" + mMin;
            }

            // The same tag rule applies as in 24-hour mode, but here the meridian label follows
            // the space.
            if (date != null && date.equalsIgnoreCase("start"))
                txt_time.setText(mHr + ":" + mMin + " " + mMeridian);
            else if (date != null && date.equalsIgnoreCase("end"))
                txt_time.setText(mHr + ":" + mMin + " " + mMeridian);
        }
    }
}
