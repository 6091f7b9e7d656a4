/*
 * Immutable holder for one set of readings stamped with month, hour and minute as ints, with temp
 * and wndspd as doubles and a list of GraphData points. The constructor stores each value without
 * checks or conversion.
 */
package com.renvanix.rakuraku.loader.data;

import java.util.List;

public class ObsData2 {
    private final int month;
    private final int hour;
    private final int minute;
    private final double temp;
    /**
     * Kept as a double here, while ObsData stores the field of the same name as an int.
     */
    private final double wndspd;
    private final int wnddir;
    private final int airpress;
    private final int humid;
    private final String temptrend;
    /**
     * Stored by reference, not copied. getgraphData hands out that same list, so any caller can
     * change what other readers see.
     */
    private final List<GraphData> graphData;

    public ObsData2(int month, int hour, int minute, double temp, double wndspd, int wnddir, int airpress, int humid, String temptrend, List<GraphData> graphData) {
        this.month = month;
        this.hour = hour;
        this.minute = minute;
        this.temp = temp;
        this.wndspd = wndspd;
        this.wnddir = wnddir;
        this.airpress = airpress;
        this.humid = humid;
        this.temptrend = temptrend;
        this.graphData = graphData;
    }

    public int getMonth() {
        return month;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public double getTemp() {
        return temp;
    }

    public int getWnddir() {
        return wnddir;
    }

    public double getWndspd() {
        return wndspd;
    }

    public int getAirpress() {
        return airpress;
    }

    public int getHumid() {
        return humid;
    }

    public String getTemptrend() {
        return temptrend;
    }

    public List<GraphData> getgraphData() {
        return graphData;
    }
}
