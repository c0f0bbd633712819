package com.syveren.software.adapters;

/**
 * Told each time the backup list's data set changes.
 */
public interface AppListDataSetChangedListener {
    void onBackupAppListDataSetChanged();
}
