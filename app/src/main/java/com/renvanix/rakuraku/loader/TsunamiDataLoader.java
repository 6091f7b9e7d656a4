/*
 * Loads the tsunami bulletin as a singleton SingletonDataLoaderBase from one fixed JSON URL.
 * parseJson builds a TsunamiData from header fields and four titled sections, each holding a list
 * of point entries. The "img" field becomes the image URL the base class downloads. clear stops
 * requests and drops both the parsed data and the cached bitmap.
 */
package com.renvanix.rakuraku.loader;

import com.renvanix.rakuraku.loader.data.TsunamiData;
import com.renvanix.rakuraku.loader.data.TsunamiPointData;
import com.renvanix.rakuraku.util.UtilJson;
import com.renvanix.rakuraku.view.CardBaseView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TsunamiDataLoader extends SingletonDataLoaderBase {
    private static TsunamiDataLoader instance = new TsunamiDataLoader();

    private final String BASE_URL =	"http://static.example/rkrk/tsunami/json/tsunami.json";
    /**
     * Null until a response parses, and reset to null when a later parse throws.
     */
    private TsunamiData tsunamiData = null;

    private TsunamiDataLoader(){

    }

    public static TsunamiDataLoader getInstance(){
        return instance;
    }

    public TsunamiData getTsunamiData(){
        return tsunamiData;
    }

    @Override
    public void parseJson(String jsonString) {
        JSONObject jsonroot = null;

        try {
            // A malformed or non-object response throws here and falls through to the catch.
            jsonroot = new JSONObject(jsonString);

            // 地震情報
            String date = UtilJson.getString(jsonroot, "date");
            String time = UtilJson.getString(jsonroot, "tm");
            String publish = UtilJson.getString(jsonroot, "publish");
            String imageUrl = UtilJson.getString(jsonroot, "img");

            // 津波の高さ
            String take_title = UtilJson.getString(jsonroot, "yoho_title");
            String take_time = UtilJson.getString(jsonroot, "yoho_time");
            // A section's list is null when its array is missing. TsunamiData receives that null
            // as is.
            List<TsunamiPointData> takeBody = createTsunamiPointDataList(jsonroot, "yoho_body");

            // 津波の到達予想時刻
            String reach_title = UtilJson.getString(jsonroot, "yoso_title");
            String reach_time = UtilJson.getString(jsonroot, "yoso_time");
            List<TsunamiPointData> reachBody = createTsunamiPointDataList(jsonroot, "yoso_body");

            // 津波の第1波到達時間
            String arrive_title = UtilJson.getString(jsonroot, "time_title");
            String arrive_time = UtilJson.getString(jsonroot, "time_time");
            List<TsunamiPointData> arriveBody = createTsunamiPointDataList(jsonroot, "time_body");

            // 観測
            String monitor_title = UtilJson.getString(jsonroot, "obs_title");
            String monitor_time = UtilJson.getString(jsonroot, "obs_time");
            List<TsunamiPointData> monitorBody = createTsunamiPointDataList(jsonroot, "obs_body");

            tsunamiData = new TsunamiData(
                    date,
                    time,
                    publish,
                    imageUrl,
                    take_title,
                    take_time,
                    takeBody,
                    reach_title,
                    reach_time,
                    reachBody,
                    arrive_title,
                    arrive_time,
                    arriveBody,
                    monitor_title,
                    monitor_time,
                    monitorBody
            );

            // Clears the sticky error flag, so one good response undoes an earlier failure.
            setError(false);
        } catch (Exception e) {
            // A bad response also discards previously parsed data, so parseIsValid turns false and
            // no image is loaded.
            tsunamiData = null;
            setError(true);
        }
    }

    /**
     * Returns null when the key has no array or anything throws. Otherwise it returns a read-only
     * list, skipping entries for which UtilJson.getJSONObject returns null, so the list can be
     * shorter than the array.
     */
    private List<TsunamiPointData> createTsunamiPointDataList(JSONObject jsonroot, String keyname) {
        try {
            JSONArray array = UtilJson.getJSONArray(jsonroot, keyname);
            if(array == null){ return null; }

            List<TsunamiPointData> tsunamiPointDataList = new ArrayList<TsunamiPointData>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject tmp = UtilJson.getJSONObject(array, i);
                if(tmp == null){ continue; }

                String pointTitle = UtilJson.getString(tmp, "title");
                String pointAttribute = UtilJson.getString(tmp, "body");
                TsunamiPointData data = new TsunamiPointData(pointTitle, pointAttribute);
                tsunamiPointDataList.add(data);
            }

            // Callers get a read-only view, so the parsed sections cannot be altered through
            // TsunamiData.
            return Collections.unmodifiableList(tsunamiPointDataList);
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public boolean parseIsValid() {
        return tsunamiData != null;
    }

    @Override
    public String getJsonUrl() {
        return BASE_URL;
    }

    @Override
    public String getImageUrl() {
        if(tsunamiData == null){ return null; }
        // This value comes from the "img" field. A null here makes the base class skip the image
        // download.
        return tsunamiData.getImg();
    }

    @Override
    public String getLatestTm() {
        if(tsunamiData == null){ return null; }
        return tsunamiData.getTm();
    }

    @Override
    protected CardBaseView.CardType getCardType() {
        return CardBaseView.CardType.TSUNAMI;
    }

    @Override
    public void clear() {
        // After this, parseIsValid is false and the bitmap is recycled, so the next start fetches
        // both the JSON and the image again.
        stopTask();
        tsunamiData = null;
        recycleLatestImage();
    }
}
