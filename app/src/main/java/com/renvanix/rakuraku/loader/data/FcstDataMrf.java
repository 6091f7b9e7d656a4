/*
 * Immutable record for one period of the longer forecast list. It holds text weather values, a
 * holiday flag, an image URL string, three int values named as telop resource IDs and a flag
 * marking the final entry. Everything is fixed in the constructor. isHoliday is the only method
 * that computes anything, and it only compares the holiday flag.
 */
package com.renvanix.rakuraku.loader.data;

public class FcstDataMrf {
    private final String time;
    /**
     * isHoliday treats exactly 1 as a holiday, so 0, -1 or any other value reads as not a holiday.
     */
    private final int holiday;
    private final String wx;
    private final String wxStr;
    private final String maxt;
    private final String mint;
    private final String pop;
    private final String wnddir;
    private final String wndspd;
    private final String img_url;
    private final int telopResId;
    private final int telopResIdForCard;
    private final int telopResIdForList;
    /**
     * Supplied by whoever builds the list so the final entry can be treated differently; nothing
     * here checks it against a list position.
     */
    private final boolean isLast;


    public FcstDataMrf(String time, int holiday, String wx, String wxStr, String maxt, String mint, String pop,
            String wnddir, String wndspd, String img_url, int telopResId, int telopResIdForCard, int telopResIdForList, boolean isLast) {
        this.time = time;
        this.holiday = holiday;
        this.wx = wx;
        this.wxStr = wxStr;
        this.maxt = maxt;
        this.mint = mint;
        this.pop = pop;
        this.wnddir = wnddir;
        this.wndspd = wndspd;
        this.img_url = img_url;
        this.telopResId = telopResId;
        this.telopResIdForCard = telopResIdForCard;
        this.telopResIdForList = telopResIdForList;
        this.isLast = isLast;
    }

    public String getTime() {
        return time;
    }

    public int getHoliday() {
        return holiday;
    }

    public String getWx() {
    	return wx;
    }
    
    public String getWxStr() {
        return wxStr;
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

    public String getWnddir() {
        return wnddir;
    }

    public String getWndspd() {
        return wndspd;
    }

    public String getImg_url() {
        return img_url;
    }

    public int getTelopResId() {
        return telopResId;
    }

    public int getTelopResIdForCard() {
        return telopResIdForCard;
    }
    
    public int getTelopResIdForList() {
        return telopResIdForList;
    }

    /**
     * Example: holiday 1 gives true, holiday 2 gives false.
     */
    public boolean isHoliday(){
        return holiday == 1;
    }
    
    public boolean isLast() {
        return isLast;
    }
}
