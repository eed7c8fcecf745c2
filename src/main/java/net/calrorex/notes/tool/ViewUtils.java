/*
 * Both public methods move a millisecond time one calendar unit forward in the default time zone.
 */
package net.calrorex.notes.tool;

import java.util.Calendar;

/**
 * Date steps of repeating reminders.
 */
public class ViewUtils {

    public static long addOneMonth(long time) {
        return add(time, Calendar.MONTH);
    }

    public static long addOneYear(long time) {
        return add(time, Calendar.YEAR);
    }

    /**
     * Calendar clamps the day, so day 31 plus one month gives the shorter month's last day.
     */
    private static long add(long time, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(field, 1);
        return calendar.getTimeInMillis();
    }
}
