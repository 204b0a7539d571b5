package com.cydezo.healthcoach.widget.cs_button;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.cydezo.healthcoach.widget.FontCache;

/**
 * Button with the Roboto Regular font from the assets.
 */
public class HFButtonRobotoRegular extends AppCompatButton {

	public HFButtonRobotoRegular(Context context) {
		super(context);
		init(context);
	}

	public HFButtonRobotoRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HFButtonRobotoRegular(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The font is loaded once per process (FontCache). If it cannot be loaded the button keeps its
	 * current typeface.
	 */
	private void init(Context context) {
		Typeface tf = FontCache.getTypeface("fonts/Roboto-Regular.ttf", context);
		if (tf != null) {
			setTypeface(tf);
		}
	}
}
