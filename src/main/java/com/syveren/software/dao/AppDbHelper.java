package com.syveren.software.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Access to the app database (one APP_INFO row per package) and to the backup locks.
 */
public class AppDbHelper {

    private static final String DB_NAME = "app-info-db";

    /**
     * Paths of the locked backup files, kept in the default shared preferences so a lock lasts
     * across starts and is not touched by clearAll.
     */
    public static final String KEY_LOCKED_BACKUPS = "locked_backups";

    /**
     * One open helper for the process; each call gets a new session on its database.
     */
    private static DaoMaster.DevOpenHelper openHelper = null;

    public static synchronized DaoSession getSession(Context context, boolean writable) {
        if (openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null);
        }
        SQLiteDatabase db = writable ? openHelper.getWritableDatabase() : openHelper.getReadableDatabase();
        return new DaoMaster(db).newSession();
    }

    /**
     * Deletes every stored app row.
     */
    public static void clearAll(Context context) {
        getSession(context, true).getAppInfoDao().deleteAll();
    }

    public static void deleteAll(Context context, List<AppInfo> appList) {
        getSession(context, true).getAppInfoDao().deleteInTx(appList);
    }

    /**
     * Null when the package has no row.
     */
    public static AppInfo findByPackageName(Context context, String packageName) {
        return getSession(context, false).getAppInfoDao().queryBuilder()
                .where(AppInfoDao.Properties.PackageName.eq(packageName)).unique();
    }

    /**
     * Deletes the row of the app's package. PACKAGE_NAME is unique, so this works for a record
     * that was never stored (no id) as well.
     */
    public static void delete(Context context, AppInfo appInfo) {
        getSession(context, true).getAppInfoDao().queryBuilder()
                .where(AppInfoDao.Properties.PackageName.eq(appInfo.packageName))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * False when the row could not be stored, e.g. when the package has a row already.
     */
    public static boolean insert(Context context, AppInfo appInfo) {
        try {
            getSession(context, true).getAppInfoDao().insert(appInfo);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A locked backup is kept from deletion. Returns whether the lock was saved.
     */
    public static boolean lockBackup(Context context, String path) {
        Set<String> paths = getLockedPaths(context);
        paths.add(path);
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet(KEY_LOCKED_BACKUPS, paths).commit();
    }

    public static void unlockBackup(Context context, String path) {
        Set<String> paths = getLockedPaths(context);
        paths.remove(path);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet(KEY_LOCKED_BACKUPS, paths).commit();
    }

    /**
     * The paths of all locked backups, as a copy the caller may change.
     */
    public static Set<String> getLockedPaths(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return new HashSet<String>(prefs.getStringSet(KEY_LOCKED_BACKUPS, new HashSet<String>()));
    }
}
