/*
 * Exposes values to JavaScript running in a WebView. Only akey, lat and lon carry
 * @JavascriptInterface; they read from the UtilProf and GpsLocation singleton set up in the
 * constructor, while the other public methods have empty bodies.
 */
package com.renvanix.rakuraku;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.renvanix.rakuraku.common.GpsLocation;
import com.renvanix.rakuraku.util.UtilProf;

//Andoroid - JS連携クラス
class JsObj {

	@JavascriptInterface
	public String akey() {
		return utilProf.getAkey();
	}

	@JavascriptInterface
	public double lat() {
		// Double.parseDouble throws NumberFormatException on non-numeric text and
		// NullPointerException on null; the same holds for lon.
		return Double.parseDouble(gpsLocation.getLat());
	}
	
	@JavascriptInterface
	public double lon() {
		return Double.parseDouble(gpsLocation.getLon());
	}
		
	public void setBarTitle(String str) {
		
	}
	
	public void setTitle(String str) {
		
	}
	
	public void setNortification(String str,String jsonStr) {
		
	}
	
	private UtilProf utilProf;
	private GpsLocation gpsLocation;
	private Context con;

	public JsObj(Context con) {
		utilProf = new UtilProf(con);
		gpsLocation = GpsLocation.getInstance();
		this.con = con;
	}
	
	public void back() {

	}
	
	/**
	 * キャリア判定
	 */
	public void getCarrier() {

	}
	
	// RKEY取得
	public void rkey() {

	}
	
}
