/*
 * A small stand-in for com.doloop.slideexpandable.library, written for this project. It holds only
 * what the app calls.
 */
package com.doloop.slideexpandable.library;

import android.view.View;

/**
 * Told when a row's action area is shown, so the row's actions can be brought up to date.
 */
public interface OnExpendButtonClickListener {
    void updateOpenAction(int position, boolean checkInstall, View row);
}
