/*
 * Scroll view that takes a touch gesture over from its children once the finger has moved
 * vertically farther than the system touch slop, so children still receive taps and small
 * movements.
 */
package net.calrorex.notes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class RecyclerScrollView extends ScrollView {
    private int touchSlop;
    private int lastY;

    public RecyclerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSlop(context);
    }

    public RecyclerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSlop(context);
    }

    private void setSlop(Context context) {
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y at touch-down is the reference point for every later move in the
                // same gesture.
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // With a slop of 24 pixels, a 30-pixel move in either direction makes this return
                // true.
                int dy = (int) event.getRawY() - lastY;
                if (Math.abs(dy) > touchSlop) {// 当手指拖动值大于TouchSlop值时，认为应该进行滚动，拦截子控件的事件
                    return true;
                }
                break;
        }

        return super.onInterceptTouchEvent(event);
    }
}
