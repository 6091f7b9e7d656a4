/*
 * Immutable triple of strings, tag, shindo and point, set once by the constructor and returned as
 * is. It is the entry type of QuakeData's list.
 */
package com.renvanix.rakuraku.loader.data;

public class QuakePointData {
    private final String tag;
    private final String shindo; // 震度
    private final String point;

    public QuakePointData(String tag, String shindo, String point) {
        this.tag = tag;
        this.shindo = shindo;
        this.point = point;
    }

    public String getTag() { return tag; }

    public String getShindo() {
        return shindo;
    }

    public String getPoint() {
        return point;
    }
}
