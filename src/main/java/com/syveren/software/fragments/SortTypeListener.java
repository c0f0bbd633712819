package com.syveren.software.fragments;

import android.content.DialogInterface;

/**
 * Told by SortTypeDialogFragment which sort (0 to 5) and grouping (6, 7 or 8) were chosen.
 */
public interface SortTypeListener {
    void onSortTypeItemClick(DialogInterface dialog, int sortType, int groupType);
}
