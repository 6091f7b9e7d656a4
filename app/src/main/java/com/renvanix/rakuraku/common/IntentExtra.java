/*
 * Wraps an Intent's extras bundle and offers typed reads that never throw. A null intent, or one
 * without extras, leaves the object invalid, and every getter then returns null, 0 or the given
 * default. The KEY_ constants name the extras that screens exchange, with the expected value type
 * embedded in each constant's name.
 */
package com.renvanix.rakuraku.common;

import android.content.Intent;
import android.os.Bundle;

public class IntentExtra{

	private Bundle       bundle = null;
	private boolean      valid = false;

	
	static public final String KEY_STRING_TITLE      = "title";
	static public final String KEY_STRING_URL        = "url";
	static public final String KEY_STRING_LABEL      = "label";
	static public final String KEY_STRING_KEY_LATLON = "keylatlon";
	static public final String KEY_STRING_AREA_ID  = "area_id";
	static public final String KEY_STRING_QUAKE_ID  = "quake_id";
	static public final String KEY_STRING_LIVECAM_ID  = "livecam_id";
	static public final String KEY_STRING_LAT  = "lat";
	static public final String KEY_STRING_LON  = "lon";
	static public final String KEY_STRING_VALUE    = "value";
	static public final String KEY_BOOLEAN_PREFERENCE = "preference_update";
	static public final String KEY_BOOLEAN_LOGOUT     = "logout";
	static public final String KEY_BOOLEAN_AUTO_LOC   = "auto_loc"; 
	static public final String KEY_BOOLEAN_TIMEOUT    = "timeout";
	static public final String KEY_BOOLEAN_FINISH_ALL = "finish_all";
	static public final String KEY_INT_TYPHOON_NUMBER = "typhoon_number";
	static public final String KEY_INT_TSUNAMI_DETAIL_TYPE = "tsunami_detail_type";
    static public final String KEY_INT_RESID_PREF_LABEL_LIST = "label_list";
    static public final String KEY_INT_RESID_PREF_VALUE_LIST = "value_list";
    static public final String KEY_INT_FCSTLIST_MODE = "fcstlist_mode";
    static public final String KEY_INT_RADAR_SAT_MODE = "radar_sat_mode";
	static public final String KEY_INT_IMAGE_ALIGN = "image_align";
	static public final String KEY_INT_QT_MODE = "qt_mode";

	public IntentExtra(Intent intent){
		
		// Both early returns leave valid false and bundle null, which every getter checks before
		// touching the bundle.
		if( intent==null ) return;
		bundle = intent.getExtras();
		if( bundle==null ) return;
		
		valid = true;
	}
	
	public boolean isValid(){
		return valid;
	}
	
	public String getString(String key){
		
		if( !isValid() )  return null;
		String s = null;
		// Any exception from the bundle read returns the value held so far, here null.
		try{
			s = bundle.getString(key);
		}catch(Exception e){
			return s;
		}
		return s;
	}
	
	public boolean getBoolean(String key, boolean default_value){
		
		if( !isValid() )  return default_value;
		boolean b = default_value;
		try{
			// Bundle itself returns default_value when the key is missing or holds another type,
			// so the default comes back in every failure case.
			b = bundle.getBoolean(key, default_value);
		}catch(Exception e){
			return b;
		}
		return b;
	}
	
	/**
	 * Without a default, the result is 0 for an invalid object, a missing key or a failed read, so
	 * a stored zero cannot be told apart from these cases.
	 */
	public int getInt(String key){
		
		if( !isValid() )  return 0;
		int i = 0;
		try{
			i = bundle.getInt(key);
		}catch(Exception e){
			return i;
		}
		return i;
	}
	
	public int getInt(String key, int default_value){
		
		int i = default_value;
		if( !isValid() )  return i;
		try{
			i = bundle.getInt(key, default_value);
		}catch(Exception e){
			return i;
		}
		return i;
	}
	
	/**
	 * Like getInt(String), this returns 0 in every failure case.
	 */
	public long getLong(String key){
		
		if( !isValid() )  return 0;
		long l = 0;
		try{
			l = bundle.getLong(key);
		}catch(Exception e){
			return l;
		}
		return l;
	}
}
