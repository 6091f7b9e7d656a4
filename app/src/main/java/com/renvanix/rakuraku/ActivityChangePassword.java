/*
 * Lets the user change the account password and offers a route to the reset screen. find() and
 * init() bind and configure three password fields. The change listener first checks that the two
 * new-password entries match, then posts the current password, the stored akey and the new
 * password to url_change_password. On an OK status the returned akey and the new password are
 * saved through UtilProf, and the success panel replaces the form. Failure dialogs only dismiss,
 * leaving the form for another try. The reset button starts ActivityAccountSettingsResetPw for a
 * result that onActivityResult passes to checkLogout.
 */
package com.renvanix.rakuraku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvanix.rakuraku.http.HttpPostTask;
import com.renvanix.rakuraku.http.HttpTaskBase;
import com.renvanix.rakuraku.util.UtilJson;
import com.renvanix.rakuraku.util.UtilProf;
import com.renvanix.rakuraku.util.UtilTouch;
import com.renvanix.rakuraku.view.ButtonBack;
import com.renvanix.rakuraku.view.IpButtonBase;
import com.renvanix.rakuraku.view.IpButtonEditText;
import com.renvanix.rakuraku.view.ModTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * パスワードを変更画面 activity.
 * 
 */
public class ActivityChangePassword extends ActivityBase {

	/**
	 * Request code that marks the reset screen's result; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_RESET_PW = 2000;
	/** Application Util prof */
	private UtilProf utilProf;
	/** Loading bar */
	private View loading_frame;
	/** Current password edit */
	private IpButtonEditText btn_edit_current_password;
	/** New password edit */
	private IpButtonEditText btn_edit_new_password;
	/** New password confirmation edit */
	private IpButtonEditText btn_edit_new_password_again;
	/** Button to goto previous activity */
	private ButtonBack button_back;
	/** Button to change password */
	private RelativeLayout button_change;
	/** Button to RESET PASSWORD */
	private RelativeLayout button_reset_pw;
	/** Button to goto previous activity */
	private ButtonBack button_success_back;
	/** Change button text */
	private ModTextView btn_change_id_text;
	/** Button to RESET PASSWORD */
	private ModTextView button_reset_pw_text;
	/** Result view */
	private LinearLayout result_view;
	/** Post data for connection */
	private HttpPostTask httpPostTask;
	/** Top view which contain rest of view */
	private RelativeLayout setting_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, or Android rejects the feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_change_password);

		// Initialize section
		find();
		// init() configures views that find() binds, so find() must run first.
		init();

		btn_change_id_text.setText("パスワードを変更する");

		button_reset_pw_text.setText(R.string.forgot_password2);

		UtilTouch
				.changeBackground(button_change, R.drawable.card_add_bg,
						R.drawable.card_add_bg_on, 0.95f);

		// Both listeners are field initializers, so they already exist by the time onCreate
		// attaches them.
		button_change.setOnClickListener(clickListenerChange);

		// パスワードをリセットボタン
		UtilTouch
				.changeBackground(button_reset_pw, R.drawable.card_add_bg,
						R.drawable.card_add_bg_on, 0.95f);

		button_reset_pw.setOnClickListener(clickListenerReset);
	}

	private View.OnClickListener clickListenerReset = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// antiDoubleTapIntent is inherited from ActivityBase. While it holds an intent, taps
			// return before launching anything, so rapid taps start one reset screen.
			hideKeyboard();

			// Intentダブルタップ対策
			if (antiDoubleTapIntent != null)
				return;

			// Intent
			antiDoubleTapIntent = new Intent(ActivityChangePassword.this,
					ActivityAccountSettingsResetPw.class);

			// Started for a result so that onActivityResult can match REQUEST_RESET_PW and forward
			// the outcome.
			startActivityForResult(antiDoubleTapIntent, REQUEST_RESET_PW);
		}
	};

	private View.OnClickListener clickListenerChange = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideKeyboard();

			// The two new entries must match exactly before any request is sent, and a mismatch is
			// reported with the local code "1001". Two empty fields are equal and pass this check.
			if (!btn_edit_new_password.getEditText().equals(
					btn_edit_new_password_again.getEditText())) {
				showErrorDialog("1001");
				return;
			}

			//http通信機能の作成
			httpPostTask = new HttpPostTask(ActivityChangePassword.this,
					new HttpTaskBase.OnHttpTaskListener() {

						@Override
						public void onStarted() {
							loading_frame.setVisibility(View.VISIBLE);
						}

						@Override
						public void onFinished(HttpTaskBase.HttpTaskResult result,
								String res) {
							loading_frame.setVisibility(View.GONE);

							// A failed connection is passed on as "999", which maps to the
							// password-change-failed message; the form stays open.
							if (result != HttpTaskBase.HttpTaskResult.RES_OK) {
								showErrorDialog("999");
								return;
							}

							try {
								JSONObject jsonObject = new JSONObject(res);

								String status = UtilJson.getString(jsonObject,
										"status");

								String reason = UtilJson.getString(jsonObject,
										"reason");

								if (status.equals("OK")) {
									// akey 保存
									utilProf.setAkey(UtilJson.getString(
											jsonObject, "akey"));
									// The stored password is read from the field when the response
									// arrives, not when the request was sent.
									utilProf.setPassword(btn_edit_new_password
											.getEditText());

									result_view.setVisibility(View.VISIBLE);
									// The form is hidden and the success panel is shown; its back
									// button is wired in setListener.
									setting_content.setVisibility(View.GONE);
								} else {
									showErrorDialog(reason);
								}
							} catch (JSONException e) {
								// A response that cannot be parsed as JSON is treated like a
								// failed connection.
								showErrorDialog("999");
							}
						}
					});

			// URL 設定.
			String url = getString(R.string.url_change_password);

			// セット設定.
			httpPostTask.setPostValue("carrier", "GOOG");
			// The account is identified only by the typed current password and the stored akey; no
			// login value is posted.
			httpPostTask.setPostValue("password",
					btn_edit_current_password.getEditText());
			httpPostTask.setPostValue("akey", utilProf.getAkey());
			httpPostTask.setPostValue("newpassword",
					btn_edit_new_password.getEditText());

			// execute runs only after all four post values are set.
			httpPostTask.execute(url);
		}
	};

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);

		if (request == REQUEST_RESET_PW) {
			// The result code and intent from the reset screen reach checkLogout unchanged; other
			// request codes stop at the super call.
			checkLogout(result, data);
		}
	}

	/**
	 * find all view from parent layout method.
	 */
	private void find() {
		btn_edit_current_password = (IpButtonEditText) findViewById(R.id.currnet_password_edit);
		btn_edit_new_password = (IpButtonEditText) findViewById(R.id.new_password_edit);
		btn_edit_new_password_again = (IpButtonEditText) findViewById(R.id.new_password_again_edit);
		button_back = (ButtonBack) findViewById(R.id.button_back);
		button_change = (RelativeLayout) findViewById(R.id.button_change);
		btn_change_id_text = (ModTextView) findViewById(R.id.button_add_text);
		button_reset_pw = (RelativeLayout) findViewById(R.id.button_reset_pw);
		button_reset_pw_text = (ModTextView) findViewById(R.id.button_reset_pw_text);
		result_view = (LinearLayout) findViewById(R.id.result_view);
		setting_content = (RelativeLayout) findViewById(R.id.setting_content);
		button_success_back = (ButtonBack) findViewById(R.id.button_success_back);
		loading_frame = findAndGone(R.id.loading_frame);

		// The click listener makes the loading frame clickable, so while it is shown it takes taps
		// instead of letting them reach the views beneath. The empty body then discards them.
		loading_frame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// swallow taps while loading
			}
		});

	}

	/**
	 * initialize View component method.
	 */
	private void init() {

		// initial listener.
		setListener();

		utilProf = new UtilProf(this);

		// 現在のパスワード
		btn_edit_current_password
				.init(IpButtonBase.IPB_TYPE.SINGLE_LINE, null, "現在のパスワード", null);
		btn_edit_current_password.setGravityLeft();
		btn_edit_current_password.setInputTypePassword();

		// 新しいパスワード
		btn_edit_new_password.init(IpButtonBase.IPB_TYPE.SINGLE_LINE, null, "新しいパスワード", null);
		btn_edit_new_password.setGravityLeft();
		btn_edit_new_password.setInputTypePassword();

		// 新しいパスワード（確認）
		btn_edit_new_password_again.init(IpButtonBase.IPB_TYPE.SINGLE_LINE, null,
				"新しいパスワード", null);
		btn_edit_new_password_again.setGravityLeft();
		// All three fields get the same single-line, left-aligned, password-type setup, and the
		// confirmation field reuses the new-password hint.
		btn_edit_new_password_again.setInputTypePassword();
	}

	/** Set listener into each Button. */
	private void setListener() {
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishActivity();
			}
		});

		button_success_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The success back button also goes through finishActivity, so neither back path
				// sets a result code.
				finishActivity();
			}
		});
	}

	/** Finish class and return to other class. */
	@Override
	protected void finishActivity() {
		hideKeyboard();
		finishAnim();
	}

	/** Hide keyboard method. */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Any view in this window supplies the window token; the current-password field is used
		// here.
		imm.hideSoftInputFromWindow(btn_edit_current_password.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}

	/**
	 * Overrides ActivityBase's reload hook with an empty body, as there is nothing to refresh.
	 */
	@Override
	void doReload() {

	}

	private void showErrorDialog(String istStatus) {
		// Codes 920 and 921 keep this default message. "999", any unmatched code and null all give
		// the password-change-failed message, and the local code "1001" gives the mismatch
		// message.
		String msg = "お試し期間が終了しています。";

		if (istStatus != null) {
			if (istStatus.equals("900")) {
				msg = "入力いただいた内容が不正です。";
			} else if (istStatus.equals("910")) {
				msg = "IDが存在していません。";
			} else if (istStatus.equals("911")) {
				msg = "アカウントが不正です。";
			} else if (istStatus.equals("920") || istStatus.equals("921")) {
				// keep the default message
			} else if (istStatus.equals("930")) {
				msg = "メールアドレスが不正です。";
			} else if (istStatus.equals("999")) {
				msg = "パスワード変更に失敗しました。";
			} else if (istStatus.equals("1001")) {
				msg = "入力いただいた新しいパスワードが一致しません。";
			} else {
				msg = "パスワード変更に失敗しました。";
			}
		} else {
			msg = "パスワード変更に失敗しました。";
		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("らくらくウェザーニュース");
		alertDialog.setMessage(msg);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					// The OK handler is empty, so the dialog closes and the form stays for the
					// user to correct the input and tap change again.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.setCancelable(false);
		alertDialog.create().show();
	}

}
