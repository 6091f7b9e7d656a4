package com.renvanix.rakuraku.loader.listener;

/**
 * Callbacks around one load; onFinish gets true on success, false on failure.
 */
public interface OnDataLoaderListener2 {

	/**
	 * 読み込み処理開始
	 */
	void onStart();
	
	/**
	 * 読み込み処理終了
	 * @param	result	読み込み成功：true<br>失敗：false
	 */
	void onFinish(boolean result);
	
}
