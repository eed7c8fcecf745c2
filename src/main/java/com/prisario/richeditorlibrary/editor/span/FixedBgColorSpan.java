package com.prisario.richeditorlibrary.editor.span;

import android.text.style.BackgroundColorSpan;

/**
 * The one highlight colour of old notes. FontNameMigration turns its records into fontBgColor with
 * this colour (-10312968).
 */
public class FixedBgColorSpan extends BackgroundColorSpan {

    public static final int COLOR = 0xFF62A2F8;

    public FixedBgColorSpan() {
        super(COLOR);
    }
}
