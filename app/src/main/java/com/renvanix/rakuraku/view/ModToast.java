/*
 * Static helpers that show a short Toast centred or in its default position, plus one shown only
 * when the debug flag is on.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.renvanix.rakuraku.debug.DebugMode2;

public class ModToast {
	/**
	 * Read once when the class loads, so later changes to the debug mode do not affect it.
	 */
	private static final boolean isDebug = DebugMode2.isDebug();

	public final static void center(Context context, String str){
		Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public final static void bottom(Context context, String str){
		Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		// No gravity is set, so the system's default position is used.
		toast.show();
	}
	
	/**
	 * 開発中用のみ表示するトースト
	 * 
	 * @param context
	 * @param str
	 */
	public final static void debug(Context context, String str){
		if (isDebug) {
			Toast toast = Toast.makeText(context, "[debug] " + str, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
