package com.cydezo.healthcoach.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.cydezo.healthcoach.widget.models.GraphData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Graph of the overview category screens.
 * <p>
 * It draws the series set with setArrGraphData: each series is a GraphData holding one point
 * {"X": label, "Yvalue": value} per x position, all series sharing the positions and labels. A
 * value of 0 means "no value" and is not drawn.
 * <ul>
 * <li>With setPoint(true) the series are lines: each value is a point (setPointType,
 * setPointSize) in its series colour (setColorsData), and the points of a series are joined in x
 * order by a line in the horizontal line colour (setHorizontalLineColor, else the series colour).
 * With setVerticalLineBetPoints(true) the first two series (systolic and diastolic) are instead
 * joined to each other by a vertical line at each position.</li>
 * <li>Otherwise the series are bars from the bottom of the axis up to the value, drawn in series
 * order, so a later series shows over an earlier one (e.g. a total in grey behind its part).</li>
 * </ul>
 * The y axis runs from setBarMinRange to setBarMaxRange with a line every y gap (setBarGap or the
 * gap given with the maximum); with setBarYAxisType("time") the range, gap (in hours), values and
 * target are "hh:mm" times. Labels: x labels are the series' "X" texts, setBarStepSkipfromX of
 * them skipped after each one shown (Day graphs' "HH:mm" labels follow the user's 12/24 hour
 * setting when setHour12 is on); y labels likewise with setBarStepSkipfromY, as integers with
 * setyAxisNumberFormat("integer"), as whole hours on a time axis with setOnlyHourDisplay. A dashed
 * target line is drawn at setTargetValue / setSleepTargetValue when setTargetLineDisplay is on.
 * The view takes the height of the graph area (setGraphTotalHeight) less the part above it
 * (setyPadding) once those are known.
 */
public class GraphView extends View {
    private static final String TAG = GraphView.class.getSimpleName();
    private static final String TIME = "time";

    private float canvasHeight;
    private float canvasWidth;
    private float canvasMeasuredHeight;
    private float canvasMeasuredWidth;

    private ArrayList<GraphData> arrGraphData = new ArrayList<GraphData>();
    private int[] colorsData = new int[0];
    private String barYAxisType = "";
    private String barMinRange = "0";
    private String barMaxRange = "0";
    private int barGap = 0;
    private int barStepSkipfromX = 0;
    private int barStepSkipfromY = 0;
    private String currentXAxisLoadFor = "";
    private boolean dayMode = false;
    private String graphTitle = "";
    private int graphTotalHeight = 0;
    private int yPadding = 0;
    private Integer horizontalLineColor = null;
    private boolean hour12 = false;
    private int labelColor = Color.DKGRAY;
    private float labelSize;
    private Typeface labelTypeface = Typeface.DEFAULT;
    private boolean onlyHourDisplay = false;
    private boolean point = false;
    private int pointSize = 4;
    private String pointType = "circle";
    private String sleepTargetValue = null;
    private boolean targetLineDisplay = false;
    private int targetValue = 0;
    private boolean verticalLineBetPoints = false;
    private int xGapCalculate = 0;
    private String yAxisNumberFormat = "";

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint seriesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF plotArea = new RectF();
    private float density;

    public GraphView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    /**
     * defStyle is not passed to init, which receives 0 for both styles.
     */
    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, 0, 0);
    }
    /**
     * This four-argument View constructor exists only from API 21.
     */
    public GraphView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defResStyle) {
        density = context.getResources().getDisplayMetrics().density;
        labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics());
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(Math.max(1f, density * 0.5f));
        gridPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f * density);
        targetPaint.setStyle(Paint.Style.STROKE);
        targetPaint.setStrokeWidth(1.5f * density);
        targetPaint.setPathEffect(new DashPathEffect(new float[]{6f * density, 4f * density}, 0));
        seriesPaint.setStyle(Paint.Style.FILL);
    }

    public void setArrGraphData(ArrayList<GraphData> arrGraphData) {
        this.arrGraphData = arrGraphData != null ? arrGraphData : new ArrayList<GraphData>();
        invalidate();
    }

    /**
     * Colours of the series, as colour resource ids, in the order of the series.
     */
    public void setColorsData(int[] colorsData) {
        int[] colors = new int[colorsData != null ? colorsData.length : 0];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), colorsData[i]);
        }
        this.colorsData = colors;
        invalidate();
    }

    public void setBarYAxisType(String barYAxisType) {
        this.barYAxisType = barYAxisType != null ? barYAxisType : "";
        invalidate();
    }

    public void setBarMinRange(String barMinRange) {
        this.barMinRange = barMinRange;
        invalidate();
    }

    public void setBarMaxRange(String barMaxRange, int barGap) {
        this.barMaxRange = barMaxRange;
        this.barGap = barGap;
        invalidate();
    }

    public void setBarGap(int barGap) {
        this.barGap = barGap;
        invalidate();
    }

    public void setBarStepSkipfromX(int barStepSkipfromX) {
        this.barStepSkipfromX = Math.max(0, barStepSkipfromX);
        invalidate();
    }

    public void setBarStepSkipfromY(int barStepSkipfromY) {
        this.barStepSkipfromY = Math.max(0, barStepSkipfromY);
        invalidate();
    }

    /**
     * The graph mode the labels are made for ("Day", "Week", "MONTH", "Year").
     */
    public void setCurrentXAxisLoadFor(String currentXAxisLoadFor) {
        this.currentXAxisLoadFor = currentXAxisLoadFor != null ? currentXAxisLoadFor : "";
        invalidate();
    }

    public void setDayMode(boolean dayMode) {
        this.dayMode = dayMode;
        invalidate();
    }

    /**
     * The graph's name (GraphTitle), read out as the view's description.
     */
    public void setGraphTitle(String graphTitle) {
        this.graphTitle = graphTitle;
        setContentDescription(graphTitle);
    }

    public void setGraphTotalHeight(int graphTotalHeight) {
        if (this.graphTotalHeight != graphTotalHeight) {
            this.graphTotalHeight = graphTotalHeight;
            requestLayout();
        }
    }

    public void setyPadding(int yPadding) {
        if (this.yPadding != yPadding) {
            this.yPadding = yPadding;
            requestLayout();
        }
    }

    public void setHorizontalLineColor(int horizontalLineColor) {
        this.horizontalLineColor = horizontalLineColor;
        invalidate();
    }

    public void setHour12(boolean hour12) {
        this.hour12 = hour12;
        invalidate();
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
        invalidate();
    }

    /**
     * Text size of the axis labels in pixels.
     */
    public void setLabelSize(float labelSize) {
        this.labelSize = labelSize;
        invalidate();
    }

    public void setLabelTypeface(Typeface labelTypeface) {
        this.labelTypeface = labelTypeface != null ? labelTypeface : Typeface.DEFAULT;
        invalidate();
    }

    public void setOnlyHourDisplay(boolean onlyHourDisplay) {
        this.onlyHourDisplay = onlyHourDisplay;
        invalidate();
    }

    public void setPoint(boolean point) {
        this.point = point;
        invalidate();
    }

    /**
     * Radius of the points in dp.
     */
    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
        invalidate();
    }

    /**
     * "circle" draws round points, anything else square ones.
     */
    public void setPointType(String pointType) {
        this.pointType = pointType != null ? pointType : "circle";
        invalidate();
    }

    /**
     * Target of a time axis, "hh:mm".
     */
    public void setSleepTargetValue(String sleepTargetValue) {
        this.sleepTargetValue = sleepTargetValue;
        invalidate();
    }

    public void setTargetLineDisplay(boolean targetLineDisplay) {
        this.targetLineDisplay = targetLineDisplay;
        invalidate();
    }

    public void setTargetValue(int targetValue) {
        this.targetValue = targetValue;
        invalidate();
    }

    public void setVerticalLineBetPoints(boolean verticalLineBetPoints) {
        this.verticalLineBetPoints = verticalLineBetPoints;
        invalidate();
    }

    /**
     * Number of empty x positions added as room around the values, half of them on each side.
     */
    public void setxGapCalculate(int xGapCalculate) {
        this.xGapCalculate = Math.max(0, xGapCalculate);
        invalidate();
    }

    public void setyAxisNumberFormat(String yAxisNumberFormat) {
        this.yAxisNumberFormat = yAxisNumberFormat != null ? yAxisNumberFormat : "";
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Until the screen has measured its graph area the graph takes 200dp.
        int wanted = graphTotalHeight - yPadding > 0 ? graphTotalHeight - yPadding : (int) (200 * density);
        int height = resolveSize(wanted, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read on every draw so the sizes follow layout changes. getWidth and getHeight come from
        // the last layout, and the measured values from the last measure pass.
        canvasHeight = getHeight();
        canvasWidth = getWidth();
        canvasMeasuredHeight = getMeasuredHeight();
        canvasMeasuredWidth = getMeasuredWidth();

        if (canvasHeight > 0 && canvasWidth > 0) {
            setActualGraphPlotAreaWidthHeight();
            new GraphPlot().draw(canvas);
        }
    }

    /**
     * Works out the plot area: the view less room for the y labels on the left, the x labels
     * below and half a label above.
     */
    private void setActualGraphPlotAreaWidthHeight() {
        labelPaint.setTextSize(labelSize);
        labelPaint.setTypeface(labelTypeface);
        labelPaint.setColor(labelColor);
        float textHeight = labelPaint.descent() - labelPaint.ascent();
        float maxLabelWidth = 0;
        double[] axis = getYAxis();
        for (double value = axis[0]; value <= axis[1] + axis[2] / 2; value += axis[2]) {
            maxLabelWidth = Math.max(maxLabelWidth, labelPaint.measureText(formatYLabel(value)));
        }
        float gap = 6 * density;
        plotArea.set(getPaddingLeft() + maxLabelWidth + gap,
                getPaddingTop() + textHeight / 2 + gap,
                canvasWidth - getPaddingRight() - gap,
                canvasHeight - getPaddingBottom() - textHeight - gap);
    }

    private boolean isTimeAxis() {
        return TIME.equalsIgnoreCase(barYAxisType);
    }

    /**
     * {min, max, gap} of the y axis, in minutes on a time axis.
     */
    private double[] getYAxis() {
        double min = parseYValue(barMinRange);
        double max = parseYValue(barMaxRange);
        double gap = isTimeAxis() ? barGap * 60.0 : barGap;
        if (max <= min) {
            max = min + (gap > 0 ? gap : 1);
        }
        if (gap <= 0 || (max - min) / gap > 100) {
            gap = (max - min) / 5;
        }
        return new double[]{min, max, gap};
    }

    /**
     * A number, or on a time axis "hh:mm" as minutes. Text that is neither counts as 0.
     */
    private double parseYValue(String value) {
        if (value == null) {
            return 0;
        }
        value = value.trim();
        try {
            if (value.contains(":")) {
                String[] parts = value.split(":");
                return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
            }
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private String formatYLabel(double value) {
        if (isTimeAxis()) {
            int minutes = (int) Math.round(value);
            if (onlyHourDisplay) {
                return String.valueOf(minutes / 60);
            }
            return String.format("%02d:%02d", minutes / 60, minutes % 60);
        }
        if ("integer".equalsIgnoreCase(yAxisNumberFormat)) {
            return String.valueOf(Math.round(value));
        }
        return new DecimalFormat("0.0").format(value);
    }

    /**
     * An x label as shown: "HH:mm" labels of a Day graph follow the user's 12 hour clock when
     * setHour12 is on ("24:00" closes the day as 12 AM).
     */
    private String formatXLabel(String label) {
        boolean isDayGraph = dayMode || "Day".equals(currentXAxisLoadFor);
        if (!isDayGraph || !hour12 || Constants.TIME_FORMAT == null || !Constants.TIME_FORMAT.startsWith("12")
                || label == null || !label.matches("\\d{1,2}:\\d{2}")) {
            return label;
        }
        String[] parts = label.split(":");
        int hour = Integer.parseInt(parts[0]) % 24;
        String suffix = hour < 12 ? "AM" : "PM";
        int hour12Value = hour % 12 == 0 ? 12 : hour % 12;
        return parts[1].equals("00") ? hour12Value + " " + suffix : hour12Value + ":" + parts[1] + " " + suffix;
    }

    private int getSeriesColor(int index) {
        if (colorsData.length == 0) {
            return labelColor;
        }
        return colorsData[Math.min(index, colorsData.length - 1)];
    }

    /**
     * Draws the axes, the series and the target line into the plot area.
     */
    class GraphPlot {

        private final ArrayList<String> xLabels = new ArrayList<String>();
        private final ArrayList<double[]> seriesValues = new ArrayList<double[]>();
        private final double[] yAxis;
        private int positions;

        GraphPlot(){
            yAxis = getYAxis();
            readSeries();
        }

        private void readSeries() {
            for (GraphData graphData : arrGraphData) {
                JSONArray points = graphData.getGraphPoints();
                positions = Math.max(positions, points.length());
            }
            for (GraphData graphData : arrGraphData) {
                JSONArray points = graphData.getGraphPoints();
                double[] values = new double[positions];
                for (int i = 0; i < points.length(); i++) {
                    JSONObject jsonPoint = points.optJSONObject(i);
                    if (jsonPoint == null) {
                        continue;
                    }
                    values[i] = parseYValue(jsonPoint.optString("Yvalue", "0"));
                    if (xLabels.size() <= i) {
                        xLabels.add(jsonPoint.optString("X", ""));
                    }
                }
                seriesValues.add(values);
            }
        }

        private float yFor(double value) {
            double fraction = (value - yAxis[0]) / (yAxis[1] - yAxis[0]);
            fraction = Math.max(0, Math.min(1, fraction));
            return (float) (plotArea.bottom - fraction * plotArea.height());
        }

        private float slotWidth() {
            // Each x position has a slot of its own; the values sit in the middle of their slots.
            return plotArea.width() / Math.max(1, positions + xGapCalculate);
        }

        private float xFor(int index) {
            return plotArea.left + (index + 0.5f + xGapCalculate / 2f) * slotWidth();
        }

        void draw(Canvas canvas) {
            drawYAxis(canvas);
            drawXLabels(canvas);
            if (point) {
                drawLines(canvas);
            } else {
                drawBars(canvas);
            }
            drawTargetLine(canvas);
        }

        private void drawYAxis(Canvas canvas) {
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            float textOffset = -(labelPaint.ascent() + labelPaint.descent()) / 2;
            int step = 0;
            for (double value = yAxis[0]; value <= yAxis[1] + yAxis[2] / 2; value += yAxis[2], step++) {
                float y = yFor(value);
                canvas.drawLine(plotArea.left, y, plotArea.right, y, gridPaint);
                if (step % (barStepSkipfromY + 1) == 0) {
                    canvas.drawText(formatYLabel(value), plotArea.left - 4 * density, y + textOffset, labelPaint);
                }
            }
        }

        private void drawXLabels(Canvas canvas) {
            labelPaint.setTextAlign(Paint.Align.CENTER);
            float y = plotArea.bottom + 4 * density - labelPaint.ascent();
            for (int i = 0; i < xLabels.size(); i++) {
                if (i % (barStepSkipfromX + 1) == 0) {
                    canvas.drawText(formatXLabel(xLabels.get(i)), xFor(i), y, labelPaint);
                }
            }
        }

        private void drawBars(Canvas canvas) {
            float barWidth = slotWidth() * 0.6f;
            float bottom = yFor(yAxis[0]);
            for (int s = 0; s < seriesValues.size(); s++) {
                seriesPaint.setColor(getSeriesColor(s));
                double[] values = seriesValues.get(s);
                for (int i = 0; i < values.length; i++) {
                    if (values[i] <= yAxis[0] || values[i] == 0) {
                        continue;
                    }
                    float x = xFor(i);
                    canvas.drawRect(x - barWidth / 2, yFor(values[i]), x + barWidth / 2, bottom, seriesPaint);
                }
            }
        }

        private void drawLines(Canvas canvas) {
            int firstJoined = 0;
            if (verticalLineBetPoints && seriesValues.size() >= 2) {
                firstJoined = 2;
                linePaint.setColor(getSeriesColor(0));
                double[] upper = seriesValues.get(0);
                double[] lower = seriesValues.get(1);
                for (int i = 0; i < positions; i++) {
                    if (upper[i] != 0 && lower[i] != 0) {
                        canvas.drawLine(xFor(i), yFor(upper[i]), xFor(i), yFor(lower[i]), linePaint);
                    }
                }
            }
            for (int s = firstJoined; s < seriesValues.size(); s++) {
                linePaint.setColor(horizontalLineColor != null ? horizontalLineColor : getSeriesColor(s));
                double[] values = seriesValues.get(s);
                int previous = -1;
                for (int i = 0; i < values.length; i++) {
                    if (values[i] == 0) {
                        continue;
                    }
                    if (previous >= 0) {
                        canvas.drawLine(xFor(previous), yFor(values[previous]), xFor(i), yFor(values[i]), linePaint);
                    }
                    previous = i;
                }
            }
            float radius = pointSize * density;
            for (int s = 0; s < seriesValues.size(); s++) {
                seriesPaint.setColor(getSeriesColor(s));
                double[] values = seriesValues.get(s);
                for (int i = 0; i < values.length; i++) {
                    if (values[i] == 0) {
                        continue;
                    }
                    float x = xFor(i), y = yFor(values[i]);
                    if ("circle".equalsIgnoreCase(pointType)) {
                        canvas.drawCircle(x, y, radius, seriesPaint);
                    } else {
                        canvas.drawRect(x - radius, y - radius, x + radius, y + radius, seriesPaint);
                    }
                }
            }
        }

        private void drawTargetLine(Canvas canvas) {
            if (!targetLineDisplay) {
                return;
            }
            double target = isTimeAxis() && sleepTargetValue != null ? parseYValue(sleepTargetValue) : targetValue;
            if (target <= yAxis[0] || target > yAxis[1]) {
                Log.d(TAG, graphTitle + ": target " + target + " outside the axis");
                return;
            }
            targetPaint.setColor(labelColor);
            float y = yFor(target);
            canvas.drawLine(plotArea.left, y, plotArea.right, y, targetPaint);
        }
    }

}
