/*
 * Loads a numbered set of images one after another on a single background HandlerThread and keeps
 * them in one list. Each add() posts one download, and because runnables run one at a time,
 * results are appended in add() order. Each finished download posts onFinished(index) to a handler
 * on the constructing thread. clear() raises a generation counter, sets isClear and recycles every
 * bitmap; each runnable carries the generation current when it was added and drops its work if the
 * counter has moved. isLoading() reports downloads still pending since the last clear().
 */
package com.renvanix.rakuraku.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class MultipleImageLoader {

    public interface OnMilListener {
        void onFinished(int index);
    }

    /**
     * Created when the class loads, so its uiHandler binds to whichever thread first touches the
     * class.
     */
    private static MultipleImageLoader instance = new MultipleImageLoader();

    private HandlerThread handlerThread = null;
    private Handler handler = null;
    /**
     * Bound to the constructing thread's looper; onMilListener runs there.
     */
    private Handler uiHandler = new Handler();

    private ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
    private BitmapFactory.Options options = null;

    private volatile boolean isClear = false;
    /**
     * Raised by each clear(); a runnable whose snapshot differs discards its result.
     */
    private volatile int generation = 0;
    private int pendingCnt = 0; // downloads added since the last clear() that have not finished

    public OnMilListener onMilListener = null;

    //==============================================================================================
    // インスタンス取得
    //==============================================================================================
    public static MultipleImageLoader getInstance() {
        return instance;
    }

    //==============================================================================================
    // コンストラクタ
    //==============================================================================================
    public MultipleImageLoader() {
        handlerThread = new HandlerThread("MultipleImageLoader");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    //==============================================================================================
    // リスナ設定
    //==============================================================================================
    public void setOnMilListener(OnMilListener onMilListener) {
        this.onMilListener = onMilListener;
        // Setting a listener also clears all images and pending work.
        clear();
    }

    //==============================================================================================
    // 画像追加
    //==============================================================================================
    public void add(final int index, final String url) {
        // add() re-enables loading after clear(); runnables posted before that clear() stay discarded.
        isClear = false;
        final int gen = generation;
        // A null URL is neither counted nor given a position.
        if (url == null) {
            return;
        }
        if (handler == null) {
            return;
        }
        synchronized (this) {
            // Counted under the lock because clear() resets the count from another thread.
            pendingCnt++;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // クリア済みなら画像を破棄して終了
                    if (isClear) {
                        removeImages();
                        return;
                    }
                    // Checked before the network fetch, so work queued before a clear() costs no
                    // download.
                    if (gen != generation) {
                        return;
                    }

                    // A blocking fetch on the loader thread; later adds wait their turn.
                    BufferedInputStream bis = new BufferedInputStream((InputStream) new URL(url).getContent());
                    // Positions follow add() order, one a download: a failed decode adds null, as
                    // a failed download does below. An add() with no url takes no position.
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(bis, null, options);
                    } finally {
                        bis.close();
                    }
                    synchronized (MultipleImageLoader.this) {
                        // Checked again under the lock because clear() may run while the download
                        // is in progress; the orphaned bitmap is recycled.
                        if (gen != generation) {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            return;
                        }
                        // Each result takes the next list position: add(0,a) then add(1,b) with no
                        // clear() between puts a at 0 and b at 1.
                        bitmapArray.add(bitmap);
                    }

                    if (isClear) {
                        removeImages();
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    synchronized (MultipleImageLoader.this) {
                        if (gen == generation) {
                            // A null keeps later positions aligned after a failed fetch.
                            bitmapArray.add(null);
                        }
                    }
                }

                synchronized (MultipleImageLoader.this) {
                    if (gen == generation) {
                        // When the generation changed, clear() has already set the count to zero,
                        // so it is left alone.
                        pendingCnt--;
                        callback(index);
                    }
                }

                if (isClear) {
                    removeImages();
                }
            }
        });
    }

    //==============================================================================================
    // 画像取得
    //==============================================================================================
    public synchronized Bitmap getBitmap(int index) {
        try {
            // An out-of-range or negative index gives null, the same as a failed download at a
            // valid index.
            if (index >= 0 && bitmapArray.size() > index) {
                return bitmapArray.get(index);
            }
        } catch (Exception e) {
        }

        return null;
    }

    //==============================================================================================
    // 画像数取得
    //==============================================================================================
    public synchronized int getBitmapArraySize() {
        int size = 0;

        if (bitmapArray != null) {
            size = bitmapArray.size();
        }

        return size;
    }

    //==============================================================================================
    // 画像削除処理
    //==============================================================================================
    // clear() on the UI thread and a runnable on the loader thread both come here; one at a time,
    // so no bitmap is recycled twice at once.
    private synchronized void removeImages() {
        // Posted runnables are messages with what 0, so this drops downloads still waiting on the
        // loader queue.
        handler.removeMessages(0);

        try {
            for (int i = 0; i < bitmapArray.size(); i++) {
                Bitmap bitmap = bitmapArray.get(i);
                if (bitmap != null) {
                    bitmap.recycle();
                    // Removing shifts the next element into slot i, so i steps back to visit it;
                    // clear() afterwards drops the remaining nulls.
                    bitmapArray.remove(i);
                    i--;
                }
            }
            bitmapArray.clear();
        } catch (Exception e) {
        }
    }

    /** True while a download added since the last clear() has not finished, failed ones included. */
    public synchronized boolean isLoading() {
        return pendingCnt > 0;
    }

    //==============================================================================================
    // clear
    //==============================================================================================
    public void clear() {
        synchronized (this) {
            // Raised under the lock so the runnables' synchronized generation checks see it.
            generation++;
            isClear = true;
            pendingCnt = 0;
        }
        // Runs outside the first lock, but removeImages() takes the same lock itself.
        removeImages();
    }

    //==============================================================================================
    // イベント終了通知
    //==============================================================================================
    private void callback(final int index) {
        // Called while the lock is held; an isClear set by clear() suppresses the notification.
        if (isClear) {
            return;
        }

        final int gen = generation;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the listener's thread because clear() may run between posting
                // and running.
                if (gen != generation) {
                    return;
                }
                onMilListener.onFinished(index);
            }
        });
    }
}
