package com.syveren.software.utils;

import android.os.Environment;

/**
 * AppStoragePaths defines the app's storage paths and the selected external storage settings.
 */
public class AppStoragePaths {
    /**
     * Both are resolved once at class load from the primary external storage directory and end
     * with a slash.
     */
    public static final String appDirectory = Environment.getExternalStorageDirectory().toString() + "/MyAppMgrMD/";
    public static final String iconDirectory = Environment.getExternalStorageDirectory().toString() + "/MyAppMgrAppIcon/";

    public static String ownPackageName = "";
    public static boolean enabled = true;
}
