/*
 * Stand-in for the AChartEngine charting library (org.achartengine.GraphicalView), which no
 * reachable registry serves. Written from the app's calls: a View that draws its chart over its
 * whole content area; repaint() asks for a redraw from any thread.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.chart.XYChart;

public class GraphicalView extends View {

    private final XYChart mChart;

    public GraphicalView(Context context, XYChart chart) {
        super(context);
        mChart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mChart.draw(canvas, getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
    }

    public void repaint() {
        postInvalidate();
    }
}
