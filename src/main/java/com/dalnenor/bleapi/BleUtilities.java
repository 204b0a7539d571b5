package com.dalnenor.bleapi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Byte and number conversions shared by the device protocols, the trusted device list kept in
 * the shared preferences, and the detailed log.
 */
public class BleUtilities {

    private static final String TAG = BleUtilities.class.getSimpleName();

    private static final Logger log = LoggerFactory.getLogger("api_log");

    /**
     * The trusted devices are kept as a JSON array of {name, mac} objects under one key.
     */
    private static final String TRUSTED_DEVICES_PREFERENCES = "TrustedDevicesPreferences";
    private static final String TRUSTED_DEVICES_KEY = "TrustedDevices";

    /**
     * Switched on and off by the user on the contact/detail screen.
     */
    private static final String DETAILED_LOG_PREFERENCES = "Prefs_detailed_log";
    private static final String DETAILED_LOG_KEY = "is_detailed_logging_on";

    /**
     * 1 mmol/L of glucose is 18.0182 mg/dL.
     */
    private static final double MGDL_PER_MMOL = 18.0182;

    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    //////////////////////////////////////////////////////////////////////////////////////////////
    //						Conversions
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * The byte read as unsigned: 0xFF gives 255.
     */
    public static int convertByteToInt(byte value) {
        return value & 0xFF;
    }

    /**
     * Big-endian: the first byte is the most significant. Four bytes give the full int, so
     * {0, 0, 0x01, 0x2C} gives 300.
     */
    public static int convertBytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * Big-endian, as convertBytesToInt, for up to eight bytes.
     */
    public static long convertBytesToLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * Four bytes, big-endian: 10000 gives 00 00 27 10.
     */
    public static byte[] convertIntToBytes(int value) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) (value >> ((3 - i) * 8));
        }
        return bytes;
    }

    /**
     * Eight bytes, big-endian.
     */
    public static byte[] convertLongToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (value >> ((7 - i) * 8));
        }
        return bytes;
    }

    /**
     * Four hex digits at least, zero padded: 0x181D gives "181d" (or "181D" in upper case).
     */
    public static String convertIntToHexFormatString(int value, boolean upperCase) {
        String hex = String.format(Locale.US, "%04x", value);
        return upperCase ? hex.toUpperCase(Locale.US) : hex;
    }

    /**
     * Two upper case hex digits per byte with no separator: {0x01, 0x6F} gives "016F", so the
     * result can be parsed back as one hex number.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * The reverse of bytesToHex: "016F" gives {0x01, 0x6F}.
     */
    public static byte[] hexStringToByteArray(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Upper case hex of every byte, separated by spaces, for logs: {0x43, 0x00} gives "43 00".
     */
    public static String byteArrayToHexString(byte[] bytes) {
        return byteArrayToHexString(bytes, 0);
    }

    /**
     * As byteArrayToHexString(byte[]) but starting at the given offset, so a packet can be keyed
     * without its leading header bytes.
     */
    public static String byteArrayToHexString(byte[] bytes, int offset) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null) {
            for (int i = Math.max(offset, 0); i < bytes.length; i++) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(hexArray[(bytes[i] & 0xFF) >>> 4]).append(hexArray[bytes[i] & 0x0F]);
            }
        }
        return builder.toString();
    }

    /**
     * Lower case hex of every byte, each followed by a space: {-1, 5} gives "ff 05 ".
     */
    public static String convertHexByteArrayToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                builder.append(String.format(Locale.US, "%02x ", b & 0xFF));
            }
        }
        return builder.toString();
    }

    /**
     * A device time stamp in seconds since 1970 (unsigned 32 bit) as milliseconds.
     */
    public static long getTimeStampInMilliSeconds(int timeStampInSeconds) {
        return (timeStampInSeconds & 0xFFFFFFFFL) * 1000L;
    }

    /**
     * Milliseconds since 1970 as the seconds a device time stamp holds.
     */
    public static long getTimeStampInSeconds(long timeStampInMilliSeconds) {
        return timeStampInMilliSeconds / 1000L;
    }

    public static double convertMgdlToMmol(double mgdl) {
        return mgdl / MGDL_PER_MMOL;
    }

    public static float convertMmolToMgdl(double mmol) {
        return (float) (mmol * MGDL_PER_MMOL);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //						Trusted devices
    //////////////////////////////////////////////////////////////////////////////////////////////

    private static SharedPreferences getTrustedDevicePreferences(Context context) {
        return context.getSharedPreferences(TRUSTED_DEVICES_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static JSONArray readTrustedDevices(Context context) {
        String json = getTrustedDevicePreferences(context).getString(TRUSTED_DEVICES_KEY, "[]");
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            log.error(TAG + " readTrustedDevices - error:" + e.getMessage());
            return new JSONArray();
        }
    }

    private static void saveTrustedDevices(Context context, JSONArray devices) {
        getTrustedDevicePreferences(context).edit().putString(TRUSTED_DEVICES_KEY, devices.toString()).apply();
    }

    /**
     * A device is the same one when its MAC address matches, ignoring case.
     */
    private static int indexOfTrustedDevice(JSONArray devices, String macAddress) {
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.optJSONObject(i);
            if (device != null && macAddress != null && macAddress.equalsIgnoreCase(device.optString("mac"))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the device, or renames it when its MAC address is already listed. Nothing is added once
     * the list holds TRUSTED_DEVICE_LIMIT devices.
     */
    public static void addDeviceToTrustedList(Context context, String deviceName, String macAddress) {
        if (context == null || macAddress == null) {
            return;
        }
        JSONArray devices = readTrustedDevices(context);
        int index = indexOfTrustedDevice(devices, macAddress);
        try {
            JSONObject device = new JSONObject();
            device.put("name", deviceName);
            device.put("mac", macAddress);
            if (index >= 0) {
                devices.put(index, device);
            } else if (devices.length() < BleConstants.TRUSTED_DEVICE_LIMIT) {
                devices.put(device);
            } else {
                log.debug(TAG + " addDeviceToTrustedList - trusted list is full, " + deviceName + " not added");
                return;
            }
            saveTrustedDevices(context, devices);
        } catch (JSONException e) {
            log.error(TAG + " addDeviceToTrustedList - error:" + e.getMessage());
        }
    }

    public static void removeDeviceFromTrustedList(Context context, String deviceName, String macAddress) {
        if (context == null) {
            return;
        }
        JSONArray devices = readTrustedDevices(context);
        int index = indexOfTrustedDevice(devices, macAddress);
        if (index >= 0) {
            devices.remove(index);
            saveTrustedDevices(context, devices);
            log.debug(TAG + " removeDeviceFromTrustedList - removed " + deviceName + " : " + macAddress);
        }
    }

    public static void clearTrustedDeviceList(Context context) {
        if (context != null) {
            saveTrustedDevices(context, new JSONArray());
        }
    }

    /**
     * True when the MAC address is listed and, if a name is given, the listed name matches it.
     */
    public static boolean isTrustedDevice(Context context, String deviceName, String macAddress) {
        if (context == null) {
            return false;
        }
        JSONArray devices = readTrustedDevices(context);
        int index = indexOfTrustedDevice(devices, macAddress);
        if (index < 0) {
            return false;
        }
        String listedName = devices.optJSONObject(index).optString("name", null);
        return deviceName == null || listedName == null || deviceName.equalsIgnoreCase(listedName);
    }

    public static int getTrustedDeviceCount(Context context) {
        return context == null ? 0 : readTrustedDevices(context).length();
    }

    public static List<TrustedDevice> getTrustedDeviceList(Context context) {
        List<TrustedDevice> trustedDevices = new ArrayList<>();
        if (context == null) {
            return trustedDevices;
        }
        JSONArray devices = readTrustedDevices(context);
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.optJSONObject(i);
            if (device != null) {
                trustedDevices.add(new TrustedDevice(device.optString("name", null), device.optString("mac", null)));
            }
        }
        return trustedDevices;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //						App state and logs
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * True unless one of this app's processes is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return isInBackground;
        }
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        if (runningProcesses == null) {
            return isInBackground;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && processInfo.pkgList != null) {
                for (String activePackage : processInfo.pkgList) {
                    if (activePackage.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }

    /**
     * Writes a detailed log line to Logcat; level 1 is debug, any other level info. When
     * writeToLogger is true and the user has switched detailed logging on, the line also goes to
     * the api_log of the project logger, which is sent with the support logs.
     */
    public static void writeDetailLogs(Context context, String tag, String message, int level, boolean writeToLogger) {
        String line = tag + " " + message;
        if (level == 1) {
            Log.d(TAG, line);
        } else {
            Log.i(TAG, line);
        }
        if (writeToLogger && context != null
                && context.getSharedPreferences(DETAILED_LOG_PREFERENCES, Context.MODE_PRIVATE).getBoolean(DETAILED_LOG_KEY, false)) {
            if (level == 1) {
                log.debug(line);
            } else {
                log.info(line);
            }
        }
    }
}
