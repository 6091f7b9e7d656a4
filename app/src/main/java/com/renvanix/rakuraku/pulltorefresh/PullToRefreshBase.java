/*
 * Wraps a scrollable child with a pull-to-refresh indicator. onInterceptTouchEvent starts a drag
 * once a mostly vertical move passes the touch slop while the subclass reports the child at the
 * matching edge. onTouchEvent then feeds each move to pullEvent, which scrolls this layout and
 * switches between PULL_TO_REFRESH and RELEASE_TO_REFRESH at the indicator height. Releasing in
 * RELEASE_TO_REFRESH with a listener set enters REFRESHING and calls onRefresh. The caller must
 * then call onRefreshComplete, which resets the state and scrolls back to 0.
 */
package com.renvanix.rakuraku.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.renvanix.rakuraku.R;

/**
 * 引っ張って更新のベースクラス
 * 	The refreshable view fills this vertical LinearLayout. The LoadLayout sits
 * 	above it (pull down) or below it (pull up), hidden by a negative padding,
 * 	and is revealed by scrolling this layout.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{
	public static enum Mode
	{
		PULL_DOWN_TO_REFRESH,
		PULL_UP_TO_REFRESH;
		
		public boolean canPullDown()
		{
			return this == PULL_DOWN_TO_REFRESH;
		}
		
		public boolean canPullUp()
		{
			return this == PULL_UP_TO_REFRESH;
		}
	}
	
	public static interface OnRefreshListener
	{
		public void onRefresh();
	}
	
	/**
	 * Values of mState; isRefreshing treats both REFRESHING and MANUAL_REFRESHING as refreshing,
	 * and both touch methods then stop handling pulls.
	 */
	static final int PULL_TO_REFRESH = 0;
	static final int RELEASE_TO_REFRESH = 1;
	static final int REFRESHING = 2;
	static final int MANUAL_REFRESHING = 3;
	
	/** The drag distance is divided by this */
	private static final float FRICTION = 2.0f;
	/**
	 * Duration of each smoothScrollTo animation.
	 */
	private static final int SCROLL_DURATION_MS = 250;
	
	protected T mRefreshableView;
	
	/**
	 * Read by init to create either a header or a footer, never both, so exactly one of
	 * mHeaderLayout and mFooterLayout is non-null.
	 */
	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	private int mState = PULL_TO_REFRESH;
	
	private LoadLayout mHeaderLayout;
	private LoadLayout mFooterLayout;
	/**
	 * Also used for the footer: it is both the release threshold in pullEvent and the scroll
	 * distance that keeps the indicator visible while refreshing.
	 */
	private int mHeaderHeight;
	
	/**
	 * While refreshing, both touch methods return this flag, so true consumes every touch and
	 * keeps it from the child.
	 */
	private boolean mDisableScrollingWhileRefreshing = true;
	/**
	 * When false, setRefreshingInternal scrolls back to 0 instead of leaving the indicator shown.
	 */
	private boolean mShowViewWhileRefreshing = true;
	
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;
	private float mInitialMotionY;
	private boolean mIsBeingDragged = false;
	
	private Scroller mScroller;
	private OnRefreshListener mOnRefreshListener;
	
	/**
	 * @param context
	 */
	public PullToRefreshBase(Context context)
	{
		super(context);
		
		init(context, null);
	}
	
	/**
	 * @param context
	 * @param mode
	 */
	public PullToRefreshBase(Context context, Mode mode)
	{
		super(context);
		
		// Must be set before init, because init chooses header or footer from it.
		mMode = mode;
		init(context, null);
	}
	
	/**
	 * @param context
	 * @param attrs
	 */
	public PullToRefreshBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs)
	{
		setOrientation(LinearLayout.VERTICAL);
		
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context, new DecelerateInterpolator());
		
		/**
		 * The Refreshable View takes all the height
		 */
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the child all the height the indicator does not take.
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		
		/**
		 * The Loading View, measured now so the padding can hide it
		 */
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		LoadLayout layout = new LoadLayout(context, mMode, a);
		a.recycle();
		
		if (mMode.canPullDown()) {
			mHeaderLayout = layout;
			// Index 0 puts the header above the child; the footer is appended after it.
			addView(layout, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		} else {
			mFooterLayout = layout;
			addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		// Unspecified specs give the indicator its natural height now, before any layout pass, so
		// the padding can be set at once.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		layout.measure(unspecified, unspecified);
		mHeaderHeight = layout.getMeasuredHeight();
		
		if (mMode.canPullDown()) {
			// With a height of 60 the top padding is -60, which places the header just above the
			// visible area; scrolling to -60 reveals it fully.
			setPadding(0, -mHeaderHeight, 0, 0);
		} else {
			setPadding(0, 0, 0, -mHeaderHeight);
		}
	}
	
	/**
	 * Creates the View that is wrapped by this layout
	 * 
	 * @param context
	 * @param attrs
	 * @return
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);
	
	/**
	 * @return true when the Refreshable View is scrolled to its top
	 */
	protected abstract boolean isReadyForPullDown();
	
	/**
	 * @return true when the Refreshable View is scrolled to its bottom
	 */
	protected abstract boolean isReadyForPullUp();
	
	public final T getRefreshableView()
	{
		return mRefreshableView;
	}
	
	public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing)
	{
		mDisableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
	}
	
	public final void setOnRefreshListener(OnRefreshListener listener)
	{
		mOnRefreshListener = listener;
	}
	
	public void setPullLabel(String pullLabel, Mode mode)
	{
		if (null != mHeaderLayout && mode.canPullDown()) {
			mHeaderLayout.setPullLabel(pullLabel);
		}
		if (null != mFooterLayout && mode.canPullUp()) {
			mFooterLayout.setPullLabel(pullLabel);
		}
	}
	
	public void setReleaseLabel(String releaseLabel, Mode mode)
	{
		if (null != mHeaderLayout && mode.canPullDown()) {
			mHeaderLayout.setReleaseLabel(releaseLabel);
		}
		if (null != mFooterLayout && mode.canPullUp()) {
			mFooterLayout.setReleaseLabel(releaseLabel);
		}
	}
	
	public void setRefreshingLabel(String refreshingLabel, Mode mode)
	{
		if (null != mHeaderLayout && mode.canPullDown()) {
			mHeaderLayout.setRefreshingLabel(refreshingLabel);
		}
		if (null != mFooterLayout && mode.canPullUp()) {
			mFooterLayout.setRefreshingLabel(refreshingLabel);
		}
	}
	
	public final void setLastUpdatedLabel(CharSequence label)
	{
		getLoadLayout().setLastUpdatedLabel(label);
	}
	
	/**
	 * Call this when the refresh started by OnRefreshListener has finished
	 */
	public final void onRefreshComplete()
	{
		// Any state other than PULL_TO_REFRESH is reset, so a call while already idle does not
		// start a scroll animation.
		if (mState != PULL_TO_REFRESH) {
			resetHeader();
		}
	}
	
	public final boolean getShowViewWhileRefreshing()
	{
		return mShowViewWhileRefreshing;
	}
	
	public final Mode getCurrentMode()
	{
		return mMode;
	}
	
	protected final int getState()
	{
		return mState;
	}
	
	protected final int getHeaderHeight()
	{
		return mHeaderHeight;
	}
	
	protected final LoadLayout getHeaderLayout()
	{
		return mHeaderLayout;
	}
	
	protected final LoadLayout getFooterLayout()
	{
		return mFooterLayout;
	}
	
	private LoadLayout getLoadLayout()
	{
		return (null != mHeaderLayout) ? mHeaderLayout : mFooterLayout;
	}
	
	private boolean isRefreshing()
	{
		return mState == REFRESHING || mState == MANUAL_REFRESHING;
	}
	
	/**
	 * Scrolls this layout at once: a negative value shows the header, a
	 * positive one the footer
	 * 
	 * @param y
	 */
	protected final void setHeaderScroll(int y)
	{
		// Stops any running animation first; otherwise computeScroll would keep overwriting the
		// position set here.
		mScroller.forceFinished(true);
		scrollTo(0, y);
	}
	
	protected final void smoothScrollTo(int y)
	{
		mScroller.forceFinished(true);
		// The distance is relative to the current scroll: from -120 to 0 it animates by +120.
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION_MS);
		// The redraw calls computeScroll, which steps the animation.
		invalidate();
	}
	
	@Override
	public void computeScroll()
	{
		// computeScrollOffset returns false once the animation ends, which stops the
		// postInvalidate loop.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}
	
	protected void setRefreshingInternal(boolean doScroll)
	{
		// The state changes before any scroll, so touches during the scroll animation already see
		// a refresh in progress.
		mState = REFRESHING;
		getLoadLayout().refreshing();
		
		if (doScroll) {
			if (!mShowViewWhileRefreshing) {
				smoothScrollTo(0);
			} else if (mMode.canPullDown()) {
				smoothScrollTo(-mHeaderHeight);
			} else {
				smoothScrollTo(mHeaderHeight);
			}
		}
	}
	
	protected void resetHeader()
	{
		mState = PULL_TO_REFRESH;
		mIsBeingDragged = false;
		getLoadLayout().reset();
		
		smoothScrollTo(0);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (isRefreshing()) {
			return mDisableScrollingWhileRefreshing;
		}
		
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = event.getX();
			mLastMotionY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged) {
				break;
			}
			
			// Measured from the ACTION_DOWN point, since mLastMotionX and mLastMotionY do not
			// change on moves.
			float dy = event.getY() - mLastMotionY;
			float yDiff = Math.abs(dy);
			float xDiff = Math.abs(event.getX() - mLastMotionX);
			
			// With a slop of 16, dy=20 and dx=5 starts a pull, while dx=25 leaves the gesture to
			// the child.
			if (yDiff > mTouchSlop && yDiff > xDiff) {
				if ((mMode.canPullDown() && dy > 0 && isReadyForPullDown())
						|| (mMode.canPullUp() && dy < 0 && isReadyForPullUp())) {
					// The pull starts from here, so the header does not jump by the touch slop
					mInitialMotionY = event.getY();
					mIsBeingDragged = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		
		return mIsBeingDragged;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (isRefreshing()) {
			return mDisableScrollingWhileRefreshing;
		}
		
		// Only gestures that onInterceptTouchEvent turned into a drag are handled here.
		if (!mIsBeingDragged) {
			return false;
		}
		
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			pullEvent(event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			
			// Without a listener, a release past the threshold only scrolls back and starts no
			// refresh.
			if (mState == RELEASE_TO_REFRESH && null != mOnRefreshListener) {
				setRefreshingInternal(true);
				mOnRefreshListener.onRefresh();
			} else {
				smoothScrollTo(0);
			}
			break;
		}
		
		return true;
	}
	
	/**
	 * Moves the header (footer) with the finger and switches its label when
	 * it passes its own height
	 * 
	 * @param y
	 */
	private void pullEvent(float y)
	{
		int scroll;
		
		switch (mMode) {
		case PULL_UP_TO_REFRESH:
			// For example, a start at y=500 and a finger at y=380 give 120/2 = 60; moving below
			// the start clamps the scroll to 0.
			scroll = Math.round(Math.max(mInitialMotionY - y, 0) / FRICTION);
			break;
		case PULL_DOWN_TO_REFRESH:
		default:
			// For example, a start at y=300 and a finger at y=450 give -150/2 = -75, which shows
			// 75px of the header.
			scroll = Math.round(Math.min(mInitialMotionY - y, 0) / FRICTION);
			break;
		}
		
		setHeaderScroll(scroll);
		
		// Exactly at the height the state stays PULL_TO_REFRESH; with a height of 60, a scroll of
		// -75 switches to release and -60 switches back.
		if (mState == PULL_TO_REFRESH && Math.abs(scroll) > mHeaderHeight) {
			mState = RELEASE_TO_REFRESH;
			getLoadLayout().releaseToRefresh();
		} else if (mState == RELEASE_TO_REFRESH && Math.abs(scroll) <= mHeaderHeight) {
			mState = PULL_TO_REFRESH;
			getLoadLayout().pullToRefresh();
		}
	}
}
