package com.renvanix.rakuraku.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The tail of a speech bubble: a filled triangle pointing down, as wide and as tall as the view.
 */
public class TriangleView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public TriangleView(Context context) {
		super(context);
	}

	public TriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * colorResId is a color resource id.
	 */
	public void setColorRes(int colorResId) {
		paint.setColor(getResources().getColor(colorResId));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		path.reset();
		path.moveTo(0, 0);
		path.lineTo(getWidth(), 0);
		path.lineTo(getWidth() / 2f, getHeight());
		path.close();
		canvas.drawPath(path, paint);
	}
}
