/*
 * Builds the settings screen: init() configures each menu button with its label, its position in a
 * group (TOP, MIDDLE, BOTTOM, SINGLE_LINE) and a click action, which usually starts another
 * activity. Every window-focus gain refreshes the account area through initUserId, and so does an
 * OK result from the ID-change screen. initUserId shows the expiry text, the user ID and the
 * password row, then reorders the account buttons by charge type. The manual and FAQ buttons open
 * an embedded ModWebView with a URL that makeUrl builds from profile data. Leaving the screen
 * uploads preference data when a help status is set.
 */
package com.renvanix.rakuraku;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanix.rakuraku.preference.PreferenceDataManager;
import com.renvanix.rakuraku.util.MarketUtil;
import com.renvanix.rakuraku.util.UtilDevice;
import com.renvanix.rakuraku.util.UtilProf;
import com.renvanix.rakuraku.view.ButtonBack;
import com.renvanix.rakuraku.view.CustomDialog;
import com.renvanix.rakuraku.view.IpButtonBase;
import com.renvanix.rakuraku.view.IpButtonSubMenu;
import com.renvanix.rakuraku.view.IpButtonToggle;
import com.renvanix.rakuraku.view.ModTextView;
import com.renvanix.rakuraku.view.ToggleSlider;
import com.renvanix.rakuraku.webview.ModWebView;

/**
 * 設定画面
 *
 */
public class ActivitySetting extends ActivityBase {
	private static final String TAG = "ActivitySetting";

	// request code
	private static final int REQUEST_RESET_PW = 2000;
	/**
	 * Request code for ActivityChangeId; onActivityResult matches it to refresh the account area.
	 */
	private final int CHANGE_ID = 10000;

	private PreferenceDataManager manager;

	// button
	private IpButtonSubMenu btn_changeid;// IDを変更する
	private IpButtonSubMenu btn_changeextend; // 有効期限を延長する
	private IpButtonSubMenu btn_changepassword; // パスワードを変更する
	private IpButtonSubMenu btn_addcard; // カードを追加する
	private IpButtonSubMenu btn_sortcard; // カードを並び替える
	private IpButtonSubMenu btn_deletecard; // カードを削除する

	private IpButtonSubMenu btn_helpsetting; // お手伝いしてもらうボタン
	private IpButtonToggle btn_receiveinfo; // お知らせを受け取るボタン
	private IpButtonSubMenu btn_howtouse; // 使い方ボタン
	private IpButtonSubMenu btn_question; // よくある質問ボタン

	private ButtonBack button_back; // 戻るボタン

	// view
	private View root; // base_layout
	private View loading_frame; // LOADING表示
	private ModWebView mod_webview; // 使い方とよくある質問ボタンが押されたときのwebview

	private TextView tv_expiration_date; // 使用期限の文字列が表示されるtextview
	private TextView tv_user_id; // ユーザーIDが表示されるtextview
	private ModTextView mtv_password; //現在設定されているパスワードを表示する

	private TextView tv_account_explain;// アカウント停止中に申し込んだアカウントの場合「以下はキャンセルしているアカウントです」という文字列が表示されるtextview
	private TextView usr_id;//アカウント停止中に申し込んだアカウントの場合「ユーザーID」という文字列が表示されるtextview
	private ModTextView password; //アカウント停止中に申し込んだアカウントの場合「パスワード」という文字列が表示されるtextview
	private View line01; //ユーザーIDのテキストと各テキストを隔てる線
	private View line02; //パスワードのテキストと各テキストを隔てる線

	private ImageView fusen_shadow; // アカウント停止中に申し込んだアカウントの場合表示される、付箋の影

	// val
	private boolean info_on = true;
	private TextView version_text; // バージョン
	private UtilProf utilProf;
	private UtilDevice utilDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		find();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * ウィンドウがフォーカスを得たタイミングでユーザID周りを更新します
	 *
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Losing focus does nothing. Each regain, for example on return from a dialog or child
		// screen, re-reads the profile so the expiry and ID text stay current.
		if (!hasFocus) {
			return;
		}
		initUserId();
	}

	/**
	 * 対象Viewを取得
	 */
	private void find() {

		btn_changeid = (IpButtonSubMenu) findViewById(R.id.change_id);// IDを変更するボタン
		btn_changeextend = (IpButtonSubMenu) findViewById(R.id.extend_id); // 有効期限を延長するボタン
		btn_changepassword = (IpButtonSubMenu) findViewById(R.id.change_password); // パスワードを変更する
		btn_addcard = (IpButtonSubMenu) findViewById(R.id.add_card_button); // カードを追加する
		btn_sortcard = (IpButtonSubMenu) findViewById(R.id.sort_card_button); // カードを並び替える
		btn_deletecard = (IpButtonSubMenu) findViewById(R.id.delete_card_button); // カードを削除する

		btn_helpsetting = (IpButtonSubMenu) findViewById(R.id.help_setting_button);// お手伝いしてもらうボタン
		btn_receiveinfo = (IpButtonToggle) findViewById(R.id.receive_info);// お知らせを受け取るボタン
		btn_howtouse = (IpButtonSubMenu) findViewById(R.id.how_to_button);// 使い方ボタン
		btn_question = (IpButtonSubMenu) findViewById(R.id.question_button);// よくある質問ボタン

		button_back = (ButtonBack) findViewById(R.id.button_back);// 戻るボタン

		root = findViewById(R.id.root); // ActivitySettingのベースlayout

		loading_frame = findViewById(R.id.loading_frame);// LOADING表示
		mod_webview = (ModWebView) findViewById(R.id.mod_webview);// 分割したWebView

		tv_expiration_date = (TextView) findViewById(R.id.expiration_date);// 「あと6日間有効です」のtextview
		tv_user_id = (TextView) findViewById(R.id.user_id_text);// ユーザーIDのtextview
		mtv_password = (ModTextView) findViewById(R.id.password_text);// パスワードのtextview

		tv_account_explain = (TextView) findViewById(R.id.account_explain);//アカウント停止中に申し込んだアカウントの場合「以下はキャンセルしているアカウントです」という文字列が表示されるtextview

		usr_id = (TextView) findViewById(R.id.usr_id); //アカウント停止中に申し込んだアカウントの場合「ユーザーID」という文字列が表示されるtextview
		password = (ModTextView) findViewById(R.id.password); //アカウント停止中に申し込んだアカウントの場合「パスワード」という文字列が表示されるtextview
		line01 = findViewById(R.id.line01); //ユーザーIDと各テキストを隔てる線
		line02 = findViewById(R.id.line02); //パスワードのテキストと各テキストを隔てる線

		fusen_shadow  = (ImageView) findViewById(R.id.fusen_shadow); // アカウント停止中に申し込んだアカウントの場合表示される、付箋の影

		version_text = (TextView) findViewById(R.id.version_text); // 設定画面の下に表示されているバージョン
	}

	/**
	 * 初期化処理
	 */
	private void init() {
		manager = PreferenceDataManager.getInstance();
		utilProf = new UtilProf(this);

		utilDevice = new UtilDevice(this);

		initButtonChangeId();//IDを変更するボタンの初期化
		initButtonExtend();//有効期限を延長するボタンの初期化
		initButtonChangePassword();//パスワードを変更するボタンの初期化

		initButtonAddCard();//カードを追加するボタンの初期化
		initButtonSortCard();//カードを並び替えるボタンの初期化
		initButtonDeleteCard();//カードを削除するボタンの初期化

		initButtonHelpSetting();// お手伝いしてもらうボタンの初期化
		initButtonReceiveInfo();// お知らせを受け取るボタンの初期化
		initButtonHowToUse();// 使い方ボタンの初期化
		initButtonQuestion();// よくある質問ボタンの初期化

		initVersionText();// versionテキストの初期化

		initUserId();// ユーザID周りの初期化

		setListener();// 戻るボタンのリスナセット

		// For isSmartPass accounts the whole ID/password frame, the cancelled-account note and its
		// shadow are hidden, in addition to the per-button hiding done earlier.
		if (utilProf.isSmartPass()) {
			// メニュー部分の非表示にする
			findViewById(R.id.frame_id_pw).setVisibility(View.GONE);
			findViewById(R.id.account_explain).setVisibility(View.GONE);
			findViewById(R.id.fusen_shadow).setVisibility(View.GONE);
		}

		mod_webview.init();
		if(manager.getHelpStatus().equals("2")){
		}
	}

	/**
	 * ID変更ボタンの初期化処理
	 */
	private void initButtonChangeId() {

		// SmartPassの場合ID変更ボタンは非表示
		if (utilProf.isSmartPass()) {
			btn_changeid.setVisibility(View.GONE);
			return;
		}
		// TOP places this button first in its grouped block; initUserId may later switch it to
		// SINGLE_LINE when it is the only visible account button.
		btn_changeid.init(IpButtonBase.IPB_TYPE.TOP, "IDを変更する", null);
		btn_changeid.showArrow(false);

		btn_changeid.setIpButtonClickListener(new IpButtonBase.IpButtonClickListener() {
			@Override
			public void onClicked() {

				String charge_type = utilProf.getChargeType();
				// Trial users get an informational dialog whose only button just closes it, and no
				// screen is opened.
				if (charge_type != null && charge_type.equals("trial")) {
					// お試し利用中は、ID変更することを許可しない。
					CustomDialog dialog = new CustomDialog(
							ActivitySetting.this);
					dialog.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					dialog.setTitle(R.string.title_oshirase);
					dialog.setMessage(getStr(R.string.msg_now_trial));
					dialog.show();
					return;
				}

				// ダブルタップを防ぐため、遷移中は遷移処理を行わない
				if (antiDoubleTapIntent != null) {
					return;
				}
				antiDoubleTapIntent = new Intent(ActivitySetting.this,
						ActivityChangeId.class);
				// Started for a result so an OK return can re-run initUserId through
				// onActivityResult.
				startActivityForResult(antiDoubleTapIntent, CHANGE_ID);
				return;
			}
		});
	}

	private void initButtonExtend() {

		// SmartPassの場合有効期間を延長するボタンは非表示
		if (utilProf.isSmartPass()) {
			btn_changeextend.setVisibility(View.GONE);
			return;
		}
		btn_changeextend.init(IpButtonBase.IPB_TYPE.BOTTOM, "有効期間を延長する", null);
		btn_changeextend.showArrow(false);

		btn_changeextend.setIpButtonClickListener(new IpButtonBase.IpButtonClickListener() {
			@Override
			public void onClicked() {
				// ダブルタップを防ぐため、遷移中は遷移処理を行わない
				if (antiDoubleTapIntent != null) {
					return;
				}
				antiDoubleTapIntent = new Intent(ActivitySetting.this,
						ActivityBillingPop.class);
				// The "from" extra tells ActivityBillingPop it was opened from settings.
				antiDoubleTapIntent.putExtra("from", "billsetting");
				startActivity(antiDoubleTapIntent);
				return;
			}
		});
	}

	private void initButtonChangePassword() {

		// SmartPassの場合パスワード変更ボタンは非表示
		if (utilProf.isSmartPass()) {
			btn_changepassword.setVisibility(View.GONE);
			return;
		}
		btn_changepassword.init(IpButtonBase.IPB_TYPE.MIDDLE, "パスワードを変更する", null);
		btn_changepassword.showArrow(false);

		btn_changepassword.setIpButtonClickListener(new IpButtonBase.IpButtonClickListener() {
			@Override
			public void onClicked() {

				// ダブルタップを防ぐため、遷移中は遷移処理を行わない
				if (antiDoubleTapIntent != null) {
					return;
				}
				antiDoubleTapIntent = new Intent(ActivitySetting.this,
						ActivityChangePassword.class);
				// An OK result for REQUEST_RESET_PW is passed to checkLogout in onActivityResult.
				startActivityForResult(antiDoubleTapIntent, REQUEST_RESET_PW);
				return;
			}
		});
	}

	/**
	 * カードを追加するボタンの初期化処理
	 */
	private void initButtonAddCard() {

		btn_addcard.init(IpButtonBase.IPB_TYPE.TOP, "カードを追加する", null);
		btn_addcard.showArrow(false);

		btn_addcard.setIpButtonClickListener(new IpButtonBase.IpButtonClickListener() {
			@Override
			public void onClicked() {
				// ダブルタップを防ぐため、遷移中は遷移処理を行わない
				if (antiDoubleTapIntent != null) {
					return;
				}
				antiDoubleTapIntent = new Intent(ActivitySetting.this,
						ActivityAddCard2.class);
				startActivity(antiDoubleTapIntent);
				return;
			}
		});
	}
	/**
	 * カードを並び替えるボタンの初期化処理
	 */
	private void initButtonSortCard() {

		btn_sortcard.init(IpButtonBase.IPB_TYPE.MIDDLE, "カードを並び替える", null);
		btn_sortcard.showArrow(false);

		btn_sortcard.setIpButtonClickListener(new IpButtonBase.IpButtonClickListener() {
			@Override
			public void onClicked() {
				// ダブルタップを防ぐため、遷移中は遷移処理を行わない
				if (antiDoubleTapIntent != null) {
					return;
				}
				antiDoubleTapIntent = new Intent(ActivitySetting.this,
						ActivityPreference.class);
				startActivity(antiDoubleTapIntent);
				return;
			}
		});
	}

	/**
	 * カードを削除するボタンの初期化処理
	 */
	private void initButtonDeleteCard() {

		btn_deletecard.init(IpButtonBase.IPB_TYPE.BOTTOM, "カードを削除する", null);
		btn_deletecard.showArrow(false);

		btn_deletecard.setIpButtonClickListener(new IpButtonBase.IpButtonClickListener() {
			@Override
			public void onClicked() {
				// ダブルタップを防ぐため、遷移中は遷移処理を行わない
				if (antiDoubleTapIntent != null) {
					return;
				}
				antiDoubleTapIntent = new Intent(ActivitySetting.this,
						ActivityRemoveCard.class);
				startActivity(antiDoubleTapIntent);
				return;
			}
		});
	}

	/**
	 * お手伝いしてもらうボタンの初期化処理
	 */
	private void initButtonHelpSetting() {
		btn_helpsetting.init(IpButtonBase.IPB_TYPE.SINGLE_LINE, "お手伝いしてもらう",  null);
		btn_helpsetting.showArrow(false);

		btn_helpsetting.setIpButtonClickListener(new IpButtonBase.IpButtonClickListener() {
			@Override
			public void onClicked() {
				// ダブルタップを防ぐため、遷移中は遷移処理を行わない
				if (antiDoubleTapIntent != null) {
					return;
				}
				antiDoubleTapIntent = new Intent(ActivitySetting.this,
						ActivityMailHelp.class);
				startActivity(antiDoubleTapIntent);
				return;
			}
		});
	}

	/**
	 * お知らせを受け取るボタンの初期化処理
	 */
	private void initButtonReceiveInfo() {

		// Reads the stored state once; after that the toggle is the source of truth.
		if (!utilProf.getNotificationState()) {
			info_on = false;
		}
		btn_receiveinfo.init(IpButtonBase.IPB_TYPE.SINGLE_LINE, "お知らせを受け取る", info_on,
				new ToggleSlider.OnChangedListener() {
					@Override
					public void onChanged(boolean checkState) {
						// Each toggle change is written to the profile immediately, not when the
						// screen closes.
						utilProf.setNotificationState(checkState);
					}
				});

	}

	/**
	 * WebView表示
	 *
	 * @param title
	 * @param resid
	 */
	private void openWebView(String title, int resid) {
		// The URL comes from a string resource plus query parameters. Passing root's current
		// height lets the web view size itself to the screen's layout.
		String url = makeUrl(getString(resid));
		if (url != null)
			mod_webview.openWebView(title, url, root.getHeight());
	}

	/**
	 * 使い方ボタンの初期化処理とリスナセット
	 */
	private void initButtonHowToUse() {
		btn_howtouse.init(IpButtonBase.IPB_TYPE.TOP, "使い方", null);
		btn_howtouse.showArrow(false);
		btn_howtouse.setIpButtonClickListener(new IpButtonBase.IpButtonClickListener() {
			@Override
			public void onClicked() {

				// MarketUtil.isAuMarket selects between two manual URL resources.
				openWebView("使い方", (MarketUtil.isAuMarket(ActivitySetting.this)) ? R.string.url_manual_au : R.string.url_manual);
			}
		});
	}

	/**
	 * よくある質問ボタンの初期化処理とリスナセット
	 */
	private void initButtonQuestion() {

		btn_question.init(IpButtonBase.IPB_TYPE.BOTTOM, "よくある質問", null);
		btn_question.showArrow(false);
		btn_question
				.setIpButtonClickListener(new IpButtonBase.IpButtonClickListener() {
					@Override
					public void onClicked() {
						// Same market-based choice as the manual button, between the two FAQ URL
						// resources.
						openWebView("よくある質問", (MarketUtil.isAuMarket(ActivitySetting.this)) ? R.string.url_faq_au : R.string.url_faq);
					}
				});
	}



	private String makeUrl(String url) {
		// The result is base + "/?akey=" + key, followed by login ID, expiry, app and OS versions,
		// carrier and device product. Uri.encode leaves "@" unescaped, so an ID like "a b@c" is
		// sent as "a%20b@c".
		url = String.format("%s/?akey=%s", url, utilProf.getAkey());
		url += "&loginid=" + Uri.encode(utilProf.getMailAddress(), "@");
		url += "&valid_tm=" + utilProf.getValidTm();
		url += "&app_ver=" + utilProf.getVersionNumber("", this);
		url += "&android_ver=" + Build.VERSION.RELEASE;
		url += "&network=" + utilDevice.getCarrier();
		url += "&device=" + Build.PRODUCT;

		if(utilProf.isSmartPass()){
			 // isSmartPass URLs also get the current millisecond time as tm, so each request URL
			 // is different.
			 url += "&tm=" + System.currentTimeMillis();
		}

		return url;
	}

	/**
	 * IDの初期化処理
	 */
	private void initUserId() {

		// Set true only when the login ID looks like a mail address; it later decides whether the
		// change-password button appears.
		boolean mail_flag = false;


		if(utilProf.isSmartPass()){
			tv_expiration_date.setText(getString(R.string.setting_au_smartpass));
			return;
		}

		String charge_type = utilProf.getChargeType();
		// 有効期限の表示
		try {

			// getValidTm is in seconds and is multiplied by 1000 to compare with
			// currentTimeMillis. Dividing by 86400000 (ms per day) truncates toward zero: 2.5 days
			// left gives 2, and a value just past expiry gives 0.
			long valid_tm = (long) ((Long.valueOf(utilProf.getValidTm()) * 1000) - System
					.currentTimeMillis());
			long valid_tm01 = valid_tm / 86400000L;

			if(utilProf.isSmartPass()){
				tv_expiration_date.setText(getString(R.string.setting_au_smartpass));
			}else if (TextUtils.equals("trial", charge_type)) {
				tv_expiration_date.setText(String.format(
						"あと%d日でお試し期限が切れます。", valid_tm01));
			} else if (TextUtils.equals("google-monthly", charge_type)) {
				tv_expiration_date.setText(String.format(
						"自動継続プランで課金中です。"));
			} else if (TextUtils.equals("apple-monthly", charge_type)) {
				tv_expiration_date.setText(String.format(
						"自動継続プランで課金中です。(AppStore支払い)"));
			} else {
				// Only the fallback charge types check for expiry; trial shows the day count even
				// when it is zero or negative.
				if (valid_tm <= 0) {
					tv_expiration_date.setText(String.format(
							"有効期限が切れています。"));
				} else {
					tv_expiration_date.setText(String.format(
							"あと%d日間有効です", valid_tm01));
				}
			}
		} catch (NumberFormatException e) {
			// A null or non-numeric expiry value throws NumberFormatException and shows the
			// default string instead.
			tv_expiration_date.setText(getString(R.string.default_string));
		}

		//ユーザID	表示
		tv_user_id.setText(utilProf.getMailAddress());

		String login_id = utilProf.getMailAddress();
		// Any ID containing "@" counts as a mail address. It hides the cancelled-account note and
		// shadow and enables the password flow; other non-isSmartPass IDs leave those views as
		// they are.
		if((login_id != null) && (login_id.matches(".*@.*"))){
			tv_account_explain.setVisibility(View.GONE);
			fusen_shadow.setVisibility(View.GONE);
			mail_flag = true;
			btn_changepassword.setVisibility(View.VISIBLE);

		}else if(utilProf.isSmartPass()){
			tv_account_explain.setVisibility(View.GONE);
			fusen_shadow.setVisibility(View.GONE);
			mail_flag = false;
			btn_changepassword.setVisibility(View.VISIBLE);

			//ユーザーIDの表示を非表示にします。
			usr_id.setVisibility(View.GONE);
			tv_user_id.setVisibility(View.GONE);
			line01.setVisibility(View.GONE);
		}else{
			mail_flag = false;
		}


		//仮ID時にパスワードを非表示
		if (TextUtils.equals(utilProf.getPassword(), utilProf.getAutoPassword())) {
			if (utilProf.getPassword().length()>0 || utilProf.getAutoPassword().length()>0){
				mtv_password.setText(utilProf.getPassword());
			} else{
				mtv_password.setVisibility(View.GONE);//仮ID時にパスワードを非表示
				password.setVisibility(View.GONE);
				line02.setVisibility(View.GONE);
			}
		} else{
			if(utilProf.isSmartPass()){
				mtv_password.setVisibility(View.GONE);
				password.setVisibility(View.GONE);
				line02.setVisibility(View.GONE);
			}else{
				mtv_password.setVisibility(View.GONE);//仮ID時にパスワードを非表示
				password.setVisibility(View.GONE);
				line02.setVisibility(View.GONE);
			}
		}


		//課金状態によって、各種ボタンのオーダーを修正します。
		if(TextUtils.equals("google-ticket", charge_type)){
			btn_changeid.setVisibility(View.VISIBLE);
			btn_changeextend.setVisibility(View.VISIBLE);
			if(mail_flag){
				btn_changepassword.setVisibility(View.VISIBLE);
				btn_changeid.resetButtonType(IpButtonBase.IPB_TYPE.TOP);
				btn_changepassword.resetButtonType(IpButtonBase.IPB_TYPE.MIDDLE);
				btn_changeextend.resetButtonType(IpButtonBase.IPB_TYPE.BOTTOM);

			}else{
				btn_changepassword.setVisibility(View.GONE);
				btn_changeid.resetButtonType(IpButtonBase.IPB_TYPE.TOP);
				btn_changeextend.resetButtonType(IpButtonBase.IPB_TYPE.BOTTOM);
			}
		}else if(TextUtils.equals("google-monthly", charge_type)){
			btn_changeid.setVisibility(View.VISIBLE);
			btn_changeextend.setVisibility(View.GONE);
			if(mail_flag){
				btn_changepassword.setVisibility(View.VISIBLE);
				btn_changeid.resetButtonType(IpButtonBase.IPB_TYPE.TOP);
				btn_changepassword.resetButtonType(IpButtonBase.IPB_TYPE.BOTTOM);
			}else{
				btn_changepassword.setVisibility(View.GONE);
				btn_changeid.resetButtonType(IpButtonBase.IPB_TYPE.SINGLE_LINE);
			}
		}else if(utilProf.isSmartPass()){
			btn_changeextend.setVisibility(View.GONE);
			btn_changeid.setVisibility(View.GONE);
			btn_changepassword.setVisibility(View.GONE);
			btn_changeid.resetButtonType(IpButtonBase.IPB_TYPE.SINGLE_LINE);
		}else if(TextUtils.equals("apple-ticket", charge_type) || TextUtils.equals("apple-monthly", charge_type) || TextUtils.equals("credit", charge_type)){
			btn_changeid.setVisibility(View.VISIBLE);
			btn_changeextend.setVisibility(View.GONE);
			if(mail_flag){
				btn_changepassword.setVisibility(View.VISIBLE);
				btn_changeid.resetButtonType(IpButtonBase.IPB_TYPE.TOP);
				btn_changepassword.resetButtonType(IpButtonBase.IPB_TYPE.BOTTOM);
			}else{
				btn_changepassword.setVisibility(View.GONE);
				btn_changeid.resetButtonType(IpButtonBase.IPB_TYPE.SINGLE_LINE);
			}
		}else{

			btn_changeid.setVisibility(View.VISIBLE);
			btn_changepassword.setVisibility(View.GONE);
			btn_changeextend.setVisibility(View.VISIBLE);
			btn_changeid.resetButtonType(IpButtonBase.IPB_TYPE.TOP);
			btn_changeextend.resetButtonType(IpButtonBase.IPB_TYPE.BOTTOM);
		}



	}

	/**
	 * versionテキストの初期化処理
	 */
	private void initVersionText() {
		// The version label is prefixed onto the version number read from the profile.
		version_text.setText(utilProf.getVersionNumber("バージョン　", this));
	}

	/**
	 * 設定情報送信処理
	 */
	private void sendSettingInfo() {
		// 設定情報をアップロードする
		manager.uploadPreferenceData(this, false, false);

		// Runs after the upload call, so the screen closes without waiting on any result the
		// upload produces.
		finishAnim();
	}

	/**
	 * 戻るボタンのリスナーセット
	 */
	private void setListener(){
		button_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	@Override
	void doReload() {
		// リロード不要
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// OKの場合
		if (resultCode == RESULT_OK) {
			// Non-OK results are ignored for both request codes.
			switch (requestCode) {
			// パスワード設定
			case REQUEST_RESET_PW:
				checkLogout(resultCode, data);
				break;
			case CHANGE_ID:
				initUserId();
				break;
			}
		}
	}

	@Override
	protected void finishActivity() {
		// Uploads settings only when the help status is non-null and non-empty; otherwise it just
		// closes with the finish animation.
		if (utilProf.getHelpStatus() != null && !utilProf.getHelpStatus().equals("")) {
			sendSettingInfo();
		} else {
			finishAnim();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back first steps through the web view's history, then closes a visible web view, and
			// only otherwise falls through to the default key handling. Returning false in the
			// first two cases keeps the activity open.
			if(mod_webview.canGoBack()){
				mod_webview.goBack();
				return false;
			}else if(mod_webview.getVisibility() == View.VISIBLE){
				mod_webview.closeWebView();
				return false;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
}
