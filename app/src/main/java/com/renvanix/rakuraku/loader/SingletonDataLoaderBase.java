/*
 * Two-stage loader: it fetches JSON, hands it to the subclass's parseJson, and then downloads the
 * image at the URL the subclass derives from the parsed data. Parsed state lives in the subclass
 * and the bitmap lives here, so a later start replays the finished callbacks without going to the
 * network. Every listener callback is posted through a Handler and re-checks the listener when it
 * runs, so removeListener also suppresses callbacks already queued. isError is a sticky flag:
 * failures here set it, and only a subclass or caller calling setError(false) clears it.
 */
package com.renvanix.rakuraku.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.renvanix.rakuraku.http.HttpGetTask;
import com.renvanix.rakuraku.http.HttpTaskBase;
import com.renvanix.rakuraku.http.ImageGetTask;
import com.renvanix.rakuraku.util.UtilUrl;
import com.renvanix.rakuraku.view.CardBaseView;

public abstract class SingletonDataLoaderBase {
    /**
     * new Handler() binds to the looper of the constructing thread. For the eager static
     * singletons, that is the thread that first touches the subclass.
     */
    private Handler handler = new Handler();
	private HttpGetTask httpGetTask = null;
    private ImageGetTask imageGetTask = null;
	
    private Bitmap latestImage = null;
    /**
     * The loading flags are set in onStarted and cleared in onFinished or stopTask. start uses
     * them to avoid launching a second request while one runs.
     */
    private boolean isJsonLoading = false;
    private boolean isImageLoading = false;
    private OnDataLoaderListener onDataLoaderListener = null;
    private boolean isError = false;

    public boolean isError(){
        return isError;
    }

    public void setError(boolean isError){
        this.isError = isError;
    }

    public void removeListener(){
        this.onDataLoaderListener = null;
    }
	/**
	 * Cancels both requests and resets the flags, so the next start issues new requests instead of
	 * returning early.
	 */
	public void stopTask(){
        if(httpGetTask != null) {
            httpGetTask.cancel(true);
        }
        httpGetTask = null;
        isJsonLoading = false;

        if(imageGetTask != null) {
            imageGetTask.cancel(true);
        }
        imageGetTask = null;
        isImageLoading = false;
	}
	
	public boolean isLoading() {
		return (isJsonLoading || isImageLoading);
	}
	
	/**
	 * Order matters. A valid parse replays the JSON-finished callback, and a cached bitmap then
	 * replays the image-finished callback and stops. Otherwise, if a request is running, only the
	 * listener is swapped. For example, parsed data with no bitmap and nothing loading posts
	 * JSON-finished(true) and then fetches the JSON again.
	 */
	public void start(Context context, OnDataLoaderListener listener) {
        this.onDataLoaderListener = listener;

        if(parseIsValid()){
            callbackLoadJsonFinished(true);
        }

        if (latestImage != null) {
            callbackLoadImageFinished(true);
            return;
        }

        if(isJsonLoading || isImageLoading){ return; }

        UtilUrl url = new UtilUrl(getJsonUrl());
        url.addTimestamp();

        httpGetTask = new HttpGetTask(context, new HttpTaskBase.OnHttpTaskListener() {
            @Override public void onStarted() {
                isJsonLoading = true;
                callbackLoadJsonStarted();
            }

            @Override public void onFinished(HttpTaskBase.HttpTaskResult taskResult, String result) {
                isJsonLoading = false;

                if (HttpTaskBase.HttpTaskResult.RES_OK == taskResult && result != null) {
                    // parseJson returns nothing, so success is judged afterwards through
                    // parseIsValid.
                    parseJson(result);
                    if (parseIsValid()) {
                        // The image request is started before the JSON-finished callback is
                        // posted.
                        loadImage();
                        callbackLoadJsonFinished(true);
                    } else {
                        callbackLoadJsonFinished(false);
                        setError(true);
                    }
                }else{
                    callbackLoadJsonFinished(false);
                    setError(true);
                }
            }
        });
        httpGetTask.start(url.getUrl());
    }

    private void loadImage(){
        if(!parseIsValid()){ return; }

        UtilUrl url = new UtilUrl(getImageUrl());
        // If the subclass gives no image URL, no image request is made and no image callback
        // fires.
        if (url.getUrl() == null) {
            return;
        }

        imageGetTask = new ImageGetTask(url.getUrl(), null, new ImageGetTask.OnImageGetTaskListener() {

            @Override public void onStarted() {
                isImageLoading = true;
                callbackLoadImageStarted();
            }

            @Override public void onFinished(ImageGetTask.IGT_Result result, Bitmap bmp) {
                isImageLoading = false;

                if (ImageGetTask.IGT_Result.RESULT_OK == result && bmp != null) {
                    latestImage = bmp;
                    callbackLoadImageFinished(true);
                }else{
                    callbackLoadImageFinished(false);
                    setError(true);
                }
            }
        });
        imageGetTask.start();
    }

	public Bitmap getLatestImage(){
		return latestImage;
	}

    /**
     * recycle frees the bitmap's pixels, so a Bitmap obtained earlier from getLatestImage must not
     * be drawn after this.
     */
    protected void recycleLatestImage(){
        if(latestImage == null) { return; }

        latestImage.recycle();
        latestImage = null;
    }

    private void callbackLoadJsonStarted(){
        if(onDataLoaderListener == null) { return; }

        // The listener is checked again inside the Runnable because removeListener may run between
        // posting and execution.
        handler.post(new Runnable() {
            @Override public void run() {
                if(onDataLoaderListener == null) { return; }
                onDataLoaderListener.onLoadJsonStarted();
            }
        });
    }

    private void callbackLoadJsonFinished(boolean result){
        if(onDataLoaderListener == null) { return; }

        handler.post(new Runnable() {
            @Override public void run() {
                if(onDataLoaderListener == null) { return; }
                // getCardType is evaluated when the Runnable runs, on the handler's thread.
                onDataLoaderListener.onLoadJsonFinished(getCardType(), result);
            }
        });
    }

    private void callbackLoadImageStarted(){
        if(onDataLoaderListener == null) { return; }

        handler.post(new Runnable() {
            @Override public void run() {
                if(onDataLoaderListener == null) { return; }
                onDataLoaderListener.onLoadImageStarted();
            }
        });
    }

    private void callbackLoadImageFinished(boolean result){
        if(onDataLoaderListener == null) { return; }

        handler.post(new Runnable() {
            @Override public void run() {
                if(onDataLoaderListener == null) { return; }
                onDataLoaderListener.onLoadImageFinished(getCardType(), result);
            }
        });
    }

    /**
     * The subclass contract: parseJson stores state that parseIsValid reports on, and getImageUrl
     * and getLatestTm read from that state.
     */
    public abstract boolean parseIsValid();
    public abstract String getImageUrl();
	public abstract String getJsonUrl();
	public abstract void parseJson(String jsonString);
	public abstract String getLatestTm();
    protected abstract CardBaseView.CardType getCardType();
    public abstract void clear();
}
