/*
 * Appends two sleep entries to the caller's list, after the base class items: an on/off switch and
 * a sleep-time selector. Both read their current values from AppConfig.settingsData.getExtended().
 */
package com.braravia.ab.screens.data;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.screens.AppConfig;
import com.braravia.ab.settings.ItemStates;
import com.braravia.ab.settings.item.model.EntrySubItem;
import com.braravia.ab.settings.item.model.Item;
import com.braravia.obsidian.R;

import java.util.ArrayList;

/**
 * Sleep and Hibernation Mode Data
 */

public class SleepDelayData extends DataMenu {

    /**
     * Used only for resources; when it is null, add() appends only the base class items.
     */
    private FragmentActivity activity;

    /**
     * Constructor
     */
    public SleepDelayData(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
    }
    @Override
    public void add(ArrayList<Item> menuItems) {
        // Called first so the base class items come before the sleep entries.
        super.add(menuItems);
        if (activity != null) {
            // Titles are taken from positions 0 and 1, so the array needs at least two entries.
            String[] rawArray = activity.getResources().getStringArray(R.array.settingsSleepDelay);

            EntrySubItem sleepModeItem = new EntrySubItem();
            // The switch shows OFF only when the stored value equals "off" ignoring case. Any
            // other value, such as "OFF" or a number of minutes, shows ON.
            sleepModeItem.setItemTitle(rawArray[0])
                    .setItemType(ItemStates.ItemType.SWITCH)
                    .setIconImage(R.drawable.ico_settings_sleep)
                    .setOffOnParams("Off", "On")
                    .setState((AppConfig.settingsData.getExtended().getSleepModeValue().equalsIgnoreCase("off")) ? ItemStates.OnOffState.OFF : ItemStates.OnOffState.ON)
                    .setMsgId(2199);
            menuItems.add(sleepModeItem);

            EntrySubItem sleepTimeItem = new EntrySubItem();
            // Unlike other selectors, the current value is set directly from the stored sleep
            // time, with no label array from getArrayValue.
            sleepTimeItem.setItemTitle(rawArray[1])
                    .setItemType(ItemStates.ItemType.EMPTY)
                    .setIconImage(R.drawable.ico_settings_sleep)
                    .setParams(getArrayParams(R.array.settingsHibernationTimeItems))
                    .setButtonValue(AppConfig.settingsData.getExtended().getSleepTimeValue())
                    .setMsgId(2206);
            menuItems.add(sleepTimeItem);
        }
    }
}
