/*
 * Maps a service UUID string to a display name. The table holds one entry, and lookup returns the
 * caller's default for any other UUID.
 */
package com.braravia.obsidian;

import java.util.HashMap;

/** Names of the GATT services the app knows. */
public class SampleGattAttributes {
    private static final HashMap<String, String> attributes = new HashMap<>();

    static {
        attributes.put("d973f2e0-b19e-11e2-9e96-0800200c9a66", "Scope service");
    }

    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        // The match is exact on the string, so a UUID in another letter case falls back to
        // defaultName.
        return name == null ? defaultName : name;
    }
}
