/*
 * Displays a web page in the app's ModWebView, with its title and URL taken from the Intent.
 * Before loading, DOM storage is enabled, a JsObj is exposed to page scripts as "wni", and two
 * query flags are appended to the URL. The close button and the back key both end in finishAnim.
 */
package com.renvanix.rakuraku;

import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renvanix.rakuraku.common.IntentExtra;
import com.renvanix.rakuraku.webview.ModWebView;

public class ActivityInfo extends ActivityBase {
	private String infoTitle = null;
	private String infoUrl = null;

	private ModWebView mod_webview;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// タイトルバーを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		IntentExtra param = new IntentExtra(getIntent());
		if (param.isValid()) {
			infoTitle = param.getString("title");
			infoUrl = param.getString("url");
		}

		mod_webview = (ModWebView) findViewById(R.id.mod_webview);
		mod_webview.setOnCloseClickedLister(new Runnable() {
			@Override
			public void run() {
				finishActivity();
			}
		});
		mod_webview.init();

		// DOMストレージを有効にし、JavaScriptインターフェースを登録する
		WebView webView = mod_webview.getWebview();
		// When no WebView is available, the settings and script interface are skipped but the page
		// is still opened.
		if (webView != null) {
			WebSettings webSettings = webView.getSettings();
			webSettings.setDomStorageEnabled(true);
			webView.addJavascriptInterface(new JsObj(this), "wni");
		}

		Uri uri = Uri.parse(infoUrl);
		// Existing query parameters are kept: a URL whose query is a=b ends up with
		// a=b&nobar=1&rkrk=1.
		Uri.Builder builder = uri.buildUpon()
				.appendQueryParameter("nobar", "1")
				.appendQueryParameter("rkrk",  "1");
		infoUrl = builder.toString();

		mod_webview.openWebView(infoTitle, infoUrl);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// After the base back handling, the web view is closed before the screen finishes.
		mod_webview.closeWebView();
		finishActivity();
	}

	/*
	 * (非 Javadoc)
	 * @see com.renvanix.rakuraku.ActivityBase#doReload()
	 */
	@Override
	void doReload() {
	}

	@Override
	protected void finishActivity() {
		finishAnim();
	}
}
