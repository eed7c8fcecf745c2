/*
 * Shows the row of weekday labels above the calendar, inflated from a layout whose children are
 * the label TextViews. onWeekStartChange relabels every child so the first column matches the week
 * start. onDateSelected moves the selected state from the previously marked child to the child for
 * the given date. Touches are consumed, so the bar does not react to them.
 */
package net.calrorex.notes.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekBar;
import com.task.notes.R;

import utils.DensityUtils;
import util.DrawableUtils;

public class CustomWeekBar extends WeekBar {
    private int mPreSelectedIndex;

    public CustomWeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.custom_week_bar, this, true);
        setId(R.id.ll_week);
    }

    /**
     * weekStart 1 reads the array as is. 2 shifts it left by one, so innerIndex 0 gets entry 1 and
     * innerIndex 6 wraps to entry 0. Any other value shifts it right, so innerIndex 0 gets entry 6
     * and innerIndex 3 gets entry 2.
     */
    private String getWeekString(int innerIndex, int weekStart) {
        Context context = getContext();
        String[] weekStringArray  = context.getResources().getStringArray(R.array.week_string_array);
        if (weekStart == 1) {
            return weekStringArray[innerIndex];
        } else if (weekStart == 2) {
            if (innerIndex == 6) {
                return weekStringArray[0];
            } else {
                return weekStringArray[innerIndex + 1];
            }
        } else {
            if (innerIndex == 0) {
                return weekStringArray[6];
            } else {
                return weekStringArray[innerIndex - 1];
            }
        }
    }

    @Override
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
        // mPreSelectedIndex starts at 0, so the first call clears child 0 before marking the new
        // child.
        getChildAt(mPreSelectedIndex).setSelected(false);
        int index = getViewIndexByCalendar(calendar, weekStart);
        getChildAt(index).setSelected(true);
        mPreSelectedIndex = index;
    }

    @Override
    protected void onWeekStartChange(int weekStart) {
        for (int i = 0; i < this.getChildCount(); i++) {
            TextView textView = (TextView) this.getChildAt(i);
            textView.setText(getWeekString(i, weekStart));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent eventPos) {
        //do not response touch event;
        return true;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Replaces the plain color fill with a rounded shape of 20 dp radius in the same color.
        Drawable drawable = DrawableUtils.createRoundBackground(DensityUtils.dpToPx(getContext(), 20), color);
        setBackground(drawable);
    }

    public void setMarginHorizontal(int margin) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) layoutParams;
            layoutParams1.leftMargin = margin;
            layoutParams1.rightMargin = margin;
            setLayoutParams(layoutParams);
        }
    }

}
