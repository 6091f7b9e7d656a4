/*
 * Immutable holder for one short-interval forecast entry: four text values plus three int values
 * named as resource IDs, all set once by the constructor and only read back through getters.
 */
package com.renvanix.rakuraku.loader.data;

public class Fcst10mData {
    private final String sec;
    private final String mmph;
    private final String fstr;
    private final String fcst;
    /**
     * The int values are stored exactly as passed; nothing checks them, so a caller passing 0 gets
     * 0 back.
     */
    private final int cardTelopResId;
    private final int telopResId;
    private final int bgResId;

    public Fcst10mData(String sec, String mmph, String fstr, String fcst, int cardTelopResId, int telopResId, int bgResId) {
        this.sec = sec;
        this.mmph = mmph;
        this.fstr = fstr;
        this.fcst = fcst;
        this.cardTelopResId = cardTelopResId;
        this.telopResId = telopResId;
        this.bgResId = bgResId;
    }

	public String getSec() {
        return sec;
    }

    public String getMmph() {
        return mmph;
    }

    public String getFstr() {
        return fstr;
    }

    public String getFcst() {
        return fcst;
    }

    public int getCardTelopResId() {
        return cardTelopResId;
    }

    public int getTelopResId() {
        return telopResId;
    }

    public int getBgResId() {
        return bgResId;
    }
}
