/*
 * Callback that receives a single MenuActionItem result through onResult.
 */
package com.syveren.software.listeners;

import com.syveren.software.utils.MenuActionItem;

public interface LoadCallback {

    void onResult(MenuActionItem menuActionItem);
}
