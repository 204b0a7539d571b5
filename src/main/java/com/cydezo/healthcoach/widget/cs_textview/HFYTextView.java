/*
 * Text view that reads a text size, a text and an asterisk flag from layout attributes during
 * construction, and keeps the text without the asterisk in value for getValue. The one-argument
 * constructor delegates to the two-argument one, so init runs once per instance, and any exception
 * inside init is swallowed.
 */
package com.cydezo.healthcoach.widget.cs_textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.gardedex.connect.HealthForYou.R;

/**
 * TextView
 * Takes text, text size and an optional asterisk from attributes
 */
public class HFYTextView extends AppCompatTextView
{
	private Context context				= null;
	private String idForText			= null;
    private String value                = null;
	public HFYTextView(Context context) {
		this(context, null);
	}

	public HFYTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, -1);
	}

	public HFYTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	public static void setTextColor(int color,HFYTextView... textViews) {
		for(HFYTextView textView:textViews){
			textView.setTextColor(color);
		}
	}
	/**
	 * Initializing the values here
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public void init(Context context, AttributeSet attrs, int defStyle)
	{
		this.context	= context;

		try
		{
			final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFontView);
			if (typedArray != null)
			{
				// -1 marks an unset size, so the size from the theme stays; a size that is set is
				// applied in pixels.
				final int fontSize	= typedArray.getDimensionPixelSize(3, -1);
				if (fontSize != -1)
				{
					setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				}

				final String text = typedArray.getString(9);
				if (text != null)
				{
					setText(text);
				}
                // Captured before the asterisk is added: for the text "Weight" with the flag set,
                // the view shows "Weight" with a superscript asterisk, while getValue returns
                // "Weight".
                value = getText().toString();

				boolean isTextHasAsterisk	= typedArray.getBoolean(8, false);
				if(isTextHasAsterisk)
				{
                    setText(TextUtils.concat(value, Html.fromHtml("<sup>*</sup>")));
				}

				typedArray.recycle();
			}
			else
			{
				value = getText().toString();
			}
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Sets the tag for text
	 * @param idForText
	 */
	public void setIdForText(String idForText)
	{
		this.idForText	= idForText;
	}

	/**
	 * Returns the tag for text
	 * @return
	 */
	public String getIdForText()
	{
		return idForText;
	}

    public String getValue() {
        // Falls back to the displayed text when init failed before value was set.
        return value == null ? getText().toString() : value;
    }
}
