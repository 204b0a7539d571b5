package com.dalnenor.bleapi;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Service that sends 16-byte command frames through writeSAS89Data and steps day by day through
 * stored activity and sleep data, broadcasting what it collects once the last day is done.
 */
public class ScannerServiceSAS89 extends Service {
    private Handler handler;

    int minuteIndex;
    private Handler handlerTimeOutDetailData;
    private Runnable runnableTimeOutDetailData;
    HashMap<String, ASMeasurement> mMapStepsDetails;
    HashMap<String, ASMeasurementDetail> mMapStepDetail;
    HashSet<String>activityDetailsBytes;
    HashMap<String, HashMap<String, Integer>> mMapSleepMaster;
    HashMap<String, Integer> mMapSleepDetails;
    int sleepActivitySteps = 0;
    int sleepActivityCalories = 0;
    double sleepActivityDistanceMeters = 0;
    int sleepActivitySteps30Minutes = 0;
    int sleepActivityCalories30Minutes = 0;
    double sleepActivityDistanceMeters30Minutes = 0;

    int lastSleepByte;
    int sleepSum = 0;
    boolean isDayWiseDetail;
    int stepsMinuteValue;
    CallReceiver callReceiver;
    private SmsReceiver mSmsReceiver;
    private OtherNotificationReceiver mOtherReceiver;
    private BroadcastReceiver bluetoothReceiver;

    private static int MAX_DAYS_SLEEP_DATA;
    /**
     * Static, so the day counter is shared by every instance. -1 means no run is in progress.
     */
    static int dayIncrement;

    public void getRestingHeartRate() {
        // The frame is built and written on the handler 100 ms after this call returns, so the
        // caller gets no result from the write.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Every frame here is 16 bytes, with the command in byte 0 and the checksum in
                // byte 15. The checksum is the low byte of the sum of bytes 0–14. When only the
                // command byte is set, the checksum equals the command.
                byte[] data = {(byte) 0x6D,
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) ((byte)0x6D),
                };
                // The source array must hold at least 16 bytes, or the copy throws
                // ArrayIndexOutOfBoundsException.
                byte[] mBuffer = new byte[16];
                for (int i = 0; i < mBuffer.length; i++) {
                    mBuffer[i] = data[i];
                }
                final byte[] data1 = mBuffer.clone();
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getRestingHeartRate : write => " + Arrays.toString(data1), 1, true);
                writeSAS89Data(data1);
            }
        }, 100);
    }

    public void setHeartRateLimit(final double heartRateLimit) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The limit is narrowed to a byte, so fractions are dropped and values above 127
                // go out as their unsigned byte. For example, 150 is sent as 0x96, and the
                // checksum 0x68 + 1 + 150 = 255 is sent as 0xFF.
                byte[] data = {(byte) 0x68,
                        (byte) 0x01, // OnOff (0:Off, 1:On)
                        (byte) heartRateLimit, // heartRateLimit
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) ((byte)0x68 + (byte)1 + (byte)heartRateLimit),
                };
                byte[] mBuffer = new byte[16];
                for (int i = 0; i < mBuffer.length; i++) {
                    mBuffer[i] = data[i];
                }
                final byte[] data1 = mBuffer.clone();
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "setHeartRateLimit : write => " + Arrays.toString(data1), 1, true);
                writeSAS89Data(data1);
            }
        }, 100);

    }

    public void getHeartRateLimit() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] data = {(byte) 0x68,
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) ((byte)0x68),
                };
                byte[] mBuffer = new byte[16];
                for (int i = 0; i < mBuffer.length; i++) {
                    mBuffer[i] = data[i];
                }
                final byte[] data1 = mBuffer.clone();
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getHeartRateLimit : write => " + Arrays.toString(data1), 1, true);
                writeSAS89Data(data1);
            }
        }, 100);

    }

    public void setHeartRateZoneVibration(final int setValue) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Byte 1 carries the setting. The get request sends 2 in the same place with the
                // same command 0x58, so a set with 2 produces exactly the get frame.
                byte[] data = {(byte) 0x58,
                        (byte) setValue,
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) ((byte)0x58 + (byte)setValue),
                };
                byte[] mBuffer = new byte[16];
                for (int i = 0; i < mBuffer.length; i++) {
                    mBuffer[i] = data[i];
                }
                final byte[] data1 = mBuffer.clone();
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "setHeartRateZoneVibration : write => " + Arrays.toString(data1), 1, true);
                writeSAS89Data(data1);
            }
        }, 100);

    }

    public void getHeartRateZoneVibration() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The checksum is 0x58 + 0x02 = 0x5A.
                byte[] data = {(byte) 0x58,
                        (byte) 0x02,//fixed value, just for get
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) ((byte)0x58 + 0x02),
                };
                byte[] mBuffer = new byte[16];
                for (int i = 0; i < mBuffer.length; i++) {
                    mBuffer[i] = data[i];
                }
                final byte[] data1 = mBuffer.clone();
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getHeartRateZoneVibration : write => " + Arrays.toString(data1), 1, true);
                writeSAS89Data(data1);
            }
        }, 100);

    }


    private void clearActivityDetailPart() {
        sleepActivityDistanceMeters = 0;
        sleepActivityCalories = 0;
        sleepActivitySteps = 0;
        // The steps-per-minute value is reset to -1, not 0, unlike the other counters.
        stepsMinuteValue = -1;
        sleepActivitySteps30Minutes = 0;
        sleepActivityDistanceMeters30Minutes =  0;
        sleepActivityCalories30Minutes = 0;
    }

    private void clearSleepDetailPart() {
        minuteIndex = 0;
        lastSleepByte = -1;
        sleepSum = 0;
        // A new map is made rather than cleared, so any existing reference to the old map keeps
        // its entries.
        mMapSleepDetails = new HashMap<String, Integer>();
    }

    private void removeHandlerTimeOutDetailData(){
        // There is nothing to cancel until the timeout handler exists.
        if(handlerTimeOutDetailData!=null){
            handlerTimeOutDetailData.removeCallbacks(runnableTimeOutDetailData);
        }
    }

    private void checkForNextDailySleepActivityData(String tag, boolean isFirst) {
        // The pending 10 s timeout is cancelled first so it cannot fire while the next day is
        // requested or after the results are sent.
        removeHandlerTimeOutDetailData();
        // While dayIncrement is in [0, MAX_DAYS_SLEEP_DATA) another day is fetched. In day-wise
        // mode every day after the first starts with the total-activity request. The first day,
        // and every day outside day-wise mode, goes straight to the per-day request.
        if(dayIncrement >= 0 && dayIncrement < MAX_DAYS_SLEEP_DATA) {
            clearActivityDetailPart();
            clearSleepDetailPart();
            if (!isFirst && isDayWiseDetail) {
                getTotalSAS89ActivityData(String.format("%s checkForNextDailySleepActivityData - dayIncrement:%d", tag,  dayIncrement), dayIncrement);
            } else {
                getSAS89ActivityAndSleepDataForaSpecificDay(String.format("%s checkForNextDailySleepActivityData - dayIncrement:%d", tag,  dayIncrement), dayIncrement);
            }
        } else if(dayIncrement >= MAX_DAYS_SLEEP_DATA){
            // -1 ends the run. Both request methods return at once while the counter is negative,
            // until it is set back to 0 or more.
            dayIncrement = -1;
            addLog(String.format("%s mMapStepsDetails:%s: mMapSleepMaster:%s", tag, mMapStepsDetails!=null?mMapStepsDetails.size():" is null"
                    , mMapSleepMaster!=null?mMapSleepMaster.size():" is null"));
            BleConstants.isGetCurrentDayDataSAS89 = false;
            BleConstants.isSAS89DataSync = false;
            BleConstants.isBackgroundDataTransferSAS89 = false;
            if (mMapStepsDetails != null && mMapStepsDetails.size() > 0) {

                ArrayList<ASMeasurement> activityArrayList = new ArrayList<>();
                // Null values are skipped. List order follows HashMap iteration, which has no set
                // order.
                for(String key : mMapStepsDetails.keySet()){
                    if(mMapStepsDetails.get(key)!= null) {
                        ASMeasurement measurement = mMapStepsDetails.get(key);
                        activityArrayList.add(measurement);
                    }
                }
                broadcastActivityData(activityArrayList);
            }
            if(mMapSleepMaster != null) {
                // With a one-day limit the sleep map is emptied first, so the broadcast carries
                // the JSON of an empty map, "{}".
                if (MAX_DAYS_SLEEP_DATA == 1) {
                    mMapSleepMaster.clear();
                }
                broadcastDetailSleep(new Gson().toJson(mMapSleepMaster));
            }
            // activityDetailsBytes is created only when day 0 is requested, so this branch relies
            // on day 0 having been requested during the run.
            activityDetailsBytes.clear();
            if(isDayWiseDetail) {
                isDayWiseDetail = false;
            }
            clearActivityDetailPart();
            clearSleepDetailPart();
        } else {
            // A negative dayIncrement lands here: it only logs, with no request and no broadcast.
            addLog(String.format("%s dayIncrement:%d, mMapStepsDetails:%s, mMapSleepMaster:%s", tag, dayIncrement, mMapStepsDetails!=null?mMapStepsDetails.size():" is null"
                    , mMapSleepMaster!=null?mMapSleepMaster.size():" is null"));
        }
    }

    // Activity and sleep data of one day
    public void getSAS89ActivityAndSleepDataForaSpecificDay(String tag, int dayCount) {
            // The day requested is the value before the counter moves on
            int currentDay = dayIncrement;
            // A negative dayIncrement means no multi-day run is in progress, so nothing is sent.
            // This check runs before the day-wise decrement.
            if(currentDay < 0) {
                addLog("getSAS89ActivityAndSleepDataForaSpecificDay - dayIncrement is less then 0 so no process next!");
                return;
            }
            // In day-wise mode getTotalSAS89ActivityData has already moved dayIncrement one past
            // the day it asked for, so one is taken off here and the counter is left alone. For
            // example, a total request for day 2 leaves dayIncrement at 3, and this then asks for
            // day 2. Outside day-wise mode this request moves the counter on itself.
            if (isDayWiseDetail) {
                currentDay = currentDay - 1;
            } else {
                dayIncrement = currentDay + 1;
            }
            // Day 0 starts a new run, so every per-run map and counter is replaced here. Later
            // days add to the same maps.
            if(currentDay == 0) {
                addLog(String.format("%s getSAS89ActivityAndSleepDataForaSpecificDay - clear Masters and details", tag));
                mMapStepsDetails = new HashMap<String, ASMeasurement>();
                mMapStepDetail = new HashMap<String, ASMeasurementDetail>();
                stepsMinuteValue = -1;
                activityDetailsBytes = new HashSet<String>();
                mMapSleepMaster = new HashMap<String, HashMap<String, Integer>>();
                mMapSleepDetails = new HashMap<String, Integer>();
                minuteIndex = 0;
            }
            // Byte 1 is the day offset and byte 15 is the checksum. For example, day 3 gives 0x43
            // + 3 = 0x46. Only the low byte of the offset is kept, so 256 goes out as 0.
            byte[] dataForGetSAS89ActivityAndSleepDataForSpecificDay = {(byte) 0x43,
                    (byte) currentDay,//Day, 0 = Current Day, 1 = 1 Day back, 2 = 2Days back ...
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) 0x00,// spaar（must be 00）
                    (byte) ((byte)0x43 + (byte)currentDay),
            };
            byte[] mBuffer = new byte[16];
            for (int i = 0; i < mBuffer.length; i++) {
                mBuffer[i] = dataForGetSAS89ActivityAndSleepDataForSpecificDay[i];
            }
            final byte[] data12 = mBuffer.clone();
            addLog(String.format("%s getSAS89ActivityAndSleepDataForaSpecificDay - get Data for dayCount:%d, dayIncrement:%d, hex:%s", tag, currentDay, dayIncrement, BleUtilities.byteArrayToHexString(data12)));
            if(writeSAS89Data(data12)) {
                BleConstants.isSAS89DataSync = true;
                // The 10 s timeout is armed only when the write was accepted. The next
                // checkForNextDailySleepActivityData call cancels it.
                handlerTimeOutDetailData.postDelayed(runnableTimeOutDetailData,10 *1000);
            }
    }

    // request Day Data
    public boolean getCurrentDayDayData() {
        // Unlike the multi-day requests, this arms no timeout and leaves dayIncrement unchanged.
        // The write result is returned, and the sync flag is set only on success.
        byte[] dataForGetCurrentDAYDATA = {(byte) 0x48,
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) ((byte)0x48),
        };
        byte[] mBuffer = new byte[16];
        for (int i = 0; i < mBuffer.length; i++) {
            mBuffer[i] = dataForGetCurrentDAYDATA[i];
        }
        final byte[] data12 = mBuffer.clone();
        BleUtilities.writeDetailLogs(getApplicationContext(), "DAY data Logs : SAS89 : Scanner Service", "getCurrentDAYData SAS89ActivityData : write => " + Arrays.toString(data12), 1, true);
        boolean isRequestSuccess = writeSAS89Data(data12);
        if(isRequestSuccess) {
            BleConstants.isSAS89DataSync = true;
        }
        return isRequestSuccess;
    }

    // Total activity data of one day
    public void getTotalSAS89ActivityData(String tag, int dayCount) {
        // The day requested is the value before the counter moves on
        int currentDay = dayIncrement;
        if(currentDay < 0) {
            addLog("getTotalSAS89ActivityData - dayIncrement is less then 0 so no process next!");
            return;
        }
        // The counter is moved on before sending so that the day-wise per-day request that follows
        // can get this day back as dayIncrement - 1.
        dayIncrement = currentDay + 1;//For Next Day Purpose.
        byte[] dataForGetTotalActivityData = {(byte) 0x07,
                (byte) currentDay,//Day,Confirm the data is 1st day or 2nd Day, etc.
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) ((byte)0x07 + (byte)currentDay),
        };

        byte[] mBuffer = new byte[16];
        for (int i = 0; i < mBuffer.length; i++) {
            mBuffer[i] = dataForGetTotalActivityData[i];
        }
        final byte[] data12 = mBuffer.clone();
        addLog(String.format("%s getTotalSAS89ActivityData - get Data for dayCount:%d, dayIncrement:%d, hex:%s", tag, currentDay, dayIncrement, BleUtilities.byteArrayToHexString(data12)));
        if(writeSAS89Data(data12)) {
            BleConstants.isSAS89DataSync = true;
            handlerTimeOutDetailData.postDelayed(runnableTimeOutDetailData,10 *1000);
        }
    }

    public void getSAS89Version(){
        byte[] dataForgetSAS89SoftwareVersion = {(byte) 0x27,
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) 0x00,// spaar（must be 00）
                (byte) ((byte)0x27),
        };
        byte[] mBuffer = new byte[16];
        for (int i = 0; i < mBuffer.length; i++) {
            mBuffer[i] = dataForgetSAS89SoftwareVersion[i];
        }
        final byte[] data12 = mBuffer.clone();
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getSAS89ActivitySoftwareVersion : write => " + Arrays.toString(data12), 1, true);
        writeSAS89Data(data12);
    }

    public void writeActivityPeriodSAS89(final int targetSteps, final int startHour, final int startMinute, final int endHour, final int endMinute, final boolean enableOrDisableDisplay, final int StepsMinutesRemind) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] writeActivityPeriod = new byte[16];
                writeActivityPeriod[0] = (byte) 0x25;
                // Hours and minutes pass through DecimalToBCD before being stored.
                writeActivityPeriod[1] = (byte) DecimalToBCD(startHour);
                writeActivityPeriod[2] = (byte) DecimalToBCD(startMinute);
                writeActivityPeriod[3] = (byte) DecimalToBCD(endHour);
                writeActivityPeriod[4] = (byte) DecimalToBCD(endMinute);
                if (enableOrDisableDisplay) {
                    writeActivityPeriod[5] = (byte) 0x7F;
                } else {
                    writeActivityPeriod[5] = (byte) 0x00;
                }
                // Only the low 8 bits of StepsMinutesRemind are kept.
                writeActivityPeriod[6] = (byte) StepsMinutesRemind;
                // Target steps go out little-endian in bytes 7 and 8. For example, 10000 = 0x2710
                // is sent as 0x10 then 0x27. Only the low 16 bits are kept, so values over 65535
                // wrap.
                writeActivityPeriod[7] = (byte) ((targetSteps) & 255);
                writeActivityPeriod[8] = (byte) ((targetSteps >> 8) & 255);
                writeActivityPeriod[9] = (byte) 0x00;
                writeActivityPeriod[10] = (byte) 0x00;
                writeActivityPeriod[11] = (byte) 0x00;
                writeActivityPeriod[12] = (byte) 0x00;
                writeActivityPeriod[13] = (byte) 0x00;
                writeActivityPeriod[14] = (byte) 0x00;
                // The checksum adds only bytes 0–8, which equals the full 0–14 sum because bytes
                // 9–14 are zero. Signed byte values give the same low 8 bits as unsigned ones.
                writeActivityPeriod[15] = (byte) ((writeActivityPeriod[0] + writeActivityPeriod[1] + writeActivityPeriod[2] + writeActivityPeriod[3] + writeActivityPeriod[4] + writeActivityPeriod[5] +writeActivityPeriod[6] + writeActivityPeriod[7] + writeActivityPeriod[8]));
                final byte[] writeActivityPeriod1 = writeActivityPeriod.clone();
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "writeActivityPeriodSAS89 : write => " + Arrays.toString(writeActivityPeriod1), 1, true);
                writeSAS89Data(writeActivityPeriod1);
            }
        }, 100);
    }

    public void getActivityPeriodSAS89(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] getActivityPeriod = {(byte) 0x26,
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) 0x00,// spaar（must be 00）
                        (byte) ((byte)0x26),
                };
                byte[] mBuffer = new byte[16];
                for (int i = 0; i < mBuffer.length; i++) {
                    mBuffer[i] = getActivityPeriod[i];
                }
                final byte[] getActivityPeriod1 = mBuffer.clone();
                BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : Scanner Service", "getActivityPeriodSAS89 : write => " + Arrays.toString(getActivityPeriod1), 1, true);
                writeSAS89Data(getActivityPeriod1);
            }
        }, 100);
    }

    public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // addAction skips an action already in the filter, so the repeated entries below leave one
        // copy each.
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_bonding");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_open_alarm_settings");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_hearrate_data");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_connection_status");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_settime");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_gettime");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setalarm");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setMovealarm");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_settimeformat");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setPersonalInfo");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setDistanceUnit");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setGoal");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getDetailSleep");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getTotalActivityData");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getCurrentDayActivityData");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_hearrate_data");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setMovealarm");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_get_move_alarm_data");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getTotalActivityData");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_send_heartrate_vibration_status");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_write_heartrate_success");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_disconnect_device");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_send_motor_vibration_signal");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getPulseDetailData");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setDisplaySettings");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_reset_settings");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_reset_settings_fail");
        intentFilter.addAction("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getsoftwareversion");
        intentFilter.addAction("SAS89_FORCETO_RECONNECT");
        return intentFilter;
    }

    @Override
    public void onDestroy() {
        // The timeout is cancelled first so it cannot run against a destroyed service.
        removeHandlerTimeOutDetailData();
        // Each receiver must be registered on the application context when this runs, or
        // unregisterReceiver throws IllegalArgumentException.
        getApplicationContext().unregisterReceiver(bluetoothReceiver);
        getApplicationContext().unregisterReceiver(callReceiver);
        getApplicationContext().unregisterReceiver(mSmsReceiver);
        getApplicationContext().unregisterReceiver(mOtherReceiver);
        super.onDestroy();
    }

    public void RequestForBonding() {
        // makeGattUpdateIntentFilter includes this action.
        sendBroadcast(new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_bonding"));
    }
}
