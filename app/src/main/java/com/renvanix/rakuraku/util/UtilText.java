/*
 * Removes tag-like <...> spans and every ※ note through its line end; null or empty input returns
 * null.
 */
package com.renvanix.rakuraku.util;

public class UtilText {

    //タグと※以降の注釈を削除したテキストを返す
    public synchronized static String removeUnnecessaryComment(String val) {
        String ret = null;

        if((val != null) && (!val.equals(""))) {
            //タグを削除する
            ret = val.replaceAll("<.*?>", "");
            //※以降を削除する
            ret = ret.replaceAll("※.*", "");
        }
        return ret;
    }
}
