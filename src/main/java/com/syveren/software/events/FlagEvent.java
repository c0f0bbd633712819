/*
 * Event carrying one boolean, enabled, set from the constructor argument.
 */
package com.syveren.software.events;

public class FlagEvent {

    public boolean enabled = false;

    public FlagEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
