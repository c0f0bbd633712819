package com.syveren.software.widgets;

/**
 * Turns one list position into another; callers define the mapping.
 */
public interface PositionMapper {
  /**
   * Maps a position to another position.
   *
   * @param position the position to map
   *
   * @return the mapped position
   */
  int mapPosition(int position);
}
