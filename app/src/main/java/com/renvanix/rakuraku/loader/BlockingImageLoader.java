/*
 * Downloads images over HTTP on three background worker threads and reports each request to a
 * listener through a Handler. add and addFirst first check a soft-reference cache; on a miss they
 * queue a request on a shared blocking deque and post a start message. Workers take requests,
 * fetch and decode the bitmap with retries, and post a finish message whose result and bitmap are
 * stored on the request object itself. The Handler calls the listener and then records the bitmap
 * in the cache. setCancel raises a shared flag that workers and the download loop poll, drains the
 * queue with CANCEL results and empties the cache, and the next add clears the flag.
 */
package com.renvanix.rakuraku.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.renvanix.rakuraku.loader.data.BlockingImageLoaderData;

import java.lang.ref.SoftReference;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * イメージの取得(画像) <br>
 */
public abstract class BlockingImageLoader {

	/**
	 * Written under the class lock by setCancel, add and addFirst, and read by workers through the
	 * synchronized isCancel(), so a request queued after a cancel re-enables processing for
	 * everything still queued.
	 */
	private static boolean isCancel = false;

    /**
     * Created during static initialization with no Looper argument, so it binds to the Looper of
     * the thread that first loads this class, and every listener callback runs on that thread.
     */
    private static final CallbackHandler callbackHandler = new CallbackHandler();

    /**
     * Shared decode options for every download; the static block sets RGB_565, which uses two
     * bytes per pixel instead of four.
     */
    private static BitmapFactory.Options opt = null; // 画像オプション

    /**
     * add appends and addFirst pushes to the head; the worker threads block on take() until an
     * item arrives.
     */
    private static LinkedBlockingDeque<BlockingImageLoaderData> blockingDeque = null;

    /**
     * Holds URL to soft reference, so a cached bitmap can be reclaimed under memory pressure and a
     * present entry may still yield null.
     */
    private static WeakHashMap<String, SoftReference<Bitmap>> cache = null; // ソフトイメージキャッシュ

    private static final int TIMEOUT_CONNECTION = 5 * (1000);
        // ConnectionTimeout用(ミリ秒)
    private static final int TIMEOUT_SOCKET = 30 * (1000);
        // SocketTimeout用(ミリ秒)

    private static final int THREAD_MAX_NUM = 3; // スレッドの最大数
    /**
     * Total attempts per download, not extra retries: getData decrements it on each failure and
     * stops at zero.
     */
    private static final int RETRY_CNT = 2; // リトライ回数
    private static final int SEC = 1000; // ミリ秒

	private static final int MSG_STARTED = 1000;
	private static final int MSG_FINISHED = 1001;

    /**
     * 結果コード<br>
     */
    public enum ResultCode {
        OK,
        ERROR,
        CANCEL,
    }

    // コンストラクタ
    static {

        // スレッドを生成
        for (int i = 0; i < THREAD_MAX_NUM; i++) {
            // The three workers loop forever and nothing in this class stops them.
            new Thread(new WorkerThread()).start();
        }

        opt = new BitmapFactory.Options();

        // 色数を減らして読み込む
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        blockingDeque = new LinkedBlockingDeque<BlockingImageLoaderData>();

        // ソフト参照イメージの初期化
        cache = new WeakHashMap<String, SoftReference<Bitmap>>();
    }

	/**************************************************
	 * Methods
	 **************************************************/

    /**
     * キャンセルをセットします
     */
    public static synchronized void setCancel() {
        // Set before draining, so a worker already holding a request reports CANCEL rather than OK
        // when it next checks the flag.
        isCancel = true;

        if (blockingDeque != null) {

            // Polls at most 1000 requests and posts CANCEL for each; poll returns null once the
            // queue is empty, which callback ignores and which ends the loop, and clear() drops
            // anything beyond the limit.
            for (int i = 0; i < 1000; i++) {
                BlockingImageLoaderData q = blockingDeque.poll();
                callback(q, MSG_FINISHED, ResultCode.CANCEL, null);

                if (q == null) {
                    break;
                }
            }
            // 残ったデータをクリア
            blockingDeque.clear();
        }

        // キャッシュクリア
        clearCache();
    }

    /**
     * キャンセル状態の取得
     */
    private static synchronized boolean isCancel() {
        return isCancel;
    }

	/**
     * 画像データを読み込み中かどうかを判断します
     */
    public static synchronized boolean isLoading() {
        // Only queued requests count, so this returns false while a worker is still downloading a
        // request it has already taken.
        if (blockingDeque == null) {
            return false;
        }

        // キューに積まれているなら処理中と認識します
        return blockingDeque.size() > 0;
    }

    /**
     * 画像を読み込むためのデータをキューに入れます
     */
    public static synchronized void add(String url, boolean isCache, BlockingImageLoaderListener  listener) {
        // On a hit, checkCache posts onFinish with OK directly: no onStart is sent and the cancel
        // flag is left as it is.
        if (isCache) {
            // キャッシュがあるかチェック
            if (checkCache(url, listener)) {
                return;
            }
        }

        isCancel = false;

        BlockingImageLoaderData data = new BlockingImageLoaderData(url, listener);
        blockingDeque.add(data);
        // onStart is posted, not called, so the listener receives it later on the Handler thread.
        callback(data, MSG_STARTED);
    }

	/**
     * 画像を読み込むためのデータをキューに優先的に入れます
     */
    public static synchronized void addFirst(String url, boolean isCache, BlockingImageLoaderListener listener) {
        if (isCache) {
            // キャッシュがあるかチェック
            if (checkCache(url, listener)) {
                return;
            }
        }

        isCancel = false;

        BlockingImageLoaderData data = new BlockingImageLoaderData(url, listener);
        // Head insertion makes this the next request a worker takes, ahead of earlier add calls
        // but not of downloads already running.
        blockingDeque.addFirst(data);
        callback(data, MSG_STARTED);
    }

    /**************************************************
     * Workers
     **************************************************/
    private static class WorkerThread implements Runnable {
    	@Override
        public void run() {
    		Bitmap bm;
            BlockingImageLoaderData data = null;

            while (true) {
            	try {
            		data = blockingDeque.take();

            		if (data == null)
            			continue;

            		// Checked before downloading, so requests still queued after a cancel are
            		// reported as CANCEL without any network access.
            		if (isCancel()) {
                		callback(data, MSG_FINISHED, ResultCode.CANCEL, null);
                		continue;
                	}

            		// URL先から画像を取得
            		bm = getData(data.getUrl());

        			// Checked again because a cancel may arrive mid-download; getData then returns
        			// null, and this check reports it as CANCEL rather than ERROR.
        			if (isCancel()) {
        				callback(data, MSG_FINISHED, ResultCode.CANCEL, null);
        				continue;
                	}

        			// コールバックにて処理
                	callback(data, MSG_FINISHED, (bm != null) ? ResultCode.OK : ResultCode.ERROR, bm);
            	} catch (Exception e) {
					// Any exception, including an interrupt during take(), is ignored and the
					// worker goes back to waiting.
					continue;
            	}
            }
    	}
    }

    /**************************************************
     * Handler
     **************************************************/
    private static class CallbackHandler extends Handler {
    	@Override
        public void handleMessage(Message msg) {
    		ResultCode rc;
    		Bitmap bm;
    		BlockingImageLoaderData data;
    		BlockingImageLoaderListener listener;
    		String url;

    		data = (BlockingImageLoaderData) msg.obj;

    		if (data == null) {
    			return;
    		}

    		listener = data.getBlockingImageLoaderListener();

    		if (listener == null) {
    			return;
    		}

    		url = data.getUrl();

            switch (msg.what) {
            case MSG_STARTED:
            	listener.onStart(url);
            	break;

            case MSG_FINISHED:
            	rc = data.getResult();
            	bm = data.getBitmap();

            	// The bitmap is then cached whatever the result; for ERROR or CANCEL that stores a
            	// reference to null, which getImageCache treats as a miss.
            	listener.onFinish(rc, url, bm);

            	// キャッシュに登録確定
            	setImageCache(url, bm);
            	break;

            default:
            	break;
            }
        }
    }

	/**************************************************
	 * HTTP
	 **************************************************/
    private static void callback(BlockingImageLoaderData data, int what)
    {
    	callback(data, what, null, null);
    }

    private static void callback(BlockingImageLoaderData data, int what, ResultCode rc, Bitmap bm)
    {
    	if (data == null) {
    		return;
    	}

    	// The handler reads the result and bitmap back from the request object with getResult and
    	// getBitmap.
    	if (what == MSG_FINISHED) {
    		data.setResultCode(rc);
    		data.setBitmap(bm);
    	}

    	Message msg = new Message();
    	msg.obj = data;
        msg.what = what;
    	callbackHandler.sendMessage(msg);
    }

    /**
     * URL先のファイル取得<br>
     *
     * @param String url URL文字列<br>
     * @return Bitmap Bitmapオブジェクト<br>
     */
    private static Bitmap getData(String url)
    {
    	Bitmap bm = null;
    	int retry = RETRY_CNT;
    	HttpClient client = null;

        // With RETRY_CNT 2, a first failure sets retry to 1 and sleeps 1 s; a second sets it to 0
        // and sleeps 2 s, then the loop ends and null is returned. A decoded bitmap sets retry to
        // 0 to leave the loop.
        while (retry > 0) {
            try {
                // Each attempt builds its own client, and the finally block shuts its connection
                // manager down, including when a cancel check returns early.
                client = createHttpClient(TIMEOUT_CONNECTION, TIMEOUT_SOCKET);

                HttpUriRequest request = new HttpGet(url);

                if (isCancel()) {
                    return null;
                }

                HttpResponse response = client.execute(request);

                if (isCancel()) {
                	return null;
                }

                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                	sleep(--retry);
                	continue;
                }

                // decodeStream returns null for data it cannot decode, and that consumes an
                // attempt like any other failure.
                bm = BitmapFactory.decodeStream(response.getEntity()
                        .getContent(), null, opt);

                if (bm != null) {
                    retry = 0;
                } else {
                    sleep(--retry);
                }

                if (isCancel()) {
                    return null;
                }
            } catch (Exception e) {
            	bm = null;
            	sleep(--retry);
            } finally {
                if (client != null) {
                	client.getConnectionManager().shutdown();
                }
            }
        }

        return bm;
    }

    /**
     * HttpClientを作成します<br>
     *
     * @param connectionTimeout コネクションタイムアウト時間
     * @param socketTimeout ソケットタイムアウト時間
     * @return HttpClient HttpClientインスタンス
     */
    private static HttpClient createHttpClient(int connectionTimeout, int socketTimeout) throws Exception
    {
        try {
            HttpClient httpClient = new DefaultHttpClient();

            HttpParams httpParameters = httpClient.getParams();

            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    connectionTimeout);

            HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);

            return httpClient;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * sleepします<br>
     * 秒数には自動の1000をかけます<br>
     *
     * @param int value 秒<br>
     */
    private static int sleep(int value) {
    	// ms = (2 - value) * SEC, so value 1 gives 1000 and value 0 gives 2000; the max keeps at
    	// least 1000 for larger values.
    	int ms = 0;

        try {
        	// 最小1S
    		ms = (2 - value) * SEC;
    		ms = Math.max(ms, SEC);

            Thread.sleep(ms);
        } catch(InterruptedException ie) {
        	ms = 0;
        }

        return ms;
    }

    /**
     * キャッシュを取得します<br>
     * SoftReferenceから参照します<br>
     *
     * @param url URL文字列<br>
     * @return Bitmap Bitmapオブジェクト<br>
     */
    private static synchronized Bitmap getImageCache(String url) {
        Bitmap reference;

        SoftReference<Bitmap> ref = cache.get(url);
        // An entry can outlive its bitmap once the soft reference is cleared, so a present key may
        // still return null.
        if (ref != null) {
            // キャッシュがある場合
            reference = ref.get();
        } else {
            // キャッシュがない場合
            reference = null;
        }

        return reference;
    }

    /**
     * キャッシュをセットします<br>
     * SoftReferenceで保持します<br>
     *
     * @param url URL文字列<br>
     * @param bm Bitmapオブジェクト<br>
     */
    private static synchronized void setImageCache(String url, Bitmap bm) {
        SoftReference<Bitmap> reference;

        reference = new SoftReference<Bitmap>(bm);

        cache.put(url, reference);
    }

    /**
     * キャッシュクリア<br>
     */
    private static synchronized void clearCache() {
        cache = null;
        // Replaces the map instead of emptying it; earlier bitmaps survive only while other code
        // still references them.
        cache = new WeakHashMap<String, SoftReference<Bitmap>>();
    }

    /**
     * キャッシュ確認<br>
     */
    private static synchronized boolean checkCache(String url, BlockingImageLoaderListener  listener) {
        Bitmap bm = getImageCache(url);

        if (bm != null) {
        	// A fresh request object carries the cached bitmap, so the Handler delivers it exactly
        	// like a download result.
        	callback(new BlockingImageLoaderData(url, listener), MSG_FINISHED, ResultCode.OK, bm);
        	return true;
        }

        return false;
    }

    /**************************************************
     * Interface
     **************************************************/
    public interface BlockingImageLoaderListener {
		/**
		 * Both methods are called from CallbackHandler on its thread; onFinish receives a null
		 * bitmap for ERROR and CANCEL.
		 */
		public void onStart(String url);

		public void onFinish(ResultCode rc, String url, Bitmap bm);
    }
}
