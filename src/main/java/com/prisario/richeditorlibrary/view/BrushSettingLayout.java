/*
 * A frame that works as a backdrop around its topmost visible child. On a down press it hands the
 * touch to normal handling only when the press lands on that child or in the strip beneath it, and
 * swallows it otherwise. Any up or cancel that reaches this view fires the stored click listener.
 * That listener is kept here instead of being given to the framework.
 */
package com.prisario.richeditorlibrary.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import utils.ScreenUtils;

public class BrushSettingLayout extends FrameLayout {

	private long lastTouchTime;
	private OnClickListener clickListener;
	private final Rect childRect = new Rect();
	private final Rect expandedHitRect = new Rect();

	public BrushSettingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastTouchTime = System.currentTimeMillis();
				int x = (int) event.getX();
				int y = (int) event.getY();
				// The topmost visible child and the area below it count as inside
				for (int i = getChildCount() - 1; i >= 0; i--) {
					View child = getChildAt(i);
					if (child.getVisibility() != View.VISIBLE) {
						continue;
					}
					child.getHitRect(childRect);
					int width = getWidth();
					if (ScreenUtils.isLandscape(getContext())) {
						// In landscape the strip below the child is inset by a quarter of the
						// width on each side; a width of 800 gives x from 200 to 600.
						int insert = width / 4;
						expandedHitRect.set(insert, childRect.bottom, width - insert, getHeight());
					} else {
						expandedHitRect.set(0, childRect.bottom, width, getHeight());
					}
					break;
				}
				if (expandedHitRect.contains(x, y) || childRect.contains(x, y)) {
					return super.onTouchEvent(event);
				} else {
					return true;
				}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// This fires at the end of every gesture that reaches this view, including
				// gestures swallowed on down and cancelled ones.
				if (clickListener != null) {
					clickListener.onClick(this);
				}
				return true;
			default:
				return true;
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		this.clickListener = l;
	}

	public BrushSettingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


}
