/*
 * A small stand-in for com.rey.material.widget, written for this project. It holds only what the
 * app calls: Android's EditText plus setDividerAni.
 */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class EditText extends android.widget.EditText {

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library animates its own divider line here. Android's EditText draws its underline from
     * its background, so there is no divider to animate and the call changes nothing.
     */
    public void setDividerAni(boolean animate) {
    }
}
