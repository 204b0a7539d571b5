/*
 * Holds one temperature graph point as plain mutable state. The point has a period key (date, week
 * start and end strings, hour, month, year), the average in both Celsius and Fahrenheit, and a
 * measurement type string. Nothing is computed: each setter stores its argument and each getter
 * returns it. Fields never set keep Java defaults, which are null strings and zero numbers.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

/**
 * One point of the temperature graph: average Celsius and Fahrenheit of a day, hour, week, month
 * or year as read from the temperature average tables.
 */
public class TemperatureGraphData {

    private String date;
    private String weekStartDate;
    private String weekEndDate;
    private int month;
    private int year;
    private int hour;
    /**
     * Celsius and Fahrenheit are stored independently, and neither setter derives the other, so
     * whoever fills a point must set both for them to agree.
     */
    private double celsius;
    private double fahrenheit;
    private String measurementType;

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

    public double getCelsius() {
        return celsius;
    }

    public void setCelsius(double celsius) {
        this.celsius = celsius;
    }

    public double getFahrenheit() {
        return fahrenheit;
    }

    public void setFahrenheit(double fahrenheit) {
        this.fahrenheit = fahrenheit;
    }

    public void setMeasurementType(String measurementType) {
        this.measurementType = measurementType;
    }
}
