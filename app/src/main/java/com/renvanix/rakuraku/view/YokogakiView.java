/*
 * Draws mText on one line at the largest pixel size that fits the view, found by growing the paint
 * size from 12 px. Fit is judged by the measured advance width and the font's line height, but
 * placement uses the tight text bounds at the chosen size. Horizontal gravity sets both the paint
 * alignment and the x anchor, and vertical gravity picks the baseline.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;

/*
 横書きのテキストを領域に収まる最大サイズで描画する。
 */
public class YokogakiView extends FillTextView {

	public YokogakiView(Context context) {
		super(context);
	}

	public YokogakiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void drawText(Canvas canvas){
		int bitmapHeight = getHeight();
		int bitmapWidth = getWidth();
		
		mPaint.setTextSize(12);
		
		int defaultTextSize = (int)mPaint.getTextSize();
		Rect targetRect = new Rect();
		// Grows 1 px per pass until the width or line height reaches the view size, then steps
		// back to the last size that fit (never below the 12 px start).
		while (true) {
			mPaint.setTextSize(defaultTextSize);
			defaultTextSize = defaultTextSize +1;
			
			mPaint.getTextBounds(mText, 0, mText.length(), targetRect);
			
			int stringWidth = getTextWidth();
			if (stringWidth >= bitmapWidth) {
				break;
			}
			
			int stringHeight = getTextHeight();
			if (stringHeight >= bitmapHeight) {
				break;
			}
		}
		// If 30 px fits and 31 px does not, the loop sets 31, counts up to 32 and breaks, and 32 -
		// 2 gives 30.
		mPaint.setTextSize(Math.max(12, defaultTextSize - 2));
		mPaint.getTextBounds(mText, 0, mText.length(), targetRect);
		int stringWidth = targetRect.width();
		int x = getOffsetX(stringWidth);
		
		int stringHeight = targetRect.height();
		int y = getOffsetY(stringHeight);
		
		canvas.drawText(mText, x, y, mPaint);
	}
	
	/**
	 * Advance width rounded up, used only for the fit test.
	 */
	private int getTextWidth(){
		float stringWidth = mPaint.measureText(mText);
		return (int)Math.ceil(stringWidth);
	}
	
	/**
	 * Line height from ascent, descent and leading, rounded up.
	 */
	private int getTextHeight(){
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float stringHeight = Math.abs(fm.ascent)+Math.abs(fm.descent) + Math.abs(fm.leading);
		return (int)Math.ceil(stringHeight);
	}
	
	@Override
	protected int getGravityHorizontal(){
		return Gravity.LEFT;
	}
	
	@Override
	protected int getGravityVertical(){
		return Gravity.CENTER_VERTICAL;
	}
	
	/**
	 * Also sets the paint alignment to match, so the returned x is the right edge, the centre or
	 * the left edge.
	 */
	private int getOffsetX(int width) {
		int gravityHorizontal = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		if (gravityHorizontal == Gravity.RIGHT) {
			//右に描画
			mPaint.setTextAlign(Paint.Align.RIGHT);
			return getWidth();
		}
		else if (gravityHorizontal == Gravity.CENTER_HORIZONTAL) {
			//中央に描画
			mPaint.setTextAlign(Paint.Align.CENTER);
			return getWidth() / 2;
		}
		else {
			//左に描画
			mPaint.setTextAlign(Paint.Align.LEFT);
			return 0;
		}
	}
	
	/**
	 * Takes the text height and returns a baseline: a 100 px view with 40 px text gives 70 when
	 * centred, 100 at the bottom and 40 at the top.
	 */
	private int getOffsetY(int baselineY) {
		int gravityVertical = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
		if (gravityVertical == Gravity.BOTTOM) {
			//下に描画
			return getHeight();
		}
		else if(gravityVertical == Gravity.CENTER_VERTICAL) {
			//中央に描画
			return getHeight() - (getHeight() - baselineY) / 2;
		}
		else {
			//上に描画
			return baselineY;
		}
	}
}
