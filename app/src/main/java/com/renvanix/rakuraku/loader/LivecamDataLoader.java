/*
 * Fetches a live-camera index by camera id, keeps up to the newest ten entries sorted by numeric
 * key, and can download the newest image as a Bitmap. start cancels any running tasks and launches
 * the HTTP request. Its listener parses the response into imageList, reports the JSON result, and
 * chains into startLoadImage when start's packId flag was true. Every listener callback is posted
 * through a Handler, and stop cancels both tasks and drops the list and the bitmap.
 */
package com.renvanix.rakuraku.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.renvanix.rakuraku.http.HttpGetTask;
import com.renvanix.rakuraku.http.HttpTaskBase;
import com.renvanix.rakuraku.http.ImageGetTask;
import com.renvanix.rakuraku.loader.data.IntervalImageInfo;
import com.renvanix.rakuraku.util.UtilUrl;
import com.renvanix.rakuraku.view.CardBaseView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class LivecamDataLoader {

	/**
	 * The maximum number of entries parseJson keeps; older keys beyond this count are dropped.
	 */
	private final int IMAGE_MAX_NUM = 10;

	private Context context;
	/**
	 * Created with the no-argument constructor, so it binds to the looper of the constructing
	 * thread, and every listener callback runs there.
	 */
	private Handler handler = new Handler();
	private HttpGetTask httpGetTask = null;
	private ImageGetTask imageGetTask = null;
	private OnDataLoaderListener onDataLoaderListener;

	private List<IntervalImageInfo> imageList = null;
	private Bitmap latestImage = null;

	/**
	 * Copied from start's packId; when true, a successful JSON response also triggers the
	 * newest-image download.
	 */
	private boolean useForCarddeck;

	private static final String BASE_URL = "http://livecam.wx.example/livecam610/livecam/api.cgi";

	public LivecamDataLoader(Context context) {
		this.context = context;
	}


	/**
	 * The listener is replaced and any earlier HTTP and image tasks are cancelled before the new
	 * request starts, so repeated calls leave one request in flight.
	 */
	public void start(String livecamId, boolean packId, OnDataLoaderListener listener) {
		useForCarddeck = packId;

		this.onDataLoaderListener = listener;
		UtilUrl url = new UtilUrl(BASE_URL);
		url.addParam("camid", livecamId);
		url.addTimestamp();
		stopTask();

		this.httpGetTask = new HttpGetTask(context, onHttpTaskListener);
		this.httpGetTask.start(url.getUrl());
	}

	/**
	 * After this the image list, the latest image and the latest tm all read as null.
	 */
	public void stop() {
		stopTask();
		recycleBitmap();
		removeImageList();
	}

	private void recycleBitmap() {
		try {
			if (this.latestImage != null) {
				// A recycled Bitmap can no longer be drawn, which is why the reference is cleared
				// as well.
				this.latestImage.recycle();
			}
			this.latestImage = null;
		} catch (Exception e) {
		}
	}

	private void removeImageList() {
		if (this.imageList == null) { return ; }
		try {
			for (int index = 0; index < imageList.size(); index++) {
				imageList.remove(index);
			}
			this.imageList.clear();
			this.imageList = null;
		} catch (Exception e) {
		}
	}

	public List<IntervalImageInfo> getImageList() {
		return this.imageList;
	}

	public Bitmap getLatestImage() {
		return this.latestImage;
	}

	public String getLatestTm() {
		// The list is sorted oldest first, so its last element holds the newest entry's tm.
		if (this.imageList == null) {
			return null;
		}
		int size = this.imageList.size();
		IntervalImageInfo info = this.imageList.get(size - 1);
		return info.getTm();
	}


	private void startLoadImage() {
		// 最新の画像のみ取得
		int latestIndex = this.imageList.size() -1;
		IntervalImageInfo info = this.imageList.get(latestIndex);
		String latestImageUrl = info.getImgsrc();
		UtilUrl url = new UtilUrl(latestImageUrl);
		url.addTimestamp();
		String urlValue = url.getUrl();
		// A null URL returns without any image callback.
		if (urlValue == null) { return ; }
		this.imageGetTask = new ImageGetTask(url.getUrl(), null,
			new ImageGetTask.OnImageGetTaskListener() {
				@Override
				public void onStarted() {
					callbackLoadImageStarted();
				}
				@Override
				public void onFinished(ImageGetTask.IGT_Result value, Bitmap image) {
					// A failed result or a null bitmap leaves latestImage unchanged and reports
					// false.
					if (ImageGetTask.IGT_Result.RESULT_OK == value && image != null) {
						latestImage  = image;
						callbackLoadImageFinished(true);
						return ;
					}
					callbackLoadImageFinished(false);
				}
			}
		);

		this.imageGetTask.start();		
	}

	private void callbackLoadJsonStarted() {
		if (this.onDataLoaderListener == null) { return ; }
		handler.post(new Runnable() {
			@Override
			public void run() {
				onDataLoaderListener.onLoadJsonStarted();
			}
		});
	}


	private void callbackLoadJsonFinished(final boolean parseResult) {
		if (this.onDataLoaderListener == null) { return ; }
		handler.post(new Runnable() {
			@Override
			public void run() {
				CardBaseView.CardType type = CardBaseView.CardType.LIVECAM;
				onDataLoaderListener.onLoadJsonFinished(type, parseResult);
			}
		});
	}

	private void callbackLoadImageStarted() {
		if (this.onDataLoaderListener == null) { return ; }
		handler.post(new Runnable() {
			@Override
			public void run() {
				onDataLoaderListener.onLoadImageStarted();
			}
		});
	}

	private void callbackLoadImageFinished(final boolean loadResult) {
		if (this.onDataLoaderListener == null) { return ; }
		handler.post(new Runnable() {
			@Override
			public void run() {
				CardBaseView.CardType type = CardBaseView.CardType.LIVECAM;
				onDataLoaderListener.onLoadImageFinished(type, loadResult);
			}
		});
	}

	private void stopTask() {
		if (this.httpGetTask != null) {
			this.httpGetTask.cancel(true);
		}
		this.httpGetTask = null;

		if (this.imageGetTask != null) {
			this.imageGetTask.cancel(true);
		}
		this.imageGetTask = null;
	}

	private HttpTaskBase.OnHttpTaskListener onHttpTaskListener =
			new HttpTaskBase.OnHttpTaskListener() {

		@Override
		public void onStarted() {
			callbackLoadJsonStarted();
		}

		@Override
		public void onFinished(HttpTaskBase.HttpTaskResult result, String responseValue) {
			// A non-OK result or a null body reports a JSON failure and leaves imageList as it
			// was.
			if (HttpTaskBase.HttpTaskResult.RES_OK == result && responseValue != null) {

				imageList = parseJson(responseValue);
				// True is reported even when parseJson returns null for an empty or malformed
				// body, so callers must check getImageList for null.
				callbackLoadJsonFinished(true);

				// The download needs a non-null list, because startLoadImage indexes its last
				// element.
				if (useForCarddeck && imageList != null) {
					startLoadImage();
				}
	    		return ;
			}
			callbackLoadJsonFinished(false);
		}
	};


	/**
	 * Returns the newest entries in oldest-first order, or null when the object is empty, yields
	 * nothing or fails to parse.
	 */
	public List<IntervalImageInfo> parseJson(String responseValue) {
		List<IntervalImageInfo> intervalImageList = new ArrayList<IntervalImageInfo>();

		try {
			List<String> keyList = new ArrayList<String>();

			// レスポンスをパースする
			JSONObject jsonObject = new JSONObject(responseValue);
			Iterator<?> keys = jsonObject.keys();

			// jsonのkeyは順番が保証されないため
			// sortして上位データのみ取得
			while(keys.hasNext()) {
				String key = (String)keys.next();
				keyList.add(key);
			}

			// 日時の古い順に並び替え
			Collections.sort(keyList, new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {

					// Keys are compared as numbers, not text: "3" sorts before "20". A non-numeric
					// key throws NumberFormatException out of the sort, and the catch turns that
					// into null.
					long lhsvalue = Long.valueOf(lhs);
					long rhsvalue = Long.valueOf(rhs);
					if (lhsvalue > rhsvalue) {
						return 1;
					} else if (lhsvalue < rhsvalue) {
						return -1;
					}
					return 0;
				}	
			});

			// データがない場合を考慮
			if (keyList.size() == 0) {
				return null;
			}

			int lastIndex = keyList.size();
			// lastIndex is one past the newest key, so the window holds the newest IMAGE_MAX_NUM
			// keys. Example: 15 keys give startIndex 5, and entries 5 through 14 are kept, 10 in
			// all. With one key that key is kept.
			int startIndex = Math.max(0, lastIndex - IMAGE_MAX_NUM);

			for (int index = startIndex; index < lastIndex; index++) {
				String key = keyList.get(index);
				String value = jsonObject.getString(key);

				IntervalImageInfo info = new IntervalImageInfo(key, value);
				intervalImageList.add(info);
			}

			if (intervalImageList.size() == 0) { return null; }

		} catch (Exception e) {
			// Any failure discards the partial list and returns null, so callers get either the
			// full window or null.
			for (int index = 0; index < intervalImageList.size(); index++) {
				intervalImageList.remove(index);
			}
			intervalImageList.clear();
			return null;
		}
		return intervalImageList;
	}


}
