/*
 * Shows one card of a weather card deck inside a single layout, switching child panels on and off
 * by card kind. init must run first: it binds the child views, hides them and sizes them from the
 * card width. setVisibility(CardType) then picks the panels for the card's kind, and setParams
 * fills them with data. setParams sizes the picture, sets the title, and lets showPanel show a
 * message and stop, or else routes to a per-kind updater. Each updater shows the loading indicator
 * while its data is missing and hides it once the panel is filled.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.anim.ModScaleAnim;
import com.renvanix.rakuraku.carddeck.CommonCardData;
import com.renvanix.rakuraku.common.CheckExpireDate;
import com.renvanix.rakuraku.common.GpsLocation;
import com.renvanix.rakuraku.layout.RelativeLayoutRoundedCornerTop;
import com.renvanix.rakuraku.loader.data.Fcst10mData;
import com.renvanix.rakuraku.loader.data.FcstDataMrf;
import com.renvanix.rakuraku.loader.data.MarineDataMrf;
import com.renvanix.rakuraku.loader.data.MountainDataMrf;
import com.renvanix.rakuraku.loader.data.ObsData2;
import com.renvanix.rakuraku.preference.CardNameResolver;
import com.renvanix.rakuraku.util.UtilImage;
import com.renvanix.rakuraku.util.UtilTime;
import com.renvanix.rakuraku.view.CardBaseView.CardType;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CardView extends RelativeLayout {
	private final static boolean SHOW = true;
	private final static boolean HIDE = false;
	/**
	 * Last kind passed to setVisibility(CardType). It starts as UNKNOWN and is what getCardType
	 * returns.
	 */
	private CardType mCardType = CardType.UNKNOWN;
	private ImageView title_icon;
	/**
	 * Copied from each setParams call just before adjustPic hands it to the picture view.
	 */
	private UtilImage.AlignType imageAlign;
	private FrameLayout frame_icon;
	private FrameLayout frame_content;
	// カード
	private CardPicView card_pic_view;
	private CardFcstWeeklyView card_fsct_weekly_view;
	private CardFcstView card_fcst_view;
	private CardGolfView card_golf_view;
	private CardFcst10mView card_fsct_10m_view;
	private CardObsView card_obs_view;
	private CardInfoView card_info_view;

	// タイトル
	private ModTextViewForListView card_title;
	private TextView card_sub_title;

	// テロップ
	private View frame_title;
	private ModTextViewForListView text_msg_panel;
	private View loading_progress;
	private TextView text_altitude;
	private UtilTime utilTime;
	/**
	 * Set by init. While it is zero, adjust and adjustPic return without resizing anything.
	 */
	private int cardWidth;
	/**
	 * Built in prepare. Its check result is used directly as a list index by the forecast, marine
	 * and mountain updaters.
	 */
	private CheckExpireDate checkExpireDate = null;
	/**
	 * Replaced from resources in prepare. setTitle uses it as the title color for auto-location
	 * cards.
	 */
	private int colorGreen = Color.GREEN;
	/**
	 * Placeholder title for the current location. setTitle puts it in for empty titles on some
	 * kinds and blanks it on others.
	 */
	private static final String CURRENT_LOC = "現在地";

	private RelativeLayoutRoundedCornerTop rounded_frame_title;
	private RelativeLayout shadow_bottom_carddeck;

	/**
	 * Title templates per card kind, each with at most one %s for the title. setTitle looks the
	 * kind up here, so every kind it receives needs an entry for String.format to get a pattern.
	 */
	private final HashMap<CardType, String> titleHash = new HashMap<CardBaseView.CardType, String>() {
		private static final long serialVersionUID = 1L;
		{
			put(CardType.FCST, "%sの天気予報");
			put(CardType.LIVECAM, "%s");
			put(CardType.QUAKE, "地震情報 %s");
			put(CardType.RADAR, "雨雲レーダー（%s）");
			put(CardType.SATELLITE, "衛星雲画像（%s）");
			put(CardType.WAVE_WIND, "波・風マップ（%s）");
			put(CardType.TSUNAMI, "津波情報");
			put(CardType.WXCHART, "天気図");
			put(CardType.TYPHOON, "台風情報");
			put(CardType.FCST_WEEKLY, "%sの週間予報");
			put(CardType.FCST_10M, "%sの10分天気");
			put(CardType.OBS, "%sの実況");
			put(CardType.GOLF, "%s");
			put(CardType.MARINE, "%s");
			put(CardType.MOUNTAIN, "%s");
			put(CardType.INFO, "%s");
		}
	};


	public CardView(Context context) {
		super(context);
		// prepare only builds helpers; the child view fields stay null until init binds them.
		prepare(context);
	}
	public CardView(Context context,AttributeSet attrs) {

		super(context,attrs);
		prepare(context);
	}

	private void prepare(Context context) {
		utilTime = new UtilTime(context);
		checkExpireDate = new CheckExpireDate(context);
		colorGreen = context.getResources().getColor(R.color.text_green);

	}

	public void animFadeIn(int position) {
		// 先頭のカードはアニメーションしない
		if ( position==0) return;

		// Scales the card up to full size each time a card other than the first is shown.
		ModScaleAnim anim = new ModScaleAnim(0.6f, 1.0f, 100, 300);
		startAnimation(anim);
	}

	/**
	 * Mountain cards pin the title to the top and drop vertical centering. Other kinds undo both
	 * rules (0 removes a rule, -1 is RelativeLayout.TRUE) and hide the altitude label, which only
	 * mountain titles use.
	 */
	private void changeTitlePos(CardType cardType) {
		RelativeLayout.LayoutParams lp1 = (LayoutParams) card_title.getLayoutParams();

		if (cardType.isMountain()) {
			lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp1.addRule(RelativeLayout.CENTER_VERTICAL, 0);
		} else {
			lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			lp1.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			text_altitude.setVisibility(View.GONE);
		}
	}

	/**
	 * Splits a "name:altitude" title. "Peak:1200" gives the title "Peak" and the label "1200m".
	 * "Peak" or "a:b:c" is shown whole with no altitude. A null or empty title hides both views.
	 */
	private void setMountainTitle(String title) {
		card_title.setTextColor(Color.BLACK);
		card_sub_title.setVisibility(View.GONE);
		if (title == null || title.equals("")) {
			card_title.setVisibility(View.GONE);
			text_altitude.setVisibility(View.GONE);
		} else {
			String[] part = title.split(":");
			if (part.length == 1) {
				card_title.setText(title);
				text_altitude.setVisibility(View.GONE);
			} else if (part.length == 2) {
				card_title.setText(part[0]);
				text_altitude.setText(part[1] + "m");
				text_altitude.setVisibility(View.VISIBLE);
			} else {
				card_title.setText(title);
				text_altitude.setVisibility(View.GONE);
			}
		}

	}

	//共通データの更新
	public void setParams(CommonCardData params) {
		// Sizes the picture and sets the title before showPanel, so the header is correct even
		// when a message replaces the content.
		CardType cardType = params.getCardType();

		imageAlign = params.getImageAlign();
		adjustPic(cardType);
		changeTitlePos(cardType);
		if (cardType.isMountain()) {
			setMountainTitle(params.getTitle());
		} else {
			setTitle(cardType, params.getTitle(), params.isAutoLoc());
		}
		// Resets the title background on every call, because the marine, golf and mountain
		// updaters swap in their own backgrounds on a reused view.
		frame_title.setBackgroundResource(R.drawable.rc_tl_tr_10dp_white_solid);
		// A true result means a message panel is now showing and no data is applied.
		if (showPanel(cardType, params.isAutoLoc(), params.isOutOfRange(), params.isOutOfRangeMarine(), params.isError(), params.isNoTyphoon())) return;
		// Picture kinds share one updater. The second switch has no work for them.
		switch (cardType) {
			case LIVECAM:
			case RADAR:
			case SATELLITE:
			case QUAKE:
			case TSUNAMI:
			case WXCHART:
			case TYPHOON:
			case WAVE_WIND:
				updatePic(cardType, params);
				break;
			default:
				break;
		}

		switch (cardType) {
			case FCST:
				updateFcst(params);
				break;
			case FCST_WEEKLY:
				updateFcstWeek(params);
				break;
			case FCST_10M:
				updateFcst10m(params);
				break;
			case OBS:
				updateObs(params);
				break;
			case GOLF:
				updateGolf(params);
				break;
			case MOUNTAIN:
				updateMountain(params);
				break;
			case MARINE:
				updateMarine(params);
				break;
			case INFO:
				updateInfo(params);
				break;
			case QUAKE:
			case LIVECAM:
			case RADAR:
			case SATELLITE:
			case TSUNAMI:
			case WXCHART:
			case TYPHOON:
			case WAVE_WIND:
				break;
			default:
				break;
		}
	}

	// テロップを表示する場合はtrueを返す (処理中断)
	private boolean showPanel(CardType cardType, boolean autoLoc, boolean outOfRange, boolean outOfRangeMarine, boolean isError, boolean isNoTyphoon) {

		// Clears the kind's panel first, so stale content from a reused view is gone even when a
		// message is shown instead.
		switch (cardType) {
			case FCST:
				card_fcst_view.reset();
				break;
			case FCST_WEEKLY:
				card_fsct_weekly_view.reset();
				break;
			case FCST_10M:
				card_fsct_10m_view.reset();
				break;
			case RADAR:
			case SATELLITE:
			case LIVECAM:
			case QUAKE:
			case TSUNAMI:
			case WXCHART:
			case TYPHOON:
			case WAVE_WIND:
				card_pic_view.setVisibility(View.VISIBLE);
				card_pic_view.reset();
				break;
			default:
				break;
		}

		// 範囲外のテロップ
		if (outOfRange && !cardType.isMarine()) {
			setMessage(R.string.out_of_range);
			return true;
		}
		// Marine cards get the out-of-range message only with auto-location on. The plain
		// outOfRange flag is ignored for them by the check above.
		if (autoLoc && outOfRangeMarine && cardType.isMarine()) {
			setMessage(R.string.out_of_range);
			return true;
		}

		// This flag is checked for any card kind, and it also hides the picture view.
		if (isNoTyphoon) {
			card_pic_view.setVisibility(View.GONE);
			setMessage(R.string.no_typhoon);
			return true;
		}
		// エラー
		if (isError) {
			setMessage(R.string.load_error);
			return true;
		}

		// With no message to show, the panel is hidden and false lets setParams go on to the
		// updaters.
		text_msg_panel.setVisibility(View.GONE);
		return false;
	}

	// 処理中断の場合はメッセージを表示
	private void setMessage(int resourceId) {
		// A message replaces loading, so the indicator is hidden here.
		text_msg_panel.setText(resourceId);
		text_msg_panel.setVisibility(View.VISIBLE);
		showLoading(false);
	}

	// true   = 表示状態を変化した
	// false = 表示状態を変化しなかった
	private boolean showLoading(boolean isShow) {
		// Returns true only when the visibility actually changed. Before init binds the view it
		// returns false. Callers here ignore the result.
		if (loading_progress == null) return false;
		int newState = (isShow ? View.VISIBLE : View.GONE);
		if (newState != loading_progress.getVisibility()) {
			loading_progress.setVisibility(newState);
			return true;
		} else {
			return false;
		}
	}

	private void updateFcst10m(CommonCardData params) {
		List<Fcst10mData> dataList = params.getFcst10mData();
		if (dataList == null || dataList.size() == 0) {
			showLoading(true);
			return;
		}
		// Reads entries 0 to 2 without a size check, so a non-empty list must hold at least three
		// entries.
		for (int i = 0; i < 3; i++) {
			Fcst10mData dataItem = dataList.get(i);
			card_fsct_10m_view.setTime(i, utilTime.convUnixtime2Time(dataItem.getSec()));
			card_fsct_10m_view.setTelop(i, dataItem.getCardTelopResId());
		}
		showLoading(false);
	}

	private void updateFcst(CommonCardData params) {
		List<FcstDataMrf> dataList = params.getFcstData();
		if (dataList == null || dataList.size() == 0) {
			showLoading(true);
			return;
		}
		FcstDataMrf tmp = dataList.get(0);
		if (tmp == null) {
			showLoading(true);
			return;
		}
		// The first entry's time decides which entry is shown: CheckExpireDate returns the index
		// to use.
		FcstDataMrf dataItem = dataList.get(checkExpireDate.check(tmp.getTime()));
		if (dataItem == null) {
			showLoading(true);
			return;
		}
		card_fcst_view.setTemp(dataItem.getMaxt(), dataItem.getMint());
		card_fcst_view.setTime(dataItem.getTime(), dataItem.isHoliday());
		// Without a bitmap the weather image is not set, but temperature and time still are.
		if (params.getBmp() != null) {
			card_fcst_view.setTelop(params.getBmp(), dataItem.getWxStr());
		}
		showLoading(false);
	}

	private void updateMarine(CommonCardData params) {
		frame_title.setBackgroundResource(R.drawable.titlebar_marine);
		List<MarineDataMrf> dataList = params.getMarineData();
		if (dataList == null || dataList.size() == 0) {
			showLoading(true);
			return;
		}
		MarineDataMrf tmp = dataList.get(0);
		if (tmp == null) {
			showLoading(true);
			return;
		}
		// Same index choice as the forecast card, based on the first marine entry's time.
		MarineDataMrf dataItem = dataList.get(checkExpireDate.check(tmp.getTime()));
		if (dataItem == null) {
			showLoading(true);
			return;
		}
		card_fcst_view.setWave(dataItem.getWaveHeightStr(), dataItem.getWaveheight());
		card_fcst_view.setTime(dataItem.getTime(), dataItem.isHoliday());
		card_fcst_view.setTelopForMarine(dataItem.getWxResId(), dataItem.getWxstr());
		showLoading(false);
	}

	private void updateGolf(CommonCardData params) {
		frame_title.setBackgroundResource(R.drawable.titlebar_golf);
		List<FcstDataMrf> dataList = params.getFcstData();
		if (dataList == null || dataList.size() == 0) {
			showLoading(true);
			return;
		}
		// Picks entry 0 before 18:00 Tokyo time and entry 1 from then on. At 17:59 entry 0 is
		// used, at 18:00 entry 1, so the list needs two entries in the evening.
		FcstDataMrf dataItem = dataList.get(getCurrentHour() < 18? 0: 1);
		if (dataItem == null) {
			showLoading(true);
			return;
		}

		card_golf_view.setWind( dataItem.getWnddir(), dataItem.getWndspd());

		card_golf_view.setTime(dataItem.getTime(), dataItem.isHoliday());
		card_golf_view.setTelop( dataItem.getWx(), dataItem.getWxStr());
		showLoading(false);
	}

	private void updateMountain(CommonCardData params) {
		List<MountainDataMrf> dataList = params.getMountainData();
		if (dataList == null || dataList.size() == 0) {
			showLoading(true);
			return;
		}
		MountainDataMrf tmp = dataList.get(0);
		if (tmp == null) {
			showLoading(true);
			return;
		}
		MountainDataMrf dataItem = dataList.get(checkExpireDate.check(tmp.getTime()));
		if (dataItem == null) {
			showLoading(true);
			return;
		}
		// The title background comes from the data item, unlike marine and golf, which use fixed
		// drawables.
		frame_title.setBackgroundResource(dataItem.getTitleBgResId());
		card_fcst_view.setTime(dataItem.getTime(), dataItem.isHoliday());
		// With no bitmap nothing is drawn and the loading indicator keeps whatever state it had.
		if (params.getBmp() != null) {
			card_fcst_view.setTelopForMountain(params.getBmp(), dataItem.getWxStr(), dataItem.getMountainDataRisk());
			showLoading(false);
		}
	}

	private void updateInfo(CommonCardData params) {
		card_info_view.setImage();
		// The info panel shows only when the display flag is set and the URL is non-empty. An
		// empty URL hides it even if the flag says to show it.
		if (params.getInfoDisplay()) {
			card_info_view.setVisibility(View.VISIBLE);
		} else {
			card_info_view.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(params.getInfoUrl())) {
			card_info_view.setVisibility(View.GONE);
		}
		card_info_view.setLabel(params.getInfoTitle());
	}

	/**
	 * Hour of day (0 to 23) in Asia/Tokyo, whatever the device's own time zone.
	 */
	private int getCurrentHour() {
		long now = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
		calendar.setTimeInMillis(now);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	private int getCurrentDate() {
		long now = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
		calendar.setTimeInMillis(now);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	private void updateFcstWeek(CommonCardData params) {
		List<FcstDataMrf> dataList = params.getFcstData();
		if (dataList == null || dataList.size() == 0) {
			showLoading(true);
			return;
		}
		// Entry 0 is skipped and entries 1 to 3 fill the three slots, so a non-empty list must
		// hold at least four entries.
		for (int i = 0; i < 3; i++) {
			FcstDataMrf dataItem = dataList.get(i + 1);
			card_fsct_weekly_view.setDate(i, dataItem.getHoliday(), dataItem.getTime());
			card_fsct_weekly_view.setTelop(i, dataItem.getTelopResId());
		}
		showLoading(false);
	}

	private void updateObs(CommonCardData params) {
		ObsData2 dataItem = params.getObsData();
		// Missing observation data hides the panel as well as showing the loading indicator.
		if (dataItem == null) {
			card_obs_view.hide();
			showLoading(true);
			return;
		}
		card_obs_view.setParams(dataItem.getTemp(), dataItem.getHumid(), dataItem.getWndspd(), dataItem.getWnddir(), dataItem.getAirpress(), dataItem.getTemptrend());
		card_obs_view.show();
		showLoading(false);
	}

	private void updatePic(CardBaseView.CardType cardType, CommonCardData params) {
		card_pic_view.setBackground(params.getBgResId(), params.getLineResId());
		// setImage reports whether a bitmap was applied. Only then are the date, the marker and
		// the hidden indicator set.
		if (card_pic_view.setImage(params.getBmp())) {
			card_pic_view.setDateAndTime(params.getCardType(), params.getUnixtime());
			if (params.isAutoLoc()) {moveMarker(cardType);}
			showLoading(false);
		} else {
			showLoading(true);
		}

		// Repeats showPanel's rule so the picture stays hidden for a typhoon card with no typhoon.
		if(cardType.isTyphoon() && params.isNoTyphoon()) {
			card_pic_view.setVisibility(View.GONE);
		}else{
			card_pic_view.setVisibility(View.VISIBLE);
		}
	}
	private void moveMarker(CardBaseView.CardType cardType) {
		String areaCode = null;
		// Only radar, satellite and wave/wind pictures carry a location marker. Other kinds return
		// at once.
		if (cardType != CardType.RADAR && cardType != CardType.SATELLITE && cardType != CardType.WAVE_WIND) return;
		GpsLocation gpsLocation = GpsLocation.getInstance();
		// With no location instance the marker is left where it was.
		if (gpsLocation == null) return;
		switch (cardType) {
			case RADAR:			areaCode = gpsLocation.getRadarArea(); break;
			case SATELLITE:	areaCode = gpsLocation.getSatelliteArea(); break;
			case WAVE_WIND:	areaCode = gpsLocation.getWaveWindArea(); break;
			default:
				break;
		}

		// Passes the picture view's current size, so the marker is placed against whatever size it
		// has at this moment.
		int w = card_pic_view.getWidth();
		int h = card_pic_view.getHeight();
		card_pic_view.moveMarker(cardType, areaCode, gpsLocation.getLat(), gpsLocation.getLon(), w, h);
	}

	// データから異なる型のタイトルに変更
	private void setTitle(CardType cardType, String title, boolean autoLoc) {
		// Does nothing before init has bound the title view.
		if (card_title == null || cardType == null) { return; }

		if (title == null) { title = ""; }

		// CardType の序数で分岐
		switch (cardType.ordinal()) {
			// Branches on the enum's declaration position, not on named constants, so reordering
			// CardType's constants changes which branch each kind takes.
			case 1:
			case 12:
			case 9:
			case 10:
			case 11:
			case 4:
			case 5:
			case 13:
			case 15:
				// Empty titles become the current-location placeholder. Full-width spaces (U+3000)
				// become ordinary spaces.
				if (title == null || title.equals("")) { title = CURRENT_LOC; }
				title = (title != null) ? title.replace("\u3000", " ") : null;
				break;
			case 14:
				// For this position the placeholder is swapped for a name resolved by
				// CardNameResolver with the location flag set.
				if (title != null && title.equals(CURRENT_LOC)) {
					title = CardNameResolver.getActualCardNameWithLocation(cardType, title, true);
				}
				break;
			default:
				// All other kinds blank the placeholder, so their template is formatted with an
				// empty title.
				if (title != null && title.equals(CURRENT_LOC)) {
					title = "";
				}
				break;
		}
		card_sub_title.setVisibility(View.GONE);

		// The template is formatted first. Typhoon cards then overwrite it when a title is
		// present.
		String actTitle = String.format(titleHash.get(cardType), title);
		// A title of "12:13:14" gives "台風12号" with the sub-title "(ほか13号,14号)". A title of "12"
		// gives "台風12号" and keeps the sub-title hidden.
		if (cardType.isTyphoon() && !title.equals("")) {
			String[] part = title.split(":");
			if (part.length >= 1) { actTitle = String.format("台風%s号", part[0]); }
			if (part.length >= 2) {
				String subTitle = "";
				for (int i = 1; i < part.length; i++) {
					subTitle += (subTitle.equals("") ? "(ほか" : ",") + String.format("%s号", part[i]);
				}
				subTitle += ")";
				card_sub_title.setText(subTitle);
				card_sub_title.setVisibility(View.VISIBLE);
			}
		}
		card_title.setText(actTitle);
		// Green marks titles that follow the device location. All others are black.
		card_title.setTextColor(autoLoc?colorGreen: Color.BLACK);
	}

	/**
	 * Binds a child and hides it in one step. The id must exist in this card's layout.
	 */
	private View _findAndGONE(int resId) {
		View v = findViewById(resId);
		v.setVisibility(View.GONE);
		return v;
	}


	public CardType getCardType() {
		return mCardType;
	}


	private void setTitleIcon(CardType cardType) {
		if (cardType.isLivecam()) {
			title_icon.setImageResource(R.drawable.livecam_icon);
			title_icon.setVisibility(VISIBLE);
		} else if(cardType.isGolf()) {
			title_icon.setImageResource(R.drawable.golf_icon);
			title_icon.setVisibility(VISIBLE);
		} else if(cardType.isMarine()) {
			title_icon.setImageResource(R.drawable.marine_icon);
			title_icon.setVisibility(VISIBLE);
		} else if(cardType.isMountain()) {
			title_icon.setImageResource(R.drawable.mountain_icon);
			title_icon.setVisibility(VISIBLE);
		}

		// The frame shows only for livecam, golf, marine and mountain. For other kinds the icon
		// keeps its earlier image, but its hidden frame keeps it off screen.
		frame_icon.setVisibility((cardType.isLivecam() || cardType.isGolf() || cardType.isMarine() || cardType.isMountain())?VISIBLE:GONE);
	}

	/**
	 * Overloads View.setVisibility(int) and records the kind for getCardType. A null kind leaves
	 * everything as it was.
	 */
	public void setVisibility(CardType cardType) {
		if (cardType == null) return;
		mCardType = cardType;
		card_fcst_view.setVisibility((cardType.isFcst() || cardType.isMarine() || cardType.isMountain())?VISIBLE:GONE);
		card_fsct_weekly_view.setVisibility(cardType.isFcstWeek() ? VISIBLE : GONE);
		card_fsct_10m_view.setVisibility(cardType.isFcst10m() ? VISIBLE : GONE);
		card_obs_view.setVisibility(cardType.isObs() ? VISIBLE : GONE);
		card_golf_view.setVisibility(cardType.isGolf() ? VISIBLE : GONE);
		card_info_view.setVisibility(cardType.isInfo() ? VISIBLE : GONE);
		frame_content.setVisibility(cardType.isInfo() ? GONE : VISIBLE);
		shadow_bottom_carddeck.setVisibility(cardType.isInfo() ? GONE : VISIBLE);
		rounded_frame_title.setVisibility(cardType.isInfo() ? GONE : VISIBLE);

		// Shared overlays start hidden. The switch below turns the picture back on for picture
		// kinds.
		card_pic_view.setVisibility(GONE);
		loading_progress.setVisibility(GONE);
		text_msg_panel.setVisibility(GONE);

		setTitleIcon(cardType);

		// Kinds not listed, such as OBS and GOLF, keep only the panel visibility set above.
		switch (cardType) {
			case FCST:
			case MARINE:
			case MOUNTAIN:
				card_fcst_view.reset();
				break;
			case FCST_WEEKLY:
				card_fsct_weekly_view.reset();
				break;
			case FCST_10M:
				card_fsct_10m_view.reset();
				break;
			case RADAR:
			case SATELLITE:
			case LIVECAM:
			case QUAKE:
			case TSUNAMI:
			case WXCHART:
			case TYPHOON:
			case WAVE_WIND:
				card_pic_view.setVisibility(VISIBLE);
				card_pic_view.reset();
				break;
			case INFO:
				card_info_view.setVisibility(VISIBLE);
				break;
		}
	}

	// カードサイズに応じて、テロップの高さと位置を再設定
	public void init(int width,int viewCardObsBgHeight) {
		// Must be called before setVisibility or setParams, which use the views bound here without
		// null checks.
		cardWidth = width;
		frame_title = findViewById(R.id.frame_title);
		card_title = (ModTextViewForListView) findViewById(R.id.card_title);
		card_sub_title = (TextView) findViewById(R.id.card_sub_title);
		text_altitude = (TextView) findViewById(R.id.text_altitude);


		card_pic_view = (CardPicView) _findAndGONE(R.id.card_pic_view);
		card_fsct_weekly_view = (CardFcstWeeklyView) _findAndGONE(R.id.card_fsct_weekly_view);
		card_fcst_view = (CardFcstView) _findAndGONE(R.id.card_fcst_view);
		card_golf_view = (CardGolfView) _findAndGONE(R.id.card_golf_view);
		card_info_view = (CardInfoView) _findAndGONE(R.id.card_info_view);
		card_fsct_10m_view = (CardFcst10mView) _findAndGONE(R.id.card_fsct_10m_view);
		card_obs_view = (CardObsView) _findAndGONE(R.id.card_obs_view);

		loading_progress = findViewById(R.id.loading_progress);
		title_icon = ((ImageView)_findAndGONE(R.id.title_icon));
		frame_icon = ((FrameLayout)_findAndGONE(R.id.frame_icon));
		text_msg_panel = ((ModTextViewForListView)_findAndGONE(R.id.text_msg_panel));

		frame_content = (FrameLayout)_findAndGONE(R.id.frame_content);
		shadow_bottom_carddeck = (RelativeLayout)_findAndGONE(R.id.shadow_bottom_carddeck);
		rounded_frame_title = (RelativeLayoutRoundedCornerTop)_findAndGONE(R.id.rounded_frame_title);


		// Each child sizes itself from the card width, except the observation panel, which takes
		// its background height.
		card_fcst_view.initCardFcstView(width);
		card_fsct_10m_view.initCardFcst10mView(width);
		card_fsct_weekly_view.initCardFcstWeeklyView(width);
		card_obs_view.initCardObsView(viewCardObsBgHeight);
		card_golf_view.initCardFcstView(width);
		card_pic_view.initCardPicView();
		card_info_view.initCardInfoView();

		// Applies the width-based heights now that cardWidth is set.
		adjust();
	}



	public void adjustPic(CardType cardType) {
		if (card_pic_view == null) return;
		// Returns until init has set a width.
		if (cardWidth == 0) return;

		//
		// 地震・天気図など横長のものは、横の幅を設定して縦は計算
		// ライブカメラは縦横同じ
		//
		switch (cardType) {
			case QUAKE:
			case TSUNAMI:
			case WXCHART:
			case TYPHOON:
			case RADAR:
			case SATELLITE:
			case WAVE_WIND:
				// Wide pictures keep the full width and divide it by 1.097561 for the height. A
				// width of 1000 gives a height of 911 after the cast truncates.
				card_pic_view.setLayoutParams(new FrameLayout.LayoutParams(cardWidth, (int)((float)cardWidth / 1.097561f)));
				card_pic_view.setImageAlign(imageAlign);
				break;
			case LIVECAM:
				// Livecam pictures are square, so a width of 1000 gives 1000 by 1000.
				card_pic_view.setLayoutParams(new FrameLayout.LayoutParams(cardWidth, cardWidth));
				card_pic_view.setImageAlign(imageAlign);
				break;
		}
	}

	public void adjust() {
		// The forecast and golf panels use the same height ratio as the wide pictures.
		if (cardWidth == 0) return;

		if (card_fcst_view != null) {
			card_fcst_view.setLayoutParams(new FrameLayout.LayoutParams(cardWidth, (int)((float)cardWidth / 1.097561f)));
		}
		if (card_golf_view != null) {
			card_golf_view.setLayoutParams(new FrameLayout.LayoutParams(cardWidth, (int)((float)cardWidth / 1.097561f)));
		}
	}

	/**
	 * Both timer calls pass straight to the observation panel and do nothing before init has bound
	 * it.
	 */
	public void stopObsTimer() {
		if(card_obs_view == null) return;
		card_obs_view.stopTimer();
	}
	public void startObsTimer() {
		if(card_obs_view == null) return;
		card_obs_view.startTimer();
	}


}
