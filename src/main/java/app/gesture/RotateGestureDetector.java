/*
 * Turns a two-finger touch sequence into a rotation angle for each move. onTouchEvent tracks a
 * primary pointer from the first down and a secondary pointer from the next pointer down. On each
 * move it compares the primary-to-secondary direction with the same direction from the previous
 * move. The signed difference in degrees is left in rotation, and the listener reads it through
 * getRotation inside its onRotate callback. The first move after either down only seeds the
 * previous positions and reports 0.
 */
package app.gesture;

import android.view.MotionEvent;

public class RotateGestureDetector {
    private OnRotateListener listener;
    private float prevFirstX;
    private float prevFirstY;
    private float prevSecondX;
    private float prevSecondY;
    /**
     * Set by each down, so the next move that passes the guard reports 0 and only records
     * positions, because the stored previous points do not yet come from a move.
     */
    private boolean justStarted;
    private float rotation;
    /**
     * A value of -1 means the pointer is not tracked; up clears the primary index and pointer up
     * clears the secondary one.
     */
    private int primaryPointerIndex;
    private int secondaryPointerIndex;

    public RotateGestureDetector(OnRotateListener onRotateListener) {
        listener = onRotateListener;
        primaryPointerIndex = -1;
        secondaryPointerIndex = -1;
    }

    /**
     * Each pair's angle is taken from the second point toward the first, which with the arguments
     * onTouchEvent passes is the direction from primary to secondary. Example: a previous vector
     * (10, 0) is 0 degrees and a current vector (0, 10) is 90, so the result is 90.
     */
    private float angleBetween(float firstX1, float firstY1, float firstX2, float firstY2, float secondX1, float secondY1, float secondX2, float secondY2) {
        float firstAngle = (float) Math.atan2(firstY1 - firstY2, firstX1 - firstX2);
        float secondAngle = (float) Math.atan2(secondY1 - secondY2, secondX1 - secondX2);
        return normalizeAngleDelta((float) Math.toDegrees(firstAngle), (float) Math.toDegrees(secondAngle));
    }

    // Stores the difference between both angles, wrapped into [-180, 180] degrees.
    private float normalizeAngleDelta(float startAngle, float endAngle) {
        rotation = (endAngle % 360.0f) - (startAngle % 360.0f);
        float delta = rotation;
        // Example: a start of 170 and an end of -170 give -340, which becomes 20.
        if (delta < -180.0f) {
            rotation = delta + 360.0f;
        } else if (delta > 180.0f) {
            rotation = delta - 360.0f;
        }
        return rotation;
    }

    public interface OnRotateListener {
        boolean onRotate(RotateGestureDetector rotateGestureDetector);
    }

    public static class EmptyRotateListener implements OnRotateListener {
        public boolean onRotate(RotateGestureDetector rotateGestureDetector) {
            return true;
        }
    }

    public float getRotation() {
        return rotation;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_MOVE) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action != MotionEvent.ACTION_POINTER_DOWN) {
                        if (action == MotionEvent.ACTION_POINTER_UP) {
                            secondaryPointerIndex = -1;
                        }
                    } else {
                        prevSecondX = event.getX();
                        prevSecondY = event.getY();
                        secondaryPointerIndex = event.findPointerIndex(event.getPointerId(event.getActionIndex()));
                        rotation = 0.0f;
                        justStarted = true;
                    }
                } else {
                    primaryPointerIndex = -1;
                }
            } else if (!(primaryPointerIndex == -1 || secondaryPointerIndex == -1 || event.getPointerCount() <= secondaryPointerIndex)) {
                float x = event.getX(primaryPointerIndex);
                float y = event.getY(primaryPointerIndex);
                float x1 = event.getX(secondaryPointerIndex);
                float y1 = event.getY(secondaryPointerIndex);
                if (justStarted) {
                    rotation = 0.0f;
                    justStarted = false;
                } else {
                    rotation = angleBetween(prevSecondX, prevSecondY, prevFirstX, prevFirstY, x1, y1, x, y);
                }
                OnRotateListener onRotateListener = listener;
                if (onRotateListener != null) {
                    // Called on every move that passes the guard, including a first move that
                    // reports 0; the return value is ignored.
                    onRotateListener.onRotate(this);
                }
                prevSecondX = x1;
                prevSecondY = y1;
                prevFirstX = x;
                prevFirstY = y;
            }
        } else {
            prevFirstX = event.getX();
            prevFirstY = event.getY();
            primaryPointerIndex = event.findPointerIndex(event.getPointerId(0));
            rotation = 0.0f;
            justStarted = true;
        }
        // Every event is reported as consumed, whatever its action.
        return true;
    }
}
