/*
 * Plays a live-camera image sequence as a looping flipbook. startLoad asks LivecamDataLoader for
 * the camera's image list, using the id from the intent; when that JSON arrives, startLoadImage
 * queues up to ten image URLs into the shared MultipleImageLoader, whose completion callback
 * starts a Timer. Each tick posts schedule to the handler, which shows the next downloaded frame
 * and its time; after the last frame, reverse rewinds in fast steps and then hands control back to
 * the timer. The frame index cnt and the reverse flag are the state both paths share, and leaving
 * the screen stops the timer, clears the image loader and stops the data loader.
 */
package com.renvanix.rakuraku;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.common.IntentExtra;
import com.renvanix.rakuraku.flick.FlickableScrollView;
import com.renvanix.rakuraku.flick.OnFlickListener;
import com.renvanix.rakuraku.http.MultipleImageLoader;
import com.renvanix.rakuraku.loader.LivecamDataLoader;
import com.renvanix.rakuraku.loader.OnDataLoaderListener;
import com.renvanix.rakuraku.loader.data.IntervalImageInfo;
import com.renvanix.rakuraku.util.UtilImage;
import com.renvanix.rakuraku.view.ButtonBack;
import com.renvanix.rakuraku.view.CardBaseView;
import com.renvanix.rakuraku.view.ModProgressBar;
import com.renvanix.rakuraku.view.TimeIndicator;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 詳細情報（ライブカメラ）Activity
 */
public class ActivityDetailLivecam extends ActivityBase
{
	private ButtonBack button_back = null;
	private FlickableScrollView	flickable_scrollview;
	private TextView	textview_title;
	private FrameLayout	middle_content;
	private ImageView	image_pic;
	private ProgressBar	loading_progress;
	private ModProgressBar	mod_progressbar;
	private TimeIndicator time_indicator;

	/**
	 * Frames queued per camera; startLoadImage queues the smaller of this and the list size, but
	 * the progress bar is always initialised with this value.
	 */
	private final int IMAGE_MAX_NUM = 10; //!< １カメ分の画像最大数
	/**
	 * Milliseconds between forward frames; with TIMER_PERIOD_REV at 50 the rewind runs ten times
	 * faster, so ten frames take about five seconds forward and half a second back.
	 */
	private final int TIMER_PERIOD = 500; //!< タイマー間隔
	private final int TIMER_PERIOD_REV = 50; //!< タイマー間隔
	private final int ANIM_DURATION_IMAGE = 300; //!< アニメーション時間
	private UtilImage.AlignType imageAlign; //!< 詳細画像の表示アライン

	private MultipleImageLoader mil = MultipleImageLoader.getInstance(); //!< 画像マルチローダー
	private LivecamDataLoader livecamDataLoader = null; //!< ローダー
	private Timer _timer = null; //!< タイマー

	private List<IntervalImageInfo> intrvlImageInfoList = null;
	private String liveCamId = null; //!< 画像取得用ID

	/**
	 * Read and written only through the synchronized accessors below; while true, timer ticks do
	 * nothing and the postDelayed chain in reverse drives the frames.
	 */
	private boolean isReverse = false; //! 画像逆再生フラグ
	/**
	 * Index of the frame to show next, moved forward by schedule and backward by reverse, which
	 * sets it back to 0 when it ends.
	 */
	private int cnt = 0; //!< 画像フレーム番号
	private synchronized boolean isReverse() {
		return isReverse;
	}

	private synchronized void setReverse(boolean isReverse) {
		this.isReverse = isReverse;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView, so this precedes the content
		// setup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_livecam);
		setCheckTimeout(true);

		// Order matters: getIntentParams writes into textview_title, so find must run first, and
		// startLoad reads liveCamId, so it must follow getIntentParams.
		find();
		setListener();
		getIntentParams();
		startLoad();

		//スクロールビューにフリック検知を設定
		flickable_scrollview.startFlickDetection(new OnFlickListener() {
			@Override
			public void onFlick()
			{
				finishActivity();
			}
		});
	}

	//------------------------------------------------------------
	// メソッド定義
	//------------------------------------------------------------
	/**
	 * ビュー取得
	 */
	private void find()
	{
		flickable_scrollview = (FlickableScrollView) findViewById(R.id.flickable_scrollview);
		textview_title 	= (TextView) findViewById(R.id.textview_title);
		middle_content 	= (FrameLayout) findViewById(R.id.middle_content);
		image_pic		= (ImageView) findAndInvisible(R.id.image_pic);
		button_back		= (ButtonBack) findViewById(R.id.button_back);
		loading_progress = (ProgressBar)findViewById(R.id.loading_progress);
		mod_progressbar	= (ModProgressBar) findAndGone(R.id.mod_progressbar);
		time_indicator = (TimeIndicator) findViewById(R.id.time_indicator);
	}

	/**
	 * タイマー開始
	 */
	private void startTimer() {
		// Returns early if a timer already runs, so repeated calls from the image loader's
		// onFinished leave a single timer.
		if( _timer != null ) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run()
			{
				loading_progress.setVisibility( View.GONE );
			}
		});
		// A daemon timer that fires at once and then every TIMER_PERIOD ms; its thread only posts
		// schedule to handler, so the views are touched from the handler's thread.
		_timer = new Timer(true);
		_timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						schedule();
					}
				});
			}

		}, 0, TIMER_PERIOD);
	}

	/**
	 * タイマー停止
	 */
	private void stopTimer() {
		if (_timer != null) {
			_timer.cancel();
			_timer.purge();
			_timer = null;
		}
	}

	/**
	 * 画像描画
	 */
	private void schedule() {
		// While rewinding, forward ticks are skipped so the two paths never move cnt at the same
		// time.
		if( isReverse() == true )
		{
			return;
		}
		try
		{
			// Shows frame cnt and advances. A missing frame that mil holds failed to load and is
			// passed; one past them is not loaded yet while mil still has downloads left, so cnt
			// holds and the next tick retries. After the last frame is shown (index 9 of 10), cnt
			// steps back to it and hands over to reverse playback.
			Bitmap bm = mil.getBitmap(cnt);
			if( bm != null )
			{
				setImage(bm);
				setTime(cnt);
				cnt++;
			} else if (!mil.isLoading() && cnt >= mil.getBitmapArraySize()) {
				cnt -= 1;
				setReverse(true);
				reverse();
			} else if (cnt < mil.getBitmapArraySize()) {
				cnt++;
			}
			loading_progress.setVisibility(View.GONE);
		}catch (Exception e)
		{

		}
	}

	private void reverse()
	{
		// Each step reschedules itself TIMER_PERIOD_REV ms later, showing frame cnt and
		// decrementing, so after the last frame at 9 it shows 9, 8, and so on down to 0; once
		// getBitmap returns null, cnt resets to 0 and the flag clears so the next timer tick
		// resumes forward play.
		handler.postDelayed(new Runnable() {

			@Override
			public void run()
			{
				// A cleared flag ends the chain without touching cnt.
				if(isReverse() == false)
				{
					return;
				}
				try
				{
					Bitmap bm = mil.getBitmap(cnt);
					if( bm != null )
					{
						setImage(bm);
						setTime(cnt);
						cnt--;
						reverse();
					} else {
						cnt = 0;
						setReverse(false);
					}
				}catch (Exception e)
				{

				}

			}
		}, TIMER_PERIOD_REV);
	}

	/**
	 * 時間設定
	 * @param index ArrayIndex
	 */
	private void setTime(int index) {
		// This local shadows the frame-index field; the method never changes the field.
		int cnt = index;

		String time;
		if (intrvlImageInfoList != null && time_indicator != null && cnt >= 0) {

			// Indexes past the end of the list are ignored, as are null entries.
			if(intrvlImageInfoList.size() <= cnt)
			{
				return;
			}

			IntervalImageInfo datas = intrvlImageInfoList.get(cnt);
			if (datas == null) {
				return;
			}
			time = datas.getTm();
			// Skips the update when the indicator already holds this tm value, so showing the same
			// frame twice does not reset it.
			if (time.equals(time_indicator.getUnixtime())) {
				return;
			}
			time_indicator.setTime(time);
		}
	}

	/**
	 * 画像描画
	 * @param image Bitmap
	 */
	private void setImage(Bitmap image) {
		if( image != null && image_pic != null )
		{
			// For any alignment other than NONE, the image is placed by a matrix built from the
			// view's current drawing rect, which adjust has sized as a square.
			if (imageAlign != UtilImage.AlignType.NONE)
			{
				Rect containerRect = new Rect();
				image_pic.getDrawingRect(containerRect);

				Matrix matrix = UtilImage.createImageAlignMatrix(imageAlign, image, containerRect);
				image_pic.setScaleType(ImageView.ScaleType.MATRIX);
				image_pic.setImageMatrix(matrix);
			}

			image_pic.setImageBitmap(image);
			if( image_pic.getVisibility() == View.VISIBLE ) {
				//画像が表示された状態のとき、画像を変更するだけ
				//アニメーションしない
			} else {
				// The view starts invisible from find, so only the first frame fades in, over
				// ANIM_DURATION_IMAGE ms.
				image_pic.setVisibility(View.VISIBLE);
				image_pic.startAnimation(new ModAlphaAnim(0f, 1f, 0, ANIM_DURATION_IMAGE));
			}
		}
	}

	/**
	 * ロードバー初期化
	 */
	private void initModProgressBar(int maxnum)
	{
		if (mod_progressbar == null)
		{
			return;
		}

		mod_progressbar.initModProgressBar(maxnum);
	}

	/**
	 * ロードバー変更
	 */
	private void incrementProgress() {
		if( mod_progressbar == null ) {
			return;
		}
		// Progress is the number of bitmaps the loader currently holds, measured against the
		// IMAGE_MAX_NUM maximum set in initModProgressBar.
		int size = mil.getBitmapArraySize();
		mod_progressbar.setProgress(size);
	}

	/**
	 * データの取得開始
	 */
	private void startLoad()
	{
		livecamDataLoader = new LivecamDataLoader(this);

		livecamDataLoader.start(liveCamId, false, onDataLoaderListener);
	}

	/**
	 * 画像の取得開始
	 */
	private void  startLoadImage()
	{
		// The listener is registered before any URL is added; each onFinished starts the timer if
		// it is not yet running and refreshes the progress bar.
		mil.setOnMilListener(new MultipleImageLoader.OnMilListener() {

			@Override
			public void onFinished(int allImageLoadFlg) {
				startTimer();
				incrementProgress();
			}
		});

		int maxImageNum = Math.min(IMAGE_MAX_NUM, intrvlImageInfoList.size());
		// Queues up to IMAGE_MAX_NUM images as indexes 0 to 9, limited by the entries in the list.
		for (int index = 0; index < maxImageNum; index++) {
			mil.add(index, intrvlImageInfoList.get(index).getImgsrc());
		}

		initModProgressBar(IMAGE_MAX_NUM);
	}

	/**
	 * ローダー停止
	 */
	private void stopLoader()
	{
		if (livecamDataLoader != null)
		{
			livecamDataLoader.stop();
		}
		// The field is cleared even when already null, so the second call from onDestroy finds
		// nothing to stop.
		livecamDataLoader = null;
	}

	/**
	 * Intent経由の情報を取得する
	 */
	private void getIntentParams()
	{
		final IntentExtra extra = new IntentExtra(getIntent());

		if (extra.isValid() == false)
		{
			return;
		}

		String title = extra.getString("title");
		liveCamId = extra.getString("livecam_id");
		imageAlign = UtilImage.AlignType.valueOf(extra.getInt("image_align"));

		textview_title.setText(title);
	}

	/**
	 * ロード中プログレス表示設定
	 * @param visibie
	 * 				true == 表示
	 */
	private void setLoadingProgressVisibility(final boolean visibie) {
		// Posted through handler so the visibility change runs on the handler's thread, whichever
		// thread the loader callback arrives on.
		handler.post(new Runnable() {
			@Override
			public void run()
			{
				if (loading_progress != null)
				{
					loading_progress.setVisibility(visibie == true? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	/**
	 * イベントリスナーの設定
	 */
	private void setListener()
	{
		//戻るボタンのイベント設定
		button_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				finishActivity();
			}
		});
	}

	/**
	 * @see android.app.Activity#onWindowFocusChanged()
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus == true)
		{
			adjust();
		}
	}

	/**
	 * 画像などの縦横比設定
	 */
	private void adjust()
	{
		int fullWidth = middle_content.getWidth();

		// A width of 0 means the container has not been measured yet; the method returns and waits
		// for the next focus gain.
		if (fullWidth == 0)
		{
			return;
		}

		//画像
		if (image_pic != null)
		{
			final float ASPECT_RATIO = 1.0f;
			// With ASPECT_RATIO 1.0 the image area is square: a 720-pixel-wide container gives a
			// 720 by 720 image.
			image_pic.setLayoutParams(new FrameLayout.LayoutParams(fullWidth, (int)(fullWidth / ASPECT_RATIO)));
		}
	}

	/**
	 * アクティビティのfinish
	 * アニメーションも設定する
	 */
	@Override
	protected void finishActivity()
	{
		// Cleanup waits for the exit animation to end, then drops the bitmap from the view, stops
		// the timer, empties the shared image loader, stops the data loader and finishes.
		finishAnim(new ModAnimListener() {

			@Override
			public void onAnimationEnd(Animation animation)
			{
				if (image_pic != null)
				{
					image_pic.setImageDrawable(null);
				}
				stopTimer();
				mil.clear();
				stopLoader();
				finish();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// Repeats the cleanup for exits that bypass finishActivity; stopTimer and stopLoader check
		// for null, so a second run stops nothing.
		stopTimer();
		mil.clear();
		stopLoader();
		super.onDestroy();
	}

	private OnDataLoaderListener onDataLoaderListener = new OnDataLoaderListener()
	{
		@Override
		public void onLoadImageStarted() {

		}

		@Override
		public void onLoadJsonStarted() {
			setLoadingProgressVisibility(true);
		}

		@Override
		public void onLoadJsonFinished(CardBaseView.CardType type, boolean result)
		{
			// On failure or a null image list only the spinner is hidden and no images are
			// requested; on success the spinner stays until startTimer hides it.
			if (result == false) {
				//　データの取得に失敗
				setLoadingProgressVisibility(false);
			} else {
				intrvlImageInfoList = livecamDataLoader.getImageList();
				if (intrvlImageInfoList == null) {
					setLoadingProgressVisibility(false);
				} else {
					startLoadImage();
				}

			}

		}

		@Override
		public void onLoadImageFinished(CardBaseView.CardType type, boolean result) {


		}
	};

	@Override
	void doReload()
	{

	}

}
