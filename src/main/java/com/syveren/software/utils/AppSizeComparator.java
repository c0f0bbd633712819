/*
 * Orders AppInfo entries by appRawSize, smallest first when ascending and largest first otherwise.
 */
package com.syveren.software.utils;

import com.syveren.software.dao.AppInfo;

import java.util.Comparator;

/**Sorts the app size
 */

public class AppSizeComparator implements Comparator<AppInfo> {
    private boolean ascending = false;

    public AppSizeComparator(boolean ascending) {
        super();
        this.ascending = ascending;
    }

    @Override
    public int compare(AppInfo app1, AppInfo app2) {
        return compareSizes(app1, app2);
    }

    /**
     * Negating before Long.signum flips the order and yields only -1, 0 or 1. Sizes 100 and 300
     * give -200, so the result is -1 ascending and 1 descending.
     */
    public int compareSizes(AppInfo app1, AppInfo app2) {
        long result = app1.appRawSize - app2.appRawSize;

        if (!ascending) {
            result = -result;
        }

        return Long.signum(result);
    }
}
