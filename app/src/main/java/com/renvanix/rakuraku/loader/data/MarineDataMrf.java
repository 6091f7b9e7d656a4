/*
 * One period of the longer marine forecast. It is built from a JSON object plus values the caller
 * has already worked out: time, weather text, two int values named as resource IDs and a
 * last-entry flag. The constructor reads each JSON field through the base helpers, so missing
 * strings become null and missing numbers become NODATA. It then classifies the wave height before
 * storing the rest. getWxResId later combines that wave type with the rounded weather code to
 * choose a background drawable.
 */
package com.renvanix.rakuraku.loader.data;

import com.renvanix.rakuraku.R;

import org.json.JSONObject;

public class MarineDataMrf  extends MarineDataBase {
    private final String wx;
    private final String maxt;
    private final String mint;
    private final String pop;
    private final int holiday;
    private final int wavedir;
    private final int waveheight;
    private final String choseki;
    private final String lowtide1;
    private final String lowtide2;
    private final String hightide1;
    private final String hightide2;
    private final String sunrise;
    private final String sunset;
    private final String time;
    private final String wxstr;
    private final int telopResId;
    private final int telopResIdForList;
    private final boolean isLast;

    public MarineDataMrf(JSONObject mrf, String time, String wxstr, int telopResId, int telopResIdForList, boolean isLast) {
        wx = getString(mrf, "WX");
        maxt = getString(mrf, "MAXT");
        mint = getString(mrf, "MINT");
        pop = getString(mrf, "POP");
        // Read through the int helper, so a missing key gives NODATA -1, which isHoliday reads as
        // false.
        holiday = getInt(mrf, "holiday");
        wavedir = getInt(mrf, "WAVEDIR");
        waveheight = getInt(mrf, "WAVEHEIGHT");
        choseki = getString(mrf, "CHOSEKI");
        lowtide1 = getString(mrf, "LOWTIDE1");
        lowtide2 = getString(mrf, "LOWTIDE2");
        hightide1 = getString(mrf, "HIGHTIDE1");
        hightide2 = getString(mrf, "HIGHTIDE2");
        sunrise = getString(mrf, "SUNRISE");
        sunset = getString(mrf, "SUNSET");
        // Must come after waveheight is assigned, because it sets the inherited namiType that
        // getWxResId switches on; a missing height (-1) leaves KONAMI.
        setNamiType(waveheight);

        this.time = time;
        this.wxstr = wxstr;
        this.telopResId = telopResId;
        this.telopResIdForList = telopResIdForList;
        this.isLast = isLast;
    }
    public String getWx() {
        return wx;
    }
    public String getMaxt() {
        return maxt;
    }
    public String getMint() {
        return mint;
    }
    public String getPop() {
        return pop;
    }
    public int getHoliday() {
        return holiday;
    }
    public int getWavedir() {
        return wavedir;
    }
    public int getWaveheight() {
        return waveheight;
    }
    public String getChoseki() {
        return choseki;
    }
    public String getLowtide1() {
        return lowtide1;
    }
    public String getLowtide2() {
        return lowtide2;
    }
    public String getHightide1() {
        return hightide1;
    }
    public String getHightide2() {
        return hightide2;
    }
    public String getSunrise() {
        return sunrise;
    }
    public String getSunset() {
        return sunset;
    }

    public boolean isHoliday() {
        return (1 == holiday);
    }

    public String getTime() {
        return time;
    }

    public String getWxstr() {
        return wxstr;
    }

    public int getTelopResId() {
        return telopResId;
    }

    public int getTelopResIdForList() {
        return telopResIdForList;
    }


    public boolean isLast() {
        return isLast;
    }
    
	/**
	 * First rounds wx to its hundreds, then picks by wave type. Example: wx 213 with height 120
	 * gives code 200 and CHUNAMI, so forecast_bg_marine_2_200. The large-wave type ignores the
	 * code entirely.
	 */
	public int getWxResId() {
        // A null or empty wx yields 100, so the first image of the chosen table; non-numeric text
        // throws from roundTelopCode.
        int code = roundTelopCode(wx);
        if(namiType.isKonami()){
            return getKonamiResId(code);
        }else if(namiType.isChunami()){
            return getChunamiResId(code);
        }else if(namiType.isOnami()){
            return R.drawable.forecast_bg_marine_3;
        }else{
            // Fallback when namiType answers false to all three checks.
            return R.drawable.forecast_bg_marine_1_100;
        }
    }
	/**
	 * Codes 300 and 400 share one drawable in this table. Any other code, such as 500, falls back
	 * to the 100 image.
	 */
	private int getChunamiResId(int code){
        switch (code){
            case 100:
                return R.drawable.forecast_bg_marine_2_100;
            case 200:
                return R.drawable.forecast_bg_marine_2_200;
            case 300:
                return R.drawable.forecast_bg_marine_2_300;
            case 400:
                return R.drawable.forecast_bg_marine_2_300;
            default:
                return R.drawable.forecast_bg_marine_2_100;
        }
    }
	/**
	 * Each of 100 to 400 has its own drawable here; any other code falls back to the 100 image.
	 */
	private int getKonamiResId(int code){
        switch (code){
            case 100:
                return R.drawable.forecast_bg_marine_1_100;
            case 200:
                return R.drawable.forecast_bg_marine_1_200;
            case 300:
                return R.drawable.forecast_bg_marine_1_300;
            case 400:
                return R.drawable.forecast_bg_marine_1_400;
            default:
                return R.drawable.forecast_bg_marine_1_100;
        }
    }
}
