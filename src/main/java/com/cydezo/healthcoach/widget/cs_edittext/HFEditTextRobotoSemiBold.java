/*
 * An edit text that keeps every behaviour of its parent and then replaces the parent's default
 * font with the Medium font asset under fonts/.
 */
package com.cydezo.healthcoach.widget.cs_edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.dalnenor.bleapi.R;

public class HFEditTextRobotoSemiBold extends HFYEditText {

	public HFEditTextRobotoSemiBold(Context context) {
		super(context);
		init(context, null, R.attr.editTextStyle);
	}
	public HFEditTextRobotoSemiBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, R.attr.editTextStyle);
	}
	public HFEditTextRobotoSemiBold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Runs after the parent constructor has stored the context that setTypeFace needs and
		// applied its own font, so this font wins; if the asset is missing, the parent's font
		// stays.
		setTypeFace("fonts/Roboto-Medium.ttf");
	}
}
