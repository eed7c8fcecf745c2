/*
 * Draws each day cell of the month grid: a filled circle behind the selected day, a faint
 * theme-colored circle behind today when it is not selected, a small dot near the bottom of days
 * that have a scheme, and the day number centered on top. onPreviewHook sizes the circle radius
 * from the cell size, and the constructor fixes the paints and pixel sizes once.
 */
package net.calrorex.notes.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.core.graphics.ColorUtils;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.task.notes.R;

public class CustomMonthView extends MonthView {
    private final Paint mCurrentDayPaint = new Paint();
    private final Paint mPointPaint;
    private int mRadius;
    private final int mPadding;
    private final float mPointRadius;

    public CustomMonthView(Context context) {
        super(context);
        mCurrentDayPaint.setAntiAlias(true);
        mCurrentDayPaint.setStyle(Paint.Style.FILL);
        // An alpha of 29 out of 255 keeps today's fill faint, so it stays distinct from the opaque
        // selected circle.
        mCurrentDayPaint.setColor(ColorUtils.setAlphaComponent(context.getResources().getColor(R.color.color_theme), 29));

        mPointPaint = new Paint();
        mPointPaint.setColor(context.getResources().getColor(R.color.calendar_point_color));

        mPadding = dipToPx(context, 5);
        mPointRadius = dipToPx(context, 2);
    }

    private static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5 dp at density 2.75 gives
        // 13.75 + 0.5 = 14.25, so 14 px.
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    protected void onPreviewHook() {
        // Integer division runs first, so a 100 by 83 cell gives 83 / 5 = 16, times 2 = 32, not
        // 33.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        int cx = x + mItemWidth / 2;
        // y is the cell's top because month cells span several rows, and the dot sits three
        // paddings above the cell's bottom edge.
        int cy = y + mItemHeight - 3 * mPadding;
        canvas.drawCircle(cx, cy, mPointRadius, mPointPaint);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, mRadius, mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        int top = y - mItemHeight / 30;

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
