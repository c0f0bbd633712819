/*
 * Callback with a single no-argument method asking the implementer to refresh.
 */
package com.syveren.software.adapters;

public interface RefreshListener {
    void refresh();
}
