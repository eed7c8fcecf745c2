package com.prisario.richeditorlibrary.editor.span;

import android.text.style.ParagraphStyle;

/**
 * A paragraph style set with SPAN_PARAGRAPH over whole lines, such as alignment or indent.
 */
public interface IParagraphSpan extends ISpan, ParagraphStyle {

    /**
     * A new span with the same value, for when one paragraph span is split in two ranges.
     */
    IParagraphSpan duplicate();
}
