package com.syveren.software.utils;

import com.syveren.software.dao.AppInfo;

/**
 * Section item
 */
public class SectionItem {
    public final int itemType;
    public final String sectionTitle;
    public AppInfo appInfo; //may be null if it's only a section title

    /**
     * itemType and sectionTitle are fixed once built, while appInfo stays assignable.
     */
    public SectionItem(int type, String sectionTitle, AppInfo appInfo) {
        super();
        itemType = type;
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
