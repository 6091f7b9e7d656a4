/*
 * Immutable holder for one quake row's values, created in QuakeListView.addLine and read back in
 * QuakeListAdapter.getView; every field is final, set once in the constructor, and never
 * null-checked here.
 */
package com.renvanix.rakuraku.quake;

public class QuakeListInfo {
	private final String quakeId;
	private final String date, time, spot, rank;
	private final boolean isRed;

	public QuakeListInfo(String quakeId, String date, String time, String spot, String rank, boolean isRed) {
		this.quakeId = quakeId;
		this.date = date;
		this.time = time;
		this.spot = spot;
		this.rank = rank;
		this.isRed = isRed;
	}

	public String getQuakeId() {
		return quakeId;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getSpot() {
		return spot;
	}

	public String getRank() {
		return rank;
	}

	public boolean isRed() {
		return isRed;
	}
}
