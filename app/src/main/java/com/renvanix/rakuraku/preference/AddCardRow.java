/*
 * A custom row for the add-card list that shows an optional card-type icon and a label over a
 * grouped-button background, and reports taps to an OnListClickListener. After inflation, init
 * must run first: it looks up the child views and wires the click and touch listeners that later
 * calls depend on. setInfo then records the value, the row position type and the label. Within it,
 * setBg fills resIdOn and resIdOff, which the touch listener swaps in while the row is pressed.
 * Clicks go through the inner button_frame, not the row itself, which is why setClickable and
 * delete act on that frame.
 */
package com.renvanix.rakuraku.preference;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.view.CardBaseView;
import com.renvanix.rakuraku.view.ModTextViewForListView;

public class AddCardRow extends RelativeLayout {

    private static int RESOURCE_ID_SINGLE_ROW_TOUCHED = R.drawable.ip_button_singleline_on;
    private static int RESOURCE_ID_SINGLE_ROW_UNTOUCHED = R.drawable.ip_button_singleline_off;
    /**
     * Indexed by row type, so TYPE_TOP 0, TYPE_MID 1 and TYPE_BTM 2 map to the top, middle and
     * bottom drawables; TYPE_SINGLE is handled apart.
     */
    private static int[] RESOURCE_IDS_UNTOUCHED = {
            R.drawable.ip_button_top_off,
            R.drawable.ip_button_mid_off,
            R.drawable.ip_button_btm_off
        };
    private static int[] RESOURCE_IDS_TOUCHED = {
            R.drawable.ip_button_top_on,
            R.drawable.ip_button_mid_on,
            R.drawable.ip_button_btm_on
        };

    private RelativeLayout relativeLayout;
    private ModTextViewForListView textView;
    private String value;
    private OnListClickListener onListClickListener;
    private FrameLayout marginTop;
    private FrameLayout marginBottom;
    /**
     * Pressed and released backgrounds for the current row type, set by setBg and read by the
     * touch listener.
     */
    private int resIdOn;
    private int resIdOff;
    /**
     * Row position type from setInfo, used after release to choose the label color.
     */
    private int type;
    /**
     * Optional code appended to the value in click callbacks; null means the value is sent alone.
     */
    private String pointcode;
    protected Resources resources;
    private ImageView image_icon;

    public void setPointcode(String pointcode) {
        this.pointcode = pointcode;
    }

    public String getPointcode() {
        return pointcode;
    }

    public AddCardRow( Context context ){
        super(context);
        resources = context.getResources();
    }

    public AddCardRow( Context context, AttributeSet attrs ){
        super( context, attrs );
        resources = context.getResources();
    }

    public interface OnListClickListener {
        public void onClicked( String labelString, String valueString );
    }

    /**
     * Must be called on the inflated view before setIcon, setInfo or setBg, because those
     * dereference the views found here. The listener is assigned after setListener runs, which
     * works because the click handler reads the field only when a click happens.
     */
    public void init( OnListClickListener onListClickListener ){
        relativeLayout = (RelativeLayout)findViewById(R.id.button_frame);
        image_icon = (ImageView) findViewById(R.id.image_icon);
        textView = (ModTextViewForListView)findViewById(R.id.addcard_row_text);
        marginTop = (FrameLayout)findViewById(R.id.margin_top);
        marginBottom = (FrameLayout)findViewById(R.id.margin_bottom);
        // The icon and both margins start hidden; setIcon and setBg show them as needed.
        image_icon.setVisibility(GONE);
        marginTop.setVisibility(GONE);
        marginBottom.setVisibility(GONE);
        setListener();
        this.onListClickListener = onListClickListener;
    }

    /**
     * Livecam, golf, marine and mountain types each show their own icon; any other type hides it.
     */
    public void setIcon(CardBaseView.CardType type) {
        if (type.isLivecam()) {
            image_icon.setVisibility(View.VISIBLE);
            image_icon.setImageResource(R.drawable.livecam_icon);
        } else if (type.isGolf()) {
            image_icon.setVisibility(View.VISIBLE);
            image_icon.setImageResource(R.drawable.golf_icon);
        } else if (type.isMarine()) {
            image_icon.setVisibility(View.VISIBLE);
            image_icon.setImageResource(R.drawable.marine_icon);
        } else if (type.isMountain()) {
            image_icon.setVisibility(View.VISIBLE);
            image_icon.setImageResource(R.drawable.mountain_icon);
        } else {
            image_icon.setVisibility(View.GONE);
        }
    }

    /**
     * setBg runs before the type is stored; the touch listener reads this.type only on later touch
     * events.
     */
    public void setInfo( int type, String labelString, String valueString ){
        this.value = valueString;
        setBg( type );
        setLabel( labelString );
        this.type = type;
    }
    
    
    
    private void setListener(){
        // If the frame was not found, no listeners are attached and the row never reacts.
        if(relativeLayout==null){
            return;
        }
        relativeLayout.setOnClickListener( new OnClickListener() {
            
            @Override
            public void onClick( View v ) {
                if(onListClickListener==null){
                    return;
                }
                // Posting defers the callback until the current click handling has finished, and
                // the label and value are read when the runnable runs.
                new Handler().post(new Runnable(){
                    @Override
                    public void run(){
                        if ( pointcode == null) {
                            onListClickListener.onClicked( getLabel(), value );
                        } else {
                            // Example: value "130010" with point code "P7" is sent as "130010,P7".
                            onListClickListener.onClicked( getLabel(), value + "," + pointcode );
                        }
                    }
                });
            }
        } );
        
        relativeLayout.setOnTouchListener( new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing shows the on drawable with white text; release or cancel restores the
                // off drawable and a resting color.
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        relativeLayout.setBackgroundResource(resIdOn);
                        textView.setTextColor( Color.WHITE );
                        break;
                        
                    case MotionEvent.ACTION_CANCEL:
                    case  MotionEvent.ACTION_UP:
                        relativeLayout.setBackgroundResource(resIdOff);
                        // A label containing 現在地 (current location) turns green again after
                        // release unless the row is single; every other label goes back to black.
                        if ( textView.getText().toString().contains( "現在地" ) ) {
                            if (type == AddListArrayItem.TYPE_SINGLE) {
                                textView.setTextColor(getColor(R.color.text_black));
                            } else {
                                textView.setTextColor(getColor(R.color.text_green));
                            }
                        } else {
                            textView.setTextColor(getColor(R.color.text_black));
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false;
            }
        });
    }

    private int getColor(int id) {
        // Falls back to black when no Resources were captured.
        if (resources == null) {
            return Color.BLACK;
        }
        return resources.getColor(id);
    }

    private void setLabel( String label ){
        if(textView!=null){
            textView.setText( label );
        }
    }

    private String getLabel(){
        if(textView!=null){
            return textView.getText().toString();
        }
        return null;
    }
    
    /**
     * Single rows show both margins and use the single-line drawables. Other types show the top
     * margin only for TYPE_TOP and the bottom margin only for TYPE_BTM, and use the type as the
     * index into the drawable arrays. Example: TYPE_MID (1) hides both margins and uses the middle
     * off and on drawables.
     */
    public void setBg(int type){
        int visibility;
        if( type == AddListArrayItem.TYPE_SINGLE ){
            marginTop.setVisibility(VISIBLE);
            marginBottom.setVisibility(VISIBLE);
            relativeLayout.setBackgroundResource( RESOURCE_ID_SINGLE_ROW_UNTOUCHED );
            resIdOff = RESOURCE_ID_SINGLE_ROW_UNTOUCHED;
            resIdOn = RESOURCE_ID_SINGLE_ROW_TOUCHED;
        } else {
            visibility = type == AddListArrayItem.TYPE_TOP ? VISIBLE : GONE;
            marginTop.setVisibility(visibility);
            visibility = type == AddListArrayItem.TYPE_BTM ? VISIBLE : GONE;
            marginBottom.setVisibility(visibility);
            relativeLayout.setBackgroundResource( RESOURCE_IDS_UNTOUCHED[type] );
            resIdOff = RESOURCE_IDS_UNTOUCHED[type];
            resIdOn = RESOURCE_IDS_TOUCHED[type];
        }
    }

    public String getValue(){
        return this.value;
    }
    
    @Override
    public void setClickable( boolean isClickable ){
        relativeLayout.setEnabled( isClickable );
        relativeLayout.setClickable( isClickable );
        relativeLayout.setFocusable( isClickable );
    }
    
    /**
     * Removes both listeners and the background from the frame, so the row stops reacting to taps
     * and shows no press feedback afterwards.
     */
    public void delete(){
        relativeLayout.setOnClickListener(null);
        relativeLayout.setOnTouchListener(null);
        relativeLayout.setBackgroundDrawable(null);
    }
    
    
}
