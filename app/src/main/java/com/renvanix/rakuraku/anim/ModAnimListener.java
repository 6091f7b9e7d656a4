package com.renvanix.rakuraku.anim;

import android.view.animation.Animation;

/**
 * AnimationListener whose three callbacks do nothing, so a caller overrides only the ones it needs.
 */
public abstract class ModAnimListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
