package com.braravia.ab.settings.item.model;

import android.view.View;

/**
 * One row of a settings menu. The vision mode is the row's visibility (View.VISIBLE or
 * View.GONE).
 */
public abstract class Item {
    private String itemTitle;
    private int visionMode = View.VISIBLE;

    public String getItemTitle() {
        return itemTitle;
    }

    public Item setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
        return this;
    }

    public int getVisionMode() {
        return visionMode;
    }

    public Item setVisionMode(int visionMode) {
        this.visionMode = visionMode;
        return this;
    }
}
