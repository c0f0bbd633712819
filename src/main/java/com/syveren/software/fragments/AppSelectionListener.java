package com.syveren.software.fragments;

import android.content.DialogInterface;

/**
 * Receives the range choice of SelectionDialogFragment: which is 0 select previous, 1 deselect
 * previous, 2 select following, 3 deselect following, for the row at position.
 */
public interface AppSelectionListener {

    void onSelectionItemClick(DialogInterface dialog, int which, int position);
}
