/*
 * Shows the pinpoint surface forecast for one location key in a PinpointListView. Intent extras
 * supply the lat/lon key, a title and an auto-location flag. The header and footer are set up
 * first; a listener registered on the shared FcstDataLoader then fills the rows once a load for
 * that key succeeds and parses as valid. When no title came in, the city from GpsLocation becomes
 * the title. A footer click or a flick ends the screen through finishAnim.
 */
package com.renvanix.rakuraku;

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
import com.renvanix.rakuraku.loader.FcstDataLoader;
import com.renvanix.rakuraku.loader.MultipleLocationDataLoaderBase;
import com.renvanix.rakuraku.loader.data.FcstData;
import com.renvanix.rakuraku.loader.data.FcstDataSrf;
import com.renvanix.rakuraku.pinpoint.PinpointListView;
import com.renvanix.rakuraku.util.UtilText;

public class ActivityPinpoint extends ActivityBase {

	private FcstDataLoader fcstDataLoader = FcstDataLoader.getInstance();
	private PinpointListView pinpoint_list;
	/**
	 * The default of 5 is replaced in onCreate by the dp4 dimension. OnItemClicked uses it as the
	 * starting vertical offset of its slide.
	 */
	private int clickDeltaY = 5;
	private String keyLatLon = null;
	private String pointName= null;
	private boolean isAutoLoc = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinpoint);
		setCheckTimeout(true);

		pinpoint_list = (PinpointListView) findViewById(R.id.pinpoint_list);

		clickDeltaY = (int) getResources().getDimension(R.dimen.dp4);

		// Must run before initPinpointListView, whose header uses pointName and isAutoLoc, and
		// before addListener, which is keyed on keyLatLon.
		getIntentParams();

		initPinpointListView();

		fcstDataLoader.addListener(keyLatLon, new MultipleLocationDataLoaderBase.OnMulDataLoaderListener() {

			@Override
			public void onFinished(boolean isSuccess) {
				if (isSuccess && fcstDataLoader.parseIsValid()) {
					craetePinpointDataList();
					if ( isEmpty( pointName ) ) {
						GpsLocation gpslocation = GpsLocation.getInstance();
						pointName = gpslocation.getCity();
						// Replaces the header title, set from the then-empty pointName, with the
						// GPS city name.
						pinpoint_list.setTitle(pointName,  getColor(isAutoLoc ) );
					}
				}
				
			}

			@Override
			public void onStarted() {
			}
		});


	}


	/**
	 * Returns the text_green resource for auto-located points, or opaque 0xFF00FF00 if that lookup
	 * throws. Any other point gets opaque black.
	 */
	private int getColor( boolean isAutoLoc){

		if ( isAutoLoc ){
			try{
				return getResources().getColor(R.color.text_green);
			}catch(Exception e ){
				return 0xFF00FF00;
			}
		}
		return 0xFF000000;
	}

	/******
	 * データ一覧を作成
	 *******/
	private void craetePinpointDataList() {

		// With more than two child views present, the list is taken as already filled, so a
		// repeated onFinished adds no rows twice.
		if (pinpoint_list.getChildCount() > 2) {
			return;
		}

		// データを1つずつセット
		FcstData upperdata = fcstDataLoader.getFcstData(keyLatLon);
		FcstDataSrf data = null;
		// Adds one row per surface forecast entry, in the loader's order.
		for (int i = 0; i < upperdata.getFcstDataSrf().size(); i++) {
			data = upperdata.getFcstDataSrf().get(i);

			pinpoint_list.addLine(data);
		}

		pinpoint_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pinpoint_list.changeDispMode();
			}
		});

		pinpoint_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once the user drags the list, setAnimCancel(true) is passed to the list.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					// 動いたら、もう選択はしないよって消す
					pinpoint_list.setAnimCancel(true);
				}
			}
		});

		// コメントをセット
		String comment = UtilText.removeUnnecessaryComment(upperdata.getSrfcomment());

		pinpoint_list.setComment(comment);

		// Fades the list in over 300 ms, then invalidateViews redraws the newly added rows.
		pinpoint_list.startAnimation(new ModAlphaAnim(0.0f, 1.0f, 0, 300));
		pinpoint_list.invalidateViews();

	}// craetePinpointDataList


	/**
	 * 選択時のアニメーション
	 */
	private void OnItemClicked() {

		// Slides the list from clickDeltaY pixels down back to 0 over 50 ms. The display mode
		// switches as the slide starts, not when it ends.
		pinpoint_list.startAnimation(new ModTranslateAnim(0.0f, 0.0f, clickDeltaY, 0.0f, 0, 50, new ModAnimListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				pinpoint_list.changeDispMode();
			}
		}));
	}

	private void getIntentParams(){
		IntentExtra intentexta = new IntentExtra(getIntent());
		// With invalid extras, keyLatLon and pointName stay null and isAutoLoc stays false.
		if (!intentexta.isValid()) {
			return;
		}
		keyLatLon = intentexta.getString("keylatlon");
		pointName = intentexta.getString("title");
		isAutoLoc = intentexta.getBoolean("auto_loc", false);

	}

	private void initPinpointListView(){
		pinpoint_list.addHeader(pointName, getColor(isAutoLoc ) );
		pinpoint_list.addFooter(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishActivity();
			}
		});
		pinpoint_list.initPinpointListView();
		pinpoint_list.startFlickDetection(new OnFlickListener() {

			@Override
			public void onFlick() {
				finishActivity();
			}
		});
		
	}


	@Override
	void doReload() {
		// do nothing
	}

	@Override
	protected void finishActivity() {
		finishAnim();
	}//finishActivity


}//class
