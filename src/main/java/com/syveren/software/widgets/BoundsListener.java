package com.syveren.software.widgets;

import android.graphics.Rect;

/**
 * Simple interface to get a callback when bounds change.
 *
 * */
public interface BoundsListener {

  /**
   * Called when the bounds change
   *
   * @param bounds the new bounds
   *
   * */
  void onBoundsChanged(Rect bounds);
}
