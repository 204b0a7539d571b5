package com.cydezo.util;

/**
 * One period of a graph tab: its first and last date as the screens format them, and the label
 * the tab shows for it.
 */
public class GraphDateClass {

    private String startDate;
    private String endDate;
    private String showDate;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getShowDate() {
        return showDate;
    }

    public void setShowDate(String showDate) {
        this.showDate = showDate;
    }
}
