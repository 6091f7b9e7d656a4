/*
 * Tracks one image in a timed sequence. The time label and source string are fixed. A loading
 * flag, false at construction, and a bitmap, null until set, change as the image is fetched.
 */
package com.renvanix.rakuraku.loader.data;

import android.graphics.Bitmap;

public class IntervalImageInfo {

	private final String tm;
	private final String imgsrc;
	private boolean isLoading;
	private Bitmap bitmap;

	public IntervalImageInfo(String tm, String imgsrc){
		this.tm = tm;
		this.imgsrc = imgsrc;
		this.isLoading = false;
	}

	public String getTm(){
		return tm;
	}

	public String getImgsrc(){
		return imgsrc;
	}

	public boolean isLoading(){
		return isLoading;
	}

	public void setLoading(boolean isLoading){
		this.isLoading = isLoading;
	}

	public Bitmap getBitmap(){
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}
}
