/*
 * Button that resizes its text to fill 85% of its width without ever going above the size it was
 * created with. refitText runs on every layout pass and on setText(String).
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/**
 * サイズ自動調整するボタンクラス。
 * 
 */
@SuppressWarnings("unused")
public class ModButton extends Button {
	
	// テキストサイズサイジング
	private Paint mPaint = null;
	
	/**
	 * Text size in px taken at construction, i.e. from the layout; it is the upper limit for
	 * refitting.
	 */
	private int mOriginalSize = 0;
	
	public ModButton(Context context) {
		super(context);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mOriginalSize  = (int) getTextSize();
	}
	
	public ModButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mOriginalSize  = (int) getTextSize();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		refitText(this.getText().toString(), this.getWidth());
		super.onLayout(changed, left, top, right, bottom);
	}
		
	public void setText(String text) {
		super.setText(text);
		refitText(text, this.getWidth());
	}
	


	private void refitText(String text, int textWidth){
		// Before layout getWidth is 0, so the target is 0 and the loop measures only once.
		int targetWidth = (int) (textWidth * 0.85f);
		
		setTextSize(12.0f);
		int size = (int) getTextSize();
		// The size is raised after setting the paint, so the result is one more than the last
		// measured size, e.g. if 20 px is the first to reach the target, 21 is applied; past
		// mOriginalSize it is capped to mOriginalSize.
		do {
			mPaint.setTextSize(size);
			size++;
		} while(mPaint.measureText(text) < targetWidth && size <= mOriginalSize);
		
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size > mOriginalSize ? mOriginalSize : size);
	}
}
