package com.braravia.ab.screens.data;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.screens.AppConfig;
import com.braravia.ab.settings.item.model.Item;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base of the settings menu data: rows come from string arrays. Where two arrays are given (the
 * two device generations' variants), AppConfig.checkString picks this build's one, the second.
 */
public class DataMenu {
    private final FragmentActivity activity;

    public DataMenu(FragmentActivity activity) {
        this(activity, View.VISIBLE);
    }

    /** The rows' visibility is the subclass's to apply. */
    public DataMenu(FragmentActivity activity, int visible) {
        this.activity = activity;
    }

    /** Adds this menu's rows to its own list; the base has none. */
    public void add() {
    }

    /** Adds this menu's rows to the given list; the base has none. */
    public void add(ArrayList<Item> menuItems) {
    }

    public ArrayList<String> getArrayParams(int... arrayIds) {
        return readArray(arrayIds);
    }

    public ArrayList<String> getArrayValue(int... arrayIds) {
        return readArray(arrayIds);
    }

    public int getArrayRes(int newerArray, int olderArray) {
        String picked = AppConfig.checkString(String.valueOf(newerArray), String.valueOf(olderArray));
        return Integer.parseInt(picked);
    }

    private ArrayList<String> readArray(int... arrayIds) {
        int arrayId = arrayIds.length == 1 ? arrayIds[0] : getArrayRes(arrayIds[0], arrayIds[1]);
        return new ArrayList<>(Arrays.asList(activity.getResources().getStringArray(arrayId)));
    }
}
