// Stands in for com.haibin:calendarview's Calendar (a calendar view library), not served here.
package com.haibin.calendarview;

import java.io.Serializable;

/** One day of the calendar view; month is 1-based. */
public final class Calendar implements Serializable {
    /**
     * Unlike the library's Calendar, this one carries no scheme, lunar or week data.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Only of() sets currentDay and currentMonth, since this stub, unlike the library, has no
     * public setters for them.
     */
    private boolean currentDay;
    private boolean currentMonth;

    public Calendar() {
    }

    Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** Builds the day from a java.util.Calendar and marks it against today and the shown month. */
    static Calendar of(java.util.Calendar date, int shownMonth) {
        Calendar calendar = new Calendar(date.get(java.util.Calendar.YEAR), date.get(java.util.Calendar.MONTH) + 1, date.get(java.util.Calendar.DAY_OF_MONTH));
        java.util.Calendar today = java.util.Calendar.getInstance();
        calendar.currentDay = calendar.equals(new Calendar(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1, today.get(java.util.Calendar.DAY_OF_MONTH)));
        calendar.currentMonth = calendar.month == shownMonth;
        return calendar;
    }

    java.util.Calendar toJavaCalendar() {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, day);
        return date;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && ((Calendar) o).year == year && ((Calendar) o).month == month && ((Calendar) o).day == day;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /** yyyyMMdd: the key setSchemeDate's map uses. */
    @Override
    public String toString() {
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }
}
