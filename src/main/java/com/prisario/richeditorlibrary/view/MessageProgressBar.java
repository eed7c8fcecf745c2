/*
 * An indeterminate spinner in the platform's default progress style whose colour can be set.
 */
package com.prisario.richeditorlibrary.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The round, endless loading indicator shown while a screen loads.
 */
public class MessageProgressBar extends ProgressBar {

    public MessageProgressBar(Context context) {
        this(context, null);
    }

    public MessageProgressBar(Context context, AttributeSet attrs) {
        // The platform spinner style is the default attribute, so both the code constructor and
        // layout inflation get the round indicator.
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }

    public void setProgressColor(int color) {
        // Only the indeterminate drawable is tinted, which is the one shown while the bar is
        // indeterminate.
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
