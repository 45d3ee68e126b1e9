/*
 * Builds the entries of the recoil-activated video menu by appending them, after whatever the base
 * class adds, to the caller's list. It adds three entries: an on/off switch with "norm" and "trig"
 * labels, and two selectors for the before-shot and after-shot values. Each entry takes its title
 * from one string array and its current value from AppConfig.settingsData.getExtended().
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
 * Recoil Activated Video Data
 */

public class RavMenuData extends DataMenu {

    private boolean deviceInternalMode = false;
    /**
     * Used only to read resources; when it is null, add() appends the base class items and nothing
     * else.
     */
    private FragmentActivity activity;

    /**
     * Constructor
     */
    public RavMenuData(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void add(ArrayList<Item> menuItems) {
        // The base class runs first, so its items come before the three entries added here.
        super.add(menuItems);
        if (activity != null) {
            // Titles are read by position 0, 1 and 2, so the array needs at least three entries in
            // that order.
            String[] rawArray = activity.getResources().getStringArray(R.array.settingsRecoilActivatedVideo);

            EntrySubItem ravItem1 = new EntrySubItem();
            ravItem1.setItemTitle(rawArray[0])
                    .setItemType(ItemStates.ItemType.SWITCH)
                    .setIconImage(R.drawable.ico_settings_smart_trigger)
                    .setOffOnTitle("norm", "trig")
                    .setState(AppConfig.settingsData.getExtended().getRavMode())
                    .setMsgId(2192);
            menuItems.add(ravItem1);

            EntrySubItem ravItem2 = new EntrySubItem();
            // The before-shot selector passes the same pair of resource ids to both getArrayParams
            // and getArrayValue, so its params and labels come from the same source.
            ravItem2.setItemTitle(rawArray[1])
                    .setItemType(ItemStates.ItemType.EMPTY)
                    .setIconImage(R.drawable.ico_settings_smart_trigger)
                    .setParams(getArrayParams(R.array.settingsRecoilBeforeItems_Obsidian4k,R.array.settingsRecoilBeforeItems_Obsidian2))
                    .setButtonValue(getArrayValue(R.array.settingsRecoilBeforeItems_Obsidian4k,R.array.settingsRecoilBeforeItems_Obsidian2),
                            AppConfig.settingsData.getExtended().getBeforeShotValue())
                    .setMsgId(2193);
            menuItems.add(ravItem2);

            EntrySubItem ravItem3 = new EntrySubItem();
            // Unlike the before-shot selector, this one takes its params and its labels from two
            // separate single resources.
            ravItem3.setItemTitle(rawArray[2])
                    .setItemType(ItemStates.ItemType.EMPTY)
                    .setIconImage(R.drawable.ico_settings_smart_trigger)
                    .setParams(getArrayParams(R.array.settingsRecoilAfterItemsParams))
                    .setButtonValue(getArrayValue(R.array.settingsRecoilAfterItems),
                            AppConfig.settingsData.getExtended().getAfterShotValue())
                    .setMsgId(2194);
            menuItems.add(ravItem3);
        }
    }
}
