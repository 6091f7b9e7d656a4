/*
 * Shows marine forecasts for one location in a MarineListView. onCreate reads keylatlon, title and
 * auto_loc from the intent, then sets up the list header, the footer and the flick gesture. It
 * then registers a listener with the shared MarineDataLoader under keyLatLon. When that listener
 * reports updated, valid data, craeteMarineDataList fills the list once from the loader's data,
 * and the city from GpsLocation becomes the title if none was given. The footer and a flick both
 * close the screen.
 */
package com.renvanix.rakuraku;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.common.GpsLocation;
import com.renvanix.rakuraku.common.IntentExtra;
import com.renvanix.rakuraku.flick.OnFlickListener;
import com.renvanix.rakuraku.loader.MarineDataLoader;
import com.renvanix.rakuraku.loader.MultipleLocationDataLoaderBase;
import com.renvanix.rakuraku.loader.data.MarineData;
import com.renvanix.rakuraku.loader.data.MarineDataMrf;
import com.renvanix.rakuraku.loader.data.MarineDataSrf;
import com.renvanix.rakuraku.marine.MarineListView;

public class ActivityMarine extends ActivityBase {

    // 海・マリンリスト
    private MarineListView marine_list;
    // 他のところから引き継がれるLatLon
    private String keyLatLon = null;
    // ヘッダーに表示する名前
    private String pointName = null;
    // GPSからか
    private boolean isAutoLoc = false;
    // マリンデータのローダー
    private MarineDataLoader marineDataLoader = MarineDataLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marine);

        // 時間のチェック
        setCheckTimeout(true);

        this.marine_list = (MarineListView) findViewById(R.id.marine_list);


        // The intent values must be read first: initListView puts pointName and isAutoLoc into the
        // header, and initMarineDataLoader keys its listener by keyLatLon.
        getIntentParams();

        initListView();

        initMarineDataLoader();

    }

    private void initMarineDataLoader() {
        // If the intent extras were invalid, keyLatLon is still null when this listener is
        // registered.
        this.marineDataLoader.addListener(this.keyLatLon, new MultipleLocationDataLoaderBase.OnMulDataLoaderListener() {

            @Override
            public void onStarted() {
                // do nothing.
            }

            @Override
            public void onFinished(boolean isUpdated) {
                if (isUpdated) {
                    // Updated but invalid data leaves the list unchanged.
                    if (!ActivityMarine.this.marineDataLoader.parseIsValid()) {
                        return;
                    }
                    craeteMarineDataList();

                    // The GPS city is used only when the intent gave no title, and only then is
                    // the header title replaced.
                    if (isEmpty(ActivityMarine.this.pointName)) {
                        GpsLocation instance = GpsLocation.getInstance();
                        ActivityMarine.this.pointName = instance.getCity();

                        ActivityMarine.this.marine_list.setTitle(ActivityMarine.this.pointName, getColor(ActivityMarine.this.isAutoLoc));
                    }
                }
            }
        });
    }

    /**
     * Green marks a GPS-derived location and black marks a manual one; if the color lookup throws,
     * black is used.
     */
    private int getColor(boolean isAutoLoc) {
        // 文字の色も動的に変える
        if (isAutoLoc) {
            try {
                return getResources().getColor(R.color.text_green);
            } catch (Exception e) {
                return Color.BLACK;
            }
        } else {
            return Color.BLACK;
        }
    }

    /**
     * ローダーのデータでリストを作る
     */
    private void craeteMarineDataList() {
        // すでに日間が作られていたらリターン
        if (this.marine_list.getChildCount() > 2) {
            // Once the list has more than two child views it counts as already built, so later
            // loader updates return here without adding rows again.
            return;
        }

        MarineData marineData = this.marineDataLoader.getMarineData(this.keyLatLon);
        // Null when the loader holds nothing for keyLatLon, and the list then stays empty.
        if (marineData == null) return;

        for (int i = 0; i < marineData.getMarineDataMrf().size(); i++) {
            MarineDataMrf marineDataMrf = marineData.getMarineDataMrf().get(i);

            // Entry 0 sets up the tide display instead of adding a row; each later entry adds one
            // week-and-tide row, so eight entries give seven rows.
            if (i == 0) {
                // 最初のMarineDataMrfは潮位の管理のやつ
                this.marine_list.setTideParams(marineDataMrf);
            } else {
                this.marine_list.addLineWeekAndTide(marineDataMrf);
            }
        }

        for (int i = 0; i < marineData.getMarineDataSrf().size(); i++) {

            MarineDataSrf marineDataSrf = marineData.getMarineDataSrf().get(i);

            // Null entries are skipped. Each remaining entry adds a today row, followed by a wave
            // row when isShowWave is true.
            if (marineDataSrf == null) continue;

            this.marine_list.addTodayLine(marineDataSrf);
            if (marineDataSrf.isShowWave()) {
                this.marine_list.addTodayWaveLine(marineDataSrf);
            }
        }

        // 波のラインを最後に設定する
        this.marine_list.setWaveLast();

        // 行タップで表示モードを切り替える
        this.marine_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ActivityMarine.this.marine_list.changeDispMode();
            }
        });

        this.marine_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a touch-driven scroll cancels the animation; fling and idle states are
                // ignored.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // タッチスクロール中はアニメーションを止める
                    ActivityMarine.this.marine_list.setAnimCancel(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // リストをフェードインさせる
        this.marine_list.startAnimation(new ModAlphaAnim(0, 1, 0, 300));
        // Redraws the list so the rows just added are shown.
        this.marine_list.invalidateViews();
    }

    /**
     * Intentから受け取ったパラメータを処理する
     */
    private void getIntentParams() {
        // intentからkeylatlon受け取る
        IntentExtra intentExtra = new IntentExtra(getIntent());

        // データの受け取りが正常に行われなかった場合は処理を中止する
        if (!intentExtra.isValid()) {
            // On invalid extras keyLatLon and pointName stay null and isAutoLoc stays false, so
            // the header gets a null name and black text.
            return;
        }

        // keylatlonを取得する
        this.keyLatLon = intentExtra.getString("keylatlon");
        // ヘッダーに表示する名称を取得する
        this.pointName = intentExtra.getString("title");
        // 自動位置情報取得か手入力か
        this.isAutoLoc = intentExtra.getBoolean("auto_loc", false);
    }

    // リストビューの初期化
    private void initListView() {

        // ヘッダー追加
        this.marine_list.addHeader(this.pointName, getColor(this.isAutoLoc));

        // フッター追加
        this.marine_list.addFooter(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // ListViewの初期化
        this.marine_list.initAdapters();

        // フリックの処理
        this.marine_list.startFlickDetection(new OnFlickListener() {

            @Override
            public void onFlick() {
                finishActivity();
            }
        });
    }

    /**
     * Both the footer tap and the flick gesture close the screen through this method.
     */
    @Override
    protected void finishActivity() {
        finishAnim();
    }

    /**
     * Nothing is reloaded here; data arrives only through the loader listener.
     */
    @Override
    void doReload() {
        //do nothing.
    }

}
