/*
 * Lets the user ask for a password reset by email. Tapping the reset button hides the keyboard and
 * calls reset(), which rejects an empty address, cancels any earlier request and posts the address
 * to the URL held in the reset-URL string resource. The request listener fades a loading overlay
 * in and out around the request and turns the JSON reply, through parseJson, into a code that
 * picks a toast. Code 0 logs the stored profile out and shows a dialog whose OK returns RESULT_OK
 * with a "logout" extra. The task in httpPostTask is cancelled when a new one replaces it and when
 * the activity is destroyed.
 */
package com.renvanix.rakuraku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.debug.DebugLog;
import com.renvanix.rakuraku.http.HttpPostTask;
import com.renvanix.rakuraku.http.HttpTaskBase;
import com.renvanix.rakuraku.util.UtilJson;
import com.renvanix.rakuraku.util.UtilProf;
import com.renvanix.rakuraku.view.IpButtonBase;
import com.renvanix.rakuraku.view.IpButtonEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAccountSettingsResetPw extends ActivityBase {
	private IpButtonEditText	edit_mail;
	private TextView				button_reset;
	private FrameLayout			loading_frame;

	/**
	 * Holds the only request in flight; stopHttpPostTask cancels and clears it before a new one is
	 * built and again in onDestroy.
	 */
	private HttpPostTask httpPostTask = null;

	@Override
	void doReload() {
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		// Android requires window features to be requested before content is set, so this comes
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate( savedInstanceState );
		setContentView(R.layout.activity_account_settings_reset_pw);

		find();
		initButtons();
	}

	private void find() {
		edit_mail			= (IpButtonEditText)findViewById(R.id.edit_mail);
		button_reset		= (TextView)findViewById(R.id.button_reset);
		loading_frame		= (FrameLayout)findAndGone(R.id.loading_frame);
	}

	private void initButtons() {
		edit_mail.init( IpButtonBase.IPB_TYPE.SINGLE_LINE, null, null, null );
		edit_mail.setGravityLeft();
		edit_mail.setInputTypeMailAddress();
		edit_mail.setHint( getStr(R.string.mail_address) );

		button_reset.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				edit_mail.hideKeyboard();
				reset();
			}
		});
		// The empty listener makes the overlay consume taps, so controls under it cannot be
		// pressed while it is shown.
		loading_frame.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// なにもしない
			}
		});
	}

	private void reset() {
		final String mail = edit_mail.getEditText();

		// An empty address ends here with a toast, and no request is built.
		if ( isEmpty(mail) ) {
			centerToast("未入力項目があります。");
			return;
		}

		// Cancelling first means a reply to an earlier tap cannot also reach this screen.
		stopHttpPostTask();
		httpPostTask = new HttpPostTask(
			this,
			new HttpTaskBase.OnHttpTaskListener() {
				@Override
				public void onStarted() {
					loading(true);
				}

				@Override
				public void onFinished( HttpTaskBase.HttpTaskResult hr, String jsonString ) {
					loading(false);

					// Any transport result other than RES_OK shows a toast without parsing the
					// body.
					if ( hr != HttpTaskBase.HttpTaskResult.RES_OK ) {
						centerToast("送信できませんでした。");
						return;
					}

					// parseJson gives 0 on success, the numeric server reason otherwise, and -1
					// for a null body, an empty reason or bad JSON; -1 and any unknown code fall
					// to the default toast.
					int errCode = parseJson(jsonString);
					switch ( errCode ) {
					case 0:
						finishWithLogout();
						break;
					case 900:
						centerToast("パラメータが不正です。");
						break;
					case 910:
						centerToast("メールアドレスが存在しません。");
						break;
					case 920:
						centerToast("有効期限が切れています。会員登録（有料）を行なってください。");
						break;
					case 930:
						centerToast("不正なメールアドレスです。");
						break;
					default:
						centerToast("もうしばらくしてから再度変更を行ってください。");
						break;
					}
				}
			}
		);
		// The address is sent as the "login" POST field.
		httpPostTask.setPostValue("login", mail);
		final String url = getStr(R.string.url_reset_pw);
		// With no URL the task is dropped before execute, so onStarted never runs and the overlay
		// stays hidden.
		if ( url == null ) {
			stopHttpPostTask();
			centerToast("送信できませんでした。");
		} else {
			httpPostTask.execute(url);
		}
	}

	private void finishWithLogout() {
		// The profile is logged out before the dialog appears, so the logout does not wait for the
		// OK tap.
		UtilProf prof = new UtilProf(this);
		prof.logout();

		new AlertDialog.Builder(this) {
			{
				setTitle("パスワードリセット");
				setMessage("パスワードをリセットしました。新しいパスワードはメールをご確認ください。");
				setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtra("logout", true);
						// The caller gets RESULT_OK with the extra "logout" set to true.
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});
			}
		}.create().show();
	}

	private int parseJson( String jsonString ) {
		if ( jsonString == null ) {
			return -1;
		}

		int errCode = -1;

		try {
			DebugLog.e( "RestPassword : parseJson : jsonString = " + jsonString );
			JSONObject inroot = new JSONObject(jsonString);

			String status = UtilJson.getString( inroot, "status" );
			String reason = UtilJson.getString( inroot, "reason" );
			String akey = UtilJson.getString( inroot, "akey" );
			String valid_tm = UtilJson.getString( inroot, "valid_tm" );


			// For example, a status that isOK accepts gives 0; any other status with reason "910"
			// gives 910; the same with an empty reason gives -1.
			errCode = isOK(status) ? 0 : isEmpty(reason) ? -1 : Integer.valueOf(reason);

			UtilProf prof = new UtilProf(this);

			// akey and valid_tm are saved whenever they are non-empty, even if the status is not
			// OK.
			if ( akey!=null && akey.length()>0 ) prof.setAkey(akey);
			if ( valid_tm!=null && valid_tm.length()>0 ) prof.setValidTm(valid_tm);
		} catch ( JSONException e ) {
		}

		return( errCode );
	}

	private void loading( boolean show ) {
		if ( loading_frame == null ) {
			return;
		}

		// Showing fades from 0 to 1 over 300 ms, and hiding fades from 1 to 0 over 200 ms.
		int fromAlpha = show ? 0 : 1;
		int toAlpha = show ? 1 : 0;
		int duration = show ? 300 : 200;

		// The overlay is made visible even when hiding, so the fade-out can be seen; it becomes
		// GONE only when the animation ends.
		loading_frame.setVisibility(View.VISIBLE);
		loading_frame.startAnimation( new ModAlphaAnim(
			fromAlpha,
			toAlpha,
			0,
			duration,
			new ModAnimListener() {
				@Override
				public void onAnimationEnd( Animation animation ) {
					if ( !show ) {
						loading_frame.setVisibility(View.GONE);
					}
				}
			}
		));
	}

	@Override
	public void finishActivity() {
		if ( edit_mail != null ) {
			// The keyboard is closed before finish so that it does not stay open over the next
			// screen.
			edit_mail.forceHideKeyboard();
		}
		finish();
	}

	// フォーカスが変化している。例えば、ダイアログの表示・非表示など
	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
		super.onWindowFocusChanged(hasFocus);
	}


	//**************************************************
	// Private Methods
	//**************************************************
	private void stopHttpPostTask() {
		if ( httpPostTask != null ) {
			httpPostTask.cancel(true);
		}
		httpPostTask = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending request so its listener does not run after the activity is gone.
		stopHttpPostTask();
	}
}
