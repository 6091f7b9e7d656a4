/*
 * Immutable record for one period of the shorter forecast list. It holds time, weather code and
 * text, temperature, precipitation and wind values, all as unparsed strings, so any numeric
 * conversion happens in the caller. A flag marks the final entry.
 */
package com.renvanix.rakuraku.loader.data;

public class FcstDataSrf {
    private final String time;
    private final String wx;
    private final String temp;
    private final String prec;
    private final String wnddir;
    private final String wndspd;
    private final String wxStr;
    /**
     * Set by the list builder; nothing here ties it to the entry's position.
     */
    private final boolean isLast;


    public FcstDataSrf(String time, String wx, String temp, String prec, String wnddir, String wndspd, String wxStr, boolean isLast) {
        this.time = time;
        this.wx = wx;
        this.temp = temp;
        this.prec = prec;
        this.wnddir = wnddir;
        this.wndspd = wndspd;
        this.wxStr = wxStr;
        this.isLast = isLast;
    }

    public String getTime() {
        return time;
    }

    public String getWx(){
        return wx;
    }

    public String getTemp(){
        return temp;
    }

    public String getPrec(){
        return prec;
    }

    public String getWnddir(){
        return wnddir;
    }

    public String getWndspd(){
        return wndspd;
    }

    public String getWxStr() {
        return wxStr;
    }

    public boolean isLast() {
        return isLast;
    }
}
