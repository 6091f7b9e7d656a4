/*
 * Downloads images for views and listeners through process-wide static state. download() serves
 * cache hits at once; otherwise it tags the target views with the URL and queues a LoadImageItem.
 * Three worker threads started when the class loads take items, fetch and decode them, and send
 * each item to a Handler made in the static initializer. The handler applies the bitmap only to
 * views whose tag is still that item's URL, hides the gone view, notifies the listener and may
 * cache the result. cancel() empties the queue and sets a flag that listeners receive; restart()
 * clears that flag.
 */
package com.renvanix.rakuraku.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.renvanix.rakuraku.common.ImageCache;
import com.renvanix.rakuraku.debug.DebugLog;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 画像ダウンロードクラス
 */
public class LoadImageManager {
    public interface LoadImageManagerListener {
        void onFinished(Bitmap bitmap, String url, boolean isCancel);
    }

    private static final int THREAD_MAX_NUM = 3;
    private static BlockingQueue<LoadImageItem> downloadQueue;
    /**
     * Made during class loading, so it binds to the looper of the thread that first touches the
     * class; view updates depend on that being the main thread.
     */
    private static Handler handler;
    /**
     * Passed as-is to each listener at delivery time, so items still in flight after cancel()
     * report true.
     */
    private static boolean isCancel;

    private static BitmapFactory.Options options = new BitmapFactory.Options();
    static {
        options.inPurgeable = true;
        // RGB_565 takes 2 bytes a pixel against 4 for ARGB_8888, and it has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    //==============================================================================================
    // クラス初期処理
    //==============================================================================================
    static {
        // Static blocks run in order, so the decode options are set and the queue exists before
        // any worker calls take().
        downloadQueue = new LinkedBlockingQueue<LoadImageItem>();

        for (int i=0; i<THREAD_MAX_NUM; i++) {
            // Each worker loops forever for the life of the process.
            new Thread(new DownloadWorker()).start();
        }

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LoadImageItem loadImageItem = (LoadImageItem)msg.obj;

                // Item無しは処理なし(有り得ないがMessageが残ってしまった場合など)
                if (loadImageItem == null) {
                    return;
                }

                Bitmap bitmap = loadImageItem.getBitmap();

                ImageView imageView = loadImageItem.getImageView();
                if (imageView != null) {
                    // タグが同じでないのは別のものが後から入って行った場合でなので処理なし
                    if (imageView.getTag() != loadImageItem.getUrl()) {
                        // Returning here also skips the gone view, the listener and the cache for
                        // this item.
                        return;
                    }

                    // Bitmapがない場合、影響を最小限に止める
                    if (bitmap != null) {
                        loadImageItem.getImageView().setImageBitmap(bitmap);
                    }
                }

                View goneView = loadImageItem.getGoneView();
                if (goneView != null) {
                    // タグが同じでないのは別のものが後から入って行った場合でなので処理なし
                    if (goneView.getTag() != loadImageItem.getUrl()) {
                        return;
                    }

                    goneView.setVisibility(View.GONE);
                }

                LoadImageManagerListener loadImageManagerListener = loadImageItem.getLoadImageManagerListener();
                if (loadImageManagerListener != null) {
                    // Called with a null bitmap when the download failed.
                    loadImageManagerListener.onFinished(bitmap, loadImageItem.getUrl(), isCancel);
                }

                // キャッシュ保存
                if (loadImageItem.isCache()) {
                    ImageCache.setImage(loadImageItem.getUrl(), bitmap);
                }
            }
        };
    }

    //==============================================================================================
    // View、Callbackへの表示
    //==============================================================================================
    private static void returnImage(String url, Bitmap bitmap, ImageView imageView, View goneView, LoadImageManagerListener listener) {
        // Used only for cache hits; it runs on the caller's thread with no tag check.
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
        if (goneView != null) {
            goneView.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onFinished(bitmap, url, isCancel);
        }
    }

    //==============================================================================================
    // ダウンロード再開
    //==============================================================================================
    public static void restart() {
        isCancel = false;
    }

    //==============================================================================================
    // キャンセル
    //==============================================================================================
    public static void cancel() {
        // Only items not yet taken are removed; downloads already inside a worker still finish and
        // are delivered.
        isCancel = true;
        if (downloadQueue != null) {
            downloadQueue.clear();
        }
    }

    //==============================================================================================
    // 画像ダウンロード
    //==============================================================================================
    public static Bitmap download(String url, boolean cache, ImageView imageView, View goneView, LoadImageManagerListener listener) {
        try {
            // キャッシュ指定時、キャッシュにあれば即座に表示して返す
            if (cache) {
                Bitmap bitmap = ImageCache.getImage(url);
                if (bitmap != null) {
                    returnImage(url, bitmap, imageView, goneView, listener);
                    return bitmap;
                }
            }

            // ImageViewとListenerの指定がない場合は何もしない
            if ((imageView == null) && (listener == null)) {
                return null;
            }

            if (imageView != null) {
                // Tagging marks this URL as the latest for the view, so earlier pending items for
                // it are dropped on delivery.
                imageView.setTag(url);
            }
            if (goneView != null) {
                goneView.setTag(url);
            }

            // ダウンロードするアイテム
            LoadImageItem loadImageItem = new LoadImageItem();
            loadImageItem.setImageView(imageView);
            loadImageItem.setGoneView(goneView);
            loadImageItem.setUrl(url);
            loadImageItem.setCache(cache);
            loadImageItem.setLoadImageManagerListener(listener);
            // The queue is unbounded, so offer() does not block.
            downloadQueue.offer(loadImageItem);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The card deck's form. The last-update flag, cache lifetime and crop percentage are not
     * applied: the image is downloaded without the cache and handed to the listener.
     */
    public static void download(String url, boolean isLast, Integer intervalLimit, Integer percentCut, LoadImageManagerListener listener) {
        // Casting null to ImageView selects the five-argument overload that takes a cache flag and
        // views.
        download(url, false, (ImageView) null, null, listener);
    }

    //==============================================================================================
    // 画像ダウンロードクラス
    //==============================================================================================
    private static class DownloadWorker implements Runnable {

        @Override
        public void run() {

            while (true) {

                Bitmap bitmap = null;
                LoadImageItem loadImageItem = null;

                try {
                    // Blocks until an item is queued.
                    loadImageItem = downloadQueue.take();
                    DebugLog.i("START : downloadQueue.take(" + loadImageItem.getUrl() + ")");

                    try {
                        URL urlObj = new URL(loadImageItem.getUrl());
                        // Any failure in fetching or decoding is caught, so the item is still
                        // delivered with a null bitmap and the listener learns of the failure.
                        BufferedInputStream bis = new BufferedInputStream((InputStream) urlObj.getContent());

                        try {
                            bitmap = BitmapFactory.decodeStream(bis, null, options);
                        } finally {
                            // The stream is closed even when decoding throws.
                            bis.close();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    loadImageItem.setBitmap(bitmap);

                    Message msg = new Message();
                    msg.obj = loadImageItem;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    // Errors such as an interrupt from take() are logged, and the worker loops on.
                    DebugLog.e(e.toString());
                }
            }
        }

    }
}
