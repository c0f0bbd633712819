/*
 * Event with a DrawerAction payload plus message and detail strings, both defaulting to empty.
 */
package com.syveren.software.events;

public class TaskEvent {
    public DrawerAction payload;
    public String message = "";
    public String detail = "";

    public TaskEvent(DrawerAction payload) {
        this.payload = payload;
    }
}
