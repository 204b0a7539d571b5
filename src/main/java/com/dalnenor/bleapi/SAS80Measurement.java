/*
 * Plain mutable holder that pairs an integer reading with a time string and an integer mode,
 * filled either all at once through the three-argument constructor or one field at a time through
 * the setters.
 */
package com.dalnenor.bleapi;

/**
 * This class represents a single SAS80 measurement, including the byte value,
 * measurement time, and sleep mode.
 */
public class SAS80Measurement {
    private int ByteValue;
    private String MeasurementTime;
    private int SleepMode;

    /**
     * Leaves ByteValue and SleepMode at 0 and MeasurementTime null until the setters run.
     */
    public SAS80Measurement() {
    }

    public SAS80Measurement(int byteValue, String measurementTime, int sleepMode) {
        ByteValue = byteValue;
        MeasurementTime = measurementTime;
        SleepMode = sleepMode;
    }

    public int getByteValue() {
        return ByteValue;
    }

    public void setByteValue(int byteValue) {
        ByteValue = byteValue;
    }

    public String getMeasurementTime() {
        return MeasurementTime;
    }

    public void setMeasurementTime(String measurementTime) {
        MeasurementTime = measurementTime;
    }

    public int getSleepMode() {
        return SleepMode;
    }

    public void setSleepMode(int sleepMode) {
        SleepMode = sleepMode;
    }

    @Override
    public String toString() {
        // Wraps MeasurementTime in single quotes, so a null time prints as 'null' instead of
        // failing.
        return "SAS80Measurement{" +
                "ByteValue=" + ByteValue +
                ", MeasurementTime='" + MeasurementTime + '\'' +
                ", SleepMode=" + SleepMode +
                '}';
    }
}
