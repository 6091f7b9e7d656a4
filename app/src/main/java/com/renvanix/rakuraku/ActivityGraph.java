/*
 * Shows the latest weather observation for one location and 24-hour graphs of temperature,
 * humidity, wind speed and pressure, with a draggable bar that picks one hour to show in the
 * readouts. Once the window has focus, it measures the graph views, reads the location key and
 * title from the intent, and registers a listener with the shared ObsDataLoader2. When a load
 * succeeds, the listener fills the readouts and title and calls drawGraph. drawGraph seeds the
 * min/max fields, calcMaxMin widens them, and every point is then scaled between those bounds into
 * one of 24 slots. ifError decides throughout which values are shown and which become "--" or a
 * cross.
 */
package com.renvanix.rakuraku;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.common.GpsLocation;
import com.renvanix.rakuraku.common.IntentExtra;
import com.renvanix.rakuraku.flick.FlickableScrollView;
import com.renvanix.rakuraku.flick.OnFlickListener;
import com.renvanix.rakuraku.loader.MultipleLocationDataLoaderBase;
import com.renvanix.rakuraku.loader.ObsDataLoader2;
import com.renvanix.rakuraku.loader.data.GraphData;
import com.renvanix.rakuraku.loader.data.ObsData2;
import com.renvanix.rakuraku.view.ButtonBack;
import com.renvanix.rakuraku.view.ModTextView;
import com.renvanix.rakuraku.view.TategakiView;

public class ActivityGraph extends ActivityBase {
	private ButtonBack button_back;
	private ImageView temp_graph, humid_graph, wind_graph, pressure_graph, graph_slide_bar;
	private TextView time, temp, wnddir, wndspd, humid, pressure;
	private FlickableScrollView graph_scroll;
	private FrameLayout graph_area;
	private TategakiView graph_title;
	private ModTextView text_title;

	/**
	 * Sizes in pixels shared by drawGraph, drawCross and the slide-bar handler; width and slit are
	 * the slot width and gap, which stay 0 until drawGraph runs.
	 */
	private float cwidth = 0;
	private int cheight = 0;
	private int bar_height = 0;
	private int slide_bar_left = 0;
	private int slide_bar_right = 0;
	private int title_w = 0;
	private int slit = 0;
	private float width = 0;
	private int height = 0;
	/**
	 * Drag state recorded on ACTION_DOWN; later move and up events measure their offset from it.
	 */
	private float downX = 0;
	private int downLeftMargin = 0;
	private int downTopMargin = 0;

	private static final int GRAPH_MODE_TEMP = 1;
	private static final int GRAPH_MODE_HUMID = 2;
	private static final int GRAPH_MODE_WIND = 3;
	private final int GRAPH_MODE_PRESSURE = 4;

	private String[] winddir_16 = null;

	private ObsData2 obsData2;

	
	/**
	 * Plot bounds seeded in drawGraph and widened by calcMaxMin; each point's height is scaled
	 * between them.
	 */
	double maxtemp = 0;
	double mintemp = 0;
	int maxhumid = 0;
	int minhumid = 0;
	double maxwind = 0;
	double minwind = 0;
	int maxpress = 0;
	int minpress = 0;
	private String keyLatLon = null;
	private String pointName = "";
	private boolean isAutoLoc = false;

	private ObsDataLoader2 obsDataLoader2 = ObsDataLoader2.getInstance();
	
	// 月ごとの温度の色分けの区切り
	private int[] tempSlash_78 = {10,15,20,25,30,35,900};
	/**
	 * Each array holds six colour thresholds in whole degrees followed by 900; setGraphColor reads
	 * only the first six and multiplies them by 10 to compare with tenths of a degree.
	 */
	private int[] tempSlash_69 = {5,10,15,20,25,30,900};
	private int[] tempSlash_12 = {-10,-5,0,5,10,15,900};
	private int[] tempSlash_312 = {-5,0,5,10,15,20,900};
	private int[] tempSlash_default = {0,5,10,15,20,25,900};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_graph_2);

		setCheckTimeout(true);

		// find must run before init, because setListener attaches listeners to the views it looks
		// up.
		find();
		
		init();
		getResourcesItem(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Views have their laid-out sizes only once the window has focus; in onCreate these widths
		// would still be 0. This runs on every focus change, and each run registers another
		// listener and starts another load.
		cwidth = temp_graph.getWidth();
		title_w = graph_title.getWidth();
		slide_bar_left = temp_graph.getLeft();
		slide_bar_right = temp_graph.getRight();

		getIntentParams();
		startLoadObs();
	}
	
	private void startLoadObs(){
		obsDataLoader2.addListener(keyLatLon, new MultipleLocationDataLoaderBase.OnMulDataLoaderListener() {

			@Override
			public void onStarted() {
			}

			@Override
			public void onFinished(boolean sucess) {
				// Nothing is updated on failure or an invalid parse, so the readouts keep their
				// layout defaults.
				if(sucess && obsDataLoader2.parseIsValid()){
					// 地点名が無ければ現在地の市区町村名を使う
					if (pointName == null || pointName.isEmpty()) {
						GpsLocation gpsLocation = GpsLocation.getInstance();
						pointName = gpsLocation.getCity();
					}

					// keyLatLonに対応するデータを取ってくる
					obsData2 = obsDataLoader2.getObsData(keyLatLon);
					
					// The same field-by-field fill is repeated by the slide-bar handler for the
					// hour that is picked.
					time.setText(getTimes(obsData2.getHour(), obsData2.getMinute()));
					setValueStr(temp, String.valueOf((obsData2.getTemp())));
					setValueStr(humid, String.valueOf((obsData2.getHumid())));
					setValueStr(pressure, String.valueOf(obsData2.getAirpress()));
					// Speeds of 10 or more lose their decimals, e.g. 12.7 shows as "12" while 5.4
					// stays "5.4".
					if(obsData2.getWndspd() >= 10){
						setValueStr(wndspd, String.valueOf((int)obsData2.getWndspd()));
					}else{
						setValueStr(wndspd, String.valueOf((obsData2.getWndspd())));
					}
					setValueStr(wnddir, getWinddir16((obsData2.getWnddir())));

					setTitle(pointName, getColor(isAutoLoc));

					// グラフを描画
					drawGraph(obsData2);
					
				}
			}
		});

	}

	/**
	 * Appends "の実況" to the name; a null name yields just that suffix.
	 */
	public void setTitle(String title, int color) {
		setTitle((TextView)findViewById(R.id.title_bar_text), title, color);
	}

	private void setTitle(TextView textView, String str_title, int color) {
		if (textView == null) {
			return;
		}
		textView.setTextColor(color);
		textView.setText((str_title == null ? "" : str_title) + "の実況");
	}

	/**
	 * Auto-located titles are green from resources, falling back to Color.GREEN if the lookup
	 * throws; all others are black.
	 */
	private int getColor(boolean autoloc) {
		int color = Color.BLACK;

		if (autoloc) {
			try {
				color = getResources().getColor(R.color.text_green);
			} catch (Exception ex) {
				color = Color.GREEN;
			}
		}

		return color;
	}

	/**
	 * Marks a missing value by drawing two diagonals across the square of side width at the bottom
	 * of slot time; rank pulls the ends inward, and every caller passes 0.
	 */
	private void drawCross(Canvas canvas, float margin_left, float margin_top, int time, int rank, Paint paint) {
		paint.setColor(Color.parseColor("#000000"));
		paint.setStrokeWidth(4);
		canvas.drawLine(margin_left + (width+slit)*time, margin_top + height-rank, margin_left + (width+slit)*(time+1)-rank, margin_top + height-width+rank, paint);
		canvas.drawLine(margin_left + (width+slit)*time, margin_top + height-width+rank, (margin_left + width+slit)*(time+1)-rank, margin_top + height-rank, paint);
	}

	/**
	 * 温度・湿度・風速・気圧のグラフを描画する
	 */
	private void drawGraph(ObsData2 obsData) {
		// canvasの縦横を宣言
		cwidth = temp_graph.getWidth();
		// Each graph is a quarter as tall as it is wide, e.g. 960 px wide gives 240 px tall.
		cheight = (int) (cwidth * 0.25f);

		Bitmap temp_bitmap = Bitmap.createBitmap((int) cwidth, cheight, Bitmap.Config.ARGB_8888);
		Bitmap humid_bitmap = Bitmap.createBitmap((int) cwidth, cheight, Bitmap.Config.ARGB_8888);
		Bitmap wind_bitmap = Bitmap.createBitmap((int) cwidth, cheight, Bitmap.Config.ARGB_8888);
		Bitmap pressure_bitmap = Bitmap.createBitmap((int) cwidth, cheight, Bitmap.Config.ARGB_8888);

		Canvas canvas_temp = new Canvas(temp_bitmap);
		Canvas canvas_humid = new Canvas(humid_bitmap);
		Canvas canvas_wind = new Canvas(wind_bitmap);
		Canvas canvas_pressure = new Canvas(pressure_bitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// With slit 1, 24 slots and 23 gaps fill the width: for a width of 960, width = (960 - 23)
		// / 24 ≈ 39.04 px per slot.
		slit = 1;
		// 一つの点の横幅を導出
		width = (cwidth - slit * 23) / 24f;
		height = cheight;

		// Bounds start at the first valid entry of 0 to 24; firstValidIndex falls back to entry 0
		// if none is valid.
		maxtemp = obsData.getgraphData().get(firstValidIndex(obsData, GRAPH_MODE_TEMP)).temp;
		mintemp = maxtemp;
		maxhumid = obsData.getgraphData().get(firstValidIndex(obsData, GRAPH_MODE_HUMID)).humid;
		minhumid = maxhumid;
		maxwind = obsData.getgraphData().get(firstValidIndex(obsData, GRAPH_MODE_WIND)).wndspd;
		minwind = maxwind;
		maxpress = obsData.getgraphData().get(firstValidIndex(obsData, GRAPH_MODE_PRESSURE)).airpress;
		minpress = maxpress;

		// 各配列の中の最大値と最小値を取得
		calcMaxMin();

		// *****以下より温度のグラフ*****

		for (int i = 0; i < 24; i++) {
			// 色の区切りの切り替えのために月を取得
			int month = obsData.getMonth();

			// 対象に当たるtempのデータを取得
			int temp = (int) (obsData.getgraphData().get(i + 1).temp * 10);

			// 背景の枠を描画
			paint.setColor(Color.argb(50,0,0,0));
			// A translucent background column is drawn for every slot, even when its value is
			// missing.
			canvas_temp.drawRect(0 + (width+slit) * i, 0, (width+slit) * i + width, 0 + height, paint);

			// The value is in tenths, so a stored 99999.0 becomes "999990", which ifError rejects,
			// and a cross is drawn instead.
			if(ifError(String.valueOf(temp))){
				// 点の色を変える
				paint.setColor(Color.parseColor(getString(setGraphColor(GRAPH_MODE_TEMP, temp, month))));
				// The circle centre runs from width/2 above the bottom at mintemp to width/2 below
				// the top at maxtemp. Example: height 240, width 39, min 20, max 26, value 234
				// gives 240 - 19.5 - (201 / 60) * 34 ≈ 106.6.
				canvas_temp.drawCircle(0 + (width + slit) * i + width / 2f, 0 + height - width / 2f -
						(float)((height - width) / (10 * maxtemp - 10 * mintemp)) * ((temp - (int)mintemp * 10)), width / 2f, paint);
			}else{
				drawCross(canvas_temp, 0, 0, i, 0, paint);
			}

		}

		// *****以下より湿度のグラフ*****
		for (int i = 0; i < 24; i++) {
			// Entries 1 to 24 are plotted, so slot i shows entry i + 1.
			int humid = obsData.getgraphData().get(i + 1).humid;
			paint.setColor(Color.argb(50,0,0,0));
			canvas_humid.drawRect(0 + (width+slit) * i, 0, (width+slit) * i + width, 0 + height, paint);

			if(ifError(String.valueOf(humid))){
				// 点の色を変える
				paint.setColor(Color.parseColor(getString(setGraphColor(GRAPH_MODE_HUMID, humid, 0))));
				// height - width is a float, so the division is not truncated; calcMaxMin keeps
				// maxhumid - minhumid at least 1.
				canvas_humid.drawCircle(0 + (width+slit) * i + width / 2, 0 + height - width / 2 -
						(((height - width) / (maxhumid - minhumid)) * (humid - minhumid)), width / 2f, paint);
			}else{
				drawCross(canvas_humid, 0, 0, i, 0, paint);
			}
		}

		// *****以下より風速のグラフ*****
		for (int i = 0; i < 24; i++) {
			// 書き込む文字の取得
			int wind = (int) (obsData.getgraphData().get(i + 1).wndspd * 10);
			// Wind is scaled to tenths like temperature, so both the colour bands and the scaling
			// work in tenths of a unit.
			String str = String.valueOf(wind);
			paint.setColor(Color.argb(50, 0, 0, 0));
			canvas_wind.drawRect(0 + (width + slit) * i, 0, (width + slit) * i + width, 0 + height, paint);

			if (ifError(str)) {
				// 点の色を変える
				paint.setColor(Color.parseColor(getString(setGraphColor(GRAPH_MODE_WIND, wind, 0))));
				canvas_wind.drawCircle(0 + (width + slit) * i + width / 2f, 0 + height - width / 2f
						- (float) ((height - width) / (maxwind * 10 - minwind * 10)) * (wind - (int)minwind * 10), width / 2f, paint);
			} else {
				drawCross(canvas_wind, 0, 0, i, 0, paint);
			}
		}

		// *****以下から気圧のグラフ*****
		for (int i = 0; i < 24; i++) {
			// 書き込む文字の取得
			String str = String.valueOf(obsData.getgraphData().get(i + 1).airpress);

			paint.setColor(Color.argb(50,0,0,0));
			canvas_pressure.drawRect(0 + (width+slit) * i, 0, (width+slit) * i + width, 0 + height, paint);
			if(ifError(str)){
				// 点の色を変える
				paint.setColor(Color.argb(255, 0, 255, 255));
				// 点の色を変える
				paint.setColor(Color.argb(255, 255, 0, 255));
				// 点の色を変える
				paint.setColor(Color.parseColor(getString(R.color.graph_gray)));
				// Pressure points are always drawn in graph_gray, because only the last colour set
				// before drawing takes effect.
				canvas_pressure.drawCircle((width+slit) * i + width / 2, 0 + height - width / 2 -
						(((height - width) / (maxpress - minpress)) * (obsData.getgraphData().get(i + 1).airpress - minpress)),
						width / 2f,  paint);
			}else{
				drawCross(canvas_pressure, 0, 0, i, 0, paint);
			}
		}

		// canvasの縦横のサイズに合わせて、ImageViewにそれぞれのグラフを合わせる
		temp_graph.setImageBitmap(temp_bitmap);
		// Each bitmap has the same size as its ImageView's measured width, so the image fills the
		// view.
		humid_graph.setImageBitmap(humid_bitmap);
		wind_graph.setImageBitmap(wind_bitmap);
		pressure_graph.setImageBitmap(pressure_bitmap);

		// グラフのスクロールバーの大きさ調整
		final float scale = this.getResources().getDisplayMetrics().density;
		// 5 dp in pixels, rounded, e.g. density 2.0 gives 10 px.
		final int left = (int) (5 * scale + 0.5f);

		// The bar is 1.5 slots wide and spans all four graphs plus 16 × 5 dp of spacing, e.g. 4 ×
		// 240 + 160 = 1120 px tall.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width * 1.5), 4 * cheight + left * 16);
		// slide_bar_right is the right edge of the temperature graph measured when the window
		// gained focus.
		params.setMargins(slide_bar_right, 0, 0, 0);
		graph_slide_bar.setLayoutParams(params);
	}

	private void find() {
		button_back = (ButtonBack) findViewById(R.id.button_back);
		temp_graph = (ImageView) findViewById(R.id.temp_graph);
		humid_graph = (ImageView) findViewById(R.id.humid_graph);
		wind_graph = (ImageView) findViewById(R.id.wind_graph);
		pressure_graph = (ImageView) findViewById(R.id.pressure_graph);
		time = (TextView) findViewById(R.id.current_time);
		temp = (TextView) findViewById(R.id.temp_value);
		wnddir = (TextView) findViewById(R.id.wind_dir);
		wndspd = (TextView) findViewById(R.id.wind_value);
		humid = (TextView) findViewById(R.id.humid_value);
		pressure = (TextView) findViewById(R.id.pressure_value);
		graph_slide_bar = (ImageView) findViewById(R.id.graph_slide_bar);
		graph_area = (FrameLayout) findViewById(R.id.bottom_content);
		graph_scroll = (FlickableScrollView)findViewById(R.id.graph_scroll);
		graph_title = (TategakiView)findViewById(R.id.temp_graph_title);
		text_title = (ModTextView) findViewById(R.id.title_bar_text);
	}

	private void init() {
		// イベントリスナ設定
		setListener();

	}

	/**
	 * Index of the first entry from 0 to 24 whose value for the given mode is valid, or 0 if none is.
	 */
	private int firstValidIndex(ObsData2 obsData, int mode) {
		// Scans 25 entries, so the graph data must hold at least 25; the mode picks which field is
		// tested.
		for (int i = 0; i < 25; i++) {
			String v;
			if (mode == GRAPH_MODE_TEMP) {
				v = String.valueOf(obsData.getgraphData().get(i).temp);
			} else if (mode == GRAPH_MODE_HUMID) {
				v = String.valueOf(obsData.getgraphData().get(i).humid);
			} else if (mode == GRAPH_MODE_WIND) {
				v = String.valueOf(obsData.getgraphData().get(i).wndspd);
			} else {
				v = String.valueOf(obsData.getgraphData().get(i).airpress);
			}
			if (ifError(v)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * グラフデータの温度、湿度、風速、気圧の最大値と最小値を求めるメソッド
	 */
	private void calcMaxMin() {
		// Scans entries 0 to 24, so the graph data must hold at least 25 entries; the first valid
		// entry seeded the bounds in drawGraph, while only entries 1 to 24 are plotted.
		for (int i = 0; i < 25; i++) {
			// Max_Minの更新
			if(ifError(String.valueOf(obsData2.getgraphData().get(i).temp))){
				// Temperature and wind bounds are pushed one unit beyond a new extreme, while
				// humidity and pressure take the extreme exactly. Because of else-if, an entry
				// that raised the maximum is not checked against the minimum.
				if (maxtemp < obsData2.getgraphData().get(i).temp) {
					maxtemp = obsData2.getgraphData().get(i).temp + 1;
				} else if (mintemp > obsData2.getgraphData().get(i).temp) {
					mintemp = obsData2.getgraphData().get(i).temp - 1;
				}
			}
			// Keeps a span of at least 1 after every entry so the scaling in drawGraph never
			// divides by zero. For example, if every temperature is 15 the loop settles on bounds
			// of at least 14 and 16.
			if (maxtemp - mintemp < 1) {
				maxtemp = maxtemp + 1;
				mintemp = mintemp - 1;
			}

			if(ifError(String.valueOf(obsData2.getgraphData().get(i).humid))){
				if (maxhumid < obsData2.getgraphData().get(i).humid) {
					maxhumid = obsData2.getgraphData().get(i).humid;
				} else if (minhumid > obsData2.getgraphData().get(i).humid) {
					minhumid = obsData2.getgraphData().get(i).humid;
				}
			}
			// For example, an all-60 humidity series becomes 59 to 61 after the first entry.
			if (maxhumid - minhumid < 1) {
				maxhumid = maxhumid + 1;
				minhumid = minhumid - 1;
			}

			if(ifError(String.valueOf(obsData2.getgraphData().get(i).wndspd))){
				if (maxwind < obsData2.getgraphData().get(i).wndspd) {
					maxwind = obsData2.getgraphData().get(i).wndspd + 1;
				} else if (minwind > obsData2.getgraphData().get(i).wndspd) {
					minwind = obsData2.getgraphData().get(i).wndspd - 1;
				}
			}

			if (maxwind - minwind < 1) {
				maxwind = maxwind + 1;
				minwind = minwind - 1;
			}

			if(ifError(String.valueOf(obsData2.getgraphData().get(i).airpress))){
				if (maxpress < obsData2.getgraphData().get(i).airpress) {
					maxpress = obsData2.getgraphData().get(i).airpress;
				} else if (minpress > obsData2.getgraphData().get(i).airpress) {
					minpress = obsData2.getgraphData().get(i).airpress;
				}
			}
			if (maxpress - minpress < 1) {
				maxpress = maxpress + 1;
				minpress = minpress - 1;
			}
		}
	}

	/**
	 * 温度分布の文字の色の区切りを月ごとに選ぶメソッド
	 */
	private int[] getSlashList(int month){

		// 月に関するif文
		if(month > 12 || month < 0){
			// Month 0 or out of range returns null; setGraphColor indexes the result directly, so
			// it needs a month from 1 to 12.
			return null;
		}else if(month == 7 || month == 8){
			// 7月 8月
			return tempSlash_78;
		}else if(month == 6 || month == 9){
			// 6月 9月
			return tempSlash_69;
		}else if(month == 1 || month == 2){
			// 1月 2月
			return tempSlash_12;
		}else if(month == 3 || month == 12){
			// 3月 12月
			return tempSlash_312;
		}else if(month == 4 || month == 5 || month == 10 || month == 11){
			// 4月 5月  10月 11月
			return tempSlash_default;
		}
		return null;
	}

	/**
	 * 温度分布の色の区切りのメソッド
	 */
	private int setGraphColor(int mode, int value, int month){
		// Returns a colour resource ID, which drawGraph turns into a colour string with getString
		// and then parses.
		if(mode == GRAPH_MODE_TEMP){
			int temp_arrayMinus2 = getSlashList(month)[0] * 10;
			int temp_arrayMinus1 = getSlashList(month)[1] * 10;
			int temp_arrayCenter = getSlashList(month)[2] * 10;
			int temp_arrayPlus1 = getSlashList(month)[3] * 10;
			int temp_arrayPlus2 = getSlashList(month)[4] * 10;
			int temp_plusTFive = getSlashList(month)[5] * 10;

			// Value is in tenths of a degree. Example for August: thresholds 100, 150, 200, 250,
			// 300, 350, so 234 (23.4 °C) falls in 200 to 250 and is green.
			if(value < temp_arrayMinus2){
				return R.color.graph_gray;
			}else if(value >= temp_arrayMinus2 && value < temp_arrayMinus1){
				return R.color.graph_blue;
			}else if(value >= temp_arrayMinus1 && value < temp_arrayCenter){
				return R.color.graph_waterblue;
			}else if(value >= temp_arrayCenter && value < temp_arrayPlus1){
				return R.color.graph_green;
			}else if(value >= temp_arrayPlus1 && value < temp_arrayPlus2){
				return R.color.graph_yellow;
			}else if(value >= temp_arrayPlus2 && value < temp_plusTFive){
				return R.color.graph_orange;
			}else if(value >= temp_plusTFive){
				return R.color.graph_red;
			}else if(value == 900 * 10){
				return R.color.graph_gray;
			}
		}else if(mode == GRAPH_MODE_HUMID){
			// Humidity is compared in whole percent in bands of 25.
			if(value < 25){
				return R.color.graph_blue;
			}else if(value >= 25 && value < 50){
				return R.color.graph_green;
			}else if(value >= 50 && value < 75){
				return R.color.graph_orange;
			}else if(value >= 75 && value < 101){
				return R.color.graph_red;
			}else if(value == 900){
				return R.color.graph_gray;
			}
		}else if(mode == GRAPH_MODE_WIND){
			// Wind is in tenths, so the bands are 5 units wide, e.g. 7.2 becomes 72 and is blue.
			if(value < 50){
				return R.color.graph_gray;
			}else if(value >= 50 && value < 100){
				return R.color.graph_blue;
			}else if(value >= 100 && value < 150){
				return R.color.graph_green;
			}else if(value >= 150 && value < 200){
				return R.color.graph_yellow;
			}else if(value >= 200 && value < 250){
				return R.color.graph_orange;
			}else if(value >= 250){
				return R.color.graph_red;
			}else if(value > 9000){
				return R.color.graph_gray;
			}
		}
		// Modes other than the three handled, and values outside every band, return 0.
		return 0;
	}

	private void setListener() {
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityGraph.this.finish();
			}
		});

		// A flick on the scroll view closes the screen with the finishing animation.
		graph_scroll.startFlickDetection(new OnFlickListener(){

			@Override
			public void onFlick() {
				finishActivity();
			}
		
		});
		
		// Sliderの動き
		graph_slide_bar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On ACTION_DOWN this is reset to false straight away, so only move and up events
				// keep the parent from intercepting.
				graph_scroll.requestDisallowInterceptTouchEvent(true);
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					graph_scroll.requestDisallowInterceptTouchEvent(false);
					graph_slide_bar.setImageDrawable(getResources().getDrawable(R.drawable.graph_slide_bar));
					// Raw screen coordinates are used so the offset does not depend on the bar's
					// own moving position.
					downX = event.getRawX();
					layoutParams.leftMargin = v.getLeft();
					layoutParams.topMargin = v.getTop();

					// move前のx座標
					downLeftMargin = layoutParams.leftMargin;
					downTopMargin = layoutParams.topMargin;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// While dragging, the scroll view's touch listener is replaced by one that
					// consumes every event, so the scroll view does not scroll; ACTION_UP replaces
					// it with one that consumes none.
					graph_scroll.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
					
					// ドラックした距離
					int position_x = (int)(event.getRawX() - downX);

					// The new left edge is the margin at ACTION_DOWN plus the distance dragged.
					layoutParams.leftMargin = downLeftMargin + position_x;

					int viewX = layoutParams.leftMargin + v.getWidth();
					int viewY = layoutParams.topMargin + v.getHeight();
					
					
					// The graphs are taken to start at title_w + 16. The bar moves only while its
					// right edge stays between 1.4 slots past that point and 0.6 slots past the
					// graph's right end.
					if(viewX < title_w + 16 + temp_graph.getWidth() + width*0.6 && viewX > title_w + 16 + width * 1.4){
						//位置を移動
						v.layout(layoutParams.leftMargin, layoutParams.topMargin, viewX, viewY);
						
						// The bar's centre picks the slot. Example: origin 100, width 39, slit 1,
						// centre 200 gives (200 - 139) / 40 = 1.5, so slot 1 + 1 = 2.
						float slide_center = (v.getRight() + v.getLeft()) / 2;
						int slide_time = 0;
						
						// Centres past the middle of the last slot clamp to 23, and those before
						// the middle of slot 1 clamp to 0.
						if(slide_center > (title_w + 16 + (width+slit) * 23 + width/2)){
							slide_time = 23;
						}else if(slide_center < (title_w + 16 + width + slit + (width/2))){
							slide_time = 0;
						}else{
							slide_time = (int)((slide_center - (title_w + 16 + width))/(width + slit)) + 1;
						}
						
						// Keeps the index inside 0 to 23 whatever the arithmetic gives.
						if(slide_time > 23){
							slide_time = 23;
						}else if(slide_time < 0){
							slide_time = 0;
						}

						// Dragging before any data has loaded moves the bar but changes no
						// readouts.
						if(obsData2 == null){
							return false;
						}

						// Slot n reads entry n + 1, matching the plotting in drawGraph.
						time.setText(getTimes(obsData2.getgraphData().get(slide_time+1).hour, obsData2.getgraphData().get(slide_time+1).minute));
						setValueStr(temp, String.valueOf((obsData2.getgraphData().get(slide_time+1).temp)));
						setValueStr(humid, String.valueOf((obsData2.getgraphData().get(slide_time+1).humid)));
						setValueStr(pressure, String.valueOf(obsData2.getgraphData().get(slide_time+1).airpress));
						if(obsData2.getgraphData().get(slide_time+1).wndspd >= 10){
							setValueStr(wndspd, String.valueOf((int)obsData2.getgraphData().get(slide_time+1).wndspd));
						}else{
							setValueStr(wndspd, String.valueOf((obsData2.getgraphData().get(slide_time+1).wndspd)));
						}
						setValueStr(wnddir, getWinddir16((obsData2.getgraphData().get(slide_time+1).wnddir)));
					}
					// Returning false on a move still lets the event reach other handlers.
					return false;
					
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Restores normal scrolling once the drag ends.
					graph_scroll.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});
					// ドラックした距離
					int position_x = (int)(event.getRawX() - downX);

					layoutParams.leftMargin = downLeftMargin + position_x;

					int viewX = layoutParams.leftMargin + v.getWidth();
					int viewY = layoutParams.topMargin + v.getHeight();

					if(viewX > title_w + 16 + temp_graph.getWidth() + width * 0.6){
						// A bar released outside the allowed range snaps back: past the right end
						// it stops with its right edge 0.6 slots past the graph; before the left
						// end its left edge goes to title_w + 16.
						layoutParams.leftMargin = (int)(title_w + 16 + temp_graph.getWidth() - v.getWidth() + width * 0.6);
						viewX = layoutParams.leftMargin + v.getWidth();
						v.layout(layoutParams.leftMargin, layoutParams.topMargin, viewX, viewY);
					}else if(viewX < title_w + 16 + width * 1.4){
						layoutParams.leftMargin = title_w + 16;
						viewX = layoutParams.leftMargin + v.getWidth();
						v.layout(layoutParams.leftMargin, layoutParams.topMargin, viewX, viewY);
					}
					// The "off" image marks that the bar is no longer held; ACTION_DOWN switches
					// it back to the active image.
					graph_slide_bar.setImageDrawable(getResources().getDrawable(R.drawable.graph_slide_bar_off));
				}
				// Down and up events are consumed here, so the bar keeps getting the rest of the
				// gesture.
				return true;
			}
		});
	}
	
	/**
	 * アップデート時に、値が有効か無効かをチェックするラッパー
	 * @param updateValue ：更新したい変数
	 */
	private void setValueStr(TextView editNumber, String updateValue){
		// Invalid values, including null from getWinddir16, are shown as "--".
		if(ifError(updateValue)){
			editNumber.setText(updateValue);
		}else{
			setError(editNumber);
		}
	}
	
	/**
	 * 有効な数値か否かの判断
	 * @param updateValue　：更新に使う変数
	 * @return true:更新 || false:エラー
	 */
	private boolean ifError(String updateValue){
		// Returns true for a usable value. Null, empty, "null" and each listed marker string count
		// as missing; the comparison is on exact text, so a scaled or differently formatted marker
		// passes.
		if(updateValue == null || updateValue.length() <= 0){
			// エラー処理
			return false;
		}else if(updateValue.equals("99999")){
			// エラー処理
			return false;
		}else if(updateValue.equals("99999.0")){
			// エラー処理
			return false;
		}else if(updateValue.equals("999990")){
			// エラー処理
			return false;
		}else if(updateValue.equals("99990") || updateValue.equals("99990.0")){
			// エラー処理
			return false;
		}else if(updateValue.equals("null")){
			// エラー処理
			return false;
		}else if(updateValue.equals("")){
			// エラー処理
			return false;
		}
		// 正常
		return true;
	}
	
	/**
	 * エラー用の置き換え
	 * @param editNumber：更新したい変数
	 */
	private void setError(TextView editNumber){
		editNumber.setText("--");
	}

	private void getResourcesItem(Context context) {
		try {
			final Context self_context = context;

			// リソースからデータ取得
			final Resources r = self_context.getResources();
			// If loading fails the exception is swallowed and winddir_16 stays null; getWinddir16
			// then returns null and the wind direction shows "--".
			winddir_16 = r.getStringArray(R.array.winddir_16);

		} catch (Exception e) {
		}
	}

	private String getWinddir16(int wnddir) {
		String dir = null;
		// A null array or an index outside the array throws, and that is turned into null.
		try {
			dir = winddir_16 [wnddir];
		} catch (Exception e) {
			dir = null;
		}
		return dir;
	}
	
	private void getIntentParams(){
		IntentExtra it = new IntentExtra(getIntent());
		
		// Without valid extras the fields keep their defaults, so keyLatLon stays null when the
		// listener is registered.
		if (!it.isValid()){
			return;
		}
		
		// The title may be empty; startLoadObs then falls back to the current city from
		// GpsLocation.
		keyLatLon = it.getString("keylatlon");
        pointName = it.getString("title");
        isAutoLoc = it.getBoolean("auto_loc", false);		
	}

	/**
	 * 時刻の文字列表現を作成
	 */
	private String getTimes(int times, int mm) {
		String result = "";
		// Hours past 23 wrap into the next day, e.g. 25 becomes "01", and hours below 10 get a
		// leading zero, so (9, 5) gives "09時05分".
		if (!ifError(String.valueOf(times))) {
			result = "--";
		} else if (times > 23) {
			result = String.format("%02d", times - 24);
		} else if (times < 10) {
			result = String.format("%02d", times);
		} else {
			result = String.valueOf(times);
		}
		result += "時";

		String minute = "";
		// Minutes below 10 get a leading zero; an invalid minute shows "--", as an invalid hour
		// does.
		if(ifError(String.valueOf(mm))){
			if (mm < 10) {
				minute = "0" + String.valueOf(mm);
			} else {
				minute = String.valueOf(mm);
			}
		}else{
			minute = "--";
		}
		result += minute;
		result += "分";

		return result;
	}

	/**
	 * Reloading is a no-op on this screen.
	 */
	@Override
	void doReload() {
	}

	@Override
	protected void finishActivity() {
		// Closing by back-gesture flick goes through the base class's finishing animation instead
		// of a plain finish.
		finishAnim();
	}
}
