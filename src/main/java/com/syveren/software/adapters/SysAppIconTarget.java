/*
 * Picasso image target for a system-app row. While the load is pending the icon shows the
 * sysapp_holder drawable, then it gets the loaded bitmap or, on failure, icon_error. Only iconView
 * is touched by these callbacks; the other fields just hold the row's views.
 */
package com.syveren.software.adapters;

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
 * Same row views as ViewHolder (the backup row), minus statusText, the selected flag and the hover.
 */
class SysAppIconTarget implements Target {

    /**
     * Must be set before the target is handed to Picasso, since every callback writes to it.
     */
    ImageView iconView;
    TextView nameText;
    TextView versionText;
    TextView sizeText;
    TextView dateText;
    RelativeLayout itemLayout;
    LinearLayout leftLayout;
    LinearLayout rightLayout;
    View divider;

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
           iconView.setImageBitmap(bitmap);
    }
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        iconView.setImageResource(R.drawable.icon_error);
    }
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        iconView.setImageResource(R.drawable.sysapp_holder);

    }
}
