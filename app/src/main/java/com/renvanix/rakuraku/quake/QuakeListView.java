/*
 * A FlickableListView that shows quake rows through a QuakeListAdapter. initQuakeListView must be
 * called first; it installs an adapter over a new empty list. addHeader and addFooter attach
 * inflated views around the rows, and each addLine call appends one QuakeListInfo through
 * ArrayAdapter.add, which by default notifies the list so the rows are rebuilt.
 */
package com.renvanix.rakuraku.quake;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.flick.FlickableListView;

import java.util.ArrayList;

public class QuakeListView extends FlickableListView {

    private Context context;

    public QuakeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 初期化
     *
     * @param onQuakeListClickListener
     */
    public void initQuakeListView(QuakeListLine.OnQuakeListClickListener onQuakeListClickListener) {
        setScrollingCacheEnabled(false);
        ArrayList<QuakeListInfo> items = new ArrayList<>();
        QuakeListAdapter adapter = new QuakeListAdapter(context, R.layout.quake_list_line, items, onQuakeListClickListener);
        setAdapter(adapter);
    }

    /**
     * ヘッダーの追加
     */
    public void addHeader(Context context, String title) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.header_listview, null);
        TextView text_title = (TextView) header.findViewById(R.id.text_title);
        text_title.setText(title);
        addHeaderView(header);
    }

    /**
     * フッターの追加
     */
    public void addFooter(Context context, OnClickListener onClick) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footer = inflater.inflate(R.layout.button_back, null);
        // The listener is set on the whole footer view.
        footer.setOnClickListener(onClick);
        addFooterView(footer);
    }

    /**
     * 行の追加
     */
    public void addLine(String quakeId, String date, String time, String spot, String rank, boolean isRed) {
        try {
            // Expects getAdapter() to be the HeaderViewListAdapter that ListView wraps around the
            // adapter once header or footer views are used; if the cast or any later step throws,
            // the catch below drops the row silently.
            QuakeListAdapter adapter = (QuakeListAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter();
            if (adapter == null) {
                return;
            }
            adapter.add(new QuakeListInfo(quakeId, date, time, spot, rank, isRed));
        } catch (Exception e) {
        }
    }

}
