/*
 * A RelativeLayout that hosts an in-app browser panel with a title bar, a back button and a close
 * button, shown and hidden with slide or fade animations. init() must run after the layout is
 * inflated: it looks up the child views by id, wires the buttons, configures the WebView and hides
 * the panel. openWebView sets the title, loads the URL through startLoad, which wipes cache and
 * history first, and animates the panel in; closeWebView slides it down, hides it, clears the
 * WebView and then runs the close handler. The rootPage flag is set on every clear and reset by
 * the next finished page, which drops older history so the back button only appears after
 * navigating inside the panel.
 */
package com.renvanix.rakuraku.webview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.anim.ModTranslateAnim;

/**
 * Webview共通Viewクラス
 *
 * 使い方告知：
 * 最初にActivityのsetContentViewの後で、init()を呼ぶこと
 * 閉じるボタン押下げ時の処理を追加すること→setOnCloseClickedLister
 * 閉じる時に、WebViewを閉じる→closeWebView
 * 開くときに、WebViewを開く→openWebView メソッドがオーバーロードあり（透過率変化とPanelから出てくる）
 * 戻らる時、可否を判断→canGoBack
 * 戻る場合→goBack
 * @property Context context （コンテキスト）
 * ■Web View
 * @property WebView webview（Webビュー）
 * @property boolean rootPage（最初のURL画面）
 * ■画面構成するViewクラス
 * @property View webview_topbar（Webのタイトルバー）
 * @property TextView webview_title（タイトルテキスト）
 * @property ImageView button_back（戻るボタン）
 * @property FrameLayout button_close（閉じるボタン）
 * ■処理系
 * @property Runnable mOnCloseClicked（閉じるボタン押下時に実行する処理）
 */
public class ModWebView extends RelativeLayout {
	private WebView webview;
	private boolean rootPage = false;
	private Context context;

	// Webview 共通トップバー
	private View webview_topbar;
	private TextView webview_title;
	/**
	 * Title text size from the layout, in pixels because getTextSize reports pixels, captured once
	 * in find() so a shrunk title can be restored later.
	 */
	private float webview_title_size;
	private ImageView button_back;
	private FrameLayout button_close;

	// ハンドラ
	private Runnable mOnCloseClicked = null;

	public ModWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public WebView getWebview() {
		return webview;
	}

	/**
	 * インイシャライズ
	 * initView側で本Viewを読み込んだ後、呼び出すこと。
	 * こちらで、関数を呼び出す。
	 */
	public void init() {
		// find() must come first because setListener and initWebView dereference the views it
		// looks up; initWebView also clears the WebView, leaving rootPage true.
		find();
        setListener();
		initWebView();
        setVisibility(View.GONE);
	}

	/**
	 * 画面のViewを取得
	 */
	private void find() {
		webview = (WebView) findViewById(R.id.webview);
		webview_topbar =  findViewById(R.id.webview_topbar);
		webview_topbar.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// 下のViewのイベント発生を止めるための処理。
			}
		});
		webview_title = (TextView) findViewById(R.id.webview_title);
		webview_title_size = webview_title.getTextSize();
		button_back = (ImageView) findViewById(R.id.button_left);
		button_close = (FrameLayout) findViewById(R.id.button_close);
	}
	/**
	 * リスナーの設置
	 */
    private void setListener() {
		// 戻るボタン押下
        button_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(webview.canGoBack()) {
					webview.goBack();
				}
			}
		});
		// 閉じるボタン押下
        button_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeWebView();
			}
		});
	}
	/**
	 * 閉じるボタン押下のハンドラを結び付ける
	 */
	public void setOnCloseClickedLister(Runnable r) {
		mOnCloseClicked = r;
	}
	/**
	 * 閉じるボタン押下時の処理アニメーション
	 * 下に閉じる→Viewを非表示にし、Webviewをクリアにした後、閉じるを通知する。
	 */
	public void closeWebView() {
		// An already hidden panel returns at once, so a second close neither animates nor runs the
		// close handler again.
		if (this.getVisibility()==View.GONE) {
			return;
		}
	 	// getHeight() is read when the close starts, so the slide distance is the panel's current
	 	// laid-out height.
	 	Animation anim = new ModTranslateAnim(0.0f, 0.0f, 0.0f, this.getHeight(), 0, 300, new ModAnimListener() {
			@Override
			public void onAnimationEnd(Animation Animation) {
				// Hide, then clear, then notify: the close handler always sees an emptied, hidden
				// panel.
				ModWebView.this.setVisibility(View.GONE);
				clearWebView();

            	if (mOnCloseClicked != null) {
            		mOnCloseClicked.run();
            	}
			}
		});
	 	this.startAnimation(anim);
	}
	/**
	 * WebViewを開く。　のオーバーロード。
	 * 機能：アニメーションをTranslate指定し、タイトルを変更しつつ、WebViewを表示する。
	 * @param title
	 * @param url
	 * @param startTransY
	 */
	public void openWebView(String title, String url, int startTransY) {
		webview_title.setText(title);
		startLoad(url);
		this.setVisibility(View.VISIBLE);
		// startTransY is the vertical offset the slide begins from; it ends at 0, the panel's
		// laid-out position.
		Animation anim = new ModTranslateAnim(0.0f, 0.0f, startTransY, 0.0f, 0, 300);
	 	this.startAnimation(anim);
	}
	/**
	 * WebViewを開く。　のオーバーロード。
	 * 機能：アニメーションをAlpha値指定し、タイトルを変更しつつ、WebViewを表示する。
	 * @param title
	 * @param url
	 */
	public void openWebView(String title, String url) {
		webview_title.setText(title);
		// 文字サイズ調整
		if (title.length()>8) {
			// Titles over 8 characters drop to 16dip. Shorter titles go back to the layout size.
			webview_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		} else {
			// COMPLEX_UNIT_PX matches the pixel value from getTextSize; dip here would scale it a
			// second time. Example: "Help" (4 characters) gets the layout size back, "Notice
			// board" (12) gets 16dip. The slide overload never touches the size, so a title shrunk
			// here stays at 16dip there.
			webview_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, webview_title_size);
		}
		startLoad(url);
		this.setVisibility(View.VISIBLE);
		Animation anim = new ModAlphaAnim(0.0f, 1.0f, 0, 500);
	 	this.startAnimation(anim);
	}
	/**
	 * WebView一般クリア処理
	 */
	private void clearWebView() {
		webview.stopLoading();
		// With rootPage true, canGoBack reports false and the next onPageFinished clears the
		// history left from before this load.
		rootPage = true;
		webview.clearCache(true);
		webview.clearView();
		webview.clearHistory();
		setBackAndForwardButtonEnabled();
	}
	/**
	 * WebViewの初期化。
	 */
	private void initWebView() {
		if (webview == null) return;
		clearWebView();
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.setWebChromeClient(new WebChromeClient());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setVerticalFadingEdgeEnabled(false);
		webview.setHorizontalFadingEdgeEnabled(false);
		webview.setBackgroundColor(Color.TRANSPARENT);

		// カスタムWeViewClientの作成と設定。
		ModWebViewClient client = new ModWebViewClient(context) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (rootPage) {
					webview.clearHistory();
					rootPage = false;
				}
				setBackAndForwardButtonEnabled();
			}
		};
		// ★AndroidにおけるHTMLのtextareaでフォーカスが効かない問題への対策
		webview.requestFocus(View.FOCUS_DOWN);
		// Returning false leaves the touch to the WebView for scrolling and clicks; the listener
		// only makes sure the view holds focus on press and release.
		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		// カスタムWeViewClientのセット
		webview.setWebViewClient(client);
		setBackAndForwardButtonEnabled();
	}

	/**
	 * WebView内の戻るボタンの表示/非表示を設定する
	 */
	public void setBackAndForwardButtonEnabled() {
		// Before find() has run there is no button to update.
		if(button_back == null) return;
		if(!webview.canGoBack()) {
			button_back.setVisibility(View.GONE);
		} else {
			button_back.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * WebView内を戻ることが可能か否か
	 * @return
	 */
	public boolean canGoBack() {
		// While the first page after a clear is still loading, back is reported unavailable even
		// if the WebView still holds history.
		if (rootPage) return false;
		if (webview==null) return false;
		return webview.canGoBack();
	}
	/**
	 * WebView内を戻る
	 */
	public void goBack() {
		if (webview==null) return;
		webview.goBack();
	}
	/**
	 * WebView内画面にURL読み出し
	 * @param url
	 */
	public void startLoad(String url) {
		if (webview == null) return;
		// Loading also shows the panel, so calling startLoad directly makes it visible without an
		// animation.
		this.setVisibility(View.VISIBLE);
		clearWebView();
		webview.loadUrl(url);
	}
}
