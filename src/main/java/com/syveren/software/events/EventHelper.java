/*
 * Empty public class with no fields, methods or constructors declared.
 */
package com.syveren.software.events;

public class EventHelper {
}
