package com.syveren.software.utils;

import com.syveren.software.listeners.LoadCallback;

/**
 * One entry of the overflow menu that OverFlowMenuActionProvider shows. A pick hands the entry to
 * its callback, which tells the entries apart by action.
 */
public class MenuActionItem {
    public int titleRes;
    public int iconRes;
    public LoadCallback callback;
    public String action;

    public MenuActionItem(int titleRes, int iconRes, LoadCallback callback, String action) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.callback = callback;
        this.action = action;
    }
}
