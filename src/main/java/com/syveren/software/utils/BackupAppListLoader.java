package com.syveren.software.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.AsyncTaskLoader;
import android.view.View;
import android.widget.ListView;

import com.syveren.software.dao.AppDbHelper;
import com.syveren.software.dao.AppInfo;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Loads the APK files of the backup folder as app rows, each with its install status against the
 * installed apps and its lock. While a load runs the loading bar shows in place of the list, and
 * isLoading() is true, so the backup tab queues the events that arrive meanwhile; the tab merges
 * them in onAppsLoaded, which runs before the list is delivered.
 */
public class BackupAppListLoader extends AsyncTaskLoader<ArrayList<AppInfo>> {

    private View loadingBar;
    private ListView listView;
    private AppListCallback callback;
    private ArrayList<AppInfo> appList;
    private boolean loading = false;
    private boolean forcing = false;

    public BackupAppListLoader(Context context, View loadingBar, ListView listView,
                               AppListCallback callback) {
        super(context);
        this.loadingBar = loadingBar;
        this.listView = listView;
        this.callback = callback;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Runs on the thread that calls forceLoad, the main thread. A load still running is cancelled
     * by super.onForceLoad; that cancel leaves the flag set, since the new load follows it.
     */
    @Override
    protected void onForceLoad() {
        loading = true;
        loadingBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        forcing = true;
        super.onForceLoad();
        forcing = false;
    }

    /**
     * A cancel from outside ends the load at once: its list will never be delivered, so events
     * that arrive from now on go straight to the shown list.
     */
    @Override
    protected boolean onCancelLoad() {
        boolean cancelled = super.onCancelLoad();
        if (!forcing) {
            loading = false;
            loadingBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        return cancelled;
    }

    @Override
    public ArrayList<AppInfo> loadInBackground() {
        Context context = getContext();
        PackageManager packageManager = context.getPackageManager();
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();

        File[] files = new File(AppUtils.getBackupDir(context)).listFiles(new BackupFileFilter());
        // listFiles gives null when the folder does not exist yet: no backups then.
        if (files == null) {
            return list;
        }

        HashMap<String, Integer> installedVersions = new HashMap<String, Integer>();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : installedPackages) {
            installedVersions.put(packageInfo.packageName, packageInfo.versionCode);
        }
        Set<String> lockedPaths = AppDbHelper.getLockedPaths(context);
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

        for (File file : files) {
            if (isLoadInBackgroundCanceled()) {
                break;
            }
            String path = file.getAbsolutePath();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, 0);
            // a file that is not a readable APK is left out
            if (packageInfo == null) {
                continue;
            }
            // the archive's label and icon are read through these two paths
            packageInfo.applicationInfo.sourceDir = path;
            packageInfo.applicationInfo.publicSourceDir = path;

            AppInfo appInfo = AppUtils.createAppInfo(context, packageInfo, packageManager, true, false);
            appInfo.firstTimeInstallDate = "";
            appInfo.lastModifiedRawTime = file.lastModified();
            appInfo.lastModifiedTimeStr = dateFormat.format(new Date(file.lastModified()));
            appInfo.backupFilePath = path;
            appInfo.backupFileName = file.getName();
            appInfo.backupSize = file.length();

            Integer installedVersion = installedVersions.get(appInfo.packageName);
            if (installedVersion == null) {
                appInfo.appType = InstallStatus.NOT_INSTALLED;
            } else if (installedVersion == appInfo.versionCode) {
                appInfo.appType = InstallStatus.INSTALLED_SAME_VER;
            } else if (installedVersion > appInfo.versionCode) {
                appInfo.appType = InstallStatus.HIGHER_INSTALLED_VER;
            } else {
                appInfo.appType = InstallStatus.LOWER_INSTALLED_VER;
            }
            appInfo.locked = lockedPaths.contains(path);

            list.add(appInfo);
        }
        return list;
    }

    /**
     * The callback gets the list while isLoading() is still true, so no event slips between its
     * merge and the delivery.
     */
    @Override
    public void deliverResult(ArrayList<AppInfo> data) {
        appList = data;
        callback.onAppsLoaded(data);
        loading = false;
        loadingBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        super.deliverResult(data);
    }

    /**
     * The LoaderManager keeps the delivered list and hands it to the tab again when needed, so a
     * start loads only when nothing was loaded yet or the content changed.
     */
    @Override
    protected void onStartLoading() {
        if (takeContentChanged() || appList == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        appList = null;
    }
}
