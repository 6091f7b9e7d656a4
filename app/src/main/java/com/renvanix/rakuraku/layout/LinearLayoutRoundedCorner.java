/*
 * A LinearLayout that clips its drawing to a rectangle with all four corners rounded at 20 pixels.
 * The constructors force a software layer. onSizeChanged rebuilds the mask from the new width and
 * height, and onDraw clips the canvas to it before drawing.
 */
package com.renvanix.rakuraku.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutRoundedCorner extends LinearLayout {


	/**
	 * 角丸マスク。
	 */
	private ClipPathMask clipPathMask = new ClipPathMask();

	public LinearLayoutRoundedCorner(Context context) {
		super(context);
		clipPathMask.hardwareAcceleratorOff(this);
	}
	
	public LinearLayoutRoundedCorner(Context context, AttributeSet attrs) {
		super(context, attrs);
		clipPathMask.hardwareAcceleratorOff(this);
	}
	
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The mask tracks the current size, so the right and bottom corners sit at w - 20 and h -
		// 20.
		clipPathMask.createRoundedCornerMask(w, h);
    }

    @Override
	protected void onDraw(Canvas canvas) {
        // The canvas is clipped first so that super.onDraw renders only inside the mask.
        canvas.clipPath(clipPathMask.getPath());
        super.onDraw(canvas);
    }

}
