/*
 * Shows a push notification as a dialog-style activity. Each arriving intent, from onCreate or
 * onNewIntent, is read into the inner sendIntent holder and drawn by showDialog. The "charge"
 * extra decides what the buttons say and do: for "charge", the buttons lead to the billing or
 * login screen; otherwise OK opens ActivityCardDeck2 with the card type and URL, then clears the
 * notification. Losing window focus or pressing back finishes the dialog with RESULT_CANCELED and
 * a "back" extra. activityIntent stays set after a launch and is cleared whenever the window
 * regains focus.
 */
package com.renvanix.rakuraku;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * プッシュ通知のダイアログ
 */
public class ActivityNotificationDialog extends Activity {

	private Intent activityIntent = null;

	/**
	 * A single holder is reused; setParameter overwrites every field for each new intent.
	 */
	private sendIntent si = new sendIntent();
	/**
	 * Holds this activity so the anonymous-class code in up and back can use it as the Context for
	 * new intents.
	 */
	ActivityNotificationDialog ref = null;

	public ActivityNotificationDialog() {
		super();
		ref = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notification_dialog);
		showDialog(this.getIntent());
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// An intent delivered to this running instance redraws the dialog with the new extras.
		showDialog(intent);
	}

	/**
	 * ダイアログを表示。
	 * 
	 * @param intent
	 */
	public void showDialog(Intent intent) {

		if (si == null) {
			return;
		}

		si.setParameter(intent);

		// メッセージ（プッシュ通知）
		final TextView notificationMessage = (TextView) findViewById(R.id.notification_message);
		// With no message text, the method returns before setting the title, the labels or the
		// click listeners.
		if (si.msgTxt == null) {
			return;
		}
		notificationMessage.setText(si.msgTxt);
		// Longer texts shrink to 18sp: a 31-character message shrinks, and so does a title of 12
		// or more characters.
		if (si.msgTxt.length() > 30) {
			notificationMessage.setTextSize(18);
		}
		notificationMessage.setTextColor(Color.BLACK);

		// タイトル
		final TextView notificationTitle = (TextView) findViewById(R.id.notification_title);
		notificationTitle.setText(si.ttlTxt);
		if (si.ttlTxt.length() >= 12) {
			notificationTitle.setTextSize(18);
		}
		notificationTitle.setTextColor(Color.BLACK);

		// OKボタン
		final TextView notificationOk = (TextView) findViewById(R.id.notification_ok);
		if (si.charge.equals("error")) {
			notificationOk.setVisibility(View.GONE);
		} else if (si.charge.equals("charge")) {
			notificationOk.setText(R.string.pay); // 支払う
		}
		if (si.charge.equals("charge")) {
			notificationOk.setText(R.string.yes);
		} else {
			notificationOk.setText(R.string.pop_open); // 開く
		}
		notificationOk.setTextSize(24);
		notificationOk.setTextColor(Color.BLACK);
		notificationOk.setGravity(Gravity.CENTER);
		notificationOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				up(v);
			}
		});

		// キャンセルボタンの処理
		final TextView notificationCancel = (TextView) findViewById(R.id.notification_cancel);
		if (si.charge.equals("charge")) {
			notificationCancel.setText(R.string.login); // ログイン
		} else {
			notificationCancel.setText(R.string.pop_close); // 閉じる
		}
		notificationCancel.setTextSize(24);
		notificationCancel.setGravity(Gravity.CENTER);
		notificationCancel.setTextColor(Color.BLACK);
		notificationCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back(v);
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus clears activityIntent so startApp can launch again. Losing focus, for
		// example to another window, closes the dialog as cancelled.
		if (hasFocus) {
			activityIntent = null;
		} else {
			Intent Intent2 = new Intent();
			Intent2.putExtra("back", true);
			setResult(RESULT_CANCELED, Intent2);
			this.finish();
		}
	}

	public void startApp() {

		// A non-null activityIntent means a launch already happened in this focus period, so the
		// call does nothing.
		if (activityIntent != null) {
			return;
		}

		activityIntent = new Intent(this, ActivityCardDeck2.class);
		// インテントにカードの種類、URLなどをセット
		activityIntent.putExtra("cardtype", si.cardtype);
		activityIntent.putExtra("url", si.url);
		// REORDER_TO_FRONT brings an existing ActivityCardDeck2 instance forward instead of
		// stacking a new one.
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(activityIntent);

	}// startApp

	/*****
	 * プッシュ通知のアイコンを消す。
	 *****/
	private void hideNotificationIcon() {
		NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// Cancels by the id from the intent, 8989 when that extra was missing. Any exception
			// is swallowed, so closing the dialog still proceeds.
			nm.cancel(si.notifyid);
		} catch (Exception e) {
			;
		}
	}

	/*****
	 * 開く
	 ****/
	public void up(View view) {

		if (si.charge.equals("charge")) {
			Intent intent = new Intent(ref, ActivityBillingPop.class);
			intent.putExtra("from", "billpop");
			startActivity(intent);
			ActivityNotificationDialog.this.finish();
		} else {
			startApp();
			// プッシュ通知のアイコンを消す
			hideNotificationIcon();
			ActivityNotificationDialog.this.finish();
		}
	}// up

	/*****
	 * 閉じる
	 *****/
	public void back(View view) {

		Intent Intent2 = new Intent();
		Intent2.putExtra("back", true);

		// For charge values other than "charge" and "error", no result is set before finishing.
		if (si.charge.equals("charge")) {
			Intent loginIntent = new Intent(ref, ActivityLogin.class);
			loginIntent.putExtra("isLogin", true);
			startActivity(loginIntent);
			setResult(RESULT_CANCELED, Intent2);
		} else if (si.charge.equals("error")) {
			setResult(RESULT_CANCELED, Intent2);
		}

		ActivityNotificationDialog.this.finish();

	}// back

	//////////////////////////////////////////////////////////////////
	// クラス sendIntent
	//////////////////////////////////////////////////////////////////
	private class sendIntent {
		public String cardtype; // カードの種類

		public String url;

		public String msgTxt; // 本文

		public String ttlTxt; // タイトル
		public int notifyid; // プッシュ通知のID
		public String charge; // 課金かどうか

		public void setParameter(final Intent intent) {
			// プッシュ通知のID
			notifyid = intent.getIntExtra("notifyid", 8989);

			// セットするテキスト
			ttlTxt = intent.getStringExtra("title");

			// プッシュ通知の本文を持ってきておく。
			msgTxt = intent.getStringExtra("msg"); // プッシュ通知の本文

			// カードの種類
			cardtype = intent.getStringExtra("cardtype");

			// 料金ステータス
			charge = intent.getStringExtra("charge");

			// URL
			url = intent.getStringExtra("url");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Consuming nothing on key down leaves the back handling to onKeyUp.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent Intent2 = new Intent();
			Intent2.putExtra("back", true);
			setResult(RESULT_CANCELED, Intent2);
			this.finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);

	}

}// class
