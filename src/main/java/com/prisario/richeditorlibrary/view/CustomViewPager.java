package com.prisario.richeditorlibrary.view;

import app.resource2.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

	private boolean allowScroll;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.CustomViewPager);
		// Scrolling is allowed unless the attribute turns it off.
		allowScroll = a.getBoolean(StyleableIds.CustomViewPager_allowScroll, true);
		a.recycle();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false from both intercept and touch lets events pass to children and parent;
		// only swiping is blocked, setCurrentItem still pages.
		if (!allowScroll) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!allowScroll) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	public void setAllowScroll(boolean allow) {
		this.allowScroll = allow;
	}
}
