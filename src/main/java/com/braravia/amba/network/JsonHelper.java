/*
 * Converts a JSONObject recursively. toMap walks the keys in iteration order into a LinkedHashMap.
 * fromJson turns nested objects into maps, arrays into lists and JSONObject.NULL into null, and
 * leaves strings, numbers and booleans as they are.
 */
package com.braravia.amba.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns device JSON into plain maps and lists, keeping the key order of the reply.
 */
public class JsonHelper {

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        // For example, {"a":[1,{"b":null}]} becomes {a=[1, {b=null}]}, with a Java null in place
        // of JSON null.
        return value == JSONObject.NULL ? null : value;
    }
}
