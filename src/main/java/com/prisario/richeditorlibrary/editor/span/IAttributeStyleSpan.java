package com.prisario.richeditorlibrary.editor.span;

/**
 * A style that is either on or off, such as bold. Applied by SpanUtils.applyAttributeSpan.
 */
public interface IAttributeStyleSpan extends ISpan, IStyleSpan {
}
