/*
 * Declares a single no-argument refresh method for implementers to provide.
 */
package com.syveren.software.unused;

public interface Updatable {

    public void refresh();
}
