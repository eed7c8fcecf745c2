package com.prisario.richeditorlibrary.editor.span;

/**
 * An editor span that means nothing once it covers no text. SpanUtils.clearEmptySpans removes
 * such spans when their length drops to 0.
 */
public interface ISpan {
}
