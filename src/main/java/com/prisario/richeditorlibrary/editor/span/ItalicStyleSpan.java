/*
 * Italic counterpart of the bold span, a StyleSpan fixed to Typeface.ITALIC for on/off styling.
 */
package com.prisario.richeditorlibrary.editor.span;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class ItalicStyleSpan extends StyleSpan implements IAttributeStyleSpan {

    public ItalicStyleSpan() {
        super(Typeface.ITALIC);
    }
}
