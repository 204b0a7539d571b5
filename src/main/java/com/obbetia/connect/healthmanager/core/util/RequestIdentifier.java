/*
 * Holds int codes that tell requests and results apart for records, settings, images, sharing and
 * device actions. Most record types have an ADD and an UPDATE code as a consecutive pair, for
 * example SCALE_ADD_RECORD 1001 and SCALE_UPDATE_RECORD 1002. No two constants share a value, so a
 * handler can switch on them without ambiguity.
 */
package com.obbetia.connect.healthmanager.core.util;

public class RequestIdentifier {
    public static final int SCALE_ADD_RECORD = 1001;
    public static final int SCALE_UPDATE_RECORD = 1002;
    public static final int BLOOD_PRESSURE_ADD_RECORD = 1003;
    public static final int BLOOD_PRESSURE_UPDATE_RECORD = 1004;
    public static final int GLUCOSE_ADD_RECORD = 1005;
    public static final int GLUCOSE_UPDATE_RECORD = 1006;
    public static final int MEDICATION_ADD_RECORD = 1007;
    public static final int MEDICATION_UPDATE_RECORD = 1008;
    public static final int MEDICATION_REF_ADD_RECORD = 1009;
    public static final int MEDICATION_REF_UPDATE_RECORD = 1010;
    public static final int AUTOMATIC_SYNC = 1011;
    public static final int ENABLE_BLUETOOTH = 1012;
    public static final int ENABLE_NFC = 1013;
    public static final int CHANGE_PASSWORD = 1014;
    public static final int SCALE_CURRENT_GRAPH = 1015;
    public static final int ACTIVITY_SENSOR_CURRENT_GRAPH = 1016;
    public static final int SLEEP_ADD_RECORD = 1017;
    public static final int SLEEP_UPDATE_RECORD = 1018;
    public static final int ACTIVITY_SENSOR_ADD_RECORD = 1019;
    public static final int ACTIVITY_SENSOR_UPDATE_RECORD = 1020;
    public static final int PULSE_ADD_RECORD = 1021;
    public static final int PULSE_UPDATE_RECORD = 1022;
    public static final int TEMPERETURE_ADD_RECORD = 1023;
    public static final int TEMPERETURE_UPDATE_RECORD = 1024;
    public static final int WATER_ADD_RECORD = 1025;
    public static final int WATER_UPDATE_RECORD = 1026;
    public static final int RESULT_LOAD_IMAGE = 1027;
    public static final int RESULT_CAPTURE_IMAGE = 1028;
    public static final int REQUEST_SHARE = 1029;
    public static final int REQUEST_DATA_PRIVACY = 1030;
    /**
     * The request and result codes for a device disconnect are separate values, 1031 and 1032.
     */
    public static final int REQUEST_DEVICE_DISCONNECT = 1031;
    public static final int RESULT_DEVICE_DISCONNECT = 1032;
    /**
     * Stands apart at 1052 instead of following on at 1033; a new code must not collide with any
     * value here, including this one.
     */
    public static final int ENABLE_LOCATION = 1052;

}
