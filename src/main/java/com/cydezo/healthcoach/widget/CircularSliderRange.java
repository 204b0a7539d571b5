/*
 * A custom Android view that draws a ring with two draggable thumbs marking a start and an end
 * point, strokes the arc between them and fills the matching wedge. Thumb angles are kept in
 * radians, counterclockwise from three o'clock with y pointing up, and are turned into Canvas
 * degrees only when arcs are drawn. Touches grab a thumb near the finger and move it to the
 * finger's angle through updateSliderState, then invalidate. onDraw derives an hour and minute
 * text from a separate dial angle, draws it beside the thumbs and reports it to the listener,
 * while setStartTime and setEndTime place a thumb on a given time through initTime. onSizeChanged
 * has to run before onDraw, because it sets the center, the radius and highlightCenterPoint.
 */
package com.cydezo.healthcoach.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.gardedex.connect.HealthForYou.R;

import java.util.Calendar;
import java.util.Date;

public class CircularSliderRange extends View {
    private static final int A_DAY_AS_HOURS = 24;
    private static final int HALF_DAY_AS_HOURS = A_DAY_AS_HOURS / 2;
    /**
     * Sentinel that both per-thumb size setters ignore, so a thumb whose own size attribute is
     * absent keeps the shared size set just before it in init.
     */
    private static final int THUMB_SIZE_NOT_DEFINED = -1;
    private static final int AN_HOUR_AS_MINUTES = 60;

    private OnSliderRangeMovedListener mListener;
    private Drawable mStartThumbImage;
    private Drawable mEndThumbImage;
    private int mStartThumbSize;
    private int mEndThumbSize;
    private int mStartThumbColor;
    private int mEndThumbColor;
    private int mBorderThickness;
    private int mCircleRadius;
    private int mBorderColor;
    private int mPadding;
    private int mArcDashSize;
    private int mArcColor;
    private int mArcHighlightColor;
    private int mTextColor;
    private Context mContext;
    /**
     * mIsThumbSelected and mIsThumbEndSelected mark which thumb owns the current drag and are
     * cleared on ACTION_UP. The two Active flags choose which label block onDraw runs, and they
     * stay set after release.
     */
    private boolean mIsThumbSelected = false;
    private boolean mIsStartThumbActive = false;
    private boolean mIsThumbEndSelected = false;
    private boolean mIsEndThumbActive = false;
    private Paint mPaint = new Paint();
    private Paint mLinePaint = new Paint();
    private RectF arcRectF = new RectF();
    private Rect arcRect = new Rect();
    /**
     * Radians: pi/2 puts a thumb at twelve o'clock and -pi/2 at six, because onDraw subtracts the
     * sine from the center y.
     */
    private double mAngle;
    private double mAngleEnd;
    private int mCircleCenterX;
    private int mCircleCenterY;
    private int mThumbStartX;
    private int mThumbStartY;
    private int mThumbEndX;
    private int mThumbEndY;
    /**
     * Center of the view, used as the center of the filled wedge and as the base for the vertical
     * label offset.
     */
    public Point highlightCenterPoint;

    private double previousAngle;
    private boolean firstRun = true;

    private boolean hourFormat;
    String startTime = "";
    String endTime = "";
    private String amPmStr;
    private boolean manualAdjust;
    private int hour;
    private String hStr;
    private String mStr;
    private int minutes;
    private int previousHour;

    /**
     * offset is half the measured size and turns touch coordinates into coordinates relative to
     * the center. dialX and dialY hold the dial point, and slopX and slopY hold the touch's
     * distance from it.
     */
    private float offset;
    private float dialX;
    private float dialY;
    private float slopX;
    private float slopY;
    /**
     * Dial angle from atan2 in screen coordinates (clockwise, y down). It is separate from the
     * thumb angles and is what onDraw turns into the hour and minute text.
     */
    private double angle;
    public static final boolean AM = true;
    public static final boolean PM = false;
    /**
     * True means AM. It is flipped in onDraw and initTime when the hour crosses between 11 and 12.
     */
    private boolean amPm;
    private TimeChangedListener timeListener;
    private double degrees;
    private float min;
    private float radius;
    /**
     * When true, onDraw shows the text stored by setStartTime or setEndTime instead of
     * dial-derived text. ACTION_DOWN clears both flags.
     */
    boolean isUserStartTime = true;
    boolean isUserEndTime = true;
    String userStartTime;
    String userEndTime;

    float startTextDegree;
    float endTextDegree;

    /**
     * When false, onTouchEvent returns false at once, so the thumbs cannot be moved.
     */
    public boolean viewEnable = true;


    public CircularSliderRange(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        init(context, attrs, defStyleAttr);
    }

    public CircularSliderRange(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init(context, attrs, defStyle);
    }

    /**
     * Chains through the two-argument constructor to the three-argument one, so init runs once.
     */
    public CircularSliderRange(Context context) {
        this(context, null);
        this.mContext = context;
    }

    public CircularSliderRange(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.mContext = context;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Each attribute is read by its index in the styleable array. The second argument is the
        // default used when the layout does not set it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularSlider, defStyle, 0);

        float startPosition = a.getFloat(9, 90);
        float endPosition = a.getFloat(5, 60);
        int thumbSize = a.getDimensionPixelSize(14, 50);
        int startThumbSize = a.getDimensionPixelSize(12, THUMB_SIZE_NOT_DEFINED);
        int endThumbSize = a.getDimensionPixelSize(8, THUMB_SIZE_NOT_DEFINED);
        int startThumbColor = a.getColor(10, Color.GRAY);
        int endThumbColor = a.getColor(6, Color.GRAY);
        int borderThickness = a.getDimensionPixelSize(4, 20);
        int ArcDashSize = a.getDimensionPixelSize(1, 60);
        int arcColor = a.getColor(0, 0);
        int arcHighlightColor = a.getColor(2, 0);
        int textColor = a.getColor(13, 0);
        int borderColor = a.getColor(3, Color.RED);
        Drawable startThumbImage = a.getDrawable(11);
        Drawable endThumbImage = a.getDrawable(7);
        int version = Build.VERSION.SDK_INT;
        int padding = 0;
        // Single padding value: the mean of all sides. From API 17 the start and end padding are
        // added too, hence the divisor six. Example: every side 12 gives 72 / 6 = 12.
        if (version >= 17) {
            padding = (getPaddingLeft() + getPaddingRight() + getPaddingBottom() + getPaddingTop() + getPaddingEnd() + getPaddingStart()) / 6;
        } else {
            padding = (getPaddingLeft() + getPaddingRight() + getPaddingBottom() + getPaddingTop()) / 4;
        }
        hourFormat = true;
        // The starting AM/PM state follows the device clock at creation time.
        amPm = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM ? AM : PM;

        // Slightly less than a quarter turn back, so the dial starts just past 12 o'clock
        angle = -1.5697963267948967;
        previousAngle = -1.5697963267948967;

        // The attribute positions are Canvas degrees. The default start 90 becomes -pi/2 (six
        // o'clock), and the default end 60 becomes -pi/3.
        setStartAngle(startPosition);
        setEndAngle(endPosition);
        setBorderThickness(borderThickness);
        setBorderColor(borderColor);
        setThumbSize(thumbSize);
        setStartThumbSize(startThumbSize);
        setEndThumbSize(endThumbSize);
        setStartThumbImage(startThumbImage);
        setEndThumbImage(endThumbImage);
        setStartThumbColor(startThumbColor);
        setEndThumbColor(endThumbColor);
        setPadding(padding);
        setArcColor(arcColor);
        setArcHighlightColor(arcHighlightColor);
        setTextColor(textColor);
        setArcDashSize(ArcDashSize);

        // The TypedArray must be recycled only after every read above.
        a.recycle();

        if (this.isInEditMode()) {
        }
    }

    /**
     * Takes Canvas degrees (clockwise from three o'clock) and stores negated radians. It does not
     * invalidate, so the change shows on the next redraw.
     */
    public void setStartAngle(double angle) {
        this.mAngle = fromDrawingAngle(angle);
    }

    public void setEndAngle(double angle) {
        this.mAngleEnd = fromDrawingAngle(angle);
    }

    /**
     * Sets both thumbs. The per-thumb setters can then override each side.
     */
    public void setThumbSize(int thumbSize) {
        setStartThumbSize(thumbSize);
        setEndThumbSize(thumbSize);
    }

    public void setStartThumbSize(int startThumbSize) {
        if (startThumbSize == THUMB_SIZE_NOT_DEFINED) {
            return;
        }

        this.mStartThumbSize = startThumbSize;
    }

    public void setEndThumbSize(int endThumbSize) {
        if (endThumbSize == THUMB_SIZE_NOT_DEFINED) {
            return;
        }

        this.mEndThumbSize = endThumbSize;
    }

    public int getStartThumbSize() {
        return this.mStartThumbSize;
    }

    public int getEndThumbSize() {
        return this.mEndThumbSize;
    }

    public void setBorderThickness(int borderThickness) {
        this.mBorderThickness = borderThickness;
    }

    public void setBorderColor(int borderColor) {
        this.mBorderColor = borderColor;
    }

    public void setStartThumbImage(Drawable startThumbImage) {
        this.mStartThumbImage = startThumbImage;
    }

    public void setEndThumbImage(Drawable endThumbImage) {
        this.mEndThumbImage = endThumbImage;
    }

    public void setStartThumbColor(int startThumbColor) {
        this.mStartThumbColor = startThumbColor;
    }

    public void setEndThumbColor(int endThumbColor) {
        this.mEndThumbColor = endThumbColor;
    }

    /**
     * A one-argument overload, separate from View.setPadding, so it changes only mPadding. That
     * value is used when onSizeChanged computes the radius.
     */
    public void setPadding(int padding) {
        this.mPadding = padding;
    }

    public void setArcColor(int mArcColor) {
        this.mArcColor = mArcColor;
    }

    public void setArcHighlightColor(int mArcHighlightColor) {
        this.mArcHighlightColor = mArcHighlightColor;
    }

    public void setTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
    }

    public void setArcDashSize(int mArcDashSize) {
        this.mArcDashSize = mArcDashSize;
    }

    public void setViewEnable(boolean enableView) {
        this.viewEnable = enableView;
    }

    private enum Thumb {
        START,
        END
    }

    /**
     * Centers the largest square in the view. Example w=400, h=300: smallest 300, horizontal pad
     * 50, newWidth 50, centerX = 350/2 + 25 = 200, centerY = 150. With a border of 20 and padding
     * 0 the radius is 150 - 10 = 140.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        int smallestDimen = w > h ? h : w;
        int centerViewHorizontalPadding = (w - smallestDimen) / 2;
        int centerViewVerticalPadding = (h - smallestDimen) / 2;

        int newWidth = w - (centerViewHorizontalPadding + smallestDimen);
        int newHeight = h - (centerViewVerticalPadding + smallestDimen);

        mCircleCenterX = (centerViewHorizontalPadding + smallestDimen) / 2 + newWidth / 2;
        mCircleCenterY = (centerViewVerticalPadding + smallestDimen) / 2 + newHeight / 2;
        mCircleRadius = smallestDimen / 2 - (mBorderThickness / 2) - mPadding;
        highlightCenterPoint = new Point(w / 2, h / 2);
        super.onSizeChanged(w, h, oldw, oldh);
    }


    /**
     * Recomputes the time text from the dial angle on every draw, then paints the ring, the arc,
     * the wedge and the thumbs, plus the labels when a thumb is active.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        firstRun = false;
        // Shifts atan2's zero from three o'clock to twelve o'clock, clockwise. Java's % keeps the
        // sign, so the next line lifts negative values. Example: upper left is -135 + 90 = -45,
        // which becomes 315.
        degrees = (Math.toDegrees(angle) + 90) % 360;
        degrees = (degrees + 360) % 360;

        if (hourFormat) {
            // 15 degrees per hour and 4 minutes per degree. Example: 97.5 degrees gives hour 97 /
            // 15 = 6 and minutes 390 % 60 = 30, so 06:30.
            hour = (int) degrees / 15 % 24;
            // Minutes come from the dial only after a touch. Otherwise the value set by initTime
            // stays.
            if (manualAdjust) {
                minutes = (int) (degrees * 4) % 60;
                manualAdjust = false;
            }

            if (minutes < 10) {
                mStr = "0" + minutes;
            } else {
                mStr = "" + minutes;
            }

            amPmStr = "";
        } else {

            if (manualAdjust) {
                // 30 degrees per hour and 2 minutes per degree. Example: 75 degrees gives hour 2
                // and minutes 150 % 60 = 30. Hour 0 is shown as 12.
                minutes = (int) (degrees * 2) % 60;
                manualAdjust = false;
            }
            hour = (int) degrees / 30 % 12;
            if (hour == 0) {
                hour = 12;
            }


            if (minutes < 10) {
                mStr = "0" + minutes;
            } else {
                mStr = "" + minutes;
            }

            // Relies on previousHour from the last draw, so moving past twelve in either direction
            // toggles AM/PM once.
            if ((hour == 12) && (previousHour == 11) || (hour == 11) && (previousHour == 12)) {
                amPm = !amPm;
            }

            amPmStr = amPm ? "AM" : "PM";
        }

        if (hour < 10) {
            hStr = "0" + hour;
        } else {
            hStr = "" + hour;
        }

        previousHour = hour;


        Log.i("-Dial TIme-", hStr + ":" + mStr + " " + amPmStr);

        mPaint.setColor(Color.LTGRAY);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderThickness);
        mPaint.setAntiAlias(true);
        //-----------------------Draw GRAY Circle----------------------------------

        canvas.drawCircle(mCircleCenterX, mCircleCenterY, mCircleRadius, mPaint);
        //----------------------------------------------------------------------------------


        mThumbStartX = (int) (mCircleCenterX + mCircleRadius * Math.cos(mAngle));
        // Polar to screen coordinates. The sine is subtracted because screen y grows downward.
        mThumbStartY = (int) (mCircleCenterY - mCircleRadius * Math.sin(mAngle));
        mThumbEndX = (int) (mCircleCenterX + mCircleRadius * Math.cos(mAngleEnd));
        mThumbEndY = (int) (mCircleCenterY - mCircleRadius * Math.sin(mAngleEnd));


        // A stored arc color of 0, the attribute default, falls back to red.
        mLinePaint.setColor(mArcColor != 0 ? mArcColor : Color.RED);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(mArcDashSize);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setTextSize(50);



        Paint paint = new Paint();
        paint.setColor(mTextColor);
        // Label text size comes from a dimension resource and is reused to measure the end label's
        // width below.
        float scale = getResources().getDimensionPixelSize(R.dimen.sleep_circular_time_text_size);
        paint.setTextSize(scale);
        paint.setFakeBoldText(true);
        Typeface roboto = Typeface.createFromAsset(mContext.getAssets(),"fonts/Roboto-Regular.ttf");
        paint.setTypeface(roboto);


        //-----------------------Draw updateable Arc--------------------------------------------------------

        arcRect.set(mCircleCenterX - mCircleRadius, mCircleCenterY + mCircleRadius, mCircleCenterX + mCircleRadius, mCircleCenterY - mCircleRadius);
        arcRectF.set(arcRect);
        // arcRect is set with its top below its bottom, so sort() swaps them before the oval is
        // used.
        arcRectF.sort();

        float startAngle = toDrawingAngle(mAngle);
        float endAngle = toDrawingAngle(mAngleEnd);

        // The sweep is always negative or zero, so the arc runs counterclockwise on screen from
        // the start thumb to the end thumb. Example: start 90, end 60 gives -390 % -360 = -30.
        // Start 60, end 90 gives -330. Equal angles give 0 and draw nothing.
        canvas.drawArc(arcRectF, startAngle, ((endAngle - 360) - startAngle) % -360, false, mLinePaint);

        //----------------------Draw updateable Arc Filled Area----------------------------------------------
        RectF oval = new RectF();
        // Insets the oval by half the stroke width, so the wedge stops at the stroke's inner edge.
        oval.set(highlightCenterPoint.x - mCircleRadius + (mArcDashSize / 2),
                highlightCenterPoint.y - mCircleRadius + (mArcDashSize / 2),
                highlightCenterPoint.x + mCircleRadius - (mArcDashSize / 2),
                highlightCenterPoint.y + mCircleRadius - (mArcDashSize / 2));

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(mArcHighlightColor);
        p.setStyle(Paint.Style.FILL);

        // useCenter true closes the arc through the center into a pie wedge.
        canvas.drawArc(oval, startAngle, ((endAngle - 360) - startAngle) % -360, true, p);


        //----------------------------Draw end thumb--------------------------------------------
        int endSizeDivide2 = getEndThumbSize() / 2;
        // A drawable thumb gets square bounds with sides of the thumb size, centered on the thumb
        // point. Without one, a circle of half that size is filled.
        Drawable endThumbImage = mEndThumbImage;
        if (endThumbImage != null) {
            int endSizeDivide = getEndThumbSize() / 2;
            endThumbImage.setBounds(mThumbEndX - endSizeDivide, mThumbEndY - endSizeDivide, mThumbEndX + endSizeDivide, mThumbEndY + endSizeDivide);
            mEndThumbImage.draw(canvas);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mEndThumbColor);
            canvas.drawCircle(mThumbEndX, mThumbEndY, endSizeDivide2, mPaint);
        }

        //----------------------------Draw start thumb--------------------------------------------
        int startSizeDivide2 = getStartThumbSize() / 2;
        // The start thumb is drawn after the end thumb, so it covers the end thumb where they
        // overlap.
        Drawable startThumbImage = mStartThumbImage;
        if (startThumbImage != null) {
            int startSizeDivide = getStartThumbSize() / 2;
            startThumbImage.setBounds(mThumbStartX - startSizeDivide, mThumbStartY - startSizeDivide, mThumbStartX + startSizeDivide, mThumbStartY + startSizeDivide);
            mStartThumbImage.draw(canvas);
        } else {
            mPaint.setColor(mStartThumbColor);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(mThumbStartX, mThumbStartY, startSizeDivide2, mPaint);
        }

        //----------------------Draw times while the start thumb is active--------------------------------------------
        if (mIsStartThumbActive) {
            // The start label uses the stored user time while isUserStartTime is set, and
            // dial-derived text otherwise.
            if (isUserStartTime) {
                startTime = userStartTime;
            } else {
                startTime = hStr + ":" + mStr;
            }
            // Places the label to the right of the thumb, 1.5 half-sizes plus 5 px away, and
            // lowers it by a sixth of the gap above the circle.
            canvas.drawText(startTime, mThumbStartX + startSizeDivide2 + (startSizeDivide2 / 2) + 5,
                    mThumbStartY + ((highlightCenterPoint.y - mCircleRadius) / 6), paint);

            // The end label keeps its previous text unless a user-set end time exists.
            if (isUserEndTime) {
                endTime = userEndTime;
            }

            // Measures the end label's width so that it can end just left of the end thumb.
            Paint textPaint = new Paint();
            textPaint.setTextSize(scale);

            Rect textBounds = new Rect();
            textPaint.getTextBounds(endTime, 0, endTime.length(), textBounds);
            int textLen = textBounds.width();

            canvas.drawText(endTime, mThumbEndX - startSizeDivide2 - (startSizeDivide2 / 2) - textLen - 5,
                    mThumbEndY + ((highlightCenterPoint.y - mCircleRadius) / 6), paint);

            // Both strings are reported on every redraw while a thumb is active, not only when a
            // thumb moves.
            if (mListener != null) {
                mListener.onStartSliderTime(startTime);
                mListener.onEndSliderTime(endTime);
            }

        }
        //----------------------------Draw times while the end thumb is active--------------------------------------------


        if (mIsEndThumbActive) {
            // Mirror of the block above for the end thumb. Both blocks can run in one draw,
            // because setStartTime and setEndTime set their own active flag without clearing the
            // other.
            if (isUserEndTime) {
                endTime = userEndTime;
            } else {
                endTime = hStr + ":" + mStr;
            }

            Paint textPaint = new Paint();
            textPaint.setTextSize(scale);

            Rect textBounds = new Rect();
            textPaint.getTextBounds(endTime, 0, endTime.length(), textBounds);
            int textLen = textBounds.width();

            canvas.drawText(endTime, mThumbEndX - startSizeDivide2 - (startSizeDivide2 / 2) - textLen - 5,
                    mThumbEndY + ((highlightCenterPoint.y - mCircleRadius) / 6), paint);


            // The previous startTime is kept unless a stored user start time exists.
            if (isUserStartTime && userStartTime != null) {
                startTime = userStartTime;
            }

            canvas.drawText(startTime, mThumbStartX + startSizeDivide2 + (startSizeDivide2 / 2) + 5,
                    mThumbStartY + ((highlightCenterPoint.y - mCircleRadius) / 6), paint);


            if (mListener != null) {
                mListener.onStartSliderTime(startTime);
                mListener.onEndSliderTime(endTime);
            }


        }


    }

    /**
     * acos of the horizontal offset over the distance gives 0 to pi, and the sign comes from the y
     * test below. Example: a touch straight above the center gives cos 0, which is pi/2, twelve
     * o'clock. The listener receives the angle in Canvas degrees.
     */
    private void updateSliderState(int x, int y, Thumb thumb) {
        double sqrt = Math.sqrt(Math.pow(x - mCircleCenterX, 2) + Math.pow(y - mCircleCenterY, 2));
        double cos = (x - mCircleCenterX) / sqrt;
        double angle = Math.acos(cos);

        // Points below the center get a negative angle
        if (y > mCircleCenterY) {
            angle = -angle;
        }

        if (thumb == Thumb.START) {
            mAngle = angle;
        } else {
            mAngleEnd = angle;
        }


        if (mListener != null) {

            if (thumb == Thumb.START) {
                mListener.onStartSliderMoved(toDrawingAngle(angle));
            } else {
                mListener.onEndSliderMoved(toDrawingAngle(angle));
            }

        }
    }

    /**
     * Maps radians to Canvas degrees in [0, 360). Example: pi/2 gives 270 (top), -pi/2 gives 90,
     * and 0 gives 0.
     */
    private float toDrawingAngle(double angle) {
        double degrees = Math.toDegrees(angle);

        return (float) (angle > 0 ? 360 - degrees : -degrees);
    }

    private double fromDrawingAngle(double angle) {
        return -Math.toRadians(angle);
    }

    public void setOnSliderRangeMovedListener(OnSliderRangeMovedListener listener) {
        mListener = listener;
    }

    /**
     * ACTION_DOWN picks a thumb, ACTION_MOVE drags it, and ACTION_UP ends the drag. Every handled
     * event invalidates, so onDraw recomputes the labels.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewEnable) {
            // Makes the next onDraw take the minutes from the dial instead of keeping the preset
            // value.
            manualAdjust = true;
            float x = event.getX();
            float y = event.getY();

            // Coordinates relative to the view center, for atan2.
            final float xc = x - offset;
            final float yc = y - offset;
            // Stops a parent from taking the gesture. The request is undone when the touch misses
            // both thumbs.
            getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    int startX = (int) event.getX();
                    int startY = (int) event.getY();
                    // Touching the view makes both labels follow the dial instead of the stored
                    // user times.
                    isUserStartTime = false;
                    isUserEndTime = false;


                    // Uses the previous dial angle, so the slop values are the touch's distance
                    // from where the dial pointer was.
                    calculatePointerPosition(angle);
                    angle = (float) Math.atan2(yc, xc);
                    slopX = xc - dialX;
                    slopY = yc - dialY;


                    int startThumbSize = getStartThumbSize();
                    // Hit box is a square twice the thumb size on each side of the thumb center.
                    // Example: size 50 with the thumb at (200, 60) needs x in (150, 250) and y in
                    // (10, 110). The start thumb is tested first, so it wins where the boxes
                    // overlap.
                    boolean isSelectedStartThumb = (startX < mThumbStartX + startThumbSize)
                            && (startX > mThumbStartX - startThumbSize)
                            && (startY < mThumbStartY + startThumbSize)
                            && (startY > mThumbStartY - startThumbSize);


                    int endXY = getEndThumbSize();
                    boolean isSelectedEndThumb = (startX < mThumbEndX + endXY)
                            && (startX > mThumbEndX - endXY)
                            && (startY < mThumbEndY + endXY)
                            && (startY > mThumbEndY - endXY);


                    if (isSelectedStartThumb) {
                        mIsThumbSelected = true;
                        mIsStartThumbActive = true;
                        mIsEndThumbActive = false;
                        updateSliderState(startX, startY, Thumb.START);


                    } else if (isSelectedEndThumb) {
                        mIsThumbEndSelected = true;
                        mIsEndThumbActive = true;
                        mIsStartThumbActive = false;
                        updateSliderState(startX, startY, Thumb.END);

                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        // Returning false on ACTION_DOWN means this view gets no further events of
                        // the gesture.
                        return false;
                    }

                    if (mListener != null) {

                        if (mIsThumbSelected) {
                            mListener.onStartSliderEvent(ThumbEvent.THUMB_PRESSED);
                        }

                        if (mIsThumbEndSelected) {
                            mListener.onEndSliderEvent(ThumbEvent.THUMB_PRESSED);
                        }

                    }

                    break;

                case MotionEvent.ACTION_MOVE:

                    angle = (float) Math.atan2(yc, xc);

                    // getTime uses the hour and minutes from the last draw, since those are
                    // recomputed only in onDraw after invalidate.
                    if (this.timeListener != null) {
                        this.timeListener
                                .timeChanged(getTime());
                    }
                    getTime();

                    // Drags whichever thumb was grabbed on ACTION_DOWN. A move with no grabbed
                    // thumb gives the gesture back to the parent.
                    if (mIsThumbSelected) {
                        updateSliderState((int) event.getX(), (int) event.getY(), Thumb.START);
                    } else if (mIsThumbEndSelected) {
                        updateSliderState((int) event.getX(), (int) event.getY(), Thumb.END);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    if (mListener != null) {

                        if (mIsThumbSelected) {
                            mListener.onStartSliderEvent(ThumbEvent.THUMB_RELEASED);
                        }

                        if (mIsThumbEndSelected) {
                            mListener.onEndSliderEvent(ThumbEvent.THUMB_RELEASED);
                        }

                    }
                    // The selection flags are cleared but the active flags are not, so the labels
                    // stay drawn after release.
                    mIsThumbSelected = false;
                    mIsThumbEndSelected = false;

                    break;

            }

            invalidate();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Takes effect on the next draw or initTime. It does not invalidate.
     */
    public void setHourFormat(boolean hourFormat) {
        this.hourFormat = hourFormat;
    }


    public String getAmPM() {
        return amPmStr;
    }

    /**
     * Converts the displayed hour to HOUR_OF_DAY. In 12-hour mode, 12 AM becomes 0 and PM hours
     * below 12 gain 12, so 3 PM becomes 15 and 12 PM stays 12. The date, seconds and milliseconds
     * come from the current clock.
     */
    public Date getTime() {
        Calendar calendar = Calendar.getInstance();

        int hour = this.hour;
        if (hourFormat) {
            // In 24-hour mode the hour is already HOUR_OF_DAY.
        } else if (amPm) {
            if (hour == 12) {
                hour = 0;
            }
        } else if (hour < 12) {
            hour = hour + 12;
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);

        return calendar.getTime();
    }

    public void setTimeChangedListener(TimeChangedListener listener) {
        this.timeListener = listener;
    }


    /**
     * Times arrive as the label strings, angles in Canvas degrees, and press or release events per
     * thumb.
     */
    public interface OnSliderRangeMovedListener {
        void onStartSliderTime(String time);

        void onEndSliderTime(String time);

        void onStartSliderMoved(double angle);

        void onEndSliderMoved(double angle);

        void onStartSliderEvent(ThumbEvent event);

        void onEndSliderEvent(ThumbEvent event);
    }

    /**
     * Accepts hours 0 to 24. AM/PM is aligned first: AM with an hour of 12 or more, other than 24,
     * flips to PM, and PM with an hour below 12, or 24, flips to AM. Example: 15 while AM becomes
     * PM.
     */
    public void setStartTime(int hour, int min) {
        if (!isTimeValid(hour, min, true)) {
            throw new IllegalStateException(getResources().getString(R.string.outOfRangeExceptionMessage));
        }
        if (amPm && hour > (A_DAY_AS_HOURS / 2 - 1) && hour != A_DAY_AS_HOURS) {
            amPm = !amPm;
        } else if (!amPm && (hour < (A_DAY_AS_HOURS / 2) || hour == A_DAY_AS_HOURS)) {
            amPm = !amPm;
        }
        mIsStartThumbActive = true;
        isUserStartTime = true;
        isUserEndTime = false;
        initTime(hour, min, mIsStartThumbActive);
        invalidate();
    }

    public void setEndTime(int hour, int min) {
        if (!isTimeValid(hour, min, true)) {
            throw new IllegalStateException(getResources().getString(R.string.outOfRangeExceptionMessage));
        }
        if (amPm && hour > (A_DAY_AS_HOURS / 2 - 1) && hour != A_DAY_AS_HOURS) {
            amPm = !amPm;
        } else if (!amPm && (hour < (A_DAY_AS_HOURS / 2) || hour == A_DAY_AS_HOURS)) {
            amPm = !amPm;
        }
        mIsEndThumbActive = true;
        isUserEndTime = true;
        isUserStartTime = false;
        initTime(hour, min, false);
        invalidate();
    }

    /**
     * Switches the view to 12-hour mode and takes AM/PM as given, instead of deriving it from the
     * hour.
     */
    public void setStartTime(int hour, int min, boolean amPm) {
        if (!isTimeValid(hour, min, false)) {
            throw new IllegalStateException(getResources().getString(R.string.outOfRangeExceptionMessage2));
        }
        setHourFormat(false);
        this.amPm = amPm;

        mIsStartThumbActive = true;
        isUserStartTime = true;
        isUserEndTime = false;
        initTime(hour, min, mIsStartThumbActive);
        invalidate();
    }

    public void setEndTime(int hour, int min, boolean amPm) {
        if (!isTimeValid(hour, min, false)) {
            throw new IllegalStateException(getResources().getString(R.string.outOfRangeExceptionMessage2));
        }
        setHourFormat(false);
        this.amPm = amPm;

        mIsEndThumbActive = true;
        isUserEndTime = true;
        isUserStartTime = false;
        initTime(hour, min, false);
        invalidate();
    }

    /**
     * Calendar.HOUR runs 0 to 11, so noon and midnight arrive as 0, which initTime shows as 12 in
     * 12-hour mode.
     */
    public void setStartTime(Calendar calendar) {
        boolean amPm = calendar.get(Calendar.AM_PM) == Calendar.AM ? AM : PM;
        setStartTime(calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), amPm);
    }

    // Positions the start thumb (or the end thumb when the flag is false) on the given time
    private void initTime(int hour, int minutes, boolean isStartThumb) {
        this.hour = hour;
        this.minutes = minutes;

        firstRun = true;

        if (minutes < 10) {
            mStr = "0" + minutes;
        } else {
            mStr = "" + minutes;
        }

        if (hourFormat) {
            amPmStr = "";
            // 15 degrees per hour plus a quarter degree per minute. Integer division drops
            // leftover minutes. Example: 6:30 gives 90 + 7 = 97.
            degrees = (hour % 24) * 15 + ((minutes % 60) / 4);
        } else {

            // Changes only the local hour, which is used for the label and the degree count.
            if (hour == 0) hour = 12;

            if ((hour == 12) && (previousHour == 11) || (hour == 11) && (previousHour == 12)) {
                amPm = !amPm;
            }
            amPmStr = amPm ? "AM" : "PM";
            // 30 degrees per hour plus half a degree per minute. Example: 2:30 gives 60 + 15 = 75.
            degrees = (hour % 12) * 30 + ((minutes % 60) / 2);
        }

        double radiansAngles = Math.toRadians(degrees);
        // Turns clockwise-from-twelve degrees back into the atan2 convention and also sets the
        // dial angle, so onDraw derives the same hour. Example: 97 degrees gives 1.693 - 1.571 =
        // 0.122 rad.
        previousAngle = radiansAngles - Math.PI / 2;

        angle = previousAngle;

        // Negating flips the screen-clockwise angle into the counterclockwise thumb convention.
        // The thumb for 0.122 rad lands just below three o'clock.
        if (isStartThumb) {
            mAngle = -angle;
        } else {
            mAngleEnd = -angle;
        }

        // Builds the stored label text "HH:MM" for whichever side is flagged as user-set.
        if (isUserStartTime) {
            String tempStartStr;
            if (hour < 10) {
                tempStartStr = "0" + hour;
            } else {
                tempStartStr = "" + hour;
            }

            String tempStartStrMinutes;

            if (minutes < 10) {
                tempStartStrMinutes = "0" + minutes;
            } else {
                tempStartStrMinutes = "" + minutes;
            }
            userStartTime = tempStartStr + ":" + tempStartStrMinutes;
        }

        if (isUserEndTime) {
            String tempEndHour;
            if (hour < 10) {
                tempEndHour = "0" + hour;
            } else {
                tempEndHour = "" + hour;
            }

            String tempMinutes;
            if (minutes < 10) {
                tempMinutes = "0" + minutes;
            } else {
                tempMinutes = "" + minutes;
            }
            userEndTime = tempEndHour + ":" + tempMinutes;
            // After an end time is set, the start label goes back to showing the stored
            // userStartTime.
            isUserStartTime = true;
        }


        firstRun = false;
    }

    /**
     * Forces a square of the smaller spec size, whatever the spec mode. Example: 400 gives offset
     * 200 and radius 200 - 20 * 2 = 160.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int widthDimension = View.MeasureSpec.getSize(widthMeasureSpec);
        final int heightDimension = View.MeasureSpec.getSize(heightMeasureSpec);

        min = Math.min(widthDimension, heightDimension);
        final int dimension = (int) min;
        setMeasuredDimension(dimension, dimension);
        offset = min * 0.5f;
        radius = min / 2 - min / 20 * 2;
    }

    /**
     * Dial pointer point relative to the view center, at the radius from onMeasure.
     */
    private void calculatePointerPosition(final double currentAngle) {
        dialX = (float) (radius * Math.cos(currentAngle));
        dialY = (float) (radius * Math.sin(currentAngle));
    }

    /**
     * Both bounds are inclusive: hours 0 to 24 or 0 to 12, and minutes 0 to 60.
     */
    private boolean isTimeValid(int h1, int m1, boolean isTwentyFourHour) {
        if (isTwentyFourHour) {
            if (h1 < 0 || h1 > 24 || m1 < 0 || m1 > 60) {
                return false;
            }
        } else {
            if (h1 < 0 || h1 > 12 || m1 < 0 || m1 > 60) {
                return false;
            }
        }
        return true;
    }

}
