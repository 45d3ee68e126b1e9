package com.braravia.obsidian;

import java.util.HashMap;

/** Names of the GATT services and characteristics the app knows. */
public class SampleGattAttributes {
    private static final HashMap<String, String> attributes = new HashMap<>();

    static {
        attributes.put("d973f2e0-b19e-11e2-9e96-0800200c9a66", "ATN Service");
        attributes.put("d973f2e1-b19e-11e2-9e96-0800200c9a66", "ATN TX");
        attributes.put("d973f2e2-b19e-11e2-9e96-0800200c9a66", "ATN RX");
        attributes.put("00001800-0000-1000-8000-00805f9b34fb", "Generic Access");
        attributes.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information");
    }

    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
