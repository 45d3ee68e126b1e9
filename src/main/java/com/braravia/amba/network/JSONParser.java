package com.braravia.amba.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds device requests and results one key at a time.
 */
public class JSONParser {

    /**
     * Puts the key into the object and returns the same object, so calls chain.
     */
    public static JSONObject AddToRequest(JSONObject request, String key, Object value) throws JSONException {
        return request.put(key, value);
    }
}
