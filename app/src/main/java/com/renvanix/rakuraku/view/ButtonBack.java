/*
 * A back button built on FrameLayout whose inner R.id.button_bg child receives the touches.
 * setOnClickListener stores the caller's listener and wires that child to this view. onTouch swaps
 * the child's background and plays a short shrink or restore, and lifting the finger calls
 * performClick, which reaches onClick and forwards the click with this view as its source. The
 * child must already be inflated when setOnClickListener runs, because the wiring is skipped if
 * the lookup finds nothing.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.anim.ModScaleAnim;

public class ButtonBack extends FrameLayout implements View.OnClickListener,View.OnTouchListener{

	/**
	 * When pressed, the button shrinks to 95% of its normal size, and each shrink or restore lasts
	 * 50 ms.
	 */
	private static final float ANIM_SCALE = 0.95f;
	private static final int ANIM_DURATION = 50;

	private static final int ID_OFF =	R.drawable.button_back_bg;
	private static final int ID_ON =	R.drawable.button_back_bg_on;

	private View.OnClickListener listener = null;

	public ButtonBack(Context context) {
		super(context);
	}

	public ButtonBack(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void removeMargin(){

		RelativeLayout button_root = (RelativeLayout)findViewById(R.id.button_bg);

		FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams)button_root.getLayoutParams();
		buttonParams.setMargins(0, 0, 0, 0);
		// Zeroes all margins of the inner child and the left, right and bottom padding of this
		// view, but keeps its top padding.
		setPadding(0, getPaddingTop(), 0, 0 );

	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
		RelativeLayout button_root = (RelativeLayout)findViewById(R.id.button_bg);

		if (button_root != null){
			button_root.setOnClickListener(this);
			// With a null listener the touch handler is removed, so there is no press feedback or
			// performClick, though the child still routes clicks to onClick, where the null check
			// stops them.
			button_root.setOnTouchListener((listener == null)?null:this);
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null)	listener.onClick(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean action = true;

		int event_action = event.getAction();

		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:

			v.setBackgroundResource(ID_ON);
			ModScaleAnim down_anim = new ModScaleAnim( 1.0f, ANIM_SCALE, 0, ANIM_DURATION, true );

			v.startAnimation(down_anim);

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			v.setBackgroundResource(ID_OFF);
			ModScaleAnim up_anim = new ModScaleAnim(  ANIM_SCALE,1.0f, 0, ANIM_DURATION, true );

			v.startAnimation(up_anim);
			// A cancelled gesture only restores the look; only a real release fires the click.
			if(event_action == MotionEvent.ACTION_UP){
				v.performClick();
			}

			break;

		}

		return action;
	}
}
