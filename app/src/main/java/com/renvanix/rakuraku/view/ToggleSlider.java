/*
 * A HorizontalScrollView used as an on/off switch whose state is its scroll position: fully left
 * is on, fully right is off. init stores the starting state, sizes the view and snaps to that
 * side. On touch up, a tap shorter than CLICK_TIME_THRESHOLD ms flips the state, while a longer
 * press or a cancelled gesture snaps to whichever end is nearer. Every snap is posted to run
 * later, and the listener fires only when the new state differs from the last one.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.renvanix.rakuraku.R;

public class ToggleSlider extends HorizontalScrollView {

	/**
	 * Milliseconds between ACTION_DOWN and ACTION_UP below which a touch counts as a tap.
	 */
	private int CLICK_TIME_THRESHOLD = 200;
	private long startTime;

	public interface OnChangedListener {
		void onChanged(boolean status);
	}

	private Resources res = null;

	private OnChangedListener onChangedListener;
	private boolean prevStatus;
	private boolean currentStatus;
	public ToggleSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context != null) {
			res = context.getResources();
		}
	}

	/**
	 * Setting prevStatus to the default first means the initial snap does not call the listener.
	 */
	public void init(boolean defaultStatus, OnChangedListener onChangedListener) {
		this.prevStatus = defaultStatus;
		this.currentStatus = defaultStatus;
		this.onChangedListener = onChangedListener;
		adjust();
		toggleOnOff(this.prevStatus);
	}

	/**
	 * Width is toggle_width plus toggle_height, height is toggle_height; both are 0 when no
	 * Resources were available.
	 */
	public void adjust(){
		int widthHeight = getDimen(R.dimen.toggle_height);
		int width = getDimen(R.dimen.toggle_width);

		int bgWidth = widthHeight+width;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bgWidth, widthHeight);
		setLayoutParams(params);
	}

	private int getDimen(int id) {
		if (res == null) {
			return 0;
		}else {
			float dimen = res.getDimension(id);
			return (int) dimen;
		}
	}

	/**
	 * Pixels already scrolled past the left end.
	 */
	private int getOutRangeLeft() {
		return computeHorizontalScrollOffset();
	}

	/**
	 * Pixels still scrollable to the right: content 300, view 200 and offset 30 give 70, so the
	 * left end is nearer and the switch snaps on.
	 */
	private int getOutRangeRight() {
		return (computeHorizontalScrollRange() - getWidth()) - getOutRangeLeft();
	}

	// 短いタップは切り替え、それ以外は近い側へ寄せる
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownTime();
			break;
		case MotionEvent.ACTION_UP:
			long timeLapse = touchUpTime();
			if (timeLapse < CLICK_TIME_THRESHOLD) {
				toggleOnOff(!currentStatus);
			}else {
				boolean leftTab = getOutRangeLeft() < getOutRangeRight();
				toggleOnOff(leftTab);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			boolean leftTab = getOutRangeLeft() < getOutRangeRight();
			toggleOnOff(leftTab);
			break;
		}
		// Always passes the event on so the view keeps scrolling with the finger; the posted snap
		// runs after this handling.
		return super.onTouchEvent(ev);
	}

	private void touchDownTime() {
		startTime = System.currentTimeMillis();
	}

	private long touchUpTime() {
		return System.currentTimeMillis() - startTime;
	}

	/**
	 * Posted so fullScroll runs after the current touch handling; the state change is applied in
	 * the same step as the scroll.
	 */
	private void toggleOnOff(final boolean on) {
		
		int direction = View.FOCUS_LEFT;
		if (on) {
			direction = View.FOCUS_LEFT;
		}else{
			direction = View.FOCUS_RIGHT;
		}
		
		final int scrollDirection = direction;
		post(new Runnable() {
			@Override
			public void run() {
				fullScroll(scrollDirection);
				changeStatus(on);
			}
		});
	}

	// 外部からスクロールポジションを現在の状態に合わせる
	public void setScrollPosition() {
		toggleOnOff(this.currentStatus);
	}

	/**
	 * Skips repeats, so snapping to the current state never notifies; the listener is called
	 * before the fields are updated.
	 */
	private void changeStatus(Boolean status) {
		if (prevStatus == status) {
			return;
		}
		if (onChangedListener != null) {
			onChangedListener.onChanged(status);
		}
		currentStatus = status;
		prevStatus = status;
	}

	// 外部から終了させる
	public void turnOff() {
		toggleOnOff(false);
	}
}
