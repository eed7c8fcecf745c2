/*
 * Edit text whose input connection turns a one-character backward delete from the keyboard into a
 * DEL key press. This lets key handling on the view see backspaces that the keyboard reports as
 * text deletion. Every other deletion passes straight through to the wrapped connection.
 */
package com.kevin.richedittext.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * The deletable edit text.
 */
public class KevinDeletableEditText extends RichEditText {

    public KevinDeletableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KevinDeletableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wraps the connection the superclass creates. Passing true makes the wrapper mutable, so
        // its target can be swapped later with setTarget.
        return new DeletingInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    private class DeletingInputConnection extends InputConnectionWrapper {
        DeletingInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A single backspace is sent as key events so the view's delete handling runs
            if (beforeLength == 1 && afterLength == 0) {
                // The down event is sent first. If it is not accepted, the up event is never sent
                // and false is returned.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return super.sendKeyEvent(event);
        }

    }
}
