/*
 * Shows a dialog, which cannot be cancelled, that collects a PIN through four masked numeric
 * fields of one digit each. TextListener moves focus forward as each digit is typed, and
 * KeyListener moves it back when delete is pressed in an empty field. Filling the fourth field
 * joins the digits into firstPin or secondPin and clears the fields. When confirmation is needed
 * and the dialog is not resuming, the PIN is asked for twice: onOkClicked reports it to the
 * PinDialogListener if both entries match, or an empty string if they differ. Otherwise the single
 * entry is reported directly.
 */
package com.cydezo.healthcoach.controls;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.data.R;

public class PinDialog extends Dialog {
	
	//Status
	private boolean isFirstTime				= true;
	/**
	 * When true, the PIN is taken only once, even if isConfirmationNeeded is set.
	 */
	private boolean isResume				= false;
	private boolean isConfirmationNeeded;
	
	//Variables
	private String firstPin					= "";
	/**
	 * Second entry in confirmation mode; it stays empty otherwise, so it never equals a non-empty
	 * firstPin in single-entry mode.
	 */
	private String secondPin				= "";
	private EditText pinFirst               = null;
	private EditText pinSecond              = null;
	private EditText pinThird               = null;
	private EditText pinFourth              = null;
	
	//UI Elements
	private Button btnCancel                = null;
	private TextView tvPasscode             = null;
	
	//Callback
	private PinDialogListener listner		= null;

    public PinDialog(Context context, PinDialogListener listner, boolean isResume, boolean isConfirmationNeeded) {
        super(context, R.style.CustomDialog);
        
        this.isResume = isResume;
        this.isConfirmationNeeded = isConfirmationNeeded;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.gardedex.connect.HealthForYou.R.layout.code_lock_dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        this.listner = listner;
        
        btnCancel = (Button)findViewById(com.gardedex.connect.HealthForYou.R.id.btnCancel);
        tvPasscode = (TextView)findViewById(com.gardedex.connect.HealthForYou.R.id.tvPasscode);
        tvPasscode.setText(com.obbetia.connect.healthmanager.core.R.string.SecurityPIN_Lbl_Title);
        
        // One LengthFilter, shared by all four fields, caps each field at one character, so every
        // field holds at most one digit.
        InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(1);

		pinFirst = (EditText) findViewById(com.gardedex.connect.HealthForYou.R.id.etPinFirst);
	    pinFirst.setSingleLine(true);
	    pinFirst.setFilters(filterArray);
	    pinFirst.setTextSize(30);
	    pinFirst.setGravity(Gravity.CENTER);
	    pinFirst.setInputType(InputType.TYPE_CLASS_NUMBER);
	    pinFirst.setTransformationMethod(PasswordTransformationMethod.getInstance());
	    pinFirst.addTextChangedListener(new TextListener(pinFirst));
	    // The first field gets no BackSpaceListener, so delete there always falls through to the
	    // default EditText handling.
	    pinFirst.setOnKeyListener(new KeyListener());

	    pinSecond = (EditText) findViewById(com.gardedex.connect.HealthForYou.R.id.etPinSecond);
	    pinSecond.setSingleLine(true);
	    pinSecond.setFilters(filterArray);
	    pinSecond.setTextSize(30);
	    pinSecond.setGravity(Gravity.CENTER);
	    pinSecond.setInputType(InputType.TYPE_CLASS_NUMBER);
	    pinSecond.setTransformationMethod(PasswordTransformationMethod.getInstance());
	    pinSecond.addTextChangedListener(new TextListener(pinSecond));
	    
	    KeyListener keyListenerSecond = new KeyListener();
	    // Each backspace listener only moves focus one field back; the digit in that field stays
	    // until delete is pressed there.
	    keyListenerSecond.setBackSpaceListener(new BackSpaceListener() {
			
			@Override
			public void onBackSpace(View view) {
				pinFirst.requestFocus();
			}
		});
	    
	    pinSecond.setOnKeyListener(keyListenerSecond);

	    pinThird = (EditText) findViewById(com.gardedex.connect.HealthForYou.R.id.etPinThird);
	    pinThird.setSingleLine(true);
	    pinThird.setFilters(filterArray);
	    pinThird.setTextSize(30);
	    pinThird.setGravity(Gravity.CENTER);
	    pinThird.setInputType(InputType.TYPE_CLASS_NUMBER);
	    pinThird.setTransformationMethod(PasswordTransformationMethod.getInstance());
	    pinThird.addTextChangedListener(new TextListener(pinThird));
	    
	    KeyListener keyListenerThird = new KeyListener();
	    keyListenerThird.setBackSpaceListener(new BackSpaceListener() {
			
			@Override
			public void onBackSpace(View view) {
				pinSecond.requestFocus();
			}
		});
	    
	    pinThird.setOnKeyListener(keyListenerThird);

	    pinFourth = (EditText) findViewById(com.gardedex.connect.HealthForYou.R.id.etPinFourth);
	    pinFourth.setSingleLine(true);
	    pinFourth.setFilters(filterArray);
	    pinFourth.setTextSize(30);
	    pinFourth.setGravity(Gravity.CENTER);
	    pinFourth.setInputType(InputType.TYPE_CLASS_NUMBER);
	    pinFourth.setTransformationMethod(PasswordTransformationMethod.getInstance());
	    pinFourth.addTextChangedListener(new TextListener(pinFourth));
	    
	    KeyListener keyListenerFourth = new KeyListener();
	    keyListenerFourth.setBackSpaceListener(new BackSpaceListener() {
			
			@Override
			public void onBackSpace(View view) {
				pinThird.requestFocus();
			}
		});
	    
	    pinFourth.setOnKeyListener(keyListenerFourth);
	    
	    //Prevent the dialog from being cancelled
	    setCancelable(false);
	    
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.dimAmount = 1.0f;
        this.getWindow().setAttributes(wmlp);
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both stored entries are cleared before the listener is told; the dialog is not
				// dismissed here.
				firstPin = "";
				secondPin = "";
				listner.onCancel(PinDialog.this);
			}
		});
    }
    
    /**
     * Example in confirmation mode: a first entry of 1234 and a second of 1234 reports 1234, while
     * 1234 then 1243 reports an empty string. In single-entry mode secondPin is empty, so a
     * non-empty firstPin is reported as typed. An empty firstPin, as after the cancel button
     * cleared it, reports nothing.
     */
    private void onOkClicked() {
    	if(firstPin.equals(""))
		{
			return;
		}
		if(firstPin.equals(secondPin))
		{
			listner.onOk(PinDialog.this, firstPin);
		}
		else
		{
			if(!isResume && isConfirmationNeeded)
			{
				listner.onOk(PinDialog.this, "");
			}
			else
			{
				listner.onOk(PinDialog.this, firstPin);
			}
		}
	}
    
    public class KeyListener implements View.OnKeyListener {
    	private BackSpaceListener backSpaceListener = null;
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Consumes the event only on key-down of delete, in an empty field that has a
			// BackSpaceListener. Any other key, the key-up, or a field that still holds a digit
			// returns false, so the EditText handles it normally.
			EditText editText = (EditText)v;
			String value = editText.getText().toString();
			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if(keyCode == KeyEvent.KEYCODE_DEL && value.length() == 0)
				{
					if(backSpaceListener != null)
					{
						backSpaceListener.onBackSpace(v);
						return true;
					}
				}
			}
			
			return false;
		}
		
		public void setBackSpaceListener(BackSpaceListener backSpaceListener) {
			this.backSpaceListener = backSpaceListener;
		}
    }
    
    public static interface PinDialogListener {
    	public void onOk(Dialog dialog, String pin);
    	public void onCancel(Dialog dialog);
    }
    
    public static interface BackSpaceListener {
    	public void onBackSpace(View view);
    }
    
	public class TextListener implements TextWatcher {
		
		//Text Boxes
		private EditText textBox = null;
		
		public TextListener(EditText textBox) {
			this.textBox = textBox;
		}
		
		/*
		 * Parameters: isClear
		 * true: if you want to delete the available pin
		 * false : if you do not want to delete the available pin
		 */
		public void setFirstPinValue(boolean isClear) {
	    	// Joins the four fields in order; an empty field adds nothing, so the result can be
	    	// shorter than four digits.
	    	PinDialog.this.firstPin = pinFirst.getText().toString();
			PinDialog.this.firstPin += pinSecond.getText().toString();
			PinDialog.this.firstPin += pinThird.getText().toString();
			PinDialog.this.firstPin += pinFourth.getText().toString();
			
			if(isClear)
			{
				pinFirst.setText("");
				pinSecond.setText("");
				pinThird.setText("");
				pinFourth.setText("");
			}
	    }
		
	    public void setSecondPinValue() {
	    	PinDialog.this.secondPin = pinFirst.getText().toString();
	    	PinDialog.this.secondPin += pinSecond.getText().toString();
	    	PinDialog.this.secondPin += pinThird.getText().toString();
	    	PinDialog.this.secondPin += pinFourth.getText().toString();
	    }
	    
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			String value = s.toString();
			
			// The early return matters because the code below clears fields with setText(""),
			// which calls this listener again; without it, each clear would be handled as input.
			if(value.length() == 0)
			{
				return;
			}
			
			if(textBox == pinFirst)
			{
				pinSecond.requestFocus();
			}
			else if(textBox == pinSecond)
			{
				pinThird.requestFocus();
			}
			else if(textBox == pinThird)
			{
				pinFourth.requestFocus();
			}
			else if(textBox == pinFourth)
			{
				if(!isResume && isConfirmationNeeded)
				{
					// First pass in confirmation mode: it stores the PIN, clears the fields
					// through setFirstPinValue(true) and asks for re-entry. isFirstTime is never
					// set back to true, so every later four-digit entry is compared with the PIN
					// stored here.
					if(isFirstTime && !isResume)
					{
						setFirstPinValue(true);
						isFirstTime = !isFirstTime;
						pinFirst.requestFocus();
						tvPasscode.setText(com.obbetia.connect.healthmanager.core.R.string.SecurityPIN_Lbl_ReenterPIN);
					}
					else
					{
						// secondPin is read before the fields are cleared, because clearing
						// empties the text it is built from.
						setSecondPinValue();
						
						pinFirst.setText("");
						pinSecond.setText("");
						pinThird.setText("");
						pinFourth.setText("");
						
						pinFirst.requestFocus();
						
						onOkClicked();
					}
				}
				else
				{
					// Single-entry path: firstPin is likewise read before clearing, then reported
					// by onOkClicked.
					setFirstPinValue(false);
					
					pinFirst.setText("");
					pinSecond.setText("");
					pinThird.setText("");
					pinFourth.setText("");
					
					pinFirst.requestFocus();
					
					onOkClicked();
				}
			}
		}		
	}
}
