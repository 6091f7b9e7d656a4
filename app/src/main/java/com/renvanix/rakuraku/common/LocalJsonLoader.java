package com.renvanix.rakuraku.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the loaders that read bundled JSON from assets. The constructor loads nothing; each
 * subclass calls load for its files in turn, and every load ends in one parse call.
 */
public abstract class LocalJsonLoader {
	private final Context context;

	public LocalJsonLoader(Context context) {
		this.context = context;
	}

	/**
	 * Reads the asset as UTF-8 text and passes it to parse. An unreadable asset passes "", which
	 * parses to nothing but still counts as one file in the subclasses.
	 */
	protected void load(String assetPath) {
		String text = "";
		try {
			InputStream is = context.getAssets().open(assetPath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			is.close();
			text = out.toString("UTF-8");
		} catch (IOException e) {
		}
		parse(text);
	}

	protected abstract void parse(String json);
}
