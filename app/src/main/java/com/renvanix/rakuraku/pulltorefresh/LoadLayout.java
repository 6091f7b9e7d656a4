/*
 * Shows the state of one pull-to-refresh indicator. PullToRefreshBase builds it from a mode and
 * the PullToRefresh styled attributes, then calls reset, pullToRefresh, releaseToRefresh and
 * refreshing as its own pull state changes, so the header label and the spinner always follow that
 * state. The label setters only store text; the new text appears at the next state call that uses
 * it.
 */
package com.renvanix.rakuraku.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvanix.rakuraku.R;

/**
 * 引っ張って更新のヘッダ(フッタ)ビュー
 * 	The views are built in code: a ProgressBar on the left, the label and the
 * 	last updated label centered.
 */
public class LoadLayout extends FrameLayout
{
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;
	private final TextView mSubHeaderText;
	
	private String mPullLabel;
	private String mReleaseLabel;
	private String mRefreshingLabel;
	
	/**
	 * @param context
	 * @param mode PULL_DOWN_TO_REFRESH for the header, PULL_UP_TO_REFRESH for the footer
	 * @param attrs values of R.styleable.PullToRefresh
	 */
	public LoadLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs)
	{
		super(context);
		
		final float density = context.getResources().getDisplayMetrics().density;
		// Converts 10dp to pixels with rounding: at density 2.0 this is 10*2+0.5 = 20.5, truncated
		// to 20px; at density 1.5 it is 15.5, so 15px.
		final int padding = (int) (10 * density + 0.5f);
		
		// The spinner stays hidden in every state except refreshing(), and reset() hides it again.
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(GONE);
		LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// The left margin is twice the padding, which is 20dp.
		progressParams.leftMargin = padding * 2;
		addView(mHeaderProgress, progressParams);
		
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(0, padding, 0, padding);
		addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		
		mHeaderText = new TextView(context);
		mHeaderText.setTextSize(14);
		mHeaderText.setTypeface(Typeface.DEFAULT_BOLD);
		texts.addView(mHeaderText);
		
		// Always visible (empty until the first update), so the height of this view never changes
		mSubHeaderText = new TextView(context);
		mSubHeaderText.setTextSize(12);
		texts.addView(mSubHeaderText);
		
		// The same color goes to both text views, and only when the attribute is set; otherwise
		// the TextView default color stays.
		if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderTextColor)) {
			int color = attrs.getColor(R.styleable.PullToRefresh_ptrHeaderTextColor, 0);
			mHeaderText.setTextColor(color);
			mSubHeaderText.setTextColor(color);
		}
		if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderBackground)) {
			setBackground(attrs.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground));
		}
		
		// Only PULL_UP_TO_REFRESH gets the pull-up label; every other mode falls through to the
		// pull-down label.
		switch (mode) {
		case PULL_UP_TO_REFRESH:
			mPullLabel = "引き上げて更新";
			break;
		case PULL_DOWN_TO_REFRESH:
		default:
			mPullLabel = "引き下げて更新";
			break;
		}
		mReleaseLabel = "指を離して更新";
		mRefreshingLabel = "更新中…";
		
		// Sets the pull label before the view is measured, so the measured height already includes
		// the header text line.
		reset();
	}
	
	public void reset()
	{
		mHeaderText.setText(mPullLabel);
		mHeaderProgress.setVisibility(GONE);
	}
	
	public void pullToRefresh()
	{
		mHeaderText.setText(mPullLabel);
	}
	
	public void releaseToRefresh()
	{
		mHeaderText.setText(mReleaseLabel);
	}
	
	public void refreshing()
	{
		mHeaderText.setText(mRefreshingLabel);
		mHeaderProgress.setVisibility(VISIBLE);
	}
	
	/**
	 * Only the field changes; the label on screen keeps its old text until reset() or
	 * pullToRefresh() runs.
	 */
	public void setPullLabel(String pullLabel)
	{
		mPullLabel = pullLabel;
	}
	
	public void setReleaseLabel(String releaseLabel)
	{
		mReleaseLabel = releaseLabel;
	}
	
	public void setRefreshingLabel(String refreshingLabel)
	{
		mRefreshingLabel = refreshingLabel;
	}
	
	/**
	 * Sets the sub header, which is the only text that no state change overwrites.
	 */
	public void setLastUpdatedLabel(CharSequence label)
	{
		mSubHeaderText.setText(label);
	}
}
