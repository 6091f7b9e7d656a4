/*
 * Keeps the latest wave image entry for each area tag, taken from per-tag JSON. A caller passes a
 * tag and a body to parseJson, which reads the first element of the "wave" and "wind" arrays and
 * stores the wave entry under the tag. Any failure adds the tag to errorList, which isError
 * checks. areaArray is a separate list of tags filled by callers, and clearData resets the map and
 * both lists together. The single eagerly created instance is shared through getInstance.
 */
package com.renvanix.rakuraku.loader;

import android.util.Log;

import com.renvanix.rakuraku.debug.DebugMode2;
import com.renvanix.rakuraku.loader.data.IntervalImageInfo;
import com.renvanix.rakuraku.util.UtilUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaveAndWindDataLoader {
    private final String BASE_URL = "http://marine.forecast.example/rkrk/marine/json/%s.json";
// リモートデバッグ用のサーバを利用するかどうかのフラグ。
    boolean isDebugMode = DebugMode2.isDebug();
    
    private final String BASE_URL_DEBUG = "http://debug.forecast.example/android/wavewind_debug.json";

    private static WaveAndWindDataLoader instance = new WaveAndWindDataLoader();

    /**
     * Keys are area tags. ConcurrentHashMap rejects null keys, so containsKey and getImageInfoWave
     * throw NullPointerException for a null tag; containsKeyWave guards against that.
     */
    private ConcurrentHashMap<String,IntervalImageInfo> imageInfoHashWave = new ConcurrentHashMap<String,IntervalImageInfo>();

    private List<String> areaArray = new ArrayList<String>();    // 表示中の地点

    /**
     * Duplicates are allowed. A tag stays marked as an error until clearData runs, even if a later
     * parse for it succeeds.
     */
    private List<String> errorList = new ArrayList<String>();



    private   WaveAndWindDataLoader(){
    }

    public static WaveAndWindDataLoader getInstance() {
        return instance;
    }

    /**
     * A null tag is never reported as an error.
     */
    public boolean isError(String strTag){
        if(strTag==null){
            return false;
        }

        if(errorList.contains(strTag)){
           return true;
        }

        return false;
    }

    public void setError(String strTag){
        errorList.add(strTag);
    }


    public void addArea(String strTag){
        areaArray.add(strTag);
    }

    public List<String> getAreaArray(){
        return areaArray;
    }

    public void clearAreaArray(){
        areaArray.clear();
    }


    public boolean containsKey(String key){
        if(imageInfoHashWave==null){
            return false;
        }

        boolean isEqualsKey = imageInfoHashWave.containsKey(key);
        return isEqualsKey;
    }

    /**
     * Afterwards the map, the area list and the error list are all empty, so every tag reads as
     * neither loaded nor in error.
     */
    public void clearData(){

        if(imageInfoHashWave!=null&&imageInfoHashWave.size()>0){
            Set<String> set = imageInfoHashWave.keySet();

            for (String key : set) {
                imageInfoHashWave.remove(key);
            }

            imageInfoHashWave.clear();
        }

        clearAreaArray();

        errorList.clear();
    }

    public boolean containsKeyWave(String key){

        if(imageInfoHashWave==null||key==null){
            return false;
        }

        return imageInfoHashWave.containsKey(key);
    }

    public IntervalImageInfo getImageInfoWave(String key){
        return imageInfoHashWave.get(key);
    }


    /**
     * In debug mode every tag gets the same debug URL and strTag is ignored. Otherwise the tag
     * fills the %s, so "tokyo" becomes ".../json/tokyo.json". No timestamp is added here.
     */
    public String getJsonUrl(String strTag) {

        String strUrl = BASE_URL;
        UtilUrl url;
        if(isDebugMode){
            url = new UtilUrl(BASE_URL_DEBUG);
        } else {
            url = new UtilUrl(String.format(strUrl, strTag));
        }
        return url.getUrl();
    }

    public void parseJson(String strTag,String jsonStr) {

        boolean result = false;

        result = parse(strTag,jsonStr);

        if (!result) {
            setError(strTag);
        }


    }

    /**
     * Only element 0 is used. It returns null for a null or empty array, or when "tm" or "imgsrc"
     * is missing, because getString throws and the catch returns null.
     */
    private IntervalImageInfo createIntervalImageInfo(JSONArray jsonarray) {

        String strTm= "";
        String imgsrcUrl = "";
        if (jsonarray == null || jsonarray.length() == 0) {
            return null;
        }
        try {
            // 配列内のデータは時系列になっている想定。一番前が最新情報
            int imgIndex = 0;

            JSONObject jRec = jsonarray.getJSONObject(imgIndex);
            strTm = jRec.getString("tm");

            imgsrcUrl = jRec.getString("imgsrc");
            return new IntervalImageInfo(strTm, imgsrcUrl);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Success needs both arrays to yield an entry, but only the wave entry is stored, so the wind
     * entry serves only as a check. A missing "wave" or "wind" key throws inside getJSONArray and
     * gives false. A failed parse leaves any entry already stored for that tag in place.
     */
    private boolean parse(String strTag,String jsonStr) {

        Log.v("","json = "+jsonStr);
        if (strTag == null || jsonStr == null) {
            return false;
        }

        try {

            JSONObject jsonobject = new JSONObject(jsonStr);
            // 波情報
            IntervalImageInfo waveInfo = createIntervalImageInfo(jsonobject.getJSONArray("wave"));
            if (waveInfo == null) {
                return false;
            }

            IntervalImageInfo windInfo = createIntervalImageInfo(jsonobject.getJSONArray("wind"));
            if (windInfo == null) {
                return false;
            }

            imageInfoHashWave.put(strTag,waveInfo);

        } catch (Exception e) {
            return false;
        }

        return true;

    }


}
