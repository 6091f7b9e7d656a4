/*
 * Shows CardItem titles as a grouped list of rows, graying and disabling the ones already chosen.
 * setItemList must be called before the list asks for getCount or getView, since the list field
 * starts null. Each row's background is picked from its position so the rows join into one block.
 */
package com.renvanix.rakuraku.preference;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.view.ModTextViewForListView;

import java.util.ArrayList;

public class AddCardListAdapter extends BaseAdapter {
    private LayoutInflater infrater;
    private ArrayList<CardItem> cardList;

    public AddCardListAdapter( Context context ){
        infrater = LayoutInflater.from( context );
    }

    public void setItemList( ArrayList<CardItem> cardList ){
        // Keeps a reference to the caller's list, not a copy.
        this.cardList = cardList;
    }

    @Override
    public int getCount() {
        return cardList.size();
    }

    @Override
    public Object getItem( int position ) {
        // Returns the title string, not the CardItem.
        return cardList.get(position).getTitle();
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        // A recycled row may be passed in, so text, color and background are set on every call to
        // overwrite the old row's state.
        if( convertView == null ){
            convertView = (RelativeLayout) infrater.inflate( R.layout.addcard_row2, null );
        }
        RelativeLayout layout2 = (RelativeLayout)convertView.findViewById( R.id.button_frame );
        ModTextViewForListView text = (ModTextViewForListView)convertView.findViewById( R.id.addcard_row_text );
        text.setText( cardList.get(position).getTitle() );
        
        if( cardList.get(position).isAlreadySelected() ){
        	text.setTextColor( Color.GRAY );
        }else{
        	text.setTextColor( Color.BLACK );
        }
        
        // Example: with three items, position 0 gets the top drawable, 1 the middle and 2 the
        // bottom; a lone item gets the single-line drawable.
        if( position == 0 && cardList.size() == 1 ){
        	layout2.setBackgroundResource( R.drawable.ip_button_singleline );
        }else if( position == 0 ){
        	layout2.setBackgroundResource( R.drawable.ip_button_top );
        }else if( position == cardList.size()-1 ){
        	layout2.setBackgroundResource( R.drawable.ip_button_btm );
        }else{
        	layout2.setBackgroundResource( R.drawable.ip_button_mid );
        }
        
        return convertView;
    }
    
    @Override
    public boolean areAllItemsEnabled(){
    	// Returning false makes the list ask isEnabled for each row.
    	return false;
    }
    
    @Override
    public boolean isEnabled( int position ){
    	// Already-selected rows are disabled, so the list neither highlights them nor reports
    	// clicks on them.
    	if( cardList.get(position).isAlreadySelected() ){
    		return false;
    	}else{
    		return true;
    	}
    }
    
}
