/*
 * Stand-in for the AChartEngine charting library (org.achartengine.renderer.XYSeriesRenderer),
 * which no reachable registry serves. Written from the app's calls: how one series is drawn
 * (colour, line width, point style and whether the points are filled).
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

    private int mColor = Color.BLUE;
    private float mLineWidth = 1;
    /** null draws no point marks, only the line or bars. */
    private PointStyle mPointStyle;
    private boolean mFillPoints;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public PointStyle getPointStyle() {
        return mPointStyle;
    }

    public void setPointStyle(PointStyle pointStyle) {
        mPointStyle = pointStyle;
    }

    public boolean isFillPoints() {
        return mFillPoints;
    }

    public void setFillPoints(boolean fillPoints) {
        mFillPoints = fillPoints;
    }
}
