package com.renvanix.rakuraku.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Press feedback for views. Each helper sets the normal state at once, shows the pressed state on
 * touch down and restores the normal state on up or cancel. The listeners return false, so the
 * view's own click handling still runs. A null view is ignored.
 */
public class UtilTouch {

	public static void changeBackground(View v, final int normalRes, final int pressedRes) {
		if (v == null) return;
		v.setBackgroundResource(normalRes);
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(pressedRes);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(normalRes);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Also scales the view by pressedScale while it is pressed.
	 */
	public static void changeBackground(View v, final int normalRes, final int pressedRes, final float pressedScale) {
		if (v == null) return;
		v.setBackgroundResource(normalRes);
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(pressedRes);
					v.setScaleX(pressedScale);
					v.setScaleY(pressedScale);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(normalRes);
					v.setScaleX(1.0f);
					v.setScaleY(1.0f);
					break;
				}
				return false;
			}
		});
	}

	public static void changeBackgroundColor(View v, final int normalColor, final int pressedColor) {
		if (v == null) return;
		v.setBackgroundColor(normalColor);
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(pressedColor);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(normalColor);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Shows target while v is pressed and hides it (GONE) otherwise.
	 */
	public static void changeVisibility(View v, final View target) {
		if (v == null || target == null) return;
		target.setVisibility(View.GONE);
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					target.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					target.setVisibility(View.GONE);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Grays the image out while it is pressed.
	 */
	public static void changeGrayOut(ImageView v) {
		if (v == null) return;
		UtilColor.setGrayOut(v, false);
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					UtilColor.setGrayOut((ImageView) v, true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					UtilColor.setGrayOut((ImageView) v, false);
					break;
				}
				return false;
			}
		});
	}
}
