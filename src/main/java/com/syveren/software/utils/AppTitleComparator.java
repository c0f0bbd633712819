package com.syveren.software.utils;

import com.syveren.software.dao.AppInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * AppTitleComparator compares two titles to sort the title list, the following rules are applied per
 * ascending order:
 * 1. use app.appName to compare if both app.appSortName are missing
 * 2. use app.appSortName if possible
 * 3. appName(ab) < appSortName(t) because appSortName does not exist
 */

public class AppTitleComparator implements Comparator<AppInfo> {
    private final Collator collator = Collator.getInstance();

    public AppTitleComparator() {
        super();
    }

    /**
     * Entries with a sort name sort after those without; within each group, titles compare
     * lowercased by collator. e.g. appName "ab" with no sort name comes before sort name "t".
     * Neither appSortName may be null.
     */
    public int compareTitles(AppInfo app1, AppInfo app2) {

        //if both miss the sort name, use the app name

        String title1, title2;

        if (app1.appSortName.length() > 0 && app2.appSortName.length() > 0) {
            title1 = app1.appSortName;
            title2 = app2.appSortName;
        } else if (app1.appSortName.length() == 0 && app2.appSortName.length() == 0) {
            title1 = app1.appName;
            title2 = app2.appName;
        } else if (app1.appSortName.length() == 0 && app2.appSortName.length() > 0) {
            // Only app1 lacks a sort name, so it goes first regardless of text.
            return -1;
        } else if (app1.appSortName.length() > 0 && app2.appSortName.length() == 0) {
            return 1;
        } else {
            title1 = "";
            title2 = "";
        }

        return collator.compare(title1.toLowerCase(Locale.getDefault()),
                                title2.toLowerCase(Locale.getDefault()));
    }

    @Override
    public int compare(AppInfo app1, AppInfo app2) {
        return compareTitles(app1, app2);
    }
}
