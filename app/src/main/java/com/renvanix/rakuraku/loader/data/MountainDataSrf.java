/*
 * Builds an immutable record from one JSON object and three caller-supplied strings. MAXT, MINT
 * and WNDSPD are read from the object through the inherited getString. wx, wxStr and time are
 * stored as given.
 */
package com.renvanix.rakuraku.loader.data;

import org.json.JSONObject;

public class MountainDataSrf extends DataClassBase {
    private final String maxt;
    private final String mint;
    private final String wndspd;
    private final String wx;
    private final String wxStr;
    private final String time;

    /**
     * Each JSON read passes "999" as the third argument to getString. The values stay strings and
     * are never parsed here.
     */
    public MountainDataSrf(JSONObject jsonObject, String wx, String wxStr, String time) {
        this.maxt = getString(jsonObject, "MAXT", "999");
        this.mint = getString(jsonObject, "MINT", "999");
        this.wndspd = getString(jsonObject, "WNDSPD", "999");
        this.wx = wx;
        this.wxStr = wxStr;
        this.time = time;
    }

    public String getTime() { return time; }

    public String getWx() {
        return wx;
    }

    public String getMaxt() {
        return maxt;
    }

    public String getMint() {
        return mint;
    }

    public String getWndspd() {
        return wndspd;
    }

    public String getWxStr() {
        return wxStr;
    }
}
