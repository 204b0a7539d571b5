/*
 * Base edit text that sets a default font from assets, reads three boolean layout attributes, and
 * blocks text selection and clipboard actions. Construction runs init, which first stores the
 * context that setTypeFace needs, then applies the font, then may add a character filter to the
 * field's existing input filters. The filter rejects a whole insertion that holds emoji-type or
 * symbol characters, and whitespace as well when asked to. getSelectionStart uses the clipboard
 * flag read in init to hide the selection from paste, copy and cut checks.
 */
package com.cydezo.healthcoach.widget.cs_edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import java.util.Arrays;

import androidx.appcompat.widget.AppCompatEditText;

import com.dalnenor.bleapi.R;

public class HFYEditText extends AppCompatEditText {

	private final String typefaceTtfFilePath = "fonts/Roboto-Regular.ttf";
	private Context context = null;
	private boolean shouldDisableSpace = false;
	private boolean isDisableCutCopyPaste = false;

	protected HFYEditText(Context context) {
		super(context);
		init(context, null, R.attr.editTextStyle);
	}
	protected HFYEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, R.attr.editTextStyle);
	}

	protected HFYEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	/**
	 * A load failure is swallowed and the current font stays in place.
	 */
	protected void setTypeFace(String filePath)	{
		try			{
			Typeface tf = Typeface.createFromAsset(context.getAssets(), filePath);
			setTypeface(tf);
		}catch(Exception e)	{
		}
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		this.context = context;
		setTypeFace(typefaceTtfFilePath);
		if(attrs != null) {
			// The indexes below are positions in this styleable: 0 turns on clipboard blocking, 1
			// installs the character filter, and 2 makes that filter refuse whitespace too.
			TypedArray customFontViewTypedArray = this.context.obtainStyledAttributes(attrs, com.gardedex.connect.HealthForYou.R.styleable.CustomFontView);
			isDisableCutCopyPaste = customFontViewTypedArray.getBoolean(0, false); //false for default
			if(customFontViewTypedArray != null){
				if (!TextUtils.isEmpty(customFontViewTypedArray.getString(2)))
					this.shouldDisableSpace = customFontViewTypedArray.getBoolean(2, false);

				// Index 2 is read before this point so that the filter built here captures the
				// final space setting.
				if (!TextUtils.isEmpty(customFontViewTypedArray.getString(1))) {
					boolean isSpecialCharactersAllowed = customFontViewTypedArray.getBoolean(1, false);
					if (isSpecialCharactersAllowed) {
						InputFilter[] filtersArray = getFilters();
						if (filtersArray == null || (filtersArray != null && filtersArray.length == 0)) {
							filtersArray = new InputFilter[1];
							filtersArray[0] = getCharSequenceInputFilter(shouldDisableSpace);
						} else { // existing filters are present
							// Existing filters, such as a length limit, are kept: with one filter
							// present the array grows to two and the new filter goes last.
							filtersArray = Arrays.copyOf(filtersArray, filtersArray.length + 1);
							filtersArray[filtersArray.length - 1] = getCharSequenceInputFilter(shouldDisableSpace);
						}
						setFilters(filtersArray);
					}
				}
				customFontViewTypedArray.recycle();
			}
		}

		// Installed on every instance, not only when the flag is set; returning false from
		// onCreateActionMode stops the selection action mode from starting.
		setCustomSelectionActionModeCallback(
				new AbsListView.MultiChoiceModeListener() {
					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						return false; // hide copy paste options
					}
					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						return false;
					}
					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }

					@Override
					public void onDestroyActionMode(ActionMode mode) {

					}

					@Override
					public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

					}
				});

		setLongClickable(false); // disable long click, to disable text selection on editing edit text
	}

	private InputFilter getCharSequenceInputFilter(final boolean shouldDisableSpace) {
		InputFilter charSequenceFilter = new InputFilter() {
			public CharSequence filter(CharSequence source, int startVal, int finishVal,
									   Spanned dest, int dstart, int dend) {

				// A single bad character rejects the whole inserted chunk, because returning ""
				// drops it; for example, pasting "ab c" with spaces disabled inserts nothing,
				// while null keeps the input as typed.
				for (int index = startVal; index < finishVal; index++) {
					if (shouldDisableSpace) {
						if (Character.getType(source.charAt(index)) == Character.SURROGATE || // This includes Emoji
								Character.getType(source.charAt(index)) == Character.OTHER_SYMBOL || Character.isWhitespace(source.charAt(index))) { // This includes some of the special chars
							return "";
						}
					}else{
						if (Character.getType(source.charAt(index)) == Character.SURROGATE || // This includes Emoji
								Character.getType(source.charAt(index)) == Character.OTHER_SYMBOL) { // This includes some of the special chars
							return "";
						}
					}
				}
				return null;
			}
		};
		return charSequenceFilter;
	}

	@Override
	public int getSelectionStart(){
		// disable copy-paste
		if(isDisableCutCopyPaste){
			// Callers named canPaste, canCopy or canCut anywhere on the current stack get -1 and
			// so see no selection; every other caller gets the real start.
			final StackTraceElement[] stack =  Thread.currentThread().getStackTrace();
			for (StackTraceElement ste : stack) {
				if(ste.getMethodName().equals("canPaste") ||
						ste.getMethodName().equals("canCopy") ||
						ste.getMethodName().equals("canCut")) {
					return -1;
				}
			}
		}
	 return super.getSelectionStart();
	}
}
