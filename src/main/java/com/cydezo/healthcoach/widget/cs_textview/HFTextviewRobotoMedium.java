package com.cydezo.healthcoach.widget.cs_textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class HFTextviewRobotoMedium extends HFYTextView {

	public HFTextviewRobotoMedium(Context context) {
		super(context);
		init();
	}

	public HFTextviewRobotoMedium(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HFTextviewRobotoMedium(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs after HFYTextView's init and sets the Roboto Medium font from the assets. A load failure
	 * only prints the trace and leaves the current typeface.
	 */
	private void init() {
		try {
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf");
			setTypeface(tf);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
