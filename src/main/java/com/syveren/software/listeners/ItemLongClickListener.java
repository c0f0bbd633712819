package com.syveren.software.listeners;

import android.view.View;

/**
 * Takes the position before the view, the reverse of ItemClickListener.
 */
public interface ItemLongClickListener {
    void onItemLongClick2(int position, View view);
}
