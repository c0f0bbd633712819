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
 * Holds the views of one backup row. The three overrides below only ever change iconView; every
 * other field is left untouched here.
 */
public class ViewHolder implements Target {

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
    TextView fileNameText;

    // the row's action area ("hover") and the hover views that change with the app's state
    View hoverLayout;
    ImageView lockImageView;
    TextView lockText;
    View launchView;
    View detailsView;
    View deleteView;
    // adapter position the row is bound to
    int position;
    // set on a row whose view was collapsed by the delete animation, so it is not recycled
    public boolean deleting;

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
           iconView.setImageBitmap(bitmap);
    }
    /**
     * Ignores the drawable passed in and always shows the fixed error icon.
     */
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        iconView.setImageResource(R.drawable.icon_error);
    }
    /**
     * Ignores the drawable passed in and shows the backup list holder image.
     */
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        iconView.setImageResource(R.drawable.backupapp_holder);
    }
}
