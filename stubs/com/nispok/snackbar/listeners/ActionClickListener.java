/*
 * A small stand-in for com.nispok.snackbar, written for this project. It holds only what the app
 * calls.
 */
package com.nispok.snackbar.listeners;

import com.nispok.snackbar.Snackbar;

/**
 * Told when the bar's action button is tapped.
 */
public interface ActionClickListener {
    void onActionClicked(Snackbar snackbar);
}
