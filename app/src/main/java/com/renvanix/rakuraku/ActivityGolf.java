/*
 * Shows a golf forecast list for one location: short-range rows followed by weekly rows, under a
 * header and footer that are built before any data arrives. The Intent supplies the location key,
 * name and current-location flag. The shared FcstDataLoader is keyed by that location and, on a
 * successful and valid load, fills the list and attaches its tap and scroll handlers. When the
 * Intent gives no name, the title is replaced with the city from GpsLocation once the data
 * arrives. Flicks and footer taps close the screen through finishAnim.
 */
package com.renvanix.rakuraku;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.anim.ModTranslateAnim;
import com.renvanix.rakuraku.common.GpsLocation;
import com.renvanix.rakuraku.common.IntentExtra;
import com.renvanix.rakuraku.flick.OnFlickListener;
import com.renvanix.rakuraku.golf.GolfListView;
import com.renvanix.rakuraku.loader.FcstDataLoader;
import com.renvanix.rakuraku.loader.MultipleLocationDataLoaderBase;
import com.renvanix.rakuraku.loader.data.FcstData;
import com.renvanix.rakuraku.loader.data.FcstDataMrf;
import com.renvanix.rakuraku.loader.data.FcstDataSrf;

public class ActivityGolf extends ActivityBase {

	private GolfListView pinpoint_list;

	private FcstDataLoader fcstDataLoader = FcstDataLoader.getInstance();

	/** リストをクリックしたときに動かすY方向の移動量 */
	private int clickDeltaY = 5;

	/** 地点のキー */
	private String keyLatLon = null;
	/** 地点名 */
	private String pointName = null;
	/** 現在地かどうか */
	private boolean isAutoLoc = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// タイトルバーを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_golf);
		// タイムアウトをチェックする
		setCheckTimeout(true);

		pinpoint_list = (GolfListView) findViewById(R.id.golf_list);
		// getDimension returns pixels as a float and the cast truncates, so 10.5 px becomes 10.
		clickDeltaY = (int) getResources().getDimension(R.dimen.dp4);

		getIntentParams();

		// initPinpointListView uses pointName and isAutoLoc, so it must run after getIntentParams.
		initPinpointListView();

		fcstDataLoader.addListener(keyLatLon, new MultipleLocationDataLoaderBase.OnMulDataLoaderListener() {
			@Override
			public void onStarted() {
			}

			@Override
			public void onFinished(boolean isSuccess) {
				if (isSuccess && fcstDataLoader.parseIsValid()) {
					craetePinpointDataList();
					// The header was built with the Intent's name, which may be empty; in that
					// case the title is set afterwards from the GPS city, colored by isAutoLoc.
					if (isEmpty(pointName)) {
						GpsLocation gps = GpsLocation.getInstance();
						pointName = gps.getCity();
						pinpoint_list.setTitle(pointName, getColor(isAutoLoc));
					}
				}
			}
		});
	}

	/**
	 * 緑指定の場合は、.xmlカラーリソースの緑をテキスト色にする
	 */
	private int getColor(boolean isGreen) {
		// Green text marks the current location and black is used otherwise; Color.GREEN stands in
		// if looking up the green resource throws.
		if (isGreen) {
			try {
				return getResources().getColor(R.color.text_green);
			} catch (Exception e) {
			}
			return Color.GREEN;
		} else
			return Color.BLACK;
	}

	/**
	 * 取得した予報データを使用して１行ごとの情報を持ったオブジェクトを生成する
	 */
	private void craetePinpointDataList() {

		// More than two child views is taken to mean the rows are already present, so a repeated
		// onFinished returns early instead of adding every row a second time.
		if (pinpoint_list.getChildCount() > 2) {
			return;
		}

		FcstData data = fcstDataLoader.getFcstData(keyLatLon);

		// Every short-range entry is added, starting at index 0.
		for (int idx = 0; idx < data.getFcstDataSrf().size(); idx++) {
			FcstDataSrf item = data.getFcstDataSrf().get(idx);
			pinpoint_list.addLine(item);
		}

		// Weekly entries start at index 1 and skip the first one: six entries give five week rows.
		for (int idx = 1; idx < data.getFcstDataMrf().size(); idx++) {
			FcstDataMrf item = data.getFcstDataMrf().get(idx);
			pinpoint_list.addWeekLine(item);
		}

		pinpoint_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Each tap advances the list's display mode; unlike the weekly screen, no footer
				// text is updated.
				pinpoint_list.changeDispMode();
			}
		});

		pinpoint_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only finger-driven scrolling cancels the running row animation.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					pinpoint_list.setAnimCancel(true); 
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// The short-range comment is shown without the UtilText cleanup that the weekly screen
		// applies.
		pinpoint_list.setComment(data.getSrfcomment());
		pinpoint_list.startAnimation(new ModAlphaAnim(0, 1, 0, 300));
		// Redraws the visible rows so the newly added lines appear.
		pinpoint_list.invalidateViews();
	}

	// ****************************************************
	/**
	 * リストタップイベント
	 */
	private void OnItemClicked() {

		pinpoint_list.startAnimation(new ModTranslateAnim(0, 0, clickDeltaY, 0, 0, 50, new ModAnimListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				pinpoint_list.changeDispMode();
			}
		}));
	}

	/**
	 * intentから地点データを取得
	 */
	private void getIntentParams() {
		IntentExtra param = new IntentExtra(getIntent());
		// An invalid Intent leaves the key and name null and isAutoLoc false.
		if (!param.isValid()) {
			return;
		}

		keyLatLon = param.getString("keylatlon");
		pointName = param.getString("title");
		isAutoLoc = param.getBoolean("auto_loc", false);
	}

	/**
	 * [リスト]初期化
	 *
	 */
	private void initPinpointListView() {
		pinpoint_list.addHeader(pointName, getColor(isAutoLoc));
		pinpoint_list.addFooter(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		pinpoint_list.initGolfListView();

		// Flick detection is set up at init, before any data loads, so a flick can close the
		// screen even if the load fails.
		pinpoint_list.startFlickDetection(new OnFlickListener() {
			@Override
			public void onFlick()   { finishActivity(); }
		});
	}

	/*
	 * (非 Javadoc)
	 * @see com.renvanix.rakuraku.ActivityBase#doReload()
	 */
	@Override
	void doReload() {
	}

	@Override
	protected void finishActivity() {
		finishAnim();
	}
}
