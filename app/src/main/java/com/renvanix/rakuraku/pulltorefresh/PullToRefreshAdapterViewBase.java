package com.renvanix.rakuraku.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

/**
 * 引っ張って更新のベースクラス(AbsListView用)
 * 	The list is ready for a pull when its first (last) item is fully shown.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
{
	/**
	 * @param context
	 */
	public PullToRefreshAdapterViewBase(Context context)
	{
		super(context);
	}
	
	/**
	 * @param context
	 * @param mode
	 */
	public PullToRefreshAdapterViewBase(Context context, Mode mode)
	{
		super(context, mode);
	}
	
	/**
	 * @param context
	 * @param attrs
	 */
	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * @return the number of header views the subclass adds to the list itself
	 */
	protected int getNumberInternalHeaderViews()
	{
		return 0;
	}
	
	/**
	 * Sets the Empty View of the Refreshable View, which must implement
	 * EmptyViewMethodAccessor
	 * 
	 * @param emptyView
	 */
	public void setEmptyView(View emptyView)
	{
		((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(emptyView);
	}
	
	@Override
	protected boolean isReadyForPullDown()
	{
		Adapter adapter = mRefreshableView.getAdapter();
		
		if (null == adapter || adapter.isEmpty()) {
			return true;
		}
		
		// The internal header views may already be scrolled out while the first item is still fully shown
		if (mRefreshableView.getFirstVisiblePosition() <= getNumberInternalHeaderViews()) {
			View firstVisibleChild = mRefreshableView.getChildAt(0);
			if (null != firstVisibleChild) {
				return firstVisibleChild.getTop() >= mRefreshableView.getPaddingTop();
			}
		}
		return false;
	}
	
	@Override
	protected boolean isReadyForPullUp()
	{
		Adapter adapter = mRefreshableView.getAdapter();
		
		if (null == adapter || adapter.isEmpty()) {
			return true;
		}
		
		int lastVisiblePosition = mRefreshableView.getLastVisiblePosition();
		if (lastVisiblePosition >= mRefreshableView.getCount() - 1) {
			View lastVisibleChild = mRefreshableView.getChildAt(lastVisiblePosition - mRefreshableView.getFirstVisiblePosition());
			if (null != lastVisibleChild) {
				return lastVisibleChild.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
			}
		}
		return false;
	}
}
