/*
 * Lists a 10-minute forecast for one location, identified by a lat/lon key and title passed in the
 * launching intent. After reading the intent, the list header and footer are built, then a
 * listener keyed by that lat/lon is registered with the shared forecast loader. When the loader
 * succeeds and its parse is valid, the rows are added once, and the GPS city becomes the title if
 * no name was passed. The footer opens the send screen, or an error dialog when the loader has no
 * send options.
 */
package com.renvanix.rakuraku;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;

import com.renvanix.rakuraku.common.GpsLocation;
import com.renvanix.rakuraku.common.IntentExtra;
import com.renvanix.rakuraku.fcst10m.Fcst10mListView;
import com.renvanix.rakuraku.flick.OnFlickListener;
import com.renvanix.rakuraku.loader.Fcst10mDataLoader;
import com.renvanix.rakuraku.loader.MultipleLocationDataLoaderBase;
import com.renvanix.rakuraku.loader.data.Fcst10mData;
import com.renvanix.rakuraku.view.CustomDialog;

import java.util.List;

public class ActivityFcst10m extends ActivityBase {

	private Fcst10mListView fcst_list;

	private Fcst10mDataLoader fcst10mDataLoader = Fcst10mDataLoader.getInstance();
	private List<Fcst10mData> fcst10mDataList = null;
	private String keyLatLon = null;
	private String pointName = null;
	private boolean isAutoLoc = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fcst10m);
		setCheckTimeout(true);

		fcst_list = (Fcst10mListView) findViewById(R.id.fcst_list);

		// Intent parameters must be read first, because initFcstListView puts pointName and the
		// auto-location colour in the header.
		getIntentParams();
		initFcstListView();

		// fcst10mを取得
		startLoadFcst10m();
	}

	private void startLoadFcst10m() {
		fcst10mDataLoader.addListener(keyLatLon, new MultipleLocationDataLoaderBase.OnMulDataLoaderListener() {
			@Override
			public void onStarted() {
				// nop
			}

			@Override
			public void onFinished(boolean success) {
				// Rows are built only when both the fetch succeeded and the parsed result is
				// valid; otherwise the list keeps just its header and footer.
				if( success && fcst10mDataLoader.parseIsValid() ) {
					craeteFcst10mDataList();
					if( isEmpty(pointName) ) {
						// 地点名が空なら現在地のタイトルを設定する
						GpsLocation gps = GpsLocation.getInstance();
						pointName = gps.getCity();
						fcst_list.setTitle(
								pointName,
								getColor(isAutoLoc));
					}
				}
			}
		});
	}

	private void craeteFcst10mDataList() {
		// Rows are added at most once, even if the loader notifies this listener again.
		if( fcst10mDataList != null )
			return;
		fcst10mDataList = fcst10mDataLoader.getFcst10mDataList(keyLatLon);
		for( int i=0; i<fcst10mDataList.size(); i++ ) {
			fcst_list.addLine(fcst10mDataList.get(i));
		}
	}

	private void getIntentParams() {
		IntentExtra intentExtra = new IntentExtra(getIntent());
		if( !intentExtra.isValid() )
			return;
		keyLatLon = intentExtra.getString("keylatlon");
		pointName = intentExtra.getString("title");
		isAutoLoc = intentExtra.getBoolean("auto_loc", false);
	}


	private View.OnClickListener repoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty option list stops the send screen from opening; the dialog reports that the
			// location could not be obtained.
			if( fcst10mDataLoader.getFcst10mOptionListSize() == 0 ) {
				showErrorDialog();
			} else {
				startActivity(new Intent(ActivityFcst10m.this, ActivityFcst10mSend.class));
			}
		}
	};

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishActivity();
		}
	};

	private void showErrorDialog() {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setMessage("位置情報が取得できませんでした。");
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nop
			}
		});
		dialog.show();
	}

	private int getColor(boolean isAutoLoc) {
		// Black marks a named location. Auto-location uses the green text colour resource, or
		// plain green if the resource lookup throws.
		int color = Color.BLACK;
		if( isAutoLoc ) {
			try {
				color = getResources().getColor(R.color.text_green);
			} catch (Exception ex) {
				color = Color.GREEN;
			}
		}
		return color;
	}

	private void initFcstListView() {
		fcst_list.addHeader(pointName, getColor(isAutoLoc));
		fcst_list.addFooter(repoListener, backListener);
		fcst_list.initFcstListView();
		fcst_list.startFlickDetection(new OnFlickListener() {
			@Override
			public void onFlick() {
				finishActivity();
			}
		});
		fcst_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starting a touch scroll cancels the row animations so they do not run under the
				// user's finger.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// タッチスクロール開始時はアニメーションを取り消す
					fcst_list.setAnimCancel(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void finishActivity() {
		finishAnim();
	}

	@Override
	void doReload() {
		// nop
	}

}
