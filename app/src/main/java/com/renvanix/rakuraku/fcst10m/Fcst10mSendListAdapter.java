/*
 * Binds Fcst10mData items to send-list rows. Each newly inflated row is set up once for sending
 * with the shared click listener. Each bind sets the telop, the fcst value that a click reports,
 * and the bottom shadow on the last item. The same counters as the plain adapter stagger the first
 * screen's fade-in and pass -1 after the first reused row.
 */
package com.renvanix.rakuraku.fcst10m;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvanix.rakuraku.loader.data.Fcst10mData;

import java.util.List;

/**
 * 送信用10m天気リストクラス
 */
public class Fcst10mSendListAdapter extends ArrayAdapter<Fcst10mData> {

    private LayoutInflater inflater;
    private Fcst10mListLine.OnFcst10mClickListener listener;
    private int resId = 0;

    // getViewされた回数(アニメーション開始オフセットに使う。inflateCntを上回ったら-1にする)
    private int getViewCnt = 0;
    private int inflateCnt = 0;

    private boolean animCancel = false;

    public Fcst10mSendListAdapter(Context context, int textViewResourceId, List<Fcst10mData> objects, Fcst10mListLine.OnFcst10mClickListener listener) {
        super(context, textViewResourceId, objects);
        this.resId = textViewResourceId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    public void setAnimCancel(boolean cancel) {
        this.animCancel = cancel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Fcst10mListLine view = (Fcst10mListLine) convertView;

        if (view == null) {
            view = (Fcst10mListLine) inflater.inflate(resId, null);
            view.init();
            // Done only on inflation, so a recycled row keeps the listener and click handler it
            // already has.
            view.isSendFcst10m(listener);
            inflateCnt++;
        }
        Fcst10mData data = getItem(position);
        if (data != null) {
            view.setAnimCancel(animCancel);
            view.setTelop(data.getFstr(), data.getTelopResId(), data.getBgResId(), getViewCnt);
            view.setFcst(data.getFcst()); // 送信用となるfcstをセットしておく
            // getCount covers only the data items, so the shadow marks the last forecast row. It
            // is cleared again when a recycled row shows another item.
            view.setShadow(position == getCount() - 1);

            // getViewCntの調整(inflateCntを上回ったら-1にする)
            if (getViewCnt != -1) {
                getViewCnt += 1;
                if (getViewCnt > inflateCnt) {
                    getViewCnt = -1;
                }
            }
        }
        return view;
    }

}
