package com.syveren.software.utils;

import com.syveren.software.dao.AppInfo;

/**
 * Section item
 */
public class SectionItem {
    public final int sectionIndex;
    public final String sectionTitle;
    public AppInfo appInfo; //may be null if it's only a section title

    /**
     * sectionIndex and sectionTitle are fixed once built, while appInfo stays assignable.
     */
    public SectionItem(int index, String sectionTitle, AppInfo appInfo) {
        super();
        sectionIndex = index;
        this.sectionTitle = sectionTitle;
        this.appInfo = appInfo;
    }

    @Override
    public String toString() {
        // Checks for null first so title-only items print without touching appInfo.
        return appInfo != null
               ? "section:" + sectionTitle + "--appinfo:" + appInfo.appName
               : "section:"
                 + sectionTitle
                 + "--appinfo: null";
    }
}
