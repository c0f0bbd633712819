package com.syveren.software.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.d.a.ag;
import com.d.a.am;
import com.d.a.ap;
import com.d.a.aq;

/**
 * Custom Picasso request handler to load app icons from package and backups.
 */
public class AppIconRequestHandler extends ap {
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
    public boolean a(am data) {
        return "app-icon".equals(data.d.getScheme()) ||
               "backup-app-icon".equals(data.d.getScheme());
    }

    @Override
    public aq a(am data, int arg1) {
        String scheme = data.d.getScheme();
        Drawable drawable = null;
        Bitmap bitmap = null;

        try {
            if ("app-icon".equals(scheme)) {  // get actual app's icon
                // The package name is the full URI text minus the scheme prefix, e.g.
                // app-icon:org.sample gives org.sample.
                String packageName = data.d.toString().replace("app-icon:", "");
                drawable = packageManager.getApplicationIcon(packageName);
            } else if ("backup-app-icon".equals(scheme)) { // get backup app's icon
                String packageName = data.d.toString().replace("backup-app-icon:", "");
                drawable = AppUtils.loadBackupIcon(context, packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (drawable != null)
            bitmap = AppUtils.drawableToBitmap(drawable);

        aq ret = new aq(bitmap, ag.DISK);

        return ret;
    }

}
