package com.syveren.software.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syveren.software.R;
import com.d.a.ag;
import com.d.a.av;

/**
 * Keeps fewer views than the other targets: it has no date, status, divider or row layout.
 */
class UserAppIconTarget implements av {

    ImageView iconView;
    TextView nameText;
    TextView versionText;
    TextView sizeText;
    LinearLayout leftLayout;
    LinearLayout rightLayout;

    @Override
    public void a(Bitmap bitmap, ag loadedFrom) {
           iconView.setImageBitmap(bitmap);
    }
    @Override
    public void a(Drawable errorDrawable) {
        iconView.setImageResource(R.drawable.icon_error);
    }
    /**
     * Shows the user app holder image rather than the drawable passed in.
     */
    @Override
    public void b(Drawable placeHolderDrawable) {
        iconView.setImageResource(R.drawable.userapp_holder);
    }
}
