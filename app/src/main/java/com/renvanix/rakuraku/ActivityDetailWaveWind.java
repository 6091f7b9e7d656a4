/*
 * Shows a time series of wave or wind forecast images over a base map for one area, with a time
 * scale for picking the frame. onStart calls loadStart, which starts WaveAndWindDetailDataLoader.
 * On success the loader's listener calls loadImages, which picks the wave or wind list, resets the
 * bitmap array and the progress bar, and then takes each image from the cache or queues it on
 * BlockingImageLoader. Every arriving bitmap passes through setBitmap, which caches it, fills its
 * slot, advances the progress bar and shows it if it is the time scale's current frame.
 * currentAreaInfoList, currentBitmapList and tmArray are indexed in parallel by frame number. The
 * wave/wind buttons and the map zoom both restart loading.
 */
package com.renvanix.rakuraku;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.common.GpsLocation;
import com.renvanix.rakuraku.common.IntentExtra;
import com.renvanix.rakuraku.common.WaveWindBaseMapResource;
import com.renvanix.rakuraku.flick.FlickableScrollView;
import com.renvanix.rakuraku.flick.OnFlickListener;
import com.renvanix.rakuraku.loader.BlockingImageLoader;
import com.renvanix.rakuraku.loader.WaveAndWindDetailDataLoader;
import com.renvanix.rakuraku.loader.data.IntervalImageInfo;
import com.renvanix.rakuraku.loader.listener.OnDataLoaderListener2;
import com.renvanix.rakuraku.util.UtilTime;
import com.renvanix.rakuraku.view.ButtonBack;
import com.renvanix.rakuraku.view.FukidashiView;
import com.renvanix.rakuraku.view.LocationMarkerView;
import com.renvanix.rakuraku.view.MapController;
import com.renvanix.rakuraku.view.ModProgressBar;
import com.renvanix.rakuraku.view.ModTextView;
import com.renvanix.rakuraku.view.PositionIndicatorView;
import com.renvanix.rakuraku.view.TimeScaleView;

import java.util.ArrayList;

/**
 * 波・風 詳細画面 
 */
public class ActivityDetailWaveWind extends ActivityBase implements View.OnClickListener, OnFlickListener, MapController.OnMapControllerListener {

	// アニメーション時間 
	private final static int ANIM_DURATION_IMAGE = 500;
	/**
	 * Width/height ratio of the image frame, applied in adjust: a width of 1000 gives a height of
	 * (int)(1000/1.097561) = 911.
	 */
	private final static float IMAGE_ASPECT_RATIO = 1.097561F;
	/**
	 * Width/height ratio of the legend: a width of 1000 gives a height of 122.
	 */
	private final static float LEGEND_ASPECT_RATIO = 8.181818F;

	private WaveWindBaseMapResource wwbmr = WaveWindBaseMapResource.getInstance();
	/**
	 * Created in initDataLoader during onCreate, which must run before onStart calls loadStart.
	 */
	private WaveAndWindDetailDataLoader dataLoader = null;

	// 【時刻 配列】
	private ArrayList<String> tmArray = new ArrayList<String>();

	// 【イメージ】　年月日 更新時間 地域コード URLを格納 
	private ArrayList<IntervalImageInfo> currentAreaInfoList = null;

	// 【イメージ】　ビットマップを格納 
	private Bitmap[] currentBitmapList = null;

	// 【画像の読込数】
	private int loadCnt = 0;

	private FlickableScrollView flickable_scrollview;
	private ProgressBar loading_progress;
	private LocationMarkerView location_marker;
	private PositionIndicatorView pos_indicator;
	private FukidashiView button_wave, button_wind;
	private ButtonBack button_back;
	private ImageView image_pic, image_basemap, legend;
	private ModTextView text_title;
	private FrameLayout middle_content;
	private TimeScaleView timescale_view;
	private MapController map_controller;
	private ModProgressBar mod_progressbar;
	
	/**
	 * Set from the intent. It enables the location marker, the city name in the title and the tap
	 * handler on middle_content.
	 */
	private boolean isAutoLoc = false;
	/**
	 * true means wave and false means wind. It selects the image list in loadImages and which
	 * button shows as on.
	 */
	private boolean isWave = true;
	private String lat, lon;
	/**
	 * Rewritten by loadStart, so after a zoom it holds the zoomed area.
	 */
	private String currentArea = null;
	private String currentCityName = null;
	/**
	 * Filled by adjust after layout and stays 0 until then. Both values are passed to the marker
	 * for positioning.
	 */
	private int contentWidth, contentHeight;
	
	/**
	 * Activity 生成
	 * @param savedInstanceState Bundle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_detail_wave_wind);
		super.setCheckTimeout(true);
		
		// インテントで渡された値を取得 
		getIntentParams();
		
		// View 取得 
		findView();

		// イベント設定 
		setListener();

		// データローダーのイベント等の処理を設定
		initDataLoader();

		// マップコントローラを初期化
		initMapController();
		
		// 吹き出しのパラメーター設定 
		initFukidashi();
		
		// 戻るボタンの余白を除去 
		button_back.removeMargin();
		
		// サイズの調整
		image_pic.post(new Runnable() {
			@Override
			public void run() {
				// Posted so adjust runs after the first layout pass, because view widths are still
				// 0 during onCreate.
				adjust();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible and reloads the current area.
		loadStart(currentArea);
	}
	
	/**
	 * インテントで渡された値を取得 
	 */
	private void getIntentParams() {
		// インテントで渡された値を取得 
		IntentExtra intentExtra = new IntentExtra(getIntent());
		// An invalid intent leaves currentArea null.
		if (!intentExtra.isValid()) return;
		currentArea = intentExtra.getString("area_id");

		isAutoLoc = intentExtra.getBoolean("auto_loc", false);
		// Auto-location replaces area_id with the GPS area. It also keeps the coordinates and city
		// used by the marker and the title.
		if (isAutoLoc) {
			GpsLocation gpsLocation = GpsLocation.getInstance();
			currentArea = gpsLocation.getWaveWindArea();
			lat = gpsLocation.getLat();
			lon = gpsLocation.getLon();
			currentCityName = gpsLocation.getCity();
		}
	}
	
	/**
	 * イメージ配列にBitmapをセットする
	 * @param imgsrc 画像SRC
	 * @param bitmap Bitmap
	 */
	private void setBitmap(String imgsrc, Bitmap bitmap) {
		// An empty source or a null bitmap is dropped, so its slot stays null and the progress bar
		// does not advance.
		if (isEmpty(imgsrc) || bitmap == null) return;
		// The bitmap is cached before the list check, so a later reload of the same image can
		// reuse it.
		dataLoader.setBitmapCache(imgsrc, bitmap);
		
		if (currentAreaInfoList == null || currentAreaInfoList.size() == 0) return;
		
		for (int i = 0; i < currentAreaInfoList.size(); i++) {
			// Every index with the same source is filled, and each fill advances the progress bar,
			// so duplicate sources count more than once.
			if (!imgsrc.equals(currentAreaInfoList.get(i).getImgsrc())) continue;
			currentBitmapList[i] = bitmap;
			incrementProgress();
			// 現在のインデックスに対応する画像を表示
			if (i == timescale_view.getCurrentPos()) {
				// Only the frame under the time scale is shown, and the marker is repositioned
				// with it.
				setImagePic(bitmap);
				moveMarker(currentArea, map_controller.getMapScale());
			}
		}
	}
	
	/**
	 * 吹き出しのパラメーター設定 
	 */
	private void initFukidashi() {
		button_wave.setParams(R.drawable.wave_wind_button_on, R.drawable.wave_wind_button_off, R.drawable.wave_wind_button_tap,
									R.color.wave_wind_button_color_on, R.color.wave_wind_button_text_color_on, R.color.wave_wind_button_text_color_off);
		button_wind.setParams(R.drawable.wave_wind_button_on, R.drawable.wave_wind_button_off, R.drawable.wave_wind_button_tap,
									R.color.wave_wind_button_color_on, R.color.wave_wind_button_text_color_on, R.color.wave_wind_button_text_color_off);
		button_wave.setText(R.string.fcst_wave);
		button_wind.setText(R.string.fcst_wind);
		// With the initial isWave true, the wave button shows as on and the wind button as off.
		switchButtonColor();
	}
	
	/**
	 * マップコントローラを初期化する 
	 */
	private void initMapController() {
		// The area is set on the controller before its title is read.
		map_controller.setAreaId(currentArea);

		setAreaName(map_controller.getTitle(currentArea));
		text_title.setTextColor(super.getAutoLocColor(isAutoLoc));
	}
	
	/**
	 * 地域名を設定する
	 * @param areaName 地域名
	 */
	private void setAreaName(String areaName) {

		// 地域名セット（タイトル）
		if (isAutoLoc && map_controller.isLowestLevel()) {
			// With auto-location at the lowest map level, the GPS city replaces the area name,
			// giving for example "波・風マップ（city）".
			areaName = currentCityName;
		}
		text_title.setText(String.format("波・風マップ（%s）", areaName));
	}
	
	/**
	 * データローダーのイベント等の処理を設定
	 */
	private void initDataLoader() {
		dataLoader = new WaveAndWindDetailDataLoader();
		dataLoader.setListener(onDataLoaderListener2);
	}
	
	/**
	 * データローダーの処理リスナ 
	 */
	private OnDataLoaderListener2 onDataLoaderListener2 = new OnDataLoaderListener2() {
		
		@Override
		public void onStart() {}
		
		@Override
		public void onFinish(boolean isSuccess) {
			// On failure nothing follows, so the spinner shown by loadStart stays visible.
			if (!isSuccess) return;
			loadImages(isWave);
		}
	};
	
	/**
	 * 【メイン処理】 イメージ取得開始 
	 * @param area_id 地域コード
	 */
	private void loadStart(String area_id) {
		// Hides the current image and shows the spinner. setImagePic reverses this once a bitmap
		// for the current frame arrives.
		image_pic.setVisibility(View.GONE);
		image_basemap.setImageResource(wwbmr.getBaseMap(area_id));
		loading_progress.setVisibility(View.VISIBLE);
		currentArea = area_id;
		// Results come back through onDataLoaderListener2.
		dataLoader.start(this, area_id);
	}
	
	/**
	 * イメージを取得する 
	 * @param waveOrWind true:波, false:風
	 */
	private void loadImages(boolean waveOrWind) {
		
		// 設定 年月日 地域ごとのイメージ取得（地域コード毎に保持）
		if (waveOrWind) {
			currentAreaInfoList = dataLoader.getImageListWave();
		} else {
			currentAreaInfoList = dataLoader.getImageListWind();
		}
		
		// Returns before clearing anything, so the bitmaps and times from the previous load
		// remain.
		if (currentAreaInfoList == null || currentAreaInfoList.size() == 0) return;

		// 設定 ビットマップ
		clearBitmapList();
		// Every slot is null until setBitmap fills it.
		currentBitmapList = new Bitmap[currentAreaInfoList.size()];
		tmArray.clear();

		// 設定 プログレスバー
		final int length = currentAreaInfoList.size();
		initModProgressBar(length);

		for (int i = 0; i < length; i++) {
			IntervalImageInfo info = currentAreaInfoList.get(i);

			String imgsrc = info.getImgsrc();

			// キャッシュがあればそれを使い、なければ読み込む
			Bitmap cachedBitmap = dataLoader.getBitmapCache(imgsrc);
			// A cached bitmap goes through setBitmap at once, so the progress bar and the display
			// can update inside this loop. Uncached images arrive later through loaderListener.
			if (cachedBitmap != null) {
				setBitmap(imgsrc, cachedBitmap);
			} else {
				BlockingImageLoader.add(imgsrc, false, loaderListener);
			}
			
			// 時刻配列に時刻を設定 
			tmArray.add(info.getTm());
		}
		
		// タイムバー設定
		timescale_view.setMax(length);
		// The time scale keeps its current position across reloads. If that position is beyond the
		// new length, the window text is null.
		int cur = timescale_view.getCurrentPos();
		timescale_view.setWindowText(convUnixtime2Date(cur));
		pos_indicator.setMax(cur, length);
	}
	
	/**
	 * 地域別のビットマップを保持している配列をクリアする
	 */
	private void clearBitmapList() {
		// Slots are nulled one by one before the array itself is dropped.
		if (currentBitmapList == null || currentBitmapList.length == 0) return;
		for (int i = 0; i < currentBitmapList.length; i++) {
			currentBitmapList[i] = null;
		}
		currentBitmapList = null;
	}
	
	/**
	 * プログレスバー初期設定
	 */
	private void initModProgressBar(final int length) {
		// Resets the counter that incrementProgress advances for each filled slot.
		loadCnt = 0;
		if (mod_progressbar != null) {
			mod_progressbar.initModProgressBar(length);
		}
	}
	
	/**
	 * プログレスバーを進める 
	 */
	private void incrementProgress() {
		if (mod_progressbar != null) {
			// Pre-increment, so the first loaded image shows 1 and the last of n distinct images
			// shows n.
			mod_progressbar.setProgress(++loadCnt);
			Log.e("[loadCnt]", String.valueOf(loadCnt));
		}
	}
	
	/**
	 * 画像を設定する 
	 * @param num int 時刻配列インデックス
	 */
	private void setImagePicByNo(int num) {
		
		// Ignores a request for any frame other than the time scale's current one.
		if (num != timescale_view.getCurrentPos()) return;
		
		// Also covers taps before the array exists or after a reload shortened it.
		if (currentBitmapList == null || currentBitmapList.length <= num) return;

		final Bitmap bitmap = currentBitmapList[num];
		setImagePic(bitmap);
	}
	
	/**
	* 時間スケールクリックリスナ 
	*/
	private TimeScaleView.OnTimeScaleClickListener onTimeScaleClickListener =
			new TimeScaleView.OnTimeScaleClickListener() {

		/**
		 * @param flag 時刻表示の切り替えフラグ 
		 * @param num 選択したバーの番号 ／ 稼働中のバーの番号 
		 */
		@Override
		public void onClicked(boolean flag, int num) {
			// Shows the tapped frame, or keeps the spinner if its bitmap has not arrived.
			setImagePicByNo(num);
			
			// インデックス情報からFocus時刻表示用文字列を取得 
			String tm = convUnixtime2Date(num);
			timescale_view.changeWindowText(flag, tm);
			pos_indicator.setPos(num);
		}
	};
	
	/**
	 * インデックスからUnixtimeを取得し、変換後の日時を取得 
	 * @param num int 配列のインデックス
	 * @return String 変換後の日時
	 */
	private String convUnixtime2Date(int num) {
		String unix_time = null;
		// Returns null for negative or out-of-range indexes. For example, with 3 times, num 3
		// gives null.
		if (num >= 0 && tmArray.size() > num) {
			unix_time = tmArray.get(num);
			return new UtilTime(this).convUnixtime2DateDayTime(unix_time);
		}
		return null;
	}
	
	/**
	 * ViewをActivityからId指定で検索し、取得する 
	 */
	private void findView() {
		flickable_scrollview = (FlickableScrollView)findViewById(R.id.flickable_scrollview);
		location_marker = (LocationMarkerView)findAndInvisible(R.id.location_marker);
		pos_indicator = (PositionIndicatorView)findViewById(R.id.pos_indicator);
		loading_progress = (ProgressBar)findViewById(R.id.loading_progress);
		mod_progressbar = (ModProgressBar)findAndGone(R.id.mod_progressbar);
		map_controller = (MapController)findViewById(R.id.map_controller);
		timescale_view = (TimeScaleView)findViewById(R.id.timescale_view);
		middle_content = (FrameLayout)findViewById(R.id.middle_content);
		image_basemap = (ImageView)findViewById(R.id.image_basemap);
		button_wave = (FukidashiView)findViewById(R.id.button_wave);
		button_wind = (FukidashiView)findViewById(R.id.button_wind);
		button_back = (ButtonBack)findViewById(R.id.button_back);
		text_title = (ModTextView)findViewById(R.id.text_title);
		image_pic = (ImageView)findViewById(R.id.image_pic);
		legend = (ImageView)findViewById(R.id.legend);
	}
	
	/**
	 * 所在地マーカーを移動する 
	 * @param area_id 地域コード
	 * @param map_scale マップスケール
	 */
	private void moveMarker(String area_id, int map_scale) {

		// The marker is used only in auto-location mode.
		if (!isAutoLoc) return;
		
		location_marker.setWaveAndWind(true);
		location_marker.moveMarker(area_id, lat, lon, contentWidth, contentHeight, false, map_scale);
	}
	
	/**
	 * メイン画像を変更する 
	 * @param bitmap Bitmap	ビットマップ
	 */
	private void setImagePic(Bitmap bitmap) {
		if (image_pic == null) return;
		
		image_pic.setImageBitmap(bitmap);

		// 読込中ならフェードインで表示
		if (loading_progress.getVisibility() == View.VISIBLE) {
			// Fades in only when coming out of the loading state, so switching between loaded
			// frames swaps the image without animation.
			image_pic.startAnimation(new ModAlphaAnim(0.0f, 1.0f, 0, ANIM_DURATION_IMAGE));
			image_pic.setVisibility(View.VISIBLE);
		}
		// A null bitmap keeps the spinner visible, as when the chosen frame has not been
		// downloaded yet.
		loading_progress.setVisibility(bitmap!=null ? View.GONE : View.VISIBLE);
	}

	/**
	 * 各Viewのリスナをセットする 
	 */
	private void setListener() {
		timescale_view.setOnTimeScaleClickListener(onTimeScaleClickListener);
		button_wave.setOnClickListener(this);
		button_wind.setOnClickListener(this);
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		// Registers this activity for the controller's zoom callbacks.
		map_controller.initMapController(MapController.MapControllerMode.WAVE_WIND, this);

		// フリックで画面を閉じる 
		flickable_scrollview.startFlickDetection(this);
		
		// The map area takes taps only in auto-location mode, where a tap animates a stuck marker.
		middle_content.setOnClickListener(isAutoLoc ? this : null);
	}
	
	/**
	 * 画像枠と凡例のサイズを調整する
	 */
	private void adjust() {

		// 画像枠のサイズ調整
		contentWidth = middle_content.getWidth();
		// Before measurement the width is 0, so sizing is skipped and contentHeight keeps its old
		// value.
		if (contentWidth == 0 || image_pic == null) return;
		contentHeight = (int)(contentWidth / IMAGE_ASPECT_RATIO);
		LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(contentWidth, contentHeight);
		middle_content.setLayoutParams(params0);
		
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(contentWidth, contentHeight);
		image_pic.setLayoutParams(params1);

		// 凡例のサイズ調整
		int legendWidth = legend.getWidth();
		int legendHeight = (int)(legendWidth / LEGEND_ASPECT_RATIO);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(legendWidth, legendHeight);
		legend.setLayoutParams(params2);
	}
	
	/**
	 * Activity 終了アニメーション 
	 */
	@Override
	protected void finishActivity() {
		// Releases the shown image, cancels pending downloads and drops the array and the cache
		// before the exit animation.
		image_pic.setImageBitmap(null);
		BlockingImageLoader.setCancel();
		clearBitmapList();
		dataLoader.clearBitmapCache();
		finishAnim();
	}

	/**
	 * イメージローダーのリスナ 
	 */
	BlockingImageLoader.BlockingImageLoaderListener loaderListener = new BlockingImageLoader.BlockingImageLoaderListener() {
		@Override
		public void onStart(String imgurl) {}
		
		@Override
		public void onFinish(BlockingImageLoader.ResultCode result, String imgurl, Bitmap bitmap) {
			// The result code is not checked, and a null bitmap is dropped inside setBitmap.
			setBitmap(imgurl, bitmap);
		}
	};
	
	/**
	 * クリックリスナ処理 
	 */
	@Override
	public void onClick(View v) {
		if (v == button_wave) {// 【波】ボタン 
			// Tapping the mode that is already active does nothing.
			if (isWave) return;
			
			// Flips the mode, then restarts the full data load for the same area before updating
			// the buttons and the legend.
			isWave = true;
			
			// 地図取得　開始 
			loadStart(currentArea);
			
			// ボタンの色を変える 
			switchButtonColor();
			
			// 凡例の切り替え 
			legend.setImageResource(R.drawable.legend_wave);
		} else if (v == button_wind) {// 【風】ボタン 
			if (!isWave) return;
			
			isWave = false;
			
			// 地図取得　開始 
			loadStart(currentArea);
			
			// ボタンの色を変える 
			switchButtonColor();
			
			// 凡例の切り替え 
			legend.setImageResource(R.drawable.legend_wind);
		} else if (v == middle_content) {
			// The animation plays only while the marker is stuck.
			if (location_marker.isSticked()) {
				location_marker.anim();
			}
		}
	}

	/**
	 * ボタンの色を暗くする／元に戻す 
	 */
	private void switchButtonColor() {
		// Exactly one of the two buttons shows as on.
		button_wave.switchStatus(isWave);
		button_wind.switchStatus(!isWave);
	}
	
	/**
	 * フリック処理 
	 */
	@Override
	public void onFlick() {
		finishActivity();
	}
	
	/**
	 * 縮小クリックリスナ 
	 * @param area_id 地域ID
	 * @param area_name 地域名
	 * @param map_scale スケール
	 */
	@Override
	public void onClickedZoomOut(String area_id, String area_name, int map_scale) {
		// Loads the new area. The marker stays hidden until setBitmap shows the current frame and
		// calls moveMarker.
		loadStart(area_id);
		
		// 地域名セット（タイトル）
		setAreaName(area_name);

		location_marker.setVisibility(View.INVISIBLE);
	}

	/**
	 * 拡大クリックリスナ 
	 * @param area_id 地域ID
	 * @param area_name 地域名
	 * @param map_scale スケール
	 */
	@Override
	public void onClickedZoomIn(String area_id, String area_name, int map_scale) {
		// Same steps as zoom out: reload, retitle, and hide the marker until the current frame
		// arrives.
		loadStart(area_id);
		
		// 地域名セット（タイトル）
		setAreaName(area_name);
		
		location_marker.setVisibility(View.INVISIBLE);

	}
	
	/**
	 * Reload does nothing on this screen.
	 */
	@Override
	void doReload() {
	}

}
