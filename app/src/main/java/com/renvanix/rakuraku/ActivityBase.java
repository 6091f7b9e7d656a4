/*
 * Gives the app's activities shared shorthand constants, resource lookups with fallbacks, and
 * toast, timing and string-comparison helpers, plus slide animations on the window's root layout.
 * With timeout checking on, losing window focus records a time and regaining it measures the gap.
 * A gap over ten minutes either reloads or ends the screen with a timeout result, through the
 * abstract doReload and finishActivity that subclasses supply. The back key and checkLogout also
 * end the screen, the latter passing a logout result back to the caller.
 */
package com.renvanix.rakuraku;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

import com.renvanix.android.permission.PermissiveActivity;
import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.anim.ModTranslateAnim;
import com.renvanix.rakuraku.common.IntentExtra;
import com.renvanix.rakuraku.debug.DebugLog;

public abstract class ActivityBase extends PermissiveActivity {

	protected final static boolean HIDE = false;
	protected final static boolean SHOW = true;

	protected final static int VISI = View.VISIBLE;
	protected final static int GONE = View.GONE;
	protected final static int INVI = View.INVISIBLE;

	protected final static boolean SUCCESS = true;
	protected final static boolean ERROR = false;

	protected final static boolean ON = true;
	protected final static boolean OFF = false;

	/**
	 * A no-argument Handler attaches to the Looper of the thread that creates the activity.
	 */
	protected Handler handler = new Handler();

	protected Intent antiDoubleTapIntent = null;

	/**
	 * Holds the time focus was lost, is briefly reused for the elapsed time, then returns to 0,
	 * and 0 means no loss is pending.
	 */
	private long unfocusTime = 0;
	private boolean isCheckTimeout = false;

	/**
	 * 要再接続フラグ
	 */
	private boolean isDoReload = false;

	/**
	 * 要再接続フラグを立てる。
	 */
	public void setDoReload() {
		// Nothing in this class clears the flag, so once it is set every later timeout reloads
		// instead of finishing.
		isDoReload = true;
	}

	/**
	 * タイムアウトチェックを行うかどうか取得する。
	 */
	protected boolean isCheckTimeout() {

		return isCheckTimeout;
	}

	/**
	 * タイムアウトチェックを行うかどうかを設定する。
	 * @param isCheckTimeout タイムアウトチェックするならtrue
	 */
	protected void setCheckTimeout(boolean isCheckTimeout) {

		this.isCheckTimeout = isCheckTimeout;
	}

	/**
	 * 機能名： onDestroy()
	 * 説明： Activityの終了時に実行。
	 * 引数： なし
	 * 戻り値： なし
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	// ================================================= //
	// 終了IF
	// ================================================= //
	/**
	 * @param resultCode
	 * @param intent
	 * @return ログアウトで画面を終了したならtrue
	 */
	protected boolean checkLogout(int resultCode, Intent intent) {

		// Only RESULT_OK with a valid extra whose logout flag is true counts. The same intent
		// becomes this activity's result before finishing, so a caller running this check on its
		// own result also closes. Any other case returns false and leaves the screen open.
		switch (resultCode) {
			case RESULT_OK:
				IntentExtra extra = new IntentExtra(intent);
				if (!extra.isValid()) {
					return false;
				}

				if (extra.getBoolean("logout", false)) {
					setResult(RESULT_OK, intent);
					finish();
					return true;
				}
				return false;

			default:
				return false;
		}
	}

	// ================================================= //
	// フォーカス系
	// ================================================= //
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		if (!hasFocus) {
			// Focus loss is timed only while checking is on, so an absence that began before
			// checking was enabled is never measured.
			if (isCheckTimeout)
				unfocusTime = System.currentTimeMillis();
		} else {

			DebugLog.e("ActivityBace ::: isCheckTimeout :" + isCheckTimeout + "  unfocusTime : " + unfocusTime);

			if (isCheckTimeout) {
				// Zero means no loss was recorded, as on the first focus after start, so nothing
				// is measured.
				if (unfocusTime != 0) {// 初回起動判定

					// Example: focus lost at 1,000,000 ms and regained at 1,700,000 ms gives
					// 700,000, above 600 × 1000 = 600,000, so the screen times out.
					unfocusTime = System.currentTimeMillis() - unfocusTime;

					DebugLog.e("ActivityBace ::: isCheckTimeout :" + isCheckTimeout + "  unfocusTime : " + unfocusTime
							+ "  TIMEOUT_SEC : " + TIMEOUT_SEC);

					if (unfocusTime > TIMEOUT_SEC * 1000) {
						finishTimeOut();
					}
					unfocusTime = 0;
				}
			}

			antiDoubleTapIntent = null;
		}
	}

	/** アプリ終了時間(second) */
	private static final int TIMEOUT_SEC = 10 * 60;

	/**
	 * 画面を終了する。
	 * <p>
	 * 要再接続フラグがtrueの場合はリロード。
	 * </p>
	 */
	private void finishTimeOut() {

		Log.e("AB", "isDoReload :" + isDoReload);
		// With the reload flag set the screen stays and reloads. Otherwise the caller gets
		// RESULT_OK with timeout set to true, and the subclass decides how to close.
		if (isDoReload) {
			doReload();
		} else {
			Intent intent = new Intent();
			intent.putExtra("timeout", true);
			setResult(RESULT_OK, intent);
			finishActivity();
		}
	}

	/**
	 * Activity再読み込み処理
	 */
	abstract void doReload();

	/**
	 * activity終了時の処理
	 */
	protected abstract void finishActivity();

	// ================================================= //
	// リソース系
	// ================================================= //
	protected View findAndGone(int id) {

		// findViewById returns null for an ID not in the current layout, so the ID must be present
		// or setVisibility throws.
		View v = this.findViewById(id);
		v.setVisibility(View.GONE);

		return v;
	}

	protected View findAndInvisible(int id) {

		View v = this.findViewById(id);
		v.setVisibility(View.INVISIBLE);

		return v;
	}

	/**
	 * Returns null when the lookup throws, so callers must handle null. getDimen falls back to 0
	 * and getResourceColor to white in the same way.
	 */
	protected String getStr(int resourceId) {
		String output = null;
		try {
			Resources res = getResources();
			output = res.getString(resourceId);
		} catch (Exception e) {
			output = null;
		}
		return output;
	}

	protected float getDimen(int resourceId) {
		float output = 0f;
		try {
			Resources res = getResources();
			output = res.getDimension(resourceId);
		} catch (Exception e) {
			output = 0f;
		}
		return output;
	}

	protected int getResourceColor(int resourceId) {
		int output = 0;
		try {
			Resources res = getResources();
			output = res.getColor(resourceId);
		} catch (Exception e) {
			output = Color.WHITE;
		}
		return output;
	}

	// ================================================= //
	// Viewまわり系
	// ================================================= //
	@SuppressWarnings("all")
	protected void clearListener(View v) {

		v.setOnClickListener(null);
		v.setOnTouchListener(null);
	}

	// ================================================= //
	// トースト系
	// ================================================= //
	protected void toast(int resourceId) {

		// Uses getString directly, so unlike getStr a missing resource ID throws here.
		toast(getString(resourceId));
	}

	protected void toastCenter(int resourceId) {

		toastCenter(getString(resourceId));
	}

	protected void toast(String message) {

		if (message == null)
			return;

		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	protected void toastCenter(String message) {

		if (message == null)
			return;

		centerToast(message);
	}

	/**
	 * Has no null check of its own, and toastCenter is the path that adds one.
	 */
	protected void centerToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// ================================================= //
	// ログ系
	// ================================================= //
	protected void logger(String message, Object... param) {
	}

	/**
	 * Shared by startTime and stopTime. Before any startTime call it is 0, so stopTime returns the
	 * current epoch time in milliseconds.
	 */
	private long start_time;

	/**
	 * 機能名： startTime()
	 * 説明： 処理開始の時間を記録
	 * 引数： なし
	 * 戻り値： 開始時間
	 */
	protected long startTime() {

		return start_time = System.currentTimeMillis();
	}

	/**
	 * 機能名： stopTime()
	 * 説明： startTimeからの経過時間を返す
	 * 引数： なし
	 * 戻り値： 経過時間
	 */
	protected long stopTime() {

		return System.currentTimeMillis() - start_time;
	}

	// ================================================= //
	// 判定系
	// ================================================= //
	protected boolean isEmpty(String string) {

		return (string == null || string.length() == 0) ? true : false;
	}

	/**
	 * Returns replace_string for null or empty input and the input otherwise, so isEmpty("", "-")
	 * gives "-".
	 */
	protected String isEmpty(String string, String replace_string) {

		return (string == null || string.length() == 0) ? replace_string : string;
	}

	protected boolean isOK(String string) {

		return (string != null && string.equals("OK")) ? true : false;
	}

	protected boolean isNG(String string) {

		return (string != null && string.equals("NG")) ? true : false;
	}

	protected boolean diff(boolean new_boolean, boolean old_boolean) {

		if (new_boolean != old_boolean)
			return true;
		else
			return false;
	}

	/**
	 * Two nulls count as equal, and a null against a value counts as different in either order,
	 * because a non-null new_string never equals a null old_string.
	 */
	protected boolean diff(String new_string, String old_string) {

		if (new_string == null) {
			// 前の文字列がnullならば
			if (old_string == null)
				return false; // まえ=null, 次=null
			else
				return true; // まえ=?, 次=null
		} else
			return (new_string.equals(old_string)) ? false : true;// まえ=?, 次=? 同じなら false
	}

	/**
	 * Null-safe equality between two strings and the inverse of diff(String, String). It overloads
	 * Object.equals rather than overriding it.
	 */
	protected boolean equals(String new_string, String old_string) {

		if (new_string == null)
			return (old_string == null) ? true : false;

		if (new_string.equals(old_string))
			return true;
		else
			return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {

				// Releasing back runs the subclass's finish logic and returns false without
				// reaching super.onKeyUp.
				finishActivity();

				return false;
			}
			default:
				break;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Off gives black. On gives the app's green text color, or plain green if that resource cannot
	 * be read.
	 */
	protected int getAutoLocColor(boolean isOn) {

		int color = Color.BLACK;

		if (isOn) {
			try {
				color = getResources().getColor(R.color.text_green);
			} catch (Exception e) {
				color = Color.GREEN;
			}
		}

		return color;
	}

	/**
	 * Set when an exit animation starts and never reset here, so after the first finishAnim call
	 * later calls return with no effect.
	 */
	private boolean isAnimating = false;

	/**
	 * アニメーション付きActivity終了
	 */
	protected void finishAnim() {

		ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();

		View layout = viewGroup.getChildAt(0);

		// With no root layout there is nothing to slide, so the activity finishes immediately,
		// ahead of the isAnimating guard.
		if (layout == null) {
			finish();
			return;
		}

		if (isAnimating)
			return;
		isAnimating = true;

		ModAnimListener listener = new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation animation) {

				finish();
			}
		};

		ModTranslateAnim anim = new ModTranslateAnim(layout.getWidth(), listener);
		layout.startAnimation(anim);
	}

	protected void startAnim() {

		ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();

		View layout = viewGroup.getChildAt(0);

		if (layout == null) {
			return;
		}

		// Unlike finishAnim this has no isAnimating guard and no listener, and the animation only
		// plays.
		ModTranslateAnim anim = new ModTranslateAnim(layout.getWidth(), 0, 0, 0, 0, 500);
		layout.startAnimation(anim);
	}

	/**
	 * スライドアニメーション付きActivity終了
	 * @param listener
	 */
	protected void finishAnim(ModAnimListener listener) {

		// The caller's listener replaces the one that calls finish, so the activity ends only if
		// that listener finishes it.
		ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();

		View layout = viewGroup.getChildAt(0);

		if (layout == null) {
			finish();
			return;
		}

		if (isAnimating)
			return;
		isAnimating = true;

		ModTranslateAnim anim = new ModTranslateAnim(layout.getWidth(), listener);
		layout.startAnimation(anim);
	}


}
