/*
 * Static helpers that read values from org.json objects and arrays with null handling. The object,
 * array and string getters return null when the container or key is null or the entry is missing
 * or JSON null; on a type mismatch they print the stack trace and rethrow the JSONException.
 * getLong, getFloat and getInt instead swallow the exception and return 0, while getBoolean
 * rethrows it.
 */
package com.renvanix.rakuraku.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilJson {

	public static synchronized JSONObject getJSONObject(JSONObject json,
			String name) throws JSONException {
		if (json == null)
			return null;
		if (name == null)
			return null;
		try {
			// isNull is true both for an absent key and for a JSON null value, so both cases give
			// null here.
			if (json.isNull(name)) {
				return null;
			} else {
				return json.getJSONObject(name);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	public static synchronized JSONArray getJSONArray(JSONObject json,
			String name) throws JSONException {
		if (json == null)
			return null;
		if (name == null)
			return null;
		try {
			if (json.isNull(name)) {
				return null;
			} else {
				return json.getJSONArray(name);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	public static synchronized JSONObject getJSONObject(JSONArray json, int pos)
			throws JSONException {
		if (json == null)
			return null;
		try {
			// isNull is also true for an index past either end of the array, so an out-of-range
			// pos returns null instead of throwing.
			if (json.isNull(pos)) {
				return null;
			} else {
				return json.getJSONObject(pos);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			throw ex;
		}

	}

	public static synchronized String getJSONString(JSONArray json, int pos)
			throws JSONException {
		if (json == null)
			return null;
		try {
			if (json.isNull(pos)) {
				return null;
			} else {
				return json.getString(pos);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/** 指定キーの値を取得する		nullなら0を返す
	 */
	public static synchronized long getLong(JSONObject json, String name)
			throws JSONException {
		if (json == null)
			return 0;
		if (name == null)
			return 0;
		long ret = 0;

		try {
			if (!json.isNull(name)) {
				// ret stays 0 when the value is JSON null or can't be read as a long, so the
				// declared JSONException is never thrown from this method.
				ret = json.getLong(name);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	public static synchronized double getFloat(JSONObject json, String name)
			throws JSONException {
		if (json == null)
			return 0;
		if (name == null)
			return 0;
		double ret = 0;

		try {
			if (!json.isNull(name)) {
				// getDouble reads the value, so despite the name the result is a double; it falls
				// back to 0 the same way getLong does.
				ret = json.getDouble(name);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	public static synchronized String getString(JSONObject json, String name)
			throws JSONException {
		if (json == null)
			return null;
		if (name == null)
			return null;
		try {
			if (json.isNull(name)) {
				return null;
			} else {
				return json.getString(name);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/** 指定キーの値を取得する		nullならfalseを返す
	 */
	public static synchronized boolean getBoolean(JSONObject json, String name)
			throws JSONException {
		if (json == null)
			return false;
		if (name == null)
			return false;
		try {
			if (json.isNull(name)) {
				return false;
			} else {
				return json.getBoolean(name);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/** 指定キーの値を取得する		nullなら0を返す
	 */
	public static synchronized int getInt(JSONObject json, String name)
			throws JSONException {
		if (json == null)
			return 0;
		if (name == null)
			return 0;
		int ret = 0;

		try {
			if (!json.isNull(name)) {
				ret = json.getInt(name);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return ret;
	}

}
