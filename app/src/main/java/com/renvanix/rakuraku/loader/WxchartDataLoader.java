/*
 * Parses one JSON object with "obs", "srf" and "mrf" sections into a single WxchartData. The obs
 * section supplies the card's image URL and latest time, and srf and mrf each add a title, a body
 * and a list of daily entries. parseJson sets the error flag from whether parsing threw, and
 * parseIsValid checks that data exists. The one eagerly created instance is shared through
 * getInstance.
 */
package com.renvanix.rakuraku.loader;

import com.renvanix.rakuraku.loader.data.WxchartDailyData;
import com.renvanix.rakuraku.loader.data.WxchartData;
import com.renvanix.rakuraku.util.UtilJson;
import com.renvanix.rakuraku.view.CardBaseView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WxchartDataLoader extends SingletonDataLoaderBase {
	private final String BASE_URL = "http://forecast.example/rkrk/story/wxchart.cgi";

    private WxchartData wxchartData = null;

    private static WxchartDataLoader instance = new WxchartDataLoader();

    private  WxchartDataLoader(){

    }

    public static WxchartDataLoader getInstance() {
        return instance;
    }

    public WxchartData getWxchartData(){
        return wxchartData;
    }

    @Override
    public void parseJson(String strJson){

        // Any exception here discards the whole result. A failure in one section keeps the other
        // two from being kept as well.
        try{
            JSONObject root = new JSONObject(strJson);

            JSONObject obsObject = UtilJson.getJSONObject(root, "obs");
            String obs_title = UtilJson.getString(obsObject, "title");
            String obs_body = UtilJson.getString(obsObject, "body");
            String obs_tm = UtilJson.getString(obsObject, "tm");
            String obs_tstr = UtilJson.getString(obsObject, "tstr");
            String obs_imgsrc = UtilJson.getString(obsObject, "imgsrc");

            JSONObject srfObject = UtilJson.getJSONObject(root, "srf");
            String srf_title = UtilJson.getString(srfObject, "title");
            String srf_body = UtilJson.getString(srfObject, "body");
            // This can be null when the "data" array is absent or bad, and WxchartData is still
            // built and the parse counts as a success.
            List<WxchartDailyData> srf_datalist = createWxchartDailyData(srfObject,"data");

            JSONObject mrfObject = UtilJson.getJSONObject(root, "mrf");
            String mrf_title = UtilJson.getString(mrfObject, "title");
            String mrf_body = UtilJson.getString(mrfObject, "body");
            List<WxchartDailyData> mrf_datalist = createWxchartDailyData(mrfObject,"data");

            wxchartData =  new WxchartData(obs_title,obs_body,obs_tm,obs_tstr,obs_imgsrc
                    ,srf_title,srf_body,srf_datalist
                    ,mrf_title,mrf_body,mrf_datalist);

            setError(false);
        }catch(Exception ex){
            wxchartData = null;
            setError(true);
        }



    }

    /**
     * Null elements are skipped, so three elements with one null give a two-entry list. Returns
     * null when the array is missing or any call throws.
     */
    private List<WxchartDailyData> createWxchartDailyData(final JSONObject jObj,final String name){
        try{

            JSONArray jArray = UtilJson.getJSONArray(jObj, name);

            if(jArray==null){
                return null;
            }

            List<WxchartDailyData> dataList = new ArrayList<WxchartDailyData>();

            for(int i=0;i<jArray.length();i++){
                JSONObject jObject  = UtilJson.getJSONObject(jArray,i);
                if(jObject==null){
                    continue;
                }

                String key = UtilJson.getString(jObject, "key");
                String tm = UtilJson.getString(jObject, "tm");
                String tstr = UtilJson.getString(jObject, "tstr");
                String imgsrc = UtilJson.getString(jObject, "imgsrc");

                WxchartDailyData data = new WxchartDailyData(key,tm,tstr,imgsrc);
                dataList.add(data);
            }

            // Callers get a read-only view; add or remove throws UnsupportedOperationException.
            return Collections.unmodifiableList(dataList);
        }catch (Exception ex){
            return null;
        }

    }

    /**
     * A fixed URL with no timestamp, so every request asks for the same address.
     */
    @Override
    public String getJsonUrl() {
        return  BASE_URL;
    }

    @Override
    public boolean parseIsValid() {
        return wxchartData!=null;
    }

    @Override
    public String getImageUrl() {
        return wxchartData==null?null:wxchartData.getObs_imgsrc();
    }

    @Override
    public String getLatestTm() {
        return wxchartData==null?null:wxchartData.getObs_tm();
    }

    @Override
    protected CardBaseView.CardType getCardType() {
        return CardBaseView.CardType.WXCHART;
    }

    /**
     * Nulling the data makes parseIsValid, getImageUrl and getLatestTm report nothing until the
     * next parseJson.
     */
    @Override
    public void clear() {
        stopTask();
        wxchartData = null;
        recycleLatestImage();
    }
}
