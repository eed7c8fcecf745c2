/*
 * A vertical list layout manager whose vertical scrolling can be switched off. It also catches
 * exceptions thrown by the base class during layout and scrolling, printing the stack trace
 * instead of letting them escape.
 */
package com.example.richeditorlibrary;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 继承自LinearLayoutManager
 * 重写onLayoutChildren(),scrollVerticallyBy()
 */
public class CatchExceptionLinearLayoutManager extends LinearLayoutManager {
    /**
     * Returned by canScrollVertically(); while it is false, RecyclerView does not scroll this list
     * vertically.
     */
    private boolean verticalScrollEnabled = true;

    public CatchExceptionLinearLayoutManager(Context context) {
        super(context);
    }

    public CatchExceptionLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 是否不滑动
     * false-不滑动,true-可滑动
     */
    public void setVerticalScrollEnabled(boolean verticalScrollEnabled){
        this.verticalScrollEnabled = verticalScrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return verticalScrollEnabled;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught, so the layout pass ends wherever the base
        // class stopped, and any other exception type still propagates.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Any Exception is caught here, and returning 0 reports that no distance was consumed, so
        // the scroll makes no progress for this step.
        try {
            return super.scrollVerticallyBy(dx, recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
