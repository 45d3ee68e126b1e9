package com.braravia.ab.settings;

public class ItemStates {
    public enum ItemType {
        SWITCH, EMPTY, EXPAND
    }

    public enum OnOffState {
        ON, OFF;

        /** "on" in any letter case is ON, anything else OFF. */
        public static OnOffState of(String value) {
            return "on".equalsIgnoreCase(value) ? ON : OFF;
        }
    }
}
