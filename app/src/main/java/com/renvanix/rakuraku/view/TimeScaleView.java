/*
 * A RelativeLayout with left and right buttons that step a position index through 0 to max-1, and
 * a text window that can slide and fade between values. Child views are looked up only when the
 * window first gains focus; until then setWindowText only stores its text and the button setters
 * do nothing. Each click posts the listener callback through the handler and then shifts
 * currentPos at once, so the callback, which runs later on the same thread, sees the shifted
 * position. After each shift both buttons' enabled and grayed-out states are recomputed from
 * currentPos and max.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.anim.ModTranslateAnim;
import com.renvanix.rakuraku.util.UtilColor;
import com.renvanix.rakuraku.util.UtilTouch;

//setOnTimeScaleClickListenerで左右をクリックされた時の処理を受け取る
//TimeScaleViewインスタンスのgetCurrentPosで現在地を取得できる
//TimeScaleViewインスタンスのsetMaxで最大数を設定できる
//用意されたstringの初期値はstrings.xmlのdefault_string
public class TimeScaleView extends RelativeLayout {

	/**
	 * Receives which button was pressed and currentPos as read when the posted callback runs,
	 * which is after timeShift has moved it (unchanged if that side was already at its limit).
	 */
	public interface OnTimeScaleClickListener {
		void onClicked(boolean left, int pos);
	}

	private OnTimeScaleClickListener onTimeScaleClickListener;

	/**
	 * Created on the first focus gain; while it is null, initialization has not run and clicks are
	 * ignored.
	 */
	private Handler handler;
	private ImageView button_left;
	private ImageView button_right;
	private ModTextView window_text;
	private ModTextView window_text_sub;

	public TimeScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTimeScaleClickListener(OnTimeScaleClickListener listener) {
		this.onTimeScaleClickListener = listener;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs once: the handler check stops later focus changes from looking up views and adding
		// listeners again.
		if (hasFocus && handler == null) {
			handler = new Handler();
			find();
			setListener();
			setEnabledButtonLeft(false);
			// The left button starts disabled because currentPos starts at 0. The right one is
			// enabled only if setMax already gave a position to the right.
			setEnabledButtonRight(!isRightLimit());
			// Text given before initialization was parked in pendingText; without it the default
			// string is shown.
			if (pendingText != null) {
				setWindowText(pendingText);
				pendingText = null;
			}
			else {
				window_text.setText(R.string.default_string);
			}
		}
	}

	private void find() {
		button_left = (ImageView)findViewById(R.id.button_left);
		button_right = (ImageView)findViewById(R.id.button_right);
		window_text = (ModTextView)findViewById(R.id.window_text);
		window_text_sub = (ModTextView)findViewById(R.id.window_text_sub);
	}

	private int max = 0;
	private int currentPos = 0;
	/**
	 * Clamps currentPos into 0..max-1, e.g. currentPos 4 with setMax(3) becomes 2, and max 0
	 * leaves 0. This method only ever enables the right button and leaves the left one as it is.
	 */
	public void setMax(int max) {
		this.max = max;
		if (max <= currentPos) {
			currentPos = Math.max(0, max - 1);
		}
		if (max > 0) {
			if (!isRightLimit()) {
				setEnabledButtonRight(true);
			}
		}
	}

	/**
	 * Holds text passed to setWindowText before the views exist; used and cleared on the first
	 * focus gain.
	 */
	private String pendingText = null;
	private void setPendingText(String message) {
		pendingText = message;
	}

	/**
	 * Before initialization the text is only stored; afterwards it is shown and faded in with
	 * ModAlphaAnim.
	 */
	public void setWindowText(String text) {
		if (window_text == null) {
			setPendingText(text);
		}
		else {
			window_text.setText(text);
			window_text.startAnimation(new ModAlphaAnim(0.0f, 1.0f, 100, 300));
		}
	}

	/**
	 * Does nothing until the views are found; the grayed-out look always follows the enabled
	 * state.
	 */
	public void setEnabledButtonLeft(boolean enabled) {
		if (button_left == null) return;
		button_left.setEnabled(enabled);
		if (enabled)
			UtilColor.setGrayOut(button_left, false);
		else
			UtilColor.setGrayOut(button_left, true);
	}

	public void setEnabledButtonRight(boolean enabled) {
		if (button_right == null) return;
		button_right.setEnabled(enabled);
		if (enabled)
			UtilColor.setGrayOut(button_right, false);
		else
			UtilColor.setGrayOut(button_right, true);
	}

	private void setListener() {
		UtilTouch.changeGrayOut(button_left);
		button_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonClicked(true);
			}
		});

		UtilTouch.changeGrayOut(button_right);
		button_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonClicked(false);
			}
		});
	}

	/**
	 * With no handler or no listener, the click neither notifies anyone nor moves the position.
	 */
	private void buttonClicked(final boolean left) {
		if (handler != null && onTimeScaleClickListener != null) {
			// Posted rather than called directly, so it runs after timeShift below and reports the
			// updated currentPos.
			handler.post(new Runnable() {
				@Override
				public void run() {
					onTimeScaleClickListener.onClicked(left, currentPos);
				}
			});
			timeShift(left);
		}
	}

	/**
	 * Set while the outgoing animation of changeWindowText runs; cleared in its onAnimationEnd.
	 */
	private boolean isAnimating = false;
	/**
	 * Needs the views found first, as window_text is used without a null check. window_text
	 * translates and fades out while window_text_sub, already holding the new value, translates
	 * and fades in; window_text takes the value when its animation ends. The offset is half of
	 * window_text's width (200 px gives 100) with its sign set by toLeft. If an earlier change is
	 * still animating, window_text gets the new value at once.
	 */
	public void changeWindowText(final boolean toLeft, final String value) {
		if (isAnimating) {
			window_text.setText(value);
		}
		isAnimating = true;

		final int animationPixel = window_text.getWidth() / 2;
		final int sign;
		if (toLeft) sign = -1;
		else sign = 1;
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ModTranslateAnim(0, -animationPixel*sign, 0, 0, 0, 300));
		set.addAnimation(new ModAlphaAnim(1.0f, 0.0f, 0, 300));
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.setAnimationListener(new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				window_text.setText(value);
				isAnimating = false;
			}
		});
		window_text.startAnimation(set);

		set = new AnimationSet(true);
		set.addAnimation(new ModTranslateAnim(animationPixel*sign, 0, 0, 0, 0, 300));
		set.addAnimation(new ModAlphaAnim(0.0f, 1.0f, 0, 300));
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		window_text_sub.setText(value);
		window_text_sub.startAnimation(set);
	}

	private boolean isLeftLimit() {
		return currentPos == 0;
	}

	/**
	 * True when no position lies to the right: with max 5, position 4 is the limit; with max 0 or
	 * 1 it is always true.
	 */
	private boolean isRightLimit() {
		return max <= (currentPos + 1);
	}

	public int getCurrentPos() {
		return currentPos;
	}

	/**
	 * Moves one step only if that direction is open, then refreshes both buttons so each limit
	 * disables its own button.
	 */
	private void timeShift(final boolean left) {
		// 左方向へいけないときは戻る
		if (left && isLeftLimit()) return;

		// 右方向へいけないときは戻る
		if (!left && isRightLimit()) return;

		// 意図した処理が行われるときだけこの処理にくる
		if (left) {
			--currentPos;
		}
		else {
			++currentPos;
		}
		setEnabledButtonLeft(!isLeftLimit());
		setEnabledButtonRight(!isRightLimit());
	}
}
