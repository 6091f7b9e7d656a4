/*
 * Translates between card names and CardType values in both directions. getCardType reads the
 * lowercase names such as "pinpoint" or "wxchart", getCardTypeFromInternalCardName reads names
 * spelled like the constants themselves, and getFormatedCardName turns a CardType back into the
 * lowercase form. Each direction is a fixed chain of exact, case-sensitive comparisons, so a new
 * card type has to be added to every method that should know it. A null or unknown name gives null
 * in both readers.
 */
package com.renvanix.rakuraku.preference;

import com.renvanix.rakuraku.view.CardBaseView.CardType;

/**
 * Manage card type<br>
 *
 */
public class CardTypeResolver {

    /**
     * {@code cardName} から対応する{@link CardType}を返す.<br>
     * {@code cardName}がnullの場合・カードタイプがない場合はnullを返す<br>
     * 
     * @param cardName
     *            設定カードの名前
     * @return 変換された{@link CardType} {@code cardName}がnullの場合・カードタイプがない場合はnull
     */
    public static CardType getCardType(String cardName) {
        if (cardName == null) {
            return null;
        }

        // Stays null when no branch below matches, so an unknown name such as "Radar"
        // (capitalised) or "info" falls through and null is returned rather than an exception.
        CardType cardType = null;

        // Comparison is exact, and the external names do not follow the constant names: "pinpoint"
        // maps to FCST and "fcst10days" to FCST_WEEKLY. These strings must be kept in step with
        // the ones getFormatedCardName writes.
        if (cardName.equals("observation")) {
            cardType = CardType.OBS;
        } else if (cardName.equals("fcst10min")) {
            cardType = CardType.FCST_10M;
        } else if (cardName.equals("pinpoint")) {
            cardType = CardType.FCST;
        } else if (cardName.equals("fcst10days")) {
            cardType = CardType.FCST_WEEKLY;
        } else if (cardName.equals("livecamera")) {
            cardType = CardType.LIVECAM;
        } else if (cardName.equals("radar")) {
            cardType = CardType.RADAR;
        } else if (cardName.equals("satellite")) {
            cardType = CardType.SATELLITE;
        } else if (cardName.equals("wxchart")) {
            cardType = CardType.WXCHART;
        } else if (cardName.equals("quake")) {
            cardType = CardType.QUAKE;
        } else if (cardName.equals("tsunami")) {
            cardType = CardType.TSUNAMI;
        } else if (cardName.equals("golf")) {
            cardType = CardType.GOLF;
        } else if (cardName.equals("wavewind")) {
            cardType = CardType.WAVE_WIND;
        } else if (cardName.equals("typhoon")) {
            cardType = CardType.TYPHOON;
        } else if (cardName.equals("marine")) {
            cardType = CardType.MARINE;
        } else if (cardName.equals("mountain")) {
            cardType = CardType.MOUNTAIN;
        }

        return cardType;
    }

    /**
     * アプリ内部のカード名称から対応する{@link CardType}を返す.<br>
     * {@code cardName}がnullの場合・カードタイプが合致しない場合はnullを返す<br>
     * 
     * @param cardName
     *            カードの名前
     * @return 変換された{@link CardType} {@code cardName}がnullの場合・カードタイプがない場合はnull
     */
    public static CardType getCardTypeFromInternalCardName(String cardName) {
        if (cardName == null) {
            return null;
        }

        // The strings below are the constants' own names, so for the fifteen listed types this
        // acts like a lookup by name. A name outside the list, for example "INFO", gives null
        // instead of throwing.
        CardType cardType = null;

        if (cardName.equals("OBS")) {
            cardType = CardType.OBS;
        } else if (cardName.equals("FCST_10M")) {
            cardType = CardType.FCST_10M;
        } else if (cardName.equals("FCST")) {
            cardType = CardType.FCST;
        } else if (cardName.equals("FCST_WEEKLY")) {
            cardType = CardType.FCST_WEEKLY;
        } else if (cardName.equals("LIVECAM")) {
            cardType = CardType.LIVECAM;
        } else if (cardName.equals("RADAR")) {
            cardType = CardType.RADAR;
        } else if (cardName.equals("SATELLITE")) {
            cardType = CardType.SATELLITE;
        } else if (cardName.equals("WXCHART")) {
            cardType = CardType.WXCHART;
        } else if (cardName.equals("QUAKE")) {
            cardType = CardType.QUAKE;
        } else if (cardName.equals("TSUNAMI")) {
            cardType = CardType.TSUNAMI;
        } else if (cardName.equals("GOLF")) {
            cardType = CardType.GOLF;
        } else if (cardName.equals("WAVE_WIND")) {
            cardType = CardType.WAVE_WIND;
        } else if (cardName.equals("TYPHOON")) {
            cardType = CardType.TYPHOON;
        } else if (cardName.equals("MARINE")) {
            cardType = CardType.MARINE;
        } else if (cardName.equals("MOUNTAIN")) {
            cardType = CardType.MOUNTAIN;
        }

        return cardType;
    }

    /**
     * CardTypeに対応するカード名を返す
     *
     * @param type
     *            カードタイプ
     * @return カード名 {@code type}がnullの場合はnull
     */
    public static String getFormatedCardName(CardType type) {
        if (type == null) {
            return null;
        }

        String result;

        // Inverse of getCardType for the fifteen types it reads; for example FCST gives
        // "pinpoint", and getCardType("pinpoint") gives FCST back.
        switch (type) {
        case FCST:
            result = "pinpoint";
            break;
        case FCST_10M:
            result = "fcst10min";
            break;
        case FCST_WEEKLY:
            result = "fcst10days";
            break;
        case GOLF:
            result = "golf";
            break;
        case LIVECAM:
            result = "livecamera";
            break;
        case MARINE:
            result = "marine";
            break;
        case OBS:
            result = "observation";
            break;
        case QUAKE:
            result = "quake";
            break;
        case RADAR:
            result = "radar";
            break;
        case SATELLITE:
            result = "satellite";
            break;
        case TSUNAMI:
            result = "tsunami";
            break;
        case TYPHOON:
            result = "typhoon";
            break;
        case WAVE_WIND:
            result = "wavewind";
            break;
        case WXCHART:
            result = "wxchart";
            break;
        case MOUNTAIN:
            result = "mountain";
            break;
        // INFO has an output name here although getCardType has no "info" branch, so passing this
        // result back through getCardType yields null.
        case INFO:
            result = "info";
            break;
        // Any other constant gives an empty string, not null, so an unmapped type ("") stays
        // distinguishable from a null argument (null).
        default:
            result = "";
            break;
        }

        return result;
    }
}
