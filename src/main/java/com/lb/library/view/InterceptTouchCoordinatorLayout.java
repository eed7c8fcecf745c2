/*
 * Wraps CoordinatorLayout behind one flag that both touch handlers check first. While the flag is
 * false, both return false without reaching the parent logic, so the layout neither intercepts nor
 * consumes the gesture.
 */
package com.lb.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * A CoordinatorLayout whose touch handling can be switched off, so touches fall through to
 * the views behind it.
 */
public class InterceptTouchCoordinatorLayout extends CoordinatorLayout {

    /**
     * Starts true, so the layout acts as a plain CoordinatorLayout until a caller turns this off.
     */
    private boolean interceptTouchEvent = true;

    public InterceptTouchCoordinatorLayout(Context context) {
        super(context);
    }

    public InterceptTouchCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag off, the short-circuit skips super entirely.
        return interceptTouchEvent && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return interceptTouchEvent && super.onTouchEvent(ev);
    }
}
