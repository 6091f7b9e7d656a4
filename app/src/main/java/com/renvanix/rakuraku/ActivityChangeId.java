/*
 * Lets the signed-in user replace the login ID, a mail address held by UtilProf. onCreate binds
 * views in find(), then init() shows the stored ID and sets up the new-ID field. The change button
 * posts the stored login and akey, plus the typed new ID, to url_change_id. On an OK status the
 * returned akey and login are written back to UtilProf and the success panel replaces the form.
 * Every failure goes to showErrorDialog, whose OK button closes the screen.
 */
package com.renvanix.rakuraku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.renvanix.rakuraku.view.IpButtonSubMenu;
import com.renvanix.rakuraku.view.ModTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IDを変更画面 activity.
 *
 */
public class ActivityChangeId extends ActivityBase {

	/** Application Util prof */
	private UtilProf utilProf;
	/** Loading bar */
	private View loading_frame;
	/** Button current id */
	private IpButtonSubMenu btn_edit_current_id;
	/** Button new id */
	private IpButtonEditText btn_edit_new_id;
	/** Button to goto previous activity */
	private ButtonBack button_back;
	/** Button to change ID */
	private RelativeLayout button_change;
	/** Button to goto previous activity */
	private ButtonBack button_success_back;
	/** Change button text */
	private ModTextView btn_change_id_text;
	/** Result view */
	private LinearLayout result_view;
	/** Post data for connection */
	private HttpPostTask httpPostTask;
	/** Top view which contain rest of view */
	private RelativeLayout setting_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, because Android rejects window
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_change_id);

		// initialize section
		find();
		// init() uses the views bound by find(), so these two calls must stay in this order.
		init();

		btn_change_id_text.setText("IDを変更する");

		UtilTouch
				.changeBackground(button_change, R.drawable.card_add_bg,
						R.drawable.card_add_bg_on, 0.95f);

		button_change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new HttpPostTask is built on every tap and replaces the previous one in the
				// field. Its listener is attached first, the post values are set next and execute
				// runs last.
				hideKeyboard();

				//http通信機能の作成
				httpPostTask = new HttpPostTask(ActivityChangeId.this,
						new HttpTaskBase.OnHttpTaskListener() {

							@Override
							public void onStarted() {
								loading_frame.setVisibility(View.VISIBLE);
							}

							@Override
							public void onFinished(HttpTaskBase.HttpTaskResult result,
									String res) {
								loading_frame.setVisibility(View.GONE);

								// Any transport result other than RES_OK is passed on as "999".
								// showErrorDialog has no case of its own for that code, so it
								// shows the generic update-failed message and closes the screen.
								if (result != HttpTaskBase.HttpTaskResult.RES_OK) {
									showErrorDialog("999");
									return;
								}

								try {
									JSONObject jsonObject = new JSONObject(res);

									String status = UtilJson.getString(
											jsonObject, "status");

									// reason is read even on success but used only in the else
									// branch, as the code for showErrorDialog; for example, a
									// reason of "940" gives the account-already-exists message.
									String reason = UtilJson.getString(
											jsonObject, "reason");

									if (status.equals("OK")) {
										// OK の場合、メールアドレス akey 保存
										utilProf.setAkey(UtilJson.getString(
												jsonObject, "akey"));
										// The login returned by the server becomes the stored mail
										// address, so later reads of UtilProf see the new ID; the
										// akey saved just before replaces the old one.
										utilProf.setMailAddress(UtilJson
												.getString(jsonObject, "login"));

										// Swapping visibility hides the form and shows the success
										// panel, whose back button is wired in setListener.
										result_view.setVisibility(View.VISIBLE);
										setting_content
												.setVisibility(View.GONE);
									} else {
										showErrorDialog(reason);
									}
								} catch (JSONException e) {
									// A response body that is not valid JSON is handled the same
									// way as a failed connection.
									showErrorDialog("999");
								}
							}
						});

				// URL 設定
				String url = getString(R.string.url_change_id);

				// セット設定
				httpPostTask.setPostValue("carrier", "GOOG");
				// login and akey are the values UtilProf holds from the last successful login or
				// change, while newlogin is the new-ID field's text exactly as typed.
				httpPostTask.setPostValue("login", utilProf.getMailAddress());
				httpPostTask.setPostValue("akey", utilProf.getAkey());
				httpPostTask.setPostValue("newlogin",
						btn_edit_new_id.getEditText());

				httpPostTask.execute(url);
			}
		});
	}

	/**
	 * find all view from parent layout method.
	 */
	private void find() {
		btn_edit_current_id = (IpButtonSubMenu) findViewById(R.id.current_id_view);
		btn_edit_new_id = (IpButtonEditText) findViewById(R.id.new_id_edit);
		button_back = (ButtonBack) findViewById(R.id.button_back);
		button_change = (RelativeLayout) findViewById(R.id.button_change);
		btn_change_id_text = (ModTextView) findViewById(R.id.button_add_text);
		result_view = (LinearLayout) findViewById(R.id.result_view);
		setting_content = (RelativeLayout) findViewById(R.id.setting_content);
		button_success_back = (ButtonBack) findViewById(R.id.button_success_back);
		loading_frame = findAndGone(R.id.loading_frame);
	}

	/**
	 * initialize View component method.
	 */
	private void init() {

		// initial listener.
		setListener();

		// create an instance of utility
		utilProf = new UtilProf(this);

		// get current Mail Address ID
		String id = utilProf.getMailAddress();

		// The current ID from UtilProf is shown in the sub-menu item with its arrow hidden, and no
		// click listener is set on it here.
		btn_edit_current_id.init(IpButtonBase.IPB_TYPE.SINGLE_LINE, null, id);
		btn_edit_current_id.showArrow(false);

		// initial button new id
		btn_edit_new_id.init(IpButtonBase.IPB_TYPE.SINGLE_LINE, null, "メールアドレス", null);
		btn_edit_new_id.setGravityLeft();
		// The new-ID field takes mail-address input, matching the ID that init reads from
		// getMailAddress.
		btn_edit_new_id.setInputTypeMailAddress();
	}

	/** set listener into each Button. */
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
				hideKeyboard();
				// Only this success path hands RESULT_OK back to the caller, and it closes with
				// plain finish() rather than finishAnim.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/** finish class and return to other class. */
	@Override
	protected void finishActivity() {
		hideKeyboard();
		finishAnim();
	}

	/** hide keyboard method.*/
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The window token of any view in this window identifies it to the input method manager;
		// the new-ID field is used here.
		imm.hideSoftInputFromWindow(btn_edit_new_id.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}

	/**
	 * Overrides ActivityBase's reload hook with an empty body, since this screen has no data to
	 * refresh.
	 */
	@Override
	void doReload() {

	}

	/** show dialog when have error occur.
	 * @param istStatus status.*/
	private void showErrorDialog(String istStatus) {
		// This default message is kept only for codes 920 and 921. A null status and every
		// unmatched code, including the local "999", get the update-failed message instead.
		String msg = "お試し期間が終了しています。";

		if (istStatus != null) {
			if (istStatus.equals("900")) {
				msg = "入力いただいたIDが不正です。";
			} else if (istStatus.equals("910")) {
				msg = "IDが存在していません。";
			} else if (istStatus.equals("911")) {
				msg = "アカウントが不正です。";
			} else if (istStatus.equals("920") || istStatus.equals("921")) {
				// keep the default message
			} else if (istStatus.equals("930")) {
				msg = "メールアドレスが不正です。";
			} else if (istStatus.equals("940")) {
				msg = "アカウントが既に存在しています。別のIDでご登録ください。";
			} else {
				msg = "更新に失敗しました。";
			}
		} else {
			msg = "更新に失敗しました。";
		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("らくらくウェザーニュース");
		alertDialog.setMessage(msg);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is not cancelable, so OK is its only exit, and OK finishes
						// this screen; the user must reopen the screen to retry.
						finish();
					}
				});
		alertDialog.setCancelable(false);
		alertDialog.create().show();
	}

}
