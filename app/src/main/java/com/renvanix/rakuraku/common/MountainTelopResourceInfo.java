/*
 * Holds one table entry: a telop drawable ID, a background drawable ID and the display text, set
 * once in the constructor and read through getters.
 */
package com.renvanix.rakuraku.common;

public class MountainTelopResourceInfo {
    private int telopId;
    private int bgId;
    private String text;
    public MountainTelopResourceInfo(int pTelopId, int pBgId, String pText) {
        telopId = pTelopId;
        bgId = pBgId;
        text = pText;
    }
    public int getTelopId() {
        return telopId;
    }

    public int getBgId() {
        return bgId;
    }

    public String getText() {
        return text;
    }
}
