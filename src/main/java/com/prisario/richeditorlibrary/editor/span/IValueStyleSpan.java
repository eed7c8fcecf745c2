package com.prisario.richeditorlibrary.editor.span;

/**
 * A style that carries a value, such as a colour or a size. Two spans of one class are equal when
 * their values are equal; SpanUtils.applyValueSpan merges equal spans.
 */
public interface IValueStyleSpan extends ISpan, IStyleSpan {

    /**
     * False for the value that means "no style", for example colour 0. Such a span is not added
     * and clears the style from a selection.
     */
    boolean isValid();
}
