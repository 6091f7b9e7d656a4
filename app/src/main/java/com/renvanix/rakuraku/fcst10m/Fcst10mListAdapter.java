/*
 * Binds each Fcst10mData item to a Fcst10mListLine row, setting its telop text, image, background
 * and a time label that UtilTime builds from the item's seconds value. It also counts inflated
 * rows and bind calls, so rows on the first screen get staggered fade-in offsets and rows bound
 * later get -1.
 */
package com.renvanix.rakuraku.fcst10m;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvanix.rakuraku.loader.data.Fcst10mData;
import com.renvanix.rakuraku.util.UtilTime;

import java.util.List;

/**
 * 10m天気リストクラス
 */

public class Fcst10mListAdapter extends ArrayAdapter<Fcst10mData> {

    private LayoutInflater inflater;

    private UtilTime utilTime;

    private int resId = 0;

    // getViewされた回数(アニメーション開始オフセットに使う。inflateCntを上回ったら-1にする)
    private int getViewCnt = 0;
    /**
     * Counts rows created by inflation. getViewCnt stays at or below this while every call
     * inflates.
     */
    private int inflateCnt = 0;

    private boolean animCancel = false;

    public Fcst10mListAdapter(Context context, int textViewResourceId, List<Fcst10mData> objects) {
        super(context, textViewResourceId, objects);
        this.resId = textViewResourceId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.utilTime = new UtilTime(context);
    }

    public void setAnimCancel(boolean cancel) {
        this.animCancel = cancel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout in resId must have Fcst10mListLine as its root, or this cast and the one
        // below fail.
        Fcst10mListLine view = (Fcst10mListLine) convertView;

        if (view == null) {
            view = (Fcst10mListLine) inflater.inflate(resId, null);
            view.init();
            inflateCnt++;
        }
        Fcst10mData data = getItem(position);
        if (data != null) {
            view.setAnimCancel(animCancel);
            view.setTelop(data.getFstr(), data.getTelopResId(), data.getBgResId(), getViewCnt);
            view.setTime(utilTime.convUnixtime2Time(data.getSec()));
            // getViewCntの調整(inflateCntを上回ったら-1にする)
            if (getViewCnt != -1) {
                getViewCnt += 1;
                // For example, three fresh rows leave both counters at 3. The first reused row
                // makes getViewCnt 4, which is greater than 3, so it becomes -1 and stays there.
                if (getViewCnt > inflateCnt) {
                    getViewCnt = -1;
                }
            }
        }
        return view;
    }

}
