package com.dalnenor.bleapi;

import android.app.Service;
import android.content.SharedPreferences;
import android.os.Handler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Builds 16-byte command frames for the SAS89 and hands each one to writeSAS89Data. Every frame
 * has the command in byte 0, zero-padded payload in bytes 1 to 14, and in byte 15 the low 8 bits
 * of the sum of bytes 0 to 14.
 */
public class ScannerServiceSAS89 extends Service {

    private boolean alarmstatus1;
    private String alarmtime1;

    private boolean alarmstatus2;
    private String alarmtime2;

    private boolean alarmstatus3;
    private String alarmtime3;

    private boolean alarmstatus4;
    private String alarmtime4;

    private boolean alarmstatus5;
    private String alarmtime5;

    /**
     * alarmN_day1 to alarmN_day7 go into the weekday list in this order, so day1 lands at list
     * index 0 and frame byte 5.
     */
    private String alarm1;
    private int alarm1_day1;
    private int alarm1_day2;
    private int alarm1_day3;
    private int alarm1_day4;
    private int alarm1_day5;
    private int alarm1_day6;
    private int alarm1_day7;

    private String alarm2;
    private int alarm2_day1;
    private int alarm2_day2;
    private int alarm2_day3;
    private int alarm2_day4;
    private int alarm2_day5;
    private int alarm2_day6;
    private int alarm2_day7;

    private String alarm3;
    private int alarm3_day1;
    private int alarm3_day2;
    private int alarm3_day3;
    private int alarm3_day4;
    private int alarm3_day5;
    private int alarm3_day6;
    private int alarm3_day7;

    private String alarm4;
    private int alarm4_day1;
    private int alarm4_day2;
    private int alarm4_day3;
    private int alarm4_day4;
    private int alarm4_day5;
    private int alarm4_day6;
    private int alarm4_day7;

    private String alarm5;
    private int alarm5_day1;
    private int alarm5_day2;
    private int alarm5_day3;
    private int alarm5_day4;
    private int alarm5_day5;
    private int alarm5_day6;
    private int alarm5_day7;

    /**
     * Must be assigned before writeAlarmSAS89 runs, or getBoolean throws a NullPointerException.
     */
    private SharedPreferences sharedPreferencesForAlarm = null;

    ArrayList<ASAlarmTime> alarmTimes;

    boolean alarmText = true;
    /**
     * Starts again from 0 on the first alarm write while the preference flag is set. It then grows
     * by 1 or 2 per time frame and by 1 per name frame.
     */
    public int alarminc = 0;

    public int alarmNumber;
    int alarmType, alarmType2;
    /**
     * Must be set before any of the delayed senders below are called, or postDelayed throws a
     * NullPointerException.
     */
    private Handler handler;



    /**
     * Fills alarmTimes with five entries, one per alarm slot, each holding seven weekday values.
     * Only slot 0 is written to the device, and only after a delay.
     */
    public void requestForAlarm(String username, String password, boolean isLogin) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        ASAlarm alarm = new ASAlarm();
        ASAlarmTime alarmTime;

        alarmTimes = new ArrayList<>();

        alarmTime = new ASAlarmTime();
        alarmTime.setAlarmName(alarm1);
        alarmTime.setTime(alarmtime1);
        alarmTime.setStatus(alarmstatus1);

        ArrayList<Integer> weekday = new ArrayList<>();
        weekday.add(alarm1_day1);
        weekday.add(alarm1_day2);
        weekday.add(alarm1_day3);
        weekday.add(alarm1_day4);
        weekday.add(alarm1_day5);
        weekday.add(alarm1_day6);
        weekday.add(alarm1_day7);

        alarmTime.setWeekday(weekday);
        alarmTimes.add(alarmTime);

        alarmTime = new ASAlarmTime();
        alarmTime.setAlarmName(alarm2);
        alarmTime.setTime(alarmtime2);
        alarmTime.setStatus(alarmstatus2);
        weekday = new ArrayList<>();
        weekday.add(alarm2_day1);
        weekday.add(alarm2_day2);
        weekday.add(alarm2_day3);
        weekday.add(alarm2_day4);
        weekday.add(alarm2_day5);
        weekday.add(alarm2_day6);
        weekday.add(alarm2_day7);
        alarmTime.setWeekday(weekday);
        alarmTimes.add(alarmTime);

        alarmTime = new ASAlarmTime();
        alarmTime.setAlarmName(alarm3);
        alarmTime.setTime(alarmtime3);
        alarmTime.setStatus(alarmstatus3);
        weekday = new ArrayList<>();
        weekday.add(alarm3_day1);
        weekday.add(alarm3_day2);
        weekday.add(alarm3_day3);
        weekday.add(alarm3_day4);
        weekday.add(alarm3_day5);
        weekday.add(alarm3_day6);
        weekday.add(alarm3_day7);
        alarmTime.setWeekday(weekday);
        alarmTimes.add(alarmTime);
        alarmTime = new ASAlarmTime();
        alarmTime.setAlarmName(alarm4);
        alarmTime.setTime(alarmtime4);
        alarmTime.setStatus(alarmstatus4);
        weekday = new ArrayList<>();
        weekday.add(alarm4_day1);
        weekday.add(alarm4_day2);
        weekday.add(alarm4_day3);
        weekday.add(alarm4_day4);
        weekday.add(alarm4_day5);
        weekday.add(alarm4_day6);
        weekday.add(alarm4_day7);
        alarmTime.setWeekday(weekday);
        alarmTimes.add(alarmTime);
        alarmTime = new ASAlarmTime();
        alarmTime.setAlarmName(alarm5);
        alarmTime.setTime(alarmtime5);
        alarmTime.setStatus(alarmstatus5);
        weekday = new ArrayList<>();
        weekday.add(alarm5_day1);
        weekday.add(alarm5_day2);
        weekday.add(alarm5_day3);
        weekday.add(alarm5_day4);
        weekday.add(alarm5_day5);
        weekday.add(alarm5_day6);
        weekday.add(alarm5_day7);
        alarmTime.setWeekday(weekday);
        alarmTimes.add(alarmTime);
        alarm.setAlarms(alarmTimes);

        // This local Handler hides the field. The no-argument constructor binds it to the calling
        // thread's Looper, so the caller must be on a thread that has one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Runs 200 ms later and reads the alarmTimes field at that moment. A second call
                // in between replaces the list, and this runnable sends the newer slot-0 time.
                // alarmtime1 must look like "H:M" with numeric parts. A null value or an
                // unparsable part throws on the handler thread.
                String[] separated = alarmTimes.get(0).getTime().split(":");
                int alarmHour = Integer.parseInt(separated[0]);
                int alarmMin = Integer.parseInt(separated[1]);

                // The day values and alarmstatus1 are read when the runnable runs, not when the
                // list was built.
                ArrayList<Integer> weekday = new ArrayList<>();
                weekday.add(alarm1_day1);
                weekday.add(alarm1_day2);
                weekday.add(alarm1_day3);
                weekday.add(alarm1_day4);
                weekday.add(alarm1_day5);
                weekday.add(alarm1_day6);
                weekday.add(alarm1_day7);
                // Always targets slot 0, whatever the alarmNumber field holds.
                writeAlarmSAS89(0, alarmstatus1, alarmHour, alarmMin, weekday,alarmType);  // set the received alarm time to ring

            }
        }, 200);
        // Increments straight away, before the delayed write has run.
        alarmNumber++;
    }

    /**
     * weekday needs at least seven entries, or get throws IndexOutOfBoundsException. Each value is
     * cut to its low 8 bits in the frame.
     */
    public void writeAlarmSAS89(int alarmNumber, boolean alarmEn, int hour, int minute, ArrayList<Integer> weekday, int smartAlertBand) {
        alarmText = true;
        alarmType2=smartAlertBand;

        byte[] data = new byte[16];

        data[0] = (byte) 0x23;
        data[1] = (byte) alarmNumber;
        // Byte 2 is 1 when the alarm is enabled and 0 otherwise.
        if (alarmEn)
            data[2] = 01;
        else
            data[2] = 00;

        data[3] = (byte) DecimalToBCD(hour);
        data[4] = (byte) DecimalToBCD(minute);

        int defaultDayInWeek = weekday.get(0);
        int day1 = weekday.get(1);
        int day2 = weekday.get(2);
        int day3 = weekday.get(3);
        int day4 = weekday.get(4);
        int day5 = weekday.get(5);
        int day6 = weekday.get(6);



        data[5] =(byte)defaultDayInWeek;
        data[6] =(byte)day1;
        data[7] =(byte)day2;
        data[8] =(byte)day3;
        data[9] =(byte)day4;
        data[10] =(byte)day5;
        data[11] =(byte)day6;


        data[12] = (byte) smartAlertBand;
        data[13] = (byte) 0;
        data[14] = (byte) 0;

        byte Checksum;
        // Sums the weekday ints rather than the stored bytes, but the two agree modulo 256. For
        // example, a day value of 300 puts 0x2C in the frame and adds 300 here, and both give the
        // same truncated checksum.
        Checksum = (byte) (0x23 + data[1] + data[2] + data[3] + data[4] + weekday.get(0) + weekday.get(1) + weekday.get(2) + weekday.get(3) + weekday.get(4) + weekday.get(5) + weekday.get(6) + data[12]);
        data[15] = Checksum;


        // A missing key counts as true. commit writes synchronously, so the reset happens once per
        // flag set.
        if (sharedPreferencesForAlarm.getBoolean("SAS80_isFrom_ASSettings", true)) {
            alarminc = 0;
            sharedPreferencesForAlarm.edit().putBoolean("SAS80_isFrom_ASSettings", false).commit();
        }

        // A nonzero smartAlertBand counts twice toward alarminc.
        if (smartAlertBand == 0)
            alarminc = alarminc + 1;
        else
            alarminc = alarminc + 2;

        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeAlarmSAS89 : write => " + Arrays.toString(data), 1, true);
        writeSAS89Data(data);
    }

    /**
     * Sends the alarm name using the same command byte as writeAlarmSAS89. A null alarmName throws
     * a NullPointerException on length().
     */
    public void writeAlarmTextSAS89(String alarmName, int alarmNumber) {
        int[] Alarm_ChArr = new int[13];
        int TempNumb;

        // Keeps the first 13 characters and pads with 0. Longer names are cut, and each char keeps
        // only its low 8 bits when cast to byte.
        for (int i = 0; i < 13; ++i) {
            if (i < alarmName.length()) {


                Alarm_ChArr[i] = alarmName.charAt(i);


            } else {
                Alarm_ChArr[i] = 0;
            }
        }

        byte[] data = new byte[16];

        data[0] = (byte) 0x23;
        // Sets the high bit so this frame differs from the time frame for the same slot. Slot 2
        // becomes 0x82.
        data[1] = (byte) ((byte) alarmNumber + (byte) 0x80);
        data[2] = (byte) Alarm_ChArr[0];
        data[3] = (byte) Alarm_ChArr[1];
        data[4] = (byte) Alarm_ChArr[2];
        data[5] = (byte) Alarm_ChArr[3];
        data[6] = (byte) Alarm_ChArr[4];
        data[7] = (byte) Alarm_ChArr[5];
        data[8] = (byte) Alarm_ChArr[6];
        data[9] = (byte) Alarm_ChArr[7];
        data[10] = (byte) Alarm_ChArr[8];
        data[11] = (byte) Alarm_ChArr[9];
        data[12] = (byte) Alarm_ChArr[10];
        data[13] = (byte) Alarm_ChArr[11];
        data[14] = (byte) Alarm_ChArr[12];

        byte Checksum;
        // TempNumb sums sign-extended bytes and may be negative, but the byte cast still keeps the
        // correct low 8 bits.
        TempNumb = data[1] + data[2] + data[3] + data[4] + data[5] + data[6] + data[7] + data[8] + data[9] + data[10] + data[11]
                + data[12] + data[13] + data[14];
        Checksum = (byte) (data[0] + TempNumb);
        data[15] = Checksum;
        alarminc = alarminc + 1;
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeAlarmTextSAS89 : write => " + Arrays.toString(data), 1, true);
        writeSAS89Data(data);
    }

    /**
     * Unlike the senders below, this frame is written at once on the calling thread.
     */
    public void getAlarmSAS89(int AlarmNumb, int timeFormat) {
        handler.postDelayed(new Runnable() {
            public void run() {

            }
        }, 100);
        byte[] data = new byte[16];

        data[0] = (byte) 0x24;
        data[1] = (byte) AlarmNumb;
        data[2] = (byte) timeFormat;
        data[3] = (byte) 0;
        data[4] = (byte) 0;
        data[5] = (byte) 0;
        data[6] = (byte) 0;
        data[7] = (byte) 0;
        data[8] = (byte) 0;
        data[9] = (byte) 0;
        data[10] = (byte) 0;
        data[11] = (byte) 0;
        data[12] = (byte) 0;
        data[13] = (byte) 0;
        data[14] = (byte) 0;

        byte Checksum;
        // Bytes 3 to 14 are zero, so only the first three bytes count toward the checksum.
        Checksum = (byte) (data[0] + data[1] + data[2]);
        data[15] = Checksum;

        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getAlarmSAS89 : write => " + Arrays.toString(data), 1, true);
        writeSAS89Data(data);
    }

    /**
     * Sends 100 ms later on handler's thread. With timeFormat 1 the frame is 0x37, 1, and checksum
     * 0x38.
     */
    public void setTimeFormat(int timeFormat) {
        handler.postDelayed(new Runnable() {
            public void run() {


                byte[] data = new byte[16];

                data[0] = (byte) 0x37;
                data[1] = (byte) timeFormat;
                data[2] = (byte) 0;
                data[3] = (byte) 0;
                data[4] = (byte) 0;
                data[5] = (byte) 0;
                data[6] = (byte) 0;
                data[7] = (byte) 0;
                data[8] = (byte) 0;
                data[9] = (byte) 0;
                data[10] = (byte) 0;
                data[11] = (byte) 0;
                data[12] = (byte) 0;
                data[13] = (byte) 0;
                data[14] = (byte) 0;

                byte Checksum;
                Checksum = (byte) (data[0] + data[1]);
                data[15] = Checksum;

                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "setTimeFormat : write => " + Arrays.toString(data), 1, true);
                writeSAS89Data(data);

            }
        }, 100);

    }

    public void getTimeFormat() {
        handler.postDelayed(new Runnable() {
            public void run() {

                byte[] data = new byte[16];

                data[0] = (byte) 0x38;
                data[1] = (byte) 0;
                data[2] = (byte) 0;
                data[3] = (byte) 0;
                data[4] = (byte) 0;
                data[5] = (byte) 0;
                data[6] = (byte) 0;
                data[7] = (byte) 0;
                data[8] = (byte) 0;
                data[9] = (byte) 0;
                data[10] = (byte) 0;
                data[11] = (byte) 0;
                data[12] = (byte) 0;
                data[13] = (byte) 0;
                data[14] = (byte) 0;
                // All payload bytes are zero, so the checksum equals the command byte.
                data[15] = (byte) 0x38;
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getTimeFormat : write => " + Arrays.toString(data), 1, true);
                writeSAS89Data(data);
            }
        }, 100);

    }

    /**
     * timeFormat and these parameters are captured by the runnable, so the values at call time are
     * sent.
     */
    public void writeVibrationNotificationSAS89(int notificationType, int vibrationTime, int vibrationMaster, int motorAlarm, int motorReadWrite) {
        handler.postDelayed(new Runnable() {
            public void run() {
                byte buff[] = new byte[16];

                buff[0] = (byte) 0x36;
                buff[1] = (byte) notificationType;
                buff[2] = (byte) vibrationTime;
                buff[3] = (byte) vibrationMaster;
                buff[4] = (byte) motorAlarm;
                buff[5] = (byte) motorReadWrite;
                buff[6] = (byte) 0;
                buff[7] = (byte) 0;
                buff[8] = (byte) 0;
                buff[9] = (byte) 0;
                buff[10] = (byte) 0;
                buff[11] = (byte) 0;
                buff[12] = (byte) 0;
                buff[13] = (byte) 0;
                buff[14] = (byte) 0;

                byte Checksum;
                Checksum = (byte) (buff[0] + buff[1] + buff[2] + buff[3] + buff[4] + buff[5]);
                buff[15] = Checksum;

                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeVibrationNotificationSAS89 : write => " + Arrays.toString(buff), 1, true);
                writeSAS89Data(buff);
            }
        }, 100);
    }

    /**
     * Builds exactly the same frame as writeVibrationNotificationSAS89. Only the log label
     * differs.
     */
    public void writeVibrationNotificationCallSAS89(int notificationType, int vibrationTime, int vibrationMaster, int motorAlarm, int motorReadWrite) {
        handler.postDelayed(new Runnable() {
            public void run() {
                byte buff[] = new byte[16];

                buff[0] = (byte) 0x36;
                buff[1] = (byte) notificationType;
                buff[2] = (byte) vibrationTime;
                buff[3] = (byte) vibrationMaster;
                buff[4] = (byte) motorAlarm;
                buff[5] = (byte) motorReadWrite;
                buff[6] = (byte) 0;
                buff[7] = (byte) 0;
                buff[8] = (byte) 0;
                buff[9] = (byte) 0;
                buff[10] = (byte) 0;
                buff[11] = (byte) 0;
                buff[12] = (byte) 0;
                buff[13] = (byte) 0;
                buff[14] = (byte) 0;

                byte Checksum;
                Checksum = (byte) (buff[0] + buff[1] + buff[2] + buff[3] + buff[4] + buff[5]);
                buff[15] = Checksum;

                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeVibrationNotificationCallSAS89 : write => " + Arrays.toString(buff), 1, true);
                writeSAS89Data(buff);
            }
        }, 100);
    }

    /**
     * Uses the same command as the vibration writers with every setting at 0, so the checksum is
     * 0x36.
     */
    public void disableMotorVibration() {
        handler.postDelayed(new Runnable() {
            public void run() {

                byte[] data = new byte[16];

                data[0] = (byte) 0x36;
                data[1] = (byte) 0;
                data[2] = (byte) 0;
                data[3] = (byte) 0;
                data[4] = (byte) 0;
                data[5] = (byte) 0;
                data[6] = (byte) 0;
                data[7] = (byte) 0;
                data[8] = (byte) 0;
                data[9] = (byte) 0;
                data[10] = (byte) 0;
                data[11] = (byte) 0;
                data[12] = (byte) 0;
                data[13] = (byte) 0;
                data[14] = (byte) 0;

                byte Checksum;
                Checksum = (byte) (data[0] + data[1]);
                data[15] = Checksum;

                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "disableMotorVibration : write => " + Arrays.toString(data), 1, true);
                writeSAS89Data(data);

            }
        }, 100);

    }

    /**
     * messageLength is sent exactly as given and is not checked against messageText. At most 12
     * chars fill bytes 3 to 14, and unused bytes are 0. An empty array sends an all-zero payload.
     * A null array throws.
     */
    public void sendCallAndTextNotifications(int notificationType, int messageLength, char[] messageText) {
        byte data[] = new byte[16];
        data[0] = (byte) 0x4D;
        data[1] = (byte) notificationType;
        data[2] = (byte) messageLength;
        byte Checksum = (byte) (0x4D + data[1] + data[2]);
        int j = 0;

        for (int i = 3; i < 15; i++) {
            if (j < messageText.length) {
                data[i] = (byte) messageText[j];
                // The running byte sum wraps the same way as the one-shot sums elsewhere. Each
                // char contributes only its low 8 bits.
                Checksum = (byte) (Checksum + (byte) messageText[j]);
                j++;
            } else {
                data[i] = (byte) 0;
            }
        }

        data[15] = Checksum;
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "sendCallAndTextNotifications : write => " + Arrays.toString(data), 1, true);
        writeSAS89Data(data);
    }

    public void writeheartRateZone(int hrZone, int fatBurning, int aerobic, int steadyState, int anaerobic) {
        handler.postDelayed(new Runnable() {
            public void run() {
                byte buff[] = new byte[16];
                buff[0] = (byte) 0x64;
                // Byte 1 is 1 here and 0 in getheartRateZone, which uses the same command byte
                // 0x64.
                buff[1] = (byte) 0x01;
                buff[2] = (byte) hrZone;
                buff[3] = (byte) fatBurning;
                buff[4] = (byte) aerobic;
                buff[5] = (byte) steadyState;
                buff[6] = (byte) anaerobic;
                buff[7] = (byte) 0;
                buff[8] = (byte) 0;
                buff[9] = (byte) 0;
                buff[10] = (byte) 0;
                buff[11] = (byte) 0;
                buff[12] = (byte) 0;
                buff[13] = (byte) 0;
                buff[14] = (byte) 0;

                byte Checksum;
                Checksum = (byte) (buff[0] + buff[1] + buff[2] + buff[3] + buff[4] + buff[5] + buff[6]);
                buff[15] = Checksum;

                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeheartRateZone : write => " + Arrays.toString(buff), 1, true);
                writeSAS89Data(buff);
            }
        }, 100);

    }

    public void writeMaxHeartRate(int maxHeartRate) {
        handler.postDelayed(new Runnable() {
            public void run() {
                byte buff[] = new byte[16];
                buff[0] = (byte) 0x68;
                buff[1] = (byte) 0;
                // Values above 255 keep only their low 8 bits. For maxHeartRate 190 the checksum
                // is 104 + 190 = 294, which truncates to 38 (0x26). The log prints byte 2 as -66,
                // because Arrays.toString shows bytes as signed.
                buff[2] = (byte) maxHeartRate;
                buff[3] = (byte) 0;
                buff[4] = (byte) 0;
                buff[5] = (byte) 0;
                buff[6] = (byte) 0;
                buff[7] = (byte) 0;
                buff[8] = (byte) 0;
                buff[9] = (byte) 0;
                buff[10] = (byte) 0;
                buff[11] = (byte) 0;
                buff[12] = (byte) 0;
                buff[13] = (byte) 0;
                buff[14] = (byte) 0;

                byte Checksum;
                Checksum = (byte) (buff[0] + buff[1] + buff[2]);
                buff[15] = Checksum;

                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeMaxHeartRate : write => " + Arrays.toString(buff), 1, true);
                writeSAS89Data(buff);
            }
        }, 100);

    }

    public void requestDeviceBonding() {

        handler.postDelayed(new Runnable() {
            public void run() {
                byte[] data = new byte[16];

                data[0] = (byte) 0x20;
                data[1] = (byte) 0;
                data[2] = (byte) 0;
                data[3] = (byte) 0;
                data[4] = (byte) 0;
                data[5] = (byte) 0;
                data[6] = (byte) 0;
                data[7] = (byte) 0;
                data[8] = (byte) 0;
                data[9] = (byte) 0;
                data[10] = (byte) 0;
                data[11] = (byte) 0;
                data[12] = (byte) 0;
                data[13] = (byte) 0;
                data[14] = (byte) 0;
                // All payload bytes are zero, so the checksum equals the command byte.
                data[15] = (byte) 0x20;
                writeSAS89Data(data);
            }
        }, 100);

    }

    public void getheartRateZone() {
        handler.postDelayed(new Runnable() {
            public void run() {

                byte[] huaweiRequestArray = new byte[16];

                huaweiRequestArray[0] = (byte) 0x64;
                huaweiRequestArray[1] = (byte) 0;
                huaweiRequestArray[2] = (byte) 0;
                huaweiRequestArray[3] = (byte) 0;
                huaweiRequestArray[4] = (byte) 0;
                huaweiRequestArray[5] = (byte) 0;
                huaweiRequestArray[6] = (byte) 0;
                huaweiRequestArray[7] = (byte) 0;
                huaweiRequestArray[8] = (byte) 0;
                huaweiRequestArray[9] = (byte) 0;
                huaweiRequestArray[10] = (byte) 0;
                huaweiRequestArray[11] = (byte) 0;
                huaweiRequestArray[12] = (byte) 0;
                huaweiRequestArray[13] = (byte) 0;
                huaweiRequestArray[14] = (byte) 0;
                // All payload bytes are zero, so the checksum equals the command byte.
                huaweiRequestArray[15] = (byte) 0x64;


                byte[] bytesToSend = new byte[16];
                System.arraycopy(huaweiRequestArray, 0, bytesToSend, 0, huaweiRequestArray.length);
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getheartRateZone : write => " + Arrays.toString(bytesToSend), 1, true);
                writeSAS89Data(bytesToSend);
            }
        }, 100);
    }

    public void setRestingHeartRate(double restingHRValue) {
        handler.postDelayed(new Runnable() {
            public void run() {

                byte[] huaweiRequestArray = new byte[16];

                huaweiRequestArray[0] = (byte) 0x6C;
                // The double narrows to int by truncating toward zero, then keeps the low 8 bits,
                // so 62.9 becomes 62. The checksum is then 0x6C + 62 = 170, which is stored as
                // 0xAA.
                huaweiRequestArray[1] = (byte) restingHRValue;
                huaweiRequestArray[2] = (byte) 0;
                huaweiRequestArray[3] = (byte) 0;
                huaweiRequestArray[4] = (byte) 0;
                huaweiRequestArray[5] = (byte) 0;
                huaweiRequestArray[6] = (byte) 0;
                huaweiRequestArray[7] = (byte) 0;
                huaweiRequestArray[8] = (byte) 0;
                huaweiRequestArray[9] = (byte) 0;
                huaweiRequestArray[10] = (byte) 0;
                huaweiRequestArray[11] = (byte) 0;
                huaweiRequestArray[12] = (byte) 0;
                huaweiRequestArray[13] = (byte) 0;
                huaweiRequestArray[14] = (byte) 0;
                huaweiRequestArray[15] = (byte) (0x6C + (byte)restingHRValue);


                byte[] bytesToSend = new byte[16];
                System.arraycopy(huaweiRequestArray, 0, bytesToSend, 0, huaweiRequestArray.length);
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "setRestingHeartRate : write => " + Arrays.toString(bytesToSend), 1, true);
                writeSAS89Data(bytesToSend);

            }
        }, 100);
    }
}
