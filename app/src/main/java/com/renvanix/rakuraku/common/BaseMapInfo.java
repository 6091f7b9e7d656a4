/*
 * Immutable pair of ints, a base map and its line drawing, fixed at construction.
 */
package com.renvanix.rakuraku.common;

/**
 * ベースマップ情報
 *
 */
class BaseMapInfo {
	final int basemap;	// ベースマップ
	final int line;		// 線画

	public BaseMapInfo(int basemap, int line) {
		this.basemap = basemap;
		this.line = line;
	}
	public int getBasemap() {
		return this.basemap;
	}
	public int getLine() {
		return this.line;
	}
}
