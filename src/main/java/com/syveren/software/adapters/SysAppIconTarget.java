package com.syveren.software.adapters;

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
 * Same view set as BackupIconTarget, minus statusText and the selected flag.
 */
class SysAppIconTarget implements av {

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
    public void a(Bitmap bitmap, ag loadedFrom) {
           iconView.setImageBitmap(bitmap);
    }
    @Override
    public void a(Drawable errorDrawable) {
        iconView.setImageResource(R.drawable.icon_error);
    }
    /**
     * Ignores the drawable passed in and shows the system app holder image.
     */
    @Override
    public void b(Drawable placeHolderDrawable) {
        iconView.setImageResource(R.drawable.sysapp_holder);

    }
}
