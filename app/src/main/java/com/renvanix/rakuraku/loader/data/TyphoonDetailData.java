/*
 * Turns one element of a typhoon's "detail_info" array into ten string fields, each read from the
 * key of the same name. Values are kept as text, even latitude, longitude and pressure, so any
 * numeric use needs parsing by the caller.
 */
package com.renvanix.rakuraku.loader.data;

import org.json.JSONException;
import org.json.JSONObject;

public class TyphoonDetailData {
    private final String date;
    private final String location;
    private final String latitude;
    private final String longitude;
    private final String size;
    private final String strength;
    private final String direction;
    private final String pressure;
    private final String maxwind;
    private final String windgust;

    public TyphoonDetailData(JSONObject jsonObject) {
        this.date = getString(jsonObject, "date");
        this.location = getString(jsonObject, "location");
        this.latitude = getString(jsonObject, "latitude");
        this.longitude = getString(jsonObject, "longitude");
        this.size = getString(jsonObject, "size");
        this.strength = getString(jsonObject, "strength");
        this.direction = getString(jsonObject, "direction");
        this.pressure = getString(jsonObject, "pressure");
        this.maxwind = getString(jsonObject, "maxwind");
        this.windgust = getString(jsonObject, "windgust");
    }

    public String getDate() {
        return date;
    }

    public String getLocation() {
        return location;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getSize() {
        return size;
    }

    public String getStrength() {
        return strength;
    }

    public String getDirection() {
        return direction;
    }

    public String getPressure() {
        return pressure;
    }

    public String getMaxwind() {
        return maxwind;
    }

    public String getWindgust() {
        return windgust;
    }

    /**
     * Returns null instead of throwing when the object or key is null or the key is absent. So a
     * detail object holding only "date" still builds, and the other nine getters return null.
     * Because the helper never throws, TyphoonData's loop can call this constructor without extra
     * handling.
     */
    private String getString(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null) {
            return null;
        }
        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }
}
