/*
 * Direction of a scroll, including no movement.
 */
package com.syveren.software.widgets;

public enum ScrollDirection {
  STOP, UP, DOWN
}
