package com.syveren.software.widgets;

/**
 * Simple interface to get a callback when an offset changes.
 */
public interface OffsetListener {

  /**
   * Called when the offset changes
   *
   * @param offset the offset
   */
  void onScrollOffset(float offset);

}
