package com.obbetia.connect.healthmanager.data.datahelper;

/**
 * One point of an overview graph as the data helpers read it from the average tables: the day
 * (Date "yyyy-MM-dd"), week, month or year it stands for, the hour for hourly averages, and the
 * averaged values (a single Value, or Systolic, Diastolic and Pulse for blood pressure).
 * DayDuration is the measurement period (DeviceClassDurationSettingId) of a blood pressure average,
 * 0 for the average over the whole day.
 */
public class GraphData {

    private String date;
    private String weekStartDate;
    private String weekEndDate;
    private int month;
    private int year;
    private int hour;
    private double value;
    private double systolic;
    private double diastolic;
    private double pulse;
    private int dayDuration;
    private int sleepMasterId;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setWeekStartDate(String weekStartDate) {
        this.weekStartDate = weekStartDate;
    }

    public void setWeekEndDate(String weekEndDate) {
        this.weekEndDate = weekEndDate;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getSystolic() {
        return systolic;
    }

    public void setSystolic(double systolic) {
        this.systolic = systolic;
    }

    public double getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(double diastolic) {
        this.diastolic = diastolic;
    }

    public double getPulse() {
        return pulse;
    }

    public void setPulse(double pulse) {
        this.pulse = pulse;
    }

    public int getDayDuration() {
        return dayDuration;
    }

    public void setDayDuration(int dayDuration) {
        this.dayDuration = dayDuration;
    }

    public int getSleepMasterId() {
        return sleepMasterId;
    }

    public void setSleepMasterId(int sleepMasterId) {
        this.sleepMasterId = sleepMasterId;
    }
}
