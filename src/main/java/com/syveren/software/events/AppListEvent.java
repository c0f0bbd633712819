/*
 * Carries apps as a list: one app is wrapped in a new list, and a given list is kept as is.
 */
package com.syveren.software.events;

import com.syveren.software.dao.AppInfo;

import java.util.ArrayList;

public class AppListEvent {
    public ArrayList<AppInfo> apps;

    public AppListEvent(AppInfo app) {
        apps = new ArrayList<AppInfo>();
        apps.add(app);
    }

    public AppListEvent(ArrayList<AppInfo> appArrayList) {
        this.apps = appArrayList;
    }
}
