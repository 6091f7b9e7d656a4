/*
 * Holds one queued download for LoadImageManager: the views to update, the URL, the cache flag and
 * the listener. The caller's thread fills it in, a worker thread adds the decoded bitmap, and the
 * main handler reads it to apply the result.
 */
package com.renvanix.rakuraku.http;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * ダウンロード用Item格納クラス
 */
public class LoadImageItem {
    private ImageView imageView = null;
    /**
     * Hidden when the download is delivered, but only if its tag still equals the URL.
     */
    private View goneView = null;
    private String url;
    /**
     * Stays null until a worker stores the result, and also stays null when the download or decode
     * fails.
     */
    private Bitmap bitmap;
    /**
     * When true, the handler stores the delivered bitmap in ImageCache after notifying the
     * listener.
     */
    private boolean cache;
    /**
     * Gets the bitmap, the URL and the current cancel flag once the item is delivered.
     */
    private LoadImageManager.LoadImageManagerListener loadImageManagerListener;
    private int downloadMaxNum;
    private int downloadIndex;

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
    public ImageView getImageView() {
        return this.imageView;
    }

    public void setGoneView(View goneView) {
        this.goneView = goneView;
    }
    public View getGoneView() {
        return this.goneView;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    public String getUrl() {
        return this.url;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }
    public boolean isCache() {
        return this.cache;
    }

    public void setLoadImageManagerListener(LoadImageManager.LoadImageManagerListener loadImageManagerListener) {
        this.loadImageManagerListener = loadImageManagerListener;
    }
    public LoadImageManager.LoadImageManagerListener getLoadImageManagerListener() {
        return this.loadImageManagerListener;
    }

    public void setDownloadMaxNum(int downloadMaxNum) {
        this.downloadMaxNum = downloadMaxNum;
    }
    public int getDownloadMaxNum() {
        return downloadMaxNum;
    }

    public void setDownloadIndex(int downloadIndex) {
        this.downloadIndex = downloadIndex;
    }
    public int getDownloadIndex() {
        return downloadIndex;
    }
}
