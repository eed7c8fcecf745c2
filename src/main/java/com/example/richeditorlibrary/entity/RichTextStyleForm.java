/*
 * Character style options, each paired with a fixed int code from value(). The code comes from the
 * constructor argument, not the declaration order.
 */
package com.example.richeditorlibrary.entity;

public enum RichTextStyleForm {
    RICH_STYLE_BOLD(0), RICH_STYLE_ITALIC(1), RICH_STYLE_UNDLINE(2), RICH_STYLE_DELINE(3),
    RICH_STYLE_BACKGROUND(4), RICH_STYLE_COLOR(5), RICH_STYLE_SIZE(6);

    private int mForm;

    private RichTextStyleForm(int form) {
        mForm = form;
    }

    public int value() {
        return mForm;
    }
}
