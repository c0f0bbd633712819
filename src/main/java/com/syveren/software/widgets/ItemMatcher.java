package com.syveren.software.widgets;

/**
 * Tests the item at a position against some condition.
 */
public interface ItemMatcher {
  /**
   * Returns whether the item at the given position matches.
   *
   * @param position the position to check
   * @return {@code true} if the item matches, {@code false} otherwise
   */
  boolean matches(int position);
}
