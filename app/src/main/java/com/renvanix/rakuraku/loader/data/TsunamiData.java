/*
 * Immutable report made of four header strings (date, tm, publish, img) and four sections, yoho,
 * yoso, time and obs, each with its own title, time string and list of TsunamiPointData. The
 * constructor only stores what it is given. The four IsEmpty methods let callers decide whether a
 * section has entries, treating a null list and a list of size zero alike.
 */
package com.renvanix.rakuraku.loader.data;

import java.util.List;

public class TsunamiData {
    private final String date;
    private final String tm;
    private final String publish;
    private final String img;
    private final String yoho_title;
    private final String yoho_time;
    /**
     * Each body list, like yoso_body, time_body and obs_body below, is kept by reference and may
     * be null. The getters return it as is.
     */
    private final List<TsunamiPointData> yoho_body;
    private final String yoso_title;
    private final String yoso_time;
    private final List<TsunamiPointData> yoso_body;
    private final String time_title;
    private final String time_time;
    private final List<TsunamiPointData> time_body;
    private final String obs_title;
    private final String obs_time;
    private final List<TsunamiPointData> obs_body;

    public TsunamiData(String date, String tm, String publish, String img, String yoho_title, String yoho_time, List<TsunamiPointData> yoho_body, String yoso_title, String yoso_time, List<TsunamiPointData> yoso_body, String time_title, String time_time, List<TsunamiPointData> time_body, String obs_title, String obs_time, List<TsunamiPointData> obs_body) {
        this.date = date;
        this.tm = tm;
        this.publish = publish;
        this.img = img;
        this.yoho_title = yoho_title;
        this.yoho_time = yoho_time;
        this.yoho_body = yoho_body;
        this.yoso_title = yoso_title;
        this.yoso_time = yoso_time;
        this.yoso_body = yoso_body;
        this.time_title = time_title;
        this.time_time = time_time;
        this.time_body = time_body;
        this.obs_title = obs_title;
        this.obs_time = obs_time;
        this.obs_body = obs_body;
    }

    public String getDate() {
        return date;
    }

    public String getTm() {
        return tm;
    }

    public String getPublish() {
        return publish;
    }

    public String getImg() {
        return img;
    }

    public String getYoho_title() {
        return yoho_title;
    }

    public String getYoho_time() {
        return yoho_time;
    }

    public List<TsunamiPointData> getYoho_body() {
        return yoho_body;
    }

    public String getYoso_title() {
        return yoso_title;
    }

    public String getYoso_time() {
        return yoso_time;
    }

    public List<TsunamiPointData> getYoso_body() {
        return yoso_body;
    }

    public String getTime_title() {
        return time_title;
    }

    public String getTime_time() {
        return time_time;
    }

    public List<TsunamiPointData> getTime_body() {
        return time_body;
    }

    public String getObs_title() {
        return obs_title;
    }

    public String getObs_time() {
        return obs_time;
    }

    public List<TsunamiPointData> getObs_body() {
        return obs_body;
    }

    /**
     * Returns true for a null yoho_body as well as an empty one, so a caller can test this before
     * calling getYoho_body().size() without a NullPointerException. With a list of two entries it
     * returns false.
     */
    public boolean yohoIsEmpty() {
        return yoho_body == null || yoho_body.size() == 0;
    }
    /**
     * Same null-or-size-zero check as yohoIsEmpty, applied to yoso_body.
     */
    public boolean yosoIsEmpty() {
        return yoso_body == null || yoso_body.size() == 0;
    }
    /**
     * Same rule for the time section: a null time_body or one of size 0 gives true.
     */
    public boolean timeIsEmpty() {
        return time_body == null || time_body.size() == 0;
    }
    public boolean obsIsEmpty() {
        return obs_body == null || obs_body.size() == 0;
    }
}
