package com.syveren.software.listeners;

import com.syveren.software.dao.AppInfo;

/**
 * Receives an action id, the list position and the app acted on.
 */
public interface AppActionListener {

    /**
     * notify a action on a app item
     * @param position: the position of app in listview
     * @param app: app information be selected
     */
    void onAppAction(int actionItemId, int position, AppInfo app);
}
