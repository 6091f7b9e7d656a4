/*
 * Thin wrappers over android.util.Log that tag every message "WNI" and write it only when isDebug
 * is true.
 */
package com.renvanix.rakuraku.debug;

import android.util.Log;

/**
 * 開発ログのラッパークラス
 * リリースビルドの場合は何も出力しない。
 */
public class DebugLog {
	private static final String TAG = "WNI";
	/**
	 * While this stays false, all five methods discard their message without logging.
	 */
	private static final boolean isDebug = false;

	public static final void v(String message) {
		if (isDebug)  {
			Log.v(TAG, message);
		}
	}

	public static final void w(String message) {
		if (isDebug)  {
			Log.w(TAG, message);
		}
	}

	public static final void d(String message) {
		if (isDebug)  {
			Log.d(TAG, message);
		}
	}

	public static final void e(String message) {
		if (isDebug)  {
			Log.e(TAG, message);
		}
	}

	public static final void i(String message) {
		if (isDebug)  {
			Log.i(TAG, message);
		}
	}
}
