/*
 * A list view for the weekly forecast. It sets up a FcstWeekListAdapter over an empty list and
 * offers row, header and footer setup plus mode switching; initFcstWeekListVew must run first.
 * getFcstWeekListAdapter expects the adapter to be wrapped in a HeaderViewListAdapter, as ListView
 * does when header or footer views exist, and otherwise returns null. In that case adding rows or
 * switching modes does nothing. Mode changes go through the adapter, then invalidateViews rebinds
 * every visible row so it can animate.
 */
package com.renvanix.rakuraku.fcstweeklist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.HeaderViewListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.fcstweeklist.FcstWeekListLine.WEEKLIST_DISPMODE;
import com.renvanix.rakuraku.flick.FlickableListView;
import com.renvanix.rakuraku.loader.data.FcstDataMrf;
import com.renvanix.rakuraku.view.ButtonBack;

import java.util.ArrayList;
import java.util.List;

/**
 * FcstWeekListView 週間予報の表示を行うFlickableListViewを継承したviewクラス
 */
public class FcstWeekListView extends FlickableListView{
	private Context context = null;
	private TextView footer_text;

	public FcstWeekListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * FcstWeekListViewの初期化
	 */
	public void initFcstWeekListVew() {
		setScrollingCacheEnabled(false);//キャッシュをしない
		List<FcstDataMrf> items = new ArrayList<FcstDataMrf>();
		// Rows come only through addLine or addWeekLine. Both append with ArrayAdapter.add, which
		// notifies the list.
		setAdapter(new FcstWeekListAdapter(context, R.layout.fcstlist_weekly_line, items));
	}

	/**
	 * 行の追加
	 * @param fd
	 * 			1データ(1日分)
	 */
	public void addLine(FcstDataMrf fd) {
		if(fd == null) return;

		FcstWeekListAdapter adapter = getFcstWeekListAdapter();
		if(adapter == null) {
			return;
		}

		//Adapterにデータを追加
		adapter.add(fd);
	}
	private FcstWeekListAdapter getFcstWeekListAdapter() {
		FcstWeekListAdapter adapter = null;
		// A null adapter, an unwrapped adapter or a wrong wrapped type all end in an exception
		// here, and the method returns null.
		try {
			adapter =
					(FcstWeekListAdapter) ((HeaderViewListAdapter)getAdapter()).getWrappedAdapter();
		} catch(Exception e) {
			return null;
		}
		return adapter;
	}

	/**
	 * 基準地点名をヘッダーとして追加
	 * @param stname
	 * 			地点名
	 * @param type
	 * 			タイトルの文字色
	 */
	public void addHeader(String stname, int type) {
		if(context == null) {
			return;
		}

		View view = ((LayoutInflater)context.getSystemService(
			    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_pinpoint, null);
		// The title is set on the inflated view before it is added, because a lookup through the
		// list finds it only while attached.
		setTitle((TextView)view.findViewById(R.id.text_title), stname, type);
		addHeaderView(view);
	}

	/**
	 * フッター追加(表示メッセージ、戻るボタン)
	 */
	public void addFooter(OnClickListener onclickListener) {
		if(context == null) {
			return;
		}
		View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
											inflate(R.layout.footer_pinpoint, null);
		TextView tw = (TextView)view.findViewById(R.id.textview_comment);
		if(tw != null) tw.setText(R.string.fcstweek_footer_msg);
		// The progress indicator is hidden, and the initial message matches the adapter's starting
		// WX mode.
		view.findViewById(R.id.loading_progress2).setVisibility(View.GONE);//プログレス非表示
		ButtonBack bb = (ButtonBack)view.findViewById(R.id.button_back);
		bb.setOnClickListener(onclickListener);
		addFooterView(view);
	}

	/**
	 * タイトルの設定
	 * @param stname
	 * 			地点名
	 * @param type
	 * 			タイトルの文字色
	 */
	public void setTitle(String stname, int type) {
		// Searches only the list's attached children, so nothing happens while the header row is
		// scrolled off.
		setTitle((TextView)findViewById(R.id.text_title), stname, type);
	}
	private void setTitle(TextView tw, String stname, int type) {
		if(tw == null) {
			return;
		}
		tw.setTextColor(type);

		// A usable name gives "<name>の週間予報"; anything ifError rejects gives just "週間予報".
		if(!ifError(stname)) {
			stname = "";
		} else {
			stname += "の";
		}
		stname += "週間予報";
		tw.setText(stname);
	}

	/**
	 * フッターメッセージの設定
	 * @param dispmode
	 */
	public void setFooterComment(final WEEKLIST_DISPMODE dispmode) {
		// The footer text view is found once among attached children and then cached for all later
		// calls.
		if(footer_text == null) {
			footer_text = (TextView)findViewById(R.id.textview_comment);
		}

		// The message changes only in the first animation's end callback, before the second
		// animation starts.
		footer_text.startAnimation(new ModAlphaAnim(1.0f, 0.0f, 0, 300,
				new ModAnimListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						if(dispmode == WEEKLIST_DISPMODE.WX) {
							//天気を表示するモードへ
							FcstWeekListView.this.footer_text.
								setText(R.string.fcstweek_footer_msg);
						} else {
							//詳細を表示するモードへ
							FcstWeekListView.this.footer_text.
								setText(R.string.fcstweek_detail_footer_msg);
						}

						FcstWeekListView.this.footer_text.startAnimation(
								new ModAlphaAnim(0.0f, 1.0f, 300, 300));
					}
				}));
	}

	/**
	 * ヘッダーコメントの設定
	 * @param comment
	 * 			コメント内容
	 */
	public void setComment(String comment) {
		TextView textHeaderComment = (TextView)findViewById(R.id.textview_header_comment);
		if (textHeaderComment != null) {
			textHeaderComment.setText(comment);
			// The text is always set, but shown only when ifError accepts it. The spinner shows
			// only while comment is null, so an empty comment hides both.
			textHeaderComment.setVisibility(ifError(comment) ? View.VISIBLE : View.GONE);
		}

		final ProgressBar loadingProgressHeader =
				(ProgressBar)findViewById(R.id.loading_progress_header);
		if (loadingProgressHeader != null) {
			loadingProgressHeader.setVisibility(comment != null ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * 表示モードの変更
	 */
	public WEEKLIST_DISPMODE changeDispMode() {
		FcstWeekListAdapter adapter = getFcstWeekListAdapter();
		if(adapter == null) {
			return null;
		}

		// After the toggle, invalidateViews makes each visible row pass through getView with the
		// new mode and its delay index.
		WEEKLIST_DISPMODE dispmode = adapter.changeDispMode();
		invalidateViews();
		return dispmode;
	}

	/**
	 * アニメーションのキャンセル
	 */
	public void setAnimCancel(boolean anm_cancel) {

		FcstWeekListAdapter adapter = getFcstWeekListAdapter();
		if(adapter == null) {
			return;
		}

		// The adapter passes this flag to every row it binds until the next changeDispMode clears
		// it.
		adapter.setAnimCancel(anm_cancel);
	}
	/**
	 * 行の追加
	 * @param fd
	 * 			一日分のデータ
	 */
	public void addWeekLine(FcstDataMrf fd) {
		// Same behaviour as addLine: null entries and a missing adapter are ignored.
		if(fd == null) return;

		FcstWeekListAdapter adapter = getFcstWeekListAdapter();
		if(adapter == null) {
			return;
		}
		//Adapterにデータを追加
		adapter.add(fd);
	}

	/**
	 * 文字列が期待する値となっているかのチェック
	 * @param str
	 * 			チェック対象文字列
	 * @return
	 * 		true / false
	 */
	private boolean ifError(String str) {
		// Same rejection rules as the row class: null, empty, "999", "9999" and the literal
		// "null".
		if(str == null || str.length() <= 0) {
			return false;
		}
		if(str.equals("999")) {
			return false;
		}
		if(str.equals("9999")) {
			return false;
		}
		if(str.equals("null")) {
			return false;
		}
		if(str.equals("")) {
			return false;
		}
		return true;
	}
}
