package com.dalnenor.bleapi;

import java.util.Date;

/**
 * One glucose record as decoded from the meter (Glucose Measurement characteristic): its sequence
 * number, time, level in both units and the meter's serial number. contextInformationFollows is
 * set when the meter announces a context record (meal marking) for the same sequence number.
 */
public class GlucoseMeasurements {
    private int sequenceNumber;
    private Date measurementDate;
    private Date measurementTimeWithDate;
    private float sugarLevelMgDL;
    private double sugarLevelMMOLL;
    private String serialNumber;
    private boolean contextInformationFollows;

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setMeasurementDate(Date measurementDate) {
        this.measurementDate = measurementDate;
    }

    public void setMeasurementTimeWithDate(Date measurementTimeWithDate) {
        this.measurementTimeWithDate = measurementTimeWithDate;
    }

    public float getSugarLevelMgDL() {
        return sugarLevelMgDL;
    }

    public void setSugarLevelMgDL(float sugarLevelMgDL) {
        this.sugarLevelMgDL = sugarLevelMgDL;
    }

    public double getSugarLevelMMOLL() {
        return sugarLevelMMOLL;
    }

    public void setSugarLevelMMOLL(double sugarLevelMMOLL) {
        this.sugarLevelMMOLL = sugarLevelMMOLL;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setContextInformationFollows(boolean contextInformationFollows) {
        this.contextInformationFollows = contextInformationFollows;
    }
}
