/*
 * Orders AppInfo entries by backupSize, smaller first when ascending and larger first otherwise,
 * mapping the long difference to -1, 0 or 1.
 */
package com.syveren.software.utils;

import com.syveren.software.dao.AppInfo;

import java.util.Comparator;

public class AppTimeComparator implements Comparator<AppInfo> {
    private boolean ascending = false;

    public AppTimeComparator(boolean ascending) {
        super();
        this.ascending = ascending;
    }

    @Override
    public int compare(AppInfo app1, AppInfo app2) {
        return compareBackupSizes(app1, app2);
    }

    /**
     * Only backupSize is compared. For example, 10 and 4 give a difference of 6, so the result is
     * 1 ascending and -1 descending.
     */
    public int compareBackupSizes(AppInfo app1, AppInfo app2) {

        long result = app1.backupSize - app2.backupSize;
        int resultInt = 0;

        if (ascending) {
            if (result != 0)
                resultInt = result > 0 ? 1 : -1;    //overflow if int is used
        } else {
            if (result != 0)
                resultInt = result > 0 ? -1 : 1;
        }

        return resultInt;
    }
}
