/*
 * Orders AppInfo entries by lastModifiedRawTime, smaller values first when ascending and larger
 * first otherwise, returning only -1, 0 or 1.
 */
package com.syveren.software.utils;

import com.syveren.software.dao.AppInfo;

import java.util.Comparator;

public class AppModifiedComparator implements Comparator<AppInfo> {
    private boolean ascending = false;

    public AppModifiedComparator(boolean ascending) {
        super();
        this.ascending = ascending;
    }

    @Override
    public int compare(AppInfo app1, AppInfo app2) {
        return compareModified(app1, app2);
    }

    /**
     * The long difference is reduced to its sign rather than cast to int, because a cast could
     * flip the order. For example, times 5000 and 3000 give 2000, so the result is 1 ascending and
     * -1 descending.
     */
    public int compareModified(AppInfo app1, AppInfo app2) {
        long result = app1.lastModifiedRawTime - app2.lastModifiedRawTime;
        int resultInt = 0;

        if (ascending) {
            if (result != 0)
                resultInt = result > 0 ? 1 : -1;
        } else {
            if (result != 0)
                resultInt = result > 0 ? -1 : 1;
        }

        return resultInt;
    }
}
