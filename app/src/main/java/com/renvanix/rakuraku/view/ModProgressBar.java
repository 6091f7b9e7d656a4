/*
 * Wraps an inner ProgressBar found by id and fades the wrapper in when a run starts and out when
 * the progress reaches the max. The inner bar is looked up only when the window first gains focus;
 * until then the getters return 0, the setters do nothing, and initModProgressBar just stores the
 * max and replays it once the bar is found.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.anim.ModAnimListener;

/**
 * ProgressBarを囲う形で自作
 * 
 */
public class ModProgressBar extends FrameLayout {
	/**
	 * Values passed to startAnimProgressBar to pick fade-in or fade-out.
	 */
	private final boolean SHOW = true;
	private final boolean HIDE = false;

	/**
	 * 0 means nothing is pending, so a call with 0 made before the lookup is not replayed.
	 */
	private int pendingMax = 0;
	private ProgressBar progress_bar;
	
	public ModProgressBar(Context context) {
		super(context);
	}
	
	public ModProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		
		// The lookup happens only once, on the first focus gain after which the bar is non-null.
		if (hasWindowFocus && progress_bar == null) {
			progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
			
			if (pendingMax != 0) {
				initModProgressBar(pendingMax);
				pendingMax = 0;
			}
		}
	}
	
	public void reset() {
		// With max 0 the auto-hide in setProgress cannot fire, so a visible bar is faded out
		// explicitly.
		setMax(0);
		setProgress(0);
		if (getVisibility() == View.VISIBLE) {
			startAnimProgressBar(HIDE);
		}
	}
	
	/** ラッパー */
	public void initModProgressBar(int increment) {
		if (progress_bar == null) {
			// あとから初期化できるように保持
			pendingMax = increment;
			return;
		}
		
		// setProgress(0) with a positive max does not hide, so the fade-in that follows is not
		// undone.
		setMax(increment);
		setProgress(0);
		startAnimProgressBar(SHOW);
	}
	
	// プログレスバーの表示/非表示を制御
	private void startAnimProgressBar(final boolean isShow) {
		// Made visible so the fade-in can be seen; only a fade-out sets GONE, and only when it
		// ends.
		setVisibility(View.VISIBLE);	//ProgressBar自作のため
		// 表示/非表示を制御
		Animation anim = new ModAlphaAnim(isShow ? 0 : 1, isShow ? 1 : 0, 0, 300, new ModAnimListener() {
			public void onAnimationEnd(Animation animation) {
				if (!isShow) {
					setVisibility(View.GONE);	//ProgressBar自作のため
				}
			}
		});
		
		startAnimation(anim);
	}
	
	/** ラッパー */
	public int getMax() {
		return (progress_bar == null) ? 0 : progress_bar.getMax();
	}

	public void setMax(int max) {
		if (progress_bar != null) {
			progress_bar.setMax(max);
		}
	}
	
	public void setProgress(int progress) {
		if (progress_bar == null) {
			return;
		}
		
		progress_bar.setProgress(progress);

		// 0とはあり得ないが
		int max = getMax();
		// Hides once progress equals a non-zero max, e.g. the fifth step of a max of 5.
		if ((max != 0) && (max == progress)) {
			startAnimProgressBar(HIDE);
		}
	}
	
	public int getProgress() {
		return (progress_bar == null) ? 0 : progress_bar.getProgress();
	}
}
