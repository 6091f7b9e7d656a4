package com.renvanix.rakuraku.tsunami;

/**
 * Immutable row data that is set once in the constructor. Either string may be null.
 */
public class TsunamiDetailListInfo {
	private final String title, info;

	public TsunamiDetailListInfo(String title, String info) {
		this.title = title;
		this.info = info;
	}

	public String getTitle() {
		return title;
	}

	public String getInfo() {
		return info;
	}
}
