/*
 * A flickable list that shows the pinpoint forecast rows between a header and a footer, and
 * forwards mode and animation requests to its PinpointListAdapter. initPinpointListView installs
 * an empty adapter, and addLine appends rows to it. The adapter lookup unwraps a
 * HeaderViewListAdapter, which ListView uses once header or footer views exist. Until the adapter
 * is wrapped that way, the forwarding methods do nothing.
 */
package com.renvanix.rakuraku.pinpoint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.flick.FlickableListView;
import com.renvanix.rakuraku.loader.data.FcstDataSrf;
import com.renvanix.rakuraku.view.ButtonBack;

import java.util.ArrayList;

public class PinpointListView extends FlickableListView {

	private Context context;
	protected View footerView;

	public PinpointListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void changeDispMode() {
		PinpointListAdapter adapter = getPinpointListAdapter();
		if (adapter == null) return;
		adapter.changeDispMode();
		// Rebinds the visible rows through getView, so each row runs its staggered switch to the
		// new mode.
		invalidateViews();
	}

	public void setAnimCancel(boolean cancel) {
		PinpointListAdapter adapter = getPinpointListAdapter();
		if (adapter == null) return;
		adapter.setAnimCancel(cancel);
	}

	public void initPinpointListView() {
		setScrollingCacheEnabled(false);
		ArrayList<FcstDataSrf> list = new ArrayList<FcstDataSrf>();
		PinpointListAdapter adapter = new PinpointListAdapter(context, R.layout.pinpointlist_line, list);
		setAdapter(adapter);
	}

	public void addHeader(String area, int color) {
		if(context == null) return;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.header_pinpoint, null);
		setTitle((TextView) headerView.findViewById(R.id.text_title), area, color);
		addHeaderView(headerView);
	}

	public void setTitle(String area, int color) {
		// Searches the list's current child views, so nothing changes unless the header is among
		// them.
		setTitle((TextView) findViewById(R.id.text_title), area, color);
	}

	private void setTitle(TextView textView, String area, int color) {
		if (textView == null) return;
		textView.setTextColor(color);
		// A null or empty area falls back to the current-location label.
		textView.setText(((area == null || area.equals("")) ? "現在地" : area) + "の天気");
	}

	public void setComment(String comment) {
		TextView textview_comment = (TextView) findViewById(R.id.textview_header_comment);
		if (textview_comment != null) {
			textview_comment.setText(comment);
			// A null comment hides the text and shows the header spinner. Any text does the
			// reverse.
			textview_comment.setVisibility((comment != null) ? View.VISIBLE : View.GONE);
		}
		ProgressBar loading_progress = (ProgressBar) findViewById(R.id.loading_progress_header);
		if (loading_progress != null) {
			loading_progress.setVisibility((comment != null) ? View.GONE : View.VISIBLE);
		}
	}

	public void addFooter(OnClickListener listener) {
		if(context == null) return;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.footer_pinpoint, null);
		TextView textview_comment = (TextView) footerView.findViewById(R.id.textview_comment);
		if(textview_comment != null) {
			textview_comment.setText(R.string.pinpoint_footer_msg);
		}
		// The footer's progress bar stays hidden, and its back button calls the given listener.
		footerView.findViewById(R.id.loading_progress2).setVisibility(View.GONE);
		ButtonBack goto_currentView = (ButtonBack) footerView.findViewById(R.id.button_back);
		goto_currentView.setOnClickListener(listener);
		addFooterView(footerView);
	}

	public void addLine(FcstDataSrf item) {
		if(item == null) return;
		PinpointListAdapter adapter = getPinpointListAdapter();
		if (adapter == null) return;
		adapter.add(item);
	}

	private PinpointListAdapter getPinpointListAdapter() {
		try {
			// A failed cast or a null adapter lands in the catch, which returns null.
			HeaderViewListAdapter hav = (HeaderViewListAdapter) getAdapter();
			return (PinpointListAdapter)(hav.getWrappedAdapter());
		} catch (Exception e) {
			return null;
		}
	}
}
