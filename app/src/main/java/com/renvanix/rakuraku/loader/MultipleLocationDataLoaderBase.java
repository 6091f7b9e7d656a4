package com.renvanix.rakuraku.loader;

import android.content.Context;
import android.os.Handler;

import com.renvanix.rakuraku.view.CardBaseView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 複数ポイントのjsonを取得する処理<br>
 */
public abstract class MultipleLocationDataLoaderBase {

	protected String url;

	protected Context context;

	/**
	 * Created with the instance, so callbacks run on the looper of the thread that constructed it.
	 */
	private Handler handler = new Handler ();

	/**
	 * One listener per key; adding another under the same key replaces it.
	 */
	private ConcurrentHashMap<String,OnMulDataLoaderListener> listenerHash = new ConcurrentHashMap<String, MultipleLocationDataLoaderBase.OnMulDataLoaderListener> ();

	private boolean isError = false;

	private CardBaseView.CardType cardType = CardBaseView.CardType.UNKNOWN;

	public boolean isError () {
		return isError;
	}

	public void setError (boolean error) {
		this.isError = error;
	}

	/**
	 * 最初からデータを取得しなおします.<br>
	 * 
	 * @param context コンテキスト
	 */
	public void restart (Context context) {
		// Order matters: the URL goes back to its base before data is cleared, and the error flag
		// is cleared last so nothing set during initialize survives.
		this.context = context;
		resetJsonUrl ();
		clearData ();
		initialize ();
		isError = false;
	}
	
	protected abstract void initialize ();

	protected abstract void resetJsonUrl ();

	protected abstract void clearData ();

	/**
	 * 
	 * @param key 山頂のデータはawsids
	 * @param listener
	 */
	public void addListener (String key, OnMulDataLoaderListener listener) {
		if (key == null || listener == null) {
			return;
		}
		listenerHash.put (key, listener);
		// Data parsed before registration is reported right away as a success.
		if (containsKey (key)) {
			callbackFinished (key, true);
		}
	}

	public void clearListener () {
		if (listenerHash == null || listenerHash.size () <= 0) {
			return;
		}
		Iterator<String> iterator = listenerHash.keySet ().iterator ();
		while (iterator.hasNext ()) {
			String key = iterator.next ();
			listenerHash.remove (key);
		}
		listenerHash.clear ();
	}

	protected abstract boolean containsKey (String key);

	/**
	 * URL生成時に使用する緯度と経度の情報を追加します.
	 * 
	 * @param lat 緯度
	 * @param lon 経度
	 */
	public void addPoint (double lat, double lon) {
		addPoint (String.valueOf (lat), String.valueOf (lon));
	}

	/**
	 * URL生成時に使用する緯度と経度の情報を追加します.<br>
	 * 
	 * @param lat 緯度
	 * @param lon 経度
	 */
	public void addPoint (String lat, String lon) {
		// A null URL means the previous one was taken by getJsonUrl, so start again from the base.
		if (url == null) {
			resetJsonUrl ();
		}
		url += getSeparator () + createKey (lat, lon);
	}

	/**
	 * 山頂データ追加用メソッド
	 * @param key 追加対象のデータ (ex. AWS_18_2770_012)
	 */
	public void addPoint (String key) {
		if (url == null) {
			resetJsonUrl ();
		}
		url += getSeparator () + createKey (key);
	}

	/**
	 * URL生成時に使用する区切り文字を取得します.<br>
	 * 
	 * @return "?" または ","
	 */
	protected String getSeparator () {
		if (url == null) {
			return "";
		}
		// The first point opens the query and later ones are joined by commas, e.g. base +
		// "?ll=35/135" + ",36/140".
		String separator = "?ll=";
		// setCardType must be called before points are added for the mountain query to be chosen.
		if (cardType.isMountain ()) {
			separator = "?add_risk=2&mnt_id=";
		}
		return url.indexOf ("?") != -1 ? "," : separator;
	}

	/**
	 * URL生成時に使用する地点情報を追加します.<br>
	 * <br> ※1度の通信で複数地点を扱う場合のみ使用します(海上予報のみ).
	 * 
	 * @param lat 緯度
	 * @param lon 経度
	 */
	public void addAreaname (String lat, String lon) {
		if (url == null) {
			resetJsonUrl ();
		}
		// The lat/lon key is URL-encoded, so its "/" is sent as "%2F".
		url += getSeparatorAreaname () + urlEncode (createKey (lat, lon));
	}

	/**
	 * URL生成時に使用する区切り文字を取得します.<br>
	 * 
	 * @return "?" または ","
	 */
	protected String getSeparatorAreaname () {
		if (url == null) {
			return "";
		}
		return url.indexOf ("?") != -1 ? "," : "?areaname=";
	}

	/**
	 * 仕様している緯度と経度の文字列を生成します.<br>
	 * 
	 * @param lat 緯度
	 * @param lon 経度
	 * @return lat＋"/"＋lonの文字列
	 */
	public String createKey (double lat, double lon) {
		return createKey (String.valueOf (lat), String.valueOf (lon));
	}

	/**
	 * URL生成で使用する緯度と経度の文字列を作成する
	 * 
	 * @param lat 緯度
	 * @param lon 経度
	 * @return
	 */
	public String createKey (String lat, String lon) {
		return lat + "/" + lon;
	}

	/**
	 * 山頂URL生成で使用するError用の文字列を生成する.<br>
	 * 
	 * @param key 追加対象のデータ (ex. AWS_18_2770_012)
	 * @return
	 */
	public String createKey (String key) {
		return key;
	}

	/**
	 * 引数の文字列をURLエンコードして返却します.<br>
	 * 
	 * @param original 取得対象の文字列
	 * @return エンコードされた文字列
	 */
	protected String urlEncode (String original) {
		try {
			return URLEncoder.encode (original, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return null;
	}

	/**
	 * 引数の文字列をURLデコードして返却します.<br>
	 * 
	 * @param encoded デコード対象の文字列
	 * @return デコードした文字列
	 */
	protected String urlDecode (String encoded) {
		try {
			return URLDecoder.decode (encoded, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return null;
	}

	/**
	 * リクエストパラメータから指定した値を取得します.<br>
	 * <br> ex) ?ll=35.3/139.4,35/139,34.5/139.1 の場合
	 * <br>　　 index=0の場合： 35.3/139.4
	 * <br>　　 index=1の場合： 35/139
	 * <br>　　 index=2の場合： 34.5/139.1
	 * 
	 * @param removeUrl 解析対象のURL
	 * @param index 取得対象のパラメータ番号
	 * @return 取得した文字列
	 */
	protected String createKey (String removeUrl, int index) {
		String key = null;
		try {
			if (removeUrl == null || removeUrl.equals ("")) {
				return key;
			}
			// Exactly one "=" is required. A mountain query holds two, so this returns null for
			// it. An index past the last point also gives null.
			String[] array = removeUrl.split ("=");
			if (array.length != 2) {
				return key;
			}
			// 緯度経度の数だけデータを作成する
			String[] llArray = array[1].split (",");
			if (llArray.length <= index) {
				return key;
			}
			key = llArray[index];
		} catch (Exception e) {
		}
		return key;
	}

	/**
	 * 解析が終了した旨を通知します.
	 * 
	 * @param key 実行中のキーの文字列 (ex. "35/135")
	 * @param result 成功の場合はtrue
	 */
	protected void callbackFinished (final String key, final boolean result) {
		// The error flag follows the latest result even when no listener is registered for the
		// key.
		isError = !result;
		if (listenerHash == null || !listenerHash.containsKey (key)) {
			return;
		}
		// The listener is notified on the handler's thread, not on the caller's.
		handler.post (new Runnable () {
			@Override
			public void run () {
				OnMulDataLoaderListener listener = listenerHash.get (key);
				if (listener != null) {
					listener.onFinished (result);
				}
			}
		});
	}

	/**
	 * JSONのURLを取得します.<br>
	 * 
	 * @return
	 */
	public String getJsonUrl () {
		// Hands over the built URL and resets it, so the next addPoint starts a new query from the
		// base URL.
		String task = url;
		url = null;
		return task;
	}

	/**
	 * JSONの解析を行う<br>
	 * 
	 * @param obsJson JSONのデータ
	 * @param isMountain 山頂データかどうか
	 */
	public abstract void parseJson (String obsJson, boolean isMountain, String key);

	public abstract boolean parseIsValid ();

	public void setCardType (CardBaseView.CardType cardType) {
		this.cardType = cardType;
	}
	
	/**
	 * 解析完了を通知するlistenerです
	 */
	public interface OnMulDataLoaderListener {

		/**
		 * 取得が開始された際に通知します.<br>
		 */
		public void onStarted ();

		/**
		 * 取得が終了した際に通知します.<br>
		 * 
		 * @param result true ： 取得成功
		 */
		public void onFinished (boolean result);
	}

}
