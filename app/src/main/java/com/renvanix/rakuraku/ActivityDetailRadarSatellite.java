/*
 * Shows an animated rain-radar or satellite cloud loop for one area, with the kind chosen by the
 * radar_sat_mode intent extra. onCreate reads the extras, wires the zoom controller and starts a
 * RadarSatelliteDataLoader. Its callbacks show the comment text and queue each frame URL into the
 * shared MultipleImageLoader. mil's onFinished callback starts a 500 ms timer once; each tick runs
 * schedule() on the handler, stepping the frame index cnt forward. When no frame is left it hands
 * over to reverse(), a 50 ms chain that re-posts itself and rewinds until it meets a missing
 * frame. The isReverse flag decides which of the two moves cnt, and clear() resets both before a
 * zoom reload or exit.
 */
package com.renvanix.rakuraku;

import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.renvanix.rakuraku.common.GpsLocation;
import com.renvanix.rakuraku.common.IntentExtra;
import com.renvanix.rakuraku.common.RadarBaseMapResource;
import com.renvanix.rakuraku.common.SatelliteBaseMapResource;
import com.renvanix.rakuraku.debug.DebugLog;
import com.renvanix.rakuraku.flick.FlickableScrollView;
import com.renvanix.rakuraku.flick.OnFlickListener;
import com.renvanix.rakuraku.http.MultipleImageLoader;
import com.renvanix.rakuraku.loader.RadarSatelliteDataLoader;
import com.renvanix.rakuraku.loader.data.IntervalImageInfo;
import com.renvanix.rakuraku.util.UtilText;
import com.renvanix.rakuraku.view.ButtonBack;
import com.renvanix.rakuraku.view.LocationMarkerView;
import com.renvanix.rakuraku.view.MapController;
import com.renvanix.rakuraku.view.ModProgressBar;
import com.renvanix.rakuraku.view.ModTextView;
import com.renvanix.rakuraku.view.TimeIndicator;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityDetailRadarSatellite extends ActivityBase {

	/**
	 * Forward playback moves once per 500 ms tick, while reverse playback (TIMER_PERIOD_REV) moves
	 * every 50 ms, so rewinding runs ten times faster than playing.
	 */
	private final int TIMER_PERIOD =500;
	private final int TIMER_PERIOD_REV =50;
	/**
	 * ANIM_DURATION_ZOOM is passed whole to the basemap fade and split into 100 and 300 in the
	 * title fade's arguments.
	 */
	private final int ANIM_DURATION_ZOOM =400;
	private final int ANIM_DURATION_IMAGE =300;
	private final int ANIM_DURATION_COMMENT = 500;

	private FlickableScrollView	flickable_scrollview = null;
	private ModTextView text_title = null;
	private TextView	text_comment = null;
	private MapController			map_controller = null;
	private ImageView	image_pic = null;
	private ImageView	image_basemap = null;
	private ImageView	image_baseline = null;
	private ButtonBack	button_back = null;
	private TimeIndicator time_indicator = null;
	private ProgressBar	loading_progress = null;
	private ProgressBar	loading_progress2 = null;
	private ModProgressBar mod_progressbar = null;
	private FrameLayout middle_content = null;
	private LocationMarkerView location_marker = null;

	/**
	 * True while reverse() moves cnt; schedule() skips its ticks meanwhile, and clear() sets it
	 * false so a queued reverse step stops at its next check.
	 */
	private boolean isReverse = false;

	private synchronized boolean isReverse() {
		return isReverse;
	}

	private synchronized void setReverse(boolean isReverse) {
		this.isReverse = isReverse;
	}

	public static final int MODE_RADAR = 0;
	public static final int MODE_SATELLITE = 1;

	/**
	 * In forward playback this is the next frame to show; in reverse playback it is the frame
	 * about to be shown.
	 */
	private int cnt = 0;
	//注意：必ず本アクティビティ内で指定しなければならない。バグでどこかで指定漏れがあった場合、とんでもないことになるから。
	//そのための、ダメ押しとして、初期値を-1にする。
	private int mode = -1;
	private String areaId = null;
	private String lat;
	private String lon;
	/**
	 * Set from the auto_loc extra; when true, the area and lat/lon come from GpsLocation, the
	 * title turns green and the location marker is placed.
	 */
	private boolean isAutoLoc =false;

	private RadarSatelliteDataLoader rsDataLoader =null;
	/**
	 * Obtained from getInstance(); its frames are emptied by clear() and onDestroy().
	 */
	private MultipleImageLoader mil = MultipleImageLoader.getInstance();

	private RadarBaseMapResource rbmr = null;
	private SatelliteBaseMapResource sbmr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_radar_satellite);
		setCheckTimeout( true );

		find();

		setListener();

		// Must run before initButtonMapScale and startLoad, since both branch on mode and read
		// areaId.
		getIntentParams();

		initMil();

		initButtonMapScale();

		flickable_scrollview.startFlickDetection(new OnFlickListener(){
			@Override
			public void onFlick() {
				finishActivity();
			}
		});

		startLoad(areaId);

	}

	@Override
    void doReload() {
    }

	/**
	 * Any mode other than MODE_RADAR, including an unset -1, takes the satellite resources; each
	 * resource singleton is fetched on first use.
	 */
	private void setBasemapAndLine(String areaId) {
		if (mode==MODE_RADAR){
			if (rbmr==null){
				rbmr = RadarBaseMapResource.getInstance();
			}
			setBasemap(rbmr.getBaseMap(areaId));
			setBaseline(rbmr.getBaseLine(areaId));
		}else{
			if (sbmr==null){
				sbmr =SatelliteBaseMapResource.getInstance();
			}
			setBasemap(sbmr.getBaseMap(areaId));
			setBaseline(sbmr.getBaseLine(areaId));
		}
	}

	private void setBasemap(int id) {
		// -1 is the lookup's answer when the area has no image, and the view is then left
		// unchanged.
		if (image_basemap==null || id ==-1  ){
			return;
		}
		image_basemap.setImageResource(id);
		image_basemap.startAnimation(new ModAlphaAnim(0, 1, 0, ANIM_DURATION_ZOOM));
	}

	private void setBaseline(int id){
		if ( image_baseline == null || id == -1 ){
			return;
		}

		image_baseline.setImageResource( id );
	}

	private void initMil() {
		// Each onFinished callback refreshes the progress bar; startTimer ignores every call after
		// the first, so playback starts with the first callback and is never doubled.
		mil.setOnMilListener(new MultipleImageLoader.OnMilListener(){
			@Override
			public void onFinished(int cnt) {
				startTimer();
				incrementProgress();
			}
		});
	}

	private void initButtonMapScale() {
		if (map_controller==null){
			return;
		}

		// Any mode other than MODE_SATELLITE uses the radar controller layout.
		MapController.MapControllerMode mcm = MapController.MapControllerMode.RADAR;
		if ( mode==MODE_SATELLITE ){
			mcm = MapController.MapControllerMode.SATELLITE;
		}
		// Zoom in and zoom out are handled alike: the controller supplies the new area id and
		// title, and reload restarts everything for that area.
		map_controller.initMapController(mcm, new MapController.OnMapControllerListener(){
			@Override
			public void onClickedZoomOut(String id, String title, int zoom_plus) {
				reload(id,title,zoom_plus);
			}
			@Override
			public void onClickedZoomIn(String id, String title, int zoom_plus) {
				reload(id,title,zoom_plus);
			}
		});
		map_controller.setAreaId(areaId);

		String title =map_controller.getTitle(areaId) ;
		setTitle(title);
	}

	/**
	 * clear() must run before startLoad: it stops the timer and empties mil, so no frame of the
	 * old area can be shown under the new title.
	 */
	private void reload(String id,String title, int zoom_plus) {
		setTitle(title);

		clear();

		startLoad(id);

		moveMarker(id, zoom_plus);
	}

	private void setTitle(String title) {
		if (text_title==null){
			return;
		}

		if (mode==MODE_RADAR){
			text_title.setText("雨雲レーダー（" +title+"）");

		}else{
			text_title.setText("衛星雲画像（" +title+"）");
		}

		//色の設定
		int color = getColor(isAutoLoc);
		text_title.setTextColor(color);

		text_title.startAnimation(new ModAlphaAnim(0,1,100,ANIM_DURATION_ZOOM-100));			//タイトルは名前が変化したことを主張する
	}

	private void startLoad(String id) {
		// An unset mode of -1 falls to SATELLITE here, as it does in setBasemapAndLine.
		RadarSatelliteDataLoader.LoaderMode loaderMode = RadarSatelliteDataLoader.LoaderMode.RADAR;
		if (mode==MODE_RADAR ){
			loaderMode =RadarSatelliteDataLoader.LoaderMode.RADAR;
		}else{
			loaderMode =RadarSatelliteDataLoader.LoaderMode.SATELLITE;
		}
		// Each area gets a new loader that replaces the old one; the image list and comment
		// requests are issued separately, and the base map is set at once without waiting for
		// either.
		rsDataLoader = new RadarSatelliteDataLoader(loaderMode,id);
		rsDataLoader.setOnRsDataLoaderListener(onRsDataLoaderListener );
		rsDataLoader.loadJsonImageList(this);
		rsDataLoader.loadJsonComment(this);

		setBasemapAndLine(id);
	}

	private boolean parseIsValid(){
		if (rsDataLoader==null){
			return false;
		}
		return rsDataLoader.parseIsValid();
	}

	private RadarSatelliteDataLoader.OnRsDataLoaderListener  onRsDataLoaderListener = new RadarSatelliteDataLoader.OnRsDataLoaderListener(){

		@Override
		public void	onLoadStartedComment(){
			// loading_progress2 belongs to the comment and is hidden when the comment arrives;
			// loading_progress waits for the first frame in schedule() or for an empty or invalid
			// image list.
			loading_progress.setVisibility(View.VISIBLE);
			loading_progress2.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadFinishedComment(String comment) {
			loading_progress2.setVisibility(View.GONE);

			String comment2 = UtilText.removeUnnecessaryComment(comment);
			text_comment.setText(comment2);

			text_comment.startAnimation(new ModAlphaAnim(0,1,0,ANIM_DURATION_COMMENT));
		}

		@Override
		public void	onLoadStartedImageList(){
			loading_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void	onLoadFinishedImageList(boolean isSuccess) {
			if (!isSuccess){
				return;
			}

			if (!loadImageList()){
				loading_progress.setVisibility(View.GONE);
				return ;
			}

			// The progress bar's maximum is the full list length, counted before any frame has
			// downloaded.
			initModProgressBar();
		}
	};

	/**
	 * Returns false when parsing failed or the list is empty, so the caller hides the spinner; on
	 * true each non-null entry is queued in mil under its list index.
	 */
	private boolean loadImageList(){
		if ( !parseIsValid()){
				return false;
		}

		if (rsDataLoader==null){
			return false;
		}

		int listCnt = rsDataLoader.getImageListCnt();
		if ( listCnt <=0 ){
			return false;
		}

		for (int i = 0; i < listCnt; i++) {

			IntervalImageInfo iii = rsDataLoader.getImageList(i);
			if (iii == null) {
				continue;
			}
			// mil keeps frames in the order they are added, a failed download as null; a null
			// entry takes no place, so after one, frame i no longer matches getImageList(i) in setTime.
			mil.add(i, iii.getImgsrc());
		}

		return true;
	}

	private Timer _timer =null;

	/**
	 * The timer runs as a daemon thread, and its ticks are posted to handler so that schedule()
	 * touches views on the handler's thread, not on the timer thread.
	 */
	private void startTimer(){

		if (_timer!=null){
			return;
		}

		_timer = new Timer(true);
		_timer.scheduleAtFixedRate(new TimerTask() {
              public void run() {
            	  handler.post(new Runnable() {
                        public void run() {
                                schedule();
                        }
                  });
              }
          }, 0 , (long)TIMER_PERIOD);
	}

	private void stopTimer() {
	    // Setting _timer to null lets the next startTimer build a new Timer, since a cancelled
	    // java.util.Timer cannot schedule again.
	    if (_timer != null) {
	    	_timer.cancel();
	    	_timer.purge();
	    	_timer = null;
	    }
	}

	/**
	 * Forward playback: shows frame cnt, then advances. A missing bitmap is skipped when a later
	 * frame is loaded; otherwise it waits for the next tick, unless mil has no download left,
	 * when playback rewinds from the frame before.
	 * Exceptions are swallowed so one bad tick never stops the timer.
	 */
	private void schedule(){

		// The timer keeps ticking during a rewind, but these ticks do nothing.
		if(isReverse()){
			return;
		}

		try{
			DebugLog.e("**********schedule**********");

			Bitmap bitmap = mil.getBitmap(cnt );

			if (bitmap==null ){
				// Example: frame 3 has no bitmap yet but frame 5 does, so playback jumps to 5
				// instead of stalling on 3.
				int next = nextLoadedIndex(cnt);
				if (next >= 0){
					cnt = next;
					bitmap = mil.getBitmap(cnt );
				}
			}

			//nullの場合、次のタイムで待つ
			if (bitmap==null ){
				// mil has nothing left to download and no later frame is loaded, so the end is
				// reached. cnt is one past the frame last shown: after frames 0-4, cnt 5 becomes 4
				// and reverse() starts from frame 4.
				if (!mil.isLoading()){
					cnt-=1;
					setReverse(true);
					reverse();
				}
				loading_progress.setVisibility(View.GONE);
				return ;
			}

			setImage(bitmap);
			setTime(cnt);

			cnt+=1;
			loading_progress.setVisibility(View.GONE);
		}catch (Exception e){
		}
	}

	private void reverse() {
		// Each step re-posts itself after 50 ms, and the isReverse check at its start lets clear()
		// end the chain between steps.
		handler.postDelayed(new Runnable() {
			public void run() {

				if(!isReverse()){
					return;
				}

				try{
					Bitmap bitmap = mil.getBitmap(cnt );

					//先頭まで戻ったら逆再生を終了する
					if (bitmap==null ){
						// Setting cnt to 0 and clearing the flag lets the next timer tick resume
						// forward playback from the first frame.
						cnt=0;
						setReverse(false);
						return ;
					}

					setImage(bitmap);
					setTime(cnt);

					cnt-=1;
					reverse();
				}catch (Exception e){
				}
			}
		}, (long)TIMER_PERIOD_REV);
	}


	/**
	 * Returns the first index after from, below the image list length, whose bitmap is loaded, or
	 * -1. Example: from 2 with only 4 and 6 loaded gives 4.
	 */
	private int nextLoadedIndex(int from) {
		int listCnt = rsDataLoader.getImageListCnt();
		for (int i = from + 1; i < listCnt; i++) {
			if (mil.getBitmap(i) != null) {
				return i;
			}
		}
		return -1;
	}

	private void setTime(int cnt) {
		if ( rsDataLoader ==null ||  time_indicator == null) {
			return;
		}

		// Indexes outside the image list are ignored rather than looked up.
		if ( cnt <0  ||  rsDataLoader.getImageListCnt() <= cnt) {
			return;
		}

		IntervalImageInfo iii = rsDataLoader.getImageList( cnt );
		if (iii==null){
			return ;
		}

		String time = iii.getTm();
		// The indicator is not reset when the frame carries the time it already shows.
		if (time.equals(time_indicator.getUnixtime())){
			return;
		}

		time_indicator.setTime(time);
	}

	private void setImage(Bitmap bitmap) {
		if (bitmap==null || image_pic ==null ){
			return;
		}

		image_pic.setImageBitmap(bitmap);

		// Only the first frame after clear() fades in; later frames only swap the bitmap.
		if (image_pic.getVisibility()==View.VISIBLE) {
			return;
		}

		image_pic.setVisibility(View.VISIBLE);
		image_pic.startAnimation(new ModAlphaAnim(0,1,0,ANIM_DURATION_IMAGE));
	}

	private void initModProgressBar() {
		int cnt = rsDataLoader.getImageListCnt();
		if (cnt==0){
			return;
		}

		if ( mod_progressbar== null){
			return;
		}

		mod_progressbar.initModProgressBar( cnt );
	}


	private void incrementProgress() {
		if (mod_progressbar==null){
			return ;
		}
		// Progress is the number of bitmaps mil holds, measured against the list length set in
		// initModProgressBar.
		int cnt = mil.getBitmapArraySize();
		mod_progressbar.setProgress(cnt);
	}

	private void getIntentParams(){
		IntentExtra ie = new IntentExtra(getIntent());
		if (!ie.isValid()){
			return;
		}

		mode =ie.getInt("radar_sat_mode",-1);
		// Without a mode the method stops here, leaving mode at -1 and areaId null.
		if     (mode==-1)	{		return;		}

		areaId =ie.getString("area_id");
		isAutoLoc =ie.getBoolean("auto_loc",false);
		// With auto_loc the GPS area replaces any area_id extra, and lat/lon are kept for the
		// location marker.
		if (isAutoLoc){
			GpsLocation gps = GpsLocation.getInstance();
			if (mode == MODE_RADAR){
				areaId =gps.getRadarArea();
			}else if (mode == MODE_SATELLITE){
				areaId =gps.getSatelliteArea();
			}
			lat = gps.getLat();
			lon = gps.getLon();
		}
	}

	private void find() {
		flickable_scrollview	= (FlickableScrollView) findViewById( R.id.flickable_scrollview );
		text_title = (ModTextView) findViewById( R.id.text_title );
		text_comment = (TextView) findViewById( R.id.text_comment );
		map_controller = (MapController) findViewById( R.id.map_controller );
		image_pic  = (ImageView) findAndInvisible( R.id.image_pic );
		image_basemap = (ImageView) findViewById( R.id.image_basemap );
		image_baseline = (ImageView) findViewById( R.id.image_baseline );
		button_back= (ButtonBack) findViewById( R.id.button_back);
		time_indicator= (TimeIndicator) findViewById( R.id.time_indicator);
		loading_progress = (ProgressBar) findViewById( R.id.loading_progress);
		loading_progress2 = (ProgressBar) findViewById( R.id.loading_progress2);
		mod_progressbar = (ModProgressBar) findAndGone( R.id.mod_progressbar);
		location_marker = (LocationMarkerView) findAndInvisible( R.id.location_marker);
	}

	private void setListener() {
		button_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// adjust() runs here because views have their real sizes once the window has focus; the
		// marker is then placed for the starting area with no zoom offset.
		if (hasFocus){
			adjust();

			moveMarker(areaId,0);
		}
	}

	private void moveMarker(String areaId, int dezoom) {
		// Only GPS-based areas get a marker. middle_content is assigned in adjust(), so this
		// relies on adjust() having already run from onWindowFocusChanged. The click listener
		// plays the marker animation only when isSticked() is true.
		if (!isAutoLoc){
			return;
		}

		int width = middle_content.getWidth();
		int height = middle_content.getHeight();

		location_marker.moveMarker(areaId,lat,lon, width, height ,
				false, dezoom);
		middle_content.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (location_marker.isSticked()){
					location_marker.anim();
				}
			}
		});
	}

	private void adjust() {
		// Runs once, because middle_content serves as the done flag, and it is assigned even while
		// the width is still 0.
		if ( middle_content != null ) return;
		middle_content = (FrameLayout)findViewById( R.id.middle_content );
		int width = middle_content.getWidth();
		if ( width == 0 ) return;
		if ( image_pic == null ) return;

		// Height is the width divided by a fixed factor, so a 1080-pixel width gives about 984.
		// All three layers get the same size, so frame, base map and lines overlay exactly.
		int height = (int)(width / 1.097561f);

		image_pic.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		image_baseline.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		image_basemap.setLayoutParams(new FrameLayout.LayoutParams(width, height));

		image_pic.setImageBitmap(null); //前回画像を消す
	}

	private void clear() {
		// isReverse goes false first so a queued reverse step stops, and image_pic becomes
		// invisible so that the next first frame fades in again.
		setReverse(false);

		stopTimer();
		mil.clear();
		cnt =0;

		if ( time_indicator !=null){
			time_indicator.restart();
		}
		if ( mod_progressbar !=null){
			mod_progressbar.reset();
		}
		if (rsDataLoader!=null){
			rsDataLoader.clear();
		}
		if (image_pic!=null ){
			image_pic.setImageDrawable(null);
			image_pic.setVisibility(View.INVISIBLE);
		}
		if (text_comment !=null ){
			text_comment.setText(null);
		}
	}

	@Override
	protected void onDestroy() {
		// mil comes from getInstance(), so its frames are cleared explicitly here along with the
		// timer.
		stopTimer();
		mil.clear();
		super.onDestroy();
	}

	@Override
	protected void finishActivity() {
		// clear() and finish() wait until the exit animation ends.
		finishAnim(new ModAnimListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				clear();
				finish();
			}
		});
	}

	/**
	 * テキストの色を取得する
	 *
	 * @param isAutoLoc true-自動
	 */
	@SuppressWarnings("deprecation")
	private int getColor(boolean isAutoLoc) {
		// If the resource lookup throws, plain green is used for the auto-location case.
		int color = 0;
		try	{
			if (isAutoLoc){
				color = getResources().getColor(R.color.text_green);
			}else{
				color = Color.BLACK;
			}
		} catch( Exception ex ){
			if (isAutoLoc){
				color = Color.GREEN;
			}else{
				color = Color.BLACK;
			}
		}
		return color;
	}
}
