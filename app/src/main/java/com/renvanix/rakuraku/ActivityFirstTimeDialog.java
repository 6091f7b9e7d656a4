/*
 * First-run prompt that offers two choices: registering through the billing screen, or logging in
 * with an ID and password. The back key cannot dismiss the dialog, but it cancels and closes
 * itself as soon as its window loses focus. onNewIntent rebinds both buttons exactly as onCreate
 * does.
 */
package com.renvanix.rakuraku;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.renvanix.rakuraku.http.HttpPostTask;

public class ActivityFirstTimeDialog extends Activity {
	
	private HttpPostTask httpPostTask = null;
	/**
	 * Self reference used as the Context for the Intents built inside the anonymous click
	 * listeners.
	 */
	ActivityFirstTimeDialog ref = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		//タイトルバーの非表示
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_first_time_dialog);
		showDialog(getIntent());
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		showDialog(intent);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpPostTask != null) {
			httpPostTask.cancel(true);
		}
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Losing focus, for example when another activity comes to the front, sets RESULT_CANCELED
		// and finishes the dialog.
		if(!hasFocus){
			setResult(RESULT_CANCELED);
			finish();
		}		
	}
	
	public void showDialog(Intent intent) {
		
		Button buy = (Button)findViewById(R.id.buy_ticket);
		buy.setText("\u767b\u9332\u3057\u3066\u4eca\u3059\u3050\u4f7f\u3046");
		buy.setTextColor(Color.WHITE);
		buy.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ref, ActivityBillingPop.class);
				intent.putExtra("from", "billft");
				
				startActivity(intent);
				// The dialog finishes right after launching billing, while the login button leaves
				// it open; the focus loss that follows closes it anyway.
				finish();
			}
		});
		
		// ID/PWログイン画面を開く
		Button login = (Button)findViewById(R.id.login);
		login.setText("ID/PW\u3067\u30ed\u30b0\u30a4\u30f3\u3059\u308b");
		login.setTextColor(Color.BLACK);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent login = new Intent(ref,ActivityLogin.class);
				login.putExtra("isLogin", true);
	        	startActivity(login);
			}
		});
	}
	
	public void startApp(){
		Intent start = new Intent(this, ActivityCardDeck2.class);
		startActivity(start);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key-down is not passed to super, so no back tracking starts, and onKeyUp consumes
		// the key-up; back therefore never reaches the default handling that would close the
		// dialog.
		if( KeyEvent.KEYCODE_BACK == keyCode ){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) { 
		if( KeyEvent.KEYCODE_BACK == keyCode ){
			return true;			
		}
		return super.onKeyUp(keyCode, event); 
	} 
}
