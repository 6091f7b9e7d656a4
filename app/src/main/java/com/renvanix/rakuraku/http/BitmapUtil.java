/*
 * Downloads an image by URL and decodes it into a Bitmap using one class-wide options object whose
 * pixel format the caller may choose. Both methods lock the class, so a format chosen in the
 * two-argument call holds through that call's decode.
 */
package com.renvanix.rakuraku.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Bitmap画像のリソースを取得する
 */
public class BitmapUtil
{
	/**
	 * 画像取得時のbitmapオプションenum
	 */
	public enum BU_Config
	{
		/**
		 * rgb565
		 */
		RGB565,

		/**
		 * argb8888
		 */
		ARGB8888,

		/**
		 * argb4444
		 */
		ARGB4444,
	}

	/**
	 * Shared by all calls: a format set by a two-argument call stays in effect for later
	 * one-argument calls.
	 */
	private static BitmapFactory.Options options = new BitmapFactory.Options();
	static
	{
		options.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	/**
	 * bitmapオプションを設定して、画像を取得する
	 * @param urlString URL
	 * @param config bitmapオプション
	 * @return 画像
	 */
	public static synchronized Bitmap getBitmap(String urlString, BU_Config config)
	{
		switch (config)
		{
		case ARGB8888:
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			break;
		case ARGB4444:
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			break;
		default:
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			break;
		}

		return getBitmap(urlString);
	}

	/**
	 * 画像を取得する
	 * @param urlString URL
	 * @return 画像
	 */
	public synchronized static Bitmap getBitmap(String urlString)
	{
		Bitmap bmp = null;
		BufferedInputStream buff = null;
		// A null URL returns null; any download or decode failure prints its stack trace and also
		// yields null.
		if (urlString == null)
			return null;
		try
		{
			URL url = new URL(urlString);
			buff = new BufferedInputStream((InputStream)url.getContent());
			bmp = BitmapFactory.decodeStream(buff, null, options);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (buff != null)
			{
				try
				{
					buff.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		return bmp;
	}
}
