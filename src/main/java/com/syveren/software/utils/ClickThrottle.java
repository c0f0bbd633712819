package com.syveren.software.utils;

/**
 * Debounce Click Handler
 *
 * Usage:
 *
 *     if (ClickThrottle.isWithinCooldown()) {
 *         // unresponsive, due to rate limiting click event(s)..
 *         return;
 *     }
 *
 */

public class ClickThrottle {
    private static final long WINDOW_IN_MS = 750;
    /**
     * Starts at zero so the first call always falls outside the window.
     */
    private static long lastActionTime = 0;

    /**
     * Returns true for calls under 750 ms after the last accepted one; only accepted calls reset
     * the timer, so rapid repeats cannot extend the cooldown.
     */
    public static boolean isWithinCooldown() {

        final long now = System.currentTimeMillis();
        final long since = now - lastActionTime;
        final boolean withinCooldown = since < WINDOW_IN_MS;

        if (withinCooldown) {
            // still within the past cooldown window, so don't react..
            return true;

        } else {
            // otherwise, update "last action" time...
            lastActionTime = now;

            // ..and "react"! (because we haven't seen an action recently..)
            return false;
        }
    }

    public static boolean canProceed() {
        return !isWithinCooldown();
    }

}
