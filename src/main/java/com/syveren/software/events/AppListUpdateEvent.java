/*
 * Carries an app list, kept as the caller's own object, together with a fullRefresh flag chosen by
 * the sender.
 */
package com.syveren.software.events;

import com.syveren.software.dao.AppInfo;

import java.util.ArrayList;

public class AppListUpdateEvent {
    public ArrayList<AppInfo> apps;
    public boolean fullRefresh;

    public AppListUpdateEvent(ArrayList<AppInfo> appArrayList, boolean fullRefresh) {
        this.apps = appArrayList;
        this.fullRefresh = fullRefresh;
    }
}
