/*
 * Holds the four named string values read for one key from a transpolar JSON file; they stay
 * strings and are set only in the constructor.
 */
package com.renvanix.rakuraku.common;

public class SatRadTransPolar {
	final String lon0_in;
	final String lat1_in;
	final String lat2_in;
	final String x_lon0_in;

	public SatRadTransPolar(String lon0_in, String lat1_in, String lat2_in, String x_lon0_in) {
		this.lon0_in = lon0_in;
		this.lat1_in = lat1_in;
		this.lat2_in = lat2_in;
		this.x_lon0_in = x_lon0_in;
	}

	public String getLon0_in() {
		return lon0_in;
	}

	public String getLat1_in() {
		return lat1_in;
	}

	public String getLat2_in() {
		return lat2_in;
	}
	public String getX_lon0_in() {
		return x_lon0_in;
	}
}
