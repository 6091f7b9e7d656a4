/*
 * Lists tsunami region entries for one of four detail pages, with the page chosen by the
 * tsunami_detail_type extra. onCreate reads the type and builds the list with a title header, a
 * footer that closes the screen, and flick detection. Only then does it start the shared
 * TsunamiDataLoader. After a successful load, addLines sets the header time and adds one row for
 * each point in the list that matches the type.
 */
package com.renvanix.rakuraku;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renvanix.rakuraku.common.IntentExtra;
import com.renvanix.rakuraku.flick.OnFlickListener;
import com.renvanix.rakuraku.loader.OnDataLoaderListener;
import com.renvanix.rakuraku.loader.TsunamiDataLoader;
import com.renvanix.rakuraku.loader.data.TsunamiData;
import com.renvanix.rakuraku.loader.data.TsunamiPointData;
import com.renvanix.rakuraku.tsunami.TsunamiDetailListView;
import com.renvanix.rakuraku.util.UtilTime;
import com.renvanix.rakuraku.view.CardBaseView;

import java.util.List;

/**
 * 詳細情報（津波注意報、津波予報、第N報、津波観測）の詳細ページ
 *
 */
public class ActivityDetailTsunamiList extends ActivityBase {

	private TsunamiDetailListView tsunami_detail_list;

	public static final int DETAIL_TYPE_01 = 0;// 津波注意報、津波予報の詳細ページ
	public static final int DETAIL_TYPE_02 = 1;// 津波予報の詳細ページ
	public static final int DETAIL_TYPE_03 = 2;// 第N報の詳細ページ
	public static final int DETAIL_TYPE_04 = 3;// 津波情報、観測の詳細ページ

	/**
	 * Stays DETAIL_TYPE_01 when the intent has no valid extras.
	 */
	private int detailType = DETAIL_TYPE_01;
	private TsunamiDataLoader tsunamiDataLoader = TsunamiDataLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_tsunami_list);

		setCheckTimeout(true);

		getIntentParams();
		initTsunamiDetailListView();

		// データ取得開始
		tsunamiDataLoader.start(this, onDataLoaderListener);
	}

	@Override
	void doReload() {
	}

	private void getIntentParams() {
		IntentExtra ie = new IntentExtra(getIntent());
		if (!ie.isValid()) {
			return;
		}
		// Read without a default; only the four DETAIL_TYPE values give matching title and list
		// lookups.
		detailType = ie.getInt("tsunami_detail_type");
	}

	/**
	 * タイトルのリソースID取得
	 */
	private int getTitleResId() {
		switch (detailType) {
		case DETAIL_TYPE_01:
			return R.string.button_tsunami_label01;
		case DETAIL_TYPE_02:
			return R.string.button_tsunami_label02;
		case DETAIL_TYPE_03:
			return R.string.button_tsunami_label03;
		case DETAIL_TYPE_04:
			return R.string.button_tsunami_label04;
		}
		// -1 when detailType matches none of the four types.
		return -1;
	}

	/**
	 * リスト初期設定
	 */
	private void initTsunamiDetailListView() {

		tsunami_detail_list = (TsunamiDetailListView) findViewById(R.id.tsunami_detail_list);

		String titleName = getString(getTitleResId());

		// ヘッダ部
		tsunami_detail_list.addHeader(this, titleName);

		// フッター部
		tsunami_detail_list.addFooter(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		tsunami_detail_list.startFlickDetection(new OnFlickListener() {
			@Override
			public void onFlick() {
				finishActivity();
			}
		});

		tsunami_detail_list.initTsunamiDetailListView();

	}

	/**
	 * リストに要素を追加
	 */
	private void addLines() {
		// Nothing is added unless the loader parsed its data.
		if (!tsunamiDataLoader.parseIsValid()) {
			return;
		}

		TsunamiData tsunamiData = tsunamiDataLoader.getTsunamiData();
		String tm = tsunamiData.getTm();
		setTime(tm);

		List<TsunamiPointData> tsunamiPointDataList = null;

		// Each type maps to one body list (01 yoho, 02 yoso, 03 time, 04 obs); any other type
		// leaves the list null, so no rows are added.
		switch (detailType) {
		case DETAIL_TYPE_01:
			tsunamiPointDataList = tsunamiData.getYoho_body();
			break;
		case DETAIL_TYPE_02:
			tsunamiPointDataList = tsunamiData.getYoso_body();
			break;
		case DETAIL_TYPE_03:
			tsunamiPointDataList = tsunamiData.getTime_body();
			break;
		case DETAIL_TYPE_04:
			tsunamiPointDataList = tsunamiData.getObs_body();
			break;
		}
		if (tsunamiPointDataList == null) {
			return;
		}
		// Each point becomes one row made of its title, used as the region name, and its body,
		// used as the level.
		for (int i = 0; i < tsunamiPointDataList.size(); i++) {
			String regionName = tsunamiPointDataList.get(i).getTitle();
			String level = tsunamiPointDataList.get(i).getBody();
			tsunami_detail_list.addLine(regionName, level);
		}
	}

	/**
	 * ヘッダ部の日時設定
	 */
    private void setTime(String tmString) {
		TextView time = (TextView) findViewById(R.id.text_time);
		if (time == null) {
			return;
		}

		UtilTime ut = new UtilTime(this);
		// The unix time string is turned into a date-and-time string, and 現在 is appended to it.
		String dateAndTime = ut.convUnixtime2DateAndTime(tmString);
		time.setText(dateAndTime + "現在");
	}

	/**
	 * データ取得の通知を受け取るリスナ
	 */
	private OnDataLoaderListener onDataLoaderListener = new OnDataLoaderListener() {
		@Override
		public void onLoadJsonStarted() {
		}

		@Override
		public void onLoadJsonFinished(CardBaseView.CardType cardType, boolean isSuccess) {

			// A failed load leaves only the header and footer in the list.
			if (!isSuccess) {
				return;
			}

			addLines();
		}

		@Override
		public void onLoadImageStarted() {
		}

		@Override
		public void onLoadImageFinished(CardBaseView.CardType cardType, boolean isSuccess) {
		}
	};

	/**
	 * 前の画面に戻る
	 */
	@Override
	protected void finishActivity() {
		// Both the footer and a flick end here, in finishAnim().
		finishAnim();
	}
}
