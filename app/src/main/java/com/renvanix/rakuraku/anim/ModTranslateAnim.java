package com.renvanix.rakuraku.anim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class ModTranslateAnim extends TranslateAnimation {
	/**
	 * 移動アニメーション表示
	 * @param fromX
	 * @param toX
	 * @param fromY
	 * @param toY
	 */
	public ModTranslateAnim(float fromX, float toX, float fromY, float toY) {
		super(fromX, toX, fromY, toY);
		// Offset and duration are 0, so the move takes effect at once when started.
		setParams(0, 0, null);
	}

	/**
	 * 移動アニメーション表示
	 * @param fromX
	 * @param toX
	 * @param fromY
	 * @param toY
	 * @param startOffset
	 * @param duration
	 */
	public ModTranslateAnim(float fromX, float toX, float fromY, float toY, int startOffset, int duration) {
		super(fromX, toX, fromY, toY);
		setParams(startOffset, duration, null);
	}

	/**
	 * 移動アニメーション表示＋リスナー
	 * @param fromX
	 * @param toX
	 * @param fromY
	 * @param toY
	 * @param startOffset
	 * @param duration
	 * @param listener
	 */
	public ModTranslateAnim(float fromX, float toX, float fromY, float toY, int startOffset, int duration, ModAnimListener listener) {
		super(fromX, toX, fromY, toY);
		setParams(startOffset, duration, listener);
	}

	/**
	 * Listener may be null. Offset and duration are in milliseconds.
	 */
	private void setParams(int startOffset, int duration, ModAnimListener listener) {
		setStartOffset(startOffset);
		setDuration(duration);
		setAnimationListener(listener);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	/**
	 * 横方向の移動アニメーション表示＋リスナー
	 * @param width
	 * @param listener
	 */
	public ModTranslateAnim(int width, ModAnimListener listener) {
		// Moves right by width pixels as absolute values, starts after 150 ms, lasts 250 ms and
		// stays at the end position.
		super(0, width, 0, 0);
		setParams(150, 250, listener);
		setFillAfter(true);
	}
}
