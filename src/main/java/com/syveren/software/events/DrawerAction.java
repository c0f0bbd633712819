package com.syveren.software.events;

/**
 * What a TaskEvent asks MainActivity to do. MOVE_BACKUP_DIR carries the old backup folder in
 * TaskEvent.message and the new one in TaskEvent.detail.
 */
public enum DrawerAction {
    REFRESH, SETTINGS, MOVE_BACKUP_DIR
}
