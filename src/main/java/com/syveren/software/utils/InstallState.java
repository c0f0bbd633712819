/*
 * Four states held in AppStatusItem.status alongside an optional version number.
 */
package com.syveren.software.utils;

public enum InstallState {
    NOT_IN_LIST,
    IN_LIST_SAME_VER,
    HIGHER_LIST_VER,
    LOWER_LIST_VER
}
