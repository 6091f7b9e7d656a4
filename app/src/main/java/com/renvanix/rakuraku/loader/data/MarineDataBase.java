/*
 * Shared logic for marine forecast entries: JSON helpers that return null or NODATA instead of
 * throwing, a wave-type class derived from a height, and formatting of that height. Subclasses
 * call setNamiType(int) from their constructors, and namiType is KONAMI before that call.
 */
package com.renvanix.rakuraku.loader.data;

import com.renvanix.rakuraku.marine.MarineNamiType;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * マリンデータ
 **/
public abstract class MarineDataBase {
    public static final int NODATA = -1;
    /**
     * Second missing-height value; getWaveHeightStr treats it like NODATA and returns null.
     */
    public static final int NODATA2 = 9999;
    protected MarineNamiType namiType = MarineNamiType.KONAMI;

    public MarineNamiType getNamiType(){
        return namiType;
    }

    public void setNamiType(MarineNamiType namiType){
        this.namiType = namiType;
    }

    public String getWaveHeightStr(){
        int waveheight = getWaveheight();
        if((waveheight == NODATA)||(waveheight == NODATA2))return null;
        // Divides by 100 and keeps one decimal in the device locale; e.g. 150 gives 1.5.
        return String.format(Locale.getDefault(), "%.1f", waveheight / 100f);

    }

    abstract int getWaveheight();

    /**
     * 頭100の数値に変換
     **/
    protected int roundTelopCode(String wxStr){
        if((wxStr == null)||(wxStr.equals(""))){
            return 100;
        }
        // Keeps only the hundreds: 213 becomes 200. Non-numeric text throws NumberFormatException.
        return (Integer.valueOf(wxStr) / 100) * 100;
    }

    /**
     * 波のタイプ設定
     **/
    protected void setNamiType(int waveheight){
        // Example: 40 gives KONAMI, 120 gives CHUNAMI and 300 gives ONAMI. Negative values,
        // including NODATA, fall to KONAMI.
        if((0 <= waveheight)&&(waveheight <= 50)) setNamiType(MarineNamiType.KONAMI);
        else if((50 < waveheight)&&(waveheight <= 250)) setNamiType(MarineNamiType.CHUNAMI);
        else if((250 < waveheight)&&(waveheight <= 9999)) setNamiType(MarineNamiType.ONAMI);
        else setNamiType(MarineNamiType.KONAMI);
    }

    /* json系データ取得 */
    protected String getString(JSONObject json, String data){
        if((null == json)||(null == data)) return null;
        try {
            return json.getString(data);
        } catch (JSONException e) {
            return null;
        }
    }

    /* json系データ取得 */
    protected int getInt(JSONObject json, String data){
        if((null == json)||(null == data)){
            return NODATA;
        }
        try {
            return json.getInt(data);
        } catch (JSONException e) {
            return NODATA;
        }
    }

}
