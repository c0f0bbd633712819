/*
 * Plain holder pairing a row's title TextView with its icon ImageView.
 */
package com.syveren.software.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class ItemHolder {
    public TextView titleText;
    public ImageView iconView;
}
