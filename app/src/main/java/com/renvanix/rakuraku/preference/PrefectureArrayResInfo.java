/*
 * Looks up the pair of array resources, area names and area ids, that belongs to a region key. It
 * chooses between a table for mountain cards and a table for every other card type. Each lookup
 * checks the key in the chosen table and returns -1 when it is absent. getResIdPrefName and
 * getResIdPrefId read the two halves of the same entry, so a caller taking both for one key gets
 * arrays meant to be used together. Both tables are built anew for each instance.
 */
package com.renvanix.rakuraku.preference;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.view.CardBaseView.CardType;

import java.util.HashMap;

public class PrefectureArrayResInfo {

    /**
     * Pairs the resource id of a region's name array with that of its id array; the getters below
     * read both fields directly.
     */
    private class AreaNameAndId {

        private AreaNameAndId(int areaName, int areaId) {
            this.areaName = areaName;
            this.areaId = areaId;
        }

        public int areaName;
        public int areaId;
    }

    /**
     * Region keys for mountain cards. The set is finer than the general table, adding areas such
     * as FUJI and the three ALPUS keys. Some spellings also differ ("KANTO" here but "KANTO2"
     * there, "KYUSYU" here but "KYUSHU" there), so the same key can hit one table and miss the
     * other.
     */
    private HashMap<String, AreaNameAndId> areaArrayMountain = new HashMap<String, PrefectureArrayResInfo.AreaNameAndId>() {
        // Double-brace initialisation creates an anonymous HashMap subclass; because HashMap is
        // Serializable, it declares its own serialVersionUID.
        private static final long serialVersionUID = 1L;
        {
            put("HOKKAIDO", new AreaNameAndId(R.array.mountain_areaname_hokkaido,
                    R.array.mountain_areaid_hokkaido));
            put("TOHOKU", new AreaNameAndId(R.array.mountain_areaname_tohoku,
                    R.array.mountain_areaid_tohoku));
            put("KANTO", new AreaNameAndId(R.array.mountain_areaname_kanto,
                    R.array.mountain_areaid_kanto));
            put("FUJI", new AreaNameAndId(R.array.mountain_areaname_fuji,
                    R.array.mountain_areaid_fuji));
            put("KOSHINETSU", new AreaNameAndId(R.array.mountain_areaname_koshinetsu,
                    R.array.mountain_areaid_koshinetsu));
            put("YATSUGATAKE", new AreaNameAndId(R.array.mountain_areaname_yatsugatake,
                    R.array.mountain_areaid_yatsugatake));
            put("KITAALPUS", new AreaNameAndId(R.array.mountain_areaname_kitaalpus,
                    R.array.mountain_areaid_kitaalpus));
            put("CHUOALPUS", new AreaNameAndId(R.array.mountain_areaname_chuoalpus,
                    R.array.mountain_areaid_chuoalpus));
            put("MINAMIALPUS", new AreaNameAndId(R.array.mountain_areaname_minamialpus,
                    R.array.mountain_areaid_minamialpus));
            put("TOKAIHOKURIKU", new AreaNameAndId(R.array.mountain_areaname_tokaihokuriku,
                    R.array.mountain_areaid_tokaihokuriku));
            put("KINKI", new AreaNameAndId(R.array.mountain_areaname_kinki,
                    R.array.mountain_areaid_kinki));
            put("CHUGOKU", new AreaNameAndId(R.array.mountain_areaname_chugoku,
                    R.array.mountain_areaid_chugoku));
            put("SHIKOKU", new AreaNameAndId(R.array.mountain_areaname_shikoku,
                    R.array.mountain_areaid_shikoku));
            put("KYUSYU", new AreaNameAndId(R.array.mountain_areaname_kyusyu,
                    R.array.mountain_areaid_kyusyu));
        }
    };

    /**
     * General region keys, used for every card type except MOUNTAIN.
     */
    private HashMap<String, AreaNameAndId> areaArray = new HashMap<String, AreaNameAndId>() {
        private static final long serialVersionUID = 1L;
        {
            put("HOKKAIDO", new AreaNameAndId(R.array.areaname_hokkaido, R.array.areaid_hokkaido));
            put("TOHOKU", new AreaNameAndId(R.array.areaname_tohoku, R.array.areaid_tohoku));
            put("KANTO2", new AreaNameAndId(R.array.areaname_kanto, R.array.areaid_kanto));
            put("CHUBU", new AreaNameAndId(R.array.areaname_chubu, R.array.areaid_chubu));
            put("KINKI", new AreaNameAndId(R.array.areaname_kinki, R.array.areaid_kinki));
            put("CHUGOKU", new AreaNameAndId(R.array.areaname_chugoku, R.array.areaid_chugoku));
            put("SHIKOKU", new AreaNameAndId(R.array.areaname_shikoku, R.array.areaid_shikoku));
            put("KYUSHU", new AreaNameAndId(R.array.areaname_kyushu, R.array.areaid_kyushu));
        }
    };

    public int getResIdPrefName(CardType cardType, String areaKey) {
        // cardType must not be null, since switching on a null enum throws NullPointerException.
        // MOUNTAIN reads the mountain table and every other value reads the general one.
        switch (cardType) {
        case MOUNTAIN:
            // A key missing from the chosen table, including null, breaks out and ends at -1, so
            // callers must check for -1 before using the result as a resource id.
            if (areaArrayMountain.containsKey(areaKey)) {
                return areaArrayMountain.get(areaKey).areaName;
            }
            break;
        default:
            if (areaArray.containsKey(areaKey)) {
                return areaArray.get(areaKey).areaName;
            }
            break;
        }
        return -1;
    }

    public int getResIdPrefId(CardType cardType, String areaKey) {
        // Uses the same choice of table as getResIdPrefName. For example, "KANTO2" gives
        // R.array.areaid_kanto with a non-mountain type but -1 with MOUNTAIN.
        switch (cardType) {
        case MOUNTAIN:
            if (areaArrayMountain.containsKey(areaKey)) {
                return areaArrayMountain.get(areaKey).areaId;
            }
            break;
        default:
            if (areaArray.containsKey(areaKey)) {
                return areaArray.get(areaKey).areaId;
            }
            break;
        }
        return -1;
    }

}
