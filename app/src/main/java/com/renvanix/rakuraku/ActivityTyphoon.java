/*
 * Shows typhoon information screen by screen: startLoad asks the shared TyphoonDataLoader for the
 * typhoon list, builds one tab per typhoon when there is more than one, and fills the title,
 * comment, first detail record, time indicator and map image from the selected entry. Each typhoon
 * has a wide and a zoom image URL, and isWideArea decides which one getCurrentImageUrl returns.
 * showTyphoonImage draws a bitmap only for the current URL, taking it from the loader's latest
 * image or its bitmap cache. loadImages queues the other images on BlockingImageLoader, whose
 * listener fills that cache and retries the display. finishActivity detaches the loader, cancels
 * pending downloads and clears the cache.
 */
package com.renvanix.rakuraku;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.flick.FlickableScrollView;
import com.renvanix.rakuraku.flick.OnFlickListener;
import com.renvanix.rakuraku.loader.BlockingImageLoader;
import com.renvanix.rakuraku.loader.OnDataLoaderListener;
import com.renvanix.rakuraku.loader.TyphoonDataLoader;
import com.renvanix.rakuraku.loader.data.TyphoonData;
import com.renvanix.rakuraku.loader.data.TyphoonDetailData;
import com.renvanix.rakuraku.view.ButtonBack;
import com.renvanix.rakuraku.view.CardBaseView;
import com.renvanix.rakuraku.view.MapController;
import com.renvanix.rakuraku.view.TimeIndicator;
import com.renvanix.rakuraku.view.TyphoonDetailView;
import com.renvanix.rakuraku.view.TyphoonTabButton;

import java.util.List;
import java.util.Locale;

/**
 * onClick sends the more-detail button, the back button and every tab button through one handler,
 * and onTouch only swaps the more-detail button's pressed background.
 */
public class ActivityTyphoon extends ActivityBase implements View.OnClickListener, View.OnTouchListener {

	/**
	 * onTouch switches the more-detail button between these two backgrounds on press and on
	 * release.
	 */
	private static final int RES_ID_MORE_DETAIL_OFF = R.drawable.button_detail;
	private static final int RES_ID_MORE_DETAIL_ON = R.drawable.button_detail_on;

	private ButtonBack button_back;
	private TimeIndicator time_indicator;

	private FrameLayout middle_content;
	private ImageView image_typhoon;
	private View shadow_below_comment;
	private View loading_progress;
	private LinearLayout frame_tab;

	private TextView text_typhoon_name, text_comment_title, text_comment_body;
	private FlickableScrollView flickable_scrollview;
	private TyphoonDetailView typhoon_detail_view;
	private RelativeLayout button_more_detail;
	private MapController map_controller;

	/**
	 * Shared singleton whose list, latest image and bitmap cache are read from several methods
	 * here; finishActivity clears its listener and cache.
	 */
	private TyphoonDataLoader typhoonDataLoader = TyphoonDataLoader.getInstance();

	private LayoutInflater inflater;
	/**
	 * Starts true and is flipped by changeZoom on each zoom click, so both zoom buttons just
	 * toggle between the wide and the zoom image.
	 */
	private boolean isWideArea = true;
	/**
	 * Stays -1 until showTyphoonInfo runs, and gotoDetailList does nothing while it is -1.
	 */
	private int currentNumber = -1; // 現在表示中の台風番号
	private String imageUrlWide = null;
	private String imageUrlZoom = null;

	@Override
	protected void onCreate(Bundle bundle) {
		// A window feature must be requested before content is added, so this comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		setContentView(R.layout.activity_typhoon);
		setCheckTimeout(true);

		this.inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// findView must fill the fields first, because init, setListener and initMapController use
		// them; startLoad comes last so its callbacks find every view in place.
		findView();
		init();
		setListener();
		initMapController();
		startLoad();
	}

	/**
	 * マップコントローラの初期化を行う.
	 */
	private void initMapController() {
		// Without a map controller in the layout, the zoom toggle is never wired up.
		if (map_controller == null) return;

		// 台風用のコントロールとして表示するための設定
		map_controller.initMapController(MapController.MapControllerMode.TYPHOON, new MapController.OnMapControllerListener() {
			@Override
			public void onClickedZoomOut(String latitude, String longitude, int angle) {
				// The position and angle are ignored; after the toggle, the newly current URL is
				// shown from cache, or the progress view appears if it is not downloaded yet.
				changeZoom();
				showTyphoonImage(getCurrentImageUrl());
			}

			@Override
			public void onClickedZoomIn(String latitude, String longitude, int angle) {
				changeZoom();
				showTyphoonImage(getCurrentImageUrl());
			}
		});
	}

	/**
	 * 各レイアウトをセットする.
	 */
	private void findView() {
		flickable_scrollview = (FlickableScrollView) findViewById(R.id.flickable_scrollview);
		typhoon_detail_view = (TyphoonDetailView) findViewById(R.id.typhoon_detail_view);
		button_more_detail = (RelativeLayout) findViewById(R.id.button_more_detail);
		text_comment_title = (TextView) findViewById(R.id.text_comment_title);
		text_comment_body = (TextView) findViewById(R.id.text_comment_body);
		text_typhoon_name = (TextView) findViewById(R.id.text_typhoon_name);
		time_indicator = (TimeIndicator) findViewById(R.id.time_indicator);
		middle_content = (FrameLayout) findViewById(R.id.middle_content);
		shadow_below_comment = findViewById(R.id.shadow_below_comment);
		image_typhoon = (ImageView) findViewById(R.id.image_typhoon);
		button_back = (ButtonBack) findViewById(R.id.button_back);
		frame_tab = (LinearLayout) findViewById(R.id.frame_tab);
		loading_progress = findViewById(R.id.loading_progress);
		map_controller = (MapController) findViewById(R.id.map_controller);
	}

	/**
	 * 値のセットアップなどをする
	 */
	private void init() {

		// 最初のデータ表示用のContainerを圧縮モードにする
		typhoon_detail_view.init();
		typhoon_detail_view.setCompactMode();
		button_back.removeMargin();

		// Posting defers adjust until after layout, when the width is known; adjust still returns
		// early if the width is 0.
		middle_content.post(new Runnable() {
			@Override
			public void run() {
				adjust();
			}
		});

	}

	/**
	 * タブを増やす.
	 * @param data タブ追加対象データ
	 */
	private void addTabButton(TyphoonData data) {
		TyphoonTabButton button = (TyphoonTabButton) inflater.inflate(R.layout.typhoon_tab_button, null);
		// The tab keeps the typhoon number, which changeTab later compares with the number in each
		// list entry.
		button.init(data.getNumber(), data.isCarddeck_select());
		button.setOnClickListener(this);
		frame_tab.addView(button);
	}

	/**
	 * 台風データの読み込みを開始する.
	 */
	private void startLoad() {
		typhoonDataLoader.start(this, new OnDataLoaderListener() {

			@Override
			public void onLoadJsonFinished(CardBaseView.CardType type, boolean isSucceed) {

				// On failure nothing is shown, and nothing here retries.
				if (isSucceed == false) return;

				List<TyphoonData> data = typhoonDataLoader.getTyphoonDataList();
				if (data == null || data.size() == 0) return;

				// With a single typhoon, no tab buttons are added and the tab line is hidden
				// below.
				boolean is_show_tab = data.size() > 1;
				for (int i = 0; i < data.size(); i++) {
					TyphoonData dt = data.get(i);
					if (dt == null) continue;

					if (is_show_tab) addTabButton(dt);

					// 選択中の台風のデータを表示する.
					if (dt.isCarddeck_select()) {
						showTyphoonInfo(dt);
					}
				}

				// 台風が一つになった時(タブが消える時)は線を消す
				if (is_show_tab == false) findAndGone(R.id.tab_line);
			}

			@Override
			public void onLoadImageStarted() {
			}

			@Override
			public void onLoadImageFinished(CardBaseView.CardType type, boolean isSucceed) {

				if (isSucceed == false) return;

				// The loader's own image is shown only if its URL is the current one; after that,
				// loadImages queues the rest.
				showTyphoonImage(typhoonDataLoader.getImageUrl());
				loadImages();
			}

			@Override
			public void onLoadJsonStarted() {
			}
		});
	}

	/**
	 * 台風画像をセット.
	 * @param loadTargetUrl
	 */
	private void showTyphoonImage(String loadTargetUrl) {

		// Late results for another typhoon or the other zoom level must not replace the displayed
		// image; their bitmaps stay cached until that URL becomes current.
		if (diff(loadTargetUrl, getCurrentImageUrl())) {
			// 異なるときは読み込み完了待たずにそのまま抜ける
			return;
		}

		Bitmap bmp;
		// The loader's own URL uses its latest image; any other URL comes from the cache that
		// blockingImageLoaderListener fills.
		if (equals(loadTargetUrl, typhoonDataLoader.getImageUrl())) {
			bmp = typhoonDataLoader.getLatestImage();
		} else {
			bmp = typhoonDataLoader.getBitmapCache(loadTargetUrl);
		}
		image_typhoon.setImageBitmap(bmp);

		// A null bitmap means it is not downloaded yet, so the progress view stays up until the
		// listener calls back here with the bitmap.
		if (bmp == null) {
			loadingProgressVisibility(true);
		} else {
			loadingProgressVisibility(false);
			fuwattoAnim(image_typhoon, 100);
		}
	}

	/**
	 * 全ての画像データのダウンロードを行う.
	 */
	private void loadImages() {
		// ダウンロード対象となる全ての画像を取得
		List<TyphoonData> data = typhoonDataLoader.getTyphoonDataList();
		if (data == null || data.size() == 0) return;

		// 広域画像のダウンロード
		int size = data.size();
		// The first pass queues the selected typhoon's zoom image and every other typhoon's wide
		// image. The second pass queues the zoom images of the others, so both passes run in this
		// order.
		for (int i = 0; i < size; i++) {
			TyphoonData dt = data.get(i);
			if (dt == null) continue;
			String loadTargetUrl = null;
			if (dt.isCarddeck_select()) {
				loadTargetUrl = dt.getImg_zoom();
			} else {
				loadTargetUrl = dt.getImg();
			}
			if (loadTargetUrl == null) continue;
			BlockingImageLoader.add(loadTargetUrl, false, blockingImageLoaderListener);
		}
		// ズーム画像のダウンロード
		for (int i = 0; i < size; i++) {
			TyphoonData dt = data.get(i);
			if (dt == null) continue;
			String loadTargetUrl = null;
			if (dt.isCarddeck_select()) {
				// 表示中の台風はすでに読み込み済み
			} else {
				loadTargetUrl = dt.getImg_zoom();
			}
			if (loadTargetUrl == null) continue;
			BlockingImageLoader.add(loadTargetUrl, false, blockingImageLoaderListener);
		}
	}

	/**
	 * 指定された台風情報を画面に表示する.
	 * @param data
	 */
	private void showTyphoonInfo(TyphoonData data) {

		if (data == null) return;
		// This is set before setTitle, because the title is formatted from currentNumber, not from
		// data.
		currentNumber = data.getNumber();

		setTitle(data);
		setComment(data);
		setDetailData(data);
		setTimeIndicator(data);

		// 画像の更新（広域かズームかも設定）
		imageUrlWide = data.getImg();
		imageUrlZoom = data.getImg_zoom();
		showTyphoonImage(getCurrentImageUrl());

		// フワットアニメーションセット
		fuwattoAnim(text_typhoon_name, 0);
		fuwattoAnim(text_comment_title, 0);
		fuwattoAnim(text_comment_body, 0);
	}

	/**
	 * 表示時にフワットさせるアニメーション.
	 * @param view 対象view
	 */
	private void fuwattoAnim(View view, int offset) {
		// Only visible views are faded in, so a comment hidden by setComment is not animated.
		if (view.getVisibility() == View.VISIBLE) {
			ModAlphaAnim fuwatto = new ModAlphaAnim(0.0f, 1.0f, offset, 300);
			view.startAnimation(fuwatto);
		}
	}

	/**
	 * タイムインジケータの日付をセット.
	 * @param data
	 */
	private void setTimeIndicator(TyphoonData data) {
		// 時刻の表示
		String next = data.getTm();
		String current = time_indicator.getUnixtime();
		// The indicator is reset and animated only when the time changes, so switching between
		// typhoons with the same time does not replay it.
		if (diff(current, next)) {
			time_indicator.setDateAndTime(data.getTm());
			time_indicator.startAnim(true);
		}
	}

	/**
	 * タイトルをセット.
	 * @param data
	 */
	private void setTitle(TyphoonData data) {
		if (null == data) return;

		String typhoon_name = data.getName();
		// For example, number 5 with name A gives 台風5号（A）.
		String title = String.format(Locale.getDefault(), "台風%d号（%s）", currentNumber, typhoon_name);
		text_typhoon_name.setText(title);
	}

	/**
	 * コメントをセット.
	 * @param data
	 */
	private void setComment(TyphoonData data) {
		if (null == data) return;

		String comment_title = data.getComment_title();
		String comment_body = data.getComment_body();
		text_comment_title.setText(comment_title);
		text_comment_body.setText(comment_body);

		// コメント枠の表示非表示
		boolean isShow = (isEmpty(comment_title) && isEmpty(comment_body)) == false;
		int visibility = isShow ? View.VISIBLE : View.GONE;
		text_comment_title.setVisibility(visibility);
		text_comment_body.setVisibility(visibility);
		shadow_below_comment.setVisibility(visibility);
	}

	/**
	 * 詳細情報をセット.
	 * @param data
	 */
	private void setDetailData(TyphoonData data) {
		if (null == data) return;

		// 台風固有の詳細情報セット
		List<TyphoonDetailData> tddata = data.getDetailInfoList();
		// データがnullの時は枠を丸ごと隠す
		if (tddata == null || tddata.size() == 0) {
			typhoon_detail_view.setVisibility(View.GONE);
			button_more_detail.setVisibility(View.GONE);
			return;
		}

		// 1回目の詳細データセット
		typhoon_detail_view.setVisibility(View.VISIBLE);
		button_more_detail.setVisibility(View.VISIBLE);
		// The compact view shows only the first detail record.
		typhoon_detail_view.setValue(tddata.get(0));
	}

	/**
	 * リスナーをそれぞれのViewにセットする.
	 */
	private void setListener() {
		button_more_detail.setOnTouchListener(this);
		button_more_detail.setOnClickListener(this);

		// A flick on the scroll view closes the screen the same way the back button does.
		flickable_scrollview.startFlickDetection(new OnFlickListener() {
			@Override
			public void onFlick() {
				finishActivity();
			}
		});

		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

	}

	/**
	 * ローディングプログレスの表示を切り替える.
	 * @param isShow trueなら表示。falseなら非表示。
	 */
	private void loadingProgressVisibility(boolean isShow) {
		if (loading_progress != null) {
			loading_progress.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * フレームの上下幅を調整する
	 */
	private void adjust() {

		int width = middle_content.getWidth();
		if (width == 0) return;
		// The height is the width divided by this ratio and truncated; for example, a width of 100
		// gives a height of 91.
		float ratio = 1.097561f;
		int height = (int) (width / ratio);

		LinearLayout.LayoutParams param_middle = new LinearLayout.LayoutParams(width, height);
		middle_content.setLayoutParams(param_middle);

		FrameLayout.LayoutParams param_image = new FrameLayout.LayoutParams(width, height);
		image_typhoon.setLayoutParams(param_image);

		// The progress view is hidden after resizing, and showTyphoonImage shows it again if its
		// bitmap is still missing.
		loadingProgressVisibility(false);
	}

	/**
	 * Activityを終了する.
	 */
	@Override
	protected void finishActivity() {
		// The loader listener is removed first so no callback arrives mid-teardown, and the image
		// view drops its bitmap before the cache is cleared.
		typhoonDataLoader.removeListener();
		image_typhoon.setImageBitmap(null);
		BlockingImageLoader.setCancel();
		typhoonDataLoader.clearBitmapCache();
		finishAnim();
	}

	// View onTouch イベント

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (v == button_more_detail) v.setBackgroundResource(RES_ID_MORE_DETAIL_ON);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (v == button_more_detail) v.setBackgroundResource(RES_ID_MORE_DETAIL_OFF);
			break;
		}
		// Returning false leaves the event unconsumed, so the click listener still runs after the
		// background swap.
		return false;
	}

	/** タブをタップした時の挙動. */
	private void changeTab(View v) {
		// onClick routes only TyphoonTabButton instances here.
		int typhoon_number = ((TyphoonTabButton) v).getTyphoonNumber();

		List<TyphoonData> typhoonList = typhoonDataLoader.getTyphoonDataList();
		if (typhoonList == null || typhoonList.size() == 0) {
			return;
		}

		// すべてのタブをタップされたものとされていないものに分ける
		int size = frame_tab.getChildCount();
		for (int i = 0; i < size; i++) {
			TyphoonTabButton btn = (TyphoonTabButton) frame_tab.getChildAt(i);
			// Tabs are matched by typhoon number, so exactly the tab with the tapped number ends
			// up selected.
			boolean is_selected = typhoon_number == btn.getTyphoonNumber();
			btn.changeTab(is_selected);
		}

		// 台風データの切替
		size = typhoonList.size();
		for (int i = 0; i < size; i++) {
			TyphoonData dt = typhoonList.get(i);
			if (dt == null) continue;

			// If the same number appears twice, both entries are shown in turn and the last one
			// wins.
			if (typhoon_number == dt.getNumber()) {
				showTyphoonInfo(dt);
			}
		}

	}

	// View onClick イベント

	@Override
	public void onClick(View v) {

		if (v == button_more_detail) {
			gotoDetailList();
		} else if (v == button_back) {
			finishActivity();
		} else if (v instanceof TyphoonTabButton) {
			changeTab(v);
		}
	}

	/**
	 * ズームの切り替え.
	 */
	private void changeZoom() {
		isWideArea = !isWideArea;
	}

	/**
	 * 現在表示中のImageUrlを返す.
	 * @return
	 */
	private String getCurrentImageUrl() {
		return isWideArea ? imageUrlWide : imageUrlZoom;
	}

	/**
	 * 台風詳細一覧画面へ遷移する.
	 */
	private void gotoDetailList() {
		// While antiDoubleTapIntent holds an intent, further taps do not start a second detail
		// screen.
		if (antiDoubleTapIntent != null) return;
		if (currentNumber == -1) return;

		antiDoubleTapIntent = new Intent(this, ActivityDetailTyphoon.class);
		antiDoubleTapIntent.putExtra("typhoon_number", currentNumber);
		startActivity(antiDoubleTapIntent);
	}

	@Override
	void doReload() {
	}

	/** 画像読み込み完了時のリスナー. */
	private BlockingImageLoader.BlockingImageLoaderListener blockingImageLoaderListener = new BlockingImageLoader.BlockingImageLoaderListener() {

		@Override
		public void onStart(String url) {
		}

		@Override
		public void onFinish(BlockingImageLoader.ResultCode resultCode, String url, Bitmap bitmap) {
			// A failed download hides the progress view only if it was for the current image, so a
			// failed background prefetch leaves the current spinner alone.
			if (bitmap == null) {
				if (ActivityTyphoon.this.equals(url, getCurrentImageUrl())) loadingProgressVisibility(false);
				return;
			}
			// The bitmap is cached before showTyphoonImage runs, because that method reads
			// non-latest URLs only from the cache.
			typhoonDataLoader.setBitmapCache(url, bitmap);
			showTyphoonImage(url);
		}
	};
}
