package com.obbetia.connect.healthmanager.core.json;

/**
 * One x position of the blood pressure graph with its systolic, diastolic and pulse values; the
 * fields are public and can change after construction.
 */
public class BloodPressureSysDiaPul {

    public long date;
    public double systolicValue;
    public double diastolicValue;
    public double pulseValue;

    public BloodPressureSysDiaPul(long date, double systolicValue, double diastolicValue, double pulseValue) {
        this.date = date;
        this.systolicValue = systolicValue;
        this.diastolicValue = diastolicValue;
        this.pulseValue = pulseValue;
    }
}
