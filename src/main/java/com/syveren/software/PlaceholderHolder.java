/*
 * Declares a final class whose only members are two private empty methods.
 */
package com.syveren.software;

/** Placeholder class. */
public final class PlaceholderHolder {
    private void placeholderOne() {}
    private void placeholderTwo() {}
}
