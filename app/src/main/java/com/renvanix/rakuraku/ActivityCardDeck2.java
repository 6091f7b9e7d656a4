/*
 * Shows the user's weather card deck and keeps every card fed with data. On first focus, reload()
 * reads the stored card list and adds one row per card. For fixed-location cards it registers a
 * point or area with a per-type loader, then queues each loader's JSON URL with
 * BlockingHttpLoader. GPS-driven cards are parked in autoLocCardList until gpsLocationListener
 * supplies coordinates and area keys; their loaders are queued a second time one second later.
 * Results come back through blockingHttpLoaderListener or onDataLoaderListener, are parsed into
 * the matching loader, and the card of that type is redrawn. The loader fields are the shared
 * state: clearLoader() nulls them, and every listener checks for null, so results for a cleared
 * loader are dropped.
 */
package com.renvanix.rakuraku;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;

import com.renvanix.rakuraku.analytics.Analytics;
import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.anim.ModTranslateAnim;
import com.renvanix.rakuraku.carddeck.CardDeckListView;
import com.renvanix.rakuraku.carddeck.CommonCardData;
import com.renvanix.rakuraku.common.GpsLocation;
import com.renvanix.rakuraku.common.IntentExtra;
import com.renvanix.rakuraku.debug.DebugLog;
import com.renvanix.rakuraku.http.HttpPostTask;
import com.renvanix.rakuraku.http.HttpTaskBase;
import com.renvanix.rakuraku.loader.BlockingHttpLoader;
import com.renvanix.rakuraku.loader.Fcst10mDataLoader;
import com.renvanix.rakuraku.loader.FcstDataLoader;
import com.renvanix.rakuraku.loader.GolfDataLoader;
import com.renvanix.rakuraku.loader.LivecamDataLoader2;
import com.renvanix.rakuraku.loader.MarineDataLoader;
import com.renvanix.rakuraku.loader.MountainDataLoader;
import com.renvanix.rakuraku.loader.ObsDataLoader2;
import com.renvanix.rakuraku.loader.OnDataLoaderListener;
import com.renvanix.rakuraku.loader.QuakeDataLoader;
import com.renvanix.rakuraku.loader.RadarDataLoader;
import com.renvanix.rakuraku.loader.SatelliteDataLoader;
import com.renvanix.rakuraku.loader.TsunamiDataLoader;
import com.renvanix.rakuraku.loader.TyphoonDataLoader;
import com.renvanix.rakuraku.loader.WaveAndWindDataLoader;
import com.renvanix.rakuraku.loader.WxchartDataLoader;
import com.renvanix.rakuraku.loader.data.MarineData;
import com.renvanix.rakuraku.model.LaunchInfo;
import com.renvanix.rakuraku.preference.CardItem;
import com.renvanix.rakuraku.preference.PreferenceDataManager;
import com.renvanix.rakuraku.pulltorefresh.PullToRefreshBase;
import com.renvanix.rakuraku.pulltorefresh.PullToRefreshView;
import com.renvanix.rakuraku.util.UtilProf;
import com.renvanix.rakuraku.view.CardBaseView;
import com.renvanix.rakuraku.view.CardBaseView.CardType;
import com.renvanix.rakuraku.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCardDeck2 extends ActivityBase implements RakurakuApplication.OnFinishInfoLoadListner {

  private PullToRefreshView mPullRefreshListView;
  private CardDeckListView actualListView;
  private RakurakuApplication rakurakuApplication;
  /**
   * Card-type name taken from the latest launch intent. The delayed scroll runnable reads this
   * field when it runs, not when it is posted, so a newer intent within 500 ms changes the scroll
   * target.
   */
  private String cardType;
  private String webview_url;
  /**
   * Stays false until first-focus setup finishes with a valid account or the first-time dialog
   * returns OK. While it is false, every focus gain repeats the initial list build and reload.
   */
  private boolean once = false;

  // リクエストコード
  private static final int REQUEST_RESET_PW = 2000;
  /**
   * Request code for card detail screens; an OK result carrying a "timeout" extra makes
   * onActivityResult reload the deck.
   */
  private static final int CARD_PAGE = 1000;
  private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
  /**
   * Request code for the first-time dialog that opens when the account is not valid.
   */
  private static final int FRIST_TIME = 9001;
  private static final int TRIAL_DISABLE = 9002;

  /**
   * Fallback of 5 pixels. onCreate replaces it with the dp5 dimension in pixels, which is the
   * downward nudge applied to a tapped card before its screen opens.
   */
  private float clickDeltaY = 5.0f;

  /**
   * Each loader stays null until a card of its type needs it. clearLoader() sets them back to
   * null, and null means "no data for this type" to both startActivity and the HTTP listener.
   */
  private Fcst10mDataLoader fcst10mDataLoader = null;
  private FcstDataLoader fcstDataLoader = null;
  private QuakeDataLoader quakeDataLoader = null;
  private TsunamiDataLoader tsunamiDataLoader = null;
  private WxchartDataLoader wxchartDataLoader = null;
  private ObsDataLoader2 obsDataLoader2 = null;
  private RadarDataLoader radarDataLoader = null;
  private SatelliteDataLoader satelliteDataLoader = null;
  private LivecamDataLoader2 livecamDataLoader2 = null;
  private GolfDataLoader golfDataLoader = null;
  private WaveAndWindDataLoader wwDataLoader = null;
  private TyphoonDataLoader typhoonDataLoader = null;

  private MarineDataLoader marineDataLoader = null;
  private MountainDataLoader mountainDataLoader = null;

  /**
   * Non-marine card types that use GPS, collected by reload() and emptied by
   * gpsLocationListener.onFinished. A type is added once per GPS card, so two GPS radar cards add
   * RADAR twice.
   */
  private List<CardType> autoLocCardList = new ArrayList<>();
  /**
   * Set to MARINE when any GPS marine card exists. onFinishedMarine() does nothing unless it is
   * set, and resets it after preparing the marine loader.
   */
  private CardType autoLocCardMarine = null;

  private UtilProf utilProf = null;
  /**
   * Launch reason from the "reason" extra; onCreate substitutes "999" when the extra is absent.
   */
  private String id_reason = null;

  private PreferenceDataManager manager = PreferenceDataManager.getInstance();

  private IntentCardDeck intentCardDeck = new IntentCardDeck();
  ActivityCardDeck2 ref = this;

  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // Window features must be requested before any content view is set, so this call precedes
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    super.onCreate(savedInstanceState);
    // Must be assigned before initCardDeckList(), which registers this activity as the
    // application's info-load listener.
    rakurakuApplication = (RakurakuApplication) getApplication();
    setContentView(R.layout.activity_carddeck2);

    setCheckTimeout(true);

    setDoReload();

    // Created before cardMoveToHead() and showNotificationAgreement(), because both read account
    // and notification state from it.
    utilProf = new UtilProf(ref);
    // カードデッキの準備
    initCardDeckList();

    // getDimension converts the dp resource to pixels for the current screen density.
    clickDeltaY = getResources().getDimension(R.dimen.dp5);

    Intent intent = getIntent();
    id_reason = intent.getStringExtra("reason");
    DebugLog.e("CardDeck ::: reason = " + id_reason);
    if (id_reason == null) {

      id_reason = "999"; // reasonが無い場合の仮reason
    }

    // Handles a card or web target carried by the launch intent; onNewIntent repeats this for
    // intents delivered to a running instance.
    cardMoveToHead(intent);
    showNotificationAgreement();
  }

  /**
   * プッシュ通知のAgreementダイアログを表示する
   */
  private void showNotificationAgreement() {
    // Both buttons record the user's choice and clear the request flag, so the prompt is not shown
    // again until the flag is set elsewhere. setCancelable(false) means back cannot dismiss it
    // without a choice.
    if (utilProf.isShowNotificationAgreement(this)) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.notification_agreement_title);
      builder.setCancelable(false);
      builder.setMessage(R.string.notification_agreement_message);
      builder.setPositiveButton(R.string.notification_agreement_button_ok, (dialog, which) -> {
        utilProf.setNotificationState(true);
        utilProf.requestShowNotificationAgreement(false);
      });
      builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
        utilProf.setNotificationState(false);
        utilProf.requestShowNotificationAgreement(false);
      });
      builder.create().show();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {

    super.onNewIntent(intent);
    cardMoveToHead(intent);
  }

  /**
   * True only when the URL's query has openext exactly "1". For example "...?openext=1" gives
   * true, while "...?openext=true" and an empty URL give false.
   */
  private boolean isOpensafari(String url) {

    if (TextUtils.isEmpty(url)) {
      return false;
    } else {
      return "1".equals(Uri.parse(url).getQueryParameter("openext"));
    }
  }

  private void cardMoveToHead(Intent intent) {

    LaunchInfo launch = LaunchInfo.parse(intent);
    // Profile and app-start analytics are sent only for a valid account.
    if (utilProf.isValidAccount()) {
      Analytics.setProfile(this);
      Analytics.logAppStart(this, launch);
    }


    cardType = launch.getCardType();
    webview_url = launch.getUrl();

    // No card type in the launch info means there is nothing to open or scroll to.
    if (cardType == null) {

      return;

    } else if (TextUtils.equals(cardType, "web") && !TextUtils.isEmpty(webview_url)) {

      // A web target opens in the external browser when openext=1; otherwise it opens in
      // ActivityInfo with a fixed notice title.
      if (isOpensafari(webview_url)) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webview_url)));
      } else {
        Intent intentWeb = new Intent(this, ActivityInfo.class);
        intentWeb.putExtra("url", webview_url);
        intentWeb.putExtra("title", "お知らせ");
        startActivity(intentWeb);
      }
    } else {
      // Every other case, including "web" with an empty URL, maps the type name through
      // Name2CardType and scrolls to it after 500 ms on the inherited handler.
      handler.postDelayed(new Runnable() {

        public void run() {

          scrollTo(CardBaseView.Name2CardType.get(cardType));
        }
      }, 500);
    }
  }

  private void scrollTo(CardType type) {
    actualListView.scrollTo(type);
  }

  private void initCardDeckList() {

    // Sets up the pull-to-refresh wrapper. The inner CardDeckListView, header row handling, card
    // taps and the settings footer all hang off this view.
    mPullRefreshListView = (PullToRefreshView) findViewById(R.id.pull_refresh_list);
    // Set a listener to be invoked when the list should be refreshed.
    mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

      @Override
      public void onRefresh() {

        // Stamps the current date and time, abbreviated, as the last-updated label.
        mPullRefreshListView.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(),
            System.currentTimeMillis(),
            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));

        // リフレッシュ中はカードをクリックできないようにする
        actualListView.setClickable(false);

        // The reload is deferred until the list has faded out. refresh() also re-enables clicks
        // and ends the pull indicator.
        actualListView.startAnimation(new ModAlphaAnim(1f, 0, 0, 400, new ModAnimListener() {

          @Override
          public void onAnimationEnd(Animation animation) {

            // Counted after refresh(): its clearLoader() cancel drains whatever is queued before.
            refresh();
            BlockingHttpLoader.count(ActivityCardDeck2.this, "hippari", false);
          }
        }));
      }
    });

    actualListView = (CardDeckListView) mPullRefreshListView.getRefreshableView();

    actualListView.setDividerHeight(0);
    // Registers for info-card load results, which arrive in onFinishLoad and are inserted at the
    // top of the list.
    rakurakuApplication.setOnFinishInfoLoadListner(this);
    actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 先頭のViewはカードではない
        if (position == 0) return;
        cardClicked(view, position - 1);
      }
    });

    mPullRefreshListView.setFooterClickListener(new View.OnClickListener() {

      @Override public void onClick(View view) {

        // The inherited antiDoubleTapIntent is non-null while a launch is pending, so a second tap
        // is ignored. The settings screen's OK result is routed to checkLogout.
        if (antiDoubleTapIntent != null) return;
        antiDoubleTapIntent = new Intent(ActivityCardDeck2.this, ActivitySetting.class);
        antiDoubleTapIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(antiDoubleTapIntent, REQUEST_RESET_PW);
      }
    });
  }

  /**
   * Order matters: in-flight HTTP is cancelled and loaders are dropped before reload() builds
   * fresh ones. Only then are card clicks re-enabled and the pull indicator closed.
   */
  private void refresh() {

    clearLoader();
    reload();
    actualListView.setClickable(true);
    mPullRefreshListView.onRefreshComplete();
  }

  /**
   * カードが選択された場合、アニメーション後にインテントを発行する
   */
  private void cardClicked(View view, int position) {

    // A position with no card data is ignored.
    final CommonCardData commonCardData = actualListView.getCommonCardData(position);
    if (commonCardData == null) {
      return;
    }

    // The card is nudged by clickDeltaY, and the screen opens only when that animation ends.
    view.startAnimation(new ModTranslateAnim(0, 0, clickDeltaY, 0, 0, 200, new ModAnimListener() {

      @Override
      public void onAnimationEnd(Animation animation) {

        startActivity(commonCardData);
      }
    }));
  }

  private void startActivity(CommonCardData data) {

    // A pending launch blocks any further launch.
    if (antiDoubleTapIntent != null) return;

    CardType cardType = data.getCardType();

    String key = data.getKey();
    String title = data.getTitle();
    boolean autoLoc = data.isAutoLoc();

    boolean outOfRange = GpsLocation.getInstance().isOutOfRange();
    boolean outOfRangeMarine = GpsLocation.getInstance().isOutOfRangeMarine();

    // GPS cards cannot open while the position is out of range. Marine cards use the marine range
    // check and all other types use the general one.
    if (autoLoc) {
      if (cardType.isMarine() && outOfRangeMarine) {
        return;
      } else if (!cardType.isMarine() && outOfRange) {
        return;
      }
    }

    // An intent is built only when the loader for the type already holds data for this card's key.
    // Otherwise antiDoubleTapIntent stays null and the tap does nothing.
    switch (cardType) {
      case INFO:
        if (data.getInfoUrl() != null) {
          antiDoubleTapIntent = intentCardDeck.createInfo(this, data.getInfoTitle(), data.getInfoUrl());
        }
        break;
      case OBS:
        if (obsDataLoader2 != null && obsDataLoader2.getObsData(key) != null) {
          antiDoubleTapIntent = intentCardDeck.create(this, cardType, key, title, autoLoc);
        }
        break;
      case FCST_10M:
        if (fcst10mDataLoader != null && fcst10mDataLoader.getFcst10mDataList(key) != null) {
          antiDoubleTapIntent = intentCardDeck.create(this, cardType, key, title, autoLoc);
        }
        break;
      case FCST:
        if (fcstDataLoader != null && fcstDataLoader.getFcstData(key) != null) {
          antiDoubleTapIntent = intentCardDeck.create(this, cardType, key, title, autoLoc);
        }
        break;
      // Weekly forecast, like FCST and GOLF, reads from fcstDataLoader, since prepareDataLoader
      // routes all three to addFcstDataLoader.
      case FCST_WEEKLY:
        if (fcstDataLoader != null && fcstDataLoader.getFcstData(key) != null) {
          antiDoubleTapIntent = intentCardDeck.create(this, cardType, key, title, autoLoc);
        }
        break;
      case MARINE:
        MarineData marineData = marineDataLoader != null ? marineDataLoader.getMarineData(key) : null;
        int srfMarineDataSize = 0;
        int mrfMarineDataSize = 0;

        if (marineData != null) {
          srfMarineDataSize = marineData.getMarineDataSrf().size();
          mrfMarineDataSize = marineData.getMarineDataMrf().size();
        }

        // Marine opens only when both the srf and mrf lists are non-empty; one empty list is
        // enough to block it.
        if (marineDataLoader != null && marineData != null && srfMarineDataSize != 0 && mrfMarineDataSize != 0) {
          antiDoubleTapIntent = intentCardDeck.create(this, cardType, key, title, autoLoc);
        }
        break;
      case GOLF:
        if (fcstDataLoader != null && fcstDataLoader.getFcstData(key) != null) {
          antiDoubleTapIntent = intentCardDeck.create(this, cardType, key, title, autoLoc);
        }
        break;
      case MOUNTAIN:
        // Mountain data must exist and also carry its mrf part.
        if (mountainDataLoader != null && mountainDataLoader.getMountainData(key) != null
            && mountainDataLoader.getMountainData(key).getMountainDataMrf() != null) {
          antiDoubleTapIntent = intentCardDeck.create(this, cardType, key, title, autoLoc);
        }
        break;
      case RADAR:
        if (radarDataLoader != null && radarDataLoader.containsKey(key)) {
          antiDoubleTapIntent = intentCardDeck.createRadar(this, key, autoLoc);
        }
        break;
      case SATELLITE:
        if (satelliteDataLoader != null && satelliteDataLoader.containsKey(key)) {
          antiDoubleTapIntent = intentCardDeck.createSatellite(this, key, autoLoc);
        }
        break;
      case LIVECAM:
        String info = data.getTitle();

        if (livecamDataLoader2 != null && livecamDataLoader2.containsKey(key)) {
          // Live camera screens receive the card title and the numeric image-alignment value
          // rather than the generic key/title/autoLoc set.
          int align = data.getImageAlign().getTypeValue();
          antiDoubleTapIntent = intentCardDeck.createLivecam(this, key, info, align);
        }

        break;
      case WAVE_WIND:
        if (wwDataLoader != null && wwDataLoader.containsKeyWave(key)) {
          antiDoubleTapIntent = intentCardDeck.createWaveWind(this, key, autoLoc);
        }
        break;
      case QUAKE:
        // The four single-area types need a successful parse and a latest image; they take no key.
        if (quakeDataLoader != null && quakeDataLoader.parseIsValid()
            && quakeDataLoader.getLatestImage() != null) {
          antiDoubleTapIntent = intentCardDeck.createQuake(this);
        }
        break;
      case TSUNAMI:
        if (tsunamiDataLoader != null && tsunamiDataLoader.parseIsValid()
            && tsunamiDataLoader.getLatestImage() != null) {
          antiDoubleTapIntent = intentCardDeck.createTsunami(this);
        }
        break;
      case TYPHOON:
        if (typhoonDataLoader != null && typhoonDataLoader.parseIsValid()
            && typhoonDataLoader.getLatestImage() != null) {
          antiDoubleTapIntent = intentCardDeck.createTyphoon(this);
        }
        break;
      case WXCHART:
        if (wxchartDataLoader != null && wxchartDataLoader.parseIsValid()
            && wxchartDataLoader.getLatestImage() != null) {
          antiDoubleTapIntent = intentCardDeck.createWxChart(this);
        }
        break;
      default:
        antiDoubleTapIntent = null;
        break;
    }
    // Usage is counted before launch. CARD_PAGE lets a timeout result trigger a refresh on return.
    if (antiDoubleTapIntent != null) {
      BlockingHttpLoader.count(this, cardType);

      startActivityForResult(antiDoubleTapIntent, CARD_PAGE);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {

    super.onWindowFocusChanged(hasFocus);
    // ビューが出てきたと同時にタイマー起動し、ビューが消えたと同時に停止
    if (actualListView != null) {
      if (hasFocus) {
        actualListView.startObsTimer();
      } else {
        actualListView.stopObsTimer();
      }
    }
    // Losing focus also stops GPS tracking and skips all reload logic.
    if (!hasFocus) {
      GpsLocation.getInstance().stop();
      return;
    }
    BlockingHttpLoader.countStartup(this);
    // First focus builds the list view and loads everything. Without a valid account the
    // first-time dialog opens and once stays false, so setup is decided again when focus returns.
    if (!once) {
      actualListView.initCardDeckListView();
      reload();
      if (!utilProf.isValidAccount()) {
        Intent intent = new Intent(ref, ActivityFirstTimeDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, FRIST_TIME);
        return;
      }
      once = true;
    } else {
      // Later focus gains compare stored settings with the last loaded snapshot. -1 and any
      // positive index reload the deck, a positive index also moves the selection, and 0 leaves
      // the deck as is.
      int diffIndex = diffCheck();
      if (diffIndex == -1) {
        refresh();
      } else if (diffIndex != 0) {
        refresh();
        actualListView.setSelection(diffIndex);
      }
      // The single-area loaders are restarted on every later focus gain, so their cards refresh
      // even when settings are unchanged.
      if (quakeDataLoader != null) {
        quakeDataLoader.start(this, onDataLoaderListener);
      }
      if (tsunamiDataLoader != null) {
        tsunamiDataLoader.start(this, onDataLoaderListener);
      }
      if (wxchartDataLoader != null) {
        wxchartDataLoader.start(this, onDataLoaderListener);
      }
      if (typhoonDataLoader != null) {
        typhoonDataLoader.start(this, onDataLoaderListener);
      }
      once = true;
    }
  }

  /**
   * Snapshot of the stored card list taken by reload(); diffCheck compares the freshly stored list
   * against it.
   */
  ArrayList<CardItem> cardItemsList = null;

  /**
   * Returns 0 when both lists are empty or match entry by entry. It returns -1 when the snapshot
   * is empty but the new list is not. A size change returns the old size, for example 3 cards
   * growing to 4 returns 3. A mismatch in type, title, area name or code, latitude, longitude or
   * GPS flag at the same position returns the new size.
   */
  private int diffCheck() {
    ArrayList<CardItem> cardItemsListTemp = PreferenceDataManager.getInstance().getPreferenceList(this);
    int tempListSize = cardItemsListTemp.size();

    if ((cardItemsList == null || cardItemsList.size() == 0) && (cardItemsListTemp == null || cardItemsListTemp.size() == 0)) {
      return 0;
    }

    if (tempListSize != cardItemsList.size()) {
      if (cardItemsList.size() == 0) {
        return -1;
      }
      return cardItemsList.size();
    }

    if (cardItemsListTemp != null) {
      for (int i = 0; i < cardItemsListTemp.size(); i++) {
        CardItem cardItem = cardItemsListTemp.get(i);
        CardItem cardItemList = cardItemsList.get(i);
        CardType cardTypeTemp = cardItem.getCardType();
        CardType cardTypeList = cardItemList.getCardType();

        if (cardTypeTemp != cardTypeList) {
          return tempListSize;
        }

        if (diff(cardItem.getTitle(), cardItemList.getTitle())) {
          return tempListSize;
        }

        if (diff(cardItem.getAreaName(), cardItemList.getAreaName())) {
          return tempListSize;
        }

        if (diff(cardItem.getAreaCode(), cardItemList.getAreaCode())) {
          return tempListSize;
        }

        if (diff(cardItem.getLatitude(), cardItemList.getLatitude())) {
          return tempListSize;
        }

        if (diff(cardItem.getLongitude(), cardItemList.getLongitude())) {
          return tempListSize;
        }

        if (cardItem.isUseGPS() != cardItemList.isUseGPS()) {
          return tempListSize;
        }
      }
    }
    return 0;
  }


  /**
   * Cancelling first stops queued or running requests from parsing into loaders that are about to
   * be replaced.
   */
  private void clearLoader() {
    // 実行中のHTTP通信を中断する
    BlockingHttpLoader.setCancel();

    // These loaders are only dropped. Their getInstance() results are restarted with restart(this)
    // when the next card needs them.
    fcst10mDataLoader = null;
    fcstDataLoader = null;
    marineDataLoader = null;
    obsDataLoader2 = null;
    golfDataLoader = null;
    mountainDataLoader = null;

    // The remaining loaders release their data through clear() or clearData() before the reference
    // is dropped.
    if (quakeDataLoader != null) {
      quakeDataLoader.clear();
      quakeDataLoader = null;
    }

    if (tsunamiDataLoader != null) {
      tsunamiDataLoader.clear();
      tsunamiDataLoader = null;
    }

    if (wxchartDataLoader != null) {
      wxchartDataLoader.clear();
      wxchartDataLoader = null;
    }

    if (radarDataLoader != null) {
      radarDataLoader.clearData();
      radarDataLoader = null;
    }

    if (satelliteDataLoader != null) {
      satelliteDataLoader.clearData();
      satelliteDataLoader = null;
    }

    if (livecamDataLoader2 != null) {
      livecamDataLoader2.clearData();
      livecamDataLoader2 = null;
    }
    if (wwDataLoader != null) {
      wwDataLoader.clearData();
      wwDataLoader = null;
    }

    if (typhoonDataLoader != null) {
      typhoonDataLoader.clear();
      typhoonDataLoader = null;
    }
  }

  // 複数DataLoaderを管理するエリア

  private void reload() {
    // Rebuilds the deck from scratch and takes the snapshot diffCheck will compare against. The
    // info card loads separately and is inserted by onFinishLoad.
    actualListView.clear();
    cardItemsList = PreferenceDataManager.getInstance().getPreferenceList(this);
    rakurakuApplication.loadInfoCardData();
    // Reset so a marine GPS flag from the previous card set does not linger; it is set again below
    // only if a GPS marine card remains.
    GpsLocation.getInstance().setMarineCardExist(false);

    for (int i = 0; i < cardItemsList.size(); i++) {
      CardItem cardItem = cardItemsList.get(i);

      String key = null;
      CardType cardType = cardItem.getCardType();
      // Items without a card type get no row.
      if (cardType == null) {
        continue;
      }

      boolean autoLoc = cardItem.isUseGPS();
      key = cardItem.getAreaCode();
      if (cardType == CardType.LIVECAM) {
        key = cardItem.getAreaCode();
      }
      // GPS cards get no loader here and are deferred to the location callback. Their row key is
      // the card-type name, and weekly forecast uses the FCST name, so GPS daily and weekly
      // forecast rows share one key.
      if (autoLoc) {
        if (cardType.isMarine()) {
          autoLocCardMarine = CardType.MARINE;
          GpsLocation.getInstance().setMarineCardExist(true);
        } else {
          autoLocCardList.add(cardType);
        }

        key = cardType.isFcstWeek() ? CardBaseView.getCardTypeName(CardType.FCST) : CardBaseView.getCardTypeName(cardType);
      } else {
        switch (cardType) {
        case MARINE:
          String areaName = cardItem.getAreaName();
          // Marine cards pass area code and area name in the latitude and longitude slots, so
          // addMarineDataLoader receives (code, name).
          key = prepareDataLoader(cardType, cardItem.getAreaCode(), areaName, null);
          break;
        default:
          String lat_str = cardItem.getLatitude();
          String lng_str = cardItem.getLongitude();
          // Other cards pass latitude, longitude and the area code. The returned key replaces the
          // area code and is what startActivity later looks up.
          key = prepareDataLoader(cardType, lat_str, lng_str, key);
          break;
        }
      }
      actualListView.addLine(new CommonCardData(cardType, cardItem.getAreaName(), key, autoLoc));
    }
    // Fixed-location loaders are queued now with isAutoLoc false; GPS loaders are queued from the
    // location callback.
    startBlockingHttpLoader(false);
    GpsLocation.getInstance().start(this, gpsLocationListener);
  }

  /**
   * Registers the card with its type's loader and returns the key that locates its data.
   * Coordinate types get the loader's createKey result. Area types get the area key, or null when
   * it is empty. The four single-area types start loading at once and return the incoming key
   * unchanged.
   */
  private String prepareDataLoader(CardType cardType, String lat_str, String lng_str, String key) {
    switch (cardType) {
    case FCST_10M:
      key = addFcst10mDataLoader(lat_str, lng_str);
      break;
    case FCST:
    case GOLF:
    case FCST_WEEKLY:
      key = addFcstDataLoader(lat_str, lng_str);
      break;
    case MARINE:
      key = addMarineDataLoader(lat_str, lng_str);
      break;
    case OBS:
      key = addObsDataLoader2(lat_str, lng_str);
      break;
    case MOUNTAIN:
      key = addMountainDataLoader(key);
      break;
    case QUAKE:
      if (quakeDataLoader == null) {
        quakeDataLoader = QuakeDataLoader.getInstance();
      }
      quakeDataLoader.start(this, onDataLoaderListener);
      break;
    case TSUNAMI:
      if (tsunamiDataLoader == null) {
        tsunamiDataLoader = TsunamiDataLoader.getInstance();
      }
      tsunamiDataLoader.start(this, onDataLoaderListener);
      break;
    case WXCHART:
      if (wxchartDataLoader == null) {
        wxchartDataLoader = WxchartDataLoader.getInstance();
      }
      wxchartDataLoader.start(this, onDataLoaderListener);
      break;
    case RADAR:
      key = addRadarDataLoader(key);
      break;
    case SATELLITE:
      key = addSatelliteDataLoader(key);
      break;
    case LIVECAM:
      key = addLivecamDataLoader(key);
      break;
    case WAVE_WIND:
      key = addWaveAndWindDataLoader(key);
      break;
    case TYPHOON:
      if (typhoonDataLoader == null) {
        typhoonDataLoader = TyphoonDataLoader.getInstance();
      }
      typhoonDataLoader.start(this, onDataLoaderListener);
      break;
    default:
      break;
    }
    return key;
  }

  /**
   * The singleton is fetched once per clear cycle. An empty key registers nothing and yields a
   * null card key.
   */
  private String addRadarDataLoader(String key) {
    if (radarDataLoader == null) {
      radarDataLoader = RadarDataLoader.getInstance();
    }
    if (!isEmpty(key)) {
      radarDataLoader.addArea(key);
      return key;
    } else {
      return null;
    }
  }

  private String addWaveAndWindDataLoader(String area) {
    if (wwDataLoader == null) {
      wwDataLoader = WaveAndWindDataLoader.getInstance();
    }
    if (!isEmpty(area)) {
      wwDataLoader.addArea(area);
      return area;
    } else {
      return null;
    }
  }

  private String addSatelliteDataLoader(String key) {
    if (satelliteDataLoader == null) {
      satelliteDataLoader = SatelliteDataLoader.getInstance();
    }
    if (!isEmpty(key)) {
      satelliteDataLoader.addArea(key);
      return key;
    } else {
      return null;
    }
  }

  /**
   * restart(this) runs only on the first fetch after clearLoader(). startBlockingHttpLoader asks
   * this loader for one URL without a key, while radar-style loaders give one URL per area.
   */
  private String addFcst10mDataLoader(String lat, String lng) {
    if (fcst10mDataLoader == null) {
      fcst10mDataLoader = Fcst10mDataLoader.getInstance();
      fcst10mDataLoader.restart(this);
    }
    fcst10mDataLoader.addPoint(lat, lng);

    return fcst10mDataLoader.createKey(lat, lng);
  }

  private String addFcstDataLoader(String lat, String lng) {
    if (fcstDataLoader == null) {
      fcstDataLoader = FcstDataLoader.getInstance();
      fcstDataLoader.restart(this);
    }
    fcstDataLoader.addPoint(lat, lng);

    return fcstDataLoader.createKey(lat, lng);
  }

  /**
   * The two arguments are whatever reload() or the marine GPS callback pass: area code and name
   * for fixed cards, latitude and longitude for the GPS card.
   */
  private String addMarineDataLoader(String lat, String lng) {

    if (marineDataLoader == null) {
      marineDataLoader = MarineDataLoader.getInstance();
      marineDataLoader.restart(this);
    }
    marineDataLoader.addAreaname(lat, lng);
    return marineDataLoader.createKey(lat, lng);
  }

  /**
   * Mountain cards are keyed by area code only, with no coordinates.
   */
  private String addMountainDataLoader(String key) {
    if (mountainDataLoader == null) {
      mountainDataLoader = MountainDataLoader.getInstance();
      mountainDataLoader.restart(this);
    }
    mountainDataLoader.addPoint(key);
    return mountainDataLoader.createKey(key);
  }

  private String addObsDataLoader2(String lat, String lng) {
    if (obsDataLoader2 == null) {
      obsDataLoader2 = ObsDataLoader2.getInstance();
      obsDataLoader2.restart(this);
    }
    obsDataLoader2.addPoint(lat, lng);

    return obsDataLoader2.createKey(lat, lng);
  }

  private String addLivecamDataLoader(String key) {
    if (livecamDataLoader2 == null) {
      livecamDataLoader2 = LivecamDataLoader2.getInstance();
    }
    if (!isEmpty(key)) {
      livecamDataLoader2.addArea(key);
      return key;
    } else {
      return null;
    }
  }

  /**
   * Receives the GPS result for the non-marine auto-location cards collected by reload().
   */
  private GpsLocation.GpsLocationListener gpsLocationListener = new GpsLocation.GpsLocationListener() {

    @Override
    public void onFinished(String lat, String lng, String radarKey,
        String satelliteKey, String waveKey, String provider) {
      // With no position or no usable radar area, the GPS cards are only redrawn and no data is
      // loaded for them.
      if (lat == null || lng == null|| radarKey == null || radarKey.equals("NOAREA")) {
        for (CardType type : autoLocCardList) {
          actualListView.update(type);
        }
      } else {
        // Radar, satellite and wave cards need the area key supplied with the fix. The other types
        // use the coordinates alone.
        for (CardType type : autoLocCardList) {
          if (type.isRadar()) {
            prepareDataLoader(type, lat, lng, radarKey);
          } else if (type.isSatellite()) {
            prepareDataLoader(type, lat, lng, satelliteKey);
          } else if (type.isWaveWind()) {
            prepareDataLoader(type, lat, lng, waveKey);
          } else {
            prepareDataLoader(type, lat, lng, null);
          }
        }
        // The extra FCST_10M option load runs at most once per fix, even when several GPS
        // 10-minute cards are listed.
        for (CardType type : autoLocCardList) {
          if (type == CardType.FCST_10M) {
            if (fcst10mDataLoader == null) {
              fcst10mDataLoader = Fcst10mDataLoader.getInstance();
            }
            fcst10mDataLoader.startLoadFcst10mOption(lat, lng);
            break;
          }
        }
        // 1秒後にJsonローダーを走らせる
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            startBlockingHttpLoader(true);
          }
        }, 1000);
      }
      for (int i =0; i < autoLocCardList.size(); i++) {
        autoLocCardList.remove(i);
      }
      // Runs on both branches so the next reload() collects a fresh set of GPS card types.
      autoLocCardList.clear();
    }

    @Override
    public void onFinished(String radarKey, String provider) {

    }

    @Override
    public void onFinishedMarine(boolean result, String area, String provider, String lat, String lng) {
      if (autoLocCardMarine == null) {
        return;
      }
      prepareDataLoader(CardType.MARINE, lat, lng, null);
      // 1秒後にJsonローダーを走らせる
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          startBlockingHttpLoader(true);
        }
      }, 1000);
      // Cleared so a repeated marine callback does not register the point again.
      autoLocCardMarine = null;
    }
  };

  /**
   * Queues one request per loader, or one per area for radar, satellite, wave and live camera.
   * Clearing each area list after queuing means a later call only sends newly added areas. For
   * example, reload() queues fixed radar area A, then the GPS callback adds B and queues only B.
   */
  private void startBlockingHttpLoader(boolean isAutoLoc) {

    if (wwDataLoader != null) {
      for (String key : wwDataLoader.getAreaArray()) {
        String url = wwDataLoader.getJsonUrl(key);
        if (url != null) {
          BlockingHttpLoader.add(CardType.WAVE_WIND, isAutoLoc, url, key, blockingHttpLoaderListener);
        }
      }
      wwDataLoader.clearAreaArray();
    }
    if (fcst10mDataLoader != null) {
      String url = fcst10mDataLoader.getJsonUrl();
      // A null URL means the loader has nothing to fetch, so no request is queued.
      if (url != null) {
        BlockingHttpLoader.add(CardType.FCST_10M, isAutoLoc, url, null, blockingHttpLoaderListener);
      }
    }
    if (fcstDataLoader != null) {
      String url = fcstDataLoader.getJsonUrl();
      if (url != null) {
        BlockingHttpLoader.add(CardType.FCST, isAutoLoc, url, null, blockingHttpLoaderListener);
      }
    }
    if (marineDataLoader != null) {
      String url = marineDataLoader.getJsonUrl();
      if (url != null) {
        BlockingHttpLoader.add(CardType.MARINE, isAutoLoc, url, null, blockingHttpLoaderListener);
      }
    }
    if (golfDataLoader != null) {
      String url = golfDataLoader.getJsonUrl();
      if (url != null) {
        BlockingHttpLoader.add(CardType.GOLF, isAutoLoc, url, null, blockingHttpLoaderListener);
      }
    }
    if (mountainDataLoader != null) {
      String url = mountainDataLoader.getJsonUrl();
      if (url != null) {
        BlockingHttpLoader.add(CardType.MOUNTAIN, isAutoLoc, url, null, blockingHttpLoaderListener);
      }
    }
    if (obsDataLoader2 != null) {
      String url = obsDataLoader2.getJsonUrl();
      if (url != null) {
        BlockingHttpLoader.add(CardType.OBS, isAutoLoc, url, null, blockingHttpLoaderListener);
      }
    }
    if (radarDataLoader != null) {
      for (String key : radarDataLoader.getAreaArray()) {
        String url = radarDataLoader.getJsonUrl(key);
        if (url != null) {
          BlockingHttpLoader.add(CardType.RADAR, isAutoLoc, url, key, blockingHttpLoaderListener);
        }
      }
      radarDataLoader.clearAreaArray();
    }
    if (satelliteDataLoader != null) {
      for (String key : satelliteDataLoader.getAreaArray()) {
        String url = satelliteDataLoader.getJsonUrl(key);
        if (url != null) {
          BlockingHttpLoader.add(CardType.SATELLITE, isAutoLoc, url, key, blockingHttpLoaderListener);
        }
      }
      satelliteDataLoader.clearAreaArray();
    }
    if (livecamDataLoader2 != null) {
      List<String> areaArray = livecamDataLoader2.getAreaArray();
      if (areaArray != null && areaArray.size() > 0) {
        // Live camera needs its host list before any URL can be built. A host fetch already in
        // progress is not started again.
        if (!livecamDataLoader2.isLoadingHost()) {
          livecamDataLoader2.loadHostList(this, new LivecamDataLoader2.OnLoadListener() {
            @Override
            public void onFinished() {
              // Rechecked because clearLoader() may have dropped the loader while the host list
              // was loading.
              if (livecamDataLoader2 != null) {
                // ホスト取得エラー時はカードの更新のみ行う
                if (livecamDataLoader2.isLoadHostError()) {
                  actualListView.update(CardType.LIVECAM);
                } else {
                  List<String> keys = livecamDataLoader2.getAreaArray();
                  for (String key : keys) {
                    String url = livecamDataLoader2.getLivecamJson(key);
                    if (url != null) {
                      // Always queued with isAutoLoc false, whichever call started the host load.
                      BlockingHttpLoader.add(CardType.LIVECAM, false, url, key, blockingHttpLoaderListener);
                    }
                  }
                }
              }
              // Areas are cleared only after the host list returns, so areas added during the
              // fetch are included in the same batch.
              if (livecamDataLoader2 != null) {
                livecamDataLoader2.clearAreaArray();
              }
            }
          });
        }
      }
    }
  }

  /**
   * These four types load through their own start() and report through onDataLoaderListener, not
   * BlockingHttpLoader.
   */
  private boolean isSingleAreaCard(CardType cardType) {

    return cardType == CardType.QUAKE || cardType == CardType.TSUNAMI
        || cardType == CardType.WXCHART || cardType == CardType.TYPHOON;
  }

  private OnDataLoaderListener onDataLoaderListener = new OnDataLoaderListener() {

    @Override
    public void onLoadJsonStarted() {

    }

    // The card is redrawn after both JSON and image loads, whether or not they succeeded.
    @Override
    public void onLoadJsonFinished(CardType cardType, boolean success) {

      if (isSingleAreaCard(cardType)) {
        actualListView.update(cardType);
      }
    }

    @Override
    public void onLoadImageStarted() {

    }

    @Override
    public void onLoadImageFinished(CardType cardType, boolean success) {
      if (isSingleAreaCard(cardType)) {
        actualListView.update(cardType);
      }
    }
  };

  private BlockingHttpLoader.BlockingHttpLoaderListener blockingHttpLoaderListener = new BlockingHttpLoader.BlockingHttpLoaderListener() {

    @Override
    public void onLoaderStarted(CardType type, String cacheId) {
    }

    // Routes each finished request to its type's loader for parsing and then redraws that card
    // type. A null loader means clearLoader() ran after the request was queued, so the result is
    // dropped.
    @Override
    public void onLoaderFinished(BlockingHttpLoader.ResultCode resultCode, CardType type, boolean success, String cacheId, String internalEntry, String json) {
      if (fcst10mDataLoader != null && type == CardType.FCST_10M) {
        fcst10mDataLoader.parseJson(json, success, cacheId);
        actualListView.update(type);
      } else if (fcstDataLoader != null && type == CardType.FCST) {
        fcstDataLoader.parseJson(json, success, cacheId);
        actualListView.update(type);
      } else if (marineDataLoader != null && type == CardType.MARINE) {
        marineDataLoader.parseJson(json, success, cacheId);
        actualListView.update(type);
      } else if (golfDataLoader != null && type == CardType.GOLF) {
        golfDataLoader.parseJson(json, success, cacheId);
        actualListView.update(type);
      } else if (mountainDataLoader != null && type == CardType.MOUNTAIN) {
        mountainDataLoader.parseJson(json, success, cacheId);
        actualListView.update(type);
      } else if (obsDataLoader2 != null && type == CardType.OBS) {
        obsDataLoader2.parseJson(json, success, cacheId);
        actualListView.update(type);
      } else if (radarDataLoader != null && type == CardType.RADAR) {
        // On success the card-type name is passed as the area name, the same key reload() gives
        // GPS cards. On failure the request's internal entry is passed unchanged.
        String areaName = internalEntry;
        if (success) {
          areaName = CardBaseView.getCardTypeName(CardType.RADAR);
        }
        radarDataLoader.parseJson(areaName, json);
        actualListView.update(type);
      } else if (satelliteDataLoader != null && type == CardType.SATELLITE) {
        String areaName = internalEntry;
        if (success) {
          areaName = CardBaseView.getCardTypeName(CardType.SATELLITE);
        }
        satelliteDataLoader.parseJson(areaName, json);
        actualListView.update(type);
      } else if (livecamDataLoader2 != null && type == CardType.LIVECAM) {
        livecamDataLoader2.parseJson(internalEntry, json);
        actualListView.update(type);
      } else if (wwDataLoader != null && type == CardType.WAVE_WIND) {
        String areaName = internalEntry;
        if (success) {
          areaName = CardBaseView.getCardTypeName(CardType.WAVE_WIND);
        }
        wwDataLoader.parseJson(areaName, json);
        actualListView.update(type);
      }
    }
  };

  /**
   * Loaders are cleared first so pending HTTP work is cancelled before the activity finishes.
   */
  @Override
  protected void finishActivity() {
    clearLoader();
    finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQUEST_RESET_PW && resultCode == RESULT_OK) {

      // Only an OK result from the settings screen reaches checkLogout.
      checkLogout(resultCode, data);
    } else if (requestCode == CONNECTION_FAILURE_RESOLUTION_REQUEST) {

      if (resultCode == RESULT_CANCELED) {
        finishActivity();
      }
    } else if (requestCode == TRIAL_DISABLE) {
      // A TRIAL_DISABLE result without data is ignored entirely.
      if (data == null) {
        return;
      }
      if (resultCode == RESULT_OK) {
        once = true;
      } else if (resultCode == RESULT_CANCELED) {
        finishActivity();
      }
    } else if (requestCode == FRIST_TIME) {
      if (resultCode == RESULT_OK) {
        String command = data.getStringExtra("command");
        // The first-time dialog can ask the deck itself to close. Otherwise once becomes true so
        // the next focus gain takes the refresh path.
        if (command.equals("close")) {
          finishActivity();
        }
        once = true;
      }
    } else if (requestCode == CARD_PAGE && resultCode == RESULT_OK) {
      // タイムアウト時はカードをリロードさせる
      IntentExtra extra = new IntentExtra(data);
      if (extra.isValid()) {
        // Only an explicit true "timeout" extra triggers a reload.
        if (extra.getBoolean("timeout", false) == true) {
          refresh();
        }
      }
    }
  }

  @Override
  void doReload() {

    DebugLog.e("ActivityCardDeck ::: isHelped:" + utilProf.getHelpStatus());
    // The preference download is requested before the help status is read.
    manager.downloadPreferenceData(this, false);
    // With local help status "1" or "2", the deck is not refreshed here. The confirmation dialog
    // appears only when the manager reports "2". Any other local status reloads the deck.
    if (utilProf.getHelpStatus().equals("1") || utilProf.getHelpStatus().equals("2")) {
      DebugLog.e("ActivityCardDeck ::: manager.getHelpStatus() : " + manager.getHelpStatus());
      if (manager.getHelpStatus().equals("2")) {
        showHelpDialog(this);
      }
    } else {
      refresh();
    }
  }

  @SuppressWarnings("deprecation")
  public void showHelpDialog(final Context context) {

    CustomDialog dialog = new CustomDialog(this);

    dialog.setTitle("確認");
    dialog.setMessage("お手伝いしてもらったカード設定を受信しました。反映しますか？");
    dialog.setPositiveButton("はい", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

        // 受信したカード設定を反映して画面更新
        HttpPostTask task = new HttpPostTask(context, new HttpTaskBase.OnHttpTaskListener() {

          @Override
          public void onStarted() {

          }

          @Override
          public void onFinished(HttpTaskBase.HttpTaskResult result, String data) {

            try {
              if (data != null) {
                JSONObject cards = new JSONObject(data);
                JSONArray setting = cards.getJSONArray("setting");
                manager.savePreference(context, manager.generatePreferenceList(setting.toString()));
                manager.uploadPreferenceData(context, true, false);
              }
              refresh();
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        });
        task.setPostValue("akey", utilProf.getAkey());
        task.setPostValue("help_status", "change");
        task.execute(getString(R.string.url_help_status));
        // Set right after the request is sent, before any response has arrived.
        utilProf.setHelpStatus("2");
      }

    });
    dialog.setNeutralButton("後で", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });
    dialog.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

        // Declining uploads the current card settings instead.
        manager.uploadPreferenceData(context, true, true);
      }

    });

    dialog.show();
  }

  @Override
  public void onFinishLoad(CommonCardData commonCardData) {

    // Skips the insert when the list view does not exist yet or already shows an info card, so at
    // most one info card sits at the top.
    if (actualListView == null) return;
    if (actualListView.checkInfoCard()) return;
    if (!actualListView.checkAdapter()) {
      actualListView.initCardDeckListView();
    }
    actualListView.addLine(0, commonCardData);
  }
}
