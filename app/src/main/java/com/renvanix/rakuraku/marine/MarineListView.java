/*
 * Shows a marine forecast as a flickable list. Its header holds three tab buttons (today/tomorrow,
 * week, tide), a tide table and a place title, and its footer holds a comment text and a close
 * button. Callers build it with initAdapters, addHeader and addFooter, then feed rows through the
 * add methods. marineListMode holds the current mode: tab taps and changeDispMode change it by
 * swapping among four adapters, showing the header tide table only in TODAY_WAVE and rewriting the
 * footer comment. The header and footer views get fixed ids so later lookups can find them.
 */
package com.renvanix.rakuraku.marine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.fcstweeklist.FcstWeekListLine;
import com.renvanix.rakuraku.flick.FlickableListView;
import com.renvanix.rakuraku.loader.data.MarineDataMrf;
import com.renvanix.rakuraku.loader.data.MarineDataSrf;
import com.renvanix.rakuraku.view.ButtonBack;
import com.renvanix.rakuraku.view.FukidashiView;

import java.util.ArrayList;
import java.util.List;

public class MarineListView extends FlickableListView implements View.OnClickListener {

	/** 表示モード */
	public enum MarineListMode {
		/** 未決定 */
		UNKNOWN(0),
		/** 今日・明日(波情報) */
		TODAY_WAVE(1),
		/** 今日・明日(風情報) */
		TODAY(2),
		/** 一週間順 */
		WEEK(3),
		/** 潮汐順 */
		TIDE(4),
		;
		
		/**
		 * Number given to each constant; setValue changes it on the shared enum constant, so the
		 * change is seen wherever that constant is used.
		 */
		private int value = 0;
		
		private MarineListMode(int value) {
			setValue(value);
		}
	
		public int getValue() {
			return value;
		}
		
		public void setValue(int value) {
			this.value = value;
		}
		
		public boolean isUnknown() {
			return (UNKNOWN == this);
		}
		
		public boolean isTodayWave() {
			return (TODAY_WAVE == this);
		}

		public boolean isToday() {
			return (TODAY == this);
		}

		public boolean isWeek() {
			return (WEEK == this);
		}

		public boolean isTide() {
			return (TIDE == this);
		}
	}

	// Fields
	private Context context = null;
	/**
	 * Fixed ids given to the inflated header, footer, header tide table and footer comment text so
	 * getTideView and getCommentView can find them; the last two are searched for only inside
	 * their header or footer.
	 */
	private final static int ID_HEADER = 1000;
	private final static int ID_FOOTER = 2000;
	private final static int ID_TIDE = 3000;
	private final static int ID_COMMENT = 4000;
	private MarineTideView tide_view = null;			// 潮見表
	protected View footerView = null;
	/**
	 * Starts in TODAY_WAVE, matching the default adapter set by initAdapters and the today button
	 * selected by initHeaderButtons.
	 */
	private MarineListMode marineListMode = MarineListMode.TODAY_WAVE;
	private FukidashiView button_today = null;			// 今日・明日
	private FukidashiView button_week = null;			// 一週間
	private FukidashiView button_tide = null;			// 潮汐順
	private MarineTodayListAdapter marineTodayListAdapter = null;
	private MarineTodayWaveListAdapter marineTodayWaveListAdapter = null;
	private MarineWeekListAdapter marineWeekListAdapter = null;
	private MarineTideListAdapter marineTideListAdapter = null;

	/**
	 * コンストラクタ
	 * @param context Context
	 * @param attrs AttributeSet
	 */
	public MarineListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (context);	
	}

	/**
	 * Steps the display within the current tab. TODAY_WAVE goes to the wind list (TODAY). In TODAY
	 * the wind adapter toggles its own mode, and once it reports WAVE the view returns to
	 * TODAY_WAVE. In WEEK only the week adapter's mode toggles. TIDE and UNKNOWN return without
	 * touching the comment or redrawing.
	 */
	public void changeDispMode() {
		// 表示モード切替
		switch (marineListMode) {
		case TODAY_WAVE:
			// 次のモードへ
			switchAdapter(MarineListMode.TODAY);
			marineListMode = MarineListMode.TODAY;
			break;
		case TODAY:
			if(this.marineTodayListAdapter != null) {
				// 風⇔波
				MarineTodayLine.MarineDispMode mode = marineTodayListAdapter.changeDispMode();
				if(mode == MarineTodayLine.MarineDispMode.WAVE ) {
					switchAdapter(MarineListMode.TODAY_WAVE);
					marineListMode = MarineListMode.TODAY_WAVE;
				}
			}
			break;
		case WEEK:
			if(this.marineWeekListAdapter != null) {
				// 表
				marineWeekListAdapter.changeDispMode();
			}
			break;
		default:
			return;
		}
		
		// コメント変更
		changeComment();
		
		// Redraws the visible rows so they pick up a display-mode change made inside an adapter.
		invalidateViews();
	}

	/**
	 * 各アダプターにアニメ中断を伝える
	 * @param isCancel true:中断あり
	 */
	public void setAnimCancel(boolean isCancel) {
		// Only the adapter of the current mode gets the flag; in TIDE or UNKNOWN mode, or before
		// initAdapters, no adapter is told.
		if (marineTodayWaveListAdapter != null && marineListMode.isTodayWave()) {
			marineTodayWaveListAdapter.setAnimCancel(isCancel);
		} else if (marineTodayListAdapter != null && marineListMode.isToday()) {
			marineTodayListAdapter.setAnimCancel(isCancel);
		} else if (marineWeekListAdapter != null && marineListMode.isWeek()) {
			marineWeekListAdapter.setAnimCancel(isCancel);
		}
	}
	
	/**
	 * リストビュー用アダプター初期化
	 */
	public void initAdapters() {
		setScrollingCacheEnabled(false);
		
		// 気象情報（今日・明日・波）アダプターの生成・セット
		List<MarineDataSrf> todayWaveList = new ArrayList<MarineDataSrf>();
		// Each adapter starts with its own empty list; rows arrive later through the add methods.
		marineTodayWaveListAdapter = new MarineTodayWaveListAdapter(context, R.layout.marine_today_line, todayWaveList);

		// 気象情報（今日・明日・風）アダプターの生成・セット
		List<MarineDataSrf> todayList = new ArrayList<MarineDataSrf>();
		marineTodayListAdapter = new MarineTodayListAdapter(context, R.layout.marine_today_line, todayList);
		
		// 気象情報（一週間）アダプターの生成・セット
		List<MarineDataMrf> weekList = new ArrayList<MarineDataMrf>();
		marineWeekListAdapter = new MarineWeekListAdapter(context, R.layout.fcstlist_weekly_line, weekList);
		
		// 潮汐情報アダプターの生成・セット
		List<MarineDataMrf> tideList = new ArrayList<MarineDataMrf>();
		marineTideListAdapter = new MarineTideListAdapter(context, R.layout.marine_tide_view, tideList);
		
		// 今日・明日（波）をデフォルトとする
		setAdapter(marineTodayWaveListAdapter);
		
		// 表示後にタイドビューのサイズを取得し潮見アダプターに渡す
		post(new Runnable() {
			@Override
			public void run() {
				// Runs after this view's next layout pass, so the header tide table has a measured
				// height. getTideView needs addHeader to have added the header by then. The tide
				// adapter applies this height to row views it inflates afterwards.
				MarineTideView tideView = getTideView();
				marineTideListAdapter.setTideViewHeight(tideView.getHeight());
			}
		});
	}
	
	/**
	 * ヘッダーだけ先に追加
	 * @param title 地名
	 * @param text_color タイトル色
	 */
	public void addHeader(final String title, final int text_color) {
		// Without a context no inflater can be obtained, so no header is added.
		if(context == null) {
			return;
		}
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.header_marine, null);
		// The fixed id lets getTideView find this header later.
		headerView.setId(ID_HEADER);
		
		// ボタン初期化
		initHeaderButtons(headerView);
		
		// 潮見表初期化
		initTideView(headerView);

		// タイトル表示
		setTitle((TextView)headerView.findViewById(R.id.text_title), title, text_color);

		// ヘッダーをビューに付加
		addHeaderView(headerView);
	}
	
	/**
	 * 潮見表に潮汐設定
	 * @param dataMrf 海上天気データ
	 */
	public void setTideParams(MarineDataMrf dataMrf) {
		// Fills the header tide table from one MRF record, using the two-argument setChoseki so
		// the phase is prefixed with the date; addHeader must have run first.
		MarineTideView tideView = getTideView();
		tideView.setChoseki(dataMrf.getTime(), dataMrf.getChoseki());
		tideView.setTide(dataMrf.getLowtide1(), dataMrf.getLowtide2(), dataMrf.getHightide1(), dataMrf.getHightide2());
		tideView.setSunriseSunset(dataMrf.getSunrise(), dataMrf.getSunset());
	}
	
	/**
	 * 潮汐表取り出し
	 * @return 潮見表オブジェクト
	 */
	private MarineTideView getTideView() {
		// Searches for the header first, then for the tide table inside it by ID_TIDE, which
		// initTideView assigned.
		return (MarineTideView)findViewById(ID_HEADER).findViewById(ID_TIDE);
	}

	/**
	 * コメント取り出し
	 * @return テキストビューオブジェクト
	 */
	private TextView getCommentView() {
		return (TextView)findViewById(ID_FOOTER).findViewById(ID_COMMENT);
	}

	/**
	 * コメント変更
	 */
	private void changeComment() {
		TextView footerText = getCommentView();
		// -1 means no message: TIDE and UNKNOWN keep it, so the comment is cleared and hidden.
		int resId = -1;
		
		if(marineListMode.isToday() || marineListMode.isTodayWave()) {
			resId = R.string.marine_footer_msg;
		} else if(marineListMode.isWeek()) {
			// The week footer text depends on the week adapter's display mode: WX gets the plain
			// weekly message and any other mode gets the detail message. Only this branch starts
			// the ModAlphaAnim from 0.0f to 1.0f.
			if(marineWeekListAdapter.getDispMode() == FcstWeekListLine.WEEKLIST_DISPMODE.WX) {
				resId = R.string.fcstweek_footer_msg;
			} else {
				resId = R.string.fcstweek_detail_footer_msg;
			}
			footerText.startAnimation(new ModAlphaAnim(0.0f, 1.0f, 300, 300));
		}
		
		if(resId == -1) {
			footerText.setText("");
			footerText.setVisibility(View.GONE);
		} else {
			footerText.setText(resId);
			footerText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 潮見表初期化
	 * @param headerView　ヘッダービュー
	 */
	private void initTideView(View headerView) {
		// The header copy of the tide table comes from the header layout; init must precede
		// setHeaderMode, because setHeaderMode uses the widgets that init looks up.
		tide_view = (MarineTideView)headerView.findViewById(R.id.tide_view);
		tide_view.init();
		tide_view.setHeaderMode(true);
		tide_view.setPadding(0, 0, 0, 0);
		// Replaces the layout id with ID_TIDE; after this the table is found only by that id.
		tide_view.setId(ID_TIDE);
	}
	
	/**
	 * ヘッダーボタンの初期化
	 * @param headerView　ヘッダービュー
	 */
	private void initHeaderButtons(View headerView) {
		button_today = (FukidashiView)headerView.findViewById(R.id.button_today);
		button_week = (FukidashiView)headerView.findViewById(R.id.button_week);
		button_tide = (FukidashiView)headerView.findViewById(R.id.button_tide);
		// All three buttons share the same on, off and tap images and the same colours.
		button_today.setParams(
				R.drawable.wave_wind_button_on, R.drawable.wave_wind_button_off, R.drawable.wave_wind_button_tap,
				R.color.wave_wind_button_color_on,
				R.color.wave_wind_button_text_color_on, R.color.wave_wind_button_text_color_off);
		button_week.setParams(
				R.drawable.wave_wind_button_on, R.drawable.wave_wind_button_off,R.drawable.wave_wind_button_tap,
				R.color.wave_wind_button_color_on,
				R.color.wave_wind_button_text_color_on, R.color.wave_wind_button_text_color_off);
		button_tide.setParams(
				R.drawable.wave_wind_button_on, R.drawable.wave_wind_button_off,R.drawable.wave_wind_button_tap,
				R.color.wave_wind_button_color_on,
				R.color.wave_wind_button_text_color_on, R.color.wave_wind_button_text_color_off);
		button_today.setText(R.string.marine_today);
		button_week.setText(R.string.marine_week);
		button_tide.setText(R.string.marine_tide);
		button_today.setOnClickListener(this);
		button_week.setOnClickListener(this);
		button_tide.setOnClickListener(this);
		// Marks the today button as selected to match the starting TODAY_WAVE mode.
		switchButtons(button_today);
	}
	
	/**
	 * 潮見表表示・非表示切替
	 * @param marineListMode Mode
	 */
	private void switchTideView(MarineListMode marineListMode) {
		// The header tide table shows only in TODAY_WAVE; every other mode hides it without
		// keeping its space.
		if(marineListMode.isTodayWave()) {
			tide_view.setVisibility(View.VISIBLE);
		} else {
			tide_view.setVisibility(View.GONE);
		}
	}

	/**
	 * ヘッダーボタン切替
	 * @param view フキダシビュー
	 * @return 表示モード
	 */
	private MarineListMode switchButtons(View view) {
		// Only the tapped button is switched on; any other view switches all three off and maps to
		// UNKNOWN.
		button_today.switchStatus(view == button_today);
		button_week.switchStatus(view == button_week);
		button_tide.switchStatus(view == button_tide);
		
		if(view == button_today) {
			// The today button always opens the wave list, not the wind list.
			return (MarineListMode.TODAY_WAVE);
		}
		
		if(view == button_week) {
			return (MarineListMode.WEEK);
		}
		
		if(view == button_tide) {
			return (MarineListMode.TIDE);
		}
		
		return (MarineListMode.UNKNOWN);
	}

	/**
	 * タイトル設定
	 * @param title 地域名
	 * @param text_color タイトル色
	 */
	public void setTitle(String title, int text_color) {
		// Looks up the title anywhere in this list view, so it takes effect only once the header
		// is added; otherwise the private overload returns quietly.
		setTitle((TextView)findViewById(R.id.text_title), title, text_color);
	}
	
	/**
	 * タイトル設定
	 * @param textView Title表示用テキストビュー
	 * @param title 地域名
	 * @param text_color タイトル色
	 */
	private void setTitle(TextView textView, String title, int text_color) {
		if(textView == null) {
			return;
		}

		// 色設定
		textView.setTextColor(text_color);

		// A null or empty title is shown as the fixed "現在地" label.
		if(title == null || title.equals("")) {
			title = "現在地";
		}

		// タイトル表示
		textView.setText(title);
	}
	
	/**
	 * Footer追加
	 * @param closeBtnListener 閉じるボタンのクリックリスナ
	 */
	public void addFooter(OnClickListener closeBtnListener) {
		if(context == null) {
			return;
		}

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is kept in footerView and given ID_FOOTER so getCommentView can reach its
		// comment text.
		footerView = inflater.inflate(R.layout.footer_pinpoint, null);
		footerView.setId(ID_FOOTER);

		TextView footerText = (TextView)footerView.findViewById(R.id.textview_comment);
		// Renames the comment text to ID_COMMENT, the id getCommentView searches for.
		footerText.setId(ID_COMMENT);
		
		// The footer layout's progress indicator is hidden here.
		footerView.findViewById(R.id.loading_progress2).setVisibility(View.GONE);

		// 閉じるボタン
		ButtonBack buttonBack = (ButtonBack)footerView.findViewById(R.id.button_back);
		buttonBack.setOnClickListener(closeBtnListener);
		
		addFooterView(footerView);
		
		// The footer is already attached, so changeComment can find it and set the text for the
		// current mode.
		changeComment();
	}
	
	/**
	 * 行追加（1週間アダプター、潮汐アダプター）
	 * @param dataMrf 海上予報データ
	 */
	public void addLineWeekAndTide(MarineDataMrf dataMrf) {
		// Each MRF record goes to both the week and tide adapters so their rows line up. Null is
		// skipped. initAdapters must have run first, since the adapters are not checked.
		if (dataMrf == null) { return; }
		marineWeekListAdapter.add(dataMrf);
		marineTideListAdapter.add(dataMrf);
	}
	
	/**
	 * 今日・明日アダプターへ行を追加
	 * @param dataSrf 海上実況データ
	 */
	public void addTodayLine(MarineDataSrf dataSrf) {
		// Quietly ignores a null row and any row added before initAdapters.
		if (marineTodayListAdapter == null || dataSrf == null) { return; }
		marineTodayListAdapter.add(dataSrf);
	}
	
	/** 
	 * 今日・明日（波）アダプターへ行を追加
	 * @param dataSrf 海上実況データ
	 */
	public void addTodayWaveLine(MarineDataSrf dataSrf) {
		if (marineTodayWaveListAdapter == null || dataSrf == null) { return; }
		marineTodayWaveListAdapter.add(dataSrf);
	}
	
	/**
	 * 波アダプタの最終ラインに線を描画するためフラグをつける
	 */
	public void setWaveLast() {
		// Flags only the last row: with 3 rows, items 0 and 1 get false and item 2 gets true. An
		// empty adapter sets nothing. Rows added after this call are not flagged, so it belongs
		// after the last wave row.
		int count = marineTodayWaveListAdapter.getCount();
		for (int i = 0 ; i < count ; i++) {
			boolean waveLast = (i == count - 1) ? true : false; 
			marineTodayWaveListAdapter.getItem(i).setWaveLast(waveLast);
		}
	}
	
	/**
	 * モードに応じてアダプター切替
	 * @param modeIn 表示モード
	 */
	private void switchAdapter(MarineListMode modeIn) {
		// Every mode except TIDE resets its adapter before attaching it; UNKNOWN returns without
		// clearing the animation flag, updating the comment or redrawing.
		switch(modeIn) {
		case TODAY_WAVE:
			marineTodayWaveListAdapter.reset();
			setAdapter(marineTodayWaveListAdapter);
			break;
		case TODAY:
			marineTodayListAdapter.reset();
			setAdapter(marineTodayListAdapter);
			break;
		case WEEK:
			marineWeekListAdapter.reset();
			setAdapter(marineWeekListAdapter);
			break;
		case TIDE:
			setAdapter(marineTideListAdapter);
			break;
		default:
			return;
		}
		// A freshly attached adapter starts with animation not cancelled, and the footer text
		// follows the mode held in marineListMode.
		setAnimCancel(false);
		changeComment();
		invalidateViews();	
	}

	/**
	 * ボタンのクリック、タップイベントハンドラ
	 */
	public void onClick(View v) {
		// Only the three header buttons change mode. Order matters, since switchTideView and
		// switchAdapter read the mode that switchButtons returns.
		if (v == button_today || v == button_week || v == button_tide) {
			marineListMode = switchButtons(v);
			switchTideView(marineListMode);
			switchAdapter(marineListMode);			
		}
	}
}
