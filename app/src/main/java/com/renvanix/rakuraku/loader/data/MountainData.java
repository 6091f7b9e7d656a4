/*
 * Groups a mountain forecast for one point: code, name and altitude as strings, plus one list of
 * MountainDataSrf and one of MountainDataMrf entries. All five values are fixed at construction
 * and only read through getters.
 */
package com.renvanix.rakuraku.loader.data;

import java.util.List;

public class MountainData {
    private final String pointcode;    // 地点コード
    private final String pointname;    // 地点名
    private final String altitude;     // 標高
    private final List<MountainDataSrf> mountainDataSrf;
    private final List<MountainDataMrf> mountainDataMrf;

    public MountainData(String pointcode, String pointname, String altitude, List<MountainDataSrf> mountainDataSrf, List<MountainDataMrf> mountainDataMrf) {
        this.pointcode = pointcode;
        this.pointname = pointname;
        this.altitude = altitude;
        // Lists are stored by reference, not copied, so later changes by the caller show through
        // the getters.
        this.mountainDataSrf = mountainDataSrf;
        this.mountainDataMrf = mountainDataMrf;
    }

    public String getPointcode() {
        return pointcode;
    }

    public String getPointname() {
        return pointname;
    }

    public String getAltitude() {
        return altitude;
    }

    public List<MountainDataSrf> getMountainDataSrf() {
        return mountainDataSrf;
    }

    public List<MountainDataMrf> getMountainDataMrf() {
        return mountainDataMrf;
    }
}
