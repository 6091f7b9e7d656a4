/*
 * Immutable holder for one set of readings with a time of day, a trend string, a start hour and
 * minute, an interval and a list of GraphData points. Every value arrives ready-made through the
 * constructor, which stores it without parsing or checks, and every getter returns the stored
 * value. Unlike ObsData2, hour and minute are strings here and wndspd is an int.
 */
package com.renvanix.rakuraku.loader.data;

import java.util.List;

public class ObsData {
    private final String hour;
    private final String minute;
    private final double temp;
    private final int wndspd;
    private final int wnddir;
    private final int airpress;
    private final int humid;
    private final String temptrend;
    private final int starthour;
    private final int startminute;
    private final int interval;
    /**
     * The list reference is kept as passed, so later changes the caller makes to it show through
     * getgraphData. It may also be null, since nothing checks it.
     */
    private final List<GraphData> graphData;

    public ObsData(String hour, String minute, double temp, int wndspd, int wnddir, int airpress, int humid, String temptrend, int starthour, int startminute, int interval, List<GraphData> graphData) {
        this.hour = hour;
        this.minute = minute;
        this.temp = temp;
        this.wndspd = wndspd;
        this.wnddir = wnddir;
        this.airpress = airpress;
        this.humid = humid;
        this.temptrend = temptrend;
        this.starthour = starthour;
        this.startminute = startminute;
        this.interval = interval;
        this.graphData = graphData;
    }

    public String getHour() {
        return hour;
    }

    public String getMinute() {
        return minute;
    }

    public double getTemp() {
        return temp;
    }

    public int getWnddir() {
        return wnddir;
    }

    public int getWndspd() {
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

    public int getStarthour() {
        return starthour;
    }

    public int getStartminute() {
        return startminute;
    }

    public int getInterval() {
        return interval;
    }
}
