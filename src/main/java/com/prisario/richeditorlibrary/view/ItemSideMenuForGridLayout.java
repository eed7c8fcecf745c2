/*
 * Side menu for grid items: instead of scrolling the whole layout, it scrolls the inner menu
 * layout and turns the content view around a vertical axis by the same fraction of the width. The
 * inner menu's scroll offset is the position the base class reads when it snaps open or closed.
 */
package com.prisario.richeditorlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.task.notes.R;

public class ItemSideMenuForGridLayout extends ItemSideMenuLayout {

	private View menuView2;
	private View contentView;

	public ItemSideMenuForGridLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ItemSideMenuForGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void scrollContentTo(int x) {
		int width = getWidth();
		// Scrolling does nothing until inflation has found both views and the first layout has
		// given a width.
		if (menuView2 == null || contentView == null || width <= 0) {
			return;
		}
		menuView2.scrollTo(x, 0);
		// Rotate the content around its edge in proportion to the scroll distance
		float rotationY = x * 1.0f / width * 90;
		// The pivot sits on the left edge, or on the right edge in RTL, at half the height.
		contentView.setPivotX(rtl ? contentView.getWidth() : 0);
		contentView.setPivotY(contentView.getHeight() >> 1);
		contentView.setRotationY(rotationY);
	}

	@Override
	protected int getScrollPosition() {
		if (menuView2 != null) {
			return menuView2.getScrollX();
		}
		return 0;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		contentView = findViewById(R.id.slide_content);
		menuView2 = findViewById(R.id.slide_menu_layout);
	}
}
