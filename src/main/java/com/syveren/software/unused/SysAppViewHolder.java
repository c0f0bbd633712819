package com.syveren.software.unused;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.software.R;
import com.d.a.ag;
import com.d.a.av;

/**
 * Plain field holder for a system app row; the views are assigned from outside. It also takes the
 * av icon callbacks.
 */
class SysAppViewHolder implements av {

	TextView nameText;
	TextView versionText;
	TextView filenameText;
	ImageView iconView;
	RelativeLayout rootLayout;
	LinearLayout infoLayout;
	LinearLayout actionLayout;
	TextView statusText;
	View divider1;
	View divider2;
	View divider3;
	View divider4;
	View divider5;
	View divider6;

	@Override
	public void a(Bitmap bitmap, ag arg1) {
		iconView.setImageBitmap(bitmap);
	}

	/**
	 * Leaves the current icon unchanged.
	 */
	@Override
	public void a(Drawable arg0) {
		
	}

	/**
	 * Shows the system-app placeholder in place of the bitmap.
	 */
	@Override
	public void b(Drawable arg0) {
		iconView.setImageResource(R.drawable.sysapp_holder);
	}

}
