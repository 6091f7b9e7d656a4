/*
 * A serializable description of a card a user can add: its type, title, area name and code,
 * optional coordinates kept as strings, a prefecture info object and two flags.
 * AddCardDetailJsonParser fills it from JSON. AddCardListAdapter reads the title and the
 * already-selected flag to draw and enable rows.
 */
package com.renvanix.rakuraku.preference;

import com.renvanix.rakuraku.common.PrefInfo;
import com.renvanix.rakuraku.view.CardBaseView;

import java.io.Serializable;

public class CardItem implements Serializable{
    
    private static final long serialVersionUID = 1L;
    private String title;
    private CardBaseView.CardType cardType;
    private String areaName;
    private PrefInfo prefInfo;
    /**
     * Coordinates are kept as the strings read from JSON; mountain and livecam items leave them
     * null.
     */
    private String lat;
    private String lon;
    /**
     * When true, AddCardListAdapter grays the row and disables it.
     */
    private boolean isAlreadySelected;
    private boolean useGPS;	//現在地を利用する場合
    private String areaCode;
    
    public boolean isAlreadySelected() {
		return isAlreadySelected;
	}

	public void setAlreadySelected(boolean isAlreadySelected) {
		this.isAlreadySelected = isAlreadySelected;
	}

	public CardItem(){
        this.useGPS = false;
    }
    
    /**
     * Leaves the area fields, coordinates and prefInfo null; both flags start false.
     */
    public CardItem( CardBaseView.CardType type, String title ){
        this.title = title;
        this.cardType = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CardBaseView.CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardBaseView.CardType cardType) {
        this.cardType = cardType;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
    
    public String getLatitude(){
        return lat;
    }
    
    public void setLatitude(String lat){
        this.lat = lat;
    }
    
    public String getLongitude(){
        return lon;
    }
    
    public void setLongitude(String lon){
        this.lon = lon;
    }

    public PrefInfo getPrefInfo() {
        return prefInfo;
    }

    public void setPrefInfo(PrefInfo prefInfo) {
        this.prefInfo = prefInfo;
    }

    public boolean isUseGPS() {
        return useGPS;
    }

    public void setUseGPS(boolean useGPS) {
        this.useGPS = useGPS;
    }

    public String getAreaCode() {
        return areaCode;
    }

    /**
     * Holds whichever code the parser picked for the type: point_id, area_name, citycode or pno.
     */
    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

}
