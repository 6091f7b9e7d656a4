/*
 * Holds fixed notification settings: vibration patterns, the LED flash color, and the LED on and
 * off durations in milliseconds.
 */
package com.renvanix.rakuraku;

import android.graphics.Color;

import java.util.concurrent.TimeUnit;

public class Config {
	/**
	 * Vibration arrays use the platform form of a start delay followed by alternating on and off
	 * spans, so 0, 200, 100, 200, 100, 200 gives three 200 ms pulses 100 ms apart.
	 */
	public static class Notification {
		/** 通知発生時のバイブレーションパターン(なし) */
		public static final long[] VIBRATE_NONE = new long[] { 0 };
		/** 通知発生時のバイブレーションパターン */
		public static final long[] VIBRATE_PATTERN = new long[] { 0, 200, 100, 200, 100, 200 };

		/** 通知発生時のLEDの点滅色 */
		public static final int FLASHING_COLOR = Color.argb(0, 0, 255, 255);
		/** 通知発生時のLED点滅の点灯時間(ms) */
		public static final int FLASHING_ON_SPAN_MS = (int) TimeUnit.MILLISECONDS.toMillis(300);
		/** 通知発生時のLED点滅の消灯時間(ms) */
		public static final int FLASHING_OFF_SPAN_MS = (int) TimeUnit.SECONDS.toMillis(1);
	}
}
