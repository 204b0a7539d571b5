package com.cydezo.healthcoach.widget.cs_edittext;

import android.content.Context;
import android.util.AttributeSet;

public class HFEditTextRobotoRegular extends HFYEditText {

	public HFEditTextRobotoRegular(Context context) {
		super(context);
		init();
	}
	public HFEditTextRobotoRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public HFEditTextRobotoRegular(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs after HFYEditText's init and sets the Roboto Regular font from the assets.
	 */
	private void init() {
		setTypeFace("fonts/Roboto-Regular.ttf");
	}
}
