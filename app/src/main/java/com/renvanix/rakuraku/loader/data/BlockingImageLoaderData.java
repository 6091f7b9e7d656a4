/*
 * Holds one image request for the blocking loader. The URL and listener are fixed at construction.
 * The result code and bitmap start null and are filled in later through the setters.
 */
package com.renvanix.rakuraku.loader.data;

import android.graphics.Bitmap;

import com.renvanix.rakuraku.loader.BlockingImageLoader.BlockingImageLoaderListener;
import com.renvanix.rakuraku.loader.BlockingImageLoader.ResultCode;

public class BlockingImageLoaderData {
    private final String url;

    private final BlockingImageLoaderListener listener;
    /**
     * Both stay null until a setter runs, so readers of getResult or getBitmap must handle null
     * before a result is recorded.
     */
    private ResultCode resultCode;
    private Bitmap bitmap;

    public BlockingImageLoaderData(String url, BlockingImageLoaderListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public BlockingImageLoaderListener getBlockingImageLoaderListener() {
        return listener;
    }

    public ResultCode getResult() {
        return resultCode;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
