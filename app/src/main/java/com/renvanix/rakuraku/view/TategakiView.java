/*
 * Draws its text vertically, one character per row from top to bottom, on top of FillTextView. The
 * character size is the view height divided by the character count, capped at the width. The
 * column is placed from the horizontal and vertical parts of the gravity flags. The overrides
 * report centre-horizontal and top gravity.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

public class TategakiView extends FillTextView {

    //====================================================================================================
    //  Constructor
    //====================================================================================================
    public TategakiView(Context context) {
        super(context);
    }

    public TategakiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    //====================================================================================================
    //  抽象関数
    //====================================================================================================

    @Override
    protected int getGravityHorizontal() {    return Gravity.CENTER_HORIZONTAL;   }
    @Override
    protected int getGravityVertical() {    return Gravity.TOP;                     }

    //====================================================================================================
    //  描画
    //====================================================================================================
    @Override
    protected void drawText(Canvas canvas) {

        int size = mText.length();                  //  文字数
        // e.g. height 300 with 5 characters gives w 60. If the width is only 40, w drops to 40 so
        // each glyph fits the column.
        int w = getHeight() / size;                 //  1文字分の幅
        if (w>=getWidth()) { w = getWidth(); }
        mPaint.setTextSize(w);
        mPaint.setTypeface(Typeface.SERIF);

        int offset_x = getOffsetX(w);
        int offset_y = getOffsetY(w, size);

        String string;
        for (int i = 0; i<mText.length(); i++) {
            string = String.valueOf(mText.charAt(i));
            // Advances before drawing because drawText's y is the baseline, so each glyph ends at
            // the bottom of its row; e.g. w 60 from a start of -10 gives baselines at 50, 110,
            // 170.
            offset_y += w;
            canvas.drawText(string, offset_x, offset_y, mPaint);
        }
    }

    /**
     * Right gravity puts the column flush right and centre-horizontal centres it; any other value
     * gives 0. e.g. width 100 and w 40 centred gives 30.
     */
    private int getOffsetX (int w) {
        final int gravity = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (gravity==Gravity.RIGHT) {
            return getWidth()-w;
        }
        else if (gravity==Gravity.CENTER_HORIZONTAL) {
            return (getWidth()-w)/2;
        }
        return 0;
    }

    /**
     * Returns the y just above the first row, shifted by a fixed space of 20: bottom leaves 20
     * below the column, centre moves it up 10, and top starts at -10. e.g. height 300, w 50, 4
     * characters gives a column of 200, and centre yields 50 - 10 = 40.
     */
    private int getOffsetY (int w, int size) {
        final int gravity = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
        final int height = w*size;
        final int space = 20;
        if (gravity==Gravity.BOTTOM) {
            return getHeight()-height-space;
        }
        else if (gravity==Gravity.CENTER_VERTICAL) {
            return (getHeight()-height)/2-space/2;
        }
        return -space/2;
    }
}
