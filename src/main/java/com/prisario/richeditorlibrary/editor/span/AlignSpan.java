package com.prisario.richeditorlibrary.editor.span;

import android.text.Layout;
import android.text.style.AlignmentSpan;

import com.prisario.richeditorlibrary.editor.TextAlignment;

/**
 * Centre or right alignment of a paragraph; left alignment is the absence of this span. It is no
 * ParcelableSpan, so SpanUtils.convertLegacySpans leaves it alone.
 */
public class AlignSpan implements AlignmentSpan, IParagraphSpan {

    private final TextAlignment textAlign;

    public AlignSpan(TextAlignment textAlign) {
        this.textAlign = textAlign != null ? textAlign : TextAlignment.ALIGN_LEFT;
    }

    /**
     * Takes the stored value of TextAlignment; an unknown value gives left alignment.
     */
    public AlignSpan(int value) {
        TextAlignment align = TextAlignment.ALIGN_LEFT;
        for (TextAlignment a : TextAlignment.values()) {
            if (a.getValue() == value) {
                align = a;
            }
        }
        this.textAlign = align;
    }

    public TextAlignment getTextAlign() {
        return textAlign;
    }

    @Override
    public Layout.Alignment getAlignment() {
        switch (textAlign) {
            case ALIGN_CENTER:
                return Layout.Alignment.ALIGN_CENTER;
            case ALIGN_RIGHT:
                return Layout.Alignment.ALIGN_OPPOSITE;
            default:
                return Layout.Alignment.ALIGN_NORMAL;
        }
    }

    @Override
    public IParagraphSpan duplicate() {
        return new AlignSpan(textAlign);
    }
}
