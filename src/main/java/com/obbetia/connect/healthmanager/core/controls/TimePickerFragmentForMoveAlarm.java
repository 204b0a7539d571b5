/*
 * Opens a move-alarm time picker seeded from bundle arguments and reports the chosen hour and
 * minute to an OnTimeSetListener instead of writing text. onCreateDialog takes the listener from
 * the hosting activity and reads the field tag to decide whether the picked minute is kept. It
 * then applies the same clamp and current-time cap as the other pickers before showing the dialog.
 * For the end field, the minute supplied in the arguments is reported instead of the user's
 * minute.
 */
package com.obbetia.connect.healthmanager.core.controls;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import com.obbetia.connect.healthmanager.core.util.Constants;

import java.util.Calendar;

public class TimePickerFragmentForMoveAlarm extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private OnTimeSetListener onTimeSetListener = null;
    private boolean isMinuteNeeded = true;
    private RangeTimePickerDialogForMoveAlarm mTimePicker = null;
    private int startMinute;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle myBundle = this.getArguments();
        // The cast throws ClassCastException if the activity does not implement OnTimeSetListener.
        // It also overwrites any listener set earlier through setOnTimeSetListener, so only a
        // listener set after creation replaces the activity.
        onTimeSetListener = (OnTimeSetListener) getActivity();

        int dueHour = Integer.parseInt(myBundle.getString("Hour"));
        int dueMinute = Integer.parseInt(myBundle.getString("Minute"));
        int dueStartHour = Integer.parseInt(myBundle.getString("StartHour"));
        // startMinute keeps the minute from the arguments before any clamping, so the end field
        // reports it unchanged.
        startMinute = dueMinute;
        int hourDiff = myBundle.getInt("HourDifference");
        String editText = myBundle.getString("EditText");
        // A missing EditText key gives null and equals then throws. Only the exact value "end"
        // turns minute selection off.
        if (!editText.equals("end"))
            isMinuteNeeded = true;
        else
            isMinuteNeeded = false;

        boolean isAS80NormalDuration = myBundle.getBoolean("isAS80NormalDuration", false);
        boolean isMaxTimeLimit = myBundle.getBoolean("isMaxTimeLimitSet", false);

        Calendar mCurrentTime = Calendar.getInstance();
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            // A start time after the current time is clamped to the current time
            if (isMaxTimeLimit) {
                if (dueHour > mCurrentTime.get(Calendar.HOUR_OF_DAY)) {
                    dueHour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
                    dueMinute = mCurrentTime.get(Calendar.MINUTE);
                }
            }
            // The field tag and the start hour are passed to the dialog along with the seed time.
            mTimePicker = new RangeTimePickerDialogForMoveAlarm(getActivity(), this, dueHour, dueMinute, true, editText, dueStartHour);
            if (isMaxTimeLimit)
                mTimePicker.setMax(mCurrentTime.get(Calendar.HOUR_OF_DAY), mCurrentTime.get(Calendar.MINUTE));
            mTimePicker.show();
        } else {
            // A start time after the current time is clamped to the current time
            if (isMaxTimeLimit) {
                // This is the same clamp done in shifted hours: with HourDifference 2 at 14:30, a
                // due hour of 13 becomes 12, and the dialog opens at 12 + 2 = 14.
                if ((dueHour + hourDiff) > mCurrentTime.get(Calendar.HOUR_OF_DAY)) {
                    dueHour = mCurrentTime.get(Calendar.HOUR_OF_DAY) - hourDiff;
                    dueMinute = mCurrentTime.get(Calendar.MINUTE);
                }
            }
            mTimePicker = new RangeTimePickerDialogForMoveAlarm(getActivity(), this, dueHour + hourDiff, dueMinute, false, editText, dueStartHour);
            if (isMaxTimeLimit)
                mTimePicker.setMax(mCurrentTime.get(Calendar.HOUR_OF_DAY), mCurrentTime.get(Calendar.MINUTE));
            mTimePicker.show();
        }

        return mTimePicker;
    }

    public void setOnTimeSetListener(OnTimeSetListener _onTimeSetListener) {
        onTimeSetListener = _onTimeSetListener;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int view, int minute) {

        if (onTimeSetListener != null)
            onTimeSetListener.onTimeSet(view, !isMinuteNeeded ? startMinute : minute);
    }


}
