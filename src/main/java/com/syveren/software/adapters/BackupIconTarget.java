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
 * Holds the views of one backup row. The three overrides below only ever change iconView; every
 * other field is left untouched here.
 */
public class BackupIconTarget implements av {

    ImageView iconView;
    TextView nameText;
    TextView versionText;
    TextView statusText;
    TextView sizeText;
    TextView dateText;
    RelativeLayout itemLayout;
    LinearLayout leftLayout;
    LinearLayout rightLayout;
    View divider;
    public boolean selected;

    @Override
    public void a(Bitmap bitmap, ag loadedFrom) {
           iconView.setImageBitmap(bitmap);
    }
    /**
     * Ignores the drawable passed in and always shows the fixed error icon.
     */
    @Override
    public void a(Drawable errorDrawable) {
        iconView.setImageResource(R.drawable.icon_error);
    }
    /**
     * Ignores the drawable passed in and shows the backup list holder image.
     */
    @Override
    public void b(Drawable placeHolderDrawable) {
        iconView.setImageResource(R.drawable.backupapp_holder);
    }
}
