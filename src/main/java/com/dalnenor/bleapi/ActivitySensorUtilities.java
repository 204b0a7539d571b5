package com.dalnenor.bleapi;

import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.interfaces.BleActivitySensorCallBacks;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Protocol of the AS80 family activity sensors (service fed0). Values are little endian.
 * <ul>
 * <li>fed2, read after connecting: today's record (bytes 0-10: steps 0-2, duration in minutes 3-4,
 * calories per step 5, stride 6-7, male flag 8, age 9, height 10), then the number of stored step
 * days (byte 11) and of stored 10-minute sleep slots (bytes 12-13).</li>
 * <li>fed1, written: a step history request is one byte, the day (0 = yesterday); a sleep history
 * request is two bytes, the first slot index with bit 7 of byte 0 set
 * ({@link BluetoothLeApi#readHistorySleepData(int)}); the user settings are the 13-byte frame of
 * {@link #setUserSettingWithGoal}.</li>
 * <li>fed1, notified: a step day is one 16-byte record (steps 0-2, duration 3-4, goal 5-7 with bit
 * 7 of byte 7 set for a calorie goal, stride 8-9, calories per step 10-12 with bit 7 of byte 12 set
 * for kilometres, BMR 13-15), bytes 5-15 being the settings the sensor was given; a sleep answer
 * repeats the two request bytes and carries up to 18 slot values. Slot 0 is the latest complete 10
 * minutes, slot n lies n * 10 minutes before it.</li>
 * <li>fed2, written: the alarm (on flag, hour, minute).</li>
 * </ul>
 */
public class ActivitySensorUtilities {

    private static final String TAG = ActivitySensorUtilities.class.getSimpleName();

    private static final UUID ACTIVITY_SERVICE = UUID.fromString("0000fed0-494c-4f47-4943-544543480000");
    private static final UUID ACTIVITY_HISTORY_CHARACTERISTIC = UUID.fromString("0000fed1-494c-4f47-4943-544543480000");
    private static final UUID ACTIVITY_SETTINGS_CHARACTERISTIC = UUID.fromString("0000fed2-494c-4f47-4943-544543480000");

    private static final int TODAY_RECORD_LENGTH = 11;
    private static final int STEP_RECORD_LENGTH = 16;
    private static final int SLEEP_HEADER_LENGTH = 2;

    private final Logger log = LoggerFactory.getLogger("api_log");

    /**
     * Numbers of step days and sleep slots still to read. Set from the sensor's answer and then
     * limited by the application to what it has not stored yet.
     */
    public int noOfStep = 0;
    public int noOfSleep = 0;

    private BluetoothLeApi mBluetoothLeApi;
    private BleActivitySensorCallBacks mBleActivitySensorCallBacks;

    private ArrayList<byte[]> stepRecords = new ArrayList<>();
    private Map<String, Map<String, Integer>> sleepData = new TreeMap<>();
    private long sleepSlotZeroTime;
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());

    public ActivitySensorUtilities(BluetoothLeApi bluetoothLeApi, BleActivitySensorCallBacks bleActivitySensorCallBacks) {
        this.mBluetoothLeApi = bluetoothLeApi;
        this.mBleActivitySensorCallBacks = bleActivitySensorCallBacks;
    }

    /**
     * Today's record and the stored record counts, read from fed2 after connecting.
     */
    public void parseActivityUserSettingsData(byte[] data) {
        log.debug(TAG + " parseActivityUserSettingsData : " + Arrays.toString(data));
        if (data == null || data.length < TODAY_RECORD_LENGTH + 3) {
            log.error(TAG + " parseActivityUserSettingsData : too short");
            return;
        }
        byte[] todayRecord = Arrays.copyOfRange(data, 0, TODAY_RECORD_LENGTH);
        noOfStep = BleUtilities.convertByteToInt(data[TODAY_RECORD_LENGTH]);
        noOfSleep = BleUtilities.convertBytesToInt(new byte[]{0, 0, data[TODAY_RECORD_LENGTH + 2], data[TODAY_RECORD_LENGTH + 1]});
        Log.d(TAG, "Step days : " + noOfStep + ", sleep slots : " + noOfSleep);
        if (mBleActivitySensorCallBacks != null) {
            mBleActivitySensorCallBacks.didGetActivityDataForToday(todayRecord, noOfStep, noOfSleep);
        }
    }

    /**
     * A step day or a block of sleep slots, told apart by the transfer the application runs.
     */
    public void parseActivityHistoryData(byte[] data) {
        if (data == null) {
            return;
        }
        if (mBluetoothLeApi.currentAS80Task == BluetoothLeApi.READING_STEP_DATA) {
            parseStepRecord(data);
        } else if (mBluetoothLeApi.currentAS80Task == BluetoothLeApi.READING_SLEEP_DATA) {
            parseSleepRecords(data);
        } else {
            log.debug(TAG + " parseActivityHistoryData : no transfer running, ignored " + Arrays.toString(data));
        }
    }

    private void parseStepRecord(byte[] data) {
        if (data.length < STEP_RECORD_LENGTH) {
            log.error(TAG + " step record too short : " + Arrays.toString(data));
            return;
        }
        stepRecords.add(Arrays.copyOf(data, STEP_RECORD_LENGTH));
        if (mBleActivitySensorCallBacks != null) {
            mBleActivitySensorCallBacks.didGetStepData(stepRecords.toArray(new byte[stepRecords.size()][]));
        }
    }

    private void parseSleepRecords(byte[] data) {
        if (data.length < SLEEP_HEADER_LENGTH) {
            return;
        }
        int firstSlot = (data[0] & 0x7F) | (BleUtilities.convertByteToInt(data[1]) << 7);
        int slot = firstSlot;
        for (int i = SLEEP_HEADER_LENGTH; i < data.length && slot < noOfSleep; i++, slot++) {
            Date slotTime = new Date(sleepSlotZeroTime - slot * (long) BleConstants.ACTIVITY_TIMESLOT * 60000L);
            String day = dayFormat.format(slotTime);
            Map<String, Integer> daySlots = sleepData.get(day);
            if (daySlots == null) {
                daySlots = new TreeMap<>();
                sleepData.put(day, daySlots);
            }
            daySlots.put(dateTimeFormat.format(slotTime), BleUtilities.convertByteToInt(data[i]));
        }
        log.debug(TAG + " sleep slots " + firstSlot + " to " + (slot - 1) + " of " + noOfSleep);
        if (slot >= noOfSleep && mBleActivitySensorCallBacks != null) {
            mBleActivitySensorCallBacks.didGetSleepMeasurements(sleepData);
            mBleActivitySensorCallBacks.onStopReadingSleepData();
        }
    }

    /**
     * Starts the step history at day 0 (which clears what an earlier transfer collected), or asks
     * for one further day.
     */
    public void getStepForParticularDay(int day) {
        if (day == 0) {
            stepRecords = new ArrayList<>();
            mBluetoothLeApi.startReadingStepHistoryData();
        } else {
            mBluetoothLeApi.readHistoryStepData(day);
        }
    }

    /**
     * Starts the sleep history at slot 0, dating slot 0 at the last full 10 minutes of the phone
     * clock, or asks for the block starting at the given slot.
     */
    public void getSleepForParticularTime(int slot) {
        if (slot == 0) {
            sleepData = new TreeMap<>();
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - calendar.get(Calendar.MINUTE) % BleConstants.ACTIVITY_TIMESLOT);
            sleepSlotZeroTime = calendar.getTimeInMillis();
            mBluetoothLeApi.startReadingSleepHistoryData();
        } else {
            mBluetoothLeApi.readHistorySleepData(slot);
        }
    }

    /**
     * Writes the user settings to fed1 as a 13-byte frame: goal (bytes 0-2, bit 7 of byte 2 set for
     * a calorie goal), stride (3-4, in 1/100 cm for kilometres, else cm * 62.1371192), calories per
     * step (5-7, bit 7 of byte 7 set for kilometres), BMR * 100 (8-10), over-100%-goal flag (11)
     * and 24-hour clock flag (12). The sensor copies bytes 0-10 into bytes 5-15 of its step records.
     */
    public void setUserSettingWithGoal(int goal, int strideCm, int caloriesPerStep, int bmr, int over100PctGoal,
                                       int clockFormat24Hr, int distanceUnit, int goalUnit) {
        boolean isKilometre = distanceUnit == 0;
        int stride = isKilometre ? strideCm * 100 : (int) Math.round(strideCm * 62.1371192);
        int bmrValue = bmr * 100;
        byte[] data = new byte[13];
        data[0] = (byte) goal;
        data[1] = (byte) (goal >> 8);
        data[2] = (byte) (((goal >> 16) & 0x7F) | (goalUnit == 1 ? 0x80 : 0x00));
        data[3] = (byte) stride;
        data[4] = (byte) (stride >> 8);
        data[5] = (byte) caloriesPerStep;
        data[6] = (byte) (caloriesPerStep >> 8);
        data[7] = (byte) (((caloriesPerStep >> 16) & 0x7F) | (isKilometre ? 0x80 : 0x00));
        data[8] = (byte) bmrValue;
        data[9] = (byte) (bmrValue >> 8);
        data[10] = (byte) (bmrValue >> 16);
        data[11] = (byte) over100PctGoal;
        data[12] = (byte) clockFormat24Hr;
        log.debug(TAG + " setUserSettingWithGoal : " + Arrays.toString(data));
        mBluetoothLeApi.writeCharacteristics(data, ACTIVITY_SERVICE, ACTIVITY_HISTORY_CHARACTERISTIC);
    }

    /**
     * Writes the alarm to fed2: on flag, hour and minute of the given time.
     */
    public void setAlaram(boolean isAlaramSet, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        byte[] data = new byte[]{(byte) (isAlaramSet ? 1 : 0), (byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE)};
        log.debug(TAG + " setAlaram : " + Arrays.toString(data));
        mBluetoothLeApi.writeCharacteristics(data, ACTIVITY_SERVICE, ACTIVITY_SETTINGS_CHARACTERISTIC);
    }
}
