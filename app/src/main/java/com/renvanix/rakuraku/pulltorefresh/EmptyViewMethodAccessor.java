package com.renvanix.rakuraku.pulltorefresh;

import android.view.View;

/**
 * <p>Access to android.widget.AdapterView's setEmptyView</p>
 */
public interface EmptyViewMethodAccessor
{
	/**
	 * Calls android.widget.AdapterView's setEmptyView(View) method
	 * 
	 * @param emptyView
	 */
	public void setEmptyViewInternal(View emptyView);
	
	/**
	 * Sets the empty view
	 * 
	 * @param emptyView
	 */
	public void setEmptyView(View emptyView);
}
