/*
 * Turns place names into coordinates and coordinates into an Address with Android's Geocoder. Each
 * lookup runs on a new background thread and tries up to three times. The result goes back through
 * a Handler, so the listener runs on the thread that built this object. Workers hand results to
 * the posting step through the shared fields lat, lon and address. One isCancel flag covers both
 * kinds of lookup: cancel stops further tries and delivery, and starting any new lookup clears it.
 */
package com.renvanix.rakuraku.common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 *
 * 地名と緯度経度の変換を行う
 *
 */
public class GeoCoder {
	
	private static final int TRY_COUNT = 3;			// 失敗のリトライ回数
	
	private Context con;
	/**
	 * new Handler() with no Looper argument binds to the constructing thread's Looper, so the
	 * constructor must run on a thread that has one, such as the main thread, or it throws.
	 */
	private Handler handler;
	private double lat = 0;
	private double lon = 0;
	private Address address = null;
	private OnGeocodingListener onGeocodeListener;
	private OnRevGeocodingListener onRevGeocodeListener;
	private boolean isCancel = false;
	
	/**
	 * コンストラクタ
	 * @param con コンテキスト
	 */
	public GeoCoder(Context con) {
		this.con = con;
		handler = new Handler();
	}
	
	/**
	 * The flag is checked before and after each try and again on the Handler thread just before
	 * the listener runs, so a result already posted is still dropped.
	 */
	public void cancel() {
		isCancel = true;
	}
	
	
	/**
	 * A null listener returns without starting a thread. The listener is kept in a field, and post
	 * reads that field only when it runs, so a later call's listener also receives a pending
	 * result from an earlier call.
	 */
	public void geocoding(final String city, OnGeocodingListener onGeocodeListener) {
		if (onGeocodeListener == null)
			return;

		this.onGeocodeListener = onGeocodeListener;
		isCancel = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// リトライ
				for (int i=0; i<TRY_COUNT; i++) {
					if (isCancel) return;
					if (city2LatLon(city)) {
						break;
					}
					if (isCancel) return;
				}
				// If every try fails, the last stored lat/lon is posted, which is 0,0 after an I/O
				// error or when no result is found.
				post(lat, lon);
			}
		}).start();
	}
	
	
	public void revGeocoding(final double lat, final double lon, OnRevGeocodingListener onRevGeocodeListener) {
		if (onRevGeocodeListener == null)
			return;

		this.onRevGeocodeListener = onRevGeocodeListener;
		isCancel = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// リトライ
				for (int i=0; i<TRY_COUNT; i++) {
					if (isCancel) return;
					if (latLon2City(lat, lon)) {
						break;
					}
					if (isCancel) return;
				}
				// Same retry scheme. If every try fails, the posted address is null when the last
				// try hit an I/O error or found nothing.
				post(address);
			}
		}).start();
	}
	
	
	/**
	 * Resets lat and lon to 0 before each try and keeps only the first match from
	 * getFromLocationName with a limit of 1. A result counts as success only when that list is
	 * non-empty.
	 */
	private boolean city2LatLon(String city) {
		boolean isSuccess = false;
		Geocoder geo = new Geocoder(con, getLocale());
		try {
			lat = 0;
			lon = 0;
			List<Address> list = geo.getFromLocationName(city, 1);
			if(list != null && !list.isEmpty()){
				Address adrs = list.get(0);
				lat = adrs.getLatitude();
				lon = adrs.getLongitude();
				isSuccess = true;
			}
		} catch (IOException e) {
			lat = 0;
			lon = 0;
		}
		
		return isSuccess;
	}
	
	
	/**
	 * The suppression covers the blocking getFromLocation call, which newer Android versions
	 * deprecate in favour of a callback form.
	 */
	@SuppressWarnings("deprecation")
	private boolean latLon2City(double lat, double lon) {
		boolean isSuccess = false;
		Geocoder geo = new Geocoder(con, getLocale());
		try {
			address = null;
			List<Address> list = geo.getFromLocation(lat, lon, 1);
			if (list != null && !list.isEmpty()) {
				address = list.get(0);
				isSuccess = true;
			}
		} catch (IOException e) {
			address = null;
		}
		
		return isSuccess;
	}
	
	
	/**
	 * Reads the default locale again on every try, so a change to the device locale affects the
	 * next try.
	 */
	private Locale getLocale() {
		return Locale.getDefault();
	}
	
	
	/**
	 * イベントリスナーをポスト
	 */
	private void post(final Address address) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read from the field at run time and is skipped if cancel was
				// called after the post.
				if (!isCancel) onRevGeocodeListener.onfinish(address);
			}
		});
	}
	
	
	/**
	 * イベントリスナーをポスト
	 */
	private void post(final double lat, final double lon) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!isCancel) onGeocodeListener.onfinish(lat, lon);
			}
		});
	}
	
	
	/**
	 * 逆ジオコーディングの完了通知用リスナ
	 */
	public interface OnRevGeocodingListener {
		/**
		 * Receives null when the last try found nothing or hit an I/O error.
		 */
		public void onfinish(Address address);
	}
	
	
	/**
	 * Called on the Handler's thread. It receives 0, 0 when no try found a location.
	 */
	public interface OnGeocodingListener {
		public void onfinish(double lat, double lon);
	}
}
