/*
 * Callback that receives a single piece of text.
 */
package com.syveren.software.widgets;

public interface TextCallback {
  void onText(String txt);
}
