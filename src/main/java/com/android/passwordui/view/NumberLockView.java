/*
 * Implements a four-digit numeric keypad. It inflates a key layout chosen by screen orientation,
 * routes every key's click to onClick, and builds the entered digits in a buffer. Each change is
 * reported to a PatternListener as a length, and the first digit fires onStart. The fourth digit
 * locks the keypad and hands the digits to onComplete shortly after. Clicks stay locked until
 * setCanClick(true) is called, for example through NumberPwdView.reset.
 */
package com.android.passwordui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import utils.ScreenUtils;

import com.task.notes.R;

public class NumberLockView extends LinearLayout implements View.OnClickListener {

    /**
     * Digits entered so far, at most four; emptied on the press after a full entry or through
     * clearInput.
     */
    private StringBuilder input = new StringBuilder();
    private PatternListener listener;
    /**
     * False from the moment a fourth digit is entered until setCanClick(true); while false,
     * onClick ignores every key.
     */
    private boolean clickable = true;

    public NumberLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initKeypad();
    }

    /**
     * Both layouts must contain all eleven key ids, because each findViewById result is
     * dereferenced without a check. The layout is chosen once, at construction.
     */
    private void initKeypad() {
        int keyLayoutId;
        if (ScreenUtils.isLandscape(getContext())) {
            keyLayoutId = R.layout.number_lock_view_land;
        } else {
            keyLayoutId = R.layout.number_lock_view;
        }
        inflate(getContext(), keyLayoutId, this);
        this.findViewById(R.id.key_0).setOnClickListener(this);
        this.findViewById(R.id.key_1).setOnClickListener(this);
        this.findViewById(R.id.key_2).setOnClickListener(this);
        this.findViewById(R.id.key_3).setOnClickListener(this);

        this.findViewById(R.id.key_4).setOnClickListener(this);
        this.findViewById(R.id.key_5).setOnClickListener(this);
        this.findViewById(R.id.key_6).setOnClickListener(this);
        this.findViewById(R.id.key_7).setOnClickListener(this);

        this.findViewById(R.id.key_8).setOnClickListener(this);
        this.findViewById(R.id.key_9).setOnClickListener(this);
        this.findViewById(R.id.key_delete).setOnClickListener(this);
    }

    /**
     * Only delegates to the superclass, so the override changes no behaviour.
     */
    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    public void clearInput() {
        if (null != input) {
            input.delete(0, input.length());
        }
    }

    @Override
    protected void detachAllViewsFromParent() {
        super.detachAllViewsFromParent();
    }

    @Override
    public void onClick(View v) {
        if (!clickable) {
            return;
        }
        // A press while four digits are held first empties the buffer, so that key starts a new
        // entry: with "1234" held, pressing 5 leaves "5".
        if (input.length() >= 4) {
            input.delete(0, input.length());
        }
        int id = v.getId();
        if (id == R.id.key_0) {
            input.append("0");
        } else if (id == R.id.key_1) {
            input.append("1");
        } else if (id == R.id.key_2) {
            input.append("2");
        } else if (id == R.id.key_3) {
            input.append("3");
        } else if (id == R.id.key_4) {
            input.append("4");
        } else if (id == R.id.key_5) {
            input.append("5");
        } else if (id == R.id.key_6) {
            input.append("6");
        } else if (id == R.id.key_7) {
            input.append("7");
        } else if (id == R.id.key_8) {
            input.append("8");
        } else if (id == R.id.key_9) {
            input.append("9");
        } else if (id == R.id.key_delete) {
            if (input.length() >= 1) {
                input.deleteCharAt(input.length() - 1);
            }
        }

        // Without a listener the buffer still grows and restarts, but nothing is reported.
        if (listener != null) {
            if (input.length() <= 4) {
                listener.onInputChanged(input.length());
                // This also fires when deleting back down to one digit, not only on the first
                // press.
                if (input.length() == 1) {
                    listener.onStart();
                }
                if (input.length() == 4) {
                    // Locking before the delayed call keeps further presses from changing the
                    // buffer before onComplete reads it 100 ms later from the view's message
                    // queue.
                    clickable = false;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(NumberLockView.this.input.toString());
                        }
                    }, 100);
                }
            } else {
                input.delete(0, input.length());
            }
        }
    }

    public void setCanClick(boolean clickable) {
        this.clickable = clickable;
    }

    public void setOnCompleteListener(PatternListener listener) {
        this.listener = listener;
    }
}
