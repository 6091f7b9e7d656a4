/*
 * Shows a speech-bubble style label with an on and off state, built from child views that must be
 * present in this layout under the ids text_label and triangle_view. A caller first runs
 * setParams, which looks up both children, hides the triangle and stores six colour or drawable
 * resource ids. switchStatus then swaps the label's background and text colour between the on and
 * off ids. While the view is off and has a click listener, onTouch shows the tap background during
 * a press.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.anim.ModScaleAnim;

public class FukidashiView extends RelativeLayout implements OnTouchListener{
	
	private TextView		text_label 		= null;		
	private TriangleView 	triangle_view 	= null;
	
	private int resIdBgColorOn;
	private int resIdBgColorOff;
	private int resIdBgColorTap;
	private int resIdTriangleColor;
	private int resIdTextColorOn;
	private int resIdTextColorOff;
	
	/**
	 * Starts true, matching the on background that setParams applies, so a first
	 * switchStatus(true) changes nothing.
	 */
	private boolean statusOn = true;
	
	public FukidashiView(Context context) {
		super(context);	
		
	}
	
	public FukidashiView(Context context,AttributeSet attrs){
		super(context,attrs);

	}

	/**
	 * Must run before switchStatus or onTouch, because both use text_label without a null check.
	 */
	private void findVeiw(){
		text_label 		= (TextView)this.findViewById(R.id.text_label);
		triangle_view 	= (TriangleView)this.findViewById(R.id.triangle_view);
		triangle_view.setVisibility(View.GONE);
	}
	
	public void setParams(int resIdBgColorOn, int resIdBgColorOff, int resIdBgColorTap, int resIdTriangleColor, int resIdTextColorOn, int resIdTextColorOff){
		findVeiw();		
		
		this.resIdBgColorOn		= resIdBgColorOn;
		this.resIdBgColorOff	= resIdBgColorOff;
		this.resIdBgColorTap	= resIdBgColorTap;		
		this.resIdTriangleColor = resIdTriangleColor;
		this.resIdTextColorOn	= resIdTextColorOn;
		this.resIdTextColorOff	= resIdTextColorOff;
		text_label.setBackgroundResource(resIdBgColorOn);		
	}
	
	public void setText(int resId){
		if(text_label != null){
			text_label.setText(resId);
		}
	}
	
	public void switchStatus(boolean status){
		
		// Returns early when the state is unchanged, so repeated calls cost no resource lookups.
		if(this.statusOn == status)return;
				
		if(status){
			text_label.setBackgroundResource(this.resIdBgColorOn);
			text_label.setTextColor(getResources().getColor(this.resIdTextColorOn));
			// Only the on branch recolours the triangle; the off branch leaves it as it was.
			triangle_view.setColorRes(this.resIdTriangleColor);
			this.statusOn = true;
		}else{
			text_label.setBackgroundResource(this.resIdBgColorOff);
			text_label.setTextColor(getResources().getColor(this.resIdTextColorOff));
			this.statusOn = false;
		}
	}
	
	/**
	 * Chains two ModScaleAnim runs: the first uses 1.0f and 1.05f, and its end callback starts a
	 * second with those values swapped.
	 */
	private void showAnim(){
	    startAnimation(new ModScaleAnim(1.0f, 1.05f, 0, 50, new ModAnimListener() {
	    	@Override
	    	public void onAnimationEnd(Animation animation) {
			    FukidashiView.this.startAnimation(new ModScaleAnim(1.05f, 1.0f, 0, 50));
	    	}
	    }));
	}
	
	/**
	 * タッチ処理用に OnClickListener を設定する
	 * @param l リスナ
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);
		// A touch listener is only registered alongside a click listener, so clearing the click
		// listener also removes the tap feedback.
		super.setOnTouchListener((l == null) ? null : this);
	}


	/**
	 * 本体ボタンのタッチ処理。
	 * ※タッチしたのが分かるよう、ボタンのタッチ状態を変更しているだけです。
	 * @param v View
	 * @param event MotionEvent
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// In the on state a touch gives no visual feedback.
		if(statusOn){
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:			// ボタンタッチ
			text_label.setBackgroundResource(this.resIdBgColorTap);
			break;

		case MotionEvent.ACTION_UP:				// ボタン開放
		case MotionEvent.ACTION_CANCEL:			// キャンセルへ
			text_label.setBackgroundResource(this.resIdBgColorOff);
			break;

		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the click listener still fires.
		return false;
	}	
}
