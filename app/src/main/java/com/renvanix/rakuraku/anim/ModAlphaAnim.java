package com.renvanix.rakuraku.anim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;

/**
 * Alpha fade with a start delay, duration and an accelerate-then-decelerate curve, all applied by
 * setParams.
 */
public class ModAlphaAnim extends AlphaAnimation {

	/**
	 * αアニメーション表示(崩し)
	 * @param fromAlpha
	 * @param toAlpha
	 * @param startOffset
	 * @param duration
	 */
	public ModAlphaAnim(float fromAlpha, float toAlpha, int startOffset, int duration) {
		super(fromAlpha, toAlpha);

		setParams(startOffset, duration, null);
	}

	/**
	 * αアニメーション表示(崩し)
	 * @param fromAlpha
	 * @param toAlpha
	 * @param startOffset
	 * @param duration
	 * @param listener
	 */
	public ModAlphaAnim(float fromAlpha, float toAlpha, int startOffset, int duration, ModAnimListener listener) {
		super(fromAlpha, toAlpha);

		setParams(startOffset, duration, listener);
	}

	/**
	 * αアニメーション表示(崩し)
	 * @param fromAlpha
	 * @param toAlpha
	 * @param startOffset
	 * @param duration
	 * @param fillAfter
	 */
	public ModAlphaAnim(float fromAlpha, float toAlpha, int startOffset, int duration, boolean fillAfter) {
		super(fromAlpha, toAlpha);

		setParams(startOffset, duration, null);
		// Set after setParams; true keeps the final alpha once the animation has ended.
		setFillAfter(fillAfter);

	}

	/**
	 * Listener may be null, as the constructors without one pass. Offset and duration are in
	 * milliseconds.
	 */
	private void setParams(int startOffset, int duration, ModAnimListener listener) {
		setStartOffset(startOffset);
		setDuration(duration);
		setAnimationListener(listener);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}
}
