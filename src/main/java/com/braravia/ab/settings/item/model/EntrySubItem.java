package com.braravia.ab.settings.item.model;

import com.braravia.ab.settings.ItemStates;

import java.util.ArrayList;

/**
 * A settings row: a switch (ON/OFF with a title and a device param for each), a value picked from
 * params (shown by the label at the same index), or a row that opens something else. Changing it
 * sends msgId with the new param.
 */
public class EntrySubItem extends Item {
    private ItemStates.ItemType itemType = ItemStates.ItemType.EMPTY;
    private int iconImage;
    private int msgId;
    private ItemStates.OnOffState state = ItemStates.OnOffState.OFF;
    private String offTitle = "OFF";
    private String onTitle = "ON";
    private String offParam = "off";
    private String onParam = "on";
    private ArrayList<String> params = new ArrayList<>();
    private ArrayList<String> buttonValues = new ArrayList<>();
    private String buttonValue;

    @Override
    public EntrySubItem setItemTitle(String itemTitle) {
        super.setItemTitle(itemTitle);
        return this;
    }

    @Override
    public EntrySubItem setVisionMode(int visionMode) {
        super.setVisionMode(visionMode);
        return this;
    }

    public EntrySubItem setItemType(ItemStates.ItemType itemType) {
        this.itemType = itemType;
        return this;
    }

    public EntrySubItem setIconImage(int iconImage) {
        this.iconImage = iconImage;
        return this;
    }

    public EntrySubItem setMsgId(int msgId) {
        this.msgId = msgId;
        return this;
    }

    public EntrySubItem setState(ItemStates.OnOffState state) {
        this.state = state;
        return this;
    }

    public EntrySubItem setOffOnTitle(String offTitle, String onTitle) {
        this.offTitle = offTitle;
        this.onTitle = onTitle;
        return this;
    }

    public EntrySubItem setOffOnParams(String offParam, String onParam) {
        this.offParam = offParam;
        this.onParam = onParam;
        return this;
    }

    public EntrySubItem setParams(ArrayList<String> params) {
        this.params = params;
        return this;
    }

    /** The labels of the params, and the label of the device's current param. */
    public EntrySubItem setButtonValue(ArrayList<String> values, String currentParam) {
        buttonValues = values;
        int index = params.indexOf(currentParam);
        buttonValue = index >= 0 && index < values.size() ? values.get(index) : currentParam;
        return this;
    }

    /** A value shown as the device gives it. */
    public EntrySubItem setButtonValue(String value) {
        buttonValue = value;
        return this;
    }

    public ItemStates.ItemType getItemType() { return itemType; }

    public int getIconImage() { return iconImage; }

    public int getMsgId() { return msgId; }

    /** The title of the current switch state. */
    public String getOnState() {
        return state == ItemStates.OnOffState.ON ? onTitle : offTitle;
    }

    /** The param that switching to the other state sends. */
    public String getToggleParam() {
        return state == ItemStates.OnOffState.ON ? offParam : onParam;
    }

    public ArrayList<String> getParams() { return params; }

    /** The labels to pick from: those given with setButtonValue, else the params themselves. */
    public ArrayList<String> getButtonValues() {
        return buttonValues.isEmpty() ? params : buttonValues;
    }

    /** The value shown: the picked label, or for a row without one its ON title. */
    public String getButtonValue() {
        return buttonValue != null ? buttonValue : onTitle;
    }
}
