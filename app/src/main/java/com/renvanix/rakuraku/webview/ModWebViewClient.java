package com.renvanix.rakuraku.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.renvanix.rakuraku.R;

import java.util.HashMap;

public class ModWebViewClient extends WebViewClient {
	private static final String KUNREN = "kunren";

	private static final String SEPARATOR = "#";

	private OnJumpListener onJumpListener;
	private Handler handler = null;

    // HTMLで使われているスキームと遷移先の対応
	private static final HashMap<String, JUMPTO> jumpMap = new HashMap<String, JUMPTO>() {
		private static final long serialVersionUID = 1L;
		{
			put("l10s://Last10sec", JUMPTO.L10S);
			put("l10s://Quake", JUMPTO.QUAKE);
			put("l10s://Tsunami", JUMPTO.TSUNAMI);
			put("l10s://Kunren", JUMPTO.KUNREN);
			put("l10s://Column", JUMPTO.COLUMN);
			put("l10s://Profile", JUMPTO.PROFILE);
			put("l10s://About", JUMPTO.ABOUT);
		}
	};

	public interface OnJumpListener {
		void onJump(JUMPTO to);
	}

	public enum JUMPTO {
		L10S,
		QUAKE,
		TSUNAMI,
		KUNREN,
		COLUMN,
		PROFILE,
		ABOUT,
		PROFILE_KUNREN,
	}

	//////////////////
	private ProgressBar loading;

	public ModWebViewClient(Context context) {
		// The context must be an Activity whose layout contains R.id.loading; the no-argument
		// Handler binds to the constructing thread's Looper.
		loading = (ProgressBar)((Activity)context).findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
		handler = new Handler();
	}

    /**
     * WEBページ処理の変更等が必要なら、継承して、メソッドのオーバーライドで実装すること
     */

	public void setOnJumpListener(OnJumpListener l) {
		onJumpListener = l;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		loading.setVisibility(View.VISIBLE);
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		loading.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		loading.setVisibility(View.GONE);
	}

	@Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		final JUMPTO to = checkMenu(url);
		if (to != null) {
			JUMPTO t = to;
			if (to == JUMPTO.PROFILE) {
				t = checkProfileKunren(url);
			}
			// jump returns false when no listener is set, which lets the WebView load the URL
			// itself.
			return jump(t);
		}

        return super.shouldOverrideUrlLoading(view, url);
    }

	// 指定した遷移先に遷移
	private boolean jump(final JUMPTO to) {
		if (onJumpListener == null) {
			return false;
		}

		final JUMPTO jumpTo = to;

		// Posting runs the listener after shouldOverrideUrlLoading has returned instead of inside
		// the WebView callback.
		handler.post(new Runnable() {

			@Override
			public void run() {
				onJumpListener.onJump(jumpTo);
			}
		});
		return true;
	}

	private JUMPTO checkMenu(String url) {

		if (url == null || url.equals("")) {
			return null;
		}

		for (String key : jumpMap.keySet()) {
			if (url.startsWith(key)) {
				return jumpMap.get(key);
			}
		}

		return null;
	}

	private JUMPTO checkProfileKunren(String url) {
		if (-1 == url.indexOf(SEPARATOR)) {
			return JUMPTO.PROFILE;
		}

		String[] array = url.split(SEPARATOR);

		if (array != null && array.length >= 2) {
			if (array[1].equals(KUNREN)) {
				return JUMPTO.PROFILE_KUNREN;
			} else {
				return JUMPTO.PROFILE;
			}
		} else {
			return JUMPTO.PROFILE;
		}
	}

}
