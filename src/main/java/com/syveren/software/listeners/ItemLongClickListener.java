/*
 * Callback receiving the list position and view of a long-clicked icon.
 */
package com.syveren.software.listeners;

import android.view.View;

public interface ItemLongClickListener {
    void onIconLongClick(int position, View view);
}
