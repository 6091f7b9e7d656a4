/*
 * A serializable item for AddListAdapter holding a row's label, value, position type and flags.
 * The type fixes which background and margins AddCardRow uses. The index-and-size constructors
 * derive it from the row's place in its group, while the others take it directly. pointcode, the
 * selection flag and the GPS flag can change after construction, but the type, label and value
 * cannot.
 */
package com.renvanix.rakuraku.preference;

import com.renvanix.rakuraku.view.CardBaseView;

import java.io.Serializable;

public class AddListArrayItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int TYPE_TOP    = 0;
    public static final int TYPE_MID    = 1;
    public static final int TYPE_BTM    = 2;
    /**
     * TYPE_SINGLE is not an index into AddCardRow's drawable arrays; setBg checks for it before
     * indexing with the other three.
     */
    public static final int TYPE_SINGLE = 4;

    private final int type;
    private final String label;
    private final String value;
    private String pointcode;
    /**
     * Stays UNKNOWN unless the seven-argument constructor sets it, and AddCardRow.setIcon hides
     * the icon for UNKNOWN.
     */
    private CardBaseView.CardType cardType = CardBaseView.CardType.UNKNOWN;
    
    private boolean isAlreadySelected;
    private boolean isUsingGPS;

    public AddListArrayItem( int type, String labelString, String valueString ){
        this.type  = type;
        this.label = labelString;
        this.value = valueString;
    }

    public AddListArrayItem( int type, String labelString, String valueString, boolean isSelected ){
        this.type  = type;
        this.label = labelString;
        this.value = valueString;
        this.isAlreadySelected = isSelected;
    }
    
    /**
     * Example: size 1 gives TYPE_SINGLE whatever the index. With size 3, index 0 is TYPE_TOP, 1 is
     * TYPE_MID and 2 is TYPE_BTM. With size 2 there is no middle row.
     */
    public AddListArrayItem( int index, int size, String labelString, String valueString, boolean isSelected ){
        this.label = labelString;
        this.value = valueString;
        if( size == 1 ){
            this.type = TYPE_SINGLE;
        }else if( index == 0 ){
            this.type = TYPE_TOP;
        }else if( index == size-1 ){
            this.type = TYPE_BTM;
        }else{
            this.type = TYPE_MID;
        }
        this.isAlreadySelected = isSelected;
    }

    /**
     * Uses the same position rule as above. It also sets the GPS flag, which turns the label green
     * in AddListAdapter, and the card type, which picks the icon.
     */
    public AddListArrayItem( int index, int size, String labelString, String valueString, boolean isSelected, boolean isGPS, CardBaseView.CardType cardType ){
        this.label = labelString;
        this.value = valueString;
        if( size == 1 ){
            this.type = TYPE_SINGLE;
        }else if( index == 0 ){
            this.type = TYPE_TOP;
        }else if( index == size-1 ){
            this.type = TYPE_BTM;
        }else{
            this.type = TYPE_MID;
        }
        this.isAlreadySelected = isSelected;
        this.isUsingGPS = isGPS;
        this.cardType = cardType;
    }

    public String getPointcode() {
        return pointcode;
    }

    public void setPointcode(String pointcode) {
        this.pointcode = pointcode;
    }
    
    public boolean isUsingGPS(){
        return isUsingGPS;
    }
    
    public void setUsingGPS( boolean isGPS ){
        this.isUsingGPS = isGPS;
    }
    
    public boolean isAlreadySelected(){
        return isAlreadySelected;
    }
    
    public void setAlreadySelected( boolean alreadySelected ){
        this.isAlreadySelected = alreadySelected;
    }

    public int getType(){
        return type;
    }

    public String getLabel(){
        return label;
    }

    public String getValue(){
        return value;
    }

    public CardBaseView.CardType getCardType() {
        return this.cardType;
    }
}
