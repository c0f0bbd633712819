/*
 * Single-method callback that receives an ArrayList of AppInfo entries.
 */
package com.syveren.software.utils;

import com.syveren.software.dao.AppInfo;

import java.util.ArrayList;

public interface AppListCallback {
    void onAppsLoaded(ArrayList<AppInfo> appList);

}
