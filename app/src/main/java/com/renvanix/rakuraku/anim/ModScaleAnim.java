package com.renvanix.rakuraku.anim;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Uniform scaling that uses the same from/to factor for X and Y, pivoting on the view center. For
 * example, 0 to 1 grows the view outward from its middle.
 */
public class ModScaleAnim extends ScaleAnimation {

	private static final int RTS  = Animation.RELATIVE_TO_SELF;
	private static final float PIVOT = 0.5f;

	/**
	 * 拡大縮小アニメーション表示
	 * @param fromScale
	 * @param toScale
	 */
	public ModScaleAnim(float fromScale, float toScale) {
		// No offset, duration, listener or interpolator is set by this constructor.
		super(fromScale, toScale, fromScale, toScale, RTS, PIVOT, RTS, PIVOT);
	}

	/**
	 * 拡大縮小アニメーション表示
	 * @param fromScale
	 * @param toScale
	 * @param startOffset
	 * @param duration
	 */
	public ModScaleAnim(float fromScale, float toScale, int startOffset, int duration) {
		super(fromScale, toScale, fromScale, toScale, RTS, PIVOT, RTS, PIVOT);
		setParams(startOffset, duration, null);
	}

	/**
	 * 拡大縮小アニメーション表示
	 * @param fromScale
	 * @param toScale
	 * @param startOffset
	 * @param duration
	 * @param listener
	 */
	public ModScaleAnim(float fromScale, float toScale, int startOffset, int duration, ModAnimListener listener) {
		super(fromScale, toScale, fromScale, toScale, RTS, PIVOT, RTS, PIVOT);
		setParams(startOffset, duration, listener);
	}

	/**
	 * 拡大縮小アニメーション表示
	 * @param fromScale
	 * @param toScale
	 * @param startOffset
	 * @param duration
	 * @param fillAfter
	 */
	public ModScaleAnim(float fromScale, float toScale, int startOffset, int duration, boolean fillAfter) {
		super(fromScale, toScale, fromScale, toScale, RTS, PIVOT, RTS, PIVOT);
		setParams(startOffset, duration, null);
		// True keeps the final scale after the animation ends.
		setFillAfter(fillAfter);
	}

	private void setParams(int startOffset, int duration, ModAnimListener listener) {

		setStartOffset(startOffset);
		setDuration(duration);
		setAnimationListener(listener);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

}
