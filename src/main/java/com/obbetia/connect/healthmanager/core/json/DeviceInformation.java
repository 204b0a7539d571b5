package com.obbetia.connect.healthmanager.core.json;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;

/**
 * Holds the two version strings of one device. It is stored as JSON in the "DeviceInformation"
 * preferences file, one entry per device id and sequence counter.
 */
public class DeviceInformation {
    /**
     * Creates a new DeviceInformation object.
     *
     * Contains information for a device and it's the object that is saved in shared preferences.
     */
    public DeviceInformation() {
    }



    private String SoftwareVersion = "";
    private String FirmwareVersion = "";


    public String getSoftwareVersion() {
        return SoftwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        SoftwareVersion = softwareVersion;
    }

    public String getFirmwareVersion() {
        return FirmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        FirmwareVersion = firmwareVersion;
    }

    /**
     * Save the software version and firmware version into a DeviceInformation object on the shared preferences with the key
     * of deviceInstanceId.
     *
     * @param context          in order to access shared preferences.
     * @param deviceInstanceId save only if it's valid.
     */
    public static boolean setInSharedPref(String serviceName, Context context, String deviceInstanceId, int messageSeqCounter, Logger logger, String FirmWareVer, String SoftwareVer) {
        boolean result = false;
        DeviceInformation deviceInformation = null;
        // A null context, an empty device id or a sequence counter of 0 returns false before
        // anything is written.
        if ((context == null)|| (TextUtils.isEmpty(deviceInstanceId))||(messageSeqCounter == 0)) {
            return false;
        }
        try {
            deviceInformation = new DeviceInformation();
            // A null version string throws here. The exception is caught and logged below, so it
            // never reaches the caller.
            deviceInformation.setFirmwareVersion(FirmWareVer.trim());
            deviceInformation.setSoftwareVersion(SoftwareVer.trim());
            // The file name and mode must match getInSharedPref, or stored entries are not
            // found.
            SharedPreferences sp = context.getSharedPreferences("DeviceInformation", Context.MODE_PRIVATE);
            // apply() writes to disk asynchronously, but a later read in the same process sees the
            // new value at once.
            sp.edit().putString(getSharePrefKey(deviceInstanceId, messageSeqCounter), new Gson().toJson(deviceInformation)).apply();

        } catch (Exception ex) {
            // NOTE save goes wrong.
            if (logger != null) {
                logger.error(serviceName + " setInSharedPref - error:" + ex.getMessage());
            }
            deviceInformation = null;
        }
        return (deviceInformation != null ? true : result);
    }

    /**
     * Builds the entry key, e.g. id "abc" and counter 5 give "abc_DeviceInfo_5". Each counter
     * value gets its own entry, so entries for earlier counters are kept.
     */
    private static String getSharePrefKey(String deviceInstanceId, int messageSeqCounter) {
        return deviceInstanceId + "_DeviceInfo_" + messageSeqCounter;
    }

    public static DeviceInformation getInSharedPref(String serviceName, Activity yourPage, String deviceInstanceId, int messageSeqCounter, Logger logger) {
        // Uses the same guards as setInSharedPref, so a counter of 0 is never looked up.
        if ((yourPage == null)||(TextUtils.isEmpty(deviceInstanceId))||(messageSeqCounter == 0)) {
            return null;
        }
        SharedPreferences sp = yourPage.getSharedPreferences("DeviceInformation", Context.MODE_PRIVATE);
        String deviceInformationJson = sp.getString(getSharePrefKey(deviceInstanceId, messageSeqCounter), "");
        // A missing key and a stored empty string both end here and return null.
        if (TextUtils.isEmpty(deviceInformationJson)) {
            if (logger != null) {
                logger.info(serviceName + " getInSharedPref - " + getSharePrefKey(deviceInstanceId, messageSeqCounter) + " not found.");
            }
            return null;
        }
        try{
            // Gson maps the JSON keys onto the field names SoftwareVersion and FirmwareVersion.
            // Renaming those fields stops older stored entries from loading.
            return new Gson().fromJson(deviceInformationJson, DeviceInformation.class);
        } catch (Exception ex) {
            // NOTE load goes wrong.
            if (logger != null) {
                logger.error(serviceName + " getInSharedPref - deviceInformationJson:" + deviceInformationJson + ", error:" + ex.getMessage());
            }
            return null;
        }
    }

}
