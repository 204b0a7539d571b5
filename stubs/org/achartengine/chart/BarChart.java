/*
 * Stand-in for the AChartEngine charting library (org.achartengine.chart.BarChart), which no
 * reachable registry serves. Written from the app's calls (ChartFactory.getBarChartView with
 * Type.STACKED): every series drawn as bars, in dataset order, each bar over the earlier series'
 * bars at the same x.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart extends XYChart {

    public enum Type {
        STACKED
    }

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint) {
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            drawBarSeries(canvas, paint, i);
        }
    }
}
