/*
 * Shows a screen that either logs in or registers an account, chosen by the "isLogin" intent
 * extra, which setMode uses to relabel or hide views. Pressing the next button hides the keyboard,
 * checks that both fields are filled and posts the credentials, app version, OS version and device
 * details with HttpPostTask, while a loading overlay fades in and out. parseJson saves the
 * returned key, expiry and charge type through UtilProf when the status is "OK". Otherwise it
 * keeps the server's reason code, which picks the toast shown. On success the screen opens
 * ActivityCardDeck2 and finishes, and onResume also finishes with RESULT_OK when a stored key is
 * already valid.
 */
package com.renvanix.rakuraku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.http.HttpGetTask;
import com.renvanix.rakuraku.http.HttpPostTask;
import com.renvanix.rakuraku.http.HttpTaskBase;
import com.renvanix.rakuraku.loader.BlockingHttpLoader;
import com.renvanix.rakuraku.util.UtilDevice;
import com.renvanix.rakuraku.util.UtilJson;
import com.renvanix.rakuraku.util.UtilProf;
import com.renvanix.rakuraku.view.ModEditText;
import com.renvanix.rakuraku.view.ModToast;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends Activity {

	/**
	 * Endpoint for both login posts; createUrl returns it unchanged.
	 */
	private static final String BASE_URL_LOGIN			= "https://login.example/rkrk/api_login_v2.fcgi";	//!<	ログインAPIhttps対応済み

	/**
	 * The only request code onActivityResult acts on; results for any other code are ignored.
	 */
	private final int	FLAG_BILLING				= 3000;		// 課金画面からの戻り
	private static final boolean SHOW				= true;		//!<	ローディング表示
    private static final boolean HIDE				= false;	//!<	ローディング非表示
	
	private static final int VISI					= View.VISIBLE;		//!<	VISIBLE
	private static final int INVI					= View.INVISIBLE;	//!<	INVISIBLE
	private static final int GONE					= View.GONE;		//!<	GONE
	
	private TextView text_msg						= null;		//!<	ログインの補足メッセージ
	private TextView button_kiyaku					= null;		//!<	利用規約・ヘルプボタン
	private TextView button_next					= null;		//!<	ログインボタン
	private TextView button_forgot_pw				= null;		//!<	パスワードのお忘れ方はボタン
	private ModEditText edit_mail					= null;		//!<	メールアドレス入力欄
	private ModEditText edit_password				= null;		//!<	パスワード入力欄
	private FrameLayout loading_frame				= null;		//!<	ローディング表示画面
	private TextView text_msg2						= null;		//!<	登録済みのメールアドレスまたはID変更後のメールアドレスで
	private TextView button_auto						= null;		//!<	各SNS公開機能からご登録の場合はこちら
	
	/**
	 * Set when the reset-password screen is launched and cleared when this window regains focus,
	 * so further taps in between start no second screen.
	 */
	private Intent antiDoubleTapIntent				= null;
	
	private HttpGetTask httpGetTask					= null;
	private HttpPostTask httpPostTask				= null;

	/**
	 * Account key, loaded from UtilProf in onResume and onActivityResult and overwritten by a
	 * successful parse.
	 */
	private String		akey						= null;

	private int			valid_tm					= 0;
	/**
	 * Read after a failed parse to choose the error toast; parseJson sets it from the reply, or to
	 * "0" when the body is not valid JSON.
	 */
	private String		reason						= "0";
	private String		charge_type					= "";
	 
	private int colorOn;
	private int colorOff;
    private InputMethodManager imm					= null;
    /**
     * Lets the anonymous listeners below reach the activity, since this inside them means the
     * listener.
     */
    private ActivityLogin ref						= this;
	/**
	 * Only a false "isLogin" extra in onCreate changes it.
	 */
	private boolean	isLogin						= true;		//!<	true: ログインモード, false: 新規登録モード
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features once content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		Intent intent = getIntent();		
		// A missing extra counts as true, so the screen defaults to login mode.
		if(!intent.getBooleanExtra("isLogin", true)) {
			isLogin = false;
		}
		
		BlockingHttpLoader.count(this, "login", false);
				
		// find must run first, because setListener, setMode and setKeyboardListener all
		// dereference the view fields it fills and would throw on null.
		find();								//!<	findById
		setListener();						//!<	イベントリスナー
		getIntentParams();
		setMode();
        setKeyboardListener();
        
        edit_mail.setHintTextColor(Color.WHITE);
        edit_password.setHintTextColor(Color.WHITE);
	}
		
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, including the return from the reset-password screen; a non-empty
		// stored key that UtilProf reports as valid closes the screen with RESULT_OK.
		UtilProf prof = new UtilProf(ref);
        akey = prof.getAkey();
        if(akey != null && akey.length() > 0) {
            if(prof.isValidAccount()) {
            	setResult(RESULT_OK, new Intent());
                finishActivity();
            }
        }
	}
	
	/**
	 * @brief	新規登録モードか、ログインモードかの判定
	 */
	private void setMode() {
		
		// Register mode swaps in the account-creation texts and hides the forgot-password link;
		// login mode hides the terms button and both SNS views.
		if(!isLogin){	//	新規登録モード
			text_msg.setText(getString(R.string.msg_create_account));
			button_next.setText(getString(R.string.create_account_button));
			button_forgot_pw.setVisibility(GONE);
		}else{			//	ログインモード
			button_kiyaku.setVisibility(GONE);
			text_msg2.setVisibility(GONE);
			button_auto.setVisibility(GONE);
		}
	}
	
	/**
	 * @brief	findById
	 */
	private void find() {
		text_msg = (TextView) findViewById(R.id.text_msg);
		button_kiyaku = (TextView) findViewById(R.id.button_kiyaku);
		button_next = (TextView) findViewById(R.id.button_next);
		button_forgot_pw = (TextView) findViewById(R.id.button_forgot_pw);
		edit_mail = (ModEditText) findViewById(R.id.edit_mail);
		edit_password = (ModEditText) findViewById(R.id.edit_password);
		loading_frame = (FrameLayout)findViewById(R.id.loading_frame);
		// The overlay starts gone; loading makes it visible again before each fade.
		loading_frame.setVisibility(GONE);
		text_msg2 = (TextView) findViewById(R.id.text_msg2);
		button_auto = (TextView) findViewById(R.id.button_auto);
		
		// 各SNS公開機能からご登録の場合はこちら・・非表示・・
		text_msg2.setVisibility(View.GONE);
		button_auto.setVisibility(View.GONE);
	}
	
	private void getIntentParams() {
	}

    private void setKeyboardListener(){
        ModEditText m_edit_mail = edit_mail;
        ModEditText m_edit_password = edit_password;
        
        if(m_edit_mail != null){
            // Both fields react the same way to the close event and ignore the input type passed
            // in.
            m_edit_mail.setKeyboardListener(new ModEditText.KeyboardListener() {
    			
		    	@Override
		    	public void onClose(int inputType_num) {
		    		hideKeyboard();
		    	}
		    });
        }
        if(m_edit_password != null){
            m_edit_password.setKeyboardListener(new ModEditText.KeyboardListener() {
    			
		    	@Override
		    	public void onClose(int inputType_num) {
		    		hideKeyboard();
		    	}
		    });
    	}	
	}
    
    /**
     * @brief ローディング表示・非表示
     * @param	isShow	trueなら表示、falseなら非表示
     */
    private void loading(final boolean isShow){
    	if(loading_frame==null){ return; }
    	
    	// Showing fades from 0 to 1 over 300 ms and hiding fades from 1 to 0 over 200 ms; the
    	// frame is made visible in both cases so the fade-out can be seen, and becomes GONE only
    	// when that fade ends.
    	final float from = isShow? 0.0f:1.0f;
    	final float to = isShow? 1.0f:0.0f;
    	int duration = isShow? 300:200;
    	
    	loading_frame.setVisibility(View.VISIBLE);
		loading_frame.startAnimation(new ModAlphaAnim(from, to, 0, duration, new ModAnimListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				if(!isShow) {
					loading_frame.setVisibility(View.GONE);
				}
			}
		}));

    }
    
	/**
	 * @brief	入力パラメータチェック
	 */
	private int checkInputParams(){
		// Returns -9 when a field is missing, -1 for an empty mail, -2 for an empty password, else
		// 0; checks run in order, so with both fields empty only the mail toast appears, and a
		// single space passes.
		if((edit_mail == null) || (edit_password == null)) {
			return -9;
		}
		if(isEmpty(edit_mail.getText().toString())) {
			ModToast.center(this, "メールアドレスが入力されていません。");
			return -1;
		}
		if(isEmpty(edit_password.getText().toString())) {
			ModToast.center(this, "パスワードが入力されていません。");
			return -2;
		}
		return 0;
	}
		
	/**
	 * @brief ログインチェック
	 */
	private void checkLogin() {
		// Sends only login, password and gmail, shows no overlay and toasts on any failed parse
		// unless the reason is "920".
		HttpPostTask mHttpPostTask = new HttpPostTask(this, new HttpTaskBase.OnHttpTaskListener() {
		    public void onStarted() {
		    }
		    public void onFinished(HttpTaskBase.HttpTaskResult result, String body) {
		        if(result != HttpTaskBase.HttpTaskResult.RES_OK) {
		            return;
		        }
		        if(parseJson(body)) {
					Intent intent = new Intent(ref, ActivityCardDeck2.class);
					startActivity(intent);
					finishActivity();
		        } else {
		            if(!reason.equals("920")) {
		            	ModToast.center(ref, "既に存在するアカウントです。");
		            }
		        }
		    }
		});
		mHttpPostTask.setPostValue("login", edit_mail.getText().toString());
		mHttpPostTask.setPostValue("password", edit_password.getText().toString());
		UtilProf prof = new UtilProf(this);
		mHttpPostTask.setPostValue("gmail", prof.getAccountlist(ref));
		mHttpPostTask.execute(BASE_URL_LOGIN);
	}
	
	private String createUrl() {
		return BASE_URL_LOGIN;
	}

	/**
	 * Returns true only for a non-null body that parses as JSON with status exactly "OK".
	 */
	private boolean parseJson(String body) {
		if(body == null) {
			return false;
		}
		boolean result = false;
		try {
			JSONObject result_obj = new JSONObject(body);
			String status = UtilJson.getString(result_obj, "status");
			if(isOK(status)) {
				UtilProf prof =  new UtilProf(this);
				akey = UtilJson.getString(result_obj, "akey");
				// Stored as an int here and passed to UtilProf as its decimal string.
				valid_tm = UtilJson.getInt(result_obj, "valid_tm");
				charge_type	= UtilJson.getString(result_obj, "charge_type");
				prof.setValidStatus(akey, status, String.valueOf(valid_tm),charge_type);
				// ローカルにメールアドレス、パスワード保存
				prof.setMailAddress(edit_mail.getText().toString());
				prof.setPassword(edit_password.getText().toString());
				// After a manual login the auto password is blanked and the registration id is
				// sent.
				prof.setAutoPassword("");
				prof.sendRegId(null);
				result = true;
			} else {
				// On any status other than "OK" only the reason is kept; the profile is left
				// unchanged.
				reason = UtilJson.getString(result_obj, "reason");
			}
		} catch(JSONException e) {
			reason = "0";
		}
		return result;
	}
	
	private void cancelHttpGetTask() {
		if(httpGetTask != null) {
			httpGetTask.cancel(true);
		}
		// Nulled in both branches, so a second call does nothing.
		httpGetTask = null;
	}

	protected boolean isEmpty(String str) {
		// Null and "" count as empty; whitespace does not.
		return ((str == null) || (str.length() == 0));
	}
	protected boolean isOK(String status) {
		// Case-sensitive, so "ok" fails.
		return ((status != null) && status.equals("OK"));
	}
	
    public void hideKeyboard() {
    	if((imm != null) && (edit_mail != null)){
    		// Uses the mail field's window token, which is shared by every view in this activity,
    		// so the keyboard also closes when the password field has focus.
    		imm.hideSoftInputFromWindow(edit_mail.getWindowToken(), 0);
    	}
    }
	
	private void startActivity(Class<?> cls, String URL) {
	}
	
	private void startLogin() {
		// Any pending GET task is cancelled before a new login starts.
		cancelHttpGetTask();
		
		// パラメータチェック
		int ret = checkInputParams();
		if(ret != 0) { return; }
		
		String request_url = createUrl();
		if(request_url == null) { return; }
		
		HttpPostTask mHttpPostTask = new HttpPostTask(ref, new HttpTaskBase.OnHttpTaskListener() {
		    public void onStarted() {
		    	// ローディング表示開始
		        loading(SHOW);
		    }
		    public void onFinished(HttpTaskBase.HttpTaskResult result, String body) {
				// ローディング表示終了
				loading(HIDE);
				
		        // A failed request returns here without a toast.
		        if(result != HttpTaskBase.HttpTaskResult.RES_OK) {
		            return;
		        }		        
		        if(parseJson(body)) {
		            Intent intent = new Intent(ref, ActivityCardDeck2.class);
		            // Only this path marks the next screen with "isValid".
		            intent.putExtra("isValid", true);
		            startActivity(intent);
		            finishActivity();
		        } else {
		            // "901" depends on the mode, "920" and "921" share one message, and any other
		            // code, including "0" from bad JSON, gets the same text as "930".
		            if(reason.equals("901")) {
		            	if(isLogin){
		            		ModToast.center(ref, "パスワードが間違っています。");
		            	}else{
		            		ModToast.center(ref, "メールアドレスが既に登録されています。\nパスワードをお忘れの方はログイン画面よりリセットが可能です。");
		            	}
		            }else if(reason.equals("910")) {
		            	ModToast.center(ref, "メールアドレスが登録されていません。\n新規登録から登録をお願いします。");
		            } else if(reason.equals("920")) {
		            	ModToast.center(ref, "有効期限が切れています。");
		            } else if(reason.equals("921")) {
		            	ModToast.center(ref, "有効期限が切れています。");
		            } else if(reason.equals("930")) {
		            	ModToast.center(ref, "メールアドレスが間違っています。");
		            } else {
		            	ModToast.center(ref, "メールアドレスが間違っています。");
		            }
		        }
		    }
		});
		mHttpPostTask.setPostValue("login", edit_mail.getText().toString());
		mHttpPostTask.setPostValue("password", edit_password.getText().toString());
		UtilProf prof = new UtilProf(this);
		mHttpPostTask.setPostValue("gmail", prof.getAccountlist(ref));
		mHttpPostTask.setPostValue("carrier", "GOOG");

		mHttpPostTask.setPostValue("app_ver", prof.getVersionNumber("", ref));
		mHttpPostTask.setPostValue("os_ver", Build.VERSION.RELEASE);
		
		UtilDevice device = new UtilDevice(this);
		mHttpPostTask.setPostValue("device", device.getDeviceId());
		mHttpPostTask.setPostValue("network", device.getCarrier());

		// Kept so onDestroy can cancel the request if the screen closes first.
		httpPostTask = mHttpPostTask;
		mHttpPostTask.execute(request_url);
	}
	
	private void setListener() {
		
		//「利用規約・ヘルプ」ボタン
		button_kiyaku.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
			}
		});
		
		//「次へ」ボタン
		button_next.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				hideKeyboard();
				startLogin();
			}
		});
		
		//「パスワードをお忘れの方はこちら」ボタン
		button_forgot_pw.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				if(antiDoubleTapIntent!=null){
					return;
				}
				antiDoubleTapIntent = new Intent(ref, ActivityAccountSettingsResetPw.class);
				startActivity(antiDoubleTapIntent);
			}
		});
		
		// Navy at rest and light gray while pressed.
		colorOff = getResources().getColor(R.color.navy);
		colorOn = getResources().getColor(R.color.lightgray);
		
		button_forgot_pw.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
			    	case MotionEvent.ACTION_DOWN:
				    	button_forgot_pw.setTextColor(colorOn);
					    break;
			    	case MotionEvent.ACTION_UP:
			    	case MotionEvent.ACTION_CANCEL:
			    		button_forgot_pw.setTextColor(colorOff);
					    break;
				}
				// Returning false leaves the event unconsumed, so the click listener still fires.
				return false;
			}
		});
		
		// ローディング中は背面へのタップを受け止める
		loading_frame.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both tasks are cancelled so no callback touches views after destruction.
		cancelHttpGetTask();
		if(httpPostTask != null) {
			httpPostTask.cancel(true);
		}
		httpPostTask = null;
	}
	
	/**
	 * @brief	登録・ログインを完了し、この画面を閉じる
	 */
	private void finishActivity() {
        // Shared exit for onResume, the post listeners and the billing result.
        finish();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus after the reset-password screen closes re-enables its button.
		if(hasFocus != false){
			antiDoubleTapIntent=null;
		}
	}	

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch ( requestCode ){
	        case FLAG_BILLING:
        	if ( resultCode == ActivityLogin.RESULT_OK ){
                UtilProf prof = new UtilProf(ref);
                akey = prof.getAkey();
                // Integer.parseInt throws unless the stored expiry is a decimal integer string.
                valid_tm =  Integer.parseInt(prof.getValidTm());
                
                setResult(RESULT_OK, new Intent());
                finishActivity();
        	}
        }
	}

}
