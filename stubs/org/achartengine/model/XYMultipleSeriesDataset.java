/*
 * Stand-in for the AChartEngine charting library (org.achartengine.model.XYMultipleSeriesDataset),
 * which no reachable registry serves. Written from the app's calls: the ordered series of a chart;
 * series i is drawn with renderer i of the XYMultipleSeriesRenderer.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

    private final List<TimeSeries> mSeries = new ArrayList<TimeSeries>();

    public synchronized void addSeries(TimeSeries series) {
        mSeries.add(series);
    }

    public synchronized void removeSeries(TimeSeries series) {
        mSeries.remove(series);
    }

    public synchronized void clear() {
        mSeries.clear();
    }

    public synchronized int getSeriesCount() {
        return mSeries.size();
    }

    public synchronized TimeSeries getSeriesAt(int index) {
        return mSeries.get(index);
    }
}
