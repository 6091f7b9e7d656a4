/*
 * Builds a typhoon record straight from one JSONObject. Scalar fields are read through three
 * private helpers, and each element of the "detail_info" array becomes a TyphoonDetailData. The
 * helpers never throw: a null object or key, a missing key or a value org.json cannot convert
 * yields false, null or -1. Every field is final except carddeck_select, which callers can flip
 * afterwards through its setter.
 */
package com.renvanix.rakuraku.loader.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TyphoonData {
    private boolean carddeck_select;
    private final String tm;
    private final int number;
    private final String name;
    private final String img;
    private final String img_zoom;
    private final String comment_title;
    private final String comment_body;
    private final List<TyphoonDetailData> detailInfoList;

    public TyphoonData(JSONObject jsonObject) {
        this.carddeck_select = getBoolean(jsonObject, "carddeck_select");
        this.tm = getString(jsonObject, "tm");
        this.number = getInt(jsonObject, "number");
        this.name = getString(jsonObject, "name");
        this.img = getString(jsonObject, "img");
        this.img_zoom = getString(jsonObject, "img_zoom");
        this.comment_title = getString(jsonObject, "comment_title");
        this.comment_body = getString(jsonObject, "comment_body");
        // The list is created before the loop, so it is never null. If "detail_info" is missing or
        // not an array, the catch leaves it empty. If the element at index 3 of five is not an
        // object, the entries at indices 0 to 2 stay in the list and the rest are dropped.
        this.detailInfoList = new ArrayList<>();
        try {
            JSONArray detailJsonArray = jsonObject.getJSONArray("detail_info");
            for (int i = 0; i < detailJsonArray.length(); i++) {
                JSONObject detailObject = detailJsonArray.getJSONObject(i);
                this.detailInfoList.add(new TyphoonDetailData(detailObject));
            }
        } catch (JSONException e) {
            // 処理なし
        }
    }

    public boolean isCarddeck_select() {
        return carddeck_select;
    }

    public void setCarddeck_select(boolean carddeck_select) {
        this.carddeck_select = carddeck_select;
    }

    public String getTm() {
        return tm;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getImg_zoom() {
        return img_zoom;
    }

    public String getComment_title() {
        return comment_title;
    }

    public String getComment_body() {
        return comment_body;
    }

    public List<TyphoonDetailData> getDetailInfoList() {
        return detailInfoList;
    }

    /**
     * A missing key gives false, the same result as an explicit false in the JSON, so
     * carddeck_select starts as false unless the object says true.
     */
    private boolean getBoolean(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null) {
            return false;
        }
        try {
            return jsonObject.getBoolean(key);
        } catch (JSONException e) {
            return false;
        }
    }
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
    /**
     * -1 is the fallback, so a JSON object without "number" gives getNumber() == -1.
     */
    private int getInt(JSONObject jsonObject, String key) {
        if (jsonObject == null || key == null) {
            return -1;
        }
        try {
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            return -1;
        }
    }
}
