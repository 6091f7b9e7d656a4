/*
 * Fills a list with AddCardRow views built from AddListArrayItem entries. Rows are inflated from
 * the layout id given to the constructor, whose root must be an AddCardRow, and each new row
 * receives the shared click listener through init. Taps are reported by the rows themselves rather
 * than by the list, so every position is reported as disabled to the list. Per-item flags decide
 * whether a row's own frame accepts clicks and what color its label takes.
 */
package com.renvanix.rakuraku.preference;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.view.ModTextViewForListView;

import java.util.ArrayList;
import java.util.List;

public class AddListAdapter extends ArrayAdapter<AddListArrayItem> {

    private LayoutInflater inflater;
    private AddCardRow.OnListClickListener onListClickListener;
    private int resId;

    public AddListAdapter( Context context, int resId, List<AddListArrayItem> objects, AddCardRow.OnListClickListener onListClickListener ) {
        super(context, resId, objects );
        this.resId = resId;
        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        this.onListClickListener = onListClickListener;
    }

    /**
     * Wraps the values in a new item with no card type, point code or flags set.
     */
    public void add( int type, String labelString, String valueString ){
        super.add( new AddListArrayItem(type, labelString, valueString) );
    }

    /**
     * Snapshots the current items into a new list sized to the count; later changes to the adapter
     * do not affect it.
     */
    public ArrayList<AddListArrayItem> getItemList(){
        int count = this.getCount();
        ArrayList<AddListArrayItem> array = new ArrayList<AddListArrayItem>( count );
        for ( int i = 0; i < count; ++i ) {
            array.add( this.getItem(i) );
        }
        return array;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
    
    @Override
    public boolean isEnabled( int position ) {
        // Every position is disabled so the list never handles clicks itself; the AddCardRow frame
        // listener handles them instead.
        return false;
    }
    
    @Override
    public View getView( int position, View convertView, ViewGroup parent){
        AddListArrayItem item = getItem(position);
        
        AddCardRow addCardRow = (AddCardRow) convertView;
        // init runs only for newly inflated rows, so a recycled row keeps the listener it already
        // has.
        if(addCardRow==null){
            addCardRow = (AddCardRow)inflater.inflate(resId, null);
            addCardRow.init( onListClickListener );
        }
        if(item!=null){
            addCardRow.setIcon(item.getCardType());
            addCardRow.setInfo( item.getType(), item.getLabel(), item.getValue() );
            addCardRow.setPointcode( item.getPointcode() );
        }
        // Recycled rows carry the previous item's color and clickable state, so both branches set
        // them every time.
        if( item.isAlreadySelected() ){
            //選択済みはグレーに
            ModTextViewForListView tmpTextView = (ModTextViewForListView)addCardRow.findViewById(R.id.addcard_row_text); 
            tmpTextView.setTextColor( Color.GRAY ); 
            addCardRow.setClickable( false );
        }else{
            ModTextViewForListView tmpTextView = (ModTextViewForListView)addCardRow.findViewById(R.id.addcard_row_text); 
            tmpTextView.setTextColor( Color.BLACK ); 
            addCardRow.setClickable( true );
        }
        
        //GPS使用時は緑色
        if( item.isUsingGPS() ){
            ModTextViewForListView tmpTextView = (ModTextViewForListView)addCardRow.findViewById(R.id.addcard_row_text);
            tmpTextView.setTextColor( getContext().getResources().getColor(R.color.text_green) );
        }
        
        return addCardRow;
    }
}
