/*
 * A swipe-to-reveal row: horizontal drags scroll the content sideways by up to the width of the
 * slide_menu view, and on release the row animates to fully open or fully closed. A
 * GestureDetector fed from onInterceptTouchEvent detects the first drag. From then on,
 * dispatchTouchEvent sends every event to the detector, so onScroll follows the finger and onFling
 * picks the end state. An OverScroller drives 250 ms snap animations through computeScroll.
 * Subclasses can move something other than this view by overriding scrollContentTo and
 * getScrollPosition.
 */
package com.prisario.richeditorlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GestureDetectorCompat;

import com.task.notes.R;

public class ItemSideMenuLayout extends ConstraintLayout implements GestureDetector.OnGestureListener {
	private final OverScroller scroller;
	private final GestureDetectorCompat gestureDetector;
	protected View menuView;
	protected boolean rtl;
	/**
	 * Set when onScroll sees a drag and cleared on the next down; while it is true, events skip
	 * the children.
	 */
	private boolean scrolled;
	private OnMenuStateListener menuStateListener;
	private boolean dragEnabled = true;

	public interface OnMenuStateListener {

		void onDragStart(View view);
	}

	public ItemSideMenuLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setOnMenuStateListener(OnMenuStateListener listener) {
		this.menuStateListener = listener;
	}

	private void requestDisallowIntercept(boolean disallow) {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(disallow);
		}
	}

	public void closeMenu(boolean immediate) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		int x = getScrollPosition();
		if (x != 0) {
			if (immediate) {
				scrollContentTo(0);
			} else {
				scroller.startScroll(x, 0, -x, 0, 250);
				invalidate();
			}
		}
	}

	protected void scrollContentTo(int x) {
		super.scrollTo(x, 0);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Each frame moves the content to the scroller's position and invalidates again until the
		// animation ends.
		if (scroller.computeScrollOffset()) {
			scrollContentTo(scroller.getCurrX());
			invalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Dragging engages only after the menu has been laid out with a width; until then touches
		// take the normal path.
		if (dragEnabled && menuView != null && menuView.getWidth() > 0) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The direction is read on each down, so clamping and snap signs follow the
					// current layout direction.
					rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
					scrolled = false;
					if (menuStateListener != null) {
						menuStateListener.onDragStart(this);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (scrolled) {
						requestDisallowIntercept(false);
						int scrollX = getScrollPosition();
						int width = menuView.getWidth();
						int finalValue = rtl ? -width : width;
						// Already fully open or fully closed, so there is nothing to animate.
						if (scrollX == 0 || scrollX == finalValue) {
							break;
						}
						// Snap open or closed depending on which half the menu is in
						boolean close = rtl ? scrollX > finalValue / 2 : scrollX < finalValue / 2;
						// Example: with a menu width of 300 in left-to-right, a release at 100
						// closes the menu with a scroll of -100, and a release at 200 opens it
						// with +100.
						scroller.startScroll(scrollX, 0, close ? -scrollX : finalValue - scrollX, 0, 250);
						invalidate();
					}
					break;
			}
			if (scrolled) {
				// On an up, this also lets the detector report a fling, and onFling then replaces
				// the halfway snap started above with one chosen by velocity.
				return gestureDetector.onTouchEvent(ev);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	protected int getScrollPosition() {
		return getScrollX();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return dragEnabled;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		menuView = findViewById(R.id.slide_menu);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int scrollX = getScrollPosition();
		scroller.abortAnimation();
		// In left-to-right layouts a positive velocity closes the menu; in RTL a negative one
		// does.
		boolean close = rtl ? velocityX < 0 : velocityX > 0;
		int width = menuView.getWidth();
		int finalValue = rtl ? -width : width;
		scroller.startScroll(scrollX, 0, close ? -scrollX : finalValue - scrollX, 0, 250);
		invalidate();
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (dragEnabled) {
			gestureDetector.onTouchEvent(event);
			if (scrolled) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		scrolled = true;
		// Keeps the parent from taking over the gesture once a horizontal drag has begun.
		requestDisallowIntercept(true);
		int scrollX = (int) (getScrollPosition() + distanceX);
		// The position is clamped to 0..width, or -width..0 in RTL; for example, a width of 300
		// and a new position of 340 give 300.
		int finalScrollX = rtl ? Math.max(-menuView.getWidth(), Math.min(scrollX, 0))
				: Math.max(0, Math.min(scrollX, menuView.getWidth()));
		scrollContentTo(finalScrollX);
		return dragEnabled;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Claiming the event while dragging is enabled keeps the following moves coming to this
		// view even when no child handled the down.
		return super.onTouchEvent(event) || dragEnabled;
	}

	public void setDragEnabled(boolean enabled) {
		this.dragEnabled = enabled;
	}

	public ItemSideMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		gestureDetector = new GestureDetectorCompat(context, this);
		// With long-press detection on, a held finger would stop the detector from reporting later
		// scroll moves.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new OverScroller(context);
	}
}
