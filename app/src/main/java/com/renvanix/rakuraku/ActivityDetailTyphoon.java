/*
 * Shows the forecast details for one typhoon. The typhoon number comes from the intent, and the
 * code looks that number up in the list held by the shared TyphoonDataLoader. It then inflates one
 * TyphoonDetailView for each non-null detail entry into the content area. onCreate reads the
 * intent and finds the views before showDetailList runs, because the lookup needs both the number
 * and the views. The back button and a flick both close the screen through finishActivity.
 */
package com.renvanix.rakuraku;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.renvanix.rakuraku.common.IntentExtra;
import com.renvanix.rakuraku.flick.FlickableScrollView;
import com.renvanix.rakuraku.flick.OnFlickListener;
import com.renvanix.rakuraku.loader.TyphoonDataLoader;
import com.renvanix.rakuraku.loader.data.TyphoonData;
import com.renvanix.rakuraku.loader.data.TyphoonDetailData;
import com.renvanix.rakuraku.view.ButtonBack;
import com.renvanix.rakuraku.view.ModTextView;
import com.renvanix.rakuraku.view.TyphoonDetailView;

import java.util.List;

/**
 * 台風詳細画面 
 */
public class ActivityDetailTyphoon extends ActivityBase implements OnFlickListener {

	private TyphoonDataLoader typhoonDataLoader = TyphoonDataLoader.getInstance();
	/**
	 * Stays -1 when the intent is invalid or has no typhoon_number, so the lookup then matches
	 * only an entry whose number is -1.
	 */
	private int currentTyphoonNumber = -1;
	
	// Layouts 
	private FlickableScrollView flickable_scrollview;
	private ModTextView text_title;
	private LinearLayout content_area;
	private ButtonBack button_back;

	/**
	 * Activity 生成
	 * @param savedInstanceState Bundle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_detail_typhoon);
		super.setCheckTimeout(true);
		
		// インテントで渡された値を取得 
		getIntentParams();
		
		// View 取得 
		findView();
		
		// イベント設定 
		setListener();
		
		// 詳細情報を出力 
		showDetailList();
		
		// 戻るボタンの余白を除去 
		button_back.removeMargin();
	}
	
	/**
	 * 詳細情報を出力 
	 */
	private void showDetailList() {
		List<TyphoonData> typhoonDataList = typhoonDataLoader.getTyphoonDataList();
		// A null list leaves the screen as the layout defines it, with no title text and no rows.
		if (typhoonDataList == null) return;

		List<TyphoonDetailData> detailDataList = null;
		String typhoonName = "";
		for (int i = 0; i < typhoonDataList.size(); i++) {
			TyphoonData data = typhoonDataList.get(i);
			if (data != null) {
				// The first entry with a matching number wins, and any later entry with the same
				// number is ignored.
				if (currentTyphoonNumber == data.getNumber()) {
					detailDataList = data.getDetailInfoList();
					typhoonName = data.getName();
					break;
				}
			}
		}

		// With no match, the title is not set and no rows are added.
		if (detailDataList == null) return;

		// For example, typhoon 5 with name N gives the title "台風5号情報（N）".
		text_title.setText(String.format("台風%d号情報（%s）", currentTyphoonNumber, typhoonName));
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < detailDataList.size(); i++) {
			TyphoonDetailData data = detailDataList.get(i);
			if (data != null) {
				// The view is inflated with no parent, then initialised, filled and coloured
				// before it is added. Null detail entries produce no row.
				TyphoonDetailView detailView = (TyphoonDetailView)inflater.inflate(R.layout.typhoon_detail_view, null);
				detailView.init();
				detailView.setValue(data);
				detailView.forceSetColor();
				content_area.addView(detailView);
			}
		}
	}
	
	/**
	 * インテントで渡された値を取得 
	 */
	private void getIntentParams() {
		// インテントで渡された値を取得 
		IntentExtra intentExtra = new IntentExtra(getIntent());
		if (!intentExtra.isValid()) return;
		currentTyphoonNumber = intentExtra.getInt("typhoon_number", -1);
	}

	/**
	 * ViewをActivityからId指定で検索し、取得する 
	 */
	private void findView() {
		flickable_scrollview = (FlickableScrollView)findViewById(R.id.flickable_scrollview);
		text_title = (ModTextView)findViewById(R.id.text_title);
		content_area = (LinearLayout)findViewById(R.id.content_area);
		button_back = (ButtonBack)findViewById(R.id.button_back);
	}

	/**
	 * 各Viewのリスナをセットする 
	 */
	private void setListener() {
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		
		// フリックで画面を閉じる 
		flickable_scrollview.startFlickDetection(this);
	}
	
	/**
	 * Activity 終了アニメーション 
	 */
	@Override
	protected void finishActivity() {
		finishAnim();
	}
	
	/**
	 * フリック処理 
	 */
	@Override
	public void onFlick() {
		finishActivity();
	}
	
	/**
	 * Reload does nothing on this screen.
	 */
	@Override
	void doReload() {
	}

}
