/*
 * Stand-in for the AChartEngine charting library (org.achartengine.chart.XYChart), which no
 * reachable registry serves. Written from the app's calls: the plain Canvas drawing shared by the
 * line, bar and combined charts. It fills the margins and the plot background, draws the
 * alternate label bands, the grid lines at the Y text labels, the axes, tick marks and the X/Y
 * labels (the renderer's text labels plus, when their count is above 0, evenly spaced numeric
 * ones), then lets the subclass draw the series. Series i uses renderer i; the axis range is the
 * renderer's, or the data's where the renderer leaves it unset.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.util.MathHelper;

import java.util.Map;
import java.util.TreeMap;

public abstract class XYChart {

    protected final XYMultipleSeriesDataset mDataset;
    protected final XYMultipleSeriesRenderer mRenderer;
    private final Paint mPaint = new Paint();
    private float mLeft, mTop, mRight, mBottom;
    private double mMinX, mMaxX, mMinY, mMaxY;

    protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    /** Draws the series, each with its renderer, inside the plot area (already clipped). */
    protected abstract void drawSeries(Canvas canvas, Paint paint);

    public void draw(Canvas canvas, int x, int y, int width, int height) {
        XYMultipleSeriesRenderer r = mRenderer;
        Paint paint = mPaint;
        paint.reset();
        paint.setAntiAlias(r.isAntialiasing());
        paint.setTypeface(r.getTextTypeface());
        paint.setTextSize(r.getLabelsTextSize());
        computeRange();
        Map<Double, String> xLabels = labels(true);
        Map<Double, String> yLabels = labels(false);

        int[] margins = r.getMargins();
        float xLabelsHeight = xLabels.isEmpty() ? 0 : r.getXLabelsPadding() + r.getLabelsTextSize() * 1.25f;
        mLeft = x + margins[1];
        mTop = y + margins[0];
        mRight = x + width - margins[3];
        mBottom = y + height - Math.max(margins[2], xLabelsHeight);
        if (mRight <= mLeft || mBottom <= mTop) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(r.getMarginsColor());
        canvas.drawRect(x, y, x + width, y + height, paint);
        paint.setColor(r.getBackgroundColor());
        canvas.drawRect(mLeft, mTop, mRight, mBottom, paint);

        int index = 0;
        float band = r.getAlternateLineHeight() / 2;
        for (Map.Entry<Double, String> label : yLabels.entrySet()) {
            float yPix = toY(label.getKey());
            if (r.isShowAlternateLines() && index % 2 == 1 && band > 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(r.getAlternateLabelBackgroundColor());
                canvas.drawRect(x, yPix - band, mRight, yPix + band, paint);
            }
            if (r.isShowCustomTextGridY() && r.getYTextLabel(label.getKey()) != null) {
                paint.setStrokeWidth(1);
                paint.setColor(r.getGridColor());
                canvas.drawLine(mLeft, yPix, mRight, yPix, paint);
            }
            index++;
        }

        paint.setStrokeWidth(1);
        paint.setColor(r.getLabelsColor());
        canvas.drawLine(mLeft, mBottom, mRight, mBottom, paint);
        canvas.drawLine(mLeft, mTop, mLeft, mBottom, paint);

        float tick = r.isShowTickMarks() ? 4 : 0;
        paint.setTextAlign(r.getYLabelsAlign());
        for (Map.Entry<Double, String> label : yLabels.entrySet()) {
            float yPix = toY(label.getKey());
            paint.setColor(r.getLabelsColor());
            canvas.drawLine(mLeft - tick, yPix, mLeft, yPix, paint);
            paint.setColor(r.getYLabelsColor(0));
            canvas.drawText(label.getValue(), mLeft - tick - r.getYLabelsPadding(),
                    yPix + r.getLabelsTextSize() / 3 + r.getYLabelsVerticalPadding(), paint);
        }
        paint.setTextAlign(r.getXLabelsAlign());
        for (Map.Entry<Double, String> label : xLabels.entrySet()) {
            float xPix = toX(label.getKey());
            paint.setColor(r.getLabelsColor());
            canvas.drawLine(xPix, mBottom, xPix, mBottom + tick, paint);
            paint.setColor(r.getXLabelsColor());
            canvas.drawText(label.getValue(), xPix, mBottom + tick + r.getXLabelsPadding() + r.getLabelsTextSize(), paint);
        }

        canvas.save();
        canvas.clipRect(mLeft, mTop, mRight, mBottom);
        paint.setTextAlign(Paint.Align.LEFT);
        drawSeries(canvas, paint);
        canvas.restore();
    }

    /** The text labels inside the axis range, plus the numeric ones when their count is above 0. */
    private Map<Double, String> labels(boolean xAxis) {
        Map<Double, String> labels = new TreeMap<Double, String>();
        double min = xAxis ? mMinX : mMinY;
        double max = xAxis ? mMaxX : mMaxY;
        int count = xAxis ? mRenderer.getXLabels() : mRenderer.getYLabels();
        if (count > 0) {
            for (double value : MathHelper.getLabels(min, max, Math.max(count - 1, 1))) {
                labels.put(value, value == Math.rint(value) ? String.valueOf((long) value)
                        : String.valueOf(Math.round(value * 100) / 100.0));
            }
        }
        double slack = (max - min) * 1e-6;
        for (Double location : xAxis ? mRenderer.getXTextLabelLocations() : mRenderer.getYTextLabelLocations()) {
            if (location >= min - slack && location <= max + slack) {
                labels.put(location, xAxis ? mRenderer.getXTextLabel(location) : mRenderer.getYTextLabel(location));
            }
        }
        return labels;
    }

    private void computeRange() {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            TimeSeries series = mDataset.getSeriesAt(i);
            for (int k = 0; k < series.getItemCount(); k++) {
                minX = Math.min(minX, series.getX(k));
                maxX = Math.max(maxX, series.getX(k));
                minY = Math.min(minY, series.getY(k));
                maxY = Math.max(maxY, series.getY(k));
            }
        }
        if (minX > maxX) {
            minX = 0;
            maxX = 1;
            minY = 0;
            maxY = 1;
        }
        mMinX = Double.isNaN(mRenderer.getXAxisMin()) ? minX : mRenderer.getXAxisMin();
        mMaxX = Double.isNaN(mRenderer.getXAxisMax()) ? maxX : mRenderer.getXAxisMax();
        mMinY = Double.isNaN(mRenderer.getYAxisMin()) ? minY : mRenderer.getYAxisMin();
        mMaxY = Double.isNaN(mRenderer.getYAxisMax()) ? maxY : mRenderer.getYAxisMax();
        if (mMaxX <= mMinX) {
            mMinX -= 1;
            mMaxX = mMinX + 2;
        }
        if (mMaxY <= mMinY) {
            mMinY -= 1;
            mMaxY = mMinY + 2;
        }
    }

    private float toX(double x) {
        return (float) (mLeft + (x - mMinX) * (mRight - mLeft) / (mMaxX - mMinX));
    }

    private float toY(double y) {
        return (float) (mBottom - (y - mMinY) * (mBottom - mTop) / (mMaxY - mMinY));
    }

    /** The renderer for the series, or null when the series or its renderer is missing. */
    private XYSeriesRenderer rendererFor(int seriesIndex) {
        return seriesIndex < mDataset.getSeriesCount() && seriesIndex < mRenderer.getSeriesRendererCount()
                ? mRenderer.getSeriesRendererAt(seriesIndex) : null;
    }

    /** A line through the points in x order, with a mark at each point when a point style is set. */
    protected void drawLineSeries(Canvas canvas, Paint paint, int seriesIndex) {
        XYSeriesRenderer seriesRenderer = rendererFor(seriesIndex);
        if (seriesRenderer == null) {
            return;
        }
        TimeSeries series = mDataset.getSeriesAt(seriesIndex);
        paint.setColor(seriesRenderer.getColor());
        paint.setStrokeWidth(seriesRenderer.getLineWidth());
        paint.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        for (int k = 0; k < series.getItemCount(); k++) {
            if (k == 0) {
                path.moveTo(toX(series.getX(k)), toY(series.getY(k)));
            } else {
                path.lineTo(toX(series.getX(k)), toY(series.getY(k)));
            }
        }
        canvas.drawPath(path, paint);
        if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
            paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int k = 0; k < series.getItemCount(); k++) {
                canvas.drawCircle(toX(series.getX(k)), toY(series.getY(k)), mRenderer.getPointSize(), paint);
            }
        }
    }

    /**
     * A bar from zero (or the nearest axis bound) to each value, centred on its x. The width is the
     * renderer's bar width, else the smallest x gap of the dataset shrunk by the bar spacing.
     */
    protected void drawBarSeries(Canvas canvas, Paint paint, int seriesIndex) {
        XYSeriesRenderer seriesRenderer = rendererFor(seriesIndex);
        if (seriesRenderer == null) {
            return;
        }
        TimeSeries series = mDataset.getSeriesAt(seriesIndex);
        float width = mRenderer.getBarWidth();
        if (width <= 0) {
            float gap = mRight - mLeft;
            for (int i = 0; i < mDataset.getSeriesCount(); i++) {
                TimeSeries other = mDataset.getSeriesAt(i);
                for (int k = 1; k < other.getItemCount(); k++) {
                    float step = toX(other.getX(k)) - toX(other.getX(k - 1));
                    if (step > 0) {
                        gap = Math.min(gap, step);
                    }
                }
            }
            width = (float) (gap / (1 + mRenderer.getBarSpacing()));
        }
        float base = toY(Math.min(Math.max(0, mMinY), mMaxY));
        paint.setColor(seriesRenderer.getColor());
        paint.setStyle(Paint.Style.FILL);
        for (int k = 0; k < series.getItemCount(); k++) {
            float xPix = toX(series.getX(k));
            float yPix = toY(series.getY(k));
            canvas.drawRect(xPix - width / 2, Math.min(yPix, base), xPix + width / 2, Math.max(yPix, base), paint);
        }
    }
}
