package com.obbetia.connect.healthmanager.data.datahelper;

/**
 * One point of the water graph: glasses consumed on a day, or per day in a week, month or year, as
 * read from the water average tables.
 */
public class WaterGraphData {

    private String date;
    private String weekStartDate;
    private String weekEndDate;
    private int month;
    private int year;
    private int glassConsume;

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

    public int getGlassConsume() {
        return glassConsume;
    }

    public void setGlassConsume(int glassConsume) {
        this.glassConsume = glassConsume;
    }
}
