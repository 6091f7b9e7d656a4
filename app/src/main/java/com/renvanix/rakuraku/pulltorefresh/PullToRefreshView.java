/*
 * Pull-to-refresh wrapper around a card list. createRefreshableView builds an InternalListView
 * with a header frame holding a hidden pull-down LoadLayout, and prepares a footer frame from
 * footer_carddeck that InternalListView attaches on its first setAdapter. The label setters
 * forward pull-down labels to that header view as well as to the base class. When the list has
 * items and stays visible while refreshing, setRefreshingInternal and resetHeader hide or restore
 * the header or footer loading layout and move the scroll so the list keeps its place; otherwise
 * they defer to the base class.
 */
package com.renvanix.rakuraku.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.carddeck.CardDeckListView;
import com.renvanix.rakuraku.util.UtilTouch;
import com.renvanix.rakuraku.view.ModTextView;

public class PullToRefreshView extends PullToRefreshAdapterViewBase<ListView>
{
	private LoadLayout mHeaderLoadingView;
	private FrameLayout mLvFooterLoadingFrame;
	
	/**
	 * @param context
	 */
	public PullToRefreshView(Context context)
	{
		super(context);
		
		// Each constructor makes this same call, so the setting holds however the view is created.
		setDisableScrollingWhileRefreshing(false);
	}
	
	/**
	 * @param context
	 * @param mode
	 */
	public PullToRefreshView(Context context, Mode mode)
	{
		super(context, mode);
		
		setDisableScrollingWhileRefreshing(false);
	}
	
	/**
	 * @param context
	 * @param attrs
	 */
	public PullToRefreshView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		setDisableScrollingWhileRefreshing(false);
	}
	
	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo()
	{
		// The cast holds because createRefreshableView always returns an InternalListView, whose
		// public override makes the otherwise protected getContextMenuInfo callable from here.
		return ((InternalListView) getRefreshableView()).getContextMenuInfo();
	}
	
	@Override
	public void setReleaseLabel(String releaseLabel, Mode mode)
	{
		super.setReleaseLabel(releaseLabel, mode);
		
		/**
		 * If we're setting the Release Label for pull-down, we also update
		 * the Header Loading View's label
		 */
		if ((null != mHeaderLoadingView) && mode.canPullDown()) {
			// mHeaderLoadingView is null until createRefreshableView runs, so labels set before
			// then reach only the base class.
			mHeaderLoadingView.setReleaseLabel(releaseLabel);
		}
	}
	
	@Override
	public void setPullLabel(String pullLabel, Mode mode)
	{
		super.setPullLabel(pullLabel, mode);
		
		/**
		 * If we're setting the Pull Label for pull-down, we also update
		 * the Header Loading View's label
		 */
		if ((null != mHeaderLoadingView) && mode.canPullDown()) {
			mHeaderLoadingView.setPullLabel(pullLabel);
		}
	}
	
	@Override
	public void setRefreshingLabel(String refreshingLabel, Mode mode)
	{
		super.setRefreshingLabel(refreshingLabel, mode);
		
		/**
		 * If we're setting the Refreshing Label for pull-down, we also update
		 * the Header Loading View's label
		 */
		if ((null != mHeaderLoadingView) && mode.canPullDown()) {
			mHeaderLoadingView.setRefreshingLabel(refreshingLabel);
		}
	}
	
	@Override
	protected final ListView createRefreshableView(Context context, AttributeSet attrs)
	{
		/**
		 * Create ListView, and set the FrameLayout Wrapper
		 */
		ListView lv = new InternalListView(context, attrs);
		// The styled attributes are read once for the header LoadLayout and are recycled only
		// after it has been built.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		FrameLayout frame = new FrameLayout(context);
		mHeaderLoadingView = new LoadLayout(context, Mode.PULL_DOWN_TO_REFRESH, a);
		frame.addView(mHeaderLoadingView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Starts hidden and is added as a non-selectable header, so it takes list position 0 ahead
		// of every adapter row.
		mHeaderLoadingView.setVisibility(View.GONE);
		lv.addHeaderView(frame, null, false);
		
		mLvFooterLoadingFrame = new FrameLayout(context);
		// Only built here; InternalListView.setAdapter attaches it, so it lands after any footers
		// added before the adapter.
		mLvFooterLoadingFrame.addView(createFooterView(context), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		a.recycle();
		
		// Giving it android.R.id.list lets code that looks up the standard list id find this view.
		lv.setId(android.R.id.list);
		return lv;
	}
	
	/**
	 * フッタビューを作成する
	 * 	R.id.button_add	追加ボタン
	 * 
	 * @param context
	 * @return
	 */
	private View createFooterView(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so its root layout params are replaced by the MATCH_PARENT
		// and WRAP_CONTENT given when it is added to the footer frame.
		View view = inflater.inflate(R.layout.footer_carddeck, null);
		
		if (view == null) {
			return null;
		}
		
		ModTextView textLabel = (ModTextView) view.findViewById(R.id.text_label);
		if (textLabel != null) {
			textLabel.setText("カード&お知らせ設定");
		}
		return view;
	}
	
	public void setFooterClickListener(View.OnClickListener listener)
	{
		// Works only after createRefreshableView has built the footer frame; if the layout has no
		// button_add, nothing is set.
		View view = mLvFooterLoadingFrame.findViewById(R.id.button_add);
		
		if (view != null) {
			view.setOnClickListener(listener);
			
			UtilTouch.changeBackground(view, R.drawable.card_add_bg, R.drawable.card_add_bg_on, 0.95f);
		}
	}
	
	@Override
	protected void setRefreshingInternal(boolean doScroll)
	{
		ListAdapter adapter = mRefreshableView.getAdapter();
		
		// A missing or empty adapter, or no showing while refreshing, leaves the whole job to the
		// base class with the caller's doScroll; otherwise the base is told not to scroll, because
		// the scrolling is done here.
		if (!getShowViewWhileRefreshing() || null == adapter || adapter.isEmpty()) {
			super.setRefreshingInternal(doScroll);
			return;
		} else {
			super.setRefreshingInternal(false);
		}
		
		int selection, scroll;
		LoadLayout disappearingHeader;
		
		// Set the Selection and Scroll options to defaults
		// These may change depending on the current orientation and mode
		selection = 0;
		// The pull-down default shifts by one header height: scrollY -120 with header height 120
		// gives 0. Pull-up instead targets the last row and subtracts, giving scrollY - 120.
		scroll = getScrollY() + getHeaderHeight();
		
		switch (getCurrentMode()) {
		case PULL_UP_TO_REFRESH:
			disappearingHeader = getFooterLayout();
			selection = mRefreshableView.getCount() - 1;
			scroll = getScrollY() - getHeaderHeight();
			break;
		case PULL_DOWN_TO_REFRESH:
		default:
			disappearingHeader = getHeaderLayout();
			break;
		}
		
		// If we're doing the scroll as part of the update, jump
		// the Scrollview to the appropriate position
		if (doScroll) {
			setHeaderScroll(scroll);
		}
		
		// Hide the Headers View and show the AdapterView
		disappearingHeader.setVisibility(View.INVISIBLE);
		
		// If we're going to scroll, set the Selection
		if (doScroll) {
			// Selecting row 0 or the last row keeps the list at the refreshing end while
			// smoothScrollTo(0) brings the outer view back to rest.
			mRefreshableView.setSelection(selection);
			smoothScrollTo(0);
		}
	}
	
	@Override
	protected void resetHeader()
	{
		ListAdapter adapter = mRefreshableView.getAdapter();
		
		if (!getShowViewWhileRefreshing() || null == adapter || adapter.isEmpty()) {
			super.resetHeader();
			return;
		}
		
		int selection = 0, scrollToY = 0;
		boolean scroll;
		LoadLayout originalHeader;
		
		int headerHeight = getHeaderHeight();
		
		switch (getCurrentMode()) {
		case PULL_UP_TO_REFRESH:
			originalHeader = getFooterLayout();
			selection = mRefreshableView.getCount() - 1;
			scrollToY = headerHeight;
			// The scroll back happens only if the list is still at the edge it was refreshed from;
			// pull-up, for example, needs the last row visible, and otherwise the user's position
			// is kept.
			scroll = (mRefreshableView.getLastVisiblePosition() == selection);
			break;
		case PULL_DOWN_TO_REFRESH:
		default:
			originalHeader = getHeaderLayout();
			scrollToY = (headerHeight * -1);
			scroll = (mRefreshableView.getFirstVisiblePosition() == 0);
			break;
		}
		
		// Show the Original Header
		originalHeader.setVisibility(View.VISIBLE);
		
		// Skipped when getState() returns 3, even if the list is at the edge.
		if (scroll && getState() != 3) {
			mRefreshableView.setSelection(selection);
			setHeaderScroll(scrollToY);
		}
		
		// The base reset runs last, after the header is visible again and the scroll has been
		// adjusted.
		super.resetHeader();
	}
	
	@Override
	protected int getNumberInternalHeaderViews()
	{
		// Counts the single header frame once createRefreshableView has run, and 0 before that.
		return (null != mHeaderLoadingView ? 1 : 0);
	}
	
	class InternalListView extends CardDeckListView implements EmptyViewMethodAccessor
	{
		/**
		 * Stops the footer from being added again when setAdapter is called more than once.
		 */
		private boolean mAddedLvFooter = false;
		
		public InternalListView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}
		
		@Override
		public void setAdapter(ListAdapter adapter)
		{
			// Add the Footer View at the last!
			if (!mAddedLvFooter) {
				addFooterView(mLvFooterLoadingFrame, null, false);
				mAddedLvFooter = true;
			}
			
			super.setAdapter(adapter);
		}
		
		@Override
		public void setEmptyView(View emptyView)
		{
			// Routes the public call to the outer view; setEmptyViewInternal is the path back to
			// AdapterView's own setEmptyView.
			PullToRefreshView.this.setEmptyView(emptyView);
		}
		
		@Override
		public void setEmptyViewInternal(View emptyView)
		{
			super.setEmptyView(emptyView);
		}
		
		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo()
		{
			return super.getContextMenuInfo();
		}
		
		@Override
		public void draw(Canvas canvas)
		{
			try {
				// Any exception thrown while drawing is printed and swallowed, so that frame may
				// be left partly drawn and the app does not crash.
				super.draw(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
