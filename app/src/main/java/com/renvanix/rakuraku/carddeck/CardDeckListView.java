/*
 * Shows a scrolling deck of weather cards and keeps each card's data, error flag, title and image
 * in step with the app's singleton data loaders. initCardDeckListView must run once the view has
 * been laid out; it builds the adapter that addLine, update and the other members rely on.
 * update(type) walks every card that matches the refreshed type, copies the GPS out-of-range flags
 * onto it and hands it to a per-type updater. Image cards then download asynchronously, and the
 * callback stores the bitmap and refreshes the list. The adapter, the shared GpsLocation and a
 * lazily created PrefInfoLoader are the state these methods share.
 */
package com.renvanix.rakuraku.carddeck;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.common.GpsLocation;
import com.renvanix.rakuraku.common.PrefInfoLoader;
import com.renvanix.rakuraku.common.RadarBaseMapResource;
import com.renvanix.rakuraku.common.SatelliteBaseMapResource;
import com.renvanix.rakuraku.common.WaveWindBaseMapResource;
import com.renvanix.rakuraku.debug.DebugLog;
import com.renvanix.rakuraku.http.LoadImageManager;
import com.renvanix.rakuraku.http.LoadImageManager.LoadImageManagerListener;
import com.renvanix.rakuraku.loader.Fcst10mDataLoader;
import com.renvanix.rakuraku.loader.FcstDataLoader;
import com.renvanix.rakuraku.loader.LivecamDataLoader2;
import com.renvanix.rakuraku.loader.MarineDataLoader;
import com.renvanix.rakuraku.loader.MountainDataLoader;
import com.renvanix.rakuraku.loader.ObsDataLoader2;
import com.renvanix.rakuraku.loader.QuakeDataLoader;
import com.renvanix.rakuraku.loader.RadarDataLoader;
import com.renvanix.rakuraku.loader.SatelliteDataLoader;
import com.renvanix.rakuraku.loader.TsunamiDataLoader;
import com.renvanix.rakuraku.loader.TyphoonDataLoader;
import com.renvanix.rakuraku.loader.WaveAndWindDataLoader;
import com.renvanix.rakuraku.loader.WxchartDataLoader;
import com.renvanix.rakuraku.loader.data.Fcst10mData;
import com.renvanix.rakuraku.loader.data.FcstData;
import com.renvanix.rakuraku.loader.data.FcstDataMrf;
import com.renvanix.rakuraku.loader.data.IntervalImageInfo;
import com.renvanix.rakuraku.loader.data.LivecamHostData;
import com.renvanix.rakuraku.loader.data.MarineData;
import com.renvanix.rakuraku.loader.data.MarineDataMrf;
import com.renvanix.rakuraku.loader.data.MountainData;
import com.renvanix.rakuraku.loader.data.MountainDataMrf;
import com.renvanix.rakuraku.loader.data.ObsData2;
import com.renvanix.rakuraku.loader.data.QuakeData;
import com.renvanix.rakuraku.loader.data.TyphoonData;
import com.renvanix.rakuraku.util.UtilImage.AlignType;
import com.renvanix.rakuraku.view.CardBaseView;
import com.renvanix.rakuraku.view.CardBaseView.CardType;
import com.renvanix.rakuraku.view.CardView;

import java.util.ArrayList;
import java.util.List;

/**
 * カードデッキのビュー
 *
 */
public class CardDeckListView extends ListView {

  /** GPS情報 */
  private GpsLocation gpsLocation = GpsLocation.getInstance();

  /** 都道府県情報を読み込むクラス */
  private PrefInfoLoader prefInfoLoader = null;

  /**
   * Kept for reading dimension resources and for building PrefInfoLoader; getDimen treats a null
   * context as a zero margin.
   */
  private Context context;

  /** カードデッキアダプター */
  private CardDeckListAdapter adapter = null;

  /**
   * Only the layout-inflation constructor is provided, and the adapter stays null until
   * initCardDeckListView runs, so addLine does nothing and checkAdapter reports false until then.
   */
  public CardDeckListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  /**
   * カードデッキを初期化
   *
   * cardDeckList はこの関数内で作られる
   */
  public void initCardDeckListView() {
    // Turns off the drawing cache that ListView uses while scrolling, so cards keep drawing live
    // during a scroll.
    this.setScrollingCacheEnabled(false);
    // カードデッキを作成
    List<CommonCardData> cardDeckList = new ArrayList<CommonCardData>();
    // Row width is the view width minus a margin on each side, e.g. 1080 px wide with a 32 px
    // margin gives 1016. getWidth is 0 before layout, so calling this too early yields a negative
    // width.
    int itemW = getWidth() - getDimen(R.dimen.activity_vertical_margin) * 2;
    // Each call starts from a new empty list, so any cards already in the deck are dropped when
    // the field is replaced below.
    CardDeckListAdapter adapter =
        new CardDeckListAdapter(context, R.layout.card_view, cardDeckList, itemW);
    this.setAdapter(adapter);
    this.adapter = adapter;
  }

  /**
   * ビューとアダプタを初期化
   */
  public void clear() {
    // Timers are stopped first, while the card views still exist, before their data is removed.
    stopObsTimer();
    // 削除しながら走査するため末尾から回す
    for (int i = adapter.getCount() - 1; i >= 0; i--) {
      CommonCardData data = adapter.getItem(i);
      // Drops the card's bitmap reference before the card leaves the adapter.
      data.setBmp(null);
      adapter.remove(data);
    }
    // Removes anything the loop left behind so the adapter ends empty.
    adapter.clear();
  }

  /**
   * カードデッキの進行状況表示タイマをON
   */
  public void startObsTimer() {
    switchObsTimer(true);
  }

  /**
   * カードデッキの進行状況表示タイマをOFF
   */
  public void stopObsTimer() {
    switchObsTimer(false);
  }

  /**
   * カードデッキのタイマを切り替え
   *
   * @param flag タイマをONにする場合はtrue, OFFにする場合はfalse
   */
  private void switchObsTimer(boolean flag) {
    // Only rows currently on screen exist as children, so cards scrolled out of view are not
    // touched here.
    for (int i = 0; i < this.getChildCount(); i++) {
      try {
        CardView v = (CardView) this.getChildAt(i);
        if (v == null) {
          continue;
        }

        if (flag) {
          v.startObsTimer();
        } else {
          v.stopObsTimer();
        }

      } catch (ClassCastException e) {
        // ヘッダーなどCardViewじゃない時の避け用
      }
    }

  }

  /**
   * カードの情報を取得
   *
   * @param index カードデッキのインデックス
   * @return カードの情報のリストのindex番目の要素
   */
  public CommonCardData getCommonCardData(int index) {
    // Valid indexes run from 0 to count minus one; with 3 cards, index 3 or -1 returns null.
    if (index >= 0 && adapter.getCount() > index) {
      return adapter.getItem(index);
    }
    return null; // TODO Exception
  }

  /**
   * カードを追加
   *
   * @param data cardDeckListに追加するカードの種類や情報
   */
  public void addLine(CommonCardData data) {
    if (data == null) {
      return;
    }

    if (adapter == null) {
      return;
    }

    // Appends the card at the end of the deck; null data or a deck that has not been initialised
    // is ignored.
    adapter.add(data);
  }

  public void addLine(int index, CommonCardData data) {
    if (data == null) {
      return;
    }

    if (adapter == null) {
      return;
    }

    // Inserts at the given position, shifting later cards down, and then asks the list to redraw.
    adapter.insert(data, index);
    adapter.notifyDataSetChanged();
  }

  /**
   * INFOカードが存在するかのチェック
   *
   * @return INFOカードが存在するときtrue
   */
  public boolean checkInfoCard() {
    if (adapter == null) {
      return false;
    }

    // Linear scan that stops at the first INFO card; an empty deck gives false.
    for (int i = 0; i < adapter.getCount(); i++) {
      if (adapter.getItem(i).getCardType() == CardBaseView.CardType.INFO) {
        return true;
      }
    }
    return false;
  }

  /**
   * adapterが存在するかのチェック
   *
   * @return adapterが存在するときtrue
   */
  public boolean checkAdapter() {
    return adapter != null;
  }

  /**
   * カードのアップデートをリクエスト
   *
   * @param refreshCardType アップデートしたいカードの種類
   */
  public void update(CardType refreshCardType) {
    // カードのアップデート部分
    for (int index = 0; index < adapter.getCount(); index++) {
      CommonCardData ccd = adapter.getItem(index);
      if (ccd == null) {
        continue;
      }

      // FCST_WEEKLY and GOLF cards are refreshed when FCST is requested; every other card needs an
      // exact type match. Example: update(FCST) touches FCST, FCST_WEEKLY and GOLF cards, while
      // update(RADAR) touches only RADAR cards.
      if (ccd.getCardType() == CardType.FCST_WEEKLY
          ? (refreshCardType == CardType.FCST)
          : (ccd.getCardType() == CardType.GOLF ? refreshCardType == CardType.FCST
              : refreshCardType == ccd.getCardType())) {
        // 範囲外先別
        if (ccd.isAutoLoc()) {
          // Cards that follow the current location take their range flags from GPS; cards with a
          // fixed location are always treated as in range.
          ccd.setOutOfRange(gpsLocation.isOutOfRange());
          ccd.setOutOfRangeMarine(gpsLocation.isOutOfRangeMarine());
        } else {
          ccd.setOutOfRange(false);
          ccd.setOutOfRangeMarine(false);
        }

        // Dispatches on the requested type, so FCST_WEEKLY and GOLF cards arrive here as FCST and
        // go through updateFcst.
        switch (refreshCardType) {
          case TYPHOON:
          case QUAKE:
          case TSUNAMI:
          case WXCHART:
            updatePicCard(refreshCardType, ccd);
            break;
          case LIVECAM:
            updateLivecam(ccd);
            break;
          case RADAR:
          case SATELLITE:
            updateRadarSatellite(refreshCardType, ccd);
            break;
          case WAVE_WIND:
            updateWaveAndWind(ccd);
            break;
          case MARINE:
            updateMarine(ccd);
            break;
          case FCST:
          case FCST_WEEKLY:
          case GOLF:
            updateFcst(ccd);
            break;
          case OBS:
            updateObs(ccd);
            break;
          case MOUNTAIN:
            updateMountain(ccd);
            break;
          case FCST_10M:
            updateFcst10m(ccd);
            break;
          default:
            break;
        }
      }
    }

    // 更新されたカードが現在index番目以内に存在しているかどうかの処理
    boolean isNotify = isNotify(refreshCardType);

    // 表示されているカードのときだけnotifyDataSetChanged
    if (isNotify) {
      // Redraws only when a visible row shows the refreshed type; image downloads started above
      // redraw on their own when they finish.
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * 更新されたカードが現在表示に存在しているか
   *
   * @param cardType 更新されたカード
   * @return 表示されているカードのときtrue
   */
  private boolean isNotify(CardType cardType) {
    // Logs at error level on every call, even when nothing is redrawn.
    DebugLog.e("updated: " + CardBaseView.getCardTypeName(cardType));

    for (int i = 0; i < this.getChildCount(); i++) {
      try {
        CardView v = (CardView) this.getChildAt(i);
        if (v == null) {
          continue;
        }

        // The comparison is against the requested type only, so for a FCST refresh just a visible
        // FCST row counts.
        if (cardType == v.getCardType()) {
          DebugLog.e("update target >>> " + CardBaseView.getCardTypeName(cardType));
          return true;
        }
      } catch (ClassCastException e) {
        // ヘッダー部分
      }
    }
    return false;
  }

  /**
   * ライブカメラカードの画像を更新するメソッド
   *
   * @param ccd 画像の更新を行うカードの情報
   */
  private void updateLivecam(final CommonCardData ccd) {
    // The error flag is set before the presence check, so a missing host list or area still marks
    // the card for a later retry.
    String cardKey = ccd.getKey();
    LivecamDataLoader2 dataLoader = LivecamDataLoader2.getInstance();

    // エラー検出。再取得用に取得
    ccd.setError(dataLoader.isLoadHostError() || dataLoader.isError(cardKey));

    // この地域が取得できていない場合は即時返却
    if (!dataLoader.containsKey(cardKey)) {
      return;
    }

    // 画像情報を取得
    IntervalImageInfo imageInfo = dataLoader.getImageInfo(cardKey);
    LivecamHostData hostData = dataLoader.getHostData(cardKey);
    if (imageInfo != null && hostData != null) {

      ccd.setUnixtime(imageInfo.getTm());
      // Alignment prefers left, then right, and falls back to aspect fill; a host flagged both
      // left and right is aligned left.
      AlignType type = hostData.isLeft() ? AlignType.LEFT :
          hostData.isRight() ? AlignType.RIGHT :
              AlignType.ASPECT_FILL;
      ccd.setImageAlign(type);

      // 最終更新フラグとローカルキャッシュの有効時間
      boolean isLast = false;
      Integer intervalLimit = null;
      Integer percentCut = null; // 指定はない
      // 画像取得マネージャを使って画像を取得する
      LoadImageManager.download(imageInfo.getImgsrc(), isLast, intervalLimit, percentCut, new LoadImageManagerListener() {
        public void onFinished(Bitmap bitmap, String url, boolean isNewLoad) {
          // 画像をデッキに貼り付け
          invalidateDeck(ccd, bitmap);

        }
      });

    }
  }

  /**
   * カードを更新(=invalidate)する部分
   *
   * @param ccd 画像を更新するカード
   * @param bmp カードに貼り付ける画像
   */
  private void invalidateDeck(CommonCardData ccd, Bitmap bmp) {
    // Shared by the download callbacks: stores the image on the card and redraws every row.
    ccd.setBmp(bmp);
    adapter.notifyDataSetChanged();
  }

  /**
   * レーダー,衛星カードの画像を更新するメソッド
   *
   * @param refreshCardType 画像を更新したいカードの種類
   * @param ccd 画像の更新を行うカードの情報
   */
  private void updateRadarSatellite(CardType refreshCardType, final CommonCardData ccd) {

    // Read up front because the card key may be replaced by the GPS area further down.
    boolean autoLoc = ccd.isAutoLoc();
    String cardKey = ccd.getKey();
    IntervalImageInfo imageInfo = null;
    // Only RADAR and SATELLITE fetch image info; any other type leaves it null and returns below.
    if (refreshCardType == CardType.RADAR) {
      RadarDataLoader dataLoader = RadarDataLoader.getInstance();

      // エラー検出。再取得用に取得
      ccd.setError(dataLoader.isError(cardKey));

      // この地域が取得できていない場合は即時返却
      if (!dataLoader.containsKey(cardKey)) {
        return;
      }

      // 画像情報を取得
      imageInfo = dataLoader.getImageInfo(cardKey);

    } else if (refreshCardType == CardType.SATELLITE) { // satellite
      SatelliteDataLoader dataLoader = SatelliteDataLoader.getInstance();

      // エラー検出。再取得用に取得
      ccd.setError(dataLoader.isError(cardKey));

      // この地域が取得できていない場合は即時返却
      if (!dataLoader.containsKey(cardKey)) {
        return;
      }

      // 画像情報を取得
      imageInfo = dataLoader.getImageInfo(cardKey);
    }
    // 画像情報がなければ即時返却
    if (imageInfo == null) {
      return;
    }

    // For cards that follow the current location, the image comes from the card's own key, but the
    // base map, coastline and title use the area GPS reports.
    if (autoLoc) {
      // prefを更新
      GpsLocation gpsLocation2 = GpsLocation.getInstance();
      if (refreshCardType == CardType.RADAR) {
        cardKey = gpsLocation2.getRadarArea();
      } else {
        cardKey = gpsLocation2.getSatelliteArea();
      }
    }
    // 背景および表題の変更
    ccd.setUnixtime(imageInfo.getTm());
    // Background and coastline overlay are chosen by the same key, so they always describe the
    // same area.
    ccd.setBgResId(getBackgroundResId(refreshCardType, cardKey));
    ccd.setLineResId(getLineResId(refreshCardType, cardKey));
    if (autoLoc) {
      // Fixed-location cards keep the title they were created with.
      ccd.setTitle(getPrefName(refreshCardType, cardKey));
    }

    // 最終更新フラグとローカルキャッシュの有効時間
    boolean isLast = false;
    Integer intervalLimit = null;
    Integer percentCut = null; // 指定はない
    // 画像取得マネージャを使って画像を取得する
    LoadImageManager.download(imageInfo.getImgsrc(), isLast, intervalLimit, percentCut, new LoadImageManagerListener() {
      public void onFinished(Bitmap bitmap, String url, boolean isNewLoad) {
        // 画像をデッキに貼り付け
        invalidateDeck(ccd, bitmap);
      }
    });

  }

  /**
   * 台風,地震,天気図,津波の画像を更新をするメソッド
   *
   * @param refreshCardType 画像を更新したいカードの種類
   * @param ccd 画像を更新するカードの情報
   */
  private void updatePicCard(CardType refreshCardType, final CommonCardData ccd) {

    // Picture cards take their bitmap straight from the loader, so unlike other cards no download
    // is started here.
    if (refreshCardType == CardType.QUAKE) {
      QuakeDataLoader dataLoader = QuakeDataLoader.getInstance();

      // エラー検出。再取得用に取得
      ccd.setError(dataLoader.isError());

      // 更新時刻の取得とセット
      ccd.setUnixtime(dataLoader.getLatestTm());
      // image設定
      ccd.setBmp(dataLoader.getLatestImage());

      if (dataLoader.getQuakeData() != null) {
        // The title comes from the first quake record in the loader's list.
        QuakeData quakeData = dataLoader.getQuakeData().get(0);
        if (quakeData != null) {
          ccd.setTitle(quakeData.getSpot());
        }
      }

    } else if (refreshCardType == CardType.TSUNAMI) { // Tsunami
      TsunamiDataLoader dataLoader = TsunamiDataLoader.getInstance();
      // エラー検出。再取得用に取得
      ccd.setError(dataLoader.isError());

      // 更新時刻の取得とセット
      ccd.setUnixtime(dataLoader.getLatestTm());
      // image設定
      ccd.setBmp(dataLoader.getLatestImage());

    } else if (refreshCardType == CardType.WXCHART) { // Wxchart
      WxchartDataLoader dataLoader = WxchartDataLoader.getInstance();
      // エラー検出。再取得用に取得
      ccd.setError(dataLoader.isError());

      // 更新時刻の取得とセット
      ccd.setUnixtime(dataLoader.getLatestTm());
      // image設定
      ccd.setBmp(dataLoader.getLatestImage());

    } else if (refreshCardType == CardType.TYPHOON) { // Typhoon
      TyphoonDataLoader dataLoader = TyphoonDataLoader.getInstance();

      TyphoonData typhoonData = dataLoader.getSelectedTyphoon();
      if (typhoonData != null) {
        // Title is the typhoon number followed by a serial suffix when several exist, e.g. number
        // 12 with an empty suffix gives "12".
        int number = typhoonData.getNumber();
        String serialNum = dataLoader.isMultipleTyphoon() ? dataLoader.getMultipleTyphoonNumber() : "";
        ccd.setTitle(String.format("%d%s", number, serialNum));
      }

      // 台風のカードのみ一つも発生していないかのフラグを使って強制的に表示を変える
      ccd.setNoTyphoon(dataLoader.isNoTyphoon());
      // エラー検出。再取得用に取得
      ccd.setError(dataLoader.isError());

      // 更新時刻の取得とセット
      ccd.setUnixtime(dataLoader.getLatestTm());
      // image設定
      ccd.setBmp(dataLoader.getLatestImage());

    }
  }

  /**
   * 雲漂テロップカードの画像を更新をするメソッド
   *
   * @param ccd 画像を更新するカードの情報
   */
  private void updateWaveAndWind(final CommonCardData ccd) {

    // Read before cardKey is reassigned from GPS near the end.
    boolean autoLoc = ccd.isAutoLoc();
    String cardKey = ccd.getKey();
    WaveAndWindDataLoader dataLoader = WaveAndWindDataLoader.getInstance();

    // エラー検出。再取得用に取得
    ccd.setError(dataLoader.isError(cardKey));

    // この地域が取得できていない場合は即時返却
    if (!dataLoader.containsKey(cardKey)) {
      return;
    }

    IntervalImageInfo imageInfo = dataLoader.getImageInfoWave(cardKey);
    // 画像情報がなければ即時返却
    if (imageInfo == null) {
      return;
    }

    // 画像が読み込まれ中なら即時返却
    if (imageInfo.isLoading()) {
      return;
    }

    // 画像が取得済なら即時返却
    if (ccd.getBmp() != null) {
      return;
    }

    ccd.setUnixtime(imageInfo.getTm());
    // 画像取得マネージャを使って画像を取得する
    boolean isLast = false;
    Integer intervalLimit = null;
    Integer percentCut = null; // 指定はない
    LoadImageManager.download(imageInfo.getImgsrc(), isLast, intervalLimit, percentCut, new LoadImageManagerListener() {
      public void onFinished(Bitmap bitmap, String url, boolean isNewLoad) {
        // Same effect as invalidateDeck: stores the image and redraws every row.
        ccd.setBmp(bitmap);
        adapter.notifyDataSetChanged();
      }
    });

    // Title and background are set right after the download starts, so they usually appear before
    // the image does.
    if (autoLoc) {
      // prefを更新
      GpsLocation gpsLocation2 = GpsLocation.getInstance();
      cardKey = gpsLocation2.getWaveWindArea();
      ccd.setTitle(gpsLocation2.getCity());
    }
    // Fixed-location cards look up the base map with their own key; GPS cards use the wave/wind
    // area.
    ccd.setBgResId(getBackgroundResId(CardType.WAVE_WIND, cardKey));
  }

  /**
   * 海上カードを更新するメソッド
   *
   * @param ccd 更新するカードの情報
   */
  private void updateMarine(CommonCardData ccd) {
    MarineDataLoader dataLoader = MarineDataLoader.getInstance();

    // エラー検出。再取得用に取得
    ccd.setError(dataLoader.isError());

    MarineData marineData = dataLoader.getMarineData(ccd.getKey());
    if (marineData == null) {
      return;
    }
    List<MarineDataMrf> mdmList = marineData.getMarineDataMrf();

    // The title is set before the list check, so a GPS marine card gets its point name even when
    // its forecast is empty.
    if (ccd.isAutoLoc()) {
      ccd.setTitle(getMarinePointName(mdmList != null));
    }

    // An empty or missing forecast forces the error mask; when data is present, the error flag is
    // reset to the loader's state, so an earlier empty result does not linger.
    if (mdmList == null || mdmList.size() == 0) {
      // エラー扱い、マスクで対応
      ccd.setError(true);
      return;
    } else {
      ccd.setMarineDataMrf(mdmList);

      // エラー検出。再取得用に取得
      ccd.setError(dataLoader.isError());
    }
  }

  /**
   * 山天を更新をするメソッド
   *
   * @param ccd 画像を更新するカードの情報
   */
  private void updateMountain(final CommonCardData ccd) {
    MountainDataLoader dataLoader = MountainDataLoader.getInstance();

    // エラー検出。再取得用に取得
    ccd.setError(dataLoader.isError());

    MountainData mountainData = dataLoader.getMountainData(ccd.getKey());
    if (mountainData == null) {
      return;
    }

    // 地点名の右に高度情報が既に追加されていなければ追加する
    String altitude = mountainData.getAltitude();
    // Altitude is appended once; e.g. title "Peak" with altitude "3000" becomes "Peak:3000", and
    // later updates see the colon and leave it alone. A title that already contains a colon gets
    // no altitude.
    if (altitude != null && !altitude.equals("")) {
      String title = ccd.getTitle();
      if (title.indexOf(":") == -1) {
        title = title + ":" + altitude;
        ccd.setTitle(title);
      }
    }

    List<MountainDataMrf> mdmList = mountainData.getMountainDataMrf();
    if (mdmList == null || mdmList.size() == 0) {
      // エラー扱い、マスクで対応
      ccd.setError(true);
      return;
    } else {

      ccd.setMountainDataMrf(mdmList);

      // 画像設定
      MountainDataMrf data = ccd.getMountainData().get(0);
      String imgUrl = data.getImg_url();

      // 最終更新フラグとローカルキャッシュの有効時間
      boolean isLast = false;
      Integer intervalLimit = null;
      Integer percentCut = null; // 指定はない
      LoadImageManager.download(imgUrl, isLast, intervalLimit, percentCut, new LoadImageManagerListener() {
        public void onFinished(Bitmap bitmap, String url, boolean isNewLoad) {
          invalidateDeck(ccd, bitmap);
        }
      });

      // エラー検出。再取得用に取得
      ccd.setError(dataLoader.isError());
    }
  }

  /**
   * 10分天気を更新するメソッド 天気はDataから取得するため画像更新は行わない
   *
   * @param ccd 更新するカードの情報
   */
  private void updateFcst10m(CommonCardData ccd) {
    // 画面更新
    Fcst10mDataLoader dataLoader = Fcst10mDataLoader.getInstance();
    // The list is stored even when null; there is no early return here, unlike the other updaters.
    List<Fcst10mData> fcst10mDataList = dataLoader.getFcst10mDataList(ccd.getKey());

    ccd.setFcst10mData(fcst10mDataList);

    // エラー検出。再取得用に取得
    ccd.setError(dataLoader.isError());

    if (ccd.isAutoLoc()) {
      // The title is never left null. A missing city name, or one containing "サービス", shows "現在地";
      // e.g. a null city gives "現在地" whether or not data exists.
      String cityName = getCityName(fcst10mDataList != null);
      // "サービス"の文字列を含む地点名なら、現在地を表示する
      if (cityName != null && cityName.indexOf("サービス") == -1) {
        ccd.setTitle(cityName);
      } else {
        ccd.setTitle("現在地");
      }
    }
  }

  /**
   * 天気を更新するメソッド FCSTカードのみ画像も取得する
   *
   * @param ccd 更新するカードの情報
   */
  private void updateFcst(final CommonCardData ccd) {

    // 画面更新
    FcstDataLoader dataLoader = FcstDataLoader.getInstance();

    // エラー検出。再取得用に取得
    ccd.setError(dataLoader.isError());

    // Missing data returns right after the error flag is set, so the card keeps its previous
    // forecast.
    FcstData fd = dataLoader.getFcstData(ccd.getKey());
    if (fd == null) {
      return;
    }
    List<FcstDataMrf> fcstDataMrfList = fd.getFcstDataMrf();
    ccd.setFcstData(fcstDataMrfList);

    // 現在地の場合地点名を設定
    if (ccd.isAutoLoc()) {
      ccd.setTitle(getCityName(fcstDataMrfList != null));
    }

    // 予報データが無ければ画像は取得しない
    if (fcstDataMrfList == null || fcstDataMrfList.isEmpty()) {
      return;
    }

    // The background image is taken from the first forecast entry.
    String backUrl = ccd.getFcstData().get(0).getImg_url();

    // FCST_WEEKLY and GOLF cards share this path but receive only data, never the background
    // image.
    if (ccd.getCardType() == CardType.FCST) {
      LoadImageManager.download(backUrl, false, (Integer) null, null, new LoadImageManagerListener() {
        public void onFinished(Bitmap bitmap, String url, boolean isNewLoad) {
          invalidateDeck(ccd, bitmap);
        }
      });
    }

  }

  /**
   * 観測カードを更新するメソッド
   *
   * @param ccd 更新するカードの情報
   */
  private void updateObs(CommonCardData ccd) {
    // 画面更新
    ObsDataLoader2 dataLoader = ObsDataLoader2.getInstance();

    // エラー検出。再取得用に取得
    ccd.setError(dataLoader.isError());

    ObsData2 obsData = dataLoader.getObsData(ccd.getKey());
    if (obsData == null) {
      return;
    }

    // Stored as one object rather than a list; the card keeps its previous data when the loader
    // has none.
    ccd.setObsData(obsData);

    // 現在地の場合地点名を設定
    if (ccd.isAutoLoc()) {
      ccd.setTitle(getCityName(obsData != null));
    }
  }

  /**
   * 背景リソースIDを取得
   *
   * @param refreshCardType 背景を更新したいカードの種類
   * @param prefKey 都道府県の情報
   * @return 背景リソースのID
   */
  private int getBackgroundResId(CardType refreshCardType, String prefKey) {
    // Any type other than WAVE_WIND or RADAR falls through to the satellite base maps.
    if (refreshCardType == CardType.WAVE_WIND) {
      return WaveWindBaseMapResource.getInstance().getBaseMap(prefKey);
    } else if (refreshCardType == CardType.RADAR) {
      return RadarBaseMapResource.getInstance().getBaseMap(prefKey);
    } else {
      return SatelliteBaseMapResource.getInstance().getBaseMap(prefKey);
    }
  }

  /**
   * 海岸線画像を取得
   *
   * @param refreshCardType 画像を更新したいカードの種類
   * @param prefKey 都道府県の情報
   * @return 海岸線リソースのID
   */
  private int getLineResId(CardType refreshCardType, String prefKey) {
    // Every type other than RADAR uses the satellite coastline.
    if (refreshCardType == CardType.RADAR) {
      return RadarBaseMapResource.getInstance().getBaseLine(prefKey);
    } else {
      return SatelliteBaseMapResource.getInstance().getBaseLine(prefKey);
    }
  }

  /**
   * DimensionのPixel数を取得
   *
   * @param resId DimensionのリソースID
   * @return 絶対座標でのpixel距離
   */
  private int getDimen(int resId) {
    if (context == null) {
      return 0;
    }

    // getDimension returns pixels as a float, and the cast drops the fraction, e.g. 16.5 becomes
    // 16.
    return (int) context.getResources().getDimension(resId);
  }

  /**
   * カードデッキのスクロールを特定のカードの場所に移す
   *
   * @param cardType スクロールしたいカードの種類
   */
  public void scrollTo(CardType cardType) {
    try {
      // The catch covers a deck whose adapter was never created; -1 means no card of that type
      // exists.
      int position = adapter.getPosition(cardType);

      // 該当のカードが無い場合は見つからない
      if (position != -1) {
        // Jumps straight to the row without animating the scroll.
        setSelection(position);
      }
    } catch (NullPointerException e) {
      // nullの場合はスクロールせずそのまま
    }
  }

  /**
   * 海上の地点名を取得
   *
   * @param useCurrentLocation 位置情報を取ってきている場合はtrue
   * @return 文字列の地点名
   */
  private String getMarinePointName(boolean useCurrentLocation) {
    String pointName = gpsLocation.getMarinePointName();

    // The "現在地" fallback applies only when data was found; otherwise a missing name stays null.
    if (pointName == null && useCurrentLocation) {
      pointName = "現在地";
    }

    return pointName;
  }

  /**
   * 緯度経度から都市名を特定
   *
   * @param useCurrentLocation 位置情報を取ってきている場合はtrue
   * @return 都市名
   */
  private String getCityName(boolean useCurrentLocation) {
    String cityName = gpsLocation.getCity();

    // Same rule as the marine point name, using the city GPS reports.
    if (cityName == null && useCurrentLocation) {
      cityName = "現在地";
    }

    return cityName;
  }

  /**
   * 都道府県を取得
   *
   * @param refreshCardType 都道府県を更新したいカードの種類
   * @param prefKey 都道府県名
   * @return 都道府県名を表す文字列
   */
  private String getPrefName(CardType refreshCardType, String prefKey) {
    // Created on first use and kept for later calls, because the constructor needs the context.
    if (prefInfoLoader == null) {
      prefInfoLoader = new PrefInfoLoader(context);
    }
    switch (refreshCardType) {
      case WAVE_WIND:
        return prefInfoLoader.getWaveWindTitle(prefKey);
      case RADAR:
        return prefInfoLoader.getRadarTitle(prefKey);
      case SATELLITE:
        return prefInfoLoader.getSatelliteTitle(prefKey);
      default:
        // Types without a title lookup get an empty string rather than null.
        return "";
    }
  }

  /**
   * フッタの追加（現在は何もしない）
   *
   * @param clcklistener フッタビューをクリックしたときのリスナ
   */
  public void addFooter(final View.OnClickListener clcklistener) {
  }

}
