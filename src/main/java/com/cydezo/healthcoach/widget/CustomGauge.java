/*
 * Custom View that draws an arc gauge whose value range, from start value to end value, maps
 * linearly onto an arc that begins at the start angle and spans the sweep angle. The arc is drawn
 * either as one stroke or as coloured steps, which are equal in size or sized by a weight list.
 * Optional divider ticks go on top, and the value is marked with either a progress arc or a
 * floating icon. setValue turns the value into the pointer angle mPoint and requests a redraw.
 * onDraw uses that angle, except with weighted steps and GaugeMultiRange entries, where it
 * recomputes mPoint once per value inside the matching segment. The start value, end value, steps,
 * colours and weights are set through the setters before setValue, because neither setValue nor
 * onDraw supplies them.
 */
package com.cydezo.healthcoach.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.obbetia.connect.healthmanager.core.json.GaugeMultiRange;
import com.gardedex.connect.HealthForYou.R;

import java.util.ArrayList;
import java.util.List;

public class CustomGauge extends View {
    private final static int DEFAULT_LONG_POINTER_SIZE = 1;

    /**
     * Number of coloured segments; -1 draws a single plain arc.
     */
    private int mSteps = -1;
    /**
     * Sum the raw weights are divided by to get percentages; -1 means unset, and weighted drawing
     * then throws.
     */
    private int mTotalWeight = -1;
    private boolean mIsRoundCorner = false;

    private double mValue;
    private double mStartValue;
    private double mEndValue;

    private int mPoint;
    private int mPointStartColor;
    private int mPointEndColor;
    private int mPointSize;
    /**
     * Degrees per unit of value, for example a sweep of 270 over values 0..100 gives 2.7.
     */
    private double mPointAngle;

    private float mStrokeWidth;
    private int mStrokeColor;
    private String mStrokeCap;
    private int mStartAngle;
    private int mSweepAngle;
    /**
     * Raw attribute values; onDraw turns them into the derived mDividerSize, mDividersCount and
     * mDividerStepAngle.
     */
    int dividerSize=0;
    int dividerStep=0;

    private int mDividerColor;
    private int mDividerSize;
    private int mDividersCount;
    private int mDividerStepAngle;
    private boolean mDividerDrawFirst;
    private boolean mDividerDrawLast;
    private Paint mPaint;
    private Paint paintCircle;
    private RectF mRect;
    private List<Integer> mStepsColorList;
    private List<Integer> mWeightList;
    ArrayList<GaugeMultiRange> arrGaugeMultiRange;
    Context mContext;
    /**
     * Icon centre in canvas pixels, written by getCoordinatesFromDegree and read right after it in
     * onDraw.
     */
    double x,y;

    public CustomGauge(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        /* Load attributes */
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.CustomGauge, 0, 0);

        // Stroke width defaults to 10 pixels, and the arc to a full 360° sweep starting at 0°; the
        // value range is not read from attributes.
        setStrokeWidth(a.getDimension(R.styleable.CustomGauge_gauge_strokeWidth, 10));
        setStrokeColor(a.getColor(R.styleable.CustomGauge_gauge_strokeColor, ContextCompat.getColor(context, android.R.color.darker_gray)));

        setStrokeCap(a.getString(R.styleable.CustomGauge_gauge_strokeCap));
        setStartAngle(a.getInt(R.styleable.CustomGauge_gauge_startAngle, 0));
        setSweepAngle(a.getInt(R.styleable.CustomGauge_gauge_sweepAngle, 360));

        setPointSize(a.getInt(R.styleable.CustomGauge_gauge_pointSize, 0));
        setPointStartColor(a.getColor(R.styleable.CustomGauge_gauge_pointStartColor, ContextCompat.getColor(context, android.R.color.white)));
        setPointEndColor(a.getColor(R.styleable.CustomGauge_gauge_pointEndColor, ContextCompat.getColor(context, android.R.color.white)));

        dividerSize = a.getInt(R.styleable.CustomGauge_gauge_divider_size, 0);
        setDividerColor(a.getColor(R.styleable.CustomGauge_gauge_divider_color, ContextCompat.getColor(context, android.R.color.white)));
        dividerStep =  a.getInt(R.styleable.CustomGauge_gauge_divider_step, 0);
        setDividerDrawFirst(a.getBoolean(R.styleable.CustomGauge_gauge_divider_draw_first, true));
        setDividerDrawLast(a.getBoolean(R.styleable.CustomGauge_gauge_divider_draw_last, true));
        a.recycle();

        init();
    }

    /**
     * Called last by both constructors so the paint picks up the stroke colour and width already
     * set; before any setValue the pointer sits at the start value and start angle.
     */
    private void init() {
        mPaint = new Paint();
        paintCircle = new Paint();
        mPaint.setColor(mStrokeColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        mRect = new RectF();
        mValue = mStartValue;
        mPoint = mStartAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPointAngle = Math.abs(mSweepAngle) / (mEndValue - mStartValue);
        if(this.dividerSize!=0) {
            // Integer divisions: for values 0..100, a divider size of 10, a sweep of 270 and a
            // step of 25, this gives 10 dividers, a divider arc width of 27°, 4 divider intervals
            // and a step angle of 67° (270/4 truncated).
            int totalDivider = (int) (Math.abs(mEndValue - mStartValue) / dividerSize);
            if (totalDivider != 0 && dividerStep != 0) {
                mDividerSize = mSweepAngle / totalDivider;
                mDividersCount = 100 / dividerStep;
                mDividerStepAngle = mSweepAngle / mDividersCount;
            }
        }
        float left = getPaddingLeft(), right = getPaddingRight(),
                top = getPaddingTop(), bottom = getPaddingBottom();

        float width = getWidth() - (left + right);
        float height = getHeight() - (top + bottom);

        float radius;
        // The radius is half the larger side and the rect keeps the content width and height but
        // is shifted by half their difference: with width 200, height 100 and no padding the rect
        // is (0, -50, 200, 50).
        if (width > height) {
            radius = width / 2f;
        } else {
            radius = height / 2f;
        }

        left += width / 2.0f - radius;
        top += height / 2.0f - radius;
        right = left + width;
        bottom = top + height;
        mRect.set(left, top, right, bottom);

        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(mStrokeColor);
        if (mIsRoundCorner) {
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }
        mPaint.setShader(null);

        if (getStepsColorList() != null && mSteps != -1) {

            // Equal-size steps; the colour list must have one entry per step or the next check
            // throws.
            int stepAngle = Math.abs(mSweepAngle / mSteps);

            if (mSteps != mStepsColorList.size()) {
                throw new IllegalStateException("Color for each steps must be provided, steps & color list size can't be different");
            }
            int Angle = 0;
            for (int step = 0; step < mSteps; step++) {
                mPaint.setColor(mStepsColorList.get(step));
                // The first and last segments get round caps so the gauge ends look rounded, while
                // the inner segments butt against each other.
                if (step == mSteps - 1) {
                    mPaint.setStrokeCap(Paint.Cap.ROUND);
                } else if (step == 0) {
                    mPaint.setStrokeCap(Paint.Cap.ROUND);
                } else {
                    mPaint.setStrokeCap(Paint.Cap.BUTT);
                }
                // Weighted mode applies only when the weight list has exactly mSteps entries;
                // otherwise the equal-size branch below is used.
                if (mWeightList != null && mWeightList.size() != 0 && mWeightList.size() == mSteps) {
                    if (mTotalWeight == -1) {
                        throw new IllegalStateException("Please set weight sum. use #setTotalWeight(int)");
                    }
                    int localstartAngle = 0;
                    // Weights are percentages at this point, converted by setWeightList, so a
                    // weight of 25 on a 270° sweep gives 67° after integer division.
                    stepAngle = Math.abs(mSweepAngle * mWeightList.get(step) / 100);
                    if(step == 0) {
                        localstartAngle = mStartAngle + (stepAngle * step);
                        canvas.drawArc(mRect, mStartAngle + (stepAngle * step), stepAngle, false, mPaint);

                    } else if (step-1 >=0){
                        localstartAngle = mStartAngle + Angle;
                        canvas.drawArc(mRect, mStartAngle + Angle, stepAngle, false, mPaint);

                    }
                    // The range list is indexed by step, so it needs an entry for every step; the
                    // first segment whose range contains mValue wins, and the flag keeps later
                    // redraws from recomputing until setValue clears it.
                    if(arrGaugeMultiRange!=null && isPointIndicatorSet == false && arrGaugeMultiRange.size() >0) {

                        if(arrGaugeMultiRange.get(step).bmiStartValue<=mValue && arrGaugeMultiRange.get(step).bmiEndValue>=mValue) {
                            mPointAngle = Math.abs(stepAngle) / (arrGaugeMultiRange.get(step).bmiEndValue - arrGaugeMultiRange.get(step).bmiStartValue);
                            // Interpolates within the segment's own arc: for a segment starting at
                            // 200° that spans 60° with range 18.5..25, a value of 22 gives 60/6.5
                            // ≈ 9.23 degrees per unit and mPoint = (int)(200 + 3.5 × 9.23) = 232.
                            mPoint = (int) (localstartAngle + (mValue - arrGaugeMultiRange.get(step).bmiStartValue) * mPointAngle);
                            isPointIndicatorSet = true;
                        }
                    }



                    // Running total, so each following segment starts where the previous one
                    // ended.
                    Angle = Angle + stepAngle;

                } else {
                    canvas.drawArc(mRect, mStartAngle + (stepAngle * step), stepAngle, false, mPaint);
                }

            }
        } else {
            canvas.drawArc(mRect, mStartAngle, mSweepAngle, false, mPaint);
        }
        // Dividers are drawn only with round corners enabled; the loop draws mDividersCount + 1
        // ticks when both the first and last flags are set.
        if (mDividerSize > 0 && mIsRoundCorner) {
            mPaint.setColor(mDividerColor);
            mPaint.setShader(null);
            int start = mDividerDrawFirst ? 0 : 1;
            int end = mDividerDrawLast ? mDividersCount + 1 : mDividersCount;
            for (int i = start; i < end; i++) {
                // With three steps only the ticks at indices 0 and 1 are drawn.
                if (mSteps == 3) {
                    if (i == 0 || i == 1) {
                        mPaint.setStrokeCap(Paint.Cap.BUTT);
                        canvas.drawArc(mRect, mStartAngle + (mDividerStepAngle * i), mDividerSize, false, mPaint);
                    }
                }else{
                    mPaint.setStrokeCap(Paint.Cap.BUTT);
                    canvas.drawArc(mRect, mStartAngle + (mDividerStepAngle * i), mDividerSize, false, mPaint);
                }

            }
        }

        /* Point */
        mPaint.setColor(mPointStartColor);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mStrokeWidth);
        paintCircle.setColor(Color.WHITE);
        paintCircle.setStyle(Paint.Style.FILL);
        paintCircle.setStrokeCap(Paint.Cap.ROUND);
        paintCircle.setStrokeWidth(mStrokeWidth);
        paintCircle.setAntiAlias(true);
        float radius1 = dipToPixels(mContext, 4);
        paintCircle.setShadowLayer(radius1, 0, 0, Color.GRAY);
        // A paint shadow layer on shapes needs software rendering on hardware-accelerated views,
        // so the view switches to a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, paintCircle);

        float radius2 = dipToPixels(mContext, 10);
        // A positive point size draws the icon on the arc; otherwise a progress arc runs from the
        // start angle to mPoint.
        if (mPointSize > 0) {
            if (mPoint > mStartAngle + (mPointSize / 2)) {
                getCoordinatesFromDegree(width,height);
            } else {
                getCoordinatesFromDegree(width,height);
            }
            Drawable dr = ContextCompat.getDrawable(mContext, R.drawable.ico_float_small);
            Drawable myIcon = ContextCompat.getDrawable(mContext, R.drawable.ico_float_small);
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) myIcon);
            int heightIcon = bitmapDrawable.getBitmap().getHeight();
            double widthIcon = bitmapDrawable.getBitmap().getWidth();
            if (dr != null) {
                // The icon width is used for both dimensions, so the bounds are a square centred
                // on (x, y).
                dr.setBounds((int)(x-(widthIcon/2.0)),(int)(y-(widthIcon/2.0)),(int)(x+(widthIcon/2.0)),(int)(y+(widthIcon/2.0)));
                dr.draw(canvas);
            }

        } else {
            if (mValue == mStartValue) {
                // A zero sweep would draw nothing, so at the start value a 1° sliver marks the
                // position.
                canvas.drawArc(mRect, mStartAngle, DEFAULT_LONG_POINTER_SIZE, false, mPaint); /* Point */
            } else {
                canvas.drawArc(mRect, mStartAngle, mPoint - mStartAngle, false, mPaint); /* Point */
            }

        }

    }

    public void setIsRoundCorner(boolean mIsRoundCorner) {
        this.mIsRoundCorner = mIsRoundCorner;
    }

    public void setTotalWeight(int mTotalWeight) {
        this.mTotalWeight = mTotalWeight;
    }

    public void setSteps(int mSteps) {
        this.mSteps = mSteps;
    }

    public void setStepsColorList(List<Integer> mStepsColorList) {
        this.mStepsColorList = mStepsColorList;
    }

    public List<Integer> getStepsColorList() {
        return mStepsColorList;
    }

    public void setWeightList(List<Integer> mWeightList) {
        this.mWeightList = mWeightList;
        // setTotalWeight must be called first, because the conversion divides by the total weight.
        calulatePercentageFromWeight();
    }

    public List<Integer> getWeightList() {
        return mWeightList;
    }

    /**
     * Set once onDraw has placed mPoint from a GaugeMultiRange segment; both setValue overloads
     * reset it.
     */
    boolean isPointIndicatorSet=false;
    public void setValue(double value) {
        isPointIndicatorSet=false;
        mPointAngle = Math.abs(mSweepAngle) / (mEndValue - mStartValue);
        mValue = value;
        // The result is not clamped and is truncated to int: for values 0..100 starting at 135°
        // with a 270° sweep, a value of 40 gives 135 + 40 × 2.7 = 243.
        mPoint = (int) (mStartAngle + (mValue - mStartValue) * mPointAngle);
        invalidate();
    }

    /**
     * Uses the given range and angles only for this calculation without storing them; onDraw keeps
     * the resulting mPoint unless a multi-range segment overrides it.
     */
    public void setValue(double value,double startValue,double endValue,double startAngle,double endAngle) {
        isPointIndicatorSet=false;
        mPointAngle = Math.abs(endAngle-startAngle) / Math.abs(endValue - startValue);
        mValue = value;
        mPoint = (int) (startAngle + (mValue - startValue) * mPointAngle);
        invalidate();
    }

    public double getValue() {
        return mValue;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public void setStrokeColor(@ColorInt int strokeColor) {
        mStrokeColor = strokeColor;
    }

    public String getStrokeCap() {
        return mStrokeCap;
    }

    public void setStrokeCap(String strokeCap) {
        mStrokeCap = strokeCap;
    }

    public int getStartAngle() {
        return mStartAngle;
    }

    public void setStartAngle(int startAngle) {
        mStartAngle = startAngle;
    }

    public int getSweepAngle() {
        return mSweepAngle;
    }

    public void setSweepAngle(int sweepAngle) {
        mSweepAngle = sweepAngle;
    }

    public double getStartValue() {
        return mStartValue;
    }

    public void setStartValue(double startValue) {
        mStartValue = startValue;
    }

    public double getEndValue() {
        return mEndValue;
    }

    public void setEndValue(double endValue) {
        mEndValue = endValue;
    }

    public int getPointSize() {
        return mPointSize;
    }

    public void setPointSize(int pointSize) {
        mPointSize = pointSize;
    }

    public int getPointStartColor() {
        return mPointStartColor;
    }

    public void setPointStartColor(int pointStartColor) {
        mPointStartColor = pointStartColor;
    }

    public int getPointEndColor() {
        return mPointEndColor;
    }

    public void setPointEndColor(int pointEndColor) {
        mPointEndColor = pointEndColor;
    }

    public int getDividerColor() {
        return mDividerColor;
    }

    public void setDividerColor(@ColorInt int dividerColor) {
        this.mDividerColor = dividerColor;
    }

    public boolean isDividerDrawFirst() {
        return mDividerDrawFirst;
    }

    public void setDividerDrawFirst(boolean dividerDrawFirst) {
        this.mDividerDrawFirst = dividerDrawFirst;
    }

    public boolean isDividerDrawLast() {
        return mDividerDrawLast;
    }

    public void setDividerDrawLast(boolean dividerDrawLast) {
        this.mDividerDrawLast = dividerDrawLast;
    }

    public ArrayList<GaugeMultiRange> getArrGaugeMultiRange() {
        return arrGaugeMultiRange;
    }

    public void setArrGaugeMultiRange(ArrayList<GaugeMultiRange> arrGaugeMultiRange) {
        this.arrGaugeMultiRange = arrGaugeMultiRange;
    }
    /**
     * Restores the signs of the absolute offsets from the quadrant in canvas angles, where y grows
     * downward: 90..180 gives negative x and positive y. An angle of exactly 0 matches no branch
     * and keeps both signs positive.
     */
    public void adjustCoordinatesForAngle(double normalizedAngle) {
        double mMultiplierOne = 1;
        double mMultiplierTwo = 1;
        if (normalizedAngle > 0 && normalizedAngle <= 90) { //First quadrant
            mMultiplierOne = 1;
            mMultiplierTwo = 1;
        } else if (normalizedAngle >= 90 && normalizedAngle < 180) {
            mMultiplierOne = -1;
            mMultiplierTwo = 1;
        } else if (normalizedAngle >= 180 && normalizedAngle < 270) {
            mMultiplierOne = -1;
            mMultiplierTwo = -1;
        } else if (normalizedAngle >= 270 && normalizedAngle < 360) {
            mMultiplierOne = 1;
            mMultiplierTwo = -1;
        }
        x = x * mMultiplierOne;
        y = y * mMultiplierTwo;

    }


    /**
     * Finds the point at angle θ on the ellipse with semi-axes width/2 and height/2 from x = b/√(1
     * + b²tan²θ/a²) and y = x·tanθ, then moves it to the centre of mRect. For a 200×200 area,
     * mPoint 135 and a point size of 10, θ = 130°: x = 64.28 and y = 76.6, which become (-64.28,
     * +76.6) around the centre.
     */
    private void getCoordinatesFromDegree(float width,float height){
        double aSide = height / 2.0;
        double bSide = width / 2.0;
        double fAngle= (360 - (mPoint -  mPointSize/2)) * (Math.PI / 180);
        double fBottomPart = Math.sqrt(Math.pow(bSide, 2) * Math.pow(Math.tan(fAngle), 2)
                / Math.pow(aSide, 2) + 1);
        x = Math.abs(bSide / fBottomPart);
        y = Math.abs(bSide * Math.tan(fAngle) / fBottomPart);
        double normalizedAngle = normalizeAngle(mPoint- mPointSize/2);
        adjustCoordinatesForAngle(normalizedAngle);
        float circleCentreX = (mRect.left + mRect.right)/2;
        float circleCentreY = (mRect.bottom + mRect.top)/2;
        x = x + circleCentreX;
        y = y + circleCentreY;
    }

    /**
     * Replaces the list with integer percentages of the total weight; an entry that rounds to 0 is
     * raised to 1 and the next nonzero entry lowered by 1. Weights 1, 99, 100 with a total of 200
     * become 1, 48, 50. A null or empty list, or a total of 0, leaves the list unchanged.
     */
    private void calulatePercentageFromWeight() {
        if (mWeightList == null || mWeightList.size() == 0 || mTotalWeight == 0) {
            return;
        }

        List<Integer> integerList = new ArrayList<>();
        int value = 0, percent=0;
        boolean toggle=false;
        for (int i = 0; i < mWeightList.size(); i++) {
             value = (mWeightList.get(i) *100 )/ mTotalWeight;
             if(value==0) {
                 percent = ((mWeightList.get(i) * 100) / mTotalWeight) + 1;
                 toggle=true;
             }
             else if(toggle) {
                 percent = ((mWeightList.get(i) * 100) / mTotalWeight) - 1;
                 toggle=false;
             }
             else {
                percent = ((mWeightList.get(i) *100 )/ mTotalWeight);
             }
            integerList.add(percent);
        }

        mWeightList = integerList;
    }

    /**
     * This method converts dp unit to equivalent device specific value in pixels.
     *
     * @param dp      A value in dp (Device independent pixels)unit which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp depending on device density
     */
    public static float dipToPixels(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Brings any angle into [0, 360), for example -30 becomes 330 and 725 becomes 5.
     */
    public double normalizeAngle(double firstAngle) {
        double newAngle = firstAngle;
        while (newAngle >= 360) {
            newAngle = newAngle - 360;
        }
        while (newAngle < 0) {
            newAngle = newAngle + 360;
        }
        return newAngle;
    }


}
