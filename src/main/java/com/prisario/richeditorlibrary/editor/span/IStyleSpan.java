package com.prisario.richeditorlibrary.editor.span;

/**
 * A character style owned by the editor. SpanUtils.convertLegacySpans keeps these on paste,
 * fixSpanFlags makes them SPAN_EXCLUSIVE_INCLUSIVE and SpanKeeper restores them after a delete.
 */
public interface IStyleSpan {
}
