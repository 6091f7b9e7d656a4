/*
 * A FrameLayout that clips its drawing to a rectangle whose two bottom corners are rounded at 20
 * pixels, with square top corners. The constructors force a software layer. onSizeChanged rebuilds
 * the bottom-rounded mask, and onDraw clips the canvas before drawing.
 */
package com.renvanix.rakuraku.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameLayoutRoundedCornerBottom extends FrameLayout {


	/**
	 * 角丸マスク。
	 */
	private ClipPathMask clipPathMask = new ClipPathMask();

	public FrameLayoutRoundedCornerBottom(Context context) {
		super(context);
		clipPathMask.hardwareAcceleratorOff(this);
	}
	
	public FrameLayoutRoundedCornerBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		clipPathMask.hardwareAcceleratorOff(this);
	}
	
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rebuilding on every size change keeps the bottom corners in place at h - 20.
		clipPathMask.createRoundedCornerBottomMask(w, h);
    }

    @Override
	protected void onDraw(Canvas canvas) {
        // The clip must precede super.onDraw for that drawing to be masked.
        canvas.clipPath(clipPathMask.getPath());
        super.onDraw(canvas);
    }

}
