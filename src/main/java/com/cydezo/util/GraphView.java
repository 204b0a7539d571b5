/*
 * Custom view that, on each draw, records its laid-out and measured size and calls
 * setActualGraphPlotAreaWidthHeight when both laid-out dimensions are positive. init and that
 * method have empty bodies, and GraphPlot has only an empty constructor, so the view draws nothing
 * beyond the default view drawing.
 */
package com.cydezo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class GraphView extends View {
    private float canvasHeight;
    private float canvasWidth;
    private float canvasMeasuredHeight;
    private float canvasMeasuredWidth;
    public GraphView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, 0, 0);
    }
    public GraphView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defResStyle) {



    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The sizes are read again on every onDraw, so the fields follow the latest layout; a zero
        // width or height, as before layout, skips the plot-area step.
        canvasHeight = getHeight();
        canvasWidth = getWidth();
        canvasMeasuredHeight = getMeasuredHeight();
        canvasMeasuredWidth = getMeasuredWidth();

        if (canvasHeight > 0 && canvasWidth > 0) {
            setActualGraphPlotAreaWidthHeight();
        }
    }

    private void setActualGraphPlotAreaWidthHeight() {
    }


    class GraphPlot{

        GraphPlot(){

        }
    }

}
