/*
 * Lets the user send a report choice for the current GPS position and shows when the result will
 * be ready. The rows come from the option list already held by the shared 10-minute forecast
 * loader. Tapping a row builds a GET request from GPS lat/lon, the profile key, the loader's two
 * modes and the chosen value. A full-screen loading frame is shown while the request runs, and the
 * JSON reply drives a result dialog.
 */
package com.renvanix.rakuraku;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.TextView;

import com.renvanix.rakuraku.common.GpsLocation;
import com.renvanix.rakuraku.fcst10m.Fcst10mListLine;
import com.renvanix.rakuraku.fcst10m.Fcst10mSendListView;
import com.renvanix.rakuraku.flick.OnFlickListener;
import com.renvanix.rakuraku.http.HttpGetTask;
import com.renvanix.rakuraku.http.HttpTaskBase;
import com.renvanix.rakuraku.loader.Fcst10mDataLoader;
import com.renvanix.rakuraku.loader.data.Fcst10mData;
import com.renvanix.rakuraku.util.UtilCalendar;
import com.renvanix.rakuraku.util.UtilJson;
import com.renvanix.rakuraku.util.UtilProf;
import com.renvanix.rakuraku.util.UtilUrl;
import com.renvanix.rakuraku.view.CustomDialog;

import java.util.List;

import org.json.JSONObject;

public class ActivityFcst10mSend extends ActivityBase {

	private Fcst10mSendListView fcst10m_send_list;
	private View loading_frame;

	private final String BASE_URL = "https://forecast.example/smart/fcst10m/ap_fcst10m.cgi";

	private Fcst10mDataLoader fcst10mDataLoader = Fcst10mDataLoader.getInstance();
	private List<Fcst10mData> listOptions = null;
	private HttpGetTask httpGetTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fcst10m_send);

		fcst10m_send_list = (Fcst10mSendListView) findViewById(R.id.fcst10m_send_list);
		loading_frame = findAndGone(R.id.loading_frame);
		// The loading frame covers the list while sending and consumes its clicks so rows
		// underneath cannot be tapped.
		loading_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 送信中は背景クリックは無効
			}
		});

		initFcstListView();

		listOptions = fcst10mDataLoader.getFcst10mOptionList();
		for( int i=0; i<listOptions.size(); i++ ) {
			fcst10m_send_list.addLine(listOptions.get(i));
		}
	}

	private Fcst10mListLine.OnFcst10mClickListener onFcst10mClickListener = new Fcst10mListLine.OnFcst10mClickListener() {
		@Override
		public void onClick(String chk) {
			send(chk);
		}
	};

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishActivity();
		}
	};

	private void send(String chk) {
		// Only one request can exist. The task is kept after a successful send, so further taps
		// are ignored; only a failed send clears it and allows a retry.
		if( httpGetTask != null )
			return;

		Fcst10mDataLoader dataLoader = Fcst10mDataLoader.getInstance();
		GpsLocation gps = GpsLocation.getInstance();
		UtilProf utilProf = new UtilProf(this);
		UtilUrl url = new UtilUrl(BASE_URL);
		url.addParam("lat", gps.getLat());
		url.addParam("lon", gps.getLon());
		url.addParam("akey", utilProf.getAkey());
		url.addParam("mode1", dataLoader.getMode1());
		url.addParam("mode2", dataLoader.getMode2());
		url.addParam("a1", chk);

		httpGetTask = new HttpGetTask(new HttpTaskBase.OnHttpTaskListener() {
			@Override
			public void onStarted() {
				loading_frame.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinished(HttpTaskBase.HttpTaskResult result, String json) {
				loading_frame.setVisibility(View.GONE);
				if( result == HttpTaskBase.HttpTaskResult.RES_OK && !isEmpty(json) ) {
					showDialog(json);
				} else {
					showDialog(null);
					// 送信に失敗した場合のみリセットする
					httpGetTask = null;
				}
			}
		});
		httpGetTask.start(url.getUrl());
	}

	private void showDialog(String json) {
		long time = -1;

		if( json != null ) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				time = UtilJson.getLong(jsonObj, "msec");
			} catch (Exception ex) {
				time = -1;
			}
		}

		CustomDialog dialog = new CustomDialog(this);
		// The send counts as failed when there is no body, or when parsing the JSON or reading
		// "msec" throws and leaves time at -1.
		final boolean isError = (json == null || time == -1);
		if( isError ) {
			dialog.setMessage("送信に失敗しました。");
		} else {
			UtilCalendar utilDate = new UtilCalendar(this);
			// The reply is in milliseconds and UtilCalendar takes seconds as a string, so it is
			// divided by 1000.
			utilDate.setTime(String.valueOf(time / 1000));
			int hour   = utilDate.getHour();
			int minute = utilDate.getMinute();

			// 1時間後の時間を算出
			hour = (hour + 1) % 24;
			dialog.setMessage(getString(R.string.msg_fcst10m_send, hour, minute));
		}

		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK closes the screen only after a successful send; after an error the user stays
				// and can pick again.
				if( !isError ) {
					finishActivity();
				}
			}
		});
		dialog.show();
	}

	private void initFcstListView() {
		fcst10m_send_list.addHeaderFooter(this, backListener);
		fcst10m_send_list.initFcst10mSendListView(onFcst10mClickListener);
		fcst10m_send_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// タッチスクロール開始時はアニメーションを取り消す
					fcst10m_send_list.setAnimCancel(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		fcst10m_send_list.startFlickDetection(new OnFlickListener() {
			@Override
			public void onFlick() {
				finishActivity();
			}
		});

		// メッセージに現在地詳細を追記する
		GpsLocation gps = GpsLocation.getInstance();
		TextView text_msg = (TextView) findViewById(R.id.text_msg);
		String city = gps.getCity();
		if( text_msg != null && !isEmpty(city) ) {
			// The GPS city is appended in parentheses on a new line only when both the message
			// view exists and a city is known.
			text_msg.setText(text_msg.getText().toString() + "\n(" + city + ")");
		}
	}

	@Override
	protected void finishActivity() {
		if( httpGetTask != null ) {
			// A request still in flight is cancelled so its callback does not touch this screen
			// after it closes.
			httpGetTask.cancel(true);
		}
		httpGetTask = null;
		finishAnim();
	}

	@Override
	void doReload() {
		// nop
	}

}
