/*
 * Keeps the activity's user and system app lists and the app database in step with broadcasts for
 * installed, removed and changed packages. Every broadcast first marks apps as changed and updates
 * the activity's state and menu; the action then picks the path. For an added package, the entry
 * is reloaded with loadAppInfo and either replaces its existing user or system entry, or is
 * inserted and appended. For a removed package, the row is deleted and a user entry is dropped
 * from its list. Each path shows a message and posts an AppStatusEvent on the default EventBus.
 */
package com.syveren.software;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syveren.software.dao.AppDbHelper;
import com.syveren.software.dao.AppInfo;
import com.syveren.software.events.AppEventType;
import com.syveren.software.events.AppStatusEvent;
import com.syveren.software.utils.AppUtils;
import com.syveren.software.utils.FileLogger;
import com.syveren.software.utils.ImageLoaderManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

class PackageEventReceiver extends BroadcastReceiver {

    final MainActivity activity;

    PackageEventReceiver(MainActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        MainActivity.markAppsChanged();
        this.activity.onPackagesChanged();
        this.activity.updateMenuState();
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            AppInfo appInfo = null;
            // The data string is a "package:" URI, and stripping the scheme leaves the package
            // name.
            String packageName = intent.getDataString().substring("package:".length());
            // The cached icon for this package is invalidated so the installed version's icon is
            // loaded next time.
            ImageLoaderManager.getPicasso().invalidate(AppInfo.buildIconKey(packageName));
            // A stored row means the package was already known, as after an update, so its entry
            // is replaced in place.
            if (AppDbHelper.findByPackageName(MainActivity.appContext, packageName) != null) {
                boolean found = false;
                int size = this.activity.userApps.size();
                for (int i = 0; i < size; i++) {
                    if (this.activity.userApps.get(i).getPackageName().equals(packageName)) {
                        // The row is deleted and rebuilt, and then looked up again by package
                        // name; that looked-up object is what goes into the list.
                        AppDbHelper.delete(MainActivity.appContext, this.activity.userApps.get(i));
                        appInfo = AppUtils.loadAppInfo(MainActivity.appContext, packageName);
                        AppDbHelper.insert(MainActivity.appContext, appInfo);
                        appInfo = AppDbHelper.findByPackageName(MainActivity.appContext, packageName);
                        this.activity.userApps.set(i, appInfo);
                        this.activity.userAppsFragment.refreshList();
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    for (int i = 0; i < this.activity.systemAppItems.size(); i++) {
                        // Only items with itemType 0 carry an appInfo; header items are built
                        // with 1 and a null app, so the index check must come first.
                        if (this.activity.systemAppItems.get(i).itemType == 0 && this.activity.systemAppItems.get(i).appInfo.getPackageName().equals(packageName)) {
                            AppDbHelper.delete(MainActivity.appContext, this.activity.systemAppItems.get(i).appInfo);
                            appInfo = AppUtils.loadAppInfo(MainActivity.appContext, packageName);
                            // Forced to true because the old entry sat in the system list, so the
                            // new row keeps that classification.
                            appInfo.sysApp = true;
                            AppDbHelper.insert(MainActivity.appContext, appInfo);
                            appInfo = AppDbHelper.findByPackageName(MainActivity.appContext, packageName);
                            this.activity.systemAppItems.get(i).appInfo = appInfo;
                            this.activity.systemAppsFragment.refreshList();
                            found = true;
                            break;
                        }
                    }
                }
                // A stored row exists but no entry matched in either list, so the app is appended
                // to the user list and re-sorted, but only if the insert succeeds.
                if (!found) {
                    appInfo = AppUtils.loadAppInfo(MainActivity.appContext, packageName);
                    if (AppDbHelper.insert(MainActivity.appContext, appInfo)) {
                        this.activity.userApps.add(appInfo);
                        AppUtils.sortApps(MainActivity.appContext, this.activity.userApps);
                        this.activity.userAppsFragment.refreshList();
                    }
                }
            } else {
                appInfo = AppUtils.loadAppInfo(MainActivity.appContext, packageName);
                if (AppDbHelper.insert(MainActivity.appContext, appInfo)) {
                    // For a new system app, only an existing section item for this package is
                    // updated; if none exists, the system list is left unchanged.
                    if (appInfo.sysApp) {
                        for (int i = 0; i < this.activity.systemAppItems.size(); i++) {
                            if (this.activity.systemAppItems.get(i).itemType == 0 && this.activity.systemAppItems.get(i).appInfo.getPackageName().equals(packageName)) {
                                this.activity.systemAppItems.get(i).appInfo = appInfo;
                                this.activity.systemAppsFragment.refreshList();
                                break;
                            }
                        }
                    } else {
                        this.activity.userApps.add(appInfo);
                        AppUtils.sortApps(MainActivity.appContext, this.activity.userApps);
                        this.activity.userAppsFragment.refreshList();
                    }
                }
            }
            MainActivity.showMessage(this.activity.getString(R.string.new_app_installed) + appInfo.appName + " (" + appInfo.versionName + ")");
            EventBus.getDefault().post(new AppStatusEvent(AppEventType.APP_ADDED, packageName, appInfo));
            FileLogger.logDebug("app---added: " + packageName);
        } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
            String message = this.activity.getString(R.string.app_removed);
            String packageName = intent.getDataString().substring("package:".length());
            ImageLoaderManager.getPicasso().invalidate(AppInfo.buildIconKey(packageName));
            ArrayList<AppInfo> shownApps = this.activity.userAppsFragment.getDisplayList();
            AppInfo removedApp = null;
            // Stops at the first matching user app; if nothing matches, the message keeps the
            // generic app_removed text.
            for (int i = 0; i < this.activity.userApps.size(); i++) {
                if (this.activity.userApps.get(i).packageName.equals(packageName)) {
                    removedApp = this.activity.userApps.get(i);
                    AppDbHelper.delete(MainActivity.appContext, removedApp);
                    message = this.activity.getString(R.string.app_removed_name) + " " + removedApp.appName + " (" + removedApp.versionName + ")";
                    this.activity.userApps.remove(i);
                }
                if (i < shownApps.size() && shownApps.get(i).packageName.equals(packageName)) {
                    shownApps.remove(i);
                }
                if (removedApp != null) {
                    this.activity.userAppsFragment.refreshList();
                    break;
                }
            }
            if (removedApp == null) {
                for (int i = 0; i < this.activity.systemAppItems.size(); i++) {
                    // For a system app, the row is deleted and the list refreshed, while the item
                    // itself stays in systemAppItems.
                    if (this.activity.systemAppItems.get(i).itemType == 0 && this.activity.systemAppItems.get(i).appInfo.packageName.equals(packageName)) {
                        removedApp = this.activity.systemAppItems.get(i).appInfo;
                        AppDbHelper.delete(MainActivity.appContext, removedApp);
                        message = this.activity.getString(R.string.app_removed_name) + " " + removedApp.appName + " (" + removedApp.versionName + ")";
                    }
                    if (removedApp != null) {
                        this.activity.systemAppsFragment.refreshList();
                        break;
                    }
                }
            }
            MainActivity.showMessage(message);
            // removedApp is null here when the package was found in neither list.
            EventBus.getDefault().post(new AppStatusEvent(AppEventType.APP_REMOVED, packageName, removedApp));
            FileLogger.logDebug("app---removed: " + packageName);
        } else if (intent.getAction().equals("android.intent.action.PACKAGE_CHANGED")) {
            String packageName = intent.getDataString().substring("package:".length());
            String appLabel = AppUtils.getAppLabel(MainActivity.appContext, packageName);
            // A changed package only produces a toast with its label and an event; the lists and
            // database are not touched.
            MainActivity.toast.setText("PACKAGE_CHANGED: " + appLabel);
            MainActivity.toast.show();
            EventBus.getDefault().post(new AppStatusEvent(AppEventType.APP_CHANGED, packageName, null));
            Log.i("ttt", "PACKAGE_CHANGED: " + packageName);
        }
    }
}
