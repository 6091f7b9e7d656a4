/*
 * Shows the week-ahead forecast for one location as a list. onCreate binds the list view, reads
 * the location key, name and current-location flag from the Intent, builds the header and footer,
 * then registers a listener with the shared FcstDataLoader under that key. The forecast rows,
 * comment and touch handlers are attached only when the loader reports success and a valid parse.
 * Otherwise the list keeps just its header and footer. Footer taps and flicks both close the
 * screen through finishAnim.
 */
package com.renvanix.rakuraku;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.anim.ModTranslateAnim;
import com.renvanix.rakuraku.common.IntentExtra;
import com.renvanix.rakuraku.fcstweeklist.FcstWeekListLine;
import com.renvanix.rakuraku.fcstweeklist.FcstWeekListView;
import com.renvanix.rakuraku.flick.OnFlickListener;
import com.renvanix.rakuraku.loader.FcstDataLoader;
import com.renvanix.rakuraku.loader.MultipleLocationDataLoaderBase;
import com.renvanix.rakuraku.loader.data.FcstData;
import com.renvanix.rakuraku.loader.data.FcstDataMrf;
import com.renvanix.rakuraku.util.UtilText;

/**
 * 週間予報画面クラス
 *
 */
public class ActivityFcstWeekList extends ActivityBase {

	/** 地点のキー */
	private String keyLatLon = null;
	/** 地点名 */
	private String pointName = null;
	/** 現在地かどうか */
	private boolean isAutoLoc = false;
	/** リストをクリックしたときに動かすY方向の移動量 */
	private int clickDeltaY = 5;

	/**
	 * Shared loader instance; the key passed to addListener is the same one used to fetch the
	 * parsed data afterwards.
	 */
	private FcstDataLoader fcstDataLoader = FcstDataLoader.getInstance();
	private FcstWeekListView fcst_list;
	private LinearLayout telop_area;

	/*
	 * (非 Javadoc)
	 * @see com.renvanix.rakuraku.ActivityBase#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// タイトルバーを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		// Android accepts requestWindowFeature only before content is set, so the no-title request
		// above must stay ahead of this call.
		setContentView(R.layout.activity_fcstweeklist);
		// タイムアウトをチェックする
		setCheckTimeout(true);

		// Order matters: the list view must be bound before it is initialised, and the Intent must
		// be read before the header uses pointName and isAutoLoc and before the loader is keyed by
		// keyLatLon.
		find();

		getIntentParams();

		initFcstWeekListView();

		startLoadFcstWeek();
	}

	/*
	 * (非 Javadoc)
	 * @see com.renvanix.rakuraku.ActivityBase#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/*
	 * (非 Javadoc)
	 * @see com.renvanix.rakuraku.ActivityBase#doReload()
	 */
	@Override
	void doReload() {
	}

	/**
	 * 取得した予報データを使用して１行ごとの情報を持ったオブジェクトを生成する
	 */
	private void craeteFcstWeekDataList() {
		// Runs only from the loader's success callback, so data for keyLatLon is expected to be
		// present here.
		FcstData data = fcstDataLoader.getFcstData(keyLatLon);
		// Starts at index 1, so the first medium-range entry is skipped: eight entries give seven
		// rows, and a list with zero or one entry gives none.
		for (int idx = 1; idx < data.getFcstDataMrf().size(); idx++) {
			fcst_list.addLine(data.getFcstDataMrf().get(idx));
		}

		fcst_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each tap moves the list to its next display mode; a null result leaves the
				// footer text unchanged.
				FcstWeekListLine.WEEKLIST_DISPMODE mode = fcst_list.changeDispMode();

				if (mode != null)
					fcst_list.setFooterComment(mode);
			}
		});

		fcst_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only finger-driven scrolling cancels the running row animation; flings and the
				// idle state leave it alone.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					fcst_list.setAnimCancel(true) ;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// A flick on the list closes the screen the same way the footer does.
		fcst_list.startFlickDetection(new OnFlickListener() {
			@Override
			public void onFlick()   { finishActivity(); }
		});


		String fcstComment = data.getMrfcomment();
		// The raw medium-range comment is cleaned by UtilText before it is shown under the rows.
		fcstComment = UtilText.removeUnnecessaryComment(fcstComment);
		fcst_list.setComment(fcstComment);
		fcst_list.startAnimation(new ModAlphaAnim(0, 1, 0, 300));
		// Forces the visible rows to redraw so that the lines and comment added above appear.
		fcst_list.invalidateViews();
	}

	/**
	 * リストタップイベント
	 */
	private void OnItemClicked() {
		FcstWeekListLine.WEEKLIST_DISPMODE mode = fcst_list.changeDispMode();
		fcst_list.startAnimation(new ModTranslateAnim(0, 0, clickDeltaY, 0, 0, 50));

		if (mode != null)
			fcst_list.setFooterComment(mode);
	}


	private void find() {
		fcst_list = (FcstWeekListView)findViewById(R.id.fcst_week_list);
		telop_area = (LinearLayout)findViewById(R.id.caption_area);
	}

	/**
	 * intentから地点データを取得
	 */
	private void getIntentParams() {
		// When the Intent is not valid, the fields keep their defaults: a null key and name, and
		// isAutoLoc false.
		IntentExtra param = new IntentExtra(getIntent());
		if (!param.isValid())
			return;

		keyLatLon = param.getString("keylatlon");
		pointName = param.getString("title");
		isAutoLoc = param.getBoolean("auto_loc", false);
	}

	/**
	 * 週間予報を取得開始する
	 */
	private void startLoadFcstWeek() {
		// The listener is registered per location key and onStarted does nothing; a failed load or
		// an invalid parse leaves the list without forecast rows.
		fcstDataLoader.addListener(keyLatLon, new MultipleLocationDataLoaderBase.OnMulDataLoaderListener() {
			@Override
			public void onStarted() {
			}

			@Override
			public void onFinished(boolean isSuccess) {
				if (isSuccess && fcstDataLoader.parseIsValid()) {
					craeteFcstWeekDataList();
				}
			}
		});
	}

	/**
	 * 緑指定の場合は、.xmlカラーリソースの緑をテキスト色にする
	 */
	private int getColor(boolean isGreen)
	{
		// Header text is green for the current location and black otherwise; if reading the green
		// color resource throws, the platform Color.GREEN is used instead.
		if(isGreen)
		{
			try
			{
				return getResources().getColor(R.color.text_green);
			}
			catch (Exception e)
			{
			}
			return Color.GREEN;
		}
		else
			return Color.BLACK;
	}

	// ****************************************************
	/**
	 * [リスト]初期化
	 *
	 */
	private void initFcstWeekListView() {
		// The header is built before any data arrives, from the name and flag read from the
		// Intent.
		fcst_list.addHeader(pointName, getColor(isAutoLoc));
		fcst_list.addFooter(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		fcst_list.initFcstWeekListVew();
	}

	@Override
	protected void finishActivity() {
		// Footer taps and flicks both end here.
		finishAnim();
	}
}
