/*
 * RelativeLayout base class that gives subclasses shared helpers for resource strings and colours,
 * empty-string checks and integer parsing.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renvanix.rakuraku.R;

/**
 * RelativeLayout。<br>
 * 文字取得などよく使う処理をまとめた独自RelativeLayout
 * 
 */
public class ModRelativeLayout extends RelativeLayout {
	/**
	 * Field initializers run after the super constructor, so getResources is already usable here.
	 */
	protected final String DEF_STR = getString(R.string.defstr);
	protected final String NODATA = getString(R.string.nodata);

	public ModRelativeLayout(Context context) {
		super(context);
	}

	public ModRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected String getString(int resId) {
		return getResources().getString(resId);
	}
	
	protected int getColor(int resId) {
		return getResources().getColor(resId);
	}
	
	protected boolean isEmpty(String str) {
		return (str == null || str.equals(""));
	}
	
	protected boolean isEmptyOrNodata(String str) {
		// The no-data resource string counts as empty, like null and "".
		return (str == null || str.equals("") || str.equals(NODATA));
	}

	protected int convInt(String str) {
		// Integer.parseInt throws NumberFormatException for null or non-numeric text, e.g. "12"
		// gives 12.
		Integer i = Integer.parseInt(str);
		
		if (i == null) {
			return -999;
		}
		
		return i.intValue();
	}
}
