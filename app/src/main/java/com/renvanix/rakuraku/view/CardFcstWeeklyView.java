/*
 * Shows three forecast days side by side, each with a weather icon and a coloured date label, plus
 * one arrow image. The constructors only load resources and a UtilCalendar. initCardFcstWeeklyView
 * must run next so find can look up the children, hide them and set placeholder text; adjust then
 * sizes them into three equal columns. setDate and setTelop each fill one column by index 0 to 2,
 * and reset returns every column to the hidden placeholder state.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.util.UtilCalendar;

/**
 * 週間天気予報を一覧表示するときに使う、１予報日分の天気予報ビュー
 * 
 * 		3日間分の情報を一覧にしたもの
 *
 */

public class CardFcstWeeklyView extends RelativeLayout
{

	// telopのアイコン
	private static final	int[]		image_telop_id		= {
			R.id.image_telop01, R.id.image_telop02, R.id.image_telop03 	};

	// date関連
	private static final	int[]		text_date_id		= {
			R.id.text_date01, R.id.text_date02, R.id.text_date03		};
	/**
	 * Compared with UtilCalendar.getDayOfWeek to pick the Saturday colour.
	 */
	private static final int		SATURDAY			= 6;
	/**
	 * Value of the flag passed to setDate that selects the holiday colour.
	 */
	private static final int		HOLIDAY				= 1;

	// Viewたち
	private ImageView					image_telop[]	= new ImageView[3];
	private ImageView				image_arrow;
	private TextView				text_date[]		= new TextView[3];

	private Resources res 									= null;
	/**
	 * Shared by every setDate call; each call overwrites its time before reading the date fields.
	 */
	private UtilCalendar utilCalendar				= null;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public CardFcstWeeklyView(Context context)
	{
		super(context);
		prepare(context);
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	public CardFcstWeeklyView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		prepare(context);
	}

	// リソースやユーティリティクラスを準備する
	private void prepare(Context context)
	{
		// リソースを呼び出しておく
		res			= context.getResources();
		utilCalendar= new UtilCalendar(context);
	}


	/**
	 * 
	 * @param width ビューの横幅
	 */
	public void initCardFcstWeeklyView(int width)
	{
		// 含まれる各Viewを見つける
		find();
		adjust(width);
	}

	/**
	 * カラーコードのインポート
	 * @param res_int カラーコードのリソースID
	 * @return int色
	 */
	private int getColor(int res_int)
	{
		if (null == res)
		{
			// Opaque black is returned when no resources are available.
			return 0xFF000000;
		}

		return res.getColor(res_int);
	}

	/**
	 * 日時の色を取得する
	 * @param day_of_week
	 * @param day_of_holiday 
	 * @return int color型
	 */
	private int getDayColor(int day_of_week, int day_of_holiday)
	{
		// The holiday flag wins over the weekday, so a Saturday with day_of_holiday 1 gets the
		// holiday colour; any other day that is not Saturday gets the weekday colour.
		if (HOLIDAY == day_of_holiday)
		{
			return getColor(R.color.daycolor_holiday);
		}
		else if (SATURDAY == day_of_week)
		{
			return getColor(R.color.daycolor_saturday);
		}

		// だれがなんと言おうと weekday
		return getColor(R.color.daycolor_weekday);
	}


	/**
	 * フレアの日付を表示
	 * @param target 場所
	 * @param day 祝日フラグ
	 * @param calendar 時間
	 */
	public void setDate(int target, int day, String calendar)
	{
			// Indexes outside 0..2 are ignored.
			if (target < 0 || text_date.length <= target)
			{
					return;	
			}
		
			// setTime must come before the three getters, which read from the calendar's current
			// time.
			utilCalendar.setTime(calendar);
	
			int mDay = utilCalendar.getDate();										//日にち
			int dayOfWeek = utilCalendar.getDayOfWeek();							//曜日番号
			String dayOfWeek_string = utilCalendar.getDayOfWeekString();			//曜日をString型に
	
			// The label is the weekday string, a space, the day number and 日; day 5 gives the
			// weekday string followed by " 5日".
			text_date[target].setText(dayOfWeek_string + " " + String.valueOf(mDay) + "日");
			text_date[target].setTextColor(getDayColor(dayOfWeek, day));
			text_date[target].setVisibility(VISIBLE);
			// The arrow becomes visible as soon as any column receives a date.
			image_arrow.setVisibility(VISIBLE);
	}

	/**
	 * テロップ画像を表示
	 * 
	 * @param target 場所
	 * @param telopID テロップ画像ID
	 */
	public void setTelop(int target, int telopID)
	{
			if (target < 0 || image_telop.length <= target)
			{
					return;
			}
			
			this.image_telop[target].setImageResource(telopID);
			this.image_telop[target].setVisibility(VISIBLE);
	}


	/**
	 * サブ側の要素をひも解くメソッド
	 * 
	 *  
	 *  @note  ImageView[], TextView[]の配列初期化を行う
	 */
	private void find()
	{
		image_arrow = (ImageView) findViewById(R.id.image_arrow);
		// Every child starts hidden, so a column shows only after its setter is called.
		image_arrow.setVisibility(INVISIBLE);

		for (int i = 0; i < image_telop_id.length; i++)
		{
			this.image_telop[i] = (ImageView) findViewById(image_telop_id[i]);
			this.image_telop[i].setVisibility(INVISIBLE);
		}

		for (int i = 0; i < text_date_id.length; i++)
		{
			this.text_date[i] = (TextView) findViewById(text_date_id[i]);
			this.text_date[i].setVisibility(INVISIBLE);
			// Date labels hold the placeholder string until setDate replaces it.
			this.text_date[i].setText(R.string.default_string);
		}
	}

	/**
	 * ビューをリセット
	 * 		telopをfalseに
	 * 		
	 */
	public void reset()
	{
		image_arrow.setVisibility(INVISIBLE);

		for (int i = 0; i < image_telop_id.length; i++)
		{
			this.image_telop[i].setVisibility(INVISIBLE);
		}

		for (int i = 0; i < text_date_id.length; i++)
		{
			this.text_date[i].setVisibility(INVISIBLE);
			this.text_date[i].setText(R.string.default_string);
		}
	}

	//viewをうまく敷き詰める
	private RelativeLayout.LayoutParams createLayoutParams(int target, int width, int height)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

		// Column 0 aligns left, 1 is centred and 2 aligns right; any other index gets only the top
		// rule.
		if (target == 0)
		{
			params.addRule(ALIGN_PARENT_LEFT);
		}
		else if (target == 1)
		{
			params.addRule(CENTER_HORIZONTAL);
		}
		else if (target == 2)
		{
			params.addRule(ALIGN_PARENT_RIGHT);
		}

		params.addRule(ALIGN_PARENT_TOP);

		return params;
	}

	/**
	 * 適する縦横の調整
	 * @param layoutwidth 親へのサイズ
	 */
	private void adjust(int layoutwidth)
	{
		int w_width = layoutwidth / 3;
		// For layoutwidth 900, each column is 300 wide, icons are 194 high, and date labels are
		// 100 high from w_width / 3.
		int w_height = (int)(w_width * 0.64705884f);

		// テロップのレイアウトを調整
		for (int i = 0; i < image_telop.length; i++)
		{
			image_telop[i].setLayoutParams(createLayoutParams(i, w_width, w_height));
		}

		// 日付アイコンレイアウトの調整
		for (int i = 0; i < text_date.length; i++)
		{
			text_date[i]
					.setLayoutParams(createLayoutParams(i, w_width, (int)(w_width / 3.0f)));
		}
	}
}
