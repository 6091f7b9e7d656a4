/*
 * Runs a three-frame slide test: only frame01 starts visible, a tap on frame01 slides it left out
 * while frame02 slides in from the right, a tap on frame02 does the same to bring in frame03, and
 * a tap on frame03 finishes the activity. The slide distance is the root width captured when the
 * window gains focus.
 */
package com.renvanix.rakuraku;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;

import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.anim.ModTranslateAnim;

/**
 * 画面遷移アニメーションテスト用クラス
 */
public class ActivityViewControl extends Activity {

	private View frame01, frame02, frame03;
	private int width;
	private final int DURATION = 200;
	
    @Override
    protected void onCreate(Bundle bundle) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);

        setContentView(R.layout.activity_view_control);
        
        frame01 = findViewById(R.id.frame01);
        frame02 = findViewById(R.id.frame02);
        frame03 = findViewById(R.id.frame03);
        
        // 初期状態
        frame02.setVisibility(View.GONE);
        frame03.setVisibility(View.GONE);
        
        frame01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeto(1);
			}
		});
        
        frame02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeto(2);
			}
		});

        frame03.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                finish();
			}
		});
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// width stays 0 until the window gains focus, so an earlier tap would animate over a
    	// distance of zero.
    	if (hasFocus) width = findViewById(R.id.root).getWidth();
    }
    
    private void changeto(int index) {
    	if (index == 1) {
          // 1を隠す、2を表示する
          startAnimOut(frame01);
          startAnimIn(frame02);
    	} else if (index == 2) {
          // 2を隠す、3を表示する
          startAnimOut(frame02);
          startAnimIn(frame03);
       }
    }
    
    private void startAnimOut(final View view) {
    	// The view slides from 0 to -width and is set GONE at the end, so the hidden frame stops
    	// taking taps.
    	ModTranslateAnim anim = new ModTranslateAnim(0.0f, -width, 0.0f, 0.0f, 0, DURATION, new ModAnimListener() {
			
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
    	view.startAnimation(anim);
    }

    private void startAnimIn(View view) {
    	// The view is made visible first so it is drawn while sliding from width to 0.
    	view.setVisibility(View.VISIBLE);
    	view.startAnimation(new ModTranslateAnim(width, 0.0f, 0.0f, 0.0f, 0, DURATION));
    }

}
