/*
 * Immutable record in three groups. obs holds five strings (title, body, tm, tstr, imgsrc) for a
 * single item. srf and mrf each hold a title, a body and a list of WxchartDailyData whose entries
 * carry their own tm, tstr and imgsrc. The constructor stores everything without checks, in the
 * order obs, srf, mrf.
 */
package com.renvanix.rakuraku.loader.data;

import java.util.List;

public class WxchartData {
    private final String obs_title;
    private final String obs_body;
    private final String obs_tm;
    private final String obs_tstr;
    private final String obs_imgsrc;
    private final String srf_title;
    private final String srf_body;
    /**
     * Lists are kept by reference and may be null. getSrf_data and getMrf_data return them
     * unchanged, so callers share one instance.
     */
    private final List<WxchartDailyData> srf_data;
    private final String mrf_title;
    private final String mrf_body;
    private final List<WxchartDailyData> mrf_data;

    /**
     * Argument order must match the three groups exactly. Since most parameters are Strings,
     * swapping two of them still compiles without error.
     */
    public WxchartData(String obs_title, String obs_body, String obs_tm, String obs_tstr, String obs_imgsrc,
                       String srf_title, String srf_body, List<WxchartDailyData> srf_data,
                       String mrf_title, String mrf_body, List<WxchartDailyData> mrf_data) {
        this.obs_title = obs_title;
        this.obs_body = obs_body;
        this.obs_tm = obs_tm;
        this.obs_tstr = obs_tstr;
        this.obs_imgsrc = obs_imgsrc;
        this.srf_title = srf_title;
        this.srf_body = srf_body;
        this.srf_data = srf_data;
        this.mrf_title = mrf_title;
        this.mrf_body = mrf_body;
        this.mrf_data = mrf_data;
    }

    public String getObs_title() {
        return obs_title;
    }

    public String getObs_body() {
        return obs_body;
    }

    public String getObs_tm() {
        return obs_tm;
    }

    public String getObs_tstr() {
        return obs_tstr;
    }

    public String getObs_imgsrc() {
        return obs_imgsrc;
    }

    public String getSrf_title() {
        return srf_title;
    }

    public String getSrf_body() {
        return srf_body;
    }

    public List<WxchartDailyData> getSrf_data() {
        return srf_data;
    }

    public String getMrf_title() {
        return mrf_title;
    }

    public String getMrf_body() {
        return mrf_body;
    }

    public List<WxchartDailyData> getMrf_data() {
        return mrf_data;
    }
}
