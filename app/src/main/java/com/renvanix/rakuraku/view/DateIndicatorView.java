/*
 * Draws a two-line date label, with the day of week in the upper half and month/day below, in a
 * color picked for holidays, Saturdays or other days. setTime fills the texts and color from a
 * date string via UtilCalendar and makes the view visible. onDraw then lays out both lines from
 * the view's current size. The date's font size is fitted once per text and cached until the text
 * or view size changes.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.util.UtilCalendar;

public class DateIndicatorView extends ImageView {

    /**
     * Outputs of getMaxTextSize, reused by drawDate until the fit is redone.
     */
    int fontSize;
    float offsetY;
    private int viewHeight;
    private int viewWidth;
    private UtilCalendar uc = null;
    private Paint mPaint = new Paint();
    private Resources res;
    private int mTextColor = Color.BLACK;
    private String mTextDate;
    private String mTextDayOfWeek;

    // Debug
    int idx = 0;
    String[] dummy = {"1/1", "1/11", "9/9", "9/99", "11/2", "99/99", "11/11"};
    /**
     * Text that the cached fontSize and offsetY were fitted for; null forces a refit.
     */
    private String prevText = null;

    /*
     * それぞれのコンストラクタ
     */
    public DateIndicatorView(Context context) {
        super(context);
        init(context);
    }

    public DateIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.res = context.getResources();
        uc = new UtilCalendar(context);
        // Hidden until setTime, so it is not drawn before the texts exist.
        setVisibility(GONE);
    }

    public void setTime(String dateStr, boolean isHoliday) {
        uc.setTime(dateStr);
        mTextDayOfWeek = uc.getDayOfWeekString();
        mTextDate = uc.getMonth() + "/" + uc.getDate();
        mTextColor = getDayColor(uc.isSaturday(), isHoliday);
        setVisibility(VISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewHeight = getHeight();
        this.viewWidth = getWidth();
        // The fitted size depends on width, so the cache is cleared on every resize.
        prevText = null;
    }


    /**
     * Holiday takes precedence over Saturday; every other day, including Sunday without the
     * holiday flag, gets the weekday color.
     */
    private int getDayColor(boolean isSaturday, boolean isHoliday) {
        if (res == null) {
            return Color.BLACK;
        }
        int resid = R.color.text_weekday_01;
        if (isHoliday) {
            resid = R.color.text_holiday_01;
        } else if (isSaturday) {
            resid = R.color.text_saturday_01;
        }
        return res.getColor(resid);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paints transparent before the text. The shared paint's color and alignment are set on
        // every draw because the two helpers change its size and typeface.
        canvas.drawColor(0);
        mPaint.setAntiAlias(true);
        mPaint.setColor(mTextColor);
        mPaint.setTextAlign(Align.CENTER);

        drawDayOfWeek(canvas);
        drawDate(canvas);
    }


    private void drawDayOfWeek(Canvas canvas) {

        float px = viewWidth / 2;
        // Baseline and text size are both 85% of half the height. viewHeight / 2 is integer
        // division, so a height of 101 gives 50, a size of 42.5 and a baseline at y 42.5.
        float py = viewHeight / 2 - (15f / 100f * (viewHeight / 2));

        mPaint.setTextSize(viewHeight / 2 - (15f / 100f * (viewHeight / 2)));
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(mTextDayOfWeek, px, py, mPaint);
    }

    private void drawDate(Canvas canvas) {
        // Fits to half the width and reuses the cached result when the text is unchanged.
        getMaxTextSize(mTextDate, viewWidth / 2);
        float px = viewWidth / 2;
        // The baseline sits below the middle by offsetY, which is the text height plus a third of
        // the space left under the target; e.g. a height of 30 with a target of 85 gives 30 + 55/3
        // ≈ 48.3.
        float py = viewHeight / 2 + offsetY;
        mPaint.setTextSize(fontSize);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(mTextDate, px, py, mPaint);
    }

    /**
     * Grows the size one step at a time from 21 until the diagonal of (half text width, text
     * height) reaches 85% of rect_size. A width of 200 gives rect_size 100 and a target of 85. The
     * result is cached by text and cleared on a size change, so fontSize and offsetY are fitted
     * again after a resize.
     */
    private void getMaxTextSize(String str, float rect_size) {

        if (prevText != null && prevText.equals(str)) {
            return;
        }

        float design_default_size = rect_size * 0.85f;
        Rect bounds = new Rect();
        fontSize = 20;
        offsetY = 0;

        for (; ; ) {
            mPaint.setTextSize(++fontSize);
            mPaint.getTextBounds(str, 0, str.length(), bounds);

            float text_height = bounds.height();
            float text_width = bounds.width() / 2;
            float text_calc_size = (float) Math.sqrt((text_width * text_width) + (text_height * text_height));
            float base_offset = design_default_size - text_height;
            offsetY = text_height + (base_offset / 3);

            if (text_calc_size >= design_default_size) {
                break;
            }
        }
        prevText = str;
    }

    class DrawInfo {
        int fontSize;
        float offsetY;
    }

}
