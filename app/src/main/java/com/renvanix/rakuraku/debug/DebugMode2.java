/*
 * Holds a process-wide debug flag taken from shared preferences stored by a separate companion
 * package. update refreshes the flag and isDebug reads it, both under the class lock.
 */
package com.renvanix.rakuraku.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class DebugMode2 {
	public static final String PREFS_NAME="wni_debugmode2";
	public static final String PREFS_KEY="mode";
	public static final String PREFS_TEXT="debug";
	public static final String PACKAGE_NAME="com.renvanix.debugmode2";
	public static boolean mode;

	public static synchronized boolean isDebug() {
		return mode;
	}
	
	public static synchronized void update(Context ctx) {
		try {
			SharedPreferences prefs = ctx
					.createPackageContext (
						PACKAGE_NAME,
						Context.CONTEXT_IGNORE_SECURITY)
			        .getSharedPreferences (
			        	PREFS_NAME,
			        	Context.MODE_WORLD_READABLE);
			String v = prefs.getString(PREFS_KEY, null);
			// Only the exact value "debug" turns the flag on. A missing key, any other value, or
			// an uninstalled companion package all set it to false.
			if (v != null && v.equals(PREFS_TEXT)) {
				mode = true;
			} else {
				mode = false;
			}
		} catch(PackageManager.NameNotFoundException e) {
			mode = false;
		}
	}
}
