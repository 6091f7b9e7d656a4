/*
 * One period of the shorter marine forecast. It is read from a JSON object through the base
 * helpers, with the time as a long and the weather text and last-entry flag supplied by the
 * caller. After construction, a second last-entry flag, isWaveLast, can be set separately through
 * setWaveLast.
 */
package com.renvanix.rakuraku.loader.data;

import org.json.JSONObject;

public class MarineDataSrf extends MarineDataBase {
    private final String wx;
    private final String airtmp;
    private final String prec;
    private final String wnddir;
    private final String wndspd;
    private final String rhum;
    private final int wavedir;
    private final int waveheight;
    private final long time;
    private final String wxstr;
    private boolean isLast;
    /**
     * Starts false; only setWaveLast changes it, independently of isLast.
     */
    private boolean isWaveLast;

    public MarineDataSrf(JSONObject srf, long time, String wxstr, boolean isLast) {
        wx = getString(srf, "WX");
        airtmp = getString(srf, "AIRTMP");
        prec = getString(srf, "PREC");
        wnddir = getString(srf, "WNDDIR");
        wndspd = getString(srf, "WNDSPD");
        rhum = getString(srf, "RHUM");
        wavedir = getInt(srf, "WAVEDIR");
        waveheight = getInt(srf, "WAVEHEIGHT");
        // Runs after waveheight is read, so the inherited wave type matches this entry.
        setNamiType(waveheight);
        this.time = time;
        this.wxstr = wxstr;
        this.isLast = isLast;
    }

    public void setWaveLast(boolean isLast){
        isWaveLast = isLast;
    }

    public boolean isWaveLast(){
        return isWaveLast;
    }
    public String getWx() {
        return wx;
    }
    public String getAirtmp() {
        return airtmp;
    }

    public String getPrec() {
        return prec;
    }
    public String getWnddir() {
        return wnddir;
    }
    public String getWndspd() {
        return wndspd;
    }
    public String getRhum() {
        return rhum;
    }

    public int getWavedir() {
        return wavedir;
    }
    public int getWaveheight() {
        return waveheight;
    }
    public long getTime() {
        return time;
    }
    public String getWxstr() {
        return wxstr;
    }

    public boolean isLast(){
        return isLast;
    }

    public boolean isShowWave(){
        // True only when both direction and height were read; a missing or unparsable value in
        // either gives NODATA. A height of 9999 still counts as present here.
        return (wavedir != NODATA) && (waveheight != NODATA);
    }
}
