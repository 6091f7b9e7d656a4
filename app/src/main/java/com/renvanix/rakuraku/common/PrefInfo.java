/*
 * Holds one region entry from a list file: id, title, parent id and a subsidiaries list that may
 * be null, with two checks that classify the entry by its parent.
 */
package com.renvanix.rakuraku.common;

import java.util.ArrayList;

public class PrefInfo {
    final String id;
    final String title;
    final String parent;
    final ArrayList<String> subsidiaries;

    public PrefInfo(String id, String title, String parent, ArrayList<String> subsidiaries) {
        this.id = id;
        this.title = title;
        this.parent = parent;
        this.subsidiaries = subsidiaries;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getParent() {
        return parent;
    }

    public ArrayList<String> getSubsidiaries() {
        return subsidiaries;
    }
    /**
     * True for any non-empty parent other than "JAPAN"; a null or empty parent gives false.
     */
    public boolean isPref(){
        if(parent != null && !parent.equals("") && !parent.equals("JAPAN")){
            return true;
        }
        return false;
    }
    /**
     * True only for the parent "JAPAN", so isPref and isArea never both hold.
     */
    public boolean isArea(){
        if(parent != null && parent.equals("JAPAN")){
            return true;
        }
        return false;
    }

}
