package com.cydezo.util;

/**
 * A request for the points of one graph: the mode text ("Day", "Week", "MONTH", "Year"), the mode
 * number, the kind of measurement drawn (e.g. "forhead temperature") and the period.
 */
public class GraphDataClass {

    private String type;
    private int currentGraphMode;
    private String graphType;
    private String startDate;
    private String endDate;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCurrentGraphMode() {
        return currentGraphMode;
    }

    public void setCurrentGraphMode(int currentGraphMode) {
        this.currentGraphMode = currentGraphMode;
    }

    public String getGraphType() {
        return graphType;
    }

    public void setGraphType(String graphType) {
        this.graphType = graphType;
    }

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
}
