/*
 * Hosts the plain 10-minute forecast list. initFcstListView installs an empty Fcst10mListAdapter,
 * and addHeader and addFooter add a title header and a footer with an optional frame and a back
 * button. addLine appends rows through the adapter. setAnimCancel and addLine reach the adapter
 * through the HeaderViewListAdapter that ListView wraps around it once a header or footer is
 * present, so those views must be added before either call.
 */
package com.renvanix.rakuraku.fcst10m;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.flick.FlickableListView;
import com.renvanix.rakuraku.loader.data.Fcst10mData;
import com.renvanix.rakuraku.util.UtilTouch;
import com.renvanix.rakuraku.view.ButtonBack;

import java.util.ArrayList;
import java.util.List;

/**
 * FCST10Mリストビュークラス
 */
public class Fcst10mListView extends FlickableListView {

    private Context context;

    public Fcst10mListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * リストビューの初期化
     */
    public void initFcstListView() {
        setScrollingCacheEnabled(false);
        List<Fcst10mData> list = new ArrayList<>();
        Fcst10mListAdapter adapter;
        // The list starts empty, and rows arrive later through addLine, each inflated from
        // fcst10mlist_line.
        adapter = new Fcst10mListAdapter(context, R.layout.fcst10mlist_line, list);
        setAdapter(adapter);
    }

    public void setAnimCancel(boolean flag) {
        Fcst10mListAdapter adapter;
        HeaderViewListAdapter wrapped = (HeaderViewListAdapter) getAdapter();
        adapter = (Fcst10mListAdapter) wrapped.getWrappedAdapter();
        if (adapter == null) return;
        adapter.setAnimCancel(flag);
    }

    /**
     * Headerの準備
     *
     * @param title       地点名
     * @param screenColor スクリーンカラー(title colorをセット)
     */
    public void addHeader(String title, int screenColor) {
        if (context == null) return;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View header = inflater.inflate(R.layout.header_listview, null);
        TextView titleView = (TextView) header.findViewById(R.id.text_title);
        // The title is set before addHeaderView, so the header first appears with its text and
        // color.
        setTitle(titleView, title, screenColor);
        addHeaderView(header);
    }

    /**
     * タイトルのセット
     */
    public void setTitle(String title, int titleColor) {
        // Searches this list's attached children for text_title, so it reaches the header only
        // while the header is laid out. When nothing is found, the overload below returns without
        // any change.
        setTitle((TextView) findViewById(R.id.text_title), title, titleColor);
    }

    private void setTitle(TextView textView, String title, int titleColor) {
        if (textView == null) return;

        textView.setTextColor(titleColor);
        // A null title yields just the suffix. For a title X the text reads Xの10分天気.
        title = title == null ? "" : title;
        textView.setText(title + "の10分天気");
    }

    /**
     * Footerの準備
     */
    public void addFooter(OnClickListener frameOnClickListener, OnClickListener backOnClickListener) {
        if (context == null) return;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View footer = inflater.inflate(R.layout.footer_fcst10m, null);

        // 枠の部分の設定
        final RelativeLayout frame = (RelativeLayout) footer.findViewById(R.id.content_frame_inside);
        RelativeLayout frame2 = (RelativeLayout) footer.findViewById(R.id.fcst_10m_frame);
        // Without a frame listener the outer fcst_10m_frame is hidden, taking the inner frame with
        // it.
        if (frameOnClickListener != null) {
            // タッチ時の変更
            UtilTouch.changeBackground(frame, R.drawable.rc_bl_br_10dp_white_solid, R.drawable.rc_bl_br_10dp_lightgray2_solid);
            frame.setOnClickListener(frameOnClickListener);
        } else {
            // listener設定しないときはframeまるごと消す
            frame2.setVisibility(View.GONE);
        }

        // バックボタンの設定
        ButtonBack backButton = (ButtonBack) footer.findViewById(R.id.button_back);
        backButton.setOnClickListener(backOnClickListener);

        addFooterView(footer);
    }

    /**
     * リストビューに1行ずつ追加する
     *
     * @param fcst10m FCST10Mデータ
     */
    public void addLine(Fcst10mData fcst10m) {
        if (fcst10m == null) return;

        Fcst10mListAdapter adapter;
        HeaderViewListAdapter wrapped = (HeaderViewListAdapter) getAdapter();
        adapter = (Fcst10mListAdapter) wrapped.getWrappedAdapter();
        if (adapter == null) return;
        // ArrayAdapter.add notifies the list by default, so each call redraws the rows.
        adapter.add(fcst10m);
    }

}
