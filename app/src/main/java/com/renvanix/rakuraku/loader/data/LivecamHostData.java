/*
 * Pairs a host ID with an alignment string and answers whether that string is exactly left or
 * right.
 */
package com.renvanix.rakuraku.loader.data;

public class LivecamHostData {
    private final String hostid;
    private final String image_align;

    public LivecamHostData(String hostid, String image_align){
        this.hostid = hostid;
        this.image_align = image_align;
    }

    public String getHostid() {
        return hostid;
    }

    public String getImage_align() {
        return image_align;
    }

    public boolean isLeft(){
        // Null or empty counts as neither side. The comparison is case-sensitive, so "Left"
        // returns false from both checks.
        if((image_align == null)||(image_align.equals("")))return false;
        return image_align.equals("left");
    }

    public boolean isRight(){
        if((image_align == null)||(image_align.equals("")))return false;
        return image_align.equals("right");
    }

}
