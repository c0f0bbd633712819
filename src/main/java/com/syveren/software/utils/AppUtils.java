package com.syveren.software.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import com.syveren.software.dao.AppInfo;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers for apps, backups, settings, icons and intents.
 */
public class AppUtils {

    /**
     * Settings, all in the default shared preferences. The two folders are chosen in the settings
     * screen; without a choice they are AppStoragePaths.appDirectory and iconDirectory.
     */
    public static final String KEY_BACKUP_DIR = "backup_dir";
    public static final String KEY_ICON_DIR = "icon_dir";
    /** Sort type 0 to 5 of the user app list: name, size, last change, each up or down. */
    public static final String KEY_SORT_ORDER = "sort_order";
    /** Sort type 0 to 5 of the backup list. */
    public static final String KEY_BACKUP_SORT_TYPE = "backup_sort_type";
    /** Same-version grouping of the backup list: 6 above, 7 below, 8 none. */
    public static final String KEY_GROUP_SORT_TYPE = "group_sort_type";
    /** True once every installed package has a stored row. */
    public static final String KEY_DB_INITIALIZED = "db_initialized";

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private static final HanyuPinyinOutputFormat PINYIN_FORMAT = new HanyuPinyinOutputFormat();

    static {
        PINYIN_FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        PINYIN_FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        PINYIN_FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // ---- settings

    public static boolean isDbInitialized(Context context) {
        return getPrefs(context).getBoolean(KEY_DB_INITIALIZED, false);
    }

    /**
     * false marks the stored rows stale, so the next load rebuilds them all.
     */
    public static void setDbInitialized(Context context, boolean initialized) {
        EditorCompat.apply(getPrefs(context).edit().putBoolean(KEY_DB_INITIALIZED, initialized));
    }

    public static int getSortOrder(Context context) {
        return getPrefs(context).getInt(KEY_SORT_ORDER, 0);
    }

    public static void setSortOrder(Context context, int sortOrder) {
        EditorCompat.apply(getPrefs(context).edit().putInt(KEY_SORT_ORDER, sortOrder));
    }

    public static int loadSortType(Context context) {
        return getPrefs(context).getInt(KEY_BACKUP_SORT_TYPE, 0);
    }

    public static int getGroupSortType(Context context) {
        return getPrefs(context).getInt(KEY_GROUP_SORT_TYPE, 8);
    }

    /**
     * Saves the backup list's sort type (0 to 5) and its grouping (6, 7 or 8).
     */
    public static void saveSortType(Context context, int sortType, int groupType) {
        EditorCompat.apply(getPrefs(context).edit()
                .putInt(KEY_BACKUP_SORT_TYPE, sortType)
                .putInt(KEY_GROUP_SORT_TYPE, groupType));
    }

    public static String getBackupDir(Context context) {
        return getPrefs(context).getString(KEY_BACKUP_DIR, AppStoragePaths.appDirectory);
    }

    public static File getAppIconDir(Context context) {
        return new File(getPrefs(context).getString(KEY_ICON_DIR, AppStoragePaths.iconDirectory));
    }

    // ---- app records

    /**
     * Null when the package is not installed.
     */
    public static AppInfo loadAppInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return createAppInfo(context, packageManager.getPackageInfo(packageName, 0), packageManager, true, false);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Builds the record of an installed package. withPinyin fills appNamePinyin and appSortName
     * (left empty for names without Chinese characters), withIcon stores the icon as PNG bytes.
     */
    public static AppInfo createAppInfo(Context context, PackageInfo packageInfo, PackageManager packageManager,
                                        boolean withPinyin, boolean withIcon) {
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        String appName = applicationInfo.loadLabel(packageManager).toString();
        String pinyin = withPinyin ? toPinyin(appName) : "";
        byte[] iconBytes = null;
        if (withIcon) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            drawableToBitmap(applicationInfo.loadIcon(packageManager)).compress(Bitmap.CompressFormat.PNG, 100, out);
            iconBytes = out.toByteArray();
        }
        String apkPath = applicationInfo.sourceDir == null ? "" : applicationInfo.sourceDir;
        long size = new File(apkPath).length();
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        return new AppInfo(null, appName, pinyin, pinyin, packageInfo.packageName,
                packageInfo.versionName == null ? "" : packageInfo.versionName, packageInfo.versionCode,
                iconBytes, formatSize(size), size,
                dateFormat.format(new Date(packageInfo.firstInstallTime)),
                dateFormat.format(new Date(packageInfo.lastUpdateTime)), packageInfo.lastUpdateTime,
                apkPath, (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * The name with each Chinese character spelled in pinyin, or "" when it has none.
     */
    private static String toPinyin(String name) {
        StringBuilder builder = new StringBuilder();
        boolean hasChinese = false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            String[] spellings = null;
            try {
                spellings = PinyinHelper.toHanyuPinyinStringArray(c, PINYIN_FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (spellings != null && spellings.length > 0) {
                builder.append(spellings[0]);
                hasChinese = true;
            } else {
                builder.append(c);
            }
        }
        return hasChinese ? builder.toString() : "";
    }

    /**
     * The section letter of a name: the upper-cased first letter of its pinyin, or of the name
     * itself when it has no Chinese characters; "#" for an empty name.
     */
    public static String getSortLetter(String name) {
        String pinyin = toPinyin(name);
        String title = pinyin.length() > 0 ? pinyin : name;
        if (title.length() == 0) {
            return "#";
        }
        return title.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    /**
     * Index of the stored record of the package, or -1.
     */
    public static int indexOfPackage(PackageInfo packageInfo, List<AppInfo> appList) {
        for (int i = 0; i < appList.size(); i++) {
            if (packageInfo.packageName.equals(appList.get(i).packageName)) {
                return i;
            }
        }
        return -1;
    }

    public static PackageInfo getOwnPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        return getOwnPackageInfo(context).versionName;
    }

    /**
     * The package name itself when the package is not installed.
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public static boolean isAppInstalled(Context context, AppInfo appInfo) {
        try {
            context.getPackageManager().getPackageInfo(appInfo.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Total size of the apps, e.g. "12.5 MB".
     */
    public static String formatTotalSize(List<AppInfo> appList) {
        long total = 0;
        for (AppInfo appInfo : appList) {
            total += appInfo.appRawSize;
        }
        return formatSize(total);
    }

    private static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1f KB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1f MB", size / (1024f * 1024f));
        }
        return String.format(Locale.getDefault(), "%.2f GB", size / (1024f * 1024f * 1024f));
    }

    // ---- sorting

    /**
     * Sorts the user app list by the saved sort order.
     */
    public static void sortApps(Context context, List<AppInfo> appList) {
        int sortOrder = getSortOrder(context);
        switch (sortOrder) {
            case 2:
            case 3:
                Collections.sort(appList, new AppSizeComparator(sortOrder == 2));
                break;
            case 4:
            case 5:
                Collections.sort(appList, new AppModifiedComparator(sortOrder == 4));
                break;
            default:
                Collections.sort(appList, new AppNameComparator(sortOrder != 1));
                break;
        }
    }

    /**
     * Sorts the backup list by the saved sort type (backup size for 2 and 3), then, when grouping
     * is on, puts the backups whose version is installed above (6) or below (7) the others. Rows
     * that are not apps keep their order at the top.
     */
    public static void sortList(Context context, List<AppInfo> list) {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        ArrayList<AppInfo> others = new ArrayList<AppInfo>();
        for (AppInfo info : list) {
            if (isAppItem(info)) {
                apps.add(info);
            } else {
                others.add(info);
            }
        }
        int sortType = loadSortType(context);
        switch (sortType) {
            case 2:
            case 3:
                Collections.sort(apps, new AppTimeComparator(sortType == 2));
                break;
            case 4:
            case 5:
                Collections.sort(apps, new AppModifiedComparator(sortType == 4));
                break;
            default:
                Collections.sort(apps, new AppNameComparator(sortType != 1));
                break;
        }
        final int groupType = getGroupSortType(context);
        if (groupType == 6 || groupType == 7) {
            // a stable sort, so each group keeps the order above
            Collections.sort(apps, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo app1, AppInfo app2) {
                    int rank1 = app1.appType == InstallStatus.INSTALLED_SAME_VER ? 0 : 1;
                    int rank2 = app2.appType == InstallStatus.INSTALLED_SAME_VER ? 0 : 1;
                    return groupType == 6 ? rank1 - rank2 : rank2 - rank1;
                }
            });
        }
        list.clear();
        list.addAll(others);
        list.addAll(apps);
    }

    // ---- backup list rows

    public static boolean isAppItem(AppInfo info) {
        return info.itemType == AppInfo.ITEM_APP;
    }

    public static boolean isSectionHeader(AppInfo info) {
        return info.itemType == AppInfo.ITEM_SECTION_HEADER;
    }

    public static boolean isPlaceholder(AppInfo info) {
        return info.itemType == AppInfo.ITEM_PLACEHOLDER;
    }

    /**
     * The rows above the apps that carry no name: the list header and placeholders.
     */
    public static boolean isListHeader(AppInfo info) {
        return info.itemType == AppInfo.ITEM_LIST_HEADER || info.itemType == AppInfo.ITEM_PLACEHOLDER;
    }

    /**
     * Index of the backup of the same package and version, or -1.
     */
    public static int findAppIndex(AppInfo info, List<AppInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            if (isAppItem(list.get(i)) && info.equals(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index of the backup with the same file path, or -1.
     */
    public static int findBackupIndex(AppInfo info, List<AppInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            if (isAppItem(list.get(i)) && info.backupFilePath.equals(list.get(i).backupFilePath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives the backups of a newly installed app their install status. True when the list holds
     * a backup of that package.
     */
    public static boolean applyAppAdded(AppInfo installed, List<AppInfo> list) {
        if (installed == null) {
            return false;
        }
        boolean found = false;
        for (AppInfo info : list) {
            if (isAppItem(info) && installed.packageName.equals(info.packageName)) {
                if (installed.versionCode == info.versionCode) {
                    info.appType = InstallStatus.INSTALLED_SAME_VER;
                } else if (installed.versionCode > info.versionCode) {
                    info.appType = InstallStatus.HIGHER_INSTALLED_VER;
                } else {
                    info.appType = InstallStatus.LOWER_INSTALLED_VER;
                }
                found = true;
            }
        }
        return found;
    }

    /**
     * Marks the backups of a removed app as not installed. True when the list holds a backup of
     * that package.
     */
    public static boolean applyAppRemoved(AppInfo removed, List<AppInfo> list) {
        if (removed == null) {
            return false;
        }
        boolean found = false;
        for (AppInfo info : list) {
            if (isAppItem(info) && removed.packageName.equals(info.packageName)) {
                info.appType = InstallStatus.NOT_INSTALLED;
                found = true;
            }
        }
        return found;
    }

    // ---- backups and icons

    /**
     * Copies the app's APK into the backup folder as getAppApkFileName(), e.g.
     * "Notes_v1.2(12).apk", and fills the record's backup fields. Returns the backup file's path,
     * or null when the copy failed.
     */
    public static String backupApp(Context context, AppInfo appInfo, String backupDir) {
        File backupFile = new File(backupDir, appInfo.getAppApkFileName());
        try {
            FileUtils.copyFile(new File(appInfo.apkFilePath), backupFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        appInfo.backupFilePath = backupFile.getAbsolutePath();
        appInfo.backupFileName = backupFile.getName();
        appInfo.backupSize = backupFile.length();
        appInfo.appType = InstallStatus.INSTALLED_SAME_VER;
        return appInfo.backupFilePath;
    }

    /**
     * Null when the package is not installed.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Bitmap getAppIconBitmap(Context context, String packageName) {
        return drawableToBitmap(getAppIcon(context, packageName));
    }

    /**
     * The icon of the APK file at the path; null when it cannot be read.
     */
    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
        if (packageInfo == null) {
            return null;
        }
        // the archive's resources are found through these two paths
        packageInfo.applicationInfo.sourceDir = apkPath;
        packageInfo.applicationInfo.publicSourceDir = apkPath;
        return packageInfo.applicationInfo.loadIcon(packageManager);
    }

    /**
     * Null for a null drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The drawable at the size of an app icon, for a dialog title; null for a null drawable.
     */
    public static Drawable toIconDrawable(Drawable drawable, Context context) {
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap == null) {
            return null;
        }
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, size, size, true));
    }

    /**
     * Icons are saved on the external storage, so it must be mounted writable.
     */
    public static boolean canSaveIcon() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Writes the icon as a PNG to appInfo.getIconFile(context) in the icon folder.
     */
    public static boolean saveIcon(Context context, AppInfo appInfo, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File iconFile = appInfo.getIconFile(context);
        iconFile.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(iconFile);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    // ---- intents

    /**
     * False when the app has no launch activity or it cannot be started.
     */
    public static boolean launchApp(Context context, AppInfo appInfo) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
        if (intent == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void uninstallApp(Context context, AppInfo appInfo) {
        context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + appInfo.packageName)));
    }

    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showAppDetails(Context context, String packageName) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + packageName)));
    }

    /**
     * The app's store page, in the web browser when no store app is there.
     */
    public static void openInMarket(Context context, AppInfo appInfo) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appInfo.packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appInfo.packageName)));
        }
    }

    /**
     * Offers the file to every app that takes an APK.
     */
    public static void shareFile(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(APK_MIME_TYPE);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Offers several files at once to every app that takes APKs.
     */
    public static void shareFiles(Context context, ArrayList<Uri> uris) {
        context.startActivity(Intent.createChooser(sendFilesIntent(uris), null)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static Intent sendFilesIntent(ArrayList<Uri> uris) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(APK_MIME_TYPE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        return intent;
    }

    public static List<ShareTargetInfo> getShareTargets(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(APK_MIME_TYPE);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        return queryTargets(context, intent);
    }

    /**
     * Mode 2 sends the backup files, any other mode the installed APKs.
     */
    public static List<ShareTargetInfo> getShareTargetsForApps(Context context, List<AppInfo> appList, int mode) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (AppInfo appInfo : appList) {
            uris.add(Uri.parse("file://" + (mode == 2 ? appInfo.backupFilePath : appInfo.apkFilePath)));
        }
        return queryTargets(context, sendFilesIntent(uris));
    }

    public static List<ShareTargetInfo> getEmailTargets(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return queryTargets(context, intent);
    }

    /**
     * One target per activity that takes the intent; each target's intent names that activity and
     * its package.
     */
    private static List<ShareTargetInfo> queryTargets(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ShareTargetInfo> targets = new ArrayList<ShareTargetInfo>();
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
            ShareTargetInfo target = new ShareTargetInfo();
            target.intent = new Intent(intent);
            target.intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            target.intent.setPackage(resolveInfo.activityInfo.packageName);
            target.label = resolveInfo.loadLabel(packageManager);
            target.icon = resolveInfo.loadIcon(packageManager);
            targets.add(target);
        }
        return targets;
    }

    // ---- screens

    /**
     * The detail screen opens with a circular reveal, which needs Lollipop.
     */
    public static boolean supportsRevealTransition(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The centre of the view on screen, as {x, y}.
     */
    public static int[] getRevealStartPosition(View view) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        position[0] += view.getWidth() / 2;
        position[1] += view.getHeight() / 2;
        return position;
    }

    /**
     * Starts a screen with a fade.
     */
    public static void launchDetailActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Starts the icon screen without a window animation: it scales its icon in by itself.
     */
    public static void launchIconActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * The app shown on the screen was installed or removed, so what it shows is out of date: the
     * screen closes.
     */
    public static void handleAppChanged(Activity activity) {
        activity.finish();
    }

    /**
     * Does nothing for a null or not shown dialog.
     */
    public static void dismissDialog(DialogFragment dialog) {
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Phones have screens smaller than the large size class.
     */
    public static boolean isPhoneLayout(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Devices without hardware menu and back keys show a navigation bar.
     */
    public static boolean hasNavigationBar(Context context) {
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}
