package com.prisario.richeditorlibrary.editor;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * The editor's movement method: cursor and selection move as in any EditText, and a short tap on a
 * link hands the link's URL to the listener.
 */
public class MovementMethodExtra extends ArrowKeyMovementMethod {

    public interface OnMovementListener {
        /**
         * Returns true when the link was opened; the tap then does not move the cursor.
         */
        boolean handleLink(String text);
    }

    private final OnMovementListener listener;

    public MovementMethodExtra(OnMovementListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (listener != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
            URLSpan link = findLink(widget, buffer, event);
            if (link != null && listener.handleLink(link.getURL())) {
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private static URLSpan findLink(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        // A tap beside the end of a line is not on the link.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        if (offset > layout.getLineStart(line) && layout.getPrimaryHorizontal(offset) > x) {
            offset--;
        }
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        for (URLSpan link : links) {
            // A link ending exactly at the offset lies left of the tap.
            if (buffer.getSpanStart(link) <= offset && buffer.getSpanEnd(link) > offset) {
                return link;
            }
        }
        return null;
    }
}
