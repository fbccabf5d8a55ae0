/*
 * Menu model for the bottom navigation that refuses submenus and, as each item is added, calls
 * t(true) on it when it is a MenuItemImpl. Change dispatch is paused around the add and the call,
 * so no items-changed notice goes out in between.
 */
package com.garberex.appcompat.bottomnavigation;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

public final class BottomNavigationMenu extends MenuBuilder {
    public BottomNavigationMenu(Context context) {
        super(context);
    }

    @Override
    protected MenuItem addInternal(int group, int id, int categoryOrder, CharSequence title) {
        // Hold back change notifications while the new item is added and flagged.
        this.stopDispatchingItemsChanged();
        MenuItem item = super.addInternal(group, id, categoryOrder, title);
        if (item instanceof MenuItemImpl) {
            ((MenuItemImpl) item).t(true);
        }
        this.startDispatchingItemsChanged();
        return item;
    }

    @Override
    public SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
        // Any attempt to add a submenu fails at once, so callers can add only flat items.
        throw new UnsupportedOperationException("BottomNavigationView does not support submenus");
    }
}
