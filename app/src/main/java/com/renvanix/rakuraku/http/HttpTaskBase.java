/*
 * Abstract base for HTTP tasks run as an AsyncTask, whose background work is supplied by
 * subclasses. It offers a connectivity check, a URL check and a retry wait that shortens as
 * retries grow. It also posts start and finish callbacks to the listener through a Handler.
 * start() is the entry point: an empty URL is reported through the finish callback as RES_ERROR,
 * and any other URL executes the task.
 */
package com.renvanix.rakuraku.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;

import com.renvanix.rakuraku.debug.DebugLog;

/**
 * Httpによる通信タスククラス
 */
public abstract class HttpTaskBase extends AsyncTask<String, Integer, String> {

    public interface OnHttpTaskListener {
        void onStarted();
        void onFinished(HttpTaskResult resultCode, String resultBody);
    }

    public enum HttpTaskResult {
        RES_INITIAL,
        RES_OK,
        RES_CANCEL,
        RES_ERROR,
        RES_ERR_NETWORK,    //ネットワークに接続できない
        RES_ERR_SEND,       //電文送信に失敗
        RES_ERR_MIMETYPE,   //不正なJSONフォーマット
    }

    private final static int SEC = 1000;
    protected static final int TIMEOUT_CONNECTION = (30 * SEC);   //Http通信接続待機時間 (ms)
    protected static final int TIMEOUT_SOCKET = (30 * SEC);       //Http通信取得待機時間 (ms)
    protected static final int RETRY_CNT = 3;              //リトライ回数

    protected OnHttpTaskListener onHttpTaskListener = null;    //コールバック

    /**
     * Created when the task is constructed, so it binds to that thread's looper and every listener
     * callback runs there; that thread must have a looper.
     */
    protected Handler handler = new Handler();

    protected boolean isNetworkError = false;

    //==============================================================================================
    // 通信可能チェック
    //==============================================================================================
    public boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo() returns null when no network is active, which falls through
            // to false.
            if (cm.getActiveNetworkInfo() != null) {
                return cm.getActiveNetworkInfo().isConnected();
            }
        } catch (Exception e) {
            DebugLog.e("getSystemService(CONNECTIVITY_SERVICE): " + e.toString());
        }

        return false;
    }

    //==============================================================================================
    // URLの文字列チェック
    //==============================================================================================
    protected boolean isValid(String url) {
        return ((url != null) && (url.length() != 0));
    }

    //==============================================================================================
    // リトライまでの待ち合わせ
    //==============================================================================================
    protected int sleep(int retry) {
        try {
            // With RETRY_CNT 3, retry 0 waits 3000 ms, retry 1 waits 2000 ms, and retry 2 or
            // higher waits the 1000 ms floor; an interrupted wait returns 0 instead of the time.
            int sleepTime = Math.max(((RETRY_CNT-retry) * SEC), SEC);
            Thread.sleep(sleepTime);
            return sleepTime;
        } catch (InterruptedException e) {
        }

        return 0;
    }

    //==============================================================================================
    // コールバック処理
    //==============================================================================================
    protected void callbackStarted() {
        if ((handler != null) && (onHttpTaskListener != null)) {
            // Posting defers the callback to the handler's thread; with no listener set, nothing
            // is sent.
            handler.post(new Runnable(){public void run() {
                onHttpTaskListener.onStarted();
            }});
        }
    }

    protected void callbackFinished(HttpTaskResult resultCode, String resultBody) {
        if ((handler != null) && (onHttpTaskListener != null)) {
            handler.post(new Runnable() {public void run() {
                onHttpTaskListener.onFinished(resultCode, resultBody);
            }});
        }
    }

    //==============================================================================================
    // 実行処理
    //==============================================================================================
    public void start(String url) {
        // The listener gets RES_ERROR with a null body through the handler, and the task never
        // executes; an AsyncTask can execute only once, so start() may be called just once.
        if ((url == null) || (url.equals(""))) {
            callbackFinished(HttpTaskResult.RES_ERROR, null);
        } else {
            execute(url);
        }
    }
}
