package com.renvanix.rakuraku.common;

/**
 * テロップ管理クラス（値はJSONから取得）
 */
public class TelopInfo {
	final String telop;   // テロップ ex) cycloneS
	final String parent;  // 親分類 ex) event
	final String title;   // テロップ表記文字 ex) 台風情報

	/**
	 * All fields are final, so an instance never changes after construction.
	 */
	public TelopInfo(String _telop, String _parent, String _title) {
		telop = _telop;
		parent = _parent;
		title = _title;
	}
	public String getTelop() {
		return telop;
	}
	public String getParent() {
		return parent;
	}
	public String getTitle() {
		return title;
	}
}
