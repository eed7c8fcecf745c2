// Stands in for com.haibin:calendarview's BaseView (a calendar view library), not served here.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row or grid of day cells, seven to a row. It lays the days of its CalendarView out, keeps the
 * paints the drawing hooks of subclasses read, and reports a tapped day to the CalendarView.
 */
public abstract class BaseView extends View {
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;
    protected final Paint mCurMonthTextPaint = textPaint(0xFF333333);
    protected final Paint mOtherMonthTextPaint = textPaint(0xFFE1E1E1);
    protected final Paint mCurDayTextPaint = textPaint(0xFFFF4081);
    protected final Paint mSelectTextPaint = textPaint(Color.WHITE);
    protected final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    CalendarView owner;
    final List<Calendar> items = new ArrayList<>();

    /**
     * This stub fixes the cell height at 56dp and the paint colours here. In the calendarview
     * library, the CalendarView's attributes and setters set these instead.
     */
    public BaseView(Context context) {
        super(context);
        mItemHeight = Math.round(56 * context.getResources().getDisplayMetrics().density);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xFF046CEA);
        mSchemePaint.setColor(0xFF046CEA);
    }

    private Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(color);
        return paint;
    }

    /** Called before drawing, once the cell size is known. */
    protected void onPreviewHook() {
    }

    abstract int rowCount();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, mItemHeight * rowCount());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemWidth = (w - getPaddingLeft() - getPaddingRight()) / 7;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2;
        onPreviewHook();
    }

    boolean isSelected(Calendar calendar) {
        return calendar.equals(owner.selected);
    }

    boolean hasScheme(Calendar calendar) {
        return owner.schemes.containsKey(calendar.toString());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mItemWidth > 0) {
            int col = (int) ((event.getX() - getPaddingLeft()) / mItemWidth);
            int index = (int) (event.getY() / mItemHeight) * 7 + col;
            if (col >= 0 && col < 7 && index >= 0 && index < items.size()) {
                owner.select(items.get(index), true);
            }
        }
        return true;
    }
}
