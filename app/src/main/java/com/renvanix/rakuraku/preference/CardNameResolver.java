/*
 * Builds display names in Japanese for card types. getActualCardName returns the bare card name.
 * getActualCardNameWithLocation combines the card name with a place name, and for some types
 * returns the place alone. Both return null for a null type.
 */
package com.renvanix.rakuraku.preference;

import com.renvanix.rakuraku.view.CardBaseView;

public class CardNameResolver {

    public static String getActualCardName(CardBaseView.CardType cardType) {
        if (cardType == null) {
            return null;
        }
        // Types not listed in the switch, such as UNKNOWN, reach default and keep this empty
        // string.
        String cardName = "";
        switch (cardType) {
        case MARINE:
            cardName = "マリン天気";
            break;
        case WAVE_WIND:
            cardName = "波・風マップ";
            break;
        case QUAKE:
            cardName = "地震情報";
            break;
        case TSUNAMI:
            cardName = "津波情報";
            break;
        case TYPHOON:
            cardName = "台風情報";
            break;
        case FCST:
            cardName = "天気予報";
            break;
        case FCST_10M:
            cardName = "10分天気";
            break;
        case FCST_WEEKLY:
            cardName = "週間予報";
            break;
        case OBS:
            cardName = "実況";
            break;
        case LIVECAM:
            cardName = "ライブカメラ";
            break;
        case RADAR:
            cardName = "雨雲レーダー";
            break;
        case SATELLITE:
            cardName = "衛星雲画像";
            break;
        case WXCHART:
            cardName = "天気図";
            break;
        case GOLF:
            cardName = "ゴルフ場の天気";
            break;
        case MOUNTAIN:
            cardName = "山の天気";
            break;
        default:
            break;
        }
        return cardName;
    }

    public static String getActualCardNameWithLocation(CardBaseView.CardType cardType, String location) {
        // Same as the three-argument form with isFavored false.
        return getActualCardNameWithLocation(cardType, location, false);
    }

    public static String getActualCardNameWithLocation(CardBaseView.CardType cardType, String location, boolean isFavored) {
        if (cardType == null) {
            return null;
        }
        // Starts as the location, so GOLF, MOUNTAIN, LIVECAM, any unlisted type and an unfavored
        // MARINE return the location unchanged.
        String cardName = location;
        switch (cardType) {
        case MARINE:
            // Only a favored marine card gets the card-name prefix, with the location in
            // full-width parentheses; location X becomes マリン天気（X）.
            if (isFavored) {
                cardName = "マリン天気（" + location + "）";
            }
            break;
        case WAVE_WIND:
            cardName = "波・風マップ（" + location + "）";
            break;
        // The quake, tsunami, typhoon and weather-chart names ignore the location.
        case QUAKE:
            cardName = "地震情報";
            break;
        case TSUNAMI:
            cardName = "津波情報";
            break;
        case TYPHOON:
            cardName = "台風情報";
            break;
        case FCST:
            // Example: location X gives X followed directly by の天気予報, with no separator.
            cardName = location + "の天気予報";
            break;
        case FCST_10M:
            cardName = location + "の10分天気";
            break;
        case FCST_WEEKLY:
            cardName = location + "の週間予報";
            break;
        case OBS:
            cardName = location + "の実況";
            break;
        case RADAR:
            cardName = "雨雲レーダー（" + location + "）";
            break;
        case SATELLITE:
            cardName = "衛星雲画像（" + location + "）";
            break;
        case WXCHART:
            cardName = "天気図";
            break;
        case GOLF:
        case MOUNTAIN:
            break;
        default:
            break;
        }
        return cardName;
    }
}
