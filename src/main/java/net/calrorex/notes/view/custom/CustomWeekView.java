/*
 * Draws the day cells of a single week row with the same look as the month grid: a selected
 * circle, a faint circle for today when it is not selected, a scheme dot near the bottom and the
 * centered day number. The row is one cell high, so vertical positions come from mItemHeight
 * alone, with no y offset.
 */
package net.calrorex.notes.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.core.graphics.ColorUtils;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;
import com.task.notes.R;

public class CustomWeekView extends WeekView {
    private final Paint mCurrentDayPaint = new Paint();
    private final Paint mPointPaint;
    private int mRadius;
    private final int mPadding;
    private final float mPointRadius;

    public CustomWeekView(Context context) {
        super(context);
        mCurrentDayPaint.setAntiAlias(true);
        mCurrentDayPaint.setStyle(Paint.Style.FILL);
        // An alpha of 29 out of 255 keeps today's fill faint against the opaque selected circle.
        mCurrentDayPaint.setColor(ColorUtils.setAlphaComponent(context.getResources().getColor(R.color.color_theme), 29));

        mPointPaint = new Paint();
        mPointPaint.setColor(context.getResources().getColor(R.color.calendar_point_color));

        mPadding = dipToPx(context, 5);
        mPointRadius = dipToPx(context, 2);
    }

    private static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 2 dp at density 1.5 gives 3.0 + 0.5, which is cast to 3.
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    protected void onPreviewHook() {
        // Integer division comes first: with 90 by 120 cells, 90 / 5 = 18, times 2 = 36.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        int cx = x + mItemWidth / 2;
        int cy = mItemHeight - 3 * mPadding;
        canvas.drawCircle(cx, cy, mPointRadius, mPointPaint);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, mRadius, mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        int cy = mItemHeight / 2;
        // A negative top lifts the number a thirtieth of the row height above mTextBaseLine, the
        // same offset the month view applies relative to y.
        int top = -mItemHeight / 30;

        if (calendar.isCurrentDay() && !isSelected) {
            canvas.drawCircle(cx, cy, mRadius, mCurrentDayPaint);
        }

        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top, mSelectTextPaint);
        } else {
            Paint paint = calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint;
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top, paint);
        }
    }
}
