/*
 * Stand-in for the AChartEngine charting library (org.achartengine.chart.CombinedXYChart), which
 * no reachable registry serves. Written from the app's calls (ChartFactory.getCombinedXYChartView):
 * each XYCombinedChartDef names a series by index and draws it as "Bar" or "Line", in the order of
 * the definitions; series no definition names are not drawn.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class CombinedXYChart extends XYChart {

    public static class XYCombinedChartDef {
        private final String mType;
        private final int mSeriesIndex;

        public XYCombinedChartDef(String type, int seriesIndex) {
            mType = type;
            mSeriesIndex = seriesIndex;
        }
    }

    private final XYCombinedChartDef[] mDefs;

    public CombinedXYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, XYCombinedChartDef[] defs) {
        super(dataset, renderer);
        mDefs = defs;
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint) {
        for (XYCombinedChartDef def : mDefs) {
            if (def == null) {
                continue;
            }
            if ("Bar".equals(def.mType)) {
                drawBarSeries(canvas, paint, def.mSeriesIndex);
            } else {
                drawLineSeries(canvas, paint, def.mSeriesIndex);
            }
        }
    }
}
