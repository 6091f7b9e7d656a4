/*
 * Fetches one area's JSON over HTTP and parses the full time series of "wave" and "wind" image
 * entries. start cancels any running task, builds the URL from BASE_URL and the tag, and launches
 * an HttpGetTask. The task's callback parses the body and reports to the listener through onStart
 * and onFinish(boolean). Instances come from the public constructor, so each has its own lists,
 * task, listener and bitmap cache.
 */
package com.renvanix.rakuraku.loader;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvanix.rakuraku.http.HttpGetTask;
import com.renvanix.rakuraku.http.HttpTaskBase;
import com.renvanix.rakuraku.loader.data.IntervalImageInfo;
import com.renvanix.rakuraku.loader.listener.OnDataLoaderListener2;
import com.renvanix.rakuraku.util.UtilJson;
import com.renvanix.rakuraku.util.UtilUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaveAndWindDetailDataLoader{

    private final String BASE_URL = "http://marine.forecast.example/rkrk/marine/json/%s.json";

    // 波・風画像情報配列
    private ArrayList<IntervalImageInfo> imageInfoArrayWave = null;
    /**
     * Both lists stay null until the first parse, so getImageListWave and getImageListWind can
     * return null.
     */
    private ArrayList<IntervalImageInfo> imageInfoArrayWind = null;

    /**
     * Read when each callback fires, not when start runs. A listener set after start still
     * receives onFinish, and a null listener just drops the events.
     */
    private OnDataLoaderListener2 listener = null;           // リスナ

    /**
     * Holds at most one request; start and clear cancel it and drop the reference.
     */
    private HttpGetTask task = null;                         // 取得タスク

    private HashMap<String, Bitmap> cacheHash = new HashMap<String, Bitmap>();

    public WaveAndWindDetailDataLoader(){

    }

    /**
     * The first entry stored for a URL wins. Later calls with the same key are ignored, even if
     * the stored value was null.
     */
    public void setBitmapCache(String url, Bitmap bitmap) {

        if(cacheHash.containsKey(url)) {
            return;
        }

        cacheHash.put(url,bitmap);
    }

    public Bitmap getBitmapCache(String url){

        if(!cacheHash.containsKey(url)){
            return null;
        }

        Bitmap bitmap = cacheHash.get(url);
        return bitmap;
    }

    /**
     * Recycles every non-null bitmap not yet recycled, then empties the map. Bitmaps handed out
     * earlier can no longer be drawn.
     */
    public void clearBitmapCache(){

        Set<String> set = cacheHash.keySet();
        for (String key : set) {

            Bitmap bitmap = cacheHash.get(key);
            if(bitmap!=null&&!bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
        cacheHash.clear();
    }

    public void setListener(OnDataLoaderListener2 listener) {
        this.listener = listener;
    }

    private void stopTaskImageList(){
        if(task!=null){
            task.cancel(true);
            task = null;
        }
    }

    /**
     * Cancels the previous task first, so a reply for an earlier tag cannot overwrite the lists
     * after a new tag is requested.
     */
    public void start(Context context,String strTag) {
        // データ取得開始
        stopTaskImageList();

        UtilUrl url = new UtilUrl(BASE_URL,strTag);
        url.addTimestamp();

        task = new HttpGetTask(context, new HttpTaskBase.OnHttpTaskListener(){

            @Override
            public void onStarted() {
                if(listener!=null){
                    listener.onStart();
                }
            }

            @Override
            public void onFinished(HttpTaskBase.HttpTaskResult result, String strJson) {
                // A non-OK result or a null body gives onFinish(false) without parsing, so the
                // lists keep their previous contents.
                if (result == HttpTaskBase.HttpTaskResult.RES_OK && strJson != null) {
                    boolean isValid = parse(strJson);
                    if(listener!=null){
                        listener.onFinish(isValid);
                    }

                } else {
                    if(listener!=null){
                        listener.onFinish(false);
                    }
                }
            }
        });

        task.start(url.getUrl());
    }

    public ArrayList<IntervalImageInfo> getImageListWave(){
        return this.imageInfoArrayWave;
    }

    public ArrayList<IntervalImageInfo> getImageListWind(){
        return this.imageInfoArrayWind;
    }

    /**
     * Cancels the request and empties both lists without nulling them or touching the bitmap
     * cache. References held by callers therefore see empty lists.
     */
    public void clear(){

        stopTaskImageList();

        if(imageInfoArrayWave!=null&&imageInfoArrayWave.size()!=0){

            for(int i=0;i<imageInfoArrayWave.size();i++){
                imageInfoArrayWave.remove(i);
            }

            imageInfoArrayWave.clear();


        }

        if(imageInfoArrayWind!=null&&imageInfoArrayWind.size()!=0){

            for(int i=0;i<imageInfoArrayWind.size();i++){
                imageInfoArrayWind.remove(i);
            }

            imageInfoArrayWind.clear();


        }

    }


    /**
     * Returns null for a null or empty argument, a missing key, or any element without "tm" or
     * "imgsrc", since every exception maps to null. An empty JSON array gives an empty list, not
     * null. Entries keep their JSON order.
     */
    private ArrayList<IntervalImageInfo> parseImageList(String json,String type) {
        // 画像一覧リストを取得

        if (isEmpty(json)||isEmpty(type)) {
            return null;
        }

        try {
            JSONObject jRoot = new JSONObject(json);

            if(!jRoot.has(type)){
                return null;
            }

            JSONArray jsonarray = jRoot.getJSONArray(type);
            ArrayList<IntervalImageInfo> intervalImageInfoArray = new ArrayList<>();

            // 配列内のデータは時系列になっている想定。一番前が最新情報
            String strUrl;
            String strTm;
            for (int index = 0; index < jsonarray.length(); index++) {
                JSONObject jRec = UtilJson.getJSONObject(jsonarray, index);
                strTm = jRec.getString("tm");
                strUrl = jRec.getString("imgsrc");
                IntervalImageInfo info = new IntervalImageInfo(strTm, strUrl);
                intervalImageInfoArray.add(info);
            }

            return intervalImageInfoArray;
        } catch (Exception e) {
            // 戻り値がnullは異常
            // データ取得エラーとする
            return null;
        }
    }

    /**
     * The old lists are emptied before they are replaced, so lists held by callers are cleared
     * even if this parse fails. Both fields are always reassigned. For example, a valid "wave"
     * with a missing "wind" leaves a filled wave list and a null wind list, and returns false.
     */
    private boolean parse(String jsonStr) {

        // JSONパーサ
        // jsonから画像情報リストを作成

        if (jsonStr == null) {
            return false;
        }

        if(imageInfoArrayWave!=null){
            imageInfoArrayWave.clear();
        }

        if(imageInfoArrayWind!=null){
            imageInfoArrayWind.clear();
        }

        imageInfoArrayWave = parseImageList(jsonStr,"wave");
        imageInfoArrayWind = parseImageList(jsonStr,"wind");


        if (imageInfoArrayWave == null || imageInfoArrayWind == null) {
            return false;
        }

        return true;
    }

    /**
     * Only null and "" count as empty; whitespace does not.
     */
    private boolean isEmpty(String s){
        return s==null||s.equals("");
    }


}
