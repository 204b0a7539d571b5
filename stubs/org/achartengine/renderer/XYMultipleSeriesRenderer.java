/*
 * Stand-in for the AChartEngine charting library (org.achartengine.renderer.XYMultipleSeriesRenderer),
 * which no reachable registry serves. Written from the app's calls: the look of a whole chart
 * (series renderers, axis ranges, text labels, colours, margins, sizes). An axis bound left unset
 * (NaN) is computed from the data when drawing. Pan, zoom, scroll, legend, titles, series items,
 * annotations and the touch buffer are stored only: nothing in the app reads them back.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
    private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
    private final Map<Double, String> mYTextLabels = new TreeMap<Double, String>();

    private double mXAxisMin = Double.NaN;
    private double mXAxisMax = Double.NaN;
    private double mYAxisMin = Double.NaN;
    private double mYAxisMax = Double.NaN;
    /** Number of automatic numeric labels; 0 shows only the text labels. */
    private int mXLabels = 5;
    private int mYLabels = 5;

    private int mBackgroundColor = Color.TRANSPARENT;
    private int mMarginsColor = Color.TRANSPARENT;
    private int mGridColor = Color.argb(75, 200, 200, 200);
    private int mXLabelsColor = Color.LTGRAY;
    /** One Y scale: index 0. */
    private final int[] mYLabelsColor = {Color.LTGRAY};
    private int mLabelsColor = Color.LTGRAY;
    private int mAlternateLabelBackgroundColor = Color.TRANSPARENT;

    private boolean mShowCustomTextGridY;
    private boolean mAntialiasing = true;
    private boolean mShowTickMarks = true;
    private boolean mShowAlternateLines;
    private boolean mPanXEnabled = true;
    private boolean mPanYEnabled = true;
    private boolean mZoomXEnabled = true;
    private boolean mZoomYEnabled = true;
    private boolean mZoomButtonsVisible;
    private boolean mInScroll;
    private boolean mShowLegend = true;
    private boolean mShowSeriesItems;
    private boolean mShowAnnotations;

    private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
    private Paint.Align mYLabelsAlign = Paint.Align.RIGHT;
    private float mXLabelsPadding;
    private float mYLabelsPadding;
    private float mYLabelsVerticalPadding;
    private float mLabelsTextSize = 10;
    private float mAxisTitleTextSize = 12;
    private float mChartTitleTextSize = 15;
    private float mPointSize = 3;
    private float mAlternateLineHeight;
    /** Pixel width of a bar; 0 or less derives it from the x spacing and the bar spacing. */
    private float mBarWidth = -1;
    private double mBarSpacing;
    private float mMultiplicationFactor = 1;
    private int mSelectableBuffer = 15;
    /** top, left, bottom, right */
    private int[] mMargins = {20, 30, 10, 20};
    private Typeface mTextTypeface;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public void removeSeriesRenderer(XYSeriesRenderer renderer) {
        mRenderers.remove(renderer);
    }

    public void removeAllRenderers() {
        mRenderers.clear();
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public synchronized void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public synchronized void clearXTextLabels() {
        mXTextLabels.clear();
    }

    public synchronized Double[] getXTextLabelLocations() {
        return mXTextLabels.keySet().toArray(new Double[0]);
    }

    public synchronized String getXTextLabel(Double x) {
        return mXTextLabels.get(x);
    }

    public synchronized void addYTextLabel(double y, String text) {
        mYTextLabels.put(y, text);
    }

    public synchronized void clearYTextLabels() {
        mYTextLabels.clear();
    }

    public synchronized Double[] getYTextLabelLocations() {
        return mYTextLabels.keySet().toArray(new Double[0]);
    }

    public synchronized String getYTextLabel(Double y) {
        return mYTextLabels.get(y);
    }

    public double getXAxisMin() {
        return mXAxisMin;
    }

    public void setXAxisMin(double min) {
        mXAxisMin = min;
    }

    public double getXAxisMax() {
        return mXAxisMax;
    }

    public void setXAxisMax(double max) {
        mXAxisMax = max;
    }

    public double getYAxisMin() {
        return mYAxisMin;
    }

    public void setYAxisMin(double min) {
        mYAxisMin = min;
    }

    public double getYAxisMax() {
        return mYAxisMax;
    }

    public void setYAxisMax(double max) {
        mYAxisMax = max;
    }

    public int getXLabels() {
        return mXLabels;
    }

    public void setXLabels(int xLabels) {
        mXLabels = xLabels;
    }

    public int getYLabels() {
        return mYLabels;
    }

    public void setYLabels(int yLabels) {
        mYLabels = yLabels;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public int getMarginsColor() {
        return mMarginsColor;
    }

    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getXLabelsColor() {
        return mXLabelsColor;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    public int getYLabelsColor(int scale) {
        return mYLabelsColor[scale];
    }

    /**
     * Any scale above 0 overflows the one-entry array here, whereas AChartEngine keeps one colour
     * for each Y scale the renderer was built with.
     */
    public void setYLabelsColor(int scale, int color) {
        mYLabelsColor[scale] = color;
    }

    /** Colour of the axis lines and tick marks. */
    public int getLabelsColor() {
        return mLabelsColor;
    }

    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    public int getAlternateLabelBackgroundColor() {
        return mAlternateLabelBackgroundColor;
    }

    public void setAlternateLabelBackgroundColor(int color) {
        mAlternateLabelBackgroundColor = color;
    }

    /** Draws a grid line at every Y text label. */
    public boolean isShowCustomTextGridY() {
        return mShowCustomTextGridY;
    }

    public void setShowCustomTextGridY(boolean show) {
        mShowCustomTextGridY = show;
    }

    public boolean isAntialiasing() {
        return mAntialiasing;
    }

    public void setAntialiasing(boolean antialiasing) {
        mAntialiasing = antialiasing;
    }

    public boolean isShowTickMarks() {
        return mShowTickMarks;
    }

    public void setShowTickMarks(boolean show) {
        mShowTickMarks = show;
    }

    /** Underlays every second Y text label with a band of the alternate line height. */
    public boolean isShowAlternateLines() {
        return mShowAlternateLines;
    }

    public void setShowAlternateLines(boolean show) {
        mShowAlternateLines = show;
    }

    /**
     * These flags are only stored here: the stub's GraphicalView handles no touch, so the chart
     * never pans or zooms, whereas in AChartEngine they let the chart view pan and zoom on touch.
     */
    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        mPanXEnabled = enabledX;
        mPanYEnabled = enabledY;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        mZoomXEnabled = enabledX;
        mZoomYEnabled = enabledY;
    }

    /**
     * AChartEngine shows zoom buttons on the chart when this is true; the stub keeps the flag and
     * draws no buttons.
     */
    public void setZoomButtonsVisible(boolean visible) {
        mZoomButtonsVisible = visible;
    }

    public void setInScroll(boolean inScroll) {
        mInScroll = inScroll;
    }

    /**
     * The stub never draws a legend, whatever this is set to, while AChartEngine draws one when it
     * is shown.
     */
    public void setShowLegend(boolean show) {
        mShowLegend = show;
    }

    public void setShowSeriesItems(boolean show) {
        mShowSeriesItems = show;
    }

    public void setShowAnnotations(boolean show) {
        mShowAnnotations = show;
    }

    public Paint.Align getXLabelsAlign() {
        return mXLabelsAlign;
    }

    public void setXLabelsAlign(Paint.Align align) {
        mXLabelsAlign = align;
    }

    public Paint.Align getYLabelsAlign() {
        return mYLabelsAlign;
    }

    public void setYLabelsAlign(Paint.Align align) {
        mYLabelsAlign = align;
    }

    /** Gap between the plot's bottom edge and the X labels. */
    public float getXLabelsPadding() {
        return mXLabelsPadding;
    }

    public void setXLabelsPadding(float padding) {
        mXLabelsPadding = padding;
    }

    /** Gap between the Y labels and the plot's left edge. */
    public float getYLabelsPadding() {
        return mYLabelsPadding;
    }

    public void setYLabelsPadding(float padding) {
        mYLabelsPadding = padding;
    }

    /** Added to the Y labels' baseline; negative values lift the labels. */
    public float getYLabelsVerticalPadding() {
        return mYLabelsVerticalPadding;
    }

    public void setYLabelsVerticalPadding(float padding) {
        mYLabelsVerticalPadding = padding;
    }

    public float getLabelsTextSize() {
        return mLabelsTextSize;
    }

    public void setLabelsTextSize(float size) {
        mLabelsTextSize = size;
    }

    /**
     * The stub draws no axis or chart titles, so this size and the chart title size change
     * nothing, unlike in AChartEngine.
     */
    public void setAxisTitleTextSize(float size) {
        mAxisTitleTextSize = size;
    }

    public void setChartTitleTextSize(float size) {
        mChartTitleTextSize = size;
    }

    /** Radius of the point marks. */
    public float getPointSize() {
        return mPointSize;
    }

    public void setPointSize(float size) {
        mPointSize = size;
    }

    public float getAlternateLineHeight() {
        return mAlternateLineHeight;
    }

    public void setAlternateLineHeight(float height) {
        mAlternateLineHeight = height;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    /** Gap between bars as a share of the bar width, used when no bar width is set. */
    public double getBarSpacing() {
        return mBarSpacing;
    }

    public void setBarSpacing(double spacing) {
        mBarSpacing = spacing;
    }

    public void setMultiplicationFactor(float factor) {
        mMultiplicationFactor = factor;
    }

    public void setSelectableBuffer(int buffer) {
        mSelectableBuffer = buffer;
    }

    /** top, left, bottom, right */
    public int[] getMargins() {
        return mMargins;
    }

    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public Typeface getTextTypeface() {
        return mTextTypeface;
    }

    public void setTextTypeface(Typeface typeface) {
        mTextTypeface = typeface;
    }
}
