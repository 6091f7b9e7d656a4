/*
 * Shows one forecast row: telop text and image, background, time label and bottom shadow. For the
 * send list it also shows a pressed overlay and reports the row's fcst string to a listener on
 * click. After inflation, init() must run to look up the child views and hide the text, overlay
 * and shadow. setTelop then fades the text in only while it is still hidden, delayed by stride
 * times the passed count, so a recycled row shows new text without animating again.
 */
package com.renvanix.rakuraku.fcst10m;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.util.UtilColor;
import com.renvanix.rakuraku.util.UtilTouch;

/**
 * FCST10M天気リスト1行クラス
 */
public class Fcst10mListLine extends FrameLayout {

    /**
     * Read at click time, so a recycled row reports whatever setFcst stored at its latest bind.
     */
    private String fcst;

    private TextView text_fstr;
    private RelativeLayout root;
    private TextView text_time;
    private ImageView image_telop;
    private View image_touch;
    private View shadow_bottom;

    private final int FADE_DURATION = 400;

    /**
     * Milliseconds of start delay added per count step in the fade-in.
     */
    private int stride = 100;
    private boolean animCancel = false; // これがtrueであればアニメーションしない

    private OnFcst10mClickListener onFcst10mClickListener;

    /**
     * FCST10M送信時のOnClickListenerを持つインタフェース
     */
    public interface OnFcst10mClickListener {
        void onClick(String fcst);
    }

    public Fcst10mListLine(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * 送信用のFCSTを保持する
     */
    public void setFcst(String fcst) {
        this.fcst = fcst;
    }

    /**
     * リストライン初期化
     */
    public void init() {
        // Needs the inflated children. setTime and setTelop skip views that are null, but
        // setShadow and isSendFcst10m use them directly, so this must be called first.
        root = (RelativeLayout) findViewById(R.id.root);
        image_telop = (ImageView) findViewById(R.id.image_telop);
        text_time = (TextView) findViewById(R.id.text_time);
        text_fstr = (TextView) findViewById(R.id.text_fstr);
        image_touch = findViewById(R.id.image_touch);
        shadow_bottom = findViewById(R.id.shadow_bottom);

        // init時は非表示にする
        text_fstr.setVisibility(GONE);
        image_touch.setVisibility(GONE);
        shadow_bottom.setVisibility(GONE);
    }

    /**
     * リストの一番下の影。lastItemのときに表示し、それ以外は非表示にする。
     *
     * @param enable lastItemのときにtrue
     */
    public void setShadow(boolean enable) {
        shadow_bottom.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * FCST10M送信リスト用の設定をする
     */
    public void isSendFcst10m(OnFcst10mClickListener listener) {
        this.onFcst10mClickListener = listener;
        // The send adapter never calls setTime, so the time label stays empty.
        text_time.setText("");
        text_fstr.setTextColor(UtilColor.convertArgb("#050585"));
        UtilTouch.changeVisibility(this, image_touch); // 押下時にimage_touchの表示を切り替える
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFcst10mClickListener != null) onFcst10mClickListener.onClick(fcst);
            }
        });
    }

    /**
     * リストラインに時間をセットする
     *
     * @param time 時間文字列
     */
    public void setTime(String time) {
        if (text_time != null) {
            text_time.setText(time);
        }
    }

    /**
     * リストライン上にTELOPを表示する
     *
     * @param fstr  10m天気文字列
     * @param resId リソースdrawableのid
     * @param bgid  背景リソースのid
     */
    public void setTelop(String fstr, int resId, int bgid, int cnt) {
        if (text_fstr != null) {
            text_fstr.setText(fstr);
            startAnimFadeIn(text_fstr, cnt);
        }
        if (image_telop != null) {
            image_telop.setImageResource(resId);
        }
        if (root != null) {
            root.setBackgroundResource(bgid);
        }
    }

    public void setAnimCancel(boolean flag) {
        animCancel = flag;
    }

    /**
     * FadeInする
     */
    private void startAnimFadeIn(final View view, final int glancePosition) {
        // A view that is already visible belongs to a rebound row, so the text is just shown. Only
        // a row's first telop, with animation allowed, runs the set below.
        if (view.getVisibility() != GONE || animCancel) {
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(VISIBLE);
            final AnimationSet animSet = new AnimationSet(true) {
                {
                    addAnimation(new AlphaAnimation(0f, 1f));
                    // The text slides in from 100 pixels to the right while fading from
                    // transparent to opaque over FADE_DURATION ms. With count 3 it starts after
                    // 100*3+1 = 301 ms.
                    addAnimation(new TranslateAnimation(100, 0, 0, 0));

                    // 表示アニメーションは、横方向のアニメーションを行う。
                    setStartOffset((stride * glancePosition) + 1);
                    setDuration(FADE_DURATION);
                }
            };
            view.startAnimation(animSet);
        }
    }

}
