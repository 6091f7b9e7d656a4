/*
 * TextView that resizes its text to fill the width inside its padding, never above the size it was
 * created with. refitText runs on every layout pass and on setText(String).
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * サイズ自動調整するテキストビュー
 * 
 */
public class ModTextView extends TextView {
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected int originalSize = 0;
	
	public ModTextView(Context context) {
		super(context);
		originalSize = (int) getTextSize();
	}

	public ModTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		originalSize = (int) getTextSize();
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int width = this.getWidth();
		int paddingLeft = this.getPaddingLeft();
		int paddingRight = this.getPaddingRight();
		
		// Only the space between the paddings is used, e.g. 200 wide with 10 each side gives 180.
		width = width - paddingLeft - paddingRight;
		
		refitText(this.getText().toString(), width);
		super.onLayout(changed, left, top, right, bottom);
	}
	

	public void setText(String text) {
		super.setText(text);
		int width = this.getWidth();
		int paddingLeft = this.getPaddingLeft();
		int paddingRight = this.getPaddingRight();
		width = width - paddingLeft - paddingRight;
		
		refitText(text, width);
	}

	protected void refitText(String text, int width){
		int widthLimit = width;
		if(text == null) text = "";
		
		setTextSize(12.0f);
		// setTextSize後のTextSizeは確実に拾えるようにする
		float textSize = getTextSize();
		// Grows 1 px at a time until the text reaches the width, then drops back one, e.g. if 20
		// px is the first to reach it, 19 is applied, capped to originalSize. Empty text measures
		// 0, so it runs all 10000 steps and ends at the cap.
		for(int i = 0; i < 10000; i++) {
			textPaint.setTextSize(textSize);
			if (textPaint.measureText(text) >= widthLimit) {
				break;
			}
			textSize+=1;
		}
		textSize = textSize-1;
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize > originalSize ? originalSize : textSize);
	}
}
