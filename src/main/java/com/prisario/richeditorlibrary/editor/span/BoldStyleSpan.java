/*
 * Bold as its own class, so the editor treats it as its on/off style.
 */
package com.prisario.richeditorlibrary.editor.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class BoldStyleSpan extends StyleSpan implements IAttributeStyleSpan {

    public BoldStyleSpan() {
        super(Typeface.BOLD);
    }
}
