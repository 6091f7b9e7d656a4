/*
 * Shows the details of one earthquake, chosen by the id in the intent, using values from the
 * shared QuakeDataLoader. setQuakeInfo fills the detail view and decides the path: for an older
 * quake it builds the point list and image source itself, and onCreate fetches only the image
 * through ImageGetTask. For the latest quake, or an id not in the list, it returns true and
 * onCreate starts the loader, whose callbacks add the point list for entry 0 and show the latest
 * image and its time. A flick or the back button closes the screen with an animation.
 */
package com.renvanix.rakuraku;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.common.IntentExtra;
import com.renvanix.rakuraku.flick.FlickableScrollView;
import com.renvanix.rakuraku.flick.OnFlickListener;
import com.renvanix.rakuraku.http.ImageGetTask;
import com.renvanix.rakuraku.loader.OnDataLoaderListener;
import com.renvanix.rakuraku.loader.QuakeDataLoader;
import com.renvanix.rakuraku.loader.data.QuakeData;
import com.renvanix.rakuraku.loader.data.QuakePointData;
import com.renvanix.rakuraku.view.ButtonBack;
import com.renvanix.rakuraku.view.CardBaseView;
import com.renvanix.rakuraku.view.QuakeDetailView;
import com.renvanix.rakuraku.view.QuakePointDataView;
import com.renvanix.rakuraku.view.TimeIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 詳細情報（地震）Activity
 */
public class ActivityDetailQuake extends ActivityBase {
    private ButtonBack button_back = null;
    private FlickableScrollView flickable_scrollview;
    private TextView textview_title;
    private ImageView quake_image;
    private FrameLayout middle_content;
    private QuakeDetailView quake_detail_view;
    private ProgressBar loading_progress;
    private TimeIndicator time_indicator;
    private LinearLayout list_quake_point_data;

    /**
     * Obtained from getInstance; setQuakeInfo reads the quake list it already holds, checking
     * parseIsValid first.
     */
    private QuakeDataLoader quakeDataLoader = QuakeDataLoader.getInstance();
    private ImageGetTask imageGetTask = null;
    private String quakeId = null;
    /**
     * imgsrc and atime are set only when setQuakeInfo matches an entry by id; otherwise loadImage
     * returns at once.
     */
    private String imgsrc = null;
    private String atime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_quake);
        setCheckTimeout(true);

        find();
        getIntentParams();
        setListener();
        // Starts with no bitmap; the view stays hidden from find until a real image arrives.
        setQuakeImage(null);

        // タイトル設定
        textview_title.setText("最新の地震情報");

        //スクロールビューにフリック検知を設定
        flickable_scrollview.startFlickDetection(new OnFlickListener() {
            @Override
            public void onFlick() {
                finishActivity();
            }
        });

        // 最新地震ならデータローダーで取得、それ以外は画像のみロード
        if (setQuakeInfo()) {
            quakeDataLoader.start(this, onQuakeDataLoaderListener);
        } else {
            loadImage();
        }
    }


    /**
     * 地震の地点データ設定
     *
     * @param index ArrayIndex
     */
    private void createQuakePointData(int index) {
        // Builds nothing unless the loader holds valid parsed data.
        if (!quakeDataLoader.parseIsValid()) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // index must lie within the loader's list: 0 from the loader callback, or the matched
        // position from setQuakeInfo.
        List<QuakePointData> quakepointdatalist = quakeDataLoader.getQuakeData().get(index).getQuakePointDataList();
        for (int i = 0; i < quakepointdatalist.size(); i++) {
            String shindo = quakepointdatalist.get(i).getShindo();
            String point = quakepointdatalist.get(i).getPoint();

            // Each point gets its own view, inflated without a parent and appended in list order;
            // nothing removes earlier rows.
            QuakePointDataView quakePointDataView = (QuakePointDataView) inflater.inflate(R.layout.quake_point_data_view, null);
            quakePointDataView.initQuakePointDataView(shindo, point);
            list_quake_point_data.addView(quakePointDataView);
        }
    }


    private void setQuakeImage(Bitmap image) {
        if (quake_image == null) {
            return;
        }

        // A null bitmap clears the view but leaves its visibility alone; only a non-null image on
        // a hidden view is shown, with a 500 ms fade-in.
        quake_image.setImageBitmap(image);
        if ((image != null) && (quake_image.getVisibility() != View.VISIBLE)) {
            quake_image.setVisibility(View.VISIBLE);
            quake_image.startAnimation(new ModAlphaAnim(0f, 1f, 0, 500));
        }
    }

    /**
     * 地震画像の読み込み
     */
    private void loadImage() {
        if (imgsrc == null) {
            return;
        }

        // The listener ignores the result value: it hides the spinner, passes whatever bitmap came
        // back to setQuakeImage, which keeps the view hidden for null, and shows atime on the
        // indicator.
        imageGetTask = new ImageGetTask(imgsrc, null, new ImageGetTask.OnImageGetTaskListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onFinished(ImageGetTask.IGT_Result result, Bitmap image) {
                loadingProgressVisibility(false);
                setQuakeImage(image);
                time_indicator.setDateAndTime(atime);
            }
        });
        imageGetTask.start();
    }

    /**
     * ビュー取得
     */
    private void find() {
        flickable_scrollview = (FlickableScrollView) findViewById(R.id.flickable_scrollview);
        textview_title = (TextView) findViewById(R.id.textview_title);

        middle_content = (FrameLayout) findViewById(R.id.middle_content);
        quake_detail_view = (QuakeDetailView) findAndGone(R.id.quake_detail_view);
        quake_image = (ImageView) findAndInvisible(R.id.quake_image);
        button_back = (ButtonBack) findViewById(R.id.button_back);
        loading_progress = (ProgressBar) findViewById(R.id.loading_progress);
        time_indicator = (TimeIndicator) findViewById(R.id.time_indicator);
        list_quake_point_data = (LinearLayout) findViewById(R.id.list_quake_point_data);
    }

    /**
     * ロード中プログレスの表示設定
     *
     * @param visibility boolean
     */
    private void loadingProgressVisibility(boolean visibility) {
        if (loading_progress != null) {
            loading_progress.setVisibility(visibility == true ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 地震詳細ビューの初期化
     */
    private void initQuakeDetailView() {
        // Initialises the detail view once; later calls return early.
        if (quake_detail_view.isInitialized()) {
            return;
        }

        quake_detail_view.initQuakeDetailView();
    }

    /**
     * Intent経由の情報を取得する
     */
    private void getIntentParams() {
        final IntentExtra extra = new IntentExtra(getIntent());

        if (extra.isValid() == false) {
            return;
        }

        quakeId = extra.getString("quake_id");
    }

    // 戻るボタンのイベント設定
    private void setListener() {
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finishActivity();
            }
        });
    }

    //イベントハンドラを定義
    private OnDataLoaderListener onQuakeDataLoaderListener = new OnDataLoaderListener() {
        @Override
        public void onLoadJsonStarted() {
            loadingProgressVisibility(true);
        }

        //　データのロードが完了したとき呼ばれる
        @Override
        public void onLoadJsonFinished(CardBaseView.CardType type, boolean result) {
            // Failure only hides the spinner; on success the spinner stays visible until
            // onLoadImageFinished.
            if (false == result) {
                loadingProgressVisibility(false);
                return;
            }
            //　地点データを表示
            createQuakePointData(0);
        }

        //　画像のロードが完了したときに呼ばれる
        @Override
        public void onLoadImageFinished(CardBaseView.CardType type, boolean result) {
            // The spinner is hidden whatever the result; on success the latest image is shown with
            // the time of entry 0, the same entry whose point rows were added on the JSON
            // callback.
            loadingProgressVisibility(false);
            if (!result) {
                return;
            }
            setQuakeImage(quakeDataLoader.getLatestImage());
            QuakeData quakeData = quakeDataLoader.getQuakeData().get(0);
            time_indicator.setDateAndTime(quakeData.getAtime());
        }

        @Override
        public void onLoadImageStarted() {

        }
    };

    /**
     * 指定した地震情報の詳細データをセット
     *
     * @return true:地点データの初期化をデータローダーで行う場合
     * false:行わない場合
     */
    private boolean setQuakeInfo() {
        // Stays false for an empty quakeId or invalid parsed data, so onCreate calls loadImage,
        // which does nothing because imgsrc is still null.
        boolean init_quakepointdata = false;
        String spot;
        String maxclass;
        String spotmag;
        String spotdep;

        if (!isEmpty(quakeId)) {
            if (!quakeDataLoader.parseIsValid()) {
                return init_quakepointdata;
            }

            initQuakeDetailView();

            ArrayList<QuakeData> quakedatalist = quakeDataLoader.getQuakeData();

            int i = 0;
            // Linear search by id; a match at index i greater than 0 builds its point rows here
            // and keeps i, so the method returns false and onCreate loads only the image.
            while (i < quakedatalist.size()) {
                QuakeData quakeData = quakedatalist.get(i);
                if (quakeId.equals(quakeData.getId())) {
                    spot = quakeData.getSpot();
                    maxclass = quakeData.getMaxclass();
                    spotmag = quakeData.getSpotmag();
                    spotdep = quakeData.getSpotdep();
                    imgsrc = quakeData.getImgsrc();
                    atime = quakeData.getAtime();

                    quake_detail_view.setValue(spot, maxclass, spotmag, spotdep);
                    if (i != 0) {
                        // 最新地震以外の地点データの表示を試みる
                        createQuakePointData(i);
                    }
                    break;
                }
                i++;
            }
            // 見つからなかった場合は最新地震(0)として扱う
            if (i >= quakedatalist.size()) {
                // For a list of three with no match, the loop leaves i at 3; it becomes 0, the
                // detail view gets entry 0's values and imgsrc stays null, leaving the image to
                // the loader.
                i = 0;
                QuakeData latest = quakedatalist.get(0);
                quake_detail_view.setValue(latest.getSpot(), latest.getMaxclass(), latest.getSpotmag(), latest.getSpotdep());
            }
            //　指定した地震情報(i)が最新地震(0)の場合、地点データの表示の初期化が行われていないため
            //　ここで地点データの初期化を行うかを判断している
            if (i == 0) {
                init_quakepointdata = true;
            }
        }
        return init_quakepointdata;
    }

    /**
     * @see android.app.Activity#onWindowFocusChanged()
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus == true) {
            adjust();
        }
    }

    /**
     * 画像などの縦横比設定
     */
    private void adjust() {
        int fullWidth = middle_content.getWidth();

        if (fullWidth == 0) {
            return;
        }

        //画像
        if (quake_image != null) {
            // The height is the width divided by this ratio and truncated: a width of 100 gives
            // 100 / 1.097561 = 91.1, so 91.
            final float ASPECT_RATIO = 1.097561f;
            quake_image.setLayoutParams(new FrameLayout.LayoutParams(fullWidth, (int) (fullWidth / ASPECT_RATIO)));
            // The fade-in replays every time the window regains focus, because adjust runs on each
            // focus gain.
            quake_image.startAnimation(new ModAlphaAnim(0f, 1f, 300, 500));
        }
    }

    /**
     * アクティビティのfinish
     * アニメーションも設定する
     */
    @Override
    protected void finishActivity() {
        // Closes through the base class's finishAnim with no end listener, so no cleanup runs
        // here.
        finishAnim();
    }

    @Override
    void doReload() {

    }
}
