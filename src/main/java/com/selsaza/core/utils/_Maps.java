/*
 * Converts a String-keyed Map into an org.json JSONObject, turning nested maps, collections and
 * arrays into JSONObject or JSONArray by recursion. toJsonValue picks the conversion by the
 * value's type and calls itself for every nested element.
 */
package com.selsaza.core.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class _Maps {

    /**
     * 转为JSON对象，其中的Map、集合和数组转为JSONObject、JSONArray
     */
    public static JSONObject toJson(Map<String, Object> map) throws JSONException {
        JSONObject json = new JSONObject();
        // A null map gives an empty object rather than an exception.
        if (map == null) return json;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Each value goes through toJsonValue, so nested structures become JSON objects and
            // arrays at any depth.
            json.put(entry.getKey(), toJsonValue(entry.getValue()));
        }
        return json;
    }

    /**
     * The checks run in order: null becomes JSONObject.NULL, existing JSON types pass through,
     * then maps, collections and arrays, then primitives wrappers and strings; anything else
     * becomes its toString().
     */
    @SuppressWarnings("unchecked")
    private static Object toJsonValue(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        } else if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                // Keys are turned into text with String.valueOf, so a null key becomes "null" and
                // an Integer key 5 becomes "5".
                json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
            return json;
        } else if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<Object>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        } else if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            // Reflection reads primitive arrays too, so an int[] of {1, 2} becomes [1,2].
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                array.put(toJsonValue(Array.get(value, i)));
            }
            return array;
        } else if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        return value.toString();
    }
}
