/*
 * Orders AppInfo entries by appName with the default locale's Collator, after lower-casing both
 * names, and negates the result when descending.
 */
package com.syveren.software.utils;

import com.syveren.software.dao.AppInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * AppNameComparator sorts only the alphabetical (by name) order (case ignored).
 */
public class AppNameComparator implements Comparator<AppInfo> {
    /**
     * One Collator per comparator, built for the default locale when the comparator is created.
     */
    private final Collator collator = Collator.getInstance();
    private boolean ascending = false;

    public AppNameComparator(boolean ascending) {
        super();
        this.ascending = ascending;
    }

    @Override
    public int compare(AppInfo app1, AppInfo app2) {
        return compareNames(app1, app2);
    }

    /**
     * Lower-casing first makes names that differ only in case compare equal, so "maps" and "Maps"
     * give 0. Descending negates the collator result, which puts "b" before "a".
     */
    public int compareNames(AppInfo app1, AppInfo app2) {
        /* Sort case ignoring */
        return ascending
               ? collator.compare(app1.appName.toLowerCase(Locale.getDefault()),
                                  app2.appName.toLowerCase(Locale.getDefault()))
               : -collator.compare(app1.appName.toLowerCase(Locale.getDefault()),
                                   app2.appName.toLowerCase(Locale.getDefault()));
    }
}
