package com.cydezo.healthcoach.widget.cs_textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class HFTextviewRobotoBold extends HFYTextView {

	public HFTextviewRobotoBold(Context context) {
		super(context);
		init();
	}

	public HFTextviewRobotoBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HFTextviewRobotoBold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs after HFYTextView's init and sets the Roboto Bold font from the assets. A load failure
	 * only prints the trace and leaves the current typeface.
	 */
	private void init() {
		try {
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
			setTypeface(tf);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
