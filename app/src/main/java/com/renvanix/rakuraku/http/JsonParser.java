/*
 * Picks the image URL out of a card's JSON; only LIVECAM cards are parsed, and every other type
 * gives null.
 */
package com.renvanix.rakuraku.http;

import com.renvanix.rakuraku.view.CardBaseView;

import java.util.Iterator;

import org.json.JSONObject;

public class JsonParser {

    public String parseCardPicJson(CardBaseView.CardType type, String jsonStr) {
        String url = null;

        switch(type) {
            case LIVECAM:      url = parseLivecameraCard(jsonStr);      break;
            default:           break;
        }

        return url;
    }

    private String parseLivecameraCard(String jsonStr) {
        String url = null;

        // Jsonフォーマット
        //  {"<名前>":"<画像URL>"}
        try {
            // Malformed JSON or any failed read is caught and gives null; an empty object also
            // gives null because no key is read.
            JSONObject json = new JSONObject(jsonStr);
            Iterator<?> keys = json.keys();
            String value = null;
            while (keys.hasNext()) {
                // With several keys, the value of whichever key the iterator yields last is kept.
                String key = (String)keys.next();
                // 最後のキーの値が残る
                value = json.getString(key);
            }
            url = value;
        } catch (Exception e) {
        }

        return url;
    }
}
