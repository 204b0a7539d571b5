/*
 * Gathers fixed string constants in one class so callers reference them rather than repeat the
 * literals. Each value equals its constant's name, except CurrentScaleName, whose value starts
 * with a lowercase letter, and deviceName, whose value starts with an uppercase one.
 */
package com.cydezo.util;

public class KeyName {
    public static final String Gender = "Gender";
    public static final String DateOfBirth = "DateOfBirth";
    public static final String UserInitial = "UserInitial";
    public static final String ConsentCode = "ConsentCode";
    public static final String UserIndex = "UserIndex";
    public static final String SBF76MACAddress = "SBF76MACAddress";
    public static final String SBF77MACAddress = "SBF77MACAddress";
    public static final String BodyFatThreshold = "BodyFatThreshold";
    public static final String WeightThreshold = "WeightThreshold";
    public static final String BetteryLevel = "BetteryLevel";
    public static final String ActivityLevel = "ActivityLevel";
    public static final String Height = "Height";
    public static final String Unit = "Unit";
    public static final String SBF77_Bundle = "SBF77_Bundle";
    public static final String SBF76_Bundle = "SBF76_Bundle";
    public static final String ReceivedUserData_Size = "ReceivedUserData_Size";
    private static final String TAG = KeyName.class.getSimpleName();
    public static final String CurrentScaleName = "currentScaleName";
    public static final String deviceName = "DeviceName";

}
