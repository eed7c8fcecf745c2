package com.prisario.richeditorlibrary.editor.span;

import android.text.style.URLSpan;

/**
 * A link the user inserted; SpanSerializer stores it as a "url" record. Plain URLSpans (found by
 * LinkMatcher) are not stored. In the editor, taps reach MovementMethodExtra's listener.
 */
public class CustomURLSpan extends URLSpan implements ISpan {

    public CustomURLSpan(String url) {
        super(url);
    }
}
