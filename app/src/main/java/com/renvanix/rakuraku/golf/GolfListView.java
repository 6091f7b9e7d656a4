/*
 * Extends the pinpoint list so that two header buttons switch the rows between the inherited
 * pinpoint adapter (today) and a weekly forecast adapter. initGolfListView must run after the
 * inherited init, because it unwraps the pinpoint adapter from the HeaderViewListAdapter that
 * getAdapter returns, builds the empty weekly adapter and finds the buttons. The selected state of
 * the buttons is the only record of which mode is shown, and both changeDispMode and the footer
 * text follow it.
 */
package com.renvanix.rakuraku.golf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.fcstweeklist.FcstWeekListAdapter;
import com.renvanix.rakuraku.fcstweeklist.FcstWeekListLine;
import com.renvanix.rakuraku.loader.data.FcstDataMrf;
import com.renvanix.rakuraku.pinpoint.PinpointListAdapter;
import com.renvanix.rakuraku.pinpoint.PinpointListView;

import java.util.ArrayList;

/**
 * ゴルフタブのListView
 */
public class GolfListView extends PinpointListView
{
	private Context context;
	private Button btn_today;
	private Button btn_week;
	/**
	 * Starts empty in initGolfListView and grows only through addWeekLine.
	 */
	private FcstWeekListAdapter fcstWeekListAdapter;
	private PinpointListAdapter pinpointListAdapter;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs attributeセット
	 */
	public GolfListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.context = context;
	}

	/**
	 * resourceから初期化する
	 */
	public void initGolfListView()
	{
		super.initPinpointListView();

		ArrayList<FcstDataMrf> arry = new ArrayList<>();
		fcstWeekListAdapter = new FcstWeekListAdapter(context, R.layout.fcstlist_weekly_line, arry);
		// getAdapter returns the header wrapper, so the inner pinpoint adapter is pulled out here
		// for changeToday to set back.
		pinpointListAdapter = (PinpointListAdapter)((HeaderViewListAdapter)this.getAdapter()).getWrappedAdapter();
		btn_today = (Button)findViewById(R.id.button_today);
		btn_week = (Button)findViewById(R.id.button_week_fcst);
		// Today mode is the starting state, which matches the adapter already in place.
		btn_today.setSelected(true);
		btn_week.setSelected(false);
		btn_today.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A click on the button that is already selected does nothing, so the adapter is
				// not swapped again.
				if (!btn_today.isSelected())
					changeToday();
			}
		});

		btn_week.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!btn_week.isSelected())
					changeWeek();
			}
		});
	}

	@Override
	public void setTitle(String title, int weatherImageId)
	{
		TextView textview = (TextView)findViewById(R.id.text_title);
		setTitle(textview, title, weatherImageId);
	}

	private void setTitle(TextView textview, String title, int weatherImageId)
	{
		if (textview == null)
			return;

		// The weatherImageId value is applied as the text colour.
		textview.setTextColor(weatherImageId);
		// A null or empty title shows the fixed current-location label instead.
		if ((title == null) || title.equals(""))
			title = "現在地";

		textview.setText(title);
	}

	@Override
	public void setComment(String comment)
	{
		// The comment text is not shown; the call only hides the header's loading spinner, if
		// there is one.
		ProgressBar progress = (ProgressBar)findViewById(R.id.loading_progress_header);
		if (progress != null)
			progress.setVisibility(View.GONE);
	}

	@Override
	public void addHeader(String title, int weatherImageId)
	{
		if (context == null)
			return;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.header_golf, null);
		TextView textview = (TextView)view.findViewById(R.id.text_title);
		setTitle(textview, title, weatherImageId);
		addHeaderView(view);
	}

	/**
	 * 週間予報データを追加する
	 * @param fcstData 週間予報データ
	 */
	public void addWeekLine(FcstDataMrf fcstData)
	{
		// Data that arrives before initGolfListView has built the adapter is dropped.
		if (fcstData == null)
			return;

		if (fcstWeekListAdapter == null)
			return;

		fcstWeekListAdapter.add(fcstData);
	}

	/**
	 * 現在表示中のアダプタの表示モードを変更する
	 */
	@Override
	public void changeDispMode()
	{
		// Reads btn_today, so initGolfListView must have run first.
		if (btn_today.isSelected())
		{
			if (pinpointListAdapter != null)
				pinpointListAdapter.changeDispModeGolf();
		}
		else
		{
			if (fcstWeekListAdapter != null)
			{
				// changeDispMode returns the new mode: WX gets the plain weekly footer text, and
				// any other mode gets the detail text.
				if (fcstWeekListAdapter.changeDispMode() == FcstWeekListLine.WEEKLIST_DISPMODE.WX)
				{
					TextView txt = (TextView)footerView.findViewById(R.id.textview_comment);
					txt.setText(R.string.fcstweek_footer_msg);
				}
				else
				{
					TextView txt = (TextView)footerView.findViewById(R.id.textview_comment);
					txt.setText(R.string.fcstweek_detail_footer_msg);
				}
			}
		}

		invalidateViews();
	}

	/**
	 * 本日のデータへ切り替える
	 */
	private void changeToday()
	{
		btn_today.setSelected(true);
		btn_week.setSelected(false);
		TextView txt = (TextView)footerView.findViewById(R.id.textview_comment);
		if (txt != null)
			txt.setText(R.string.pinpoint_footer_msg);

		setAdapter(pinpointListAdapter);
		invalidateViews();
	}

	/**
	 * 週間データへ切り替える
	 */
	private void changeWeek()
	{
		btn_today.setSelected(false);
		btn_week.setSelected(true);
		TextView txt = (TextView)footerView.findViewById(R.id.textview_comment);
		if (txt != null)
			txt.setText(R.string.fcstweek_footer_msg);

		setAdapter(fcstWeekListAdapter);
		invalidateViews();
	}
}
