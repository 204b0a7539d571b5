package com.cydezo.healthcoach.widget.models;

import org.json.JSONArray;

/**
 * Data of the overview graphs (widget.GraphView).
 * <p>
 * A point while the screens gather values: its time stamp (ms) with one value (graphValue) or,
 * for the pulse oximeter, the SpO2 and pulse values.
 * <p>
 * A series handed to the graph: built from a JSON array of points {"X": label, "Yvalue": value},
 * one per x position, the value being a number or, for a time axis, "hh:mm".
 */
public class GraphData {

    public long date;
    public double graphValue;
    public double spo2Value;
    public double pulseValue;

    private JSONArray graphPoints = new JSONArray();

    public GraphData(long date, double graphValue) {
        this.date = date;
        this.graphValue = graphValue;
    }

    public GraphData(long date, double spo2Value, double pulseValue) {
        this.date = date;
        this.spo2Value = spo2Value;
        this.pulseValue = pulseValue;
    }

    public GraphData(JSONArray graphPoints) {
        if (graphPoints != null) {
            this.graphPoints = graphPoints;
        }
    }

    /**
     * The points of the series, in x order (empty for a single point).
     */
    public JSONArray getGraphPoints() {
        return graphPoints;
    }
}
