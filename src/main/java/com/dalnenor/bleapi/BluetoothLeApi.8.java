package com.dalnenor.bleapi;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.interfaces.BleActivitySensorCallBacks;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BluetoothLeApi {

    private final static String TAG = BluetoothLeApi.class.getSimpleName();

    public static final UUID GLS_SERVICE_UUID               = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    public static final UUID GLS_DEVICE_INFO_UUID      = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");

    private static final UUID GENERIC_ATTRIBUTE_SERVICE    = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE_CHANGED_CHARACTERISTIC    = UUID.fromString("00002A05-0000-1000-8000-00805f9b34fb");

    private static final UUID GM_CHARACTERISTIC                 = UUID.fromString("00002A18-0000-1000-8000-00805f9b34fb");
    private static final UUID GM_CONTEXT_CHARACTERISTIC         = UUID.fromString("00002A34-0000-1000-8000-00805f9b34fb");
    private static final UUID RACP_CHARACTERISTIC               = UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL_NUMBER_CHARACTERISTIC      = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");

    /**
     * Both timers are static, so every instance of this class shares them, and stopping them from
     * one instance stops them for all.
     */
    private static Timer myTimer = new Timer();
    private static Timer myScaleTimer = new Timer();

    private BluetoothGattCharacteristic mGlucoseMeasurementCharacteristic;
    private BluetoothGattCharacteristic mGlucoseMeasurementContextCharacteristic;
    private BluetoothGattCharacteristic mRecordAccessControlPointCharacteristic;
    private BluetoothGattCharacteristic mSerialNumberCharacteristic;

    /**
     * Logger
     */
    private final Logger log = LoggerFactory.getLogger("api_log");

    public Context mContext = null;
    public ActivitySensorUtilities mActivitySensorUtilities = null;
    public int currentAS80Task = -1;

    public BluetoothGatt mBluetoothGatt = null;

    private BleActivitySensorCallBacks mBleActivitySensorCallBacks = null;
    private boolean historyStepDataTaskRunning = false;

    private int mActivitySleepDaysCounter = 0;
    private boolean historySleepDataTaskRunning = false;

    private void parseActivitySensorData(BluetoothGattCharacteristic characteristic) {
        // The utilities object is created lazily on the first notification, bound to whatever
        // callbacks are set at that moment. getSleepData, getStepData, setUserSettingWithGoal and
        // setAlaram dereference it directly, so they require it to exist already.
        if (null == mActivitySensorUtilities) {
            mActivitySensorUtilities = new ActivitySensorUtilities(this,mBleActivitySensorCallBacks);
        }

        // UUID.toString always produces lowercase hex, so these lowercase literals match the
        // characteristic's UUID exactly.
        if (characteristic.getUuid().toString().equals("0000fed1-494c-4f47-4943-544543480000")) {

            // A one-byte value on the history characteristic is not parsed as history. It starts
            // the sleep data request and resets currentAS80Task to 0. Longer values go to the
            // history parser.
            if (characteristic.getValue().length == 1) {
                getSleepData();

                currentAS80Task = 0;
            } else {
                mActivitySensorUtilities.parseActivityHistoryData(characteristic.getValue());
            }
        } else if (characteristic.getUuid().toString().equals("0000fed2-494c-4f47-4943-544543480000")) {

            mActivitySensorUtilities.parseActivityUserSettingsData(characteristic.getValue());
        }
    }

    private String parseGlucoseDeviceInformation(final BluetoothGattCharacteristic characteristic) {
        StringBuilder deviceSerialNumber = new StringBuilder();

        try {
            if (characteristic != null)
                deviceSerialNumber.append(new String(characteristic.getValue(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            log.error("error in parse serial number BLE : " + e);
        }

        String DeviceSerialNumber = deviceSerialNumber.toString();

        // trim drops leading and trailing characters up to U+0020, which includes NUL padding. A
        // value of "AB12\0\0" therefore yields "AB12". A null characteristic yields an empty
        // string.
        return DeviceSerialNumber.trim();
    }

    public boolean writeCharacteristics(byte[] data, UUID serviceUuid, UUID characteristicUuid) {
        log.debug("onDescriptorWrite-->data :+" + Arrays.toString(data) + ",serviceUuid : " + serviceUuid.toString() + ", characteristicUuid :" + characteristicUuid.toString());
        boolean status = false;

        // With no GATT connection, nothing is written and false is returned. The log line above
        // needs non-null UUIDs, since it calls toString on both.
        if (mBluetoothGatt != null) {
            BluetoothGattService localBluetoothGattService = mBluetoothGatt.getService(serviceUuid);
            if (localBluetoothGattService == null) {
                return false;
            }
            BluetoothGattCharacteristic characteristic = localBluetoothGattService.getCharacteristic(characteristicUuid);
            if (characteristic == null) {
                return false;
            }
            characteristic.setValue(data);
            // writeCharacteristic only reports whether the write was queued; the outcome arrives
            // later in the GATT callback. Android allows one outstanding GATT operation at a time,
            // so a write issued before the previous one completes returns false.
            status = mBluetoothGatt.writeCharacteristic(characteristic);
        }
        return status;
    }

    /**
     * Force disconnects from scale
     */
    public void forceDisconnect() {
        // The status code from the write is discarded, so a failed disconnect request is not
        // reported.
        writeScaleDataToDevice(ScaleUtilities.getForceDisconnectBytesData(getConnectedScaleName()));
    }

    /**
     * Method calls removeDeviceFromTrustedList
     * from BleUtilities class to remove
     * a MAC Address from trusted devices.
     *
     * @param deviceName
     * @param macAddress
     */
    public void removeFromTrustedList(String deviceName, String macAddress) {
        BleUtilities.removeDeviceFromTrustedList(mContext, deviceName, macAddress);
    }

    /**
     * Method gets Trusted list from
     * getTrustedDeviceList from BleUtilities class
     * and returns it.
     *
     * @return the trusted devices
     */
    public List<TrustedDevice> getTrustedList() {
        List<TrustedDevice> trustedDevicesList = null;
        trustedDevicesList = BleUtilities.getTrustedDeviceList(mContext);
        return trustedDevicesList;
    }

    /**
     * Method calls clear trusted device method
     * clearTrustedDeviceList of BleUtilities class
     */
    public void clearTrustedList() {
        BleUtilities.clearTrustedDeviceList(mContext);
    }

    /**
     * <p>
     * Method used to get the user list from the cached users in the scale.
     *
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int getUsersList() {
        return writeScaleDataToDevice(ScaleUtilities.getUserListBytesData(getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to get the scale status for a <b>synced</b> user.
     *
     * @param timestampUTC User Timestamp.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int getScaleStatusForUser(long timestampUTC) {
        return writeScaleDataToDevice(ScaleUtilities.getScaleStatusForUserBytesData(timestampUTC, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to get the TX Power value used by Scale.
     *
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int getTxPower() {
        return writeScaleDataToDevice(ScaleUtilities.getTxPowerBytesData(getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to set Slow Advertisement Interval (Step Duration).
     *
     * @param stepDuration Step duration;
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int setSlowAdvertisementInterval(int stepDuration) {
        return writeScaleDataToDevice(ScaleUtilities.getSlowAdvertisementBytesData(true, stepDuration, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to get Slow Advertisement Interval (Step Duration).
     *
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int getSlowAdvertisementInterval() {
        return writeScaleDataToDevice(ScaleUtilities.getSlowAdvertisementBytesData(false, 0, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to get the Scale module version.
     *
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int getModuleVersion() {
        return writeScaleDataToDevice(ScaleUtilities.getModuleVersionBytesData(getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to check if the User UUID Exist in the Users list in Memory (synced users).
     *
     * @param timestampUTC Timestamp UTC to check with.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int checkUserExists(long timestampUTC) {
        return writeScaleDataToDevice(ScaleUtilities.getCheckUserExistsBytesData(timestampUTC, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to create new User.
     *
     * @param timestampUTC  32 bit time stamp
     * @param initials      Initials of the user.
     * @param dateDOB       Date Of Birth
     * @param height        Height of the user
     * @param gender        M = 0x4D, F = 0x46;
     * @param activityLevel Activity level
     */
    public int createUser(long timestampUTC, String initials, int[] dateDOB, int height, char gender, int activityLevel) {
        return writeScaleDataToDevice(ScaleUtilities.getCreateUserBytesData(timestampUTC, initials, dateDOB, height, gender, activityLevel, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to delete a user.
     *
     * @param timestampUTC 32 bit time stamp of the user to be deleted.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int deleteUser(long timestampUTC) {
        return writeScaleDataToDevice(ScaleUtilities.getDeleteUserBytesData(timestampUTC, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to take measurement for a user.
     *
     * @param timestampUTC User Timestamp.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int takeUserMeasurement(long timestampUTC) {
        return writeScaleDataToDevice(ScaleUtilities.getTakeUserMeasurementBytesData(timestampUTC, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to get measurements for a user.
     *
     * @param timestampUTC User Timestamp.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int getUserMeasurements(long timestampUTC) {
        return writeScaleDataToDevice(ScaleUtilities.getUserMeasurementsBytesData(timestampUTC, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to delete all measurements for a user.
     *
     * @param timestampUTC User Timestamp.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int deleteUserMeasurements(long timestampUTC) {
        return writeScaleDataToDevice(ScaleUtilities.getDeleteUserMeasurementsBytesData(timestampUTC, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to set target weight and threshold weight for the user.
     *
     * @param timeStamp               User Timestamp.
     * @param targetWeightInPounds    Target weight per user in pounds.
     * @param thresholdWeightInPounds Threshold weight per user in pounds.
     * @param thresholdDateTime       Timestamp to indicate for how long a declared threshold is valid.
     */
    public int setUserWeight(long timeStamp, float targetWeightInPounds, float thresholdWeightInPounds, long thresholdDateTime) {
        return writeScaleDataToDevice(ScaleUtilities.getSetUserWeightBytesData(timeStamp, targetWeightInPounds, thresholdWeightInPounds, thresholdDateTime, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to get target weight and threshold weight for the user.
     *
     * @param timeStamp User Timestamp.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int getUserWeightAndBodyFat(long timeStamp) {
        return writeScaleDataToDevice(ScaleUtilities.getUserWeightAndBodyFatBytesData(timeStamp, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to get "Published As Unknowns" measurements list.
     *
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int getUnknownMeasurements() {
        return writeScaleDataToDevice(ScaleUtilities.getUnknownMeasurementsBytesData(getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to store a measurement as unknown.
     *
     * @param timeStamp          User Timestamp.
     * @param weightInPounds     Weight in pounds.
     * @param impedanceReference Impedance reference value.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int saveAsUnknownMeasurementWithtimestamp(int timeStamp, float weightInPounds, int impedanceReference) {
        return writeScaleDataToDevice(ScaleUtilities.getSaveAsUnknownMeasurementWithtimestampBytesData(timeStamp, weightInPounds, impedanceReference, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to delete "Published As Unknowns" measurements for the user.
     *
     * @param timeStamp User Timestamp.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int deleteUnknownMeasurement(int timeStamp) {
        return writeScaleDataToDevice(ScaleUtilities.getDeleteUnknownMeasurementBytesData(timeStamp, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to store a measurement as a guest measurement with associated initials.
     *
     * @param initials           Initials of the guest.
     * @param dateDOB            Date Of Birth.
     * @param height             Height.
     * @param gender             M = 0x4D, F = 0x46;
     * @param activityLevel      Activity level.
     * @param impedanceReference Impedance reference value .
     */
    public int takeGuestMeasurementWithInitials(String initials, int[] dateDOB, int height, char gender, int activityLevel, int impedanceReference) {
        return writeScaleDataToDevice(ScaleUtilities.getTakeGuestMeasurementWithInitialsBytesData(initials, dateDOB, height, gender, activityLevel, impedanceReference, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to set current local time on the scale.
     */
    public int setDateTime() {
        return writeScaleDataToDevice(ScaleUtilities.getSetDateTimeBytesData(getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to assign measurement to user
     *
     * @param timestampUTC       User Timestamp.
     * @param measuredTimeStamp  Measurement timestamp.
     * @param measuredWeightInLb Measured weight in Lb
     * @param sensorType         Sensor type.
     * @param measuredZ1         Measured impedance
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int assignMeasurementToUser(long timestampUTC, int measuredTimeStamp, float measuredWeightInLb, int sensorType, int measuredZ1) {
        return writeScaleDataToDevice(ScaleUtilities.getAssignMeasurementToUserBytesData(timestampUTC, measuredTimeStamp, measuredWeightInLb, sensorType, measuredZ1, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to set scale unit of measurement.
     *
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int setUnit(int unitOfMeasure) {
        return writeScaleDataToDevice(ScaleUtilities.getSetUnitBytesData(unitOfMeasure, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to set Refer Definition To Weight Threshold.
     *
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int setReferDefinitionToWeightThreshold(float highBoundaryPounds, float lowBoundaryPounds) {
        return writeScaleDataToDevice(ScaleUtilities.getSetReferDefinitionToWeightThresholdBytesData(highBoundaryPounds, lowBoundaryPounds, getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to change user with old UUID.
     *
     * @param oldUserUUID Old user UUID.
     * @param newUserUUID New user UUID.
     * @return <b>1</b> if the operation has started, an error code otherwise.
     */
    public int changeUserFromOldUUID(long oldUserUUID, long newUserUUID) {
        return writeScaleDataToDevice(ScaleUtilities.getChangeUserFromOldUUID(oldUserUUID, newUserUUID, getConnectedScaleName()));
    }

    /**
     * <p>
     * To update user with init,dob,gender,actlevel
     *
     * @param timestampUTC  32 bit time stamp
     * @param initials      Initials of the user.
     * @param dateDOB       Date Of Birth
     * @param height        Height of the user
     * @param gender        M = 0x4D, F = 0x46;
     * @param activityLevel Activity level
     */

    public int updateUser(long timestampUTC, String initials, int[] dateDOB, int height, char gender, int activityLevel) {
        return writeScaleDataToDevice(ScaleUtilities.getUpdateUserBytesDate(timestampUTC, initials, dateDOB, height, gender, activityLevel, getConnectedScaleName()));
    }

    /**
     * <p>
     * To get scale sleep status
     *
     */
    public int getScaleSleepStatus() {
        return writeScaleDataToDevice(ScaleUtilities.getScaleSleepStatusBytesData(getConnectedScaleName()));
    }

    /**
     * <p>
     * To get scale user info
     *
     */
    public int getUserInfo(long timestampUTC) {
        return writeScaleDataToDevice(ScaleUtilities.getUserInfoBytesData(timestampUTC, getConnectedScaleName()));
    }

    /**
     * <p>
     * To get scale RemoteTimeStamp
     *
     */
    public int getRemoteTimeStamp() {
        return writeScaleDataToDevice(ScaleUtilities.getRemoteTimeStampBytesData(getConnectedScaleName()));
    }

    /**
     * <p>
     * Method used to write data to the scale.</p>
     *
     * @return 1 if the write was initiated, 15 if it failed, 4 if no scale is connected.
     */
    public int writeScaleDataToDevice(byte[] data) {
        log.debug("writeScaleDataToDevice-->data :" + Arrays.toString(data));
        int response;
        // Returns 4 without writing anything when no scale is connected.
        if (isScaleDeviceConnected()) {
            // The scale is always addressed through service ffe0 and characteristic ffe1. A false
            // from writeCharacteristics covers a missing GATT, service or characteristic as well
            // as a rejected write, and all of these map to 15.
            boolean writeSuccess = writeCharacteristics(data, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
            response = writeSuccess ? 1 : 15;
        } else {
            response = 4;
        }
        return response;
    }

    public void send_acknowledgement(byte[] recievedData) {
        log.debug("send_acknowledgement-->recievedData :" + Arrays.toString(recievedData));
        byte[] data = new byte[5];

        // With no known device name, getConnectedScaleName returns an empty string, which selects
        // the 0xf7 header. Only the three listed model names get 0xe7.
        if (getConnectedScaleName().equalsIgnoreCase("Obbetia GS485") ||
                getConnectedScaleName().equalsIgnoreCase("SBF75") ||
                getConnectedScaleName().equalsIgnoreCase("Obbetia BF710")) {
            data[0] = (byte) 0xe7;
        } else {
            data[0] = (byte) 0xf7;
        }
        data[1] = (byte) 0xf1;
        // The acknowledgement echoes bytes 1 to 3 of the received frame. recievedData must
        // therefore hold at least 4 bytes, or indexing throws. The write result is ignored.
        data[2] = (byte) recievedData[1];
        data[3] = (byte) recievedData[2];
        data[4] = (byte) recievedData[3];
        writeCharacteristics(data, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
    }

    public void startReadingStepHistoryData() {
        // Step history reading always starts from day 0.
        readHistoryStepData(0);
    }

    public void readHistoryStepData(int dayNumber) {
        if (mBluetoothGatt == null) return;

        BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString("0000fed0-494c-4f47-4943-544543480000"));
        if (service == null) {
            return;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("0000fed1-494c-4f47-4943-544543480000"));
        if (characteristic == null) {
            return;
        }

        historyStepDataTaskRunning = true;
        // The step request is a single byte. Day numbers above 127 become negative byte values,
        // and anything above 255 keeps only its low 8 bits.
        characteristic.setValue(new byte[]{(byte) dayNumber});
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    public void startReadingSleepHistoryData() {
        // The callbacks must be set, since they are notified before the first sleep request is
        // written.
        mBleActivitySensorCallBacks.onStartReadingSleepData();
        readHistorySleepData(0);
    }

    public void readHistorySleepData(int dayNumber) {
        if (mBluetoothGatt == null) return;

        BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString("0000fed0-494c-4f47-4943-544543480000"));
        if (service == null) {
            return;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("0000fed1-494c-4f47-4943-544543480000"));
        if (characteristic == null) {
            return;
        }

        historySleepDataTaskRunning = true;
        byte[] data = new byte[2];
        // the request is built from the sleep day counter, not from the argument
        data[0] = (byte) ((mActivitySleepDaysCounter & 0x7F) + 0x80);
        data[1] = (byte) (mActivitySleepDaysCounter >> 7);
        characteristic.setValue(data);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        mBluetoothGatt.writeCharacteristic(characteristic);
    }


    public void getSleepData() {
        mActivitySensorUtilities.getSleepForParticularTime(0);
    }

    public void getStepData() {
        mActivitySensorUtilities.getStepForParticularDay(0);
    }

    // Set User settings with goal
    public void setUserSettingWithGoal(int day, int hour, int mint, int min, int max, int sitedetaction, int horizantal, int vertical) {
        mActivitySensorUtilities.setUserSettingWithGoal(day, hour, mint, min, max, sitedetaction, horizantal, vertical);
    }

    // Set Alaram
    public void setAlaram(boolean isAlaramSet, Date date) {
        mActivitySensorUtilities.setAlaram(isAlaramSet, date);
    }

    private void reScheduleTimer(int SampleTime) {
        // stopTimer cancels the Timer and sets it to null, and a cancelled Timer cannot take new
        // tasks. For that reason a new one is built here whenever the field is null.
        if (myTimer == null) {
            myTimer = new Timer();
        }
        myTimerTask = new MyTimerTask();
        // A fresh task is created for every schedule because a TimerTask cannot be scheduled
        // twice. The period is computed in long milliseconds, and SampleTime must be positive,
        // since Timer rejects a zero or negative period. The first run comes after 3 seconds.
        myTimer.schedule(myTimerTask, 3000L, SampleTime * 1000L);
    }

    private void stopTimer() {
        if (myTimer != null) {
            myTimer.purge();
            myTimer.cancel();
            myTimer = null;
        }

        if (myTimerTask != null) {
            myTimerTask.cancel();
            myTimerTask = null;
        }
    }

    private MyTimerTask myTimerTask = new MyTimerTask();

    private void reScaleScheduleTimer(int SampleTime) {

        Log.d(TAG, "reScaleScheduleTimer");
        if (myScaleTimer == null) {
            myScaleTimer = new Timer();
        }
        myScaleTimerTask = new MyScaleTimerTask();
        // The scale task first runs after 500 ms. It cancels itself on its first run, so the
        // period never produces a second run.
        myScaleTimer.schedule(myScaleTimerTask, 500L, SampleTime * 1000L);
    }

    private void stopScaleTimer() {
        Log.d(TAG, "stopScaleTimer");
        if (myScaleTimer != null) {
            myScaleTimer.purge();
            myScaleTimer.cancel();
            myScaleTimer = null;
        }

        if (myScaleTimerTask != null) {
            myScaleTimerTask.cancel();
            myScaleTimerTask = null;
        }
    }

    private MyScaleTimerTask myScaleTimerTask = new MyScaleTimerTask();

    private class MyScaleTimerTask extends TimerTask {

        @Override
        public void run() {
            Log.d(TAG, "Into timer" + " " + "|" + " " + " ScaleStatusFlag: " + scaleStatusFlag + "  " + "|" + "  " + "AllInfoReceived : " + BleConstants.mIsAllInfoReceived);
            // The stored scale value is resent only when all info has been received and
            // scaleStatusFlag is set. In every case the task then cancels itself.
            if (BleConstants.mIsAllInfoReceived && scaleStatusFlag) {
                writeScaleDataToDevice(characteristicScale.getValue());

            }
            cancel();
        }
    }

    /**
     * @return the connected device name, or an empty string if none is known
     */
    public String getConnectedScaleName() {
        Log.d(TAG, "getConnectedScaleName-->BleConstants.connectedDeviceName: " + BleConstants.connectedDeviceName);
        String connectedScaleName = "";
        // A null name, the literal text "null" in any case, and an empty string are all treated as
        // no device, so callers always get a non-null string. A name made only of spaces passes
        // through unchanged.
        if (BleConstants.connectedDeviceName != null && !BleConstants.connectedDeviceName.equalsIgnoreCase("null") && BleConstants.connectedDeviceName.length() > 0) {
            connectedScaleName = BleConstants.connectedDeviceName;
        }
        Log.d(TAG, "getConnectedScaleName-->connectedScaleName: " + connectedScaleName);
        return connectedScaleName;
    }

    /**
     * @return the number of devices connected over GATT
     */
    public int getConnectedDevices() {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // mContext must be set before this call. A missing Bluetooth service is reported as zero
        // connected devices.
        if (bluetoothManager == null) return 0;
        else {
            return bluetoothManager.getConnectedDevices(BluetoothProfile.GATT).size();
        }
    }

    /**
     * <p>
     * Method used to retrieve the name of a BLE device.</p>
     *
     * @param scanResult The scan result, may be null.
     * @param records    The parsed advertisement records.
     * @return The trimmed device name, or an empty string.
     */
    private String getDeviceName(ScanResult scanResult, List<AdvertisementRecord> records) {
        String deviceName = null;
        try {
            // Name sources are tried in order: the scan record name, then the device's cached
            // name, then the advertisement records. Any exception, for example from a missing scan
            // record or a null records list, ends the search with an empty name.
            if (scanResult != null) {
                deviceName = scanResult.getScanRecord().getDeviceName();
                if (deviceName == null) {
                    deviceName = scanResult.getDevice().getName();
                }
            }
            if (deviceName == null) {
                // fall back to the complete local name record (type 0x09) of the advertisement
                for (AdvertisementRecord record : records) {
                    if (record.getType() == 9) {
                        deviceName = AdvertisementRecord.getName(record);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            deviceName = "";
        }

        // The result is never null and has surrounding whitespace removed.
        return (deviceName != null ? deviceName : "").trim();
    }

    public Queue<Request> initGatt() {
        LinkedList<Request> initQueue = new LinkedList<>();
        // LinkedList.push inserts at the head, so the returned queue yields requests in reverse
        // order of the pushes. The RACP indication request comes out first, then the context
        // notification (only when that characteristic exists), and the measurement notification
        // last. Any characteristic read here is null unless isRequiredServiceSupported found it
        // first.
        initQueue.push(Request.newEnableNotificationsRequest(mGlucoseMeasurementCharacteristic));
        if (mGlucoseMeasurementContextCharacteristic != null) {
            initQueue.push(Request.newEnableNotificationsRequest(mGlucoseMeasurementContextCharacteristic));
        }
        initQueue.push(Request.newEnableIndicationsRequest(mRecordAccessControlPointCharacteristic));

        return initQueue;
    }

    public boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
        final BluetoothGattService glucoseService = gatt.getService(GLS_SERVICE_UUID);
        // When a service is absent its fields are left as they were, so characteristics found by
        // an earlier call still count here. The context characteristic is optional; measurement,
        // RACP and serial number are all required.
        if (glucoseService != null) {
            mGlucoseMeasurementCharacteristic = glucoseService.getCharacteristic(GM_CHARACTERISTIC);
            mGlucoseMeasurementContextCharacteristic = glucoseService.getCharacteristic(GM_CONTEXT_CHARACTERISTIC);
            mRecordAccessControlPointCharacteristic = glucoseService.getCharacteristic(RACP_CHARACTERISTIC);
        }

        final BluetoothGattService glucoseDeviceInfoService = gatt.getService(GLS_DEVICE_INFO_UUID);
        if (glucoseDeviceInfoService != null) {
            mSerialNumberCharacteristic = glucoseDeviceInfoService.getCharacteristic(SERIAL_NUMBER_CHARACTERISTIC);
        }

        boolean supported = mGlucoseMeasurementCharacteristic != null &&
                mRecordAccessControlPointCharacteristic != null && mSerialNumberCharacteristic != null;

        return supported;
    }

    private boolean ensureServiceChangedEnabled(final BluetoothGatt gatt) {
        if (gatt == null)
            return false;

        // If the device is not bonded no indication will arrive
        final BluetoothDevice device = gatt.getDevice();
        // Indications are enabled only for a bonded device with the Generic Attribute service and
        // its Service Changed characteristic. Every other case returns false without writing
        // anything.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            // Service Changed indications will not be send
            return false;
        }

        final BluetoothGattService gas = gatt.getService(GENERIC_ATTRIBUTE_SERVICE);
        if (gas == null)
            return false;

        final BluetoothGattCharacteristic scc = gas.getCharacteristic(SERVICE_CHANGED_CHARACTERISTIC);
        if (scc == null)
            return false;

        Log.i(TAG, "Service Changed characteristic found on a bonded device");
        log.debug("Service Changed characteristic found on a bonded device");
        return enableIndications(scc);
    }

}
