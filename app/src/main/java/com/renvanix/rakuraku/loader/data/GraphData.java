/*
 * One sample point for a chart: time of day as hour and minute, with temperature, humidity, air
 * pressure, wind direction and wind speed.
 */
package com.renvanix.rakuraku.loader.data;

public class GraphData {
   	/**
   	 * Fields are public and final, so reading them directly or through the getGraph accessors
   	 * gives the same values.
   	 */
   	public final int hour;
   	public final int minute;
	public final double temp;
	public final int humid;
	public final int airpress;
	public final int wnddir;
	public final double wndspd;

	public GraphData(int hour, int minute, double temp, int humid, int airpress, int wnddir, double wndspd){
		this.hour = hour;
		this.minute = minute;
		this.temp = temp;
		this.humid = humid;
		this.airpress = airpress;
		this.wnddir = wnddir;
		this.wndspd = wndspd;
	}

	public int getGraphHour() {
		return hour;
	}

	public int getGraphMinute() {
		return minute;
	}
	
	public double getGraphTemp() {
		return temp;
	}

	public int getGraphHumid() {
		return humid;
	}

	public int getGraphPress() {
		return airpress;
	}

	public int getGraphWnddir() {
		return wnddir;
	}

	public double getGraphWndspd() {
		return wndspd;
	}
}
