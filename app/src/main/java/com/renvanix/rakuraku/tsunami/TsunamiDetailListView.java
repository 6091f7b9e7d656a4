/*
 * A FlickableListView that shows tsunami detail rows through a TsunamiDetailListAdapter.
 * initTsunamiDetailListView must run before addLine; it installs the adapter over a new empty list
 * and an item click listener that does nothing. addHeader and addFooter add inflated views around
 * the rows. Each addLine call appends one TsunamiDetailListInfo made from a title and an info
 * string.
 */
package com.renvanix.rakuraku.tsunami;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.flick.FlickableListView;
import com.renvanix.rakuraku.view.ButtonBack;

import java.util.ArrayList;

public class TsunamiDetailListView extends FlickableListView {

    private Context context;

    public TsunamiDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Used for the adapter created in initTsunamiDetailListView; addHeader and addFooter use
        // the context passed to them instead.
        this.context = context;
    }

    /**
     * 初期化
     */
    public void initTsunamiDetailListView() {
        setScrollingCacheEnabled(false);
        ArrayList<TsunamiDetailListInfo> items = new ArrayList<>();
        TsunamiDetailListAdapter adapter = new TsunamiDetailListAdapter(context, R.layout.tsunami_detail_list_line, items);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 何もしない
            }
        });
    }

    /**
     * ヘッダーの追加
     */
    public void addHeader(Context context, String title) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.header_tsunami_detail_list, null);
        TextView text_title = (TextView) header.findViewById(R.id.text_title);
        text_title.setText(title);
        addHeaderView(header);
    }

    /**
     * フッターの追加
     */
    public void addFooter(Context context, OnClickListener onClick) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footer = inflater.inflate(R.layout.footer_pt_list, null);
        ButtonBack button_back = (ButtonBack) footer.findViewById(R.id.button_back);
        // Only the back button inside the footer gets the listener, not the footer view itself.
        button_back.setOnClickListener(onClick);
        addFooterView(footer);
    }

    /**
     * 行の追加
     */
    public void addLine(String title, String info) {
        try {
            // Relies on getAdapter() returning the HeaderViewListAdapter wrapper; a failed cast or
            // any other exception is caught below and the row is dropped without notice.
            TsunamiDetailListAdapter adapter = (TsunamiDetailListAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter();
            if (adapter == null) {
                return;
            }
            adapter.add(new TsunamiDetailListInfo(title, info));
        } catch (Exception e) {
        }
    }

}
