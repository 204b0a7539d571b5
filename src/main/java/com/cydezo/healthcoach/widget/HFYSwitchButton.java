/*
 * A SwitchCompat whose colors follow its checked state: each setChecked call tints the thumb white
 * and the track with one of two colors, depending on whether the new state matches a default flag
 * read from layout attributes. The constructors funnel into init, which reads that flag and the
 * initial checked state from the CustomAttributeView styleable and applies them through
 * setChecked.
 */
package com.cydezo.healthcoach.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.SwitchCompat;

import com.obbetia.connect.healthmanager.core.R;

public class HFYSwitchButton extends SwitchCompat {
    private Context context;
    private boolean isDefaultSwitch;

    public HFYSwitchButton(Context context) {
        this(context, null);
    }

    public HFYSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public HFYSwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // A match picks the bluetooth_device_icon track color: with the default flag true, checked
        // gives that color; with it false, unchecked does.
        changeColor(isDefaultSwitch == checked);
    }


    /**
     * MULTIPLY tints the existing drawables rather than replacing them; errors are logged and
     * swallowed, so a coloring failure does not propagate out of setChecked.
     */
    private void changeColor(boolean setStatus) {

        int checkedColor = getResources().getColor(R.color.white);
        int thumClr = setStatus ? getResources().getColor(com.gardedex.connect.HealthForYou.R.color.bluetooth_device_icon)
                : getResources().getColor(com.gardedex.connect.HealthForYou.R.color.bluetooth_switch_Default);

        try {
            if (this.getThumbDrawable() != null) {
                getThumbDrawable().setColorFilter(checkedColor, PorterDuff.Mode.MULTIPLY);
            }
            if (this.getTrackDrawable() != null) {
                this.getTrackDrawable().setColorFilter(thumClr, PorterDuff.Mode.MULTIPLY);
            }
        } catch (Exception e) {
            Log.d("HFYSwitchButton", "Error==>" + e);
        }
    }


    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        this.context = context;
        // Set before the attributes are read, so the fallback paths below tint with the flag at
        // true.
        isDefaultSwitch=true;
        try {
            // Load attributes
            final TypedArray typedArray = context.obtainStyledAttributes(
                    attrs, com.gardedex.connect.HealthForYou.R.styleable.CustomAttributeView);

            if (typedArray != null) {
                // Index 1: which checked state counts as the default look
                isDefaultSwitch = typedArray.getBoolean(1, true);

                // Index 0: initial checked state
                boolean isChecked = typedArray.getBoolean(0, false);
                // Goes through the overridden setChecked, so the colors are applied at once;
                // recycle then hands the TypedArray back after use.
                setChecked(isChecked);
                typedArray.recycle();
            } else {
                setChecked(false);
            }

        } catch (Exception e) {
            setChecked(false);
        }
    }
}
