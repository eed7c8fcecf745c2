package com.prisario.richeditorlibrary.editor.span;

import com.prisario.richeditorlibrary.editor.ListType;

/**
 * Covers the marker characters ("1." or "•") at the start of a list line.
 */
public interface ITextListSpan extends ISpan {

    ListType getTextListType();
}
