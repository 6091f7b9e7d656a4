/*
 * List-row TextView that refits only text longer than seven characters, the same way ModTextView
 * does, and puts shorter text back to its original size.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 一覧専用のサイズ自動調整するテキストビュー  
 * 7文字を超える場合のみサイズを調整する
 * 
 */
public class ModTextViewForListView extends TextView {
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected int originalSize = 0;
	
	public ModTextViewForListView(Context context) {
		super(context);
		originalSize = (int) getTextSize();
	}

	public ModTextViewForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		originalSize = (int) getTextSize();
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Padding is subtracted only inside refitText, and only for long text.
		int width = this.getWidth();
		
		refitText(this.getText().toString(), width);
		super.onLayout(changed, left, top, right, bottom);
	}
	

	public void setText(String text) {
		super.setText(text);
		int width = this.getWidth();
		
		refitText(text, width);
	}

	protected void refitText(String text, int width){
		int widthLimit = width;
		if(text == null) text = "";

		// Seven characters or fewer skip measuring and restore the original size, e.g. "ABCDEFG"
		// stays as laid out while "ABCDEFGH" is refitted.
		if(text.length() > 7) {
			int paddingLeft = this.getPaddingLeft();
			int paddingRight = this.getPaddingRight();
			
			widthLimit = width - paddingLeft - paddingRight;
			setTextSize(12.0f);
			
			// setTextSize後のTextSizeは確実に拾えるようにする
			float textSize = getTextSize();
			for(int i = 0; i < 10000; i++) {
				textPaint.setTextSize(textSize);
				if (textPaint.measureText(text) >= widthLimit) {
					break;
				}
				textSize+=1;
			}
			textSize = textSize-1;
			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize > originalSize ? originalSize : textSize);
		} else {
			// 戻す
			setTextSize(TypedValue.COMPLEX_UNIT_PX, originalSize);
		}
	}
}
