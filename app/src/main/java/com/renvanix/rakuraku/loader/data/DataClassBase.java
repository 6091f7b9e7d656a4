/*
 * Base for JSON-backed data classes. Its helpers read a named field from an org.json object and
 * return a default instead of throwing when the object or key is null, or the field is missing or
 * not convertible.
 */
package com.renvanix.rakuraku.loader.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * デフォルトデータ取得
 **/

public abstract class DataClassBase {
    /**
     * Default from the two-argument getInt; a real -1 in the JSON can't be told apart from missing
     * data.
     */
    public static final int NODATA = -1;

    /* json系データ取得 */
    protected String getString(JSONObject json, String data){
        // The two-argument form falls back to null, so callers must null-check the result.
        return getString(json, data, (String)null);
    }

    /* json系データ取得 */
    protected String getString(JSONObject json, String data, String def){
        if((null == json)||(null == data)) return def;
        try {
            return json.getString(data);
        } catch (JSONException e) {
            return def;
        }
    }

    /* json系データ取得 */
    protected int getInt(JSONObject json, String data){
        return getInt(json, data, NODATA);
    }

    /* json系データ取得 */
    protected int getInt(JSONObject json, String data, int def){
        if((null == json)||(null == data)){
            return def;
        }
        try {
            return json.getInt(data);
        } catch (JSONException e) {
            return def;
        }
    }
}
