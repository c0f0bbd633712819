/*
 * Reports one app event: its AppEventType, the package name and the AppInfo, each stored exactly
 * as passed, null included.
 */
package com.syveren.software.events;

import com.syveren.software.dao.AppInfo;

public class AppStatusEvent {

    public AppEventType type;
    public String packageName;
    public AppInfo appInfo;

    public AppStatusEvent(AppEventType type, String packageName, AppInfo appInfo) {
        this.type = type;
        this.packageName = packageName;
        this.appInfo = appInfo;
    }
}
