/*
 * EditText that tells a KeyboardListener when the user has probably finished with the keyboard: on
 * release of Enter, which is consumed, or of Back, which still goes on to normal handling. notify
 * posts the callback through a Handler, so it runs after the current key event has been handled.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * ModEditTextクラス。 ボタン<br>
 * EditText
 * 
 */
public class ModEditText extends EditText {
	//キーボードリスナ
	public interface KeyboardListener {
		//キーボードを閉じた段階で呼ばれる
		public void onClose(int key);
	}
	
	private KeyboardListener keyboardListener = null;
	
	public void setKeyboardListener(KeyboardListener kl) {
		keyboardListener = kl;
	}

	public ModEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// For key event
		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key release triggers, so each press gives one callback.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					switch(keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						ModEditText.this.notify(keyCode);
						return true;
					}
				}
				return false;
			}
		});
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// onKeyPreIme sees Back before the input method uses it to close the keyboard.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				notify(keyCode);
				break;
			}
		}

		return super.onKeyPreIme(keyCode, event);
	}
	
	/**キーボードを閉じたことをリスナに通知する*/
	private void notify(final int key) {
		// The Handler is bound to the calling thread's Looper, and the listener is read when the
		// task runs, so a listener cleared in between is skipped.
		Handler h = new Handler();
		h.post(new Runnable() {
			@Override
			public void run() {
				if (keyboardListener != null) {
					keyboardListener.onClose(key);
				}
			}
		});
	}
	
	/**
	 * Focusability is switched on before requestFocus, which would fail on a view that cannot take
	 * focus.
	 */
	protected void setFocus(boolean focus) {
		this.setFocusable(focus);
		this.setFocusableInTouchMode(focus);
		if(focus) {
			requestFocus();
		}
	}
}
