package com.prisario.richeditorlibrary.editor.span;

/**
 * The look of a ticked checklist item. It is no ISpan, so an empty checked item keeps it and text
 * typed into it takes the checked look.
 */
public interface ICheckedSpan extends IStyleSpan {
}
