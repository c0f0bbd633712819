/*
 * Rebuilds the activity's user and system app lists from the installed packages, reconciles them
 * with the app database, and groups system apps into lettered sections. onPreExecute reads the
 * package list on the UI thread and shows the progress dialog. doInBackground clears the
 * activity's lists. If the database is initialized, it matches each package against stored rows;
 * otherwise it creates and inserts a row for every package. onPostExecute passes the rebuilt lists
 * to the user, system and backup fragments. The lists belong to the activity and are filled on the
 * background thread before the fragments receive them.
 */
package com.syveren.software;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.syveren.software.dao.AppDbHelper;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.dao.AppInfoDao;
import com.syveren.software.dao.DaoSession;
import com.syveren.software.utils.AppStoragePaths;
import com.syveren.software.utils.AppTitleComparator;
import com.syveren.software.utils.AppUtils;
import com.syveren.software.utils.FileLogger;
import com.syveren.software.utils.ImageLoaderManager;
import com.syveren.software.utils.SectionItem;
import com.syveren.software.utils.SectionTitleComparator;
import com.syveren.software.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class AppLoadTask extends AsyncTask<Void, Integer, Void> {

    private PackageManager packageManager;
    private List<PackageInfo> packages;
    private String currentAppName;
    private int packageCount;
    final MainActivity activity;
    /**
     * When set, all stored app data is wiped before loading.
     */
    private boolean clearDatabase = false;
    private boolean resumeBackupFragment = false;

    /**
     * resumeBackupFragment reloads the backup list afterwards even when onPreExecute did not
     * pause it.
     */
    public AppLoadTask(MainActivity activity, boolean clearDb, boolean resumeBackupFragment) {
        this.activity = activity;
        this.clearDatabase = clearDb;
        this.resumeBackupFragment = resumeBackupFragment;
    }

    protected Void doInBackground(Void... voidArr) {
        this.activity.userApps.clear();
        this.activity.systemApps.clear();
        this.activity.sectionPositions.clear();
        this.activity.systemAppItems.clear();
        ImageLoaderManager.clearCache();
        // Records that clearAll already ran, so the uninitialized branch does not delete the table
        // a second time.
        boolean clearDb = false;
        boolean hasSelf = false;
        if (this.clearDatabase) {
            AppDbHelper.clearAll(MainActivity.appContext);
            clearDb = true;
        }
        DaoSession session;
        try {
            // If no session can be opened, the error is logged and shown and the task returns
            // early; onPostExecute still runs and passes the emptied lists to the fragments.
            session = AppDbHelper.getSession(this.activity, true);
        } catch (Exception e) {
            FileLogger.getInstance().error(e.getMessage(), true);
            MainActivity.showMessage(e.getMessage());
            return null;
        }
        if (AppUtils.isDbInitialized(this.activity)) {
            // Rows are split by IsSysApp so each package is searched only in the list that matches
            // its FLAG_SYSTEM bit.
            ArrayList<AppInfo> userAppDbList = (ArrayList) session.getAppInfoDao().queryBuilder().where(AppInfoDao.Properties.IsSysApp.eq("false")).list();
            ArrayList<AppInfo> sysAppDbList = (ArrayList) session.queryBuilder(AppInfo.class).where(AppInfoDao.Properties.IsSysApp.eq("true")).list();
            for (int i = 0; i < this.packageCount; i++) {
                int idx;
                PackageInfo packageInfo = this.packages.get(i);
                publishProgress(new Integer[]{Integer.valueOf(i + 1)});
                boolean foundInDb = false;
                // When FLAG_SYSTEM is clear the package is a user app.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    idx = AppUtils.indexOfPackage(packageInfo, userAppDbList);
                    if (idx != -1) {
                        // This app's own entry is rebuilt from the installed package with
                        // loadAppInfo instead of being taken from its stored row.
                        if (AppStoragePaths.ownPackageName.equals(packageInfo.packageName)) {
                            hasSelf = true;
                            this.activity.userApps.add(AppUtils.loadAppInfo(MainActivity.appContext, AppStoragePaths.ownPackageName));
                        } else {
                            this.activity.userApps.add(userAppDbList.get(idx));
                        }
                        // Matched rows are removed so that only rows without an installed package
                        // remain for deletion after the loop; removal also shortens later
                        // searches.
                        userAppDbList.remove(idx);
                        foundInDb = true;
                    }
                } else {
                    idx = AppUtils.indexOfPackage(packageInfo, sysAppDbList);
                    if (idx != -1) {
                        this.activity.systemApps.add(sysAppDbList.get(idx));
                        sysAppDbList.remove(idx);
                        foundInDb = true;
                    }
                }
                // A package with no stored row is new since the last load, so a fresh AppInfo is
                // inserted; an insert failure is only logged, and the app is still listed.
                if (!foundInDb) {
                    AppInfo appInfo = AppUtils.createAppInfo(MainActivity.appContext, packageInfo, this.packageManager, true, false);
                    try {
                        session.insert(appInfo);
                    } catch (Exception e) {
                        Log.e("ttt", "app error: " + appInfo.appName + ", error: " + e.toString());
                    }
                    // Here the list is chosen by appInfo.sysApp, not by the FLAG_SYSTEM test used
                    // for matching above.
                    if (appInfo.sysApp) {
                        this.activity.systemApps.add(appInfo);
                    } else {
                        if (AppStoragePaths.ownPackageName.equals(packageInfo.packageName)) {
                            hasSelf = true;
                        }
                        this.activity.userApps.add(appInfo);
                    }
                }
            }
            // This app itself is always in the user list, even when it was not among the installed
            // packages.
            if (!hasSelf) {
                this.activity.userApps.add(AppUtils.loadAppInfo(MainActivity.appContext, AppStoragePaths.ownPackageName));
            }
            // The rows still left in both lists belong to packages that are no longer installed.
            AppDbHelper.deleteAll(MainActivity.appContext, userAppDbList);
            AppDbHelper.deleteAll(MainActivity.appContext, sysAppDbList);
        } else {
            if (!clearDb) {
                session.getAppInfoDao().deleteAll();
            }
            for (int i = 0; i < this.packageCount; i++) {
                AppInfo appInfo = AppUtils.createAppInfo(MainActivity.appContext, this.packages.get(i), this.packageManager, true, false);
                if (appInfo.sysApp) {
                    this.activity.systemApps.add(appInfo);
                } else {
                    this.activity.userApps.add(appInfo);
                }
                // Read by onProgressUpdate on the UI thread; it is set only in this branch, so
                // reconciling shows counts without app names.
                this.currentAppName = appInfo.appName;
                Log.i("ttt", "processing app " + (i + 1) + " / " + this.packageCount + " " + this.currentAppName);
                publishProgress(new Integer[]{Integer.valueOf(i + 1)});
                try {
                    session.insert(appInfo);
                } catch (Exception e) {
                    Log.e("ttt", "app error: " + appInfo.appName + ", error: " + e.toString());
                }
            }
            // Marks the database as filled so later loads take the reconcile branch.
            AppUtils.setDbInitialized(MainActivity.appContext, true);
        }
        // Clears the greenDAO session's cached entities once all inserts are done.
        session.clear();
        // Only user apps are sorted by the stored sort order; system apps get their order from the
        // sections below.
        AppUtils.sortApps(MainActivity.appContext, this.activity.userApps);
        // Keyed by sort letter, so iteration yields the sections in SectionTitleComparator order.
        TreeMap<String, ArrayList<AppInfo>> sections = new TreeMap(new SectionTitleComparator());
        for (int i = 0; i < this.activity.systemApps.size(); i++) {
            AppInfo app = this.activity.systemApps.get(i);
            String firstLetter = AppUtils.getSortLetter(app.appName);
            // Every name whose sort letter is not a letter goes into the single "#" section.
            if (!Character.isLetter(firstLetter.charAt(0))) {
                firstLetter = "#";
            }
            if (sections.get(firstLetter) == null) {
                ArrayList<AppInfo> appList = new ArrayList();
                appList.add(app);
                sections.put(firstLetter, appList);
            } else {
                sections.get(firstLetter).add(app);
            }
        }
        AppTitleComparator titleComp = new AppTitleComparator();
        int sectionIndex = 0;
        // Flattens the sections into one list: a header item (type 1, no app) followed by that
        // section's apps (type 0). The position of each header in the flat list is recorded in
        // sectionPositions.
        for (Map.Entry<String, ArrayList<AppInfo>> entry : sections.entrySet()) {
            String sectionTitle = entry.getKey();
            this.activity.systemAppItems.add(new SectionItem(1, sectionTitle, null));
            this.activity.sectionPositions.put(sectionTitle, Integer.valueOf(sectionIndex));
            ArrayList<AppInfo> sectionApps = entry.getValue();
            Collections.sort(sectionApps, titleComp);
            // The next header comes after this header and its apps: with A holding 3 apps and B
            // holding 2, A sits at 0 and B at 0 + 3 + 1 = 4.
            sectionIndex = (sectionIndex + (sectionApps.size() + 1));
            int appCount = sectionApps.size();
            for (int j = 0; j < appCount; j++) {
                this.activity.systemAppItems.add(new SectionItem(0, sectionTitle, sectionApps.get(j)));
            }
        }
        sections.clear();
        System.gc();
        return null;
    }

    protected void onPreExecute() {
        this.activity.onTaskStarted();
        // A backup-list load that is running is cancelled and flagged so onPostExecute reloads it
        // after the app lists are rebuilt.
        if (this.activity.backupFragment.isLoading()) {
            this.activity.backupFragment.cancelLoading();
            this.resumeBackupFragment = true;
        }
        this.packageManager = this.activity.getPackageManager();
        // The package list is fixed here, before the background work, and its size is the total
        // for every progress percentage.
        this.packages = this.packageManager.getInstalledPackages(0);
        this.packageCount = this.packages.size();
        this.activity.progressDialog = new LoadingDialog(this.activity, this.activity.getString(R.string.loading_apps), this.activity.getString(R.string.loading_apps));
        this.activity.progressDialog.setCancelable(false);
        this.activity.progressDialog.setMax(100);
        this.activity.progressDialog.setBottomText(this.packageCount + "");
        this.activity.progressDialog.show();
    }

    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (!TextUtils.isEmpty(this.currentAppName)) {
            this.activity.progressDialog.setMessage(this.currentAppName);
        }
        // With 200 packages, update 50 gives 50 / 200 * 100 = 25.
        this.activity.progressDialog.setProgress((int) ((((float) progress[0].intValue()) / this.packageCount) * 100.0f));
        this.activity.progressDialog.setBottomText(progress[0] + "/" + this.packageCount);
    }

    protected void onPostExecute(Void voidVal) {
        if (this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        this.activity.userAppsFragment.setSortMode(AppUtils.getSortOrder(MainActivity.appContext));
        this.activity.userAppsFragment.setAppList(this.activity.userApps);
        this.activity.systemAppsFragment.updateSections(this.activity.systemAppItems, this.activity.sectionPositions);
        // True when the constructor asked for it or when onPreExecute cancelled a running load.
        if (this.resumeBackupFragment) {
            this.activity.backupFragment.loadList();
        }
        this.activity.pagerAdapter.notifyDataSetChanged();
        this.activity.onTaskFinished();
    }

    protected void onCancelled() {
    }
}
