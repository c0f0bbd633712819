package com.syveren.software.unused;

import android.content.Context;
import android.widget.ImageView;

/**
 * The round view that ShadowOvalShape draws on; the shape reads the view's size.
 */
class CircleProgressBar extends ImageView {

	public CircleProgressBar(Context context) {
		super(context);
	}
}
