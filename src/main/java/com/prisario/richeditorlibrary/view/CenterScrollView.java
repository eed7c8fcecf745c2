package com.prisario.richeditorlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;

/**
 * Centres a child that fits within the viewport and aligns a taller child to the top.
 */
public class CenterScrollView extends NestedScrollView {

	public CenterScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void centerChild() {
		View child = getChildAt(0);
		// Does nothing without a child or when its params are not FrameLayout params.
		if (child == null) {
			return;
		}
		ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
		if (layoutParams instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
			if (child.getHeight() <= getHeight()) {
				if (params.gravity != Gravity.CENTER) {
					params.gravity = Gravity.CENTER;
					child.setLayoutParams(params);
				}
			} else {
				// UNSPECIFIED gravity already lays the child out at the top, so it is left as is.
				if (params.gravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
					params.gravity = Gravity.TOP;
					child.setLayoutParams(params);
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Posted so the check runs after this layout pass, once the child's height has settled,
		// rather than requesting layout mid-pass.
		post(this::centerChild);
	}

	public CenterScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
