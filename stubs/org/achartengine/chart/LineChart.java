/*
 * Stand-in for the AChartEngine charting library (org.achartengine.chart.LineChart), which no
 * reachable registry serves. Written from the app's calls (ChartFactory.getLineChartView): every
 * series drawn as a line, in dataset order.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class LineChart extends XYChart {

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint) {
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            drawLineSeries(canvas, paint, i);
        }
    }
}
