/*
 * Keeps bitmaps in one static map keyed by string and held through soft references, so the
 * collector can reclaim images under memory pressure; getImage then returns null, the same as for
 * an unknown key. All three methods synchronize on the class.
 */
package com.renvanix.rakuraku.common;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.WeakHashMap;

/*
 * 画像のキャッシュ
 */
public class ImageCache {

	// master
	private static WeakHashMap<String, SoftReference<Bitmap>> cache = new WeakHashMap<String, SoftReference<Bitmap>>();
	
	/**
	 * 
	 * @param key	キー（URL）
	 * @return		見つかったキャッシュ or null
	 */
	synchronized public static Bitmap getImage(String key){
		// いないときはnullを返す
		SoftReference<Bitmap> ref = cache.get(key);
		if( ref == null ) return null;
		return ref.get();
	}
	
	synchronized public static void setImage(String key, Bitmap value){
		
		cache.put(key, new SoftReference<Bitmap>(value));		
	}
	
	synchronized public static void clearCache(){
		cache = null;
		cache = new WeakHashMap<String, SoftReference<Bitmap>>();
	}
}
