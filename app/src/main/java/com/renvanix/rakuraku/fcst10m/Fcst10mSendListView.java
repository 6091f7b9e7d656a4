/*
 * Hosts the send list. initFcst10mSendListView installs an empty Fcst10mSendListAdapter with the
 * click listener, addHeaderFooter adds a fixed header and a footer with a back button, and addLine
 * appends rows. setAnimCancel and addLine cast getAdapter() to HeaderViewListAdapter, which
 * ListView supplies once a header or footer exists, so addHeaderFooter must be called first.
 */
package com.renvanix.rakuraku.fcst10m;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.flick.FlickableListView;
import com.renvanix.rakuraku.loader.data.Fcst10mData;
import com.renvanix.rakuraku.view.ButtonBack;

import java.util.ArrayList;
import java.util.List;

/**
 * FCST10M送信リストビュークラス
 */
public class Fcst10mSendListView extends FlickableListView {

    private Context context;

    public Fcst10mSendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setAnimCancel(boolean flag) {
        Fcst10mSendListAdapter adapter;
        HeaderViewListAdapter wrapped = (HeaderViewListAdapter) getAdapter();
        adapter = (Fcst10mSendListAdapter) wrapped.getWrappedAdapter();
        if (adapter == null) return;
        // Only later binds read the flag, so rows already shown keep their current state.
        adapter.setAnimCancel(flag);
    }

    /**
     * リストビューの初期化
     */
    public void initFcst10mSendListView(Fcst10mListLine.OnFcst10mClickListener listener) {
        setScrollingCacheEnabled(false);
        List<Fcst10mData> list = new ArrayList<>();
        // Uses the same row layout as the plain list, so rows are Fcst10mListLine in both lists.
        Fcst10mSendListAdapter adapter = new Fcst10mSendListAdapter(context, R.layout.fcst10mlist_line, list, listener);
        setAdapter(adapter);
    }

    /**
     * Header・Footerの準備
     *
     * @param context
     * @param backOnClickListener 戻るボタンのlistener
     */
    public void addHeaderFooter(Context context, OnClickListener backOnClickListener) {
        // Inflates with the passed context rather than the stored field. This header has no title
        // to fill.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        addHeaderView(inflater.inflate(R.layout.header_fcst10m_send, null));
        View footer = inflater.inflate(R.layout.footer_fcst10m_send, null);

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

        Fcst10mSendListAdapter adapter;
        HeaderViewListAdapter wrapped = (HeaderViewListAdapter) getAdapter();
        adapter = (Fcst10mSendListAdapter) wrapped.getWrappedAdapter();
        if (adapter == null) return;
        // Each added item is shown at once, since ArrayAdapter notifies on add by default.
        adapter.add(fcst10m);
    }

}
