// Stands in for com.haibin:calendarview's CalendarLayout (a calendar view library), not served here.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Holds the CalendarView (as a child, or beside it in the same parent) and expands it to the month
 * grid or shrinks it to one week row. In month-only mode it stays expanded.
 */
public class CalendarLayout extends LinearLayout {
    private boolean monthOnly;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private static CalendarView find(View view) {
        if (view instanceof CalendarView) {
            return (CalendarView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private CalendarView calendarView() {
        CalendarView view = find(this);
        return view == null && getParent() instanceof View ? find((View) getParent()) : view;
    }

    public boolean isExpand() {
        CalendarView view = calendarView();
        return view == null || view.isMonthViewShown();
    }

    public void expand() {
        CalendarView view = calendarView();
        if (view != null) {
            view.showMonthView(true);
        }
    }

    public void shrink() {
        CalendarView view = calendarView();
        if (view != null && !monthOnly) {
            view.showMonthView(false);
        }
    }

    public void setModeOnlyMonthView() {
        monthOnly = true;
        expand();
    }

    public void setModeBothMonthWeekView() {
        monthOnly = false;
    }
}
