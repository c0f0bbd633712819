package com.syveren.software.widgets;

/**
 * Receives scroll updates and changes of the scroll direction.
 */
public interface ScrollListener {

  /**
   * Both flags are booleans despite their names, passed as given.
   */
  void onScroll(int totalScrolledY, boolean dy, boolean absDy);

  void reset();
  void onDirectionChanged(ScrollDirection direction);

}
