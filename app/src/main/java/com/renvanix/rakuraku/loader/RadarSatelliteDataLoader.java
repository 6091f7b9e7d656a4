/*
 * Fetches, for one area, either the radar or the satellite image list and its comment text,
 * depending on the mode fixed at construction. loadJsonImageList and loadJsonComment each cancel
 * any earlier request of their own kind and start a new HttpGetTask on a timestamped URL. On a
 * successful response they parse it and report through OnRsDataLoaderListener. The parsed image
 * list is kept in this object and read with getImageListCnt and getImageList. Those readers are
 * meant for use only after parseIsValid returns true.
 */
package com.renvanix.rakuraku.loader;

import android.content.Context;

import com.renvanix.rakuraku.http.HttpGetTask;
import com.renvanix.rakuraku.http.HttpTaskBase;
import com.renvanix.rakuraku.loader.data.IntervalImageInfo;
import com.renvanix.rakuraku.util.UtilJson;
import com.renvanix.rakuraku.util.UtilUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadarSatelliteDataLoader {

    /**
     * The image URLs are templates with a %s placeholder for the area, while the comment URLs take
     * the area appended to the end.
     */
    private final static String BASE_URL_RAD_IMAGE =		"http://api.example/s/radar/echo/%s/index.json";
    private final static String BASE_URL_RAD_COMMENT =	"http://api.example/rkrk/api_radar_comment.cgi?area=";
    private final static String BASE_URL_SAT_IMAGE =		"http://api.example/s/satellite/cloud/%s/index.json";
    private final static String BASE_URL_SAT_COMMENT =	"http://api.example/s/satellite/comment.cgi?area=";

    public enum LoaderMode {
        RADAR,
        SATELLITE
    };

    /**
     * The constructor always overwrites this default.
     */
    private LoaderMode loaderMode = LoaderMode.RADAR;
    private String area = null;

    /**
     * Null until an image-list response parses. Each successful response replaces it, and a failed
     * parse sets it back to null.
     */
    private ArrayList<IntervalImageInfo> intervalImageInfoArray = null;

    private HttpGetTask taskJsonImageList = null;
    private HttpGetTask taskJsonComment = null;

    private OnRsDataLoaderListener onRsDataLoaderListener = null;

    public void setOnRsDataLoaderListener(OnRsDataLoaderListener onRsDataLoaderListener){
        this.onRsDataLoaderListener = onRsDataLoaderListener;
    };

    public RadarSatelliteDataLoader(LoaderMode loaderMode, String area){
        this.loaderMode = loaderMode;
        this.area = area;
    }

    /**
     * The reference is dropped after cancelling, so a second call, or the later clear, does
     * nothing.
     */
    private void stopTaskImageList() {
        if(null == taskJsonImageList) { return; }

        taskJsonImageList.cancel(true);
        taskJsonImageList = null;
    }

    private void stopTaskComment(){
        if(null == taskJsonComment){ return; }

        taskJsonComment.cancel(true);
        taskJsonComment = null;
    }

    public void loadJsonImageList(Context context){
        // Only one image-list request is tracked at a time. Starting a new one cancels the
        // previous one first.
        stopTaskImageList();

        UtilUrl url = new UtilUrl(getUrlImageList());
        url.addTimestamp();

        taskJsonImageList = new HttpGetTask(context, new HttpTaskBase.OnHttpTaskListener(){
            @Override public void onStarted() {
                callbackLoadStartedImageList();
            }

            @Override public void onFinished(HttpTaskBase.HttpTaskResult taskResult, String result) {
                 // On an HTTP failure or a null body, the stored list is left unchanged and no
                 // finished callback fires, so the listener sees only the started event.
                 if (HttpTaskBase.HttpTaskResult.RES_OK != taskResult || result == null) {
                    return;
                }

                intervalImageInfoArray = parseJsonImageList(result);

                // Reports true whenever parsing produced a list, including an empty one from an
                // empty JSON array.
                callbackLoadFinishedImageList(intervalImageInfoArray != null);
            }
        });
        taskJsonImageList.start(url.getUrl());
    }

    public void loadJsonComment(Context context){
        stopTaskComment();

        UtilUrl url = new UtilUrl(getUrlComment());
        url.addTimestamp();

        taskJsonComment = new HttpGetTask(context, new HttpTaskBase.OnHttpTaskListener(){
            @Override public void onStarted() { callbackLoadStartedComment(); }

            @Override public void onFinished(HttpTaskBase.HttpTaskResult taskResult, String result) {
                // Same early return as the image list: a failed request gives no finished
                // callback.
                if (HttpTaskBase.HttpTaskResult.RES_OK != taskResult || result == null) {
                    return;
                }

                String comment = parseJsonComment(result);

                // The comment may be null if the JSON could not be parsed, and the listener
                // receives it as is.
                callbackLoadFinishedComment(comment);
            }
        });
        taskJsonComment.start(url.getUrl());
    }

    /**
     * Both readers dereference the list directly, so they need a successful parse first. An index
     * outside the list's range throws.
     */
    public int getImageListCnt(){ return intervalImageInfoArray.size(); }
    public IntervalImageInfo getImageList(int index){ return intervalImageInfoArray.get(index); }

    public boolean parseIsValid() {
        return (intervalImageInfoArray != null);
    }

    /**
     * Cancels both requests. If a list was loaded, it is emptied but kept as an object, so
     * parseIsValid stays true and getImageListCnt returns 0 afterwards.
     */
    public void clear() {
        stopTaskImageList();
        stopTaskComment();

        if (intervalImageInfoArray != null && intervalImageInfoArray.size() != 0) {
            for (int i = 0; i < intervalImageInfoArray.size(); i++) {
                intervalImageInfoArray.remove(i);
            }
            intervalImageInfoArray.clear();
        }
    }

    private void callbackLoadStartedComment(){
        if(null == onRsDataLoaderListener) { return; }

        onRsDataLoaderListener.onLoadStartedComment();
    }

    private void callbackLoadFinishedComment(String result){
        if(null == onRsDataLoaderListener) { return; }

        onRsDataLoaderListener.onLoadFinishedComment(result);
    }

    private void callbackLoadStartedImageList(){
        if(null == onRsDataLoaderListener) { return; }

        onRsDataLoaderListener.onLoadStartedImageList();
    }

    private void callbackLoadFinishedImageList(boolean result){
        if(null == onRsDataLoaderListener) { return; }

        onRsDataLoaderListener.onLoadFinishedImageList(result);
    }

    private String getUrlComment() {
        // The area is appended as is. A null area becomes the text "null" through string
        // concatenation.
        String baseUrl = (loaderMode == LoaderMode.RADAR) ? BASE_URL_RAD_COMMENT : BASE_URL_SAT_COMMENT;
        return baseUrl + area;
    }

    private String getUrlImageList(){
        String baseUrl = (loaderMode == LoaderMode.RADAR) ? BASE_URL_RAD_IMAGE : BASE_URL_SAT_IMAGE;

        String url = null;
        try {
            // String.format substitutes the area into %s. For example, area "x" gives
            // ".../radar/echo/x/index.json".
            url = String.format(baseUrl, area);
        }catch (Exception e){
            return null;
        }
        return url;
    }

    private String parseJsonComment(String json){
        String comment = null;

        if(null == json){ return null; }

        try {
            JSONObject jsonroot = new JSONObject(json);
            comment = UtilJson.getString(jsonroot, "comment");

        } catch (Exception e) {
            return null;
        }

        return comment;
    }

    /**
     * Returns null on a null input, an unparseable response, or a missing array. Any single bad
     * entry discards the whole list.
     */
    private ArrayList<IntervalImageInfo> parseJsonImageList(String json) {
        JSONArray jarrayRoot = null;
        JSONObject jdata = null;

        String tm = null;
        String imgsrc = null;

        // nullチェック
        if(null == json){ return null; }

        try {
            // レーダーはオブジェクト、衛星は配列が返る
            if(loaderMode == LoaderMode.RADAR) {
                // The radar list sits under the "observation" key, while satellite data is parsed
                // as the top-level array.
                jarrayRoot = UtilJson.getJSONArray(new JSONObject(json), "observation");
            }else{
                jarrayRoot = new JSONArray(json);
            }
            if (jarrayRoot == null) {
                return null;
            }

            ArrayList<IntervalImageInfo> list = new ArrayList<IntervalImageInfo>();

            // Walks the array from the end, so the list is in reverse JSON order: [A, B, C]
            // becomes [C, B, A].
            for (int i = jarrayRoot.length() - 1; i >= 0; i--) {
                jdata = UtilJson.getJSONObject(jarrayRoot, i);

                // getString throws when a key is missing, and the catch below then returns null
                // for the entire list.
                tm = jdata.getString("tm");
                imgsrc = jdata.getString("imgsrc");

                list.add(new IntervalImageInfo(tm, imgsrc));
            }

            return list;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each started callback runs from the HTTP task's start. Each finished callback runs only
     * after a successful HTTP result.
     */
    public interface OnRsDataLoaderListener {
        void onLoadStartedComment();
        void onLoadFinishedComment(String result);
        void onLoadStartedImageList();
        void onLoadFinishedImageList(boolean result);
    }
}
