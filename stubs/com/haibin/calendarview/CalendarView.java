// Stands in for com.haibin:calendarview's CalendarView (a calendar view library), not served here.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * A week bar over a month grid, or over one week row when the CalendarLayout shrinks it. The
 * classes of the three parts come from the layout attributes month_view, week_view and
 * week_bar_view (each takes a Context constructor); without them the plain parts are used.
 * Months are 1-based throughout.
 */
public class CalendarView extends LinearLayout {
    public interface OnCalendarSelectListener {
        /**
         * This stub keeps no date range and never calls this, while the library calls it when a
         * day outside its set minimum and maximum is picked.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    private final WeekBar weekBar;
    private final MonthView monthView;
    private final WeekView weekView;
    private final java.util.Calendar today = java.util.Calendar.getInstance();
    final Map<String, Calendar> schemes = new HashMap<>();
    Calendar selected;
    private int shownYear;
    private int shownMonth;
    private int weekStart = java.util.Calendar.SUNDAY;
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;
    private OnViewChangeListener viewChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        weekBar = create(context, attribute(attrs, "week_bar_view"), WeekBar.class);
        if (weekBar.getChildCount() == 0) {
            weekBar.addDefaultLabels();
        }
        monthView = create(context, attribute(attrs, "month_view"), MonthView.class);
        weekView = create(context, attribute(attrs, "week_view"), WeekView.class);
        monthView.owner = this;
        weekView.owner = this;
        weekView.setVisibility(GONE);
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(weekView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        weekBar.onWeekStartChange(weekStart);
        selected = Calendar.of(today, today.get(java.util.Calendar.MONTH) + 1);
        show(selected.getYear(), selected.getMonth());
    }

    private static String attribute(AttributeSet attrs, String name) {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return attrs.getAttributeValue(i);
            }
        }
        return null;
    }

    private static <T extends View> T create(Context context, String className, Class<T> base) {
        try {
            Class<?> type = className == null ? base : Class.forName(className);
            return base.cast(type.getConstructor(Context.class).newInstance(context));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create calendar part " + className, e);
        }
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        viewChangeListener = listener;
    }

    public int getCurYear() {
        return today.get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return today.get(java.util.Calendar.MONTH) + 1;
    }

    /** Lays out the given month in the grid and the selected day's week in the row. */
    private void show(int year, int month) {
        boolean changed = year != shownYear || month != shownMonth;
        shownYear = year;
        shownMonth = month;
        java.util.Calendar day = new Calendar(year, month, 1).toJavaCalendar();
        day.add(java.util.Calendar.DAY_OF_MONTH, -((day.get(java.util.Calendar.DAY_OF_WEEK) - weekStart + 7) % 7));
        monthView.items.clear();
        for (int i = 0; i < 42; i++, day.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
            monthView.items.add(Calendar.of(day, month));
        }
        day = selected.toJavaCalendar();
        day.add(java.util.Calendar.DAY_OF_MONTH, -weekBar.getViewIndexByCalendar(selected, weekStart));
        weekView.items.clear();
        for (int i = 0; i < 7; i++, day.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
            weekView.items.add(Calendar.of(day, month));
        }
        monthView.invalidate();
        weekView.invalidate();
        if (changed && monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    /** Selects a day, shows its month and tells the listeners. */
    void select(Calendar calendar, boolean isClick) {
        selected = Calendar.of(calendar.toJavaCalendar(), calendar.getMonth());
        show(selected.getYear(), selected.getMonth());
        weekBar.onDateSelected(selected, weekStart, isClick);
        if (selectListener != null) {
            selectListener.onCalendarSelect(selected, isClick);
        }
    }

    public void scrollToCalendar(int year, int month, int day) {
        select(new Calendar(year, month, day), false);
    }

    /** The month grid moves by a month and selects its first day (today in today's month); the week row moves by a week. */
    public void scrollToPre(boolean smoothScroll) {
        // Both scroll methods ignore smoothScroll here, so the change is immediate; the library
        // hands it to its month or week pager to animate the turn.
        move(-1);
    }

    public void scrollToNext(boolean smoothScroll) {
        move(1);
    }

    private void move(int step) {
        java.util.Calendar day;
        if (weekView.getVisibility() == VISIBLE) {
            day = selected.toJavaCalendar();
            day.add(java.util.Calendar.DAY_OF_MONTH, 7 * step);
        } else {
            day = new Calendar(shownYear, shownMonth, 1).toJavaCalendar();
            day.add(java.util.Calendar.MONTH, step);
            if (day.get(java.util.Calendar.YEAR) == getCurYear() && day.get(java.util.Calendar.MONTH) + 1 == getCurMonth()) {
                day = (java.util.Calendar) today.clone();
            }
        }
        select(Calendar.of(day, day.get(java.util.Calendar.MONTH) + 1), false);
    }

    /** Marks the days whose yyyyMMdd keys are in the map. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.clear();
        if (schemeDates != null) {
            schemes.putAll(schemeDates);
        }
        monthView.invalidate();
        weekView.invalidate();
    }

    /** The two lunar colours are taken for the API's sake; no lunar dates are drawn. */
    public void setTextColor(int curDayTextColor, int curMonthTextColor, int otherMonthTextColor, int curMonthLunarTextColor, int otherMonthLunarTextColor) {
        for (BaseView view : new BaseView[] {monthView, weekView}) {
            view.mCurDayTextPaint.setColor(curDayTextColor);
            view.mCurMonthTextPaint.setColor(curMonthTextColor);
            view.mOtherMonthTextPaint.setColor(otherMonthTextColor);
            view.invalidate();
        }
    }

    public void setWeeColor(int weekBackground, int weekTextColor) {
        weekBar.setBackgroundColor(weekBackground);
        weekBar.setTextColor(weekTextColor);
    }

    public void setWeekStarWithSun() {
        setWeekStart(java.util.Calendar.SUNDAY);
    }

    public void setWeekStarWithMon() {
        setWeekStart(java.util.Calendar.MONDAY);
    }

    public void setWeekStarWithSat() {
        setWeekStart(java.util.Calendar.SATURDAY);
    }

    private void setWeekStart(int weekStart) {
        this.weekStart = weekStart;
        weekBar.onWeekStartChange(weekStart);
        weekBar.onDateSelected(selected, weekStart, false);
        show(shownYear, shownMonth);
    }

    boolean isMonthViewShown() {
        return monthView.getVisibility() == VISIBLE;
    }

    /** Switches between the month grid and the selected day's week row. */
    void showMonthView(boolean month) {
        if (month == isMonthViewShown()) {
            return;
        }
        monthView.setVisibility(month ? VISIBLE : GONE);
        weekView.setVisibility(month ? GONE : VISIBLE);
        if (viewChangeListener != null) {
            viewChangeListener.onViewChange(month);
        }
    }
}
