/*
 * Plain holder with one TextView field and no behaviour of its own.
 */
package com.syveren.software.adapters;

import android.widget.TextView;

class HeaderHolder {
    TextView titleText;
}
