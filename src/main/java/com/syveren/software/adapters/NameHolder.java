/*
 * Plain holder with one TextView field, titleText, and no methods.
 */
package com.syveren.software.adapters;

import android.widget.TextView;

class NameHolder {
    TextView titleText;
}
