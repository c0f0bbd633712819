/*
 * A small stand-in for com.doloop.slideexpandable.library, written for this project. It holds only
 * what the app calls.
 */
package com.doloop.slideexpandable.library;

import android.view.View;

/**
 * Told when a view whose id was given to ActionSlideExpandableListView.setItemActionListener is
 * tapped in a row.
 */
public interface OnActionClickListener {
    void onActionClicked(View itemView, View clickedView, int position);
}
