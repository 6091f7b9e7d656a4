/*
 * Builds rotation animations that turn around the centre of the animated view. Every constructor
 * passes the same relative pivot to the platform class, and the longer constructors also set the
 * delay, the duration and, optionally, fill-after. No interpolator or listener is set here.
 */
package com.renvanix.rakuraku.anim;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class ModRotateAnim extends RotateAnimation {

	/**
	 * RELATIVE_TO_SELF with a pivot of 0.5 means half the view's own size, so a 100x40 view
	 * rotates around (50, 20).
	 */
	private static final int RTS  = Animation.RELATIVE_TO_SELF;
	private static final float PIVOT = 0.5f;

	/**
	 * 回転アニメーション表示
	 */
	public ModRotateAnim(float fromDegrees, float toDegrees) {
		super(fromDegrees, toDegrees, RTS, PIVOT, RTS, PIVOT);
	}

	/**
	 * 回転アニメーション表示
	 * @param fromDegrees
	 * @param toDegrees
	 * @param startOffset
	 * @param duration
	 */
	public ModRotateAnim(float fromDegrees, float toDegrees, int startOffset, int duration) {
		super(fromDegrees, toDegrees, RTS, PIVOT, RTS, PIVOT);
		setParams(startOffset, duration);
	}

	/**
	 * 回転アニメーション表示
	 * @param fromDegrees
	 * @param toDegrees
	 * @param startOffset
	 * @param duration
	 * @param fillAfter
	 */
	public ModRotateAnim(float fromDegrees, float toDegrees, int startOffset, int duration, boolean fillAfter) {
		super(fromDegrees, toDegrees, RTS, PIVOT, RTS, PIVOT);
		setParams(startOffset, duration);
		setFillAfter(fillAfter);

	}

	private void setParams(int startOffset, int duration) {

		setStartOffset(startOffset);
		setDuration(duration);
	}
}
