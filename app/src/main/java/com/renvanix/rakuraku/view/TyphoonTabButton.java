/*
 * A FrameLayout tab that labels a typhoon by number, e.g. 3 shows 3号, and gives its label on, off
 * or pressed backgrounds. init must run first: it finds the label, sizes the tab with weight 1 and
 * applies the selection state. A selected tab is disabled and ignores touches, and setting a click
 * listener also installs the tab as its own touch listener so presses show the tap background.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;

/**
　台風の表（ネクスト）にある 2号 3号 4号など台風タブUI
*/
public class TyphoonTabButton extends FrameLayout implements View.OnTouchListener {
	private static final int RES_ID_BG_OFF = R.drawable.typhoon_tab_off;
	private static final int RES_ID_BG_ON = R.drawable.typhoon_tab_on;
	private static final int RES_ID_BG_TAP = R.drawable.typhoon_tab_tap;

	private TextView text_label;
	/**
	 * Read by onTouch, getColor and getBackgroundResource; set only through changeTab.
	 */
	private boolean isSelected = false;
	private int typhoonNumber;

	public int getTyphoonNumber() {
		return typhoonNumber;
	}

	public TyphoonTabButton(Context context) {
		super(context);
	}

	public TyphoonTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(int typhoonNumber, boolean isSelected) {
		this.typhoonNumber = typhoonNumber;
		text_label = (TextView)findViewById(R.id.text_label);
		text_label.setText(String.format("%d号", typhoonNumber));
		adjust();
		changeTab(isSelected);
	}

	/**
	 * Disables the selected tab so it cannot be clicked again.
	 */
	public void changeTab(boolean istyphoonselected) {
		this.isSelected = istyphoonselected;
		text_label.setTextColor(getColor());
		text_label.setBackgroundResource(getBackgroundResource());
		setEnabled(!istyphoonselected);
	}
	
	private void adjust(){
		int height = getDimen(R.dimen.dp40);
		// -1 is MATCH_PARENT for the width.
		LinearLayout.LayoutParams llLayout= new LinearLayout.LayoutParams(-1, height);
		// 二個のとき半分ずつ 三個のとき3分の１とかになってくれます
		llLayout.weight = 1;
		setLayoutParams(llLayout);
		
		int px1 = getDimen(R.dimen.dp1);
		setPadding(px1, 0, px1, 0);
	}

	// 親クラスメソッドOverrideしてみる
	@Override
	public void setOnClickListener(android.view.View.OnClickListener l) {
		super.setOnClickListener(l);
		// タッチイベントを検知するようにリスナを仕込む
		setOnTouchListener(l == null ? null : this);
	}

	// setOnClickListenerのときこのタッチイベントをセットするようにする
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A selected tab keeps its on background, so presses leave it unchanged.
		if (isSelected) {
			return false;
		}

		switch(event.getAction()) {

		case MotionEvent.ACTION_DOWN :
			text_label.setBackgroundResource(RES_ID_BG_TAP);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL :
			text_label.setBackgroundResource(RES_ID_BG_OFF);
			break;

		}

		// Returning false lets normal click handling continue after the background change.
		return false;
	}

	private int getDimen(int id) {
		return getResources().getDimensionPixelSize(id);
	}

	private int getColor() {
		int color = (isSelected ? R.color.typhoon_tab_text_on : R.color.typhoon_tab_text_off);
		return getResources().getColor(color);
	}

	private int getBackgroundResource() {
		return (isSelected ? RES_ID_BG_ON : RES_ID_BG_OFF);
	}
}
