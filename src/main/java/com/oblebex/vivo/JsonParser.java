/*
 * Bridges JSON text and Map<String, String> through org.json: jsonToStringMap reads only top-level
 * fields, and stringMapToJson writes a map back as one object.
 */
package com.oblebex.vivo;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Converts between flat JSON objects and string maps. Numbers and booleans are read as their
 * text, so {"af_revenue":500} gives "500".
 */
public class JsonParser {

    /**
     * Returns the object's fields as strings; text that is not a JSON object gives an empty map.
     */
    public static Map<String, String> jsonToStringMap(String json) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString does not recurse into nested values; it turns them into their JSON
                // text, so {"a":{"b":1}} gives a → {"b":1}.
                map.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            Log.i("unity", "jsonToStringMap erro: " + e.getMessage());
        }
        return map;
    }

    public static String stringMapToJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
}
