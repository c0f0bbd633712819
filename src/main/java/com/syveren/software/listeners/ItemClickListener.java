package com.syveren.software.listeners;

import android.view.View;

/**
 * Implementations receive the clicked view first, then its position.
 */
public interface ItemClickListener {

    /**
     * notify a item clicked
     * @param view, the view be clicked
     * @param position, the position in list be clicked
     */
    void onItemClick(View view, int position);
}
