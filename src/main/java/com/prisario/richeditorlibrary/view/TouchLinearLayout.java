/*
 * A LinearLayout that reports every touch event it receives to an optional listener before normal
 * dispatch, so outside code can observe touches that reach it or its children.
 */
package com.prisario.richeditorlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class TouchLinearLayout extends LinearLayout {


    public TouchLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener only observes. It returns nothing and cannot stop dispatch, and the result
        // always comes from the superclass.
        if (dispatchTouchListener != null)
            dispatchTouchListener.onDispatchTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Null means no observer. Setting a new listener replaces the old one.
     */
    private OnDispatchTouchListener dispatchTouchListener;

    public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
        this.dispatchTouchListener = listener;
    }

    public interface OnDispatchTouchListener {
        void onDispatchTouch(View view, MotionEvent event);
    }
}
