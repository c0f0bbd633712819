package com.syveren.software.utils;

import android.content.Context;

import com.d.a.ac;
import com.d.a.ad;

/**
 * Global image loader engine manager
 */
public class ImageLoaderManager {
    private static ac picasso = null;
    private static com.d.a.t downloader = null;

    /**
     * Null until init() and again after release().
     */
    public static synchronized ac getPicasso() {
        return picasso;
    }

    /**
     * Builds only when none exists, so repeat calls keep the first context's setup.
     */
    public static void init(Context context) {
        if (picasso == null) {
            ad builder = new ad(context);
            AppIconRequestHandler appIconRequestHandler = new AppIconRequestHandler(context);
            builder.a(appIconRequestHandler);
            downloader = new com.d.a.t(context);
            builder.a(downloader);

            picasso = builder.a();
        }
    }

    public static void clearCache() {
        downloader.c();
    }

    /**
     * Call only after init(); both fields are null afterwards until the next init.
     */
    public static void release() {
        picasso.a();
        picasso = null;
        downloader.c();
        downloader = null;
    }
}
