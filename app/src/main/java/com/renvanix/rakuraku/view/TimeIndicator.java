/*
 * A time label that slides in from the right when text is set and slides back out on request. Each
 * setter stores the raw unixtime string, formats it with UtilTime as a time, a date and time, or a
 * date, day and time, and writes it into the child text_time, which is found by id on first use.
 * Showing is posted to the handler, so startAnim runs later on the handler's thread instead of
 * inside the caller. The view starts invisible. The hide animation ends in GONE and clears the
 * text, while reset jumps to INVISIBLE without animating.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.util.UtilTime;

public class TimeIndicator extends FrameLayout {

    private Handler handler = new Handler();
    private TextView text_time = null;

    private UtilTime utilTime = null;
    /**
     * Holds the string exactly as passed to the last setter, not the formatted text, and
     * getUnixtime returns it.
     */
    private String currentUnixtime = null;

    /**
     * Times in milliseconds: a show waits 200 and slides for 500, a hide slides for 200, and the
     * text fade uses 300.
     */
    private final int ANIM_OFFSET_SLIDE = 200;
    private final int ANIM_DURATION_SLIDE = 500;
    private final int ANIM_DURATION_SLIDE_HIDE = 200;
    private final int ANIM_DURATION_ALPHA = 300;


    public TimeIndicator(Context context) {
        super(context);
        utilTime = new UtilTime(context);
        // Starting invisible makes the first setText call slide the view in.
        setVisibility(INVISIBLE);
    }

    public TimeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        utilTime = new UtilTime(context);
        setVisibility(INVISIBLE);
    }


    public String getUnixtime() { return currentUnixtime; }

    public void setTime (String targetUnixtime) {
        currentUnixtime = targetUnixtime;
        if (utilTime!=null) {
            final String time = utilTime.convUnixtime2Time(targetUnixtime);
            setText(time);
        }
    }

    public void setDateAndTime (String targetUnixtime) {
        currentUnixtime = targetUnixtime;
        if (utilTime!=null) {
            final String dateTime = utilTime.convUnixtime2DateAndTime(targetUnixtime);
            setText(dateTime);
        }
    }

    public void setDateDayTime (String targetUnixtime) {
        currentUnixtime = targetUnixtime;
        if (utilTime!=null) {
            final String dateDayTime = utilTime.convUnixtime2DateDayTime(targetUnixtime);
            setText(dateDayTime);
        }
    }

    /**
     * Radar, satellite and livecam show the time only. Wxchart and wave wind show date, day and
     * time. Every other type shows date and time. Unlike setText, this animates whenever isQuick
     * is false, even if the view is already visible. isQuick shows the view at once with no
     * animation.
     */
    public void setTextFromCardDeck (CardBaseView.CardType cardType, String targetUnixtime, boolean isQuick) {
        currentUnixtime = targetUnixtime;

        String result;
        switch (cardType) {
            case RADAR:                 result = utilTime.convUnixtime2Time(targetUnixtime);        break;
            case SATELLITE:             result = utilTime.convUnixtime2Time(targetUnixtime);        break;
            case LIVECAM:               result = utilTime.convUnixtime2Time(targetUnixtime);        break;

            case WXCHART:               result = utilTime.convUnixtime2DateDayTime(targetUnixtime); break;
            case WAVE_WIND:             result = utilTime.convUnixtime2DateDayTime(targetUnixtime); break;

            default:                    result = utilTime.convUnixtime2DateAndTime(targetUnixtime); break;
        }

        if (text_time==null) {
            text_time = (TextView) findViewById(R.id.text_time);
        }
        // Written before the null check, so a null result blanks the label and leaves visibility
        // as it was.
        text_time.setText(result);
        if (result==null) { return; }

        if (!isQuick) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startAnim(true);
                }
            });
        }
        else {
            setVisibility(VISIBLE);
        }
    }


    //====================================================================================================
    //  Anim
    //====================================================================================================
    public void startAnim (final boolean show) {
        // A hide runs only while the view is visible, so repeated hides do not replay. A show
        // always runs, even when already visible.
        if (!show && getVisibility()!=VISIBLE) {
            return;
        }

        // Slides along x by the view's own width: a show moves from width to 0, entering from the
        // right, and a hide moves from 0 to width.
        int from_x = show ? getWidth() : 0;
        int to_x = show ? 0 : getWidth();

        setVisibility(VISIBLE);
        TranslateAnimation trs = new TranslateAnimation(from_x, to_x, 0, 0);
        trs.setStartOffset(show ? ANIM_OFFSET_SLIDE : 0);
        trs.setDuration(show ? ANIM_DURATION_SLIDE : ANIM_DURATION_SLIDE_HIDE);
        trs.setInterpolator(new DecelerateInterpolator());
        trs.setAnimationListener(new ModAnimListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // After a hide the view becomes GONE and the text is cleared. After a show nothing
                // more is needed because visibility was set before the animation started.
                if (!show) {
                    setVisibility(GONE);
                    if (text_time==null) {  return;     }
                    text_time.setText(null);
                }
            }
        });
        startAnimation(trs);
    }

    public void startAnimText () {
        if (text_time != null) {
            // Animates only the label, not the whole frame, and does nothing until the label has
            // been found.
            final Animation anim = new ModAlphaAnim(0, 1, 0, ANIM_DURATION_ALPHA);
            text_time.startAnimation(anim);
        }
    }


    //====================================================================================================
    //  private関数
    //====================================================================================================
    private void setText (String text) {
        if (text_time==null) {
            text_time = (TextView) findViewById(R.id.text_time);
        }
        if (text_time==null) {  return; }
        text_time.setText(text);
        // Slides in only when not yet visible. If the view is already shown, the text is replaced
        // in place.
        if (getVisibility()!=VISIBLE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startAnim(true);
                }
            });
        }
    }

    public void reset () {
        // If the label was never found, this returns before touching visibility.
        if (text_time==null) {  return; }
        text_time.setText(null);
        // INVISIBLE keeps the view's layout space. The next setter sees it as not visible and
        // slides it back in.
        setVisibility(INVISIBLE);
    }

    /**
     * Posts a hide animation, which ends in GONE. The next setter call brings the view back with a
     * slide-in.
     */
    public void restart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                startAnim(false);
            }
        });
    }
}
