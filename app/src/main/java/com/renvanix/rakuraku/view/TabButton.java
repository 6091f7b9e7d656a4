/*
 * A text tab that switches between a selected and an unselected colour set. It shows a pressed
 * background while an unselected tab is held down. The colour resource ids must be given through
 * setBgColorResId and setTextColorResId before switchStatus or a touch uses them. Setting a click
 * listener also installs the tab as its own touch listener.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class TabButton extends TextView
                    implements View.OnTouchListener {

    // タブ選択中か
    private boolean selected = true;
    /*
     * 以下は、タブボタン各ステータス毎に色表現を変えるための変数
     *  - 押した時
     *
     */
    private int bgOn;
    private int bgOff;
    private int bgTap;

    private int textOn;
    private int textOff;
    /*
     * ここまで
     */

    public TabButton(Context context) {
        super(context);
    }

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



/**
 * 各タブ制御のための初期設定
 * @param bgOn：選択時の背景色
 * @param bgOff：非選択時の背景色
 * @param bgTap：タップ時の背景色
 */
    public void setBgColorResId(int bgOn, int bgOff, int bgTap) {
        this.bgOn = bgOn;
        this.bgOff = bgOff;
        this.bgTap = bgTap;
    }


/**
 * 各タブ制御のための初期設定
 * @param textOn：文字色（選択時）
 * @param textOff：文字色（非選択時）
 */
    public void setTextColorResId(int textOn, int textOff) {
        this.textOn = textOn;
        this.textOff = textOff;
    }


    /**
     * Returns this class's own flag instead of the selected state that View keeps through
     * setSelected.
     */
    public boolean isSelected() {
        return selected;
    }


    public void switchStatus(boolean selected) {
        //------------------------------------------
        // ステータスが変わらない時に「何もしない」為
        //------------------------------------------
        if(this.selected == selected) { return; }

        //------------------------------------------
        // タブ内部ステータス変更
        //------------------------------------------
        this.selected = selected;

        //------------------------------------------
        // ステータスによる色指定アプリ
        //------------------------------------------
        if(selected){
            this.setBackgroundResource(this.bgOn);
            this.setTextColor(this.getResources().getColor(this.textOn));
        }else{
            this.setBackgroundResource(this.bgOff);
            this.setTextColor(this.getResources().getColor(this.textOff));
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // Touch feedback is active only while a click listener is set. Passing null removes both
        // listeners.
        super.setOnTouchListener(l == null ? null : this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //------------------------------------------
        // ステータスによる色指定アプリ
        //------------------------------------------
        if (selected) {
            return false;
        }
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                TabButton.this.setBackgroundResource(this.bgTap);
                break;

            case MotionEvent.ACTION_UP:
                TabButton.this.setBackgroundResource(this.bgOff);
                break;

            case MotionEvent.ACTION_CANCEL:
                TabButton.this.setBackgroundResource(this.bgOff);
                break;

            default:
                break;

        }
        // Always returns false so the touch is not consumed and the click listener still fires.
        return false;
    }
}
