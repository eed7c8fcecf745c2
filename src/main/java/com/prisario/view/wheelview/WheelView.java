/*
 * Draws a vertical list of adapter items around a fixed centre row and keeps the scroll state in
 * one float offset. Drag moves change offset directly, while flings and settles run through a
 * Scroller whose position computeScroll copies into offset each frame. Once the scroller stops
 * between rows, snap starts a short scroll to the nearest row. getCurrentItem and onDraw both get
 * the row from offset / itemHeight, wrapping with floorMod when cyclic and clamping otherwise.
 */
package com.prisario.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import app.wheel.WheelFlingListener;
import wheel.WheelAdapter;

/**
 * A vertical picker wheel. The centre row is the current item; drags and flings scroll the rows
 * and always come to rest on a row. A cyclic wheel wraps around at both ends.
 */
public class WheelView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private final float density;
    private WheelAdapter<?> adapter;
    private boolean cyclic;
    private int visibleCount = 5;
    private String label;
    /**
     * Row height in pixels, 2.2 times the normal text size: with a scaled density of 2 the text is
     * 36 px and each row 79.2 px.
     */
    private float itemHeight;
    /**
     * Scroll position in pixels; item i is centred at offset i * itemHeight.
     */
    private float offset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        float textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFFAAAAAA);
        centerPaint.setTextSize(textSize * 1.1f);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(0xFF333333);
        linePaint.setColor(0x33000000);
        linePaint.setStrokeWidth(density);
        itemHeight = textSize * 2.2f;
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new WheelFlingListener(this));
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setItemsVisibleCount(int count) {
        // An odd count keeps one row in the middle.
        visibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setTextColor(int normal, int center) {
        textPaint.setColor(normal);
        centerPaint.setColor(center);
        invalidate();
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public int getCurrentItem() {
        int count = getCount();
        if (count == 0) {
            return 0;
        }
        // Rounds to the nearest row: with itemHeight 79.2, offset 200 gives 2.53 and row 3. A
        // cyclic wheel of 10 items maps row -3 to 7, and a plain wheel clamps into 0..count-1.
        int index = Math.round(offset / itemHeight);
        return cyclic ? Math.floorMod(index, count) : Math.max(0, Math.min(count - 1, index));
    }

    public void setCurrentItem(int index) {
        // Stops any running fling or snap, otherwise computeScroll would overwrite the new offset
        // on the next frame.
        scroller.forceFinished(true);
        offset = index * itemHeight;
        invalidate();
    }

    /**
     * Called by the fling listener with the vertical velocity; moving the finger down scrolls
     * back to earlier items.
     */
    public void fling(float velocityY) {
        scroller.forceFinished(true);
        // Velocity is negated because a downward fling, with positive velocity, must lower offset.
        // Cyclic wheels get nearly unbounded limits; plain wheels stop between the first and the
        // last row.
        int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
        int max = cyclic ? Integer.MAX_VALUE / 2 : (int) ((getCount() - 1) * itemHeight);
        scroller.fling(0, (int) offset, 0, (int) -velocityY, 0, 0, min, max);
        invalidate();
    }

    private void clamp() {
        if (!cyclic) {
            // With an empty adapter both bounds are 0.
            offset = Math.max(0, Math.min(Math.max(0, getCount() - 1) * itemHeight, offset));
        }
    }

    private void snap() {
        // The nearest row boundary, truncated to int because Scroller works in whole pixels; the
        // 200 ms scroll covers what is left.
        int target = (int) (Math.round(offset / itemHeight) * itemHeight);
        scroller.startScroll(0, (int) offset, 0, target - (int) offset, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            clamp();
            // A fling ends wherever its velocity runs out, usually mid-row, so this starts the
            // settle onto a row.
            if (scroller.isFinished() && offset % itemHeight != 0) {
                snap();
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCount() == 0) {
            return false;
        }
        // Every event is fed in so the fling listener sees the whole gesture; its result decides
        // below whether the release still needs a snap.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving down by 30 px lowers offset by 30 and shows earlier items.
                offset -= event.getY() - lastY;
                lastY = event.getY();
                clamp();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a fling the scroller is already running and computeScroll snaps when it
                // ends; otherwise the wheel settles right away.
                if (!flung) {
                    snap();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (80 * density), widthMeasureSpec),
                resolveSize((int) (itemHeight * visibleCount), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // Top of the centre row; the two lines mark its upper and lower edges.
        float top = centerY - itemHeight / 2;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        // One extra row on each side covers rows cut off at the edges: offset at 2.5 rows with 5
        // visible gives rows -1 to 6.
        int first = (int) Math.floor(offset / itemHeight) - visibleCount / 2 - 1;
        int last = (int) Math.ceil(offset / itemHeight) + visibleCount / 2 + 1;
        int current = Math.round(offset / itemHeight);
        for (int i = first; i <= last; i++) {
            int index = cyclic ? Math.floorMod(i, count) : i;
            if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight - offset;
            Object item = adapter.getItem(index);
            // Integers are zero-padded to two digits, so 5 shows as 05.
            String text = item instanceof Integer ? String.format("%02d", item) : String.valueOf(item);
            Paint paint = i == current ? centerPaint : textPaint;
            // Ascent is negative and descent positive, so this baseline puts the middle of the
            // text on y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, centerX, baseline, paint);
            if (i == current && label != null) {
                float x = centerX + paint.measureText(text) / 2 + 4 * density;
                // textPaint is shared with the other rows, so it goes back to CENTER after the
                // label is drawn left-aligned, 4 dp right of the centre text.
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label, x, baseline, textPaint);
                textPaint.setTextAlign(Paint.Align.CENTER);
            }
        }
    }
}
