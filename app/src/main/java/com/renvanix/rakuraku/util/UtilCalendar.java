/*
 * Wraps a Calendar in the Asia/Tokyo zone that is set from a Unix time in seconds and then read
 * field by field. Until setTime succeeds, or after it fails, the int getters return -1, isSaturday
 * returns false and getDayOfWeekString returns "-", as it also does when no Context was given.
 */
package com.renvanix.rakuraku.util;

import android.content.Context;
import android.content.res.Resources;

import com.renvanix.rakuraku.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class UtilCalendar {
    private Resources res = null;
    private Calendar cal = null;

    public UtilCalendar(Context c) {
        if (c != null) res = c.getResources();
    }

    public void setTime(String seconds) {
        try {
            // A null, empty or non-numeric string makes Long.valueOf throw, which the catch turns
            // into cal = null; the Calendar is created once and reused on later calls.
            long milliSeconds = TimeUnit.SECONDS.toMillis(Long.valueOf(seconds));
            Date date = new Date(milliSeconds);
            if(cal == null) cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
            cal.setTime(date);
        }
        catch (Exception ex) {
            cal = null;
        }
    }
    public int getMonth() {
        if(cal == null) return -1;
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        return cal.get(Calendar.MONTH) + 1;
    }
    public int getDate() {
        if(cal == null) return -1;
        return cal.get(Calendar.DATE);
    }
    public int getHour() {
        if(cal == null) return -1;
        return cal.get(Calendar.HOUR_OF_DAY);
    }
    public int getMinute() {
        if(cal == null) return -1;
        return cal.get(Calendar.MINUTE);
    }
    public String getDayOfWeekString() {
        String retval = "-";
        if(res == null || cal == null) return retval;
        int w = getDayOfWeek();
        String[] weeks = res.getStringArray(R.array.weekdays);
        if(w < 0 || weeks.length <= w) return retval;
        return weeks[w];
    }
    public int getDayOfWeek() {
        if(cal == null) return -1;
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives indexes 0
        // to 6 into the weekdays array.
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }
    public boolean isSaturday() {
        if(cal == null) return false;
        return (cal.get(Calendar.DAY_OF_WEEK) == 7);
    }
}
