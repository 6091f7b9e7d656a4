/*
 * Runs HTTP GET requests from one shared static queue on three background threads and reports each
 * request's start and finish to its listener through a Handler. Callers enqueue with add, addFirst
 * or the count methods, and each enqueue posts a started message at once. A worker then takes the
 * item and fetches the body with retries in getData. It posts a finished message carrying OK,
 * ERROR or CANCEL. setCancel raises a class-wide flag and drains the queue with CANCEL results,
 * and the next enqueue clears the flag. All state is static, so every caller shares one queue, one
 * set of workers and one cancel flag.
 */
package com.renvanix.rakuraku.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renvanix.rakuraku.debug.DebugLog;
import com.renvanix.rakuraku.util.UtilProf;
import com.renvanix.rakuraku.util.UtilUrl;
import com.renvanix.rakuraku.view.CardBaseView;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * カードごとの情報を順に取得する為の非同期タスククラス。
 */
public class BlockingHttpLoader {


    /**
     * リスナーインターフェース。
     */
    public interface BlockingHttpLoaderListener {

        /** ロードを開始する。 */
        public void onLoaderStarted(CardBaseView.CardType type, String url);

        /** ロードを終了する。 */
        public void onLoaderFinished(ResultCode resultCode, CardBaseView.CardType type, boolean isAutoLoc, String url, String area, String json);

    }

    /** 結果コード。 */
    public enum ResultCode {
        /**
         * OK is reported only for a 200 response with a non-empty body. ERROR covers a null or
         * empty body after the retries. CANCEL is reported whenever a worker sees the flag or
         * setCancel drains an item.
         */
        OK,
        ERROR,
        CANCEL,
    }

    /** リトライ回数。 */
    private static final int RETRY_CNT = 3;
    /** 秒 */
    private static final int SEC = 1000;
    /** タイムアウト 接続 */
    private static final int TIMEOUT_CONNECTION = 30 * SEC;
    /** タイムアウト ソケット */
    private static final int TIMEOUT_SOCKET = 30 * SEC;

    /** UIスレッドへのコールバック定数 ロード開始。 */
    private static final int MSG_STARTED = 1000;
    /** UIスレッドへのコールバック定数 ロード終了。 */
    private static final int MSG_FINISHED = 1001;

    /** スレッド数。 */
    private static final int THREAD_MAX_NUM = 3;

    /** ブロッキングキュー。 */
    private static LinkedBlockingDeque<BlockingHttpLoaderData> blockingDeque = null;

    /** キャンセル管理。 */
    private static boolean isCancel = false;

    /** UIスレッドへのコールバック用ハンドラ。 */
    private static final CallbackHandler callbackHandler = new CallbackHandler();

    /**
     * キューを作成し、ワーカースレッドを起動する。
     */
    static {
        // The callback handler field is declared above this block and created first. With no
        // argument it binds to the looper of the thread that first loads this class, so that
        // thread must have a looper (normally the main thread). The queue exists before the
        // workers start, so take() never runs against a null queue.
        blockingDeque = new LinkedBlockingDeque<BlockingHttpLoaderData>();
        for (int i = 0; i < THREAD_MAX_NUM; i++) {
            // These workers loop forever and run in parallel. Up to three requests are in flight
            // at once, and they may finish in a different order from the queue.
            new Thread(new WorkerThread()).start();
        }
    }

    /**
     * キャンセルをセットする。
     */
    public synchronized static void setCancel() {
        // The flag is raised before draining, so a worker that already holds an item reports
        // CANCEL instead of OK after its fetch. The flag stays set until the next add, addFirst or
        // count call.
        isCancel = true;

        if(blockingDeque == null) return;

        BlockingHttpLoaderData data;
        // 安全装置として最大回数を設けておく
        final int MAX_COUNT = 1000;

        // Each still-queued item is reported as CANCEL. Once the queue is empty, poll returns
        // null, callback ignores it, and the loop stops.
        for (int i = 0; i < MAX_COUNT; i++) {
            data = blockingDeque.poll();
            callback(data, MSG_FINISHED, ResultCode.CANCEL, null);
            if (data == null) {
                DebugLog.e("setCancel: " + String.valueOf(i));
                break;
            }
        }

        // If more than 1000 items were queued, the remainder is dropped here with no CANCEL
        // callback.
        blockingDeque.clear();
    }

    /**
     * キャンセル状態か調べる。
     */
    private synchronized static boolean isCancel() {
        // Reads through the class monitor that setCancel and the enqueue methods also hold, so
        // workers see the latest value.
        return isCancel;
    }

    /**
     * ローディング中か調べる。
     */
    public synchronized static boolean isLoading() {
        // Counts only items still waiting. Items a worker has taken are not counted, so this can
        // return false while up to three requests are running.
        if (blockingDeque == null) return false;
        return blockingDeque.size() > 0 ? true : false;
    }

    /**
     * ローダーを追加する。
     * @param type
     * @param isAutoLoc
     * @param url
     * @param area
     * @param listener
     */
    public synchronized static void add(CardBaseView.CardType type, boolean isAutoLoc, String url, String area, BlockingHttpLoaderListener listener) {
        // Clearing the flag also lets requests already in flight finish with OK or ERROR instead
        // of CANCEL.
        isCancel = false;
        BlockingHttpLoaderData data = new BlockingHttpLoaderData(type, isAutoLoc, url, area, listener);
        blockingDeque.add(data);
        // onLoaderStarted fires when the item is enqueued, not when a worker starts the fetch.
        callback(data, MSG_STARTED);
    }

    /**
     * ローダーを先頭に追加する。
     * @param type
     * @param isAutoLoc
     * @param url
     * @param area
     * @param listener
     */
    public synchronized static void addFirst(CardBaseView.CardType type, boolean isAutoLoc, String url, String area, BlockingHttpLoaderListener listener) {
        isCancel = false;
        BlockingHttpLoaderData data = new BlockingHttpLoaderData(type, isAutoLoc, url, area, listener);
        // An idle worker takes this item before every older one, though requests already in flight
        // are not pre-empted.
        blockingDeque.addFirst(data);
        callback(data, MSG_STARTED);
    }

    /**
     * アプリ起動のカウントを追加する。
     * @param context
     */
    public synchronized static void countStartup(Context context) {
        // With isStartup true, the type is ignored and the ct value becomes "startup".
        count(context, CardBaseView.CardType.UNKNOWN, true);
    }

    /**
     * 各タブの表示回数カウントを追加する。
     * @param context
     */
    public synchronized static void count(Context context, CardBaseView.CardType type) {
        count(context,type,false);
    }
    
    /**
     * カウント処理。
     * @param context
     * @param type
     * @param isStartup
     */
    private synchronized static void count(Context context, CardBaseView.CardType type, boolean isStartup) {
        // A tab count sends the name CardBaseView gives the card type.
        count(context, isStartup ? "startup" : CardBaseView.getCardTypeName(type), isStartup);
    }

    /**
     * カウント処理。
     * @param context
     * @param ct
     * @param isStartup
     */
    public synchronized static void count(Context context, String ct, boolean isStartup) {
        isCancel = false;

        UtilProf prof = new UtilProf(context);

        // The query carries the app key, version, ct value, a fixed car value and a timestamp from
        // UtilUrl.
        UtilUrl countUrl = new UtilUrl("https://counter.example/count/count.fcgi");
        countUrl.addParam("akey", prof.getAkey());
        countUrl.addParam("v", prof.getVersionNumber("", context));
        countUrl.addParam("ct", ct);
        countUrl.addParam("car", "GOOG");
        countUrl.addTimestamp();

        // The listener is null, so the handler drops both the started and the finished message for
        // this request and its result is discarded.
        BlockingHttpLoaderData data = new BlockingHttpLoaderData(null, false, countUrl.getUrl(), null, null);
        blockingDeque.add(data);

        callback(data, MSG_STARTED);
    }

    /**
     * UIスレッドのリスナーをコールバックする。
     * @param data
     * @param what
     */
    private static void callback(BlockingHttpLoaderData data, int what) {
        callback(data, what, null, null);
    }

    /**
     * UIスレッドのリスナーをコールバックする。
     * @param data
     * @param what
     * @param resultCode
     * @param jsonString
     */
    private static void callback(BlockingHttpLoaderData data, int what, ResultCode resultCode, String jsonString) {
        // Ignoring null lets setCancel pass the final empty poll straight through.
        if (data == null) return;
        // The result and body are stored on the data object itself, because the handler reads
        // everything from msg.obj.
        if (what == MSG_FINISHED) {
            data.setResultCode(resultCode);
            data.setJsonString(jsonString);
        }
        Message msg = new Message();
        msg.obj = data;
        msg.what = what;
        callbackHandler.sendMessage(msg);
    }

    /**
     * キューからデータを取得するためのワーカースレッドクラス。
     */
    private static class WorkerThread implements Runnable {

        @Override
        public void run() {
            String jsonString = null;
            BlockingHttpLoaderData data = null;
            while(true){
                // Any exception, including an interrupt while waiting in take, is swallowed so the
                // worker keeps looping.
                try {
                    data =  blockingDeque.take();

                    if (data == null) {
                        DebugLog.e("cancel");
                        continue;
                    }

                    // An item taken after setCancel but before the drain reaches it is reported as
                    // CANCEL without any network call.
                    if (isCancel()) {
                        callback(data, MSG_FINISHED, ResultCode.CANCEL, null);
                        DebugLog.e(">>> cancel >>> " + data.getUrl());
                        continue;
                    }

                    jsonString = getData(data.getUrl());

                    // A cancel raised during the fetch discards whatever body arrived.
                    if (isCancel()) {
                        callback(data, MSG_FINISHED, ResultCode.CANCEL, null);
                        DebugLog.e(">>> cancel >>> " + data.getUrl());
                        continue;
                    }

                    // For example, a 200 response with an empty body yields ERROR, as does failing
                    // all three attempts.
                    final ResultCode resultcode = jsonString == null || jsonString.equals("")
                      ? ResultCode.ERROR : ResultCode.OK;
                    callback(data, MSG_FINISHED, resultcode, jsonString);

                } catch(Exception ex){}

            }
        }
    }

    /**
     * HTTPからJSON文字列を取得する共通の基底メソッド。
     * @param url
     * @return url内容のデータ
     */
    private static String getData(String url) {
        // Makes up to RETRY_CNT (3) attempts, each with a fresh client. Any non-200 status or
        // exception counts as a failed attempt, and success ends the loop by zeroing the counter.
        String json = null;
        HttpClient httpClient = null;
        int retryCnt = RETRY_CNT;
        HttpResponse httpResponse = null;
        while (retryCnt > 0) {
            try {
                httpClient = createHttpClient(TIMEOUT_CONNECTION, TIMEOUT_SOCKET);
                HttpGet httpGet = new HttpGet(url);
                // Returning here still runs the finally block, so the client is shut down.
                if (isCancel()) {
                    return null;
                }
                httpResponse = httpClient.execute(httpGet);
                if (isCancel()) {
                    return null;
                }

                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    httpResponse.getEntity().writeTo(out);
                    // The body is decoded as UTF-8 whatever charset the response declares.
                    json = out.toString(HTTP.UTF_8);

                    retryCnt = 0;

                } else {

                    // A non-200 status uses up an attempt and waits before the next one, like an
                    // exception does.
                    retryCnt--;
                    sleep(retryCnt);

                }

                if (isCancel()) {
                    return null;
                }

            } catch(Exception e) {

                retryCnt--;
                sleep(retryCnt);
                json = null;

            } finally{
                if (httpClient != null) {
                    // Runs on every exit from an attempt, including the cancel returns, so each
                    // per-attempt client releases its connections.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }

        return json;
    }

    /**
     * HTTPClientを作成し取得する。
     * @return HttpClient
     */
    private static HttpClient createHttpClient(int connectionTimeout, int socketTimeout) throws Exception {
        try {

            // Both timeouts are 30 seconds, so one attempt can block for about a minute before
            // counting as failed.
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);

            return httpClient;

        } catch (Exception e) {

            throw e;

        }
    }

    /**
     * スリープする。
     * @param retryCnt
     * @return
     */
    private static int sleep(int retryCnt) {
        try {
            // 残りリトライ回数が減るほど待ち時間を延ばす（最低1秒）
            int time = Math.max((RETRY_CNT - retryCnt) * SEC, SEC);
            Thread.sleep(time);
            return time;
        } catch (InterruptedException e) {}
        // An interrupt cuts the wait short and the next attempt runs at once.
        return 0;
    }

    /**
     * ブロッキングキューのコールバック用ハンドラ。
     */
    private static class CallbackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // Runs on the handler's looper thread. Requests with no listener, such as counts, stop
            // here.
            BlockingHttpLoaderData data = (BlockingHttpLoaderData)msg.obj;

            if(data == null) return;

            BlockingHttpLoaderListener listener = data.getBlockingHttpLoaderListener();

            if (listener == null) return;

            // For a started message, the result and JSON are still null because only finished
            // messages set them.
            final ResultCode result = data.getResult();
            final CardBaseView.CardType type = data.getCardType();
            final String url = data.getUrl();
            final String area = data.getArea();
            final String json = data.getJsonString();
            final boolean isAutoLoc = data.isAutoLoc();

            switch(msg.what) {
            case MSG_STARTED:
                listener.onLoaderStarted(type, url);
                break;
            case MSG_FINISHED:
                listener.onLoaderFinished(result, type, isAutoLoc, url, area, json);
                break;
            default:
            }
        }
    }
}
