/*
 * Shows four dots that mirror how many digits have been entered, and can be linked to a
 * NumberLockView so that reset both empties the dots and unlocks that keypad.
 */
package com.android.passwordui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.task.notes.R;

public class NumberPwdView extends LinearLayout {

    private NumberLockView lockView;
    /**
     * Dot views in display order; setProgress fills them from the first one.
     */
    private int[] dotIds = new int[] {R.id.pwd_dot_1, R.id.pwd_dot_2, R.id.pwd_dot_3, R.id.pwd_dot_4};

    public NumberPwdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPwdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.number_pwd_view, this);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Fills the first progress dots and empties the rest. With progress 2, indexes 0 and 1 pass i
     * <= 1 and are filled; 0 empties all, and any value above 4 fills all. A dot that cannot be
     * found or updated is skipped.
     */
    public void setProgress(int progress) {
        for (int i = 0; i < dotIds.length; i++) {
            try {
                ImageView dot = this.findViewById(dotIds[i]);
                int resId = i <= (progress - 1) ? R.drawable.pwd_dot_filled : R.drawable.pwd_dot_empty;
                dot.setImageResource(resId);
            } catch (Exception e) {
                continue;
            }
        }
    }

    /**
     * Does nothing until setLockView has been called. The keypad's digit buffer is not cleared
     * here; after a full entry, its next key press starts over anyway.
     */
    public void reset() {
        if (null != lockView) {
            lockView.setCanClick(true);
            setProgress(0);
        }
    }

    public void setLockView(NumberLockView lockView) {
        this.lockView = lockView;
    }
}
