package com.syveren.software.utils;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Holds the label, icon and Intent of a share target
 */
public class ShareTargetInfo {
    /**
     * Plain holder; fields stay null until the caller sets them.
     */
    public Intent intent;
    public CharSequence label;
    public Drawable icon;

}
