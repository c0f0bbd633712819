package com.syveren.software.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

/**
 * Custom Picasso request handler to load app icons from package and backups.
 */
public class AppIconRequestHandler extends RequestHandler {
    private PackageManager packageManager;
    private Context context;

    /**
     * Keeps the context for loading backup icons and its PackageManager for icons of installed
     * apps.
     */
    public AppIconRequestHandler(Context context) {
        super();
        packageManager = context.getPackageManager();
        this.context = context;
    }

    /**
     * Accepts only URIs whose scheme is app-icon or backup-app-icon; any other scheme returns
     * false.
     */
    @Override
    public boolean canHandleRequest(Request data) {
        return "app-icon".equals(data.uri.getScheme()) ||
               "backup-app-icon".equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request data, int networkPolicy) {
        String scheme = data.uri.getScheme();
        Drawable drawable = null;
        Bitmap bitmap = null;

        try {
            if ("app-icon".equals(scheme)) {  // get actual app's icon
                // The package name is the full URI text minus the scheme prefix, e.g.
                // app-icon:org.sample gives org.sample.
                String packageName = data.uri.toString().replace("app-icon:", "");
                drawable = packageManager.getApplicationIcon(packageName);
            } else if ("backup-app-icon".equals(scheme)) { // get backup app's icon
                String apkPath = data.uri.toString().replace("backup-app-icon:", "");
                drawable = AppUtils.getApkIcon(context, apkPath);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A copy: Picasso recycles the bitmap when it resizes it (fit), and a BitmapDrawable's own
        // bitmap is shared with the package manager's icon, which the save button reads again.
        if (drawable != null)
            bitmap = AppUtils.drawableToBitmap(drawable).copy(Bitmap.Config.ARGB_8888, false);

        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }

}
