/*
 * Groups marine forecasts for one position: latitude and longitude strings plus one list of
 * MarineDataSrf and one of MarineDataMrf entries. The lists are held by reference, so later
 * changes by the caller show through the getters.
 */
package com.renvanix.rakuraku.loader.data;

import java.util.List;

public class MarineData {
    private final String lat;
    private final String lon;
    private final List<MarineDataSrf> marineDataSrf;
    private final List<MarineDataMrf> marineDataMrf;

    public MarineData(String lat, String lon, List<MarineDataSrf> marineDataSrf, List<MarineDataMrf> marineDataMrf) {
        this.lat = lat;
        this.lon = lon;
        this.marineDataSrf = marineDataSrf;
        this.marineDataMrf = marineDataMrf;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public List<MarineDataSrf> getMarineDataSrf() {
        return marineDataSrf;
    }

    public List<MarineDataMrf> getMarineDataMrf() {
        return marineDataMrf;
    }
}
