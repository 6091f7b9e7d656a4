/*
 * Parses a JSON array of typhoon records into a list of TyphoonData and exposes the one flagged as
 * selected for the card deck. parseJson rebuilds the list and sets noTyphoon from whether it is
 * empty. It then marks the first record as selected when none is, and getImageUrl and getLatestTm
 * read from that selected record. One instance is built when the class loads and is reached
 * through getInstance, so the list, the flag and the URL-keyed bitmap cache are shared by all
 * callers.
 */
package com.renvanix.rakuraku.loader;

import android.graphics.Bitmap;

import com.renvanix.rakuraku.debug.DebugMode2;
import com.renvanix.rakuraku.loader.data.TyphoonData;
import com.renvanix.rakuraku.util.UtilUrl;
import com.renvanix.rakuraku.view.CardBaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TyphoonDataLoader extends SingletonDataLoaderBase {
	// リモートデバッグ用のサーバを利用するかどうかのフラグ。
	boolean isDebugMode = DebugMode2.isDebug();

    private final String BASE_URL = "http://forecast.example/s/typhoon/cgi/typhoon_json_rkrk.fcgi";
    private final String BASE_URL_DEBUG = "http://debug.forecast.example/android/typhoon_debug.json";
 // 台風データ配列
    private List<TyphoonData> typhoonDataList = null;

    /**
     * Created eagerly, and the constructor is private, so this is the only instance.
     */
    private static TyphoonDataLoader instance = new TyphoonDataLoader();

    private HashMap<String, Bitmap> cacheHash = new HashMap<String, Bitmap>();

    /**
     * Set only by parseJson after a successful parse (true for an empty array); a failed parse
     * leaves the previous value.
     */
    private boolean noTyphoon = false;

    private  TyphoonDataLoader(){

    }

    public static TyphoonDataLoader getInstance() {
        return instance;
    }

    public boolean isNoTyphoon() {
        return noTyphoon;
    }

    public void setNoTyphoon(boolean noTyphoon) {
        this.noTyphoon = noTyphoon;
    }


    public List<TyphoonData> getTyphoonDataList(){
        return typhoonDataList;
    }

    /**
     * Returns the first record whose carddeck_select is true, or null when the list is null or
     * nothing is flagged. After a successful parse of a non-empty array, checkSelectedTyphoon has
     * ensured one is flagged.
     */
    public TyphoonData getSelectedTyphoon(){

        if(typhoonDataList==null){
            return null;
        }

        for(int i=0;i<typhoonDataList.size();i++){
            TyphoonData typhoonData = typhoonDataList.get(i);
            if(typhoonData!=null&&typhoonData.isCarddeck_select()){
                return typhoonData;
            }
        }

        return null;
    }

    /**
     * Joins the numbers of every unselected record, each prefixed with a colon. For example,
     * records 3 (selected), 5 and 7 give ":5:7". It returns "" when only the selected record
     * exists, and null for a null or empty list.
     */
    public String getMultipleTyphoonNumber(){

        if(typhoonDataList==null||typhoonDataList.size()==0){
            return null;
        }

        String strNumber = "";

        for(int i =0;i<typhoonDataList.size();i++ ) {
            TyphoonData typhoonData = typhoonDataList.get(i);
            if(typhoonData!=null&&!typhoonData.isCarddeck_select()){
                strNumber += String.format(":%d",typhoonData.getNumber());
            }
        }

        return strNumber;
    }


    /**
     * Counts all records, selected or not; a single typhoon gives false.
     */
    public boolean isMultipleTyphoon(){
        if(typhoonDataList==null){
            return false;
        }

        return typhoonDataList.size()>1;
    }

    @Override
    public String getJsonUrl() {

        UtilUrl utilUrl;
        if(isDebugMode){
            utilUrl = new UtilUrl(BASE_URL_DEBUG);
        } else {
            utilUrl = new UtilUrl(BASE_URL);
        }
        utilUrl.addTimestamp();
        return utilUrl.getUrl();
    }

    /**
     * A new list replaces the old one, so a list obtained earlier from getTyphoonDataList keeps
     * the old records. Any exception, from malformed JSON or from a TyphoonData constructor, nulls
     * the list so parseIsValid turns false, and noTyphoon is left as it was.
     */
    @Override
    public void parseJson(String strJson){

        try{
            JSONArray jsonArray = new JSONArray(strJson);
            typhoonDataList = new ArrayList<TyphoonData>();
            for(int i=0;i<jsonArray.length();i++){
                final JSONObject record = jsonArray.getJSONObject(i);
                TyphoonData typhoonData = new TyphoonData(record);
                typhoonDataList.add(typhoonData);
            }

            setNoTyphoon(typhoonDataList.size()==0);

            // Runs only after the whole array has been added, so the fallback below sees every
            // record.
            checkSelectedTyphoon();

            setError(false);
        }catch(Exception ex){
            typhoonDataList = null;
            setError(true);
        }



    }

    /**
     * If no record is flagged, index 0 is marked. For example, three unflagged records make the
     * first one selected, and getMultipleTyphoonNumber then lists the other two.
     */
    private void checkSelectedTyphoon() {
        if(typhoonDataList==null||typhoonDataList.size()==0){
            return;
        }

        boolean isSelected = false;
        for(int i=0;i<typhoonDataList.size();i++){
            TyphoonData typhoonData = typhoonDataList.get(i);
            if(typhoonData!=null&&typhoonData.isCarddeck_select()){
                isSelected = true;
                break;
            }
        }

        if(!isSelected){
            TyphoonData typhoonData = typhoonDataList.get(0);
            typhoonData.setCarddeck_select(true);
        }
    }

    @Override
    public boolean parseIsValid() {
        return typhoonDataList!=null;
    }

    @Override
    public String getImageUrl() {
        TyphoonData typhoonData = getSelectedTyphoon();

        if(typhoonData==null){
            return null;
        }

        return typhoonData.getImg();
    }

    @Override
    public String getLatestTm() {
        TyphoonData typhoonData = getSelectedTyphoon();
        if(typhoonData==null){
            return null;
        }

        return typhoonData.getTm();
    }

    @Override
    protected CardBaseView.CardType getCardType() {
        return CardBaseView.CardType.TYPHOON;
    }

    /**
     * Empties the list in place rather than nulling it, so parseIsValid stays true with zero
     * records, and lists held by callers become empty too. The bitmap cache and noTyphoon are not
     * touched.
     */
    @Override
    public void clear() {
        stopTask();

        recycleLatestImage();

        if(typhoonDataList!=null){
            typhoonDataList.clear();
        }
    }


    /**
     * The first entry stored for a URL wins. Later calls with the same key are ignored, even if
     * the stored value was null.
     */
    public void setBitmapCache(String url,Bitmap bitmap) {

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
     * Recycles every non-null bitmap not already recycled, then empties the map. Bitmaps handed
     * out earlier by getBitmapCache can no longer be drawn afterwards.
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

}
