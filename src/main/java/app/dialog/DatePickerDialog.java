/*
 * Bottom-sheet date picker built on a third-party CalendarView. It opens on the date from its
 * arguments, or today if there are none. Each calendar selection is copied into a
 * java.util.Calendar. OK dismisses and reports that date to the parent fragment if it implements
 * OnDateSetListener. Months are 0-based toward callers and 1-based toward the calendar view, and
 * conversions happen at each boundary. Arrow buttons page months, and onMonthChange keeps the
 * year-month title in step.
 */
package app.dialog;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.haibin.calendarview.CalendarView;
import com.task.notes.R;

import utils.DensityUtils;

import ui.dialog.ThemedBottomFragment;

import app.common.CalendarWeekUtils;
import app.event.Theme;

import java.util.Calendar;

import net.calrorex.notes.view.custom.CustomWeekBar;

public class DatePickerDialog extends ThemedBottomFragment implements View.OnClickListener, CalendarView.OnMonthChangeListener, CalendarView.OnCalendarSelectListener {
    /**
     * Loaded on first use by getMonthNames, not at construction.
     */
    private String[] monthNames;
    /**
     * Uses Calendar's 0-based months; written by every selection callback and read when OK is
     * pressed.
     */
    private Calendar selectedDate;
    private CalendarView calendarView;
    private TextView titleView;

    /**
     * monthOfYear is 0-based like Calendar.MONTH. Values go into the arguments bundle so they
     * survive fragment recreation.
     */
    public static DatePickerDialog newInstance(int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("year", year);
        bundle.putInt("monthOfYear", monthOfYear);
        bundle.putInt("dayOfMonth", dayOfMonth);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Lazy because getResources needs the fragment to be attached.
     */
    private String[] getMonthNames() {
        if (monthNames == null) {
            monthNames = getResources().getStringArray(R.array.month_string_array);
        }

        return monthNames;
    }

    @Override
    protected int getDialogHeight(Configuration newConfig) {
        // The dialog always fills the full height, whatever the configuration.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public boolean applyTo(Theme theme, Object tag, View view) {

        if ("CalendarView".equals(tag) && view instanceof CalendarView) {
            CalendarView calendarView = ((CalendarView) view);
            // Dates use the link color and the icon color; the third color is the icon color with
            // alpha 80 out of 255. The last two colors are transparent.
            int textColor = theme.getLinkColor();
            int iconColor = theme.getIconColor();
            int secondaryIconColor = androidx.core.graphics.ColorUtils.setAlphaComponent(iconColor, 80);
            calendarView.setTextColor(textColor, iconColor, secondaryIconColor, Color.TRANSPARENT, Color.TRANSPARENT);
            // The week bar colors depend on whether the theme is light.
            calendarView.setWeeColor(theme.isLightTheme() ? 0xFFF8F6F4 : 0xFF121214, 0xFF858585);
            return true;
        }

        if ("arrow".equals(tag) && view instanceof ImageView) {
            view.setBackgroundResource(theme.isLightTheme() ? R.drawable.b_selector_image_bg_ab : R.drawable.b_selector_image_bg_aw);
            return true;
        }

        if ("date".equals(tag) && view instanceof TextView) {
            ((TextView) view).setTextColor(theme.getIconColor());
            return true;
        }

        return super.applyTo(theme, tag, view);
    }

    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

    }

    /**
     * The library's months are 1-based, so month 3 is stored as Calendar.MONTH 2. isClick is
     * ignored, so selections made in code update the date too.
     */
    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        selectedDate.set(Calendar.YEAR, calendar.getYear());
        selectedDate.set(Calendar.MONTH, calendar.getMonth() - 1);
        selectedDate.set(Calendar.DAY_OF_MONTH, calendar.getDay());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.outside_view:
            case R.id.dialog_button_cancel: {
                dismiss();
            }
            break;
            case R.id.dialog_button_ok: {
                // The dialog is dismissed before the listener is called. A parent that does not
                // implement OnDateSetListener gets nothing, and the choice is dropped.
                dismiss();
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof OnDateSetListener) {
                    int year = selectedDate.get(Calendar.YEAR);
                    // Still 0-based, matching newInstance and OnDateSetListener.
                    int monthOfYeay = selectedDate.get(Calendar.MONTH);
                    int dayOfMonth = selectedDate.get(Calendar.DAY_OF_MONTH);
                    ((OnDateSetListener) parentFragment).onDateSet(year, monthOfYeay, dayOfMonth);
                }
            }
            break;
            case R.id.month_previous: {
                // Animated page to the previous month; month_next scrolls the other way.
                calendarView.scrollToPre(true);
            }
            break;

            case R.id.month_next: {
                calendarView.scrollToNext(true);
            }
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_date_picker_root, container, false);
        // Clicks on the root go to onClick, which only dismisses when the clicked id is
        // outside_view or cancel.
        root.setOnClickListener(this);

        View cancelBtn = root.findViewById(R.id.dialog_button_cancel);
        cancelBtn.setOnClickListener(this);
        View okBtn = root.findViewById(R.id.dialog_button_ok);
        okBtn.setOnClickListener(this);

        View scrollView = root.findViewById(R.id.scrollView);
        // The scroll view takes the superclass background, while createBackground below makes the
        // window itself transparent.
        scrollView.setBackground(super.createBackground());

        View monthPrevView = scrollView.findViewById(R.id.month_previous);
        monthPrevView.setOnClickListener(this);
        View monthNextView = scrollView.findViewById(R.id.month_next);
        monthNextView.setOnClickListener(this);
        titleView = scrollView.findViewById(R.id.date);

        calendarView = scrollView.findViewById(R.id.calendarView);
        // Week start is applied before the listeners are attached.
        CalendarWeekUtils.applyWeekStart(calendarView);
        calendarView.setOnMonthChangeListener(this);
        calendarView.setOnCalendarSelectListener(this);
        View weekBar = calendarView.findViewById(R.id.ll_week);

        if (weekBar instanceof CustomWeekBar) {
            ((CustomWeekBar) weekBar).setMarginHorizontal(DensityUtils.dpToPx(context, 10));
        }
        // Defaults to now; only used as the initial date when there are no arguments.
        selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(System.currentTimeMillis());
        Bundle bundle = getArguments();
        int selectedYear;
        int selectedMonth;
        int selectedDay;

        if (bundle != null) {
            selectedYear = bundle.getInt("year");
            selectedMonth = bundle.getInt("monthOfYear");
            selectedDay = bundle.getInt("dayOfMonth");
        } else {
            selectedYear = selectedDate.get(Calendar.YEAR);
            selectedMonth = selectedDate.get(Calendar.MONTH);
            selectedDay = selectedDate.get(Calendar.DAY_OF_MONTH);
        }

        // The calendar view uses 1-based months
        calendarView.scrollToCalendar(selectedYear, selectedMonth + 1, selectedDay);
        // Sets the title for the opening month directly instead of waiting for a month-change
        // callback.
        onMonthChange(selectedYear, selectedMonth + 1);
        return root;
    }

    @Override
    public void onMonthChange(int year, int month) {
        String[] monthNames = getMonthNames();
        int monthIndex = (month - 1) % 12;
        titleView.setText(year + "-" + monthNames[monthIndex]);
    }

    @Override
    protected Drawable createBackground() {
        // Keeps the window background transparent so only the scroll view's background is drawn.
        return new ColorDrawable(Color.TRANSPARENT);
    }

    public interface OnDateSetListener {

        /**
         * month is 0-based, as in Calendar.MONTH.
         */
        void onDateSet(int year, int month, int dayOfMonth);
    }
}
