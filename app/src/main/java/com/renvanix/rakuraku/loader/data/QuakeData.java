/*
 * Immutable record for one quake report: nine strings plus a list of QuakePointData entries, set
 * once by the constructor and returned unchanged by the getters. No field is parsed, so atime,
 * maxrank, spotmag and spotdep keep whatever text form the caller built, and any of them may be
 * null.
 */
package com.renvanix.rakuraku.loader.data;

import java.util.List;

public class QuakeData {
    private final String id;
    private final String imgsrc;
    private final String atime;
    private final String maxrank;
    private final String maxclass;
    private final String spot;
    private final String spotmag;
    private final String spotdep;
    /**
     * Held by reference. getQuakePointDataList returns the caller's list itself, so edits made
     * through it reach every holder of this object.
     */
    private final List<QuakePointData> quakePointDataList;
    private final String wave;

    public QuakeData(String id, String imgsrc, String atime, String maxrank, String maxclass, String spot, String spotmag, String spotdep, List<QuakePointData> quakePointDataList, String wave) {
        this.id = id;
        this.imgsrc = imgsrc;
        this.atime = atime;
        this.maxrank = maxrank;
        this.maxclass = maxclass;
        this.spot = spot;
        this.spotmag = spotmag;
        this.spotdep = spotdep;
        this.quakePointDataList = quakePointDataList;
        this.wave = wave;
    }

    public String getId() {
        return id;
    }

    public String getImgsrc() {
        return imgsrc;
    }

    public String getAtime() {
        return atime;
    }

    public String getMaxrank() {
        return maxrank;
    }

    public String getMaxclass() {
        return maxclass;
    }

    public String getSpot() {
        return spot;
    }

    public String getSpotmag() {
        return spotmag;
    }

    public String getSpotdep() {
        return spotdep;
    }

    public List<QuakePointData> getQuakePointDataList() {
        return quakePointDataList;
    }

    public String getWave() {
        return wave;
    }
}
