/*
 * Extends the appcompat seek bar with its own listener interface, whose callbacks receive this
 * subclass instead of the platform seek bar type. Setting a listener wraps it in a platform
 * listener that forwards each of the three callbacks with SeekBar.this, so the receiver never
 * needs a cast.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar whose listener is told about this class, and whose thumb takes a plain color.
 */
public class SeekBar extends AppCompatSeekBar {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public SeekBar(Context context) {
        super(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // A null listener clears the platform listener rather than being wrapped, since the
        // wrapper would call through null on its first callback.
        if (listener == null) {
            super.setOnSeekBarChangeListener(null);
            return;
        }
        super.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(SeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStartTrackingTouch(SeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                listener.onStopTrackingTouch(SeekBar.this);
            }
        });
    }

    public void setThumbColor(int color) {
        // A single-color list tints the thumb the same in every state.
        setThumbTintList(ColorStateList.valueOf(color));
    }
}
