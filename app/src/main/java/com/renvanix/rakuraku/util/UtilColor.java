/*
 * Turns hex color text into an Android ARGB int and toggles a gray tint on an ImageView.
 */
package com.renvanix.rakuraku.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public class UtilColor {
	public static synchronized int convertArgb(String hexColorString) {
		String regex = "#";
		if (hexColorString.indexOf(regex) != -1)
			hexColorString = hexColorString.replace(regex, "");
		// Any length other than 6 or 8 after stripping every '#' yields opaque black.
		if (hexColorString.length() != 6 && hexColorString.length() != 8)
			return Color.BLACK;
		int offset = 0;
		int A = 255;
		// Example: "#80FF0000" gives A=128, R=255, G=0, B=0, while "FF0000" keeps A=255; non-hex
		// digits make Integer.parseInt throw NumberFormatException, which is not caught here.
		if (hexColorString.length() == 8) {
			A = Integer.parseInt(hexColorString.substring(0, 2), 16);
			offset = 2;
		}
		int R = Integer.parseInt(hexColorString.substring(offset, offset += 2),
				16);
		int G = Integer.parseInt(hexColorString.substring(offset, offset += 2),
				16);
		int B = Integer.parseInt(hexColorString.substring(offset, offset += 2),
				16);
		return Color.argb(A, R, G, B);
	}

	public static synchronized void setGrayOut(ImageView view, boolean grayOut) {
		if (grayOut) {
			// SRC_IN keeps the image's alpha but paints its pixels gray; passing null clears
			// whatever filter the view had.
			view.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		} else {
			view.setColorFilter(null);
		}
	}
}
