/*
 * Holds the settings and last-connection details of one scale for one user, and is stored with
 * Java's built-in serialization. Both constructors set only some of the fields, and the rest stay
 * at their defaults until a setter runs. No serialVersionUID is declared, so the JVM derives one
 * from the shape of the class; adding, removing or retyping a field makes previously serialized
 * instances fail to load.
 */
package com.dalnenor.bleapi;

import java.io.Serializable;
import java.util.Date;

/**
 * The `Scale` class represents a scale device and its associated user information.
 * It provides methods to get and set various properties of a scale, including user ID,
 * device address, scale type, user index, consent code, activity level, and scale settings.
 *
 * This class is serializable, allowing scale data to be easily stored or transferred.
 *
 * @see ScaleType
 * @see Unit
 * @see Language
 * @see TimeFormat
 */

public class Scale implements Serializable {
    private Date currentTimeOnScale_lastConnection;
    private Date timeStampLastConnection;
    private int batteryLevel_lastConnection;
    private String userInitials;
    /**
     * Eight device information strings declared together; neither constructor sets them, so each
     * one starts null.
     */
    private String modelNumberString, manufacturerNameString, hardwareRevisionString, firmwareRevisionString, softwareRevisionString, systemID, ieee11073_20601, pnpID;
    private boolean guestMode;
    private byte[] bodyCompositionFeatures;
    private byte[] weightScaleFeatures;
    /**
     * Kept as a raw int rather than the Unit enum, and setUnit stores any value without checking
     * its range.
     */
    private int unit;
    private int user_id_database;
    private String scaleDeviceAddress;
    private ScaleType scaleType;
    private int userIndexOnScale;
    private int userConsentCode;
    private int userActivityLevel;
    /**
     * Both thresholds default to 0.0, and their setters store any value without checking it.
     */
    private double weightThreshold;
    private double bodyFatThreshold;
    private int userDataBaseChangeIncrement;
    private int userTargetWeight;
    private Language language;
    private TimeFormat timeFormat;
    /**
     * Sets the six identifying and user fields; unit and the thresholds stay 0, and every other
     * reference, including language and timeFormat, stays null.
     */
    public Scale(int user_id_database, String scaleDeviceAddress, ScaleType scaleType, int userIndexOnScale, int userConsentCode, int userActivityLevel) {
        this.user_id_database = user_id_database;
        this.scaleDeviceAddress = scaleDeviceAddress;
        this.scaleType = scaleType;
        this.userIndexOnScale = userIndexOnScale;
        this.userConsentCode = userConsentCode;
        this.userActivityLevel = userActivityLevel;
    }

    /**
     * Sets only the activity level, so getScaleType and getScaleDeviceAddress return null until
     * their setters are called.
     */
    public Scale(int userActivityLevel) {
        this.userActivityLevel = userActivityLevel;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public String getScaleDeviceAddress() {
        return scaleDeviceAddress;
    }

    public void setScaleDeviceAddress(String scaleDeviceAddress) {
        this.scaleDeviceAddress = scaleDeviceAddress;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public double getWeightThreshold() {
        return weightThreshold;
    }

    public void setWeightThreshold(double weightThreshold) {
        this.weightThreshold = weightThreshold;
    }

    public double getBodyFatThreshold() {
        return bodyFatThreshold;
    }

    public void setBodyFatThreshold(double bodyFatThreshold) {
        this.bodyFatThreshold = bodyFatThreshold;
    }

    public int getUser_id_database() {
        return user_id_database;
    }

    public void setUser_id_database(int user_id_database) {
        this.user_id_database = user_id_database;
    }

    public int getUserIndexOnScale() {
        return userIndexOnScale;
    }

    public void setUserIndexOnScale(int userIndexOnScale) {
        this.userIndexOnScale = userIndexOnScale;
    }

    public int getUserConsentCode() {
        return userConsentCode;
    }

    public void setUserConsentCode(int userConsentCode) {
        this.userConsentCode = userConsentCode;
    }

    public int getUserActivityLevel() {
        return userActivityLevel;
    }

    public void setUserActivityLevel(int userActivityLevel) {
        this.userActivityLevel = userActivityLevel;
    }

    /**
     * Java serialization stores enum constants by name, so renaming a constant of ScaleType,
     * Language or TimeFormat breaks loading of saved Scale objects that hold it, while reordering
     * the constants does not.
     */
    public enum Unit {Kilo, Pound, Stone}

    public enum Language {German, English, French, Spanish, Italian}

    public enum TimeFormat {h24, h12}

    public enum ScaleType {SBF76, SBF77}
}
