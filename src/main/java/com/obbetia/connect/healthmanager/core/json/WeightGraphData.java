/*
 * Pairs a long date with a double weight value, both set by the constructor.
 */
package com.obbetia.connect.healthmanager.core.json;

public class WeightGraphData {


    public long date;
    public double weightGraphValue;

    public WeightGraphData(long date, double weightGraphValue) {
        this.date = date;
        this.weightGraphValue = weightGraphValue;
    }
}
