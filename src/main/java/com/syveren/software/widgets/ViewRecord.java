package com.syveren.software.widgets;

import android.view.View;

/**
 * Metadata about a View
 */
class ViewRecord {
  /**
   * Position and item id of the view held in this record.
   */
  public int position;
  public long itemId;
  public View view;
}
