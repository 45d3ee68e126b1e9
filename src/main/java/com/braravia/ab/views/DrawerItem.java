/*
 * Holds one right-drawer entry: its shown name and whether the entry is visible.
 */
package com.braravia.ab.views;

/** One entry of the right drawer. */
public class DrawerItem {
    private final String itemName;
    private final boolean visible;

    public DrawerItem(String itemName, boolean visible) {
        this.itemName = itemName;
        this.visible = visible;
    }

    public String getItemName() {
        return itemName;
    }

    public boolean isVisible() {
        return visible;
    }
}
