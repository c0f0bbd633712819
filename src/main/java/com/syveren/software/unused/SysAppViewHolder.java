/*
 * Keeps a system-app row's views in fields and displays a Picasso-loaded icon: the placeholder
 * drawable while loading and the bitmap once loaded.
 */
package com.syveren.software.unused;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveren.software.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Plain field holder for a system app row; the views are assigned from outside. It also takes the
 * Target icon callbacks.
 */
class SysAppViewHolder implements Target {

	/**
	 * The fields are null until assigned from outside. iconView must be set before this holder is
	 * used as a load target, since all three icon callbacks use it.
	 */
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
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		iconView.setImageBitmap(bitmap);
	}

	/**
	 * A failed load leaves the placeholder set by onPrepareLoad in place.
	 */
	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
		
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
		iconView.setImageResource(R.drawable.sysapp_holder);
	}

}
