/*
 * Shows either the latest earthquake or the tsunami summary, chosen by the qt_mode intent extra.
 * The screen has an image, a timestamp, and buttons that open the quake list, the quake detail or
 * one of four tsunami lists. onCreate looks up the views, reads the mode, and sets up only the
 * detail view and buttons that match it. Loading starts later, in onWindowFocusChanged, once the
 * layout has a width. The loader callbacks fill the text or button states from the JSON, then set
 * the image and time once the image arrives. The screens opened from here share the
 * antiDoubleTapIntent guard, and a flick or the back button finishes the screen with finishAnim.
 */
package com.renvanix.rakuraku;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.common.IntentExtra;
import com.renvanix.rakuraku.flick.FlickableScrollView;
import com.renvanix.rakuraku.flick.OnFlickListener;
import com.renvanix.rakuraku.loader.OnDataLoaderListener;
import com.renvanix.rakuraku.loader.QuakeDataLoader;
import com.renvanix.rakuraku.loader.TsunamiDataLoader;
import com.renvanix.rakuraku.loader.data.QuakeData;
import com.renvanix.rakuraku.loader.data.TsunamiData;
import com.renvanix.rakuraku.view.ButtonBack;
import com.renvanix.rakuraku.view.ButtonQuakeTsunami;
import com.renvanix.rakuraku.view.CardBaseView;
import com.renvanix.rakuraku.view.QuakeDetailView;
import com.renvanix.rakuraku.view.TimeIndicator;

import java.util.ArrayList;

public class ActivityQuakeTsunami extends ActivityBase {

    public static final int QT_MODE_QUAKE = 0;
    public static final int QT_MODE_TSUNAMI = 1;

    private FlickableScrollView flickable_scrollview;
    private TextView textview_title;
    private FrameLayout middle_content;
    private QuakeDetailView quake_detail_view;
    private ImageView qt_image;
    private ButtonQuakeTsunami btn_quake_01;
    private ButtonQuakeTsunami btn_tsunami_01;
    private ButtonQuakeTsunami btn_tsunami_02;
    private ButtonQuakeTsunami btn_tsunami_03;
    private ButtonQuakeTsunami btn_tsunami_04;
    private ButtonBack button_back;
    private ProgressBar loading_progress;
    private TimeIndicator time_indicator;

    /**
     * Defaults to quake mode and only getIntentParams changes it. The value also indexes
     * titleList: 0 for the quake title and 1 for the tsunami title.
     */
    private int qt_mode = QT_MODE_QUAKE;

    private String[] titleList =
    {
        "最新の地震情報",
        "津波情報",
    };

    private QuakeDataLoader quakeDataLoader = null;
    private TsunamiDataLoader tsunamiDataLoader = null;
    /**
     * Set from the first quake record. startActivityQuakeDetail does nothing while it is null.
     */
    private String quakeId = null;
    /**
     * The time string shown by the time indicator after the image loads. It is written by
     * setQuakeData or setTsunamiData, so it stays null until data has been set.
     */
    private String strTm = null;

    private OnDataLoaderListener onDataLoaderListener = new OnDataLoaderListener() {
        @Override
        public void onLoadJsonStarted() {
            // The progress bar stays visible from here until the image callback runs, or until a
            // JSON load fails.
            loadingProgressVisibility(true);
        }

        @Override
        public void onLoadJsonFinished(CardBaseView.CardType cardType, boolean isResult) {
            if( isResult==false ){
                loadingProgressVisibility(false);
                return;
            }

            // A successful load fills the text data but leaves the progress bar showing; the image
            // callback hides it.
            if( qt_mode == QT_MODE_QUAKE){
                setQuakeData();
            }else if( qt_mode == QT_MODE_TSUNAMI){
                setTsunamiData();
            }
        }

        @Override
        public void onLoadImageStarted() {
        }

        @Override
        public void onLoadImageFinished(CardBaseView.CardType cardType, boolean isResult) {
            loadingProgressVisibility(false);

            // A failed image load hides the progress bar but keeps the previous image and time.
            if( isResult==false ){
                return;
            }

            // The image comes from whichever loader startDataLoader created for the current mode;
            // the other loader field stays null.
            if( qt_mode == QT_MODE_QUAKE){
                setQtImage(quakeDataLoader.getLatestImage());
            }else if( qt_mode == QT_MODE_TSUNAMI){
                setQtImage(tsunamiDataLoader.getLatestImage());
            }

            time_indicator.setDateAndTime(strTm);
        }
    };

    ButtonQuakeTsunami.OnQuakeTsunamiClickListener onQtClickListener = new ButtonQuakeTsunami.OnQuakeTsunamiClickListener() {
        @Override
        public void onClicked(ButtonQuakeTsunami.QtBtnType nType) {
            // Tsunami buttons 01 to 04 map to detail types 0 to 3, so TSUNAMI_03 opens the tsunami
            // list with tsunami_detail_type 2. QUAKE_01 opens the quake list.
            switch( nType ){
                case TSUNAMI_01:
                    startActivityTsunami(0);
                	break;
                case TSUNAMI_02:
                	startActivityTsunami(1);
                	break;
                case TSUNAMI_03:
                	startActivityTsunami(2);
                	break;
              case TSUNAMI_04:
                	startActivityTsunami(3);
                	break;
                case QUAKE_01:
                	startActivityQuakeList();
                	break;
                default:
                	break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // タイトルバーなし
        requestWindowFeature( Window.FEATURE_NO_TITLE );

        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_quake_tsunami );

        setCheckTimeout(true);

        // find runs before getIntentParams because that method writes the title view.
        // getIntentParams runs before the two init calls because they branch on qt_mode.
        find();
        // Clears any bitmap so the image starts empty until the loader delivers one.
        setQtImage(null);

        getIntentParams();
        setListener();
        initQuakeDetailView();
        initButtonQuakeTsunami();

        flickable_scrollview.startFlickDetection(new OnFlickListener() {
            @Override
            public void onFlick() {
                finishActivity();
            }
        });
    }

    /**
     * Called on every focus gain, so each return to this screen restarts the loader for the
     * current mode with this activity's listener.
     */
    private void startDataLoader(){
        if( qt_mode == QT_MODE_QUAKE){
            quakeDataLoader = QuakeDataLoader.getInstance();
            quakeDataLoader.start(this, onDataLoaderListener);
        }else{
            tsunamiDataLoader = TsunamiDataLoader.getInstance();
            tsunamiDataLoader.start(this, onDataLoaderListener);
        }
    }

    /**
     * 地震・津波画像を設定
     * @param _bm 表示する画像
     */
    private void setQtImage(Bitmap _bm){
        if( qt_image==null ){
            return;
        }
        qt_image.setImageBitmap(_bm);

        // The view is made visible and faded in only when the bitmap is non-null and the view is
        // not yet visible. Later images replace the bitmap without repeating the animation, and a
        // null bitmap just clears the image.
        if( _bm!=null && qt_image.getVisibility()!=View.VISIBLE){
            qt_image.setVisibility(View.VISIBLE);
            ModAlphaAnim alphaAnime = new ModAlphaAnim( 0.0F, 1.00F, 0, 500 );
            qt_image.startAnimation(alphaAnime);
        }
    }

    /**
     * 地震情報をセット
     */
    private void setQuakeData(){
        ArrayList<QuakeData> listQuakeData = quakeDataLoader.getQuakeData();
        if( listQuakeData==null ){
            return;
        }

        // Only the first record is shown. Its id and atime are kept for the detail button and the
        // time indicator.
        QuakeData quakeData = listQuakeData.get(0);
        String spot = quakeData.getSpot();
        String maxclass = quakeData.getMaxclass();
        String spotMag = quakeData.getSpotmag();
        String spotDep = quakeData.getSpotdep();

        quake_detail_view.setValue(spot, maxclass, spotMag, spotDep);

        this.quakeId = quakeData.getId();

        this.strTm = quakeData.getAtime();
    }

    /**
     * 津波情報をセット
     */
    private void setTsunamiData(){
        TsunamiData data = tsunamiDataLoader.getTsunamiData();
        if( data==null ){
            return;
        }

        // Each tsunami button is enabled only when its matching section of the data is non-empty.
        btn_tsunami_01.setEnabled(!data.yohoIsEmpty());
        btn_tsunami_02.setEnabled(!data.yosoIsEmpty());
        btn_tsunami_03.setEnabled(!data.timeIsEmpty());
        btn_tsunami_04.setEnabled(!data.obsIsEmpty());

        this.strTm = data.getTm();
    }

    private void find(){
        flickable_scrollview = (FlickableScrollView)findViewById(R.id.flickable_scrollview);
        textview_title = (TextView)findViewById(R.id.textview_title);
        middle_content = (FrameLayout)findViewById(R.id.middle_content);
		quake_detail_view = (QuakeDetailView)findAndGone(R.id.quake_detail_view);
        qt_image = (ImageView)findAndInvisible(R.id.qt_image);
        btn_quake_01 = (ButtonQuakeTsunami)findAndGone(R.id.btn_quake_01);
        btn_tsunami_01 = (ButtonQuakeTsunami)findAndGone(R.id.btn_tsunami_01);
        btn_tsunami_02 = (ButtonQuakeTsunami)findAndGone(R.id.btn_tsunami_02);
        btn_tsunami_03 = (ButtonQuakeTsunami)findAndGone(R.id.btn_tsunami_03);
        btn_tsunami_04 = (ButtonQuakeTsunami)findAndGone(R.id.btn_tsunami_04);
        button_back = (ButtonBack)findViewById(R.id.button_back);
        loading_progress = (ProgressBar)findViewById(R.id.loading_progress);
        time_indicator = (TimeIndicator)findViewById(R.id.time_indicator);
    }

    /**
     * ロード中 プログレス表示
     * @param _flag trueで表示、falseで非表示
     */
    private void loadingProgressVisibility(boolean _flag){
        if( loading_progress!=null){
            loading_progress.setVisibility((_flag)?View.VISIBLE:View.GONE);
        }
    }

    /**
     * 津波リスト画面を開く
     * @param tsunamiType 開く種別
     */
    private void startActivityTsunami(int tsunamiType) {
        // The intent is stored before the activity starts, so a second tap is ignored while
        // antiDoubleTapIntent is non-null. The other two starters share the same field.
        if(antiDoubleTapIntent != null) return;

        antiDoubleTapIntent = new Intent(this, ActivityDetailTsunamiList.class);
        antiDoubleTapIntent.putExtra("tsunami_detail_type", tsunamiType);
        startActivity(antiDoubleTapIntent);
    }

	/**
	 * 地震リスト画面を開く
	 */
	private void startActivityQuakeList() {
        if(antiDoubleTapIntent != null) return;

        antiDoubleTapIntent = new Intent(this, ActivityQuakeList.class);
        startActivity(antiDoubleTapIntent);
	}

    /**
     * 地震詳細を開く
     */
    private void startActivityQuakeDetail() {
        if(antiDoubleTapIntent != null || quakeId==null) return;

        antiDoubleTapIntent = new Intent(this, ActivityDetailQuake.class);
        antiDoubleTapIntent.putExtra("quake_id", quakeId);
        startActivity(antiDoubleTapIntent);
    }

	/**
	 * 「地震・津波情報」ボタン イニシャライズ処理
	 */
	private void initButtonQuakeTsunami(){
		if( qt_mode == QT_MODE_QUAKE){
			btn_quake_01.initButtonQuakeTsunami(ButtonQuakeTsunami.QtBtnType.QUAKE_01, true, onQtClickListener);
		}else{
			btn_tsunami_01.initButtonQuakeTsunami(ButtonQuakeTsunami.QtBtnType.TSUNAMI_01, false, onQtClickListener );
			btn_tsunami_02.initButtonQuakeTsunami(ButtonQuakeTsunami.QtBtnType.TSUNAMI_02, false, onQtClickListener );
			btn_tsunami_03.initButtonQuakeTsunami(ButtonQuakeTsunami.QtBtnType.TSUNAMI_03, false, onQtClickListener );
			btn_tsunami_04.initButtonQuakeTsunami(ButtonQuakeTsunami.QtBtnType.TSUNAMI_04, true, onQtClickListener );
		}
	}

    /**
     * 地震詳細 　イニシャライズ処理
     */
    private void initQuakeDetailView(){
        if( qt_mode != QT_MODE_QUAKE ){
            return;
        }

        if( !quake_detail_view.isInitialized() ){
            quake_detail_view.initQuakeDetailView();
            quake_detail_view.setOnMoreDetaiClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    startActivityQuakeDetail();
                }
            });
        }
    }

	/**
	 * intentから引数を取得
	 */
	private void getIntentParams(){
		IntentExtra intentExtra = new IntentExtra(this.getIntent());
		if(!intentExtra.isValid()){
			return;
		}

		// A missing qt_mode extra falls back to quake mode. If the intent is not valid, the mode
		// stays quake and the title is left as laid out.
		this.qt_mode = intentExtra.getInt("qt_mode", QT_MODE_QUAKE);

        textview_title.setText(titleList[qt_mode]);
	}

    private void setListener(){
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean windowFocused){
        super.onWindowFocusChanged(windowFocused);

        if(!windowFocused){
            return;
        }

        // Runs only on focus gain, when middle_content has the non-zero width that adjust needs.
        // The loader start follows the layout change.
        adjust();
        startDataLoader();
        btn_quake_01.setEnabled(true);
    }

    /**
     * レイアウト調整
     */
    private void adjust(){
        // Before layout the width is 0, so nothing is resized.
        int w = middle_content.getWidth();
        if( w==0 ){
            return;
        }
        // 画像サイズ設定
        if( qt_image!=null){
            // The image gets the full content width and a height of the width divided by 1.097561,
            // truncated to int; a width of 900 gives a height of about 820.
            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(w, (int)((float)w/1.097561F));
            qt_image.setLayoutParams(lParams);
        }
    }

    @Override
    protected void finishActivity() {
        finishAnim();
    }

    @Override
    void doReload() {
    }
}
