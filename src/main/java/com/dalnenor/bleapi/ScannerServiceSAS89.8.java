package com.dalnenor.bleapi;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Service that reports SAS89 device events as broadcasts. Each action string is prefixed with this
 * class's full name, so receivers must register for those exact strings.
 */
public class ScannerServiceSAS89 extends Service {
    private static final String TAG;

    private static int MAX_DAYS_SLEEP_DATA;

    // Day offset for detail requests: 0 requests today
    static int dayIncrement;

    private final Logger log = LoggerFactory.getLogger("api_log"); // Logger

    /**
     * Stays null until assigned. sendDoForceConnectBroadcast treats null as "no stored address".
     */
    private SharedPreferences sharedPreferences = null;

    /**
     * The address is passed under the "MACAddress" key so the receiver can tell which device to
     * open alarm settings for.
     */
    public void openAlarmSettings(String macAddress) {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : openAlarmSettings : ", "openAlarmSettings", 1, true);

        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_open_alarm_settings");
        intent.putExtra("MACAddress", macAddress);
        sendBroadcast(intent);
    }

    /**
     * Sends the current heart rate together with the zone values and limits as separate int
     * extras, one key each.
     */
    public void sendHeartRateData(int heartRateData, int fatBurning, int aerobic, int steadyState, int anaerobic, int restheartRate, int maxHeartRateLimit)
    {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : sendHeartRateData : ", "sendHeartRateData", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_hearrate_data");
        intent.putExtra("HeartRateData", heartRateData);
        intent.putExtra("FatBurning", fatBurning);
        intent.putExtra("Aerobic", aerobic);
        intent.putExtra("SteadyState", steadyState);
        intent.putExtra("Anaerobic", anaerobic);
        intent.putExtra("RestHeartRate", restheartRate);
        intent.putExtra("maxHeartRateLimit", maxHeartRateLimit);
        sendBroadcast(intent);
    }
    public void broadcastSetTime() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastSetTime : ", "broadcastSetTime", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_settime");
        sendBroadcast(intent);
    }

    public void broadcastGetTime() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastGetTime : ", "broadcastGetTime", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_gettime");
        sendBroadcast(intent);
    }

    public void broadcastSetAlarm() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastSetAlarm : ", "broadcastSetAlarm", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setalarm");
        sendBroadcast(intent);
    }

    public void broadcastSAS89Reset() {
        log.debug(TAG + " SAS89 : broadcastSAS89Reset ");
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastSAS89Reset : ", "broadcastSAS89Reset", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_reset_settings");
        sendBroadcast(intent);
    }

    public void broadcastSAS89ResetFail() {
        log.debug(TAG + " SAS89 : broadcastSAS89ResetFail ");
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastSAS89Reset : ", "broadcastSAS89ResetFail", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_reset_settings_fail");
        sendBroadcast(intent);
    }

    /**
     * Parses the two BCD digits as a number, dropping any leading zero. For example, 0x25 gives 25
     * and 0x07 gives 7.
     */
    public long BCDToDecimal(byte hexValue) {
        return Long.valueOf(BCDtoString(hexValue));
    }

    /**
     * Reads the byte as packed BCD: the high nibble becomes the first digit and the low nibble the
     * second. For example, 0x25 gives "25" and 0x07 gives "07".
     */
    public static String BCDtoString(byte bcdByte) {
        return new StringBuffer().append((byte) ((bcdByte & 0xF0) >>> 4))
                .append((byte) (bcdByte & 0x0F)).toString();
    }

    public void broadcastSetTimeFormat() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastSetTimeFormat : ", "broadcastSetTimeFormat", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_settimeformat");
        sendBroadcast(intent);
    }

    public void broadcastPersonalInfo() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastPersonalInfo : ", "broadcastPersonalInfo", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setPersonalInfo");
        sendBroadcast(intent);
    }

    public void broadcastDistanceUnit() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastDistanceUnit : ", "broadcastDistanceUnit", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setDistanceUnit");
        sendBroadcast(intent);
    }

    public void broadcastSoftwareVersion(String softwareVersion) {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastSetGoal : ", "broadcastSetGoal", 1, true);

        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getsoftwareversion");
        intent.putExtra("softwareVersion", softwareVersion);
        sendBroadcast(intent);
    }

    public void broadcastSetGoal() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastSetGoal : ", "broadcastSetGoal", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setGoal");
        sendBroadcast(intent);
    }

    public void broadcastDetailSleep(String sleepMasterData) {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastDetailSleep : ", "broadcastDetailSleep", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getDetailSleep");
        intent.putExtra("sleepMasterData", sleepMasterData);
        sendBroadcast(intent);
    }

    protected void sendHeartRateVibrationStatus(int vibrationStatus)
    {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : sendHeartRateVibrationStatus : ", "sendHeartRateVibrationStatus", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_request_send_heartrate_vibration_status");
        intent.putExtra("vibration_status", vibrationStatus);
        sendBroadcast(intent);
    }

    public void broadcastSetMoveAlarm() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : broadcastSetMoveAlarm : ", "broadcastSetMoveAlarm", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_setMovealarm");
        sendBroadcast(intent);
    }

    /**
     * Start and end times are passed as strings, unparsed. The status flag travels separately as a
     * boolean.
     */
    public void sendMoveAlarmData(String startHourString, String startMinuteString, String endHourString, String endMinuteString, boolean isMoveAlarmStatus) {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : sendMoveAlarmData : ", "sendMoveAlarmData", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_get_move_alarm_data");
        intent.putExtra("moveAlarm_startHour", startHourString);
        intent.putExtra("moveAlarm_startMinute", startMinuteString);
        intent.putExtra("moveAlarm_endHour", endHourString);
        intent.putExtra("moveAlarm_endMinute", endMinuteString);
        intent.putExtra("moveAlarm_status", isMoveAlarmStatus);
        sendBroadcast(intent);
    }
    public void sendBroadcastwriteHeartRateSuccess() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : sendBroadcastwriteHeartRateSuccess : ", "sendBroadcastwriteHeartRateSuccess", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_write_heartrate_success");
        sendBroadcast(intent);
    }
    /**
     * The list goes out as a JSON string under "steps", so receivers must parse it back. An empty
     * list is sent as "[]".
     */
    public void broadcastActivityData(ArrayList<ASMeasurement> steps) {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 :broadcastActivityData Device " +
                "Total Activity Data : " + new Gson().toJson(steps), "broadcastActivityData", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_getTotalActivityData");
        intent.putExtra("steps", new Gson().toJson(steps));
        sendBroadcast(intent);
    }
    public void broadcastCurrentDayActivityData(ASMeasurement steps) {


        addLog("broadcastCurrentDayActivityData - detail data will from dayIncrement:" + dayIncrement
                + " to MAX_DAYS_SLEEP_DATA:"+MAX_DAYS_SLEEP_DATA+", BleConstants.isGetCurrentDayDataSAS89:"+BleConstants.isGetCurrentDayDataSAS89);
        // Both detail parts are cleared before the read starts at day offset 0 (today), so the
        // read begins from empty parts.
        clearActivityDetailPart();
        clearSleepDetailPart();
        readDetailStepSleepData(0);

    }
    public void sendDisconnectBroadcast()
    {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : sendDisconnectBroadcast : ", "sendDisconnectBroadcast", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_disconnect_device");
        sendBroadcast(intent);
    }
    /**
     * Asks for a reconnect through the "SAS89_FORCETO_RECONNECT" broadcast rather than connecting
     * directly.
     */
    private void sendDoForceConnectBroadcast(boolean deleteDB) {
        // When requested for a DB deletion, only reconnect if a device address is stored
        if (deleteDB) {
            if (sharedPreferences == null || TextUtils.isEmpty(sharedPreferences.getString("sas89_MACAdress", null))) {
                return;
            }
        }
        // When deleteDB is false, the reconnect broadcast is always sent, whether or not an
        // address is stored.
        sendBroadcast(new Intent("SAS89_FORCETO_RECONNECT"));
    }

    public void sendBroadcastSuccessSetMotorVibration() {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : sendBroadcastSuccessSetMotorVibration : ", "sendBroadcastSuccessSetMotorVibration", 1, true);
        Intent intent = new Intent("com.dalnenor.bleapi.ScannerServiceSAS89.sas89_send_motor_vibration_signal");
        sendBroadcast(intent);
    }

    /**
     * Returns 3 if the GATT link is already up, so connectDevice is not called twice. Otherwise it
     * returns 1 after calling connectDevice.
     */
    public int forceConnect(BluetoothDevice device) {
        Log.d(TAG, "forceConnect-->Device name : " + device.getName());
        log.debug(TAG + " forceConnect-->Device name : " + device.getName());

        if (isDeviceConnected(device))
            return 3;

       connectDevice(device);

        return 1;
    }
    /**
     * Only STATE_CONNECTED counts as connected. Connecting and disconnecting states both return
     * false.
     */
    public boolean isDeviceConnected(BluetoothDevice device) {
        BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        int connectionState = bluetoothManager.getConnectionState(device, BluetoothGatt.GATT);
        if (connectionState == BluetoothGatt.STATE_CONNECTED) {
            log.debug(TAG + " isDeviceConnected-->Device Name: " + device.getName() + " : true");
            Log.d(TAG, "isDeviceConnected-->true");
            return true;
        } else {
            log.debug(TAG + " isDeviceConnected-->Device Name: " + device.getName() + " : false");
            Log.d(TAG, "isDeviceConnected-->false");
            return false;
        }
    }

    /**
     * matches() requires the whole string to fit the pattern, not just a part of it. The pattern
     * is compiled again on every call, and a malformed pattern throws PatternSyntaxException.
     */
    public static boolean isInputValid(String patternString, String string) {
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(string);
        return matcher.matches();
    }

    /**
     * This inner class is non-static, so instances need an enclosing service. It holds one pulse
     * value with its date and time as strings.
     */
    public class PulsePreparedData {
        int PulseData;
        String PulseTime;
        String pulseDate;

        public String getPulseDate() {
            return pulseDate;
        }

        public void setPulseDate(String pulseDate) {
            this.pulseDate = pulseDate;
        }

        public String getPulseTime() {
            return PulseTime;
        }

        public void setPulseTime(String pulseTime) {
            PulseTime = pulseTime;
        }

        public int getPulseData() {
            return PulseData;
        }

        public void setPulseData(int pulseData) {
            PulseData = pulseData;
        }
    }

    /**
     * Uses the system configuration rather than the app's own resources. It returns only the
     * language code, or "" if reading the locale throws.
     */
    private String getDefaultLocale()
     {
        String myLanguage = "";
        try {
            Locale locale = Resources.getSystem().getConfiguration().locale;
            myLanguage = locale.getLanguage();
            String myCountry = locale.getCountry();
        } catch (Exception ex) {
            log.error(TAG, ex);
            myLanguage = "";
        }
        return myLanguage;
    }

    /**
     * Wraps every entry with the shared "SAS89" prefix so these lines group together in the detail
     * log.
     */
    private void addLog(String log)
    {
        BleUtilities.writeDetailLogs(getApplicationContext(), "Detailed Logs : SAS89 : ", log, 1, true);
    }

    /**
     * Each option carries its own name and a code from 0 to 2, in the same order as the
     * declarations.
     */
    public enum SAS89Options {
        writedatetimeSAS89("writedatetimeSAS89", 0),
        getMeasurementDataSAS89("getMeasurementDataSAS89", 1),
        getNextMeasuremenDataSAS89("getNextMeasuremenDataSAS89", 2);

        String mstring;
        int mValue;

        SAS89Options(String mstring, int mValue) {
            this.mstring = mstring;
            this.mValue = mValue;
        }
    }

}
