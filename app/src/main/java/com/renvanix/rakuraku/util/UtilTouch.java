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

	/** One view's look, pressed or not. */
	private interface PressedState {
		void show(View v, boolean pressed);
	}

	public static void changeBackground(View v, final int normalRes, final int pressedRes) {
		if (v == null) return;
		onPress(v, (view, pressed) -> view.setBackgroundResource(pressed ? pressedRes : normalRes));
	}

	/**
	 * Also scales the view by pressedScale while it is pressed.
	 */
	public static void changeBackground(View v, final int normalRes, final int pressedRes, final float pressedScale) {
		if (v == null) return;
		onPress(v, (view, pressed) -> {
			view.setBackgroundResource(pressed ? pressedRes : normalRes);
			view.setScaleX(pressed ? pressedScale : 1.0f);
			view.setScaleY(pressed ? pressedScale : 1.0f);
		});
	}

	public static void changeBackgroundColor(View v, final int normalColor, final int pressedColor) {
		if (v == null) return;
		onPress(v, (view, pressed) -> view.setBackgroundColor(pressed ? pressedColor : normalColor));
	}

	/**
	 * Shows target while v is pressed and hides it (GONE) otherwise.
	 */
	public static void changeVisibility(View v, final View target) {
		if (v == null || target == null) return;
		onPress(v, (view, pressed) -> target.setVisibility(pressed ? View.VISIBLE : View.GONE));
	}

	/**
	 * Grays the image out while it is pressed.
	 */
	public static void changeGrayOut(ImageView v) {
		if (v == null) return;
		onPress(v, (view, pressed) -> UtilColor.setGrayOut((ImageView) view, pressed));
	}

	/** Sets the normal look at once, the pressed one on down, the normal one again on up or cancel. */
	private static void onPress(View v, final PressedState state) {
		state.show(v, false);
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					state.show(v, true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					state.show(v, false);
					break;
				}
				return false;
			}
		});
	}
}
