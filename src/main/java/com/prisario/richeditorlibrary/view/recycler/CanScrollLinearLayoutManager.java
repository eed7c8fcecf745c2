package com.prisario.richeditorlibrary.view.recycler;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A vertical linear layout manager whose scrolling can be switched off, for a list shown inside
 * another scrolling view.
 */
public class CanScrollLinearLayoutManager extends LinearLayoutManager {

    private boolean canScroll = true;

    public CanScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return canScroll && super.canScrollVertically();
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
