/*
 * Draws one highlighted block over a tinted background to mark which of max equal slots is
 * current. setMax and setPos store the slot count and index, and createRect rebuilds the block's
 * rectangle from the view size. onLayout rebuilds it again once a size is assigned, so values set
 * before layout still draw in the right place.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvanix.rakuraku.R;

public class PositionIndicatorView extends ImageView {

    private Paint paint = null;
    private RectF rect = new RectF();
    private int pos = 0;
    private int max = 0;

    public PositionIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(rect, paint);
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.progress_bar));
        setBackgroundColor(getResources().getColor(R.color.progress_bar_bg_trans));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        createRect();
    }

    public void setMax(int pos, int max) {
        this.max = max;
        setPos(pos);
    }

    public void setPos(int pos) {
        this.pos = pos;
        createRect();
    }

    /**
     * Splits the width into max blocks and insets the chosen one by a twentieth of a block on each
     * side; e.g. width 400, max 4, pos 1 gives block 100, inset 5, left 105, right 195, with the
     * top a fifth of the height down. While max is 0 it returns at once and the old rectangle
     * stays.
     */
    private void createRect() {
        if (max==0) {
            return;
        }
        float block = (float) getWidth() / max;
        float l = block * pos;
        float t = getHeight() / 5.0f;

        float a = block / 20.0f;
        rect.set(l + a, t, l + block - a, t + getHeight());

        invalidate();
    }

}
