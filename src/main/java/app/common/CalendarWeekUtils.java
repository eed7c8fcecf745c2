/*
 * Maps the stored week-start setting to the first day of the week, either as a Calendar constant
 * or by configuring a CalendarView. In both getWeekStart and setWeekStart, 1 means Monday, 2 means
 * Saturday and any other value means Sunday.
 */
package app.common;

import app.prefs.store.AppSettings;

import com.haibin.calendarview.CalendarView;

import java.util.Calendar;

/**
 * 设置日历的周显示
 */

public class CalendarWeekUtils {
    public static int getWeekStart() {
        int weekStart = AppSettings.getInstance().getWeekStart();
        if(weekStart == 1) {
            return Calendar.MONDAY;
        }else if(weekStart == 2) {
            return Calendar.SATURDAY;
        }
        return Calendar.SUNDAY;
    }

    /**
     * Reads the setting at call time, so it has to be called again after the setting changes.
     */
    public static void applyWeekStart(CalendarView calendarView) {
        setWeekStart(calendarView, AppSettings.getInstance().getWeekStart());
    }

    public static void setWeekStart(CalendarView calendarView, int weekStart) {
        if(weekStart == 1) {
            calendarView.setWeekStarWithMon();
        }else if(weekStart == 2) {
            calendarView.setWeekStarWithSat();
        }else {
            calendarView.setWeekStarWithSun();
        }
    }
}
