/*
 * Immutable pair of Android resource IDs, one for a telop graphic and one for its background.
 */
package com.renvanix.rakuraku.common;

public class TelopResourceInfo {
	final int telopId;
	final int bgId;
	
	public TelopResourceInfo(int telopId, int bgId) {
		this.telopId = telopId;
		this.bgId = bgId;
	}
	public int getTelopId() {
		return telopId;
	}
	public int getBgId() {
		return bgId;
	}
}
