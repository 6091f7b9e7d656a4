/*
 * Parses the radar echo index JSON into the newest observation's time and image source. It is a
 * singleton subclass of MultipleAreaDataLoaderBase, to which it supplies this parsing step and a
 * URL template with one %s placeholder.
 */
package com.renvanix.rakuraku.loader;

import com.renvanix.rakuraku.loader.data.IntervalImageInfo;
import com.renvanix.rakuraku.util.UtilJson;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadarDataLoader extends MultipleAreaDataLoaderBase {
    private static RadarDataLoader instance = new RadarDataLoader();

    /**
     * The template holds one %s placeholder, so it has to be formatted with exactly one value
     * before it is requested.
     */
    private final String BASE_URL =	"http://api.example/s/radar/echo/%s/index.json";

    private RadarDataLoader(){
    }

    public static RadarDataLoader getInstance(){
        return instance;
    }

    @Override
    protected IntervalImageInfo parseJson(String json) {
        JSONObject jsonroot = null;
        JSONArray jarrayRoot = null;
        JSONObject jdata = null;

        String tm = null;
        String imgsrc = null;

        // nullチェック
        if(null == json){ return null; }

        try {
            jsonroot = new JSONObject(json);

            // A missing or empty "observation" array yields null, so nothing is built from a
            // response without observations.
            jarrayRoot = UtilJson.getJSONArray(jsonroot, "observation");
            if (jarrayRoot == null || jarrayRoot.length() <= 0) {
                return null;
            }

            // 最新の観測データ
            jdata = UtilJson.getJSONObject(jarrayRoot, 0);

            // getString throws if "tm" or "imgsrc" is absent, and the catch below turns that into
            // a null result.
            tm = jdata.getString("tm");
            imgsrc = jdata.getString("imgsrc");

            return new IntervalImageInfo (tm, imgsrc);
        } catch (Exception e) {

        }

        return null;
    }

    @Override
    protected String getBaseUrl() {
        return BASE_URL;
    }
}
