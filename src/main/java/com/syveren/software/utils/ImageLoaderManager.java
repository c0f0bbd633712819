/*
 * Holds one shared Picasso instance, built by init with AppIconRequestHandler added and with an
 * LruCache that is kept so it can be cleared later. getPicasso returns null before init and after
 * release. clearCache and release expect init to have run.
 */
package com.syveren.software.utils;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * Global image loader engine manager
 */
public class ImageLoaderManager {
    private static Picasso picasso = null;
    private static LruCache memoryCache = null;

    public static synchronized Picasso getPicasso() {
        return picasso;
    }

    public static void init(Context context) {
        // Later calls are ignored while an instance exists, so the first Context passed is the one
        // used.
        if (picasso == null) {
            Picasso.Builder builder = new Picasso.Builder(context);
            builder.addRequestHandler(new AppIconRequestHandler(context));
            memoryCache = new LruCache(context);
            builder.memoryCache(memoryCache);

            picasso = builder.build();
        }
    }

    public static void clearCache() {
        memoryCache.clear();
    }

    public static void release() {
        picasso.shutdown();
        picasso = null;
        memoryCache.clear();
        memoryCache = null;
    }
}
