/*
 * Event wrapping one AppInfo reference, stored as passed, null included.
 */
package com.syveren.software.events;

import com.syveren.software.dao.AppInfo;

public class SingleAppEvent {
    public AppInfo appInfo;

    public SingleAppEvent(AppInfo appInfo) {
        this.appInfo = appInfo;
    }
}
