/*
 * Turns a JSON response into CardItem rows for the add-card list, choosing field names by card
 * type. parse reads a top-level array of objects, each carrying a name and a code, and for every
 * type but mountain also a latitude and longitude. Livecam input is instead an object holding a
 * "camera_list" array, and it goes to parseLivecam. Both methods catch JSONException and return
 * the items built before the failure, so malformed input yields a shorter or empty list, not an
 * exception.
 */
package com.renvanix.rakuraku.preference;

import com.renvanix.rakuraku.view.CardBaseView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCardDetailJsonParser {

    /**
     * cardType is dereferenced at once, so it must be non-null; every returned item gets this same
     * card type.
     */
    public ArrayList<CardItem> parse(CardBaseView.CardType cardType, String json) {
        if (cardType.isLivecam()) {
            return parseLivecam(json);
        }
        ArrayList<CardItem> cardItems = new ArrayList<CardItem>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); ++i) {
                CardItem item = new CardItem();
                JSONObject object = array.getJSONObject(i);
                String name;
                // Mountain entries carry no coordinates, so latitude and longitude stay null for
                // them.
                if (cardType.isMountain()) {
                    name = object.getString("point_name");
                    item.setAreaName(name);
                    item.setAreaCode(object.getString("point_id"));
                    item.setTitle(name);
                } else if (cardType.isMarine()) {
                    item.setLatitude(object.getString("lat"));
                    item.setLongitude(object.getString("lon"));
                    name = object.getString("point_name");
                    item.setAreaName(name);
                    // Marine rows store area_name as the area code, while point_name becomes both
                    // the name and the title.
                    item.setAreaCode(object.getString("area_name"));
                    item.setTitle(name);
                } else if (cardType.isGolf()) {
                    item.setLatitude(object.getString("lat"));
                    item.setLongitude(object.getString("lon"));
                    name = object.getString("point_name");
                    item.setAreaName(name);
                    // point_id is read with getInt and turned into text, so a golf point id of
                    // 1234 becomes the area code "1234"; a value org.json cannot read as an int
                    // throws and ends the loop.
                    item.setAreaCode(String.valueOf(object.getInt("point_id")));
                    item.setTitle(name);
                } else {
                    item.setLatitude(object.getString("lat"));
                    item.setLongitude(object.getString("lon"));
                    name = object.getString("cityname");
                    item.setAreaCode(object.getString("citycode"));
                    item.setAreaName(name);
                    item.setTitle(name);
                }
                item.setCardType(cardType);
                // Items are added one at a time, so if entry 3 of 5 lacks a key, entries 0 to 2
                // are still returned.
                cardItems.add(item);
            }
        } catch (JSONException e) {
        }
        return cardItems;
    }

    /**
     * Expects an object, not an array. pno becomes the area code and place becomes both the name
     * and the title, and no coordinates are set. The type is fixed to LIVECAM whatever the caller
     * passed to parse.
     */
    public ArrayList<CardItem> parseLivecam(String json) {
        ArrayList<CardItem> cardItems = new ArrayList<CardItem>();
        try {
            JSONObject structure = new JSONObject(json);
            JSONArray cameraList = structure.getJSONArray("camera_list");
            for (int i = 0; i < cameraList.length(); ++i) {
                CardItem item = new CardItem();
                JSONObject camera = cameraList.getJSONObject(i);
                item.setAreaCode(camera.getString("pno"));
                item.setAreaName(camera.getString("place"));
                item.setTitle(camera.getString("place"));
                item.setCardType(CardBaseView.CardType.LIVECAM);
                cardItems.add(item);
            }
        } catch (JSONException e) {
        }
        return cardItems;
    }
}
