package com.obbetia.connect.healthmanager.data.datahelper;

/**
 * One point of the pulse oximeter graph: average SpO2 and pulse of an hour, day, week, month or
 * year as read from the PO average tables. DayDuration is the measurement period of the average, 0
 * for the whole day (the pulse oximeter averages are kept per day only).
 */
public class PulseOxiGraphData {

    private String date;
    private String weekStartDate;
    private String weekEndDate;
    private int month;
    private int year;
    private int hour;
    private int dayDuration;
    private double spo2;
    private double pulse;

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

    public int getDayDuration() {
        return dayDuration;
    }

    public double getSpo2() {
        return spo2;
    }

    public void setSpo2(double spo2) {
        this.spo2 = spo2;
    }

    public double getPulse() {
        return pulse;
    }

    public void setPulse(double pulse) {
        this.pulse = pulse;
    }
}
