/*
 * Reads typed values out of a JSONObject, returning the caller's default instead of throwing when
 * the object or key is null, the key is absent, or the value can't be read as the requested type.
 * The four getters share one pattern: a null guard, then the org.json getter inside a try block.
 */
package com.renvanix.rakuraku.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public String getString(final JSONObject obj, final String key, final String defaultValue) {

        if (null == obj || null == key) {
            return defaultValue;
        }

        // JSONException covers both a missing key and a value that can't be coerced, so both fall
        // back to defaultValue.
        try {
            return obj.getString(key);
        } catch (JSONException e) {
            return  defaultValue;
        }
    }

    public int getInt(final JSONObject obj, final String key, final int defaultValue) {

        if (null == obj || null == key) {
            return defaultValue;
        }

        try {
            return obj.getInt(key);
        } catch (JSONException e) {
            return  defaultValue;
        }
    }

    public long getLong(final JSONObject obj, final String key, final long defaultValue) {

        if (null == obj || null == key) {
            return defaultValue;
        }

        try {
            return obj.getLong(key);
        } catch (JSONException e) {
            return  defaultValue;
        }
    }

    public boolean getBoolean(final JSONObject obj, final String key, final boolean defaultValue) {

        if (null == obj || null == key) {
            return defaultValue;
        }

        try {
            return obj.getBoolean(key);
        } catch (JSONException e) {
            return  defaultValue;
        }
    }
}
