/*
 * A text view that keeps its parent's attribute handling and then replaces the font with the
 * Medium font asset under fonts/.
 */
package com.cydezo.healthcoach.widget.cs_textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class HFTextviewRobotoSemiBold extends HFYTextView {

	public HFTextviewRobotoSemiBold(Context context) {
		super(context);
		init();
	}

	public HFTextviewRobotoSemiBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HFTextviewRobotoSemiBold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		try {
			// Uses getContext because the parent keeps its context field private; a missing asset
			// only prints the stack trace and leaves the current font.
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf");
			setTypeface(tf);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
