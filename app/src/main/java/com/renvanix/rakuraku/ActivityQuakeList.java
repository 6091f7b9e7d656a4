/*
 * Lists recent earthquakes, one line per QuakeData from the shared QuakeDataLoader, and opens the
 * quake detail screen for a tapped line. onCreate builds the list view with its header, footer and
 * flick handling, then starts the loader. The loader's JSON-finished callback appends one line per
 * record, with the date and time split from atime. A flick or the footer button finishes the
 * screen.
 */
package com.renvanix.rakuraku;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.renvanix.rakuraku.flick.OnFlickListener;
import com.renvanix.rakuraku.loader.OnDataLoaderListener;
import com.renvanix.rakuraku.loader.QuakeDataLoader;
import com.renvanix.rakuraku.loader.data.QuakeData;
import com.renvanix.rakuraku.quake.QuakeListLine;
import com.renvanix.rakuraku.quake.QuakeListView;
import com.renvanix.rakuraku.util.UtilTime;
import com.renvanix.rakuraku.view.CardBaseView;

import java.util.ArrayList;

public class ActivityQuakeList extends ActivityBase {

	private QuakeListView quake_list;
	
	private QuakeDataLoader quakeDataLoader = QuakeDataLoader.getInstance();
	
	/**
	 * データ読み込み制御ハンドラ
	 */
	private OnDataLoaderListener onDataLoaderListener = new OnDataLoaderListener() {

		@Override
		public void onLoadJsonStarted() {
		}

		@Override
		public void onLoadJsonFinished(CardBaseView.CardType cardType, boolean success) {
			// A failed load adds no lines.
			if( !success )
				return;
			
			UtilTime utilTime = new UtilTime(ActivityQuakeList.this);
			ArrayList<QuakeData> listQuakeData = quakeDataLoader.getQuakeData();
			for(int i=0; i<listQuakeData.size(); i++) {
				QuakeData quakeData = listQuakeData.get(i);
				String id = quakeData.getId();
				String spot = quakeData.getSpot();
				String maxrank = quakeData.getMaxrank();
				String maxclass = quakeData.getMaxclass();
				String date = utilTime.convUnixtime2MonthDate(quakeData.getAtime());
				String time = utilTime.convUnixtime2Time(quakeData.getAtime());
				// Lines are appended in the loader's list order. maxclass is passed as the line
				// text, and maxrank only feeds the red flag.
				quake_list.addLine(id, date, time, spot, maxclass, isRed(maxrank));
			}
		}
		
		// maxrank is parsed as an integer, and a value of 5 or more marks the line red: "5" gives
		// true and "4" gives false. An empty value is never red.
		private boolean isRed(String maxrank) {
			if(isEmpty(maxrank)){
				return false;
			}
			int m = Integer.valueOf(maxrank).intValue();
			if(m>=5){
				return true;
			}
			return false;
		}
			

		@Override
		public void onLoadImageStarted() {
		}

		@Override
		public void onLoadImageFinished(CardBaseView.CardType cardType, boolean success) {
		}
		
	};
	
	/**
	 * 地震リストライン選択ハンドラ
	 */
	private QuakeListLine.OnQuakeListClickListener onQuakeListClickListener = new QuakeListLine.OnQuakeListClickListener() {

		@Override
		public void onClicked(String quakeId) {
			// The anonymous Intent subclass adds the tapped id as the quake_id extra in its
			// instance initializer.
			ActivityQuakeList.this.startActivity(
				new Intent(ActivityQuakeList.this, ActivityDetailQuake.class)
				{
					{
						putExtra("quake_id", quakeId);
					}
				}
			);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// タイトルバーなし
		requestWindowFeature( Window.FEATURE_NO_TITLE );

		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_quake_list );

		initQuakeListView();
	}

	private void initQuakeListView() {
		quake_list = (QuakeListView)findViewById(R.id.quake_list);
		quake_list.addHeader(this, "地震リスト");
		quake_list.addFooter(this, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finishActivity();
			}
		});
		quake_list.startFlickDetection(new OnFlickListener() {

			@Override
			public void onFlick() {
				finishActivity();
			}
		});
		quake_list.initQuakeListView(onQuakeListClickListener);
		
		// The loader starts last because its callback appends to quake_list, which must already be
		// set up.
		quakeDataLoader.start(this, onDataLoaderListener);
	}
	
	@Override
	protected void finishActivity() {
		finishAnim();
	}

	@Override
	void doReload() {
	}
}
