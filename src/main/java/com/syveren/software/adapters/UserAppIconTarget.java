/*
 * Picasso image target for a user-app row. The icon shows userapp_holder while loading, then the
 * loaded bitmap, or icon_error on failure. Only iconView is used by the callbacks; the other
 * fields keep the row's text and layout views.
 */
package com.syveren.software.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syveren.software.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class UserAppIconTarget implements Target {

    ImageView iconView;
    TextView nameText;
    TextView versionText;
    TextView sizeText;
    LinearLayout leftLayout;
    LinearLayout rightLayout;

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
        iconView.setImageResource(R.drawable.userapp_holder);
    }
}
