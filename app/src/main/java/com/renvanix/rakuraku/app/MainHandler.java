/*
 * Handler tied to the main looper, so any thread can use it to run work on the UI thread: inline
 * when already there, otherwise queued.
 */
package com.renvanix.rakuraku.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {

	public MainHandler() {
		this(requireMainLooper());
	}

	public MainHandler(Context context) {
		this(context.getMainLooper());
	}

	private MainHandler(Looper mainLooper) {
		super(mainLooper);
	}

	/**
	 * Comparing the looper's thread with the caller's thread skips an extra post, so a call made
	 * on the UI thread finishes before this method returns.
	 */
	public void runOnUiThread(Runnable runnable) {
		// 自分のスレッドとメインのスレッドが同じなら直接実行
		if (getLooper().getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			// 処理をキューに追加
			post(runnable);
		}
	}

	private static Looper requireMainLooper() {
		Looper mainLooper = Looper.getMainLooper();

		while (mainLooper == null) {
			try {
				Looper.prepare();
			} catch (Exception e) {
			}

			mainLooper = Looper.getMainLooper();
		}

		return mainLooper;
	}

}
