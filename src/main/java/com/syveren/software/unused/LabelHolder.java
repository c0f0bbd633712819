/*
 * Holds one label TextView in a package-visible field, with no logic.
 */
package com.syveren.software.unused;

import android.widget.TextView;

class LabelHolder {
	TextView titleText;
}
