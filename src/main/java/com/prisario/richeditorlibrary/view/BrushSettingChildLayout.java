/*
 * A vertical layout whose height can be capped by the maxHeight attribute, with the space the cap
 * frees turned into a bottom margin of up to bottomMargin. In landscape it also narrows its width
 * to two thirds. Measuring adjusts the specs and the margin before handing off to LinearLayout.
 * Making the view visible resets its height to MATCH_PARENT and its margin to zero, so the next
 * measure starts from the full available height.
 */
package com.prisario.richeditorlibrary.view;

import app.resource2.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import utils.ScreenUtils;

public class BrushSettingChildLayout extends LinearLayout {

	private int maxHeight;
	private int bottomMargin;

	public BrushSettingChildLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.BrushSettingChildLayout);
		// The maximum height and the bottom margin; 0 means no cap.
		maxHeight = (int) a.getDimension(StyleableIds.BrushSettingChildLayout_maxHeight, 0);
		bottomMargin = (int) a.getDimension(StyleableIds.BrushSettingChildLayout_bottomMargin, 0);
		a.recycle();
	}

	public BrushSettingChildLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int margin = bottomMargin;
		if (maxHeight > 0) {
			int height = MeasureSpec.getSize(heightMeasureSpec);
			if (height > maxHeight) {
				// Cap the height and give the remaining space (up to bottomMargin) to the margin
				margin = Math.max(0, Math.min(bottomMargin, height - maxHeight));
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
			} else {
				// When the offered height already fits, no margin is applied.
				margin = 0;
			}
		}
		ViewGroup.LayoutParams params = getLayoutParams();
		// The margin is written straight into the existing params during measure; a margin of zero
		// leaves whatever value the params already held.
		if (margin > 0 && params instanceof MarginLayoutParams) {
			((MarginLayoutParams) params).bottomMargin = margin;
		}
		if (ScreenUtils.isLandscape(getContext())) {
			// Example: an offered width of 900 becomes 600, with the measure mode kept.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 2 / 3,
					MeasureSpec.getMode(widthMeasureSpec));
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setVisibility(int visibility) {
		// Going visible restores full height and zero margin, undoing what an earlier measure may
		// have set.
		if (visibility == View.VISIBLE) {
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params instanceof MarginLayoutParams) {
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				((MarginLayoutParams) params).bottomMargin = 0;
				setLayoutParams(params);
			}
		}
		super.setVisibility(visibility);
	}
}
