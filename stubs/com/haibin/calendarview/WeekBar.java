// Stands in for com.haibin:calendarview's WeekBar (a calendar view library), not served here.
package com.haibin.calendarview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;

/**
 * The row of weekday names over the days. weekStart is 1 for Sunday, 2 for Monday, 7 for Saturday.
 * A subclass adds its own seven children; the plain bar gets seven labels from its CalendarView.
 */
public class WeekBar extends LinearLayout {
    public WeekBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    void addDefaultLabels() {
        for (int i = 0; i < 7; i++) {
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.CENTER);
            label.setPadding(0, 12, 0, 12);
            addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** The child position of a day in a bar that starts its week on weekStart. */
    protected int getViewIndexByCalendar(Calendar calendar, int weekStart) {
        int dayOfWeek = calendar.toJavaCalendar().get(java.util.Calendar.DAY_OF_WEEK);
        return (dayOfWeek - weekStart + 7) % 7;
    }

    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
    }

    protected void onWeekStartChange(int weekStart) {
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                ((TextView) getChildAt(i)).setText(names[(weekStart - 1 + i) % 7 + 1]);
            }
        }
    }

    void setTextColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) {
                ((TextView) getChildAt(i)).setTextColor(color);
            }
        }
    }
}
