package com.syveren.software.utils;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.ArrayList;

/**
 * Action provider of the menu_more item: a tap on the item opens a sub menu with the entries last
 * given to setActionItems, and a picked entry is handed to its callback's onResult.
 */
public class OverFlowMenuActionProvider extends ActionProvider {

    private ArrayList<MenuActionItem> actionItems = new ArrayList<MenuActionItem>();

    public OverFlowMenuActionProvider(Context context) {
        super(context);
    }

    /**
     * The item's own click handler sets the entries; the menu asks for the sub menu after it, so
     * the new entries are the ones shown.
     */
    public void setActionItems(ArrayList<MenuActionItem> actionItems) {
        this.actionItems = actionItems;
    }

    /**
     * No view of its own, so the item shows its icon.
     */
    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        subMenu.clear();
        for (int i = 0; i < actionItems.size(); i++) {
            final MenuActionItem actionItem = actionItems.get(i);
            subMenu.add(0, i, i, actionItem.titleRes)
                    .setIcon(actionItem.iconRes)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            actionItem.callback.onResult(actionItem);
                            return true;
                        }
                    });
        }
    }
}
