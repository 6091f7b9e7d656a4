/*
 * Shows a sample screen for trying out the IP button look: onCreate requests a title-less window,
 * inflates the layout, looks up the views, attaches listeners and then fills the title from the
 * launching intent. The sample button swaps its background and text colour on touch down and
 * restores them on release or cancel. The touch listener never consumes the event, so normal click
 * handling still runs. The back button closes the screen.
 */
package com.renvanix.rakuraku;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renvanix.rakuraku.common.IntentExtra;
import com.renvanix.rakuraku.view.ButtonBack;

/**
 * サンプル画面(IPボタン用)
 */
public class ActivitySample extends ActivityBase {

	//View
	private ButtonBack button_back;
	private TextView textview_title;
	private Button button_sample;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because window features cannot be
		// requested once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sample);
		find();
		setListener();
		// Runs after find() because it writes into textview_title and button_sample.
		getIntentParams();
	}

	/**
	 * Viewの取得処理
	 */
	private void find(){
		textview_title = (TextView) findViewById(R.id.textview_title);
		button_back = (ButtonBack) findViewById(R.id.button_back);

		button_sample = (Button) findViewById(R.id.button_sample);
	}

	/**
	 * リスナの登録
	 */
	private void setListener(){

		//サンプル画面を閉じる
		button_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		//button onClick
		button_sample.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//サンプル用なので、処理無し
			}
		});

		//button onTouch
		button_sample.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();

				// Down switches to the "on" drawable with white text; up and cancel both restore
				// the "off" state, so a finger that slides off the button does not leave it
				// highlighted.
				if( action == MotionEvent.ACTION_DOWN ) {
					//touchされたときの処理(backgroungとテキストカラーの変更)
					button_sample.setBackgroundResource(R.drawable.ip_button_singleline_on);
					button_sample.setTextColor(Color.WHITE);

				} else if( action == MotionEvent.ACTION_UP ||
						   action == MotionEvent.ACTION_CANCEL ) {
					//touch状態が解除されたときの処理（backgroungとテキストカラーの変更）
					button_sample.setBackgroundResource(R.drawable.ip_button_singleline_off);
					button_sample.setTextColor(getResourceColor(R.color.navy));
				}

				// イベントは消費しないのでfalse
				return false;
			}
		});
	}


	private void getIntentParams(){
		IntentExtra extra = new IntentExtra(this.getIntent());
		// With invalid extras the title and button keep whatever text the layout gives them.
		if(!extra.isValid()){
			return;
		}

		String title = extra.getString("title");
		textview_title.setText(title);
		// The same "title" extra labels both the screen title and the sample button.
		button_sample.setText(title);
	}


	@Override
	void doReload() {
	}


	@Override
	protected void finishActivity() {
		finish();
	}
}
