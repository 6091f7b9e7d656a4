/*
 * Singleton that downloads a table mapping camera ids to host ids and keeps it in a concurrent
 * map. It uses that table to build each camera's API URL, and it reads a camera's JSON reply down
 * to its newest image. loadHostList has to finish, with parseHostList filling the map, before
 * getLivecamJson or getHostData can return anything other than null. The isLoadingHost and
 * isLoadHostError flags report the state of the last host-list request to callers.
 */
package com.renvanix.rakuraku.loader;

import android.content.Context;

import com.renvanix.rakuraku.http.HttpGetTask;
import com.renvanix.rakuraku.http.HttpTaskBase;
import com.renvanix.rakuraku.loader.data.IntervalImageInfo;
import com.renvanix.rakuraku.loader.data.LivecamHostData;
import com.renvanix.rakuraku.util.UtilJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivecamDataLoader2 extends MultipleAreaDataLoaderBase {
	private static final String BASE_URL = "http://livecam.renvanix.jp/%s/livecam/api.cgi?camid=%s";
	private static final String BASE_URL_HOST = "http://renvanix.jp/rkrk/livecam/api_camid2host.json";

	/**
	 * Maps each camid to its host id and image alignment; parseHostList clears it and rebuilds it
	 * from each downloaded table.
	 */
	private ConcurrentHashMap<String, LivecamHostData> livecamHostList = new ConcurrentHashMap<String, LivecamHostData>();
	/**
	 * Holds the single host-list request in flight; a new loadHostList call cancels the previous
	 * one before starting its own.
	 */
	private HttpGetTask httpGetTask = null;

	private OnLoadListener onLoadListener = null;
	public interface OnLoadListener {
		public void onFinished();
	}

	// Instance
	private static LivecamDataLoader2 instance = new LivecamDataLoader2();
	private LivecamDataLoader2() {
	}

	/**
	 * インスタンスを取得する
	 * @return LivecamDataLoader2
	 */
	public static LivecamDataLoader2 getInstance() {
		return instance;
	}

	// ホストリスト読み込み
	private boolean isLoadHostError = false;
	private boolean isLoadingHost = false;
	public boolean isLoadingHost() {
		return isLoadingHost;
	}
	public boolean isLoadHostError() {
		return isLoadHostError;
	}
	/**
	 * Stores the listener, then fetches the host table; on RES_OK the body is parsed, and on any
	 * other result only the error flag is set. The listener is called before isLoadingHost is
	 * reset, so code inside onFinished still sees isLoadingHost as true.
	 */
	public void loadHostList(Context context, OnLoadListener listener) {
		this.onLoadListener = listener;

		if (httpGetTask != null) {
			httpGetTask.cancel(true);
		}
		httpGetTask = new HttpGetTask(context, new HttpTaskBase.OnHttpTaskListener() {
			public void onStarted() {
				isLoadHostError = false;
				isLoadingHost = true;
			}
			public void onFinished(HttpTaskBase.HttpTaskResult result, String json) {
				if (result == HttpTaskBase.HttpTaskResult.RES_OK) {
					parseHostList(json);
				} else {
					isLoadHostError = true;
				}
				onLoadListener.onFinished();
				isLoadingHost = false;
			}
		});
		httpGetTask.start(BASE_URL_HOST);
	}

	// Livecam管轄サーバ問い合わせ
	public String getLivecamJson(String camid) {
		LivecamHostData item = getHostData(camid);
		if (item == null)
			return null;

		// Fills the two placeholders in order, host id first and camid second.
		return String.format(BASE_URL, item.getHostid(), camid);
	}

	public LivecamHostData getHostData(String camid) {
		LivecamHostData hostItem = null;
		// Null, empty and unknown camids all give null; a camid present in the map returns its
		// stored entry.
		if ((camid != null) && !camid.equals("") &&
				(livecamHostList != null) && livecamHostList.containsKey(camid)) {
			hostItem = livecamHostList.get(camid);
		} else {
			return null;
		}
		return hostItem;
	}

	// ホストリストJSONのパース
	public void parseHostList(String jsonData) {
		// A null body returns early, so the previous map and error flag are left untouched.
		if (jsonData == null)
			return;

		// リスト初期化
		clearLivecamHostList();

		try {
			// Entries are keyed by camid, so when a camid appears twice the later entry replaces
			// the earlier one.
			JSONArray jsonArrayHost = new JSONArray(jsonData);
			for (int i = 0; i < jsonArrayHost.length(); i++) {
				JSONObject jsonObject = UtilJson.getJSONObject(jsonArrayHost, i);

				String camid = UtilJson.getString(jsonObject, "camid");
				String hostid = UtilJson.getString(jsonObject, "hostid");
				String image_align = UtilJson.getString(jsonObject, "image_align");

				LivecamHostData item = new LivecamHostData(hostid, image_align);
				livecamHostList.put(camid, item);
			}

		} catch (Exception e) {
			// The map was cleared before parsing, so a failure partway keeps the entries already
			// added and also sets the error flag.
			isLoadHostError = true;
			return;
		}
		isLoadHostError = false;
	}

	private void clearLivecamHostList() {
		if (livecamHostList != null && livecamHostList.size() > 0) {
			for (String key : livecamHostList.keySet()) {
				livecamHostList.remove(key);
			}
			livecamHostList.clear();
		}
	}

	@Override
	protected IntervalImageInfo parseJson(String jsonData) {
		if (jsonData == null)
			return null;

		try {
			// KEYの昇順で取得
			List<String> comparableIds = new ArrayList<String>();
			JSONObject jsonObject = new JSONObject(jsonData);
			Iterator<String> iterKeys = jsonObject.keys();
			while (iterKeys.hasNext()) {
				comparableIds.add(iterKeys.next());
			}
			// Sorts by numeric value rather than as text: keys "9", "10" and "100" sort as 9, 10,
			// 100, so "100" is picked, whereas a text sort would put "9" last.
			Collections.sort(comparableIds, new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					long l = Long.valueOf(lhs);
					long r = Long.valueOf(rhs);

					if (l > r) {
						return 1;
					} else if (l < r) {
						return -1;
					} else {
						return 0;
					}
				}
			});

			if (comparableIds.size() == 0) {
				return null;
			}

			// Interval対象(昇順の場合は最後の項目)
			String idKey = comparableIds.get(comparableIds.size()-1);
			String imageUrl = jsonObject.getString(idKey);

			IntervalImageInfo imageData = new IntervalImageInfo(idKey, imageUrl);
			return imageData;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected String getBaseUrl() {
		return BASE_URL;
	}
}
