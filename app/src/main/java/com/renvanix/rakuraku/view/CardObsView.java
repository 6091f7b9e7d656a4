/*
 * Rotates one observation card through temperature, humidity, wind and pressure readings, fading
 * the content out and back in on a repeating timer. startTimer schedules a tick every 3000 ms, and
 * each tick is posted through a Handler to schedule(). While show() has set isStartAnim,
 * schedule() starts a 300 ms fade-out whose end calls change() to fill the views for the current
 * mode and advance it, followed by a 300 ms fade-in. setParams supplies the values that change()
 * later reads. hide() only clears the flag, so the timer keeps ticking until stopTimer, and
 * initCardObsView must run first because it looks up the child views.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.debug.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

public class CardObsView extends CardBaseView {

    // 表示モード
    private static final int MODE_TEMP = 0;
    private static final int MODE_HUMIDITY = 1;
    private static final int MODE_WIND = 2;
    /**
     * The last mode: change() wraps from this value back to MODE_TEMP, so a new mode has to move
     * that upper bound as well.
     */
    private static final int MODE_PRESSURE = 3;

    // レイアウト
    private RelativeLayout card_content_frame;

    // 実況データ
    private TextView obs_title;
    private TextView obs_value;
    private TextView obs_unit;
    private ImageView obs_temp_arrow;

    // 変数
    private int currentMode = MODE_TEMP;
    /**
     * Latest readings from setParams. change() reads them only when a fade-out ends, so a new
     * value appears on its next turn in the rotation rather than at once.
     */
    public double valueObsTemp = 0;
    public int valueObsHumid = 0;
    public double valueObsWind = 0;
    public int valueObsWindDir = 0;
    public int valueObsPress = 0;
    public String valueTempTrend = "";
    private Resources res;

    // タイマー
    private Timer _timer = null;
    private Handler handler = new Handler();

    /**
     * Index passed to initCardObsView and used only to tag log lines; it stays -1 until then.
     */
    private int inflateCnt = -1;
    /**
     * Time of the previous schedule() call in ms; the initial 0 lets the very first tick pass the
     * 2000 ms gap check.
     */
    private long _time = 0;
    /**
     * Written by show/hide and read on every tick; while false the tick hides the content and
     * starts no animation.
     */
    private volatile boolean isStartAnim = false;

    /*
     * それぞれのコンストラクタ
     */
    public CardObsView(Context context) {
        super(context);
        res = context.getResources();
    }

    public CardObsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        res = context.getResources();
    }

    /**
     * Must be called after the card's layout is inflated: find() looks up the child views, and
     * hide() dereferences card_content_frame without a null check.
     */
    public void initCardObsView(int cnt) {
        inflateCnt = cnt;
        find();
    }

    private void animPhase1() {
        if (card_content_frame == null) {
            return;
        }

        log("schedule  > " + debugStr());

        // The content is swapped only in the end callback, so the text changes while the frame is
        // fully transparent, and the fade-in is chained from there so the two phases run back to
        // back.
        Animation anim = new ModAlphaAnim(1.0f, 0.0f, 0, 300, new ModAnimListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                change();
                animPhase2();
            }
        });
        card_content_frame.startAnimation(anim);
    }

    private void animPhase2() {
        if (card_content_frame == null) {
            return;
        }

        Animation anim = new ModAlphaAnim(0.0f, 1.0f, 0, 300);
        card_content_frame.startAnimation(anim);
    }

    /**
     * Returns false and does nothing when a timer already exists, so repeated show() calls do not
     * stack timers. Timer(true) runs its thread as a daemon.
     */
    public boolean startTimer() {
        if (_timer != null) {
            // すでにタイマーが動いている場合は何もしない
            return false;
        }

        log("startTimer");
        _timer = new Timer(true);
        // First tick at once, then every 3000 ms; at fixed rate, ticks that fall behind can arrive
        // in a burst, which schedule() thins out.
        _timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the work is posted to the handler
                // to reach the looper that created it before any view is touched.
                handler.post(new Runnable() {
                    public void run() {
                        schedule();
                    }
                });
            }
        }, 0, 3000);

        return true;
    }

    /**
     * Formats the value for the mode about to be shown, for the log line only; e.g. temperature
     * 23.5 gives 23.5℃.
     */
    private String debugStr() {
        String str = null;
        switch (currentMode) {
            case MODE_TEMP: {
                str = String.valueOf(valueObsTemp) + "℃";
            }
            break;
            case MODE_HUMIDITY: {
                str = String.valueOf(valueObsHumid) + "%";
            }
            break;
            case MODE_WIND: {
                str = String.valueOf(valueObsWind) + "m/s";
            }
            break;
            case MODE_PRESSURE: {
                str = String.valueOf(valueObsPress) + "hPa";
            }
            break;
            default: {
                str = null;
            }
        }
        return str;
    }

    /**
     * Acts only when more than 2000 ms passed since the previous call, but records the time on
     * every call, so ticks bunched after a delay are dropped: normal 3000 ms spacing passes, while
     * two ticks delivered 500 ms apart act once.
     */
    private void schedule() {
        if (System.currentTimeMillis() - _time > 2000) {
            if (card_content_frame == null) {
                return;
            }

            // Reapplied on every tick so the frame's visibility tracks the latest show()/hide().
            card_content_frame.setVisibility(isStartAnim ? View.VISIBLE : View.INVISIBLE);

            if (isStartAnim) {
                animPhase1();
            }
        }

        _time = System.currentTimeMillis();
    }

    private void log(String msg) {
        DebugLog.e("CardObs[" + String.valueOf(inflateCnt) + "]" + msg);
    }

    /**
     * Can be called with no timer running. cancel stops future ticks, and clearing the field lets
     * startTimer create a new timer; a tick already posted to the handler still runs.
     */
    public void stopTimer() {
        log("stopTimer");
        if (_timer != null) {
            _timer.cancel();
            _timer.purge();
            _timer = null;
        }
    }

    private void find() {
        card_content_frame = findViewById(R.id.card_content_frame);
        obs_title = findViewById(R.id.obs_title);
        obs_value = findViewById(R.id.obs_value);
        obs_unit = findViewById(R.id.obs_unit);
        obs_temp_arrow = findViewById(R.id.obs_temp_arrow);
        // Content starts invisible; the first tick after show() makes it visible.
        card_content_frame.setVisibility(View.INVISIBLE);
    }

    public void show() {
        log("show");
        isStartAnim = true;
        startTimer();
    }

    /**
     * Does not stop the timer, so a later show() resumes on the next tick without creating another
     * one.
     */
    public void hide() {
        log("hide");
        isStartAnim = false;
        card_content_frame.setVisibility(View.INVISIBLE);
    }

    /**
     * Replaces all six readings together under the object's lock; the views pick them up on the
     * card's next rotation step.
     */
    synchronized public void setParams(double valueObsTemp, int valueObsHumid, double valueObsWind, int valueObsWindDir, int valueObsPress, String valueTempTrend) {
        this.valueObsTemp = valueObsTemp;
        this.valueObsHumid = valueObsHumid;
        this.valueObsWind = valueObsWind;
        this.valueObsWindDir = valueObsWindDir;
        this.valueObsPress = valueObsPress;
        this.valueTempTrend = valueTempTrend;
    }

    /**
     * Returns null when no Resources were captured, which setTitle then passes to setText.
     */
    private String getString(int id) {
        if (res == null) {
            return null;
        }
        return res.getString(id);
    }

    private void setTitle(int cond) {
        if (obs_title != null) {
            obs_title.setText(getString(cond));
        }
    }

    /**
     * ifError returns true for a usable value, so the negated test sends no-data values to
     * setError. String.valueOf(double) renders 99999 as 99999.0, which is why ifError lists both
     * forms; e.g. 23.5 shows 23.5 and 99999.0 shows --.
     */
    private void setDoubleValue(double cond) {
        if (obs_value != null) {
            if (!ifError(String.valueOf(cond))) {
                setError(obs_value);
            } else {
                obs_value.setText(String.valueOf(cond));
            }
        }
    }

    private void setValue(int cond) {
        if (obs_value != null) {
            if (!ifError(String.valueOf(cond))) {
                setError(obs_value);
            } else {
                obs_value.setText(String.valueOf(cond));
            }
        }
    }

    private void setUnit(String cond) {
        if (obs_unit != null) {
            obs_unit.setText(cond);
        }
    }

    /**
     * A null trend becomes the string null and hides the arrow; otherwise the image follows the
     * trend and is shown only on the temperature step.
     */
    private void setTempArrow(String cond) {
        if (obs_temp_arrow != null) {
            if (!ifError(String.valueOf(cond))) {
                obs_temp_arrow.setVisibility(View.GONE);
            } else {
                obs_temp_arrow.setImageResource(getTempTrend(cond));
                // currentMode is still the mode just filled, because change() advances it only
                // after this call.
                obs_temp_arrow.setVisibility(currentMode == MODE_TEMP ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Fills title, value and unit for currentMode, then advances it TEMP, HUMIDITY, WIND, PRESSURE
     * and back to TEMP. So each tick displays the mode left by the previous tick, starting with
     * temperature.
     */
    private void change() {
        switch (currentMode) {
            case MODE_TEMP: {
                setTitle(R.string.obs_title_01);
                setDoubleValue(valueObsTemp);
                setUnit("℃");
            }
            break;
            case MODE_HUMIDITY: {
                setTitle(R.string.obs_title_02);
                setValue(valueObsHumid);
                setUnit("%");
            }
            break;
            case MODE_WIND: {
                setTitle(R.string.obs_title_03);
                setDoubleValue(valueObsWind);
                setUnit("m/s");
            }
            break;
            case MODE_PRESSURE: {
                setTitle(R.string.obs_title_04);
                setValue(valueObsPress);
                setUnit("hPa");
            }
            break;
            default: {
            }
        }
        setTempArrow(valueTempTrend);
        currentMode = currentMode >= MODE_PRESSURE ? MODE_TEMP : currentMode + 1;
    }

    /**
     * Maps up and down to their arrow drawables; any other string keeps the plain arrow.
     */
    private int getTempTrend(String cond) {
        int resid = R.drawable.obs_temp_arrow;
        if (cond.equals("up")) {
            resid = R.drawable.obs_temp_arrow_up;
        } else if (cond.equals("down")) {
            resid = R.drawable.obs_temp_arrow_down;
        }
        return resid;
    }

    /**
     * True means the string holds a value to display: it rejects null, empty, the literal null and
     * the listed 99999/99990 values in both integer and decimal form.
     */
    private boolean ifError(String str) {
        return (str != null && str.length() > 0 &&
                !str.equals("99999") && !str.equals("99990") &&
                !str.equals("99999.0") && !str.equals("99990.0") && !str.equals("null") && !str.equals(""));
    }

    /**
     * Shown in place of any value that ifError rejects.
     */
    private void setError(TextView obj) {
        obj.setText("--");
    }

    @Override
    protected void clicked() {
    }

}
