/*
 * A header row whose only content is its title.
 */
package com.braravia.ab.settings.item.model;

/** A header row. */
public class SectionItem extends Item {

    public SectionItem(String title) {
        setItemTitle(title);
    }
}
