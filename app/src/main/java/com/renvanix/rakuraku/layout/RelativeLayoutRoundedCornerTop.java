/*
 * A RelativeLayout that clips its drawing to a rectangle whose two top corners are rounded at 20
 * pixels, with square bottom corners. The constructors force a software layer. onSizeChanged
 * rebuilds the top-rounded mask, and onDraw clips the canvas before the default drawing.
 */
package com.renvanix.rakuraku.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutRoundedCornerTop extends RelativeLayout {


	/**
	 * 角丸マスク。
	 */
	private ClipPathMask clipPathMask = new ClipPathMask();

	public RelativeLayoutRoundedCornerTop(Context context) {
		super(context);
		clipPathMask.hardwareAcceleratorOff(this);
	}
	
	public RelativeLayoutRoundedCornerTop(Context context, AttributeSet attrs) {
		super(context, attrs);
		clipPathMask.hardwareAcceleratorOff(this);
	}
	
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rebuilding on resize keeps the square bottom strip at h - 20 to h for the current
		// height.
		clipPathMask.createRoundedCornerTopMask(w, h);
    }

    @Override
	protected void onDraw(Canvas canvas) {
        // The clip must precede super.onDraw for that drawing to be masked.
        canvas.clipPath(clipPathMask.getPath());
        super.onDraw(canvas);
    }

}
