/*
 * Keeps style spans from being lost when text is deleted. saveSpans runs before the edit and
 * records the text length plus each IStyleSpan overlapping the text up to the cursor, with its
 * start. restoreSpans runs after the edit and reattaches the recorded spans that started at the
 * new cursor position.
 */
package com.prisario.richeditorlibrary.editor;

import android.text.Editable;
import android.text.Spannable;

import com.prisario.richeditorlibrary.editor.span.IStyleSpan;
import com.prisario.richeditorlibrary.editor.view.RichEditText;

import java.util.LinkedList;

/**
 * 用于在删除操作时恢复样式span
 */
public final class SpanKeeper {

    private static class SpanRecord {
        public int start;

        public IStyleSpan span;
    }

    private final LinkedList<SpanRecord> spanRecords = new LinkedList<>();

    private int lengthBefore;

    public void restoreSpans(RichEditText editText) {
        int selectionStart = editText.getSelectionStart();
        final int selectionEnd = editText.getSelectionEnd();

        Editable textBuffer = editText.getText();
        // Restoring only applies when the cursor is collapsed inside the text, the text got
        // shorter, and spans were recorded beforehand.
        if (selectionStart == selectionEnd &&
                selectionStart >=0 && selectionStart <= textBuffer.length() &&
                textBuffer.length() < lengthBefore && !spanRecords.isEmpty()) {

            spanRecords.forEach(spanRecord -> {
                int currentSpanStart = textBuffer.getSpanStart(spanRecord.span);
                int currentSpanEnd = textBuffer.getSpanEnd(spanRecord.span);

                // For example, a span started at 5, all its text is deleted and the cursor ends at
                // 5. If the span was removed (start -1), it is set again as an empty 5..5 span;
                // otherwise its current range is kept. Either way the flags become inclusive, so
                // text typed next inherits the style.
                if (spanRecord.start == selectionStart) {
                    if (currentSpanStart == -1) {
                        textBuffer.setSpan(spanRecord.span,
                                selectionStart, selectionStart,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        textBuffer.setSpan(spanRecord.span,
                                currentSpanStart, currentSpanEnd,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            });
        }

        // Records are dropped in every case, so they apply to a single edit only.
        spanRecords.clear();
    }

    public void saveSpans(RichEditText editText) {
        Editable textBuffer = editText.getText();

        lengthBefore = textBuffer.length();

        spanRecords.clear();

        final int selectionEnd = editText.getSelectionEnd();
        // With the cursor at 0 there is nothing before it, so no span is recorded.
        if (selectionEnd > 0 && selectionEnd <= textBuffer.length()) {

            IStyleSpan[] spans = textBuffer.getSpans(0, selectionEnd,
                    IStyleSpan.class);

            for (IStyleSpan span : spans) {
                SpanRecord spanRecord = new SpanRecord();
                spanRecord.span = span;
                spanRecord.start = textBuffer.getSpanStart(span);
                spanRecords.add(spanRecord);
            }
        }
    }
}
