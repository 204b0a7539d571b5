package com.dalnenor.bleapi;

import java.io.Serializable;
import java.util.Date;

/**
 * One blood pressure reading as decoded from the monitor: pressures in mmHg (mad is the mean
 * arterial pressure as sent), pulse per minute,
 * the memory slot (user) it was stored under and the measurement status flags. Serializable
 * because a list of readings is passed between screens in a Bundle.
 */
public class BloodPressureMeasurement implements Serializable {
    private static final long serialVersionUID = 1L;

    private int systolic;
    private int diastolic;
    private int pulse;
    private int mad;
    private Date measurementDate;
    private int userOnMemory;
    private byte measurementStatus;
    private boolean heartRhythmDisorder;
    private boolean restingIndicator;

    public int getSystolic() {
        return systolic;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }

    public int getPulse() {
        return pulse;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    public void setMad(int mad) {
        this.mad = mad;
    }

    public Date getMeasurementDate() {
        return measurementDate;
    }

    public void setMeasurementDate(Date measurementDate) {
        this.measurementDate = measurementDate;
    }

    public int getUserOnMemory() {
        return userOnMemory;
    }

    public void setUserOnMemory(int userOnMemory) {
        this.userOnMemory = userOnMemory;
    }

    public void setMeasurementStatus(byte measurementStatus) {
        this.measurementStatus = measurementStatus;
    }

    public boolean isHeartRhythmDisorder() {
        return heartRhythmDisorder;
    }

    public void setHeartRhythmDisorder(boolean heartRhythmDisorder) {
        this.heartRhythmDisorder = heartRhythmDisorder;
    }

    public boolean isRestingIndicator() {
        return restingIndicator;
    }

    public void setRestingIndicator(boolean restingIndicator) {
        this.restingIndicator = restingIndicator;
    }
}
