/*
 * A grid layout manager whose vertical scrolling can be turned off and on at runtime through
 * setCanScroll. It starts enabled, and horizontal scrolling is left to the superclass.
 */
package com.prisario.richeditorlibrary.view.recycler;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class CanScrollGridLayoutManager extends GridLayoutManager {


    private boolean canScroll = true;

    public CanScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
