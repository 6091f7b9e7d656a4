/*
 * Downloads one bitmap in the background through BitmapUtil.getBitmap, with up to three attempts
 * and waits between them. The constructor tags the target ImageView with the URL. When the task
 * finishes or is cancelled, it changes the view only if the tag still holds this URL, so a later
 * task claiming the same view wins. Listener callbacks are posted to a Handler bound to the
 * constructing thread.
 */
package com.renvanix.rakuraku.http;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

/**
 * イメージ取得クラス
 */
public class ImageGetTask extends AsyncTask<Void, Integer, Bitmap> {
    public interface OnImageGetTaskListener {
        void onStarted();
        void onFinished(IGT_Result resultCode, Bitmap bitmap);
    }

    public enum IGT_Result {
        RESULT_OK, RESULT_ERROR, RESULT_CANCEL
    }

    private OnImageGetTaskListener onImageGetTaskListener = null;

    private String url = null;           // ダウンロードURL
    private ImageView image = null;      // 表示するView
    private Handler handler = null;      // ハンドラ
    private String tag;                  // Tagの実体(キャンセル判定用)

    //==============================================================================================
    // コンストラクタ
    //==============================================================================================
    public ImageGetTask(String url, ImageView image, OnImageGetTaskListener onImageGetTaskListener) {
        this.url = url;
        this.image = image;
        this.onImageGetTaskListener = onImageGetTaskListener;

        // Binds to the constructing thread's looper, which is where onStarted and onFinished run.
        this.handler = new Handler();

        // The view's tag is overwritten by each new task, so the view belongs to whichever task
        // was constructed last.
        tag = url;
        if (this.image != null) {
            this.image.setTag(url);
        }
    }

    //==============================================================================================
    // 実行前処理
    //==============================================================================================
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Listenerがなければ処理なし
        if (onImageGetTaskListener == null) {
            return;
        }

        // The callback is posted rather than called, so onStarted runs on a later pass of the
        // handler's loop.
        handler.post(new Runnable() {
            public void run() {
                onImageGetTaskListener.onStarted();
            }});
    }

    //==============================================================================================
    // 画像取得(失敗時はリトライ)
    // @return 取得した画像
    //==============================================================================================
    @Override
    protected synchronized Bitmap doInBackground(Void... params) {
        // Trace of three failed attempts: count becomes 2 and waits 2500 ms; then 1 and waits 3500
        // ms; then 0 with no wait, and the loop ends returning null. An exception costs an attempt
        // just as a null result does.
        int remain_trial_cnt = 3;
        Bitmap bm = null;

        while (remain_trial_cnt > 0) {
            try {
                bm = BitmapUtil.getBitmap(url);
                if (bm == null) {
                    remain_trial_cnt = remain_trial_cnt - 1;
                    sleep(remain_trial_cnt);
                } else {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                remain_trial_cnt = remain_trial_cnt - 1;
                sleep(remain_trial_cnt);
            }
        }

        return bm;
    }

    private void sleep(int remain_trial_cnt) {
        // Indexed by the attempts still left; index 0 is never read because sleep() returns early
        // for 0.
        int wait_ms[] = {0, 3500, 2500};

        try {
            if (remain_trial_cnt == 0) {
                return;
            } else {
                // An interrupted wait ends early and the next attempt starts at once.
                Thread.sleep(wait_ms[remain_trial_cnt]);
            }
        } catch (InterruptedException e) { }
    }

    //==============================================================================================
    // 中間処理
    //==============================================================================================
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    //==============================================================================================
    // 終了処理
    //==============================================================================================
    @Override
    protected void onPostExecute(final Bitmap result) {
        // A view whose tag changed to another URL keeps its image, and a null result leaves the
        // current image in place.
        if (this.image != null) {
            if (this.tag != null) {
                if (this.tag.equals(this.image.getTag())) {
                    if (result != null) {
                        this.image.setImageBitmap(result);
                    }
                }
            }
        }

        // Listenerがなければ処理なし
        if (onImageGetTaskListener == null) {
            return;
        }

        handler.post(new Runnable() {
            public void run() {
                // RESULT_ERROR whenever every attempt gave null; the listener is told even when
                // the view was skipped.
                IGT_Result rc = (result != null ? IGT_Result.RESULT_OK : IGT_Result.RESULT_ERROR);
                onImageGetTaskListener.onFinished(rc, result);
            }});
    }

    //==============================================================================================
    // キャンセル処理
    //==============================================================================================
    @Override
    protected void onCancelled() {
        if (this.image != null) {
            if (this.tag != null) {
                // The image is cleared only if the view still belongs to this task's URL.
                if (this.tag.equals(this.image.getTag())) {
                    this.image.setImageBitmap(null);
                }
            }
        }

        // Listenerがなければ処理なし
        if (onImageGetTaskListener == null) {
            return;
        }

        handler.post(new Runnable() {
            public void run() {
                onImageGetTaskListener.onFinished(IGT_Result.RESULT_CANCEL, null);
            }});
    }

    //==============================================================================================
    // 実行処理
    //==============================================================================================
    public void start() {
        // Each instance can run once; a second start() throws from execute().
        execute();
    }
}
