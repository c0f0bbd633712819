package com.syveren.software.widgets;

import android.widget.ListAdapter;

/**
 * An ListAdapter interface to extend ListAdapter to support item view type pinned.
 */
public interface PinnedListAdapter extends ListAdapter {
  /**
   * Returns whether the item view type of this position is pinned.
   */
  boolean isItemViewTypePinned(int position);
}
