/*
 * A search bar that pairs a keyword field with a cancel button and reports the outcome to a
 * listener. initSearchKeywordView must run after the layout's children exist, because it fetches
 * the input method service and the child views by id and routes their clicks and keyboard events
 * back to this view. Tapping the field shows the cancel button and the soft keyboard. Cancel
 * clears the text, hides both and calls onCancel. Closing the keyboard with Enter hides it and
 * passes a non-empty keyword to onFinished.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.util.UtilTouch;

public class SearchKeywordView extends RelativeLayout implements View.OnClickListener,
                                                                 ModEditText.KeyboardListener {

    private InputMethodManager imm = null;
    /**
     * Optional. Every callback checks it for null, so events are dropped while no listener is set.
     */
    private OnSearchKeywordListener onSearchKeywordListener;


    public SearchKeywordView(Context context) {
        super(context);
    }

    public SearchKeywordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    //----------------------------------------------------------------------------------------------------
    //
    /**
     *      Listener登録
     *
     *      @param listener
     */
    //
    //----------------------------------------------------------------------------------------------------
    public void setOnSearchKeywordListener (OnSearchKeywordListener listener) {
        onSearchKeywordListener = listener;
    }


    //----------------------------------------------------------------------------------------------------
    //
    /**
     *      initialize
     *
     */
    //
    //----------------------------------------------------------------------------------------------------
    public void initSearchKeywordView (Context context) {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // These three views are used right after lookup, so the layout must contain all three ids
        // or this method throws a NullPointerException.
        edit_keyword = (ModEditText) findViewById(R.id.edit_keyword);
        edit_keyword.setOnClickListener(this);
        edit_keyword.setKeyboardListener(this);
        // Starts unfocused. showCancel later turns focus on and off together with the cancel
        // button.
        edit_keyword.setFocus(false);

        button_cancel = (Button) findViewById(R.id.button_cancel);
        button_cancel.setVisibility(GONE);
        button_cancel.setOnClickListener(this);
        UtilTouch.changeBackground(button_cancel, R.drawable.search_keyword_cancel, R.drawable.search_keyword_cancel_on);

        button_clear_all = (ImageView) findViewById(R.id.button_clear_all);
        button_clear_all.setOnClickListener(this);
        button_clear_all.setVisibility(GONE);
    }


    //----------------------------------------------------------------------------------------------------
    //
    /**
     *      フォーカス反映イベント
     *
     *      @param hasFocus フォーカスがあるかどうか
     */
    //
    //----------------------------------------------------------------------------------------------------
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    //----------------------------------------------------------------------------------------------------
    //
    /**
     *      OnClickListener
     *
     */
    //
    //----------------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // Compares by identity with the stored children, so only the field and the cancel button
        // react. Any other view falls through with no effect.
        if (edit_keyword==v) {
            showCancel(true);
            showKeyboard();
        }
        else if (button_cancel==v) {
            showCancel(false);
            hideKeyboard();
            // The field is emptied before the listener is told, so onCancel runs with an already
            // cleared field.
            edit_keyword.setText("");
            if (onSearchKeywordListener!=null) {
                onSearchKeywordListener.onCancel();
            }
        }
    }

    /**
     * Keeps the cancel button's visibility and the field's focus in step: true shows the button
     * and focuses the field, false hides and unfocuses. Each half is skipped if its view was not
     * found.
     */
    private void showCancel (boolean showCancel) {
        if (button_cancel!=null) {
            button_cancel.setVisibility(showCancel ? VISIBLE : GONE);
        }
        if (edit_keyword!=null) {
            edit_keyword.setFocus(showCancel);
        }
    }


    //----------------------------------------------------------------------------------------------------
    //
    /**
     *      キーボードが閉じられたら
     *
     *      @param keyCode
     */
    //
    //----------------------------------------------------------------------------------------------------
    @Override
    public void onClose(int keyCode) {
        // Only Enter submits the keyword. showCancel(false) runs for every key, so any close ends
        // the editing state, whether or not a search was sent.
        if (keyCode==KeyEvent.KEYCODE_ENTER) {
            hideKeyboard ();
            callbackFinished();
        }
        showCancel(false);
    }

    /**
     * Returns null rather than an empty string, so callbackFinished can skip the listener when
     * nothing was typed.
     */
    private String getSearchKeyword () {
        if (edit_keyword==null || edit_keyword.length()==0) {
            return null;
        }
        return edit_keyword.getText().toString();
    }

    private void callbackFinished () {
        final String searchKeyword = getSearchKeyword();
        if (onSearchKeywordListener!=null && searchKeyword!=null) {
            onSearchKeywordListener.onFinished(searchKeyword);
        }
    }


    //----------------------------------------------------------------------------------------------------
    //
    /**
     *      キーボードの表示
     *
     */
    //
    //----------------------------------------------------------------------------------------------------
    public void showKeyboard() {
        if (imm==null || edit_keyword==null) {
            return;
        }
        // Moves the cursor to the end so new typing appends to the existing keyword.
        edit_keyword.setSelection(edit_keyword.length());
        // Before initSearchKeywordView, imm is null and the guard above makes this a no-op.
        imm.showSoftInput(edit_keyword, InputMethodManager.SHOW_FORCED);
    }


    //----------------------------------------------------------------------------------------------------
    //
    /**
     *      キーボードの非表示
     *
     */
    //
    //----------------------------------------------------------------------------------------------------
    public void hideKeyboard() {
        if (imm==null || edit_keyword==null) {
            return;
        }
        // Flag 0 requests the hide with no extra conditions, using the field's window token.
        imm.hideSoftInputFromWindow(edit_keyword.getWindowToken(), 0);
    }


    //====================================================================================================
    //  Listener Class
    //====================================================================================================
    public interface OnSearchKeywordListener {
        public abstract void onFinished (String keyword);
        public abstract void onCancel ();
    }


    //====================================================================================================
    //  private member
    //====================================================================================================
    private ModEditText edit_keyword = null;
    private Button button_cancel = null;
    private ImageView button_clear_all = null;
}
