/*
 * Draws an arc of a circle that grows by a fixed angle step on each frame until it reaches an end
 * angle, in either rotation direction. The sizes, angles, step and color come from XML attributes,
 * with resource defaults. initialize builds the paint, the two ovals and a 181-degree indicator
 * path from those fields, so it must run again, through refreshView, after any of them change.
 * onDraw advances mSweepAngle, draws the capped arc and calls invalidate until the sweep passes
 * the end angle, which makes the view redraw itself frame by frame.
 */
package com.cydezo.healthcoach.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;

public class ArcView extends View {
	//Define Attribute Variables
    private Paint mFillCirclePaint						= null;
    private Path mIndicatorPath							= null;
    private PathMeasure mIndicatorPathMeasure 			= null;
    private RectF mDefaultCircleOval 					= null;
    private RectF mIndicatorCircleOval 					= null;
    /**
     * Signed sweep reached so far, changed by mSweepAngleIncrement on each frame: it grows while
     * clockwise and falls below zero while anti-clockwise.
     */
    private float mSweepAngle							= 0.0f;
    private float mTopLeftPadding 						= 20.0f;
    private Direction direction 						= Direction.ANTI_CLOCKWISE;
    
    //Variables to be set through the XML
    private float mStartAngle							= 70.0f;
    /**
     * Largest absolute sweep that is drawn; at 0 or below, onDraw draws nothing.
     */
    private float mEndAngle								= 0.0f;
    private float mStrokeWidth 							= 30.0f;
    private int mPrimaryColor 							= Color.GREEN;    
    private float mDefaultCircleRadius 					= 150.0f;
	private float mSweepAngleIncrement					= 2.0f;
	private float[] pos									= null; //current point
	private float[] tan									= null; //tangent at current point
	private float distance;
	/**
	 * Point worked out in initialize from the start of the indicator path, its tangent and
	 * Constants.multiplicationFactor; onDraw sets mRectFforArc from it, with sides of
	 * mStrokeWidth.
	 */
	private float[] arcViewAttrs;
	private RectF mRectFforArc                          = null;

	//Enum for internal representation
	public enum Direction {
		CLOCKWISE(0),
		ANTI_CLOCKWISE (1);
		
		/**
		 * Numeric code returned by getDirection; the XML attribute is matched against the
		 * constant's name, not against this number.
		 */
		private int direction;
		
		Direction(int direction) {
			this.direction = direction;
		}
		
		public int getDirection() {
			return this.direction;
		}
	}
	
	public ArcView(Context context) {
		super(context);
		initialize();
	}

    public ArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources resources = getResources();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcView, defStyle, 0);

        // Raw indices into R.styleable.ArcView
        mStrokeWidth = typedArray.getDimension(8,
                        resources.getDimension(com.obbetia.connect.healthmanager.data.R.dimen.default_arc_stroke_width));

        mDefaultCircleRadius = typedArray.getDimension(5,
                        resources.getDimension(com.obbetia.connect.healthmanager.data.R.dimen.default_arc_radius));

        mStartAngle = typedArray.getInteger(7,
                        resources.getInteger(com.obbetia.connect.healthmanager.data.R.integer.default_start_angle));

        mEndAngle = typedArray.getInteger(2,
                        resources.getInteger(com.obbetia.connect.healthmanager.data.R.integer.default_end_angle));

        mSweepAngleIncrement = typedArray.getInteger(9,
                        resources.getInteger(com.obbetia.connect.healthmanager.data.R.integer.default_sweep_angle_increment));

        mPrimaryColor = typedArray.getColor(4,
                        resources.getColor(com.obbetia.connect.healthmanager.data.R.color.default_arc_primary_color));

        String directionXml = typedArray.getString(1);

        // Only the exact text ANTI_CLOCKWISE, the enum name, selects anti-clockwise; null or any
        // other text, including other letter case, gives CLOCKWISE.
        if(directionXml != null && directionXml.equals(Direction.ANTI_CLOCKWISE.toString()))
        {
        	direction = Direction.ANTI_CLOCKWISE;
        }
        else
        {
        	direction = Direction.CLOCKWISE;
        }
        
        // Recycled only after every attribute has been read, since the array must not be used
        // after this.
        typedArray.recycle();
        
        initialize();
    }

    /**
     * Builds every drawing object from the current fields. Example with padding 20, radius 150 and
     * stroke 30: padding becomes 30, the drawn oval is (30, 30, 300, 300), and the indicator oval,
     * inset by the stroke, is (60, 60, 270, 270).
     */
    private void initialize() {
		//Create fillCirclePaint
	    mFillCirclePaint = new Paint();
	    mFillCirclePaint.setAntiAlias(true);
	    mFillCirclePaint.setDither(true);
	    mFillCirclePaint.setStyle(Paint.Style.STROKE);
	    mFillCirclePaint.setStrokeWidth(mStrokeWidth);
	    mFillCirclePaint.setColor(mPrimaryColor);
	    
	    float padding = mTopLeftPadding + 10;
		mDefaultCircleOval = new RectF(padding, padding, 2 * mDefaultCircleRadius, 2 * mDefaultCircleRadius);
		mRectFforArc = new RectF();

	    //Sets the initial indicator circle bounds
		mIndicatorCircleOval = new RectF(padding + mStrokeWidth,
						                padding + mStrokeWidth,
						                2 * mDefaultCircleRadius - mStrokeWidth,
				                        2 * mDefaultCircleRadius - mStrokeWidth);
		
		mIndicatorPath = new Path();
		
		if(direction == Direction.CLOCKWISE)
		{
			mIndicatorPath.addArc(mIndicatorCircleOval, mStartAngle, 181.0f);
		}
		else if(direction == Direction.ANTI_CLOCKWISE)
		{
			mIndicatorPath.addArc(mIndicatorCircleOval, mStartAngle, -181.0f);
		}

		mIndicatorPathMeasure = new PathMeasure(mIndicatorPath, false);
		//Start at the beginning of the path
		distance = 0;

		pos = new float[2];
		tan = new float[2];

		mIndicatorPathMeasure.getPosTan(0.0f, pos, tan);

		arcViewAttrs = new float[2];
		arcViewAttrs[0] = (float) (pos[0] + tan[0] - Constants.multiplicationFactor * 0.25);
		arcViewAttrs[1] = (float) (pos[1] + tan[1] + (mDefaultCircleRadius / 20.0f) + Constants.multiplicationFactor * 0.75);
	}
	
	/**
	 * Each call moves the sweep one step before drawing. Example clockwise with step 2 and end
	 * angle 180: the 90th frame draws 180 and still invalidates; the 91st reaches 182, draws the
	 * capped 180 and requests no more frames. Anti-clockwise, the same frame gives -182, capped to
	 * -180.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(direction == Direction.CLOCKWISE)
		{
			mSweepAngle += mSweepAngleIncrement;
		}
		else if(direction == Direction.ANTI_CLOCKWISE)
		{
			mSweepAngle -= mSweepAngleIncrement;
		}

	    if(mEndAngle > 0)
	    {
		    float sweepAngle = 0;
		    // Values past the end angle in either direction are capped at it, keeping their
		    // sign.
		    if(Math.abs(mSweepAngle) > mEndAngle)
		    {
		    	sweepAngle = Math.signum(mSweepAngle) * mEndAngle;
		    }
		    else
		    {
		    	sweepAngle = mSweepAngle;
		    }
		    
		    canvas.drawArc(mDefaultCircleOval, mStartAngle, sweepAngle, false, mFillCirclePaint);

			mRectFforArc.set(arcViewAttrs[0], arcViewAttrs[1], arcViewAttrs[0] + mStrokeWidth, arcViewAttrs[1] + mStrokeWidth); // indicator circle
	    }
		
		// This repeated invalidate drives the animation; later redraws still move mSweepAngle, but
		// the cap above keeps the drawn arc at mEndAngle.
		if(Math.abs(mSweepAngle) <= mEndAngle)
		{
			invalidate();
		}
	}

	public float getmSweepAngle() {
		return mSweepAngle;
	}

	/**
	 * onDraw adds or subtracts one step before drawing, so the first sweep drawn is this value
	 * moved by mSweepAngleIncrement.
	 */
	public void setmSweepAngle(float mSweepAngle) {
		this.mSweepAngle = mSweepAngle;
	}

	public float getmStartAngle() {
		return mStartAngle;
	}

	/**
	 * These setters only store values. onDraw reads the start and end angles directly, but the
	 * paint, ovals and indicator path are rebuilt from stroke width, color, radius, direction and
	 * start angle only when refreshView calls initialize.
	 */
	public void setmStartAngle(float mStartAngle) {
		this.mStartAngle = mStartAngle;
	}

	public float getmEndAngle() {
		return mEndAngle;
	}

	public void setmEndAngle(float mEndAngle) {
		this.mEndAngle = mEndAngle;
	}

	public float getmStrokeWidth() {
		return mStrokeWidth;
	}

	public void setmStrokeWidth(float mStrokeWidth) {
		this.mStrokeWidth = mStrokeWidth;
	}

	public int getmPrimaryColor() {
		return mPrimaryColor;
	}

	public void setmPrimaryColor(int mPrimaryColor) {
		this.mPrimaryColor = mPrimaryColor;
	}

	public float getmDefaultCircleRadius() {
		return mDefaultCircleRadius;
	}

	public void setmDefaultCircleRadius(float mDefaultCircleRadius) {
		this.mDefaultCircleRadius = mDefaultCircleRadius;
	}
	
	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public Direction getDirection() {
		return this.direction;
	}

	/**
	 * Restarts from zero with every drawing object rebuilt from the current values, then schedules
	 * a redraw so onDraw begins stepping again.
	 */
	public void refreshView() {
		
		mSweepAngle = 0.0f;
		initialize();
		invalidate();
	}
}
