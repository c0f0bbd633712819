/*
 * A small stand-in for com.rey.material.widget, written for this project. It holds only what the
 * app calls: Android's RadioButton plus setCheckedImmediately.
 */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RadioButton extends android.widget.RadioButton {

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the checked state without the button's transition animation.
     */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        jumpDrawablesToCurrentState();
    }
}
