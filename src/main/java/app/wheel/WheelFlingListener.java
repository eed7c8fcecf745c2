/*
 * Forwards fling gestures from a GestureDetector to one WheelView.
 */
package app.wheel;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.prisario.view.wheelview.WheelView;

public final class WheelFlingListener extends GestureDetector.SimpleOnGestureListener {

    private final WheelView wheel;

    public WheelFlingListener(WheelView wheel) {
        this.wheel = wheel;
    }

    @Override
    public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float vx, final float vy) {
        // Only the vertical velocity is passed on; returning true marks the fling as handled.
        wheel.fling(vy);
        return true;
    }
}
