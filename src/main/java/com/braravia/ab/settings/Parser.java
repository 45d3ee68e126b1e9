package com.braravia.ab.settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the device's settings reply: "param" is a list of one-key objects,
 * {"rval":0,"msg_id":3,"param":[{"setup_units":"metric"},...]}.
 */
public class Parser {
    private static final String settings_list_key = "param";
    private final String jsonString;
    private Map<String, String> settings;

    public Parser(String string) {
        jsonString = string;
    }

    /**
     * Every key of the list with its value; a later entry wins. Empty for a reply that cannot be
     * read.
     */
    public Map<String, String> readSettings() {
        if (settings == null) {
            settings = new LinkedHashMap<>();
            try {
                JSONArray list = new JSONObject(jsonString).getJSONArray(settings_list_key);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject entry = list.getJSONObject(i);
                    Iterator<String> keys = entry.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        settings.put(key, entry.getString(key));
                    }
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        return settings;
    }

    /** The value of that key, or "" when the reply has none. */
    public String readSettings(String key) {
        String value = readSettings().get(key);
        return value == null ? "" : value;
    }
}
