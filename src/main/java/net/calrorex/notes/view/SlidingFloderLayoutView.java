/*
 * Swipe-to-reveal row whose function menu is offset by a negative right margin equal to its own
 * width while closed. Horizontal drags on a view registered with setScrollEvent move the menu in
 * or out. While the menu is being revealed, an Image3dView fed the content row as its source is
 * shown in place of the slide root and narrowed to leave room for the menu. Views and margin
 * bounds are set up on the first layout pass, which touch handling relies on. Dragging back until
 * the menu is fully hidden restores the slide root.
 */
package net.calrorex.notes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.task.notes.R;

public class SlidingFloderLayoutView extends CoverRelativeLayout implements
        View.OnTouchListener {
    private View slideRootView;
    private Image3dView image3dView;
    private ViewGroup.MarginLayoutParams itemLayoutParams;
    private ViewGroup.MarginLayoutParams menuLayoutParams;
    private ViewGroup.LayoutParams imageLayoutParams;
    private View funMenuView;
    private View itemRootView;
    private View scrollEventView;
    private boolean initialized;
    private float downX;
    private float moveX;
    /**
     * Holds the right margin applied by the previous closing move in this gesture, so the image
     * grows only by the change since then; it is reset to 0 on touch-up.
     */
    private int lastOffset;
    /**
     * Upper bound for the menu's right margin, where the menu is fully shown.
     */
    private int marginLimit = 0;
    private int screenWidth;
    private VelocityTracker velocityTracker;
    /**
     * Lower bound for the right margin, set to minus the menu width, for example -200 for a
     * 200-pixel menu, where the menu is fully hidden.
     */
    private int maxMenuMargin;

    public SlidingFloderLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // This initial width comes from the display and is replaced in onLayout by the slide
        // root's measured width.
        screenWidth = wm.getDefaultDisplay().getWidth();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        configuration.getScaledTouchSlop();
    }

    private void clampMenuMargin() {
        Log.e("dadededed---11", menuLayoutParams.rightMargin + "----" + marginLimit);
        // Keeps the margin within maxMenuMargin to marginLimit, for example -200 to 0.
        if (menuLayoutParams.rightMargin > marginLimit) {
            menuLayoutParams.rightMargin = marginLimit;
        } else if (menuLayoutParams.rightMargin < maxMenuMargin) {
            menuLayoutParams.rightMargin = maxMenuMargin;
        }
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void slideMenu(boolean isOpen) {
        clampMenuMargin();
        funMenuView.setLayoutParams(menuLayoutParams);
        image3dView.clearBitmap();
        imageLayoutParams = image3dView.getLayoutParams();
        if (isOpen) {
            // When opening, the image takes the width the visible part of the menu leaves, so with
            // a 1080-pixel screen, a 200-pixel menu and a -150 margin it becomes 1080 - 50 = 1030.
            imageLayoutParams.width = screenWidth
                    - (menuLayoutParams.width + menuLayoutParams.rightMargin);
        } else {
            // When closing, the image widens by the margin change since the last move, so margins
            // of -50 and then -80 add 50 and then 30, for 80 in total.
            imageLayoutParams.width = imageLayoutParams.width + lastOffset
                    - menuLayoutParams.rightMargin;
            lastOffset = menuLayoutParams.rightMargin;
        }
        image3dView.setLayoutParams(imageLayoutParams);
        updateViewVisibility(isOpen);
    }

    private void updateViewVisibility(boolean isOpen) {
        if (isOpen) {
            if (image3dView.getVisibility() != View.VISIBLE) {
                image3dView.setVisibility(View.VISIBLE);
            }
            if (slideRootView.getVisibility() != View.GONE) {
                slideRootView.setVisibility(View.GONE);
            }
        }
        // The closed state applies only once the menu is fully hidden, which after clamping means
        // exactly maxMenuMargin.
        if (!isOpen && menuLayoutParams.rightMargin <= maxMenuMargin) {
            if (image3dView.getVisibility() != View.GONE) {
                image3dView.setVisibility(View.GONE);
            }
            if (slideRootView.getVisibility() != View.VISIBLE) {
                slideRootView.setVisibility(View.VISIBLE);
            }
        }
    }

    private int getScrollVelocity() {
        // Units of 1000 give pixels per second, and the sign is dropped so either direction yields
        // a positive speed.
        velocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) velocityTracker.getXVelocity();
        return Math.abs(velocity);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once, on the first layout, after the children have been measured.
        if (!initialized) {
            slideRootView = findViewById(R.id.slide_root);
            itemRootView = findViewById(R.id.item_root_layout);

            itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            screenWidth = slideRootView.getMeasuredWidth();
            // Fixes the content row to the slide root's measured width.
            itemLayoutParams.width = screenWidth;
            itemRootView.setLayoutParams(itemLayoutParams);

            funMenuView = findViewById(R.id.fun_menu);
            menuLayoutParams = (ViewGroup.MarginLayoutParams) funMenuView.getLayoutParams();
            maxMenuMargin = -menuLayoutParams.width;

            image3dView = (Image3dView) findViewById(R.id.image_3d_view1);
            image3dView.setSourceView(itemRootView);
            initialized = true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        trackVelocity(event);
        int diffrentValue = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                Log.e("dsdecceec---11", downX + "==");
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getRawX();
                // The offset is measured from the touch-down point of the gesture, not from the
                // previous move.
                diffrentValue = (int) (moveX - downX);
                if (diffrentValue < 0) {
                    // A leftward drag reveals the menu, so a 50-pixel drag with a 200-pixel menu
                    // gives -200 + 50 = -150.
                    menuLayoutParams.rightMargin = maxMenuMargin - diffrentValue;
                    Log.e("dsdecceec---11", diffrentValue + "==");
                    slideMenu(true);
                } else if (diffrentValue > 0 && Math.abs(diffrentValue) > 10
                        && menuLayoutParams.rightMargin > maxMenuMargin) {
                    // The margin becomes minus the drag distance, so a 50-pixel drag gives -50
                    // before clamping.
                    menuLayoutParams.rightMargin = -diffrentValue;
                    Log.e("dsdecceec---134", diffrentValue + "==");
                    slideMenu(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                lastOffset = 0;
                break;
        }
        // Every event is consumed, so the registered view's own onTouchEvent does not receive it.
        return true;
    }

    public void setScrollEvent(View view) {
        this.scrollEventView = view;
        // The given view's drags now drive the menu through onTouch.
        scrollEventView.setOnTouchListener(this);
    }
}
