/*
 * Immutable set of four strings, key, tm, tstr and imgsrc, stored by the constructor and returned
 * as is. It is the entry type of WxchartData's srf_data and mrf_data lists.
 */
package com.renvanix.rakuraku.loader.data;

public class WxchartDailyData {
    private final String key;
    private final String tm;
    private final String tstr;
    private final String imgsrc;

    public WxchartDailyData(String key, String tm, String tstr, String imgsrc) {
        this.key = key;
        this.tm = tm;
        this.tstr = tstr;
        this.imgsrc = imgsrc;
    }

    public String getKey() {
        return key;
    }

    public String getTm() {
        return tm;
    }

    public String getTstr() {
        return tstr;
    }

    public String getImgsrc() {
        return imgsrc;
    }
}
