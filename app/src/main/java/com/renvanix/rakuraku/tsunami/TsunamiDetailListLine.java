/*
 * One row of the tsunami detail list, with a title and an info text that init looks up and that
 * each bind rewrites.
 */
package com.renvanix.rakuraku.tsunami;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.view.ModTextViewForListView;

public class TsunamiDetailListLine extends FrameLayout {
	private ModTextViewForListView text_title;
	private TextView text_info;

	public TsunamiDetailListLine(Context context) {
		super(context);
	}

	public TsunamiDetailListLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 初期化
	 */
	public void init() {
		find();
	}
	
	/**
	 * View取得
	 */
	private void find() {
		text_title = (ModTextViewForListView) findViewById(R.id.text_title);
		text_info = (TextView) findViewById(R.id.text_info);
	}
	
	/**
	 * タイトルの設定
	 */
	public void setTitle(String title, int position) {
		if (text_title == null) {
			return;
		}
		// Reset to visible first because a recycled row may have been hidden for position 0.
		text_title.setVisibility(View.VISIBLE);
		if(title == null || title.equals("")){
			// A null or empty title hides the title at position 0 and shows "---" at any other
			// position.
			if (position == 0) {
				text_title.setVisibility(View.GONE);
			}else{
				title = "---";
			}
		}
		text_title.setText(title);
	}
	
	/**
	 * インフォの設定
	 */
	public void setInfo(String info) {
		if (text_info == null) {
			return;
		}
		if (info != null) {
			// Example: "A（B）" becomes "A (B)", and full-width spaces become ASCII spaces.
			info = info.replace("　", " ");	//全角文字の置き換え
			info = info.replace("（", " (");
			info = info.replace("）", ")"); 
		}
		text_info.setText(info);
	}
}
