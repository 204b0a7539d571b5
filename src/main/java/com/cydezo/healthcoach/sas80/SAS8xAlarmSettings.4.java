package com.cydezo.healthcoach.sas80;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.controls.On24HourTimeSetListener;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.util.BaseActivity;

/**
 * Settings screen for five alarms. Each alarm has an on/off icon, a time label and a row of seven
 * weekday buttons. It takes clicks and also listens for time picks from the platform picker and
 * from the 24-hour listener.
 */
public class SAS8xAlarmSettings extends BaseActivity implements View.OnClickListener, On24HourTimeSetListener,
        TimePickerDialog.OnTimeSetListener {

    private ImageView iv_Alarm1, iv_Alarm2, iv_Alarm3, iv_Alarm4, iv_Alarm5;
    private Button btn_monday_alarmtime1, btn_monday_alarmtime2,
            btn_monday_alarmtime3, btn_monday_alarmtime4,
            btn_monday_alarmtime5;
    private Button btn_tuesday_alarmtime1, btn_tuesday_alarmtime2,
            btn_tuesday_alarmtime3, btn_tuesday_alarmtime4,
            btn_tuesday_alarmtime5;
    private Button btn_wednesday_alarmtime1, btn_wednesday_alarmtime2,
            btn_wednesday_alarmtime3, btn_wednesday_alarmtime4,
            btn_wednesday_alarmtime5;
    private Button btn_thursday_alarmtime1, btn_thursday_alarmtime2,
            btn_thursday_alarmtime3, btn_thursday_alarmtime4,
            btn_thursday_alarmtime5;
    private Button btn_friday_alarmtime1, btn_friday_alarmtime2,
            btn_friday_alarmtime3, btn_friday_alarmtime4,
            btn_friday_alarmtime5;
    private Button btn_saturday_alarmtime1, btn_saturday_alarmtime2,
            btn_saturday_alarmtime3, btn_saturday_alarmtime4,
            btn_saturday_alarmtime5;
    private Button btn_sunday_alarmtime1, btn_sunday_alarmtime2,
            btn_sunday_alarmtime3, btn_sunday_alarmtime4,
            btn_sunday_alarmtime5;
    TextView lbl_AlarmTime1, lbl_AlarmTime2, lbl_AlarmTime3, lbl_AlarmTime4,
            lbl_AlarmTime5;

    /**
     * In onClick the visibility of each day row is the only stored on/off state of its alarm. The
     * icon, label colour, label enabled state and isAlarmNActive are all read from it.
     */
    private LinearLayout lnrDays1, lnrDays2, lnrDays3, lnrDays4, lnrDays5;
    private ScrollView scrollView1;
    /**
     * Each array holds seven 0/1 entries indexed from Sunday: 0 is Sunday, 1 Monday, through 6
     * Saturday. A weekday click replaces the whole array, so it holds exactly one 1, for the day
     * clicked last. That day may have just been switched on or off.
     */
    private Integer[] weekDays1, weekDays2, weekDays3, weekDays4, weekDays5;
    /**
     * These are static, so every instance of this screen shares them. They keep their values when
     * the activity is recreated in the same process.
     */
    public static boolean isAlarm1Active, isAlarm2Active, isAlarm3Active, isAlarm4Active,
                             isAlarm5Active;
    /**
     * There is one flag per weekday per alarm, and the digit suffix is the alarm number from 1 to
     * 5. Each click flips the flag, so a second click on the same button restores it.
     */
    public static boolean isMonday1, isTuesday1, isWednesday1, isThursday1, isFriday1, isSaturday1,
                             isSunday1;
    public static boolean isMonday2, isTuesday2, isWednesday2, isThursday2, isFriday2, isSaturday2,
                             isSunday2;
    public static boolean isMonday3, isTuesday3, isWednesday3, isThursday3, isFriday3, isSaturday3,
                             isSunday3;
    public static boolean isMonday4, isTuesday4, isWednesday4, isThursday4, isFriday4, isSaturday4,
                             isSunday4;
    public static boolean isMonday5, isTuesday5, isWednesday5, isThursday5, isFriday5, isSaturday5,
                             isSunday5;


    // Toggles alarms and weekdays, shows or hides the day rows and opens the time pickers.
    @Override
    public void onClick(View v) {

        // Each case handles exactly one view id. Any other id falls to default and is ignored.
        switch (v.getId()) {
        case R.id.iv_activeAlarm1:
            // The icon is chosen from the visibility before the toggle below. A visible row means
            // the alarm is on and is being switched off, so it gets the inactive icon.
            iv_Alarm1
                    .setImageResource((lnrDays1.getVisibility() == View.VISIBLE) ? R.drawable.inactive_alarm1
                            : R.drawable.active_alarm1);
            // Order matters here: every line after this one reads the toggled visibility. Moving
            // this line would invert either the icon or the colour, flag and enabled state.
            lnrDays1.setVisibility((lnrDays1.getVisibility() == View.VISIBLE) ? View.GONE
                    : View.VISIBLE);
            lbl_AlarmTime1
                    .setTextColor((lnrDays1.getVisibility() == View.VISIBLE) ? getResources()
                            .getColor(R.color.blue_light) : getResources()
                            .getColor(R.color.grey_light));
            // This is true only when the row has just become visible.
            isAlarm1Active = (lnrDays1.getVisibility() == View.VISIBLE);
            // A disabled label does not deliver clicks, so the time picker of an inactive alarm
            // cannot be opened from it.
            lbl_AlarmTime1.setEnabled((lnrDays1.getVisibility() == View.VISIBLE) ? true
                    : false);
            break;
        case R.id.iv_activeAlarm2:
            iv_Alarm2
                    .setImageResource((lnrDays2.getVisibility() == View.VISIBLE) ? R.drawable.inactive_alarm2
                            : R.drawable.active_alarm2);
            lnrDays2.setVisibility((lnrDays2.getVisibility() == View.VISIBLE) ? View.GONE
                    : View.VISIBLE);
            lbl_AlarmTime2
                    .setTextColor((lnrDays2.getVisibility() == View.VISIBLE) ? getResources()
                            .getColor(R.color.blue_light) : getResources()
                            .getColor(R.color.grey_light));
            isAlarm2Active = (lnrDays2.getVisibility() == View.VISIBLE);
            lbl_AlarmTime2.setEnabled((lnrDays2.getVisibility() == View.VISIBLE) ? true
                    : false);
            break;
        case R.id.iv_activeAlarm3:
            iv_Alarm3
                    .setImageResource((lnrDays3.getVisibility() == View.VISIBLE) ? R.drawable.inactive_alarm3
                            : R.drawable.active_alarm3);
            lnrDays3.setVisibility((lnrDays3.getVisibility() == View.VISIBLE) ? View.GONE
                    : View.VISIBLE);
            lbl_AlarmTime3
                    .setTextColor((lnrDays3.getVisibility() == View.VISIBLE) ? getResources()
                            .getColor(R.color.blue_light) : getResources()
                            .getColor(R.color.grey_light));
            isAlarm3Active = (lnrDays3.getVisibility() == View.VISIBLE);
            lbl_AlarmTime3.setEnabled((lnrDays3.getVisibility() == View.VISIBLE) ? true
                    : false);
            // The scroll call runs only when the row has just opened, and never on close. Alarms 3
            // and 4 pass the current horizontal scroll and the bottom edge of the scroll view.
            if (lnrDays3.getVisibility() == View.VISIBLE) {
                HandleScrollView(scrollView1.getScrollX(),
                        scrollView1.getBottom());
            }
            break;
        case R.id.iv_activeAlarm4:
            iv_Alarm4
                    .setImageResource((lnrDays4.getVisibility() == View.VISIBLE) ? R.drawable.inactive_alarm4
                            : R.drawable.active_alarm4);
            lnrDays4.setVisibility((lnrDays4.getVisibility() == View.VISIBLE) ? View.GONE
                    : View.VISIBLE);
            lbl_AlarmTime4
                    .setTextColor((lnrDays4.getVisibility() == View.VISIBLE) ? getResources()
                            .getColor(R.color.blue_light) : getResources()
                            .getColor(R.color.grey_light));
            isAlarm4Active = (lnrDays4.getVisibility() == View.VISIBLE);
            lbl_AlarmTime4.setEnabled((lnrDays4.getVisibility() == View.VISIBLE) ? true
                    : false);
            if (lnrDays4.getVisibility() == View.VISIBLE) {
                HandleScrollView(scrollView1.getScrollX(),
                        scrollView1.getBottom());
            }
            break;
        case R.id.iv_activeAlarm5:
            iv_Alarm5
                    .setImageResource((lnrDays5.getVisibility() == View.VISIBLE) ? R.drawable.inactive_alarm5
                            : R.drawable.active_alarm5);
            lnrDays5.setVisibility((lnrDays5.getVisibility() == View.VISIBLE) ? View.GONE
                    : View.VISIBLE);
            lbl_AlarmTime5
                    .setTextColor((lnrDays5.getVisibility() == View.VISIBLE) ? getResources()
                            .getColor(R.color.blue_light) : getResources()
                            .getColor(R.color.grey_light));
            isAlarm5Active = (lnrDays5.getVisibility() == View.VISIBLE);
            lbl_AlarmTime5.setEnabled((lnrDays5.getVisibility() == View.VISIBLE) ? true
                    : false);
            if (lnrDays5.getVisibility() == View.VISIBLE) {
                // Unlike alarms 3 and 4, this passes 0 as the first argument instead of the
                // current horizontal scroll.
                HandleScrollView(0, scrollView1.getBottom());
            }
            break;
        case R.id.btn_monday_alarmtime1:
            // The flag is flipped first so that setDisabledAlarm receives the state after this
            // click.
            isMonday1=!isMonday1;
            setDisabledAlarm(btn_monday_alarmtime1, isMonday1);
            // Monday is index 1, not 0, because index 0 is Sunday.
            weekDays1 = new Integer[]{0, 1, 0, 0, 0, 0, 0};
            break;
        case R.id.btn_monday_alarmtime2:
            isMonday2=!isMonday2;
            setDisabledAlarm(btn_monday_alarmtime2, isMonday2);
            weekDays2 = new Integer[]{0, 1, 0, 0, 0, 0, 0};
            break;
        case R.id.btn_monday_alarmtime3:
            isMonday3=!isMonday3;
            setDisabledAlarm(btn_monday_alarmtime3, isMonday3);
            weekDays3 = new Integer[]{0, 1, 0, 0, 0, 0, 0};
            break;
        case R.id.btn_monday_alarmtime4:
            isMonday4=!isMonday4;
            setDisabledAlarm(btn_monday_alarmtime4, isMonday4);
            weekDays4 = new Integer[]{0, 1, 0, 0, 0, 0, 0};
            break;
        case R.id.btn_monday_alarmtime5:
            isMonday5=!isMonday5;
            setDisabledAlarm(btn_monday_alarmtime5, isMonday5);
            weekDays5 = new Integer[]{0, 1, 0, 0, 0, 0, 0};
            break;
        case R.id.btn_tuesday_alarmtime1:
            isTuesday1=!isTuesday1;
            setDisabledAlarm(btn_tuesday_alarmtime1, isTuesday1);
            weekDays1 = new Integer[]{0, 0, 1, 0, 0, 0, 0};
            break;
        case R.id.btn_tuesday_alarmtime2:
            isTuesday2=!isTuesday2;
            setDisabledAlarm(btn_tuesday_alarmtime2, isTuesday2);
            weekDays2 = new Integer[]{0, 0, 1, 0, 0, 0, 0};
            break;
        case R.id.btn_tuesday_alarmtime3:
            isTuesday3=!isTuesday3;
            setDisabledAlarm(btn_tuesday_alarmtime3, isTuesday3);
            weekDays3 = new Integer[]{0, 0, 1, 0, 0, 0, 0};
            break;
        case R.id.btn_tuesday_alarmtime4:
            isTuesday4=!isTuesday4;
            setDisabledAlarm(btn_tuesday_alarmtime4, isTuesday4);
            weekDays4 = new Integer[]{0, 0, 1, 0, 0, 0, 0};
            break;
        case R.id.btn_tuesday_alarmtime5:
            isTuesday5=!isTuesday5;
            setDisabledAlarm(btn_tuesday_alarmtime5, isTuesday5);
            weekDays5 = new Integer[]{0, 0, 1, 0, 0, 0, 0};
            break;

        case R.id.btn_wednesday_alarmtime1:
            isWednesday1=!isWednesday1;
            setDisabledAlarm(btn_wednesday_alarmtime1, isWednesday1);
            weekDays1 = new Integer[]{0, 0, 0, 1, 0, 0, 0};
            break;
        case R.id.btn_wednesday_alarmtime2:
            isWednesday2=!isWednesday2;
            setDisabledAlarm(btn_wednesday_alarmtime2, isWednesday2);
            weekDays2 = new Integer[]{0, 0, 0, 1, 0, 0, 0};
            break;
        case R.id.btn_wednesday_alarmtime3:
            isWednesday3=!isWednesday3;
            setDisabledAlarm(btn_wednesday_alarmtime3, isWednesday3);
            weekDays3 = new Integer[]{0, 0, 0, 1, 0, 0, 0};
            break;
        case R.id.btn_wednesday_alarmtime4:
            isWednesday4=!isWednesday4;
            setDisabledAlarm(btn_wednesday_alarmtime4, isWednesday4);
            weekDays4 = new Integer[]{0, 0, 0, 1, 0, 0, 0};
            break;
        case R.id.btn_wednesday_alarmtime5:
            isWednesday5=!isWednesday5;
            setDisabledAlarm(btn_wednesday_alarmtime5, isWednesday5);
            weekDays5 = new Integer[]{0, 0, 0, 1, 0, 0, 0};
            break;
        case R.id.btn_thursday_alarmtime1:
            isThursday1=!isThursday1;
            setDisabledAlarm(btn_thursday_alarmtime1, isThursday1);
            weekDays1 = new Integer[]{0, 0, 0, 0, 1, 0, 0};
            break;
        case R.id.btn_thursday_alarmtime2:
            isThursday2=!isThursday2;
            setDisabledAlarm(btn_thursday_alarmtime2, isThursday2);
            weekDays2 = new Integer[]{0, 0, 0, 0, 1, 0, 0};
            break;
        case R.id.btn_thursday_alarmtime3:
            isThursday3=!isThursday3;
            setDisabledAlarm(btn_thursday_alarmtime3, isThursday3);
            weekDays3 = new Integer[]{0, 0, 0, 0, 1, 0, 0};
            break;
        case R.id.btn_thursday_alarmtime4:
            isThursday4=!isThursday4;
            setDisabledAlarm(btn_thursday_alarmtime4, isThursday4);
            weekDays4 = new Integer[]{0, 0, 0, 0, 1, 0, 0};
            break;
        case R.id.btn_thursday_alarmtime5:
            isThursday5=!isThursday5;
            setDisabledAlarm(btn_thursday_alarmtime5, isThursday5);
            weekDays5 = new Integer[]{0, 0, 0, 0, 1, 0, 0};
            break;
        case R.id.btn_friday_alarmtime1:
            isFriday1=!isFriday1;
            setDisabledAlarm(btn_friday_alarmtime1, isFriday1);
            weekDays1 = new Integer[]{0, 0, 0, 0, 0, 1, 0};
            break;
        case R.id.btn_friday_alarmtime2:
            isFriday2=!isFriday2;
            setDisabledAlarm(btn_friday_alarmtime2, isFriday2);
            weekDays2 = new Integer[]{0, 0, 0, 0, 0, 1, 0};
            break;
        case R.id.btn_friday_alarmtime3:
            isFriday3=!isFriday3;
            setDisabledAlarm(btn_friday_alarmtime3, isFriday3);
            weekDays3 = new Integer[]{0, 0, 0, 0, 0, 1, 0};
            break;
        case R.id.btn_friday_alarmtime4:
            isFriday4=!isFriday4;
            setDisabledAlarm(btn_friday_alarmtime4, isFriday4);
            weekDays4 = new Integer[]{0, 0, 0, 0, 0, 1, 0};
            break;
        case R.id.btn_friday_alarmtime5:
            isFriday5=!isFriday5;
            setDisabledAlarm(btn_friday_alarmtime5, isFriday5);
            weekDays5 = new Integer[]{0, 0, 0, 0, 0, 1, 0};
            break;
        case R.id.btn_saturday_alarmtime1:
            isSaturday1=!isSaturday1;
            setDisabledAlarm(btn_saturday_alarmtime1, isSaturday1);
            // Saturday is the last slot, index 6.
            weekDays1 = new Integer[]{0, 0, 0, 0, 0, 0, 1};
            break;
        case R.id.btn_saturday_alarmtime2:
            isSaturday2=!isSaturday2;
            setDisabledAlarm(btn_saturday_alarmtime2, isSaturday2);
            weekDays2 = new Integer[]{0, 0, 0, 0, 0, 0, 1};
            break;
        case R.id.btn_saturday_alarmtime3:
            isSaturday3=!isSaturday3;
            setDisabledAlarm(btn_saturday_alarmtime3, isSaturday3);
            weekDays3 = new Integer[]{0, 0, 0, 0, 0, 0, 1};
            break;
        case R.id.btn_saturday_alarmtime4:
            isSaturday4=!isSaturday4;
            setDisabledAlarm(btn_saturday_alarmtime4, isSaturday4);
            weekDays4 = new Integer[]{0, 0, 0, 0, 0, 0, 1};
            break;
        case R.id.btn_saturday_alarmtime5:
            isSaturday5=!isSaturday5;
            setDisabledAlarm(btn_saturday_alarmtime5, isSaturday5);
            weekDays5 = new Integer[]{0, 0, 0, 0, 0, 0, 1};
            break;
        case R.id.btn_sunday_alarmtime1:
            isSunday1=!isSunday1;
            setDisabledAlarm(btn_sunday_alarmtime1, isSunday1);
            // Sunday takes index 0, the first slot, even though its buttons come last in this
            // switch.
            weekDays1 = new Integer[]{1, 0, 0, 0, 0, 0, 0};
            break;
        case R.id.btn_sunday_alarmtime2:
            isSunday2=!isSunday2;
            setDisabledAlarm(btn_sunday_alarmtime2, isSunday2);
            weekDays2 = new Integer[]{1, 0, 0, 0, 0, 0, 0};
            break;
        case R.id.btn_sunday_alarmtime3:
            isSunday3=!isSunday3;
            setDisabledAlarm(btn_sunday_alarmtime3, isSunday3);
            weekDays3 = new Integer[]{1, 0, 0, 0, 0, 0, 0};
            break;
        case R.id.btn_sunday_alarmtime4:
            isSunday4=!isSunday4;
            setDisabledAlarm(btn_sunday_alarmtime4, isSunday4);
            weekDays4 = new Integer[]{1, 0, 0, 0, 0, 0, 0};
            break;
        case R.id.btn_sunday_alarmtime5:
            isSunday5=!isSunday5;
            setDisabledAlarm(btn_sunday_alarmtime5, isSunday5);
            weekDays5 = new Integer[]{1, 0, 0, 0, 0, 0, 0};
            break;
        // This case is reached only while the label is enabled, which means alarm 1 is active. The
        // same holds for the other four labels.
        case R.id.lbl_AlarmTime1:
            openTimePicker1();
            break;
        case R.id.lbl_AlarmTime2:
            openTimePicker2();
            break;
        case R.id.lbl_AlarmTime3:
            openTimePicker3();
            break;
        case R.id.lbl_AlarmTime4:
            openTimePicker4();
            break;
        case R.id.lbl_AlarmTime5:
            openTimePicker5();
            break;
        default:
            break;
        }
    }
}
