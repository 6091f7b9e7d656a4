/*
 * Groups a forecast for one position: latitude and longitude strings, one list of FcstDataSrf and
 * one of FcstDataMrf entries, and a comment string for each list. All six values are final and set
 * only by the constructor.
 */
package com.renvanix.rakuraku.loader.data;

import java.util.List;

public class FcstData {
    private final String lat;
    private final String lon;
    private final List<FcstDataSrf> fcstDataSrf;
    private final List<FcstDataMrf> fcstDataMrf;
    private final String srfcomment;
    private final String mrfcomment;

    public FcstData(String lat, String lon, List<FcstDataSrf> fcstDataSrf, List<FcstDataMrf> fcstDataMrf, String srfcomment, String mrfcomment){
        this.lat = lat;
        this.lon = lon;
        // Lists are kept by reference, not copied, so changes the caller makes afterwards show
        // through the getters.
        this.fcstDataSrf = fcstDataSrf;
        this.fcstDataMrf = fcstDataMrf;
        this.srfcomment = srfcomment;
        this.mrfcomment = mrfcomment;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public List<FcstDataSrf> getFcstDataSrf() {
        return fcstDataSrf;
    }

    public List<FcstDataMrf> getFcstDataMrf() {
        return fcstDataMrf;
    }

    public String getSrfcomment() {
        return srfcomment;
    }

    public String getMrfcomment() {
        return mrfcomment;
    }
}
