package com.cydezo.healthcoach.widget.cs_edittext;

import android.content.Context;
import android.util.AttributeSet;

public class HFEditTextRobotoMedium extends HFYEditText {

	public HFEditTextRobotoMedium(Context context) {
		super(context);
		init();
	}
	public HFEditTextRobotoMedium(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public HFEditTextRobotoMedium(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs after HFYEditText's init and sets the Roboto Medium font from the assets.
	 */
	private void init() {
		setTypeFace("fonts/Roboto-Medium.ttf");
	}
}
