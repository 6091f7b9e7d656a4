/*
 * Supplies one tide table row per MRF record for the tide tab, showing the date, tide phase, tide
 * times, sunrise and sunset. Row views are recycled. A new row is inflated, initialised and sized
 * to the header table's height only when no view is passed in.
 */
package com.renvanix.rakuraku.marine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvanix.rakuraku.loader.data.MarineDataMrf;

import java.util.List;

public class MarineTideListAdapter extends ArrayAdapter<MarineDataMrf> {

	private int resId = 0;
	private LayoutInflater inflater = null;
	/**
	 * Height of the header tide table, given to the date area of each newly inflated row; it stays
	 * 0 until setTideViewHeight is called.
	 */
	private int tideViewHeight = 0;

	public MarineTideListAdapter(Context context, int textViewResourceId, List<MarineDataMrf> objects) {
		super(context, textViewResourceId, objects);
		this.resId = textViewResourceId;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/** 
	 * 潮見表の高さを設定
	 * @param height 高さ
	 */
	public void setTideViewHeight(int height){
		tideViewHeight = height;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the height and mode set when it was inflated.
		MarineTideView view = (MarineTideView)convertView;
		
		if(view == null) {
			view = (MarineTideView)inflater.inflate(resId, null);
			view.init();
			view.adjust(tideViewHeight);
			view.setHeaderMode(false);
		}
		
		final MarineDataMrf dataMrf = getItem(position);
		
		// A null item leaves the row's texts as they were. Rows use the one-argument setChoseki,
		// so the phase is shown without a date prefix.
		if(dataMrf != null) {
			view.setDate(dataMrf.getTime(), dataMrf.getHoliday());
			view.setChoseki(dataMrf.getChoseki());
			view.setTide(dataMrf.getLowtide1(), dataMrf.getLowtide2(), dataMrf.getHightide1(), dataMrf.getHightide2());
			view.setSunriseSunset(dataMrf.getSunrise(), dataMrf.getSunset());
		}
		
		return (view);
	}
}
