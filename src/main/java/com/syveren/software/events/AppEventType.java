/*
 * Names the four kinds of app event carried by AppStatusEvent.type.
 */
package com.syveren.software.events;

public enum AppEventType {
    ERROR, APP_ADDED, APP_REMOVED, APP_CHANGED
}
